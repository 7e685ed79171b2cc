/*
 * Sets the game up with no stage running: waits for the menu, stops it, loads the stage 0 game
 * images and initialises the GameWorld singleton, whose player ship both tests share. The
 * high-score test fills the seven-entry table, runs checkHighScore on a bare GameLoop and checks
 * the table both in memory and in record 4. The life test calls reset and restartLevel first, so
 * it does not depend on the score the first test leaves on the ship.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules game over rests on, on the game's own objects with no stage running: the high-score
 * insertion (a tie does not enter), and the ship's lives and explosion sequence.
 */
public class GameOverRulesTest {
    private static Object world;
    private static Object ship;

    @BeforeClass
    public static void startMidlet() throws Exception {
        Emulator.start();
        Emulator.waitFor(() -> Emulator.menu() != null && Emulator.menuState() == -1, 10000);
        Emulator.call(Emulator.menu(), "stop");
        Emulator.call(Emulator.call("GameImages", "getInstance"), "loadGameImages", 0);
        world = Emulator.call("GameWorld", "getInstance");
        Emulator.call(world, "init", 0);
        ship = Emulator.field(world, "player");
    }

    private static int ship(String name) {
        return Emulator.intOf(ship, name);
    }

    private static boolean is(String name) {
        return (Boolean) Emulator.field(ship, name);
    }

    /**
     * True when any bullet in the ship's pool is active; it shows that fire put a shot out and
     * that a hit cleared every shot.
     */
    private static boolean shots() {
        boolean any = false;
        for (Object shot : (Object[]) Emulator.field(ship, "bullets")) {
            any |= (Boolean) Emulator.field(shot, "active");
        }
        return any;
    }

    @Test
    public void aScoreEntersAtTheFirstEntryItBeatsAndATieDoesNot() throws Exception {
        String[] names = (String[]) Emulator.staticField("GameSaveData", "highScoreNames");
        int[] scores = (int[]) Emulator.staticField("GameSaveData", "highScoreScores");
        // The table becomes A to G with scores 700 down to 100, strictly falling, so a score of
        // 100 ties only the last entry.
        for (int i = 0; i < 7; i++) {
            names[i] = String.valueOf((char) ('A' + i));
            scores[i] = 700 - 100 * i;
        }
        Object game = Emulator.loader().loadClass("GameLoop").getConstructor().newInstance();
        Emulator.setField(game, "world", world);
        Emulator.setField(ship, "score", 100);
        Emulator.call(game, "checkHighScore");
        assertNotEquals("a tie with the last entry does not enter", 4, Emulator.field(game, "state"));
        assertArrayEquals(new int[] {700, 600, 500, 400, 300, 200, 100}, scores);

        // 500 ties C's 500 at index 2; the new entry goes in below it at index 3, the entries
        // after it shift down one place and G's 100 drops off the end.
        Emulator.setField(ship, "score", 500);
        Emulator.call(game, "checkHighScore");
        assertEquals(4, Emulator.field(game, "state"));
        assertEquals("below the entry it ties", 3, Emulator.field(game, "newScoreRank"));
        assertArrayEquals(new String[] {"A", "B", "C", "", "D", "E", "F"}, names);
        assertArrayEquals(new int[] {700, 600, 500, 500, 400, 300, 200}, scores);
        assertEquals("A__", Emulator.field(game, "nameBuffer").toString());
        // Record 4 must hold the seven entries in table order, each a UTF name followed by an int
        // score.
        DataInputStream saved = Emulator.record(4);
        for (int i = 0; i < 7; i++) {
            assertEquals(names[i], saved.readUTF());
            assertEquals(scores[i], saved.readInt());
        }
    }

    @Test
    public void eachHitCostsALifeThroughAThreeFrameExplosionUntilGameOver() throws Exception {
        Emulator.call(ship, "reset");
        Emulator.call(ship, "restartLevel");
        // restartLevel puts the ship one ship width left of x 0, from where it flies in.
        assertEquals(-ship("width"), ship("posX"));
        // A hit is sent on every frame of the fly-in, and lives must still be 3 when it ends.
        while (is("entering")) {
            Emulator.call(ship, "hit");
            Emulator.call(ship, "update");
        }
        assertEquals("no hit while flying in", 3, ship("lives"));
        Emulator.setField(ship, "shielded", true);
        Emulator.call(ship, "hit");
        assertEquals("the shield takes the hit", 3, ship("lives"));
        assertFalse(is("shielded"));

        // Three rounds, ending on 2, 1 and 0 lives; two hits per round cost only one life, so the
        // second hit, which lands while the ship explodes, costs nothing.
        for (int lives = 2; lives >= 0; lives--) {
            Emulator.setField(ship, "weaponLevel", 4);
            Emulator.call(ship, "fire");
            assertTrue(shots());
            Emulator.call(ship, "hit");
            Emulator.call(ship, "hit");
            assertEquals(lives, ship("lives"));
            assertTrue(is("exploding"));
            assertFalse("its shots vanish", shots());
            // The explosion shows frames 1 and 2 on two updates, and the third update ends it.
            for (int frame = 1; frame <= 2; frame++) {
                Emulator.call(ship, "update");
                assertEquals(frame, ship("explosionFrame"));
            }
            Emulator.call(ship, "update");
            assertFalse(is("exploding"));
            if (lives > 0) {
                assertTrue("flies in again", is("entering") && is("active"));
                assertEquals(-ship("width"), ship("posX"));
                // The weapon level, set to 4 before the hit, is 2 again after the ship flies back
                // in.
                assertEquals(2, ship("weaponLevel"));
                while (is("entering")) {
                    Emulator.call(ship, "update");
                }
            }
        }
        // After the last life the ship is removed and inactive instead of flying in again.
        assertTrue("game over", is("removed"));
        assertFalse(is("active"));
    }
}
