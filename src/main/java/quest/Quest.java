/*
 * Holds one quest's fixed definition and its per-player progress, moving through states: accept
 * sets 1, complete sets 2, claimReward sets 3 and reset returns to 0. onItemPicked,
 * onMonsterKilled and onTalkTo advance progress only in state 1 with a matching kind: 0 for items,
 * 1 for kills, 3 for talks. Accepting, completing and claiming each run a scene script named
 * "task<id>_0", "_2" or "_1" and refresh NPCs. setPlayer must come before accept on an item quest
 * and before claimReward, since both use the player's inventory. writeState and readState persist
 * the mutable fields.
 */
package quest;

import game.scene.GameScene;

import data.GameDatabase;

import entity.Equipment;
import entity.Item;
import entity.PassiveItem;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import main.PlayerCharacter;

public final class Quest {
   private byte kind;
   private short taskId;
   private String title;
   private String description;
   private short giverNpcId;
   private short handInNpcId;
   private short targetId;
   private short goal;
   /**
    * Milliseconds; zero or less disables the timer in advanceTimer, buildInfo and getTimeText.
    */
   private int timeLimit;
   private long expReward;
   private short goldReward;
   private short rewardItemId;
   private short rewardItemCount;
   private short rewardEquipId;
   private short rewardEquipCount;
   private boolean mainQuest;
   private short reputationReward;
   private boolean repeatable;
   private boolean opened;
   private byte state;
   private short progress;
   private PlayerCharacter player;
   private int elapsed;

   public Quest() {
   }

   public Quest(
   byte kind,
   short taskId,
   String title,
   String description,
   short giverNpcId,
   short handInNpcId,
   short targetId,
   short goal,
      short openedValue,
   long expReward,
   short goldReward,
   short rewardItemId,
   short rewardItemCount,
   short rewardEquipId,
   short rewardEquipCount,
   short resetFlag,
   short timeLimitSeconds,
      boolean mainQuest,
      short reputationReward
   ) {
      this.kind = kind;
      this.taskId = taskId;
      this.title = title;
      this.description = description;
      this.giverNpcId = giverNpcId;
      this.handInNpcId = handInNpcId;
      this.targetId = targetId;
      this.goal = goal;
      // Seconds become milliseconds, e.g. 90 becomes 90000, to compare with elapsed.
      this.timeLimit = timeLimitSeconds * 1000;
      this.expReward = expReward;
      this.goldReward = goldReward;
      this.rewardItemId = rewardItemId;
      this.rewardItemCount = rewardItemCount;
      this.rewardEquipId = rewardEquipId;
      this.rewardEquipCount = rewardEquipCount;
      if (resetFlag == 1) {
         this.repeatable = true;
      } else {
         this.repeatable = false;
      }

      this.opened = false;
      this.state = 0;
      this.mainQuest = mainQuest;
      this.reputationReward = reputationReward;
   }

   public final short getTaskId() {
      return this.taskId;
   }

   public final void setPlayer(PlayerCharacter player) {
      this.player = player;
   }

   public final void clearText() {
      this.title = null;
      this.description = null;
   }

   public final short getWantedItemId() {
      // Only kind 0 quests report a wanted item; every other kind returns -1.
      return this.kind == 0 ? this.targetId : -1;
   }

   public final short getTargetId() {
      return this.targetId;
   }

   public final byte getState() {
      return this.state;
   }

   private void complete() {
      this.state = 2;
      GameScene.refreshData().runScript("task" + this.taskId + "_2");
      // With a negative hand-in NPC id, the hero's main or side quest completion hook runs as soon
      // as the goal is met.
      if (this.handInNpcId < 0) {
         if (this.mainQuest) {
            GameScene.refreshData().getHero().onMainQuestDone();
         } else {
            GameScene.refreshData().getHero().onSideQuestDone(this.taskId);
         }
      }

      GameScene.refreshData().refreshNpcs();
   }

   public final void advanceTimer(int delta) {
      // When elapsed reaches the limit, reset returns the quest to state 0 with progress and
      // elapsed cleared. The hero then drops it as a side quest and a failure message is shown.
      if (this.state == 1 && this.timeLimit > 0) {
         this.elapsed += delta;
         if (this.elapsed >= this.timeLimit) {
            this.elapsed = 0;
            this.reset();
            GameScene.refreshData().getHero().dropSideQuest(this.taskId);
            GameScene.refreshData().showMessage(this.title + "^Nhiệm vụ thất bại\uff01");
         }
      }
   }

   private void countHeldItems() {
      // Credits items already held at accept time by summing the counts of each consumable slot of
      // the target type. It stops at the first slot that reaches the goal, where progress is
      // clamped and the scene removes the item.
      if (this.state == 1 && this.kind == 0) {
         PassiveItem[] slots = this.player.getInventory().getConsumables();

         for (int slot = 0; slot < slots.length; slot++) {
            if (slots[slot] != null && slots[slot].getTypeId() == this.targetId) {
               this.progress = (short)(this.progress + this.player.getInventory().getConsumableCount(slot));
               if (this.progress >= this.goal) {
                  this.progress = this.goal;
                  this.complete();
                  GameScene.refreshData().removeItem(this.targetId);
                  break;
               }
            }
         }
      }
   }

   public final short getGiverNpcId() {
      return this.giverNpcId;
   }

   public final short getHandInNpcId() {
      return this.handInNpcId;
   }

   public final void onItemPicked(Item item, int amount) {
      if (this.state == 1) {
         // Equipment pickups never count, even if the type id matches.
         if (item instanceof Equipment) {
            return;
         }

         if (this.kind == 0 && item.getTypeId() == this.targetId) {
            this.progress = (short)(this.progress + amount);
            if (this.progress >= this.goal) {
               this.progress = this.goal;
               this.complete();
               GameScene.refreshData().removeItem(this.targetId);
            }
         }
      }
   }

   public final void onMonsterKilled(short monsterId) {
      if (this.state == 1 && this.kind == 1 && monsterId == this.targetId) {
         this.progress++;
         if (this.progress >= this.goal) {
            this.progress = this.goal;
            this.complete();
         }
      }
   }

   /**
    * Returns true whenever the NPC matched this active talk quest, even if the goal is not yet
    * reached.
    */
   public final boolean onTalkTo(short npcId) {
      if (this.state == 1 && this.kind == 3 && npcId == this.targetId) {
         this.progress++;
         if (this.progress >= this.goal) {
            this.progress = this.goal;
            this.complete();
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * Unlike the event hooks, this makes no state or kind check.
    */
   public final void increaseProgress() {
      this.progress++;
      if (this.progress >= this.goal) {
         this.progress = this.goal;
         this.complete();
      }
   }

   public final void accept() {
      GameScene.refreshData().runScript("task" + this.taskId + "_0");
      this.state = 1;
      this.countHeldItems();
      GameScene.refreshData().showMessage("Nhận Nhiệm Vụ^" + this.title);
      GameScene.refreshData().refreshNpcs();
   }

   public final void claimReward() {
      // Both room checks must pass before anything changes; if the item or equipment reward would
      // not fit, only a message is shown and state stays as it was.
      if (this.rewardItemId <= 0
         || this.rewardItemCount <= 0
         || this.player.hasRoomFor(GameDatabase.getInstance().getItem(this.rewardItemId), this.rewardItemCount)) {
         if (this.rewardEquipId <= 0
            || this.rewardEquipCount <= 0
            || this.player.hasRoomFor(GameDatabase.getInstance().createEquip(this.rewardEquipId), this.rewardEquipCount)) {
            // For item quests the goal count of the target item is taken from the inventory at
            // hand-in.
            if (this.kind == 0) {
               this.player.getInventory().removeItems(GameDatabase.getInstance().getItem(this.targetId), this.goal);
            }

            this.state = 3;
            // A repeatable quest is reset before the rewards are given, so it ends at state 0 with
            // zero progress, not 3, and can be accepted again.
            if (this.repeatable) {
               this.reset();
            }

            GameScene.refreshData().runScript("task" + this.taskId + "_1");
            if (this.expReward > 0L) {
               this.player.addExp(this.expReward);
            }

            if (this.goldReward > 0) {
               this.player.addGold(this.goldReward);
            }

            if (this.reputationReward > 0) {
               this.player.addReputation(this.reputationReward);
            }

            if (this.rewardItemId > 0 && this.rewardItemCount > 0) {
               this.player.addItem(GameDatabase.getInstance().getItem(this.rewardItemId), this.rewardItemCount);
            }

            if (this.rewardEquipId > 0 && this.rewardEquipCount > 0) {
               this.player.addItem(GameDatabase.getInstance().createEquip(this.rewardEquipId), this.rewardEquipCount);
            }

            GameScene.refreshData().refreshNpcs();
         } else {
            GameScene.refreshData().showMessage("Không gian không đủ, không thể giao nhiệm vụ!");
         }
      } else {
         GameScene.refreshData().showMessage("Không gian không đủ, không thể giao nhiệm vụ!");
      }
   }

   public final boolean isOpened() {
      return this.opened;
   }

   public final void open() {
      this.opened = true;
      GameScene.refreshData().showMessage("Mở Nhiệm vụ:" + this.title);
      GameScene.refreshData().refreshNpcs();
   }

   public final String getTitle() {
      return this.title;
   }

   /**
    * Sections are joined with ^: progress line, time left when timed, description, then the reward
    * list.
    */
   public final String buildInfo() {
      String info = this.getProgressText() + "^";
      if (this.timeLimit > 0) {
         info = info + this.getTimeText() + "^";
      }

      info = info + this.description + "^";
      info = info + this.getRewardText();
      return info;
   }

   public final String getTimeText() {
      String text = "";
      if (this.timeLimit > 0) {
         int remaining = this.timeLimit - this.elapsed;
         // Remaining milliseconds are shown as minutes:seconds with no zero padding; a limit of
         // 90000 with 25000 elapsed leaves 65000, shown as 1:5.
         text = text + "Thời gian " + (remaining / 1000 / 60) + ":" + ((this.timeLimit - this.elapsed) / 1000 % 60);
      }

      return text;
   }

   public final String getProgressText() {
      String text = "";
      // Kind 2 shows the title with no space before the counts; any other unlisted kind shows only
      // the counts, e.g. "3/10".
      switch (this.kind) {
         case 0:
            text = GameDatabase.getInstance().getItem(this.targetId).getTitle() + " ";
            break;
         case 1:
            text = GameDatabase.getInstance().getCharacterName(this.targetId) + " ";
            break;
         case 2:
            text = this.title;
            break;
         case 3:
            text = "Đối thoại" + GameDatabase.getInstance().getNpcName(this.targetId) + " ";
      }

      return text + this.progress + "/" + this.goal;
   }

   public final String getRewardText() {
      String text = "Phần Thưởng:^";
      if (this.expReward > 0L) {
         text = text + "Kinh Nghiệm " + this.expReward + "^";
      }

      if (this.goldReward > 0) {
         text = text + "Tiền Vàng " + this.goldReward + "^";
      }

      if (this.rewardItemId > 0 && this.rewardItemCount > 0) {
         text = text + GameDatabase.getInstance().getItem(this.rewardItemId).getTitle() + " x" + this.rewardItemCount + "^";
      }

      if (this.rewardEquipId > 0 && this.rewardEquipCount > 0) {
         text = text + GameDatabase.getInstance().getEquipName(this.rewardEquipId) + " x" + this.rewardEquipCount + "^";
      }

      return text;
   }

   private void reset() {
      this.state = 0;
      this.progress = 0;
      this.elapsed = 0;
   }

   public final boolean isMainQuest() {
      return this.mainQuest;
   }

   /**
    * readState reads opened, state, progress and elapsed in this same order, so the two methods
    * must change together; IO errors are ignored in both.
    */
   public final void writeState(DataOutputStream out) {
      try {
         out.writeBoolean(this.opened);
         out.writeByte(this.state);
         out.writeShort(this.progress);
         out.writeInt(this.elapsed);
      } catch (IOException e) {
      }
   }

   public final void readState(DataInputStream in) {
      try {
         this.opened = in.readBoolean();
         this.state = in.readByte();
         this.progress = in.readShort();
         this.elapsed = in.readInt();
      } catch (IOException e) {
      }
   }

   public final byte getKind() {
      return this.kind;
   }
}
