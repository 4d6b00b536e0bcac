/*
 * Exposes game actions to the script VM. The constructor registers the instance as a library, and
 * the VM calls callMethod with the caller's id and the position of a function name in names. The
 * switch maps that position to calls on the GameScene, reading arguments from owner and writing
 * results back through setReturnInt. waitId is a gate that lets one script id through at a time.
 * pushWait suspends that script onto waitStack and opens the gate, and resumeWait makes the top
 * suspended script current again.
 */
package game.scene;

import app.script.vm.AnimationBase;
import app.script.vm.ScriptVm;
import data.GameDatabase;
import quest.Quest;
import unnamed.Static;

public final class ScriptRunner extends AnimationBase {

    /**
     * Scene that each call is forwarded to; release clears it, after which callMethod would
     * dereference null.
     */
    private GameScene game;
    /**
     * Id of the script that owns the call gate; -1 means none, and the next caller claims it.
     */
    private int waitId;
    // Ids of scripts suspended by pushWait, resumed in reverse order by resumeWait.
    private int[] waitStack;
    /**
     * Number of ids stored in waitStack; the most recent one sits at waitDepth - 1.
     */
    private int waitDepth;

    static {
        // Runs when the class loads, so names is filled before any instance dispatches a call.
        Static.regClass(5);
        initNames();
    }

    public ScriptRunner(ScriptVm vm, GameScene scene) {
        super(vm);
        vm.registerLibrary(this);

        // Five slots, all set to -1 so that resumeWait's check on the top slot treats unused slots
        // as empty.
        waitStack = new int[5];
        for (int i = 0; i < 5; i++) {
            waitStack[i] = -1;
        }

        waitId = -1;
        waitDepth = 0;
        game = scene;
    }

    /**
     * Drops the VM, scene and stack references; the instance cannot serve calls afterwards.
     */
    public final void release() {
        owner = null;
        game = null;
        waitStack = null;
    }

    // funcIndex is the position of the called function in names.
    public final void callMethod(int funcId, int funcIndex) {

        // A call passes when no script holds the gate or when it comes from the holder. Calls from
        // other ids are ignored while the gate is held, and they get no return value. Once a call
        // passes, its caller becomes the holder until case 14 or pushWait clears waitId.
        if (waitId < 0 || funcId == waitId) {
            waitId = funcId;

            switch (funcIndex) {
                case 0:
                    // Integer arguments are narrowed by casts throughout this switch, so
                    // out-of-range values wrap: 40000 as a short becomes -25536, and 200 as a byte
                    // becomes -56.
                    game.scrollCameraTo((short) owner.getIntArg(0),
                            (short) owner.getIntArg(1),
                            (byte) owner.getIntArg(2),
                            (byte) owner.getIntArg(3));
                    break;

                case 1: {
                    // Argument 0 picks the display: 0 shows argument 1 as a timed message, and any
                    // other value opens it as a dialog.
                    if (owner.getIntArg(0) == 0) {
                        game.showTimedMessage(owner.getStringArg(1), true);
                    } else {
                        game.showDialog(owner.getStringArg(1));
                    }
                    break;
                }

                case 2: {
                    SlideScreen slide = game.slideScreen;
                    String title = owner.getStringArg(0);
                    String desc = owner.getStringArg(1);
                    slide.panel.rewind();
                    slide.panel.setTitle(title, desc);
                    // The scene is marked inactive only while the slide's own loop runs, and is
                    // reactivated as soon as that loop returns; the script call blocks until the
                    // slide ends.
                    slide.game.getScene().active = false;
                    slide.loop();
                    slide.game.getScene().active = true;
                    break;
                }

                case 3:
                    // Blocks in the option menu and returns the chosen value to the script.
                    int choice = game.getOptionMenu().showFiveChoices(
                            owner.getStringArg(0),
                            owner.getStringArg(1),
                            owner.getStringArg(2),
                            owner.getStringArg(3),
                            owner.getStringArg(4)
                    );
                    owner.setReturnInt(choice);
                    break;

                case 4:
                    game.shakeFor(
                            owner.getIntArg(0),
                            owner.getIntArg(1),
                            owner.getIntArg(2)
                    );
                    break;

                case 5:
                    game.getMap().enableFollow();
                    break;

                case 6: {
                    int flag;
                    // Adds a count of the database item with the given id to the hero. The script
                    // receives 1 if addItem reports success and 0 otherwise; several later cases
                    // use the same true/false to 1/0 conversion.
                    if (game.getHero().addItem(
                            GameDatabase.getInstance().getItem((short) owner.getIntArg(0)),
                            (short) owner.getIntArg(1)
                    )) {
                        flag = 1;
                    } else {
                        flag = 0;
                    }
                    owner.setReturnInt(flag);
                    break;
                }

                case 7:
                    // Unlike case 6, nothing is returned to the script here.
                    game.getHero().getInventory().removeItems(
                            GameDatabase.getInstance().getItem((short) owner.getIntArg(0)),
                            (short) owner.getIntArg(1)
                    );
                    break;

                case 8:
                    game.flash(owner.getIntArg(0), owner.getIntArg(1), 16777215, 0);
                    break;

                case 9:
                    // Runs the game menu's loop to completion before the call returns.
                    game.getGameMenu().loop();
                    break;

                case 10:
                    game.fadeIn((byte) owner.getIntArg(0));
                    break;

                case 11:
                    game.fadeOut((byte) owner.getIntArg(0));
                    break;

                case 12:
                    game.spawnNpc(
                            (short) owner.getIntArg(0),
                            (byte) owner.getIntArg(1),
                            (short) owner.getIntArg(2),
                            (short) owner.getIntArg(3),
                            (short) owner.getIntArg(4),
                            (short) owner.getIntArg(5)
                    );
                    break;

                case 13:
                    game.removeNpc((short) owner.getIntArg(0));
                    break;

                case 14:
                    // The gate was just claimed by this caller, so this stops the calling script
                    // itself in the VM and frees the gate for the next caller.
                    if (waitId >= 0) {
                        owner.stop(waitId);
                        waitId = -1;
                    }
                    break;

                case 15:
                    Tutorial tutorial = game.tutorial;
                    String text = owner.getStringArg(0);
                    // The text is handed to the tutorial's dialog first, then the tutorial's loop
                    // blocks until it ends.
                    tutorial.dialog.showMessage(text);
                    tutorial.loop();
                    break;

                case 16:
                    break;

                case 17:
                    // Runs the game-over screen to completion inside the script call.
                    game.gameOver.loop();
                    break;

                case 18:
                    game.openNpcShop();
                    break;

                case 19:
                    game.openShop((byte) owner.getIntArg(0));
                    break;

                case 20:
                    game.openQuestAccept();
                    break;

                case 21: {
                    // Passes the scene's int result straight through as the return value; case 23
                    // does the same.
                    owner.setReturnInt(game.hasAvailableQuest());
                    break;
                }

                case 22:
                    game.openQuestComplete();
                    break;

                case 23: {
                    owner.setReturnInt(game.hasCompletableQuest());
                    break;
                }

                case 24:
                    game.openMerge();
                    break;

                case 25:
                    game.getHero().addGold(owner.getIntArg(0));
                    break;

                case 26:
                    game.getHero().removeGold(owner.getIntArg(0));
                    break;

                case 27: {
                    int flag;
                    if (game.getHero().getInventory().addEquipment(
                            GameDatabase.getInstance().createEquip((short) owner.getIntArg(0))
                    )) {
                        flag = 1;
                    } else {
                        flag = 0;
                    }
                    owner.setReturnInt(flag);
                    break;
                }

                case 28:
                    break;

                case 29:
                    game.getHero().addExp(owner.getIntArg(0));
                    break;

                case 30:
                    game.spawnMonster(
                            (short) owner.getIntArg(0),
                            (byte) owner.getIntArg(1),
                            (short) owner.getIntArg(2),
                            (short) owner.getIntArg(3),
                            (short) owner.getIntArg(4),
                            (short) owner.getIntArg(5)
                    );
                    break;

                case 31:
                    // Calls the static GameScene method rather than a method on the instance held
                    // in game.
                    GameScene.startQuest((short) owner.getIntArg(0));
                    break;

                case 32:
                    game.acceptQuest((short) owner.getIntArg(0));
                    break;

                case 33:
                    game.finishQuest((short) owner.getIntArg(0));
                    break;

                case 34:
                    game.changeMap(
                            (byte) owner.getIntArg(0),
                            (byte) owner.getIntArg(1),
                            (byte) owner.getIntArg(2),
                            (short) owner.getIntArg(3),
                            (short) owner.getIntArg(4)
                    );
                    break;

                case 35:
                    game.pause(owner.getIntArg(0));
                    break;

                case 36:
                    game.removeActor((short) owner.getIntArg(0));
                    break;

                case 37:
                    game.moveActorTo((short) owner.getIntArg(0), owner.getIntArg(1));
                    break;

                case 38:
                    game.moveActorBy(
                            (short) owner.getIntArg(0),
                            (short) owner.getIntArg(1),
                            (short) owner.getIntArg(2)
                    );
                    break;

                case 39:
                    game.playActorState((short) owner.getIntArg(0), (short) owner.getIntArg(1));
                    break;

                case 40:
                    game.reviveActor((short) owner.getIntArg(0));
                    break;

                case 41:
                    // The layer comes from the scene returned by GameScene.refreshData(), not from
                    // game, and the last argument is false for every drop made here.
                    game.dropItem(
                            (short) owner.getIntArg(0),
                            (short) owner.getIntArg(1),
                            (short) owner.getIntArg(2),
                            GameScene.refreshData().getMap().getLayer(),
                            false
                    );
                    break;

                case 42:
                    game.removeItem((short) owner.getIntArg(0));
                    break;

                case 43: {
                    owner.setReturnInt(game.getHero().getLevel());
                    break;
                }

                case 44: {
                    int flag;
                    if (game.getHero().isTaskAccepted((short) owner.getIntArg(0))) {
                        flag = 1;
                    } else {
                        flag = 0;
                    }
                    owner.setReturnInt(flag);
                    break;
                }

                case 45: {
                    int flag;
                    // Returns 1 when the quest's state is 2 or 3, and 0 for any other state.
                    if (GameDatabase.getInstance().getTask((short) owner.getIntArg(0)).getState() != 2
                            && GameDatabase.getInstance().getTask((short) owner.getIntArg(0)).getState() != 3) {
                        flag = 0;
                    } else {
                        flag = 1;
                    }
                    owner.setReturnInt(flag);
                    break;
                }

                case 46: {
                    int flag;
                    Quest quest = GameDatabase.getInstance().getTask((short) owner.getIntArg(0));
                    // Returns 1 only for state 3, a narrower test than case 45, which also accepts
                    // 2.
                    if (quest.getState() == 3) {
                        flag = 1;
                    } else {
                        flag = 0;
                    }
                    owner.setReturnInt(flag);
                    break;
                }

                case 47:
                    Quest finished = GameDatabase.getInstance().getTask((short) owner.getIntArg(0));
                    StringBuffer buf = new StringBuffer();
                    // Builds one string from a fixed prefix, the quest title, a '^' separator, a
                    // second fixed line ending in '^', and the quest's reward text. It is shown as
                    // a dialog on the scene from GameScene.refreshData().
                    buf.append("Nhi\u1ec7m v\u1ee5 ho\u00e0n th\u00e0nh:").append(finished.getTitle());
                    buf.append("^").append("Xin ch\u00fac m\u1eebng b\u1ea1n nh\u1eadn \u0111\u01b0\u1ee3c\uff1a^");
                    buf.append(finished.getRewardText());
                    GameScene.refreshData().showDialog(buf.toString());
                    break;

                case 48:
                    game.spawnBoss(
                            (short) owner.getIntArg(0),
                            (byte) owner.getIntArg(1),
                            (short) owner.getIntArg(2),
                            (short) owner.getIntArg(3),
                            (short) owner.getIntArg(4),
                            (short) owner.getIntArg(5)
                    );
                    break;

                case 49:
                    game.removeBoss((short) owner.getIntArg(0));
                    break;

                case 50:
                    game.startBossFight((short) owner.getIntArg(0));
                    break;

                case 51:
                    game.endBossFight();
                    break;

                case 52:
                    game.pauseWithInput(owner.getIntArg(0));
                    break;

                case 53:
                    game.saveGame();
                    break;

                case 54: {
                    int flag;
                    // Blocks on a confirmation prompt with argument 0 as its text, and returns 1
                    // for true.
                    if (game.confirm(owner.getStringArg(0))) {
                        flag = 1;
                    } else {
                        flag = 0;
                    }
                    owner.setReturnInt(flag);
                    break;
                }

                case 55: {
                    int flag;
                    // Checks an event flag through a static GameScene method and returns 1 or 0.
                    if (GameScene.isEventSet((short) owner.getIntArg(0))) {
                        flag = 1;
                    } else {
                        flag = 0;
                    }
                    owner.setReturnInt(flag);
                    break;
                }

                case 56:
                    game.hideUi();
                    break;

                case 57:
                    game.showUi();
                    break;

                case 58: {
                    Quest quest = GameDatabase.getInstance().getTask((short) owner.getIntArg(0));
                    // Advances the looked-up quest's progress; nothing is returned.
                    quest.increaseProgress();
                    break;
                }

                case 59:
                    game.getHero().setLevel((byte) owner.getIntArg(0));
                    break;

                case 60:
                    game.disableGame();
                    break;

                case 61:
                    game.enableGame();
                    break;

                case 62:
                    game.pressKey(owner.getStringArg(0));
                    break;

                case 63:
                    game.runFightTutorial();
                    break;

                case 64:
                    game.quit();
                    break;

                case 65:
                    game.getHero().addSkillPoints(owner.getIntArg(0));
                    break;
            }
        }
    }

    /**
     * Acts only when a gate holder exists, the stack is not empty and its top slot holds an id;
     * otherwise nothing changes. The top id becomes the VM's current script with a quantum of 1,
     * takes over the gate, and is popped.
     */
    public final void resumeWait() {
        if (waitId < 0 || waitDepth <= 0 || waitStack[waitDepth - 1] < 0) {
            return;
        }

        owner.setCurrent(waitStack[waitDepth - 1]);
        owner.setQuantum(waitStack[waitDepth - 1], 1);
        waitId = waitStack[waitDepth - 1];
        waitDepth--;
    }

    /**
     * With a holder present, its id is pushed and the VM stops it. The gate is then reopened so
     * another script's calls pass callMethod. With no holder, nothing happens.
     */
    public final void pushWait() {
        if (waitId >= 0) {
            waitStack[waitDepth] = waitId;
            owner.stop(waitId);
            waitId = -1;
            waitDepth++;
        }
    }

    /**
     * The array order fixes funcIndex: the name at position n is handled by case n in callMethod,
     * from "moveCamara" at 0 to "addSkillPoint" at 65. Inserting or moving a name therefore shifts
     * every case after it.
     */
    public static void initNames() {
        names = new String[]{
            "moveCamara", "msgBox", "say", "choose", "screenShock",
            "CamaraFollowPlayer", "addItem", "deleteItem", "screenSplash", "callGameMemu",
            "screenFadeIn", "screenFadeOut", "addNpc", "delNpc", "sleep",
            "drama", "println", "gameOver", "openNpcShop", "openShop",
            "openNpcAcceptTask", "isHaveAcceptTask", "openNpcSubmitTask", "isHaveSubmitTask",
            "openMosaic", "addMoney", "deleteMoney", "addWeapons", "deleteWeapons", "addExp",
            "addCharacter", "openTask", "acceptTask", "submitTask", "jumpMap",
            "wait", "delCharacter", "charaterMoveX", "charaterMoveXDis", "charaterPlayAction",
            "charaterRefresh", "addItemObject", "deleteItemObject", "getPlayerLevel", "isAcceptTask",
            "isCompleteTask", "isSubmitTask", "taskAwardTips", "addBoss", "delBoss",
            "addBlock", "delBlock", "waitCanMove", "saveRecord", "confirm",
            "isTriggerEnvet", "toStoryMode", "outStoryMode", "addTaskAimNum", "setPlayerLevel",
            "unControl", "inControl", "inputKey", "toFightTeach", "toMainMenu",
            "addSkillPoint"
        };
    }

    public static void clearNames() {
    }
}
