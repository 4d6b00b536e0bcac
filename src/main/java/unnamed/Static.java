/*
 * Keeps one shared, static list of class ids and sends each id to that class's static hooks. A
 * class adds its id through regClass from its own static initializer, as Skill2 does with 30.
 * Every instance of Static passes that same Vector to its Stack parent. cinitclones runs a class's
 * cinitclone hook and clears runs its clears hook, so ids 0 to 30 must name the same class in both
 * switches. An id with no case does nothing in either method.
 */
package unnamed;

import app.script.vm.AnimationBase;
import app.script.vm.ScriptVm;
import app.splash.SmsSendScreen;
import game.random.Random2;
import data.DataArchive;
import data.GameDatabase;
import entity.Equipment;
import game.collision.CollisionMap;
import game.scene.BigMapScreen;
import game.scene.GameMenuScreen;
import game.scene.GameScene;
import game.scene.MergeScreen;
import game.scene.ScriptRunner;
import main.DamageNumbers;
import main.EffectParticles;
import main.EventTrigger;
import main.GameActor;
import main.GameCanvas;
import main.InputState;
import main.MainMidlet;
import main.PlayerCharacter;
import main.SaveStorage;
import main.Skill;
import main.Skill2;
import main.SpriteBank;
import sms2.SmsSender;
import sound2.MusicManager;
import ui2.NumberDisplay;
import ui2.OutlineText;
import ui2.TitleBanner;
import ui2.UiDrawer;

import java.util.Vector;

import lib.Stack;

public final class Static extends Stack {
    /**
     * Shared by all instances and filled only through regClass. It holds boxed Integer ids in the
     * order they were registered.
     */
    private static Vector staticvector = new Vector();

    public Static() {
        // Hands the shared registry to the parent rather than a list built for each instance.
        super(staticvector);
    }

    public static void regClass(int id) {
        // Duplicates are not checked, so registering the same id twice stores it twice.
        staticvector.addElement(new Integer(id));
    }

    /**
     * Runs the static setup hook of the class registered under id. This mapping must match the one
     * in clears.
     */
    public void cinitclones(int id) {
        switch (id) {
            // Case values are registry ids, not positions in staticvector.
            case 0:
                Random2.cinitclone();
                break;
            case 1:
                CollisionMap.cinitclone();
                break;
            case 2:
                ScriptVm.cinitclone();
                break;
            case 3:
                AnimationBase.cinitclone();
                break;
            case 4:
                GameMenuScreen.cinitclone();
                break;
            case 5:
                ScriptRunner.cinitclone();
                break;
            case 6:
                BigMapScreen.cinitclone();
                break;
            case 7:
                MergeScreen.cinitclone();
                break;
            case 8:
                GameScene.cinitclone();
                break;
            case 9:
                SmsSendScreen.cinitclone();
                break;
            case 10:
                UiDrawer.cinitclone();
                break;
            case 11:
                NumberDisplay.cinitclone();
                break;
            case 12:
                TitleBanner.cinitclone();
                break;
            case 13:
                OutlineText.cinitclone();
                break;
            case 14:
                MusicManager.cinitclone();
                break;
            case 15:
                Equipment.cinitclone();
                break;
            case 16:
                // Id 16 runs GameDatabase.initConstants here, while clears calls
                // GameDatabase.clears for the same id.
                GameDatabase.initConstants();
                break;
            case 17:
                DataArchive.cinitclone();
                break;
            case 18:
                SmsSender.cinitclone();
                break;
            case 19:
                GameCanvas.cinitclone();
                break;
            case 20:
                PlayerCharacter.cinitclone();
                break;
            case 21:
                InputState.cinitclone();
                break;
            case 22:
                DamageNumbers.cinitclone();
                break;
            case 23:
                MainMidlet.cinitclone();
                break;
            case 24:
                Skill.cinitclone();
                break;
            case 25:
                SaveStorage.cinitclone();
                break;

            case 26:
                EffectParticles.cinitclone();
                break;
            case 27:
                SpriteBank.cinitclone();
                break;
            case 28:
                EventTrigger.cinitclone();
                break;
            case 29:
                GameActor.cinitclone();
                break;
            case 30:
                // Skill2's static block registers 30 and also calls its own cinitclone directly,
                // so this case runs that hook again when dispatched.
                Skill2.cinitclone();
                break;
        }
    }

    /**
     * Runs the clears hook of the class under id. For Skill2 (id 30) this drops the shared icon
     * images, which its next constructor call reloads.
     */
    public void clears(int id) {
        switch (id) {
            // Same id order as in cinitclones: 0 is Random2, through to 30, which is Skill2.
            case 0:
                Random2.clears();
                break;
            case 1:
                CollisionMap.clears();
                break;
            case 2:
                ScriptVm.clears();
                break;
            case 3:
                AnimationBase.clears();
                break;
            case 4:
                GameMenuScreen.clears();
                break;
            case 5:
                ScriptRunner.clears();
                break;
            case 6:
                BigMapScreen.clears();
                break;
            case 7:
                MergeScreen.clears();
                break;
            case 8:
                GameScene.clears();
                break;
            case 9:
                SmsSendScreen.clears();
                break;
            case 10:
                UiDrawer.clears();
                break;
            case 11:
                NumberDisplay.clears();
                break;
            case 12:
                TitleBanner.clears();
                break;
            case 13:
                OutlineText.clears();
                break;
            case 14:
                MusicManager.clears();
                break;
            case 15:
                Equipment.clears();
                break;
            case 16:
                GameDatabase.clears();
                break;
            case 17:
                DataArchive.clears();
                break;
            case 18:
                SmsSender.clears();
                break;
            case 19:
                GameCanvas.clears();
                break;
            case 20:
                PlayerCharacter.clears();
                break;
            case 21:
                InputState.clears();
                break;
            case 22:
                DamageNumbers.clears();
                break;
            case 23:
                MainMidlet.clears();
                break;
            case 24:
                Skill.clears();
                break;
            case 25:
                SaveStorage.clears();
                break;
            case 26:
                EffectParticles.clears();
                break;
            case 27:
                SpriteBank.clears();
                break;
            case 28:
                EventTrigger.clears();
                break;
            case 29:
                GameActor.clears();
                break;
            case 30:
                Skill2.clears();
                break;
        }
    }
}
