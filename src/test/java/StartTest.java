/*
 * Checks startup: loading ends on the press-start screen, its text blinks, the menu tune plays,
 * and any key opens the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 1: loading screen, blinking press-start screen, any key to the main menu, menu tune. */
public class StartTest {
    @BeforeClass
    public static void startMidlet() throws Exception {
        Emulator.start();
    }

    @Test
    public void loadingThenBlinkingPressStartThenAnyKeyOpensTheMainMenu() throws Exception {
        Emulator.waitFor(() -> Emulator.menu() != null && Emulator.menuState() == -1, 10000);
        assertNotNull(Emulator.field(Emulator.staticField("GameImages", "instance"), "smallLogoImage"));
        // Samples blinkTimer twelve times over about 0.8 seconds; seeing values on both sides of 5
        // shows that the blink toggles.
        Set<Object> blink = new HashSet<Object>();
        for (int i = 0; i < 12; i++) {
            blink.add((Integer) Emulator.field(Emulator.menu(), "blinkTimer") <= 5);
            Emulator.sleep(70);
        }
        assertEquals(2, blink.size());
        // The tune at index 0 must be the sound manager's current one.
        assertEquals(0, Emulator.field(Emulator.call("SoundManager", "getInstance"), "currentIndex"));
        Emulator.press('*');
        Emulator.waitFor(() -> Emulator.menuState() == 0, 3000);
        assertEquals(Emulator.menu(), Emulator.field(Emulator.midlet(), "currentScreen"));
    }
}
