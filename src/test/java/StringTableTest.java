/*
 * Checks that the text table splits into the label lists the screens index by slot, and that
 * GameText.init builds 26 letters ending in Z.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** The texts of /su split into the lists that the screens index. */
public class StringTableTest {
    @BeforeClass
    public static void startMidlet() throws Exception {
        Emulator.start();
        Emulator.toMainMenu();
    }

    @Test
    public void listsSplitIntoTheirSlots() throws Exception {
        // The main menu entries must come in this exact order.
        assertArrayEquals(new String[] {"START", "STAGE SELECT", "HELP", "HIGH SCORES", "OPTIONS", "CREDITS", "EXIT"},
                (String[]) Emulator.staticField("StringTable", "menuLabels"));
        String[] options = (String[]) Emulator.staticField("StringTable", "optionLabels");
        assertEquals("MUSIC OFF", options[1]);
        assertEquals("SOUND OFF", options[5]);
        String[] titles = (String[]) Emulator.staticField("StringTable", "hintLabels");
        // Hint slots that share a title hold the same text.
        assertEquals(titles[1], titles[2]);
        assertEquals(titles[4], titles[5]);
        assertEquals(titles[4], titles[6]);
        String[][] pages = (String[][]) Emulator.staticField("StringTable", "pageLabels");
        // The expected line count of each of the first seven pages, by page index.
        int[] lengths = {6, 6, 4, 5, 4, 4, 4};
        for (int i = 0; i < lengths.length; i++) {
            assertEquals(lengths[i], pages[i].length);
        }
        // Reads letters only after init, which fills it.
        Emulator.call("GameText", "init");
        assertEquals(26, ((String[]) Emulator.staticField("GameText", "letters")).length);
        assertEquals("Z", ((String[]) Emulator.staticField("GameText", "letters"))[25]);
    }
}
