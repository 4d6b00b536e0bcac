/*
 * Runs a blocking quest dialog for one actor with two tabs. Tab 0 shows the hero's main quest when
 * the hero can accept it from the actor, and tab 1 lists the actor's quests in an ItemList. open()
 * loads the quest array by mode and then calls loop(), which handles input each frame through a
 * state machine: state 0 browses, state 1 confirms accepting a quest and state 2 confirms handing
 * one in. advance() moves from browsing into state 1 or 2 from the quest's state, while
 * updateCount() and updateHint() keep questCount and the hint text matched to tab, selected and
 * detailOpen. open() relies on the widgets that enter() builds and exit() releases.
 */
package game.scene;

import quest.Quest;
import app.splash.Screen;
import main.Actor;
import main.InputState;
import ui2.ItemList;
import ui2.OutlineText;
import ui2.ScrollList;
import ui2.UiDrawer;

import javax.microedition.lcdui.Graphics;

public final class QuestScreen extends Screen {
    // Modes
    private byte mode = 0;
    // States
    private byte state = 0;
    /**
     * 0 is the main-quest tab, 1 the side-quest list; key presses wrap it between the two.
     */
    private byte tab = 0;
    /**
     * Index into both quests and questList on tab 1; on tab 0 only row 0 exists.
     */
    private byte selected = 0;

    /**
     * Selectable entries on the current tab, set by updateCount(): 0 or 1 on tab 0, the count of
     * leading non-null list entries on tab 1.
     */
    private byte questCount = 0;

    private Actor actor;

    private game.sprite2.FrameImage[] tabImages;
    private ItemList questList;
    private ScrollList hintBox;
    private ui2.MessageBox messageBox;

    private Quest[] quests;

    /**
     * True while the hint box shows the selected quest's info; a second confirm or tap on an open
     * row calls advance().
     */
    private boolean detailOpen = false;

    public QuestScreen(main.InputState input) {
        super(input);
    }

    public final void enter() {
        super.enter();
        hintBox = new ScrollList(50, 202, 140, 35);
        hintBox.setAlign(4, 16);
        hintBox.setText("");
        // Characters per line is the box width over the glyph width; a charWidth of 7 gives 20
        // characters.
        hintBox.setFormat((byte) (140 / OutlineText.charWidth), OutlineText.fontHeight);

        questList = new ItemList(46, 122, 138, 76);
        questList.setLayout((byte) 3);
        questList.setStyle((byte) 3, 0xffffff, false);
        questList.select((byte) 0);
        // Placeholder contents; open() replaces them with the actor's quest array.
        questList.setEntries(game.getScene().getHero().getQuests());

        tabImages = new game.sprite2.FrameImage[2];
        tabImages[0] = UiDrawer.findLabel("主线任务");
        tabImages[1] = UiDrawer.findLabel("支线任务");

        messageBox = new ui2.MessageBox(46, 122, 138, 76);
    }

    public final void exit() {
        super.exit();
        hintBox.release();
        hintBox = null;
        questList.release();
        questList = null;
        for (int i = 0; i < tabImages.length; i++) {
            tabImages[i] = null;
        }
        tabImages = null;
        if (quests != null) {
            for (int i = 0; i < quests.length; i++) {
                quests[i] = null;
            }
        }
        quests = null;
        messageBox.release();
        messageBox = null;
    }

    public final void loop() {
        game.scene.hideHud();
        boolean running = true;
        while (running) {
            int elapsed = beginFrame();

            game.endFrame();

            // cleared when the screen should close
            boolean stay = true;

            switch (state) {
                case 0:
                    if (tab == 0) {
                        // Hit box of the single main-quest row. The first tap opens its details,
                        // and a tap on an already open row calls advance().
                        if (isTouchInRect(46, 116, 138, OutlineText.fontHeight + 4)) {
                            // Tested before selected is overwritten, so only a repeat tap on the
                            // same open row advances.
                            if (selected == 0 && detailOpen) {
                                advance();
                            }
                            selected = 0;
                            if (questCount > 0) {
                                detailOpen = true;
                                updateHint();
                            }
                            questList.select(selected);
                        }
                    } else {
                        // A drag inside this area moves the list by one row per frame; the forward
                        // check scrolls up, the reverse check scrolls down.
                        int dragUp = getDragDeltaY(32, 56, 176, 208);
                        if (dragUp != 0) {
                            questList.setTopIndex(questList.getTopIndex() - 1);
                        } else {
                            dragUp = getDragDeltaYReverse(32, 56, 176, 208);
                            if (dragUp != 0) {
                                questList.setTopIndex(questList.getTopIndex() + 1);
                            } else {
                                // Only visible rows are hit-tested: rows = min(count,
                                // visibleRows), so 10 entries with 4 visible rows tests 4.
                                int rows = questList.getCount() > questList.getVisibleRows() 
                                    ? questList.getVisibleRows() 
                                    : questList.getCount();
                                for (int i = 0; i < rows; i++) {
                                    int rowHeight = questList.getRowHeight();
                                    // Row i's box starts at top + i*rowHeight, raised by half the
                                    // gap between row and font height (rowHeight 20, font 14
                                    // raises it 3 px); empty slots are skipped by the null check.
                                    if (isTouchInRect(questList.getLeft(), 
                                            questList.getTop() + i * questList.getRowHeight() - (rowHeight - graphics.getFont().getHeight()) / 2, 
                                            questList.getWidth(), rowHeight)
                                        && questList.getEntry(questList.getTopIndex() + i) != null) {
                                        if (selected == questList.getTopIndex() + i && detailOpen) {
                                            advance();
                                        }
                                        selected = (byte)(questList.getTopIndex() + i);
                                        if (questCount > 0) {
                                            detailOpen = true;
                                            updateHint();
                                        }
                                        questList.select(selected);
                                    }
                                }
                            }
                        }
                    }
                    // With details open, the hint scrolls each frame. Key 262657 or the left
                    // button advances, key 2 or the right button closes details, and keys 16448
                    // and 36864 step the selection, wrapping over questCount.
                    if (detailOpen) {
                        hintBox.scrollUp();
                        if (InputState.wasKeyPressed(262657) 
                            || isLeftButtonTapped()) {
                            advance();
                        } else if (InputState.wasKeyPressed(2)
                            || isRightButtonTapped()) {
                            detailOpen = false;
                            updateHint();
                        } else if (InputState.wasKeyPressed(16448)) {
                            if (--selected < 0) 
                                selected = (byte)(questCount - 1);
                            updateHint();
                        } else if (InputState.wasKeyPressed(36864)) {
                            if (++selected > questCount - 1) 
                                selected = 0;
                            updateHint();
                        }
                    } else {
                        // With details closed, key 262657 opens them only when something is
                        // selectable, key 2 or the right button ends the loop, and keys 65792 and
                        // 132096 wrap the tab and recount.
                        if (InputState.wasKeyPressed(262657)) {
                            if (questCount > 0) {
                                detailOpen = true;
                                updateHint();
                            }
                        } else if (InputState.wasKeyPressed(2)
                            || isRightButtonTapped()) {
                            updateHint();
                            stay = false;
                        } else if (InputState.wasKeyPressed(65792)) {
                            if (--tab < 0) 
                                tab = 1;
                            updateCount();
                        } else if (InputState.wasKeyPressed(132096)) {
                            if (++tab > 1) 
                                tab = 0;
                            updateCount();
                        }
                    }
                    break;
                // Accept prompt: key, left button or the left box at (64,162) accepts; key 2,
                // right button or the box at (144,162) returns to browsing.
                case 1:
                    if (InputState.wasKeyPressed(262657) 
                        || isLeftButtonTapped()
                        || isTouchInRect(64, 162, 40, 20)) {
                        if (tab == 0) {
                            game.getScene().getHero().acceptMainQuest(game.getScene().getHero().getMainQuest().getTaskId());
                            state = 0;
                            stay = false;
                        } else if (tab == 1 && !quests[selected].isMainQuest()) {
                            // When acceptSideQuest returns false, a message box runs in its own
                            // frame loop until key 262657 arrives after the box settles. The
                            // canvas timer and input are then reset before the outer loop
                            // continues.
                            if (game.getScene().getHero().acceptSideQuest(quests[selected].getTaskId())) {
                                state = 0;
                                stay = false;
                            } else {
                                messageBox.setText("Cột Nhiệm vụ đã đầy!");
                                boolean inner = true;
                                while (inner) {
                                    game.endFrame();
                                    int innerElapsed = beginFrame();
                                    if (InputState.wasKeyPressed(262657) && messageBox.isSettled()) {
                                        inner = false;
                                    }
                                    paint(graphics);
                                    messageBox.scroll(innerElapsed);
                                    messageBox.paint(graphics);
                                    endFrame();
                                }
                                main.GameCanvas.instance.resetTimer();
                                resetInput();
                            }
                        }
                    } else if (InputState.wasKeyPressed(2)
                        || isRightButtonTapped()
                        || isTouchInRect(144, 162, 40, 20)) {
                        state = 0;
                    }
                    break;
                // Hand-in prompt: same buttons; tab 0 finishes the main quest, tab 1 the selected
                // quest by task id, and both close the screen.
                case 2:
                    if (InputState.wasKeyPressed(262657) 
                        || isLeftButtonTapped()
                        || isTouchInRect(64, 162, 40, 20)) {
                        if (tab == 0) {
                            game.getScene().getHero().finishMainQuest();
                            state = 0;
                            stay = false;
                        } else {
                            game.getScene().getHero().finishSideQuest(quests[selected].getTaskId());
                            state = 0;
                            stay = false;
                        }
                    } else if (InputState.wasKeyPressed(2)
                        || isRightButtonTapped()
                        || isTouchInRect(144, 162, 40, 20)) {
                        state = 0;
                    }
                    break;
            }

            // Every path that ends the loop sets state back to 0 first, and the closing frame is
            // not painted.
            running = stay;
            if (stay) {
                // Each frame draws the world, then painter layers, then this screen on top.
                GameScene.refreshData().paintWorld();
                updatePainter(elapsed);
                drawPainter();
                paint(graphics);
                endFrame();
            }
        }
        // Pairs with hideHud() at the start of loop().
        resetInput();
        game.scene.showHud();
    }

    /**
     * Calls actor.checkQuests with the hero before reading its lists, then blocks in loop().
     * Afterwards it clears actor, tab, selection, detail flag and count so the next open starts
     * fresh; state needs no reset since loop() only exits at 0.
     */
    public final void open(Actor act, byte mode) {
        actor = act;
        this.mode = mode;
        actor.checkQuests(game.getScene().getHero());
        if (this.mode == 0) {
            quests = actor.getQuests();
        } else if (this.mode == 1) {
            quests = actor.getFinishedQuests();
        }
        questList.setEntries(quests);
        updateCount();
        loop();
        actor = null;
        tab = 0;
        selected = 0;
        detailOpen = false;
        questCount = 0;
    }

    /**
     * Panels are always drawn; states 1 and 2 overlay a prompt naming the quest.
     */
    public final void paint(Graphics g) {
        switch (state) {
            case 0:
                drawPanels(g);
                break;
            case 1:
                drawPanels(g);
                drawConfirm(g, "Bạn sẵn sàng nhận Nhiệm vụ chứ");
                break;
            case 2:
                drawPanels(g);
                drawConfirm(g, "Giao nộp Nhiệm vụ đã hoàn thành");
                break;
        }
    }

    /**
     * Tab 0 acts only if the hero can accept from this actor: main-quest state 0 goes to the
     * accept prompt, 2 to the hand-in prompt, and any other state changes nothing. Tab 1 acts only
     * on opened quests with the same mapping.
     */
    private void advance() {
        Quest q;
        if (tab == 0) {
            if (GameScene.refreshData().getHero().canAccept(actor)) {
                q = GameScene.refreshData().getHero().getMainQuest();
                if (q.getState() != 2) {
                    if (q.getState() == 0) {
                        state = 1;
                    }
                    return;
                }
                state = 2;
            }
        } else if (tab == 1 && quests[selected].isOpened()) {
            if (quests[selected].getState() == 2) {
                state = 2;
                return;
            }
            if (quests[selected].getState() == 0) {
                state = 1;
            }
        }
    }

    private void updateCount() {
        if (tab == 0) {
            if (GameScene.refreshData().getHero().canAccept(actor)) {
                questCount = 1;
            } else {
                questCount = 0;
            }
        } else {
            byte n = 0;
            // Counts up to the first null, so entries [a, b, null, c] give 2.
            for (int i = 0; i < questList.getCount(); i++) {
                if (questList.getEntry(i) == null) {
                    break;
                }
                n++;
            }
            questCount = n;
        }
    }

    /**
     * Draws inactive tab labels first and the active one last so it sits on top. It also reads tab
     * touches, so painting can switch tab and recount.
     */
    private void drawPanels(Graphics g) {
        UiDrawer.drawMainMenuFrame(g);

        for (int i = 0; i < 2; i++) {
            boolean active = false;
            if (tab == i) {
                active = true;
            }
            if (!active) {
                UiDrawer.drawLabelInBox(g, (byte) 1, (byte) 0, 58,
                    61 + i * 60,
                    92, active, tabImages[i], 1);
            }
            // Tab hit boxes are 57x14 at x 61 for tab 0 and x 121 for tab 1.
            if (isTouchInRect(61 + i * 60,
                92,
                57,
                14)) {
                tab = (byte) i;
                updateCount();
            }
        }
        UiDrawer.drawLabelInBox(g, (byte) 1, (byte) 0, 58,
            61 + 60 * tab,
            92,
            true,
            tabImages[tab],
            1);

        UiDrawer.drawScrollBar(g, 184,
            112, 82,
            selected, questCount);

        String title = "";
        String status = "";
        if (tab == 0) {
            // The main-quest row appears only when the hero can accept from the actor; status text
            // exists for quest states 1 and 2 and is empty otherwise.
            if (GameScene.refreshData().getHero().canAccept(actor)) {
                Quest q = game.getScene().getHero().getMainQuest();
                if (q != null) {
                    title = q.getTitle();
                    if (q.getState() == 1) {
                        status = "Đang Tiến hành";
                    } else if (q.getState() == 2) {
                        status = "Đã hoàn thành";
                    }
                }
                UiDrawer.drawLabelRow(g, (byte) 1, (byte) 0, 
                    138, 46, 116, 
                    detailOpen, title, status, 0xffffff);
            }

        } else {
            // Selection is reapplied each paint and shown highlighted only while details are open.
            if (detailOpen) {
                questList.select(selected);
                questList.setHighlighted(true);
            } else {
                questList.setHighlighted(false);
            }
            questList.paint(g);
        }

        if (detailOpen) {
            hintBox.paint(g);
        }

        UiDrawer.drawActionButtons(g, 1, 320, 
            238, UiDrawer.actionLabels);
        // Restores the full 240x320 clip after the widgets narrowed it.
        g.setClip(0, 0, 240, 320);
    }

    /**
     * The hint stays empty unless details are open. Tab 0 uses the main quest's info, and tab 1
     * uses the selected entry only if it is opened. Both scroll positions reset so new text starts
     * at the top.
     */
    private void updateHint() {
        String hint = "";
        if (detailOpen) {
            if (tab == 0) {
                if (GameScene.refreshData().getHero().canAccept(actor)) {
                    Quest q = game.getScene().getHero().getMainQuest();
                    if (q != null) {
                        hint = q.buildInfo();
                    }
                }
            } else {
                if (questList.getEntry(selected) != null && quests[selected].isOpened()) {
                    hint = questList.getEntry(selected).buildInfo();
                }
            }
        }

        hintBox.setText(hint);
        hintBox.resetScroll();
        UiDrawer.resetScroll();
    }

    /**
     * The prompt is the given text plus the quest title in angle brackets: the main quest on tab
     * 0, otherwise the selected list entry.
     */
    private void drawConfirm(Graphics g, String text) {
        g.setClip(0, 0, 240, 320);
        UiDrawer.drawBarBackground(g, 60, 80, 120);

        UiDrawer.drawActionButtons(g,
            64, 182, 
            112, UiDrawer.actionLabels);

        String name;
        if (tab == 0) {
            name = game.getScene().getHero().getMainQuest().getTitle();
        } else {
            name = questList.getEntry(selected).getTitle();
        }

        InputState.drawWrappedText(g, text + "<" + name + ">？", 
            63, 90, 114, 
            OutlineText.fontHeight, 1, true);
    }

}
