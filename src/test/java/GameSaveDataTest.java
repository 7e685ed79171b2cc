/*
 * Works on the record store directly through the RMS API and through GameSaveData's static
 * initRecordStore, loadAll and saveAll. Each test deletes the store first, so its result depends
 * only on what it writes: nothing, two records, or the defaults followed by saved changes. Record
 * 4 is the high-score table of seven pairs, each a UTF name followed by an int score.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** The record cascade on a fresh or partial store, and the records' read-back. */
public class GameSaveDataTest {
    private static final String STORE = "GALAXYODYSSEY";

    @BeforeClass
    public static void startMidlet() throws Exception {
        Emulator.start();
        Emulator.toMainMenu();
    }

    private static Object get(String name) {
        return Emulator.staticField("GameSaveData", name);
    }

    @Test
    public void freshStoreGetsFourDefaultRecords() throws Exception {
        RecordStore.deleteRecordStore(STORE);
        Emulator.call("GameSaveData", "initRecordStore");
        RecordStore rs = RecordStore.openRecordStore(STORE, false);
        assertEquals(4, rs.getNumRecords());
        // The exact default bytes of records 1 to 3 are pinned here, so any change to the defaults
        // must also change these lines.
        assertArrayEquals(new byte[] {0, 0, 0}, rs.getRecord(1));
        assertArrayEquals(new byte[] {1, 0, 1, 1}, rs.getRecord(2));
        assertArrayEquals(new byte[] {0, 0, 0, 0}, rs.getRecord(3));
        DataInputStream scores = new DataInputStream(new ByteArrayInputStream(rs.getRecord(4)));
        for (int i = 0; i < 7; i++) {
            assertEquals("AAA", scores.readUTF());
            assertEquals(0, scores.readInt());
        }
        // Nothing may follow the seventh pair.
        assertEquals(0, scores.available());
        rs.closeRecordStore();
    }

    @Test
    public void partialStoreGetsOnlyTheMissingRecords() throws Exception {
        RecordStore.deleteRecordStore(STORE);
        RecordStore rs = RecordStore.openRecordStore(STORE, true);
        // Only records 1 and 2 exist; initRecordStore must add records 3 and 4 and leave these two
        // as written.
        rs.addRecord(new byte[] {1, 0, 1, 'X'}, 0, 4);
        rs.addRecord(new byte[] {0, 0, 1, 0}, 0, 4);
        rs.closeRecordStore();
        Emulator.call("GameSaveData", "initRecordStore");
        Emulator.call("GameSaveData", "loadAll");
        rs = RecordStore.openRecordStore(STORE, false);
        assertEquals(4, rs.getNumRecords());
        rs.closeRecordStore();
        // The name and toggles come from the two hand-written records, while the high-score entry
        // comes from the default record 4 that was added.
        assertEquals("X", get("playerName"));
        assertTrue((Boolean) get("nameConfirmed"));
        assertFalse((Boolean) get("musicOn"));
        assertFalse((Boolean) get("soundOn"));
        assertEquals(0, get("furthestStage"));
        assertEquals("AAA", ((String[]) get("highScoreNames"))[6]);
    }

    @Test
    public void savedRecordsReadBack() throws Exception {
        RecordStore.deleteRecordStore(STORE);
        Emulator.call("GameSaveData", "initRecordStore");
        Emulator.call("GameSaveData", "loadAll");
        Emulator.setStaticField("GameSaveData", "musicOn", false);
        Emulator.setStaticField("GameSaveData", "soundOn", true);
        Emulator.setStaticField("GameSaveData", "furthestStage", 5);
        ((String[]) get("highScoreNames"))[2] = "BOB";
        ((int[]) get("highScoreScores"))[2] = 1234;
        Emulator.call("GameSaveData", "saveAll");
        // Running initRecordStore on a full store must not overwrite what was saved; the fields
        // are then changed in memory, so loadAll has to bring back the saved values.
        Emulator.call("GameSaveData", "initRecordStore");
        Emulator.setStaticField("GameSaveData", "musicOn", true);
        Emulator.setStaticField("GameSaveData", "soundOn", false);
        Emulator.setStaticField("GameSaveData", "furthestStage", 0);
        Emulator.call("GameSaveData", "loadAll");
        assertFalse((Boolean) get("musicOn"));
        assertTrue((Boolean) get("soundOn"));
        assertEquals(5, get("furthestStage"));
        assertEquals("BOB", ((String[]) get("highScoreNames"))[2]);
        assertEquals(1234, ((int[]) get("highScoreScores"))[2]);
    }
}
