/*
 * Equipment is an item that adds fixed stat bonuses to a player character and holds gems in two
 * slot arrays, whose effects are added and removed along with it. useBy takes the previous
 * weapon's bonuses and gem effects off its owner before adding this one's, while applyStats only
 * adds. save and load use a fixed three-byte record of gem type ids, and saveEmpty and skipEmpty
 * write and skip that record for an empty slot. The class keeps five icon images shared by every
 * instance, loaded by the first constructor and dropped when the last live instance is released.
 */
package entity;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import data.GameDatabase;
import main.GameActor;
import main.PlayerCharacter;

import unnamed.Static;

public final class Equipment extends Item
{
        private short maxHealthBonus;
        private short maxPointsBonus;
        private short powerBonus;
        private short skillBonus;
        private short defenseBonus;
        private short resistanceBonus;
        private short gemSlotCount;
        private short extraSlotCount;
        /**
         * Regular gem slots, sized by gemSlotCount; a null entry is an empty slot.
         */
        private Gem[] gems;
        /**
         * Extra gem slots, sized by extraSlotCount and handled the same way as gems in every
         * method.
         */
        private Gem[] extraGems;
        /**
         * Set by useBy, and used by a later useBy on another piece to know whose stats to lower.
         */
        private PlayerCharacter owner;
        /**
         * Shared by all instances and indexed by typeId in paint, so typeId must be 0 to 4 for
         * painting.
         */
        private static Image[] equipIcons;
        // equipment not yet released, which paint with the shared icons
        private static int liveCount;

        /**
         * The two slot counts fix the array sizes for the item's life, and save and load need
         * their sum to be at most three.
         */
        public Equipment(short typeId, String title, String info, short maxHealthBonus, short maxPointsBonus, short powerBonus,
                        short skillBonus, short defenseBonus, short resistanceBonus, short gemSlots, short extraSlots, int cost)
        {
                super((byte) 0, true, (short) 0, (short) 0, (short) 0, (short) 10, (short) 5, (short) 0);
                this.typeId = typeId;
                this.title = title;
                this.info = info;
                this.maxHealthBonus = maxHealthBonus;
                this.maxPointsBonus = maxPointsBonus;
                this.powerBonus = powerBonus;
                this.skillBonus = skillBonus;
                this.defenseBonus = defenseBonus;
                this.resistanceBonus = resistanceBonus;
                this.gemSlotCount = gemSlots;
                this.extraSlotCount = extraSlots;
                this.cost = cost;
                this.gems = new Gem[this.gemSlotCount];
                this.extraGems = new Gem[this.extraSlotCount];
                this.disposable = true;
                // Counted before the icon check so that release can tell when the last instance
                // goes away.
                ++liveCount;
                if (equipIcons == null)
                {
                        equipIcons = new Image[5];
                        // An IOException stops the loop, so the failing icon and all later ones
                        // stay null while the earlier ones stay loaded.
                        try
                        {
                                for (int i = 0; i < equipIcons.length; ++i)
                                {
                                        equipIcons[i] = Image.createImage("/GameUIRes/equIcon/" + i + ".png");
                                }
                        }
                        catch (IOException ex) {}
                }
        }

        /**
         * Releases every slotted gem and empties both slot arrays, so no other method may be
         * called on this item afterwards.
         */
        public final void release()
        {
                super.release();
                for (int i = 0; i < gemSlotCount; ++i)
                {
                        if (this.gems[i] != null)
                        {
                                this.gems[i].release();
                                this.gems[i] = null;
                        }
                }
                this.gems = null;
                for (int i = 0; i < extraSlotCount; ++i)
                {
                        if (this.extraGems[i] != null)
                        {
                                this.extraGems[i].release();
                                this.extraGems[i] = null;
                        }
                }
                this.extraGems = null;
                // With two pieces built and one released, the count drops to 1 and the icons stay;
                // only the release that brings it to 0 drops them, and the next constructor loads
                // them again.
                if (--liveCount == 0 && equipIcons != null)
                {
                        for (int i = 0; i < equipIcons.length; ++i)
                        {
                                equipIcons[i] = null;
                        }
                        equipIcons = null;
                }
        }

        /**
         * Always returns true; the actor must be a PlayerCharacter or the cast throws.
         */
        public final boolean useBy(GameActor actor)
        {
                PlayerCharacter pc = (PlayerCharacter) actor;
                // The old piece's bonuses are taken off the owner recorded in that piece, not off
                // pc.
                if (pc.getWeapon() != null)
                {
                        Equipment old = pc.getWeapon();
                        old.owner.setMaxHealth(old.owner.getMaxHealthValue() - old.maxHealthBonus);
                        old.owner.setMaxPoints((short) (old.owner.getMaxPointsValue() - old.maxPointsBonus));
                        old.owner.setPower((short) (old.owner.getPowerValue() - old.powerBonus));
                        old.owner.setSkill((short) (old.owner.getSkillValue() - old.skillBonus));
                        old.owner.setDefense((short) (old.owner.getDefenseValue() - old.defenseBonus));
                        old.owner.setResistance((short) (old.owner.getResistanceValue() - old.resistanceBonus));
                        old.owner.setWeapon(old);
                        // The old gems are removed before the new gems are applied because
                        // removing a strike gem (kinds 6 to 9) clears the character's strike
                        // effect, which would otherwise wipe one just set by this item's gems.
                        for (int i = 0; i < old.gems.length; ++i)
                        {
                                if (old.gems[i] != null)
                                {
                                        old.gems[i].removeEffect(old.owner);
                                }
                        }
                        for (int i = 0; i < old.extraGems.length; ++i)
                        {
                                if (old.extraGems[i] != null)
                                {
                                        old.extraGems[i].removeEffect(old.owner);
                                }
                        }
                }
                // Example: power 20 with an old powerBonus of 5 and a new one of 8 gives 20 - 5 =
                // 15, then 15 + 8 = 23.
                pc.setMaxHealth(pc.getMaxHealthValue() + this.maxHealthBonus);
                pc.setMaxPoints((short) (pc.getMaxPointsValue() + this.maxPointsBonus));
                pc.setPower((short) (pc.getPowerValue() + this.powerBonus));
                pc.setSkill((short) (pc.getSkillValue() + this.skillBonus));
                pc.setDefense((short) (pc.getDefenseValue() + this.defenseBonus));
                pc.setResistance((short) (pc.getResistanceValue() + this.resistanceBonus));
                pc.setWeapon(this);
                for (int i = 0; i < this.gems.length; ++i)
                {
                        if (this.gems[i] != null)
                        {
                                this.gems[i].applyEffect(pc);
                        }
                }
                for (int i = 0; i < this.extraGems.length; ++i)
                {
                        if (this.extraGems[i] != null)
                        {
                                this.extraGems[i].applyEffect(pc);
                        }
                }
                this.owner = pc;
                return true;
        }

        /**
         * Adds this item's bonuses and gem effects without removing anything, setting the weapon
         * or recording the owner, so calling it twice on the same character adds everything twice.
         */
        public final void applyStats(GameActor actor)
        {
                PlayerCharacter pc = (PlayerCharacter) actor;
                pc.setMaxHealth(pc.getMaxHealthValue() + this.maxHealthBonus);
                pc.setMaxPoints((short) (pc.getMaxPointsValue() + this.maxPointsBonus));
                pc.setPower((short) (pc.getPowerValue() + this.powerBonus));
                pc.setSkill((short) (pc.getSkillValue() + this.skillBonus));
                pc.setDefense((short) (pc.getDefenseValue() + this.defenseBonus));
                pc.setResistance((short) (pc.getResistanceValue() + this.resistanceBonus));
                for (int i = 0; i < this.gems.length; ++i)
                {
                        if (this.gems[i] != null)
                        {
                                this.gems[i].applyEffect(pc);
                        }
                }
                for (int i = 0; i < this.extraGems.length; ++i)
                {
                        if (this.extraGems[i] != null)
                        {
                                this.extraGems[i].applyEffect(pc);
                        }
                }
        }

        /**
         * Gem titles come first, joined by full-width commas, then the base item description.
         */
        public final String toString()
        {
                String desc = super.toString();
                String gemList = "Tương Khảm Bảo Thạch:";
                boolean hasGems = false;
                for (int i = 0; i < this.gems.length; ++i)
                {
                        if (this.gems[i] != null)
                        {
                                gemList = gemList + this.gems[i].title + "，";
                                hasGems = true;
                        }
                }
                for (int i = 0; i < this.extraGems.length; ++i)
                {
                        if (this.extraGems[i] != null)
                        {
                                gemList = gemList + this.extraGems[i].title + "，";
                                hasGems = true;
                        }
                }
                // With no gems the label is followed by a fixed word; otherwise the last comma is
                // cut, so gems titled A and B give the label, then "A，B".
                if (!hasGems)
                {
                        gemList = gemList + " Không ";
                }
                else
                {
                        gemList = gemList.substring(0, gemList.length() - 1);
                }
                return gemList + desc;
        }

        /**
         * Returns the live array, so writes by the caller change this item's slots.
         */
        public final Gem[] getGems()
        {
                return this.gems;
        }

        public final Gem[] getExtraGems()
        {
                return this.extraGems;
        }

        public final Gem getGem(int index)
        {
                return this.gems[index];
        }

        public final Gem getExtraGem(int index)
        {
                return this.extraGems[index];
        }

        public final void setExtraGem(int index, Gem gem)
        {
                this.extraGems[index] = gem;
        }

        public final void setGem(int index, Gem gem)
        {
                this.gems[index] = gem;
        }

        /**
         * Writes three bytes: the gem slots in order, then the extra slots, with -1 for each empty
         * slot and for each unused byte at the end.
         */
        public final void save(DataOutputStream out)
        {
                try
                {
                        // Three bytes suit any layout of at most three slots; for two gem slots
                        // holding type 12 and none, plus one empty extra slot, the record is 12,
                        // -1, -1.
                        byte[] data = {-1, -1, -1};
                        int idx = 0;
                        for (int i = 0; i < this.gemSlotCount; ++i)
                        {
                                // The type id is cast to a byte and load reads it back signed, so
                                // only type ids 0 to 127 survive the round trip, and -1 is kept
                                // for empty.
                                data[idx] = this.gems[i] != null ? (byte) this.gems[i].typeId : (byte) -1;
                                ++idx;
                        }
                        for (int i = 0; i < this.extraSlotCount; ++i)
                        {
                                data[idx] = this.extraGems[i] != null ? (byte) this.extraGems[i].typeId : (byte) -1;
                                ++idx;
                        }
                        for (int i = 0; i < 3; ++i)
                        {
                                out.writeByte(data[i]);
                        }
                }
                catch (IOException ex) {}
        }

        /**
         * Writes the same three-byte layout as save with every byte set to -1.
         */
        public static void saveEmpty(DataOutputStream out)
        {
                try
                {
                        for (int i = 0; i < 3; ++i)
                        {
                                out.writeByte(-1);
                        }
                }
                catch (IOException ex) {}
        }

        /**
         * Reads and discards one three-byte record, keeping the stream aligned without building an
         * item.
         */
        public static void skipEmpty(DataInputStream in)
        {
                try
                {
                        for (int i = 0; i < 3; ++i)
                        {
                                in.readByte();
                        }
                }
                catch (IOException ex) {}
        }

        /**
         * Reads back the record written by save, filling each slot from the game database by type
         * id or leaving it null on -1.
         */
        public final void load(DataInputStream in)
        {
                try
                {
                        int idx = 0;
                        int val;
                        for (int i = 0; i < this.gemSlotCount; ++i)
                        {
                                val = in.readByte();
                                if (val != -1)
                                {
                                        // Stores whatever object the database returns for that id,
                                        // and the cast fails if that id is not a Gem.
                                        this.gems[i] = (Gem) GameDatabase.getInstance().getItem((short) val);
                                }
                                else
                                {
                                        this.gems[i] = null;
                                }
                                ++idx;
                        }
                        for (int i = 0; i < this.extraSlotCount; ++i)
                        {
                                val = in.readByte();
                                if (val != -1)
                                {
                                        this.extraGems[i] = (Gem) GameDatabase.getInstance().getItem((short) val);
                                }
                                else
                                {
                                        this.extraGems[i] = null;
                                }
                                ++idx;
                        }
                        // Reads the 3 - idx padding bytes that remain; with two gem slots and no
                        // extra slots, idx is 2 and the loop reads only index 3, one byte.
                        if (idx < 3)
                        {
                                for (int i = idx + 1; i < 4; ++i)
                                {
                                        in.readByte();
                                }
                        }
                }
                catch (IOException ex) {}
        }

        /**
         * Anchor 3 is HCENTER plus VCENTER, so the icon is centred one pixel up and left of (x,
         * y).
         */
        public final void paint(Graphics g, int x, int y)
        {
                g.drawImage(equipIcons[this.typeId], x - 1, y - 1, 3);
        }

        static
        {
                Static.regClass(15);
                Equipment.cinitclone();
        }

        public static void cinitclone()
        {
        }

        /**
         * Resets the shared icon state without releasing any items, so the next constructor loads
         * the icons again and the count restarts from zero.
         */
        public static void clears()
        {
                equipIcons = null;
                liveCount = 0;
        }
}
