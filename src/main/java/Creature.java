/*
 * Drives one walking figure tied to a Config record through a state machine that advances once per
 * tick. In state 0 it checks the four neighbour tiles and heads for one whose per-team visited
 * value is lower than its own. turn starts state 1, which steps the frame index around a 12-frame
 * ring until it reaches the new direction's start frame; state 7 then retries entering the tile.
 * State 2 moves the pixel position until 24 pixels are covered, commits the tile through
 * world.moveTo and returns to state 0.
 */
import javax.microedition.lcdui.Graphics;

public class Creature implements Callback {
    /**
     * Frame step for turning from row dir to column target; 0 to 3 gives -1, so frames run 0, 11,
     * 10, 9. The zero diagonal is never read, because turn returns early when dir equals target.
     */
    public static final byte[][] TURN_TABLE = new byte[][]{{0, 1, 1, -1}, {-1, 0, 1, 1}, {-1, -1, 0, 1}, {1, -1, -1, 0}};
    public byte dir;
    public byte cycleLength;
    public byte spacing;
    public byte sprite;
    public byte state;
    public byte stepSize;
    public byte stepsTaken;
    public int idleCount;
    Config world;
    protected byte nextDir;
    protected byte lastDir;
    protected byte frameIndex;
    /**
     * Start frame of each direction on the turning ring: 0, 3, 6, 9 when cycleLength is 12.
     */
    protected byte[] frameStarts;
    protected byte pauseTimer;
    public byte baseSpeed;
    protected byte[] frameOffsets;
    byte delayCounter = 0;
    byte resetDelay = 0;
    /**
     * Ticks spent in state 7; the turn and walk states reset it to 0.
     */
    int stuckCount;

    public Creature(Config world, int sprite) {
        this.world = world;
        this.sprite = (byte) sprite;
        cycleLength = 12;
        spacing = 0;
        if (sprite >= 0) {
            // Frames beyond the 12 turning frames are split evenly among the four directions; a
            // range of 28 gives spacing 4 and offsets 12, 16, 20, 24. With a negative sprite,
            // spacing stays 0, and every use of frameOffsets checks spacing first.
            spacing = (byte) ((Cache.getSpriteRange(sprite) - cycleLength) >> 2);
            frameOffsets = new byte[4];

            for (byte i = 0; i < 4; ++i) {
                frameOffsets[i] = (byte) (cycleLength + i * spacing);
            }
        }

        frameStarts = new byte[4];

        for (byte i = 0; i < 4; ++i) {
            frameStarts[i] = (byte) (i * (cycleLength >> 2));
        }

        frameIndex = frameStarts[dir];
        state = 0;
        dir = 0;
        lastDir = dir;
        stepSize = 1;
        pauseTimer = 2;
        idleCount = 0;
    }

    public void reset() {
        state = 0;
        frameIndex = 0;
        stepsTaken = 0;
        pauseTimer = 1;
        dir = 0;
        lastDir = dir;
        idleCount = 0;
        if (spacing > 0) {
            frameIndex = frameOffsets[dir];
        }
    }

    /**
     * Turning toward the current direction instead tries to start walking: from idle or
     * just-turned state, if the neighbouring tile can be entered by this team it is marked with
     * flag bit 1 and the creature enters the walking state 2.
     */
    public void turn(byte target) {
        if (world.health > 0) {
            if (dir == target) {
                // Only idle or just-turned creatures may start a step; a turn or walk in progress
                // ignores a repeat of its own direction.
                if (state == 0 || state == 7) {
                    int nx = world.tile.x + Config.DX[target];
                    int ny = world.tile.y + Config.DY[target];
                    if (world.field.canEnter(nx, ny, world.team)) {
                        world.field.flags[nx][ny] |= 1;
                        state = 2;
                    }
                }
                return;
            }
            // The animation restarts from the current direction's start frame; dir changes only
            // when the ring reaches lastDir's start frame.
            state = 1;
            frameIndex = frameStarts[dir];
            lastDir = target;
            nextDir = TURN_TABLE[dir][target];
        }
    }

    public void advance() {
        if (world.health > 0) {
            if (world.active) {
                switch (state) {
                    case 0: {
                        int bestDir = -1;
                        boolean waitForBlocker = false;

                        // Candidates: ahead, dir + 1, dir - 1, behind
                        for (int i = 0; i < 4; ++i) {
                            // For dir 0 this tries 0, 1, 3, 2; values outside 0..3 are wrapped by
                            // adding or subtracting 4.
                            byte turnDir = (byte) (i < 2 ? dir + i : (i < 3 ? dir - 1 : dir - 2));
                            if (turnDir < 0) {
                                turnDir = (byte) (turnDir + 4);
                            }

                            if (turnDir > 3) {
                                turnDir = (byte) (turnDir - 4);
                            }

                            int nx = world.tile.x + Config.DX[turnDir];
                            int ny = world.tile.y + Config.DY[turnDir];
                            if (world.field.size.contains(nx, ny)) {
                                if (world.field.canEnter(nx, ny, world.team)) {
                                    // Neighbours with a negative visited value are never
                                    // candidates.
                                    if (world.field.visited[world.team][nx][ny] >= 0) {
                                        // A strictly lower value wins at once: the turn starts and
                                        // advance runs again in the same tick. A step in the
                                        // facing direction therefore starts moving immediately.
                                        if (world.field.visited[world.team][nx][ny] < world.field.visited[world.team][world.tile.x][world.tile.y]) {
                                            turn(turnDir);
                                            advance();
                                            return;
                                        }

                                        // Otherwise the first reachable candidate in search order
                                        // is kept as a fallback.
                                        if (bestDir < 0) {
                                            bestDir = turnDir;
                                        }
                                    }
                                } else {
                                    int blockerId = world.field.getBlock(nx, ny);
                                    if (blockerId >= 0) {
                                        int blockerDistance = world.field.visited[world.team][nx][ny];
                                        if (blockerDistance >= 0) {
                                            // An occupied neighbour with a lower visited value,
                                            // whose occupant moves more than one pixel per tick,
                                            // makes this creature hold still rather than take the
                                            // fallback.
                                            if (blockerDistance < world.field.visited[world.team][world.tile.x][world.tile.y]
                                                    && world.field.units.pieces[blockerId].creature.stepSize > 1) {
                                                waitForBlocker = true;
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // With stepSize 1, as set by the constructor and while idleCount lasts,
                        // the creature stays put unless a strictly lower tile was found.
                        if (stepSize <= 1) return;
                        if (bestDir < 0) return;
                        if (waitForBlocker) return;

                        turn((byte) bestDir);
                        return;
                    }
                    case 1:
                        stuckCount = 0;
                        // pauseTimer delays each frame step and is reloaded from world.type, so
                        // type 0 turns one frame every third tick and type 2 turns one every tick.
                        if (pauseTimer <= 0) {
                            switch (world.type) {
                                case 0:
                                    pauseTimer = 2;
                                    break;
                                case 1:
                                    pauseTimer = 3;
                                    break;
                                case 2:
                                    pauseTimer = 0;
                                    break;
                                case 3:
                                    pauseTimer = 3;
                                    break;
                                case 4:
                                    pauseTimer = 1;
                                    break;
                                default:
                                    pauseTimer = 0;
                            }

                            frameIndex += nextDir;

                            // Wrapping keeps frameIndex in 0..cycleLength-1, so the ring can be
                            // walked either way.
                            if (frameIndex > cycleLength - 1) {
                                frameIndex = 0;
                            }

                            if (frameIndex < 0) {
                                frameIndex = (byte) (cycleLength - 1);
                            }

                            // Reaching the target's start frame ends the turn in state 7, where
                            // the following ticks retry the step through turn(dir).
                            if (frameIndex == frameStarts[lastDir]) {
                                dir = lastDir;
                                state = 7;
                                // Type 1 spawns nothing; other types spawn 53 for vertical
                                // directions (DX 0) and 52 otherwise, at the tile's pixel
                                // position.
                                if (world.type != 1) {
                                    if (Config.DX[dir] == 0) {
                                        world.field.spawn(53, 3, world.tile.x * 24, world.tile.y * 24);
                                    } else {
                                        world.field.spawn(52, 3, world.tile.x * 24, world.tile.y * 24);
                                    }
                                }

                                if (spacing > 0) {
                                    frameIndex = frameOffsets[dir];
                                }
                                return;
                            }
                        } else {
                            --pauseTimer;
                        }
                        return;
                    case 2:
                        stuckCount = 0;
                        // While idleCount lasts, each tick moves one pixel and uses up one count;
                        // after that, baseSpeed applies.
                        if (idleCount > 0) {
                            --idleCount;
                            stepSize = 1;
                        } else {
                            stepSize = baseSpeed;
                        }

                        world.position.x += Config.DX[dir] * stepSize;
                        world.position.y += Config.DY[dir] * stepSize;
                        stepsTaken += stepSize;
                        // Walking frames cycle through the direction's spacing frames; with
                        // resetDelay 0 they advance every tick, so spacing 4 gives 12, 13, 14, 15,
                        // 12 for dir 0.
                        if (spacing > 0 && frameIndex < frameOffsets[dir] + spacing - 1) {
                            if (delayCounter-- <= 0) {
                                delayCounter = resetDelay;
                                ++frameIndex;
                            }
                        } else if (spacing > 0) { // a body without walking runs keeps its pose
                            frameIndex = frameOffsets[dir];
                        }

                        // 24 accumulated pixels complete one tile; with baseSpeed 3 this takes 8
                        // ticks, then the tile is committed and state 0 picks the next move.
                        if (stepsTaken >= 24) {
                            stepsTaken = 0;
                            state = 0;
                            world.moveTo(world.tile.x + Config.DX[dir], world.tile.y + Config.DY[dir]);
                            if (world.type != 1) {
                                if (Config.DX[dir] == 0) {
                                    world.field.spawn(53, 3, world.tile.x * 24, world.tile.y * 24);
                                } else {
                                    world.field.spawn(52, 3, world.tile.x * 24, world.tile.y * 24);
                                }
                            }
                        }
                        return;
                    case 7:
                        // On the 22nd tick spent in state 7 without entering the tile, the
                        // creature returns to state 0 to choose again.
                        if (stuckCount++ > 20) {
                            stuckCount = 0;
                            state = 0;
                            return;
                        }
                        turn(dir);
                        return;
                    default:
                        return;
                }
            }
        }
    }

    public void render(Graphics g) {
        // Position is in level pixels; subtracting the camera viewport converts it to screen
        // coordinates.
        Cache.drawSpriteCentered(g, sprite, frameIndex, world.position.x - Camera.viewport.left, world.position.y - Camera.viewport.top);
    }
}
