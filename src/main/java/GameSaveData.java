/*
 * Keeps the player's name, four on/off settings, the furthest stage reached and a seven-slot
 * leaderboard in a MIDP record store, with public static fields as the in-memory copy that other
 * code reads and writes. initRecordStore must run first: it allocates the leaderboard arrays and
 * adds any missing records in a fixed order, so record IDs 1 to 4 hold the name, the settings, the
 * stage and the leaderboard. loadAll and saveAll then copy each record into or out of the fields
 * through Data streams, opening and closing the store once per record. Any exception is printed
 * and swallowed, so the fields keep their previous values.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class GameSaveData {


    private GameSaveData() {}

    public static boolean soundOn;
    public static boolean musicOn;
    public static boolean fullscreen;
    public static boolean hintsOn;

    /**
     * Stored as a 4-byte int in record 3 and set to 0 when that record is first created.
     */
    public static int furthestStage;

    public static String playerName;
    public static boolean nameConfirmed;
    
    
    // leaderboard: 7 slots
    public static String[] highScoreNames;
    /**
     * Parallel to highScoreNames, so index i in both arrays is one leaderboard entry; both arrays
     * are created only in initRecordStore, so loading or saving scores before it runs fails inside
     * the catch.
     */
    public static int[] highScoreScores;

    public static void initRecordStore() {
    	
    		// Reallocating on every call clears the in-memory leaderboard to null names and zero
    		// scores until loadHighScores fills it again.
    		highScoreNames = new String[7];
            highScoreScores = new int[7];
    	
        try {
            // Passing true creates the store if it is absent; each block below checks the record
            // count and adds one record, so on an empty store the count goes 0, 1, 2, 3, 4 in a
            // single pass, while a store that already holds some records gets only the missing
            // ones.
            RecordStore rs = RecordStore.openRecordStore("GALAXYODYSSEY", true);

            // record 1: player name + confirm flag
            if (rs.getNumRecords() == 0) {
                // These defaults are assigned only when record 1 is created; otherwise the fields
                // stay unset until loadPlayerName runs.
                playerName = "";
                nameConfirmed = false;
                
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);

                // The boolean comes before the string, and loadPlayerName and savePlayerName use
                // the same order.
                dos.writeBoolean(nameConfirmed);
                dos.writeUTF(playerName);

                byte[] data = baos.toByteArray();
                rs.addRecord(data, 0, data.length);
                dos.close();
                baos.close();
            }

            // record 2: toggles
            if (rs.getNumRecords() == 1) {
                soundOn = true;
                musicOn = true;
                fullscreen = false;
                hintsOn = true;
                
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);

                // The byte order is music, fullscreen, hints, then sound, and loadToggles and
                // saveToggles depend on it.
                dos.writeBoolean(musicOn);
                dos.writeBoolean(fullscreen);
                dos.writeBoolean(hintsOn);
                dos.writeBoolean(soundOn);

                byte[] data = baos.toByteArray();
                rs.addRecord(data, 0, data.length);
                baos.close();
                dos.close();
            }

            // record 3: furthest stage
            if (rs.getNumRecords() == 2) {
                furthestStage = 0;
                
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);

                dos.writeInt(furthestStage);

                byte[] data = baos.toByteArray();
                rs.addRecord(data, 0, data.length);
                baos.close();
                dos.close();
            }

            // record 4: leaderboard (7 entries)
            if (rs.getNumRecords() == 3) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);

                // Each placeholder entry is 5 bytes for the UTF "AAA" (a 2-byte length plus 3
                // bytes) and 4 bytes for the int, so 7 entries make a 63-byte record.
                for (int i = 0; i < highScoreNames.length; i++) {
                    dos.writeUTF("AAA");
                    dos.writeInt(0);
                }

                byte[] data = baos.toByteArray();
                rs.addRecord(data, 0, data.length);
                baos.close();
                dos.close();
            }

            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadAll() {
        // Each loader reads its own record by fixed ID, so the order of these calls does not
        // change the result.
        loadPlayerName();
        loadToggles();
        loadFurthestStage();
        loadHighScores();
    }

    public static void saveAll() {
        savePlayerName();
        saveToggles();
        saveFurthestStage();
        saveHighScores();
    }

    private static void loadPlayerName() {
        try {
            // Passing false means a missing store throws instead of being created, and the catch
            // leaves every field unchanged.
            RecordStore rs = RecordStore.openRecordStore("GALAXYODYSSEY", false);
            byte[] buf = rs.getRecord(1);

            DataInputStream dis =
                    new DataInputStream(new ByteArrayInputStream(buf));

            // If the record is short, readUTF throws after nameConfirmed is already set, leaving
            // playerName at its old value.
            nameConfirmed = dis.readBoolean();
            playerName = dis.readUTF();

            dis.close();
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void savePlayerName() {
        try {
            RecordStore rs = RecordStore.openRecordStore("GALAXYODYSSEY", false);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            dos.writeBoolean(nameConfirmed);
            dos.writeUTF(playerName);

            byte[] data = baos.toByteArray();
            // setRecord replaces the contents of record 1 and keeps its ID, so later reads by ID
            // still find it.
            rs.setRecord(1, data, 0, data.length);

            dos.close();
            baos.close();
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void loadToggles() {
        try {
            RecordStore rs = RecordStore.openRecordStore("GALAXYODYSSEY", false);
            byte[] buf = rs.getRecord(2);

            DataInputStream dis =
                    new DataInputStream(new ByteArrayInputStream(buf));

            musicOn = dis.readBoolean();
            fullscreen = dis.readBoolean();
            hintsOn = dis.readBoolean();
            soundOn = dis.readBoolean();

            dis.close();
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    private static void loadFurthestStage() {
        try {
            RecordStore rs = RecordStore.openRecordStore("GALAXYODYSSEY", false);
            byte[] buf = rs.getRecord(3);

            DataInputStream dis =
                    new DataInputStream(new ByteArrayInputStream(buf));

            // A record shorter than 4 bytes throws here and furthestStage keeps its previous
            // value.
            furthestStage = dis.readInt();

            dis.close();
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void saveFurthestStage() {
        try {
            RecordStore rs = RecordStore.openRecordStore("GALAXYODYSSEY", false);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            dos.writeInt(furthestStage);

            byte[] data = baos.toByteArray();
            rs.setRecord(3, data, 0, data.length);

            dos.close();
            baos.close();
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void loadHighScores() {
        try {
            RecordStore rs = RecordStore.openRecordStore("GALAXYODYSSEY", false);
            byte[] buf = rs.getRecord(4);

            DataInputStream dis =
                    new DataInputStream(new ByteArrayInputStream(buf));

            // The loop reads as many entries as the array holds, 7, so the record must contain at
            // least 7 name and score pairs in the order saveHighScores writes them.
            for (int i = 0; i < highScoreNames.length; i++) {
                highScoreNames[i] = dis.readUTF();
                highScoreScores[i] = dis.readInt();
            }

            dis.close();
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void saveHighScores() {
        try {
            RecordStore rs = RecordStore.openRecordStore("GALAXYODYSSEY", false);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            // A null name in any slot makes writeUTF throw before setRecord runs, so the stored
            // leaderboard stays as it was.
            for (int i = 0; i < highScoreNames.length; i++) {
                dos.writeUTF(highScoreNames[i]);
                dos.writeInt(highScoreScores[i]);
            }

            byte[] data = baos.toByteArray();
            rs.setRecord(4, data, 0, data.length);

            dos.close();
            baos.close();
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static void saveToggles() {
        try {
            RecordStore rs = RecordStore.openRecordStore("GALAXYODYSSEY", false);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            // The order must match the order loadToggles reads back.
            dos.writeBoolean(musicOn);
            dos.writeBoolean(fullscreen);
            dos.writeBoolean(hintsOn);
            dos.writeBoolean(soundOn);

            byte[] data = baos.toByteArray();
            rs.setRecord(2, data, 0, data.length);

            dos.close();
            baos.close();
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
