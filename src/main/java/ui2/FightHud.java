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
    private ComponentList spriteBatch;
    private int scrollOffset = 0;
    private int scrollDistance = 0;
    private int scrollStep = 2;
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
    private BatterPanel numberDisplay;
    private ItemList topMessages;
    private ItemList midMessages;
    private ItemList bottomMessages;
    private NumberDisplay levelText;
    private Image lockImage;

    public FightHud(GameScene scene) {
        this.gameContext = scene;
        this.spriteBatch = scene.painter;
    }

    public final void init() {
        try {
            Image bg;
            int bgX;
            Image progressImg;
            Image mpImg;
            bg = Image.createImage("/GameUIRes/Fight/bg.png");
            bgX = 120 - bg.getWidth();
            this.leftBg = new ImageView(bgX, 320 - bg.getHeight(), bg.getWidth(), bg.getHeight());
            this.leftBg.image = bg;
            this.rightBg = new ImageView(120, 320 - bg.getHeight(), bg.getWidth(), bg.getHeight());
            this.rightBg.image = bg;
            this.rightBg.transform = 2;
            GameScene.refreshData().sendCommand((byte) 87);
            progressImg = Image.createImage("/GameUIRes/Fight/exp.png");
            this.expBar = new ProgressBar(120 - progressImg.getWidth() / 2, 320 - progressImg.getHeight() - 2, progressImg.getWidth(), progressImg.getHeight());
            this.expBar.fillImage = progressImg;
            GameScene.refreshData().sendCommand((byte) 88);
            progressImg = Image.createImage("/GameUIRes/Fight/expbg.png");
            this.expBgLeft = new ImageView(120 - progressImg.getWidth(), 320 - progressImg.getHeight() - 1, progressImg.getWidth(), progressImg.getHeight());
            this.expBgLeft.image = progressImg;
            this.expBgRight = new ImageView(120, 320 - progressImg.getHeight() - 1, progressImg.getWidth(), progressImg.getHeight());
            this.expBgRight.image = progressImg;
            this.expBgRight.transform = 2;
            progressImg = Image.createImage("/GameUIRes/Fight/hp.png");
            this.hpBar = new ProgressBar(120 - progressImg.getWidth() - 3, 320 - bg.getHeight() + progressImg.getHeight() + 2, progressImg.getWidth(), progressImg.getHeight());
            this.hpBar.fillImage = progressImg;
            this.hpBar.direction = 1;
            GameScene.refreshData().sendCommand((byte) 89);
            mpImg = Image.createImage("/GameUIRes/Fight/mp.png");
            this.mpBar = new ProgressBar(123, 320 - bg.getHeight() + mpImg.getHeight() + 2, mpImg.getWidth(), mpImg.getHeight());
            this.mpBar.fillImage = mpImg;
            this.mpBar.direction = 0;
            GameScene.refreshData().sendCommand((byte) 90);
            this.lockImage = Image.createImage("/GameUIRes/skill/skillNoOpen.png");
            this.skillSlots = new ItemSlot[4];
            for (int si = 0; si < this.skillSlots.length; ++si) {
                this.skillSlots[si] = new ItemSlot(123, 320 - bg.getHeight() + mpImg.getHeight() + 2, 16, 16);
                this.skillSlots[si].direction = 2;
                this.skillSlots[si].fillImage = this.lockImage;
            }
            this.skillSlots[0].setPosition(bgX + 23, 296);
            this.skillSlots[1].setPosition(bgX + 45, 296);
            this.skillSlots[2].setPosition(bgX + 125, 296);
            this.skillSlots[3].setPosition(bgX + 147, 296);
            GameScene.refreshData().sendCommand((byte) 91);
            Image levelImg = Image.createImage("/GameUIRes/Fight/level.png");
            this.levelSprite = new ImageView(120 - levelImg.getWidth() + 2, 320 - bg.getHeight() + (levelImg.getHeight() << 1) + 3, levelImg.getWidth(), levelImg.getHeight());
            this.levelSprite.image = levelImg;
            this.levelText = new NumberDisplay(120 - levelImg.getWidth() + 20, 320 - bg.getHeight() + (levelImg.getHeight() << 1) + 3, levelImg.getWidth(), levelImg.getHeight());
            this.levelText.setDigitImage(UiDrawer.getNumImage(2), (byte) 6);
            GameScene.refreshData().sendCommand((byte) 92);
            Image menuImg = Image.createImage("/GameUIRes/Fight/menu.png");
            this.menuSprite = new ImageView(1, 320 - menuImg.getHeight(), menuImg.getWidth(), menuImg.getHeight());
            this.menuSprite.image = menuImg;
            Image shopImg = Image.createImage("/GameUIRes/Fight/shop.png");
            this.shopSprite = new ImageView(240 - shopImg.getWidth() - 1, 320 - shopImg.getHeight(), shopImg.getWidth(), shopImg.getHeight());
            this.shopSprite.image = shopImg;
            GameScene.refreshData().sendCommand((byte) 93);
            Image[] keyImages = new Image[4];
            this.keySprites = new ImageView[4];
            for (int ki = 0; ki < 4; ++ki) {
                keyImages[ki] = Image.createImage("/GameUIRes/Fight/key" + ki + ".png");
                this.keySprites[ki] = new ImageView(0, 0, 10, 10);
                this.keySprites[ki].image = keyImages[ki];
            }
            this.keySprites[0].setPosition(bgX + 23, 296);
            this.keySprites[1].setPosition(bgX + 45, 296);
            this.keySprites[2].setPosition(bgX + 125, 296);
            this.keySprites[3].setPosition(bgX + 147, 296);
            this.topMessages = new ItemList(10, 20, 100, 200);
            this.topMessages.layout = 4;
            this.topMessages.setStyle((byte) 1, 0xFF0000, false);
            this.topMessages.select((byte) 0);
            this.topMessages.entries = new Quest[]{this.gameContext.getHero().getMainQuest()};
            this.numberDisplay = new BatterPanel(235, 106, 100, 100, this.gameContext.getHero());
            this.midMessages = new ItemList(10, 40, 100, 5 * OutlineText.fontHeight << 1);
            this.midMessages.layout = 4;
            this.midMessages.setStyle((byte) 5, 0xFF0000, false);
            this.midMessages.select((byte) 0);
            this.midMessages.entries = this.gameContext.getHero().getQuests();
            this.bottomMessages = new ItemList(230, 190, 200, 5 * OutlineText.fontHeight);
            this.bottomMessages.layout = 4;
            this.bottomMessages.setStyle((byte) 5, 0xFFFFFF, false);
            this.bottomMessages.select((byte) 0);
            String[] emptyEntries = new String[5];
            for (int i = 0; i < emptyEntries.length; ++i) {
                emptyEntries[i] = "";
            }
            this.bottomMessages.setTextItems(emptyEntries);
            GameScene.refreshData().sendCommand((byte) 94);
        }
        catch (IOException e) {
        }
    }

    public final ItemSlot[] getSkillSlots() {
        return this.skillSlots;
    }

    public final void release() {
        this.gameContext = null;
        this.spriteBatch = null;
        this.leftBg.releaseBackground();
        this.leftBg = null;
        this.rightBg.releaseBackground();
        this.rightBg = null;
        this.expBar.releaseBackground();
        this.expBar = null;
        this.expBgLeft.releaseBackground();
        this.expBgLeft = null;
        this.expBgRight.releaseBackground();
        this.expBgRight = null;
        this.hpBar.releaseBackground();
        this.hpBar = null;
        this.mpBar.releaseBackground();
        this.mpBar = null;
        this.levelSprite.releaseBackground();
        this.levelSprite = null;
        this.menuSprite.releaseBackground();
        this.menuSprite = null;
        this.shopSprite.releaseBackground();
        this.shopSprite = null;
        for (int i = 0; i < 4; ++i) {
            this.keySprites[i].releaseBackground();
            this.keySprites[i] = null;
        }
        this.keySprites = null;
        this.numberDisplay.releaseBackground();
        this.numberDisplay = null;
        this.midMessages.releaseBackground();
        this.midMessages = null;
        this.topMessages.releaseBackground();
        this.topMessages = null;
        this.bottomMessages.releaseBackground();
        this.bottomMessages = null;
        for (int i = 0; i < this.skillSlots.length; ++i) {
            this.skillSlots[i].releaseBackground();
            this.skillSlots[i] = null;
        }
        this.skillSlots = null;
        this.lockImage = null;
    }

    public final void show() {
        this.spriteBatch.add(this.leftBg);
        this.spriteBatch.add(this.rightBg);
        this.spriteBatch.add(this.expBar);
        this.spriteBatch.add(this.expBgLeft);
        this.spriteBatch.add(this.expBgRight);
        this.spriteBatch.add(this.hpBar);
        this.spriteBatch.add(this.mpBar);
        this.spriteBatch.add(this.levelSprite);
        this.spriteBatch.add(this.menuSprite);
        this.spriteBatch.add(this.shopSprite);
        this.spriteBatch.add(this.numberDisplay);
        this.spriteBatch.add(this.midMessages);
        this.spriteBatch.add(this.topMessages);
        this.spriteBatch.add(this.bottomMessages);
        this.spriteBatch.add(this.levelText);
        for (int i = 0; i < this.skillSlots.length; ++i) {
            if (this.gameContext.getHero().getShortcut(i) == null) continue;
            this.spriteBatch.add(this.skillSlots[i]);
        }
        for (int i = 0; i < 4; ++i) {
            this.spriteBatch.add(this.keySprites[i]);
        }
    }

    public final void hide() {
        this.spriteBatch.remove(this.leftBg);
        this.spriteBatch.remove(this.rightBg);
        this.spriteBatch.remove(this.expBar);
        this.spriteBatch.remove(this.expBgLeft);
        this.spriteBatch.remove(this.expBgRight);
        this.spriteBatch.remove(this.hpBar);
        this.spriteBatch.remove(this.mpBar);
        this.spriteBatch.remove(this.levelSprite);
        this.spriteBatch.remove(this.menuSprite);
        this.spriteBatch.remove(this.shopSprite);
        this.spriteBatch.remove(this.numberDisplay);
        this.spriteBatch.remove(this.midMessages);
        this.spriteBatch.remove(this.topMessages);
        this.spriteBatch.remove(this.bottomMessages);
        this.spriteBatch.remove(this.levelText);
        for (int i = 0; i < this.skillSlots.length; ++i) {
            if (this.gameContext.getHero().getShortcut(i) == null) continue;
            this.spriteBatch.remove(this.skillSlots[i]);
        }
        for (int i = 0; i < 4; ++i) {
            this.spriteBatch.remove(this.keySprites[i]);
        }
    }

    public final void refreshData() {
        PlayerCharacter player = this.gameContext.getHero();
        this.expBar.total = player.getExpThreshold();
        this.expBar.progress = player.getExperience();
        this.hpBar.total = player.getMaxHealthValue();
        this.hpBar.progress = player.getHealthValue();
        this.mpBar.total = player.getMaxPointsValue();
        this.mpBar.progress = player.getPointsValue();
        this.levelText.setValue(player.getLevel());
        this.topMessages.entries = new Quest[]{this.gameContext.getHero().getMainQuest()};
        for (int i = 0; i < this.skillSlots.length; ++i) {
            Interactive skill = player.getShortcut(i);
            if (skill == null) continue;
            this.skillSlots[i].item = skill;
            if (!(skill instanceof Skill2)) continue;
            Skill2 skillInstance = (Skill2)skill;
            this.skillSlots[i].total = skillInstance.getCooldown();
            this.skillSlots[i].progress = skillInstance.getCooldownLeft();
        }
    }

    public final void resetShortcuts() {
        this.leftBg.setPosition2(this.leftBg.left, this.leftBg.top - this.scrollOffset);
        this.rightBg.setPosition2(this.rightBg.left, this.rightBg.top - this.scrollOffset);
        this.expBar.setPosition(this.expBar.left, this.expBar.top - this.scrollOffset);
        this.hpBar.setPosition(this.hpBar.left, this.hpBar.top - this.scrollOffset);
        this.mpBar.setPosition(this.mpBar.left, this.mpBar.top - this.scrollOffset);
        this.expBgLeft.setPosition2(this.expBgLeft.left, this.expBgLeft.top - this.scrollOffset);
        this.expBgRight.setPosition2(this.expBgRight.left, this.expBgRight.top - this.scrollOffset);
        this.levelSprite.setPosition2(this.levelSprite.left, this.levelSprite.top - this.scrollOffset);
        this.levelText.setPosition(this.levelText.left, this.levelText.top - this.scrollOffset);
        for (int i = 0; i < 4; ++i) {
            this.keySprites[i].setPosition2(this.keySprites[i].left, this.keySprites[i].top - this.scrollOffset);
        }
        for (int i = 0; i < this.skillSlots.length; ++i) {
            this.skillSlots[i].setPosition(this.skillSlots[i].left, this.skillSlots[i].top - this.scrollOffset);
        }
        this.scrolling = true;
        this.scrollOffset = 0;
    }

    public final void scroll(int dt) {
        ItemList messages;
        if (this.scrolling) {
            this.scrollDistance += dt;
            if (this.scrollDistance >= 5000) {
                this.scrolling = false;
            }
            if (this.scrollOffset > 0) {
                this.scrollOffset -= this.scrollStep;
                this.leftBg.setPosition2(this.leftBg.left, this.leftBg.top - this.scrollStep);
                this.rightBg.setPosition2(this.rightBg.left, this.rightBg.top - this.scrollStep);
                this.expBar.setPosition(this.expBar.left, this.expBar.top - this.scrollStep);
                this.hpBar.setPosition(this.hpBar.left, this.hpBar.top - this.scrollStep);
                this.mpBar.setPosition(this.mpBar.left, this.mpBar.top - this.scrollStep);
                this.expBgLeft.setPosition2(this.expBgLeft.left, this.expBgLeft.top - this.scrollStep);
                this.expBgRight.setPosition2(this.expBgRight.left, this.expBgRight.top - this.scrollStep);
                this.levelSprite.setPosition2(this.levelSprite.left, this.levelSprite.top - this.scrollStep);
                this.levelText.setPosition(this.levelText.left, this.levelText.top - this.scrollStep);
                for (int i = 0; i < 4; ++i) {
                    this.keySprites[i].setPosition2(this.keySprites[i].left, this.keySprites[i].top - this.scrollStep);
                }
                for (int i = 0; i < this.skillSlots.length; ++i) {
                    this.skillSlots[i].setPosition(this.skillSlots[i].left, this.skillSlots[i].top - this.scrollStep);
                }
            }
        } else if (this.scrollOffset < this.leftBg.height) {
            this.scrollOffset += this.scrollStep;
            this.leftBg.setPosition2(this.leftBg.left, this.leftBg.top + this.scrollStep);
            this.rightBg.setPosition2(this.rightBg.left, this.rightBg.top + this.scrollStep);
            this.expBar.setPosition(this.expBar.left, this.expBar.top + this.scrollStep);
            this.hpBar.setPosition(this.hpBar.left, this.hpBar.top + this.scrollStep);
            this.mpBar.setPosition(this.mpBar.left, this.mpBar.top + this.scrollStep);
            this.expBgLeft.setPosition2(this.expBgLeft.left, this.expBgLeft.top + this.scrollStep);
            this.expBgRight.setPosition2(this.expBgRight.left, this.expBgRight.top + this.scrollStep);
            this.levelSprite.setPosition2(this.levelSprite.left, this.levelSprite.top + this.scrollStep);
            this.levelText.setPosition(this.levelText.left, this.levelText.top + this.scrollStep);
            for (int i = 0; i < 4; ++i) {
                this.keySprites[i].setPosition2(this.keySprites[i].left, this.keySprites[i].top + this.scrollStep);
            }
            for (int i = 0; i < this.skillSlots.length; ++i) {
                this.skillSlots[i].setPosition(this.skillSlots[i].left, this.skillSlots[i].top + this.scrollStep);
            }
        }
        // Age the shown messages and clear each one once its timer reaches 5000
        for (int i = 0; i < (messages = this.bottomMessages).textItems.length; ++i) {
            if (!messages.flags[i]) continue;
            messages.sizes[i] = dt + messages.sizes[i];
            if (messages.sizes[i] < 5000) continue;
            messages.sizes[i] = 0;
            messages.flags[i] = false;
            messages.textItems[i] = "";
        }
    }

    public final void refreshShortcuts() {
        this.scrolling = true;
        this.scrollDistance = 0;
    }

    public final void updateNumber() {
        BatterPanel panel = this.numberDisplay;
        int value = panel.game.comboCount;
        if (value > 9999) {
            value = 9999;
        }
        panel.tick = value;
        panel.count = 0;
        // Count the decimal digits of the value
        int rem = value;
        while (rem / 10 > 0) {
            rem /= 10;
            ++panel.count;
        }
        ++panel.count;
        int digitIndex = panel.tick;
        for (int i = 0; i < 4; ++i) {
            panel.particles[i].play(40 + digitIndex % 10, false);
            digitIndex /= 10;
        }
        if (!panel.active) {
            panel.timer = 0;
        }
        panel.active = true;
        panel.refreshBoxes();
    }

    public final void showMessage(String text) {
        ItemList messages = this.bottomMessages;
        for (int i = 0; i < messages.textItems.length - 1; ++i) {
            messages.textItems[i] = messages.textItems[i + 1];
            messages.sizes[i] = messages.sizes[i + 1];
            messages.flags[i] = messages.flags[i + 1];
        }
        messages.textItems[messages.textItems.length - 1] = text;
        messages.sizes[messages.textItems.length - 1] = 0;
        messages.flags[messages.textItems.length - 1] = true;
    }
}
