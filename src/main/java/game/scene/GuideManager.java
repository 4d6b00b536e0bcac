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
  private Screen previousScreen;
  private String message = "";
  private boolean actionDone;
  private boolean completed;
  private Image[] numberImages;
  private int imageIndex = -1;
  private int bounceOffset = -1;
  private int scrollX = 0;
  private int stage;
  private int elapsed;
  
  public GuideManager(InputState paramInputState)
  {
    super(paramInputState);
  }
  
  public final void enter()
  {
    super.enter();
    this.numberImages = new Image[11];
    try
    {
      for (int i = 0; i < this.numberImages.length; i++) {
        this.numberImages[i] = Image.createImage("/GameUIRes/teachNum/" + i + ".png");
      }
    }
    // a failed image stops loading; the remaining entries stay null
    catch (IOException localIOException) {}
  }
  
  public final void exit()
  {
    super.exit();
    for (int i = 0; i < this.numberImages.length; i++) {
      this.numberImages[i] = null;
    }
    this.numberImages = null;
  }
  
  public final void loop()
  {
    this.game.scene.runScreen(this, this.message);
    int i = 1;
    while (i != 0)
    {
      int j = beginFrame();
      this.game.endFrame();
      if ((InputState.isKeyDown(16)) || (isTouchInRect(60, 40 - OutlineText.fontHeight, 60, OutlineText.fontHeight)))
      {
        i = 0;
        resetInput();
        this.completed = false;
      }
      Object localObject = this;
      PlayerCharacter localPlayerCharacter = this.game.scene.getHero();
      // step result: 0 = keep waiting, 1 = show the hint again, 2 = step done
      int m = 0;
      switch (((GuideManager)localObject).stage)
      {
      case 0: 
        if (!((GuideManager)localObject).actionDone)
        {
          if ((InputState.wasKeyPressed(65792)) || (GameScene.refreshData().isTouchInRect(0, localPlayerCharacter.getScreenY() - localPlayerCharacter.getHeight() / 2, localPlayerCharacter.getScreenX() - localPlayerCharacter.getWidth() / 2, 320 - (localPlayerCharacter.getScreenY() - localPlayerCharacter.getHeight() / 2))))
          {
            ((GuideManager)localObject).actionDone = true;
          }
          else if ((InputState.wasKeyPressed(-1)) || (((GuideManager)localObject).isScreenTapped()))
          {
            ((GuideManager)localObject).elapsed = 0;
            m = 1;
          }
        }
        else
        {
          ((GuideManager)localObject).game.scene.moveActorBy(0, 3, 20);
          ((GuideManager)localObject).actionDone = false;
          m = 2;
          ((GuideManager)localObject).elapsed = 0;
        }
        break;
      case 1: 
        if (!((GuideManager)localObject).actionDone)
        {
          if ((InputState.wasKeyPressed(132096)) || (GameScene.refreshData().isTouchInRect(localPlayerCharacter.getScreenX() + localPlayerCharacter.getWidth() / 2, localPlayerCharacter.getScreenY() - localPlayerCharacter.getHeight() / 2, 240 - (localPlayerCharacter.getScreenX() + localPlayerCharacter.getWidth() / 2), 320 - (localPlayerCharacter.getScreenY() - localPlayerCharacter.getHeight() / 2))))
          {
            ((GuideManager)localObject).actionDone = true;
          }
          else if ((InputState.wasKeyPressed(-1)) || (((GuideManager)localObject).isScreenTapped()))
          {
            ((GuideManager)localObject).elapsed = 0;
            m = 1;
          }
        }
        else
        {
          ((GuideManager)localObject).game.scene.moveActorBy(0, 4, 20);
          ((GuideManager)localObject).actionDone = false;
          m = 2;
          ((GuideManager)localObject).elapsed = 0;
        }
        break;
      case 2: 
        if (!((GuideManager)localObject).actionDone)
        {
          if (localPlayerCharacter.getDirection() == 2) {
            ((GuideManager)localObject).actionDone = true;
          }
          if ((!InputState.wasKeyPressed(16448)) && (!InputState.wasKeyPressed(32)) && (!InputState.wasKeyPressed(128)) && (!GameScene.refreshData().isHeldInRect(0, 0, 240, localPlayerCharacter.getScreenY() - localPlayerCharacter.getHeight() / 2)) && ((InputState.wasKeyPressed(-1)) || (((GuideManager)localObject).isScreenTapped())))
          {
            ((GuideManager)localObject).elapsed = 0;
            m = 1;
          }
        }
        else if (!localPlayerCharacter.inJump)
        {
          m = 2;
          ((GuideManager)localObject).elapsed = 0;
          ((GuideManager)localObject).actionDone = false;
        }
        break;
      case 3: 
        if (!((GuideManager)localObject).actionDone)
        {
          if (localPlayerCharacter.getDirection() == 3) {
            ((GuideManager)localObject).actionDone = true;
          }
          if ((!InputState.wasKeyPressed(16448)) && (!GameScene.refreshData().isHeldInRect(localPlayerCharacter.getScreenX() - localPlayerCharacter.getWidth() / 2, 0, localPlayerCharacter.getWidth(), localPlayerCharacter.getScreenY() - localPlayerCharacter.getHeight() / 2)) && ((InputState.wasKeyPressed(-1)) || (((GuideManager)localObject).isScreenTapped())))
          {
            ((GuideManager)localObject).elapsed = 0;
            m = 1;
          }
        }
        else if (!localPlayerCharacter.inJump)
        {
          m = 2;
          ((GuideManager)localObject).elapsed = 0;
          ((GuideManager)localObject).actionDone = false;
        }
        break;
      case 4: 
        if (!((GuideManager)localObject).actionDone)
        {
          if (localPlayerCharacter.getDirection() == 13) {
            ((GuideManager)localObject).actionDone = true;
          }
          if ((!InputState.wasKeyPressed(262656)) && (!GameScene.refreshData().isTouchInRect(localPlayerCharacter.getScreenX() - localPlayerCharacter.getWidth() / 2, localPlayerCharacter.getScreenY() - localPlayerCharacter.getHeight() / 2, localPlayerCharacter.getWidth(), localPlayerCharacter.getHeight())) && ((InputState.wasKeyPressed(-1)) || (((GuideManager)localObject).isScreenTapped())))
          {
            ((GuideManager)localObject).elapsed = 0;
            m = 1;
          }
        }
        else if (localPlayerCharacter.getDirection() != 13)
        {
          m = 2;
          ((GuideManager)localObject).elapsed = 0;
          ((GuideManager)localObject).actionDone = false;
        }
        break;
      case 5: 
        if (!((GuideManager)localObject).actionDone)
        {
          if (localPlayerCharacter.getDirection() == 17) {
            ((GuideManager)localObject).actionDone = true;
          }
          if ((!InputState.wasKeyPressed(262656)) && (!GameScene.refreshData().isTouchInRect(localPlayerCharacter.getScreenX() - localPlayerCharacter.getWidth() / 2, localPlayerCharacter.getScreenY() - localPlayerCharacter.getHeight() / 2, localPlayerCharacter.getWidth(), localPlayerCharacter.getHeight())) && ((InputState.wasKeyPressed(-1)) || (((GuideManager)localObject).isScreenTapped())))
          {
            ((GuideManager)localObject).elapsed = 0;
            m = 1;
          }
        }
        else if (localPlayerCharacter.getDirection() != 17)
        {
          m = 2;
          ((GuideManager)localObject).elapsed = 0;
          ((GuideManager)localObject).actionDone = false;
        }
        break;
      case 6: 
        if (GameScene.refreshData().getGameMenu().getState() == 1)
        {
          m = 2;
          ((GuideManager)localObject).elapsed = 0;
          ((GuideManager)localObject).actionDone = false;
        }
        else if ((GameScene.refreshData().getGameMenu().getState() != -1) || (InputState.wasKeyPressed(2)))
        {
          ((GuideManager)localObject).elapsed = 0;
          m = 1;
          GameScene.refreshData().getGameMenu().setState((byte)-1);
        }
        break;
      case 7: 
        if ((!InputState.wasKeyPressed(262656)) && (!((GuideManager)localObject).isLeftButtonTapped()) && (!GameScene.refreshData().isTouchInRect(localPlayerCharacter.getScreenX() - localPlayerCharacter.getWidth() / 2, localPlayerCharacter.getScreenY() - localPlayerCharacter.getHeight() / 2, localPlayerCharacter.getWidth(), localPlayerCharacter.getHeight())))
        {
          if ((InputState.wasKeyPressed(-1)) || (((GuideManager)localObject).isScreenTapped()))
          {
            ((GuideManager)localObject).elapsed = 0;
            m = 1;
          }
        }
        else
        {
          m = 2;
          ((GuideManager)localObject).elapsed = 0;
          ((GuideManager)localObject).actionDone = false;
        }
        break;
      case 8: 
        if (GameScene.refreshData().getHero().getShortcut(0) != null)
        {
          m = 2;
          ((GuideManager)localObject).elapsed = 0;
          ((GuideManager)localObject).actionDone = false;
        }
        else if ((GameScene.refreshData().getGameMenu().getState() != 1) || (InputState.wasKeyPressed(2)) || (((GuideManager)localObject).isRightButtonTapped()) || (GameScene.refreshData().getGameMenu().actionOpen))
        {
          GameScene.refreshData().getGameMenu().actionOpen = false;
          ((GuideManager)localObject).elapsed = 0;
          m = 1;
          GameScene.refreshData().getGameMenu().setState((byte)1);
        }
        break;
      case 9: 
        if ((!InputState.isKeyDown(2048)) && (!PlayerCharacter.isSlotTapped(0)) && (!localPlayerCharacter.casting))
        {
          if ((InputState.wasKeyPressed(-1)) || ((((GuideManager)localObject).isScreenTapped()) && (!PlayerCharacter.isSlotTapped(0)) && (!GameScene.refreshData().isTouchInRect(localPlayerCharacter.getScreenX() - localPlayerCharacter.getWidth() / 2, localPlayerCharacter.getScreenY() - localPlayerCharacter.getHeight() / 2, localPlayerCharacter.getWidth(), localPlayerCharacter.getHeight()))))
          {
            ((GuideManager)localObject).elapsed = 0;
            m = 1;
          }
        }
        else
        {
          ((GuideManager)localObject).elapsed += j;
          if (((GuideManager)localObject).elapsed >= 100)
          {
            m = 2;
            ((GuideManager)localObject).elapsed = 0;
          }
        }
        break;
      case 10: 
        if (GameScene.refreshData().getGameMenu().getState() == 2)
        {
          m = 2;
          ((GuideManager)localObject).elapsed = 0;
          ((GuideManager)localObject).actionDone = false;
        }
        else if ((GameScene.refreshData().getGameMenu().getState() != -1) || (InputState.wasKeyPressed(2)) || (((GuideManager)localObject).isRightButtonTapped()))
        {
          ((GuideManager)localObject).elapsed = 0;
          m = 1;
          GameScene.refreshData().getGameMenu().setState((byte)-1);
        }
        break;
      case 11: 
        if (GameScene.refreshData().getHero().getTreeSkill(0).getLevel() > 0)
        {
          m = 2;
          ((GuideManager)localObject).elapsed = 0;
          ((GuideManager)localObject).actionDone = false;
        }
        else if ((GameScene.refreshData().getGameMenu().getState() != 2) || (InputState.wasKeyPressed(2)) || (((GuideManager)localObject).isRightButtonTapped()) || ((InputState.wasKeyPressed(262656)) && ((GameScene.refreshData().getGameMenu().getSkillCol() != 1) || (GameScene.refreshData().getGameMenu().getSkillRow() != 1))) || ((((GuideManager)localObject).isScreenTapped()) && (!GameScene.refreshData().getGameMenu().isSkillHit(0))))
        {
          ((GuideManager)localObject).elapsed = 0;
          m = 1;
          GameScene.refreshData().getGameMenu().setState((byte)2);
          ((GuideManager)localObject).resetInput();
        }
        break;
      case 12: 
        if (GameScene.refreshData().getHero().getShortcut(2) != null)
        {
          m = 2;
          ((GuideManager)localObject).elapsed = 0;
          ((GuideManager)localObject).actionDone = false;
        }
        else if ((GameScene.refreshData().getGameMenu().getState() != 2) || (InputState.wasKeyPressed(2)) || (((GuideManager)localObject).isRightButtonTapped()))
        {
          GameScene.refreshData().getGameMenu().actionOpen = false;
          ((GuideManager)localObject).elapsed = 0;
          m = 1;
          GameScene.refreshData().getGameMenu().setState((byte)2);
        }
        break;
      case 13: 
        if (!((GuideManager)localObject).actionDone)
        {
          if ((InputState.wasKeyPressed(4)) || (PlayerCharacter.isSlotTapped(2)))
          {
            ((GuideManager)localObject).actionDone = true;
          }
          else if ((InputState.wasKeyPressed(-1)) || ((((GuideManager)localObject).isScreenTapped()) && (!GameScene.refreshData().isTouchInRect(localPlayerCharacter.getScreenX() - localPlayerCharacter.getWidth() / 2, localPlayerCharacter.getScreenY() - localPlayerCharacter.getHeight() / 2, localPlayerCharacter.getWidth(), localPlayerCharacter.getHeight()))))
          {
            ((GuideManager)localObject).elapsed = 0;
            m = 1;
          }
        }
        else
        {
          ((GuideManager)localObject).elapsed += j;
          if (((GuideManager)localObject).elapsed >= 1000)
          {
            ((GuideManager)localObject).actionDone = false;
            m = 2;
            ((GuideManager)localObject).elapsed = 0;
          }
        }
        break;
      case 14: 
        if (GameScene.refreshData().getShop().mode == 1)
        {
          m = 2;
          ((GuideManager)localObject).elapsed = 0;
          ((GuideManager)localObject).actionDone = false;
        }
        else if ((GameScene.refreshData().getShop().mode != 0) || (InputState.wasKeyPressed(2)) || (((GuideManager)localObject).isRightButtonTapped()))
        {
          ((GuideManager)localObject).elapsed = 0;
          m = 1;
          GameScene.refreshData().getShop().setMode((byte)0);
        }
        break;
      case 15: 
        if ((GameScene.refreshData().getShop().selectedItem != null) && (GameScene.refreshData().getShop().selectedItem.getTypeId() == 48))
        {
          m = 2;
          ((GuideManager)localObject).elapsed = 0;
          ((GuideManager)localObject).actionDone = false;
        }
        else if ((GameScene.refreshData().getShop().mode != 1) || (InputState.wasKeyPressed(2)) || (((GuideManager)localObject).isRightButtonTapped()))
        {
          ((GuideManager)localObject).elapsed = 0;
          m = 1;
          GameScene.refreshData().getShop().setMode((byte)1);
        }
        break;
      case 16: 
        if ((GameScene.refreshData().getShop().selectedItem != null) && (GameScene.refreshData().getShop().quantity == 2) && ((InputState.isKeyDown(262656)) || (((GuideManager)localObject).isLeftButtonTapped()) || (((GuideManager)localObject).isTouchInRect(64, 162, 40, 20))))
        {
          m = 2;
          ((GuideManager)localObject).elapsed = 0;
          ((GuideManager)localObject).actionDone = false;
        }
        else if ((((InputState.isKeyDown(262656)) || (((GuideManager)localObject).isLeftButtonTapped()) || (((GuideManager)localObject).isTouchInRect(64, 162, 40, 20))) && (GameScene.refreshData().getShop().quantity != 2)) || (InputState.wasKeyPressed(2)) || (((GuideManager)localObject).isRightButtonTapped()) || (((GuideManager)localObject).isTouchInRect(144, 162, 40, 20)))
        {
          ((GuideManager)localObject).elapsed = 0;
          m = 1;
          GameScene.refreshData().getShop().setMode((byte)2);
          ((GuideManager)localObject).resetInput();
        }
        break;
      case 17: 
        if ((GameScene.refreshData().getMergeScreen().getStones() != null) && (GameScene.refreshData().getMergeScreen().getStones() == GameScene.refreshData().getPendingEquip()))
        {
          m = 2;
          ((GuideManager)localObject).elapsed = 0;
          ((GuideManager)localObject).actionDone = false;
        }
        else if (((GameScene.refreshData().getMergeScreen().getState() != 0) && (GameScene.refreshData().getMergeScreen().getStones() != GameScene.refreshData().getPendingEquip())) || (InputState.wasKeyPressed(2)) || (((GuideManager)localObject).isRightButtonTapped()))
        {
          ((GuideManager)localObject).elapsed = 0;
          m = 1;
          GameScene.refreshData().getMergeScreen().setState((byte)0);
          ((GuideManager)localObject).resetInput();
        }
        break;
      case 18: 
        if (GameScene.refreshData().getMergeScreen().getState() == 2)
        {
          m = 2;
          ((GuideManager)localObject).elapsed = 0;
          ((GuideManager)localObject).actionDone = false;
          ((GuideManager)localObject).resetInput();
        }
        else if ((InputState.wasKeyPressed(2)) || (((GuideManager)localObject).isRightButtonTapped()))
        {
          ((GuideManager)localObject).elapsed = 0;
          m = 1;
          GameScene.refreshData().getMergeScreen().setState((byte)1);
          ((GuideManager)localObject).resetInput();
        }
        break;
      case 19: 
        if ((GameScene.refreshData().getMergeScreen().getSlotGem() != null) && (GameScene.refreshData().getMergeScreen().getSlotGem().getTypeId() == 54))
        {
          m = 2;
          ((GuideManager)localObject).elapsed = 0;
          ((GuideManager)localObject).actionDone = false;
        }
        else if ((InputState.wasKeyPressed(2)) || (((GuideManager)localObject).isRightButtonTapped()))
        {
          ((GuideManager)localObject).elapsed = 0;
          m = 1;
          GameScene.refreshData().getMergeScreen().setState((byte)2);
          ((GuideManager)localObject).resetInput();
        }
        break;
      }
      switch (m)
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
        if (i != 0)
        {
          this.previousScreen.paintLayer(this.graphics, j);
          Graphics localGraphics = this.graphics;
          localObject = this;
          if ((((GuideManager)localObject).imageIndex > 0) && (((GuideManager)localObject).imageIndex < ((GuideManager)localObject).numberImages.length))
          {
            ((GuideManager)localObject).bounceOffset = (-((GuideManager)localObject).bounceOffset);
            localGraphics.drawImage(((GuideManager)localObject).numberImages[((GuideManager)localObject).imageIndex], 120, 160 + ((GuideManager)localObject).bounceOffset, 3);
          }
          int n = OutlineText.font.stringWidth(((GuideManager)localObject).message);
          if (n > 240)
          {
            // text wider than the screen scrolls to the left
            ((GuideManager)localObject).scrollX -= 1;
            if (((GuideManager)localObject).scrollX < -n) {
              ((GuideManager)localObject).scrollX = 238;
            }
            localGraphics.setColor(0);
            localGraphics.fillRect(0, 40 - OutlineText.fontHeight - 2, 240, OutlineText.fontHeight + 2);
            localGraphics.setColor(16777215);
            localGraphics.drawString(((GuideManager)localObject).message, ((GuideManager)localObject).scrollX, 40 - OutlineText.fontHeight, 20);
          }
          else
          {
            localGraphics.setColor(0);
            localGraphics.fillRect(0, 40 - OutlineText.fontHeight - 2, 240, OutlineText.fontHeight + 2);
            localGraphics.setColor(16777215);
            localGraphics.drawString(((GuideManager)localObject).message, 0, 40 - OutlineText.fontHeight, 20);
          }
          localGraphics.setColor(0);
          localGraphics.fillRect(0, 40 - (OutlineText.fontHeight << 1) - 2, 240, OutlineText.fontHeight + 2);
          localGraphics.setColor(16777215);
          localGraphics.drawString("Ấn phím 0 để kết thúc chỉ dẫn!", 120, 40 - OutlineText.fontHeight, 33);
        }
        break;
      }
      endFrame();
    }
    resetInput();
    this.game.scene.stopHold();
  }
  
  public final void paint(Graphics paramGraphics)
  {
    this.previousScreen.paint(paramGraphics);
  }
  
  public final boolean runStep(Screen paramScreen, int paramInt, String paramString)
  {
    this.previousScreen = paramScreen;
    this.stage = paramInt;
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
    this.elapsed = 0;
    this.message = paramString;
    loop();
    return this.completed;
  }
}
