/*
 * Models the player's ship: movement from key bits, timed states (entering, crouched, shielded,
 * special, exploding), firing into a fixed pool of 20 reusable bullets, hit-box collision tests
 * and drawing. update advances the bullets, the fire timers, the re-entry blink and the explosion
 * by one step per call. paint then picks a frame from the ship strip by moveDir and state.
 * stateTimer is shared by the crouched, shielded and special states, and crouch and
 * activateSpecial restart it at zero. A hit that costs a life ends in explode, and update later
 * either removes the ship or starts a re-entry through restartLevel.
 */
import javax.microedition.lcdui.Graphics;

public final class Player {
	/**
	 * The ship image is a strip of five equal frames: 0 and 1 idle, 2 moving down, 3 moving up, 4
	 * special. A 200-pixel-wide strip gives a 40-pixel frame.
	 */
	public int width = GameImages.getInstance().currentShipImage.getWidth() / 5;
	/**
	 * The frame height is the full strip height, since the frames sit side by side in one row.
	 */
	public int height = GameImages.getInstance().currentShipImage.getHeight();
	/**
	 * gameOver sets this; once true, update and paint return at once, and reset clears it.
	 */
	public boolean removed = false;

	/**
	 * Gates both collisions and the ship's drawing; during entry update flips it each step, so the
	 * ship blinks and cannot be hit on alternate steps.
	 */
	public boolean active;
	public int lives = 3;
	public int bombs = 3;
	public int weaponLevel = 2;
	public int score;

	/**
	 * 0 idle, 1 up, 2 down, as set by move; paint maps these to frame 0 or 1, frame 3 and frame 2.
	 */
	public int moveDir;
	/**
	 * Next slot of bullets to fill; it wraps from 19 to 0, and fire does not check whether that
	 * slot's bullet is still active before reusing it.
	 */
	private int bulletIndex;
	public int weaponType;
	public Bullet[] bullets;
	/**
	 * Runs 0 to 4 and picks the shot pattern in fire; advanceWeaponStage raises it and a hit that
	 * costs a life sets it back to 0.
	 */
	private int weaponStage;
	public boolean onScreen;
	public boolean special;
	public int specialKind;
	public boolean exploding;

	private int burstTimer;
	public int shotCooldown;
	public boolean crouched;
	public boolean shielded;

	public int posX;
	public int posY;
	private int explosionFrame;
	public int stateTimer;
	public boolean entering;
	public int entryTimer;

	public int speed;
	private int animFrame;

	public final void powerUp() {
		if (weaponLevel < 5)
			weaponLevel++;
	}

	public final void addLife() {
		if (lives < 5)
			lives++;
	}

	public Player(int weaponType) {
		shielded = false;
		crouched = false;
		special = false;
		this.weaponType = weaponType;
		// Screen-width bonus: a 240-pixel screen gives 240 / 50 - 2 = 2, so weapon type 0 moves 8
		// pixels per step and other types 6; below 100 pixels the bonus turns negative.
		int y = GameCanvas.screenWidth / 50 - 2;
		if (weaponType == 0)
			speed = 6 + y;
		else
			speed = 4 + y;
		// All bullets are made up front and reused, so firing never allocates.
		bullets = new Bullet[20];
		for (int i1 = 0; i1 < bullets.length; i1++)
			bullets[i1] = new Bullet();
		// Normal hit box, 27 by 10 pixels at offset (10, 10) from posX, posY; update restores this
		// same box when crouch or special runs out.
		setHitbox(10, 10, 27, 10);
	}

	/**
	 * Position and active are left alone here. restartLevel() sets them.
	 */
	public final void reset() {
		lives = 3;
		bombs = 3;
		weaponLevel = 2;
		score = 0;
		shielded = false;
		crouched = false;
		special = false;
		removed = false;
		setHitbox(10, 10, 27, 10);
	}

	public final void activateSpecial(int type) {
		// resetState clears crouch and shield first, so the special state replaces them rather
		// than stacking with them.
		resetState();
		stateTimer = 0;
		special = true;
		specialKind = type;
		setHitbox(15, 2, 12, 25);
	}

	private void resetState() {
		moveDir = 0;
		special = false;
		crouched = false;
		shielded = false;
	}

	public int hitX;
	public int hitY;
	public int hitW;
	public int hitH;

	/**
	 * The box is relative to posX, posY; a negative width or height throws
	 * IllegalArgumentException.
	 */
	private void setHitbox(int x, int y, int w, int h) {
		if (w < 0 || h < 0)
			throw new IllegalArgumentException();
		hitX = x;
		hitY = y;
		hitW = w;
		hitH = h;
	}

	/**
	 * Strict comparisons mean boxes that only share an edge do not collide: a first box ending at
	 * x 10 and a second starting at x 10 fails left2 < right1.
	 */
	private static boolean intersects(int left1, int top1, int right1, int bottom1, int left2, int top2, int right2, int bottom2) {
		return left2 < right1 && top2 < bottom1 && right2 > left1 && bottom2 > top1;
	}

	/**
	 * The item's whole sprite rectangle is used rather than a hit box, and an overlap counts only
	 * while item.frame is above 2.
	 */
	public final boolean collidesWith(BouncingSprite item) {
		if (!active || exploding)
			return false;
		int x1 = item.x;
		int y1 = item.y;
		int x2 = x1 + item.spriteWidth;
		int y2 = y1 + item.spriteHeight;
		int x3 = posX + hitX;
		int y3 = posY + hitY;
		int x4 = x3 + hitW;
		int y4 = y3 + hitH;

		// Check if player overlaps with the item
		if (item.frame > 2)
			if (intersects(x1, y1, x2, y2, x3, y3, x4, y4))
				return true;
		return false;
	}

	/**
	 * Unlike the other two tests, this one also returns false while entering, so enemies pass
	 * through during re-entry even on steps where active is true.
	 */
	public final boolean collidesWith(Sprite enemy) {
		// Early exit if missing state or invulnerable
		if (!active || !enemy.visible || exploding || enemy.dying || entering)
			return false;

		// Calculate enemy's bounding box parameters
		int x1 = enemy.posX + enemy.hitX;
		int y1 = enemy.posY + enemy.hitY;
		int x2 = x1 + enemy.hitWidth;
		int y2 = y1 + enemy.hitHeight;
		int x3 = posX + hitX;
		int y3 = posY + hitY;
		int x4 = x3 + hitW;
		int y4 = y3 + hitH;

		return intersects(x1, y1, x2, y2, x3, y3, x4, y4);
	}

	/**
	 * The bullet's box is its width and height, offset by its hitX and hitY.
	 */
	public final boolean collidesWith(Bullet bullet) {
		// Check if player and bullet state match the active requirements
		if (!active || !bullet.active || exploding)
			return false;

		// Retrieve hit boundaries for both the target bullet and the player
		int x1 = bullet.posX + bullet.hitX;
		int y1 = bullet.posY + bullet.hitY;
		int x2 = x1 + bullet.width;
		int y2 = y1 + bullet.height;
		int x3 = posX + hitX;
		int y3 = posY + hitY;
		int x4 = x3 + hitW;
		int y4 = y3 + hitH;

		// Evaluate whether the calculated hitboxes collide on plane
		return intersects(x1, y1, x2, y2, x3, y3, x4, y4);
	}

	/**
	 * Damage is absorbed in order: ignored while entering, crouched or exploding; otherwise
	 * special is spent first, then the shield, and only then a life.
	 */
	public final void hit() {
		if (entering || crouched || exploding)
			return;
		if (special) {
			special = false;
			// Leaves special with a box centred on the ship: for a 40-pixel frame of height h it
			// starts 2 in and h/4 down and spans 36 by h/2.
			setHitbox(2, height >> 2, width - 4, height >> 1);
			return;
		}
		if (shielded) {
			shielded = false;
		} else {
			// lives may reach 0 here; the game-over check waits until update finishes the
			// explosion.
			lives--;

			// Reset weapon stage
			weaponStage = 0;

			explode();

			// Clear all bullets
			for (int i1 = 0; i1 < bullets.length; i1++)
				bullets[i1].active = false;
			return;
		}
	}

	private void explode() {
		exploding = true;
		// explosionFrame restarts at 0 so paint shows the explosion from its first frame.
		explosionFrame = 0;
	}

	private void gameOver() {
		// Parking the ship one width left of x 0 takes it out of view, and removed then stops
		// update and paint.
		posX = -width;
		active = false;
		removed = true;
	}

	public final void restartLevel() {
		resetState();
		active = true;
		entering = true;
		entryTimer = 0;
		onScreen = false;
		// Re-entry starts fully off the left edge; update slides the ship right by speed each step
		// until posX reaches GameCanvas.unit, and only then does move accept left and right.
		posX = -width;
		// Centres the ship vertically on GameCanvas.centerY.
		posY = (GameCanvas.centerY - (height >> 1));
	}

	public final void move(int key) {
		moveDir = 0;
		if (onScreen) {
			// Each direction accepts either of two key bits, and horizontal movement waits for
			// onScreen so the slide-in cannot be steered.
			if ((key & 8) != 0 || (key & 0x1000) != 0) {
				posX -= speed;
				if (posX < GameCanvas.clipLeft)
					posX = GameCanvas.clipLeft;
			}
			if ((key & 0x10) != 0 || (key & 0x4000) != 0) {
				posX += speed;
				if (posX + width > GameCanvas.clipRight)
					posX = GameCanvas.clipRight - width;
			}
		}
		if ((key & 2) != 0 || (key & 0x400) != 0) {
			posY -= speed;
			if (posY < GameCanvas.clipTop)
				posY = GameCanvas.clipTop;
			// With both up and down bits set, the two moves mostly cancel and moveDir ends as 2,
			// because down is tested last.
			moveDir = 1;
		}
		if ((key & 4) != 0 || (key & 0x10000) != 0) {
			posY += speed;
			if (posY + height > GameCanvas.clipBottom)
				posY = GameCanvas.clipBottom - height;
			moveDir = 2;
		}
		if ((key & 0x20) != 0 || (key & 0x2000) != 0)
			if (!GameSaveData.soundOn)
				fire();
	}

	public final void crouch() {
		resetState();
		// Crouch box, 42 by 17 at offset (0, 7); the crouch lasts 200 updates, and hit ignores
		// damage throughout.
		setHitbox(0, 7, 42, 17);
		stateTimer = 0;
		crouched = true;
	}

	public final void update() {
		if (removed)
			return;

		// Handle player explosion animation if currently exploding
		if (exploding) {
			// explosionFrame goes 0, 1, 2 over two updates and the third update ends the
			// explosion, so paint shows each of the three frames once.
			if (explosionFrame < 2) {
				explosionFrame++;
				return;
			}
			exploding = false;
			// With lives left the ship re-enters with weaponLevel back at 2; otherwise it is
			// removed.
			if (lives <= 0)
				gameOver();
			else {
				weaponLevel = 2;
				restartLevel();
			}
			return;
		}

		// Move player into the screen viewing area when not yet on screen
		if (!onScreen) {
			posX += speed;
			// Starting from posX = -40 at speed 6, this takes ceil((unit + 40) / 6) updates.
			if (posX >= GameCanvas.unit)
				onScreen = true;
		}

		// Handle entering state logic
		if (entering) {
			// Even entryTimer values turn collisions and drawing off; the timer counts 0 to 20 and
			// entry ends when it reaches 21, so entry lasts 21 updates and finishes with active
			// true.
			if (entryTimer % 2 == 0)
				active = false;
			else
				active = true;
			entryTimer++;
			if (entryTimer > 20) {
				entering = false;
				active = true;
			}
		}

		// Handle crouching state duration
		if (crouched) {
			stateTimer++;
			// After 200 updates the normal box returns; paint alternates the flash through 150 and
			// blinks it after that.
			if (stateTimer >= 200) {
				crouched = false;
				setHitbox(10, 10, 27, 10);
			}
		}

		// Increment shield timer
		if (shielded)
			stateTimer++;

		// Handle special state duration
		if (special) {
			stateTimer++;
			if (stateTimer >= 200) {
				special = false;
				setHitbox(10, 10, 27, 10);
			}
		}

		// Update bullets and counters
		updateBullets();
		// Both timers grow by one per update with no cap, and fire zeroes one when it shoots, so
		// fire's >= tests set each fire rate in updates.
		shotCooldown++;
		burstTimer++;

		// Toggle animation frame state
		animFrame++;
		// Alternates 0 and 1, choosing idle frame 0 or 1 in paint.
		if (animFrame > 1)
			animFrame = 0;
	}

	private void nextBulletIndex() {
		// Pre-increment, then wrap, keeps bulletIndex within 0 to 19.
		if (++bulletIndex > bullets.length - 1)
			bulletIndex = 0;
	}

	public final void advanceWeaponStage() {
		// Capped at 4, the highest stage fire handles.
		if (weaponStage < 4)
			weaponStage++;
	}

	public final void fire() {
		if (crouched)
			return;
		if (special) {
			if (specialKind == 0) {
				if (shotCooldown >= 6) {
					// Two pattern bullets leave the nose, one with argument -1 and one with 1, at
					// most once per 6 updates.
					bullets[bulletIndex].initPattern(10, posX + width, posY + (height >> 2), -1);
					nextBulletIndex();
					bullets[bulletIndex].initPattern(10, posX + width, posY + (height >> 2), 1);
					nextBulletIndex();
					shotCooldown = 0;
				}
			} else if (shotCooldown >= 16) {
				// Eight pattern bullets leave the ship's top centre at most once per 16 updates,
				// filling 8 of the 20 slots per volley.
				bullets[bulletIndex].initPattern(1002, posX + (width >> 1), posY, 11);
				nextBulletIndex();
				bullets[bulletIndex].initPattern(1003, posX + (width >> 1), posY, 12);
				nextBulletIndex();
				bullets[bulletIndex].initPattern(1004, posX + (width >> 1), posY, 13);
				nextBulletIndex();
				bullets[bulletIndex].initPattern(1005, posX + (width >> 1), posY, 14);
				nextBulletIndex();
				bullets[bulletIndex].initPattern(1006, posX + (width >> 1), posY, 15);
				nextBulletIndex();
				bullets[bulletIndex].initPattern(1007, posX + (width >> 1), posY, 16);
				nextBulletIndex();
				bullets[bulletIndex].initPattern(1000, posX + (width >> 1), posY, 17);
				nextBulletIndex();
				bullets[bulletIndex].initPattern(1001, posX + (width >> 1), posY, 18);
				nextBulletIndex();
				shotCooldown = 0;
			}
		} else if (weaponType == 0) {
			// Weapon stages 0 to 4 come from advanceWeaponStage. The main shot waits on shotCooldown
			// and the side shots on burstTimer. Both timers count up once per update.
			switch (weaponStage) {
				case 0 -> {
					if (shotCooldown >= 2) {
						bullets[bulletIndex].init(5, posX + width, posY + (height >> 2) + 4);
						nextBulletIndex();
						shotCooldown = 0;
					}
				}
				case 1 -> {
					if (shotCooldown >= 2) {
						bullets[bulletIndex].init(6, posX + width, posY + (height >> 2) + 4);
						nextBulletIndex();
						shotCooldown = 0;
					}
				}
				// From stage 2 a pair of side shots joins the main shot, one 5 pixels below posY
				// and one about half the height plus 6 down, so up to 3 slots fill every 2
				// updates.
				case 2 -> {
					if (shotCooldown >= 2) {
						bullets[bulletIndex].init(6, posX + width, posY + (height >> 2) + 4);
						nextBulletIndex();
						shotCooldown = 0;
					}
					if (burstTimer >= 2) {
						bullets[bulletIndex].init(8, posX + width, posY + 5);
						nextBulletIndex();
						bullets[bulletIndex].init(9, posX + width, posY + height - (height >> 1) + 6);
						nextBulletIndex();
						burstTimer = 0;
					}
				}
				case 3 -> {
					if (shotCooldown >= 2) {
						bullets[bulletIndex].init(7, posX + width, posY + (height >> 2) + 4);
						nextBulletIndex();
						shotCooldown = 0;
					}
					if (burstTimer >= 2) {
						bullets[bulletIndex].init(8, posX + width, posY + 5);
						nextBulletIndex();
						bullets[bulletIndex].init(9, posX + width, posY + height - (height >> 1) + 6);
						nextBulletIndex();
						burstTimer = 0;
					}
				}
				case 4 -> {
					if (shotCooldown >= 2) {
						bullets[bulletIndex].init(77, posX + width, posY + (height >> 2) + 4);
						nextBulletIndex();
						shotCooldown = 0;
					}
					if (burstTimer >= 2) {
						bullets[bulletIndex].init(8, posX + width, posY + 5);
						nextBulletIndex();
						bullets[bulletIndex].init(9, posX + width, posY + height - (height >> 1) + 6);
						nextBulletIndex();
						burstTimer = 0;
					}
				}
			}
		} else {
			// Other weapon type: a main shot every 2 updates from a quarter down the nose; from
			// stage 2 a pair also leaves from the centre x, with the pair's interval shrinking
			// from 10 to 5 to 3 updates across stages 2 to 4.
			switch (weaponStage) {
				case 0 -> {
					if (shotCooldown >= 2) {
						bullets[bulletIndex].init(1, posX + width, posY + (height >> 2));
						nextBulletIndex();
						shotCooldown = 0;
					}
				}
				case 1 -> {
					if (shotCooldown >= 2) {
						bullets[bulletIndex].init(2, posX + width, posY + (height >> 2));
						nextBulletIndex();
						shotCooldown = 0;
					}
				}
				case 2 -> {
					if (shotCooldown >= 2) {
						bullets[bulletIndex].init(2, posX + width, posY + (height >> 2));
						nextBulletIndex();
						shotCooldown = 0;
					}
					if (burstTimer >= 10) {
						bullets[bulletIndex].init(3, getCenterX(), posY + (height >> 2));
						nextBulletIndex();
						bullets[bulletIndex].init(33, getCenterX(), posY + (height >> 2));
						nextBulletIndex();
						burstTimer = 0;
					}
				}
				case 3 -> {
					if (shotCooldown >= 2) {
						bullets[bulletIndex].init(2, posX + width, posY + (height >> 2));
						// Same wrap as nextBulletIndex, written inline.
						bulletIndex++;
						if (bulletIndex > bullets.length - 1)
							bulletIndex = 0;
						shotCooldown = 0;
					}
					if (burstTimer >= 5) {
						bullets[bulletIndex].init(3, getCenterX(), posY + (height >> 2));
						nextBulletIndex();
						bullets[bulletIndex].init(33, getCenterX(), posY + (height >> 2));
						nextBulletIndex();
						burstTimer = 0;
					}
				}
				case 4 -> {
					if (shotCooldown >= 2) {
						bullets[bulletIndex].init(2, posX + width, posY + (height >> 2));
						bulletIndex++;
						if (bulletIndex > bullets.length - 1)
							bulletIndex = 0;
						shotCooldown = 0;
					}
					if (burstTimer >= 3) {
						bullets[bulletIndex].init(3, getCenterX(), posY + (height >> 2));
						nextBulletIndex();
						bullets[bulletIndex].init(33, getCenterX(), posY + (height >> 2));
						nextBulletIndex();
						burstTimer = 0;
					}
				}
			}
		}
	}

	public final int getCenterX() {
		// Integer division: a 41-pixel frame gives an offset of 20.
		return posX + width / 2;
	}

	public final int getCenterY() {
		return posY + height / 2;
	}

	private void updateBullets() {
		// Each of the 20 slots is updated every step, whether or not it was just fired.
		for (int i1 = 0; i1 < bullets.length; i1++)
			bullets[i1].update();

	}

	public final void paint(Graphics g) {
		if (removed)
			return;
		// Bullets are drawn first and even while active is false, so shots stay visible while the
		// ship blinks during entry.
		for (int i1 = 0; i1 < bullets.length; i1++)
			bullets[i1].draw(g);

		if (active) {
			if (exploding) {
				// The explosion image holds three equal frames chosen by explosionFrame, drawn a
				// quarter width and height into the ship.
				GameCanvas.drawClipped(g, GameImages.getInstance().explosionImage, GameImages.getInstance().explosionImage.getWidth() / 3 * explosionFrame, 0, GameImages.getInstance().explosionImage.getWidth() / 3, GameImages.getInstance().explosionImage.getHeight(), posX + (width >> 2), posY + (height >> 2));
				return;
			}
			if (special) {
				// width << 2 selects frame 4, starting at x 160 in a 200-pixel strip.
				GameCanvas.drawClipped(g, GameImages.getInstance().currentShipImage, width << 2, 0, width, height, posX, posY);
				return;
			}
			switch (moveDir) {
				case 0 -> GameCanvas.drawClipped(g, GameImages.getInstance().currentShipImage, width * animFrame, 0, width, height, posX, posY);
				case 1 -> GameCanvas.drawClipped(g, GameImages.getInstance().currentShipImage, width * 3, 0, width, height, posX, posY);
				case 2 -> GameCanvas.drawClipped(g, GameImages.getInstance().currentShipImage, width << 1, 0, width, height, posX, posY);
			}
			if (crouched) {
				// Through 150 updates the flash alternates between the two halves of its image;
				// after that only even updates draw, so it blinks before the 200-update crouch
				// ends, and the return below skips the shield.
				if (stateTimer <= 150) {
					if (stateTimer % 2 == 0)
						GameCanvas.drawClipped(g, GameImages.getInstance().muzzleFlashImage, 0, 0, GameImages.getInstance().muzzleFlashImage.getWidth() >> 1, GameImages.getInstance().muzzleFlashImage.getHeight(), (posX + width) - (GameImages.getInstance().shieldImage.getWidth() >> 1) + (GameCanvas.unit >> 2) - 4, (posY + (height >> 1)) - (GameImages.getInstance().shieldImage.getHeight() - (height >> 1)) - 1);
					else
						GameCanvas.drawClipped(g, GameImages.getInstance().muzzleFlashImage, GameImages.getInstance().muzzleFlashImage.getWidth() >> 1, 0, GameImages.getInstance().muzzleFlashImage.getWidth() >> 1, GameImages.getInstance().muzzleFlashImage.getHeight(), (posX + width) - (GameImages.getInstance().shieldImage.getWidth() >> 1) + (GameCanvas.unit >> 2) - 4, (posY + (height >> 1)) - (GameImages.getInstance().shieldImage.getHeight() - (height >> 1)) - 1);
				} else if (stateTimer % 2 == 0)
					GameCanvas.drawClipped(g, GameImages.getInstance().muzzleFlashImage, 0, 0, GameImages.getInstance().muzzleFlashImage.getWidth() >> 1, GameImages.getInstance().muzzleFlashImage.getHeight(), (posX + width) - (GameImages.getInstance().shieldImage.getWidth() >> 1) + (GameCanvas.unit >> 2) - 4, (posY + (height >> 1)) - (GameImages.getInstance().shieldImage.getHeight() - (height >> 1)) - 1);
				return;
			}
			// The shield alternates between the two halves of its image on stateTimer parity, and
			// update keeps counting that timer for as long as shielded stays true.
			if (shielded)
				if (stateTimer % 2 == 0)
					GameCanvas.drawClipped(g, GameImages.getInstance().shieldImage, 0, 0, GameImages.getInstance().shieldImage.getWidth() >> 1, GameImages.getInstance().shieldImage.getHeight(), (posX + width) - (GameImages.getInstance().shieldImage.getWidth() >> 1) + (GameCanvas.unit >> 2), (posY + (height >> 1)) - (GameImages.getInstance().shieldImage.getHeight() - (height >> 1)) - 2);
				else
					GameCanvas.drawClipped(g, GameImages.getInstance().shieldImage, GameImages.getInstance().shieldImage.getWidth() >> 1, 0, GameImages.getInstance().shieldImage.getWidth() >> 1, GameImages.getInstance().shieldImage.getHeight(), (posX + width) - (GameImages.getInstance().shieldImage.getWidth() >> 1) + (GameCanvas.unit >> 2), (posY + (height >> 1)) - (GameImages.getInstance().shieldImage.getHeight() - (height >> 1)) - 2);
		}
	}
}
