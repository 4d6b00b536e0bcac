package game.scene;

import app.splash.Screen;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameCanvas;
import main.InputState;
import main.PlayerCharacter;
import main.SaveStorage;
import main.Skill;
import main.SpriteBank;

import quest.Quest;

import sound2.MusicManager;

import entity.Equipment;
import entity.Inventory;
import entity.Item;
import entity.UsableItem;

import game.sprite2.FrameImage;
import game.sprite.LabelSprite;

import ui2.ItemList;
import ui2.MarqueeLabel;
import ui2.MessageBox;
import ui2.NumberDisplay;
import ui2.OutlineText;
import ui2.ProgressBar;
import ui2.ScrollList;
import ui2.UiDrawer;

import unnamed.Static;

public final class GameMenuScreen extends Screen {
  
	/**
	 * tabIndex 0..4 is the highlighted tab. Entering a tab other than 0 copies it into state.
	 */
	public byte tabIndex;
	public byte state = -1; // -1 tab bar, 1 bag, 2 skill tree, 3 quests, 4 system
  //player information
	private LabelSprite heroSprite;
	private ProgressBar[] slotBars;
	private Image[] slotIcons;
	private NumberDisplay[] slotLabels;	
	private MarqueeLabel hintBox;
	private ScrollList descBox;
  //label table
	private static String[] tabNames;	
	private FrameImage[] tabIcons;
	private static String[] attrNames;
	private FrameImage[] attrIcons;
	private FrameImage[] itemIcons;
	private FrameImage[] itemActionIcons;
	private FrameImage[] dropIcons;
	private FrameImage[] taskIcons;
	private Image gridImage;
	private NumberDisplay countLabel;
	private ItemList questList;
	private ItemList systemList;
  
	private String[] systemOptions = { "Xem bản đồ to", "Mở bản đồ bé",
			"Đọc luật chơi", "Bật âm thanh", "Về Menu chính" };
	private boolean running = true;
	private int gridColumns = 8;
	private byte subTab;
	byte cursorIndex;
	boolean hasCursor = false;
	public boolean actionOpen = false;
	private boolean subActionOpen = false;
	private byte actionIndex = 0;
	int quantity;
	private Image[] skillImages; //20 skillimages
	private Image arrowImage;
	private Image lockedImage;
	private int skillRow;
	private int skillCol;
	private int scrollY = 0;
	private byte questTab = 0;
	private byte questIndex = 0;
	private boolean questDetail;
	private byte questCount = 0;
	private byte systemIndex;
	private ScrollList skillDetailBox;
	private MessageBox messageBox;

	public GameMenuScreen(InputState input) {
		super(input);
	}
	
	public final void enter() {
		super.enter();
  
		heroSprite = new LabelSprite(
          (byte) 3,
				  false, (short) 0, (short) 0, (short) 0, 
          (short) 0, (short) 0, (short) 0);
  
		heroSprite.setSequence(
          SpriteBank.getCharacterSprite((byte) game.getScene().getHero().getStartFrame(), (byte) 0));
		heroSprite.play(0, true);
  
		slotBars = new ProgressBar[3];
		slotIcons = new Image[3];
		
    Image barBg;
  
		// If a load fails, the images after it stay null.
		try {
			barBg = Image.createImage("/GameUIRes/pro/probg.png");

			for (int index = 0; index < 3; index++) {
				slotIcons[index] = Image.createImage("/GameUIRes/pro/font"
						+ index + ".png");

				Image barFill = Image.createImage("/GameUIRes/pro/pro" + index
						+ ".png");

				// The bars stack 15 pixels apart and step 10 pixels further right each.
				slotBars[index] = new ProgressBar(120 + index * 10,
						88 + index * 15, barBg.getWidth(), 15);
				slotBars[index].setBackground(barBg, -1);
				slotBars[index].setFillImage(barFill);
			}

			gridImage = Image.createImage("/GameUIRes/grid.png");
		} catch (IOException e1) {
		}
  
		// slotLabels: 0 level, 1–6 the values drawn on tab 0 (6 is skill points), 7 gold, 8
		// health, 9 max points, as filled by refreshData. Indices 0 and 7 use digit set 2; 8 and 9
		// use set 1.
		slotLabels = new NumberDisplay[10];
		
		for (int index = 0; index < slotLabels.length; index++) {
			slotLabels[index] = new NumberDisplay(0, 0, 0, 0);
			slotLabels[index].setDigitImage(UiDrawer.getNumImage(0), (byte) 5);
		}
		
		slotLabels[0].setDigitImage(UiDrawer.getNumImage(2), (byte) 6);
		slotLabels[7].setDigitImage(UiDrawer.getNumImage(2), (byte) 6);
		slotLabels[8].setDigitImage(UiDrawer.getNumImage(1), (byte) 5);
		slotLabels[9].setDigitImage(UiDrawer.getNumImage(1), (byte) 5);
		
		hintBox = new MarqueeLabel(44, 224, 151, OutlineText.fontHeight);
		
		hintBox.setBackground(null, -1);
		// enter needs tabNames and attrNames, which cinitclone sets. After clears() they are null.
		tabIcons = new FrameImage[tabNames.length];
  
		for (int index = 0; index < tabIcons.length; index++) {
			tabIcons[index] = UiDrawer.findLabel(tabNames[index]);
		}
		
    UiDrawer.findLabel("黄帝");
		attrIcons = new FrameImage[attrNames.length];
		
		for (int index = 0; index < attrIcons.length; index++) {
			attrIcons[index] = UiDrawer.findLabel(attrNames[index]);
		}
		itemIcons = new FrameImage[3];
		itemIcons[0] = UiDrawer.findLabel("道具");
		itemIcons[1] = UiDrawer.findLabel("装备");
		itemIcons[2] = UiDrawer.findLabel("特殊");
		
    itemActionIcons = new FrameImage[2];
		itemActionIcons[0] = UiDrawer.findLabel("使用");
		itemActionIcons[1] = UiDrawer.findLabel("销毁");
		
    showStatusText();
		refreshData();
		dropIcons = new FrameImage[2];
		dropIcons[0] = UiDrawer.findLabel("销毁");
		dropIcons[1] = UiDrawer.findLabel("取消");
		
    taskIcons = new FrameImage[2];
		taskIcons[0] = UiDrawer.findLabel("主线任务");
		taskIcons[1] = UiDrawer.findLabel("支线任务");
		countLabel = new NumberDisplay(0, 0, 0, 0);
		countLabel.setDigitImage(UiDrawer.getNumImage(1), (byte) 5);
		
		descBox = new ScrollList(50, 202, 140, 35);
		descBox.setAlign(4, 16);
		descBox.setText("");
		descBox.setFormat((byte) (140 / OutlineText.charWidth),
				OutlineText.fontHeight);
  
		skillDetailBox = new ScrollList(50, 180, 140, OutlineText.fontHeight << 1);
		skillDetailBox.setAlign(4, 16);
		skillDetailBox.setText("");
		skillDetailBox.setFormat((byte) (140 / OutlineText.charWidth),
      OutlineText.fontHeight);
		
    questList = new ItemList(46, 116, 138, 82);
		questList.setLayout((byte) 3);
		questList.setStyle((byte) 3, 16777215, false);
		questList.select((byte) 0);
		questList.setEntries(game.getScene().getHero().getQuests());
		systemList = new ItemList(60, 112, 120, 140);
		systemList.setLayout((byte) 5);
		systemList.setStyle((byte) 5, 16777215, false);
		systemList.select((byte) 0);
		systemList.setTextItems(systemOptions);
		
    initSkillImages();
		messageBox = new MessageBox(40, 100, 160, 80);
	}
  
	/**
	 * exit releases everything enter creates, so the next enter starts from scratch.
	 */
	public final void exit() {
		super.exit();
		heroSprite.release();
		heroSprite = null;
  
		int index;
		
    for (index = 0; index < 3; index++) {
			slotIcons[index] = null;
			slotBars[index].release();
			slotBars[index] = null;
		}
		slotIcons = null;
		slotBars = null;
  
		for (index = 0; index < slotLabels.length; index++) {
			slotLabels[index].release();
			slotLabels[index] = null;
		}
		slotLabels = null;
		hintBox.release();
		hintBox = null;
		
    for (index = 0; index < tabIcons.length; index++) {
			tabIcons[index] = null;
		}
		tabIcons = null;
		
    for (index = 0; index < attrIcons.length; index++) {
			attrIcons[index] = null;
		}
		attrIcons = null;
		
    for (index = 0; index < itemIcons.length; index++) {
			itemIcons[index] = null;
		}
		itemIcons = null;
		
    for (index = 0; index < itemActionIcons.length; index++) {
			itemActionIcons[index] = null;
		}
		itemActionIcons = null;
		
    for (index = 0; index < dropIcons.length; index++) {
			dropIcons[index] = null;
		}
  
		dropIcons = null;
  
		for (index = 0; index < taskIcons.length; index++) {
			taskIcons[index] = null;
		}
		taskIcons = null;
		
    countLabel.release();
		countLabel = null;
		gridImage = null;
		descBox.release();
		descBox = null;
		questList.release();
		questList = null;
		systemList.release();
		systemList = null;
		skillDetailBox.release();
		skillDetailBox = null;
  
		for (index = 0; index < skillImages.length; index++) {
			skillImages[index] = null;
		}
		skillImages = null;
		arrowImage = null;
		lockedImage = null;
		messageBox.release();
		messageBox = null;
	}
  
	/**
	 * Each time the menu opens it starts on the tab bar, on the first tab, with no bag cursor.
	 */
	public final void loop() {
		running = true;
		state = -1;
		tabIndex = 0;
		subTab = 0;
		hasCursor = false;
		subTab = 0;
		cursorIndex = 0;
		hasCursor = false;
		actionOpen = false;
		actionIndex = 0;
		systemIndex = 0;
		
    refreshSystemMenu();
		systemList.setHighlighted(false);
		
		GameCanvas.
        instance.
          resetTimer();

		refreshData();
		
    setHint("");
		// Each frame runs game.endFrame first, then input and drawing in paintLayer.
		while (running) {
			int frame = beginFrame();
			game.endFrame();
			paintLayer(graphics, frame);
			endFrame();
		}
		
    resetInput();
	}
	
  // handles keys and touches for the current state, then draws the menu
	public final void paintLayer(Graphics graphics, int frame) {
		//Update menu choose state
		int x = 43;
		// tabIcons holds the 5 normal tab labels followed by their 5 selected versions, so half
		// its length is the tab count. Tab 2 is 46 pixels wide, the others 26, with a 1-pixel gap.
		// These touch checks run in every state.
		for (int row = 0; row < tabIcons.length / 2; row++) {
			int width;
			
      if (row == 2) {
				width = 46;
			} else {
				width = 26;
			}
      
			if (isTouchInRect(x, 64, width, 20)) {
				tabIndex = (byte) row;
        
				activateTab();
			}			
      
      x += width + 1;
		}
  
    handled: switch (state) {
      case -1:
        if (InputState.wasKeyPressed(262657)
            || isLeftButtonTapped()) {
          activateTab();
          break handled;
        }
      
        if (InputState.wasKeyPressed(2) 
            || isRightButtonTapped()) {
          running = false;
          break handled;
        }
      
        if (InputState.wasKeyPressed(65792)) {
          tabIndex--;
          
          if (tabIndex < 0) {
            tabIndex = 4;
          }
          
          // Tab 1 starts with an empty hint. Every other tab shows the hero's status text.
          if (tabIndex == 1) {
            setHint("");
            break handled;
          }
          
          showStatusText();
          break handled;
        }
      
        if (InputState.wasKeyPressed(132096)) {
          tabIndex++;
          
          if (tabIndex > 4) {
            tabIndex = 0;
          }
          
          if (tabIndex == 1) {
            setHint("");
          } else {
            showStatusText();
          }
        }
        break;

      //Item panel
      case 1:
        if (hasCursor) {
          //action selection
          if (!actionOpen) {
            Item selItem;
          
            if (InputState.wasKeyPressed(262657) 
                || isLeftButtonTapped()) {
              // The action box opens only on an occupied cell.
              if (getItemAt(cursorIndex) != null) {
                actionOpen = true;
              }
              break handled;
            } 
            
            //shortcut
            if (InputState.wasKeyPressed(2048) 
                || PlayerCharacter.isSlotTapped(0)) {
              // Only a UsableItem can be bound, and only after the player confirms. This key binds
              // item slot 0, the next one slot 1.
              selItem = getItemAt(cursorIndex);
              
              //check if usable
              if (selItem != null 
                  && (selItem instanceof UsableItem)) {
                UsableItem usable = (UsableItem) selItem;
                
                if (confirm("Liệu " + selItem.getTitle() 
                  + "Phím tắt thiết lập là phím 7?")) {
                  game.getScene().getHero().setItemShortcut(usable, 0);
                }
              }
              break handled;
            }
          
            if (InputState.wasKeyPressed(8192) 
                || PlayerCharacter.isSlotTapped(1)) {
              selItem = getItemAt(cursorIndex);
              
              //check if usable
              if (selItem != null 
                  && (selItem instanceof UsableItem)) {
                UsableItem usable = (UsableItem) selItem;
                
                if (confirm("Liệu " + selItem.getTitle() 
                    + "Phím tắt thiết lập là phím 9?")) {
                  game.getScene().getHero().setItemShortcut(usable, 1);
                }
              }
              break handled;
            }
          
            if (InputState.wasKeyPressed(2) 
                || isRightButtonTapped()) {
              hasCursor = false;
              setHint("");
              showEquipInfo();
              break handled;
            } 
            
            moveCursorGrid();
            break handled;
          }
          
          if (subActionOpen) {
            if (InputState.wasKeyPressed(262657) 
                || isLeftButtonTapped() 
                || isTouchInRect(64, 162, 40, 20)) {
              Item selItem = getItemAt(cursorIndex);
              
              // With quantity 0 the confirm does nothing and the quantity box stays open.
              if (quantity > 0) {
                if (selItem.isDisposable()) {
                  removeSelected();
                  subActionOpen = false;
                  quantity = 0;
                  actionOpen = false;
                  showMessage("Tiêu diệt thành công!");
                } else {
                  subActionOpen = false;
                  quantity = 0;
                  actionOpen = false;
                  showMessage("Vật này không thể tiêu hủy!");
                }
              }
              break handled;
            } 
            
            if (!InputState.wasKeyPressed(2) 
                && !isRightButtonTapped() 
                && !isTouchInRect(144, 162, 40, 20)) {
              adjustQuantity();
              break handled;
            }
          
            // Cancelling closes only the quantity box. actionOpen stays set, so the action box
            // shows again.
            subActionOpen = false;
            quantity = 0;
          } else {
            if (InputState.wasKeyPressed(262657) 
                || isLeftButtonTapped()) {
              Item selItem = getItemAt(cursorIndex);
              
              if (selItem != null) {
                if (actionIndex == 0) {
                  useSelected();
                } else {
                  subActionOpen = true;
                }
              }
              break handled;
            }
          
            if (InputState.wasKeyPressed(2) 
                || isRightButtonTapped()) {
              actionOpen = false;
              break handled;
            }
            
            if (InputState.wasKeyPressed(16448)) {
              actionIndex--;
              
              if (actionIndex < 0) {
                actionIndex = 1;
              }
              break handled;
            }
          
            if (InputState.wasKeyPressed(36864)) {
              actionIndex++;
              
              if (actionIndex > 1) {
                actionIndex = 0;
              }
              break handled;
            }
          }
          break handled;
        }
      
        if (InputState.wasKeyPressed(262657) 
            || isLeftButtonTapped()) {
          hasCursor = true;
          cursorIndex = 0;
          showSelectedInfo();
          break handled;
        }
      
        if (InputState.wasKeyPressed(2) 
            || isRightButtonTapped()) {
          state = -1;
          setHint("");
          break handled;
        } 
        
        moveTab();
        break;

      //Skill command panel
      case 2:
        handleSkillInput();
        break;

      //Task panel
      case 3:
        handleQuestInput();
        break;

      //setting panel
      case 4:
        running = handleSystemInput();
        break;

      default:
        break;
    }
  
		// A handler may have cleared running this frame. In that case nothing is drawn.
		if (running) {
			drawScreen(graphics, frame);
		}
	}
	
  //active tab
	private void activateTab() {
		// Tab 0 only shows the attribute panel. state stays -1, so the tab bar keeps handling
		// keys.
		if (tabIndex != 0) {
			state = tabIndex;
			setState(tabIndex);
			updateQuestCount();
		}
		
    if (state == 2) {
			showSkillDetail();
		}
  
		if (state == 4) {
			refreshSystemMenu();
			systemList.setHighlighted(true);
		}
	}
	
	public final void paint(Graphics graphics) {
		drawScreen(graphics, 0);
	}
	
	private void drawScreen(Graphics graphics, int frame) {
		game.getScene().paintWorld();
		game.getScene().paintHud(frame);
		
    UiDrawer.drawFramedBox(graphics, 32, 56, 176, 208, (byte) 0);
		int left = 32;
		left += 11;
    
		graphics.setColor(133913);
		graphics.fillRect(40, 63, 160, 20);
		
		// unselected tabs; the selected tab is drawn on top afterwards
		for (int i = 0; i < tabIcons.length / 2; i++) {
      boolean isSelected = false;
    
			if (i == tabIndex) {
				isSelected = true;
			}
    
			int width;
			if (i == 2) {
				width = 46; 
			} else {
  		  width = 26;
      }		
      
			if (i != tabIndex) {
				UiDrawer.drawLabelInBox(graphics, (byte) 1, (byte) 1, 
            width,
            left,  
            64, 
            isSelected, 
            tabIcons[i + (isSelected ? 5 : 0)], 
            1);
			}
			
			left += width + 1;
		}
  
		int selWidth = 26;
		// After the loop left is 198 (43, plus four 27-pixel steps, plus the 47-pixel wide tab).
		// Subtracting 27 * 5 + 20 = 155 brings it back to the bar start at 43. Tabs after index 2
		// then add the extra 20 pixels of the wide tab, so tab 3 lands at 43 + 81 + 20 = 144.
		int selLeft = left - (27 * tabIcons.length / 2 + 20);
    
    if (tabIndex > 2) {
			selLeft = selLeft + 27 * tabIndex + 20;
		} else {
			selLeft = selLeft + 27 * tabIndex;
		}
    
		if (tabIndex == 2) {
			selWidth = 46;
		}
    
		UiDrawer.drawLabelInBox(
        graphics,
        (byte) 1, 
        (byte) 1, 
        selWidth,
        selLeft, 
        64, 
        true, 
        tabIcons[tabIndex + 5],
        1);
		
      switch (tabIndex) {
        case 0: //attribute 
          tickHeroSprite(frame);
          
          drawPlayerPanel(graphics, 64, 112);
          drawStatusBars(graphics);

          graphics.setClip(0, 0, 240, 320);

          for (int index = 0; index < 3; index++) {
            for (int index2 = 0; index2 < 2; index2++) {
              // Attribute boxes form a 3 x 2 grid. Icon and label index is row * 2 + column + 1,
              // giving 1 to 6. Each value is right-aligned in its 72-pixel box with a 3-pixel
              // margin.
              int x1 = 43 + index2 * 82;
              int y = 158 + index * 23;
              UiDrawer.drawLabelInBox(graphics,
                  (byte) 0,
                  (byte) 0,
                  72,
                  x1,
                  y,
                  false,
                  attrIcons[(index << 1) + index2 + 1],
                  4);

              int x2 = x1 + 72 - slotLabels[
                (index << 1) + index2 + 1].getWidth() - 3;
              
              slotLabels[(index << 1) + index2 + 1].paintAt(
                  graphics, x2, y + 3);
              graphics.setClip(0, 0, 240, 320);
            }
          }

          scrollHint(frame);
          drawHint(graphics);
          drawMoney(graphics);
          break;
          
        case 1://item panel

          tickHeroSprite(frame);
  
          drawPlayerPanel(graphics, 64, 112);
          drawStatusBars(graphics);
  
          scrollHint(frame);
          drawHint(graphics);
          drawMoney(graphics);
          drawItemsPanel(graphics, true, 0);
          break;
          
        case 2: {//skill command panel
          int offsetY = 0;
     			
          // Once the cursor is past row 5, the tree shifts up 30 pixels per extra row. Row 7 gives
          // -60, which keeps the cursor inside the 143-pixel clip.
          if (skillRow > 5) {
            offsetY = -(skillRow - 5) * 30;
          }
          
          graphics.setClip(52, 91, 156, 143);
          Skill[] skillArray = game.getScene().getHero().getSkillTree();
          
          for (int i = 0; i < skillArray.length; i++) {
            // Cost is the column and tier is the row, in 20 x 30 cells starting at (52, 91). Cost
            // 3, tier 2 is drawn at (92, 121).
            int skillX = 52 + (skillArray[i].getCost() - 1) * 20;
            int skillY = 91 + (skillArray[i].getTier() - 1) * 30 + offsetY + scrollY;
     				
            // Only skills whose top edge lies in the clip band 91..233 are drawn.
            if (skillY >= 91 && skillY < 234) {
              graphics.drawImage(skillImages[i], skillX, skillY, 0);
              
              if (!skillArray[i].meetsRequirements()) {
                graphics.drawImage(lockedImage, skillX + 1, skillY + 1, 0);
              }
              
              UiDrawer.drawCountSprite(graphics, skillX + 12, skillY + 10, skillArray[i].getLevel(), 1);
              graphics.setClip(52, 91, 156, 143);
              graphics.setColor(13161148);
              drawSkillLinks(graphics, skillArray[i], 52, 91, 20, 30, offsetY + scrollY);
            }
     			
            if (skillX <= 208 && skillY <= 234 && skillX >= 52 && skillY >= 91
                && isTouchInRect(skillX, skillY, 20, 30)) {
              // A first tap only moves the cursor to a skill. Tapping the skill already under the
              // cursor learns it.
              if (state == 2 && getSkillAt(skillRow, skillCol) == skillArray[i]) {
                learnSkill();
              }
     							
              state = 2;
              skillRow = skillArray[i].getTier();
              skillCol = skillArray[i].getCost();
              showSkillDetail();
            }
          }
          
          if (state == 2) {
            graphics.setColor(7011071);
            // Two nested rectangles give a 2-pixel frame around the selected skill icon.
            graphics.drawRect(52 + (skillCol - 1) * 20, 
                                       91 + (skillRow - 1) * 30 + offsetY + scrollY, 17, 17);
            graphics.drawRect(52 + (skillCol - 1) * 20 - 1, 
                                       91 + (skillRow - 1) * 30 + offsetY - 1 + scrollY, 19, 19);
            drawSkillLinks(graphics, getSkillAt(skillRow, skillCol), 52, 91, 20, 30, offsetY + scrollY);
          }
       		
          graphics.setClip(0, 0, 240, 320);
          UiDrawer.drawLabelInBox(graphics, (byte) 0, (byte) 0, 72, 126, 239, false, attrIcons[6], 4);
          slotLabels[6].paintAt(graphics, 198 - slotLabels[6].getWidth() - 3, 242);
     			
          if (state == 2) {
            UiDrawer.drawFramedBox(graphics, skillDetailBox.getLeft() - 10, skillDetailBox.getTop() - 10, skillDetailBox.getWidth() + 20, skillDetailBox.getHeight() + 20, (byte) 1);
            skillDetailBox.scrollUp();
            skillDetailBox.paint(graphics);
          }
          break;
        }

        case 3: {
          //task panel
          UiDrawer.drawMainMenuFrame(graphics);
  
          for (int i = 0; i < 2; i++) {
            boolean isSelected = false;
            
            if (questTab == i 
                && state == 3) {
              isSelected = true;
            }
            
            if (!isSelected) {
              UiDrawer.drawLabelInBox(graphics, (byte) 1, (byte) 0, 58, 61 + i * 60, 92, false, taskIcons[i], 1);
            }
            
            if (isTouchInRect(61 + i * 60, 92, 57, 14)) {
              questTab = (byte) i;
              state = 3;
              updateQuestCount();
              UiDrawer.resetScroll();
            }
          }
          
          if (state == 3) {
            UiDrawer.drawLabelInBox(graphics, (byte) 1, (byte) 0, 58, 61 + 60 * questTab, 92, true, taskIcons[questTab], 1);
          }
          
          UiDrawer.drawScrollBar(graphics, 184, 112, 82, questIndex, questCount);
          String status = "";
          
          if (questTab == 0) {
            Quest quest;
            String title;
            
            if ((quest = game.getScene().getHero().getMainQuest()) != null) {
              title = quest.getTitle();
              
              if (quest.getState() == 1) {
                status = "Đang Tiến hành";
              } else if (quest.getState() == 2) {
                status = "Đã hoàn thành";
              }
            } else {
              title = "";
            }
            
            UiDrawer.drawLabelRow(graphics, (byte) 1, (byte) 0, 137, 46, 116, questDetail, title, status, 16777215
            );
          } else {
            if (questDetail) {
              questList.select(questIndex);
              questList.setHighlighted(true);
            } else {
              questList.setHighlighted(false);
            }
            
            questList.paint(graphics);
          }
          
          if (questDetail) {
            descBox.paint(graphics);
          }
          
          graphics.setClip(0, 0, 240, 320);
          drawMoney(graphics);
          break;
        }
          
        case 4://setting panel
          systemList.paint(graphics);
          break;

        default:
          break;
      }
  
		UiDrawer.drawActionButtons(graphics, 1, 320, 238,
				UiDrawer.actionLabels);
	}
	
	public final void refreshData() {
		PlayerCharacter player = game.getScene().getHero();
		slotBars[0].setTotal(player.getMaxHealthValue());
		slotBars[0].setProgress(player.getHealthValue());
		slotBars[1].setTotal(player.getMaxPointsValue());
		slotBars[1].setProgress(player.getPointsValue());
		slotBars[2].setTotal(player.getExpThreshold());
		slotBars[2].setProgress(player.getExperience());
		slotLabels[0].setValue(player.getLevel());
		slotLabels[1].setValue(player.getPowerValue());
		slotLabels[2].setValue(player.getSkillValue());
		slotLabels[3].setValue(player.getResistanceValue());
		slotLabels[4].setValue(player.getLuck());
		slotLabels[5].setValue(player.getReputation());
		slotLabels[6].setValue(player.getSkillPoints());
		slotLabels[7].setValue(player.getGold());
		slotLabels[8].setValue(player.getHealthValue());
		slotLabels[9].setValue(player.getMaxPointsValue());
	}
	
	private void drawPlayerPanel(Graphics graphics, int x, int y) {
		game.getScene().getHero().getSequence()
				.getFrame(heroSprite.getAnimIndex(), heroSprite.getFrameNo())
				.paint(graphics, 64, 144, (byte) 2);
		heroSprite.paint(graphics, 64, 144);
	}
  
	public final void tickHeroSprite(int ticks) {
		heroSprite.tick(ticks);
	}
  
	private void showStatusText() {
		setHint(game.getScene().getHero().toString());
	}
  
	private void drawStatusBars(Graphics graphics) {
		for (int index = 0; index < 3; index++) {
			slotBars[index].paint(graphics);
			graphics.drawImage(slotIcons[index],
					slotBars[index].getLeft() + 2, slotBars[index].getTop(), 24);
		}
  
     byte b1 = 0;
		int x = 130;
		int y = 132;
		attrIcons[0].paint(graphics, x, y, b1);
		int x1 = x + attrIcons[0].getWidth() + 1;
		slotLabels[0].paintAt(graphics, x1 + 1, 135);
	}
  
	public final void setHint(String s) {
		hintBox.setText(s);
	}
  
	public final void drawHint(Graphics graphics) {
		graphics.setClip(0, 0, 240, 320);
		hintBox.paint(graphics);
	}
  
	public final void scrollHint(int ticks) {
		hintBox.scroll(ticks);
	}
  
	public final void drawMoney(Graphics graphics) {
     byte b1 = 0;
		int x = 115;
		int y = 244;
		int x1 = 120;
		int y1 = 247;
		// Gold is re-read on every draw, so it is current even without a refreshData call.
		slotLabels[7].setValue(GameScene.refreshData().getHero().getGold());
		graphics.setClip(0, 0, 240, 320);
		attrIcons[7].paint(graphics, x - attrIcons[7].getWidth(), y, b1);
		slotLabels[7].paintAt(graphics, x1, y1);
	}
  
	public final void drawItemsPanel(Graphics graphics, boolean withTabs, int mode) {
		graphics.setClip(0, 0, 240, 320);
		int left = 69;
    
		if (withTabs) {
			for (int index = 0; index < 3; index++) {
				boolean isSelected = false;
        
				if (subTab == index && state == 1) {
					isSelected = true;
				}
        
				if (!isSelected) {
					UiDrawer.drawLabelInBox(graphics, (byte) 1, (byte) 0, 33,
							left, 152, isSelected, itemIcons[index], 1);
				}
        
				// Sub-tab touches are ignored while the action box is open. In mode 1 they are
				// accepted only when the shop mode is 6.
				if (!actionOpen
						&& (mode == 0 || (mode == 1 && GameScene.refreshData()
								.getShop().mode == 6))) {
					if (isTouchInRect(left, 152, 33, 18)) {
						subTab = (byte) index;
					}
				}
        
				left += 34;
			}
      
			if (state == 1) {
				// left is 171 after the loop, so left - 102 returns to 69, the first sub tab.
				UiDrawer.drawLabelInBox(graphics, (byte) 1, (byte) 0, 33,
						left - 102 + subTab * 34, 152, true, itemIcons[subTab],
						1);
			}
		}
  
		// The bag is a fixed 24 cells, so with 8 columns it has 3 rows. moveCursorGrid wraps on
		// the same 24.
		int rows = 24 / gridColumns;
		int width = gridImage.getWidth() + 1;
		int height = gridImage.getHeight() + 1;
		// This centres the grid on the 240-pixel screen. Each cell is the grid image plus a
		// 1-pixel gap.
		int centerX = (240 - width * gridColumns) / 2;
		int halfWidth = gridImage.getWidth() / 2 + 1;
		int halfHeight = gridImage.getHeight() / 2 + 1;
		
    for (int row = 0; row < rows; row++) {
			for (int col = 0; col < gridColumns; col++) {
				graphics.drawImage(gridImage, centerX + col * width, 172 + row
						* height, 20);
        
				int cellIndex = row * gridColumns + col;
				graphics.setClip(0, 0, 240, 320);
  
				// In mode 3 the cursor frame is drawn only while the merge screen is in state 2.
				if (hasCursor && cursorIndex == cellIndex
						&& (mode == 3 && GameScene.refreshData().getMergeScreen().getState() == 2 || mode != 3)) {
					graphics.setColor(16777215);
					graphics.drawRect(centerX + col * width, 172 + row * height,
							width - 2, height - 2);
				}
        
				Item item = getItemAt(cellIndex);
        
				if (item != null) {
					graphics.setClip(0, 0, 240, 320);
					item.paint(graphics, centerX + col * width + halfWidth, 172 + row
							* height + halfHeight);
          
					int quantity = getItemQuantity(cellIndex);
          
					countLabel.setValue(quantity);
					countLabel.paintAt(graphics, centerX + col * width + width
							- countLabel.getWidth() - 2, 172 + row * height
							+ height - countLabel.getHeight() - 2);
				}
        
				// A first touch moves the cursor. A second touch on the same cell triggers the
				// mode's action: open actions, sell, pick or fuse.
				if (!actionOpen
						&& isTouchInRect(centerX + col * width, 172 + row * height,
								width - 2, height - 2)) {
					if (mode == 0) {
						if (hasCursor) {
							if (cursorIndex == cellIndex) {
								Item selItem = getItemAt(cursorIndex);
        
								if (selItem != null) {
									actionOpen = true;
								}
							} else {
								actionOpen = false;
							}
						}
          
						hasCursor = true;
						cursorIndex = (byte) cellIndex;
					} else if (mode == 1) {
						if (hasCursor && cursorIndex == cellIndex) {
							GameScene.refreshData().getShop().startSell();
						}
         
						hasCursor = true;
						cursorIndex = (byte) cellIndex;
					} else if (mode == 2) {
						if (hasCursor && cursorIndex == cellIndex) {
							GameScene.refreshData().getMergeScreen().pickEquipment();
						}
         
						hasCursor = true;
						cursorIndex = (byte) cellIndex;
					} else if (mode == 3
							&& GameScene.refreshData().getMergeScreen().getState() == 2) {
						if (hasCursor && cursorIndex == cellIndex) {
							GameScene.refreshData().getMergeScreen().tryFuse();
						}
            
						hasCursor = true;
						cursorIndex = (byte) cellIndex;
					}
				}
			}
		}

		if (actionOpen) {
			UiDrawer.drawFramedBox(graphics, 93, 160, 54, 50, (byte) 1);
			for (int i = 0; i < itemActionIcons.length; i++) {
				UiDrawer.drawLabelInBox(graphics, (byte) 1, (byte) 1, 46, 97,
						167 + i * 18, actionIndex == i,
						itemActionIcons[i], 1);
         
				// Touching the first action uses the item at once. The second opens the quantity
				// box.
				if (!subActionOpen && isTouchInRect(97, 167 + i * 18, 46, 18)) {
					if (i == 0) {
						actionIndex = (byte) i;
						useSelected();
					} else {
						actionIndex = (byte) i;
						subActionOpen = true;
					}
				}
			}
		}
		
    if (subActionOpen) {
			graphics.setClip(0, 0, 240, 320);
			UiDrawer.drawBarBackground(graphics, 60, 80, 120);
			UiDrawer.drawActionButtons(graphics, 64, 182, 112, dropIcons);
			UiDrawer.drawScrollingText(graphics, 86, 77, 95, false, getItemAt(cursorIndex).getTitle(), 1, 16777215);
			UiDrawer.drawQuantityRow(graphics, 77, 125, quantity);
		}
	}
	
	public final void setCursorActive(boolean active) {
		hasCursor = active;
	}
	
	public final void moveCursorGrid() {
		if (InputState.wasKeyPressed(65792)) {
			// Moving left from column 0 first jumps one row ahead, so the cursor wraps within its
			// own row: 8 becomes 16, then 15.
			if (cursorIndex % gridColumns == 0) {
				cursorIndex += gridColumns;
			}
   
			cursorIndex--;
		} else if (InputState.wasKeyPressed(132096)) {
			cursorIndex++;
   
			// Moving right off the last column wraps to the start of the same row: 15 becomes 16,
			// then 8.
			if (cursorIndex % gridColumns == 0) {
				cursorIndex -= gridColumns;
			}
		} else if (InputState.wasKeyPressed(16448)) {
			cursorIndex -= gridColumns;
   
			// Vertical moves wrap across all 24 cells. Moving up from 3 gives -5, then 19. Moving
			// down from 19 gives 27, then 3.
			if (cursorIndex < 0) {
				cursorIndex += 24;
			}
		} else {
			if (!InputState.wasKeyPressed(36864)) {
				return;
			}
   
			cursorIndex += gridColumns;
   
			if (cursorIndex >= 24) {
				cursorIndex -= 24;
			}
		}
   
		showSelectedInfo();
	}
	
	public final void removeSelected() {
		if (subTab == 0) {
			// Sub tab 0 removes quantity units from the stack. Sub tab 1 removes the whole
			// equipment piece.
			game.getScene().getHero().getInventory().removeItemCount(cursorIndex, quantity);
		}
		
		if (subTab == 1) {
			game.getScene().getHero().getInventory().removeEquipment(cursorIndex);
		}
  
		showSelectedInfo();
		actionIndex = 0;
	}
	
	public final boolean adjustQuantity() {
		if (InputState.wasKeyPressed(65792) || isTouchInRect(127, 127, 10, 10)) {
			decQuantity();
			return true;
		}
		
    if (InputState.wasKeyPressed(132096) || isTouchInRect(147, 127, 10, 10)) {
			incQuantity();
			return true;
    }
    
		return false;
	}
	
	public final void incQuantity() {
		quantity++;
		
    // quantity stays in 0..stock and wraps both ways. With a stock of 3, increasing from 3 gives 0
    // and decreasing from 0 gives 3.
    if (quantity > getItemQuantity(cursorIndex)) {
			quantity = 0;
		}
	}
  
	public final void decQuantity() {
		quantity--;
   
		if (quantity < 0) {
			quantity = getItemQuantity(cursorIndex);
		}
	}
	
	private void useSelected() {
		Item selItem = getItemAt(cursorIndex);
		// The worn weapon is read before useBy, because using equipment changes it. The old weapon
		// then takes the used item's slot, or the slot is emptied if nothing was worn.
		Equipment equip = game.getScene().getHero().getWeapon();
		
    if (selItem.useBy(game.getScene().getHero())) {
			if (subTab == 1) {
				if (equip != null) {
					game.getScene().getHero().getInventory().setEquipment(equip, cursorIndex);
				} else {
					game.getScene().getHero().getInventory().removeEquipment(cursorIndex);
				}
			}
   
			refreshData();
			actionOpen = false;
			showSelectedInfo();
		} else {
			showMessage("Mục này không thể sử dụng!");
		}
	}
	
	public final void moveTab() {
		if (InputState.wasKeyPressed(65792)) {
			subTab--;
   
			if (subTab < 0) {
				subTab = 2;
			}
      
      showEquipInfo();
		} else if (InputState.wasKeyPressed(132096)) {
			subTab++;
   
			if (subTab > 2) {
				subTab = 0;
			}
			
      showEquipInfo();
		}
	}
  
	private void showEquipInfo() {
		if (subTab == 1 && game.getScene().getHero().getWeapon() != null) {
			setHint("Trang bị hiện tại:" + game.getScene().getHero().getWeapon().toString());
		}
	}
	
	public final void showSelectedInfo() {
		Item selItem = getItemAt(cursorIndex);
		
    if (selItem != null) {
			setHint(selItem.toString());
		} else {
			setHint("");
		}
	}
	
	private int getItemQuantity(int slot) {
		Inventory inventory = game.getScene().getHero().getInventory();
   
		byte count;
		if (subTab == 0) {
			count = inventory.getItemCount(slot);
		} else if (subTab == 1) {
			// Equipment is counted as a single piece per slot.
			count = 1;
		} else {
			count = inventory.getConsumableCount(slot);
		}
   
		return count;
	}
	
	public final Item getItemAt(int slot) {
		Inventory inventory = game.getScene().getHero().getInventory();
		
    Item item;
		if (subTab == 0) {
			item = inventory.getItem(slot);
		} else if (subTab == 1) {
			item = inventory.getEquipment(slot);
		} else {
			item = inventory.getConsumable(slot);
		}
		
    return item;
	}
  
	public final Item getSelectedItem() {
		Inventory inventory = game.getScene().getHero().getInventory();
		
    Item item;
		if (subTab == 0) {
			item = inventory.getItem(cursorIndex);
		} else if (subTab == 1) {
			item = inventory.getEquipment(cursorIndex);
		} else {
			item = inventory.getConsumable(cursorIndex);
		}
		
    return item;
	}
	
	public final int getQuantity() {
		return quantity;
	}
	
	public final void reset() {
		subTab = 0;
		cursorIndex = 0;
		hasCursor = false;
		actionOpen = false;
		subActionOpen = false;
		actionIndex = 0;
		quantity = 0;
	}
	
	public final void openTab(byte tab) {
		// Opens the bag directly on the given sub tab, with the cursor already on the grid.
		reset();
		subTab = tab;
		state = 1;
		hasCursor = true;
		tabIndex = 1;
	}
	
	private void initSkillImages() {
		skillImages = new Image[20];
		int index = 0;
  
		try {
			for (; index < skillImages.length; index++) {
				// Skill i is drawn with skillimg i, so the array index must match the skill tree
				// order.
				skillImages[index] = Image.createImage("/GameUIRes/skill/skillimg" + index + ".png");
			}
  
			arrowImage = Image.createImage("/GameUIRes/skill/skillArrow.png");
			lockedImage = Image.createImage("/GameUIRes/skill/skillNoOpen.png");
		} catch (IOException e) {
		}
  
		// The skill cursor starts at tier 1, cost 1, unscrolled.
		skillRow = 1;
		skillCol = 1;
		scrollY = 0;
	}
  
	public final int getSkillRow() {
		return skillRow;
	}
  
	public final int getSkillCol() {
		return skillCol;
	}

	// tests only the first skill's cell, whatever the argument
	public final boolean isSkillHit(int arg) {
		int y = 0;
		
    if (skillRow > 5) {
			y = -(skillRow - 5) * 30;
		}
		
    Skill[] skillArray = game.getScene().getHero().getSkillTree();
		int x = 52 + (skillArray[0].getCost() - 1) * 20;
		y = 91 + (skillArray[0].getTier() - 1) * 30 + y + scrollY;
    
		if (x <= 208 && y <= 234 && x >= 52 && y >= 91
				&& isTouchInRect(x, y, 20, 30)) {
			return true;
		}
   
		return false;
	}

	private void showSkillDetail() {
		int y = 0;
  
		if (skillRow > 5) {
			y = -(skillRow - 5) * 30;
		}
  
		Skill selSkill = getSkillAt(skillRow, skillCol);
  
		int startX = 52 + (selSkill.getCost() - 1) * 20;
		int startY = 91 + (selSkill.getTier() - 1) * 30 + y + 19;
  
		// Near the right or bottom edge the detail box opens toward the other side so it stays on
		// screen. From column 5 it moves 102 pixels left. From row 5 it moves 169 pixels up.
		if (skillCol >= 5) {
			startX = startX - 120 + 18;
		}
  
		if (skillRow >= 5) {
			startY = startY - 150 - 19;
		}
  
		graphics.setClip(0, 0, 240, 320);
		graphics.setColor(16777215);
  
		String s = selSkill.toString();
		// The shortcut hint is added only for skills that have a shortcut id.
		if (selSkill.getShortcutId() != -1) {
			s = s + "Ấn * hoặc # để thiết lập phím tắt!";
		}
		
    skillDetailBox.resetScroll();
		skillDetailBox.setPosition(startX + 10, startY + 10);
		skillDetailBox.setSize(100, 130);
		skillDetailBox.setBounds(startX + 10, startY + 10, 100, 130);
		skillDetailBox.setText(s);
		skillDetailBox.setFormat((byte) (100 / OutlineText.charWidth),
				OutlineText.fontHeight);
	}

	private void drawSkillLinks(Graphics graphics, Skill skill, int left,
			int top, int cellWidth, int cellHeight, int offsetY) {
		Skill[] skillArray = game.getScene().getHero().getSkillTree();
		int[] prerequisites = skill.getPrerequisites();
		
    for (int index = 0; index < prerequisites.length; index++) {
			if (prerequisites[index] != -1) {
				int x1 = 52 + (skillArray[prerequisites[index]].getCost() - 1) * 20 + 9;
				int y1 = 91 + (skillArray[prerequisites[index]].getTier() - 1) * 30 + 18 + offsetY;
				int x2 = 52 + (skill.getCost() - 1) * 20 + 9;
				int y2 = 91 + (skill.getTier() - 1) * 30 + offsetY;
    
        // A prerequisite in the same column gets a straight line. Otherwise an elbow bends 5
        // pixels below the prerequisite. Lines run from the prerequisite's bottom centre (9, 18
        // into the cell) to the skill's top centre.
        if (skillArray[prerequisites[index]].getCost() == skill.getCost()) {
					graphics.drawLine(x1, y1, x2, y2);
				} else {
					graphics.drawLine(x1, y1, x1, y1 + 5);
					graphics.drawLine(x1, y1 + 5, x2, y1 + 5);
					graphics.drawLine(x2, y1 + 5, x2, y2);
				}
   
				// Anchor 33 is HCENTER | BOTTOM, so the arrow's bottom centre sits on the line end
				// at the skill's top edge.
				graphics.drawImage(arrowImage, x2, y2, 33);
			}
		}
	}
	
	private void learnSkill() {
		// Learning needs a free skill point and canUpgrade. refreshData then updates the points
		// counter in slotLabels[6].
		if (game.getScene().getHero().getSkillPoints() > 0) {
			Skill selSkill = getSkillAt(skillRow, skillCol);
      
			if (selSkill.canUpgrade()) {
				selSkill.levelUp();
				game.getScene().getHero().decSkillPoints();
				refreshData();
				showSkillDetail();
			}
		}	
	}
	
	private void handleSkillInput() {
		if (InputState.wasKeyPressed(262657) || isLeftButtonTapped()) {
     //learn skill
			learnSkill();
		} else if (InputState.wasKeyPressed(4) || PlayerCharacter.isSlotTapped(2)) {
			Skill selSkill = getSkillAt(skillRow, skillCol);
   
			// A skill shortcut needs a shortcut id other than -1 and at least one level. Skills
			// use slots 2 and 3; items use slots 0 and 1.
			if (selSkill.getShortcutId() != -1 && selSkill.getLevel() > 0
					&& confirm("Liệu" + selSkill.getName() + "Phím tắt thiết lập là phím *?")) {
				game.getScene().getHero().setSkillShortcut(selSkill.getShortcutId(), 2);
			}
		} else if (InputState.wasKeyPressed(8) || PlayerCharacter.isSlotTapped(3)) {
			Skill selSkill = getSkillAt(skillRow, skillCol);
   
			if (selSkill.getShortcutId() != -1 && selSkill.getLevel() > 0
					&& confirm("Liệu"+ selSkill.getName() + "Phím tắt thiết lập là phím #?")) {
				game.getScene().getHero().setSkillShortcut(selSkill.getShortcutId(), 3);
			}
		} else if (InputState.wasKeyPressed(2) || isRightButtonTapped()) {
			// Leaving the tree resets the cursor and scroll for the next visit.
			state = -1;
			skillRow = 1;
			skillCol = 1;
			scrollY = 0;
		} else if (InputState.wasKeyPressed(65792)) {
      // The search skips empty cells and stops at column 1. If no skill is found further left, the
      // column stays.
      for (int i = 1;; i++) {
				if (skillCol - i <= 0)
					break;
				if (getSkillAt(skillRow, skillCol - i) != null) {
					skillCol -= i;
					break;
				}
			}
			
      showSkillDetail();
		} else if (InputState.wasKeyPressed(132096)) {
      // Same search to the right, limited to column 7.
      for (int i = 1;; i++) {
				if (skillCol + i > 7)
					break;
				if (getSkillAt(skillRow, skillCol + i) != null) {
					skillCol += i;
					break;
				}
			}
			
      showSkillDetail();
		} else if (InputState.wasKeyPressed(16448)) {
			if (skillRow > 1) {
				skillRow--;
				snapCursor();
				showSkillDetail();
			}
		} else if (InputState.wasKeyPressed(36864)) {
			// Rows run from 1 to 8.
			if (skillRow < 8) {
				skillRow++;
				snapCursor();
			}
   
			showSkillDetail();
		} else if (getDragDeltaY(52, 91, 156, 143) != 0) {
			int moving = getDragDeltaY(52, 91, 156, 143);
   
			// Dragging keeps scrollY between -100 and 0.
			if (scrollY > -100) {
				scrollY -= moving;
    
				if (scrollY < -100)
					scrollY = -100;
			}
		} else if (getDragDeltaYReverse(52, 91, 156, 143) != 0) {
			int moving = getDragDeltaYReverse(52, 91, 156, 143);
   
			if (scrollY < 0) {
				scrollY += moving;
    
				if (scrollY > 0)
					scrollY = 0;
			}
		}
	}
	
	// moves the column to the nearest skill in the current row
	private void snapCursor() {
		// After a row change the column snaps to a skill within two columns, checking left before
		// right at each distance. Failing that it takes the first skill from column 1. An empty
		// row leaves it at 1.
		if (getSkillAt(skillRow, skillCol) == null)
			if (getSkillAt(skillRow, skillCol - 1) != null)
				skillCol--;
			else if (getSkillAt(skillRow, skillCol + 1) != null)
				skillCol++;
			else if (getSkillAt(skillRow, skillCol - 2) != null)
				skillCol -= 2;
			else if (getSkillAt(skillRow, skillCol + 2) != null)
				skillCol += 2;
			else {
				skillCol = 1;
    
				for (int i = 0;; i++) {
					if (skillCol + i > 7)
						break;
     
					if (getSkillAt(skillRow, skillCol + i) != null) {
						skillCol += i;
						break;
					}
				}
			}
	}
	
	private Skill getSkillAt(int row, int col) {
		Skill result = null;
		
    Skill[] skillArray = game.getScene().getHero().getSkillTree();
		
    for (int index = 0; index < skillArray.length; index++) {
			// Returns null when no skill has this cost and tier. The first match wins.
			if (skillArray[index].getCost() == col && skillArray[index].getTier() == row) {
				result = skillArray[index];
				break;
			}
		}
   
		return result;
	}
  
	private void handleQuestInput() {
		for (int i = 0; i < questList.getCount(); i++) {
			// Row hit boxes are shifted up by half the gap between row height and font height, to
			// line up with the drawn text.
			if (isTouchInRect(questList.getLeft(), questList.getTop() + i * questList.getRowHeight() - (questList.getRowHeight() - graphics.getFont().getHeight()) / 2, questList.getWidth(), questList.getRowHeight())
					&& questList.getEntry(i) != null) {
				questIndex = (byte) i;
     
				// A touched row opens its details only when the current tab has entries.
				if (questCount > 0) {
					questDetail = true;
					showQuestDesc();
				}
			}
		}
  
		if (!questDetail) {
			if (InputState.wasKeyPressed(262657) || isLeftButtonTapped()) {
				if (questCount > 0) {
					questDetail = true;
					showQuestDesc();
				}
			} else if (InputState.wasKeyPressed(2) || isRightButtonTapped()) {
				state = -1;
     
				setHint("");
				showQuestDesc();
			} else if (InputState.wasKeyPressed(65792)) {
				questTab--;
    
				if (questTab < 0)
					questTab = 1;
     
				updateQuestCount();
				UiDrawer.resetScroll();
			} else if (InputState.wasKeyPressed(132096)) {
				questTab++;
    
				if (questTab > 1)
					questTab = 0;
     
				updateQuestCount();
				UiDrawer.resetScroll();
			}
		} else {
			descBox.scrollUp();
   
			if (!InputState.wasKeyPressed(262657) && !isLeftButtonTapped()) {
				if (InputState.wasKeyPressed(2) || isRightButtonTapped()) {
					questDetail = false;
					showQuestDesc();
				} else if (InputState.wasKeyPressed(16448)) {
					questIndex--;
    
					// questIndex wraps over 0..questCount-1.
					if (questIndex < 0)
						questIndex = (byte) (questCount - 1);
     
					showQuestDesc();
					UiDrawer.resetScroll();
				} else if (InputState.wasKeyPressed(36864)) {
					questIndex++;
    
					if (questIndex > questCount - 1)
						questIndex = 0;
     
					showQuestDesc();
					UiDrawer.resetScroll();
				}
			}
		}
	}
	
	private void updateQuestCount() {
		// The main-quest tab always counts one entry. The side tab counts entries up to the first
		// null, so that list is expected to be packed from index 0.
		if (questTab == 0) {
			questCount = 1;
		} else {
			byte count = 0;
			
      for (int i = 0; i < questList.getCount(); i++) {
				if (questList.getEntry(i) == null) {
					break;
				}
    
				count++;
			}
   
			questCount = count;
		}
	}
	
	private void showQuestDesc() {
		String s = "";
		
    if (questDetail) {
			if (questTab == 0) {
				Quest quest;
				
        if ((quest = game.getScene().getHero().getMainQuest()) != null) {
					s = quest.buildInfo();
				} else {
					s = "";
				}
			} else {
				Quest[] quests = game.getScene().getHero().getQuests();
				
        if (quests[questIndex] != null) {
					s = quests[questIndex].buildInfo();
				} else {
					s = "";
				}
			}
		}
  
		descBox.setText(s);
		descBox.resetScroll();
		UiDrawer.resetScroll();
	}
	
	/**
	 * Returning false ends the menu loop. A touch on a row selects it; touching the row that is
	 * already selected runs it.
	 */
	private boolean handleSystemInput() {
		boolean result = true;
		
    for (int index = 0; index < systemList.getCount(); index++) {
			if (isTouchInRect(systemList.getLeft(), systemList.getTop() + index * systemList.getRowHeight() - (systemList.getRowHeight() - graphics.getFont().getHeight()) / 2, systemList.getWidth(), systemList.getRowHeight())) {
				if (systemIndex == index) {
					result = runSystemOption();
				}
    
				state = (byte) 4;
				systemIndex = (byte) index;
				
        systemList.select(systemIndex);
			}
		}
   
		if (InputState.wasKeyPressed(262657) || isLeftButtonTapped()) {
			result = runSystemOption();
		} else if (InputState.wasKeyPressed(2) || isRightButtonTapped()) {
			state = -1;
			systemList.setHighlighted(false);
			systemIndex = 0;
			
      systemList.select(systemIndex);
			setHint("");
		} else if (InputState.wasKeyPressed(16448)) {
			systemIndex--;
   
			if (systemIndex < 0) {
				systemIndex = 4;
			}
			
      systemList.select(systemIndex);
		} else if (InputState.wasKeyPressed(36864)) {
			systemIndex++;
   
			if (systemIndex > 4) {
				systemIndex = 0;
			}
			
      systemList.select(systemIndex);
		}
   
		return result;
	}
	
	private boolean runSystemOption() {
		boolean result = true;
		
    switch (systemIndex) {
      case 0:
        GameScene.refreshData().openBigMap();
        break;
        
      case 1:
        if (GameScene.refreshData().isMapVisible()) {
          GameScene.refreshData().setMapVisible(false);
        } else {
          GameScene.refreshData().setMapVisible(true);
        }
      
        refreshSystemMenu();
        break;
          
      case 2:
        // Loading is offered only when a save exists. After loading, the menu closes (result
        // false) so play continues from the save.
        if (SaveStorage.isSaveEmpty()) {
          showMessage("Trò chơi vẫn chưa được lưu!");
        } else if (confirm("Bạn muốn đọc lưu trữ?")) {
          SaveStorage.loadGame(0);
          GameScene.refreshData().resumeSave();
          refreshData();
          result = false;
        }
        break;
        
      case 3:
        if (MusicManager.enabled) {
          MusicManager.enabled = false;
          MusicManager.halt();
        } else {
          MusicManager.enabled = true;
          GameScene.refreshData().playMapMusic();
        }
      
        refreshSystemMenu();
        break;
          
      case 4:
        if (confirm("Quay trở lại Menu?")) {
          result = false;
          // Returning to the main menu also clears the scene's running2, not just this menu's
          // loop.
          GameScene.refreshData().running2 = false;
        }
        break;

      default:
        break;
    }
  
    return result;
	}
	
	/**
	 * Options 1 and 3 are rewritten to show the current minimap and music state. This must run
	 * after either one is toggled.
	 */
	private void refreshSystemMenu() {
		if (GameScene.refreshData().isMapVisible()) {
			systemOptions[1] = "Bản đồ nhỏ Mở";
		} else {
			systemOptions[1] = "Bản đồ nhỏ Tắt";
		}
  
		if (MusicManager.enabled) {
			systemOptions[3] = "Âm nhạc Mở";
		} else {
			systemOptions[3] = "Âm nhạc Tắt";
		}
  
		systemList.setTextItems(systemOptions);
		systemList.select(systemIndex);
	}
	
	private boolean confirm(String s) {
		return GameScene.refreshData().confirmDialog(this, s);
	}
  
	private void showMessage(String s) {
		// This is a modal wait. It runs its own frames, drawing the menu underneath, and closes
		// only once the box has settled and a confirm or tap arrives. Timer and input are reset
		// after it closes.
		boolean waiting = true;
		
    messageBox.setText(s);
  
		while (waiting) {
			game.endFrame();
			int frame = beginFrame();
   
			if (InputState.wasKeyPressed(262657)
					|| isScreenTapped()) {
				if (messageBox.isSettled()) {
					waiting = false;
				}
			}
   
			drawScreen(graphics, frame);
			messageBox.scroll(frame);
			messageBox.paint(graphics);
			endFrame();
		}
  
		GameCanvas.instance.resetTimer();
		resetInput();
	}
	
	public final byte getState() {
		return state;
	}
	
	public final void setState(byte newState) {
		state = newState;
		// Changing state also clears the bag cursor and action boxes through reset.
		reset();
		systemIndex = 0;
		refreshSystemMenu();
		systemList.setHighlighted(false);
		refreshData();
		hintBox.setText("");
	}
	
	public final void stop(boolean v) {
		running = false;
	}

	/**
	 * These strings are keys for UiDrawer.findLabel, so order matters. The second five tabNames
	 * are the selected versions of the first five, in the same order. attrNames index i pairs with
	 * slotLabels index i.
	 */
	public static void cinitclone() {
		tabNames = new String[] { "属性", "背包", "技能树", "任务", "系统", "属性选中",
				"背包选中", "技能树选中", "任务选中", "系统选中" };
		
    attrNames = new String[] { "等级", "攻击力", "智力", "暴击伤害", "运气", "声望值",
				"剩余技能点", "金币彩色" };
	}

	public static void clears() {
		tabNames = null;
		attrNames = null;
	}

	static {
		// Loading the class registers it and fills the static name tables.
		Static.regClass(4);
		cinitclone();
	}
	
}
