import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 11: 7 sets off a bomb: enemy shots vanish but the beam (type 35), every enemy takes 100,
 * one bomb fewer, and the white flash flickers; no second bomb while it shows or with none left.
 */
public class BombTest {
    @BeforeClass
    public static void startMidlet() throws Exception {
        Emulator.start();
        Emulator.toMainMenu();
        Emulator.toPlay();
    }

    private static boolean active(Object enemy, int shot) {
        return (Boolean) Emulator.field(((Object[]) Emulator.field(enemy, "bullets"))[shot], "active");
    }

    @Test
    public void sevenSetsOffABomb() throws Exception {
        Object game = Emulator.game();
        Object ship = Emulator.ship();
        Object[] enemies = (Object[]) Emulator.field(Emulator.world(), "enemies");
        // A big enemy (type 6, 30 health) high on the right, one plain shot and one beam.
        Object enemy = enemies[34];
        Emulator.call(enemy, "init", 6, 0, 12, 1, 0, 0, 0, 0, 0, 0);
        Object[] shots = (Object[]) Emulator.field(enemy, "bullets");
        Emulator.call(shots[0], "initPattern", 15, 150, 40, 4);
        Emulator.call(shots[1], "initPattern", 35, 150, 40, 0);
        int score = Emulator.intOf(ship, "score");
        assertEquals(3, Emulator.intOf(ship, "bombs"));

        Emulator.display().keyPressed('7');
        Emulator.waitFor(() -> (Boolean) Emulator.field(game, "bombFlash"), 1000);
        assertFalse(active(enemy, 0));
        assertTrue(active(enemy, 1));
        assertEquals(-70, Emulator.intOf(enemy, "health"));
        assertEquals(score + Emulator.intOf(enemy, "points"), Emulator.intOf(ship, "score"));
        assertEquals(2, Emulator.intOf(ship, "bombs"));
        // Holding 7 while the flash shows sets off nothing more.
        Emulator.waitFor(() -> Emulator.intOf(game, "bombCooldown") >= 3, 1000);
        Emulator.display().keyReleased('7');
        assertEquals(2, Emulator.intOf(ship, "bombs"));
        // The flash is painted on the even cooldown values only, so it flickers.
        boolean white = false;
        boolean clear = false;
        while ((Boolean) Emulator.field(game, "bombFlash")) {
            boolean even = Emulator.intOf(game, "bombCooldown") % 2 == 0;
            white |= even;
            clear |= !even;
            Emulator.sleep(20);
        }
        assertTrue(white && clear);
        assertEquals(2, Emulator.intOf(ship, "bombs"));

        Emulator.press('7');
        assertEquals(1, Emulator.intOf(ship, "bombs"));
        Emulator.sleep(600);
        Emulator.setField(ship, "bombs", 0);
        Emulator.press('7');
        assertEquals(0, Emulator.intOf(ship, "bombs"));
        assertFalse((Boolean) Emulator.field(game, "bombFlash"));
    }
}
