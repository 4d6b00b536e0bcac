package harness;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;

import javax.microedition.rms.RecordStore;

import app.splash.SmsSendScreen;
import data.GameDatabase;
import entity.Inventory;
import main.PlayerCharacter;

/** Probes of the SMS shop and the trial lock (jobs 35-36). */
public final class SmsProbe {

    private SmsProbe() {
    }


    /** The billing stand-in's answer; only tests call this. */
    public static void setPaid(boolean paid) {
        sms2.SmsSender.setPaid(paid);
    }

    /** The entries of the choice menu on screen, joined with '|'. */
    public static String menuItems() {
        // Each entry is followed by '|', so items "A" and "B" give "A|B|", and an empty menu gives
        // "".
        String[] items = (String[]) Probe.field(Probe.scene().getOptionMenu(), "items");
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < items.length; i++) {
            text.append(items[i]).append('|');
        }
        return text.toString();
    }

    private static Object smsScreen() {
        return Probe.field(Probe.scene(), "npcDialog");
    }

    /** The offer the SMS screen shows: its title and its price text. */
    public static String offer() {
        return Probe.field(smsScreen(), "itemName") + "|" + Probe.field(smsScreen(), "statusText");
    }

    /** Whether the SMS screen has delivered its offer. */
    public static boolean offerFinished() {
        return ((Boolean) Probe.field(smsScreen(), "finished")).booleanValue();
    }

    /** The text of the world's message box. */
    public static String message() {
        return (String) Probe.field(Probe.field(Probe.scene(), "messageBox"), "text");
    }

    /** Whether the world's message box has slid in and takes a key. */
    public static boolean messageSettled() {
        return ((ui2.MessageBox) Probe.field(Probe.scene(), "messageBox")).isSettled();
    }

    /** Gold, level, skill points, revive items, swords and the purchase flags, as one line. */
    public static String goods() {
        PlayerCharacter hero = Probe.hero();
        Inventory inv = hero.getInventory();
        int revives = 0;
        int swords = 0;
        // Every slot is scanned in both the item and the consumable tab, since revives (type 7)
        // can sit in either. Swords count slots, not stack sizes.
        for (int i = 0; i < 24; i++) {
            if (inv.getItem(i) != null && inv.getItem(i).getTypeId() == 7) {
                revives += inv.getItemCount(i);
            }
            if (inv.getConsumable(i) != null && inv.getConsumable(i).getTypeId() == 7) {
                revives += inv.getConsumableCount(i);
            }
            if (inv.getEquipment(i) != null && inv.getEquipment(i).getTypeId() == 4) {
                swords++;
            }
        }
        return "gold " + hero.getGold() + " level " + hero.getLevel() + " points " + hero.getSkillPoints()
            + " revives " + revives + " swords " + swords + " double " + SmsSendScreen.bonusEnabled
            + " bought " + SmsSendScreen.itemBought;
    }

    public static void setGoods(long gold, int level) {
        // The cast wraps levels above 127.
        Probe.hero().setLevel((byte) level);
        Probe.hero().setSkillPoints(0);
        // Gold is moved by the difference, so it ends at the target whatever it held: 500 held and
        // 200 asked gives addGold(-300).
        Probe.hero().addGold(gold - Probe.hero().getGold());
    }

    /** The gold of the hero in the save record ("HD"); -1 with no save. */
    public static long savedGold() throws Exception {
        // With create set to true, a missing "HD" is made empty, and that empty store is the
        // no-save case giving -1.
        RecordStore rs = RecordStore.openRecordStore("HD", true);
        try {
            if (rs.getNumRecords() == 0) {
                return -1;
            }
            // Record id 1 is the first record of the store. The reads below skip a boolean, a UTF
            // string, three bytes and a long, in that order. The next long is taken as gold, so
            // this must follow the layout the save code writes.
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
            in.readBoolean();
            in.readUTF();
            in.readByte();
            in.readByte();
            in.readByte();
            in.readLong();
            return in.readLong();
        } finally {
            rs.closeRecordStore();
        }
    }

    /** Puts a boss in the fight, or none. */
    public static void bossFight(boolean on) throws Exception {
        // Null takes the boss out again.
        Probe.set(Probe.scene(), "currentMonster", on ? GameDatabase.getInstance().createCharacter((short) 6) : null);
    }

    /** Marks main quest #5 completed, as the quest itself does. */
    public static void completeQuest5() throws Exception {
        // State 2 is what marks a quest completed here; holdQuest uses 1 for accepted.
        Probe.set(GameDatabase.getInstance().getTask((short) 5), "state", Byte.valueOf((byte) 2));
    }

    public static boolean fullVersion() {
        // This is the in-memory flag. storedFullVersion() reads the copy kept in "HDSMS".
        return SmsSendScreen.extraTryUsed;
    }

    /** The full-version flag stored in "HDSMS". */
    public static boolean storedFullVersion() throws Exception {
        RecordStore rs = RecordStore.openRecordStore("HDSMS", true);
        try {
            // An empty store answers false without reading; otherwise the first boolean of record
            // 1 is the flag.
            return rs.getNumRecords() != 0 && new DataInputStream(new ByteArrayInputStream(rs.getRecord(1))).readBoolean();
        } finally {
            rs.closeRecordStore();
        }
    }
}
