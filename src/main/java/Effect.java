/*
 * Pooled slot for one short-lived visual, referenced by its index. spawn sets its kind, a sprite
 * or text index, and its state, which picks the behaviour in Config.mode 0: 0 is world text that
 * rises, 1 an on-screen message that drops in, waits and slides out left, 2 a sprite animation
 * played once and 3 a sprite whose frame changes with time. update advances it once per call and
 * calls reset when finished, which clears it and pushes its index onto the free list matching its
 * state; paint draws it by the same state.
 */
import javax.microedition.lcdui.Graphics;

public class Effect implements Callback
{
    int index;
    boolean active;
    Point position;
    int kind;
    int timer;
    /**
     * Behaviour chosen at spawn; reset sets -1 afterwards, so a repeated reset matches no case and
     * pushes nothing.
     */
    byte state;
    byte frame;
    /**
     * Measured width of a state-1 message, used to tell when it has slid fully off the left edge.
     */
    private int textWidth;
    /**
     * Vertical spacing for state-1 messages: each spawn adds 15, so the next one starts 15 pixels
     * higher.
     */
    public static int stackOffset = 0;
    
    public Effect(final int index) {
        this.index = index;
        this.active = false;
        this.position = new Point();
    }
    
    public void spawn(final int kind, final int state, final int x, final int y) {
        if (Config.mode == 0) {
            switch (state) {
                case 0: {
                    this.position.x = x;
                    this.position.y = y;
                    break;
                }
                case 1: {
                    // screen-space effect, placed above the ones already spawned
                    this.textWidth = Cache.menu.measureIndex(kind);
                    this.position.x = 3;
                    this.position.y = -10 - Effect.stackOffset;
                    Effect.stackOffset += 15;
                    break;
                }
                case 2: {
                    if (kind >= 0) {
                        // centre the sprite on the given point
                        final int halfWidth = Cache.spriteWidth(kind) >> 1;
                        final int halfHeight = Cache.spriteHeight(kind) >> 1;
                        this.position.x = x - halfWidth;
                        this.position.y = y - halfHeight;
                    }
                    break;
                }
                case 3: {
                    if (kind >= 0) {
                        this.position.x = x;
                        this.position.y = y;
                    }
                    break;
                }
            }
            this.kind = kind;
            this.state = (byte)state;
            this.timer = 0;
            this.active = true;
        }
    }
    
    public void update() {
        if (Config.mode != 0) {
            if (this.state < Cache.getSpriteRange(this.kind) - 1) {
                ++this.frame;
            }
            this.reset();
            --this.position.y;
            this.reset();
            if (Effect.stackOffset >= 90) {
                return;
            }
            this.reset();
            if (this.timer++ <= 180) {
                return;
            }
            this.frame = 1;
            return;
        }
        switch (this.state) {
            case 0: {
                --this.position.y;
                // Rises one pixel per call; timer reaches 31 on the 32nd call, which resets it.
                if (this.timer++ <= 30) {
                    return;
                }
                this.reset();
                return;
            }
            case 1: {
                if (Effect.stackOffset >= 0) {
                    ++this.position.y;
                }
                // The hold timer only counts once the message is below y 0, e.g. from the 11th
                // call after spawning at y -10.
                if (this.position.y > 0) {
                    ++this.timer;
                }
                if (this.timer <= 90) {
                    return;
                }
                // slide out to the left, then remove
                this.position.x -= 10;
                // Removed once x drops below minus textWidth; with width 50, x goes 3, -7, ...
                // -47, then -57 resets it.
                if (this.position.x >= -this.textWidth) {
                    return;
                }
                this.reset();
                return;
            }
            case 2: {
                // Advances one frame per call and frees the slot after the last frame of the
                // kind's sprite.
                if (this.frame < Cache.getSpriteRange(this.kind) - 1) {
                    ++this.frame;
                    return;
                }
                this.reset();
                return;
            }
            case 3: {
                // Each test increments timer, so it gains 3 per call at first; frame 1 shows from
                // the 21st call and frame 2 from the 41st.
                if (this.timer++ > 180) {
                    this.reset();
                    return;
                }
                if (this.timer++ > 120) {
                    this.frame = 2;
                    return;
                }
                if (this.timer++ > 60) {
                    this.frame = 1;
                }
                return;
            }
            default: {
                return;
            }
        }
    }
    
    public void reset() {
        this.frame = 0;
        this.active = false;
        if (Config.mode == 0) {
            // Each state returns its index to its own pool; state 2 also lowers the board's
            // spawnCount, not below 0.
            switch (this.state) {
                case 0: {
                    Cache.level.board.unitIndex.push(this.index);
                    break;
                }
                case 1: {
                    Cache.freeEffects.push(this.index);
                    break;
                }
                case 2: {
                    Cache.level.board.spawnCount--;
                    if (Cache.level.board.spawnCount < 0) {
                        Cache.level.board.spawnCount = 0;
                    }
                    Cache.level.board.unitIndex.push(this.index);
                    break;
                }
                case 3: {
                    Cache.level.board.extraIndex.push(this.index);
                    break;
                }
            }
        }
        this.state = -1;
    }
    
    public void paint(final Graphics graphics) {
        final GameField field = Cache.level.board;
        if (Config.mode == 0) {
            switch (this.state) {
                case 0: {
                    Cache.menu.drawAligned(graphics, this.kind, this.position.x - Camera.viewport.left, this.position.y - Camera.viewport.top, 1, 2);
                    return;
                }
                // State 1 ignores the viewport so messages stay fixed on screen.
                case 1: {
                    Cache.menu.drawEntry(graphics, this.kind, this.position.x, this.position.y, 0, 2, 0);
                    return;
                }
                case 2:
                case 3: {
                    Cache.drawSpriteRaw(graphics, this.kind, this.frame, this.position.x - Camera.viewport.left, this.position.y - Camera.viewport.top);
                    return;
                }
                default: {
                    return;
                }
            }
        }
        Cache.menu.drawAligned(graphics, this.kind, this.position.x - Camera.viewport.left, this.position.y - Camera.viewport.top, 1, 2);
        Cache.menu.drawEntry(graphics, this.kind, this.position.x, this.position.y, 0, 2, 0);
    }
}
