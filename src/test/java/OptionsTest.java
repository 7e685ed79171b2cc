/*
 * Turns music and sound off from the options screen, leaves through the main menu's exit with its
 * confirmation, and restarts the MIDlet through the emulator. The restarted MIDlet must be a new
 * object whose GameSaveData still has both toggles off, values it can only have read back from the
 * record store.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

/** Jobs 7 and 9: the toggles are kept in the record store across an exit and a restart. */
public class OptionsTest {
    @BeforeClass
    public static void startMidlet() throws Exception {
        Emulator.start();
        Emulator.toMainMenu();
    }

    @Test
    public void togglesSurviveExitAndRestart() throws Exception {
        // Menu item 4 opens options in state 5; the first SELECT there turns music off, and DOWN
        // then SELECT turns sound off.
        Emulator.press(Emulator.DOWN, 4);
        Emulator.press(Emulator.SELECT);
        assertEquals(5, Emulator.menuState());
        Emulator.press(Emulator.SELECT);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.SELECT);
        assertFalse((Boolean) Emulator.staticField("GameSaveData", "musicOn"));
        assertFalse((Boolean) Emulator.staticField("GameSaveData", "soundOn"));
        Emulator.press(Emulator.LEFT_SOFT);
        assertEquals(0, Emulator.menuState());

        Object first = Emulator.midlet();
        Emulator.press(Emulator.DOWN, 2);
        Emulator.press(Emulator.SELECT);
        assertTrue((Boolean) Emulator.field(Emulator.menu(), "confirmVisible"));
        // Right soft closes the exit confirmation; SELECT opens it again and left soft confirms
        // it.
        Emulator.press(Emulator.RIGHT_SOFT);
        assertFalse((Boolean) Emulator.field(Emulator.menu(), "confirmVisible"));
        Emulator.press(Emulator.SELECT);
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.waitFor(() -> !MIDletBridge.getCurrentMIDlet().getClass().getName().equals("GalaxyOdyssey"), 5000);

        // The launcher's Start command runs the same call.
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        // The new instance is ready once its menu exists in state -1, the state the other tests
        // also wait for before the main menu.
        Emulator.waitFor(() -> MIDletBridge.getCurrentMIDlet().getClass().getName().equals("GalaxyOdyssey")
                && Emulator.midlet() != first && Emulator.menu() != null && Emulator.menuState() == -1, 10000);
        assertNotSame(first, Emulator.midlet());
        assertFalse((Boolean) Emulator.staticField("GameSaveData", "musicOn"));
        assertFalse((Boolean) Emulator.staticField("GameSaveData", "soundOn"));
    }
}
