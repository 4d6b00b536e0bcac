/*
 * Shows a horizontally scrollable chart of the current map's cells. Each cell is a framed box with
 * a name, an arrow is drawn beside the cell it is linked to, and an animated marker sits over the
 * player's current cell. enter loads the images and the marker animation and sets the grid
 * spacing, and loop and paint depend on both. loop centres the view near the current cell, then
 * runs frames that scroll by key or drag until a closing input arrives. exit drops the images;
 * clears empties the static sizes and the layout table that cinitclone builds.
 */
package game.scene;

import app.splash.Screen;

import game.sprite.LabelSprite;

import game.sprite2.Animation;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.InputState;
import main.SpriteManager;

import ui2.OutlineText;
import ui2.UiDrawer;

import unnamed.Static;

public final class BigMapScreen extends Screen
{
    private Image[] bgTiles;

    private Image[] boxImages;

    private Image background;

    private Image[] arrowImages;

    private LabelSprite mapView;

    /**
     * Horizontal pixel offset added to every cell's x; scrolling left adds to it and scrolling
     * right subtracts from it.
     */
    private int scrollX;

    /**
     * Grid sizes shared by paint and drawBox, set in enter and zeroed by clears.
     */
    private static int cellWidth;

    private static int cellHeight;

    private static int columnWidth;

    private static int rowHeight;

    // Per map: {column, row, box style, 1-based index of the linked cell or 0}
    private static short[][][] layout;

    /**
     * Runs cinitclone so the layout table is filled as soon as the class loads.
     */
    static
    {
        Static.regClass(6);
        cinitclone();
    }

    public BigMapScreen(InputState input)
    {
        super(input);
    }

    /**
     * Any IOException is swallowed, so an image that fails to load stays null and is only noticed
     * when paint draws it.
     */
    public final void enter()
    {
        super.enter();
        bgTiles = new Image[3];
        boxImages = new Image[5];
        arrowImages = new Image[2];
        try
        {
            for (int i = 0; i < bgTiles.length; i++)
            {
                bgTiles[i] = Image.createImage(new StringBuffer().append("/GameUIRes/bigMap/bg").append(i).append(".png").toString());
            }

            for (int i = 0; i < boxImages.length; i++)
            {
                boxImages[i] = Image.createImage(new StringBuffer().append("/GameUIRes/bigMap/box").append(i).append(".png").toString());
            }

            for (int i = 0; i < arrowImages.length; i++)
            {
                arrowImages[i] = Image.createImage(new StringBuffer().append("/GameUIRes/bigMap/arrow").append(i).append(".png").toString());
            }

            background = Image.createImage("/GameUIRes/bigMap/bigBg.png");
            mapView = new LabelSprite((byte) 0, true, (short) 0, (short) 0, (short) 0, (short) 240, (short) 320, (short) 0);
            Animation animation = Animation.load("/GameUIRes/3.sprite", Image.createImage("/GameUIRes/3.png"));
            mapView.setSequence(animation);
            mapView.play(0, true);
        }
        catch (IOException e)
        {
        }

        // The cell width is the pixel width of one fixed sample name plus 4. columnWidth adds a 30
        // px gap for the arrows, and rowHeight adds a 10 px gap between rows, giving 40 px rows.
        cellWidth = OutlineText.font.stringWidth("Sơn Lăng Chi Khâu") + 4;
        cellHeight = 30;
        columnWidth = cellWidth + 30;
        rowHeight = cellHeight + 10;
    }

    /**
     * Nulls each slot before the arrays themselves and releases the marker sprite; it needs enter
     * to have run first, or mapView is null.
     */
    public final void exit()
    {
        super.exit();
        for (int i = 0; i < bgTiles.length; i++)
        {
            bgTiles[i] = null;
        }

        for (int i = 0; i < boxImages.length; i++)
        {
            boxImages[i] = null;
        }

        for (int i = 0; i < arrowImages.length; i++)
        {
            arrowImages[i] = null;
        }

        bgTiles = null;
        boxImages = null;
        arrowImages = null;
        background = null;
        mapView.release();
        mapView = null;
    }

    /**
     * getMapSubId is 1-based, hence the -1 when it indexes the layout.
     */
    public final void loop()
    {
        byte mapId = GameScene.refreshData().getMapId();
        int current = GameScene.refreshData().getMapSubId() - 1;
        // Places the current cell's column second from the left edge, e.g. column 5 gives scrollX
        // = -3 * columnWidth, so that cell is drawn at x = columnWidth.
        scrollX = -(layout[mapId][current][0] - 2) * columnWidth;
        game.scene.hideHud();
        do
        {
            int elapsed = beginFrame();
            game.endFrame();

            // Each of the three closing inputs resets input before leaving the loop, so the press
            // does not carry over to the next screen.
            if (InputState.wasKeyPressed(262657) || isLeftButtonTapped())
            {
                resetInput();
                break;
            }
            if (InputState.wasKeyPressed(2) || isRightButtonTapped())
            {
                resetInput();
                break;
            }
            if (InputState.wasKeyPressed(16))
            {
                resetInput();
                break;
            }
            // Scrolls left only while scrollX is below zero, by the drag distance when dragging,
            // otherwise 5 px per frame. The bound is tested before the step is added.
            if (InputState.isKeyDown(65792) || getDragDeltaXReverse(0, 20, 240, 280) != 0)
            {
                int drag = getDragDeltaXReverse(0, 20, 240, 280);
                if (scrollX < 0)
                {
                    if (drag != 0)
                    {
                        scrollX = scrollX + drag;
                    }
                    else
                    {
                        scrollX = scrollX + 5;
                    }
                }
            }
            else if (InputState.isKeyDown(132096) || getDragDeltaX(0, 20, 240, 280) != 0)
            {
                // The right limit is the last layout entry's column times columnWidth, less the
                // 240 px screen width.
                int maxScroll = layout[GameScene.refreshData().getMapId()][layout[GameScene.refreshData().getMapId()].length - 1][0] * columnWidth - 240;
                int drag = getDragDeltaX(0, 20, 240, 280);
                if (scrollX > -maxScroll)
                {
                    if (drag != 0)
                    {
                        scrollX = scrollX + drag;
                    }
                    else
                    {
                        scrollX = scrollX - 5;
                    }
                }
            }
            // Each frame advances the marker animation, repaints the world, then draws this chart
            // over it.
            mapView.tick(elapsed);
            GameScene.refreshData().paintWorld();
            updatePainter(elapsed);
            drawPainter();
            paint(graphics);
            endFrame();
        }
        while (true);

        resetInput();
        game.scene.showHud();
    }

    public final void paint(Graphics g)
    {
        // Centres six rows vertically: with rowHeight 40, top = (320 - 240) / 2 = 40.
        int top = (320 - rowHeight * 6) / 2;
        g.setColor(0xffffff);
        // The frame and clip reach 30 px above top to take in the legend row.
        g.drawRect(0, top - 1 - 30, 240, (320 - (top << 1)) + 1 + 30);
        g.setClip(0, top - 30, 240, 320 - (top << 1) + 30);
        for (int j = 0; j < 3; j++)
        {
            for (int l = 0; l < 4; l++)
            {
                g.drawImage(background, j * background.getWidth(), l * background.getHeight(), 20);
            }
        }

        g.setColor(0xffffff);
        // Legend: sample boxes in styles 2 and 1 with their captions, drawn beside them at x + 20.
        drawBox(g, 10, top - 20, 20, OutlineText.fontHeight, 2);
        g.drawString("Điểm Lưu Trữ", 30, top - 20, 20);
        drawBox(g, 110, top - 20, 20, OutlineText.fontHeight, 1);
        g.drawString("Điểm Dịch Chuyển", 130, top - 20, 20);
        g.setClip(0, 0, 240, 320);
        byte mapId = GameScene.refreshData().getMapId();
        for (int cell = 0; cell < layout[mapId].length; cell++)
        {
            // Columns and rows in the layout are 1-based. A cell at column 3, row 4 with scrollX 0
            // lands at x = 2 * columnWidth and y = 3 * rowHeight + top + 5.
            int cellX = (layout[mapId][cell][0] - 1) * columnWidth + scrollX;
            int cellY = (layout[mapId][cell][1] - 1) * rowHeight + top + 5;
            drawBox(g, cellX, cellY, cellWidth, cellHeight, layout[mapId][cell][2]);
            g.setColor(0xffffff);

            // Map 0 names each cell from mapNames by cell index; other maps use that map's name
            // followed by the 1-based cell number.
            if (mapId == 0)
            {
                g.drawString(GameScene.mapNames[cell], cellX + cellWidth / 2, cellY + (cellHeight - OutlineText.fontHeight) / 2, 17);
            }
            else
            {
                g.drawString(new StringBuffer().append(GameScene.mapNames[mapId]).append("").append(cell + 1).toString(), cellX + cellWidth / 2, cellY + (cellHeight - OutlineText.fontHeight) / 2, 17);
            }
            // The link value is a 1-based index into the same map's cells, and 0 means no arrow.
            // The arrow is placed at the linked cell, not at this one.
            if (layout[mapId][cell][3] > 0)
            {
                int linkX = (layout[mapId][layout[mapId][cell][3] - 1][0] - 1) * columnWidth + scrollX;
                int linkY = (layout[mapId][layout[mapId][cell][3] - 1][1] - 1) * rowHeight + top + 5;
                // The image and anchor are chosen by where this cell lies relative to the linked
                // cell. Arrow image 1 is used when the rows differ and image 0 when they match. It
                // goes 2 px past the linked cell's right edge when this cell is to the right,
                // otherwise 2 px before its left edge, using transform 2.
                if (cellY > linkY)
                {
                    if (cellX >= linkX)
                    {
                        int arrowX = linkX + cellWidth + 2;
                        g.drawImage(arrowImages[1], arrowX, linkY, 36);
                    }
                    else
                    {
                        linkX -= 2;
                        SpriteManager.drawClipped(g, arrowImages[1], 0, 0, arrowImages[1].getWidth(), arrowImages[1].getHeight(), 2, linkX, linkY, 40);
                    }
                }
                else if (cellY < linkY)
                {
                    if (cellX > linkX)
                    {
                        int arrowX = linkX + cellWidth + 2;
                        SpriteManager.drawClipped(g, arrowImages[1], 0, 0, arrowImages[1].getWidth(), arrowImages[1].getHeight(), 1, arrowX, linkY + cellHeight, 20);
                    }
                    else
                    {
                        linkX -= 2;
                        SpriteManager.drawClipped(g, arrowImages[1], 0, 0, arrowImages[1].getWidth(), arrowImages[1].getHeight(), 2, linkX, linkY, 40);
                    }
                }
                else if (cellX > linkX)
                {
                    int arrowX = linkX + cellWidth + 2;
                    g.drawImage(arrowImages[0], arrowX, linkY + cellHeight / 2, 6);
                }
                else
                {
                    linkX -= 2;
                    SpriteManager.drawClipped(g, arrowImages[0], 0, 0, arrowImages[0].getWidth(), arrowImages[0].getHeight(), 2, linkX, linkY + cellHeight / 2, 10);
                }
            }
        }

        // The marker is centred on the current cell and raised 8 px above its top.
        int current = GameScene.refreshData().getMapSubId() - 1;
        int markerX = (layout[mapId][current][0] - 1) * columnWidth + scrollX;
        int markerY = (layout[mapId][current][1] - 1) * rowHeight + top + 5;
        mapView.paint(g, markerX + cellWidth / 2, markerY - 8);
        UiDrawer.drawActionButtons(g, 1, 320, 238, UiDrawer.actionLabels);
    }

    /**
     * Draws a framed box of w by h at x, y. Corner images are mirrored with transform 2 for the
     * right side, and the inside is filled with bgTiles[style], so style must be 0 to 2.
     */
    private void drawBox(Graphics graphics, int x, int y, int w, int h, int style)
    {
        graphics.drawImage(boxImages[1], x, y, 20);
        graphics.drawImage(boxImages[2], x, y + h, 36);
        SpriteManager.drawClipped(graphics, boxImages[1], 0, 0, boxImages[1].getWidth(), boxImages[1].getHeight(), 2, x + w, y, 24);
        SpriteManager.drawClipped(graphics, boxImages[2], 0, 0, boxImages[2].getWidth(), boxImages[2].getHeight(), 2, x + w, y + h, 40);
        // Tile counts come from the border images, with one extra so partial tiles cover the
        // remainder; the clips below trim the overflow.
        int columns = (w - (boxImages[0].getWidth() << 1)) / boxImages[3].getWidth() + 1;
        int rows = (h - (boxImages[1].getHeight() << 1)) / boxImages[0].getHeight() + 1;
        // The fill is clipped 4 px in from the sides and 3 px from top and bottom so it stays
        // inside the frame.
        graphics.setClip(x + 4, y + 3, w - 8, h - 6);
        for (int j = 0; j < columns; j++)
        {
            for (int i = 0; i < rows; i++)
            {
                graphics.drawImage(bgTiles[style], x + j * bgTiles[style].getWidth(), y + i * bgTiles[style].getHeight(), 20);
            }
        }
        // Top and bottom edges are clipped short of the right corner, and the side edges above the
        // bottom corner.
        graphics.setClip(x, y, w - boxImages[0].getWidth(), h);
        for (int j = 0; j < columns; j++)
        {
            graphics.drawImage(boxImages[3], x + boxImages[0].getWidth() + j * boxImages[3].getWidth(), y, 20);
            graphics.drawImage(boxImages[4], x + boxImages[0].getWidth() + j * boxImages[4].getWidth(), y + h, 36);
        }
        graphics.setClip(x, y, w, h - boxImages[1].getHeight());
        for (int i = 0; i < rows; i++)
        {
            graphics.drawImage(boxImages[0], x, y + boxImages[1].getHeight() + i * boxImages[0].getHeight(), 20);
            graphics.drawImage(boxImages[0], x + w, y + boxImages[1].getHeight() + i * boxImages[0].getHeight(), 24);
        }
        // Leaves the clip at the full 240 by 320 screen, so any clip the caller had set is lost.
        graphics.setClip(0, 0, 240, 320);
    }

    public static void cinitclone()
    {
        layout = new short[][][]{{{2, 3, 0, 0}, {3, 4, 0, 1}, {1, 3, 0, 1}, {3, 3, 0, 1}, {1, 2, 0, 1}, {3, 2, 0, 1}}, {{1, 5, 0, 0}, {2, 5, 2, 1}, {3, 4, 1, 2}, {3, 6, 0, 2}, {4, 3, 0, 3}, {4, 5, 0, 3}, {5, 2, 2, 5}, {5, 4, 0, 5}, {5, 5, 0, 6}, {6, 2, 1, 7}, {6, 4, 0, 8}, {7, 1, 0, 10}, {7, 3, 0, 10}, {8, 3, 2, 13}}, {{1, 3, 0, 0}, {2, 3, 2, 1}, {3, 2, 0, 2}, {3, 4, 1, 2}, {4, 3, 0, 4}, {4, 5, 0, 4}, {5, 2, 2, 5}, {5, 4, 0, 5}, {5, 5, 0, 6}, {6, 2, 1, 7}, {6, 4, 0, 8}, {7, 1, 0, 10}, {7, 3, 0, 10}, {8, 3, 2, 13}}, {{1, 3, 0, 0}, {2, 2, 2, 1}, {2, 4, 0, 1}, {3, 2, 1, 2}, {3, 4, 0, 3}, {4, 1, 0, 4}, {4, 3, 2, 4}, {5, 1, 0, 6}, {5, 2, 0, 7}, {5, 4, 1, 7}, {6, 3, 0, 10}, {6, 5, 0, 10}, {7, 3, 0, 11}, {8, 3, 2, 13}}, {{1, 3, 0, 0}, {2, 3, 0, 1}, {3, 3, 2, 2}, {4, 2, 1, 3}, {4, 4, 0, 3}, {5, 1, 0, 4}, {5, 3, 0, 4}, {5, 4, 0, 5}, {6, 1, 0, 6}, {6, 3, 2, 7}, {7, 1, 0, 9}, {7, 3, 1, 10}, {8, 2, 0, 12}, {8, 4, 0, 12}, {9, 4, 2,
14}}, {{1, 3, 0, 0}, {2, 3, 2, 1}, {3, 2, 1, 2}, {3, 4, 0, 2}, {4, 2, 0, 3}, {4, 4, 0, 4}, {5, 4, 0, 6}, {5, 1, 0, 5}, {5, 3, 2, 5}, {6, 1, 0, 8}, {6, 3, 1, 9}, {7, 2, 0, 11}, {7, 4, 0, 11}, {8, 4, 0, 13}, {9, 4, 2, 14}}};
    }

    /**
     * After this, cinitclone must run again before loop or paint, since both index layout.
     */
    public static void clears()
    {
        cellWidth = 0;
        cellHeight = 0;
        columnWidth = 0;
        rowHeight = 0;
        layout = null;
    }

}
