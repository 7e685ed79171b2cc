import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 14 on stage 1: WARNING, the stage's boss moves and attacks, shots and a bomb hurt it; beaten
 * (its health brought to zero through its own damage), it explodes, the clear bonus is added, the
 * results take select, the ship flies off and stage 2 loads with the score, kept in record 3.
 */
public class BossTest {
    @BeforeClass
    public static void startMidlet() throws Exception {
        Emulator.start();
        Emulator.toMainMenu();
        Emulator.toPlay();
    }

    @Test
    public void theBossFightsIsBeatenAndTheNextStageLoads() throws Exception {
        Object game = Emulator.game();
        Object ship = Emulator.ship();
        Object boss = Emulator.boss();
        Emulator.waitForBossRow();
        // WARNING first: the boss only enters after 30 frames.
        assertFalse((Boolean) Emulator.field(boss, "active"));
        Emulator.waitFor(() -> (Boolean) Emulator.field(boss, "active"), 5000);
        assertEquals(0, Emulator.field(boss, "phase"));
        int health = Emulator.intOf(boss, "health");
        Object[] enemies = (Object[]) Emulator.field(Emulator.world(), "enemies");
        boolean[] before = new boolean[enemies.length];
        for (int i = 0; i < enemies.length; i++) {
            before[i] = (Boolean) Emulator.field(enemies[i], "visible");
        }
        int x = Emulator.intOf(boss, "posX");
        Emulator.waitFor(() -> Emulator.intOf(boss, "posX") != x, 2000);
        // The script has stopped, so a fighter that appears now is the boss's.
        Emulator.waitFor(() -> {
            Emulator.call(ship, "addLife");
            for (int i = 0; i < enemies.length; i++) {
                if (!before[i] && (Boolean) Emulator.field(enemies[i], "visible")) {
                    return true;
                }
            }
            return false;
        }, 10000);
        assertTrue("the ship's shots hurt it", Emulator.intOf(boss, "health") < health);

        int bombs = Emulator.intOf(ship, "bombs");
        int beforeBomb = Emulator.intOf(boss, "health");
        Emulator.press('7');
        assertEquals(bombs - 1, Emulator.intOf(ship, "bombs"));
        assertTrue("a bomb takes 100", Emulator.intOf(boss, "health") <= beforeBomb - 100);

        int score = Emulator.intOf(ship, "score");
        Emulator.beatBossToResults();
        assertTrue((Boolean) Emulator.field(boss, "exiting"));
        int total = Emulator.intOf(ship, "score");
        assertTrue("clear bonus", total >= score + 1000);
        int bonus = Emulator.intOf(game, "bonusCount");

        Emulator.press(Emulator.SELECT);
        assertTrue((Boolean) Emulator.field(game, "leavingStage"));
        Emulator.waitFor(() -> Emulator.intOf(game, "state") == 0, 3000);
        Emulator.waitFor(() -> Emulator.intOf(game, "state") == 1, 10000);
        assertEquals(1, Emulator.field(game, "stage"));
        assertEquals(total + bonus * 10, Emulator.intOf(Emulator.ship(), "score"));
        assertEquals(1, Emulator.staticField("GameSaveData", "furthestStage"));
        assertEquals(1, Emulator.record(3).readInt());
    }
}
