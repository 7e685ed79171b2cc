/*
 * Builds the game world once with no stage running: waits for the menu, stops it, loads the stage
 * 0 images and initialises GameWorld, then calls GameLoop, GameWorld, Sprite and Bullet members
 * directly by reflection. Tests that need a GameLoop build a bare one with newGame and give it the
 * shared world or a stage number. The world's enemy and item pools, reached through at, are
 * shared, so the wave test resets their indexes before it fills them. parse reads a grid file
 * independently, and loadGrid's result is compared with it.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules play rests on, run on the game's own classes with no game running: the wave script
 * fires by time, every stage's script and grid load, overlaps need more than a shared edge, and
 * trackers, beams and frame tiles move and draw as their type says.
 */
public class PlayRulesTest {
    private static Object images;
    private static Object world;

    @BeforeClass
    public static void startMidlet() throws Exception {
        Emulator.start();
        Emulator.waitFor(() -> Emulator.menu() != null && Emulator.menuState() == -1, 10000);
        Emulator.call(Emulator.menu(), "stop");
        images = Emulator.call("GameImages", "getInstance");
        Emulator.call(images, "loadGameImages", 0);
        Emulator.call(images, "loadStageImages", 0);
        world = Emulator.call("GameWorld", "getInstance");
        Emulator.call(world, "init", 0);
    }

    private static Object newGame() throws Exception {
        return Emulator.loader().loadClass("GameLoop").getConstructor().newInstance();
    }

    /**
     * Returns slot i of the world's object array named pool.
     */
    private static Object at(String pool, int i) {
        return ((Object[]) Emulator.field(world, pool))[i];
    }

    @Test
    public void theWaveScriptFiresEachRowOnItsFrame() throws Exception {
        Object game = newGame();
        Emulator.setField(game, "world", world);
        Emulator.setField(world, "enemyIndex", 0);
        Emulator.setField(world, "itemIndex", 0);
        // A scroll speed of 5 is what scenery-riding enemies move at and what is added to item and
        // enemy speeds below.
        Emulator.setField(game, "scrollOffset", 5);
        // Column 0 is the frame a row fires on; the checks below show column 1 as 0 for an enemy,
        // 1 for an item and 3 for the boss.
        Emulator.setField(game, "waveScript", new int[][] {
            {5, 0, 1, 10, 16, 3, 2, 0, 0, 0, 0, 0},
            {5, 1, 2, 0, 8, 8, 1, 0, 0, 0, 0, 0},
            {7, 0, 10, 10, 16, 14, 9, 0, 0, 0, 0, 0},
            {8, 0, 1, 10, 16, 6, 2, 0, 0, 0, 0, 0},
            {9, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}});
        // Frame 9 comes before frame 8 once: the row of frame 8 has passed and holds back the boss.
        int[] timer = {4, 5, 6, 7, 9, 8, 9};
        // The waveIndex expected after each timer value: nothing at 4, both frame-5 rows at 5,
        // nothing new at 6, row 2 at 7, nothing at 9 because the next row wants 8, that row at 8,
        // and the boss at 9, which is also the only step where bossActive is true.
        int[] fired = {0, 2, 2, 3, 3, 4, 5};
        for (int i = 0; i < timer.length; i++) {
            Emulator.setField(game, "waveTimer", timer[i]);
            Emulator.call(game, "runWaveScript");
            assertEquals(fired[i], Emulator.intOf(game, "waveIndex"));
            assertEquals(i == 6, Emulator.field(game, "bossActive"));
        }
        // Row 0: enemy type 1 on the unit grid; row 1: item frame 2 + 3 at speed scroll + 1;
        // row 2: type 10 rides the scenery at the scroll speed, not its own 9; row 4: the boss.
        assertEquals(1, Emulator.intOf(at("enemies", 0), "type"));
        // 66 is row 0's grid value 3 times 11 plus 33.
        assertEquals(3 * 11 + 33, Emulator.intOf(at("enemies", 0), "posY"));
        // The velocity is the scroll 5 plus the row's speed 2, leftward.
        assertEquals(-(5 + 2), Emulator.intOf(at("enemies", 0), "velX"));
        assertEquals(5, Emulator.intOf(at("items", 0), "frame"));
        // The item's frame is its row value 2 plus 3, and its dx is the row speed 1 plus the
        // scroll 5, leftward.
        assertEquals(88, Emulator.intOf(at("items", 0), "x"));
        assertEquals(-6, Emulator.intOf(at("items", 0), "dx"));
        assertEquals(-5, Emulator.intOf(at("enemies", 1), "velX"));
        assertTrue((Boolean) Emulator.field(game, "bossActive"));
    }

    @Test
    public void everyStageScriptLoadsAndEndsInItsBoss() throws Exception {
        Object game = newGame();
        Set<Integer> types = new TreeSet<>();
        Set<Integer> items = new HashSet<>();
        Set<Integer> carried = new HashSet<>();
        Class<?> sprite = Emulator.loader().loadClass("Sprite");
        // For each of the eight stages, the script must be sorted by frame and have its boss row
        // last and only last, and each enemy must initialise with that stage's images loaded.
        for (int stage = 0; stage < 8; stage++) {
            Emulator.setField(game, "stage", stage);
            Emulator.call(game, "loadWaves");
            int[][] rows = (int[][]) Emulator.field(game, "waveScript");
            Emulator.call(images, "releaseStageImages");
            Emulator.call(images, "loadStageImages", stage);
            for (int i = 0; i < rows.length; i++) {
                int[] r = rows[i];
                assertTrue(i == 0 || r[0] >= rows[i - 1][0]);
                assertEquals(i == rows.length - 1, r[1] == 3);
                if (r[1] == 1) {
                    items.add(r[2] + 3);
                } else if (r[1] == 0) {
                    // Each enemy's image is there on its stage: init would throw on a missing one.
                    types.add(r[2]);
                    Emulator.call(sprite.getConstructor().newInstance(), "init", r[2], r[3], r[4], r[5], r[6], r[7], r[8], r[9], r[10], r[11]);
                    // Type 13 needs speakerImage, and types 70 to 78 need a stageFrame whose
                    // height splits into three rows; types from 1000 carry an item frame, 1000 to
                    // 1008 giving 3 to 11 by subtracting 997, and 1009 giving 11.
                    if (r[2] == 13) {
                        assertNotNull(Emulator.field(images, "speakerImage"));
                    } else if (r[2] >= 70 && r[2] <= 78) {
                        assertEquals(0, (Integer) Emulator.call(Emulator.field(images, "stageFrame"), "getHeight") % 3);
                    } else if (r[2] >= 1000) {
                        carried.add(r[2] == 1009 ? 11 : r[2] - 997);
                    }
                }
            }
        }
        assertEquals("[1, 4, 5, 6, 7, 8, 10, 11, 12, 13, 20, 21, 22, 31, 41, 70, 71, 72, 73, 74, 75, 76, 77, 78, 101, "
            + "1000, 1001, 1002, 1003, 1004, 1005, 1006, 1007, 1008, 1009]", types.toString());
        // Every item frame from 3 to 11 must appear across the stages both as a script item and as
        // an item an enemy carries.
        for (int frame = 3; frame <= 11; frame++) {
            assertTrue(items.contains(frame) && carried.contains(frame));
        }
    }

    /** Reads the digits of the first length bytes of a grid file, 8 to a column, as plainly as possible. */
    private static int[][] parse(String name, int columns, int length) throws Exception {
        // The file is read from the source resources and cut to length bytes, then split on
        // non-digits; cells fill column by column, with cell / 8 as the column and cell % 8 as the
        // row.
        byte[] data = Files.readAllBytes(Paths.get("src/main/resources", name));
        String text = new String(data, 0, Math.min(length, data.length), "ISO8859-1");
        int[][] grid = new int[columns][8];
        int cell = 0;
        for (String value : text.split("[^0-9]+")) {
            if (!value.isEmpty()) {
                grid[cell / 8][cell % 8] = Integer.parseInt(value);
                cell++;
            }
        }
        return grid;
    }

    @Test
    public void loadGridReadsColumnsOfEightCellsUpToItsByteLimit() throws Exception {
        String[] names = {"m3", "m4"};
        int[] columns = {311, 361};
        int[] limits = {7773, 9023};
        for (int i = 0; i < 2; i++) {
            // Each file is checked at its full byte limit and again at 99 bytes, which cuts the
            // grid short, so cells past the cut must stay 0.
            for (int limit : new int[] {limits[i], 99}) {
                int[][] grid = (int[][]) Emulator.call(world, "loadGrid", "/" + names[i], columns[i], 8, limit);
                assertArrayEquals(parse(names[i], columns[i], limit), grid);
            }
        }
    }

    /**
     * Calls the public method of that name whose first parameter is exactly b's class, so that the
     * collidesWith taking an enemy, a shot or an item is picked by the object passed.
     */
    private static boolean hit(Object a, String method, Object b) throws Exception {
        for (Method m : a.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterTypes()[0] == b.getClass()) {
                return (Boolean) m.invoke(a, b);
            }
        }
        throw new NoSuchMethodException(method);
    }

    @Test
    public void overlapsNeedMoreThanASharedEdge() throws Exception {
        // Rectangles meeting only along x 10 or along y 10 do not overlap; the third pair shares
        // the square from 9 to 10 on both axes and does overlap.
        assertFalse((Boolean) Emulator.call("GameLoop", "rectsOverlap", 0, 0, 10, 10, 10, 0, 20, 10));
        assertFalse((Boolean) Emulator.call("GameLoop", "rectsOverlap", 0, 0, 10, 10, 0, 10, 10, 20));
        assertTrue((Boolean) Emulator.call("GameLoop", "rectsOverlap", 0, 0, 10, 10, 9, 9, 20, 20));
        // The ship's hitbox spans x 10 to 37 and y 10 to 20.
        Object ship = Emulator.field(world, "player");
        Emulator.setField(ship, "active", true);
        Object enemy = at("enemies", 0);
        Emulator.call(enemy, "init", 1, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        Object shot = ((Object[]) Emulator.field(at("enemies", 1), "bullets"))[0];
        Emulator.call(shot, "init", 5, 0, 10);
        Object item = at("items", 1);
        // At x 37 each object's left edge lies on the hitbox's right edge and only touches it; at
        // 36 they overlap by one pixel.
        for (int x = 37; x >= 36; x--) {
            Emulator.call(enemy, "setPosition", x, 10);
            Emulator.setField(shot, "posX", x);
            Emulator.call(item, "spawn", 0, 0, 0, 0, x, 10);
            boolean touching = x == 37;
            assertEquals(!touching, hit(ship, "collidesWith", enemy));
            assertEquals(!touching, hit(ship, "collidesWith", shot));
            assertEquals(!touching, hit(ship, "collidesWith", item));
        }
        // An enemy (18 by 16 at 50, 50) and a shot of 8 by 8 just below it, then one pixel up.
        Emulator.call(enemy, "setPosition", 50, 50);
        Emulator.setField(shot, "posX", 50);
        // The enemy, 16 high at y 50, ends at 66, so a shot at 66 only touches it and a shot at 65
        // overlaps it.
        for (int y = 66; y >= 65; y--) {
            Emulator.setField(shot, "posY", y);
            assertEquals(y == 65, hit(enemy, "collidesWith", shot));
        }
    }

    @Test
    public void aTrackerCloseUpStillHeadsForItsTarget() throws Exception {
        Object tracker = Emulator.loader().loadClass("Sprite").getConstructor().newInstance();
        // Own position minus target: the target is 2 left and 3 above, within the cap of 3.
        for (int mode = 1; mode <= 2; mode++) {
            // In both modes, the offset (2, 3) with a cap of 3 gives exactly the reversed offset
            // as velocity, so a near target is not overshot.
            Emulator.call(tracker, "setVelocityTowards", 2, 3, 3, mode);
            assertEquals(-2, Emulator.intOf(tracker, "velX"));
            assertEquals(-3, Emulator.intOf(tracker, "velY"));
        }
    }

    @Test
    public void aBeamTurnsBackOnceAtHalfLifeWhateverItsSpeed() throws Exception {
        // 6 is also the pattern that turns at half life, 24 the one that flattens at life 25.
        for (int speed : new int[] {6, 24}) {
            Object beam = Emulator.loader().loadClass("Bullet").getConstructor().newInstance();
            // After 30 updates, dx must equal the given speed and dy must have the opposite sign
            // to its start, for a slow and a fast beam alike.
            Emulator.call(beam, "initPattern", 35, 0, 0, speed);
            int down = Emulator.intOf(beam, "dy");
            for (int i = 0; i < 30; i++) {
                Emulator.call(beam, "update");
            }
            assertEquals(speed, Emulator.intOf(beam, "dx"));
            assertEquals(-down, Emulator.intOf(beam, "dy"));
        }
    }

    @Test
    public void aFrameTileDrawsFromItsOwnRowOfTheSheet() throws Exception {
        Object sheet = Emulator.field(images, "stageFrame");
        Image rows = Image.createImage(66, 66);
        int[] colours = {0xFF0000, 0x00FF00, 0x0000FF};
        Graphics g = rows.getGraphics();
        for (int row = 0; row < 3; row++) {
            g.setColor(colours[row]);
            g.fillRect(0, row * 22, 66, 22);
        }
        Emulator.setField(images, "stageFrame", rows);
        try {
            for (int type = 70; type <= 78; type += 4) {
                Object tile = Emulator.loader().loadClass("Sprite").getConstructor().newInstance();
                Emulator.call(tile, "init", type, 0, 0, 0, 0, 0, 0, 0, 0, 0);
                Emulator.call(tile, "setPosition", 0, 0);
                Image screen = Image.createImage(22, 22);
                Emulator.call(tile, "draw", screen.getGraphics());
                int[] pixel = new int[1];
                screen.getRGB(pixel, 0, 1, 10, 10, 1, 1);
                assertEquals(colours[(type - 70) / 3], pixel[0] & 0xFFFFFF);
            }
        } finally {
            // The real sheet is put back even when an assertion fails.
            Emulator.setField(images, "stageFrame", sheet);
        }
    }
}
