/*
 * Loads the game UI's images once into static arrays, then paints panels, button boxes, label
 * rows, number sprites and a scroll bar onto a MIDP Graphics for a 240x320 screen. The class
 * initializer fills the text table through cinitclone. loadResources must run after that and
 * before any draw call, since findLabel maps a text to the labelCache entry at the same index.
 * scrollOffset is shared by drawLabelRow and drawScrollingText, and only resetScroll or clears
 * restart it. clears drops every reference, including the text table, so cinitclone and
 * loadResources must both run again before drawing.
 */
package ui2;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.sprite2.FrameImage;
import main.SpriteBank;
import main.SpriteManager;
import unnamed.Static;

public final class UiDrawer
{
    private static Image[] bgImages;    // GameUIRes/bg: bg0-bg11
    /**
     * Row index is type * 3 + style. Rows 0-2 hold only segments 0 and 1, and slot 2 stays null;
     * rows 3-5 also hold segment 2.
     */
    private static Image[][] boxImages; // GameUIRes/Box: 按钮框图片 [类型*3+样式][段]
    private static Image[] numImages;   // GameUIRes/num: num0-num5
    /**
     * Must line up index for index with texts: findLabel returns labelCache[i] for the i where
     * texts[i] matches.
     */
    private static FrameImage[] labelCache; // 字标图片, 与 texts 一一对应
    private static Image addImage;      // GameUIRes/add.png
    /**
     * Each sprite i draws with numImages[i]. Index 0 is used by drawQuantityRow, index 1 by
     * drawCountSprite, and any index by drawSpriteButton.
     */
    private static NumberDisplay[] numSprites; // 6个数字显示
    private static FrameImage quantityLabel;   // "数量"标签
    private static Image[] rollImages;  // GameUIRes/Box: 滚动条 rollbox0, rollbox1
    private static Image addIcon;       // GameUIRes/num/add.png - 加号图标
    private static Image addIcon2;      // GameUIRes/num/add2.png - 加号图标2
    private static Image subIcon;       // GameUIRes/num/sub.png - 减号图标
    public static FrameImage[] actionLabels; // 操作按钮标签 ["确认彩色", "取消彩色"]
    private static String[] texts;       // 字标对应的文字
    /**
     * Drops by one pixel on each draw of a selected, too-wide text, and wraps once the text is
     * fully past the left edge.
     */
    private static int scrollOffset;     // 文字滚动偏移
    
    static {
        Static.regClass(10);
        // texts has to exist before loadResources, because loadResources resolves labels through
        // findLabel.
        cinitclone();
    }
    
    public static void loadResources()
    {
        int i;
        
        // An IOException from any image ends image loading at that point and is caught silently;
        // the label and number sprite setup after the try block still runs.
        try {
            // 每种按钮框有 box?0(边角) 和 box?1(中段), 索引3以后还有 box?2
            boxImages = new Image[6][3];
            // File names join the row and the segment, e.g. i = 4 loads box40, box41 and box42.
            for (i = 0; i < 6; i++) {
                boxImages[i][0] = Image.createImage("/GameUIRes/Box/box" + i + "0.png");
                boxImages[i][1] = Image.createImage("/GameUIRes/Box/box" + i + "1.png");
                if (i > 2) {
                    boxImages[i][2] = Image.createImage("/GameUIRes/Box/box" + i + "2.png");
                }
            }
            
            // Roles, from the draw methods: 0 and 4 are frame corners, 1 is fill, 2 is the
            // horizontal edge, 3 is the vertical edge (also the scroll track), 5/6 form the bar,
            // 7/8 are menu decorations, and 10/11 form the inner panel.
            bgImages = new Image[12];
            for (i = 0; i < bgImages.length; ++i) {
                bgImages[i] = Image.createImage("/GameUIRes/bg/bg" + i + ".png");
            }
            
            // 加载后不保存
            Image.createImage("/GameUIRes/Box/box43.png");
            
            numImages = new Image[6];
            for (i = 0; i < numImages.length; ++i) {
                numImages[i] = Image.createImage("/GameUIRes/num/num" + i + ".png");
            }
            
            addImage = Image.createImage("/GameUIRes/add.png");
            
            rollImages = new Image[2];
            for (i = 0; i < rollImages.length; ++i) {
                rollImages[i] = Image.createImage("/GameUIRes/Box/rollbox" + i + ".png");
            }

            // 加载 num 目录下的图标
            if (addIcon == null) {
                addIcon = Image.createImage("/GameUIRes/num/add.png");
            }
            if (addIcon2 == null) {
                addIcon2 = Image.createImage("/GameUIRes/num/add2.png");
            }
            if (subIcon == null) {
                subIcon = Image.createImage("/GameUIRes/num/sub.png");
            }
        } catch (IOException e) {
        }
        
        labelCache = SpriteBank.getFontSkins();
        // "数量" sits at index 43 of texts, so this is labelCache[43]; if the text is not found, the
        // result is null.
        quantityLabel = findLabel("数量");

        numSprites = new NumberDisplay[6];
        numSprites[0] = new NumberDisplay(0, 0, 0, 0);
        numSprites[0].setDigitImage(numImages[0], (byte)5);
        numSprites[1] = new NumberDisplay(0, 0, 0, 0);
        numSprites[1].setDigitImage(numImages[1], (byte)5);
        numSprites[2] = new NumberDisplay(0, 0, 0, 0);
        numSprites[2].setDigitImage(numImages[2], (byte)5);
        numSprites[3] = new NumberDisplay(0, 0, 0, 0);
        numSprites[3].setDigitImage(numImages[3], (byte)8);
        numSprites[4] = new NumberDisplay(0, 0, 0, 0);
        numSprites[4].setDigitImage(numImages[4], (byte)8);
        numSprites[5] = new NumberDisplay(0, 0, 0, 0);
        numSprites[5].setDigitImage(numImages[5], (byte)8);

        actionLabels = new FrameImage[2];
        // Indexes 22 and 24 of texts.
        actionLabels[0] = findLabel("确认彩色");
        actionLabels[1] = findLabel("取消彩色");
    }
    
    // 获取数字图片
    public static Image getNumImage(int index) {
        // No bounds check; valid indexes are 0-5 once loadResources has filled the array.
        return numImages[index];
    }
    
    // 横条背景: bgImages[5](左端) + bgImages[6](平铺) + bgImages[5](右端及其镜像)
    public static void drawBarBackground(final Graphics graphics, final int x, final int y, final int w) {
        // End caps take bgImages[5]'s width on each side of the 120-pixel bar at x 60, and the
        // middle is tiled. Example: cap width 10 and tile width 8 give tileX 70, middleW 100 and
        // tiles 13. That covers 104 pixels from 70, and the clip trims the excess past 180.
        final int tileX = 60 + UiDrawer.bgImages[5].getWidth();
        final int middleW = 120 - (UiDrawer.bgImages[5].getWidth() << 1);
        final int height = UiDrawer.bgImages[5].getHeight();
        // The extra tile covers the remainder when middleW is not a multiple of the tile width.
        final int tiles = middleW / UiDrawer.bgImages[6].getWidth() + 1;

        graphics.setClip(60, 80, 120, height);
        for (int i = 0; i < tiles; i++) {
            graphics.drawImage(UiDrawer.bgImages[6], tileX + i * UiDrawer.bgImages[6].getWidth(), 80, 20);
        }

        graphics.drawImage(UiDrawer.bgImages[5], 60, 80, 20);

        // rightX = tileX + middleW = 180 - cap width, so the right cap ends flush with the clip's
        // right edge.
        final int rightX = tileX + middleW;
        graphics.drawImage(UiDrawer.bgImages[5], rightX, 80, 20);

        SpriteManager.drawClipped(graphics, UiDrawer.bgImages[5], 0, 0, UiDrawer.bgImages[5].getWidth(), UiDrawer.bgImages[5].getHeight(), 2, rightX, 80, 20);
    }

    // 绘制内容面板框: bgImages[11](平铺) + bgImages[10](两端)
    public static void drawInnerPanel(final Graphics graphics, final int x, final int y, final int w, final int h) {
        graphics.setClip(74, 91, 92, 74);
        // The 92-pixel strip starts at 74 and ends at 166, so the right end piece at 166 - width
        // lies flush with the right edge.
        final int tiles = 92 / UiDrawer.bgImages[11].getWidth() + 1;

        for (int i = 0; i < tiles; i++) {
            graphics.drawImage(UiDrawer.bgImages[11], 74 + i * UiDrawer.bgImages[11].getWidth(), 91, 20);
        }

        graphics.drawImage(UiDrawer.bgImages[10], 74, 91, 20);
        graphics.drawImage(UiDrawer.bgImages[10], 166 - UiDrawer.bgImages[10].getWidth(), 91, 20);
    }

    // 边框面板绘制(x, y, w, h, type): type 0/1 带四角图片, 其他类型无角
    public static void drawFramedBox(final Graphics graphics, final int x, final int y, final int w, final int h, final byte type) {
        // Type 0 insets the frame by 2 horizontally and 4 vertically and uses bgImages[0] corners.
        // Type 1 uses bgImages[4] corners with no inset. Any other type (drawMainMenuFrame passes
        // 2) has no inset and no corners.
        int insetX = 0;
        int insetY = 0;
        Image corner = null;
        switch (type) {
            case 0: {
                insetX = 2;
                insetY = 4;
                corner = UiDrawer.bgImages[0];
                break;
            }
            case 1: {
                insetX = 0;
                insetY = 0;
                corner = UiDrawer.bgImages[4];
                break;
            }
        }
        // Example: x 60, w 120, h 80, type 0 gives an inner rectangle at (62, y + 4) sized 116 by
        // 72, and everything up to the corners is clipped to it.
        final int innerX = x + insetX;
        final int innerY = y + insetY;
        final int innerW = w - (insetX << 1);
        final int innerH = h - (insetY << 1);
        graphics.setClip(innerX, innerY, innerW, innerH);

        // Fill tiles start at (x, y) and rely on the clip; the + 1 row and column cover the
        // remainder of the division.
        final int cols = innerW / UiDrawer.bgImages[1].getWidth() + 1;
        final int rows = innerH / UiDrawer.bgImages[1].getHeight() + 1;
        for (int i = 0; i < cols; i++) {
            for (int j = 0; j < rows; j++) {
                graphics.drawImage(UiDrawer.bgImages[1], x + i * UiDrawer.bgImages[1].getWidth(), y + j * UiDrawer.bgImages[1].getHeight(), 20);
            }
        }

        // bgImages[2] runs along the top and bottom inner edges, with the bottom copy raised by
        // its own height. bgImages[3] runs down the left and right edges, with the right copy
        // pulled in by its width.
        final int hTiles = innerW / UiDrawer.bgImages[2].getWidth() + 1;
        final int vTiles = innerH / UiDrawer.bgImages[3].getHeight() + 1;
        for (int k = 0; k < hTiles; k++) {
            graphics.drawImage(UiDrawer.bgImages[2], innerX + k * UiDrawer.bgImages[2].getWidth(), innerY, 20);
            graphics.drawImage(UiDrawer.bgImages[2], innerX + k * UiDrawer.bgImages[2].getWidth(), innerY + innerH - UiDrawer.bgImages[2].getHeight(), 20);
        }
        for (int l = 0; l < vTiles; l++) {
            graphics.drawImage(UiDrawer.bgImages[3], innerX, innerY + l * UiDrawer.bgImages[3].getHeight(), 20);
            graphics.drawImage(UiDrawer.bgImages[3], innerX + innerW - UiDrawer.bgImages[3].getWidth(), innerY + l * UiDrawer.bgImages[3].getHeight(), 20);
        }

        if (corner != null) {
            // Corners are drawn with a full-screen clip so they can overhang the inset rectangle.
            // drawImage anchor 20 is Graphics TOP|LEFT; the anchors 24, 40 and 36 passed below
            // equal TOP|RIGHT, BOTTOM|RIGHT and BOTTOM|LEFT, one for each box corner.
            graphics.setClip(0, 0, 240, 320);
            graphics.drawImage(corner, x, y, 20);
            SpriteManager.drawClipped(graphics, corner, 0, 0, corner.getWidth(), corner.getHeight(), 2, x + w, y, 24);
            SpriteManager.drawClipped(graphics, corner, 0, 0, corner.getWidth(), corner.getHeight(), 3, x + w, y + h, 40);
            SpriteManager.drawClipped(graphics, corner, 0, 0, corner.getWidth(), corner.getHeight(), 1, x, y + h, 36);
        }
    }

    // 标签行绘制 - 左侧标签(过长时选中滚动), 右侧右对齐显示值
    public static void drawLabelRow(Graphics g, byte type, byte style, int w, int x, int y, boolean selected, String label, String value, int color) {
        // 计算值的宽度
        int valueW = OutlineText.font.stringWidth(value);
        // 计算标签字符串宽度
        int labelW = OutlineText.font.stringWidth(label);
        // drawPanelBorder places its bottom line at h - 2, so the row is font height plus two
        // pixels.
        int h = OutlineText.fontHeight + 2;
        
        // 先绘制选中高亮边框
        drawPanelBorder(g, x, y, w, h, selected);
        
        // 标签会和值重叠时，裁剪到值左侧
        if (labelW > w - valueW - 4) {
            // The test uses w - valueW - 4, but the clip is 10 pixels narrower. Example: w 100,
            // valueW 30, labelW 80 gives 80 > 66, so the label is clipped to 56 pixels from x.
            g.setClip(x, y, w - valueW - 14, h);
        }
        
        // 绘制标签
        x += 4;
        y += 1;
        g.setColor(color);
        if (labelW > w - valueW - 4) {
            // 过长的标签在选中时滚动
            if (selected) {
                // While selected, each call shifts the label one pixel left. Once scrollOffset
                // passes -labelW it jumps to the clip width and re-enters from the right. Example:
                // labelW 80 wraps to 56 on the 81st call from 0.
                scrollOffset--;
                if (scrollOffset < -labelW) {
                    scrollOffset = w - valueW - 14;
                }
                g.drawString(label, x + scrollOffset, y, 20);
            } else {
                g.drawString(label, x, y, 20);
            }
        } else {
            g.drawString(label, x, y, 20);
        }
        
        // 重置裁剪区域，右对齐绘制值
        g.setClip(0, 0, 240, 320);
        // x - 4 undoes the label indent; adding w - 4 - valueWidth right-aligns the value so it
        // ends at original x + w - 4. Example: x 10, w 100, value width 30 gives 76. y keeps the
        // one-pixel drop from above.
        x = x - 4 + (w - 4 - OutlineText.font.stringWidth(value));
        g.drawString(value, x, y, 20);
    }

    // 固定位置的标签对: 左侧按钮框内的标签, 右侧右对齐的数值图片
    public static void drawLabelPair(Graphics g, byte type, byte style, int w, int x, int y, boolean selected, FrameImage left, FrameImage right) {
        // Height of box row 1 (type 0, style 1), the same box drawLabelInBox paints for the left
        // label, so the value centres against it.
        int h = boxImages[1][1].getHeight();
        
        // 绘制左侧标签框(按钮类型0, 样式1)
        int leftW = 86;
        drawLabelInBox(g, (byte)0, (byte)1, leftW, 77, 138, false, left, 4);
        
        // 绘制右侧数值, 水平右对齐、垂直居中
        int rightW = 82;
        // The right edge is fixed at 77 + 82 = 159. Example: a value image 20 wide starts at 139.
        int rightX = 77 + (rightW - right.getWidth());
        int rightY = 138 + (h - right.getHeight()) / 2;
        right.paint(g, rightX, rightY, (byte)0);
    }
    
    // 重置滚动偏移
    public static void resetScroll() {
        // Lets the next selected item start scrolling from its base position instead of the
        // previous item's offset.
        scrollOffset = 0;
    }

    // 居中文字绘制 - 文字过长且选中时滚动
    public static void drawScrollingText(Graphics g, int w, int x, int y, boolean selected, String text, int align, int color) {
        // 获取文字总宽度
        int textW = OutlineText.font.stringWidth(text);
        
        int h = OutlineText.fontHeight + 2;
        
        // 先绘制选中高亮边框
        drawPanelBorder(g, x, y, w, h, selected);
        
        // The clip is only needed when the text overflows the w - 4 inner width.
        if (textW > w - 4) {
            // 设置裁剪区域
            g.setClip(x, y, w - 4, h);
        }
        
        // 水平居中 (align 未使用)
        int actualX = x + (w - textW) / 2 + (w - textW) % 2;
        
        // 绘制文字
        g.setColor(color);
        if (textW > w - 4) {
            // 文字滚动
            if (selected) {
                // Same wrap rule as drawLabelRow, restarting at w - 4.
                scrollOffset--;
                if (scrollOffset < -textW) {
                    scrollOffset = w - 4;
                }
                g.drawString(text, actualX + scrollOffset, y + 1, 20);
            } else {
                g.drawString(text, actualX, y + 1, 20);
            }
        } else {
            g.drawString(text, actualX, y + 1, 20);
        }
    }
    
    // 在按钮框内绘制字标图片
    // type: 按钮类型, style: 样式, boxW: 框体宽度, dx/dy: 位置
    // selected: 是否选中(选中时按文字加宽框体), img: 字标图片
    // align: 4 左对齐, 8 右对齐, 其他居中
    public static void drawLabelInBox(Graphics g, byte type, byte style, int boxW, int dx, int dy, boolean selected, FrameImage img, int align) {
        // Width used for fitting is getWidth minus getLeft. Height comes from the middle segment
        // of the box this call paints, so centring matches drawBox.
        int textW = img.getWidth() - img.getLeft();
        int h = boxImages[type * 3 + style][1].getHeight();
        g.setClip(0, 0, 240, 320);
        
        // 选中且文字过长时，以原中心加宽框体
        if (selected && textW > boxW - 4) {
            // Widens the box around its old centre. Example: boxW 50, textW 60 gives dx -= 7 and
            // boxW 64. The overflow test below is then false (60 > 60 fails), so a widened label
            // is never clipped.
            dx -= (textW + 4 - boxW) / 2;
            boxW = textW + 4;
        }
        
        drawBox(g, type, style, boxW, dx, dy, selected);
        
        // An overflowing label ignores align and starts 2 pixels in, so its clip below begins at
        // the text.
        if (textW > boxW - 4) {
            // 过长的文字从左侧开始
            dx += 2;
        } else if (align == 4) {
            // 左对齐
            dx += 2;
        } else if (align == 8) {
            // 右对齐
            dx += boxW - 4 - img.getWidth();
        } else {
            // 中间对齐
            dx += (boxW - img.getWidth()) / 2 + (boxW - img.getWidth()) % 2;
        }
        
        // 垂直居中
        dy += (h - img.getHeight()) / 2;
        
        // 设置裁剪区域
        if (textW > boxW - 4) {
            g.setClip(dx, dy, boxW - 4, h);
        }
        img.paint(g, dx, dy, (byte)0);
        
        // 重置裁剪区域
        g.setClip(0, 0, 240, 320);
    }
    
    // 绘制按钮框: 左边角 + 中段平铺 + 右边角(镜像), 选中时加高亮边框
    private static void drawBox(Graphics graphics, final byte type, final byte style, final int w, final int x, final int y, final boolean selected) {
        // boxImages 索引: 类型 * 3 + 样式
        final int index = type * 3 + style;
        
        // type 0-1 and style 0-2 give rows 0-5; segment 2 is never read here.
        final Image corner = UiDrawer.boxImages[index][0];  // 边角
        Image middle = UiDrawer.boxImages[index][1];       // 中段
        final int height = middle.getHeight();
        final int width = middle.getWidth();
        // The middle is clipped between the two corners. Example: w 55, corner 6, middle 4 gives a
        // clip 43 pixels wide and 14 tiles covering 56 pixels.
        final int tiles = w / width + 1;

        // 绘制左边角
        final int cornerW = corner.getWidth();
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(corner, x, y, 20);
        graphics.setClip(x + cornerW, y, w - (cornerW << 1), height);
        
        // 绘制中间平铺
        for (int i = 0; i < tiles; ++i) {
            graphics.drawImage(middle, x + cornerW + i * width, y, 20);
        }
        // The clip is reset so the right corner, placed at x + w - cornerW to end at x + w, is not
        // cut by the middle clip.
        graphics.setClip(0, 0, 240, 320);
        
        // 绘制右边角 (镜像翻转)
        SpriteManager.drawClipped(graphics, corner, 0, 0, corner.getWidth(), corner.getHeight(), 2, x + w - cornerW, y, 20);

        // 选中高亮边框
        if (selected) {
            // Uses the same colours and line layout as drawPanelBorder's selected state, but over
            // w - 1 so the frame spans x to x + w - 1.
            final int bottom = height - 2;
            final int right = w - 1;
            
            graphics.setColor(16316584);
            graphics.drawLine(x + 1, y, x + right - 1, y);
            graphics.drawLine(x, y + 1, x, y + bottom / 2);
            graphics.drawLine(x + right, y + 1, x + right, y + bottom / 2);
            
            graphics.setColor(16298024);
            graphics.drawLine(x + 1, y + bottom, x + right - 1, y + bottom);
            graphics.drawLine(x, y + 1 + bottom / 2, x, y + bottom - 1);
            graphics.drawLine(x + right, y + 1 + bottom / 2, x + right, y + bottom - 1);
        }
    }

    public static FrameImage findLabel(final String text) {
        // Linear search that returns the first match, so "返回" (indexes 23 and 32) always yields
        // labelCache[23]; returns null when nothing matches.
        for (int i = 0; i < UiDrawer.texts.length; ++i) {
            if (text.equals(UiDrawer.texts[i])) {
                return UiDrawer.labelCache[i];
            }
        }
        return null;
    }

    public static void drawCountSprite(final Graphics graphics, final int x, final int y, final int value, final int index) {
        // Always writes into the shared sprite 1, so the value stays there until the next
        // setValue.
        UiDrawer.numSprites[1].setValue(value);
        UiDrawer.numSprites[1].paintAt(graphics, x, y);
    }

    // 带加减号图标的数字绘制
    // type: 0=减号, 1=加号, 2=加号2
    public static void drawSpriteButton(Graphics graphics, int x, int y, int value, int index, int type) {
        // The value is set before the width is read, so centring uses the sprite as it is after
        // setValue.
        UiDrawer.numSprites[index].setValue(value);
        
        // 以 x 为中心
        int btnX = x - UiDrawer.numSprites[index].getWidth() / 2;
        
        // 绘制图标
        if (type == 0) {
            graphics.drawImage(UiDrawer.subIcon, btnX, y, 24);
        } else if (type == 1) {
            graphics.drawImage(UiDrawer.addIcon, btnX, y, 24);
        } else if (type == 2) {
            graphics.drawImage(UiDrawer.addIcon2, btnX, y, 24);
        }
        
        // 绘制数字
        UiDrawer.numSprites[index].paintAt(graphics, btnX, y);
    }

    // 数量行绘制 - "数量"标签框, 两侧 add 图片之间显示数量
    public static void drawQuantityRow(Graphics graphics, int x, int y, int count) {
        int boxWidth = 42;
        // The label box sits at x 77, 42 wide; align 1 takes the centring branch.
        drawLabelInBox(graphics, (byte)0, (byte)0, boxWidth, 77, y, false, quantityLabel, 1);

        y = y + 2;
        graphics.drawImage(UiDrawer.addImage, 127, y, 20);

        // 绘制数量
        UiDrawer.numSprites[0].setValue(count);

        x = 127 + UiDrawer.addImage.getWidth() + 2;
        // The number's right edge sits two digit widths after x, so up to two digits right-align
        // in a fixed slot. Example: digit width 7 and count 5 (one digit) give numX = x + 7; count
        // 12 gives numX = x.
        int numX = x + (UiDrawer.numSprites[0].getDigitWidth() << 1) - UiDrawer.numSprites[0].getWidth();
        UiDrawer.numSprites[0].paintAt(graphics, numX, y);

        graphics.setClip(0, 0, 240, 320);

        // 数字右侧绘制镜像的 add 图片
        int addX = numX + UiDrawer.numSprites[0].getWidth() + 2;
        SpriteManager.drawClipped(graphics, UiDrawer.addImage, 0, 0, UiDrawer.addImage.getWidth(), UiDrawer.addImage.getHeight(), 2, addX, y, 20);
    }

    // 操作按钮行 - 1行2个操作按钮
    public static void drawActionButtons(Graphics graphics, int x, int y, int w, FrameImage[] labels) {
        graphics.setClip(0, 0, 240, 320);

        // 按钮1: 左侧
        int btn1X = x;
        // Both buttons sit 18 pixels above y, 55 wide, one at x and one flush with x + w.
        int btnY = y - 18;
        drawLabelInBox(graphics, (byte)0, (byte)0, 55, btn1X, btnY, false, labels[0], 1);

        // 按钮2: 右对齐位置
        int btn2X = x + w - 55;
        drawLabelInBox(graphics, (byte)0, (byte)0, 55, btn2X, btnY, false, labels[1], 1);
    }
    
    // 在边框面板中居中绘制一行白色文字
    public static void drawCenteredMessage(final Graphics graphics, final String text) {
        // Type 1 draws bgImages[4] corners with no inset. Example: a text 50 wide starts at 60 +
        // 35 = 95.
        drawFramedBox(graphics, 60, 80, 120, 80, (byte)1);
        final int x = 60 + (120 - OutlineText.font.stringWidth(text)) / 2;
        final int y = 80 + (80 - OutlineText.fontHeight) / 2;
        graphics.setColor(16777215);
        graphics.drawString(text, x, y, 20);
    }
    
    // 绘制主菜单的三个面板框及装饰
    public static void drawMainMenuFrame(final Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        // 标题框
        drawFramedBox(graphics, 56, 88, 128, 23, (byte)2);
        // 内容框
        drawFramedBox(graphics, 42, 108, 156, 136, (byte)2);
        // 底部框
        drawFramedBox(graphics, 42, 196, 156, 46, (byte)2);
        graphics.setClip(0, 0, 240, 320);
        // 顶部两端装饰
        graphics.drawImage(UiDrawer.bgImages[7], 42, 88, 20);
        SpriteManager.drawClipped(graphics, UiDrawer.bgImages[7], 0, 0, UiDrawer.bgImages[7].getWidth(), UiDrawer.bgImages[7].getHeight(), 2, 198 - UiDrawer.bgImages[7].getWidth(), 88, 20);
        // 底部两端装饰
        final int bottomY = 246 - UiDrawer.bgImages[8].getHeight();
        graphics.drawImage(UiDrawer.bgImages[8], 40, bottomY, 20);
        SpriteManager.drawClipped(graphics, UiDrawer.bgImages[8], 0, 0, UiDrawer.bgImages[8].getWidth(), UiDrawer.bgImages[8].getHeight(), 2, 196 - UiDrawer.bgImages[8].getWidth() + 4, bottomY, 20);
    }
    
    // 面板边框绘制 - 上下两色边框和渐变背景填充
    public static void drawPanelBorder(Graphics g, int x, int y, int w, int h, boolean selected) {
        // bottom = h - 2 and mid = bottom / 2. The clip of w + 1 by h - 1 keeps the lines at x + w
        // and y + bottom. Example: h 14 gives bottom 12, mid 6. Upper lines cover y to y + 6 and
        // lower ones y + 7 to y + 11. The fills cover y + 1 to y + 5 and y + 6 to y + 11, with the
        // centre line then painted over y + 5.
        int bottom = h - 2;
        g.setClip(x, y, w + 1, h - 2 + 1);
        
        // 选中和未选中的颜色
        int col1, col2, col3;
        if (selected) {
            // 选中状态: 高亮边框
            col1 = 16316584;
            col2 = 16298024;
            col3 = 16298024;
        } else {
            // 未选中状态
            col1 = 13161148;
            col2 = 5924441;
            col3 = 10068380;
        }
        
        // 绘制上方边框
        int mid = bottom / 2;
        g.setColor(col1);
        g.drawLine(x + 1, y, x + w - 1, y);                  // 顶部
        g.drawLine(x, y + 1, x, y + mid);                   // 左侧
        g.drawLine(x + w, y + 1, x + w, y + mid);            // 右侧
        
        // 绘制下方边框
        g.setColor(col2);
        g.drawLine(x + 1, y + bottom, x + w - 1, y + bottom);       // 底部
        g.drawLine(x, y + 1 + mid, x, y + bottom - 1);            // 左侧
        g.drawLine(x + w, y + 1 + mid, x + w, y + bottom - 1);     // 右侧
        
        // The third colour repaints the two side pixels at rows mid - 1 and mid, over the join of
        // the upper and lower side lines.
        g.setColor(col3);
        g.drawLine(x, y + mid - 1, x, y + mid);   // 左侧
        g.drawLine(x + w, y + mid - 1, x + w, y + mid); // 右侧
        // 背景填充
        g.setColor(3426420);  // 上方背景
        g.fillRect(x + 1, y + 1, w - 1, mid - 1);
        g.setColor(3095401);  // 中线
        g.fillRect(x + 1, y + mid - 1, w - 1, 1);
        g.setColor(2305627);  // 下方背景
        g.fillRect(x + 1, y + mid, w - 1, bottom - mid);
        
        // 重置裁剪区域
        g.setClip(0, 0, 240, 320);
    }

    // 滚动条绘制 - 上下端 rollbox0, 滑块 rollbox1
    public static void drawScrollBar(Graphics graphics, int x, int y, int width, int pos, int total) {
        // 绘制上下两端
        graphics.drawImage(rollImages[0], 184, 112, 20);
        // The track spans y 112 to 194 (82 pixels); the bottom cap is placed so it ends at 194.
        SpriteManager.drawClipped(graphics, rollImages[0], 0, 0, rollImages[0].getWidth(), rollImages[0].getHeight(), 3, 184, 194 - rollImages[0].getHeight(), 20);
        
        // 绘制中间轨道 (bgImages[3])
        final int rollW = rollImages[0].getWidth();
        final int height = bgImages[3].getHeight();
        // Each bgImages[3] tile is drawn twice per row, TOP|LEFT at 184 and TOP|RIGHT at 184 +
        // rollW, to edge both sides. The clip keeps them between the caps.
        final int tiles = 82 / height + 1;
        
        graphics.setClip(184, 112 + rollImages[0].getHeight(), rollW, 82 - (rollImages[0].getHeight() << 1));
        for (int i = 0; i < tiles; i++) {
            graphics.drawImage(bgImages[3], 184, 112 + height * i, 20);
            graphics.drawImage(bgImages[3], rollW + 184, 112 + height * i, 24);
        }
        graphics.setClip(0, 0, 240, 320);
        
        // 绘制滑块
        int sliderY;
        if (total > 0) {
            // Multiplying before dividing keeps precision, and total 0 pins the slider under the
            // top cap. Example: cap 8, pos 5, total 10 gives 8 + 5 * 66 / 10 = 41, drawn at y 153.
            sliderY = rollImages[0].getHeight() + pos * (82 - (rollImages[0].getHeight() << 1)) / total;
        } else {
            sliderY = rollImages[0].getHeight();
        }
        graphics.drawImage(rollImages[1], 187, sliderY + 112, 20);
    }

    public static void cinitclone() {
        // Order must match SpriteBank.getFontSkins, since findLabel pairs the two arrays by index;
        // the trailing comments give each index.
        UiDrawer.texts = new String[] {
                "\u5c5e\u6027", // 属性 0
                "\u80cc\u5305", // 背包 1
                "\u6280\u80fd\u6811", // 技能树 2
                "\u4efb\u52a1", // 任务 3
                "\u7cfb\u7edf", // 系统 4
                "\u4e3b\u7ebf\u4efb\u52a1", // 主线任务 5
                "\u652f\u7ebf\u4efb\u52a1", // 支线任务 6
                "\u653b\u51fb\u529b", // 攻击力 7
                "\u667a\u529b", // 智力 8
                "\u66b4\u51fb\u4f24\u5bb3", // 暴击伤害 9
                "\u8fd0\u6c14", // 运气 10
                "\u58f0\u671b\u503c", // 声望值 11
                "\u5269\u4f59\u6280\u80fd\u70b9", // 剩余技能点 12
                "\u91d1\u5e01", // 金币 13
                "\u7269\u54c1", // 物品 14
                "\u5356\u51fa", // 卖出 15
                "\u8d2d\u4e70", // 购买 16
                "\u8d2d\u4e70\u6210\u529f", // 购买成功 17
                "\u51fa\u552e\u6210\u529f", // 出售成功 18
                "\u603b\u4ef7", // 总价 19
                "\u9576\u5d4c", // 镶嵌 20
                "\u53d6\u6d88", // 取消 21
                "\u786e\u8ba4\u5f69\u8272", // 确认彩色 22
                "\u8fd4\u56de", // 返回 23
                "\u53d6\u6d88\u5f69\u8272", // 取消彩色 24
                "\u9053\u5177", // 道具 25
                "\u88c5\u5907", // 装备 26
                "\u7279\u6b8a", // 特殊 27
                "\u8bfb\u53d6\u6e38\u620f", // 读取游戏 28
                "\u5b58\u50a8\u6e38\u620f", // 存储游戏 29
                "\u8bbe\u7f6e", // 设置 30
                "\u5e2e\u52a9", // 帮助 31
                "\u8fd4\u56de", // 返回 32
                "\u4e3b\u83dc\u5355", // 主菜单 33
                "\u9576\u5d4c\u5f69\u8272", // 镶嵌彩色 34
                "\u5546\u5e97", // 商店 35
                "\u91d1\u5e01\u5f69\u8272", // 金币彩色 36
                "\u5546\u57ce", // 商城 37
                "\u9ec4\u5e1d", // 黄帝 38
                "\u7b49\u7ea7", // 等级 39
                "\u83dc\u5355", // 菜单 40
                "\u4f7f\u7528", // 使用 41
                "\u9500\u6bc1", // 销毁 42
                "\u6570\u91cf", // 数量 43
                "\u51fa\u552e", // 出售 44
                // 选中状态标签
                "\u5c5e\u6027\u9009\u4e2d", // 属性选中 45
                "\u80cc\u5305\u9009\u4e2d", // 背包选中 46
                "\u6280\u80fd\u6811\u9009\u4e2d", // 技能树选中 47
                "\u4efb\u52a1\u9009\u4e2d", // 任务选中 48
                "\u7cfb\u7edf\u9009\u4e2d", // 系统选中 49
        };
        scrollOffset = 0; // 文字滚动偏移
    }
    
    public static void clears() {
        // After this, findLabel and every draw method fail on the nulled arrays until cinitclone
        // and loadResources run again.
        UiDrawer.bgImages = null;
        UiDrawer.boxImages = null;
        UiDrawer.numImages = null;
        UiDrawer.labelCache = null;
        UiDrawer.addImage = null;
        UiDrawer.numSprites = null;
        UiDrawer.quantityLabel = null;
        UiDrawer.rollImages = null;
        UiDrawer.addIcon = null;
        UiDrawer.addIcon2 = null;
        UiDrawer.subIcon = null;
        UiDrawer.actionLabels = null;
        UiDrawer.texts = null;
        UiDrawer.scrollOffset = 0;
    }
}
