/*
 * Runs a purchase screen that sends one SMS per confirmation and grants an in-game reward once
 * enough sends succeed. setOption picks one of seven entries from the static title, description
 * and flag tables, resets the counters and runs loop directly; cinitclone fills those tables and
 * clears empties them. The loop repaints before and after each send so the sending notice is
 * visible. On success it applies the reward, saves slot 0 and passes a message to GameScene. One
 * boolean, extraTryUsed, is persisted in the HDSMS record store.
 */
package app.splash;

import game.scene.GameScene;

import data.GameDatabase;

import main.GameCanvas;
import main.InputState;
import main.SaveStorage;

import sms2.SmsSender;

import ui2.OutlineText;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

import unnamed.Static;

public final class SmsSendScreen extends Screen {
    /**
     * Set only by option 2 here; it and itemBought return to false in both cinitclone and clears.
     */
    public static boolean bonusEnabled;
    public static boolean extraTryUsed;
    public static boolean itemBought;
    /**
     * Indexed by optionIndex, so valid options run from 0 to 6, and the three tables must stay the
     * same length.
     */
    private static String[] titles;
    private static String[] descriptions;
    /**
     * Passed to SmsSender.sendMessage for the chosen option; the last entry is 0 and the rest are
     * 1.
     */
    private static int[] optionFlags;
    
    private String itemName = "";
    private String statusText = "";
    private int optionIndex;
    /**
     * Set to 1 by setOption, so a single successful send finishes the purchase.
     */
    private int requiredCount;
    private int sentCount;
    private boolean finished;
    private boolean sending;

    static {
        Static.regClass(9);
        cinitclone();
    }

    public SmsSendScreen(InputState game) {
        super(game);
    }

    /**
     * On first run the store holds no record, so writing the current flag creates record 1 for
     * later reads.
     */
    public final void enter() {
        super.enter();
        if (startTransition()) {
            saveSoundFlag();
        }
    }

    public final void exit() {
        super.exit();
        resetInput();
    }

    public final void loop() {
        boolean active = true;
        while (active) {
            beginFrame();
            this.game.endFrame();
            // Key 1 or the left soft key confirms: once finished it leaves the loop, and otherwise
            // it tries a send.
            if (InputState.wasKeyPressed(1) || isLeftButtonTapped()) {
                if (this.finished) {
                    active = false;
                } else {
                    // Painting with sending set before the blocking send keeps the wait notice on
                    // screen while SmsSender runs.
                    this.sending = true;
                    this.graphics.setFont(OutlineText.font);
                    paint(this.graphics);
                    GameCanvas.instance.redraw();
                    
                    if (SmsSender.sendMessage(optionFlags[this.optionIndex])) {
                        paint(this.graphics);
                        GameCanvas.instance.redraw();
                        try {
                            // Holds the screen for three seconds after a success; an interrupt
                            // just ends the wait early.
                            Thread.sleep(3000L);
                        } catch (InterruptedException e) {
                        }
                        
                        this.sending = false;
                        this.sentCount++;
                        if (this.sentCount >= this.requiredCount) {
                            this.finished = true;
                        }
                        
                        paint(this.graphics);
                        GameCanvas.instance.redraw();
                        GameScene.refreshData().runScreen(this, "Gửi Thành công!");
                        
                        if (this.sentCount >= this.requiredCount) {
                            this.finished = true;
                            
                            // Option index handlers
                            switch (this.optionIndex) {
                                // Options 0 to 5 grant their reward and save slot 0 before posting
                                // the autosave message, while option 6 instead writes extraTryUsed
                                // to the HDSMS store.
                                case 0:
                                    // Option 0: Mua Hồi sinh tại chỗ
                                    GameScene.refreshData().getHero().addItem(GameDatabase.getInstance().getItem((short) 7), 2);
                                    GameScene.refreshData().getHero().addGold(3000L);
                                    SaveStorage.saveGame(0);
                                    GameScene.refreshData().runScreen(this, "Đã tự động lưu trữ!");
                                    break;
                                case 1:
                                    // Option 1: Mua Vàng
                                    GameScene.refreshData().getHero().addGold(20000L);
                                    SaveStorage.saveGame(0);
                                    GameScene.refreshData().runScreen(this, "Đã tự động lưu trữ!");
                                    break;
                                case 2:
                                    // Option 2: Kinh nghiệm gấp đôi
                                    bonusEnabled = true;
                                    SaveStorage.saveGame(0);
                                    GameScene.refreshData().runScreen(this, "Đã tự động lưu trữ!");
                                    break;
                                case 3:
                                    // Option 3: Mua Cấp độ
                                    for (int i = 0; i < 10; i++) {
                                        // getNextLevelExp is read again on each of the 10 passes,
                                        // so each grant uses the hero's value at that moment.
                                        GameScene.refreshData().getHero().addExp(GameScene.refreshData().getHero().getNextLevelExp());
                                    }
                                    SaveStorage.saveGame(0);
                                    GameScene.refreshData().runScreen(this, "Đã tự động lưu trữ!");
                                    break;
                                case 4:
                                    // Option 4: Mua điểm Kỹ năng
                                    GameScene.refreshData().getHero().addSkillPoints(16);
                                    SaveStorage.saveGame(0);
                                    GameScene.refreshData().runScreen(this, "Đã tự động lưu trữ!");
                                    break;
                                case 5:
                                    // Option 5: Mua Hiên Viên Thần Kiếm (equipment ID 4)
                                    GameScene.refreshData().getHero().getInventory().addEquipment(GameDatabase.getInstance().createEquip((short) 4));
                                    itemBought = true;
                                    SaveStorage.saveGame(0);
                                    GameScene.refreshData().runScreen(this, "Đã tự động lưu trữ!");
                                    break;
                                case 6:
                                    // Option 6: Mở thêm bài
                                    extraTryUsed = true;
                                    saveSoundFlag();
                                    break;
                            }
                        }
                    } else {
                        // A failure leaves sentCount at 0 and finished false, so paint shows the
                        // description again and confirming retries the send.
                        this.sending = false;
                        paint(this.graphics);
                        GameCanvas.instance.redraw();
                        GameScene.refreshData().runScreen(this, "Gửi Thất bại!");
                    }
                }
            } else if (InputState.wasKeyPressed(2) || isRightButtonTapped()) {
                active = false;
            }
            // Repaints every frame, then clears the per-frame keys after the frame is shown.
            paint(this.graphics);
            endFrame();
            InputState.resetFrameKeys();
        }
    }

    /**
     * Below the title goes one of three texts: the sending notice, the description while nothing
     * has been sent, or the congratulation once finished; 16777215 is white over the black fill.
     */
    public final void paint(Graphics g) {
        if (g == null) {
            return;
        }
        g.setFont(OutlineText.font);
        g.setColor(0);
        g.setClip(0, 0, 240, 320);
        g.fillRect(0, 0, 240, 320);
        g.setColor(16777215);
        InputState.drawWrappedText(g, this.itemName, 20, 20, 200, OutlineText.fontHeight, 1, true);
        
        if (this.sending) {
            InputState.drawWrappedText(g, "Đang gửi... Xin đừng thoát khỏi trò chơi trong khi đang gửi.", 20, 20 + OutlineText.fontHeight, 200, OutlineText.fontHeight, 0, true);
        } else if (!this.finished) {
            if (this.sentCount == 0) {
                InputState.drawWrappedText(g, this.statusText, 20, 20 + OutlineText.fontHeight, 200, OutlineText.fontHeight, 0, true);
            }
        } else {
            InputState.drawWrappedText(g, new StringBuffer().append("Chúc mừng bạn! Đã nhận thành công【").append(this.itemName).append("】！").toString(), 20, 20 + OutlineText.fontHeight, 200, OutlineText.fontHeight, 0, true);
        }
        
        // Anchors 36 and 40 equal the MIDP sums BOTTOM|LEFT and BOTTOM|RIGHT, placing the labels
        // in the bottom corners over the soft-key hit areas.
        OutlineText.drawOutlinedString(g, "Chấp nhận", 0, 16777215, 1, 319, 36);
        OutlineText.drawOutlinedString(g, "Quay lại", 0, 16777215, 239, 319, 40);
    }

    /**
     * Needs cinitclone to have filled the tables, since clears sets them to null; an index outside
     * 0 to 6 throws before loop starts.
     */
    public final void setOption(int idx) {
        this.optionIndex = idx;
        this.itemName = titles[this.optionIndex];
        this.statusText = descriptions[this.optionIndex];
        this.sentCount = 0;
        this.requiredCount = 1;
        this.finished = false;
        loop();
    }

    // Loads the stored flag from the "HDSMS" record store; returns true when the store is still empty.
    private static boolean startTransition() {
        boolean result = false;
        // An exception at any step is printed and swallowed, leaving extraTryUsed as it was and
        // returning false.
        try {
            RecordStore rs = lib.RecordStore.apenRecordStore("HDSMS", true);
            if (rs.getNumRecords() != 0) {
                byte[] data = rs.getRecord(1);
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(bais);
                extraTryUsed = dis.readBoolean();
                dis.close();
                bais.close();
            } else {
                result = true;
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Writes extraTryUsed as a single boolean into record 1, adding the record when the store is
     * empty and overwriting it otherwise; a failure is printed and leaves the value only in
     * memory.
     */
    private static void saveSoundFlag() {
        try {
            RecordStore rs = lib.RecordStore.apenRecordStore("HDSMS", true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeBoolean(extraTryUsed);
            byte[] data = baos.toByteArray();
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
            rs.closeRecordStore();
            dos.close();
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the purchase flags and rebuilds the tables; the static initializer calls it, and it
     * must run again after clears before setOption is used.
     */
    public static void cinitclone() {
        bonusEnabled = false;
        extraTryUsed = false;
        itemBought = false;
        titles = new String[]{
            "Mua Hồi sinh tại chỗ", 
            "Mua Vàng", 
            "Kinh nghiệm gấp đôi", 
            "Mua Cấp độ", 
            "Mua điểm Kỹ năng", 
            "Mua Hiên Viên Thần Kiếm", 
            "Mở thêm bài"
        };
        descriptions = new String[]{
            "Phục sinh ngay tại nơi đã chết,chi phí 5000 VND,5000 VND/Tin nhắn,Tổng cộng 1 tin nhắn",
            "Mua 20000 Vàng, chi phí 5000 VND, 5000 VND/Tin nhắn, Tổng cộng 1 tin nhắn",
            "Chỉ mua được 1 lần điểm kinh nghiệm sẽ tăng gấp đôi, chi phí 5000 VND,5000 VND/Tin nhắn, Tổng cộng 1 tin nhắn",
            "Mua cấp độ chiến đấu  tăng lên 10 lần, chi phí 5000 VND,5000 VND/Tin nhắn ,Tổng cộng 1 tin nhắn",
            "Mua 16 điểm kỹ năng để nâng cấp các kỹ năng trong cột, chi phí 5000 VND,5000 VND/Tin nhắn,Tổng cộng 1 tin nhắn",
            "Chỉ mua được 1 lần cây Hiên Viên Thần kiếm  mạnh nhất và tuyệt nhất, chi phí 5000 VND, 5000 VND/Tin nhắn, tổng cộng 1 tin nhắn",
            "Kích hoạt trò chơi bản đầy đủ,chi phí 15.000 VND,15000 VND/tin nhắn,Tổng cộng 1 tin nhắn"
        };
        optionFlags = new int[]{1, 1, 1, 1, 1, 1, 0};
    }

    public static void clears() {
        bonusEnabled = false;
        extraTryUsed = false;
        itemBought = false;
        titles = null;
        descriptions = null;
        optionFlags = null;
    }
}
