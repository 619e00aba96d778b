/*
 * One pooled effect slot of a GameField, advanced by update each frame and drawn by paint. Mode 0
 * is a projectile that flies to its target in 1/32-pixel fixed point with a curving random drift,
 * leaves a trail, picks one of 16 sprite frames from its velocity, then explodes over nearby
 * tiles. Modes 1 and 2 are blue or yellow lightning bolts drawn between two units for a fixed
 * number of frames. reset hands the slot back to the owner's spawnIndex.
 */
import javax.microedition.lcdui.Graphics;

public class Particle implements Callback {

	GameField owner;
	int slot;

	byte mode;
	/**
	 * In mode 0 this is the sprite frame, set to -1 once exploded; in modes 1 and 2 it is the
	 * target unit index.
	 */
	int direction;

	boolean active;
	int x;
	int y;
	// position and velocity in 1/32 pixel units
	int fixedX;
	int fixedY;
	int velocityX;
	int velocityY;
	int accelX;
	int accelY;
	byte speed;
	int timer;
	/**
	 * Holds the firing unit's team in mode 0, but the bolt's source unit index in modes 1 and 2.
	 */
	int attacker;
	int shooter;
	byte delay;
	int tileX;
	int tileY;
	public static byte[] dirDX =
	{10, 13, 15, 18, 20, 18, 15, 13, 10, 7, 5, 3, 0, 3, 5, 7};
	public static byte[] dirDY =
	{0, 3, 5, 7, 10, 13, 15, 17, 20, 17, 15, 13, 10, 7, 5, 3};
	static int[][] blueShades =
	{{70, 70, 255}, {140, 140, 255}, {210, 210, 255}};
	static int[][] yellowShades =
	{{255, 255, 70}, {255, 255, 140}, {255, 255, 210}};
	/**
	 * Filled once at class load with 100 values from -3 to 3, which nextRandom replays in a fixed
	 * cycle shared by all particles.
	 */
	private static int[] randomTable;
	private static int randomIndex;

	static {
		int count = 100;
		randomTable = new int[count];
		for (int i = 0; i < count; i++) {
			randomTable[i] = MathUtil.randomInRange(-3, 3);
		}
	}

	public Particle(GameField owner, int slot) {
		this.owner = owner;
		this.slot = slot;
		active = false;
	}

	public void launch(int unit, int direction, int startX, int startY, int endX, int endY, byte mode) {
		active = true;
		timer = 0;
		this.mode = mode;
		if (this.mode == 0) {
			int width = Cache.spriteWidth(24);
			int height = Cache.spriteHeight(24);
			// The top-left corner is offset by half the sprite size so the sprite is centred on
			// the start point.
			this.x = startX - (width >> 1);
			y = startY - (height >> 1);
			speed = 2;
			this.shooter = unit;
			attacker = owner.units.pieces[unit].team;
			this.direction = (byte) direction;
			tileX = -1;
			tileY = -1;
			delay = 0;
			int dx = endX - this.x;
			int dxSquared = dx * dx;
			int dy = endY - y;
			int dySquared = dy * dy;
			fixedX = this.x << 5;
			fixedY = y << 5;
			if (speed > 0) {
				// Timer is the flight time in frames, distance over speed: dx 60 and dy 80 give
				// 100 / 2 = 50 frames, and velocityX = (60 << 5) / 50 = 38.
				timer = (int) (Math.sqrt(dxSquared + dySquared) / speed);
				if (timer > 0) {
					velocityX = (dx << 5) / timer;
					velocityY = (dy << 5) / timer;
				}
			}
			accelX = nextRandom();
			accelY = nextRandom();
			// start against the random drift so the path bends back onto the target
			velocityX -= accelX * (timer >> 1);
			velocityY -= accelY * (timer >> 1);
		} else if (this.mode == 1 || this.mode == 2) {
			delay = 20;
			speed = 0;
			// A negative index on either side cancels the bolt at once.
			if (unit >= 0 && direction >= 0) {
				attacker = unit;
				this.direction = direction;
			} else {
				reset();
			}
			timer = 6;
		}
	}

	public void update() {
		if (mode == 0) {
			// The projectile moves for exactly the launch timer's frames; the first update after
			// that triggers the explosion.
			if (timer-- > 0) {
				velocityX += accelX;
				velocityY += accelY;
				fixedX += velocityX;
				fixedY += velocityY;
				x = fixedX >> 5;
				y = fixedY >> 5;
				int recalcOffset = 4;
				// Column count sets the trail density: 0 turns it off, 1 spawns every 10th frame,
				// 2 every 6th, anything else every 4th.
				switch (Screen.columnCount) {
				case 0:
					recalcOffset = 0;
					break;
				case 1:
					recalcOffset = 10;
					break;
				case 2:
					recalcOffset = 6;
					break;
				case 3:
					recalcOffset = 4;
					break;
				default:
					break;
				}

				if (recalcOffset > 0 && timer % recalcOffset == 0) {
					owner.spawn(26, 2, x + dirDX[direction], y + dirDY[direction]);
				}

				int slopeMax = -666;
				if (velocityX != 0) {
					// The slope is scaled by 128 to stay in integers, and -666 marks a vertical
					// path. For velocityX -38 and velocityY 10 it is 1280 / -38 = -33, which the
					// table below maps to frame 3.
					slopeMax = velocityY * 128 / velocityX;
				} else if (velocityY > 0) {
					direction = 0;
				} else {
					direction = 8;
				}

				// map the slope to one of 16 directions
				if (slopeMax != -666) {
					if (velocityX < 0) {
						if (slopeMax < -601) {
							direction = 0;
						} else if (slopeMax < -189) {
							direction = 1;
						} else if (slopeMax < -83) {
							direction = 2;
						} else if (slopeMax < -24) {
							direction = 3;
						} else if (slopeMax < 24) {
							direction = 4;
						} else if (slopeMax < 83) {
							direction = 5;
						} else if (slopeMax < 189) {
							direction = 6;
						} else if (slopeMax < 601) {
							direction = 7;
						} else {
							direction = 8;
						}
					} else if (slopeMax < -601) {
						direction = 8;
					} else if (slopeMax < -189) {
						direction = 9;
					} else if (slopeMax < -83) {
						direction = 10;
					} else if (slopeMax < -24) {
						direction = 11;
					} else if (slopeMax < 24) {
						direction = 12;
					} else if (slopeMax < 83) {
						direction = 13;
					} else if (slopeMax < 189) {
						direction = 14;
					} else if (slopeMax < 601) {
						direction = 15;
					} else {
						direction = 0;
					}
				}
				return;
			}

			// explode once, damaging every unit of another side around the impact tile
			if (tileX == -1 && tileY == -1) {
				direction = -1;
				// Adding half a 24-pixel tile rounds to the nearest tile; the 3 by 3 block around
				// it is then clamped to the field size.
				tileX = (x + 12) / 24;
				tileY = (y + 12) / 24;
				int radius = 1;
				int minX = tileX - radius;
				int minY = tileY - radius;
				int maxX = tileX + radius;
				int maxY = tileY + radius;
				if (minX < 0) {
					minX = 0;
				}

				if (maxX >= owner.size.right) {
					maxX = owner.size.right - 1;
				}

				if (minY < 0) {
					minY = 0;
				}

				if (maxY >= owner.size.bottom) {
					maxY = owner.size.bottom - 1;
				}

				owner.spawn(40, 2, x + 15, y + 15);
				owner.spawn(43, 2, x + 12, y + 12);

				for (int col = minX; col <= maxX; col++) {
					for (int row = minY; row <= maxY; row++) {
						int type = owner.owners[col][row];
						if (type >= 0) {
							int damage = owner.units.pieces[type].team;
							if (damage == attacker) {
								continue;
							}
							damage = owner.units.pieces[shooter].damage;

							// Units whose type is below 2 take double the shooter's damage.
							if (owner.units.pieces[type].type < 2) {
								owner.units.pieces[type].hurt(attacker, damage << 1);
							} else {
								owner.units.pieces[type].hurt(attacker, damage);
							}
						}
					}
				}
				// The tiles stay set after the blast, so the next update goes straight to reset.
				return;
			}

			reset();
		} else if (mode == 1 || mode == 2) {
			// Bolts live for the 20 frames set in launch, then free their slot.
			if (delay > 0) {
				delay--;
				return;
			}

			reset();
		}
	}

	public void reset() {
		this.x = -1;
		this.y = -1;
		this.tileX = -1;
		this.tileY = -1;
		this.timer = 0;
		this.direction = 0;
		this.active = false;
		this.speed = 0;
		this.delay = 0;
		// Pushing the slot back lets the owner reuse this particle.
		owner.spawnIndex.push(slot);
	}

	public static int nextRandom() {
		// Walks the table backwards, wrapping from the first entry to the last.
		randomIndex--;
		if (randomIndex < 0) {
			randomIndex = randomTable.length - 1;
		}

		return randomTable[randomIndex];
	}

	public void paint(Graphics graphics) {
		if (mode == 0) {
			// The sprite is hidden once exploded, since direction is then -1.
			if (Camera.viewport.contains(x, y) && direction >= 0) {
				Cache.drawSpriteRaw(graphics, 24, direction, x - Camera.viewport.left, y - Camera.viewport.top);
			}
		} else if (mode == 1 || mode == 2) {
			// A bolt whose source or target unit is no longer active is reset instead of drawn.
			if (owner.units.pieces[direction].active && owner.units.pieces[attacker].active) {
				int targetX = owner.units.pieces[direction].position.x - Camera.viewport.left;
				int targetY = owner.units.pieces[direction].position.y - Camera.viewport.top;
				int sourceX = owner.units.pieces[attacker].position.x - Camera.viewport.left;
				int sourceY = owner.units.pieces[attacker].position.y - Camera.viewport.top;
				if (owner.units.pieces[attacker].type == 1) {
					sourceY -= 6;
				}

				// skip the bolt when neither end is on screen
				if (sourceX < 0 || sourceX > Screen.width || sourceY < 0
						|| sourceY > Screen.height) {
					if (targetX < 0 || targetX > Screen.width || targetY < 0
							|| targetY > Screen.height) {
						return;
					}
				}

				int deltaX = targetX - sourceX;
				int deltaY = targetY - sourceY;
				int nSteps = 10;
				int stepX;
				// Segments are about 10 pixels along the longer axis: deltaX 100 and deltaY 30
				// give stepX 10, so 10 segments of 10 by 3. Under 10 pixels it becomes one
				// straight segment.
				if (MathUtil.abs(deltaX) > MathUtil.abs(deltaY)) {
					stepX = deltaX / nSteps;
				} else {
					stepX = deltaY / nSteps;
				}

				if (stepX != 0) {
					nSteps = MathUtil.abs(stepX);
					deltaX /= nSteps;
					deltaY /= nSteps;
				} else {
					nSteps = 1;
				}

				int nPaths = 3;
				// Lower column counts draw fewer parallel strands; there are never more than the
				// three shades.
				switch (Screen.columnCount) {
				case 0:
				case 1:
					nPaths = 1;
					break;
				case 2:
					nPaths = 2;
					break;
				case 3:
					nPaths = 3;
				}

				// Timer counts down from 6 over the first paints, then cycles 4 to 0, so sparks
				// appear on every fifth paint.
				this.timer--;
				if (this.timer < 0) {
					this.timer = 4;
				}

				for (int currentPath = 0; currentPath < nPaths; currentPath++) {
					int curX = sourceX;
					int curY = sourceY;
					int nextX = sourceX;
					int nextY = sourceY;
					switch (mode) {
					case 1:
						graphics.setColor(blueShades[currentPath][0], blueShades[currentPath][1],
								blueShades[currentPath][2]);
						break;
					case 2:
						graphics.setColor(yellowShades[currentPath][0], yellowShades[currentPath][1],
								yellowShades[currentPath][2]);
						break;
					default:
						break;
					}

					for (int i = 0; i < nSteps; i++) {
						// Inner points drift up to 3 pixels per axis at each step, but the last
						// point snaps to the target, so the bolt always ends on it.
						if (i == nSteps - 1) {
							nextX = targetX;
							nextY = targetY;
						} else {
							nextX = nextX + deltaX + nextRandom();
							nextY = nextY + deltaY + nextRandom();
						}

						if (curX > 0 && curX < Screen.width && curY > 0
								&& curY < Screen.height) {
							graphics.drawLine(curX, curY, nextX, nextY);
						} else if (nextX > 0 && nextX < Screen.width
								&& nextY > 0 && nextY < Screen.height) {
							graphics.drawLine(curX, curY, nextX, nextY);
						}

						// sparks along the first path on higher quality settings
						if (Screen.columnCount > 1 && currentPath == 0 && timer == 0) {
							if (mode == 2) {
								if (i % 3 == 1) {
									// Spark positions are turned back into world coordinates by
									// adding the viewport origin.
									owner.spawn(43, 2, nextX + Camera.viewport.left,
											nextY + Camera.viewport.top);
								}
							} else if ((i & 1) == 1) {
								owner.spawn(46, 2, nextX + Camera.viewport.left,
										nextY + Camera.viewport.top);
							}
						}

						curX = nextX;
						curY = nextY;
					}
				}
			} else {
				reset();
			}
		}
	}

}
