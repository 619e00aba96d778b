import javax.microedition.lcdui.Graphics;

public class ScrollIndicator implements Callback {
	// states
	private static final int IDLE = 0, MOVING = 1;

	Config host;
	public int sprite;

	// internal state
	public byte target;
	protected byte direction;
	protected byte offset;
	public byte state;
	protected byte delay;


	public ScrollIndicator(Config host, int sprite) {
		this.host = host;
		this.sprite = sprite;

		reset();
	}

	public void reset() {
		state = IDLE;
		target = 0;
		offset = 0;
		delay = 1;
	}

	public boolean scrollTo(byte index) {
		if (index < 0 || index > 0xF) return false;

		if (state != IDLE) return false;
		if (this.target == index) return true;

		state = MOVING;
		this.target = index;

		// Half the ring size from Cache.getSpriteRange, e.g. a ring of 10 gives 5, used to pick the
		// shorter direction.
		int half = Cache.getSpriteRange(sprite) >> 1;
		int diff = index - offset;
		int distance = MathUtil.abs(diff);

		// beyond half the ring it is shorter to go the other way round
		if (distance > half) {
			if (diff > 0) {
				direction = -1;
			} else {
				direction = 1;
			}
		} else {
			if (diff > 0) {
				direction = 1;
			} else {
				direction = -1;
			}
		}

		// Returns false even after a move is accepted; true only when already at the target index.
		return false;
	}

	public void update() {
		switch (state) {
		case IDLE:
			return;

		case MOVING:
			// Steps every other update: delay alternates 1 then 0, so each offset change takes two
			// calls.
			if (delay > 0) {
				--delay;
				return;
			}


			delay = 1;

			offset += direction;
			// Offset wraps around the ring in both directions, so target index must be below the
			// ring size to ever stop.
			if (offset >= Cache.getSpriteRange(sprite)) offset = 0;
			else if (offset < 0) offset = (byte)(Cache.getSpriteRange(sprite) - 1);

			if (offset == target) state = IDLE;
			break;

		}
	}

	public void paint(Graphics graphics) {
		Cache.drawSpriteCentered(graphics, sprite, offset,
				host.position.x - Camera.viewport.left,
				host.position.y - Camera.viewport.top);
	}
}
