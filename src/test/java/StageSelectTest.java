/*
 * Checks stage select: a saved furthest stage of 2 lists stages 0 to 2, the index wraps at both
 * ends, and the chosen stage starts after ship select with the default ship.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 4: stage select lists the stages reached (record 3) and starts the chosen one. */
public class StageSelectTest {
    @BeforeClass
    public static void startMidlet() throws Exception {
        Emulator.start();
        Emulator.toMainMenu();
    }

    @Test
    public void theChosenStageStartsAfterShipSelect() throws Exception {
        // As after clearing two stages: the game raises and saves the furthest stage.
        Emulator.setStaticField("GameSaveData", "furthestStage", 2);
        Emulator.call("GameSaveData", "saveFurthestStage");
        Emulator.setStaticField("GameSaveData", "furthestStage", 0);
        Emulator.call("GameSaveData", "loadAll");
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.SELECT);
        assertEquals(2, Emulator.menuState());
        // Up from index 0 wraps to the furthest stage reached, and down from there wraps back to
        // 0.
        Emulator.press(Emulator.UP);
        assertEquals(2, Emulator.field(Emulator.menu(), "stageIndex"));
        Emulator.press(Emulator.DOWN);
        assertEquals(0, Emulator.field(Emulator.menu(), "stageIndex"));
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.SELECT);
        assertEquals(1, Emulator.menuState());
        Emulator.press(Emulator.SELECT);
        Emulator.waitFor(() -> Emulator.game() != null, 5000);
        // One press of down and then select picks stage index 1, and shipType 0 is the ship left
        // at its first choice.
        assertEquals(1, Emulator.field(Emulator.game(), "stage"));
        assertEquals(0, Emulator.field(Emulator.game(), "shipType"));
    }
}
