/*
 * Represents one node of a player's skill tree. It holds a level up to maxLevel, a tier and
 * prerequisite nodes, and turns its level into bonuses on the owning PlayerCharacter. applyEffect
 * either raises one base stat by 5% per level or, for the other types, activates or raises the
 * stage of one of the owner's active skills at index 0 to 4, once per level. canUpgrade and
 * meetsRequirements gate levelling on prerequisites and spent points. toString builds the
 * caret-separated text for the node, reading per-stage numbers from GameDatabase. setOwner must be
 * called before any method that uses the owner, and only the level is saved and restored.
 */
package main;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import data.GameDatabase;
import unnamed.Static;

public final class Skill {
    private PlayerCharacter owner;
    /**
     * Selects the behaviour in applyEffect and describeLevel; types 0 to 19 are handled.
     */
    private short skillType;
    private String name;
    private int level;
    private int maxLevel;
    private int tier;
    private int cost;
    /**
     * Tree indices passed to owner.getTreeSkill; entries of -1 are skipped.
     */
    private int[] prerequisites;
    private String description;
    /**
     * Spent-point threshold for each tier, indexed by tier - 1.
     */
    private static int[] levelRequirements;

    /**
     * Position i holds the skill type that activates active skill i, matching applyEffect: type 9
     * sits at position 1 and activates getSkill(1).
     */
    private static int[] skillTypes;

    public Skill() {
    }

    public Skill(short skillType, String name, int tier, int cost, int maxLevel, int[] prerequisites, String description) {
        this.skillType = skillType;
        this.name = name;
        this.tier = tier;
        this.cost = cost;
        this.level = 0;
        this.maxLevel = maxLevel;
        this.prerequisites = prerequisites;
        this.description = description;
    }

    public final void setOwner(PlayerCharacter owner) {
        this.owner = owner;
    }

    /**
     * Each bonus is computed from the owner's current base stat, so every call builds on whatever
     * the base holds at that moment.
     */
    public final void applyEffect() {
        switch (this.skillType) {
            case 1: {
                // Uses integer math: base 200 at level 3 gives 200 + 200*5*3/100 = 230. Fractions
                // are truncated and the sum is cast back to short.
                this.owner.setBaseMaxPoints((short) (this.owner.getBaseMaxPoints() + this.owner.getBaseMaxPoints() * 5 * this.level / 100));
                break;
            }
            case 5: {
                this.owner.setBaseResistance((short) (this.owner.getBaseResistance() + this.owner.getBaseResistance() * 5 * this.level / 100));
                break;
            }
            case 6: {
                // Health is a long, and the 5L keeps the product in long arithmetic.
                this.owner.setBaseMaxHealth(this.owner.getBaseMaxHealth() + this.owner.getBaseMaxHealth() * 5L * this.level / 100L);
                break;
            }
            case 13: {
                this.owner.setBaseDefense((short) (this.owner.getBaseDefense() + this.owner.getBaseDefense() * 5 * this.level / 100));
                break;
            }
            case 14: {
                this.owner.setBasePower((short) (this.owner.getBasePower() + this.owner.getBasePower() * 5 * this.level / 100));
                break;
            }
            // Reached for types other than 1, 5, 6, 13 and 14. For example, type 3 at level 2
            // raises getSkill(0).stage by 2, and type 9 at level 1 calls getSkill(1).activate
            // once.
            default: {
            // ap dung hieu ung mot lan cho moi cap
                for (int i = 0; i < this.level; ++i) {
                    switch (this.skillType) {
                        case 0: {
                            this.owner.getSkill(0).activate();
                            break;
                        }
                        case 1: {
                            this.owner.setBaseMaxPoints((short) (this.owner.getBaseMaxPoints() + this.owner.getBaseMaxPoints() * 5 / 100));
                            break;
                        }
                        case 2: {
                            this.owner.getSkill(3).activate();
                            break;
                        }
                        case 3: {
                            this.owner.getSkill(0).setStage(this.owner.getSkill(0).stage + 1);
                            break;
                        }
                        case 4: {
                            this.owner.getSkill(2).activate();
                            break;
                        }
                        case 5: {
                            this.owner.setBaseResistance((short) (this.owner.getBaseResistance() + this.owner.getBaseResistance() * 5 / 100));
                            break;
                        }
                        case 6: {
                            this.owner.setBaseMaxHealth(this.owner.getBaseMaxHealth() + this.owner.getBaseMaxHealth() * 5L / 100L);
                            break;
                        }
                        case 7: {
                            this.owner.getSkill(4).activate();
                            break;
                        }
                        case 8: {
                            this.owner.getSkill(0).setStage(this.owner.getSkill(0).stage + 1);
                            break;
                        }
                        case 9: {
                            this.owner.getSkill(1).activate();
                            break;
                        }
                        case 10: {
                            this.owner.getSkill(3).setStage(this.owner.getSkill(3).stage + 1);
                            break;
                        }
                        case 11: {
                            this.owner.getSkill(1).setStage(this.owner.getSkill(1).stage + 1);
                            break;
                        }
                        case 12: {
                            this.owner.getSkill(2).setStage(this.owner.getSkill(2).stage + 1);
                            break;
                        }
                        case 13: {
                            this.owner.setBaseDefense((short) (this.owner.getBaseDefense() + this.owner.getBaseDefense() * 5 / 100));
                            break;
                        }
                        case 14: {
                            this.owner.setBasePower((short) (this.owner.getPowerValue() + this.owner.getPowerValue() * 5 / 100));
                            break;
                        }
                        case 15: {
                            this.owner.getSkill(1).setStage(this.owner.getSkill(1).stage + 1);
                            break;
                        }
                        case 16: {
                            this.owner.getSkill(4).setStage(this.owner.getSkill(4).stage + 1);
                            break;
                        }
                        case 17: {
                            this.owner.getSkill(2).setStage(this.owner.getSkill(2).stage + 1);
                            break;
                        }
                        case 18: {
                            this.owner.getSkill(3).setStage(this.owner.getSkill(3).stage + 1);
                            break;
                        }
                        case 19: {
                            this.owner.getSkill(4).setStage(this.owner.getSkill(4).stage + 1);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * After this, canUpgrade and meetsRequirements cannot run because they read
     * prerequisites.length.
     */
    public final void clearData() {
        this.prerequisites = null;
        this.name = null;
    }

    public final int getCost() {
        return this.cost;
    }

    public final int getTier() {
        return this.tier;
    }

    public final int[] getPrerequisites() {
        return this.prerequisites;
    }

    public final int getLevel() {
        return this.level;
    }

    /**
     * Unlike meetsRequirements, this also fails once the level reaches maxLevel. A prerequisite
     * counts only when that node is at its own maxLevel. Tier must be 1 to 8 for the threshold
     * lookup; tier 3 needs at least 13 spent points.
     */
    public final boolean canUpgrade() {
        boolean requirementsMet = true;
        if (this.level >= this.maxLevel) {
            requirementsMet = false;
        }
        for (int i = 0; i < this.prerequisites.length; ++i) {
            if (this.prerequisites[i] != -1 && this.owner.getTreeSkill(this.prerequisites[i]).level < this.owner.getTreeSkill(this.prerequisites[i]).maxLevel) {
                requirementsMet = false;
                break;
            }
        }
        if (this.owner.getSpentSkillPoints() < Skill.levelRequirements[this.tier - 1]) {
            requirementsMet = false;
        }
        return requirementsMet;
    }

    /**
     * Runs the same checks as canUpgrade without the max-level test, so it stays true for a fully
     * levelled node.
     */
    public final boolean meetsRequirements() {
        boolean meetsRequirements = true;
        for (int i = 0; i < this.prerequisites.length; ++i) {
            if (this.prerequisites[i] != -1 && this.owner.getTreeSkill(this.prerequisites[i]).level < this.owner.getTreeSkill(this.prerequisites[i]).maxLevel) {
                meetsRequirements = false;
                break;
            }
        }
        if (this.owner.getSpentSkillPoints() < Skill.levelRequirements[this.tier - 1]) {
            meetsRequirements = false;
        }
        return meetsRequirements;
    }

    /**
     * Does not check canUpgrade or maxLevel itself; after the increment it calls
     * owner.resetStats().
     */
    public final void levelUp() {
        ++this.level;
        this.owner.resetStats();
    }

    /**
     * Returns the position of this type in skillTypes, which is also the index of the active skill
     * this type activates. Types not in the list, such as 1 or 14, give -1.
     */
    public final int getShortcutId() {
        int index = -1;
        for (int i = 0; i < Skill.skillTypes.length; ++i) {
            if (this.skillType == Skill.skillTypes[i]) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Joins fields with '^' in this order: name, description, a current-level heading and its
     * text. A next-level heading and its text follow only while level + 1 <= maxLevel.
     */
    public final String toString() {
        String result = "";
        result = result + this.name + "^";
        result = result + this.description + "^";
        result += "C\u1ea5p \u0111\u1ed9 hi\u1ec7n t\u1ea1i^";
        result = result + this.describeLevel(this.level, false) + "^";
        if (this.level + 1 <= this.maxLevel) {
            result += "C\u1ea5p \u0111\u1ed9 ti\u1ebfp theo^";
            result = result + this.describeLevel(this.level + 1, true) + "^";
        }
        return result;
    }

    /**
     * The level argument only drives the zero checks; the percentage cases use this.level and
     * showNextValues instead. For types 0, 2, 4, 7 and 9, the details always show the current
     * stage.
     */
    private String describeLevel(final int level, final boolean showNextValues) {
        String result = "";
        switch (this.skillType) {
            case 0: {
                if (level == 0) {
                    result += "Kh\u00f4ng \u0111\u01b0\u1ee3c m\u1edf";
                    break;
                }
                result += "M\u1edf^";
                result += this.describeMovement(false);
                break;
            }
            case 2:
            case 4:
            case 7: {
                if (level == 0) {
                    result += "Kh\u00f4ng \u0111\u01b0\u1ee3c m\u1edf";
                    break;
                }
                result += "M\u1edf^";
                int effectType = 0;
                // Maps the skill type to the active skill index it activates in applyEffect: 2 to
                // 3, 4 to 2, and 7 to 4.
                if (this.skillType == 2) {
                    effectType = 3;
                }
                else if (this.skillType == 4) {
                    effectType = 2;
                }
                else if (this.skillType == 7) {
                    effectType = 4;
                }
                result += this.describeDamage(effectType, false);
                break;
            }
            case 1: {
                if (!showNextValues) {
                    // At level 2 this shows 10%, and the next-level line shows 15%.
                    result = result + "T\u0103ng gi\u00e1 tr\u1ecb c\u01a1 b\u1ea3n" + this.level * 5 + "%";
                    break;
                }
                result = result + "T\u0103ng gi\u00e1 tr\u1ecb c\u01a1 b\u1ea3n" + (this.level + 1) * 5 + "%";
                break;
            }
            case 3:
            case 8: {
                result += this.describeMovement(showNextValues);
                break;
            }
            case 5:
            case 6:
            case 13:
            case 14: {
                if (!showNextValues) {
                    result = result + "T\u0103ng gi\u00e1 tr\u1ecb c\u01a1 b\u1ea3n" + this.level * 5 + "%";
                    break;
                }
                result = result + "T\u0103ng gi\u00e1 tr\u1ecb c\u01a1 b\u1ea3n" + (this.level + 1) * 5 + "%";
                break;
            }
            case 9: {
                if (level == 0) {
                    result += "Kh\u00f4ng \u0111\u01b0\u1ee3c m\u1edf";
                    break;
                }
                result += "M\u1edf^";
                result += this.describeInjuryEffect(false);
                break;
            }
            case 10: {
                if (level == 0) {
                    result += "Tri\u1ec7u t\u1eadp 1 thanh ki\u1ebfm";
                }
                else {
                    result += "Tri\u1ec7u t\u1eadp 2 thanh ki\u1ebfm";
                }
                result += this.describeDamage(3, showNextValues);
                break;
            }
            case 11:
            case 15: {
                result += this.describeInjuryEffect(showNextValues);
                break;
            }
            case 12: {
                if (level == 0) {
                    result += "G\u1ea5p \u0111\u00f4i th\u1eddi gian lu\u00e2n chuy\u1ec3n";
                }
                else {
                    result += "G\u1ea5p \u0111\u00f4i th\u1eddi gian lu\u00e2n chuy\u1ec3n 2";
                }
                result += this.describeDamage(2, showNextValues);
                break;
            }
            case 16: {
                if (level == 0) {
                    result += "G\u1ea5p \u0111\u00f4i th\u1eddi gian Lo\u1ea1n tr\u1ea3m 1";
                }
                else {
                    result += "G\u1ea5p \u0111\u00f4i th\u1eddi gian Lo\u1ea1n tr\u1ea3m 2";
                }
                result += this.describeDamage(4, showNextValues);
                break;
            }
            case 17: {
                result += this.describeDamage(2, showNextValues);
                break;
            }
            case 18: {
                result += this.describeDamage(3, showNextValues);
                break;
            }
            case 19: {
                result += this.describeDamage(4, showNextValues);
                break;
            }
        }
        return result;
    }

    /**
     * Reads the stage of active skill 0, one higher for the next-level text. Values 3 and 4 are
     * printed as value/1000, a dot, and one truncated decimal, so 2500 gives 2.5 and 1050 gives
     * 1.0.
     */
    private String describeMovement(final boolean showNext) {
        String result = "";
        final Skill2 effect = this.owner.getSkill(0);
        int stageLevel = effect.stage;
        if (showNext) {
            ++stageLevel;
        }
        result = result + "T\u1ed1c \u0111\u1ed9 di chuy\u1ec3n T\u1eadt H\u00e0nh" + Skill.levelValue(0, stageLevel, 2) + "\uff0cTh\u1eddi gian ti\u1ebfp t\u1ee5c" + Skill.levelValue(0, stageLevel, 3) / 1000 + "." + Skill.levelValue(0, stageLevel, 3) % 1000 / 100 + "Gi\u00e2y\uff0cTh\u1eddi gian h\u1ed3i ph\u1ee5c" + Skill.levelValue(0, stageLevel, 4) / 1000 + "." + Skill.levelValue(0, stageLevel, 4) % 1000 / 100 + "\uff0cTi\u00eau hao ph\u00e1p l\u1ef1c" + Skill.levelValue(0, stageLevel, 1);
        return result;
    }

    /**
     * Uses the same layout as describeMovement, but for active skill 1 and with a percent sign
     * after value 2.
     */
    private String describeInjuryEffect(final boolean showNext) {
        String result = "";
        final Skill2 effect = this.owner.getSkill(1);
        int stageLevel = effect.stage;
        if (showNext) {
            ++stageLevel;
        }
        result = result + "T\u00e1c d\u1ee5ng N\u1ed9 H\u1ed1ng" + Skill.levelValue(1, stageLevel, 2) + "%\uff0cTh\u1eddi gian ti\u1ebfp t\u1ee5c" + Skill.levelValue(1, stageLevel, 3) / 1000 + "." + Skill.levelValue(1, stageLevel, 3) % 1000 / 100 + "Gi\u00e2y\uff0cTh\u1eddi gian h\u1ed3i ph\u1ee5c" + Skill.levelValue(1, stageLevel, 4) / 1000 + "." + Skill.levelValue(1, stageLevel, 4) % 1000 / 100 + "\uff0cTi\u00eau hao ph\u00e1p l\u1ef1c" + Skill.levelValue(1, stageLevel, 1);
        return result;
    }

    /**
     * The first figure comes from owner.computeDamage for the chosen stage rather than from the
     * table. Value 4 is formatted like the durations above.
     */
    private String describeDamage(final int effectIndex, final boolean showNext) {
        String result = "";
        final Skill2 effect = this.owner.getSkill(effectIndex);
        int stageLevel = effect.stage;
        if (showNext) {
            ++stageLevel;
        }
        result = result + "T\u1ed5n th\u01b0\u01a1ng" + this.owner.computeDamage(effectIndex, stageLevel) + "\uff0cTh\u1eddi gian ti\u1ebfp t\u1ee5c" + Skill.levelValue(effectIndex, stageLevel, 4) / 1000 + "." + Skill.levelValue(effectIndex, stageLevel, 4) % 1000 / 100 + "\uff0cTi\u00eau hao ph\u00e1p l\u1ef1c" + Skill.levelValue(effectIndex, stageLevel, 1);
        return result;
    }

    public final String getName() {
        return this.name;
    }

    /**
     * Looks up the GameDatabase singleton by skill index, stage and column.
     */
    private static int levelValue(final int type, final int level, final int valueType) {
        return GameDatabase.getInstance().readSkillLevelValue(type, level, valueType);
    }

    /**
     * Only level is saved, as one byte, so it must stay within -128 to 127 to read back unchanged.
     * Write errors are swallowed.
     */
    public final void writeState(final DataOutputStream dos) {
        try {
            dos.writeByte(this.level);
        }
        catch (IOException ex) {}
    }

    /**
     * On a read error, level keeps its old value.
     */
    public final void readState(final DataInputStream dis) {
        try {
            this.level = dis.readByte();
        }
        catch (IOException ex) {}
    }

    static {
        Static.regClass(24);
        cinitclone();
    }

    public static void cinitclone() {
        // Yeu cau toi thieu de mo tung tier skill
        Skill.levelRequirements = new int[] { 0, 6, 13, 18, 23, 30, 50, 60 };
        
        Skill.skillTypes = new int[] { 0, 9, 4, 2, 7 };
    }

    public static void clears() {
        Skill.levelRequirements = null;

        Skill.skillTypes = null;
    }
}
