/*
 * Builds and drives the bottom combat HUD on a 240-by-320 layout centred at x 120: mirrored
 * background halves, experience, health and mana bars, a level number, menu and shop icons, four
 * skill slots with key labels, quest lists, a combo panel and a five-line message log. Most
 * methods use the widgets init creates, so init must run first. show and hide add and remove the
 * widgets from the scene's shared ComponentList. refreshData copies the hero's stats into the bars
 * and slots, and scroll, given elapsed time, slides the lower panel and ages messages.
 * scrollOffset, scrolling and shownTime are shared by scroll, resetShortcuts and refreshShortcuts
 * to slide the panel off screen after a while and bring it back.
 */
package ui2;

import java.io.IOException;

import javax.microedition.lcdui.Image;

import game.scene.GameScene;
import main.Interactive;
import main.PlayerCharacter;
import main.Skill2;
import quest.Quest;

public final class FightHud {
    private GameScene gameContext;
    private ComponentList painter;
    /**
     * How far, in pixels, the sliding widgets currently sit below their home position; 0 means
     * fully shown.
     */
    private int scrollOffset = 0;
    /**
     * Elapsed time added up by scroll while scrolling is true; once it reaches 5000 the panel
     * starts sliding away. Only refreshShortcuts resets it.
     */
    private int shownTime = 0;
    /**
     * Pixels moved per scroll call, in either direction.
     */
    private int scrollStep = 2;
    /**
     * True while the panel should stay up or slide back up; set false once shownTime reaches 5000,
     * after which scroll slides it down.
     */
    private boolean scrolling = true;
    private ImageView leftBg;
    private ImageView rightBg;
    private ImageView expBgLeft;
    private ImageView expBgRight;
    private ImageView levelSprite;
    private ImageView menuSprite;
    private ImageView shopSprite;
    private ProgressBar expBar;
    private ImageView[] keySprites;
    private ProgressBar hpBar;
    private ProgressBar mpBar;
    private ItemSlot[] skillSlots;
    private BatterPanel comboPanel;
    private ItemList mainQuestList;
    private ItemList questList;
    private ItemList bottomMessages;
    private NumberDisplay levelText;
    private Image lockImage;

    /**
     * Keeps the scene's ComponentList so show and hide can register widgets with it; nothing is
     * built until init.
     */
    public FightHud(GameScene scene) {
        this.gameContext = scene;
        this.painter = scene.painter;
    }

    /**
     * Loads every HUD image and places the widgets. Positions assume a 240-wide, 320-high screen,
     * so 120 is the centre and 320 the bottom edge. Between steps it reports loader progress 87 to
     * 94 through the scene.
     */
    public final void init() {
        try {
            Image bg;
            int bgX;
            Image progressImg;
            Image mpImg;
            bg = Image.createImage("/GameUIRes/Fight/bg.png");
            // The left half's right edge meets the centre, so with a 120-wide bg, bgX is 0. bgX is
            // also the reference for the skill slot and key label x positions below.
            bgX = 120 - bg.getWidth();
            this.leftBg = new ImageView(bgX, 320 - bg.getHeight(), bg.getWidth(), bg.getHeight());
            this.leftBg.image = bg;
            this.rightBg = new ImageView(120, 320 - bg.getHeight(), bg.getWidth(), bg.getHeight());
            this.rightBg.image = bg;
            // The same image is placed from the centre rightwards and drawn with transform 2.
            this.rightBg.transform = 2;
            GameScene.refreshData().setProgress((byte) 87);
            progressImg = Image.createImage("/GameUIRes/Fight/exp.png");
            // Centred horizontally: a 100-wide bar starts at x 70, and its bottom sits 2 pixels
            // above the screen edge.
            this.expBar = new ProgressBar(120 - progressImg.getWidth() / 2, 320 - progressImg.getHeight() - 2, progressImg.getWidth(), progressImg.getHeight());
            this.expBar.fillImage = progressImg;
            GameScene.refreshData().setProgress((byte) 88);
            progressImg = Image.createImage("/GameUIRes/Fight/expbg.png");
            this.expBgLeft = new ImageView(120 - progressImg.getWidth(), 320 - progressImg.getHeight() - 1, progressImg.getWidth(), progressImg.getHeight());
            this.expBgLeft.image = progressImg;
            this.expBgRight = new ImageView(120, 320 - progressImg.getHeight() - 1, progressImg.getWidth(), progressImg.getHeight());
            this.expBgRight.image = progressImg;
            this.expBgRight.transform = 2;
            progressImg = Image.createImage("/GameUIRes/Fight/hp.png");
            // The health bar ends 3 pixels left of centre and the mana bar starts 3 pixels right
            // of it. Both sit one bar-height plus 2 below the top of the background.
            this.hpBar = new ProgressBar(120 - progressImg.getWidth() - 3, 320 - bg.getHeight() + progressImg.getHeight() + 2, progressImg.getWidth(), progressImg.getHeight());
            this.hpBar.fillImage = progressImg;
            this.hpBar.direction = 1;
            GameScene.refreshData().setProgress((byte) 89);
            mpImg = Image.createImage("/GameUIRes/Fight/mp.png");
            this.mpBar = new ProgressBar(123, 320 - bg.getHeight() + mpImg.getHeight() + 2, mpImg.getWidth(), mpImg.getHeight());
            this.mpBar.fillImage = mpImg;
            this.mpBar.direction = 0;
            GameScene.refreshData().setProgress((byte) 90);
            this.lockImage = Image.createImage("/GameUIRes/skill/skillNoOpen.png");
            this.skillSlots = new ItemSlot[4];
            for (int si = 0; si < this.skillSlots.length; ++si) {
                // Every slot starts with the lock image; the start position is overwritten just
                // below.
                this.skillSlots[si] = new ItemSlot(123, 320 - bg.getHeight() + mpImg.getHeight() + 2, 16, 16);
                this.skillSlots[si].direction = 2;
                this.skillSlots[si].fillImage = this.lockImage;
            }
            // Slots sit in pairs on each half, at bgX offsets 23, 45, 125 and 147, all at y 296.
            // With bgX 0 that gives x 23, 45, 125 and 147.
            this.skillSlots[0].setPosition(bgX + 23, 296);
            this.skillSlots[1].setPosition(bgX + 45, 296);
            this.skillSlots[2].setPosition(bgX + 125, 296);
            this.skillSlots[3].setPosition(bgX + 147, 296);
            GameScene.refreshData().setProgress((byte) 91);
            Image levelImg = Image.createImage("/GameUIRes/Fight/level.png");
            this.levelSprite = new ImageView(120 - levelImg.getWidth() + 2, 320 - bg.getHeight() + (levelImg.getHeight() << 1) + 3, levelImg.getWidth(), levelImg.getHeight());
            this.levelSprite.image = levelImg;
            this.levelText = new NumberDisplay(120 - levelImg.getWidth() + 20, 320 - bg.getHeight() + (levelImg.getHeight() << 1) + 3, levelImg.getWidth(), levelImg.getHeight());
            this.levelText.setDigitImage(UiDrawer.getNumImage(2), (byte) 6);
            GameScene.refreshData().setProgress((byte) 92);
            Image menuImg = Image.createImage("/GameUIRes/Fight/menu.png");
            this.menuSprite = new ImageView(1, 320 - menuImg.getHeight(), menuImg.getWidth(), menuImg.getHeight());
            this.menuSprite.image = menuImg;
            Image shopImg = Image.createImage("/GameUIRes/Fight/shop.png");
            this.shopSprite = new ImageView(240 - shopImg.getWidth() - 1, 320 - shopImg.getHeight(), shopImg.getWidth(), shopImg.getHeight());
            this.shopSprite.image = shopImg;
            GameScene.refreshData().setProgress((byte) 93);
            Image[] keyImages = new Image[4];
            this.keySprites = new ImageView[4];
            for (int ki = 0; ki < 4; ++ki) {
                keyImages[ki] = Image.createImage("/GameUIRes/Fight/key" + ki + ".png");
                this.keySprites[ki] = new ImageView(0, 0, 10, 10);
                this.keySprites[ki].image = keyImages[ki];
            }
            // Each key label takes its skill slot's position, and the scroll methods move labels
            // and slots by the same amount.
            this.keySprites[0].setPosition(bgX + 23, 296);
            this.keySprites[1].setPosition(bgX + 45, 296);
            this.keySprites[2].setPosition(bgX + 125, 296);
            this.keySprites[3].setPosition(bgX + 147, 296);
            // The main quest list shows a one-element array built from the hero's main quest;
            // refreshData rebuilds this array so the list follows quest changes.
            this.mainQuestList = new ItemList(10, 20, 100, 200);
            this.mainQuestList.layout = 4;
            this.mainQuestList.setStyle((byte) 1, 0xFF0000, false);
            this.mainQuestList.select((byte) 0);
            this.mainQuestList.entries = new Quest[]{this.gameContext.getHero().getMainQuest()};
            this.comboPanel = new BatterPanel(235, 106, 100, 100, this.gameContext.getHero());
            // The height is ten text lines, since 5 * fontHeight is shifted left once. fontHeight
            // comes from OutlineText and is 0 until its metrics are set.
            this.questList = new ItemList(10, 40, 100, 5 * OutlineText.fontHeight << 1);
            this.questList.layout = 4;
            this.questList.setStyle((byte) 5, 0xFF0000, false);
            this.questList.select((byte) 0);
            this.questList.entries = this.gameContext.getHero().getQuests();
            this.bottomMessages = new ItemList(230, 190, 200, 5 * OutlineText.fontHeight);
            this.bottomMessages.layout = 4;
            this.bottomMessages.setStyle((byte) 5, 0xFFFFFF, false);
            this.bottomMessages.select((byte) 0);
            // The message log starts with five empty strings; showMessage keeps this size by
            // shifting entries rather than appending.
            String[] emptyEntries = new String[5];
            for (int i = 0; i < emptyEntries.length; ++i) {
                emptyEntries[i] = "";
            }
            this.bottomMessages.setTextItems(emptyEntries);
            GameScene.refreshData().setProgress((byte) 94);
        }
        catch (IOException e) {
        }
    }

    /**
     * Returns the field itself, so callers work on the same slots the HUD updates.
     */
    public final ItemSlot[] getSkillSlots() {
        return this.skillSlots;
    }

    /**
     * Releases the widgets and nulls the references, including the scene, so the object cannot be
     * initialised or shown again.
     */
    public final void release() {
        this.gameContext = null;
        this.painter = null;
        this.leftBg.release();
        this.leftBg = null;
        this.rightBg.release();
        this.rightBg = null;
        this.expBar.release();
        this.expBar = null;
        this.expBgLeft.release();
        this.expBgLeft = null;
        this.expBgRight.release();
        this.expBgRight = null;
        this.hpBar.release();
        this.hpBar = null;
        this.mpBar.release();
        this.mpBar = null;
        this.levelSprite.release();
        this.levelSprite = null;
        this.menuSprite.release();
        this.menuSprite = null;
        this.shopSprite.release();
        this.shopSprite = null;
        for (int i = 0; i < 4; ++i) {
            this.keySprites[i].release();
            this.keySprites[i] = null;
        }
        this.keySprites = null;
        this.comboPanel.release();
        this.comboPanel = null;
        this.questList.release();
        this.questList = null;
        this.mainQuestList.release();
        this.mainQuestList = null;
        this.bottomMessages.release();
        this.bottomMessages = null;
        for (int i = 0; i < this.skillSlots.length; ++i) {
            this.skillSlots[i].release();
            this.skillSlots[i] = null;
        }
        this.skillSlots = null;
        this.lockImage = null;
    }

    /**
     * Skill slots are added only where the hero has a shortcut at that index, while all four key
     * labels are always added.
     */
    public final void show() {
        this.painter.add(this.leftBg);
        this.painter.add(this.rightBg);
        this.painter.add(this.expBar);
        this.painter.add(this.expBgLeft);
        this.painter.add(this.expBgRight);
        this.painter.add(this.hpBar);
        this.painter.add(this.mpBar);
        this.painter.add(this.levelSprite);
        this.painter.add(this.menuSprite);
        this.painter.add(this.shopSprite);
        this.painter.add(this.comboPanel);
        this.painter.add(this.questList);
        this.painter.add(this.mainQuestList);
        this.painter.add(this.bottomMessages);
        this.painter.add(this.levelText);
        for (int i = 0; i < this.skillSlots.length; ++i) {
            if (this.gameContext.getHero().getShortcut(i) == null) continue;
            this.painter.add(this.skillSlots[i]);
        }
        for (int i = 0; i < 4; ++i) {
            this.painter.add(this.keySprites[i]);
        }
    }

    /**
     * Removes the widgets show adds. The skill slot check is repeated against the hero's current
     * shortcuts, so a slot is removed only if its shortcut is still set at this call.
     */
    public final void hide() {
        this.painter.remove(this.leftBg);
        this.painter.remove(this.rightBg);
        this.painter.remove(this.expBar);
        this.painter.remove(this.expBgLeft);
        this.painter.remove(this.expBgRight);
        this.painter.remove(this.hpBar);
        this.painter.remove(this.mpBar);
        this.painter.remove(this.levelSprite);
        this.painter.remove(this.menuSprite);
        this.painter.remove(this.shopSprite);
        this.painter.remove(this.comboPanel);
        this.painter.remove(this.questList);
        this.painter.remove(this.mainQuestList);
        this.painter.remove(this.bottomMessages);
        this.painter.remove(this.levelText);
        for (int i = 0; i < this.skillSlots.length; ++i) {
            if (this.gameContext.getHero().getShortcut(i) == null) continue;
            this.painter.remove(this.skillSlots[i]);
        }
        for (int i = 0; i < 4; ++i) {
            this.painter.remove(this.keySprites[i]);
        }
    }

    /**
     * Copies the hero's current experience, health, mana, level and main quest into the widgets,
     * then updates the skill slots.
     */
    public final void refreshData() {
        PlayerCharacter player = this.gameContext.getHero();
        this.expBar.total = player.getExpThreshold();
        this.expBar.progress = player.getExperience();
        this.hpBar.total = player.getMaxHealthValue();
        this.hpBar.progress = player.getHealthValue();
        this.mpBar.total = player.getMaxPointsValue();
        this.mpBar.progress = player.getPointsValue();
        this.levelText.setValue(player.getLevel());
        this.mainQuestList.entries = new Quest[]{this.gameContext.getHero().getMainQuest()};
        for (int i = 0; i < this.skillSlots.length; ++i) {
            Interactive skill = player.getShortcut(i);
            // An empty shortcut leaves that slot's previous item and values untouched.
            if (skill == null) continue;
            this.skillSlots[i].item = skill;
            // Only Skill2 items carry a cooldown; other items keep whatever total and progress the
            // slot already had.
            if (!(skill instanceof Skill2)) continue;
            Skill2 skillInstance = (Skill2)skill;
            this.skillSlots[i].total = skillInstance.getCooldown();
            this.skillSlots[i].progress = skillInstance.getCooldownLeft();
        }
    }

    /**
     * Moves every sliding widget up by the whole current offset, back to its home position, then
     * restarts the shown state. Menu and shop icons, quest lists, combo panel and messages never
     * slide. shownTime is not cleared here, so if it has already reached 5000, the next scroll
     * call clears scrolling again.
     */
    public final void resetShortcuts() {
        this.leftBg.setPosition(this.leftBg.left, this.leftBg.top - this.scrollOffset);
        this.rightBg.setPosition(this.rightBg.left, this.rightBg.top - this.scrollOffset);
        this.expBar.setPosition(this.expBar.left, this.expBar.top - this.scrollOffset);
        this.hpBar.setPosition(this.hpBar.left, this.hpBar.top - this.scrollOffset);
        this.mpBar.setPosition(this.mpBar.left, this.mpBar.top - this.scrollOffset);
        this.expBgLeft.setPosition(this.expBgLeft.left, this.expBgLeft.top - this.scrollOffset);
        this.expBgRight.setPosition(this.expBgRight.left, this.expBgRight.top - this.scrollOffset);
        this.levelSprite.setPosition(this.levelSprite.left, this.levelSprite.top - this.scrollOffset);
        this.levelText.setPosition(this.levelText.left, this.levelText.top - this.scrollOffset);
        for (int i = 0; i < 4; ++i) {
            this.keySprites[i].setPosition(this.keySprites[i].left, this.keySprites[i].top - this.scrollOffset);
        }
        for (int i = 0; i < this.skillSlots.length; ++i) {
            this.skillSlots[i].setPosition(this.skillSlots[i].left, this.skillSlots[i].top - this.scrollOffset);
        }
        this.scrolling = true;
        this.scrollOffset = 0;
    }

    /**
     * Advances the slide by one step per call; dt is added to shownTime and to the message ages.
     * While scrolling, the panel moves up toward its home position; otherwise it moves down until
     * the offset reaches the left background's height. Example: a 40-pixel-high background with
     * step 2 takes 20 calls to hide, and after refreshShortcuts it takes 20 more to come back.
     */
    public final void scroll(int dt) {
        ItemList messages;
        if (this.scrolling) {
            this.shownTime += dt;
            // The flag flips here, but this call still finishes the upward branch; the downward
            // slide starts on the next call.
            if (this.shownTime >= 5000) {
                this.scrolling = false;
            }
            if (this.scrollOffset > 0) {
                this.scrollOffset -= this.scrollStep;
                this.leftBg.setPosition(this.leftBg.left, this.leftBg.top - this.scrollStep);
                this.rightBg.setPosition(this.rightBg.left, this.rightBg.top - this.scrollStep);
                this.expBar.setPosition(this.expBar.left, this.expBar.top - this.scrollStep);
                this.hpBar.setPosition(this.hpBar.left, this.hpBar.top - this.scrollStep);
                this.mpBar.setPosition(this.mpBar.left, this.mpBar.top - this.scrollStep);
                this.expBgLeft.setPosition(this.expBgLeft.left, this.expBgLeft.top - this.scrollStep);
                this.expBgRight.setPosition(this.expBgRight.left, this.expBgRight.top - this.scrollStep);
                this.levelSprite.setPosition(this.levelSprite.left, this.levelSprite.top - this.scrollStep);
                this.levelText.setPosition(this.levelText.left, this.levelText.top - this.scrollStep);
                for (int i = 0; i < 4; ++i) {
                    this.keySprites[i].setPosition(this.keySprites[i].left, this.keySprites[i].top - this.scrollStep);
                }
                for (int i = 0; i < this.skillSlots.length; ++i) {
                    this.skillSlots[i].setPosition(this.skillSlots[i].left, this.skillSlots[i].top - this.scrollStep);
                }
            }
        } else if (this.scrollOffset < this.leftBg.height) {
            this.scrollOffset += this.scrollStep;
            this.leftBg.setPosition(this.leftBg.left, this.leftBg.top + this.scrollStep);
            this.rightBg.setPosition(this.rightBg.left, this.rightBg.top + this.scrollStep);
            this.expBar.setPosition(this.expBar.left, this.expBar.top + this.scrollStep);
            this.hpBar.setPosition(this.hpBar.left, this.hpBar.top + this.scrollStep);
            this.mpBar.setPosition(this.mpBar.left, this.mpBar.top + this.scrollStep);
            this.expBgLeft.setPosition(this.expBgLeft.left, this.expBgLeft.top + this.scrollStep);
            this.expBgRight.setPosition(this.expBgRight.left, this.expBgRight.top + this.scrollStep);
            this.levelSprite.setPosition(this.levelSprite.left, this.levelSprite.top + this.scrollStep);
            this.levelText.setPosition(this.levelText.left, this.levelText.top + this.scrollStep);
            for (int i = 0; i < 4; ++i) {
                this.keySprites[i].setPosition(this.keySprites[i].left, this.keySprites[i].top + this.scrollStep);
            }
            for (int i = 0; i < this.skillSlots.length; ++i) {
                this.skillSlots[i].setPosition(this.skillSlots[i].left, this.skillSlots[i].top + this.scrollStep);
            }
        }
        // Age the shown messages and clear each one once its timer reaches 5000
        for (int i = 0; i < (messages = this.bottomMessages).textItems.length; ++i) {
            // Entries not marked shown are skipped and do not age.
            if (!messages.shown[i]) continue;
            messages.ages[i] = dt + messages.ages[i];
            if (messages.ages[i] < 5000) continue;
            messages.ages[i] = 0;
            messages.shown[i] = false;
            messages.textItems[i] = "";
        }
    }

    /**
     * Restarts the shown state, so scroll slides the panel back up and keeps it there for another
     * 5000 units of dt.
     */
    public final void refreshShortcuts() {
        this.scrolling = true;
        this.shownTime = 0;
    }

    /**
     * Copies the hero's combo count into the combo panel, capped at 9999 to fit its four digit
     * sprites, and sets each sprite's animation for its digit.
     */
    public final void updateCombo() {
        BatterPanel panel = this.comboPanel;
        int value = panel.player.comboCount;
        if (value > 9999) {
            value = 9999;
        }
        panel.combo = value;
        panel.digitCount = 0;
        // Count the decimal digits of the value
        int rem = value;
        while (rem / 10 > 0) {
            rem /= 10;
            ++panel.digitCount;
        }
        // The final increment counts the leading digit: 305 loops twice (305, then 30) and stops
        // at 3, giving 3; for 0 the loop is skipped and the result is 1.
        ++panel.digitCount;
        int digitIndex = panel.combo;
        // All four sprites are set from the lowest digit up, using animation 40 plus the digit;
        // 305 plays 45, 40, 43 and 40 on sprites 0 to 3.
        for (int i = 0; i < 4; ++i) {
            panel.digitSprites[i].play(40 + digitIndex % 10, false);
            digitIndex /= 10;
        }
        // The timer restarts only when the panel becomes active; further combos while it is active
        // keep the running timer.
        if (!panel.active) {
            panel.timer = 0;
        }
        panel.active = true;
        panel.refreshBoxes();
    }

    /**
     * Adds a line to the five-entry log by shifting every entry one place toward index 0, which
     * drops entry 0. The new text goes at the last index with age 0 and shown set, so scroll
     * clears it after 5000 units.
     */
    public final void showMessage(String text) {
        ItemList messages = this.bottomMessages;
        for (int i = 0; i < messages.textItems.length - 1; ++i) {
            messages.textItems[i] = messages.textItems[i + 1];
            messages.ages[i] = messages.ages[i + 1];
            messages.shown[i] = messages.shown[i + 1];
        }
        messages.textItems[messages.textItems.length - 1] = text;
        messages.ages[messages.textItems.length - 1] = 0;
        messages.shown[messages.textItems.length - 1] = true;
    }
}
