/*
 * Checks ship select: select opens it from the main menu, left soft goes back, down picks the
 * second ship, and select starts stage index 0 with that ship, making the game the current screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 3: ship select, left soft back, select starts stage 1 with the chosen ship. */
public class ShipSelectTest {
    @BeforeClass
    public static void startMidlet() throws Exception {
        Emulator.start();
        Emulator.toMainMenu();
    }

    @Test
    public void selectStartsStageOneWithTheChosenShip() throws Exception {
        // A menuState of 1 after select is the ship select screen.
        Emulator.press(Emulator.SELECT);
        assertEquals(1, Emulator.menuState());
        Emulator.press(Emulator.LEFT_SOFT);
        assertEquals(0, Emulator.menuState());
        Emulator.press(Emulator.SELECT);
        Emulator.press(Emulator.DOWN);
        assertEquals(1, Emulator.field(Emulator.menu(), "shipIndex"));
        Emulator.press(Emulator.SELECT);
        // Waits up to ten seconds for the game to exist and reach state 1.
        Emulator.waitFor(() -> Emulator.game() != null && (Integer) Emulator.field(Emulator.game(), "state") == 1, 10000);
        assertTrue((Boolean) Emulator.staticField("GalaxyOdyssey", "inGame"));
        assertEquals(0, Emulator.field(Emulator.game(), "stage"));
        assertEquals(1, Emulator.field(Emulator.game(), "shipType"));
        Object images = Emulator.staticField("GameImages", "instance");
        // Requires the same object, not just an equal one: the current ship image must be the blue
        // ship image itself.
        assertSame(Emulator.field(images, "blueShipImage"), Emulator.field(images, "currentShipImage"));
        assertSame(Emulator.game(), Emulator.field(Emulator.midlet(), "currentScreen"));
    }
}
