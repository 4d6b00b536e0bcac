/*
 * Runs a three-step gem inlay flow over the shared game menu: pick a piece of equipment, pick one
 * of its slots, then pick a gem to fuse into that slot. The current step lives in the state byte,
 * and setState switches the menu tab and cursor to match it. paintLayer reads input each frame,
 * moves between steps and then paints. Slots form one combined list, with extra-gem slots first
 * and regular gem slots after, and getSlotGem, drawSlots and inlayGem all walk that same order to
 * map the selected index. tryFuse prices the fusion, asks for confirmation, charges gold and rolls
 * for success.
 */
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
    /**
     * Draws a diamond whose corners lie 10 pixels left, right, above and below (x, y), in the same
     * fixed colour that drawSlots uses for its round marker.
     */
    private static void drawCursor(final Graphics g, final int x, final int y) {
        g.setColor(16316584);
        g.drawLine(x - 10, y, x, y - 10);
        g.drawLine(x - 10, y, x, y + 10);
        g.drawLine(x, y - 10, x + 10, y);
        g.drawLine(x, y + 10, x + 10, y);
    }
    
    private static final byte STATE_EQUIPMENT_SELECT = 0;
    private static final byte STATE_SLOT_SELECT = 1;
    private static final byte STATE_GEM_SELECT = 2;
    /**
     * Holds one of the three STATE_ values; change it through setState so that the menu tab and
     * cursor follow.
     */
    private byte state;
    /**
     * Cleared by paintLayer when the player backs out of equipment selection, which ends the frame
     * loop in loop.
     */
    private boolean running;
    private Equipment equipment;
    private FrameImage titleLabel;
    private Image[] slotImages;
    private Image swordImage;
    /**
     * Index into the combined slot list, with extra-gem slots first; the wrap-around in paintLayer
     * keeps it in 0..slotCount()-1.
     */
    private byte selected;
    /**
     * Set as a side effect of getSlotGem: 0 when the selected index falls in the extra-gem slots
     * and 1 when it falls in the regular ones. tryFuse compares it with the gem tier.
     */
    private byte selectedKind;
    /**
     * When true, tryFuse skips the random roll and always succeeds; enter and loop both set it
     * back to false.
     */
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
        // Looks up the title label that drawSlots draws; exit releases it.
        this.titleLabel = UiDrawer.findLabel("\u9576\u5d4c\u5f69\u8272");
        this.slotImages = new Image[2];
        // Loads slot0.png for extra-gem slots and slot1.png for regular slots. If a load fails,
        // the exception is swallowed and the images not yet loaded stay null.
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
        if (this.equipment != null) {
            this.equipment = null;
        }
        // Assumes enter ran first, since titleLabel and slotImages are created there.
        this.titleLabel.release();
        this.titleLabel = null;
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
        // Each pass reads input, updates and paints through paintLayer; the loop stops after the
        // first frame in which paintLayer leaves running false.
        for (this.running = true; this.running; this.endFrame()) {
            final int elapsed = this.beginFrame();
            this.game.endFrame();
            this.paintLayer(this.graphics, elapsed);
        }
        this.resetInput();
        this.game.scene.showHud();
    }
    
    public final void paintLayer(final Graphics g, final int elapsed) {
        final GameMenuScreen menu = this.game.getScene().getGameMenu();
        // This local flag stays true unless the cancel input arrives during equipment selection.
        // It is copied to the field after the switch, so loop ends only in that case.
        boolean running = true;
        menu.scrollHint(elapsed);
        switch (this.state) {
            case STATE_EQUIPMENT_SELECT: {
                // Confirm takes the menu's current item as the equipment, cancel leaves the
                // screen, and any other input moves the menu grid cursor.
                if (InputState.wasKeyPressed(262657) || this.isLeftButtonTapped()) {
                    this.pickEquipment();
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
                    this.chooseSlot();
                }
                else if (InputState.wasKeyPressed(2) || this.isRightButtonTapped()) {
                    this.setState(STATE_EQUIPMENT_SELECT);
                }
                else if (InputState.wasKeyPressed(16448)) {
                    // These two keys step the selection through the combined slots with
                    // wrap-around: with 3 slots, stepping back from 0 gives 2 and stepping forward
                    // from 2 gives 0.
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
            case STATE_GEM_SELECT: {
                // Confirm tries to fuse the highlighted gem; cancel returns to slot choice and
                // keeps the selected slot.
                if (InputState.wasKeyPressed(262657) || this.isLeftButtonTapped()) {
                    this.tryFuse();
                    break;
                }
                if (InputState.wasKeyPressed(2) || this.isRightButtonTapped()) {
                    this.setState(STATE_SLOT_SELECT);
                }
                else {
                    menu.moveCursorGrid();
                    break;
                }
                break;
            }
        }
        this.running = running;
        this.updatePainter(elapsed);
        this.paint(g);
    }
    
    /**
     * Order matters: onEnter sets up the menu, loop blocks until the player leaves, and onExit
     * refreshes the menu and resets the state so that the next open starts at equipment selection.
     */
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
        this.setState(STATE_EQUIPMENT_SELECT);
    }
    
    @Override
    public final void paint(final Graphics g) {
        // The world and the painter are drawn first, so the menu panels and slots land on top.
        GameScene.refreshData().paintWorld();
        this.drawPainter();
        UiDrawer.drawActionButtons(g, 1, 320, 238, UiDrawer.actionLabels);
        switch (this.state) {
            case STATE_EQUIPMENT_SELECT: {
                UiDrawer.drawFramedBox(g, 32, 116, 176, 148, (byte)0);
                UiDrawer.drawScrollingText(g, 120, 60, 136, true, "H\u00e3y ch\u1ecdn 1 v\u0169 kh\u00ed", 1, 16777215);
                this.game.getScene().getGameMenu().drawHint(g);
                this.game.getScene().getGameMenu().drawMoney(g);
                this.game.getScene().getGameMenu().drawItemsPanel(g, false, 2);
                // Resets the clip to the full 240x320 area before the frame continues.
                g.setClip(0, 0, 240, 320);
                break;
            }
            case STATE_SLOT_SELECT:
            case STATE_GEM_SELECT: {
                this.drawSlots(g);
                break;
            }
        }
    }
    
    public final void pickEquipment() {
        // Casts the menu selection to Equipment; in this state setState has opened tab 1. Only a
        // non-null selection moves on, and the slot index then starts at 0.
        this.equipment = (Equipment)this.game.getScene().getGameMenu().getSelectedItem();
        if (this.equipment != null) {
            this.selected = 0;
            this.setState(STATE_SLOT_SELECT);
        }
    }
    
    private void chooseSlot() {
        // Only an empty slot can take a gem; a filled slot shows a message and the screen stays in
        // slot selection.
        if (this.getSlotGem() == null) {
            this.setState(STATE_GEM_SELECT);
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
                // getSlotGem runs first and sets selectedKind for the current slot, so the
                // comparison sees the right kind. An extra-gem slot (kind 0) accepts tier-0 gems
                // and a regular slot (kind 1) accepts tier-1 gems.
                if (this.getSlotGem() == null && this.selectedKind == selectedGem.getTier()) {
                    // The confirmation text joins the equipment title, the gem title, the gold
                    // cost and the success percent, both computed with the equipment type id as
                    // the level.
                    final String question = new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(this.equipment.getTitle()).append("+").toString()).append(this.getPickedGem().getTitle()).toString()).append(",C\u1ea7n th\u00eam V\u00e0ng").toString()).append(fusionCost(this.getPickedGem(), this.equipment.getTypeId())).toString()).append("X\u00e1c su\u1ea5t").toString()).append(successChance(this.getPickedGem(), this.equipment.getTypeId())).toString()).append("%,T\u01b0\u01a1ng kh\u1ea3m ph\u1ea3i kh\u00f4ng?").toString();
                    if (GameScene.refreshData().confirmDialog(this, question)) {
                        final long cost = fusionCost(this.getPickedGem(), this.equipment.getTypeId());
                        // Gold is checked only after the player confirms; with too little gold
                        // nothing is charged and the state stays as it was.
                        if (this.game.getScene().getHero().getGold() < cost) {
                            GameScene.refreshData().runScreen(this, "V\u00e0ng kh\u00f4ng \u0111\u1ee7!");
                            return;
                        }
                        // The cost is paid before the roll, so a failed fusion loses both the gold
                        // and, further down, one gem.
                        this.game.getScene().getHero().removeGold(cost);
                        boolean success = false;
                        if (this.guaranteed) {
                            success = true;
                        }
                        else {
                            // roll 1..100 against the success chance
                            int roll;
                            if ((roll = Random2.nextInt(1, 100)) > 0) {
                                // Example: a chance of 70 succeeds on rolls 1..70. A chance of 0
                                // or less can never succeed.
                                success = (roll <= successChance(this.getPickedGem(), this.equipment.getTypeId()));
                            }
                        }
                        if (success) {
                            // On success, inlayGem fills the slot and takes the gem from the
                            // inventory, and the view returns to slot selection. On failure the
                            // view stays in gem selection so that another gem can be tried.
                            this.inlayGem();
                            this.setState(STATE_SLOT_SELECT);
                            GameScene.refreshData().runScreen(this, "T\u01b0\u01a1ng kh\u1ea3m th\u00e0nh c\u00f4ng!");
                        }
                        else {
                            this.game.getScene().getHero().getInventory().removeItems(this.getPickedGem(), 1);
                            this.setState(STATE_GEM_SELECT);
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
        // Total slot count, with extra-gem slots first; this same order defines the selected
        // index.
        return this.equipment.getExtraGems().length + this.equipment.getGems().length;
    }
    
    // Slots run diagonally down-left; touching the selected slot acts on it.
    private void drawSlots(final Graphics graphics) {
        UiDrawer.drawFramedBox(graphics, 32, 56, 176, 208, (byte)0);
        UiDrawer.drawLabelInBox(graphics, (byte)0, (byte)1, 80, 80, 66, false, this.titleLabel, 1);
        UiDrawer.drawInnerPanel(graphics, 74, 91, 92, 74);
        graphics.drawImage(this.swordImage, 120, 128, 3);
        // Centre of the first slot; each following slot moves 14 left and 14 down, so slot 1 sits
        // at (115, 132) and slot 2 at (101, 146).
        int slotX = 129;
        int slotY = 118;
        int slotIndex = 0;
        for (int i = 0; i < this.equipment.getExtraGems().length; ++i) {
            graphics.drawImage(this.slotImages[0], slotX, slotY, 3);
            if (slotIndex == this.selected) {
                // In an extra-gem slot, the diamond cursor appears only when the selected slot
                // holds a tier-1 gem; otherwise a circle marks the slot.
                if (this.getSlotGem() != null && this.getSlotGem().getTier() == 1) {
                    drawCursor(graphics, slotX, slotY);
                }
                else {
                    graphics.setColor(16316584);
                    graphics.drawArc(slotX - 10, slotY - 10, 18, 18, 0, 360);
                }
            }
            if (this.equipment.getExtraGem(i) != null) {
                this.equipment.getExtraGem(i).paint(graphics, slotX, slotY);
            }
            // A tap inside an extra slot's 18x18 box switches to slot selection even from gem
            // selection. It acts only when that slot is already selected, because the tap never
            // changes selected.
            if ((this.state == STATE_SLOT_SELECT || this.state == STATE_GEM_SELECT) && this.isTouchInRect(slotX - 10, slotY - 10, 18, 18)) {
                this.setState(STATE_SLOT_SELECT);
                if (this.selected == slotIndex) {
                    this.chooseSlot();
                }
            }
            slotX -= 14;
            slotY += 14;
            ++slotIndex;
        }
        for (int j = 0; j < this.equipment.getGems().length; ++j) {
            graphics.drawImage(this.slotImages[1], slotX, slotY, 3);
            if (slotIndex == this.selected) {
                drawCursor(graphics, slotX, slotY);
            }
            if (this.equipment.getGem(j) != null) {
                this.equipment.getGem(j).paint(graphics, slotX, slotY);
            }
            // Regular slots respond to a tap only during slot selection and only when the slot is
            // already selected.
            if (this.state == STATE_SLOT_SELECT && this.isTouchInRect(slotX - 10, slotY - 10, 18, 18) && this.selected == slotIndex) {
                this.chooseSlot();
            }
            slotX -= 14;
            slotY += 14;
            ++slotIndex;
        }
        // The menu panels are drawn after the slots, and the items panel uses mode 3 here instead
        // of the 2 used in equipment selection.
        this.game.getScene().getGameMenu().drawHint(graphics);
        this.game.getScene().getGameMenu().drawMoney(graphics);
        this.game.getScene().getGameMenu().drawItemsPanel(graphics, false, 3);
    }
    
    /**
     * Walks the combined list in the same order as drawSlots and returns the gem in the selected
     * slot, or null if that slot is empty. It also records the slot kind in selectedKind, which
     * tryFuse relies on.
     */
    public final Gem getSlotGem() {
        Gem previous = null;
        int slotIndex = 0;
        for (int i = 0; i < this.equipment.getExtraGems().length; ++i) {
            if (this.selected == slotIndex) {
                previous = this.equipment.getExtraGem(i);
                this.selectedKind = 0;
            }
            ++slotIndex;
        }
        for (int i = 0; i < this.equipment.getGems().length; ++i) {
            if (this.selected == slotIndex) {
                previous = this.equipment.getGem(i);
                this.selectedKind = 1;
            }
            ++slotIndex;
        }
        return previous;
    }

    /**
     * Writes the menu's selected gem into the slot at the selected index, then removes one of that
     * gem from the hero's inventory. The slot is written before the removal, and both steps read
     * the current menu selection.
     */
    private void inlayGem() {
        int slotIndex = 0;
        for (int i = 0; i < this.equipment.getExtraGems().length; ++i) {
            if (this.selected == slotIndex) {
                this.equipment.setExtraGem(i, this.getPickedGem());
            }
            ++slotIndex;
        }
        for (int i = 0; i < this.equipment.getGems().length; ++i) {
            if (this.selected == slotIndex) {
                this.equipment.setGem(i, this.getPickedGem());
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
    
    /**
     * Equipment selection opens menu tab 1 with its cursor on. Slot selection opens tab 0 with the
     * menu cursor off, so only the slot index moves. Gem selection keeps tab 0 and turns the
     * cursor back on.
     */
    public final void setState(final byte state) {
        this.state = state;
        if (this.state == STATE_EQUIPMENT_SELECT) {
            this.game.getScene().getGameMenu().openTab((byte)1);
            this.game.getScene().getGameMenu().setCursorActive(true);
        }
        else if (this.state == STATE_SLOT_SELECT) {
            this.game.getScene().getGameMenu().openTab((byte)0);
            this.game.getScene().getGameMenu().setCursorActive(false);
        }
        else if (this.state == STATE_GEM_SELECT) {
            this.game.getScene().getGameMenu().openTab((byte)0);
            this.game.getScene().getGameMenu().setCursorActive(true);
        }
    }
    
    private Gem getPickedGem() {
        // Unchecked cast; tryFuse reaches it only after it has checked that the selection is a
        // Gem.
        return (Gem)this.game.getScene().getGameMenu().getSelectedItem();
    }
    
    public final Equipment getEquipment() {
        return this.equipment;
    }
    
    // Base gold price by gem tier, raised by 40% for each level.
    private static long fusionCost(final Gem gem, final int level) {
        long cost = 0L;
        // Gem variant taken from the type id: 54 gives 0, 55 gives 1, 56 gives 2, and 57 wraps
        // back to 0. Ids below 54 give a negative remainder, which matches no branch and leaves
        // the base at 0.
        final int tier = (gem.getTypeId() - 54) % 3;
        if (gem.getTier() == 0) {
            if (tier == 0) {
                cost = 70L;
            }
            else if (tier == 1) {
                cost = 273L;
            }
            else if (tier == 2) {
                cost = 1400L;
            }
        }
        else if (gem.getSubType() == 7 || gem.getSubType() == 9) {
            if (tier == 0) {
                cost = 300L;
            }
            else if (tier == 1) {
                cost = 2000L;
            }
            else if (tier == 2) {
                cost = 5850L;
            }
        }
        else if (tier == 0) {
            cost = 100L;
        }
        else if (tier == 1) {
            cost = 1207L;
        }
        else if (tier == 2) {
            cost = 10966L;
        }
        // Each level multiplies the cost by 1.4 with integer truncation. Example: a tier-0 gem of
        // variant 1 at level 2 goes from 273 to 382, then to 534.
        for (int i = 0; i < level; ++i) {
            cost = cost * 14L / 10L;
        }
        return cost;
    }
    
    // Base success percentage by gem tier, lowered by 5 for each level.
    private static int successChance(final Gem gem, final int level) {
        int chance = 100;
        // Uses the same variant rule as fusionCost; an unmatched variant keeps the starting value
        // of 100.
        final int tier = (gem.getTypeId() - 54) % 3;
        if (gem.getTier() == 0) {
            if (tier == 0) {
                chance = 90;
            }
            else if (tier == 1) {
                chance = 70;
            }
            else if (tier == 2) {
                chance = 50;
            }
        }
        else if (tier == 0) {
            chance = 70;
        }
        else if (tier == 1) {
            chance = 50;
        }
        else if (tier == 2) {
            chance = 30;
        }
        // Example: a tier-0 gem of variant 0 at level 3 gives 90 - 15 = 75. The result is not
        // clamped, so high levels can push it to zero or below.
        for (int i = 0; i < level; ++i) {
            chance -= 5;
        }
        return chance;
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
