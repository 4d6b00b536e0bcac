package game.scene;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Static;
import game.random.Random2;
import game.sprite2.FrameImage;
import app.splash.Screen;
import entity.Equipment;
import entity.Gem;
import entity.Item;
import main.InputState;
import ui2.UiDrawer;

public final class MergeScreen extends Screen
{
    private static void drawCursor(final Graphics g, final int x, final int y) {
        g.setColor(16316584);
        g.drawLine(x - 10, y, x, y - 10);
        g.drawLine(x - 10, y, x, y + 10);
        g.drawLine(x, y - 10, x + 10, y);
        g.drawLine(x, y + 10, x + 10, y);
    }
    
    private static final byte STATE_EQUIPMENT_SELECT = 0;
    private static final byte STATE_SLOT_SELECT = 1;
    private static final byte STATE_FUSION_RESULT = 2;
    private byte state;
    private boolean running;
    private Equipment stones;
    private FrameImage resource;
    private Image[] slotImages;
    private Image swordImage;
    private byte selected;
    private byte selectedKind;
    private boolean guaranteed;
    
    public MergeScreen(final InputState game) {
        super(game);
        this.state = 0;
        this.guaranteed = false;
        this.running = true;
    }
    
    @Override
    public final void enter() {
        super.enter();
        this.resource = UiDrawer.findLabel("\u9576\u5d4c\u5f69\u8272");
        this.slotImages = new Image[2];
        try {
            for (int i = 0; i < this.slotImages.length; ++i) {
                this.slotImages[i] = Image.createImage(new StringBuffer().append("/GameUIRes/mosaic/slot").append(i).append(".png").toString());
            }
            this.swordImage = Image.createImage("/GameUIRes/mosaic/sword.png");
        }
        catch (IOException ex) {}
        this.guaranteed = false;
    }
    
    @Override
    public final void exit() {
        super.exit();
        if (this.stones != null) {
            this.stones = null;
        }
        this.resource.release();
        this.resource = null;
        for (int i = 0; i < this.slotImages.length; ++i) {
            this.slotImages[i] = null;
        }
        this.slotImages = null;
        this.swordImage = null;
    }
    
    @Override
    public final void loop() {
        this.guaranteed = false;
        this.game.scene.hideHud();
        for (this.running = true; this.running; this.endFrame()) {
            final int mode = this.beginFrame();
            this.game.endFrame();
            this.paintLayer(this.graphics, mode);
        }
        this.resetInput();
        this.game.scene.enterFight();
    }
    
    public final void paintLayer(final Graphics g, final int mode) {
        final GameMenuScreen menu = this.game.getScene().getGameMenu();
        boolean running = true;
        menu.setHintIndex(mode);
        switch (this.state) {
            case STATE_EQUIPMENT_SELECT: {
                if (InputState.wasKeyPressed(262657) || this.isLeftButtonTapped()) {
                    this.pickStone();
                    break;
                }
                if (InputState.wasKeyPressed(2) || this.isRightButtonTapped()) {
                    running = false;
                }
                else {
                    menu.moveCursorGrid();
                    break;
                }
                break;
            }
            case STATE_SLOT_SELECT: {
                if (InputState.wasKeyPressed(262657) || this.isLeftButtonTapped()) {
                    this.warnNoStone();
                }
                else if (InputState.wasKeyPressed(2) || this.isRightButtonTapped()) {
                    this.setState((byte)0);
                }
                else if (InputState.wasKeyPressed(16448)) {
                    --this.selected;
                    if (this.selected < 0) {
                        this.selected = (byte)(this.slotCount() - 1);
                    }
                }
                else if (InputState.wasKeyPressed(36864)) {
                    ++this.selected;
                    if (this.selected >= this.slotCount()) {
                        this.selected = 0;
                    }
                    break;
                }
                break;
            }
            case STATE_FUSION_RESULT: {
                if (InputState.wasKeyPressed(262657) || this.isLeftButtonTapped()) {
                    this.tryFuse();
                    break;
                }
                if (InputState.wasKeyPressed(2) || this.isRightButtonTapped()) {
                    this.setState((byte)1);
                }
                else {
                    menu.moveCursorGrid();
                    break;
                }
                break;
            }
        }
        this.running = running;
        this.setPainterMode(mode);
        this.paint(g);
    }
    
    public final void open() {
        this.onEnter();
        this.loop();
        this.onExit();
    }
    
    public final void onEnter() {
        GameScene.refreshData().getGameMenu().openTab((byte)1);
        GameScene.refreshData().getGameMenu().showSelectedInfo();
    }
    
    public final void onExit() {
        GameScene.refreshData().getGameMenu().refreshData();
        this.setState((byte)0);
    }
    
    @Override
    public final void paint(final Graphics g) {
        GameScene.refreshData().drawBorders();
        this.drawPainter();
        UiDrawer.drawActionButtons(g, 1, 320, 238, UiDrawer.actionLabels);
        switch (this.state) {
            case STATE_EQUIPMENT_SELECT: {
                UiDrawer.drawFramedBox(g, 32, 116, 176, 148, (byte)0);
                UiDrawer.drawScrollingText(g, 120, 60, 136, true, "H\u00e3y ch\u1ecdn 1 v\u0169 kh\u00ed", 1, 16777215);
                this.game.getScene().getGameMenu().drawHint(g);
                this.game.getScene().getGameMenu().drawMoney(g);
                this.game.getScene().getGameMenu().drawItemsPanel(g, false, 2);
                g.setClip(0, 0, 240, 320);
                break;
            }
            case STATE_SLOT_SELECT:
            case STATE_FUSION_RESULT: {
                this.drawSlots(g);
                break;
            }
        }
    }
    
    public final void pickStone() {
        this.stones = (Equipment)this.game.getScene().getGameMenu().getSelectedItem();
        if (this.stones != null) {
            this.selected = 0;
            this.setState((byte)1);
        }
    }
    
    private void warnNoStone() {
        if (this.getSlotGem() == null) {
            this.setState((byte)2);
        }
        else {
            GameScene.refreshData().runScreen(this, "\u0110\u00e3 kh\u1ea3m B\u1ea3o Th\u1ea1ch!");
        }
    }
    
    public final void tryFuse() {
        final GameMenuScreen menu = this.game.getScene().getGameMenu();
        final Item selectedItem = menu.getSelectedItem();
        if (selectedItem != null) {
            if (selectedItem instanceof Gem) {
                final Gem selectedGem = (Gem)selectedItem;
                if (this.getSlotGem() == null && this.selectedKind == selectedGem.getTier()) {
                    final String s = new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(this.stones.getTitle()).append("+").toString()).append(this.getPickedGem().getTitle()).toString()).append(",C\u1ea7n th\u00eam V\u00e0ng").toString()).append(fusionCost(this.getPickedGem(), this.stones.getTypeId())).toString()).append("X\u00e1c su\u1ea5t").toString()).append(successChance(this.getPickedGem(), this.stones.getTypeId())).toString()).append("%,T\u01b0\u01a1ng kh\u1ea3m ph\u1ea3i kh\u00f4ng?").toString();
                    if (GameScene.refreshData().confirmDialog(this, s)) {
                        final long n = fusionCost(this.getPickedGem(), this.stones.getTypeId());
                        if (this.game.getScene().getHero().getGold() < n) {
                            GameScene.refreshData().runScreen(this, "V\u00e0ng kh\u00f4ng \u0111\u1ee7!");
                            return;
                        }
                        this.game.getScene().getHero().removeGold(n);
                        boolean b = false;
                        if (this.guaranteed) {
                            b = true;
                        }
                        else {
                            // roll 1..100 against the success chance
                            int nextInt;
                            if ((nextInt = Random2.nextInt(1, 100)) > 0) {
                                b = (nextInt <= successChance(this.getPickedGem(), this.stones.getTypeId()));
                            }
                        }
                        if (b) {
                            this.inlayGem();
                            this.setState((byte)1);
                            GameScene.refreshData().runScreen(this, "T\u01b0\u01a1ng kh\u1ea3m th\u00e0nh c\u00f4ng!");
                        }
                        else {
                            this.game.getScene().getHero().getInventory().removeItems(this.getPickedGem(), 1);
                            this.setState((byte)2);
                            GameScene.refreshData().runScreen(this, "T\u01b0\u01a1ng kh\u1ea3m th\u1ea5t b\u1ea1i!");
                        }
                    }
                }
                else {
                    GameScene.refreshData().runScreen(this, "B\u1ea3o th\u1ea1ch kh\u00f4ng h\u1ee3p v\u1edbi r\u00e3nh!");
                }
            }
            else {
                GameScene.refreshData().runScreen(this, "V\u1eadt kh\u00f4ng th\u1ec3 t\u01b0\u01a1ng kh\u1ea3m! ");
            }
        }
    }
    
    private int slotCount() {
        return this.stones.getExtraGems().length + this.stones.getGems().length;
    }
    
    // Slots run diagonally down-left; touching the selected slot acts on it.
    private void drawSlots(final Graphics graphics) {
        UiDrawer.drawFramedBox(graphics, 32, 56, 176, 208, (byte)0);
        UiDrawer.drawLabelInBox(graphics, (byte)0, (byte)1, 80, 80, 66, false, this.resource, 1);
        UiDrawer.drawInnerPanel(graphics, 74, 91, 92, 74);
        graphics.drawImage(this.swordImage, 120, 128, 3);
        int slotX = 129;
        int slotY = 118;
        int slotIndex = 0;
        for (int i = 0; i < this.stones.getExtraGems().length; ++i) {
            graphics.drawImage(this.slotImages[0], slotX, slotY, 3);
            if (slotIndex == this.selected) {
                if (this.getSlotGem() != null && this.getSlotGem().getTier() == 1) {
                    drawCursor(graphics, slotX, slotY);
                }
                else {
                    graphics.setColor(16316584);
                    graphics.drawArc(slotX - 10, slotY - 10, 18, 18, 0, 360);
                }
            }
            if (this.stones.getExtraGem(i) != null) {
                this.stones.getExtraGem(i).paint(graphics, slotX, slotY);
            }
            if ((this.state == 1 || this.state == 2) && this.isTouchInRect(slotX - 10, slotY - 10, 18, 18)) {
                this.setState((byte)1);
                if (this.selected == slotIndex) {
                    this.warnNoStone();
                }
            }
            slotX -= 14;
            slotY += 14;
            ++slotIndex;
        }
        for (int j = 0; j < this.stones.getGems().length; ++j) {
            graphics.drawImage(this.slotImages[1], slotX, slotY, 3);
            if (slotIndex == this.selected) {
                drawCursor(graphics, slotX, slotY);
            }
            if (this.stones.getGem(j) != null) {
                this.stones.getGem(j).paint(graphics, slotX, slotY);
            }
            if (this.state == 1 && this.isTouchInRect(slotX - 10, slotY - 10, 18, 18) && this.selected == slotIndex) {
                this.warnNoStone();
            }
            slotX -= 14;
            slotY += 14;
            ++slotIndex;
        }
        this.game.getScene().getGameMenu().drawHint(graphics);
        this.game.getScene().getGameMenu().drawMoney(graphics);
        this.game.getScene().getGameMenu().drawItemsPanel(graphics, false, 3);
    }
    
    public final Gem getSlotGem() {
        Gem previous = null;
        int slotIndex = 0;
        for (int i = 0; i < this.stones.getExtraGems().length; ++i) {
            if (this.selected == slotIndex) {
                previous = this.stones.getExtraGem(i);
                this.selectedKind = 0;
            }
            ++slotIndex;
        }
        for (int i = 0; i < this.stones.getGems().length; ++i) {
            if (this.selected == slotIndex) {
                previous = this.stones.getGem(i);
                this.selectedKind = 1;
            }
            ++slotIndex;
        }
        return previous;
    }

    private void inlayGem() {
        int slotIndex = 0;
        for (int i = 0; i < this.stones.getExtraGems().length; ++i) {
            if (this.selected == slotIndex) {
                this.stones.setExtraGem(i, this.getPickedGem());
            }
            ++slotIndex;
        }
        for (int i = 0; i < this.stones.getGems().length; ++i) {
            if (this.selected == slotIndex) {
                this.stones.setGem(i, this.getPickedGem());
            }
            ++slotIndex;
        }
        this.game.getScene().getHero().getInventory().removeItems(this.getPickedGem(), 1);
    }
    
    public final void setGuaranteed(final boolean guaranteed) {
        this.guaranteed = guaranteed;
    }
    
    public final byte getState() {
        return this.state;
    }
    
    public final void setState(final byte b) {
        this.state = b;
        if (this.state == 0) {
            this.game.getScene().getGameMenu().openTab((byte)1);
            this.game.getScene().getGameMenu().setDragging(true);
        }
        else if (this.state == 1) {
            this.game.getScene().getGameMenu().openTab((byte)0);
            this.game.getScene().getGameMenu().setDragging(false);
        }
        else if (this.state == 2) {
            this.game.getScene().getGameMenu().openTab((byte)0);
            this.game.getScene().getGameMenu().setDragging(true);
        }
    }
    
    private Gem getPickedGem() {
        return (Gem)this.game.getScene().getGameMenu().getSelectedItem();
    }
    
    public final Equipment getStones() {
        return this.stones;
    }
    
    // Base gold price by gem tier, raised by 40% for each level.
    private static long fusionCost(final Gem gem, final int n) {
        long n2 = 0L;
        final int n3 = (gem.getTypeId() - 54) % 3;
        if (gem.getTier() == 0) {
            if (n3 == 0) {
                n2 = 70L;
            }
            else if (n3 == 1) {
                n2 = 273L;
            }
            else if (n3 == 2) {
                n2 = 1400L;
            }
        }
        else if (gem.getSubType() == 7 || gem.getSubType() == 9) {
            if (n3 == 0) {
                n2 = 300L;
            }
            else if (n3 == 1) {
                n2 = 2000L;
            }
            else if (n3 == 2) {
                n2 = 5850L;
            }
        }
        else if (n3 == 0) {
            n2 = 100L;
        }
        else if (n3 == 1) {
            n2 = 1207L;
        }
        else if (n3 == 2) {
            n2 = 10966L;
        }
        for (int i = 0; i < n; ++i) {
            n2 = n2 * 14L / 10L;
        }
        return n2;
    }
    
    // Base success percentage by gem tier, lowered by 5 for each level.
    private static int successChance(final Gem gem, final int n) {
        int n2 = 100;
        final int n3 = (gem.getTypeId() - 54) % 3;
        if (gem.getTier() == 0) {
            if (n3 == 0) {
                n2 = 90;
            }
            else if (n3 == 1) {
                n2 = 70;
            }
            else if (n3 == 2) {
                n2 = 50;
            }
        }
        else if (n3 == 0) {
            n2 = 70;
        }
        else if (n3 == 1) {
            n2 = 50;
        }
        else if (n3 == 2) {
            n2 = 30;
        }
        for (int i = 0; i < n; ++i) {
            n2 -= 5;
        }
        return n2;
    }
    
    public static void cinitclone() {
        final long[] n = { 3900L, 10866L, 18000L, 46800L, 87733L };
    }
    
    public static void clears() {
    }
    
    static {
        Static.regClass(7);
        cinitclone();
    }
}
