import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest {
    @BeforeClass
    public static void startMidlet() throws Exception {
        Emulator.start();
    }

    @Test
    public void loadingThenPressStartThenAnyKeyOpensTheMainMenu() throws Exception {
        Emulator.waitFor(() -> Emulator.menu() != null && Emulator.menuState() == -1, 10000);
        assertNotNull(Emulator.staticField("StringTable", "footer"));
        Emulator.sleep(300);
        Emulator.press('5');
        Emulator.waitFor(() -> Emulator.menuState() == 0, 3000);
        assertEquals(Emulator.menu(), Emulator.field(Emulator.midlet(), "currentScreen"));
    }
}
