/*
 * Runs one stage through the MIDlet. frozen compares stageLoop across 400 ms to tell a running
 * loop from a stopped one, and music reads the playing flag of the stage tune in SoundManager. The
 * test pauses and resumes, then works through the in-game menu: resume, help pages, the music and
 * sound toggles as saved in record 2, and exit cancelled and then confirmed, which ends the MIDlet
 * and is followed by a restart. It ends by leaving a new game for the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

/**
 * Job 15: left soft pauses play and right soft resumes it, music with it; right soft opens the
 * in-game menu: resume (music too), help pages, music and sound (saved), exit with its
 * confirmation, and the main menu.
 */
public class PauseMenuTest {
    @BeforeClass
    public static void startMidlet() throws Exception {
        Emulator.start();
        Emulator.toMainMenu();
        Emulator.toPlay();
    }

    private static boolean frozen(Object game) {
        int loop = Emulator.intOf(game, "stageLoop");
        Emulator.sleep(400);
        return loop == Emulator.intOf(game, "stageLoop");
    }

    private static boolean flag(Object game, String name) {
        return (Boolean) Emulator.field(game, name);
    }

    /** Whether the stage tune (tone 1) is playing. */
    private static boolean music() throws Exception {
        // Entry 1 of SoundManager's sounds array is the stage tune, and its playing flag is read
        // directly.
        Object sounds = Emulator.field(Emulator.call("SoundManager", "getInstance"), "sounds");
        return (Boolean) Emulator.field(((Object[]) sounds)[1], "playing");
    }

    @Test
    public void pauseAndTheInGameMenu() throws Exception {
        Object game = Emulator.game();
        assertTrue(music());
        // Left soft pauses: stageLoop stops moving and the tune stops; right soft then resumes
        // both.
        Emulator.press(Emulator.LEFT_SOFT);
        assertTrue(flag(game, "paused"));
        assertTrue(frozen(game));
        assertFalse(music());
        Emulator.press(Emulator.RIGHT_SOFT);
        assertFalse(flag(game, "paused"));
        assertFalse(frozen(game));
        assertTrue("the music goes on", music());

        // Right soft during play opens the in-game menu, which also stops the loop and the tune;
        // SELECT on its first entry resumes.
        Emulator.press(Emulator.RIGHT_SOFT);
        assertTrue(flag(game, "menuOpen"));
        assertTrue(frozen(game));
        assertFalse(music());
        Emulator.press(Emulator.SELECT);
        assertFalse("resumed", flag(game, "menuOpen"));
        assertTrue("the music goes on", music());

        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.SELECT);
        assertTrue(flag(game, "showHelp"));
        // LEFT on help page 0 wraps to page 6, and RIGHT wraps back to 0.
        Emulator.press(Emulator.LEFT);
        assertEquals(6, Emulator.field(game, "helpPage"));
        Emulator.press(Emulator.RIGHT);
        assertEquals(0, Emulator.field(game, "helpPage"));
        Emulator.press(Emulator.LEFT_SOFT);
        assertFalse(flag(game, "showHelp"));

        // The music toggle is noted first, so the saved value can be checked as its opposite
        // whatever the earlier state was.
        boolean music = (Boolean) Emulator.staticField("GameSaveData", "musicOn");
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.SELECT);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.SELECT);
        // Record 2 starts with the music boolean; two bytes sit between it and the sound boolean
        // read after them.
        DataInputStream toggles = Emulator.record(2);
        assertEquals(!music, toggles.readBoolean());
        toggles.skipBytes(2);
        assertFalse("sound off", toggles.readBoolean());

        Emulator.press(Emulator.DOWN, 2);
        Emulator.press(Emulator.SELECT);
        // Exit asks for confirmation; right soft cancels it and leaves the menu open, and the next
        // entry down resumes play.
        assertTrue(flag(game, "confirmOpen"));
        Emulator.press(Emulator.RIGHT_SOFT);
        assertFalse(flag(game, "confirmOpen"));
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.SELECT);
        assertFalse("resumed", flag(game, "menuOpen"));
        assertFalse(frozen(game));

        // Exit, confirmed, ends the MIDlet; restarted, it has kept the toggles.
        Object first = Emulator.midlet();
        // The menu is reopened and UP moves onto exit; SELECT and left soft confirm it, and the
        // MIDlet is then started again as the launcher would start it.
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.SELECT);
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.waitFor(() -> !MIDletBridge.getCurrentMIDlet().getClass().getName().equals("GalaxyOdyssey"), 5000);
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        Emulator.waitFor(() -> MIDletBridge.getCurrentMIDlet().getClass().getName().equals("GalaxyOdyssey")
                && Emulator.midlet() != first && Emulator.menu() != null, 10000);
        // The restarted MIDlet is taken to its main menu before the toggles it loaded are checked.
        Emulator.toMainMenu();
        assertEquals(!music, Emulator.staticField("GameSaveData", "musicOn"));
        assertFalse((Boolean) Emulator.staticField("GameSaveData", "soundOn"));

        // Main menu leaves the game for the menu.
        Emulator.toPlay();
        // In a new game, two UPs reach the main-menu entry; the game object then becomes null and
        // the menu becomes the current screen.
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.press(Emulator.UP, 2);
        Emulator.press(Emulator.SELECT);
        assertNull(Emulator.game());
        assertEquals(Emulator.menu(), Emulator.field(Emulator.midlet(), "currentScreen"));
        Emulator.waitFor(() -> Emulator.menuState() == 0, 3000);
    }
}
