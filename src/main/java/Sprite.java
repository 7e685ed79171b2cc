/*
 * Models one enemy, obstacle or item carrier, together with its own pool of 20 bullets. init sets
 * image, health, size, hitbox, score and starting frame from type, then the starting edge and
 * velocity from variant, in pixels derived from GameCanvas clip bounds and unit. Each update
 * advances the bullets. While health is positive it also runs the fire timer, the movement routine
 * chosen by variant and the animation, and it counts tick. takeDamage calls die once health drops
 * to 0 or below; update then normally plays three explosion frames, hides the sprite, and stops it
 * once no bullet is still active. Dying carriers put items into GameWorld's item ring, and homing
 * shots aim at GameWorld's player.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {
    
    /**
     * Selects image, health, size, score and base frame in init. fireWeapon reads it for the shot
     * origin and wind-up frames, die reads it for item release, and draw reads it for the type-13
     * and frame-tile paths.
     */
    public int type;
    /**
     * In init it picks the starting edge and velocity, and in updateMovement it picks the movement
     * routine. For type 20 it is also the starting frame.
     */
    public int variant;
    /**
     * Lowered by takeDamage and zeroed by hide. Any value of 0 or below makes update take the
     * death branch instead of firing and moving.
     */
    public int health;
    /**
     * Cleared only by stop. While it is false, update does nothing, though draw still draws the
     * bullets.
     */
    public boolean active = false;
    /**
     * Counts calls to update while active, including ticks spent waiting out delay and dying
     * ticks. init resets it to 0, and the patrol routines rewind it to 5.
     */
    private int tick;
    public boolean visible = false;
    /**
     * advanceFrame steps only on ticks that are multiples of this value. init sets 1, so frames
     * change every tick unless the type sets 10.
     */
    private int frameInterval;
    /**
     * Ticks to wait before the movement routine runs. Firing and animation do not wait for it.
     */
    private int delay;
    /**
     * Picks the volley in fireWeapon: 10, 20, 50, 60 and 80 each spawn shots, and 60 also bursts
     * six shots on death.
     */
    private int attackType;
    /**
     * The value cooldown is reset to after each volley.
     */
    private int reloadTime;
    public int width;
    public int height;
    /**
     * Sheet of frames laid side by side, each width pixels wide. draw selects the column as frame
     * times width.
     */
    private Image image;
    public int frame;
    /**
     * Highest frame advanceFrame reaches before wrapping to 0.
     */
    private int maxFrame;
    /**
     * When false, update skips advanceFrame, so only fireWeapon's wind-up or direct assignments
     * change frame.
     */
    private boolean animated;
    /**
     * Ticks counted down before the first volley.
     */
    private int attackDelay;
    /**
     * Volleys left. Each volley spends one, and at 0 fireWeapon does nothing.
     */
    private int shotsLeft;
    /**
     * Hitbox offset relative to posX and posY, so the box follows the sprite without being updated
     * on moves.
     */
    public int hitX;
    public int hitY;
    public int hitWidth;
    public int hitHeight;
    public int points;
    public boolean dying;
    /**
     * Explosion frame index, 0 to 2, while dying. update ends the explosion once it reaches 2.
     */
    private int deathTimer;
    /**
     * Fixed pool allocated once in the constructor and never reset by init, so a reused sprite
     * keeps updating and drawing its earlier shots.
     */
    public Bullet[] bullets = new Bullet[20];
    /**
     * Next slot to fill. nextBullet moves it round the ring, so a new shot overwrites that slot
     * whether or not its bullet is still active.
     */
    private int bulletIndex;
    /**
     * Ticks until the next volley. fireWeapon decrements it to 0, fires, then reloads it from
     * reloadTime.
     */
    private int cooldown;
    public int posX;
    public int posY;
    /**
     * Pixels added per tick by applyVelocity. Negative velX is leftward and negative velY is
     * upward.
     */
    private int velX;
    private int velY;
    /**
     * Only type 13 uses it, and nothing in this class changes it after init.
     */
    public int clipWidth;
    /**
     * For type 13, update counts it from 0 to 6, and draw shows the speaker on phases 0, 2 and 4.
     * The patrol routines reuse it as a flag marking their exit leg.
     */
    public int laserPhase;
    
    /**
     * Filling the pool here means bullets never holds null, so every slot can be updated and drawn
     * before the first shot.
     */
    public Sprite() {
        for (int i = 0; i < this.bullets.length; ++i) {
            this.bullets[i] = new Bullet();
        }
    }
    
    /**
     * Moves without touching velocity. The hitbox is relative, so it moves too.
     */
    public final void move(final int dx, final int dy) {
        this.posX += dx;
        this.posY += dy;
    }
    
    /**
     * Uses the full frame width, not the hitbox. For two-frame sheets, width is already half the
     * image.
     */
    public final int getCenterX() {
        return this.posX + this.width / 2;
    }
    
    public final int getCenterY() {
        return this.posY + this.height / 2;
    }
    
    /**
     * Offsets are relative to posX and posY. A negative size throws IllegalArgumentException,
     * which aborts init.
     */
    private void setHitbox(final int x, final int y, final int w, final int h) {
        if (w < 0 || h < 0) {
            throw new IllegalArgumentException();
        }
        this.hitX = x;
        this.hitY = y;
        this.hitWidth = w;
        this.hitHeight = h;
    }
    
    /**
     * Strict comparisons mean boxes that only touch do not overlap: with aRight 10 and bLeft 10,
     * the test bLeft < aRight fails.
     */
    private static boolean overlaps(final int aLeft, final int aTop, final int aRight, final int aBottom, final int bLeft, final int bTop, final int bRight, final int bBottom) {
        return bLeft < aRight && bTop < aBottom && bRight > aLeft && bBottom > aTop;
    }
    
    /**
     * col and row are grid cells: posX is clipLeft plus col units, so with clipLeft 0, unit 16 and
     * col 3 it is 48. Most variants add half a unit to velocity, so velocity 2 with unit 16 gives
     * a speed of 10. Per-life state is reset, but the bullet pool is not, and neither are
     * velocities a variant leaves unset.
     */
    public final void init(final int type, final int variant, final int col, final int row, final int velocity, final int delay, final int attack, final int shots, final int attackDelay, final int reload) {
        this.laserPhase = 0;
        this.active = true;
        this.animated = true;
        this.tick = 0;
        this.bulletIndex = 0;
        this.cooldown = 0;
        this.visible = true;
        this.dying = false;
        this.type = type;
        this.variant = variant;
        this.posX = GameCanvas.clipLeft + col * GameCanvas.unit;
        this.posY = GameCanvas.clipTop + row * GameCanvas.unit;
        this.delay = delay;
        this.attackType = attack;
        this.shotsLeft = shots;
        this.attackDelay = attackDelay;
        this.reloadTime = reload;
        // This default keeps tick % frameInterval in advanceFrame from dividing by zero. Types 1
        // and 5 raise it to 10.
        this.frameInterval = 1;
        // types 70-78 are frame tiles; types from 1000 up release item (type - 1000) when destroyed
        if (type < 1000 && (type < 70 || type > 78)) {
            // enemySprites is indexed directly by type, so it needs an entry for every type that
            // reaches this branch.
            this.image = GameImages.getInstance().enemySprites[type];
            switch (type) {
                case 1: {
                    this.health = 2;
                    // Shifting right by one halves the image width: these sheets hold two frames
                    // side by side.
                    this.width = this.image.getWidth() >> 1;
                    this.height = this.image.getHeight();
                    this.frame = 0;
                    this.maxFrame = 1;
                    // With frameInterval 10 and maxFrame 1, frame flips between 0 and 1 every 10
                    // ticks.
                    this.frameInterval = 10;
                    this.points = 10;
                    this.setHitbox(0, 0, this.width, this.height);
                    break;
                }
                case 2: {
                    this.health = 4;
                    this.width = this.image.getWidth();
                    this.height = this.image.getHeight();
                    this.frame = 0;
                    this.maxFrame = 0;
                    this.points = 10;
                    this.setHitbox(0, 0, this.width, this.height);
                    break;
                }
                case 31: {
                    this.health = 4;
                    this.width = this.image.getWidth();
                    this.height = this.image.getHeight();
                    this.frame = 0;
                    this.maxFrame = 0;
                    this.points = 30;
                    this.setHitbox(0, 0, this.width, this.height);
                    break;
                }
                case 5: {
                    this.health = 20;
                    this.width = this.image.getWidth() >> 1;
                    this.height = this.image.getHeight();
                    this.frame = 0;
                    this.maxFrame = 1;
                    this.points = 30;
                    this.frameInterval = 10;
                    this.setHitbox(0, 0, this.width, this.height);
                    break;
                }
                case 6: {
                    this.health = 30;
                    this.width = this.image.getWidth() >> 1;
                    this.height = this.image.getHeight();
                    // Type 6 stays on frame 1, because animation is off and fireWeapon's wind-up
                    // does not apply to it.
                    this.frame = 1;
                    this.maxFrame = 1;
                    this.animated = false;
                    this.points = 50;
                    this.setHitbox(0, 0, this.width, this.height);
                    break;
                }
                case 4: {
                    this.health = 12;
                    this.width = this.image.getWidth() >> 1;
                    this.height = this.image.getHeight();
                    this.frame = 0;
                    this.maxFrame = 1;
                    this.points = 20;
                    this.setHitbox(0, 0, this.width, this.height);
                    break;
                }
                case 7: {
                    this.health = 12;
                    this.width = this.image.getWidth() >> 1;
                    this.height = this.image.getHeight();
                    // For types 7, 12 and 101, the row gives the sprite's bottom edge rather than
                    // its top.
                    this.posY -= this.height;
                    this.frame = 0;
                    this.maxFrame = 1;
                    this.points = 30;
                    this.setHitbox(0, 0, this.width, this.height);
                    break;
                }
                case 21: {
                    this.health = 12;
                    // Types 21 and 22 take one eighth of an eight-frame sheet. Frame 4 is also
                    // what updateFrameForHealth picks for health of 750 and up.
                    this.image = GameImages.getInstance().stage4LayerA;
                    this.frame = 4;
                    this.animated = false;
                    this.visible = true;
                    this.points = 10;
                    this.width = this.image.getWidth() / 8;
                    this.height = this.image.getHeight();
                    this.setHitbox(0, 0, this.width, this.height);
                    break;
                }
                case 11: {
                    // Health this large outlasts all but huge total damage, and points 0 means it
                    // scores nothing.
                    this.health = 99999999;
                    this.width = this.image.getWidth() >> 1;
                    this.height = this.image.getHeight();
                    this.frame = 0;
                    this.maxFrame = 1;
                    this.points = 0;
                    this.setHitbox(0, 0, this.width, this.height);
                    break;
                }
                case 12: {
                    this.health = 30;
                    this.width = this.image.getWidth() >> 1;
                    this.height = this.image.getHeight();
                    this.posY -= this.height;
                    this.frame = 0;
                    this.maxFrame = 1;
                    this.points = 50;
                    this.setHitbox(0, 0, this.width, this.height);
                    break;
                }
                case 41: {
                    this.health = 12;
                    this.width = this.image.getWidth() >> 1;
                    this.height = this.image.getHeight();
                    this.frame = 0;
                    this.maxFrame = 1;
                    this.points = 20;
                    this.setHitbox(0, 0, this.width, this.height);
                    break;
                }
                case 13: {
                    // Type 13 uses the whole image as one frame. Its draw path adds the speaker
                    // blink and the clip.
                    this.health = 1999999999;
                    this.width = this.image.getWidth();
                    this.height = this.image.getHeight();
                    this.frame = 0;
                    this.maxFrame = 0;
                    this.laserPhase = 0;
                    // draw clips this type to x < clipWidth. Starting clipWidth at posX means the
                    // clip ends at the sprite's left edge.
                    this.clipWidth = this.posX;
                    this.setHitbox(0, 0, this.width, this.height);
                    break;
                }
                case 101: {
                    this.health = 4;
                    this.width = this.image.getWidth() >> 1;
                    this.height = this.image.getHeight();
                    this.posY -= this.height;
                    this.frame = 0;
                    this.maxFrame = 1;
                    this.animated = false;
                    this.points = 10;
                    this.setHitbox(0, 0, this.width, this.height);
                    break;
                }
                case 8: {
                    this.health = 6;
                    this.width = this.image.getWidth() >> 1;
                    this.height = this.image.getHeight();
                    this.frame = 0;
                    this.maxFrame = 1;
                    this.animated = false;
                    this.points = 10;
                    this.setHitbox(0, 0, this.width, this.height);
                    break;
                }
                case 9: {
                    this.health = 6;
                    this.width = this.image.getWidth() >> 1;
                    this.height = this.image.getHeight();
                    this.frame = 0;
                    this.maxFrame = 1;
                    this.points = 10;
                    this.setHitbox(0, 0, this.width, this.height);
                    break;
                }
                case 10: {
                    this.health = 4;
                    this.width = this.image.getWidth() >> 1;
                    this.height = this.image.getHeight();
                    this.frame = 0;
                    this.maxFrame = 1;
                    this.animated = false;
                    this.points = 10;
                    this.setHitbox(0, 0, this.width, this.height);
                    break;
                }
                case 22: {
                    // Health 1000 spans the four 250-wide bands of updateFrameForHealth, which map
                    // to frames 4 to 7. It starts invisible, so collidesWith ignores it and draw
                    // skips it while visible stays false.
                    this.health = 1000;
                    this.image = GameImages.getInstance().stage4LayerA;
                    this.animated = false;
                    this.visible = false;
                    this.width = this.image.getWidth() / 8;
                    this.height = this.image.getHeight();
                    this.setHitbox(0, 0, this.width, this.height);
                    break;
                }
                case 20: {
                    this.health = 1999999999;
                    this.image = GameImages.getInstance().stageDecorImage;
                    // Type 20 takes col and row as pixel coordinates, and its variant, 0 to 2, is
                    // a frame of a three-frame sheet. updateMovement has no case for those
                    // variants, so it does not move by itself.
                    this.posX = col;
                    this.posY = row;
                    this.frame = variant;
                    this.animated = false;
                    this.width = this.image.getWidth() / 3;
                    this.height = this.image.getHeight();
                    // Frame 2 is hit only on its left half.
                    if (this.frame == 2) {
                        this.setHitbox(0, 0, this.width >> 1, this.height);
                    }
                    else {
                        this.setHitbox(0, 0, this.width, this.height);
                    }
                    break;
                }
            }
        }
        else if (type >= 70 && type <= 78) {
            this.image = GameImages.getInstance().stageFrame;
            this.width = this.image.getWidth() / 3;
            this.height = this.image.getHeight() / 3;
            this.frame = (type - 70) % 3;
            this.maxFrame = 0;
            // Only type 70 gets low health; the other tiles get 999999.
            if (type == 70) {
                this.health = 12;
            }
            else {
                this.health = 999999;
            }
            this.setHitbox(0, 0, this.width, this.height);
        }
        else {
            // Types from 1000 up all share one image and 3 health, whatever item they release.
            this.image = GameImages.getInstance().supporterImage;
            this.health = 3;
            this.width = this.image.getWidth();
            this.height = this.image.getHeight();
            this.frame = 0;
            this.maxFrame = 0;
            this.setHitbox(0, 0, this.width, this.height);
        }
        // Sets the starting edge and velocity. Variants with no case keep the grid position, and
        // their velX and velY are not assigned here.
        switch (variant) {
            case 10: {
                // These types and the frame tiles move left at exactly velocity, while all others
                // add half a unit. With unit 16 and velocity 2, a tile moves 2 px per tick and an
                // enemy moves 10.
                if (type == 10 || type == 101 || type == 11 || (type >= 70 && type <= 78)) {
                    this.velX = -velocity;
                }
                else {
                    this.velX = -((GameCanvas.unit >> 1) + velocity);
                }
                this.velY = 0;
                break;
            }
            case 11: {
                // Starts just off the left edge, with its right side at clipLeft, moving right.
                this.posX = GameCanvas.clipLeft - this.width;
                this.velX = (GameCanvas.unit >> 1) + velocity;
                this.velY = 0;
                break;
            }
            // Same start as variant 11. flyDownRight and flyUpRight later add vertical speed.
            case 36:
            case 37: {
                this.posX = GameCanvas.clipLeft - this.width;
                this.velX = (GameCanvas.unit >> 1) + velocity;
                this.velY = 0;
                break;
            }
            case 14: {
                // Starts just below the bottom edge and rises.
                this.posY = GameCanvas.clipBottom;
                this.velX = 0;
                this.velY = -((GameCanvas.unit >> 1) + velocity);
                break;
            }
            case 15: {
                this.posY = GameCanvas.clipTop - this.height;
                this.velX = 0;
                this.velY = (GameCanvas.unit >> 1) + velocity;
                break;
            }
            case 30:
            case 31: {
                // Starts at the right edge and moves left. hoverUp and hoverDown add vertical
                // speed near the centre.
                this.posX = GameCanvas.clipRight;
                this.velX = -((GameCanvas.unit >> 1) + velocity);
                this.velY = 0;
                break;
            }
            case 6: {
                this.velX = 0;
                this.velY = 0;
                break;
            }
            case 24: {
                // Starts in the top right corner just above the top, moving down and left at equal
                // speed.
                this.posX = GameCanvas.clipRight - this.width;
                this.posY = GameCanvas.clipTop - this.height;
                this.velX = -((GameCanvas.unit >> 1) + velocity);
                this.velY = (GameCanvas.unit >> 1) + velocity;
                break;
            }
            case 25: {
                this.posX = GameCanvas.clipRight - this.width;
                this.posY = GameCanvas.clipBottom;
                this.velX = -((GameCanvas.unit >> 1) + velocity);
                this.velY = -((GameCanvas.unit >> 1) + velocity);
                break;
            }
            case 34: {
                // Enters one sprite width beyond the right edge, six units in from the top.
                // Variant 35 does the same six units up from the bottom.
                this.posX = GameCanvas.clipRight + this.width;
                this.posY = GameCanvas.clipTop - this.height + GameCanvas.unit * 6;
                this.velX = -((GameCanvas.unit >> 1) + velocity);
                this.velY = 0;
                break;
            }
            case 35: {
                this.posX = GameCanvas.clipRight + this.width;
                this.posY = GameCanvas.clipBottom - GameCanvas.unit * 6;
                this.velX = -((GameCanvas.unit >> 1) + velocity);
                this.velY = 0;
                break;
            }
            case 32: {
                this.posX = GameCanvas.clipRight - this.width;
                this.posY = GameCanvas.clipTop - this.height;
                // A fixed start of -2 px. levelOffFromTop and levelOffFromBottom decrement it
                // while turning.
                this.velX = -2;
                this.velY = (GameCanvas.unit >> 1) + velocity;
                break;
            }
            case 33: {
                this.posX = GameCanvas.clipRight - this.width;
                this.posY = GameCanvas.clipBottom;
                this.velX = -2;
                this.velY = -((GameCanvas.unit >> 1) + velocity);
                break;
            }
            case 22: {
                this.velX = -((GameCanvas.unit >> 1) + velocity);
                // A vertical speed of 1 is only a seed. zigzagLeft and zigzagRight flip its sign
                // periodically.
                this.velY = 1;
                break;
            }
            case 23: {
                this.posX = GameCanvas.clipLeft - this.width;
                this.velX = (GameCanvas.unit >> 1) + velocity;
                this.velY = 1;
                break;
            }
            // Variants 20 and 21 enter diagonally from a right corner with a fixed frame, which
            // the swoop routines later switch.
            case 20: {
                this.posX = GameCanvas.clipRight;
                this.posY = GameCanvas.clipBottom;
                this.velX = -((GameCanvas.unit >> 1) + velocity);
                this.velY = -((GameCanvas.unit >> 1) + velocity);
                this.animated = false;
                this.frame = 1;
                break;
            }
            case 21: {
                this.posX = GameCanvas.clipRight;
                this.posY = GameCanvas.clipTop - this.height;
                this.velX = -((GameCanvas.unit >> 1) + velocity);
                this.velY = (GameCanvas.unit >> 1) + velocity;
                this.animated = false;
                this.frame = 0;
                break;
            }
        }
    }
    
    /**
     * Invisible or dying sprites, inactive bullets and exploding bullets never collide.
     * The bullet's box is offset by its hitX/hitY.
     */
    public final boolean collidesWith(final Bullet bullet) {
        if (!this.visible || !bullet.active || this.dying || bullet.exploding) {
            return false;
        }
        // The bullet box uses the bullet's own width and height, while this sprite uses hitWidth
        // and hitHeight rather than width and height.
        final int bulletLeft = bullet.posX + bullet.hitX;
        final int bulletTop = bullet.posY + bullet.hitY;
        final int bulletRight = bulletLeft + bullet.width;
        final int bulletBottom = bulletTop + bullet.height;
        final int thisLeft = this.posX + this.hitX;
        final int thisTop = this.posY + this.hitY;
        return overlaps(bulletLeft, bulletTop, bulletRight, bulletBottom, thisLeft, thisTop, thisLeft + this.hitWidth, thisTop + this.hitHeight);
    }
    
    public final void setPosition(final int x, final int y) {
        this.posX = x;
        this.posY = y;
    }
    
    /**
     * The dying flag makes this run once. Type 22 skips the explosion and shows frame 3, because
     * any nonzero mode gives frame 3. Types from 1000 up put their item into GameWorld's item
     * ring at the current slot. Type 1009 puts two type-8 items there, half a unit apart.
     */
    private void die() {
        if (!this.dying) {
            this.dying = true;
            this.deathTimer = 0;
            if (this.type == 22) {
                // With dying cleared at once, update takes the plain hide path on the next tick
                // instead of counting deathTimer.
                this.dying = false;
                this.updateFrameForHealth(4);
            }
            if (this.type >= 1000) {
                int itemKind;
                // itemKind is the type minus 1000, so type 1003 spawns kind 3 at the sprite's
                // top-left corner.
                if ((itemKind = this.type - 1000) == 9) {
                    GameWorld.getInstance().items[GameWorld.getInstance().itemIndex].spawn(this.tick, 8, 1, 0, this.posX, this.posY);
                    GameWorld.getInstance().nextItem();
                    GameWorld.getInstance().items[GameWorld.getInstance().itemIndex].spawn(this.tick, 8, 1, 0, this.posX + (GameCanvas.unit >> 1), this.posY);
                    GameWorld.getInstance().nextItem();
                }
                else {
                    GameWorld.getInstance().items[GameWorld.getInstance().itemIndex].spawn(this.tick, itemKind, 1, 0, this.posX, this.posY);
                    GameWorld.getInstance().nextItem();
                }
            }
        }
    }
    
    /**
     * Only a living sprite takes damage, so hits after death do not call die again. Overkill
     * leaves health negative: 4 health hit for 6 ends at -2.
     */
    public final void takeDamage(final int damage) {
        if (this.health > 0) {
            this.health -= damage;
            if (this.health <= 0) {
                this.die();
                // On death, an attackType-60 sprite releases six pattern-15 shots from its corner.
                // Graphics.TOP | Graphics.RIGHT is 16 | 8 = 24, so the last arguments run from 21
                // to 26.
                if (this.attackType == 60) {
                    this.bullets[this.bulletIndex].initPattern(15, this.posX, this.posY, 21);
                    this.nextBullet();
                    this.bullets[this.bulletIndex].initPattern(15, this.posX, this.posY, 22);
                    this.nextBullet();
                    this.bullets[this.bulletIndex].initPattern(15, this.posX, this.posY, 23);
                    this.nextBullet();
                    this.bullets[this.bulletIndex].initPattern(15, this.posX, this.posY, Graphics.TOP | Graphics.RIGHT);
                    this.nextBullet();
                    this.bullets[this.bulletIndex].initPattern(15, this.posX, this.posY, 25);
                    this.nextBullet();
                    this.bullets[this.bulletIndex].initPattern(15, this.posX, this.posY, 26);
                    this.nextBullet();
                }
            }
        }
    }
    
    /**
     * With maxFrame 1 and frameInterval 10, frame starts at 0, becomes 1 at tick 0, 0 at tick 10
     * and 1 at tick 20. It is called from update when animated and from fireWeapon's wind-up.
     */
    private void advanceFrame() {
        if (this.tick % this.frameInterval == 0) {
            ++this.frame;
            if (this.frame > this.maxFrame) {
                this.frame = 0;
            }
        }
    }
    
    /**
     * Bullets are updated on every active tick, even after death, so shots already fired keep
     * flying after the sprite vanishes.
     */
    public final void update() {
        if (this.active) {
            final boolean bulletsActive = this.updateBullets();
            // Death runs in stages. While dying, deathTimer counts from 0 to 2 and then hide is
            // called. On later ticks the sprite stays hidden until no bullet is active, and then
            // stop ends all updates.
            if (this.health <= 0) {
                if (this.dying) {
                    if (this.deathTimer < 2) {
                        ++this.deathTimer;
                    }
                    else {
                        this.dying = false;
                        this.hide();
                    }
                }
                else {
                    if (this.visible) {
                        this.hide();
                    }
                    if (!bulletsActive) {
                        this.stop();
                    }
                }
            }
            else {
                // Counts the type-13 speaker phase up to 6 and holds it there.
                if (this.type == 13 && this.laserPhase <= 5) {
                    ++this.laserPhase;
                }
                this.fireWeapon();
                this.updateMovement();
                if (this.animated) {
                    this.advanceFrame();
                }
            }
            // tick advances even while dying or waiting out delay, so scripts keyed on tick count
            // from init.
            ++this.tick;
        }
    }
    
    /**
     * Updates all 20 slots and ORs their active flags, so a single live bullet keeps a dead sprite
     * active.
     */
    private boolean updateBullets() {
        boolean hasActive = false;
        for (int i = 0; i < this.bullets.length; ++i) {
            this.bullets[i].update();
            hasActive |= this.bullets[i].active;
        }
        return hasActive;
    }
    
    /**
     * Wraps slot 19 back to 0.
     */
    private void nextBullet() {
        ++this.bulletIndex;
        if (this.bulletIndex > this.bullets.length - 1) {
            this.bulletIndex = 0;
        }
    }
    
    /**
     * Nothing fires while shotsLeft is 0. attackDelay counts down first. After that, a volley fires
     * whenever cooldown reaches 0, and cooldown is then reset to reloadTime. A reloadTime of 3
     * therefore gives one volley every 4 ticks.
     */
    private void fireWeapon() {
        if (this.shotsLeft > 0) {
            if (this.attackDelay > 0) {
                --this.attackDelay;
                // Types 8, 101 and 10 run a wind-up: during the last five ticks of a wait they
                // step frames, and they return to frame 0 when the wait ends. Their animated flag
                // is false, so this is their only frame stepping.
                if (this.type == 8 || this.type == 101 || this.type == 10) {
                    if (this.attackDelay <= 4) {
                        this.advanceFrame();
                    }
                    if (this.attackDelay == 0) {
                        this.frame = 0;
                    }
                }
                return;
            }
            // The same wind-up between volleys, keyed on cooldown.
            if (this.type == 8 || this.type == 101 || this.type == 10) {
                if (this.cooldown <= 4) {
                    this.advanceFrame();
                }
                if (this.cooldown == 0) {
                    this.frame = 0;
                }
            }
            if (this.cooldown <= 0) {
                int shotX;
                int shotY;
                // Shot origin per type: type 3 fires from a quarter across and halfway down, and
                // types 5 and 8 from the left edge at mid-height. Types 7, 12 and 101 fire from
                // the top centre, type 10 from the centre, and all others from the corner.
                switch (this.type) {
                    case 3: {
                        shotX = this.posX + (this.width >> 2);
                        shotY = this.posY + (this.height >> 1);
                        break;
                    }
                    case 8: {
                        shotX = this.posX;
                        shotY = this.posY + (this.height >> 1);
                        break;
                    }
                    case 5: {
                        shotX = this.posX;
                        shotY = this.posY + (this.height >> 1);
                        break;
                    }
                    case 7:
                    case 12:
                    case 101: {
                        shotX = this.posX + (this.width >> 1);
                        shotY = this.posY;
                        break;
                    }
                    case 10: {
                        shotX = this.posX + (this.width >> 1);
                        shotY = this.posY + (this.height >> 1);
                        break;
                    }
                    default: {
                        shotX = this.posX;
                        shotY = this.posY;
                        break;
                    }
                }
                // An attackType with no case fires nothing, but it still spends a shot and reloads
                // the cooldown.
                switch (this.attackType) {
                    case 50: {
                        this.bullets[this.bulletIndex].initPattern(15, shotX, shotY, 11);
                        this.nextBullet();
                        this.bullets[this.bulletIndex].initPattern(15, shotX, shotY, 12);
                        this.nextBullet();
                        this.bullets[this.bulletIndex].initPattern(15, shotX, shotY, 13);
                        this.nextBullet();
                        this.bullets[this.bulletIndex].initPattern(15, shotX, shotY, 14);
                        this.nextBullet();
                        this.bullets[this.bulletIndex].initPattern(15, shotX, shotY, 15);
                        this.nextBullet();
                        this.bullets[this.bulletIndex].initPattern(15, shotX, shotY, 16);
                        this.nextBullet();
                        this.bullets[this.bulletIndex].initPattern(15, shotX, shotY, 17);
                        this.nextBullet();
                        this.bullets[this.bulletIndex].initPattern(15, shotX, shotY, 18);
                        this.nextBullet();
                        break;
                    }
                    case 10: {
                        this.bullets[this.bulletIndex].initPattern(15, shotX, shotY, 15);
                        this.nextBullet();
                        break;
                    }
                    case 60: {
                        // Pattern 35 starts centred on the shot origin minus a quarter unit, ten
                        // units above its bottom, and takes velX as its last argument. From the
                        // corner origin, with posX 100, width 32 and unit 16, it starts at x 112.
                        this.bullets[this.bulletIndex].initPattern(35, shotX + (this.width >> 1) - (GameCanvas.unit >> 2), shotY + this.height - GameCanvas.unit * 10, this.velX);
                        this.nextBullet();
                        break;
                    }
                    case 80: {
                        // Homing shots take GameWorld's player as their target. attackType 80
                        // passes 16 as the first argument, and attackType 20 passes 15.
                        this.bullets[this.bulletIndex].initHoming(16, shotX, shotY, GameWorld.getInstance().player);
                        this.nextBullet();
                        break;
                    }
                    case 20: {
                        this.bullets[this.bulletIndex].initHoming(15, shotX, shotY, GameWorld.getInstance().player);
                        this.nextBullet();
                        break;
                    }
                }
                --this.shotsLeft;
                this.cooldown = this.reloadTime;
            }
            else {
                --this.cooldown;
            }
        }
    }
    
    /**
     * Movement waits out delay. Variants with no case here, such as 0 or 5, never move by
     * themselves.
     */
    private void updateMovement() {
        if (this.delay <= 0) {
            switch (this.variant) {
                case 6: {
                    this.trackPlayer();
                    break;
                }
                case 10:
                case 11:
                case 14:
                case 15: {
                    this.moveStraight();
                    break;
                }
                case 16: {
                    this.patrolDown();
                    break;
                }
                case 17: {
                    this.patrolUp();
                    break;
                }
                case 20: {
                    this.swoopFromBottom();
                    break;
                }
                case 21: {
                    this.swoopFromTop();
                    break;
                }
                case 22: {
                    this.zigzagLeft();
                    break;
                }
                case 23: {
                    this.zigzagRight();
                    break;
                }
                case 24: {
                    this.weaveFromTop();
                    break;
                }
                case 25: {
                    this.weaveFromBottom();
                    break;
                }
                case 30: {
                    this.hoverUp();
                    break;
                }
                case 31: {
                    this.hoverDown();
                    break;
                }
                case 32: {
                    this.levelOffFromTop();
                    break;
                }
                case 33: {
                    this.levelOffFromBottom();
                    break;
                }
                case 34: {
                    this.curveUp();
                    break;
                }
                case 35: {
                    this.curveDown();
                    break;
                }
                case 36: {
                    this.flyDownRight();
                    break;
                }
                case 37: {
                    this.flyUpRight();
                    break;
                }
            }
        }
        else {
            --this.delay;
        }
    }
    
    /**
     * Zeroing health sends update into its death branch, where a hidden sprite that is not dying
     * waits only for its bullets before stop.
     */
    public final void hide() {
        this.health = 0;
        this.visible = false;
    }
    
    public final void stop() {
        this.active = false;
    }
    
    private void trackPlayer() {
        // For the first 150 ticks it steers toward the player's position plus 5. After that it flies
        // left at 3 px per tick.
        if (GameWorld.getInstance().player != null && this.tick < 150) {
            this.setVelocityTowards(this.posX - (GameWorld.getInstance().player.posX + 5), this.posY - (GameWorld.getInstance().player.posY + 5), 3, 1);
        }
        else {
            this.velX = -3;
            this.velY = 0;
        }
        this.applyVelocity();
    }
    
    /**
     * dx and dy are own position minus target, so a positive value means the target is left of or
     * above the sprite. The signs are set first and multiplied into the result. Mode 1
     * halves both axes together until neither exceeds maxSpeed. With max 3, (20, 6) goes to (10,
     * 3), then (5, 1), then (2, 0). Mode 2 halves each axis on its own.
     */
    private void setVelocityTowards(int dx, int dy, final int maxSpeed, final int mode) {
        // A zero difference takes the negative sign, but multiplying by 0 still gives a speed of
        // 0.
        if (dx >= 0) {
            this.velX = -1;
        }
        else {
            this.velX = 1;
            dx *= -1;
        }
        if (dy >= 0) {
            this.velY = -1;
        }
        else {
            this.velY = 1;
            dy *= -1;
        }
        switch (mode) {
            case 1: {
                if (dx > maxSpeed || dy > maxSpeed) {
                    while (dx > maxSpeed || dy > maxSpeed) {
                        dx >>= 1;
                        dy >>= 1;
                    }
                    this.velX *= dx;
                    this.velY *= dy;
                    break;
                }
                this.velX *= dx;
                this.velY *= dy;
                break;
            }
            case 2: {
                // Halving each axis alone caps both but bends the direction. With max 3, (20, 6)
                // takes dx through 20, 10, 5, 2 and dy through 6, 3, giving speeds (2, 3) before
                // signs.
                if (dx > maxSpeed || dy > maxSpeed) {
                    while (dx > maxSpeed) {
                        dx >>= 1;
                    }
                    while (dy > maxSpeed) {
                        dy >>= 1;
                    }
                    this.velX *= dx;
                    this.velY *= dy;
                    break;
                }
                this.velX *= dx;
                this.velY *= dy;
                break;
            }
        }
    }
    
    /**
     * Each straight variant hides the sprite once it is fully past the edge it is heading for. The
     * check runs before this tick's move.
     */
    private void moveStraight() {
        if (this.variant == 10) {
            if (this.posX + this.width < GameCanvas.clipLeft) {
                this.hide();
            }
        }
        else if (this.variant == 11) {
            if (this.posX > GameCanvas.clipRight) {
                this.hide();
            }
            // Type 12 on variant 11 rocks back and forth. Past the centre it backs left at a
            // quarter unit, below one unit of x it moves right at half a unit, and from tick 300
            // it keeps moving right until it leaves. With unit 16 those speeds are -4 and 8.
            if (this.type == 12) {
                if (this.posX > GameCanvas.centerX) {
                    this.velX = -(GameCanvas.unit >> 2);
                }
                else if (this.posX < GameCanvas.unit) {
                    this.velX = GameCanvas.unit >> 1;
                }
                if (this.tick >= 300) {
                    this.velX = GameCanvas.unit >> 1;
                }
            }
        }
        else if (this.variant == 14) {
            if (this.posY + this.height < GameCanvas.clipTop) {
                this.hide();
            }
        }
        else if (this.variant == 15 && this.posY > GameCanvas.clipBottom) {
            this.hide();
        }
        this.applyVelocity();
    }
    
    /**
     * A script keyed on tick: ticks 0 to 9 move left, tick 10 fires, 11 to 19 move up and left,
     * tick 20 fires, and 21 to 30 move down and left. Ticks 31 to 55 move right, and 56 to 90
     * halt, with a shot at tick 65. On firing ticks the previous velocity carries on. Because tick
     * includes delay ticks, a delay above 9 skips the opening leg.
     */
    private void patrolDown() {
        if (this.tick <= 9) {
            this.velX = -(GameCanvas.unit >> 1);
            this.velY = 0;
        }
        else if (this.tick == 10) {
            this.bullets[this.bulletIndex].initPattern(36, this.posX, this.posY + (this.height >> 1), 3);
            this.nextBullet();
        }
        else if (this.tick <= 19) {
            this.velX = -(GameCanvas.unit >> 1);
            this.velY = -(GameCanvas.unit >> 1);
        }
        else if (this.tick == 20) {
            this.bullets[this.bulletIndex].initPattern(36, this.posX, this.posY + (this.height >> 1), 3);
            this.nextBullet();
        }
        else if (this.tick <= 30) {
            this.velX = -(GameCanvas.unit >> 1);
            this.velY = GameCanvas.unit >> 1;
        }
        else if (this.tick <= 55) {
            this.velX = GameCanvas.unit >> 1;
            this.velY = 0;
        }
        else if (this.tick == 65) {
            this.bullets[this.bulletIndex].initPattern(36, this.posX, this.posY + (this.height >> 1), 3);
            this.nextBullet();
        }
        else if (this.tick <= 90) {
            this.velX = 0;
            this.frame = 0;
        }
        else if (this.laserPhase == 1) {
            this.velX = GameCanvas.unit >> 2;
            this.velY = 0;
            if (this.posX > GameCanvas.clipRight) {
                this.hide();
            }
        }
        else {
            // The first time past tick 90, the script rewinds to tick 5, so after the increment it
            // reruns from tick 6, with laserPhase 1 marking the rerun.
            this.tick = 5;
            this.laserPhase = 1;
            this.frame = 1;
            this.nextBullet();
        }
        this.applyVelocity();
    }
    
    /**
     * Mirror of patrolDown with the diagonal legs swapped: ticks 11 to 19 go down and left, and 21
     * to 30 go up and left.
     */
    private void patrolUp() {
        if (this.tick <= 9) {
            this.velX = -(GameCanvas.unit >> 1);
            this.velY = 0;
        }
        else if (this.tick == 10) {
            this.bullets[this.bulletIndex].initPattern(36, this.posX, this.posY + (this.height >> 1), 3);
            this.nextBullet();
        }
        else if (this.tick <= 19) {
            this.velX = -(GameCanvas.unit >> 1);
            this.velY = GameCanvas.unit >> 1;
        }
        else if (this.tick == 20) {
            this.bullets[this.bulletIndex].initPattern(36, this.posX, this.posY + (this.height >> 1), 3);
            this.nextBullet();
        }
        else if (this.tick <= 30) {
            this.velX = -(GameCanvas.unit >> 1);
            this.velY = -(GameCanvas.unit >> 1);
        }
        else if (this.tick <= 55) {
            this.velX = GameCanvas.unit >> 1;
            this.velY = 0;
        }
        else if (this.tick == 65) {
            this.bullets[this.bulletIndex].initPattern(36, this.posX, this.posY + (this.height >> 1), 3);
            this.nextBullet();
        }
        else if (this.tick <= 90) {
            this.velX = 0;
            this.frame = 0;
        }
        else if (this.laserPhase == 1) {
            this.velX = GameCanvas.unit >> 2;
            this.velY = 0;
            if (this.posX > GameCanvas.clipRight) {
                this.hide();
            }
        }
        else {
            this.tick = 5;
            this.laserPhase = 1;
            this.frame = 1;
        }
        this.applyVelocity();
    }
    
    /**
     * Variant 20 enters rising from the bottom right while moving left. Above two units below the
     * centre line, velX rises by 1 per tick toward 0. In between it rises straight up. Above two
     * units over the centre, velX keeps rising to one unit, frame switches to 0, and the sprite
     * leaves to the right. With unit 16 and velocity 0, velX climbs from -8 to 0 in 8 ticks.
     */
    private void swoopFromBottom() {
        if (this.velX < 0 && this.posY <= GameCanvas.centerY + (GameCanvas.unit << 1)) {
            ++this.velX;
        }
        else if (this.posY <= GameCanvas.centerY - (GameCanvas.unit << 1) && this.velX < GameCanvas.unit) {
            ++this.velX;
            this.frame = 0;
        }
        this.applyVelocity();
        if (this.posX > GameCanvas.clipRight) {
            this.hide();
        }
    }
    
    /**
     * Variant 21 mirrors this from the top, keyed on the bottom edge, and switches to frame 1 on
     * the way out.
     */
    private void swoopFromTop() {
        if (this.velX < 0 && this.posY + this.height >= GameCanvas.centerY - (GameCanvas.unit << 1)) {
            ++this.velX;
        }
        else if (this.posY + this.height >= GameCanvas.centerY + (GameCanvas.unit << 1) && this.velX < GameCanvas.unit) {
            this.frame = 1;
            ++this.velX;
        }
        this.applyVelocity();
        if (this.posX > GameCanvas.clipRight) {
            this.hide();
        }
    }
    
    /**
     * Variant 32: once the bottom edge reaches five units below clipTop, each tick trades vertical
     * speed for leftward speed until velY is 0. With unit 16 and velocity 0, velY falls from 8 to
     * 0 while velX goes from -2 to -10.
     */
    private void levelOffFromTop() {
        if (this.velY > 0 && this.posY + this.height >= GameCanvas.clipTop + GameCanvas.unit * 5) {
            --this.velY;
            --this.velX;
        }
        this.applyVelocity();
        // The exit test uses x 0 rather than clipLeft.
        if (this.posX + this.width < 0) {
            this.hide();
        }
    }
    
    /**
     * Variant 33 mirrors variant 32, rising from the bottom and levelling off five units above
     * clipBottom.
     */
    private void levelOffFromBottom() {
        if (this.velY < 0 && this.posY <= GameCanvas.clipBottom - GameCanvas.unit * 5) {
            ++this.velY;
            --this.velX;
        }
        this.applyVelocity();
        if (this.posX + this.width < 0) {
            this.hide();
        }
    }
    
    /**
     * Variant 34: once posX is within five units of clipLeft, velY drops by 1 every tick with no
     * limit, curving ever more steeply upward. curveDown does the same with velY rising.
     */
    private void curveUp() {
        if (this.posX <= GameCanvas.clipLeft + GameCanvas.unit * 5) {
            --this.velY;
        }
        this.applyVelocity();
        if (this.posX + this.width < 0) {
            this.hide();
        }
    }
    
    private void curveDown() {
        if (this.posX <= GameCanvas.clipLeft + GameCanvas.unit * 5) {
            ++this.velY;
        }
        this.applyVelocity();
        if (this.posX + this.width < 0) {
            this.hide();
        }
    }
    
    /**
     * Variant 24 descends leftward. Within two units right of the centre, velY falls to 0. Once
     * the sprite is two units left of the centre, velY keeps falling with no lower bound, so it
     * climbs ever faster, drawn with frame 1.
     */
    private void weaveFromTop() {
        if (this.velY > 0 && this.posX <= GameCanvas.centerX + (GameCanvas.unit << 1)) {
            --this.velY;
        }
        else if (this.posX <= GameCanvas.centerX - (GameCanvas.unit << 1) && this.velY < GameCanvas.unit >> 1) {
            this.frame = 1;
            --this.velY;
        }
        this.applyVelocity();
        if (this.posX + this.width < GameCanvas.clipLeft) {
            this.hide();
        }
    }
    
    /**
     * Variant 25 rises leftward and levels off near the centre. Past two units left of the centre,
     * it gains downward speed up to half a unit per tick, drawn with frame 1.
     */
    private void weaveFromBottom() {
        if (this.velY < 0 && this.posX <= GameCanvas.centerX + (GameCanvas.unit << 1)) {
            ++this.velY;
        }
        else if (this.posX <= GameCanvas.centerX - (GameCanvas.unit << 1) && this.velY < GameCanvas.unit >> 1) {
            this.frame = 1;
            ++this.velY;
        }
        this.applyVelocity();
        if (this.posX + this.width < GameCanvas.clipLeft) {
            this.hide();
        }
    }
    
    /**
     * The flip also fires at tick 0, so with unit 16 the sign changes at ticks 0, 16 and 32, and
     * the sprite drifts 16 px one way and then 16 px back. zigzagRight does the same while heading
     * right.
     */
    private void zigzagLeft() {
        if (this.tick % GameCanvas.unit == 0) {
            this.velY *= -1;
        }
        if (this.posX + this.width < GameCanvas.clipLeft) {
            this.hide();
        }
        this.applyVelocity();
    }
    
    private void zigzagRight() {
        if (this.tick % GameCanvas.unit == 0) {
            this.velY *= -1;
        }
        if (this.posX > GameCanvas.clipRight) {
            this.hide();
        }
        this.applyVelocity();
    }
    
    /**
     * Once posX is at or left of the centre plus three units, velY is set to three quarters of a
     * unit upward, 12 px for unit 16, while the sprite still moves left. hoverDown is the same
     * going down.
     */
    private void hoverUp() {
        if (this.posX <= GameCanvas.centerX + GameCanvas.unit * 3) {
            this.velY = -((GameCanvas.unit >> 1) + (GameCanvas.unit >> 2));
        }
        this.applyVelocity();
    }
    
    private void hoverDown() {
        if (this.posX <= GameCanvas.centerX + GameCanvas.unit * 3) {
            this.velY = (GameCanvas.unit >> 1) + (GameCanvas.unit >> 2);
        }
        this.applyVelocity();
    }
    
    /**
     * Variants 36 and 37 enter from the left. From three units left of the centre onward, they
     * gain three quarters of a unit of vertical speed, upward here and downward in flyDownRight.
     */
    private void flyUpRight() {
        if (this.posX >= GameCanvas.centerX - GameCanvas.unit * 3) {
            this.velY = -((GameCanvas.unit >> 1) + (GameCanvas.unit >> 2));
        }
        this.applyVelocity();
    }
    
    private void flyDownRight() {
        if (this.posX >= GameCanvas.centerX - GameCanvas.unit * 3) {
            this.velY = (GameCanvas.unit >> 1) + (GameCanvas.unit >> 2);
        }
        this.applyVelocity();
    }
    
    /**
     * The only place velocity becomes movement. move and setPosition bypass velocity.
     */
    private void applyVelocity() {
        this.posX += this.velX;
        this.posY += this.velY;
    }
    
    /**
     * Bullets are drawn even when the sprite is hidden, so shots stay on screen after their owner
     * is gone.
     */
    public final void draw(final Graphics g) {
        if (this.visible) {
            // The explosion sheet holds three frames. deathTimer picks one, drawn a quarter of the
            // sprite's size in from its corner.
            if (this.dying) {
                GameCanvas.drawClipped(g, GameImages.getInstance().explosionImage, GameImages.getInstance().explosionImage.getWidth() / 3 * this.deathTimer, 0, GameImages.getInstance().explosionImage.getWidth() / 3, GameImages.getInstance().explosionImage.getHeight(), this.posX + (this.width >> 2), this.posY + (this.height >> 2));
            }
            else if (this.type == 13) {
                if (this.laserPhase < 6) {
                    if (this.laserPhase % 2 == 0) {
                        // The anchor is TOP | RIGHT, so posX is the right edge of the speaker
                        // image.
                        g.drawImage(GameImages.getInstance().speakerImage, this.posX, this.posY, Graphics.TOP | Graphics.RIGHT);
                    }
                }
                // Limits drawing to x below clipWidth, then restores a full-screen clip rather
                // than any clip set before.
                g.setClip(0, 0, this.clipWidth, GameCanvas.screenHeight);
                GameCanvas.drawClipped(g, this.image, this.frame * this.width, 0, this.width, this.height, this.posX, this.posY);
                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            }
            else {
                // Frame tiles 73 to 78 lie on the second and third rows of their 3 by 3 sheet.
                GameCanvas.drawClipped(g, this.image, this.frame * this.width, (this.type >= 70 && this.type <= 78) ? (this.type - 70) / 3 * this.height : 0, this.width, this.height, this.posX, this.posY);
            }
        }
        for (int i = 0; i < this.bullets.length; ++i) {
            this.bullets[i].draw(g);
        }
    }
    
    /**
     * Mode 0 picks a frame by 250-wide health bands. For example, 600 fails the 750 test and
     * passes the 500 test, giving frame 5, while 0 or below gives frame 3.
     */
    public final void updateFrameForHealth(final int mode) {
        if (mode == 0) {
            if (this.health >= 750) {
                this.frame = 4;
            }
            else if (this.health >= 500) {
                this.frame = 5;
            }
            else if (this.health >= 250) {
                this.frame = 6;
            }
            else if (this.health > 0) {
                this.frame = 7;
            }
            else {
                this.frame = 3;
            }
        }
        else {
            this.frame = 3;
        }
    }
}
