/*
 * Saves and restores one game slot in the MIDP record store named HD, kept as a single record
 * holding a serialized byte stream. saveGame writes, in order, a used flag, an hh:mm:ss time, the
 * map id and sub id, the hero's own data, two flags from SmsSendScreen, then one boolean per event
 * flag. loadGame reads the same fields in the same order and pushes them back into GameScene data,
 * SmsSendScreen and EventTrigger, so the two methods must change together. Only index 0 of the
 * three-entry arrays is read or written here.
 */
package main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;

import javax.microedition.rms.RecordStore;

import app.splash.SmsSendScreen;
import game.scene.GameScene;
import unnamed.Static;

public final class SaveStorage {
    /**
     * These per-slot caches are filled by cinitclone; map ids start at -1 until a save or load
     * sets them.
     */
    private static boolean[] saveFlags;

    private static String[] saveTimes;
    private static byte[] savedMapIds;
    private static byte[] savedMapSubIds;

    /**
     * Opening with create set to true makes the store if it is missing, so a fresh install reports
     * empty. Any exception also counts as empty.
     */
    public static boolean isSaveEmpty() {
        boolean isEmpty = false;
        try {
            final RecordStore rs = RecordStore.openRecordStore("HD", true);
            if (rs.getNumRecords() == 0) {
                isEmpty = true;
            }
            rs.closeRecordStore();
        }
        catch (Exception e) {
            isEmpty = true;
            e.printStackTrace();
        }
        return isEmpty;
    }

    public static boolean loadGame(final int saveIndex) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("HD", true);
            // Reads record 1, the one saveGame overwrites. If it does not exist, getRecord throws
            // and the catch reports that no save was loaded.
            final byte[] data = rs.getRecord(1);
            final ByteArrayInputStream bais = new ByteArrayInputStream(data);
            final DataInputStream dis = new DataInputStream(bais);
            SaveStorage.saveFlags[0] = dis.readBoolean();
            // When the stored flag is false, nothing else is read.
            if (SaveStorage.saveFlags[0]) {
                SaveStorage.saveTimes[0] = dis.readUTF();
                SaveStorage.savedMapIds[0] = dis.readByte();
                SaveStorage.savedMapSubIds[0] = dis.readByte();
                GameScene.refreshData().setMapId(SaveStorage.savedMapIds[0]);
                GameScene.refreshData().setMapSubId(SaveStorage.savedMapSubIds[0]);
                // Hero.load reads its part from the same stream, so its layout must mirror what
                // Hero.save writes.
                GameScene.refreshData().getHero().load(dis);
                SmsSendScreen.bonusEnabled = dis.readBoolean();
                SmsSendScreen.itemBought = dis.readBoolean();
                // The flag count comes from the current EventTrigger array. If that array grew
                // since saving, reading runs past the data and the load fails.
                for (int i = 0; i < EventTrigger.getEventFlags().length; ++i) {
                    EventTrigger.setEventFlag(i, dis.readBoolean());
                }
            }
            dis.close();
            bais.close();
            rs.closeRecordStore();
        }
        catch (Exception e) {
            e.printStackTrace();
            // The failure leaves the flag false so the caller sees no save loaded, though any
            // fields applied before the failure stay applied.
            SaveStorage.saveFlags[0] = false;
            closeAfterError(rs);
        }
        return SaveStorage.saveFlags[0];
    }

    public static boolean saveGame(final int saveIndex) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("HD", true);
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            final DataOutputStream dos = new DataOutputStream(baos);
            SaveStorage.saveFlags[0] = true;
            dos.writeBoolean(SaveStorage.saveFlags[0]);
            final Calendar now = Calendar.getInstance();
            final int hour = now.get(Calendar.HOUR);
            final int minute = now.get(Calendar.MINUTE);
            final int second = now.get(Calendar.SECOND);
            final int amPm = now.get(Calendar.AM_PM);
            // Calendar.HOUR is 0-11, so 12 is added for PM. 3:05:09 PM becomes 15:05:09, and
            // 9:07:04 AM becomes 09:07:04 after zero padding.
            final int hour24 = (amPm == Calendar.PM) ? (hour + 12) : hour;
            final StringBuffer buffer = new StringBuffer();
            buffer.append((hour24 < 10) ? "0" : "").append(hour24).append(":");
            buffer.append((minute < 10) ? "0" : "").append(minute).append(":");
            buffer.append((second < 10) ? "0" : "").append(second);
            SaveStorage.saveTimes[0] = buffer.toString();
            dos.writeUTF(SaveStorage.saveTimes[0]);
            SaveStorage.savedMapIds[0] = GameScene.refreshData().getMapId();
            dos.writeByte(SaveStorage.savedMapIds[0]);
            SaveStorage.savedMapSubIds[0] = GameScene.refreshData().getMapSubId();
            dos.writeByte(SaveStorage.savedMapSubIds[0]);
            GameScene.refreshData().getHero().save(dos);
            dos.writeBoolean(SmsSendScreen.bonusEnabled);
            dos.writeBoolean(SmsSendScreen.itemBought);
            // the 400 event flags (triggered map events, tutorials seen)
            for (int i = 0; i < EventTrigger.getEventFlags().length; ++i) {
                dos.writeBoolean(EventTrigger.getEventFlags()[i]);
            }
            final byte[] data = baos.toByteArray();
            // An empty store gets one new record; otherwise record 1 is overwritten in place.
            if (rs.getNumRecords() == 0) {
                for (int i = 0; i <= 0; ++i) {
                    rs.addRecord(data, 0, data.length);
                }
            }
            else {
                rs.setRecord(1, data, 0, data.length);
            }
            rs.closeRecordStore();
            dos.close();
            baos.close();
        }
        catch (Exception e) {
            e.printStackTrace();
            closeAfterError(rs);
            return false;
        }
        return true;
    }

    /**
     * Closes the store after a failure and swallows any second error. rs is null when opening
     * failed.
     */
    private static void closeAfterError(final RecordStore rs) {
        try {
            if (rs != null) {
                rs.closeRecordStore();
            }
        }
        catch (Exception e) {
        }
    }

    static {
        Static.regClass(25);
        cinitclone();
    }

    public static void cinitclone() {
        SaveStorage.saveFlags = new boolean[] { false, false, false };
        SaveStorage.saveTimes = new String[] { "", "", "" };
        SaveStorage.savedMapIds = new byte[] { -1, -1, -1 };
        SaveStorage.savedMapSubIds = new byte[] { -1, -1, -1 };
    }

    /**
     * After this, loadGame and saveGame work on null arrays, so cinitclone must run again before
     * either is used.
     */
    public static void clears() {
        SaveStorage.saveFlags = null;
        SaveStorage.saveTimes = null;
        SaveStorage.savedMapIds = null;
        SaveStorage.savedMapSubIds = null;
    }
}
