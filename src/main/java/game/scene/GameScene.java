/*
 * Runs the in-game world. enter() builds the database, sub-screens, map, hero and HUD, and loop()
 * then repeats paintLayer, which handles menu keys, advances the map and paints the world and HUD
 * each frame. Many methods run their own blocking frame loops that call beginFrame/endFrame and
 * tickAndPaint themselves: pause, runScreen, confirmDialog, the fades, camera scrolls and scripted
 * actor moves. Callers such as the shop, merge and fight guides continue only after each of these
 * returns. The map ids, the boss target, inputEnabled and the shake, flash and fade timers are
 * shared between the update and paint methods. enter() must run before the other instance methods
 * that use the objects it creates, and exit() releases them.
 */
package game.scene;

import game.collision.Collision;
import app.scene.ActorLayer;
import app.scene.Minimap;
import app.script.vm.ScriptVm;
import game.sprite.BoxSprite;
import game.sprite.Sprite;
import data.GameDatabase;
import entity.Equipment;
import entity.Item;
import entity.PassiveItem;
import app.splash.Screen;
import app.splash.SmsSendScreen;
import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import main.Actor;
import main.EffectParticles;
import main.Enemy;
import main.EventTrigger;
import main.GameActor;
import main.GameCanvas;
import main.InputState;
import main.LevelLoader;
import main.Monster2;
import main.PlayerCharacter;
import main.SaveStorage;
import main.SpriteBank;
import main.SpriteManager;
import sound2.MusicManager;
import ui2.FightHud;
import ui2.MessageBox;
import ui2.OutlineText;
import ui2.UiDrawer;
import unnamed.Static;

public final class GameScene extends Screen {
   /**
    * Latest constructed scene, set by the constructor and returned by refreshData(); clears() sets
    * it back to null.
    */
   private static GameScene instance;
   /**
    * Keeps loop() going. quit() and the task-5 branch of paintLayer clear it, and paintLayer does
    * nothing while it is false.
    */
   public boolean running2 = false;
   /** False while a dialogue holds the world: actors then neither act nor take damage. */
   public boolean active = true;
   private Minimap map;
   /**
    * Index into mapNames and part of the level file name built in loadMap; together with mapSubId
    * it selects the level that is loaded.
    */
   private byte mapId;
   private byte mapSubId;
   private PlayerCharacter hero;
   /**
    * Enemy whose health bar paintHud draws; while it is set, the option menu refuses to open.
    * spawnMonster and spawnBoss set it, and map changes, removeActor, endBossFight and the
    * game-over path clear it.
    */
   private Enemy currentMonster;
   /**
    * Box sprite added by startBossFight and removed by endBossFight; it is null outside a boss
    * fight.
    */
   private BoxSprite wall;
   private SpriteManager spriteManager;
   private GameDatabase gameData;
   private ShopScreen shopPanel;
   private QuestScreen quest;
   private MergeScreen mergeScreen;
   private BigMapScreen bigMap;
   private SmsSendScreen npcDialog;
   /**
    * True until the first paintLayer call, which runs the startGame script; enter() clears it when
    * a save is loaded, so that script is skipped.
    */
   private boolean firstFrame = true;
   /**
    * Set by hideUi. Black bars then cover the top and bottom 40 pixels, showHud does nothing and
    * the boss health bar is not drawn.
    */
   private boolean uiHidden = false;
   /**
    * Set before enter() to make it load save slot 0 and rebuild the map around the saved hero
    * position.
    */
   public boolean loadPending = false;
   /**
    * Map titles indexed by mapId, filled in cinitclone. paintHud reads it every frame, so mapId
    * must stay below its length of 6.
    */
   public static String[] mapNames;
   private boolean mapVisible = true;
   private GuideManager guide;
   private GameMenuScreen gameMenu;
   Tutorial tutorial;
   SlideScreen slideScreen;
   GameOverScreen gameOver;
   private FightHud hud;
   private MessageBox messageBox;
   private MenuScreen optionMenu;
   private ScriptVm scriptEngine;
   private ScriptRunner scriptRunner;
   /**
    * Each blocking loop below clears it for its duration and sets it back on exit.
    */
   public boolean inputEnabled = true;
   /**
    * Shake state. shakeX and shakeY are the current offsets and are negated on each updateWorld
    * call. A shakeDuration of 0 means a fixed three-update shake; otherwise the shake ends once
    * shakeElapsed reaches shakeDuration.
    */
   private boolean shaking = false;
   private int shakeTick = 0;
   private int shakeDuration = 0;
   private int shakeElapsed = 0;
   public int shakeX = 0;
   public int shakeY = 0;
   /**
    * Full-screen flash. paintFlash fills with flashColorA or flashColorB, depending on
    * flashToggle, until flashElapsed reaches flashDuration.
    */
   private boolean flashing;
   private int flashElapsed = 0;
   private int flashDuration = 0;
   private int flashTimer = 0;
   private int flashSlot = 0;
   private int flashColorA = 0;
   private int flashColorB = 0;
   private boolean flashToggle;
   /**
    * Fade state stepped by fadeTick and drawn by paintFade. fadeLevel and fadeStep set the square
    * sizes, fadeType picks the pattern, fadeForward the sweep direction, and blackout paints the
    * whole screen black.
    */
   private int fadeCounter = 0;
   private boolean fadingIn = false;
   private boolean fadingOut = false;
   private boolean blackout = false;
   private int fadeStep = 0;
   private int fadeLevel = 20;
   private boolean fadeForward = false;
   private byte fadeType = 0;
   /**
    * Ticks still to swallow. While this is positive, paintLayer subtracts each frame's ticks from
    * it and passes zero ticks on.
    */
   private int pendingDelay = 0;
   /**
    * While this is true, only the hero receives real ticks in paintLayer; the rest of the frame
    * gets zero.
    */
   private boolean holdMode;
   private int damagePercent = 100;
   /**
    * Equipment handed out by the merge guide in openMerge and cleared again by restoreFusion.
    */
   private Equipment pendingEquip;

   static {
      // Registration runs before cinitclone, and both run once when the class is first
      // initialised.
      Static.regClass(8);
      cinitclone();
   }

   /**
    * Each construction replaces the static instance, so refreshData() returns the most recently
    * built scene.
    */
   public GameScene(InputState inputState) {
      super(inputState);
      instance = this;
   }

   /**
    * Returns the shared scene. The result is null before the first construction and after
    * clears().
    */
   public static GameScene refreshData() {
      return instance;
   }

   /**
    * Builds the scene in a fixed order, reporting load progress from 10 to 100. The map must be
    * loaded before the hero, which is placed into the map's actor layer. The hero must exist
    * before setupMapView, the equip call and the HUD use it. Every sub-screen created and entered
    * here is left again in exit().
    */
   public final void enter() {
      super.enter();
      this.setProgress((byte)10);
      this.setProgress((byte)15);
      // The tables are loaded first because the hero, the equipment and the shop data below are
      // all fetched through GameDatabase.
      this.gameData = new GameDatabase();
      this.gameData.loadTables();
      this.setProgress((byte)20);
      this.shopPanel = new ShopScreen(this.game);
      this.shopPanel.enter();
      this.setProgress((byte)25);
      this.scriptEngine = new ScriptVm();
      this.scriptEngine.init();
      this.scriptRunner = new ScriptRunner(this.scriptEngine, this);
      this.setProgress((byte)26);
      this.slideScreen = new SlideScreen(this.game);
      this.slideScreen.enter();
      this.tutorial = new Tutorial(this.game);
      this.tutorial.enter();
      this.gameOver = new GameOverScreen(this.game);
      this.gameOver.enter();
      this.setProgress((byte)30);
      this.loadMap();
      this.setProgress((byte)70);
      // Character id 0 is cast to PlayerCharacter, so that table entry must produce one.
      this.hero = (PlayerCharacter)this.gameData.createCharacter((short)0);
      instance.setProgress((byte)75);
      this.hero.setContainer(this.map.getLayer());
      this.map.getLayer().addActor(this.hero);
      instance.setProgress((byte)76);
      // Spawns the hero at a fixed start position; a loaded save moves it later through
      // resumeSave.
      this.hero.spawn((byte)4, (short)60, (short)100, (short)32, (short)64);
      instance.setProgress((byte)80);
      this.hero.activate();
      // Equips equipment 0 on the new hero.
      GameDatabase.getInstance().createEquip((short)0).useBy(this.hero);
      this.setupMapView();
      instance.setProgress((byte)85);
      this.hud = new FightHud(this);
      instance.setProgress((byte)86);
      this.hud.init();
      this.showHud();
      instance.setProgress((byte)95);
      this.spriteManager = new SpriteManager(this);
      this.spriteManager.allocate();
      instance.setProgress((byte)96);
      this.gameMenu = new GameMenuScreen(this.game);
      this.gameMenu.enter();
      instance.setProgress((byte)97);
      this.optionMenu = new MenuScreen(this.game);
      this.optionMenu.enter();
      instance.setProgress((byte)98);
      this.messageBox = new MessageBox(40, 100, 160, 80);
      this.quest = new QuestScreen(this.game);
      this.quest.enter();
      instance.setProgress((byte)99);
      this.mergeScreen = new MergeScreen(this.game);
      this.mergeScreen.enter();
      this.npcDialog = new SmsSendScreen(this.game);
      this.npcDialog.enter();
      this.bigMap = new BigMapScreen(this.game);
      this.bigMap.enter();
      // Particle settings per map: map 2 gets (10, 2), map 3 gets (100, 0) and map 5 gets (30, 1);
      // other maps get no init call. enterMap repeats the same choice on each map change.
      if (this.mapId == 2) {
         EffectParticles.init(10, 2);
      } else if (this.mapId == 3) {
         EffectParticles.init(100, 0);
      } else if (this.mapId == 5) {
         EffectParticles.init(30, 1);
      }

      this.guide = new GuideManager(this.game);
      this.guide.enter();
      instance.setProgress((byte)100);
      // Loading a save: slot 0 is read and the map is rebuilt around the saved hero position.
      // firstFrame is cleared so the startGame script does not run over the loaded game.
      if (this.loadPending) {
         SaveStorage.loadGame(0);
         instance.resumeSave();
         this.loadPending = false;
         this.firstFrame = false;
      }

      this.playMapMusic();
   }

   /**
    * Releases every sub-screen and world object that enter() created and nulls the references, so
    * enter() can build the scene again. The script engine is released before the painter is
    * cleared, and SpriteBank is emptied before the map and hero are released. Particles are reset
    * last, just before the base class exits.
    */
   public final void exit() {
      this.gameData.releaseTables();
      this.gameData = null;
      this.shopPanel.exit();
      this.shopPanel = null;
      this.quest.exit();
      this.quest = null;
      this.mergeScreen.exit();
      this.mergeScreen = null;
      this.npcDialog.exit();
      this.npcDialog = null;
      this.bigMap.exit();
      this.bigMap = null;
      this.scriptEngine.release();
      this.scriptEngine = null;
      this.scriptRunner.release();
      this.scriptRunner = null;
      this.painter.clear();
      this.slideScreen.exit();
      this.slideScreen = null;
      this.tutorial.exit();
      this.tutorial = null;
      SpriteBank.releaseAll();
      this.gameOver.exit();
      this.gameOver = null;
      this.map.release();
      this.map = null;
      this.hero.release();
      this.hero = null;
      this.hud.release();
      this.hud = null;
      this.spriteManager.release();
      this.spriteManager = null;
      this.gameMenu.exit();
      this.gameMenu = null;
      this.optionMenu.exit();
      this.optionMenu = null;
      this.messageBox.release();
      this.messageBox = null;
      this.currentMonster = null;
      this.guide.exit();
      this.guide = null;
      EffectParticles.reset();
      super.exit();
   }

   public final PlayerCharacter getHero() {
      return this.hero;
   }

   public final Enemy getMonster() {
      return this.currentMonster;
   }

   public final Minimap getMap() {
      return this.map;
   }

   /**
    * Main frame loop. Each pass ends the game's frame, reads the elapsed ticks from beginFrame,
    * runs paintLayer, and calls endFrame from the for header. It returns once running2 is false.
    */
   public final void loop() {
      for(this.running2 = true; this.running2; this.endFrame()) {
         this.game.endFrame();
         int delta = this.beginFrame();
         this.paintLayer(this.graphics, delta);
      }
   }

   /**
    * One frame of play, in a fixed order. First comes the one-time script, then the save-and-stop
    * check and the tick adjustments for pendingDelay and holdMode. The revive or game-over branch
    * and the menu keys follow, and last the world is updated and painted with whatever ticks
    * remain.
    */
   public final void paintLayer(Graphics graphics, int ticks) {
      if (this.firstFrame) {
         this.firstFrame = false;
         this.runScript("startGame");
      }

      if (this.running2) {
         // When task 5 reaches state 2 or 3, the game is saved to slot 0. Unless
         // SmsSendScreen.extraTryUsed is set, option 6 is offered, and if the flag is still unset
         // afterwards the loop stops.
         if (GameDatabase.getInstance().getTask((short)5).getState() == 2 || GameDatabase.getInstance().getTask((short)5).getState() == 3) {
            SaveStorage.saveGame(0);
            if (!SmsSendScreen.extraTryUsed) {
               this.npcDialog.setOption(6);
               if (!SmsSendScreen.extraTryUsed) {
                  this.running2 = false;
               }
            }
         }

         // Example: a pendingDelay of 100 with 40 ticks per frame becomes 60, then 20, then -20,
         // which is clamped to 0; all three frames run with zero ticks.
         if (this.pendingDelay > 0) {
            this.pendingDelay -= ticks;
            ticks = 0;
            if (this.pendingDelay <= 0) {
               this.pendingDelay = 0;
            }
         }

         // The hero and its combo still advance with the real ticks, while everything after this
         // point receives zero.
         if (this.holdMode) {
            this.hero.tick(ticks);
            this.hero.tickCombo(ticks);
            ticks = 0;
         }

         // Hero state 10. If item 7 is in the inventory, the player is asked whether to use it. A
         // yes revives the hero, takes one item 7, restores health, attaches skill 4 and refreshes
         // the shortcuts. Without the item, or on a no, the game-over screen runs and the boss
         // target is dropped.
         if (this.hero.getDirection() == 10) {
            if (this.hero.hasItem((short)7)) {
               if (this.confirmDialog(this, "B\u1ea1n mu\u1ed1n s\u1eed d\u1ee5ng H\u1ed3i sinh?")) {
                  this.hero.revive();
                  this.hero.getInventory().removeItems(GameDatabase.getInstance().getItem((short)7), 1);
                  this.hero.restoreHealth();
                  this.hero.getSkill(4).attach(this.hero);
                  instance.hud.refreshShortcuts();
               } else {
                  this.gameOver.loop();
                  this.currentMonster = null;
               }
            } else {
               this.gameOver.loop();
               this.currentMonster = null;
            }
         }

         this.handleMenuKeys();
         this.tickAndPaint(ticks);
         this.paintHud(ticks);
      }
   }

   /**
    * Redraws the world and HUD without updating the world; runScreen and confirmDialog call it for
    * the backdrop when this scene is passed in. paintHud still gets 0 ticks.
    */
   public final void paint(Graphics graphics) {
      this.paintWorld();
      this.paintHud(0);
   }

   /**
    * Advances all time-based state by ticks without painting: HUD data, map and camera, HUD
    * scroll, damage numbers, then the shake and flash timers. waitFadeTicks calls it on its own,
    * and tickAndPaint pairs it with paintWorld.
    */
   private void updateWorld(int ticks) {
      this.hud.refreshData();
      this.map.update(ticks);
      this.map.updateCamera();
      this.hud.scroll(ticks);
      this.spriteManager.updateDamageNumbers(ticks);
      // Example with shake(4, 0): shakeX goes -4, 4, -4, and on the third update the fixed-length
      // branch resets it to 0 and ends the shake.
      if (this.shaking) {
         if (shakeX != 0) {
            this.shakeX = -this.shakeX;
         }

         if (this.shakeY != 0) {
            this.shakeY = -this.shakeY;
         }

         if (this.shakeDuration == 0) {
            this.shakeTick++;
            if (this.shakeTick >= 3) {
               this.shakeTick = 0;
               this.shakeY = 0;
               this.shakeX = 0;
               this.shaking = false;
               this.shakeElapsed = 0;
               this.shakeDuration = 0;
            }
         } else {
            // Timed shake: with shakeFor(3, 3, 500) and 50 ticks per update, the offsets flip ten
            // times, and the shake stops when shakeElapsed reaches 500.
            this.shakeElapsed += ticks;
            if (this.shakeElapsed >= this.shakeDuration) {
               this.shakeTick = 0;
               this.shakeY = 0;
               this.shakeX = 0;
               this.shaking = false;
               this.shakeElapsed = 0;
               this.shakeDuration = 0;
            }
         }
      }

      if (this.flashing) {
         this.flashElapsed += ticks;
         // Once the elapsed time reaches the duration, clearFlash ends the flash. The toggle is
         // left as it is, and flash() sets it again.
         if (this.flashElapsed >= this.flashDuration) {
            this.clearFlash();
            return;
         }

         // flashTimer starts from the value passed to flash(), so a negative start delays the
         // first swap until enough ticks bring it to zero. After each swap it is reset to 0, so
         // with non-negative ticks the colours swap on every update.
         this.flashTimer += ticks;
         if (this.flashTimer >= 0) {
            this.flashToggle = !this.flashToggle;
            this.flashTimer = 0;
         }
      }

   }

   public final FightHud getHud() {
      return this.hud;
   }

   /**
    * Update, then paint: the step shared by every blocking loop that keeps the world running.
    */
   private void tickAndPaint(int ticks) {
      this.updateWorld(ticks);
      this.paintWorld();
   }

   /**
    * Paints the map, the flash overlay, the minimap when mapVisible is set, and the letterbox bars
    * while the UI is hidden. No timers advance here.
    */
   public final void paintWorld() {
      this.map.paint(this.graphics);
      this.paintFlash(this.graphics);
      if (this.mapVisible) {
         this.map.paintMinimap(this.graphics);
      }

      Graphics g = this.graphics;
      // The bars cover rows 0-40 and 280-320 of the 240x320 screen, leaving a 240-pixel-high band
      // between them.
      if (this.uiHidden) {
         g.setColor(0);
         g.fillRect(0, 0, 240, 40);
         g.fillRect(0, 280, 240, 40);
      }

   }

   /**
    * Draws and advances the painter's components, then the map title and the boss health bar.
    * While blackout is set, a full black rectangle then covers everything drawn so far.
    */
   public final void paintHud(int ticks) {
      this.drawPainter();
      this.updatePainter(ticks);
      Graphics g = this.graphics;
      g.setClip(0, 0, 240, 320);
      StringBuffer buffer = new StringBuffer();
      // The title is the map name followed by a space and the sub id; mapId 1 with mapSubId 2
      // shows the second name and " 2". The anchor 24 is Graphics.TOP | Graphics.RIGHT, so the
      // text ends at x 230.
      buffer.append(mapNames[this.mapId]).append(" ");
      OutlineText.drawOutlinedString(g, buffer.append(this.mapSubId).toString(), 16777215, 0, 230, OutlineText.fontHeight / 2, 24);
      // The bar is skipped while the UI is hidden, when there is no target, or when the target is
      // in state 11.
      if (!this.uiHidden && this.currentMonster != null && this.currentMonster.getDirection() != 11) {
         g.setClip(0, 0, 240, 320);
         g.setColor(14889017);
         // The width scales with health, computed in long arithmetic: health 500 of 2000 gives 240
         // * 500 / 2000 = 60 pixels.
         g.fillRect(0, 64, (int)(240L * this.currentMonster.getHealthValue() / this.currentMonster.getMaxHealthValue()), 8);
         g.setColor(0);
         // Two nested outlines frame the 8-pixel bar.
         g.drawRect(0, 64, 239, 8);
         g.drawRect(1, 65, 238, 6);
      }

      if (this.blackout) {
         this.graphics.setClip(0, 0, 240, 320);
         this.graphics.setColor(0);
         this.graphics.fillRect(0, 0, 240, 320);
      }

   }

   /**
    * Creates a fresh Minimap and loads its images and level data for the current mapId and
    * mapSubId. Any exception after the Minimap is created is printed and swallowed, which leaves
    * this.map holding whatever had loaded by then.
    */
   private void loadMap() {
      this.map = new Minimap();

      try {
         // All maps share the same minimap image. Only map 0 gets the extra background image, and
         // an IOException while loading it is ignored.
         Image image = Image.createImage("/Map/smallMapBg.png");
         this.map.setMinimapImage(image);
         if (this.mapId == 0) {
            try {
               Image image1 = Image.createImage("/Map/imgbg.png");
               this.map.setBackground(image1);
            } catch (IOException ignored) {
            }
         }

         this.setProgress((byte)31);
         this.map.setMapIndex(this.mapId);
         // The file names come from the ids: mapId 2 and mapSubId 1 load /Map/2_1.gb with the
         // image /Map/2.png.
         LevelLoader.loadLevel(this.map, "/Map/" + mapId + "_" + mapSubId + ".gb", "/Map/" + mapId + ".png");
      } catch (Exception e) {
         System.out.println("Map load error !");
         e.printStackTrace();
      }

   }

   /**
    * Swaps the current level for the one named by mapId and mapSubId and puts the hero back into
    * it at (x, y) with the given mode. Painter entries, damage numbers and map sprites are cleared
    * before the new map loads. The hero is then re-added to the new layer, its movement, attack
    * and jump state reset, and the per-map NPCs, particles, HUD and music set up.
    */
   private void enterMap(byte direction, int x, int y) {
      this.setProgress((byte)0);
      this.painter.clear();
      this.spriteManager.clearDamageNumbers();
      this.hero.reset();
      this.map.update(0);
      this.setProgress((byte)10);
      SpriteBank.releaseMapSprites();
      this.setProgress((byte)30);
      this.map.release();
      this.loadMap();
      this.setProgress((byte)90);
      int heroX = x;
      // keep the hero away from both horizontal map edges
      if (Math.abs(heroX - this.map.getMinX()) < 50) {
         // Example: with getMinX() 0, an x of 30 lies within 50 and moves to 80; with getMaxX()
         // 1000, an x of 970 moves to 920.
         heroX = 80;
      }

      if (Math.abs(this.map.getMaxX() - heroX) < 50) {
         heroX = this.map.getMaxX() - 80;
      }

      // y is used unchanged; changeMap has already shifted it up by half the hero's height.
      this.hero.setOrigin((short)heroX, (short)y, (short)0);
      this.hero.setMode(direction);
      this.hero.setContainer(this.map.getLayer());
      this.map.getLayer().addActor(this.hero);
      this.setupMapView();
      this.hero.stopMoving();
      // Clears the attack and jump state so nothing carried over from the old map continues.
      this.hero.attacking = false;
      this.hero.attackTimer = 0;
      this.hero.doubleJumped = false;
      this.hero.jumpTimer = 0;
      this.setProgress((byte)100);
      if (this.mapId == 0) {
         // On map 0, NPC 1 is removed unless task 1 is in state 3 and task 36 is not in state 1.
         if (GameDatabase.getInstance().getTask((short)1).getState() != 3 || GameDatabase.getInstance().getTask((short)36).getState() == 1) {
            this.removeNpc((short)1);
         }

         // Map 0 keeps the follow margins of 90 and 220 that setupMapView set; every other map
         // switches to 90 and 106.
         this.map.setFollowTarget(this.hero, (short)90, (short)220, (short)90, (short)220);
      } else {
         this.map.setFollowTarget(this.hero, (short)90, (short)106, (short)90, (short)106);
      }

      if (this.mapId == 1) {
         // On map 1, sub-map 2, NPC 1 stays only while task 0 is in state 1.
         if (this.mapSubId == 2 && GameDatabase.getInstance().getTask((short)0).getState() != 1) {
            this.removeNpc((short)1);
         }
      }

      if (this.mapId == 2) {
         EffectParticles.init(10, 2);
      } else if (this.mapId == 3) {
         EffectParticles.init(100, 0);
      } else if (this.mapId == 5) {
         EffectParticles.init(30, 1);
      }

      // While hideUi is in effect, the HUD stays hidden across the map change.
      if (!this.uiHidden) {
         this.showHud();
      } else {
         this.hud.hide();
      }

      this.playMapMusic();
      this.resetInput();
   }

   /**
    * Sets the full 240x320 viewport, centres it at 0,0 and makes the camera follow the hero with
    * the margins used on map 0.
    */
   private void setupMapView() {
      this.map.setViewport(0, 0, 240, 320);
      this.map.center(0, 0);
      this.map.setFollowTarget(this.hero, (short)90, (short)220, (short)90, (short)220);
   }

   /**
    * Polls three menu inputs and runs the matching screen's blocking loop; at most one is handled
    * per call, checked in this order. Key 1 or a left-button tap opens the game menu. Key 2 or a
    * right-button tap opens the six-choice option menu, but only while no boss target is set. Key
    * 16 opens the big map.
    */
   private void handleMenuKeys() {
      int key = 1;
      if (!InputState.wasKeyPressed(key) && !this.isLeftButtonTapped()) {
         key = 2;
         if (InputState.wasKeyPressed(key) || this.isRightButtonTapped()) {
            if (this.currentMonster == null) {
               int choice;
               // Results outside 0-5 close the menu without action. Choice 2 is refused when
               // SmsSendScreen.bonusEnabled is set, choice 3 when the hero is level 99 or higher,
               // and choice 5 when SmsSendScreen.itemBought is set, each with a message. Any other
               // choice goes to npcDialog.setOption with the same index.
               if ((choice = this.optionMenu.showSixChoices("Mua H\u1ed3i sinh t\u1ea1i ch\u1ed7", "Mua V\u00e0ng", "Kinh nghi\u1ec7m g\u1ea5p \u0111\u00f4i", "Mua C\u1ea5p \u0111\u1ed9", "Mua \u0111i\u1ec3m K\u1ef9 n\u0103ng", "Mua Hi\u00ean Vi\u00ean Th\u1ea7n Ki\u1ebfm")) >= 0 && choice < 6) {
                  if (choice == 2 && SmsSendScreen.bonusEnabled) {
                     this.runScreen(this, "\u0110\u00e3 mua th\u00eam kinh nghi\u1ec7m!");
                     return;
                  }

                  if (choice == 3 && this.hero.getLevel() >= 99) {
                     this.runScreen(this, "C\u1ea5p \u0111\u1ed9 \u0111\u00e3 \u0111\u1ea1t t\u1ed1i \u0111a!");
                     return;
                  }

                  if (choice == 5 && SmsSendScreen.itemBought) {
                     this.runScreen(this, "Ch\u1ec9 mua \u0111\u01b0\u1ee3c 1 l\u1ea7n Hi\u00ean Vi\u00ean Th\u1ea7n Ki\u1ebfm!");
                     return;
                  }

                  this.npcDialog.setOption(choice);
               }

               return;
            }

            // Reached when a boss target exists: a message is shown instead of the menu.
            this.runScreen(this, "\u0110\u00e1nh Boss, kh\u00f4ng th\u1ec3 s\u1eed d\u1ee5ng!");
         } else {
            key = 16;
            if (InputState.wasKeyPressed(key)) {
               this.bigMap.loop();
            }
         }

      } else {
         this.gameMenu.loop();
      }
   }

   /**
    * Starts a shake with the given offsets that lasts three world updates, and is ignored while
    * another shake runs. It leaves shakeDuration alone, and that field is 0 after every shake
    * ends.
    */
   public final void shake(int shakeXValue, int shakeYValue) {
      if (!this.shaking) {
         this.shaking = true;
         this.shakeX = shakeXValue;
         this.shakeY = shakeYValue;
      }

   }

   /**
    * Like shake, but the shake ends once duration ticks have passed; a duration of 0 gives the
    * three-update shake. It is also ignored while a shake runs.
    */
   public final void shakeFor(int shakeXValue, int shakeYValue, int duration) {
      if (!this.shaking) {
         this.shaking = true;
         this.shakeX = shakeXValue;
         this.shakeY = shakeYValue;
         this.shakeDuration = duration;
      }

   }

   /**
    * Stops the flash and zeroes its timers; updateWorld calls it when the duration runs out.
    */
   public final void clearFlash() {
      this.flashElapsed = 0;
      this.flashDuration = 0;
      this.flashSlot = 0;
      this.flashTimer = 0;
      this.flashing = false;
   }

   /**
    * Starts or replaces a flash. The first painted frame uses colorA, and paintFlash then
    * alternates the two colours as updateWorld flips the toggle.
    */
   public final void flash(int duration, int timer, int colorA, int colorB) {
      this.flashing = true;
      this.flashToggle = true;
      this.flashDuration = duration;
      this.flashTimer = timer;
      this.flashColorA = colorA;
      this.flashColorB = colorB;
   }

   /** Restores the full-screen clip after a layer was drawn through the view's clip. */
   public final void resetClip(Graphics g) {
      g.setClip(0, 0, 240, 320);
   }

   /**
    * Fills the whole screen with one of the two flash colours. paintWorld calls it after the map,
    * so the map is covered while the flash lasts.
    */
   public final void paintFlash(Graphics graphics) {
      if (this.flashing) {
         if (this.flashToggle) {
            graphics.setColor(this.flashColorA);
            graphics.fillRect(0, 0, 240, 320);
         } else {
            graphics.setColor(this.flashColorB);
            graphics.fillRect(0, 0, 240, 320);
         }
      }

   }

   public final byte getMapId() {
      return this.mapId;
   }

   public final byte getMapSubId() {
      return this.mapSubId;
   }

   public final void setMapId(byte id) {
      this.mapId = id;
   }

   public final void setMapSubId(byte subId) {
      this.mapSubId = subId;
   }

   /**
    * Runs /script/<name>.sse to completion on the calling thread; "startGame" loads
    * /script/startGame.sse. The hero's direction is set to 0 first. pushWait and resumeWait
    * bracket the run on every path, including a failed load with a negative index, so they stay
    * paired.
    */
   public final void runScript(String scriptName) {
      this.hero.setDirection((byte)0);
      this.scriptRunner.pushWait();
      int scriptIndex;
      if ((scriptIndex = this.scriptEngine.load("/script/" + scriptName + ".sse")) >= 0) {
         // The script gets quantum 1, is made current and reset, then run. Afterwards it is
         // unloaded if still loaded, so each call loads the file again.
         this.scriptEngine.setQuantum(scriptIndex, 1);
         this.scriptEngine.setCurrent(scriptIndex);
         this.scriptEngine.reset(scriptIndex);
         this.scriptEngine.run(scriptIndex);
         if (this.scriptEngine.isLoaded(scriptIndex)) {
            this.scriptEngine.unload(scriptIndex);
         }
      }

      this.scriptRunner.resumeWait();
   }

   /**
    * Adds the sprite to the Minimap itself, not to its actor layer as the spawn methods do.
    */
   public final void addSprite(Sprite sprite) {
      this.map.addActor(sprite);
   }

   public final SpriteManager getSpriteManager() {
      return this.spriteManager;
   }

   public final void refreshShortcuts() {
      this.hud.refreshShortcuts();
   }

   public final void resetShortcuts() {
      this.hud.resetShortcuts();
   }

   /**
    * Opens the shop directly once event 199 is set. On the first call the event is set before the
    * prompt, so the guided visit is offered only once, whatever the player answers. Accepting
    * gives 100 gold and walks through guide steps 14, 15 and 16 on shop 0. A failed step ends the
    * guide with a message.
    */
   public final void openShop(byte shopId) {
      if (EventTrigger.isEventSet((short)199)) {
         this.shopPanel.openShop(shopId);
      } else {
         EventTrigger.setEventSet((short)199);
         if (this.confirmDialog(this, "B\u1ea1n mu\u1ed1n ch\u1ec9 d\u1eabn C\u1eeda H\u00e0ng ch\u1ee9?")) {
            this.runScreen(this, "H\u00e3y mua 1 l\u1ecd Ti\u1ec3u Ho\u00e0n \u0110an!\uff01");
            this.hero.addGold(100L);
            this.runScreen(this, "Nh\u1eadn \u0111\u01b0\u1ee3c 100 V\u00e0ng");
            // The shop is prepared here rather than through shopPanel.openShop: shop 0's goods
            // fill the menu, mode 0 is set, and the menu is added to the painter with the HUD
            // hidden.
            ShopScreen shop = this.shopPanel;
            shop.goods = GameDatabase.getInstance().getShop((short)0);
            shop.items = shop.goods.getItems();
            shop.menu.setItems(shop.items);
            shop.setMode((byte)0);

            for(int i = 0; i < shop.items.length; ++i) {
               // Prints each item's title to standard output.
               System.out.println(shop.items[i].getTitle());
            }

            shop.game.scene.hud.hide();
            shop.painter.add(shop.menu);
            if (!this.guide.runStep(this.shopPanel, 14, "H\u00e3y l\u1ef1a ch\u1ecdn Mua b\u00e1n!")) {
               this.runScreen(this, "Ch\u1ec9 d\u1eabn k\u1ebft th\u00fac!");
            } else if (!this.guide.runStep(this.shopPanel, 15, "H\u00e3y ch\u1ecdn Ti\u1ec3u Ho\u00e0n \u0110an!")) {
               this.runScreen(this, "Ch\u1ec9 d\u1eabn k\u1ebft th\u00fac!");
            } else {
               this.runScreen(this, "\u1ea4n tr\u00e1i ph\u1ea3i \u0111\u1ec3 ch\u1ecdn s\u1ed1 l\u01b0\u1ee3ng, \u1ea5n ph\u00edm 5 \u0111\u1ec3 giao d\u1ecbch!");
               if (!this.guide.runStep(this.shopPanel, 16, "H\u00e3y mua 2 l\u1ecd!")) {
                  this.runScreen(this, "Ch\u1ec9 d\u1eabn k\u1ebft th\u00fac!");
               } else {
                  this.runScreen(this, "Giao d\u1ecbch th\u00e0nh c\u00f4ng!");
                  this.runScreen(this, "B\u1ea1n c\u00f3 th\u1ec3 ki\u1ec3m tra v\u1eadt d\u1ee5ng trong ba l\u00f4!");
                  this.runScreen(this, "Giao d\u1ecbch th\u00e0nh c\u00f4ng th\u00ec b\u1ea1n c\u00f3 th\u1ec3 ti\u1ebfp t\u1ee5c mua b\u00e1n v\u1eadt d\u1ee5ng kh\u00e1c!");
                  this.runScreen(this, "Ch\u1ec9 d\u1eabn C\u1eeda H\u00e0ng k\u1ebft th\u00fac!");
               }
            }

            // every ending of the tutorial (also 0 or a failed step) takes the shop's panel away
            ShopScreen shop1;
            (shop1 = this.shopPanel).painter.remove(shop1.menu);
            // The shop's input is reset and the HUD comes back. The items are nulled one by one,
            // and then the array and the goods, so nothing from shop 0 stays referenced by the
            // shop.
            shop1.resetInput();
            shop1.game.scene.showHud();

            for(int i = 0; i < shop1.items.length; ++i) {
               shop1.items[i] = null;
            }

            shop1.items = null;
            shop1.goods = null;
         }
      }
   }

   public final ShopScreen getShop() {
      return this.shopPanel;
   }

   /**
    * Returns 1 when the nearby NPC has something to offer, and 0 otherwise. That is the case when
    * the hero can accept from it while the hero's main quest is in state 0, or when any of the
    * NPC's quests reports isOpened(). checkQuests runs first so the flags are current.
    * getNearbyNpc() must not return null here.
    */
   public final int hasAvailableQuest() {
      int result = 0;
      this.hero.getNearbyNpc().checkQuests(this.hero);
      if (this.hero.canAccept(this.hero.getNearbyNpc()) && this.hero.getMainQuest().getState() == 0) {
         result = 1;
      }

      if (this.hero.getNearbyNpc().getQuests() != null && this.hero.getNearbyNpc().getQuests().length != 0) {
         for(int i = 0; i < this.hero.getNearbyNpc().getQuests().length; ++i) {
            if (this.hero.getNearbyNpc().getQuest(i).isOpened()) {
               result = 1;
            }
         }
      }

      return result;
   }

   /**
    * Returns 1 when the hero can accept from the nearby NPC while its main quest is in state 2, or
    * when the NPC has a non-empty finished-quest list. && binds tighter than ||, so either
    * condition alone is enough. As above, a nearby NPC is required.
    */
   public final int hasCompletableQuest() {
      int result = 0;
      this.hero.getNearbyNpc().checkQuests(this.hero);
      if (this.hero.canAccept(this.hero.getNearbyNpc()) && this.hero.getMainQuest().getState() == 2 || this.hero.getNearbyNpc().getFinishedQuests() != null && this.hero.getNearbyNpc().getFinishedQuests().length != 0) {
         result = 1;
      }

      return result;
   }

   /**
    * Opens the quest screen with mode 0, while openQuestComplete passes 1. Both do nothing when
    * there is no nearby NPC.
    */
   public final void openQuestAccept() {
      if (this.hero.getNearbyNpc() != null) {
         this.quest.open(this.hero.getNearbyNpc(), (byte)0);
      }

   }

   public final void openQuestComplete() {
      if (this.hero.getNearbyNpc() != null) {
         this.quest.open(this.hero.getNearbyNpc(), (byte)1);
      }

   }

   /**
    * Skips NPCs whose shop id is -1; any other id is cast to byte for openShop.
    */
   public final void openNpcShop() {
      if (this.hero.getNearbyNpc() != null && this.hero.getNearbyNpc().getShopId() != -1) {
         this.openShop((byte)this.hero.getNearbyNpc().getShopId());
      }

   }

   /**
    * Hides and then shows the HUD, and does nothing while hideUi is in effect. enterMap, showUi
    * and the guides call it after screens that hid the HUD.
    */
   public final void showHud() {
      if (!this.uiHidden) {
         this.hud.hide();
         this.hud.show();
      }

   }

   public final void hideHud() {
      this.hud.hide();
   }

   public final GameMenuScreen getGameMenu() {
      return this.gameMenu;
   }

   /**
    * Removes the box before adding it, so the painter never holds it twice. It then keeps the
    * world running for 3000 ticks with input off.
    */
   public final void showTimedMessage(String text, boolean flag) {
      this.painter.remove(this.messageBox);
      this.messageBox.setText(text);
      this.painter.add(this.messageBox);
      this.messageBox.resetTimer();
      this.pause(3000);
   }

   public final void showMessage(String text) {
      this.hud.showMessage(text);
   }

   public final MenuScreen getOptionMenu() {
      return this.optionMenu;
   }

   /**
    * Works like openShop, but with event 198: the first call offers a guided merge, once.
    * Accepting hands out equipment 1, item 54 and 150 gold, then runs guide steps 17, 18 and 19 on
    * the merge screen. On a full inventory or a failed step, the gold is taken back. Every path
    * after the items are offered ends in restoreFusion, which takes the equipment and the stone
    * away again.
    */
   public final void openMerge() {
      if (EventTrigger.isEventSet((short)198)) {
         this.mergeScreen.open();
      } else {
         EventTrigger.setEventSet((short)198);
         if (this.confirmDialog(this, "B\u1ea1n mu\u1ed1n ch\u1ec9 d\u1eabn T\u01b0\u01a1ng Kh\u1ea3m ch\u1ee9?")) {
            this.runScreen(this, "H\u00e3y kh\u1ea3m Ti\u1ec3u Ph\u1ed3n \u0110\u1ed9c Th\u1ea1ch l\u00ean H\u1ecfa Thanh Ki\u1ebfm!");
            this.pendingEquip = GameDatabase.getInstance().createEquip((short)1);
            Item stone = GameDatabase.getInstance().getItem((short)54);
            this.runScreen(this, "Nh\u1eadn \u0111\u01b0\u1ee3c 150 V\u00e0ng!");
            this.hero.addGold(150L);
            if (!this.hero.getInventory().addEquipment(this.pendingEquip)) {
               this.hero.removeGold(150L);
               this.runScreen(this, "Ba L\u00f4 \u0111\u00e3 \u0111\u1ea7y, ch\u1ec9 d\u1eabn k\u1ebft th\u00fac!");
               this.restoreFusion(this.pendingEquip, stone);
            } else {
               this.runScreen(this, "Nh\u1eadn \u0111\u01b0\u1ee3c 1 thanh H\u1ecfa Thanh Ki\u1ebfm,T\u1ea1m th\u1eddi s\u1eed d\u1ee5ng!");
               if (!this.hero.getInventory().addItem(stone)) {
                  this.hero.removeGold(150L);
                  this.runScreen(this, "Ba L\u00f4 \u0111\u00e3 \u0111\u1ea7y, kh\u00f4ng th\u1ec3 ti\u1ebfp t\u1ee5c!");
                  this.restoreFusion(this.pendingEquip, stone);
               } else {
                  this.runScreen(this, "Nh\u1eadn \u0111\u01b0\u1ee3c 1 Ti\u1ec3u Ph\u1ed3n \u0110\u1ed9c Th\u1ea1ch, T\u1ea1m th\u1eddi S\u1eed d\u1ee5ng !");
                  this.mergeScreen.onEnter();
                  if (!this.guide.runStep(this.mergeScreen, 17, "H\u00e3y ch\u1ecdn H\u1ecfa Thanh Ki\u1ebfm!")) {
                     this.hero.removeGold(150L);
                     this.restoreFusion(this.pendingEquip, stone);
                  } else if (!this.guide.runStep(this.mergeScreen, 18, "H\u00e3y ch\u1ecdn T\u00e0o B\u1ea3o Th\u1ea1ch!")) {
                     this.hero.removeGold(150L);
                     this.restoreFusion(this.pendingEquip, stone);
                  } else {
                     // setGuaranteed is switched on just before step 19 and switched off after
                     // that step succeeds.
                     this.mergeScreen.setGuaranteed(true);
                     if (!this.guide.runStep(this.mergeScreen, 19, "H\u00e3y ch\u1ecdn Ti\u1ec3u Ph\u1ed3n \u0110\u1ed9c Th\u1ea1ch \u0111\u1ec3 ti\u1ebfn h\u00e0nh T\u01b0\u01a1ng Kh\u1ea3m!")) {
                        this.hero.removeGold(150L);
                        this.restoreFusion(this.pendingEquip, stone);
                     } else {
                        this.mergeScreen.setGuaranteed(false);
                        this.runScreen(this, "T\u01b0\u01a1ng Kh\u1ea3m th\u00e0nh c\u00f4ng!");
                        this.runScreen(this, "T\u01b0\u01a1ng Kh\u1ea3m s\u1ebd c\u00f3 t\u1ef7 l\u1ec7 th\u1ea5t b\u1ea1i nh\u1ea5t \u0111\u1ecbnh, th\u1ea5t b\u1ea1i c\u0169ng ti\u00eau t\u1ed1n V\u00e0ng v\u00e0 \u0110\u00e1 qu\u00fd!");
                        this.runScreen(this, "B\u1ea3o Th\u1ea1ch \u0111\u01b0\u1ee3c T\u01b0\u01a1ng Kh\u1ea3m kh\u00f4ng th\u1ec3 g\u1ee1 b\u1ecf,T\u00e0o B\u1ea3o Th\u1ea1ch c\u0169ng kh\u00f4ng th\u1ec3 T\u01b0\u01a1ng Kh\u1ea3m l\u1ea1i!");
                        this.runScreen(this, "B\u1ea3o th\u1ea1ch Kim c\u01b0\u01a1ng ch\u1ec9 c\u00f3 th\u1ec3 kh\u1ea3m tr\u00ean c\u00e1c r\u00e3nh h\u00ecnh Kim c\u01b0\u01a1ng,H\u00ecnh tr\u00f2n c\u0169ng t\u01b0\u01a1ng t\u1ef1 th\u1ebf!");
                        this.runScreen(this, "C\u00f3 th\u1ec3 l\u1ef1a ch\u1ecdn v\u0169 kh\u00ed trong ba l\u00f4 \u0111\u1ec3 s\u1eed d\u1ee5ng!");
                        this.restoreFusion(this.pendingEquip, stone);
                     }
                  }
               }
            }
         }
      }
   }

   public final MergeScreen getMergeScreen() {
      return this.mergeScreen;
   }

   public final void openBigMap() {
      this.bigMap.loop();
   }

   /**
    * Moves the camera to (targetX, targetY) in a blocking loop with input off. The sign of each
    * speed is replaced by the direction to the target: camera x 100, target 300 and speed -4 give
    * a step of +4, and equal coordinates give 0. An axis stops when clampX or clampY reports
    * arrival, and the loop ends in the frame where both report it. Camera following is disabled
    * afterwards.
    */
   public final void scrollCameraTo(short targetX, short targetY, byte speedX, byte speedY) {
      // A hero in state 1 is put into state 0 before the camera moves.
      if (this.hero.getDirection() == 1) {
         this.hero.setDirection((byte)0);
      }

      this.inputEnabled = false;
      byte stepX;
      if (targetX > this.map.cameraX) {
         stepX = (byte)Math.abs(speedX);
      } else {
         if (targetX < this.map.cameraX) {
            stepX = (byte)(-Math.abs(speedX));
         } else {
            stepX = 0;
         }
      }

      byte stepY;
      if (targetY > this.map.cameraY) {
         stepY = (byte)Math.abs(speedY);
      } else {
         if (targetY < this.map.cameraY) {
            stepY = (byte)(-Math.abs(speedY));
         } else {
            stepY = 0;
         }
      }

      this.map.setScrollSpeed(stepX, stepY);

      // Each frame both axes are checked and the world is updated and painted with that frame's
      // ticks; an axis that has arrived keeps reporting arrival with its step set to 0.
      for(int moving = 1; moving != 0; this.endFrame()) {
         int delta = this.beginFrame();
         int arrived = 1;
         if (this.map.clampX(targetX, stepX)) {
            stepX = 0;
            this.map.setScrollSpeed((byte)0, stepY);
         } else {
            arrived = 0;
         }

         if (this.map.clampY(targetY, stepY)) {
            stepY = 0;
            this.map.setScrollSpeed(stepX, (byte)0);
         } else {
            arrived = 0;
         }

         if (arrived != 0) {
            moving = 0;
         }

         this.tickAndPaint(delta);
         this.paintHud(delta);
      }

      GameCanvas.instance.resetTimer();
      this.resetInput();
      this.map.disableFollow();
      this.inputEnabled = true;
   }

   /**
    * Creates character actorId, which must be a Monster2, adds it to the actor layer and spawns it
    * with y lowered by half the height: y 200 and h 64 pass 168. If it is also an Enemy, it
    * becomes the boss target and replaces any previous one.
    */
   public final GameActor spawnMonster(short actorId, byte direction, short x, short y, short w, short h) {
      Monster2 monster;
      (monster = (Monster2)GameDatabase.getInstance().createCharacter(actorId)).setContainer(this.map.getLayer());
      this.map.getLayer().addActor(monster);
      monster.spawn(direction, x, (short)(y - h / 2), w, h);
      if (monster instanceof Enemy) {
         this.currentMonster = (Enemy)monster;
      }

      return monster;
   }

   /**
    * Finds the first non-Actor GameActor with that type id and calls setSelectable(true) on it,
    * the same call removeNpc, removeItem and endBossFight use. The boss target is cleared only
    * when the found actor is an Enemy. Nothing happens when no actor matches.
    */
   public final void removeActor(short id) {
      Sprite target;
      if ((target = this.findActor(id)) != null) {
         target.setSelectable(true);
      }

      if (target instanceof Enemy) {
         this.currentMonster = null;
      }

   }

   /**
    * Same placement as spawnMonster, but through createNpc and without touching the boss target.
    */
   public final void spawnNpc(short actorId, byte direction, short x, short y, short w, short h) {
      Actor actor;
      (actor = GameDatabase.getInstance().createNpc(actorId)).setContainer(this.map.getLayer());
      this.map.getLayer().addActor(actor);
      actor.spawn(direction, x, (short)(y - h / 2), w, h);
   }

   /**
    * Only the first Actor whose getId() equals actorId is marked; later matches are left in place.
    */
   public final void removeNpc(short actorId) {
      Sprite[] sprites = this.map.getLayer().getSprites();
      int index = 0;

      Sprite found;
      while(true) {
         if (index >= sprites.length) {
            found = null;
            break;
         }

         Actor actor;
         if (sprites[index] instanceof Actor && (actor = (Actor)sprites[index]).getId() == actorId) {
            found = actor;
            break;
         }

         ++index;
      }

      if (found != null) {
         found.setSelectable(true);
      }

   }

   /**
    * Linear search of the actor layer for the first GameActor that is not an Actor and whose
    * getTypeId() equals actorId. Actor sprites are therefore never returned.
    */
   private GameActor findActor(int actorId) {
      Sprite[] sprites = this.map.getLayer().getSprites();

      for(int i = 0; i < sprites.length; ++i) {
         GameActor actor;
         if (sprites[i] instanceof GameActor && !(sprites[i] instanceof Actor)) {
            actor = (GameActor)sprites[i];
            if (actor.getTypeId() == actorId) {
               return actor;
            }
         }
      }

      return null;
   }

   /**
    * A PassiveItem the hero may not obtain is released at once. Anything else is placed at (x, y)
    * on the given layer, which need not be the current map's layer.
    */
   public final void dropItem(short itemId, short x, short y, ActorLayer layer, boolean dropped) {
      Item item;
      (item = GameDatabase.getInstance().createItem(itemId)).setDropped(dropped);
      if (item instanceof PassiveItem && !this.hero.canObtain(item.getTypeId())) {
         item.release();
      } else {
         item.setPosition(x, y);
         item.setDropped(dropped);
         layer.addActor(item);
      }

   }

   /**
    * Unlike removeNpc, this marks every Item on the layer with the matching type id.
    */
   public final void removeItem(short itemId) {
      Sprite[] sprites = this.map.getLayer().getSprites();

      for(int i = 0; i < sprites.length; ++i) {
         Item item;
         if (sprites[i] instanceof Item && (item = (Item)sprites[i]).getTypeId() == itemId) {
            item.setSelectable(true);
         }
      }

   }

   /**
    * Opens task id in the shared database; the method is static, so it needs no scene.
    */
   public static void startQuest(short id) {
      GameDatabase.getInstance().getTask(id).open();
   }

   public final void acceptQuest(short id) {
      if (GameDatabase.getInstance().getTask(id).isMainQuest()) {
         this.hero.acceptMainQuest(id);
      } else {
         this.hero.acceptSideQuest(id);
      }

   }

   /**
    * finishMainQuest takes no id, so for a main task the id only selects the branch.
    */
   public final void finishQuest(short id) {
      if (GameDatabase.getInstance().getTask(id).isMainQuest()) {
         this.hero.finishMainQuest();
      } else {
         this.hero.finishSideQuest(id);
      }

   }

   /**
    * Moves the hero, possibly to another map. blackout goes on first, and y is shifted up by half
    * the hero's height. On the same map and sub-map, the hero is just moved and the camera
    * snapped, and blackout is cleared unless the UI is hidden. Otherwise the boss target is
    * dropped and the level reloaded through enterMap. The world then runs unpainted, and fadeIn
    * type 1 reveals it, again only when the UI is not hidden.
    */
   public final void changeMap(int mapIdValue, int subIdValue, byte direction, int x, int y) {
      this.blackout = true;
      int heroY = y - this.hero.getHeight() / 2;
      if (mapIdValue == this.mapId) {
         if (subIdValue == this.mapSubId) {
            this.hero.setMode(direction);
            this.hero.setOrigin((short)x, (short)heroY, (short)0);
            this.map.snapCamera();
            if (!this.uiHidden) {
               this.blackout = false;
            }

            return;
         }
      }

      this.currentMonster = null;
      this.mapId = (byte)mapIdValue;
      this.mapSubId = (byte)subIdValue;
      this.enterMap(direction, x, heroY);
      this.map.snapCamera();
      this.waitFadeTicks(1000);
      if (!this.uiHidden) {
         this.fadeIn((byte)1);
      }

   }

   /**
    * After a save is loaded, rebuilds the current map with the hero at its saved centre and mode,
    * then fades in whether or not the UI is hidden.
    */
   public final void resumeSave() {
      this.enterMap(this.hero.getMode(), this.hero.getCenterX(), this.hero.getCenterY());
      this.map.snapCamera();
      this.waitFadeTicks(1000);
      this.fadeIn((byte)1);
   }

   /**
    * Blocking loop with input off that only calls updateWorld, with no painting, until the
    * accumulated ticks reach 1000. changeMap and resumeSave call it while blackout is on.
    */
   private void waitFadeTicks(int limit) {
      this.inputEnabled = false;
      int total = 0;

      for(int moving = 1; moving != 0; this.endFrame()) {
         int delta = this.beginFrame();
         if ((total += delta) >= 1000) {
            moving = 0;
         }

         this.updateWorld(delta);
      }

      this.inputEnabled = true;
      GameCanvas.instance.resetTimer();
      this.resetInput();
   }

   /**
    * Keeps the world updating and painting with input off until the frame deltas add up to
    * ticksLimit: 3000 ticks at 50 per frame take 60 frames. At least one frame runs, even for a
    * limit of 0.
    */
   public final void pause(int ticksLimit) {
      this.inputEnabled = false;
      int total = 0;

      for(int moving = 1; moving != 0; this.endFrame()) {
         this.game.endFrame();
         int delta = this.beginFrame();
         if ((total += delta) >= ticksLimit) {
            moving = 0;
         }

         this.tickAndPaint(delta);
         this.paintHud(delta);
      }

      this.inputEnabled = true;
      GameCanvas.instance.resetTimer();
      this.resetInput();
   }

   /**
    * Same as pause, but inputEnabled is left unchanged and handleMenuKeys runs each frame, so
    * menus can open during the wait.
    */
   public final void pauseWithInput(int ticksLimit) {
      int total = 0;

      for(int moving = 1; moving != 0; this.endFrame()) {
         this.game.endFrame();
         int delta = this.beginFrame();
         if ((total += delta) >= ticksLimit) {
            moving = 0;
         }

         this.handleMenuKeys();
         this.tickAndPaint(delta);
         this.paintHud(delta);
      }

   }

   /**
    * Shows text in the message box over screen and blocks until key code 262657 is pressed or the
    * screen is tapped. Presses that arrive before the box is settled are ignored. screen is only
    * painted, never updated, so the world stands still behind the box.
    */
   public final void runScreen(Screen screen, String text) {
      this.messageBox.setText(text);
      this.inputEnabled = false;

      for(int running = 1; running != 0; this.endFrame()) {
         this.game.endFrame();
         int delta = this.beginFrame();
         int keyCode = 262657;
         if ((InputState.wasKeyPressed(keyCode) || this.isScreenTapped()) && this.messageBox.isSettled()) {
            running = 0;
            this.resetInput();
         }

         screen.paint(this.graphics);
         this.messageBox.scroll(delta);
         this.messageBox.paint(this.graphics);
      }

      GameCanvas.instance.resetTimer();
      this.resetInput();
      this.inputEnabled = true;
   }

   public final void showDialog(String text) {
      this.runScreen(this, text);
   }

   /**
    * Direction 3 targets amount pixels to a smaller x and direction 4 to a larger x, measured from
    * the actor's current centre. A centre of 100 with amount 30 and direction 3 targets x 70.
    * Other directions do nothing.
    */
   public final void moveActorBy(int id, int direction, int amount) {
      Sprite target;
      if ((target = this.findActor(id)) == null) {
         return;
      }

      if (direction == 3) {
         this.moveActorTo(id, target.getCenterX() - amount);
      } else if (direction == 4) {
         this.moveActorTo(id, target.getCenterX() + amount);
      }

   }

   /**
    * Blocks with input off, keeping the world running, until approachTarget(targetX) returns true
    * for the actor.
    */
   public final void moveActorTo(int id, int targetX) {
      GameActor actor;
      if ((actor = this.findActor(id)) == null) {
         return;
      }

      this.inputEnabled = false;

      for(int running = 1; running != 0; this.endFrame()) {
         this.game.endFrame();
         int delta = this.beginFrame();
         if (actor.approachTarget(targetX)) {
            running = 0;
         }

         this.tickAndPaint(delta);
         this.paintHud(delta);
      }

      this.inputEnabled = true;
      GameCanvas.instance.resetTimer();
      this.resetInput();
   }

   /**
    * Sets the actor's direction to action and waits until it is back at 0. An action of 0 ends
    * after one frame.
    */
   public final void playActorState(int id, int action) {
      GameActor actor;
      if ((actor = this.findActor(id)) == null) {
         return;
      }

      this.inputEnabled = false;
      actor.setDirection((byte)action);

      for(int running = 1; running != 0; this.endFrame()) {
         this.game.endFrame();
         int delta = this.beginFrame();
         if (actor.getDirection() == 0) {
            actor.setDirection((byte)0);
            running = 0;
         }

         this.tickAndPaint(delta);
         this.paintHud(delta);
      }

      this.inputEnabled = true;
      GameCanvas.instance.resetTimer();
      this.resetInput();
   }

   public final void reviveActor(int id) {
      GameActor actor;
      if ((actor = this.findActor(id)) != null) {
         actor.revive();
      }

   }

   /**
    * Blocking fade with input off. fadeLevel starts at 10, and each frame lowers it by one and
    * raises fadeStep. Type 0 ends when the level drops below -10, after 21 frames; other types end
    * when it drops below 0, after 11 frames. blackout is cleared at the start, so the world shows
    * between the shrinking squares.
    */
   public final void fadeIn(byte type) {
      this.fadingIn = true;
      this.fadeLevel = 10;
      this.fadeStep = 0;
      this.fadeCounter = 0;
      this.fadeForward = true;
      this.blackout = false;
      this.fadingOut = false;
      this.fadeType = type;
      this.inputEnabled = false;

      for(int running = 1; running != 0; this.endFrame()) {
         int delta = this.beginFrame();
         this.tickAndPaint(delta);
         this.paintHud(delta);
         if (this.fadeTick(delta)) {
            running = 0;
         }

         this.paintFade(this.graphics);
      }

      this.inputEnabled = true;
      GameCanvas.instance.resetTimer();
      this.resetInput();
   }

   /**
    * Mirror of fadeIn. fadeLevel starts at -12 and rises by one per frame. After 23 frames it
    * exceeds 10, and fadeTick sets blackout, which stays on until something clears it, such as
    * fadeIn.
    */
   public final void fadeOut(byte type) {
      this.fadingOut = true;
      this.fadeLevel = -12;
      this.fadeStep = 12;
      this.fadeCounter = 0;
      this.fadeForward = false;
      this.blackout = false;
      this.fadingIn = false;
      this.fadeType = type;
      this.inputEnabled = false;

      for(int running = 1; running != 0; this.endFrame()) {
         int delta = this.beginFrame();
         this.tickAndPaint(delta);
         this.paintHud(delta);
         if (this.fadeTick(delta)) {
            running = 0;
         }

         this.paintFade(this.graphics);
      }

      this.inputEnabled = true;
      GameCanvas.instance.resetTimer();
      this.resetInput();
   }

   /**
    * Advances an active fade by one step and returns true on the step that ends it. The counter
    * goes back to 0 after each step, so with non-negative ticks there is one step per call. When
    * neither fade flag is set, it returns false.
    */
   private boolean fadeTick(int ticks) {
      boolean done = false;
      if (this.fadingIn) {
         this.fadeCounter += ticks;
         if (this.fadeCounter >= 0) {
            this.fadeCounter = 0;
            --this.fadeLevel;
            ++this.fadeStep;
            if (this.fadeType == 0) {
               if (this.fadeLevel < -10) {
                  this.fadingIn = false;
                  done = true;
               }
            } else if (this.fadeLevel < 0) {
               this.fadingIn = false;
               done = true;
            }
         }
      }

      if (this.fadingOut) {
         this.fadeCounter += ticks;
         if (this.fadeCounter >= 0) {
            this.fadeCounter = 0;
            ++this.fadeLevel;
            ++this.fadeStep;
            if (this.fadeLevel > 10) {
               this.fadingOut = false;
               this.blackout = true;
               done = true;
            }
         }
      }

      return done;
   }

   // draws the fade as a 12x16 grid of black squares whose size follows the fade level
   private void paintFade(Graphics graphics) {
      int col;
      if (this.fadingIn || this.fadingOut) {
         graphics.setClip(0, 0, 240, 320);
         graphics.setColor(0);

         for(col = 0; col < 12; ++col) {
            for(int row = 0; row < 16; ++row) {
               // Cells are 20 pixels apart, and the default size of 40 overfills its cell by 10 on
               // each side, so neighbouring squares overlap into solid black.
               int size = 40;
               int rank;
               if (this.fadeForward) {
                  rank = col;
               } else {
                  // When fadeForward is false, the ranks run from 12 down to 1 across the columns,
                  // which reverses the sweep.
                  rank = 12 - col;
               }

               if (this.fadeType == 0) {
                  if (rank < this.fadeStep) {
                     // Addition binds before the shift, so size is (fadeLevel + rank) * 2. After
                     // three fade-in steps (level 7, step 3), columns 0, 1 and 2 get 14, 16 and 18
                     // pixels, and columns 3 onward stay at 40. fillRect draws nothing for a width
                     // of zero or less, so those squares vanish.
                     size = this.fadeLevel + rank << 1;
                  }
               } else if (this.fadeType == 1) {
                  // Type 1 gives every square the same size, fadeLevel * 2. It falls from 18 to 0
                  // while fading in and rises to 20, a full cell, while fading out. Any other type
                  // keeps 40, a full black grid.
                  size = this.fadeLevel << 1;
               }

               graphics.fillRect(col * 20 + (20 - size) / 2, row * 20 + (20 - size) / 2, size, size);
            }
         }
      }

      // fadeTick sets blackout when a fade-out ends, so the last frame of the fade is fully black.
      if (this.blackout) {
         graphics.setClip(0, 0, 240, 320);
         graphics.setColor(0);
         graphics.fillRect(0, 0, 240, 320);
      }

   }

   /**
    * Ticks for paintLayer to swallow; a new value replaces any remainder.
    */
   public final void setPendingDelay(int ticks) {
      this.pendingDelay = ticks;
   }

   public final int getPendingDelay() {
      return this.pendingDelay;
   }

   /** The current level's damage percentage, which scales what traps do. */
   public final int getDamagePercent() {
      return this.damagePercent;
   }

   /**
    * Stored as given, without clamping.
    */
   public final void setDamagePercent(int percent) {
      this.damagePercent = percent;
   }

   /**
    * Turns holdMode on, and stopHold turns it off; paintLayer reads the flag each frame.
    */
   public final void startHold() {
      this.holdMode = true;
   }

   public final void stopHold() {
      this.holdMode = false;
   }

   public final boolean isHolding() {
      return this.holdMode;
   }

   /**
    * Sets the map's minimum position to x, with a minimum y of 0. endBossFight calls it with 0.
    */
   private void lockCamera(int x, int y) {
      this.map.setMinPosition((short)x, (short)0);
   }

   /**
    * Fixes the map's minimum x at x and adds a disabled BoxSprite starting 50 pixels to the left
    * of x, kept in wall until endBossFight removes it. With x 60, the minimum is 60 and the box
    * starts at x 10. wall holds a single box, so endBossFight should run before another fight
    * starts.
    */
   public final void startBossFight(int x) {
      this.lockCamera(x, 0);
      int top = 0;
      int startX = x - 50;
      BoxSprite spriteRef;
      (spriteRef = new BoxSprite((byte)0, false, (short)startX, (short)0, (short)top, (short)100, (short)1000, (short)0)).setDrawMode((short)-1);
      spriteRef.setEnabled(false);
      this.map.getLayer().addActor(spriteRef);
      this.wall = spriteRef;
   }

   /**
    * Undoes startBossFight: the minimum position goes back to 0 and the wall is removed. The boss
    * target, if any, is marked with setSelectable(true) and cleared.
    */
   public final void endBossFight() {
      this.lockCamera(0, 0);
      if (this.wall != null) {
         this.map.getLayer().removeActor(this.wall);
         this.wall = null;
      }

      if (this.currentMonster != null) {
         this.currentMonster.setSelectable(true);
         this.currentMonster = null;
      }

   }

   /**
    * spawnMonster already sets currentMonster for an Enemy. The cast here also requires the
    * character to be one, or a ClassCastException is thrown.
    */
   public final void spawnBoss(short id, byte direction, short x, short y, short w, short h) {
      this.currentMonster = (Enemy)this.spawnMonster(id, direction, x, y, w, h);
   }

   public final void removeBoss(short id) {
      this.removeActor(id);
   }

   public final void setMapVisible(boolean visible) {
      this.mapVisible = visible;
   }

   public final boolean isMapVisible() {
      return this.mapVisible;
   }

   /**
    * Blocking yes/no prompt with input off. Key 1 or a tap in the 40x20 box at (64, 162) answers
    * yes; key 2 or a tap at (144, 162) answers no. Yes is checked first when both arrive in one
    * frame. Each frame repaints screen underneath, then the panel, the buttons and the wrapped
    * text.
    */
   public final boolean confirmDialog(Screen screen, String text) {
      boolean result = false;
      int running = 1;
      this.inputEnabled = false;

      while(running != 0) {
         this.beginFrame();
         this.game.endFrame();
         int yesKey = 1;
         if (InputState.wasKeyPressed(yesKey) || this.isTouchInRect(64, 162, 40, 20)) {
            result = true;
            running = 0;
         } else {
            int noKey = 2;
            if (InputState.wasKeyPressed(noKey) || this.isTouchInRect(144, 162, 40, 20)) {
               result = false;
               running = 0;
            }
         }

         screen.paint(this.graphics);
         UiDrawer.drawBarBackground(this.graphics, 60, 80, 120);
         UiDrawer.drawActionButtons(this.graphics, 64, 182, 112, UiDrawer.actionLabels);
         this.graphics.setColor(16777215);
         InputState.drawWrappedText(this.graphics, text, 63, 90, 114, OutlineText.fontHeight, 1, true);
         this.endFrame();
      }

      this.inputEnabled = true;
      this.resetInput();
      return result;
   }

   public final boolean confirm(String text) {
      return this.confirmDialog(this, text);
   }

   /**
    * Picks one of two prompts depending on whether slot 0 is empty, and writes slot 0 only after a
    * yes. The success message appears only when saveGame returns true; a failure shows nothing.
    */
   public final void saveGame() {
      if (SaveStorage.isSaveEmpty()) {
         if (this.confirmDialog(this, "B\u1ea1n mu\u1ed1n l\u01b0u tr\u1eef?")) {
            if (SaveStorage.saveGame(0)) {
               this.runScreen(this, "L\u01b0u tr\u1eef th\u00e0nh c\u00f4ng!");
            }
         }
      } else if (this.confirmDialog(this, "B\u1ea1n mu\u1ed1n l\u01b0u tr\u1eef, ghi \u0111\u00e8 l\u00ean l\u01b0u tr\u1eef tr\u01b0\u1edbc ch\u1ee9?")) {
         if (SaveStorage.saveGame(0)) {
            this.runScreen(this, "L\u01b0u tr\u1eef th\u00e0nh c\u00f4ng!");
         }
      }

   }

   /**
    * Calls refresh on each Actor in the layer, indexing through getActor(i) up to the length of
    * getSprites().
    */
   public final void refreshNpcs() {
      for(int i = 0; i < this.map.getLayer().getSprites().length; ++i) {
         Actor actor;
         if (this.map.getLayer().getActor(i) instanceof Actor) {
            (actor = (Actor)this.map.getLayer().getActor(i)).refresh();
         }
      }

   }

   public static boolean isEventSet(short id) {
      return EventTrigger.isEventSet(id);
   }

   /**
    * hideUi and showUi toggle uiHidden. While it is set, showHud does nothing, paintWorld draws
    * the bars and paintHud omits the boss bar.
    */
   public final void hideUi() {
      this.uiHidden = true;
      this.hud.hide();
   }

   public final void showUi() {
      this.uiHidden = false;
      this.showHud();
   }

   /**
    * Puts each GameActor that is not in state 11 and has health above 0 into state 0, and clears
    * its attacking flag.
    */
   public final void stopActors() {
      Sprite[] sprites = this.map.getLayer().getSprites();

      for(int i = 0; i < sprites.length; ++i) {
         GameActor actor;
         if (sprites[i] instanceof GameActor && (actor = (GameActor)sprites[i]).getDirection() != 11 && actor.getHealthValue() > 0L) {
            actor.setDirection((byte)0);
            actor.attacking = false;
         }
      }

   }

   public final void disableGame() {
      this.game.enabled = false;
   }

   public final void enableGame() {
      this.game.enabled = true;
   }

   /**
    * Simulates a key press from the first character of key. Digits, '#' and '*' map to their
    * character codes, the same values as the MIDP Canvas KEY_NUM0-KEY_NUM9, KEY_POUND and KEY_STAR
    * constants. The letters D, F, L, R, U, l and r map to fixed negative codes. Any other
    * character sends 0, and an empty string throws StringIndexOutOfBoundsException.
    */
   public final void pressKey(String key) {
      char ch = key.charAt(0);
      int code = 0;
      switch(ch) {
      case '#':
         code = 35;
         break;
      case '*':
         code = 42;
         break;
      case '0':
         code = 48;
         break;
      case '1':
         code = 49;
         break;
      case '2':
         code = 50;
         break;
      case '3':
         code = 51;
         break;
      case '4':
         code = 52;
         break;
      case '5':
         code = 53;
         break;
      case '6':
         code = 54;
         break;
      case '7':
         code = 55;
         break;
      case '8':
         code = 56;
         break;
      case '9':
         code = 57;
         break;
      case 'D':
         code = -2;
         break;
      case 'F':
         code = -5;
         break;
      case 'L':
         code = -3;
         break;
      case 'R':
         code = -4;
         break;
      case 'U':
         code = -1;
         break;
      case 'l':
         code = -6;
         break;
      case 'r':
         code = -7;
      }

      this.game.pressKey(code);
   }

   /**
    * Shared end of each fight-guide step: stops all actors, clears the hero's attack and jump
    * state, lets the world run for 1000 ticks and shows a message.
    */
   private void finishTutorialStep() {
      this.stopActors();
      this.hero.attacking = false;
      this.hero.attackTimer = 0;
      this.hero.jumpTimer = 0;
      this.hero.doubleJumped = false;
      this.pause(1000);
      this.runScreen(this, "Th\u00e0nh c\u00f4ng!");
   }

   /**
    * Closing path of the fight guide: removes the boss wall and target, then shows a message.
    */
   private void endFightTutorial() {
      this.endBossFight();
      this.runScreen(this, "Ch\u1ec9 d\u1eabn chi\u1ebfn \u0111\u1ea5u k\u1ebft th\u00fac!");
   }

   /**
    * Offers the fight guide. Declining gives 8 of item 48 and one skill point. Accepting walls off
    * the area from x 60, gives 9 of item 48 and one skill point, then runs guide steps 0-6 and
    * 8-13 in order. The first failed step jumps to endFightTutorial, and the last success ends
    * there too.
    */
   public final void runFightTutorial() {
      if (this.confirmDialog(this, "B\u1ea1n mu\u1ed1n ch\u1ec9 d\u1eabn k\u1ef9 n\u0103ng chi\u1ebfn \u0111\u1ea5u ch\u1ee9?")) {
         this.startBossFight(60);
         this.hero.addItem(GameDatabase.getInstance().getItem((short)48), 9);
         this.runScreen(this, "Nh\u1eadn \u0111\u01b0\u1ee3c 9 l\u1ecd Ti\u1ec3u Ho\u00e0n \u0110an!");
         this.hero.setSkillPoints(this.hero.getSkillPoints() + 1);
         this.runScreen(this, "Nh\u1eadn \u0111\u01b0\u1ee3c 1 \u0111i\u1ec3m k\u1ef9 n\u0103ng!");
         if (!this.guide.runStep(this, 0, "H\u00e3y \u1ea5n ph\u00edm 4 \u0111\u1ec3 d\u1ecbch chuy\u1ec3n sang tr\u00e1i!")) {
            this.endFightTutorial();
         } else {
            this.finishTutorialStep();
            if (!this.guide.runStep(this, 1, "H\u00e3y \u1ea5n ph\u00edm 6 \u0111\u1ec3 d\u1ecbch chuy\u1ec3n sang ph\u1ea3i!")) {
               this.endFightTutorial();
            } else {
               this.finishTutorialStep();
               if (!this.guide.runStep(this, 2, "H\u00e3y \u1ea5n ph\u00edm 2 \u0111\u1ec3 nh\u1ea3y l\u00ean ! \u1ea4n ph\u00edm 1 \u0111\u1ec3 nh\u1ea3y sang tr\u00e1i, \u1ea4n ph\u00edm 3 \u0111\u1ec3 nh\u1ea3y sang ph\u1ea3i.")) {
                  this.endFightTutorial();
               } else {
                  this.finishTutorialStep();
                  if (!this.guide.runStep(this, 3, "\u1ea4n ph\u00edm 2 hai l\u1ea7n s\u1ebd nh\u1ea3y tr\u00ean kh\u00f4ng trung! \u1ea4n ph\u00edm 1 \u0111\u1ec3 nh\u1ea3y sang tr\u00e1i, ph\u00edm 3 \u0111\u1ec3 nh\u1ea3y sang ph\u1ea3i")) {
                     this.endFightTutorial();
                  } else {
                     this.finishTutorialStep();
                     if (!this.guide.runStep(this, 4, "H\u00e3y \u1ea5n ph\u00edm 5 \u0111\u1ec3 t\u1ea5n c\u00f4ng!")) {
                        this.endFightTutorial();
                     } else {
                        this.finishTutorialStep();
                        if (!this.guide.runStep(this, 5, "\u1ea4n ph\u00edm 5 li\u00ean t\u1ee5c \u0111\u1ec3 ra \u0111\u00f2n t\u1ea5n c\u00f4ng li\u00ean ho\u00e0n!")) {
                           this.endFightTutorial();
                        } else {
                           this.finishTutorialStep();
                           this.runScreen(this, "B\u00e2y gi\u1edd s\u1ebd ti\u1ebfn h\u00e0nh ch\u1ec9 d\u1eabn s\u1eed d\u1ee5ng v\u1eadt ph\u1ea9m !");
                           this.runScreen(this, "C\u00f3 th\u1ec3 thi\u1ebft l\u1eadp c\u00e1c ph\u00edm t\u1eaft \u0111\u1ec3 s\u1eed d\u1ee5ng c\u00e1c v\u1eadt ph\u1ea9m");
                           this.runScreen(this, "Di chuy\u1ec3n con tr\u1ecf \u0111\u1ebfn c\u00e1c m\u1ee5c trong Ba L\u00f4, \u1ea5n ph\u00edm 7 ho\u1eb7c 9 \u0111\u1ec3 thi\u1ebft l\u1eadp ph\u00edm t\u1eaft");
                           // Steps 6, 8, 10, 11 and 12 run against the game menu; the others run
                           // against this scene.
                           if (!this.guide.runStep(this.gameMenu, 6, "H\u00e3y ch\u1ecdn Ba L\u00f4!")) {
                              this.endFightTutorial();
                           } else if (!this.guide.runStep(this.gameMenu, 8, "H\u00e3y di chuy\u1ec3n con tr\u1ecf \u0111\u1ebfn Ti\u1ec3u Ho\u00e0n \u0110an, \u1ea4n ph\u00edm 7 \u0111\u1ec3 thi\u1ebft l\u1eadp ph\u00edm t\u1eaft!")) {
                              this.endFightTutorial();
                           } else {
                              this.hud.hide();
                              this.showHud();
                              this.finishTutorialStep();
                              // Health is lowered by 100 and the shortcuts refreshed before step
                              // 9.
                              this.hero.setHealth(this.hero.getHealthValue() - 100L);
                              this.hud.refreshShortcuts();
                              if (!this.guide.runStep(this, 9, "H\u00e3y \u1ea5n ph\u00edm 7 \u0111\u1ec3 s\u1eed d\u1ee5ng Ti\u1ec3u Ho\u00e0n \u0110an!")) {
                                 this.endFightTutorial();
                              } else {
                                 this.finishTutorialStep();
                                 this.runScreen(this, "B\u00e2y gi\u1edd ti\u1ebfn h\u00e0nh ch\u1ec9 d\u1eabn c\u1ed9t K\u1ef9 N\u0103ng!");
                                 this.runScreen(this, "N\u1ebfu d\u01b0 \u0111i\u1ec3m k\u1ef9 n\u0103ng, c\u00f3 th\u1ec3 v\u00e0o c\u1ed9t ch\u1ee9c n\u0103ng \u1ea5n ph\u00edm 5 \u0111\u1ec3 t\u0103ng \u0111i\u1ec3m k\u1ef9 n\u0103ng!");
                                 this.runScreen(this, "Trong c\u1ed9t k\u1ef9 n\u0103ng,ng\u01b0\u1eddi ch\u01a1i c\u00f3 th\u1ec3 b\u1eadt m\u1ed9t v\u00e0i k\u1ef9 n\u0103ng! Trong c\u00e1c k\u1ef9 n\u0103ng n\u00e0y th\u00ec c\u00f3 th\u1ec3 \u1ea5n ph\u00edm */# \u0111\u1ec3 thi\u1ebft l\u1eadp ph\u00edm t\u1eaft!");
                                 if (!this.guide.runStep(this.gameMenu, 10, "H\u00e3y ch\u1ecdn c\u1ed9t k\u1ef9 n\u0103ng!")) {
                                    this.endFightTutorial();
                                 } else if (!this.guide.runStep(this.gameMenu, 11, "H\u00e3y di chuy\u1ec3n con tr\u1ecf \u0111\u1ebfn ch\u1ee9c n\u0103ng T\u1eadt H\u00e0nh v\u00e0 \u1ea5n ph\u00edm 5 (B\u1eadt k\u1ef9 n\u0103ng)!")) {
                                    this.endFightTutorial();
                                 } else {
                                    this.finishTutorialStep();
                                    if (!this.guide.runStep(this.gameMenu, 12, "H\u00e3y di chuy\u1ec3n con tr\u1ecf \u0111\u1ebfn c\u1ed9t T\u1eadt H\u00e0nh, \u1ea4n ph\u00edm * \u0111\u1ec3 thi\u1ebft l\u1eadp ph\u00edm t\u1eaft!")) {
                                       this.endFightTutorial();
                                    } else {
                                       this.hud.hide();
                                       this.showHud();
                                       this.finishTutorialStep();
                                       if (!this.guide.runStep(this, 13, "H\u00e3y \u1ea5n ph\u00edm * \u0111\u1ec3 s\u1eed d\u1ee5ng k\u1ef9 n\u0103ng!")) {
                                          this.endFightTutorial();
                                       } else {
                                          this.finishTutorialStep();
                                          this.runScreen(this, "K\u1ef9 n\u0103ng c\u1ea7n m\u1ed9t th\u1eddi gian h\u1ed3i ph\u1ee5c nh\u1ea5t \u0111\u1ecbnh, th\u1eddi gian h\u1ed3i ph\u1ee5c xong l\u1ea1i c\u00f3 th\u1ec3 s\u1eed d\u1ee5ng ti\u1ebfp!");
                                          this.endFightTutorial();
                                       }
                                    }
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      } else {
         this.hero.addItem(GameDatabase.getInstance().getItem((short)48), 8);
         this.runScreen(this, "Nh\u1eadn \u0111\u01b0\u1ee3c 8 l\u1ecd Ti\u1ec3u Ho\u00e0n \u0110an!");
         this.hero.setSkillPoints(this.hero.getSkillPoints() + 1);
         this.runScreen(this, "Nh\u1eadn \u0111\u01b0\u1ee3c 1 \u0111i\u1ec3m k\u1ef9 n\u0103ng!");
      }
   }

   public final Equipment getPendingEquip() {
      return this.pendingEquip;
   }

   /**
    * Leaves the merge screen and removes one of equip and one of stone from the inventory,
    * announcing each removal with a message. pendingEquip is cleared between the two removals.
    */
   private void restoreFusion(Equipment equip, Item stone) {
      this.mergeScreen.onExit();
      this.runScreen(this, "B\u00e2y gi\u1edd c\u00f3 th\u1ec3 ph\u1ee5c h\u1ed3i c\u00e1c \u0111\u1ea1o c\u1ee5 t\u1ea1m th\u1eddi!");
      this.runScreen(this, "Ph\u1ee5c h\u1ed3i 1 thanh H\u1ecfa Thanh Ki\u1ebfm!");
      this.hero.getInventory().removeItems(equip, 1);
      this.pendingEquip = null;
      this.runScreen(this, "Ph\u1ee5c h\u1ed3i 1 Ti\u1ec3u Ph\u1ed3n \u0110\u1ed9c Th\u1ea1ch!");
      this.hero.getInventory().removeItems(stone, 1);
      this.runScreen(this, "Ch\u1ec9 d\u1eabn T\u01b0\u01a1ng Kh\u1ea3m k\u1ebft th\u00fac!");
   }

   /**
    * Track per map: map 0 plays 1, maps 1 and 2 play 2, and any other map plays 3. When
    * MusicManager.enabled is set, the current track is stopped first and the new one looped.
    */
   public final void playMapMusic() {
      int track;
      if (this.mapId == 0) {
         track = 1;
      } else {
         if (this.mapId != 1) {
            if (this.mapId != 2) {
               track = 3;
            } else {
               track = 2;
            }
         } else {
            track = 2;
         }
      }

      if (MusicManager.enabled) {
         MusicManager.stop();
         MusicManager.play(track, true);
      }

   }

   /**
    * Ends loop() once the current frame finishes.
    */
   public final void quit() {
      this.running2 = false;
   }

   /**
    * True when a Monster2 that is not in state 11 is both touched on screen and close to the hero.
    * The touch test uses the monster's box centred on its screen position. The nearness box is
    * four hero widths wide and two hero heights tall: with left 100, top 200, width 32 and height
    * 64 it spans x 36-164 and y 136-264.
    */
   public final boolean isMonsterNear() {
      Sprite[] sprites = this.map.getLayer().getSprites();

      for(int i = 0; i < sprites.length; ++i) {
         if (sprites[i] instanceof Monster2) {
            Monster2 monster = (Monster2)sprites[i];
            if (monster.getDirection() != 11 && this.isTouchInRect(monster.getScreenX() - monster.getWidth() / 2, monster.getScreenY() - monster.getHeight() / 2, monster.getWidth(), monster.getHeight()) && Collision.overlaps(this.hero.getLeft() - (this.hero.getWidth() << 1), this.hero.getTop() - this.hero.getHeight(), this.hero.getWidth() << 2, this.hero.getHeight() << 1, monster.getLeft(), monster.getTop(), monster.getWidth(), monster.getHeight())) {
               return true;
            }
         }
      }

      return false;
   }

   /**
    * Fills mapNames with the six titles indexed by mapId. The static initialiser calls it, and
    * clears() undoes it.
    */
   public static void cinitclone() {
      mapNames = new String[]{"S\u01a1n L\u0103ng Chi Kh\u00e2u", "R\u1eebng Xanh", "Nham V\u1ef1c", "Tuy\u1ebft Nghi S\u01a1n", "M\u00ea V\u1ee5 L\u0129nh", "Qu\u1ef7 D\u1ecb Tr\u00e1c L\u1ed9c"};
      // built but never stored
      int[][][] table = new int[][][]{{{65792, 132096}, {65792, 132096}, {65792, 132096}, {16448, 132096}}, {{132096, 102656}, {132096, 65792}, {132096, 65792}, {16448, 65792}, {82240, 36864}}, {{65792, 168960}, {65792, 132096}, {65792, 132096}, {65792, 132096}, {65792, 132096}, {16448, 132096}}, {{148544, 102656}, {148544, 102656}, {148544, 102656}, {132096, 102656}, {132096, 65792}, {132096, 65792}, {132096, 65792}}};
   }

   /**
    * Drops the static scene and names. paintHud reads mapNames, so cinitclone must run again
    * before another scene paints.
    */
   public static void clears() {
      instance = null;
      mapNames = null;
   }
}
