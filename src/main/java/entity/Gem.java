/*
 * Gem is an item whose kind picks one effect on a player character: kinds 0 to 5 add value to one
 * stat, and kinds 6 to 9 install a strike effect built from a ScheduledTask and set a bonus of 5.
 * removeEffect undoes what applyEffect did, subtracting value for stat kinds and clearing the
 * strike effect and bonus for the others. Equipment calls the two methods as it is equipped and
 * swapped, and tier sorts gems into stat kinds (tier 0) and strike kinds (tier 1).
 */
package entity;

import main.GameActor;
import main.PlayerCharacter;
import main.ScheduledTask;

public final class Gem extends Item
{
        /**
         * 0 for kinds below 6 and 1 for kinds 6 and above, fixed in the constructor.
         */
        private int tier;

        public Gem(byte kind, short typeId, String title, short value, String info, int cost)
        {
                super(kind, typeId, title, value, info, cost);
                this.tier = 0;
                this.disposable = true;
                if (this.kind < 6)
                {
                        this.tier = 0;
                }
                else
                {
                        this.tier = 1;
                }
        }

        /**
         * Kinds outside 0 to 9 do nothing; the actor must be a PlayerCharacter or the cast throws.
         */
        public final void applyEffect(GameActor actor)
        {
                PlayerCharacter pc = (PlayerCharacter) actor;
                switch (this.kind)
                {
                        case 0:
                                pc.setMaxHealth(pc.getMaxHealthValue() + this.value);
                                break;
                        case 1:
                                pc.setMaxPoints((short) (pc.getMaxPointsValue() + this.value));
                                break;
                        case 2:
                                pc.setPower((short) (pc.getPowerValue() + this.value));
                                break;
                        case 3:
                                pc.setSkill((short) (pc.getSkillValue() + this.value));
                                break;
                        case 4:
                                pc.setDefense((short) (pc.getDefenseValue() + this.value));
                                break;
                        case 5:
                                pc.setResistance((short) (pc.getResistanceValue() + this.value));
                                break;
                        case 6:
                                // Kind 6 passes the fixed values 5000 and 1000 along with value,
                                // while kinds 7 and 8 scale value by 1000, so a value of 3 gives
                                // 3000.
                                pc.setStrikeEffect(new ScheduledTask(pc, (byte) 3, 5000, 1000, this.value));
                                pc.setBonus((short) 5);
                                break;
                        case 7:
                                pc.setStrikeEffect(new ScheduledTask(pc, (byte) 4, this.value * 1000, 0, 0));
                                pc.setBonus((short) 5);
                                break;
                        case 8:
                                pc.setStrikeEffect(new ScheduledTask(pc, (byte) 5, this.value * 1000, 0, 0));
                                pc.setBonus((short) 5);
                                break;
                        case 9:
                                // Kind 9 passes value through setExtra rather than through the
                                // constructor.
                                ScheduledTask task = new ScheduledTask(pc, (byte) 6, 5000, 0, 0);
                                task.setExtra(this.value);
                                // A character holds a single strike effect, so when two strike
                                // gems are applied the later one replaces the earlier.
                                pc.setStrikeEffect(task);
                                pc.setBonus((short) 5);
                                break;
                }
        }

        /**
         * Exact inverse for kinds 0 to 5, but for kinds 6 to 9 it clears the current strike effect
         * whichever gem set it.
         */
        public final void removeEffect(GameActor actor)
        {
                PlayerCharacter pc = (PlayerCharacter) actor;
                switch (this.kind)
                {
                        case 0:
                                pc.setMaxHealth(pc.getMaxHealthValue() - this.value);
                                break;
                        case 1:
                                pc.setMaxPoints((short) (pc.getMaxPointsValue() - this.value));
                                break;
                        case 2:
                                pc.setPower((short) (pc.getPowerValue() - this.value));
                                break;
                        case 3:
                                pc.setSkill((short) (pc.getSkillValue() - this.value));
                                break;
                        case 4:
                                pc.setDefense((short) (pc.getDefenseValue() - this.value));
                                break;
                        case 5:
                                pc.setResistance((short) (pc.getResistanceValue() - this.value));
                                break;
                        case 6:
                                pc.clearStrikeEffect();
                                pc.setBonus((short) 0);
                                break;
                        case 7:
                                pc.clearStrikeEffect();
                                pc.setBonus((short) 0);
                                break;
                        case 8:
                                pc.clearStrikeEffect();
                                pc.setBonus((short) 0);
                                break;
                        case 9:
                                pc.clearStrikeEffect();
                                pc.setBonus((short) 0);
                                break;
                }
        }

        public final int getTier()
        {
                return this.tier;
        }
}
