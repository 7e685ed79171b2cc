/*
 * Runs one boss fight at a time. setPhase picks one of eight bosses, 0 to 7, and sets its size,
 * start position, hitbox and health. After that, update advances a per-phase timeline keyed on
 * tick, and render draws the matching body, its bullets and fire icons that depend on health. The
 * timelines move the boss, fire from a 50-slot ring of Bullet objects and spawn enemies into
 * GameWorld's pools; phases 3, 6 and 7 also drive the shared segments array as board pieces,
 * beams, clones or chain links. Callers test hits with collidesWithPlayer and collidesWithBullet
 * and report them through damage. Once health reaches 0 or below, beginExit switches update and
 * render into an exit sequence of explosions and item drops.
 */
import javax.microedition.lcdui.Graphics;

public final class BossStage {
    /**
     * Remaining hit points. setPhase sets a value from 1000 to 4000 by phase, and in phase 3
     * updatePhase3 overwrites it every tick with the sum of segments 0 and 1. When it drops to 0
     * or below, damage starts the exit sequence.
     */
    public int health;
    /**
     * Top-left corner of the boss frame in screen pixels. The hitbox, bullet origins, fire icons,
     * explosion slots and phase 7's chain are all computed as offsets from posX and posY, so
     * moving the boss moves all of them.
     */
    public int posX;
    public int posY;
    /**
     * Size of one animation frame, not of the whole image. Where an image stacks several frames
     * vertically, setPhase divides its height by two or three, and the draw methods use height
     * times the frame index as the source row.
     */
    public int width;
    public int height;
    /**
     * Gate for both update and render. Only setPhase sets it true in this class, so a freshly
     * built boss does nothing.
     */
    public boolean active;
    /**
     * Which boss is running, 0 to 7. It stays -1 until the first setPhase, so every switch on it
     * falls through until then.
     */
    private int phase;
    /**
     * Hitbox corner relative to posX and posY, written only through setHitbox. Phase 6 also reuses
     * these four values for its two clone sprites, placed at each clone's position.
     */
    public int hitOffsetX;
    public int hitOffsetY;
    public int hitWidth;
    public int hitHeight;
    /**
     * Ring of 50 boss bullets. A shot is written to index nextSprite, and advanceBullet then moves
     * the index on, so the 51st shot reuses slot 0 whether or not that bullet is still flying.
     */
    public Bullet[] sprites;
    private int nextSprite;
    /**
     * Five fire icons, each stored as {x, y, frame}. layoutHud rewrites x and y on every draw, and
     * update toggles the frame between 0 and 1.
     */
    public int[][] hudSlots;
    /**
     * Frame of the boss image. For phases 1, 4, 6 and 7 it is a row of a vertical frame strip; for
     * phases 0 and 2, a value of 1 draws the overlay layer; for phase 5 it is the row of the upper
     * part.
     */
    private int animFrame;
    /**
     * Chain pose for phase 7, kept between 1 and 32 and passed to animateChain on every tick.
     */
    private int frame;
    /**
     * Ten helper sprites whose role changes by phase: board pieces in phase 3 (indices 0 to 5),
     * four beams plus two clones in phase 6, and chain links in phase 7 (all ten).
     */
    public Sprite[] segments;
    /**
     * Timeline counter. update adds 1 after every step, and each phase method jumps it back to
     * loop its attack cycle, so every schedule below reads as ranges of tick values.
     */
    private int tick;
    /**
     * Signed vertical step for bobbing: plus or minus 1 in phase 1 and plus or minus 2 in phase 2.
     */
    private int direction;
    /**
     * Six grid cells stored as {column, row} in units of GameCanvas.unit, used only by phase 3.
     * loadFormation fills them from pattern.
     */
    private int[][] formation;
    /**
     * Counts 0 to 7 within one half-cycle of phase 1's bob.
     */
    private int step;
    /**
     * Two uses depending on phase: the formation index 0 to 4 in phase 3, and a 0/1 frame toggle
     * for the lower half-frame in phase 5.
     */
    private int pattern;
    /**
     * Exit explosions, up to 14, each stored as {x, y, frame}. layoutSlots sets them once when the
     * exit begins, and update then cycles the frame through 0, 1 and 2.
     */
    private int[][] swarmSlots;
    /**
     * Optional second boss that setPhase(5) configures together with this one.
     */
    private BossStage partner;
    /**
     * True from the first beginExit on. While it is set, update and render run the exit sequence
     * instead of the fight, and both collision tests return false.
     */
    public boolean exiting;
    /**
     * Draw switch read only by drawPair. updatePhase5 toggles it to make the phase 5 boss blink
     * in.
     */
    public boolean visible;

    /**
     * Builds every pool once: 50 bullets, 10 segments, 5 icon slots, 6 formation cells and 14
     * explosion slots. setPhase later resets these objects rather than replacing them.
     */
    public BossStage() {
        sprites = new Bullet[50];
        int i = 0;
        while (i < sprites.length) {
            sprites[i] = new Bullet();
            i++;
        }
        // With phase -1, no case matches in update, render or drawIcons, and active is false as
        // well, so the boss stays inert until setPhase.
        phase = -1;
        active = false;
        // Five {x, y, frame} rows. Their frames start at 0 and are toggled by update.
        hudSlots = new int[5][3];
        segments = new Sprite[10];
        int j = 0;
        while (j < segments.length) {
            segments[j] = new Sprite();
            j++;
        }
        // Six formation cells of {column, row} and fourteen explosion slots of {x, y, frame}.
        // Phase 3's exit is the only one that fills all fourteen slots; every other phase fills
        // ten.
        formation = new int[6][2];
        swarmSlots = new int[14][3];
    }

    /**
     * Starts boss p. It drops leftover bullets, clears the exit flag, restarts tick at 0 and sets
     * size, hitbox, health and entry position for that phase. Every case except 3 measures the
     * boss from GameImages, so that stage's images must be loaded first. A p outside 0 to 7 still
     * marks the boss active but leaves its size as it was.
     */
    public final void setPhase(int p) {
        phase = p;
        active = true;
        exiting = false;
        tick = 0;
        // Shots from an earlier boss are switched off. nextSprite keeps its old value, since the
        // ring has no fixed starting slot.
        int i = 0;
        while (i < sprites.length) {
            sprites[i].active = false;
            i++;
        }
        // Phases 3 and 7 rebuild their segments from scratch, so leftover segments are hidden and
        // stopped before the new init calls below.
        if ((phase == 7) || (phase == 3)) {
            int j = 0;
            while (j < segments.length) {
                segments[j].hide();
                segments[j].stop();
                j++;
            }
        }
        switch (phase) {
            case 0: {
                // Starts at the right clip edge, vertically centred. With centerY 160 and an image
                // 64 high, posY = 160 - 32 = 128. updatePhase0 then slides the boss in from there.
                posX = GameCanvas.clipRight;
                width = GameImages.getInstance().stage1LayerB.getWidth();
                height = GameImages.getInstance().stage1LayerB.getHeight();
                posY = GameCanvas.centerY - (height >> 1);
                setHitbox(0, 0, width, height);
                animFrame = 0;
                health = 1000;
                return;
            }
            case 1: {
                posX = GameCanvas.clipRight;
                posY = GameCanvas.centerY + GameCanvas.unit;
                width = GameImages.getInstance().stage2Layer.getWidth();
                // stage2Layer stacks two frames, so height is half the image, and drawBody picks
                // the half by animFrame. animFrame starts at 1.
                height = GameImages.getInstance().stage2Layer.getHeight() >> 1;
                setHitbox(0, 0, width, height);
                animFrame = 1;
                health = 1333;
                return;
            }
            case 2: {
                posX = GameCanvas.clipRight;
                posY = GameCanvas.centerY;
                width = GameImages.getInstance().stage3LayerB.getWidth();
                height = GameImages.getInstance().stage3LayerB.getHeight();
                // The hitbox leaves out the left fifth of the image. A width of 100 gives an
                // offset of 20 and a box width of 80, reaching the right edge.
                setHitbox(width / 5, 0, width - (width / 5), height);
                animFrame = 0;
                health = 1666;
                // Initial step for the 2-pixel bob that updatePhase2 runs from tick 111 on.
                direction = 2;
                return;
            }
            case 3: {
                // The board boss covers the whole base screen and enters from the right clip edge.
                // Its health of 2000 is replaced by the sum of segments 0 and 1 as soon as it is
                // in place.
                health = 2000;
                posX = GameCanvas.clipRight;
                posY = GameCanvas.clipTop;
                width = GameCanvas.baseWidth;
                height = GameCanvas.baseHeight;
                animFrame = 0;
                pattern = 0;
                loadFormation();
                // Segments 0 and 1 are initialised here only. updatePhase3 places and shows them
                // each cycle without re-initialising them, so their health carries over from cycle
                // to cycle.
                segments[0].init(22, 2, 0, 0, 0, 0, 0, 0, 0, 0);
                segments[1].init(22, 2, 0, 0, 0, 0, 0, 0, 0, 0);
                return;
            }
            case 4: {
                health = 2333;
                width = GameImages.getInstance().stage5LayerA.getWidth();
                // stage5LayerA stacks three frames, so height is a third of the image, and
                // animFrame 0, 1 or 2 picks the row.
                height = GameImages.getInstance().stage5LayerA.getHeight() / 3;
                animFrame = 0;
                pattern = 0;
                // The hitbox skips the left third and the top quarter of the frame. A 90 by 48
                // frame gives an offset of (30, 12) and a box of 60 by 36 reaching the bottom
                // right.
                setHitbox(width / 3, height >> 2, width - (width / 3), height - (height >> 2));
                visible = true;
                posX = GameCanvas.clipRight;
                // Places the boss so that it, together with stage5LayerB drawn just under it by
                // drawCrowd, ends half a unit above clipBottom: posY + height + layer B height =
                // clipBottom - unit/2.
                posY = GameCanvas.clipBottom - (GameCanvas.unit >> 1) - (height + GameImages.getInstance().stage5LayerB.getHeight());
                return;
            }
            case 5: {
                health = 2666;
                width = GameImages.getInstance().stageLayerB.getWidth();
                // height spans the half-frame of stageLayerB drawn at posY plus the half-frame of
                // stageLayerA, which drawPair draws above posY.
                height = (GameImages.getInstance().stageLayerB.getHeight() >> 1) + (GameImages.getInstance().stageLayerA.getHeight() >> 1);
                animFrame = 0;
                pattern = 0;
                // The box starts a third of layer A's height above posY and is shortened by that
                // third at both ends. With layer A 30 high and height 35, this gives an offset of
                // -10 and a box height of 35 - 20 = 15, covering posY - 10 to posY + 5.
                setHitbox(0, -(GameImages.getInstance().stageLayerA.getHeight() / 3), width, height - ((GameImages.getInstance().stageLayerA.getHeight() / 3) << 1));
                visible = true;
                // Phase 5 starts fully on screen, one pixel left of the right clip edge, and
                // blinks in during its first 20 ticks instead of sliding.
                posX = (GameCanvas.clipRight - width) - 1;
                posY = GameCanvas.centerY;
                // A partner gets the same setup but is left inactive. Its own setPhase call
                // repeats this step for its partner, if it has one.
                if (partner != null) {
                    partner.setPhase(5);
                    partner.active = false;
                    return;
                }
                return;
            }
            case 6: {
                health = 3000;
                width = GameImages.getInstance().stage7Layer.getWidth();
                height = GameImages.getInstance().stage7Layer.getHeight() / 3;
                animFrame = 0;
                pattern = 0;
                // Insets of 4 pixels at each side and 10 at top and bottom. A 64 by 48 frame gives
                // a 56 by 28 box at offset (4, 10).
                setHitbox(4, 10, width - 8, height - 20);
                visible = true;
                posX = GameCanvas.clipRight;
                posY = GameCanvas.centerY - (height >> 1);
                return;
            }
            case 7: {
                health = 4000;
                width = GameImages.getInstance().stageLayerC.getWidth();
                height = GameImages.getInstance().stageLayerC.getHeight() / 3;
                animFrame = 2;
                pattern = 0;
                setHitbox(0, 0, width, height);
                // Starts a full width beyond the right clip edge. updatePhase7 slides it left 2
                // pixels a tick for 59 ticks, 118 pixels in all.
                posX = GameCanvas.clipRight + width;
                posY = GameCanvas.centerY - (height >> 1);
                // segments[0] is initialised with a second argument of 1, and the other nine with
                // 2. updatePhase7 fires its homing shots from segments[0]'s position.
                segments[0].init(20, 1, 0, 0, 0, 0, 0, 0, 0, 0);
                int k = 1;
                while (k < segments.length) {
                    segments[k].init(20, 2, 0, 0, 0, 0, 0, 0, 0, 0);
                    k++;
                }
                // Pose 1 is applied at once, so the links are placed before the first update or
                // render.
                frame = 1;
                animateChain(0, 0, frame);
                return;
            }
            default: {
                return;
            }
        }
    }

    /**
     * Enters the exit sequence once; any later call sees exiting and returns. It fixes the
     * explosion layout at the current position and restarts tick, so update's item drops and
     * render's 100-tick body display count from this moment.
     */
    private void beginExit() {
        if (!exiting) {
            exiting = true;
            // The slots are laid out from the position at the moment of death. The phase methods
            // no longer run while exiting, so the boss does not move away from them.
            layoutSlots();
            // Exit tick 0 drops the first item. updatePhase3 adjusts this value when the exit
            // starts inside update.
            tick = 0;
            int i = 0;
            while (i < sprites.length) {
                sprites[i].active = false;
                i++;
            }
            i = 0;
            // Every world enemy and its bullets are stopped, so nothing launched before the kill
            // stays in play.
            while (i < GameWorld.getInstance().enemies.length) {
                GameWorld.getInstance().enemies[i].hide();
                GameWorld.getInstance().enemies[i].stop();
                int j = 0;
                while (j < GameWorld.getInstance().enemies[i].bullets.length) {
                    GameWorld.getInstance().enemies[i].bullets[j].active = false;
                    j++;
                }
                i++;
            }
            // In these three phases the segments are parts of the boss on screen: phase 3's
            // pieces, phase 6's beams and clones, and phase 7's chain. They vanish together with
            // it.
            if ((phase == 7) || (phase == 3) || (phase == 6)) {
                i = 0;
                while (i < segments.length) {
                    segments[i].hide();
                    segments[i].stop();
                    i++;
                }
            }
        }
    }

    /**
     * Advances one frame. While fighting, it runs the phase timeline, steps the boss's bullets and
     * flips the fire-icon frames; while exiting, it steps the explosion frames and drops items.
     * tick is incremented last in both modes, so each phase method sees tick 0 on its first call
     * after setPhase.
     */
    public final void update() {
        int i;
        if (active) {
            if (!exiting) {
                switch (phase) {
                    case 0: {
                        updatePhase0();
                        break;
                    }
                    case 1: {
                        updatePhase1();
                        break;
                    }
                    case 2: {
                        updatePhase2();
                        break;
                    }
                    case 3: {
                        updatePhase3();
                        break;
                    }
                    case 4: {
                        updatePhase4();
                        break;
                    }
                    case 5: {
                        updatePhase5();
                        break;
                    }
                    case 6: {
                        updatePhase6();
                        break;
                    }
                    case 7: {
                        updatePhase7();
                        break;
                    }
                }
                // Bullets are stepped after the phase step, so shots spawned this tick already
                // move once before the next render.
                updateSprites();
                i = 0;
                // Each icon alternates between frames 0 and 1. drawIcons multiplies this frame by
                // half of fireImage's width to pick the source column.
                while (i < hudSlots.length) {
                    hudSlots[i][2]++;
                    if (hudSlots[i][2] > 1) {
                        hudSlots[i][2] = 0;
                    }
                    i++;
                }
            } else {
                i = 0;
                // Explosion frames run 0, 1, 2, 0. A slot laid out with frame 3 goes to 4 and
                // wraps to 0 on its first step, so the starting values only stagger the slots'
                // cycles.
                while (i < swarmSlots.length) {
                    swarmSlots[i][2]++;
                    if (swarmSlots[i][2] > 2) {
                        swarmSlots[i][2] = 0;
                    }
                    i++;
                }
                // One item spawns from the boss centre at exit ticks 0, 10, 20, 30, 40 and 50,
                // six in all. The tick is passed as the first argument.
                if ((tick <= 50) && ((tick % 10) == 0)) {
                    GameWorld.getInstance().items[GameWorld.getInstance().itemIndex].spawn(tick, 8, 1, 0, posX + (width >> 1), posY + (height >> 1));
                    GameWorld.getInstance().nextItem();
                }
            }
            tick++;
        }
    }

    /**
     * Draws nothing unless active. While fighting, it draws the body for the phase, then its
     * bullets, then the fire icons on top. While exiting, it draws the body for the first 100 exit
     * ticks and the explosions over it on every call.
     */
    public final void render(Graphics g) {
        if (active) {
            int i;
            if (!exiting) {
                switch (phase) {
                    case 0: {
                        drawHead(g);
                        break;
                    }
                    case 1: {
                        drawBody(g);
                        break;
                    }
                    case 2: {
                        drawTower(g);
                        break;
                    }
                    case 3: {
                        drawBoard(g);
                        break;
                    }
                    case 4: {
                        drawCrowd(g);
                        break;
                    }
                    case 5: {
                        drawPair(g);
                        break;
                    }
                    case 6: {
                        drawClones(g);
                        break;
                    }
                    case 7: {
                        drawRing(g);
                        break;
                    }
                }
                i = 0;
                while (i < sprites.length) {
                    sprites[i].draw(g);
                    i++;
                }
                drawIcons(g);
            } else {
                // From exit tick 100 on, the body is no longer drawn and only the explosions
                // remain.
                if (tick < 100) {
                    switch (phase) {
                        case 0: {
                            drawHead(g);
                            break;
                        }
                        case 1: {
                            drawBody(g);
                            break;
                        }
                        case 2: {
                            drawTower(g);
                            break;
                        }
                        case 3: {
                            drawBoard(g);
                            break;
                        }
                        case 4: {
                            drawCrowd(g);
                            break;
                        }
                        case 5: {
                            drawPair(g);
                            break;
                        }
                        case 6: {
                            drawClones(g);
                            break;
                        }
                        case 7: {
                            drawRing(g);
                            break;
                        }
                    }
                }
                // Explosions are drawn after the body, so they cover it for as long as both
                // appear.
                drawSlots(g);
            }
        }
    }

    /**
     * Places the exit explosions once, from the boss's position at death. posX and posY are
     * shifted 10 pixels up and left during the layout and restored at the end, so every offset
     * below is measured from (posX - 10, posY - 10). In phase 0, slot 0 lands at (posX + 20, posY
     * + 10).
     */
    private void layoutSlots() {
        posX -= 10;
        posY -= 10;
        switch (phase) {
            // The third value of each slot is its starting frame, 0 to 3. The values vary between
            // slots so neighbouring explosions do not flash together.
            case 0: {
                swarmSlots[0][0] = posX + 30;
                swarmSlots[0][1] = posY + 20;
                swarmSlots[0][2] = 0;
                swarmSlots[1][0] = posX + 40;
                swarmSlots[1][1] = posY + 20;
                swarmSlots[1][2] = 3;
                swarmSlots[2][0] = posX + 10;
                swarmSlots[2][1] = posY + 30;
                swarmSlots[2][2] = 2;
                swarmSlots[3][0] = posX + 20;
                swarmSlots[3][1] = posY + 30;
                swarmSlots[3][2] = 0;
                swarmSlots[4][0] = posX + 30;
                swarmSlots[4][1] = posY + 30;
                swarmSlots[4][2] = 1;
                swarmSlots[5][0] = posX + 20;
                swarmSlots[5][1] = posY + 40;
                swarmSlots[5][2] = 3;
                swarmSlots[6][0] = posX + 20;
                swarmSlots[6][1] = posY + 40;
                swarmSlots[6][2] = 1;
                swarmSlots[7][0] = posX + 40;
                swarmSlots[7][1] = posY + 40;
                swarmSlots[7][2] = 2;
                swarmSlots[8][0] = posX + 40;
                swarmSlots[8][1] = posY + 50;
                swarmSlots[8][2] = 3;
                swarmSlots[9][0] = posX + 50;
                swarmSlots[9][1] = posY + 40;
                swarmSlots[9][2] = 0;
                break;
            }
            case 1: {
                swarmSlots[0][0] = posX + 20;
                swarmSlots[0][1] = posY + 10;
                swarmSlots[0][2] = 0;
                swarmSlots[1][0] = posX + 10;
                swarmSlots[1][1] = posY + 20;
                swarmSlots[1][2] = 3;
                swarmSlots[2][0] = posX + 20;
                swarmSlots[2][1] = posY + 20;
                swarmSlots[2][2] = 2;
                swarmSlots[3][0] = posX + 30;
                swarmSlots[3][1] = posY + 20;
                swarmSlots[3][2] = 0;
                swarmSlots[4][0] = posX + 20;
                swarmSlots[4][1] = posY + 30;
                swarmSlots[4][2] = 1;
                swarmSlots[5][0] = posX + 10;
                swarmSlots[5][1] = posY + 30;
                swarmSlots[5][2] = 3;
                swarmSlots[6][0] = posX + 30;
                swarmSlots[6][1] = posY + 30;
                swarmSlots[6][2] = 1;
                swarmSlots[7][0] = posX + 30;
                swarmSlots[7][1] = posY + 10;
                swarmSlots[7][2] = 2;
                swarmSlots[8][0] = posX + 10;
                swarmSlots[8][1] = posY + 20;
                swarmSlots[8][2] = 3;
                swarmSlots[9][0] = posX + 20;
                swarmSlots[9][1] = posY + 30;
                swarmSlots[9][2] = 0;
                break;
            }
            case 2: {
                swarmSlots[0][0] = posX + 10;
                swarmSlots[0][1] = posY + 10;
                swarmSlots[0][2] = 0;
                swarmSlots[1][0] = posX + 20;
                swarmSlots[1][1] = posY + 10;
                swarmSlots[1][2] = 3;
                swarmSlots[2][0] = posX + 20;
                swarmSlots[2][1] = posY + 20;
                swarmSlots[2][2] = 2;
                swarmSlots[3][0] = posX + 30;
                swarmSlots[3][1] = posY + 20;
                swarmSlots[3][2] = 0;
                swarmSlots[4][0] = posX + 20;
                swarmSlots[4][1] = posY + 30;
                swarmSlots[4][2] = 1;
                swarmSlots[5][0] = posX + 30;
                swarmSlots[5][1] = posY + 30;
                swarmSlots[5][2] = 3;
                swarmSlots[6][0] = posX + 20;
                swarmSlots[6][1] = posY + 40;
                swarmSlots[6][2] = 1;
                swarmSlots[7][0] = posX + 30;
                swarmSlots[7][1] = posY + 10;
                swarmSlots[7][2] = 2;
                swarmSlots[8][0] = posX + 10;
                swarmSlots[8][1] = posY + 20;
                swarmSlots[8][2] = 3;
                swarmSlots[9][0] = posX + 20;
                swarmSlots[9][1] = posY + 30;
                swarmSlots[9][2] = 0;
                break;
            }
            // Phase 3's board fills the screen, so its fourteen explosions use absolute x values
            // and rows measured from clipTop, and the 10-pixel shift has no effect on them.
            case 3: {
                swarmSlots[0][0] = 20;
                swarmSlots[0][1] = GameCanvas.clipTop + 30;
                swarmSlots[0][2] = 0;
                swarmSlots[1][0] = 30;
                swarmSlots[1][1] = GameCanvas.clipTop + 80;
                swarmSlots[1][2] = 1;
                swarmSlots[2][0] = 20;
                swarmSlots[2][1] = GameCanvas.clipTop + 160;
                swarmSlots[2][2] = 2;
                swarmSlots[3][0] = 40;
                swarmSlots[3][1] = GameCanvas.clipTop + 50;
                swarmSlots[3][2] = 0;
                swarmSlots[4][0] = 50;
                swarmSlots[4][1] = GameCanvas.clipTop + 110;
                swarmSlots[4][2] = 0;
                swarmSlots[5][0] = 70;
                swarmSlots[5][1] = GameCanvas.clipTop + 90;
                swarmSlots[5][2] = 1;
                swarmSlots[6][0] = 80;
                swarmSlots[6][1] = GameCanvas.clipTop + 30;
                swarmSlots[6][2] = 2;
                swarmSlots[7][0] = 80;
                swarmSlots[7][1] = GameCanvas.clipTop + 120;
                swarmSlots[7][2] = 0;
                swarmSlots[8][0] = 100;
                swarmSlots[8][1] = GameCanvas.clipTop + 50;
                swarmSlots[8][2] = 1;
                swarmSlots[9][0] = 90;
                swarmSlots[9][1] = GameCanvas.clipTop + 80;
                swarmSlots[9][2] = 2;
                swarmSlots[10][0] = 120;
                swarmSlots[10][1] = GameCanvas.clipTop + 100;
                swarmSlots[10][2] = 0;
                swarmSlots[11][0] = 130;
                swarmSlots[11][1] = GameCanvas.clipTop + 140;
                swarmSlots[11][2] = 1;
                swarmSlots[12][0] = 140;
                swarmSlots[12][1] = GameCanvas.clipTop + 130;
                swarmSlots[12][2] = 2;
                swarmSlots[13][0] = 160;
                swarmSlots[13][1] = GameCanvas.clipTop + 70;
                swarmSlots[13][2] = 0;
                break;
            }
            case 4: {
                swarmSlots[0][0] = posX + 40;
                swarmSlots[0][1] = posY + 10;
                swarmSlots[0][2] = 0;
                swarmSlots[1][0] = posX + 50;
                swarmSlots[1][1] = posY + 10;
                swarmSlots[1][2] = 3;
                swarmSlots[2][0] = posX + 30;
                swarmSlots[2][1] = posY + 20;
                swarmSlots[2][2] = 2;
                swarmSlots[3][0] = posX + 40;
                swarmSlots[3][1] = posY + 20;
                swarmSlots[3][2] = 0;
                swarmSlots[4][0] = posX + 50;
                swarmSlots[4][1] = posY + 20;
                swarmSlots[4][2] = 1;
                swarmSlots[5][0] = posX + 30;
                swarmSlots[5][1] = posY + 30;
                swarmSlots[5][2] = 3;
                swarmSlots[6][0] = posX + 40;
                swarmSlots[6][1] = posY + 30;
                swarmSlots[6][2] = 1;
                swarmSlots[7][0] = posX + 20;
                swarmSlots[7][1] = posY + 10;
                swarmSlots[7][2] = 2;
                swarmSlots[8][0] = posX + 20;
                swarmSlots[8][1] = posY + 20;
                swarmSlots[8][2] = 3;
                swarmSlots[9][0] = posX + 30;
                swarmSlots[9][1] = posY + 40;
                swarmSlots[9][2] = 0;
                break;
            }
            case 5: {
                swarmSlots[0][0] = posX + 20;
                swarmSlots[0][1] = posY + 10;
                swarmSlots[0][2] = 0;
                swarmSlots[1][0] = posX + 30;
                swarmSlots[1][1] = posY + 10;
                swarmSlots[1][2] = 3;
                swarmSlots[2][0] = posX + 10;
                swarmSlots[2][1] = posY + 20;
                swarmSlots[2][2] = 2;
                swarmSlots[3][0] = posX + 20;
                swarmSlots[3][1] = posY + 20;
                swarmSlots[3][2] = 0;
                swarmSlots[4][0] = posX + 30;
                swarmSlots[4][1] = posY + 20;
                swarmSlots[4][2] = 1;
                swarmSlots[5][0] = posX + 20;
                swarmSlots[5][1] = posY + 30;
                swarmSlots[5][2] = 3;
                swarmSlots[6][0] = posX + 30;
                swarmSlots[6][1] = posY + 30;
                swarmSlots[6][2] = 1;
                swarmSlots[7][0] = posX + 30;
                swarmSlots[7][1] = posY + 30;
                swarmSlots[7][2] = 2;
                swarmSlots[8][0] = posX + 20;
                swarmSlots[8][1] = posY + 30;
                swarmSlots[8][2] = 3;
                swarmSlots[9][0] = posX + 20;
                swarmSlots[9][1] = posY + 20;
                swarmSlots[9][2] = 0;
                break;
            }
            case 6: {
                swarmSlots[0][0] = posX + 10;
                swarmSlots[0][1] = posY + 10;
                swarmSlots[0][2] = 0;
                swarmSlots[1][0] = posX + 20;
                swarmSlots[1][1] = posY + 10;
                swarmSlots[1][2] = 3;
                swarmSlots[2][0] = posX + 10;
                swarmSlots[2][1] = posY + 20;
                swarmSlots[2][2] = 2;
                swarmSlots[3][0] = posX + 20;
                swarmSlots[3][1] = posY + 20;
                swarmSlots[3][2] = 0;
                swarmSlots[4][0] = posX + 30;
                swarmSlots[4][1] = posY + 20;
                swarmSlots[4][2] = 1;
                swarmSlots[5][0] = posX + 20;
                swarmSlots[5][1] = posY + 30;
                swarmSlots[5][2] = 3;
                swarmSlots[6][0] = posX + 30;
                swarmSlots[6][1] = posY + 30;
                swarmSlots[6][2] = 1;
                swarmSlots[7][0] = posX + 10;
                swarmSlots[7][1] = posY + 20;
                swarmSlots[7][2] = 2;
                swarmSlots[8][0] = posX + 20;
                swarmSlots[8][1] = posY + 30;
                swarmSlots[8][2] = 3;
                swarmSlots[9][0] = posX + 20;
                swarmSlots[9][1] = posY + 20;
                swarmSlots[9][2] = 0;
                break;
            }
            case 7: {
                swarmSlots[0][0] = posX + 40;
                swarmSlots[0][1] = posY + 10;
                swarmSlots[0][2] = 0;
                swarmSlots[1][0] = posX + 30;
                swarmSlots[1][1] = posY + 20;
                swarmSlots[1][2] = 3;
                swarmSlots[2][0] = posX + 40;
                swarmSlots[2][1] = posY + 20;
                swarmSlots[2][2] = 2;
                swarmSlots[3][0] = posX + 30;
                swarmSlots[3][1] = posY + 30;
                swarmSlots[3][2] = 0;
                swarmSlots[4][0] = posX + 40;
                swarmSlots[4][1] = posY + 30;
                swarmSlots[4][2] = 1;
                swarmSlots[5][0] = posX + 30;
                swarmSlots[5][1] = posY + 40;
                swarmSlots[5][2] = 3;
                swarmSlots[6][0] = posX + 20;
                swarmSlots[6][1] = posY + 50;
                swarmSlots[6][2] = 1;
                swarmSlots[7][0] = posX + 40;
                swarmSlots[7][1] = posY + 20;
                swarmSlots[7][2] = 2;
                swarmSlots[8][0] = posX + 30;
                swarmSlots[8][1] = posY + 40;
                swarmSlots[8][2] = 3;
                swarmSlots[9][0] = posX + 30;
                swarmSlots[9][1] = posY + 30;
                swarmSlots[9][2] = 0;
                break;
            }
        }
        // Restores the boss position. Without this the shift would carry into the body drawn
        // during exit and into the point where items drop.
        posX += 10;
        posY += 10;
    }

    /**
     * explosionImage holds three frames side by side, so frameW is a third of its width and a
     * slot's frame value picks the column.
     */
    private void drawSlots(Graphics g) {
        int frameW = GameImages.getInstance().explosionImage.getWidth() / 3;
        int frameH = GameImages.getInstance().explosionImage.getHeight();
        // Phase 3 draws all fourteen slots. Every other phase draws the first seven of the ten
        // that layoutSlots fills.
        if (phase == 3) {
            int i = 0;
            while (i < swarmSlots.length) {
                GameCanvas.drawClipped(g, GameImages.getInstance().explosionImage, frameW * swarmSlots[i][2], 0, frameW, frameH, swarmSlots[i][0], swarmSlots[i][1]);
                i++;
            }
        } else {
            int i = 0;
            while (i < 7) {
                GameCanvas.drawClipped(g, GameImages.getInstance().explosionImage, frameW * swarmSlots[i][2], 0, frameW, frameH, swarmSlots[i][0], swarmSlots[i][1]);
                i++;
            }
        }
    }

    /**
     * Steps every bullet, active or not, and returns true if any bullet is still active after its
     * step.
     */
    private boolean updateSprites() {
        boolean stillActive = false;
        int i = 0;
        while (i < sprites.length) {
            sprites[i].update();
            stillActive |= sprites[i].active;
            i++;
        }
        return stillActive;
    }

    // Lays out the ten chain segments for the given animation stage, each relative to the next;
    // stage 0 instead shifts every segment by the given offset.
    private void animateChain(int dx, int dy, int stage) {
        // Each positive stage anchors segments[9] at a fixed offset from the boss and walks down
        // to segments[0], placing each link from the one set just before it, so the order from 9
        // to 0 matters. With the boss at (100, 50), pose 1 puts segment 9 at (113, 83), segment 8
        // at (105, 80) and segment 7 at (99, 73).
        if (stage > 0) {
            // The anchor is (posX + 13, posY + 33) in pose 1, (posX + 15, posY + 35) in poses 2 to
            // 6, and (posX + 22, posY + 35) from pose 7 on. The last link sits 13 pixels left of
            // segment 1, or 15 in poses 3 and 5. A stage above 32 matches no case and leaves the
            // links where they are.
            switch (stage) {
                case 1: {
                    segments[9].setPosition(posX + 13, posY + 33);
                    segments[8].setPosition(segments[9].posX - 8, segments[9].posY - 3);
                    segments[7].setPosition(segments[8].posX - 6, segments[8].posY - 7);
                    segments[6].setPosition(segments[7].posX, segments[7].posY - 8);
                    segments[5].setPosition(segments[6].posX + 5, segments[6].posY - 6);
                    segments[4].setPosition(segments[5].posX + 2, segments[5].posY - 8);
                    segments[3].setPosition(segments[4].posX - 4, segments[4].posY - 9);
                    segments[2].setPosition(segments[3].posX - 8, segments[3].posY - 6);
                    segments[1].setPosition(segments[2].posX - 8, segments[2].posY - 2);
                    segments[0].setPosition(segments[1].posX - 13, segments[1].posY);
                    break;
                }
                case 2: {
                    segments[9].setPosition(posX + 15, posY + 35);
                    segments[8].setPosition(segments[9].posX - 8, segments[9].posY - 7);
                    segments[7].setPosition(segments[8].posX - 4, segments[8].posY - 9);
                    segments[6].setPosition(segments[7].posX + 1, segments[7].posY - 8);
                    segments[5].setPosition(segments[6].posX + 2, segments[6].posY - 8);
                    segments[4].setPosition(segments[5].posX - 1, segments[5].posY - 6);
                    segments[3].setPosition(segments[4].posX - 8, segments[4].posY - 4);
                    segments[2].setPosition(segments[3].posX - 8, segments[3].posY - 2);
                    segments[1].setPosition(segments[2].posX - 9, segments[2].posY);
                    segments[0].setPosition(segments[1].posX - 13, segments[1].posY + 3);
                    break;
                }
                case 3: {
                    segments[9].setPosition(posX + 15, posY + 35);
                    segments[8].setPosition(segments[9].posX - 4, segments[9].posY - 10);
                    segments[7].setPosition(segments[8].posX + 2, segments[8].posY - 11);
                    segments[6].setPosition(segments[7].posX + 2, segments[7].posY - 11);
                    segments[5].setPosition(segments[6].posX - 4, segments[6].posY - 9);
                    segments[4].setPosition(segments[5].posX - 7, segments[5].posY - 4);
                    segments[3].setPosition(segments[4].posX - 10, segments[4].posY - 2);
                    segments[2].setPosition(segments[3].posX - 10, segments[3].posY + 2);
                    segments[1].setPosition(segments[2].posX - 9, segments[2].posY + 3);
                    segments[0].setPosition(segments[1].posX - 15, segments[1].posY + 4);
                    break;
                }
                case 4: {
                    segments[9].setPosition(posX + 15, posY + 35);
                    segments[8].setPosition(segments[9].posX, segments[9].posY - 8);
                    segments[7].setPosition(segments[8].posX + 5, segments[8].posY - 10);
                    segments[6].setPosition(segments[7].posX + 4, segments[7].posY - 11);
                    segments[5].setPosition(segments[6].posX - 5, segments[6].posY - 7);
                    segments[4].setPosition(segments[5].posX - 8, segments[5].posY - 2);
                    segments[3].setPosition(segments[4].posX - 9, segments[4].posY - 3);
                    segments[2].setPosition(segments[3].posX - 9, segments[3].posY);
                    segments[1].setPosition(segments[2].posX - 9, segments[2].posY + 2);
                    segments[0].setPosition(segments[1].posX - 13, segments[1].posY + 3);
                    break;
                }
                case 5: {
                    segments[9].setPosition(posX + 15, posY + 35);
                    segments[8].setPosition(segments[9].posX + 4, segments[9].posY - 4);
                    segments[7].setPosition(segments[8].posX + 8, segments[8].posY - 7);
                    segments[6].setPosition(segments[7].posX + 6, segments[7].posY - 11);
                    segments[5].setPosition(segments[6].posX - 6, segments[6].posY - 4);
                    segments[4].setPosition(segments[5].posX - 9, segments[5].posY);
                    segments[3].setPosition(segments[4].posX - 10, segments[4].posY - 4);
                    segments[2].setPosition(segments[3].posX - 10, segments[3].posY - 1);
                    segments[1].setPosition(segments[2].posX - 10, segments[2].posY + 4);
                    segments[0].setPosition(segments[1].posX - 15, segments[1].posY + 4);
                    break;
                }
                case 6: {
                    segments[9].setPosition(posX + 15, posY + 35);
                    segments[8].setPosition(segments[9].posX + 3, segments[9].posY - 7);
                    segments[7].setPosition(segments[8].posX + 2, segments[8].posY - 8);
                    segments[6].setPosition(segments[7].posX + 1, segments[7].posY - 7);
                    segments[5].setPosition(segments[6].posX - 8, segments[6].posY - 2);
                    segments[4].setPosition(segments[5].posX - 10, segments[5].posY + 2);
                    segments[3].setPosition(segments[4].posX - 9, segments[4].posY + 1);
                    segments[2].setPosition(segments[3].posX - 7, segments[3].posY + 10);
                    segments[1].setPosition(segments[2].posX - 4, segments[2].posY + 11);
                    segments[0].setPosition(segments[1].posX - 13, segments[1].posY + 11);
                    break;
                }
                case 7: {
                    segments[9].setPosition(posX + 22, posY + 35);
                    segments[8].setPosition(segments[9].posX + 2, segments[9].posY - 9);
                    segments[7].setPosition(segments[8].posX - 4, segments[8].posY - 7);
                    segments[6].setPosition(segments[7].posX - 8, segments[7].posY - 2);
                    segments[5].setPosition(segments[6].posX - 10, segments[6].posY);
                    segments[4].setPosition(segments[5].posX - 10, segments[5].posY + 4);
                    segments[3].setPosition(segments[4].posX - 6, segments[4].posY + 8);
                    segments[2].setPosition(segments[3].posX - 2, segments[3].posY + 10);
                    segments[1].setPosition(segments[2].posX + 2, segments[2].posY + 11);
                    segments[0].setPosition(segments[1].posX - 13, segments[1].posY + 11);
                    break;
                }
                case 8: {
                    segments[9].setPosition(posX + 22, posY + 35);
                    segments[8].setPosition(segments[9].posX - 2, segments[9].posY - 4);
                    segments[7].setPosition(segments[8].posX - 5, segments[8].posY - 2);
                    segments[6].setPosition(segments[7].posX - 5, segments[7].posY + 2);
                    segments[5].setPosition(segments[6].posX - 3, segments[6].posY + 4);
                    segments[4].setPosition(segments[5].posX - 2, segments[5].posY + 7);
                    segments[3].setPosition(segments[4].posX - 1, segments[4].posY + 9);
                    segments[2].setPosition(segments[3].posX + 1, segments[3].posY + 10);
                    segments[1].setPosition(segments[2].posX + 3, segments[2].posY + 11);
                    segments[0].setPosition(segments[1].posX - 13, segments[1].posY + 11);
                    break;
                }
                case 9: {
                    segments[9].setPosition(posX + 22, posY + 35);
                    segments[8].setPosition(segments[9].posX - 7, segments[9].posY + 1);
                    segments[7].setPosition(segments[8].posX - 4, segments[8].posY + 3);
                    segments[6].setPosition(segments[7].posX - 2, segments[7].posY + 8);
                    segments[5].setPosition(segments[6].posX + 2, segments[6].posY + 9);
                    segments[4].setPosition(segments[5].posX + 3, segments[5].posY + 9);
                    segments[3].setPosition(segments[4].posX + 4, segments[4].posY + 10);
                    segments[2].setPosition(segments[3].posX + 5, segments[3].posY + 10);
                    segments[1].setPosition(segments[2].posX + 3, segments[2].posY + 11);
                    segments[0].setPosition(segments[1].posX - 13, segments[1].posY + 11);
                    break;
                }
                case 10: {
                    segments[9].setPosition(posX + 22, posY + 35);
                    segments[8].setPosition(segments[9].posX - 4, segments[9].posY + 5);
                    segments[7].setPosition(segments[8].posX - 1, segments[8].posY + 7);
                    segments[6].setPosition(segments[7].posX, segments[7].posY + 8);
                    segments[5].setPosition(segments[6].posX + 1, segments[6].posY + 9);
                    segments[4].setPosition(segments[5].posX + 2, segments[5].posY + 9);
                    segments[3].setPosition(segments[4].posX + 2, segments[4].posY + 10);
                    segments[2].setPosition(segments[3].posX + 1, segments[3].posY + 9);
                    segments[1].setPosition(segments[2].posX, segments[2].posY + 8);
                    segments[0].setPosition(segments[1].posX - 13, segments[1].posY + 7);
                    break;
                }
                case 11: {
                    segments[9].setPosition(posX + 22, posY + 35);
                    segments[8].setPosition(segments[9].posX, segments[9].posY + 10);
                    segments[7].setPosition(segments[8].posX + 2, segments[8].posY + 10);
                    segments[6].setPosition(segments[7].posX + 4, segments[7].posY + 9);
                    segments[5].setPosition(segments[6].posX + 3, segments[6].posY + 9);
                    segments[4].setPosition(segments[5].posX + 1, segments[5].posY + 8);
                    segments[3].setPosition(segments[4].posX, segments[4].posY + 8);
                    segments[2].setPosition(segments[3].posX - 2, segments[3].posY + 6);
                    segments[1].setPosition(segments[2].posX - 4, segments[2].posY + 4);
                    segments[0].setPosition(segments[1].posX - 13, segments[1].posY + 2);
                    break;
                }
                case 12: {
                    segments[9].setPosition(posX + 22, posY + 35);
                    segments[8].setPosition(segments[9].posX + 2, segments[9].posY + 9);
                    segments[7].setPosition(segments[8].posX + 1, segments[8].posY + 9);
                    segments[6].setPosition(segments[7].posX + 3, segments[7].posY + 10);
                    segments[5].setPosition(segments[6].posX + 2, segments[6].posY + 10);
                    segments[4].setPosition(segments[5].posX, segments[5].posY + 10);
                    segments[3].setPosition(segments[4].posX - 2, segments[4].posY + 7);
                    segments[2].setPosition(segments[3].posX - 5, segments[3].posY + 2);
                    segments[1].setPosition(segments[2].posX - 8, segments[2].posY + 1);
                    segments[0].setPosition(segments[1].posX - 13, segments[1].posY - 3);
                    break;
                }
                case 13: {
                    segments[9].setPosition(posX + 22, posY + 35);
                    segments[8].setPosition(segments[9].posX + 4, segments[9].posY + 8);
                    segments[7].setPosition(segments[8].posX + 2, segments[8].posY + 9);
                    segments[6].setPosition(segments[7].posX + 1, segments[7].posY + 10);
                    segments[5].setPosition(segments[6].posX, segments[6].posY + 11);
                    segments[4].setPosition(segments[5].posX - 2, segments[5].posY + 11);
                    segments[3].setPosition(segments[4].posX - 4, segments[4].posY + 6);
                    segments[2].setPosition(segments[3].posX - 8, segments[3].posY - 2);
                    segments[1].setPosition(segments[2].posX - 10, segments[2].posY - 6);
                    segments[0].setPosition(segments[1].posX - 13, segments[1].posY - 10);
                    break;
                }
                case 14: {
                    segments[9].setPosition(posX + 22, posY + 35);
                    segments[8].setPosition(segments[9].posX + 2, segments[9].posY + 2);
                    segments[7].setPosition(segments[8].posX + 1, segments[8].posY + 3);
                    segments[6].setPosition(segments[7].posX, segments[7].posY + 4);
                    segments[5].setPosition(segments[6].posX, segments[6].posY + 5);
                    segments[4].setPosition(segments[5].posX - 1, segments[5].posY + 6);
                    segments[3].setPosition(segments[4].posX - 2, segments[4].posY + 3);
                    segments[2].setPosition(segments[3].posX - 4, segments[3].posY - 2);
                    segments[1].setPosition(segments[2].posX - 5, segments[2].posY - 4);
                    segments[0].setPosition(segments[1].posX - 13, segments[1].posY - 6);
                    break;
                }
                case 15: {
                    segments[9].setPosition(posX + 22, posY + 35);
                    segments[8].setPosition(segments[9].posX, segments[9].posY + 6);
                    segments[7].setPosition(segments[8].posX - 2, segments[8].posY + 9);
                    segments[6].setPosition(segments[7].posX - 1, segments[7].posY + 3);
                    segments[5].setPosition(segments[6].posX - 2, segments[6].posY + 2);
                    segments[4].setPosition(segments[5].posX - 4, segments[5].posY + 4);
                    segments[3].setPosition(segments[4].posX - 6, segments[4].posY + 1);
                    segments[2].setPosition(segments[3].posX - 9, segments[3].posY);
                    segments[1].setPosition(segments[2].posX - 10, segments[2].posY - 2);
                    segments[0].setPosition(segments[1].posX - 13, segments[1].posY - 5);
                    break;
                }
                case 16: {
                    segments[9].setPosition(posX + 22, posY + 35);
                    segments[8].setPosition(segments[9].posX - 5, segments[9].posY + 4);
                    segments[7].setPosition(segments[8].posX - 8, segments[8].posY + 8);
                    segments[6].setPosition(segments[7].posX - 6, segments[7].posY - 3);
                    segments[5].setPosition(segments[6].posX - 5, segments[6].posY - 7);
                    segments[4].setPosition(segments[5].posX - 7, segments[5].posY - 5);
                    segments[3].setPosition(segments[4].posX - 8, segments[4].posY - 3);
                    segments[2].setPosition(segments[3].posX - 9, segments[3].posY - 1);
                    segments[1].setPosition(segments[2].posX - 10, segments[2].posY);
                    segments[0].setPosition(segments[1].posX - 13, segments[1].posY);
                    break;
                }
                case 17: {
                    segments[9].setPosition(posX + 22, posY + 35);
                    segments[8].setPosition(segments[9].posX - 5, segments[9].posY + 2);
                    segments[7].setPosition(segments[8].posX - 7, segments[8].posY + 3);
                    segments[6].setPosition(segments[7].posX - 5, segments[7].posY - 5);
                    segments[5].setPosition(segments[6].posX - 3, segments[6].posY - 6);
                    segments[4].setPosition(segments[5].posX - 7, segments[5].posY - 4);
                    segments[3].setPosition(segments[4].posX - 7, segments[4].posY - 2);
                    segments[2].setPosition(segments[3].posX - 10, segments[3].posY);
                    segments[1].setPosition(segments[2].posX - 10, segments[2].posY);
                    segments[0].setPosition(segments[1].posX - 13, segments[1].posY + 1);
                    break;
                }
                case 18: {
                    segments[9].setPosition(posX + 22, posY + 35);
                    segments[8].setPosition(segments[9].posX - 4, segments[9].posY);
                    segments[7].setPosition(segments[8].posX - 8, segments[8].posY - 3);
                    segments[6].setPosition(segments[7].posX - 4, segments[7].posY - 6);
                    segments[5].setPosition(segments[6].posX - 4, segments[6].posY - 4);
                    segments[4].setPosition(segments[5].posX - 6, segments[5].posY - 2);
                    segments[3].setPosition(segments[4].posX - 8, segments[4].posY);
                    segments[2].setPosition(segments[3].posX - 9, segments[3].posY + 1);
                    segments[1].setPosition(segments[2].posX - 10, segments[2].posY + 2);
                    segments[0].setPosition(segments[1].posX - 13, segments[1].posY + 2);
                    break;
                }
                case 19: {
                    segments[9].setPosition(posX + 22, posY + 35);
                    segments[8].setPosition(segments[9].posX, segments[9].posY - 2);
                    segments[7].setPosition(segments[8].posX - 2, segments[8].posY - 5);
                    segments[6].setPosition(segments[7].posX, segments[7].posY - 9);
                    segments[5].setPosition(segments[6].posX - 1, segments[6].posY - 5);
                    segments[4].setPosition(segments[5].posX - 7, segments[5].posY - 1);
                    segments[3].setPosition(segments[4].posX - 9, segments[4].posY - 2);
                    segments[2].setPosition(segments[3].posX - 10, segments[3].posY + 2);
                    segments[1].setPosition(segments[2].posX - 10, segments[2].posY + 3);
                    segments[0].setPosition(segments[1].posX - 13, segments[1].posY + 4);
                    break;
                }
                case 20: {
                    segments[9].setPosition(posX + 22, posY + 35);
                    segments[8].setPosition(segments[9].posX + 5, segments[9].posY - 4);
                    segments[7].setPosition(segments[8].posX + 5, segments[8].posY - 7);
                    segments[6].setPosition(segments[7].posX + 2, segments[7].posY - 11);
                    segments[5].setPosition(segments[6].posX - 5, segments[6].posY - 4);
                    segments[4].setPosition(segments[5].posX - 8, segments[5].posY);
                    segments[3].setPosition(segments[4].posX - 9, segments[4].posY - 4);
                    segments[2].setPosition(segments[3].posX - 10, segments[3].posY + 5);
                    segments[1].setPosition(segments[2].posX - 10, segments[2].posY + 5);
                    segments[0].setPosition(segments[1].posX - 13, segments[1].posY + 4);
                    break;
                }
                case 21: {
                    segments[9].setPosition(posX + 22, posY + 35);
                    segments[8].setPosition(segments[9].posX + 6, segments[9].posY - 4);
                    segments[7].setPosition(segments[8].posX + 2, segments[8].posY - 7);
                    segments[6].setPosition(segments[7].posX - 2, segments[7].posY - 12);
                    segments[5].setPosition(segments[6].posX - 4, segments[6].posY - 4);
                    segments[4].setPosition(segments[5].posX - 8, segments[5].posY);
                    segments[3].setPosition(segments[4].posX - 9, segments[4].posY - 4);
                    segments[2].setPosition(segments[3].posX - 10, segments[3].posY + 2);
                    segments[1].setPosition(segments[2].posX - 10, segments[2].posY - 2);
                    segments[0].setPosition(segments[1].posX - 13, segments[1].posY - 4);
                    break;
                }
                case 22: {
                    segments[9].setPosition(posX + 22, posY + 35);
                    segments[8].setPosition(segments[9].posX + 6, segments[9].posY - 4);
                    segments[7].setPosition(segments[8].posX + 2, segments[8].posY - 7);
                    segments[6].setPosition(segments[7].posX - 2, segments[7].posY - 11);
                    segments[5].setPosition(segments[6].posX - 4, segments[6].posY - 7);
                    segments[4].setPosition(segments[5].posX - 6, segments[5].posY - 4);
                    segments[3].setPosition(segments[4].posX - 6, segments[4].posY - 6);
                    segments[2].setPosition(segments[3].posX - 7, segments[3].posY - 3);
                    segments[1].setPosition(segments[2].posX - 6, segments[2].posY - 6);
                    segments[0].setPosition(segments[1].posX - 13, segments[1].posY - 7);
                    break;
                }
                case 23: {
                    segments[9].setPosition(posX + 22, posY + 35);
                    segments[8].setPosition(segments[9].posX + 6, segments[9].posY - 4);
                    segments[7].setPosition(segments[8].posX + 2, segments[8].posY - 7);
                    segments[6].setPosition(segments[7].posX - 2, segments[7].posY - 10);
                    segments[5].setPosition(segments[6].posX - 4, segments[6].posY - 9);
                    segments[4].setPosition(segments[5].posX - 4, segments[5].posY - 8);
                    segments[3].setPosition(segments[4].posX - 3, segments[4].posY - 8);
                    segments[2].setPosition(segments[3].posX - 2, segments[3].posY - 9);
                    segments[1].setPosition(segments[2].posX - 1, segments[2].posY - 10);
                    segments[0].setPosition(segments[1].posX - 13, segments[1].posY - 10);
                    break;
                }
                case 24: {
                    segments[9].setPosition(posX + 22, posY + 35);
                    segments[8].setPosition(segments[9].posX + 2, segments[9].posY - 4);
                    segments[7].setPosition(segments[8].posX + 1, segments[8].posY - 7);
                    segments[6].setPosition(segments[7].posX, segments[7].posY - 9);
                    segments[5].setPosition(segments[6].posX - 1, segments[6].posY - 10);
                    segments[4].setPosition(segments[5].posX - 1, segments[5].posY - 9);
                    segments[3].setPosition(segments[4].posX, segments[4].posY - 9);
                    segments[2].setPosition(segments[3].posX, segments[3].posY - 10);
                    segments[1].setPosition(segments[2].posX, segments[2].posY - 9);
                    segments[0].setPosition(segments[1].posX - 13, segments[1].posY - 9);
                    break;
                }
                case 25: {
                    segments[9].setPosition(posX + 22, posY + 35);
                    segments[8].setPosition(segments[9].posX - 2, segments[9].posY - 4);
                    segments[7].setPosition(segments[8].posX, segments[8].posY - 7);
                    segments[6].setPosition(segments[7].posX + 2, segments[7].posY - 10);
                    segments[5].setPosition(segments[6].posX + 3, segments[6].posY - 10);
                    segments[4].setPosition(segments[5].posX + 3, segments[5].posY - 10);
                    segments[3].setPosition(segments[4].posX + 3, segments[4].posY - 10);
                    segments[2].setPosition(segments[3].posX + 2, segments[3].posY - 10);
                    segments[1].setPosition(segments[2].posX + 1, segments[2].posY - 10);
                    segments[0].setPosition(segments[1].posX - 13, segments[1].posY - 10);
                    break;
                }
                case 26: {
                    segments[9].setPosition(posX + 22, posY + 35);
                    segments[8].setPosition(segments[9].posX - 1, segments[9].posY - 4);
                    segments[7].setPosition(segments[8].posX + 1, segments[8].posY - 7);
                    segments[6].setPosition(segments[7].posX + 2, segments[7].posY - 9);
                    segments[5].setPosition(segments[6].posX + 4, segments[6].posY - 10);
                    segments[4].setPosition(segments[5].posX + 5, segments[5].posY - 9);
                    segments[3].setPosition(segments[4].posX + 7, segments[4].posY - 9);
                    segments[2].setPosition(segments[3].posX + 8, segments[3].posY - 8);
                    segments[1].setPosition(segments[2].posX + 7, segments[2].posY - 8);
                    segments[0].setPosition(segments[1].posX - 13, segments[1].posY - 7);
                    break;
                }
                case 27: {
                    segments[9].setPosition(posX + 22, posY + 35);
                    segments[8].setPosition(segments[9].posX, segments[9].posY - 4);
                    segments[7].setPosition(segments[8].posX + 2, segments[8].posY - 7);
                    segments[6].setPosition(segments[7].posX + 4, segments[7].posY - 10);
                    segments[5].setPosition(segments[6].posX + 6, segments[6].posY - 9);
                    segments[4].setPosition(segments[5].posX + 8, segments[5].posY - 8);
                    segments[3].setPosition(segments[4].posX + 9, segments[4].posY - 8);
                    segments[2].setPosition(segments[3].posX + 10, segments[3].posY - 7);
                    segments[1].setPosition(segments[2].posX + 10, segments[2].posY - 7);
                    segments[0].setPosition(segments[1].posX - 13, segments[1].posY - 6);
                    break;
                }
                case 28: {
                    segments[9].setPosition(posX + 22, posY + 35);
                    segments[8].setPosition(segments[9].posX + 1, segments[9].posY - 4);
                    segments[7].setPosition(segments[8].posX + 4, segments[8].posY - 7);
                    segments[6].setPosition(segments[7].posX + 7, segments[7].posY - 10);
                    segments[5].setPosition(segments[6].posX + 8, segments[6].posY - 10);
                    segments[4].setPosition(segments[5].posX + 7, segments[5].posY - 9);
                    segments[3].setPosition(segments[4].posX + 6, segments[4].posY - 8);
                    segments[2].setPosition(segments[3].posX + 5, segments[3].posY - 7);
                    segments[1].setPosition(segments[2].posX + 2, segments[2].posY - 7);
                    segments[0].setPosition(segments[1].posX - 13, segments[1].posY - 6);
                    break;
                }
                case 29: {
                    segments[9].setPosition(posX + 22, posY + 35);
                    segments[8].setPosition(segments[9].posX + 2, segments[9].posY - 4);
                    segments[7].setPosition(segments[8].posX + 6, segments[8].posY - 6);
                    segments[6].setPosition(segments[7].posX + 10, segments[7].posY - 10);
                    segments[5].setPosition(segments[6].posX + 10, segments[6].posY - 11);
                    segments[4].setPosition(segments[5].posX + 6, segments[5].posY - 10);
                    segments[3].setPosition(segments[4].posX + 2, segments[4].posY - 9);
                    segments[2].setPosition(segments[3].posX - 2, segments[3].posY - 8);
                    segments[1].setPosition(segments[2].posX - 6, segments[2].posY - 7);
                    segments[0].setPosition(segments[1].posX - 13, segments[1].posY - 6);
                    break;
                }
                case 30: {
                    segments[9].setPosition(posX + 22, posY + 35);
                    segments[8].setPosition(segments[9].posX - 2, segments[9].posY - 4);
                    segments[7].setPosition(segments[8].posX + 2, segments[8].posY - 6);
                    segments[6].setPosition(segments[7].posX + 6, segments[7].posY - 10);
                    segments[5].setPosition(segments[6].posX + 9, segments[6].posY - 10);
                    segments[4].setPosition(segments[5].posX + 5, segments[5].posY - 9);
                    segments[3].setPosition(segments[4].posX + 2, segments[4].posY - 8);
                    segments[2].setPosition(segments[3].posX - 3, segments[3].posY - 7);
                    segments[1].setPosition(segments[2].posX - 6, segments[2].posY - 6);
                    segments[0].setPosition(segments[1].posX - 13, segments[1].posY - 6);
                    break;
                }
                case 31: {
                    segments[9].setPosition(posX + 22, posY + 35);
                    segments[8].setPosition(segments[9].posX - 6, segments[9].posY - 4);
                    segments[7].setPosition(segments[8].posX - 2, segments[8].posY - 7);
                    segments[6].setPosition(segments[7].posX + 2, segments[7].posY - 10);
                    segments[5].setPosition(segments[6].posX + 7, segments[6].posY - 9);
                    segments[4].setPosition(segments[5].posX + 5, segments[5].posY - 8);
                    segments[3].setPosition(segments[4].posX + 1, segments[4].posY - 8);
                    segments[2].setPosition(segments[3].posX - 3, segments[3].posY - 7);
                    segments[1].setPosition(segments[2].posX - 7, segments[2].posY - 7);
                    segments[0].setPosition(segments[1].posX - 13, segments[1].posY - 6);
                    break;
                }
                case 32: {
                    segments[9].setPosition(posX + 22, posY + 35);
                    segments[8].setPosition(segments[9].posX - 9, segments[9].posY - 3);
                    segments[7].setPosition(segments[8].posX - 7, segments[8].posY - 6);
                    segments[6].setPosition(segments[7].posX + 1, segments[7].posY - 11);
                    segments[5].setPosition(segments[6].posX + 7, segments[6].posY - 11);
                    segments[4].setPosition(segments[5].posX + 4, segments[5].posY - 10);
                    segments[3].setPosition(segments[4].posX - 1, segments[4].posY - 9);
                    segments[2].setPosition(segments[3].posX - 7, segments[3].posY - 8);
                    segments[1].setPosition(segments[2].posX - 10, segments[2].posY - 5);
                    segments[0].setPosition(segments[1].posX - 13, segments[1].posY - 4);
                    break;
                }
            }
        } else {
            // A stage of 0 or below shifts every segment by (dx, dy) instead. Both callers in
            // this class pass a stage of 1..32, so they never reach this branch.
            for (int i = 0; i < segments.length; i++) {
                segments[i].move(dx, dy);
            }
        }
    }

    /**
     * Anchor 20 is Graphics.TOP | Graphics.LEFT, so (posX, posY) is the image's top-left corner.
     * When animFrame is 1, stage1LayerA is drawn over the body 6 pixels in; updatePhase0 sets that
     * frame while it fires homing shots.
     */
    private void drawHead(Graphics g) {
        if (active) {
            g.drawImage(GameImages.getInstance().stage1LayerB, posX, posY, 20);
            if (animFrame == 1) {
                g.drawImage(GameImages.getInstance().stage1LayerA, posX + 6, posY, 20);
            }
        }
    }

    /**
     * Draws one of stage2Layer's two stacked frames. The source rectangle starts at animFrame
     * times half the image height and is half the image tall.
     */
    private void drawBody(Graphics g) {
        if (active) {
            GameCanvas.drawClipped(g, GameImages.getInstance().stage2Layer, 0, animFrame * (GameImages.getInstance().stage2Layer.getHeight() >> 1), GameImages.getInstance().stage2Layer.getWidth(), GameImages.getInstance().stage2Layer.getHeight() >> 1, posX, posY);
        }
    }

    /**
     * Phase 1 timeline, looping from tick 330 back to 28. It runs a slide-in, a closed four-leg
     * sweep, a bobbing spread volley and one enemy drop, with homing shots and a second enemy drop
     * running alongside.
     */
    private void updatePhase1() {
        // Ticks 0 to 20 slide left 2 pixels a tick, 42 pixels in all. Ticks 21 to 50 match no
        // branch and wait.
        if (tick <= 20) {
            move(-2, 0);
        } else if (tick > 50) {
            // Each leg lasts 20 ticks: (-2, -4), (-3, 4), (2, 1) and (3, -1). The x steps sum to
            // -40 - 60 + 40 + 60 = 0 and the y steps to -80 + 80 + 20 - 20 = 0, so the boss ends
            // each sweep where it started.
            if (tick <= 70) {
                move(-2, -4);
            } else if (tick <= 90) {
                move(-3, 4);
            } else if (tick <= 110) {
                move(2, 1);
            } else if (tick <= 130) {
                move(3, -1);
            } else if (tick <= 160) {
                // Ticks 131 to 160 reset the bob counter and direction, so every volley window
                // starts moving down 1 pixel from step 0 whatever the last loop left behind.
                step = 0;
                direction = 1;
            } else if (tick <= 240) {
                animFrame = 0;
                // On each multiple of 20 between 161 and 240 (180, 200, 220 and 240), eight
                // pattern bullets leave the centre, each with a small offset and its own pattern
                // number. That is 32 shots per loop from the 50-slot ring.
                if ((tick % 20) == 0) {
                    sprites[nextSprite].initPattern(15, posX + (width >> 1) + 5, posY + (height >> 1), 17);
                    advanceBullet();
                    sprites[nextSprite].initPattern(15, posX + (width >> 1) + 3, posY + (height >> 1), 171);
                    advanceBullet();
                    sprites[nextSprite].initPattern(15, posX + (width >> 1) + 1, posY + (height >> 1), 172);
                    advanceBullet();
                    sprites[nextSprite].initPattern(15, posX + (width >> 1), posY + (height >> 1), 161);
                    advanceBullet();
                    sprites[nextSprite].initPattern(15, posX + (width >> 1), posY + (height >> 1), 162);
                    advanceBullet();
                    sprites[nextSprite].initPattern(15, posX + (width >> 1), posY + (height >> 1) + 5, 182);
                    advanceBullet();
                    sprites[nextSprite].initPattern(15, posX + (width >> 1), posY + (height >> 1) + 3, 181);
                    advanceBullet();
                    sprites[nextSprite].initPattern(15, posX + (width >> 1), posY + (height >> 1) + 1, 18);
                    advanceBullet();
                }
                // The bob moves 1 pixel a tick. step counts 0 to 7 and direction flips on the
                // eighth tick, so each half-cycle covers 8 pixels. Ticks 161 to 240 are 80 ticks,
                // five full cycles, so the boss returns to its starting height.
                move(0, direction);
                if (step < 7) {
                    step++;
                } else {
                    step = 0;
                    direction = -direction;
                }
            } else if (tick == 251) {
                // Enemy coordinates are pixels divided by unit with integer division: posX +
                // width / 3 = 100 with a unit of 16 gives 6.
                GameWorld.getInstance().enemies[GameWorld.getInstance().enemyIndex].init(13, 10, ((posX + (width / 3)) / GameCanvas.unit), ((posY - GameCanvas.clipTop) / GameCanvas.unit), 3, 8, 0, 0, 0, 0);
                GameWorld.getInstance().nextEnemy();
            } else if (tick == 330) {
                // Tick 330 shows frame 1 again, as setPhase did, and jumps to 27 (28 after
                // update's increment). Later loops therefore skip the slide-in and rerun the
                // sweep.
                animFrame = 1;
                tick = 27;
            }
        }
        // tick % 250 is 0 at tick 0 and at tick 250 of every loop, since each loop runs from 28 to
        // 330. So one enemy comes on the first tick and another on each loop.
        if ((tick % 250) == 0) {
            GameWorld.getInstance().enemies[GameWorld.getInstance().enemyIndex].init(1000, 10, 16, 5, -2, 0, 0, 0, 0, 0);
            GameWorld.getInstance().nextEnemy();
        }
        // Homing shots at 30, 45, and so on up to 120, seven per loop, from the left edge near the
        // bottom. With height 64, height - height/32 = 62.
        if ((tick > 26) && (tick <= 130)) {
            if ((tick % 15) == 0) {
                sprites[nextSprite].initHoming(16, posX, posY + (height - (height >> 5)), GameWorld.getInstance().player);
                advanceBullet();
            }
        }
    }

    /**
     * Phase 4 timeline, looping from tick 401 back to 21. It runs a slide-in, three bursts of
     * homing shots, a lunge left and back, a 50-pixel step left, a long spread barrage, and a step
     * back.
     */
    private void updatePhase4() {
        // Ticks 0 to 20 slide left 3 pixels a tick, 63 pixels in all. Ticks 21 to 51 wait.
        if (tick <= 20) {
            move(-3, 0);
        } else if (tick > 51) {
            if (tick <= 60) {
                animFrame = 2;
                // animFrame 2 marks each burst. The multiples of 3 in 52 to 60 fire at 54, 57 and
                // 60, three homing shots per burst; the next two bursts fire at 93 to 99 and at
                // 132 to 138.
                if ((tick % 3) == 0) {
                    sprites[nextSprite].initHoming(17, posX, posY, GameWorld.getInstance().player);
                    advanceBullet();
                }
            } else if (tick <= 90) {
                animFrame = 0;
            } else if (tick <= 100) {
                animFrame = 2;
                if ((tick % 3) == 0) {
                    sprites[nextSprite].initHoming(17, posX, posY, GameWorld.getInstance().player);
                    advanceBullet();
                }
            } else if (tick <= 130) {
                animFrame = 0;
            } else if (tick <= 140) {
                animFrame = 2;
                if ((tick % 3) == 0) {
                    sprites[nextSprite].initHoming(17, posX, posY, GameWorld.getInstance().player);
                    advanceBullet();
                }
            } else if (tick <= 170) {
                animFrame = 0;
            } else if (tick <= 180) {
                // Ticks 171 to 180 lunge 110 pixels left at 11 a tick, and ticks 211 to 220 return
                // the same 110.
                move(-11, 0);
            } else if (tick > 210) {
                if (tick <= 220) {
                    move(11, 0);
                } else if (tick > 250) {
                    if (tick <= 260) {
                        // Ticks 251 to 260 step 50 pixels left. Ticks 391 to 400 undo the step at
                        // 5 pixels a tick.
                        move(-5, 0);
                    } else if (tick > 290) {
                        if (tick <= 390) {
                            animFrame = 1;
                            // From 291 to 390, eight pattern bullets fire every 20 ticks (300, 320
                            // and so on to 380) and another eight every 25 ticks (300, 325, 350
                            // and 375). At 300 both fire, 16 shots in one tick, about a third of
                            // the ring.
                            if ((tick % 20) == 0) {
                                sprites[nextSprite].initPattern(15, posX, posY, 11);
                                advanceBullet();
                                sprites[nextSprite].initPattern(15, posX, posY, 12);
                                advanceBullet();
                                sprites[nextSprite].initPattern(15, posX, posY, 13);
                                advanceBullet();
                                sprites[nextSprite].initPattern(15, posX, posY, 14);
                                advanceBullet();
                                sprites[nextSprite].initPattern(15, posX, posY, 15);
                                advanceBullet();
                                sprites[nextSprite].initPattern(15, posX, posY, 16);
                                advanceBullet();
                                sprites[nextSprite].initPattern(15, posX, posY, 17);
                                advanceBullet();
                                sprites[nextSprite].initPattern(15, posX, posY, 18);
                                advanceBullet();
                            }
                            if ((tick % 25) == 0) {
                                sprites[nextSprite].initPattern(15, posX, posY, 111);
                                advanceBullet();
                                sprites[nextSprite].initPattern(15, posX, posY, 121);
                                advanceBullet();
                                sprites[nextSprite].initPattern(15, posX, posY, 131);
                                advanceBullet();
                                sprites[nextSprite].initPattern(15, posX, posY, 141);
                                advanceBullet();
                                sprites[nextSprite].initPattern(15, posX, posY, 151);
                                advanceBullet();
                                sprites[nextSprite].initPattern(15, posX, posY, 161);
                                advanceBullet();
                                sprites[nextSprite].initPattern(15, posX, posY, 171);
                                advanceBullet();
                                sprites[nextSprite].initPattern(15, posX, posY, 181);
                                advanceBullet();
                            }
                        } else if (tick <= 400) {
                            animFrame = 0;
                            move(5, 0);
                        } else {
                            // Tick 401 jumps to 20 (21 after the increment), which lands in the
                            // wait before the first burst, so later loops skip the slide-in.
                            tick = 20;
                        }
                    }
                }
            }
        }
    }

    /**
     * The boss frame is row animFrame of stage5LayerA's three frames. stage5LayerB is drawn
     * directly under it, 7 pixels in, which is why setPhase subtracts its height when placing
     * posY.
     */
    private void drawCrowd(Graphics g) {
        if (active) {
            GameCanvas.drawClipped(g, GameImages.getInstance().stage5LayerA, 0, height * animFrame, width, height, posX, posY);
            g.drawImage(GameImages.getInstance().stage5LayerB, posX + 7, posY + height, 20);
        }
    }

    /**
     * Phase 6 timeline, looping from tick 401 back to 21. It runs a slide-in, a diamond sweep,
     * enemy pairs and four beams, a vertical shake, two blinking clones with one volley each, a
     * lunge, and a final volley from the boss.
     */
    private void updatePhase6() {
        // Ticks 0 to 20 slide left 2 pixels a tick. Ticks 21 to 70 wait, apart from the enemy
        // pairs launched at the end of this method.
        if (tick <= 20) {
            animFrame = 0;
            move(-2, 0);
        } else if (tick > 70) {
            // Four 20-tick diagonal legs of 3 pixels per axis trace a diamond. Both x and y sum to
            // zero over ticks 71 to 150.
            if (tick <= 90) {
                animFrame = 0;
                move(-3, 3);
            } else if (tick <= 110) {
                move(-3, -3);
            } else if (tick <= 130) {
                move(3, -3);
            } else if (tick <= 150) {
                move(3, 3);
            } else if (tick != 160 && tick > 180) {
                if (tick <= 190) {
                    move(0, -6);
                    segments[0].move(0, -6);
                    segments[1].move(0, -6);
                    segments[2].move(0, -6);
                    segments[3].move(0, -6);
                } else if (tick <= 210) {
                    move(0, 6);
                    segments[0].move(0, 6);
                    segments[1].move(0, 6);
                    segments[2].move(0, 6);
                    segments[3].move(0, 6);
                } else if (tick <= 220) {
                    move(0, -6);
                    segments[0].move(0, -6);
                    segments[1].move(0, -6);
                    segments[2].move(0, -6);
                    segments[3].move(0, -6);
                } else if (tick > 250) {
                    if (tick == 251) {
                        animFrame = 0;
                        // Tick 251 places the two clones near the top-left and bottom-left of the
                        // play area, hidden, with frame 0. They blink on even ticks until 260 and
                        // stay shown from 261 to 270.
                        segments[4].setPosition(7, GameCanvas.clipTop + 7);
                        segments[5].setPosition(7, GameCanvas.clipBottom - 50);
                        segments[4].frame = 0;
                        segments[5].frame = 0;
                        segments[4].visible = false;
                        segments[5].visible = false;
                    } else if (tick <= 260) {
                        if ((tick % 2) == 0) {
                            segments[4].visible = true;
                            segments[5].visible = true;
                        } else {
                            segments[4].visible = false;
                            segments[5].visible = false;
                        }
                    } else if (tick <= 270) {
                        segments[4].visible = true;
                        segments[5].visible = true;
                    } else if (tick > 280) {
                        if (tick <= 290) {
                            // Before each volley, animFrame alternates 1 and 0 for ten ticks. The
                            // volley then fires on the next tick with frame 0 restored.
                            if ((tick % 2) == 0) {
                                animFrame = 1;
                            } else {
                                animFrame = 0;
                            }
                        } else if (tick == 291) {
                            animFrame = 0;
                            // The first volley, at 291, fires eight pattern bullets from the boss
                            // centre.
                            sprites[nextSprite].initPattern(15, posX + (width >> 1), posY + (height >> 1), 11);
                            advanceBullet();
                            sprites[nextSprite].initPattern(15, posX + (width >> 1), posY + (height >> 1), 12);
                            advanceBullet();
                            sprites[nextSprite].initPattern(15, posX + (width >> 1), posY + (height >> 1), 13);
                            advanceBullet();
                            sprites[nextSprite].initPattern(15, posX + (width >> 1), posY + (height >> 1), 14);
                            advanceBullet();
                            sprites[nextSprite].initPattern(15, posX + (width >> 1), posY + (height >> 1), 15);
                            advanceBullet();
                            sprites[nextSprite].initPattern(15, posX + (width >> 1), posY + (height >> 1), 16);
                            advanceBullet();
                            sprites[nextSprite].initPattern(15, posX + (width >> 1), posY + (height >> 1), 17);
                            advanceBullet();
                            sprites[nextSprite].initPattern(15, posX + (width >> 1), posY + (height >> 1), 18);
                            advanceBullet();
                        } else if (tick > 300) {
                            if (tick <= 310) {
                                if ((tick % 2) == 0) {
                                    animFrame = 1;
                                } else {
                                    animFrame = 0;
                                }
                            } else if (tick == 311) {
                                animFrame = 0;
                                // The clone volleys at 311 and 331 start from the clone's position
                                // plus half the boss's size. Clones are drawn with the boss image,
                                // so that point is the clone's centre.
                                sprites[nextSprite].initPattern(15, segments[4].posX + (width >> 1), segments[4].posY + (height >> 1), 11);
                                advanceBullet();
                                sprites[nextSprite].initPattern(15, segments[4].posX + (width >> 1), segments[4].posY + (height >> 1), 12);
                                advanceBullet();
                                sprites[nextSprite].initPattern(15, segments[4].posX + (width >> 1), segments[4].posY + (height >> 1), 13);
                                advanceBullet();
                                sprites[nextSprite].initPattern(15, segments[4].posX + (width >> 1), segments[4].posY + (height >> 1), 14);
                                advanceBullet();
                                sprites[nextSprite].initPattern(15, segments[4].posX + (width >> 1), segments[4].posY + (height >> 1), 15);
                                advanceBullet();
                                sprites[nextSprite].initPattern(15, segments[4].posX + (width >> 1), segments[4].posY + (height >> 1), 16);
                                advanceBullet();
                                sprites[nextSprite].initPattern(15, segments[4].posX + (width >> 1), segments[4].posY + (height >> 1), 17);
                                advanceBullet();
                                sprites[nextSprite].initPattern(15, segments[4].posX + (width >> 1), segments[4].posY + (height >> 1), 18);
                                advanceBullet();
                            } else if (tick > 320) {
                                if (tick <= 330) {
                                    if ((tick % 2) == 0) {
                                        animFrame = 1;
                                    } else {
                                        animFrame = 0;
                                    }
                                } else if (tick == 331) {
                                    animFrame = 0;
                                    sprites[nextSprite].initPattern(15, segments[5].posX + (width >> 1), segments[5].posY + (height >> 1), 11);
                                    advanceBullet();
                                    sprites[nextSprite].initPattern(15, segments[5].posX + (width >> 1), segments[5].posY + (height >> 1), 12);
                                    advanceBullet();
                                    sprites[nextSprite].initPattern(15, segments[5].posX + (width >> 1), segments[5].posY + (height >> 1), 13);
                                    advanceBullet();
                                    sprites[nextSprite].initPattern(15, segments[5].posX + (width >> 1), segments[5].posY + (height >> 1), 14);
                                    advanceBullet();
                                    sprites[nextSprite].initPattern(15, segments[5].posX + (width >> 1), segments[5].posY + (height >> 1), 15);
                                    advanceBullet();
                                    sprites[nextSprite].initPattern(15, segments[5].posX + (width >> 1), segments[5].posY + (height >> 1), 16);
                                    advanceBullet();
                                    sprites[nextSprite].initPattern(15, segments[5].posX + (width >> 1), segments[5].posY + (height >> 1), 17);
                                    advanceBullet();
                                    sprites[nextSprite].initPattern(15, segments[5].posX + (width >> 1), segments[5].posY + (height >> 1), 18);
                                    advanceBullet();
                                } else if (tick > 345) {
                                    if (tick <= 357) {
                                        // Ticks 346 to 357 are twelve ticks: clone 4 moves
                                        // down-right, clone 5 up-right, and the boss moves 60
                                        // pixels left. Ticks 381 to 400 bring the boss back 60
                                        // pixels at 3 a tick.
                                        segments[4].move(5, 5);
                                        segments[5].move(5, -5);
                                        move(-5, 0);
                                    } else if (tick <= 360) {
                                        // Each tick from 358 to 360 hides and stops both clones,
                                        // which removes them from drawing and from
                                        // collidesWithPlayer.
                                        segments[4].hide();
                                        segments[5].hide();
                                        segments[4].stop();
                                        segments[5].stop();
                                    } else if (tick <= 370) {
                                        if ((tick % 2) == 0) {
                                            animFrame = 1;
                                        } else {
                                            animFrame = 0;
                                        }
                                    } else if (tick == 371) {
                                        animFrame = 0;
                                        sprites[nextSprite].initPattern(15, posX + (width >> 1), posY + (height >> 1), 11);
                                        advanceBullet();
                                        sprites[nextSprite].initPattern(15, posX + (width >> 1), posY + (height >> 1), 12);
                                        advanceBullet();
                                        sprites[nextSprite].initPattern(15, posX + (width >> 1), posY + (height >> 1), 13);
                                        advanceBullet();
                                        sprites[nextSprite].initPattern(15, posX + (width >> 1), posY + (height >> 1), 14);
                                        advanceBullet();
                                        sprites[nextSprite].initPattern(15, posX + (width >> 1), posY + (height >> 1), 15);
                                        advanceBullet();
                                        sprites[nextSprite].initPattern(15, posX + (width >> 1), posY + (height >> 1), 16);
                                        advanceBullet();
                                        sprites[nextSprite].initPattern(15, posX + (width >> 1), posY + (height >> 1), 17);
                                        advanceBullet();
                                        sprites[nextSprite].initPattern(15, posX + (width >> 1), posY + (height >> 1), 18);
                                        advanceBullet();
                                    } else if (tick > 380) {
                                        if (tick <= 400) {
                                            move(3, 0);
                                        } else {
                                            // Tick 401 jumps to 20 (21 after the increment), so
                                            // later loops skip the slide-in.
                                            tick = 20;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Beams launch one per segment at 161, 175, 190 and 205, from index 3 down to 0, each from
        // (posX + 12, posY + 17) with animFrame 2 shown. clipWidth is set to the launch x and
        // laserPhase to 7 as each beam starts.
        if (tick == 161) {
            animFrame = 2;
            segments[3].init(13, 10, 0, 0, 3, 8, 0, 0, 0, 0);
            segments[3].setPosition(posX + 12, posY + 17);
            segments[3].clipWidth = posX + 12;
            segments[3].laserPhase = 7;
        } else if (tick == 175) {
            animFrame = 2;
            segments[2].init(13, 10, 0, 0, 3, 8, 0, 0, 0, 0);
            segments[2].setPosition(posX + 12, posY + 17);
            segments[2].clipWidth = posX + 12;
            segments[2].laserPhase = 7;
        } else if (tick == 190) {
            animFrame = 2;
            segments[1].init(13, 10, 0, 0, 3, 8, 0, 0, 0, 0);
            segments[1].setPosition(posX + 12, posY + 17);
            segments[1].clipWidth = posX + 12;
            segments[1].laserPhase = 7;
        } else if (tick == 205) {
            animFrame = 2;
            segments[0].init(13, 10, 0, 0, 3, 8, 0, 0, 0, 0);
            segments[0].setPosition(posX + 12, posY + 17);
            segments[0].clipWidth = posX + 12;
            segments[0].laserPhase = 7;
        }
        // segments[0] is launched last, so once it is wholly past the left edge (x + width < 0),
        // all four beams are hidden and stopped together.
        if (segments[0].visible) {
            if ((segments[0].posX + segments[0].width) < 0) {
                segments[0].hide();
                segments[0].stop();
                segments[1].hide();
                segments[1].stop();
                segments[2].hide();
                segments[2].stop();
                segments[3].hide();
                segments[3].stop();
            }
        }
        // From tick 162 on, all four segments move 8 pixels left every tick, even before their own
        // launch. The setPosition call at launch discards that earlier drift.
        if (tick > 161) {
            segments[0].move(-8, 0);
            segments[1].move(-8, 0);
            segments[2].move(-8, 0);
            segments[3].move(-8, 0);
        }
        // Pairs of enemies launch at ticks 77, 84, ... 147, eleven in all.
        if ((tick > 70) && (tick < 150)) {
            if ((tick % 7) == 0) {
                GameWorld.getInstance().enemies[GameWorld.getInstance().enemyIndex].init(1, 30, 16, 14, 2, 0, 0, 0, 0, 0);
                GameWorld.getInstance().nextEnemy();
                GameWorld.getInstance().enemies[GameWorld.getInstance().enemyIndex].init(1, 31, 16, 2, 2, 0, 0, 0, 0, 0);
                GameWorld.getInstance().nextEnemy();
            }
        }
    }

    /**
     * Draws the boss frame, the four beams through their own draw, and then each visible clone
     * using the boss image at the clone's position and frame. Clones borrow the boss's width and
     * height, so changing those changes the clones as well.
     */
    private void drawClones(Graphics g) {
        if (active) {
            GameCanvas.drawClipped(g, GameImages.getInstance().stage7Layer, 0, height * animFrame, width, height, posX, posY);
            for (int i = 0; i < 4; i++) {
                segments[i].draw(g);
            }
            if (segments[4].visible) {
                GameCanvas.drawClipped(g, GameImages.getInstance().stage7Layer, 0, height * segments[4].frame, width, height, segments[4].posX, segments[4].posY);
            }
            if (segments[5].visible) {
                GameCanvas.drawClipped(g, GameImages.getInstance().stage7Layer, 0, height * segments[5].frame, width, height, segments[5].posX, segments[5].posY);
            }
        }
    }

    /**
     * Recomputed on every drawIcons call, so the icons follow the boss as it moves. Phase 4 uses
     * fixed offsets from the boss corner; the other phases use fractions of the frame measured
     * from baseX.
     */
    private void layoutHud() {
        if (phase == 4) {
            hudSlots[0][0] = posX + 30;
            hudSlots[0][1] = posY + 10;
            hudSlots[1][0] = posX + 40;
            hudSlots[1][1] = posY + 10;
            hudSlots[2][0] = posX + 30;
            hudSlots[2][1] = posY + 20;
            hudSlots[3][0] = posX + 40;
            hudSlots[3][1] = posY + 30;
            hudSlots[4][0] = posX + 20;
            hudSlots[4][1] = posY + 40;
            return;
        }
        // baseX is 3 pixels in, or 14 in phase 7. With width 64 and height 48, slot 0 sits at
        // (baseX + 8, posY + 24) and slot 4 at (baseX + 2, posY).
        int baseX = 0;
        if (phase == 7) {
            baseX = posX + 14;
        } else {
            baseX = posX + 3;
        }
        hudSlots[0][0] = baseX + (width >> 3);
        hudSlots[0][1] = posY + (height >> 1);
        hudSlots[1][0] = baseX + (width >> 2);
        hudSlots[1][1] = posY + (height >> 3);
        hudSlots[2][0] = baseX + (width >> 6);
        hudSlots[2][1] = posY + (height >> 1);
        hudSlots[3][0] = baseX + (width >> 4);
        hudSlots[3][1] = posY + (height >> 2);
        hudSlots[4][0] = baseX + (width >> 5);
        hudSlots[4][1] = posY + (height >> 6);
    }

    // The lower the health, the more fire icons burn on the boss.
    private void drawIcons(Graphics g) {
        // threshold is roughly a fifth of the phase's starting health. A phase outside 0 to 7
        // keeps threshold 0, so icons appear only at 0 health or below.
        int slots = 0;
        int threshold = 0;
        switch (phase) {
            case 0: {
                threshold = 200;
                break;
            }
            case 1: {
                threshold = 266;
                break;
            }
            case 2: {
                threshold = 320;
                break;
            }
            case 3: {
                threshold = 400;
                break;
            }
            case 4: {
                threshold = 460;
                break;
            }
            case 5: {
                threshold = 532;
                break;
            }
            case 6: {
                threshold = 600;
                break;
            }
            case 7: {
                threshold = 800;
                break;
            }
        }
        // Health at or below one, two, three or four thresholds shows 5, 3, 2 or 1 icons, and
        // anything higher shows none. In phase 0 (threshold 200), 700 health shows 1 icon, 350
        // shows 3 and 150 shows all five.
        if (health <= threshold) {
            slots = hudSlots.length;
        } else if (health <= (threshold << 1)) {
            slots = 3;
        } else if (health <= (threshold * 3)) {
            slots = 2;
        } else if (health <= (threshold << 2)) {
            slots = 1;
        }
        // Phase 3 shows no fire icons; its health is the sum of segments 0 and 1.
        if (phase != 3) {
            layoutHud();
            for (int i = 0; i < slots; i++) {
                // fireImage holds two frames side by side, and each slot's toggling frame picks
                // the half.
                GameCanvas.drawClipped(g, GameImages.getInstance().fireImage, GameImages.getInstance().fireImage.getWidth() / 2 * hudSlots[i][2], 0, GameImages.getInstance().fireImage.getWidth() / 2,
                        GameImages.getInstance().fireImage.getHeight(), hudSlots[i][0], hudSlots[i][1]);
            }
        }
    }

    /**
     * Phase 0 timeline, looping from tick 276 back to 36. It runs a slide-in, enemy waves
     * separated by short bobs, and a closing burst of homing shots with the overlay shown.
     */
    private void updatePhase0() {
        // Ticks 0 to 27 slide left 3 pixels a tick, 84 pixels in all. Ticks 28 to 35 wait.
        if (tick <= 27) {
            move(-3, 0);
        } else if (tick > 35) {
            if (tick <= 60) {
                // Enemy pairs at column 16, rows 14 and 2, on ticks 40, 45, 50, 55 and 60: five
                // pairs.
                if ((tick % 5) == 0) {
                    GameWorld.getInstance().enemies[GameWorld.getInstance().enemyIndex].init(1, 30, 16, 14, 2, 0, 0, 0, 0, 0);
                    GameWorld.getInstance().nextEnemy();
                    GameWorld.getInstance().enemies[GameWorld.getInstance().enemyIndex].init(1, 31, 16, 2, 2, 0, 0, 0, 0, 0);
                    GameWorld.getInstance().nextEnemy();
                }
            } else if (tick <= 70) {
                // Ticks 61 to 80 move up 30 pixels and back down, which nets to zero.
                move(0, -3);
            } else if (tick <= 80) {
                move(0, 3);
            } else if (tick > 85) {
                if (tick <= 100) {
                    // Single enemies at 90, 95 and 100, from column 8, row 8.
                    if ((tick % 5) == 0) {
                        GameWorld.getInstance().enemies[GameWorld.getInstance().enemyIndex].init(4, 22, 8, 8, 2, 0, 0, 0, 0, 0);
                        GameWorld.getInstance().nextEnemy();
                    }
                } else if (tick <= 110) {
                    // Ticks 101 to 120 move down 30 pixels and back up.
                    move(0, 3);
                } else if (tick <= 120) {
                    move(0, -3);
                } else if (tick <= 155) {
                    // Every 7 ticks in 121 to 155 (126 to 154, five enemies) from column 16, row
                    // 0; the block at 191 to 225 sends five more (196 to 224) from row 16.
                    if ((tick % 7) == 0) {
                        GameWorld.getInstance().enemies[GameWorld.getInstance().enemyIndex].init(5, 20, 16, 0, 2, 0, 20, 2, 10, 10);
                        GameWorld.getInstance().nextEnemy();
                    }
                } else if (tick > 190) {
                    if (tick <= 225) {
                        if ((tick % 7) == 0) {
                            GameWorld.getInstance().enemies[GameWorld.getInstance().enemyIndex].init(5, 21, 16, 16, 2, 0, 20, 2, 10, 10);
                            GameWorld.getInstance().nextEnemy();
                        }
                    } else if (tick > 265) {
                        if (tick <= 275) {
                            // Ticks 266 to 275 show the overlay and fire homing shots at 270 and
                            // 275, from an eighth of the way into the body.
                            animFrame = 1;
                            if ((tick % 5) == 0) {
                                sprites[nextSprite].initHoming(15, posX + (width >> 3), posY + (height >> 3), GameWorld.getInstance().player);
                                advanceBullet();
                            }
                        } else {
                            animFrame = 0;
                            // Tick 276 hides the overlay and jumps to 35 (36 after the increment),
                            // restarting the enemy waves without the slide-in.
                            tick = 35;
                        }
                    }
                }
            }
        }
    }

    /**
     * Phase 7 timeline, looping from tick 431 back to 64. It runs a slide-in, a diamond sweep,
     * homing shots from the chain's end and several enemy waves, while the chain swings and the
     * body animates on every tick.
     */
    private void updatePhase7() {
        // Ticks 0 to 58 slide left 2 pixels a tick, 118 pixels in all, bringing the body in from a
        // full width past the edge. Ticks 59 to 85 wait.
        if (tick <= 58) {
            move(-2, 0);
        } else if (tick > 85) {
            if (tick <= 95) {
                // Four 10-tick legs of 3 pixels across and 4 down or up form a diamond whose steps
                // sum to zero.
                move(-3, 4);
            } else if (tick <= 105) {
                move(-3, -4);
            } else if (tick <= 115) {
                move(3, -4);
            } else if (tick <= 125) {
                move(3, 4);
            } else if (tick > 155) {
                if (tick <= 250) {
                    // Homing shots from the chain's end link, segments[0], at 160, 180, 200, 220
                    // and 240.
                    if ((tick % 20) == 0) {
                        sprites[nextSprite].initHoming(17, segments[0].posX, segments[0].posY, GameWorld.getInstance().player);
                        advanceBullet();
                    }
                } else if (tick <= 285) {
                    if ((tick % 5) == 0) {
                        // Enemy pairs every 5 ticks: seven at 255 to 285, seven of another kind at
                        // 305 to 335, then five every 10 ticks at 360 to 400. All come from column
                        // 16, on rows 14 and 2, or rows 13 and 2 for the last group.
                        GameWorld.getInstance().enemies[GameWorld.getInstance().enemyIndex].init(1, 30, 16, 14, 2, 0, 0, 0, 0, 0);
                        GameWorld.getInstance().nextEnemy();
                        GameWorld.getInstance().enemies[GameWorld.getInstance().enemyIndex].init(1, 31, 16, 2, 2, 0, 0, 0, 0, 0);
                        GameWorld.getInstance().nextEnemy();
                    }
                } else if (tick > 300) {
                    if (tick <= 335) {
                        if ((tick % 5) == 0) {
                            GameWorld.getInstance().enemies[GameWorld.getInstance().enemyIndex].init(4, 33, 16, 14, 2, 0, 0, 0, 0, 0);
                            GameWorld.getInstance().nextEnemy();
                            GameWorld.getInstance().enemies[GameWorld.getInstance().enemyIndex].init(4, 32, 16, 2, 2, 0, 0, 0, 0, 0);
                            GameWorld.getInstance().nextEnemy();
                        }
                    } else if (tick > 350) {
                        if (tick <= 400) {
                            if ((tick % 10) == 0) {
                                GameWorld.getInstance().enemies[GameWorld.getInstance().enemyIndex].init(5, 10, 16, 13, 0, 0, 0, 0, 0, 0);
                                GameWorld.getInstance().nextEnemy();
                                GameWorld.getInstance().enemies[GameWorld.getInstance().enemyIndex].init(5, 10, 16, 2, 0, 0, 0, 0, 0, 0);
                                GameWorld.getInstance().nextEnemy();
                            }
                        } else if (tick > 429) {
                            if (tick == 430) {
                                // Tick 430 sends ten enemies at once, at columns 1, 4, 7, 10 and
                                // 13 on rows 14 and 2.
                                GameWorld.getInstance().enemies[GameWorld.getInstance().enemyIndex].init(1, 6, 1, 14, 0, 10, 0, 0, 0, 0);
                                GameWorld.getInstance().nextEnemy();
                                GameWorld.getInstance().enemies[GameWorld.getInstance().enemyIndex].init(1, 6, 4, 14, 0, 10, 0, 0, 0, 0);
                                GameWorld.getInstance().nextEnemy();
                                GameWorld.getInstance().enemies[GameWorld.getInstance().enemyIndex].init(1, 6, 7, 14, 0, 10, 0, 0, 0, 0);
                                GameWorld.getInstance().nextEnemy();
                                GameWorld.getInstance().enemies[GameWorld.getInstance().enemyIndex].init(1, 6, 10, 14, 0, 10, 0, 0, 0, 0);
                                GameWorld.getInstance().nextEnemy();
                                GameWorld.getInstance().enemies[GameWorld.getInstance().enemyIndex].init(1, 6, 13, 14, 0, 10, 0, 0, 0, 0);
                                GameWorld.getInstance().nextEnemy();
                                GameWorld.getInstance().enemies[GameWorld.getInstance().enemyIndex].init(1, 6, 1, 2, 0, 10, 0, 0, 0, 0);
                                GameWorld.getInstance().nextEnemy();
                                GameWorld.getInstance().enemies[GameWorld.getInstance().enemyIndex].init(1, 6, 4, 2, 0, 10, 0, 0, 0, 0);
                                GameWorld.getInstance().nextEnemy();
                                GameWorld.getInstance().enemies[GameWorld.getInstance().enemyIndex].init(1, 6, 7, 2, 0, 10, 0, 0, 0, 0);
                                GameWorld.getInstance().nextEnemy();
                                GameWorld.getInstance().enemies[GameWorld.getInstance().enemyIndex].init(1, 6, 10, 2, 0, 10, 0, 0, 0, 0);
                                GameWorld.getInstance().nextEnemy();
                                GameWorld.getInstance().enemies[GameWorld.getInstance().enemyIndex].init(1, 6, 13, 2, 0, 10, 0, 0, 0, 0);
                                GameWorld.getInstance().nextEnemy();
                            } else {
                                // Jumping back to 63 (64 after update's increment) skips the
                                // slide-in and lands inside the pause before tick 86. Each loop
                                // then covers ticks 64..431.
                                tick = 63;
                            }
                        }
                    }
                }
            }
        }
        // The chain is placed again from posX and posY on every tick, so it follows the body's
        // moves without being moved itself.
        animateChain(0, 0, frame);
        // The pose advances every third tick through 1 to 32 and wraps to 1, a full swing every 96
        // ticks.
        if ((tick % 3) == 0) {
            frame++;
            if (frame >= 33) {
                frame = 1;
            }
        }
        // The body frame cycles 0, 1, 2 every fourth tick, through the three rows of stageLayerC.
        if ((tick % 4) == 0) {
            animFrame++;
            if (animFrame > 2) {
                animFrame = 0;
            }
        }
    }

    /**
     * Links are drawn before the body, so the body covers the chain wherever they overlap.
     */
    private void drawRing(Graphics g) {
        if (active) {
            for (int i = 0; i < segments.length; i++) {
                segments[i].draw(g);
            }
            GameCanvas.drawClipped(g, GameImages.getInstance().stageLayerC, 0, height * animFrame, width, height, posX, posY);
        }
    }

    /**
     * Phase 5 timeline, looping from tick 420 back to 41. It runs a blink-in, a lunge, three enemy
     * waves each preceded by a flicker, and a rectangular sweep with downward shots; pattern
     * toggles throughout.
     */
    private void updatePhase5() {
        // Ticks 0 to 19 blink, showing the boss on even ticks; tick 20 leaves it shown. Ticks 21
        // to 50 wait.
        if (tick <= 19) {
            if ((tick % 2) == 0) {
                visible = true;
            } else {
                visible = false;
            }
        } else if (tick <= 20) {
            visible = true;
        } else if (tick > 50) {
            if (tick <= 60) {
                // Ticks 51 to 60 lunge 100 pixels left, and ticks 61 to 85 return 100 pixels at 4
                // a tick.
                move(-10, 0);
            } else if (tick <= 85) {
                move(4, 0);
            } else if (tick > 120) {
                if (tick <= 129) {
                    // Each wave flickers animFrame for 9 ticks (121 to 129), then launches four
                    // enemies at column 15, rows 2, 5, 10 and 13, on tick 130. The waves at 200
                    // and 260 repeat this with other arguments.
                    if ((tick % 2) == 0) {
                        animFrame = 1;
                    } else {
                        animFrame = 0;
                    }
                } else if (tick == 130) {
                    animFrame = 0;
                    GameWorld.getInstance().enemies[GameWorld.getInstance().enemyIndex].init(8, 10, 15, 2, -2, 0, 60, 0, 0, 0);
                    GameWorld.getInstance().nextEnemy();
                    GameWorld.getInstance().enemies[GameWorld.getInstance().enemyIndex].init(8, 10, 15, 5, -2, 0, 60, 0, 0, 0);
                    GameWorld.getInstance().nextEnemy();
                    GameWorld.getInstance().enemies[GameWorld.getInstance().enemyIndex].init(8, 10, 15, 10, -2, 0, 60, 0, 0, 0);
                    GameWorld.getInstance().nextEnemy();
                    GameWorld.getInstance().enemies[GameWorld.getInstance().enemyIndex].init(8, 10, 15, 13, -2, 0, 60, 0, 0, 0);
                    GameWorld.getInstance().nextEnemy();
                } else if (tick > 190) {
                    if (tick <= 199) {
                        if ((tick % 2) == 0) {
                            animFrame = 1;
                        } else {
                            animFrame = 0;
                        }
                    } else if (tick == 200) {
                        animFrame = 0;
                        GameWorld.getInstance().enemies[GameWorld.getInstance().enemyIndex].init(8, 10, 15, 2, -2, 0, 50, 3, 9, 9);
                        GameWorld.getInstance().nextEnemy();
                        GameWorld.getInstance().enemies[GameWorld.getInstance().enemyIndex].init(8, 10, 15, 5, -2, 0, 50, 3, 9, 9);
                        GameWorld.getInstance().nextEnemy();
                        GameWorld.getInstance().enemies[GameWorld.getInstance().enemyIndex].init(8, 10, 15, 10, -2, 0, 50, 3, 9, 9);
                        GameWorld.getInstance().nextEnemy();
                        GameWorld.getInstance().enemies[GameWorld.getInstance().enemyIndex].init(8, 10, 15, 13, -2, 0, 50, 3, 9, 9);
                        GameWorld.getInstance().nextEnemy();
                    } else if (tick > 250) {
                        if (tick <= 259) {
                            if ((tick % 2) == 0) {
                                animFrame = 1;
                            } else {
                                animFrame = 0;
                            }
                        } else if (tick == 260) {
                            animFrame = 0;
                            GameWorld.getInstance().enemies[GameWorld.getInstance().enemyIndex].init(4, 10, 15, 2, 0, 0, 0, 3, 9, 9);
                            GameWorld.getInstance().nextEnemy();
                            GameWorld.getInstance().enemies[GameWorld.getInstance().enemyIndex].init(4, 10, 15, 5, 0, 0, 0, 3, 9, 9);
                            GameWorld.getInstance().nextEnemy();
                            GameWorld.getInstance().enemies[GameWorld.getInstance().enemyIndex].init(4, 10, 15, 10, 0, 0, 0, 3, 9, 9);
                            GameWorld.getInstance().nextEnemy();
                            GameWorld.getInstance().enemies[GameWorld.getInstance().enemyIndex].init(4, 10, 15, 13, 0, 0, 0, 3, 9, 9);
                            GameWorld.getInstance().nextEnemy();
                        } else if (tick > 320) {
                            if (tick <= 340) {
                                // Ticks 321 to 400 trace a rectangle: up 60, left 120, right 120
                                // and down 60. One pattern-15 bullet fires from the bottom centre
                                // at 345, 350, 355 and 360.
                                move(0, -3);
                            } else if (tick <= 360) {
                                move(-6, 0);
                                if ((tick % 5) == 0) {
                                    sprites[nextSprite].initPattern(15, posX + (width >> 1), posY + height, 15);
                                    advanceBullet();
                                }
                            } else if (tick <= 380) {
                                move(6, 0);
                            } else if (tick <= 400) {
                                move(0, 3);
                            } else if (tick == 420) {
                                tick = 40;
                            }
                        }
                    }
                }
            }
        }
        // pattern toggles between 0 and 1 every third tick, and drawPair uses it to pick
        // stageLayerB's half-frame.
        if ((tick % 3) == 0) {
            pattern++;
            if (pattern > 1) {
                pattern = 0;
            }
        }
    }

    /**
     * The upper part is row animFrame of stageLayerA's two frames, drawn its own half-height above
     * posY and 5 pixels right. The lower part is row pattern of stageLayerB's two frames, drawn at
     * (posX, posY). Nothing is drawn while visible is false, which produces the blink-in.
     */
    private void drawPair(Graphics g) {
        if (active) {
            if (visible) {
                GameCanvas.drawClipped(g, GameImages.getInstance().stageLayerA, 0, animFrame * (GameImages.getInstance().stageLayerA.getHeight() >> 1), GameImages.getInstance().stageLayerA.getWidth(), GameImages.getInstance().stageLayerA.getHeight() >> 1, posX + 5, posY - (GameImages.getInstance().stageLayerA.getHeight() >> 1));
                GameCanvas.drawClipped(g, GameImages.getInstance().stageLayerB, 0, pattern * (GameImages.getInstance().stageLayerB.getHeight() >> 1), GameImages.getInstance().stageLayerB.getWidth(), GameImages.getInstance().stageLayerB.getHeight() >> 1, posX, posY);
            }
        }
    }

    /**
     * Fills the six {column, row} cells for the current pattern, 0 to 4; any other value leaves
     * the previous cells. Cells 0 and 1 place segments 0 and 1 by setPosition, and cells 2 to 5
     * are passed to the other pieces' init. With unit 16, pattern 0's cell (12, 6) puts segment 0
     * at (192, clipTop + 96).
     */
    private void loadFormation() {
        switch (pattern) {
            case 0: {
                formation[0][0] = 12;
                formation[0][1] = 6;
                formation[1][0] = 12;
                formation[1][1] = 8;
                formation[2][0] = 4;
                formation[2][1] = 2;
                formation[3][0] = 4;
                formation[3][1] = 12;
                formation[4][0] = 8;
                formation[4][1] = 6;
                formation[5][0] = 8;
                formation[5][1] = 8;
                break;
            }
            case 1: {
                formation[0][0] = 6;
                formation[0][1] = 8;
                formation[1][0] = 8;
                formation[1][1] = 8;
                formation[2][0] = 6;
                formation[2][1] = 6;
                formation[3][0] = 4;
                formation[3][1] = 8;
                formation[4][0] = 10;
                formation[4][1] = 8;
                formation[5][0] = 8;
                formation[5][1] = 10;
                break;
            }
            case 2: {
                formation[0][0] = 12;
                formation[0][1] = 4;
                formation[1][0] = 12;
                formation[1][1] = 10;
                formation[2][0] = 8;
                formation[2][1] = 2;
                formation[3][0] = 8;
                formation[3][1] = 4;
                formation[4][0] = 8;
                formation[4][1] = 10;
                formation[5][0] = 8;
                formation[5][1] = 12;
                break;
            }
            case 3: {
                formation[0][0] = 10;
                formation[0][1] = 2;
                formation[1][0] = 10;
                formation[1][1] = 12;
                formation[2][0] = 4;
                formation[2][1] = 4;
                formation[3][0] = 4;
                formation[3][1] = 10;
                formation[4][0] = 8;
                formation[4][1] = 4;
                formation[5][0] = 8;
                formation[5][1] = 10;
                break;
            }
            case 4: {
                formation[0][0] = 6;
                formation[0][1] = 6;
                formation[1][0] = 10;
                formation[1][1] = 8;
                formation[2][0] = 12;
                formation[2][1] = 2;
                formation[3][0] = 12;
                formation[3][1] = 4;
                formation[4][0] = 12;
                formation[4][1] = 10;
                formation[5][0] = 12;
                formation[5][1] = 12;
                break;
            }
        }
    }

    /**
     * Phase 2 timeline, looping from tick 581 back to 30. It runs a slide-in, a four-leg sweep,
     * six enemy waves that are cleared between waves while the tower bobs, then a lunge with
     * eight-way volleys.
     */
    private void updatePhase2() {
        // animFrame is set back to 0 every tick, so the overlay shows only on the odd ticks of
        // each flicker window.
        animFrame = 0;
        // Ticks 0 to 25 slide left 2 pixels a tick, 52 pixels in all. Ticks 26 to 40 wait.
        if (tick <= 25) {
            move(-2, 0);
        } else if (tick > 40) {
            if (tick <= 55) {
                // Four 15-tick legs: (-6, -6), (0, 6), (6, -6) and (0, 6). They sum to zero on
                // both axes.
                move(-6, -6);
            } else if (tick <= 70) {
                move(0, 6);
            } else if (tick <= 85) {
                move(6, -6);
            } else if (tick <= 100) {
                move(0, 6);
            } else if (tick > 110) {
                if (tick <= 120) {
                    // Each wave flickers for 10 ticks and then launches: four at row 2 on 121,
                    // four at row 14 on 161, both rows on 201, three on 241, three on 321 and five
                    // on 401.
                    if ((tick % 2) == 0) {
                        animFrame = 0;
                    } else {
                        animFrame = 1;
                    }
                } else if (tick == 121) {
                    GameWorld.getInstance().enemies[GameWorld.getInstance().enemyIndex].init(10, 0, 1, 2, 0, 0, 20, 1, 10, 10);
                    GameWorld.getInstance().nextEnemy();
                    GameWorld.getInstance().enemies[GameWorld.getInstance().enemyIndex].init(10, 0, 5, 2, 0, 0, 20, 1, 10, 10);
                    GameWorld.getInstance().nextEnemy();
                    GameWorld.getInstance().enemies[GameWorld.getInstance().enemyIndex].init(10, 0, 9, 2, 0, 0, 20, 1, 10, 10);
                    GameWorld.getInstance().nextEnemy();
                    GameWorld.getInstance().enemies[GameWorld.getInstance().enemyIndex].init(10, 0, 13, 2, 0, 0, 20, 1, 10, 10);
                    GameWorld.getInstance().nextEnemy();
                } else if (tick > 139) {
                    if (tick == 140) {
                        // All world enemies are hidden at 140, 180, 220, 300, 380 and 460,
                        // clearing the previous volley.
                        int i = 0;
                        while (i < GameWorld.getInstance().enemies.length) {
                            GameWorld.getInstance().enemies[i].visible = false;
                            i++;
                        }
                    } else if (tick > 150) {
                        if (tick <= 160) {
                            if ((tick % 2) == 0) {
                                animFrame = 0;
                            } else {
                                animFrame = 1;
                            }
                        } else if (tick == 161) {
                            GameWorld.getInstance().enemies[GameWorld.getInstance().enemyIndex].init(101, 0, 1, 14, 0, 0, 20, 1, 10, 10);
                            GameWorld.getInstance().nextEnemy();
                            GameWorld.getInstance().enemies[GameWorld.getInstance().enemyIndex].init(101, 0, 5, 14, 0, 0, 20, 1, 10, 10);
                            GameWorld.getInstance().nextEnemy();
                            GameWorld.getInstance().enemies[GameWorld.getInstance().enemyIndex].init(101, 0, 9, 14, 0, 0, 20, 1, 10, 10);
                            GameWorld.getInstance().nextEnemy();
                            GameWorld.getInstance().enemies[GameWorld.getInstance().enemyIndex].init(101, 0, 13, 14, 0, 0, 20, 1, 10, 10);
                            GameWorld.getInstance().nextEnemy();
                        } else if (tick > 179) {
                            if (tick == 180) {
                                int i = 0;
                                while (i < GameWorld.getInstance().enemies.length) {
                                    GameWorld.getInstance().enemies[i].visible = false;
                                    i++;
                                }
                            } else if (tick > 190) {
                                if (tick <= 200) {
                                    if ((tick % 2) == 0) {
                                        animFrame = 0;
                                    } else {
                                        animFrame = 1;
                                    }
                                } else if (tick == 201) {
                                    GameWorld.getInstance().enemies[GameWorld.getInstance().enemyIndex].init(10, 0, 1, 2, 0, 0, 20, 1, 10, 10);
                                    GameWorld.getInstance().nextEnemy();
                                    GameWorld.getInstance().enemies[GameWorld.getInstance().enemyIndex].init(10, 0, 5, 2, 0, 0, 20, 1, 10, 10);
                                    GameWorld.getInstance().nextEnemy();
                                    GameWorld.getInstance().enemies[GameWorld.getInstance().enemyIndex].init(10, 0, 9, 2, 0, 0, 20, 1, 10, 10);
                                    GameWorld.getInstance().nextEnemy();
                                    GameWorld.getInstance().enemies[GameWorld.getInstance().enemyIndex].init(10, 0, 13, 2, 0, 0, 20, 1, 10, 10);
                                    GameWorld.getInstance().nextEnemy();
                                    GameWorld.getInstance().enemies[GameWorld.getInstance().enemyIndex].init(101, 0, 1, 14, 0, 0, 20, 1, 10, 10);
                                    GameWorld.getInstance().nextEnemy();
                                    GameWorld.getInstance().enemies[GameWorld.getInstance().enemyIndex].init(101, 0, 5, 14, 0, 0, 20, 1, 10, 10);
                                    GameWorld.getInstance().nextEnemy();
                                    GameWorld.getInstance().enemies[GameWorld.getInstance().enemyIndex].init(101, 0, 9, 14, 0, 0, 20, 1, 10, 10);
                                    GameWorld.getInstance().nextEnemy();
                                    GameWorld.getInstance().enemies[GameWorld.getInstance().enemyIndex].init(101, 0, 13, 14, 0, 0, 20, 1, 10, 10);
                                    GameWorld.getInstance().nextEnemy();
                                } else if (tick > 219) {
                                    if (tick == 220) {
                                        int i = 0;
                                        while (i < GameWorld.getInstance().enemies.length) {
                                            GameWorld.getInstance().enemies[i].visible = false;
                                            i++;
                                        }
                                    } else if (tick > 230) {
                                        if (tick <= 240) {
                                            if ((tick % 2) == 0) {
                                                animFrame = 0;
                                            } else {
                                                animFrame = 1;
                                            }
                                        } else if (tick == 241) {
                                            GameWorld.getInstance().enemies[GameWorld.getInstance().enemyIndex].init(11, 10, 1, 2, 0, 0, 60, 1, 10, 10);
                                            GameWorld.getInstance().nextEnemy();
                                            GameWorld.getInstance().enemies[GameWorld.getInstance().enemyIndex].init(11, 10, 7, 2, 0, 0, 60, 1, 10, 10);
                                            GameWorld.getInstance().nextEnemy();
                                            GameWorld.getInstance().enemies[GameWorld.getInstance().enemyIndex].init(11, 10, 13, 2, 0, 0, 60, 1, 10, 10);
                                            GameWorld.getInstance().nextEnemy();
                                        } else if (tick > 299) {
                                            if (tick == 300) {
                                                int i = 0;
                                                while (i < GameWorld.getInstance().enemies.length) {
                                                    GameWorld.getInstance().enemies[i].visible = false;
                                                    i++;
                                                }
                                            } else if (tick > 310) {
                                                if (tick <= 320) {
                                                    if ((tick % 2) == 0) {
                                                        animFrame = 0;
                                                    } else {
                                                        animFrame = 1;
                                                    }
                                                } else if (tick == 321) {
                                                    GameWorld.getInstance().enemies[GameWorld.getInstance().enemyIndex].init(11, 10, 1, 2, 0, 0, 60, 1, 10, 10);
                                                    GameWorld.getInstance().nextEnemy();
                                                    GameWorld.getInstance().enemies[GameWorld.getInstance().enemyIndex].init(11, 10, 3, 2, 0, 0, 60, 1, 10, 10);
                                                    GameWorld.getInstance().nextEnemy();
                                                    GameWorld.getInstance().enemies[GameWorld.getInstance().enemyIndex].init(11, 10, 5, 2, 0, 0, 60, 1, 10, 10);
                                                    GameWorld.getInstance().nextEnemy();
                                                } else if (tick == 379) {
                                                } else if (tick == 380) {
                                                    int i = 0;
                                                    while (i < GameWorld.getInstance().enemies.length) {
                                                        GameWorld.getInstance().enemies[i].visible = false;
                                                        i++;
                                                    }
                                                } else if (tick > 390) {
                                                    if (tick <= 400) {
                                                        if ((tick % 2) == 0) {
                                                            animFrame = 0;
                                                        } else {
                                                            animFrame = 1;
                                                        }
                                                    } else if (tick == 401) {
                                                        GameWorld.getInstance().enemies[GameWorld.getInstance().enemyIndex].init(11, 10, 1, 2, 0, 0, 60, 1, 10, 10);
                                                        GameWorld.getInstance().nextEnemy();
                                                        GameWorld.getInstance().enemies[GameWorld.getInstance().enemyIndex].init(11, 10, 3, 2, 0, 0, 60, 1, 10, 10);
                                                        GameWorld.getInstance().nextEnemy();
                                                        GameWorld.getInstance().enemies[GameWorld.getInstance().enemyIndex].init(11, 10, 5, 2, 0, 0, 60, 1, 10, 10);
                                                        GameWorld.getInstance().nextEnemy();
                                                        GameWorld.getInstance().enemies[GameWorld.getInstance().enemyIndex].init(11, 10, 7, 2, 0, 0, 60, 1, 10, 10);
                                                        GameWorld.getInstance().nextEnemy();
                                                        GameWorld.getInstance().enemies[GameWorld.getInstance().enemyIndex].init(11, 10, 9, 2, 0, 0, 60, 1, 10, 10);
                                                        GameWorld.getInstance().nextEnemy();
                                                    } else if (tick == 459) {
                                                    } else if (tick == 460) {
                                                        int i = 0;
                                                        while (i < GameWorld.getInstance().enemies.length) {
                                                            GameWorld.getInstance().enemies[i].visible = false;
                                                            i++;
                                                        }
                                                        // direction is set back to 2 at 460, so the bob in
                                                        // the next loop starts the same way whatever state
                                                        // this one ended in.
                                                        direction = 2;
                                                    } else if (tick <= 490) {
                                                        // Ticks 461 to 490 pull the tower up 2 pixels a tick
                                                        // while it sits lower than centerY. It is not pushed
                                                        // down if it is above.
                                                        if (posY > GameCanvas.centerY) {
                                                            move(0, -2);
                                                        }
                                                    } else if (tick <= 500) {
                                                        // Ticks 491 to 500 move 50 pixels up and left, and
                                                        // ticks 571 to 580 undo that. Between them, the
                                                        // multiples of 19 in 501 to 560 (513, 532 and 551)
                                                        // fire eight-way volleys from the centre.
                                                        move(-5, -5);
                                                    } else if (tick <= 560) {
                                                        if ((tick % 19) == 0) {
                                                            sprites[nextSprite].initPattern(15, posX + (width >> 1), posY + (height >> 1), 11);
                                                            advanceBullet();
                                                            sprites[nextSprite].initPattern(15, posX + (width >> 1), posY + (height >> 1), 12);
                                                            advanceBullet();
                                                            sprites[nextSprite].initPattern(15, posX + (width >> 1), posY + (height >> 1), 13);
                                                            advanceBullet();
                                                            sprites[nextSprite].initPattern(15, posX + (width >> 1), posY + (height >> 1), 14);
                                                            advanceBullet();
                                                            sprites[nextSprite].initPattern(15, posX + (width >> 1), posY + (height >> 1), 15);
                                                            advanceBullet();
                                                            sprites[nextSprite].initPattern(15, posX + (width >> 1), posY + (height >> 1), 16);
                                                            advanceBullet();
                                                            sprites[nextSprite].initPattern(15, posX + (width >> 1), posY + (height >> 1), 17);
                                                            advanceBullet();
                                                            sprites[nextSprite].initPattern(15, posX + (width >> 1), posY + (height >> 1), 18);
                                                            advanceBullet();
                                                        }
                                                    } else if (tick > 570) {
                                                        if (tick <= 580) {
                                                            move(5, 5);
                                                        } else {
                                                            // Tick 581 jumps to 29 (30 after the increment),
                                                            // rerunning the sweep and the waves without the
                                                            // slide-in.
                                                            tick = 29;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // The bob runs across the wave section, ticks 111 to 459. direction flips on each multiple
        // of 5, so the tower moves 2 pixels a tick and changes direction every 5 ticks.
        if ((tick > 110) && (tick < 460)) {
            if ((tick % 5) == 0) {
                direction = -direction;
            }
            move(0, direction);
        }
    }

    /**
     * Same layering as drawHead: the base image at (posX, posY), with stage3LayerA drawn 5 pixels
     * in on frames where animFrame is 1.
     */
    private void drawTower(Graphics g) {
        if (active) {
            g.drawImage(GameImages.getInstance().stage3LayerB, posX, posY, 20);
            if (animFrame == 1) {
                g.drawImage(GameImages.getInstance().stage3LayerA, posX + 5, posY, 20);
            }
        }
    }

    /**
     * Phase 3 first slides the board in, then repeats a 90-tick cycle of formations. It takes its
     * health from segments 0 and 1 on every tick and can start the exit from inside update.
     */
    private void updatePhase3() {
        // Until posX reaches 0, the board slides in half a unit a tick, and the last step moves by
        // exactly posX so it lands on 0. With clipRight 240 and unit 16, that is 30 steps of 8.
        if (posX <= 0) {
            // Once in place, the board runs a 90-tick cycle. Pieces appear at 30, change frame at
            // 50 and, if still alive, fire at 65; at 90 everything hides, pattern advances through
            // 0 to 4 and the cycle restarts at tick 0.
            if (tick == 30) {
                // Segments 0 and 1 are moved and shown here but not initialised again, so the
                // damage they have taken carries over into the next cycle.
                segments[0].updateFrameForHealth(4);
                segments[1].updateFrameForHealth(4);
                segments[0].setPosition(GameCanvas.unit * formation[0][0], GameCanvas.clipTop + (GameCanvas.unit * formation[0][1]));
                segments[1].setPosition(GameCanvas.unit * formation[1][0], GameCanvas.clipTop + (GameCanvas.unit * formation[1][1]));
                segments[0].visible = true;
                segments[1].visible = true;
                int i = 2;
                while (i < 6) {
                    // Pieces 2 to 5 are initialised again every cycle, at formation cells given in
                    // grid units, and start on frame 3.
                    segments[i].init(21, 0, formation[i][0], formation[i][1], 0, 0, 0, 0, 0, 0);
                    segments[i].frame = 3;
                    i++;
                }
            } else if (tick == 50) {
                segments[2].frame = 2;
                segments[3].frame = 2;
                segments[4].frame = 2;
                segments[5].frame = 2;
            } else if (tick == 65) {
                int i = 2;
                while (i < 6) {
                    // A piece whose health is 0 or less does not fire.
                    if (segments[i].health > 0) {
                        sprites[nextSprite].initHoming(15, segments[i].getCenterX(), segments[i].getCenterY(), GameWorld.getInstance().player);
                        advanceBullet();
                    }
                    i++;
                }
            } else if (tick == 90) {
                segments[0].visible = false;
                segments[1].visible = false;
                int i = 2;
                while (i < 6) {
                    segments[i].hide();
                    segments[i].stop();
                    i++;
                }
                pattern++;
                if (pattern > 4) {
                    pattern = 0;
                }
                loadFormation();
                tick = 0;
            }
            // The board's health is the sum of segments 0 and 1. damage(0) leaves health as it is
            // but starts the exit when that sum is 0 or below.
            health = segments[0].health + segments[1].health;
            damage(0);
            // An exit started here, inside update, would meet its closing tick++ and skip exit
            // tick 0; -1 brings it to 0.
            if (exiting) {
                tick = -1;
            }
            // Only pieces flagged dying are stepped here.
            int i = 0;
            while (i < 6) {
                if (segments[i].dying) {
                    segments[i].update();
                }
                i++;
            }
            // From tick 50 of each cycle, segments 0 and 1 get updateFrameForHealth(0) on every
            // tick.
            if (tick >= 50) {
                segments[0].updateFrameForHealth(0);
                segments[1].updateFrameForHealth(0);
            }
            return;
        } else if (posX < (GameCanvas.unit >> 1)) {
            move(-posX, 0);
        } else {
            move(-(GameCanvas.unit >> 1), 0);
        }
        // Reaching posX 0 restarts the timeline at 0 (1 after update's increment), so the first
        // cycle's ticks count from arrival.
        if (posX == 0) {
            tick = 0;
        }
    }

    /**
     * Board tiles are drawn first, then all ten segments over them; hidden segments are left to
     * their own draw.
     */
    private void drawBoard(Graphics g) {
        if (active) {
            drawTiles(g);
            for (int i = 0; i < segments.length; i++) {
                segments[i].draw(g);
            }
        }
    }

    /**
     * stage4LayerB holds eight border tiles side by side, and the board is an 8 by 8 grid with
     * cells two units wide. Frame 0 goes at the top-left cell, 1 across the top, 2 at the
     * top-right, frames 3 to 5 the same along the bottom row 14 units down, and 6 and 7 down the
     * left and right columns.
     */
    private void drawTiles(Graphics g) {
        int tw = GameImages.getInstance().stage4LayerB.getWidth() / 8;
        int th = GameImages.getInstance().stage4LayerB.getHeight();
        GameCanvas.drawClipped(g, GameImages.getInstance().stage4LayerB, 0, 0, tw, th, posX, posY);
        // The top-edge tiles fill columns 1 to 6. With unit 16, cells are 32 pixels apart, so the
        // top-right corner tile lands at posX + 224.
        for (int i = 1; i < 7; i++) {
            GameCanvas.drawClipped(g, GameImages.getInstance().stage4LayerB, tw, 0, tw, th, posX + (i * (GameCanvas.unit << 1)), posY);
        }
        GameCanvas.drawClipped(g, GameImages.getInstance().stage4LayerB, tw * 2, 0, tw, th, posX + (7 * (GameCanvas.unit << 1)), posY);
        GameCanvas.drawClipped(g, GameImages.getInstance().stage4LayerB, tw * 3, 0, tw, th, posX, posY + (GameCanvas.unit * 14));
        for (int i = 1; i < 7; i++) {
            GameCanvas.drawClipped(g, GameImages.getInstance().stage4LayerB, tw * 4, 0, tw, th, posX + (i * (GameCanvas.unit << 1)), posY + (GameCanvas.unit * 14));
        }
        GameCanvas.drawClipped(g, GameImages.getInstance().stage4LayerB, tw * 5, 0, tw, th, posX + (7 * (GameCanvas.unit << 1)), posY + (GameCanvas.unit * 14));
        for (int i = 1; i < 7; i++) {
            GameCanvas.drawClipped(g, GameImages.getInstance().stage4LayerB, tw * 6, 0, tw, th, posX, posY + (i * (GameCanvas.unit << 1)));
            GameCanvas.drawClipped(g, GameImages.getInstance().stage4LayerB, tw * 7, 0, tw, th, posX + (14 * GameCanvas.unit), posY + (i * (GameCanvas.unit << 1)));
        }
        // The inner 6 by 6 cells use stage4LayerA's first two frames.
        int tw2 = GameImages.getInstance().stage4LayerA.getWidth() / 8;
        int th2 = GameImages.getInstance().stage4LayerA.getHeight();
        // Checkerboard: odd rows start with the first tile, even rows with the second.
        for (int i = 1; i < 7; i++) {
            boolean lightTile = true;
            if ((i % 2) == 0) {
                lightTile = false;
            }
            int j = 1;
            while (j < 7) {
                if (lightTile) {
                    GameCanvas.drawClipped(g, GameImages.getInstance().stage4LayerA, 0, 0, tw2, th2, posX + (j * (GameCanvas.unit << 1)), posY + (i * (GameCanvas.unit << 1)));
                } else {
                    GameCanvas.drawClipped(g, GameImages.getInstance().stage4LayerA, tw2, 0, tw2, th2, posX + (j * (GameCanvas.unit << 1)), posY + (i * (GameCanvas.unit << 1)));
                }
                lightTile = !lightTile;
                j++;
            }
        }
    }

    /**
     * Moves the shot cursor to the next slot, wrapping from 49 to 0. Every spawn site calls it
     * right after writing to sprites[nextSprite].
     */
    private void advanceBullet() {
        nextSprite++;
        if (nextSprite > (sprites.length - 1)) {
            nextSprite = 0;
        }
    }

    /**
     * Shifts the boss only. The phase 6 beams and the phase 7 chain are moved or placed again
     * separately.
     */
    private void move(int dx, int dy) {
        posX += dx;
        posY += dy;
    }

    /**
     * Subtracts dmg and starts the exit when health falls to 0 or below; a negative dmg raises
     * health. Hits after the exit began still lower health, but beginExit returns at once.
     */
    public final void damage(int dmg) {
        health -= dmg;
        if (health <= 0) {
            beginExit();
        }
    }

    /**
     * Contact is only possible for an active, non-exiting boss with positive health and an active
     * player that is not removed. Both boxes are built as corner pairs and tested with
     * rectOverlap.
     */
    public final boolean collidesWithPlayer(Player player) {
        if (active && player.active && !exiting && !player.removed && health > 0) {
            int i;
            // The player box is its position plus its hit offset, with the hit size added to give
            // the far corner.
            int px1 = player.posX + player.hitX;
            int py1 = player.posY + player.hitY;
            int px2 = px1 + player.hitW;
            int py2 = py1 + player.hitH;
            int lx1 = posX + hitOffsetX;
            int ly1 = posY + hitOffsetY;
            int lx2 = lx1 + hitWidth;
            int ly2 = ly1 + hitHeight;
            // Phase 7 uses two boxes: the right two-thirds of the frame down to a tenth above the
            // bottom, and a lower strip starting a sixteenth in. With width 96, height 60 and zero
            // offset, these are x 32 to 96, y 0 to 54, and x 6 to 96, y 40 to 54.
            if (phase == 7) {
                if (rectOverlap(px1, py1, px2, py2, lx1 + (width / 3), ly1, lx2, ly2 - (height / 10))) {
                    return true;
                }
                if (rectOverlap(px1, py1, px2, py2, lx1 + (width / 16), ly2 - (height / 3), lx2, ly2 - (height / 10))) {
                    return true;
                }
            } else if (phase == 6) {
                // Phase 6 tests each visible beam with its own position and size, then each
                // visible clone with the boss's hitbox moved to the clone, and finally the boss
                // itself.
                if (segments[0].visible) {
                    i = segments[0].posX;
                    int j = segments[0].posY;
                    if (rectOverlap(px1, py1, px2, py2, i, j, i + segments[0].width, j + segments[0].height)) {
                        return true;
                    }
                }
                if (segments[1].visible) {
                    i = segments[1].posX;
                    int j = segments[1].posY;
                    if (rectOverlap(px1, py1, px2, py2, i, j, i + segments[1].width, j + segments[1].height)) {
                        return true;
                    }
                }
                if (segments[2].visible) {
                    i = segments[2].posX;
                    int j = segments[2].posY;
                    if (rectOverlap(px1, py1, px2, py2, i, j, i + segments[2].width, j + segments[2].height)) {
                        return true;
                    }
                }
                if (segments[3].visible) {
                    i = segments[3].posX;
                    int j = segments[3].posY;
                    if (rectOverlap(px1, py1, px2, py2, i, j, i + segments[3].width, j + segments[3].height)) {
                        return true;
                    }
                }
                // Clones use the boss's hit offset and size, not their own sprite size.
                if (segments[4].visible) {
                    i = segments[4].posX + hitOffsetX;
                    int j = segments[4].posY + hitOffsetY;
                    if (rectOverlap(px1, py1, px2, py2, i, j, i + hitWidth, j + hitHeight)) {
                        return true;
                    }
                }
                if (segments[5].visible) {
                    i = segments[5].posX + hitOffsetX;
                    int j = segments[5].posY + hitOffsetY;
                    if (rectOverlap(px1, py1, px2, py2, i, j, i + hitWidth, j + hitHeight)) {
                        return true;
                    }
                }
                i = posX + hitOffsetX;
                int j = posY + hitOffsetY;
                if (rectOverlap(px1, py1, px2, py2, i, j, i + hitWidth, j + hitHeight)) {
                    return true;
                }
            } else if (phase != 3) {
                if (rectOverlap(px1, py1, px2, py2, lx1, ly1, lx2, ly2)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sprite hits never count in phase 3 or for exploding sprites, and the phase 7 test uses the
     * same two boxes as the player test.
     */
    public final boolean collidesWithBullet(Bullet bullet) {
        // Bullets hit only phases 0, 1, 2, 4, 5 and 6 through the single hitbox; phase 6's beams
        // and clones are not tested here.
        if (active && bullet.active && !exiting && !bullet.exploding && health > 0) {
            if ((phase == 0) || (phase == 1) || (phase == 2) || (phase == 4) || (phase == 5) || (phase == 6)) {
                int sx = bullet.posX + bullet.hitX;
                int sy = bullet.posY + bullet.hitY;
                // The bullet's box starts at its hit offset but spans its full width and height.
                int sx2 = sx + bullet.width;
                int sy2 = sy + bullet.height;
                int lx1 = posX + hitOffsetX;
                int ly1 = posY + hitOffsetY;
                int lx2 = lx1 + hitWidth;
                int ly2 = ly1 + hitHeight;
                if (rectOverlap(sx, sy, sx2, sy2, lx1, ly1, lx2, ly2)) {
                    return true;
                }
            } else if (phase == 7) {
                int sx = bullet.posX + bullet.hitX;
                int sy = bullet.posY + bullet.hitY;
                int sx2 = sx + bullet.width;
                int sy2 = sy + bullet.height;
                int lx1 = posX + hitOffsetX;
                int ly1 = posY + hitOffsetY;
                int lx2 = lx1 + hitWidth;
                int ly2 = ly1 + hitHeight;
                if (rectOverlap(sx, sy, sx2, sy2, lx1 + (width / 3), ly1, lx2, ly2 - (height / 10))) {
                    return true;
                }
                if (rectOverlap(sx, sy, sx2, sy2, lx1 + (width / 16), ly2 - (height / 3), lx2, ly2 - (height / 10))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Negative sizes throw IllegalArgumentException. Because setPhase calls this midway through
     * its setup, such an exception ends setPhase with only part of the state changed.
     */
    private void setHitbox(int ox, int oy, int w, int h) {
        if ((w < 0) || (h < 0)) {
            throw new IllegalArgumentException();
        }
        hitOffsetX = ox;
        hitOffsetY = oy;
        hitWidth = w;
        hitHeight = h;
    }

    /**
     * Uses strict comparisons, so boxes that only share an edge do not overlap. For a spanning 0
     * to 10 and b spanning 10 to 20, the test 10 < 10 is false; if b spans 9 to 20, the result is
     * true.
     */
    private static boolean rectOverlap(int ax1, int ay1, int ax2, int ay2, int bx1, int by1, int bx2, int by2) {
        return (bx1 < ax2 && by1 < ay2 && bx2 > ax1 && by2 > ay1);
    }
}
