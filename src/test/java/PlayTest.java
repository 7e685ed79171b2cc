/*
 * Plays the first stage through Emulator and checks it by reading the game, world and ship fields
 * by name. Setup walks the midlet into play once, and the single test then runs its steps in
 * order: loading and scroll, wave timing, edge clamping, key movement, automatic fire with a kill,
 * and key fire with sound off. Each step starts from the ship position and options that the step
 * before it left, and soundOn is set back to true at the end.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 10: stage 1 loads, its script sends enemies on time, the ship moves inside the play area
 * with arrows and 2/4/6/8, fires, and a kill scores.
 */
public class PlayTest {
    /**
     * Runs once for the class, and the three calls must come in this order because each goes on
     * from the screen the previous one reached.
     */
    @BeforeClass
    public static void startMidlet() throws Exception {
        Emulator.start();
        Emulator.toMainMenu();
        Emulator.toPlay();
    }

    private static int ship(String name) {
        return Emulator.intOf(Emulator.ship(), name);
    }

    /**
     * Returns true as soon as one bullet in the ship's array is active, and false when none is
     * active or the array is empty.
     */
    private static boolean anyShot() {
        for (Object shot : (Object[]) Emulator.field(Emulator.ship(), "bullets")) {
            if ((Boolean) Emulator.field(shot, "active")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aStagePlays() throws Exception {
        Object game = Emulator.game();
        int screenWidth = (Integer) Emulator.staticField("GameCanvas", "screenWidth");
        int unit = (Integer) Emulator.staticField("GameCanvas", "unit");
        int top = (Integer) Emulator.staticField("GameCanvas", "clipTop");
        // The load progress must already stand at the screen width less two units and two pixels,
        // so loading has finished before play is checked.
        assertEquals(screenWidth - 2 * unit - 2, Emulator.intOf(game, "loadProgress"));
        int loop = Emulator.intOf(game, "stageLoop");
        Emulator.sleep(300);
        assertTrue("the scenery scrolls", Emulator.intOf(game, "stageLoop") > loop);

        // The script sends its rows on their frames: the first enemy (type 1) comes at frame 50.
        int[][] script = (int[][]) Emulator.field(game, "waveScript");
        Object world = Emulator.world();
        Emulator.waitFor(() -> Emulator.intOf(game, "waveTimer") > script[0][0], 8000);
        int fired;
        int timer;
        // Re-reads until waveIndex is the same before and after the timer read, so that index and
        // timer form one consistent pair while the game keeps running.
        do {
            fired = Emulator.intOf(game, "waveIndex");
            timer = Emulator.intOf(game, "waveTimer");
        } while (fired != Emulator.intOf(game, "waveIndex"));
        int due = 0;
        // Counts the script rows whose frame comes before the timer; with row frames 50 and 90 and
        // a timer of 60, due ends at 1.
        while (script[due][0] < timer) {
            due++;
        }
        assertEquals(due, fired);
        boolean seen = false;
        for (Object e : (Object[]) Emulator.field(world, "enemies")) {
            seen |= (Boolean) Emulator.field(e, "visible") && Emulator.intOf(e, "type") == script[0][2];
        }
        assertTrue("the first scripted enemy is on screen", seen);

        // Held against the edges, the ship stops inside the play area.
        Emulator.display().keyPressed(Emulator.DOWN);
        Emulator.display().keyPressed(Emulator.LEFT);
        Emulator.sleep(1200);
        Emulator.display().keyReleased(Emulator.DOWN);
        Emulator.display().keyReleased(Emulator.LEFT);
        Emulator.sleep(200);
        int bottom = (Integer) Emulator.staticField("GameCanvas", "clipBottom");
        assertEquals(bottom - ship("height"), ship("posY"));
        assertEquals(Emulator.staticField("GameCanvas", "clipLeft"), ship("posX"));

        // Each key moves it its speed in its direction.
        int speed = ship("speed");
        // Each row holds a key and then the expected sign of the x and y change; the keypad 2
        // moves the ship up and 8 moves it down.
        int[][] moves = {{Emulator.UP, 0, -1}, {Emulator.DOWN, 0, 1}, {'2', 0, -1}, {'8', 0, 1},
            {Emulator.RIGHT, 1, 0}, {Emulator.LEFT, -1, 0}, {'6', 1, 0}, {'4', -1, 0}};
        for (int[] move : moves) {
            int x = ship("posX");
            int y = ship("posY");
            Emulator.display().keyPressed(move[0]);
            Emulator.sleep(150);
            Emulator.display().keyReleased(move[0]);
            Emulator.sleep(200);
            assertEquals(move[1], Integer.signum(ship("posX") - x));
            assertEquals(move[2], Integer.signum(ship("posY") - y));
            // The ship moves in whole steps, so the distance covered must be a multiple of speed.
            assertEquals(0, (Math.abs(ship("posX") - x) + Math.abs(ship("posY") - y)) % speed);
        }

        // With the sound option on the ship fires by itself; a kill in its line of fire scores.
        assertTrue((Boolean) Emulator.staticField("GameSaveData", "soundOn"));
        assertTrue(anyShot());
        Object enemy = ((Object[]) Emulator.field(world, "enemies"))[34];
        int score = ship("score");
        // The row is the top of the ship's hitbox below clipTop, counted in units: posY 100, hitY
        // 4, clipTop 20 and unit 8 give 10.
        Emulator.call(enemy, "init", 1, 0, 10, (ship("posY") + ship("hitY") - top) / unit, 0, 0, 0, 0, 0, 0);
        Emulator.waitFor(() -> !(Boolean) Emulator.field(enemy, "visible"), 3000);
        // Uses at least rather than equality, since other kills may score during the wait.
        assertTrue(ship("score") >= score + Emulator.intOf(enemy, "points"));

        // With it off, select or 5 fires.
        Emulator.setStaticField("GameSaveData", "soundOn", false);
        Emulator.sleep(1200);
        assertFalse(anyShot());
        for (int key : new int[] {'5', Emulator.SELECT}) {
            Emulator.display().keyPressed(key);
            Emulator.waitFor(PlayTest::anyShot, 1000);
            Emulator.display().keyReleased(key);
            // Lets this key's shots die out, so the next key's wait cannot be met by them.
            Emulator.sleep(1200);
        }
        Emulator.setStaticField("GameSaveData", "soundOn", true);
    }
}
