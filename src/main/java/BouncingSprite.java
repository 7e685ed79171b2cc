/*
 * Runs one pooled item sprite, drawn from a horizontal strip in itemImage. spawn places it and
 * sets its velocity. update advances it once per call. If frame is 0 to 2, it steps through the
 * closing sequence and then deactivates. In driftMode it slides left until it leaves the play
 * area. Otherwise it reflects off the GameCanvas clip rectangle on diagonals, counting edge hits,
 * and deactivates once the count reaches 24. render draws only the current frame.
 */
import javax.microedition.lcdui.Graphics;

public final class BouncingSprite {
    public int x;
    public int y;
    private int dx;
    private int dy;
    public int mode;
    public int frame;
    public int bounces;
    public boolean active;
    public int spriteWidth;
    public int spriteHeight;
    public static int driftMode = 0;

    public BouncingSprite() {
        // The strip holds 12 equal-width frames, so frame n starts at x = n * spriteWidth. For
        // example, a 240-pixel strip gives 20-pixel frames.
        spriteWidth = GameImages.getInstance().itemImage.getWidth() / 12;
        spriteHeight = GameImages.getInstance().itemImage.getHeight();
        active = false;
    }

    public final void resetFrame() {
        frame = 0;
    }

    public final void spawn(int seed, int kind, int mode, int speed, int x, int y) {
        // Frames 0 to 2 are the closing animation, so starting at kind + 3 keeps a new sprite out
        // of that range.
        frame = kind + 3;
        this.mode = mode;
        this.active = true;
        this.x = x;
        this.y = y;

        // In driftMode the sprite moves left at speed, and bounces is not reset.
        if (mode == driftMode) {
            dx = -speed;
            dy = 0;
            return;
        }

        bounces = 0;
        // The seed picks one of four diagonals at 2 pixels per tick. For example, seed 7 gives 7 %
        // 4 = 3, so dx = -2 and dy = 2, which moves down and left.
        switch (seed % 4) {
            case 0:
                dx = 2;
                dy = -2;
                break;
            case 1:
                dx = 2;
                dy = 2;
                break;
            case 2:
                dx = -2;
                dy = -2;
                break;
            case 3:
                dx = -2;
                dy = 2;
                break;
        }
    }

    public final void update() {
        if (!this.active) {
            return;
        } else if (frame <= 2) {
            // A frame set to 0 by resetFrame goes to 1, then 2, then 3. At 3 it wraps to 0 and
            // deactivates, so the sequence ends on the third call.
            if (++frame > 2) {
                frame = 0;
                this.active = false;
            }
            return;
        }

        if (mode == driftMode) {
            // The sprite deactivates once its right edge passes clipLeft, and it still moves one
            // more step on that tick.
            if (this.x + spriteWidth < GameCanvas.clipLeft) {
                this.active = false;
            }
            move();
        } else {
            // The first 21 edge hits reflect the sprite. After that it flies out of the area.
            if (bounces <= 20) {
                // Direction flips only when the sprite is moving outward, so a sprite still over
                // the edge on the next tick is not pushed back out. bounces still grows on each
                // tick spent outside, and a corner hit adds two.
                if (this.x < GameCanvas.clipLeft) {
                    if (dx < 0) {
                        dx = -dx;
                    }
                    bounces++;
                }
                if (this.x + spriteWidth > GameCanvas.clipRight) {
                    if (dx > 0) {
                        dx = -dx;
                    }
                    bounces++;
                }
                if (this.y < GameCanvas.clipTop) {
                    if (dy < 0) {
                        dy = -dy;
                    }
                    bounces++;
                }
                if (this.y + spriteHeight > GameCanvas.clipBottom) {
                    if (dy > 0) {
                        dy = -dy;
                    }
                    bounces++;
                }
            } else {
                // Past the reflection phase, each tick spent outside the area adds one. Starting
                // from 21, three such ticks reach 24 and deactivate the sprite.
                if ((this.x < GameCanvas.clipLeft) || (this.x + spriteWidth > GameCanvas.clipRight) ||
                        (this.y < GameCanvas.clipTop) || (this.y + spriteHeight > GameCanvas.clipBottom)) {
                    bounces++;
                }
                if (bounces >= 24) {
                    this.active = false;
                }
            }
            move();
        }
    }

    private void move() {
        x += dx;
        y += dy;
    }

    public final void render(Graphics g) {
        if (this.active) {
            // drawClipped offsets the whole strip so that only the frame-sized window at
            // spriteWidth * frame shows at (x, y).
            GameCanvas.drawClipped(g, GameImages.getInstance().itemImage, spriteWidth * frame, 0, spriteWidth, spriteHeight, this.x, this.y);
        }
    }
}
