/*
 * Shares one running MIDlet across the tests. After each test, left soft is pressed when the menu
 * is not in state 0, then the test waits for state 0 and sets menuIndex back to 0, so open can
 * reach item n by pressing DOWN n times from the top. The tests assert states 3 for help, 4 for
 * high scores and 6 for credits.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 2, 5, 6, 8 and 18 on one running MIDlet; each test starts and ends on the main menu. */
public class MenuTest {
    @BeforeClass
    public static void startMidlet() throws Exception {
        Emulator.start();
        Emulator.toMainMenu();
    }

    @After
    public void backToMainMenu() throws Exception {
        if (Emulator.menuState() != 0) {
            // A single left soft is expected to leave any submenu these tests open.
            Emulator.press(Emulator.LEFT_SOFT);
        }
        Emulator.waitFor(() -> Emulator.menuState() == 0, 2000);
        Emulator.setField(Emulator.menu(), "menuIndex", 0);
    }

    private static int menuIndex() {
        return (Integer) Emulator.field(Emulator.menu(), "menuIndex");
    }

    private static void open(int item) throws Exception {
        Emulator.press(Emulator.DOWN, item);
        Emulator.press(Emulator.SELECT);
    }

    @Test
    public void mainMenuMovesWithWrapAround() throws Exception {
        // With seven labels, UP from 0 wraps to 6 and DOWN from 6 wraps back to 0.
        assertEquals(7, ((String[]) Emulator.staticField("StringTable", "menuLabels")).length);
        Emulator.press(Emulator.UP);
        assertEquals(6, menuIndex());
        Emulator.press(Emulator.DOWN);
        assertEquals(0, menuIndex());
        // The number keys '8' and '2' move the cursor like DOWN and UP.
        Emulator.press('8');
        assertEquals(1, menuIndex());
        Emulator.press('2');
        assertEquals(0, menuIndex());
    }

    @Test
    public void helpPagesWrapBothWays() throws Exception {
        open(2);
        assertEquals(3, Emulator.menuState());
        Emulator.press(Emulator.LEFT);
        // LEFT on page 0 wraps to page 6, and RIGHT wraps back to 0; '6' and '4' act as RIGHT and
        // LEFT.
        assertEquals(6, Emulator.field(Emulator.menu(), "helpIndex"));
        Emulator.press(Emulator.RIGHT);
        assertEquals(0, Emulator.field(Emulator.menu(), "helpIndex"));
        Emulator.press('6');
        assertEquals(1, Emulator.field(Emulator.menu(), "helpIndex"));
        Emulator.press('4');
        assertEquals(0, Emulator.field(Emulator.menu(), "helpIndex"));
    }

    @Test
    public void highScoresShowRecordFour() throws Exception {
        open(3);
        assertEquals(4, Emulator.menuState());
        // Record 4, read straight from the store, must match GameSaveData's arrays entry by entry,
        // name then score.
        RecordStore rs = RecordStore.openRecordStore("GALAXYODYSSEY", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(4)));
        rs.closeRecordStore();
        String[] names = (String[]) Emulator.staticField("GameSaveData", "highScoreNames");
        int[] scores = (int[]) Emulator.staticField("GameSaveData", "highScoreScores");
        assertEquals(7, names.length);
        for (int i = 0; i < 7; i++) {
            assertEquals(in.readUTF(), names[i]);
            assertEquals(in.readInt(), scores[i]);
        }
    }

    @Test
    public void creditsShowNineLines() throws Exception {
        open(5);
        assertEquals(6, Emulator.menuState());
        assertEquals(9, ((String[]) Emulator.staticField("StringTable", "creditLines")).length);
    }

    @Test
    public void hiddenCanvasPausesTheMenuUntilShownAgain() throws Exception {
        Object canvas = Emulator.staticField("GalaxyOdyssey", "canvas");
        // Showing another Displayable hides the canvas: its paused flag must come on, and the
        // menu's tick may advance at most once in 300 ms.
        Emulator.display().setCurrent(new Form("call"));
        Emulator.waitFor(() -> (Boolean) Emulator.field(canvas, "paused"), 2000);
        int tick = (Integer) Emulator.field(Emulator.menu(), "tick");
        Emulator.sleep(300);
        assertTrue(tick + 1 >= (Integer) Emulator.field(Emulator.menu(), "tick"));
        // Once the canvas is current again, the tick must advance more than twice in 300 ms.
        Emulator.display().setCurrent((javax.microedition.lcdui.Displayable) canvas);
        Emulator.waitFor(() -> !(Boolean) Emulator.field(canvas, "paused"), 2000);
        Emulator.sleep(300);
        assertTrue((Integer) Emulator.field(Emulator.menu(), "tick") > tick + 2);
        assertFalse((Boolean) Emulator.field(canvas, "paused"));
    }
}
