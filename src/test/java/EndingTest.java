import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 17: stage 8 is started as stage select does and its boss (phase 7) beaten through its own
 * damage; select sends the ship up, the credits from /su scroll over stage 1's scenery, and right
 * soft goes to the high-score check, where the score takes the first place.
 */
public class EndingTest {
    @BeforeClass
    public static void startMidlet() throws Exception {
        Emulator.start();
        Emulator.toMainMenu();
        Emulator.startStage(7);
    }

    @Test
    public void afterTheEighthBossTheCreditsRollThenTheHighScoreCheck() throws Exception {
        Object game = Emulator.game();
        Emulator.waitForBossRow();
        Emulator.waitFor(() -> (Boolean) Emulator.field(Emulator.boss(), "active"), 5000);
        assertEquals(7, Emulator.field(Emulator.boss(), "phase"));
        Emulator.beatBossToResults();
        int y = Emulator.intOf(Emulator.ship(), "posY");
        Emulator.press(Emulator.SELECT);
        assertTrue("the ship flies up", Emulator.intOf(Emulator.ship(), "posY") < y);
        Emulator.waitFor(() -> Emulator.intOf(game, "state") == 3, 3000);

        String su = new String(Files.readAllBytes(Paths.get("src/main/resources/su")), "ISO-8859-1");
        assertArrayEquals(su.split("\r\n")[21].split("\\|", -1), (String[]) Emulator.staticField("GameText", "titleLines"));
        int creditsY = Emulator.intOf(game, "creditsY");
        Emulator.sleep(1000);
        assertTrue("the credits scroll up", Emulator.intOf(game, "creditsY") < creditsY);
        assertEquals("drawn over stage 1's scenery", 0, Emulator.field(game, "stage"));
        assertNotNull(Emulator.field(Emulator.call("GameImages", "getInstance"), "stageBackground"));

        int score = Emulator.intOf(Emulator.ship(), "score");
        Emulator.press(Emulator.RIGHT_SOFT);
        assertEquals(4, Emulator.field(game, "state"));
        assertEquals(0, Emulator.field(game, "newScoreRank"));
        assertEquals(score, ((int[]) Emulator.staticField("GameSaveData", "highScoreScores"))[0]);
    }
}
