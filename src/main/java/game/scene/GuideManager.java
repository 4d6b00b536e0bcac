/*
 * A tutorial overlay that runs one guide step at a time on top of another screen and blocks until
 * that step is met or the player quits. runStep records the screen to draw underneath, the step
 * number and the hint text, then calls loop and returns the completed flag. Each frame, loop tests
 * a step-specific condition on the hero, the game menu, the shop or the merge screen. A missed
 * attempt shows the hint again through runScreen, and a met condition sets completed and returns.
 * Otherwise it draws the previous screen's layer, a bouncing number image from the set loaded by
 * enter, the hint bar and a fixed quit line.
 */
package game.scene;

import app.splash.Screen;
import main.InputState;
import main.PlayerCharacter;
import ui2.OutlineText;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GuideManager
  extends Screen
{
  /**
   * Screen drawn beneath the overlay, set by each runStep call and used by both paint and loop.
   */
  private Screen previousScreen;
  private String message = "";
  /**
   * Marks that the first half of a two-phase step happened, so the next frames wait for the second
   * half (a move, a landing or an elapsed time) before finishing.
   */
  private boolean actionDone;
  /**
   * Result handed back by runStep: true only when a step's condition finished the loop, false
   * after the quit check.
   */
  private boolean completed;
  private Image[] numberImages;
  /**
   * Index into numberImages; values of 0 or below, or past the array end, draw no image.
   */
  private int imageIndex = -1;
  /**
   * Flipped in sign every drawn frame, so starting at -1 the image y alternates between 161 and
   * 159.
   */
  private int bounceOffset = -1;
  /**
   * Horizontal position of a hint wider than the screen; it is not reset between steps, so a new
   * long hint starts wherever the last one stopped.
   */
  private int scrollX = 0;
  private int stage;
  /**
   * Time accumulator for steps 9 and 13, zeroed whenever a hint is shown or a step ends.
   */
  private int elapsed;
  
  public GuideManager(InputState input)
  {
    super(input);
  }
  
  public final void enter()
  {
    super.enter();
    // Eleven images named 0.png to 10.png, so valid indices run from 0 to 10.
    this.numberImages = new Image[11];
    try
    {
      for (int i = 0; i < this.numberImages.length; i++) {
        this.numberImages[i] = Image.createImage("/GameUIRes/teachNum/" + i + ".png");
      }
    }
    // a failed image stops loading; the remaining entries stay null
    catch (IOException ignored) {}
  }
  
  public final void exit()
  {
    super.exit();
    // Clears each slot before dropping the array; a later enter builds a fresh array.
    for (int i = 0; i < this.numberImages.length; i++) {
      this.numberImages[i] = null;
    }
    this.numberImages = null;
  }
  
  public final void loop()
  {
    // Shows the hint once before the first frame.
    this.game.scene.runScreen(this, this.message);
    int running = 1;
    while (running != 0)
    {
      int delta = beginFrame();
      this.game.endFrame();
      // The quit check only clears running, and the stage switch below still runs this frame, so a
      // step met on the same frame can still return with completed set.
      if ((InputState.isKeyDown(16)) || (isTouchInRect(60, 40 - OutlineText.fontHeight, 60, OutlineText.fontHeight)))
      {
        running = 0;
        resetInput();
        this.completed = false;
      }
      PlayerCharacter hero = this.game.scene.getHero();
      // step result: 0 = keep waiting, 1 = show the hint again, 2 = step done
      int result = 0;
      // Steps above 19 match no case, leave result at 0 and only draw until the quit check ends
      // the loop.
      switch (this.stage)
      {
      case 0: 
        if (!this.actionDone)
        {
          // Touch region runs from x 0 to the hero's left edge and from the hero's top to the
          // screen bottom at 320, i.e. the area left of the hero.
          if ((InputState.wasKeyPressed(65792)) || (GameScene.refreshData().isTouchInRect(0, hero.getScreenY() - hero.getHeight() / 2, hero.getScreenX() - hero.getWidth() / 2, 320 - (hero.getScreenY() - hero.getHeight() / 2))))
          {
            this.actionDone = true;
          }
          else if ((InputState.wasKeyPressed(-1)) || (this.isScreenTapped()))
          {
            this.elapsed = 0;
            result = 1;
          }
        }
        else
        {
          // Runs on the frame after the action was seen, so the step takes two frames to finish.
          this.game.scene.moveActorBy(0, 3, 20);
          this.actionDone = false;
          result = 2;
          this.elapsed = 0;
        }
        break;
      case 1: 
        if (!this.actionDone)
        {
          // Mirror of step 0: the region starts at the hero's right edge and spans to x 240.
          if ((InputState.wasKeyPressed(132096)) || (GameScene.refreshData().isTouchInRect(hero.getScreenX() + hero.getWidth() / 2, hero.getScreenY() - hero.getHeight() / 2, 240 - (hero.getScreenX() + hero.getWidth() / 2), 320 - (hero.getScreenY() - hero.getHeight() / 2))))
          {
            this.actionDone = true;
          }
          else if ((InputState.wasKeyPressed(-1)) || (this.isScreenTapped()))
          {
            this.elapsed = 0;
            result = 1;
          }
        }
        else
        {
          this.game.scene.moveActorBy(0, 4, 20);
          this.actionDone = false;
          result = 2;
          this.elapsed = 0;
        }
        break;
      case 2: 
        if (!this.actionDone)
        {
          // The step finishes only after the hero reaches direction 2 and then leaves its jump;
          // the hint check below also runs on the frame the direction is seen.
          if (hero.getDirection() == 2) {
            this.actionDone = true;
          }
          if ((!InputState.wasKeyPressed(16448)) && (!InputState.wasKeyPressed(32)) && (!InputState.wasKeyPressed(128)) && (!GameScene.refreshData().isHeldInRect(0, 0, 240, hero.getScreenY() - hero.getHeight() / 2)) && ((InputState.wasKeyPressed(-1)) || (this.isScreenTapped())))
          {
            this.elapsed = 0;
            result = 1;
          }
        }
        else if (!hero.inJump)
        {
          result = 2;
          this.elapsed = 0;
          this.actionDone = false;
        }
        break;
      case 3: 
        if (!this.actionDone)
        {
          if (hero.getDirection() == 3) {
            this.actionDone = true;
          }
          // Hold region is the column directly above the hero, from y 0 to the hero's top.
          if ((!InputState.wasKeyPressed(16448)) && (!GameScene.refreshData().isHeldInRect(hero.getScreenX() - hero.getWidth() / 2, 0, hero.getWidth(), hero.getScreenY() - hero.getHeight() / 2)) && ((InputState.wasKeyPressed(-1)) || (this.isScreenTapped())))
          {
            this.elapsed = 0;
            result = 1;
          }
        }
        else if (!hero.inJump)
        {
          result = 2;
          this.elapsed = 0;
          this.actionDone = false;
        }
        break;
      case 4: 
        if (!this.actionDone)
        {
          if (hero.getDirection() == 13) {
            this.actionDone = true;
          }
          if ((!InputState.wasKeyPressed(262656)) && (!GameScene.refreshData().isTouchInRect(hero.getScreenX() - hero.getWidth() / 2, hero.getScreenY() - hero.getHeight() / 2, hero.getWidth(), hero.getHeight())) && ((InputState.wasKeyPressed(-1)) || (this.isScreenTapped())))
          {
            this.elapsed = 0;
            result = 1;
          }
        }
        else if (hero.getDirection() != 13)
        {
          result = 2;
          this.elapsed = 0;
          this.actionDone = false;
        }
        break;
      case 5: 
        if (!this.actionDone)
        {
          if (hero.getDirection() == 17) {
            this.actionDone = true;
          }
          if ((!InputState.wasKeyPressed(262656)) && (!GameScene.refreshData().isTouchInRect(hero.getScreenX() - hero.getWidth() / 2, hero.getScreenY() - hero.getHeight() / 2, hero.getWidth(), hero.getHeight())) && ((InputState.wasKeyPressed(-1)) || (this.isScreenTapped())))
          {
            this.elapsed = 0;
            result = 1;
          }
        }
        else if (hero.getDirection() != 17)
        {
          result = 2;
          this.elapsed = 0;
          this.actionDone = false;
        }
        break;
      case 6: 
        // Menu state 1 ends the step; any other non -1 state or key 2 counts as a wrong move, so
        // the menu is forced back to -1 and the hint shown.
        if (GameScene.refreshData().getGameMenu().getState() == 1)
        {
          result = 2;
          this.elapsed = 0;
          this.actionDone = false;
        }
        else if ((GameScene.refreshData().getGameMenu().getState() != -1) || (InputState.wasKeyPressed(2)))
        {
          this.elapsed = 0;
          result = 1;
          GameScene.refreshData().getGameMenu().setState((byte)-1);
        }
        break;
      case 7: 
        // A confirm key, the left button or a touch on the hero ends the step at once.
        if ((!InputState.wasKeyPressed(262656)) && (!this.isLeftButtonTapped()) && (!GameScene.refreshData().isTouchInRect(hero.getScreenX() - hero.getWidth() / 2, hero.getScreenY() - hero.getHeight() / 2, hero.getWidth(), hero.getHeight())))
        {
          if ((InputState.wasKeyPressed(-1)) || (this.isScreenTapped()))
          {
            this.elapsed = 0;
            result = 1;
          }
        }
        else
        {
          result = 2;
          this.elapsed = 0;
          this.actionDone = false;
        }
        break;
      case 8: 
        if (GameScene.refreshData().getHero().getShortcut(0) != null)
        {
          result = 2;
          this.elapsed = 0;
          this.actionDone = false;
        }
        else if ((GameScene.refreshData().getGameMenu().getState() != 1) || (InputState.wasKeyPressed(2)) || (this.isRightButtonTapped()) || (GameScene.refreshData().getGameMenu().actionOpen))
        {
          GameScene.refreshData().getGameMenu().actionOpen = false;
          this.elapsed = 0;
          result = 1;
          GameScene.refreshData().getGameMenu().setState((byte)1);
        }
        break;
      case 9: 
        // While key 2048 is held, slot 0 is tapped or the hero is casting, elapsed gains delta
        // each frame; with delta 33 the step ends on the fourth such frame (132 is at least 100).
        if ((!InputState.isKeyDown(2048)) && (!PlayerCharacter.isSlotTapped(0)) && (!hero.casting))
        {
          if ((InputState.wasKeyPressed(-1)) || ((this.isScreenTapped()) && (!PlayerCharacter.isSlotTapped(0)) && (!GameScene.refreshData().isTouchInRect(hero.getScreenX() - hero.getWidth() / 2, hero.getScreenY() - hero.getHeight() / 2, hero.getWidth(), hero.getHeight()))))
          {
            this.elapsed = 0;
            result = 1;
          }
        }
        else
        {
          this.elapsed += delta;
          if (this.elapsed >= 100)
          {
            result = 2;
            this.elapsed = 0;
          }
        }
        break;
      case 10: 
        if (GameScene.refreshData().getGameMenu().getState() == 2)
        {
          result = 2;
          this.elapsed = 0;
          this.actionDone = false;
        }
        else if ((GameScene.refreshData().getGameMenu().getState() != -1) || (InputState.wasKeyPressed(2)) || (this.isRightButtonTapped()))
        {
          this.elapsed = 0;
          result = 1;
          GameScene.refreshData().getGameMenu().setState((byte)-1);
        }
        break;
      case 11: 
        // A wrong menu state, back, confirm with the skill cursor away from column 1 row 1, or a
        // tap missing skill 0 resets the menu to state 2 and shows the hint.
        if (GameScene.refreshData().getHero().getTreeSkill(0).getLevel() > 0)
        {
          result = 2;
          this.elapsed = 0;
          this.actionDone = false;
        }
        else if ((GameScene.refreshData().getGameMenu().getState() != 2) || (InputState.wasKeyPressed(2)) || (this.isRightButtonTapped()) || ((InputState.wasKeyPressed(262656)) && ((GameScene.refreshData().getGameMenu().getSkillCol() != 1) || (GameScene.refreshData().getGameMenu().getSkillRow() != 1))) || ((this.isScreenTapped()) && (!GameScene.refreshData().getGameMenu().isSkillHit(0))))
        {
          this.elapsed = 0;
          result = 1;
          GameScene.refreshData().getGameMenu().setState((byte)2);
          // Clears the input that caused the miss so it is not seen again on the next frame.
          this.resetInput();
        }
        break;
      case 12: 
        if (GameScene.refreshData().getHero().getShortcut(2) != null)
        {
          result = 2;
          this.elapsed = 0;
          this.actionDone = false;
        }
        else if ((GameScene.refreshData().getGameMenu().getState() != 2) || (InputState.wasKeyPressed(2)) || (this.isRightButtonTapped()))
        {
          GameScene.refreshData().getGameMenu().actionOpen = false;
          this.elapsed = 0;
          result = 1;
          GameScene.refreshData().getGameMenu().setState((byte)2);
        }
        break;
      case 13: 
        if (!this.actionDone)
        {
          if ((InputState.wasKeyPressed(4)) || (PlayerCharacter.isSlotTapped(2)))
          {
            this.actionDone = true;
          }
          else if ((InputState.wasKeyPressed(-1)) || ((this.isScreenTapped()) && (!GameScene.refreshData().isTouchInRect(hero.getScreenX() - hero.getWidth() / 2, hero.getScreenY() - hero.getHeight() / 2, hero.getWidth(), hero.getHeight()))))
          {
            this.elapsed = 0;
            result = 1;
          }
        }
        else
        {
          // After slot 2 is used, the step waits until 1000 delta units pass; at 33 per frame that
          // is 31 frames (1023).
          this.elapsed += delta;
          if (this.elapsed >= 1000)
          {
            this.actionDone = false;
            result = 2;
            this.elapsed = 0;
          }
        }
        break;
      case 14: 
        if (GameScene.refreshData().getShop().mode == 1)
        {
          result = 2;
          this.elapsed = 0;
          this.actionDone = false;
        }
        else if ((GameScene.refreshData().getShop().mode != 0) || (InputState.wasKeyPressed(2)) || (this.isRightButtonTapped()))
        {
          this.elapsed = 0;
          result = 1;
          GameScene.refreshData().getShop().setMode((byte)0);
        }
        break;
      case 15: 
        // Finishes once the shop's selected item has type id 48; any shop mode other than 1, back
        // or right button restores mode 1.
        if ((GameScene.refreshData().getShop().selectedItem != null) && (GameScene.refreshData().getShop().selectedItem.getTypeId() == 48))
        {
          result = 2;
          this.elapsed = 0;
          this.actionDone = false;
        }
        else if ((GameScene.refreshData().getShop().mode != 1) || (InputState.wasKeyPressed(2)) || (this.isRightButtonTapped()))
        {
          this.elapsed = 0;
          result = 1;
          GameScene.refreshData().getShop().setMode((byte)1);
        }
        break;
      case 16: 
        // Needs a selected item with quantity 2 plus a confirm by key, left button or the box at
        // (64, 162, 40, 20); confirming another quantity, back, or the box at (144, 162) restores
        // mode 2.
        if ((GameScene.refreshData().getShop().selectedItem != null) && (GameScene.refreshData().getShop().quantity == 2) && ((InputState.isKeyDown(262656)) || (this.isLeftButtonTapped()) || (this.isTouchInRect(64, 162, 40, 20))))
        {
          result = 2;
          this.elapsed = 0;
          this.actionDone = false;
        }
        else if ((((InputState.isKeyDown(262656)) || (this.isLeftButtonTapped()) || (this.isTouchInRect(64, 162, 40, 20))) && (GameScene.refreshData().getShop().quantity != 2)) || (InputState.wasKeyPressed(2)) || (this.isRightButtonTapped()) || (this.isTouchInRect(144, 162, 40, 20)))
        {
          this.elapsed = 0;
          result = 1;
          GameScene.refreshData().getShop().setMode((byte)2);
          this.resetInput();
        }
        break;
      case 17: 
        // Compares by reference, so only the same equipment object as the pending one ends the
        // step.
        if ((GameScene.refreshData().getMergeScreen().getEquipment() != null) && (GameScene.refreshData().getMergeScreen().getEquipment() == GameScene.refreshData().getPendingEquip()))
        {
          result = 2;
          this.elapsed = 0;
          this.actionDone = false;
        }
        else if (((GameScene.refreshData().getMergeScreen().getState() != 0) && (GameScene.refreshData().getMergeScreen().getEquipment() != GameScene.refreshData().getPendingEquip())) || (InputState.wasKeyPressed(2)) || (this.isRightButtonTapped()))
        {
          this.elapsed = 0;
          result = 1;
          GameScene.refreshData().getMergeScreen().setState((byte)0);
          this.resetInput();
        }
        break;
      case 18: 
        if (GameScene.refreshData().getMergeScreen().getState() == 2)
        {
          result = 2;
          this.elapsed = 0;
          this.actionDone = false;
          // Clears input so the press that reached state 2 is not carried into the next step.
          this.resetInput();
        }
        else if ((InputState.wasKeyPressed(2)) || (this.isRightButtonTapped()))
        {
          this.elapsed = 0;
          result = 1;
          GameScene.refreshData().getMergeScreen().setState((byte)1);
          this.resetInput();
        }
        break;
      case 19: 
        // Finishes once the merge slot holds a gem of type id 54.
        if ((GameScene.refreshData().getMergeScreen().getSlotGem() != null) && (GameScene.refreshData().getMergeScreen().getSlotGem().getTypeId() == 54))
        {
          result = 2;
          this.elapsed = 0;
          this.actionDone = false;
        }
        else if ((InputState.wasKeyPressed(2)) || (this.isRightButtonTapped()))
        {
          this.elapsed = 0;
          result = 1;
          GameScene.refreshData().getMergeScreen().setState((byte)2);
          this.resetInput();
        }
        break;
      }
      // Result 1 shows the hint and skips this frame's drawing and endFrame; result 2 returns at
      // once, so the resetInput and stopHold after the loop run only on the quit path.
      switch (result)
      {
      case 1: 
        resetInput();
        this.game.scene.runScreen(this, this.message);
        resetInput();
        continue;
      case 2: 
        this.completed = true;
        return;
      default: 
        if (running != 0)
        {
          // The previous screen's layer is drawn first so the overlay is painted over it.
          this.previousScreen.paintLayer(this.graphics, delta);
          Graphics g = this.graphics;
          if ((this.imageIndex > 0) && (this.imageIndex < this.numberImages.length))
          {
            this.bounceOffset = (-this.bounceOffset);
            // Anchor 3 centres the image on (120, 160), the middle of the 240 by 320 area used
            // here.
            g.drawImage(this.numberImages[this.imageIndex], 120, 160 + this.bounceOffset, 3);
          }
          int textWidth = OutlineText.font.stringWidth(this.message);
          if (textWidth > 240)
          {
            // text wider than the screen scrolls to the left
            this.scrollX -= 1;
            // With a hint 300 wide, after 301 frames scrollX is -301, which is past -300, so it
            // wraps back to 238 at the right edge.
            if (this.scrollX < -textWidth) {
              this.scrollX = 238;
            }
            g.setColor(0);
            // Black band of font height plus 2 behind the hint line, then white text at the
            // top-left anchor.
            g.fillRect(0, 40 - OutlineText.fontHeight - 2, 240, OutlineText.fontHeight + 2);
            g.setColor(16777215);
            g.drawString(this.message, this.scrollX, 40 - OutlineText.fontHeight, 20);
          }
          else
          {
            g.setColor(0);
            g.fillRect(0, 40 - OutlineText.fontHeight - 2, 240, OutlineText.fontHeight + 2);
            g.setColor(16777215);
            g.drawString(this.message, 0, 40 - OutlineText.fontHeight, 20);
          }
          g.setColor(0);
          // Second black band one font height higher, behind the quit line.
          g.fillRect(0, 40 - (OutlineText.fontHeight << 1) - 2, 240, OutlineText.fontHeight + 2);
          g.setColor(16777215);
          // Anchor 33 centres the text on x 120 with its bottom at the hint line's top, so it sits
          // in the upper band.
          g.drawString("Ấn phím 0 để kết thúc chỉ dẫn!", 120, 40 - OutlineText.fontHeight, 33);
        }
        break;
      }
      endFrame();
    }
    // Reached only through the quit check; clears input and calls stopHold on the scene before
    // returning.
    resetInput();
    this.game.scene.stopHold();
  }
  
  public final void paint(Graphics g)
  {
    this.previousScreen.paint(g);
  }
  
  /**
   * Blocks in loop until the step ends and returns whether its condition was met rather than quit.
   */
  public final boolean runStep(Screen screen, int step, String hint)
  {
    this.previousScreen = screen;
    this.stage = step;
    // Steps 0 to 6 pick a number image (6 turns it off); higher steps keep the index from the
    // previous call.
    switch (this.stage)
    {
    case 0: 
      this.imageIndex = 4;
      break;
    case 1: 
      this.imageIndex = 6;
      break;
    case 2: 
      this.imageIndex = 2;
      break;
    case 3: 
      this.imageIndex = 2;
      break;
    case 4: 
      this.imageIndex = 5;
      break;
    case 5: 
      this.imageIndex = 5;
      break;
    case 6: 
      this.imageIndex = -1;
    }
    // Clears time left from an earlier step so steps 9 and 13 count from zero.
    this.elapsed = 0;
    this.message = hint;
    loop();
    return this.completed;
  }
}
