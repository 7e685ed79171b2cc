/*
 * Plays through the running MIDlet. loseAllLives hits the ship only while it is neither flying in
 * nor exploding, until it is removed, which ends in game over. The test then retries with left
 * soft, scores, loses again, takes right soft into the name entry, and spells the name with
 * letterIndex and nameCursor; the name and score must land in record 4, after which the game
 * object is gone and the menu is the current screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 16: the ship loses its lives (through its own hit), GAME OVER; left soft retries stage 1
 * from its start; after a kill and a second game over right soft takes the score into the table,
 * the name is spelt with up, down and select, saved to record 4, and the main menu follows.
 */
public class GameOverTest {
    @BeforeClass
    public static void startMidlet() throws Exception {
        Emulator.start();
        Emulator.toMainMenu();
        Emulator.toPlay();
    }

    private static void loseAllLives() throws Exception {
        Object ship = Emulator.ship();
        // Hits during the fly-in or the explosion would cost nothing, as GameOverRulesTest shows,
        // so the wait only hits a ship that can lose a life.
        Emulator.waitFor(() -> {
            boolean removed = (Boolean) Emulator.field(ship, "removed");
            if (!removed && !(Boolean) Emulator.field(ship, "entering") && !(Boolean) Emulator.field(ship, "exploding")) {
                Emulator.call(ship, "hit");
            }
            return removed;
        }, 20000);
    }

    @Test
    public void gameOverRetriesOrEntersTheHighScoreTable() throws Exception {
        Object game = Emulator.game();
        loseAllLives();
        assertEquals(0, Emulator.intOf(Emulator.ship(), "lives"));
        assertEquals(1, Emulator.field(game, "state"));

        Emulator.press(Emulator.LEFT_SOFT);
        Object ship = Emulator.ship();
        Emulator.waitFor(() -> Emulator.intOf(game, "state") == 1 && !(Boolean) Emulator.field(ship, "removed"), 10000);
        assertEquals(3, Emulator.intOf(ship, "lives"));
        assertEquals(0, Emulator.field(game, "stage"));
        // A waveTimer under 30 shows that the stage script began again from its start.
        assertTrue("the script starts over", Emulator.intOf(game, "waveTimer") < 30);

        Emulator.waitFor(() -> {
            // addLife on every poll keeps the ship alive until its shots raise the score above
            // zero.
            Emulator.call(ship, "addLife");
            return Emulator.intOf(ship, "score") > 0;
        }, 20000);
        loseAllLives();
        int score = Emulator.intOf(ship, "score");
        Emulator.press(Emulator.RIGHT_SOFT);
        assertEquals(4, Emulator.field(game, "state"));
        assertEquals(0, Emulator.field(game, "newScoreRank"));
        // UP from letter 0 wraps to 25; the second letter starts from 25, and two DOWNs wrap it to
        // 0 and then 1; the third letter is selected as it stands, giving "ZBB".
        Emulator.press(Emulator.UP);
        assertEquals(25, Emulator.field(game, "letterIndex"));
        Emulator.press(Emulator.SELECT);
        Emulator.press(Emulator.DOWN, 2);
        assertEquals(1, Emulator.field(game, "letterIndex"));
        Emulator.press(Emulator.SELECT);
        assertEquals(2, Emulator.field(game, "nameCursor"));
        Emulator.press(Emulator.SELECT);

        DataInputStream table = Emulator.record(4);
        assertEquals("ZBB", table.readUTF());
        assertEquals(score, table.readInt());
        assertNull(Emulator.game());
        assertEquals(Emulator.menu(), Emulator.field(Emulator.midlet(), "currentScreen"));
        Emulator.waitFor(() -> Emulator.menuState() == 0, 3000);
    }
}
