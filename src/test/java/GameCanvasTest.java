/*
 * Presses keys on a fresh GameCanvas and reads back what takeKeyState and pollKey report. The
 * tests check each key's bit, that a key released before it is taken is still reported once, that
 * the soft-key bits last for one take only, and that pollKey holds a held key back for three
 * polls, both after a new press and after resetAndTakeKeys.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** The key bits, the once-only soft keys and the three ignored polls after a reported key. */
public class GameCanvasTest {
    @BeforeClass
    public static void startMidlet() throws Exception {
        Emulator.start();
    }

    /**
     * A new canvas per test keeps one test's held keys out of the next.
     */
    private static Object newCanvas() throws Exception {
        return Emulator.loader().loadClass("GameCanvas").getDeclaredConstructor().newInstance();
    }

    private static int take(Object canvas) throws Exception {
        return (Integer) Emulator.call(canvas, "takeKeyState");
    }

    @Test
    public void keysMapToTheirBits() throws Exception {
        Object canvas = newCanvas();
        // Each pair is a key code and the bit it must give; 99 is an unmapped code and must give
        // 0.
        int[][] keyBits = {{-1, 0x2}, {-2, 0x4}, {-3, 0x8}, {-4, 0x10}, {-5, 0x20}, {'0', 0x100}, {'5', 0x2000},
            {'7', 0x8000}, {'9', 0x20000}, {'*', 0x40000}, {'#', 0x80000}, {99, 0}};
        for (int[] kb : keyBits) {
            Emulator.call(canvas, "keyPressed", kb[0]);
            assertEquals(kb[1], take(canvas));
            Emulator.call(canvas, "keyReleased", kb[0]);
            assertEquals("released key still reported once", kb[1], take(canvas));
            assertEquals(0, take(canvas));
        }
    }

    @Test
    public void softKeysAreReportedOncePerPress() throws Exception {
        Object canvas = newCanvas();
        Emulator.call(canvas, "keyPressed", Emulator.LEFT_SOFT);
        Emulator.call(canvas, "keyPressed", Emulator.UP);
        // 0x42 is the left soft bit 0x40 plus the held UP bit 0x2; the next take gives only 0x2,
        // so the soft bit is gone after one report.
        assertEquals(0x42, take(canvas));
        assertEquals(0x2, take(canvas));
        Emulator.call(canvas, "keyPressed", Emulator.RIGHT_SOFT);
        assertEquals(0x82, take(canvas));
        assertEquals(0x2, take(canvas));
    }

    @Test
    public void threePollsAreIgnoredAfterAReportedKey() throws Exception {
        Object canvas = newCanvas();
        Emulator.call(canvas, "keyPressed", Emulator.DOWN);
        // DOWN stays held, so its bit 0x4 comes back on every fourth poll: three zeros, the
        // report, then three zeros again.
        int[] expected = {0, 0, 0, 0x4, 0, 0, 0, 0x4};
        for (int want : expected) {
            assertEquals(want, Emulator.call(canvas, "pollKey"));
        }
        Emulator.call(canvas, "resetAndTakeKeys");
        assertEquals(0, Emulator.call(canvas, "pollKey"));
        assertEquals(0, Emulator.call(canvas, "pollKey"));
        assertEquals(0, Emulator.call(canvas, "pollKey"));
        assertEquals(0x4, Emulator.call(canvas, "pollKey"));
    }
}
