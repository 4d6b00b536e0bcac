package main;

import javax.microedition.lcdui.Graphics;

import data.GameDatabase;
import game.scene.GameScene;
import quest.Quest;
import ui2.OutlineText;

/**
 * A non-player character standing in the world: it offers the quests it
 * gives, takes back the ones completed for it, and may keep a shop.
 */
public final class Actor extends GameActor {

    /** Set by the player each frame it touches this NPC. */
    public boolean touching;

    private boolean touched;
    private final byte shopId;
    private final String greeting;
    private Quest[] quests;
    private Quest[] finishedQuests;

    public Actor(short npcId, String name, String title, String greeting, short spriteId, byte variant, byte shopId) {
        // Every NPC gets the same fixed stats: one health, unit power, skill, defense and
        // resistance, and no experience or drops.
        super(npcId, name, title, 1L, (short) 0, (short) 1, (short) 1, (short) 1, (short) 1, (byte) 0,
                (byte) spriteId, variant, (short) 0, 0L, (byte) 0, (short) 0, (byte) 0, (short) 0,
                new short[0], new short[0]);
        this.shopId = shopId;
        this.greeting = greeting;
        // Twenty empty slots cover states 0 to 19, so setDirection falls back to sequence 0 in
        // every state.
        this.animFrames = new byte[20][];
    }

    public final short getId() {
        return getTypeId();
    }

    public final int getShopId() {
        return shopId;
    }

    /** Looks up, for the given player, the quests this NPC offers and the ones it takes back. */
    public final void checkQuests(PlayerCharacter player) {
        // Both arrays stay null until this runs, so getQuest throws if called before the first
        // check.
        quests = GameDatabase.getInstance().getAvailableTasks(getId(), player);
        finishedQuests = GameDatabase.getInstance().getCompletableTasks(getId(), player);
    }

    public final void refresh() {
        checkQuests(GameScene.refreshData().getHero());
    }

    public final Quest[] getQuests() {
        return quests;
    }

    public final Quest getQuest(int index) {
        return quests[index];
    }

    public final Quest[] getFinishedQuests() {
        return finishedQuests;
    }

    public final void onTick(int delta) {
        // Keeps last tick's contact, so the greeting stays shown whether the player's move runs
        // before or after this tick.
        touched = touching;
        touching = false;
    }

    public final void paint(Graphics g, int x, int y) {
        super.paint(g, x, y);
        // One font height above the sprite's top edge; the greeting sits a further line above
        // that.
        int top = y - getHeight() / 2 - OutlineText.fontHeight;
        if (touched || touching) {
            OutlineText.drawOutlinedString(g, greeting, 0xFFFFFF, 0, x, top - OutlineText.fontHeight,
                    Graphics.TOP | Graphics.HCENTER);
        }
    }
}
