package ui2;

import javax.microedition.lcdui.Graphics;

import game.sprite2.FrameImage;
import entity.Gem;
import entity.Item;
import entity.ItemBundle;
import game.scene.GameScene;
import quest.Quest;

/**
 * Scrollable list widget that shows plain text rows, framed image rows,
 * priced item rows or quest rows.
 */
public final class ItemList
        extends Widget {

    /** Index of the selected row (relative to full list). */
    byte selected;

    /** Number of rows visible in the viewport. */
    private byte visibleRows;

    /** Index of the first visible row. */
    byte topIndex;

    /** Plain text rows; also used where a framed image row is missing. */
    String[] textItems;

    /** Framed image rows. */
    FrameImage[] labels;

    /** Priced item rows. */
    Item[] shopItems;

    /** Price data for the priced item rows. */
    ItemBundle bundle;

    /** Quest rows. */
    Quest[] entries;

    /**
     * Rendering layout: values up to 1 draw a framed box behind the rows,
     * 4 draws quest and text rows as outlined text.
     */
    byte layout = 1;

    /** When {@code true} the selected quest or text row is drawn highlighted. */
    private boolean highlighted = false;

    boolean[] shown = new boolean[5];

    int[] ages = new int[5];

    /** Text color for all rows. */
    private int textColor;

    /** Pixel height of each rendered row (total height / visible rows). */
    private int rowHeight;

    /**
     * Kept so that rowHeight can be recomputed when setStyle later changes the row count.
     */
    private int totalHeight;

    /**
     * Creates a list widget with the specified bounds.
     *
     * @param left   left edge in pixels
     * @param top    top edge in pixels
     * @param width  width in pixels
     * @param height height in pixels; rowHeight is derived by division into rows
     */
    public ItemList(int left, int top, int width, int height) {
        super(left, top, width, height);
        this.kind = 4;

        // visibleRows is still 0 here, so rowHeight stays 0 until setStyle supplies a positive row
        // count.
        setRowLayout(left, top, width, height, 1);
        this.visibleRows = 0;
        this.topIndex = 0;
    }

    /** {@inheritDoc} Also nulls all content arrays and the bundle reference. */
    public final void release() {
        super.release();

        if (this.textItems != null) {
            for (int i = 0; i < this.textItems.length; i++) {
                this.textItems[i] = null;
            }
            this.textItems = null;
        }
        if (this.labels != null) {
            for (int i = 0; i < this.labels.length; i++) {
                this.labels[i] = null;
            }
            this.labels = null;
        }
        if (this.shopItems != null) {
            for (int i = 0; i < this.shopItems.length; i++) {
                this.shopItems[i] = null;
            }
            this.shopItems = null;
        }
        if (this.entries != null) {
            for (int i = 0; i < this.entries.length; i++) {
                this.entries[i] = null;
            }
            this.entries = null;
        }
        this.bundle = null;
    }

    /**
     * Sets the rendering layout.
     *
     * @param layoutType the layout value
     */
    public final void setLayout(byte layoutType) {
        this.layout = layoutType;
    }

    /**
     * Renders the list using the currently active content array.
     */
    public final void paint(Graphics g) {
        // Layouts 1 and below draw a frame 10 pixels outside the bounds. It is drawn before the
        // clip narrows to the widget.
        if (this.layout <= 1) {
            UiDrawer.drawFramedBox(g, this.left - 10, this.top - 10,
                    this.width + 20, this.height + 20, this.layout);
        }

        g.setClip(this.left, this.top, this.width, this.height);

        if (this.fillColor >= 0) {
            g.setColor(this.fillColor);
            g.fillRect(this.left, this.top, this.width, this.height);
        }

        if (this.background != null) {
            g.drawImage(this.background, this.left, this.top, 20);
        }

        // Every non-null array is drawn in the order quests, shop items, labels, text. Arrays that
        // are set together overlap on the same rows.
        if (this.entries != null) {
            boolean selected = false;
            // The loop stops at whichever comes first: the visible row count or the end of the
            // array.
            for (int i = 0; (i < this.visibleRows) && (i + this.topIndex < this.entries.length); i++) {

                if (this.entries[this.topIndex + i] != null) {
                    // Quest rows count as selected only while highlighting is on. Shop and label
                    // rows ignore that flag.
                    if ((i + this.topIndex == this.selected) && (this.highlighted)) {
                        selected = true;
                    } else {
                        selected = false;
                    }

                    if (this.layout == 4) {
                        int color = 0;
                        int outline = 16777215;
                        // State 2 swaps in a fixed text color and outline. Every other state uses
                        // textColor.
                        if (this.entries[(this.topIndex + i)].getState() == 2) {
                            color = 16313383;
                            outline = 0;
                        } else {
                            color = this.textColor;
                        }

                        String fullText = this.entries[(this.topIndex + i)].getProgressText();

                        // The clip is sized to the progress text plus 4 pixels. The time line
                        // below is drawn under the same clip.
                        g.setClip(this.left, this.top,
                                OutlineText.font.stringWidth(fullText) + 4,
                                this.height);

                        OutlineText.drawOutlinedString(g, fullText, color, outline,
                                this.left + 2,
                                this.top + i * this.rowHeight,
                                20);

                        fullText = this.entries[(this.topIndex + i)].getTimeText();

                        // The time line goes one font height below the progress line in the same
                        // row.
                        OutlineText.drawOutlinedString(g, fullText, color, outline,
                                this.left,
                                this.top + g.getFont().getHeight() + i * this.rowHeight,
                                20);
                    } else {
                        String rightText = "";
                        int color = this.textColor;
                        // Only states 1 to 3 get a right-hand status label. State 3 also overrides
                        // the row color. Any other state leaves the label empty.
                        if (this.entries[(this.topIndex + i)].getState() == 1)
                            rightText = "Đang Tiến hành";
                        else if (this.entries[(this.topIndex + i)].getState() == 2)
                            rightText = "Đã hoàn thành";
                        else if (this.entries[(this.topIndex + i)].getState() == 3) {
                            rightText = "Đã hoàn thành";
                            color = 5592405;
                        }

                        // A quest that isn't opened shows a fixed placeholder title and no status.
                        if (this.entries[(this.topIndex + i)].isOpened() == false) {
                            // The row's y is shifted up by half the spare row height. For example,
                            // top 100, row 2, rowHeight 30 and font 20 give 100 + 60 − 5 = 155.
                            UiDrawer.drawLabelRow(g, (byte) 1, (byte) 0,
                                    this.width, this.left,
                                    this.top + i * this.rowHeight
                                            - (this.rowHeight - g.getFont().getHeight()) / 2,
                                    selected, "Chưa được mở", "", color);
                        } else {
                            UiDrawer.drawLabelRow(g, (byte) 1, (byte) 0,
                                    this.width, this.left,
                                    this.top + i * this.rowHeight
                                            - (this.rowHeight - g.getFont().getHeight()) / 2, selected,
                                    this.entries[(this.topIndex + i)].getTitle(), rightText, color);
                        }
                    }
                }
            }
        }

        if (this.shopItems != null) {
            boolean selected = false;
            for (int i = 0; (i < this.visibleRows) && (i + this.topIndex < this.shopItems.length); i++) {

                if (i + this.topIndex == this.selected) {
                    selected = true;
                } else {
                    selected = false;
                }

                int color = 8947848;
                // bundle must be set whenever shopItems is, and amounts are indexed like the rows.
                // The row turns bright once the hero's reputation reaches the amount.
                if (GameScene.refreshData().getHero().getReputation() >= this.bundle.getAmount(this.topIndex + i)) {
                    color = 16777215;
                }
                String subText = "";
                // Gems get a shape suffix. Tier 1 gets one suffix and every other tier gets the
                // other.
                if (this.shopItems[(this.topIndex + i)] instanceof Gem) {
                    Gem gem = (Gem) this.shopItems[(this.topIndex + i)];
                    if (gem.getTier() == 1)
                        subText = "(Hình Kim Cương)";
                    else {
                        subText = "(Hình Tròn)";
                    }

                }

                UiDrawer.drawLabelRow(g, (byte) 1, (byte) 1, this.width, this.left,
                        this.top + i * this.rowHeight
                                - (this.rowHeight - g.getFont().getHeight()) / 2,
                        selected, this.shopItems[(this.topIndex + i)].getTitle() + subText,
                        this.shopItems[(this.topIndex + i)].getCost() + "Vàng", color);
            }
        }

        if (this.labels != null) {
            boolean selected = false;
            for (int i = 0; (i < this.visibleRows) && (i + this.topIndex < this.labels.length); i++) {

                if (i + this.topIndex == this.selected) {
                    selected = true;
                } else {
                    selected = false;
                }
                // A missing label falls back to the text row at the same index. textItems must
                // then be non-null and at least as long as labels.
                if (this.labels[(this.topIndex + i)] != null) {
                    UiDrawer.drawLabelInBox(g, (byte) 1, (byte) 1, this.width,
                            this.left,
                            this.top + i * this.rowHeight
                                    - (this.rowHeight - g.getFont().getHeight()) / 2, selected,
                            this.labels[(this.topIndex + i)], 1);
                } else if (this.textItems[(this.topIndex + i)] != null) {
                    UiDrawer.drawScrollingText(g, this.width, this.left,
                            this.top + i * this.rowHeight
                                    - (this.rowHeight - g.getFont().getHeight()) / 2, selected,
                            this.textItems[(this.topIndex + i)], 1, this.textColor);
                }
            }

            // Returning here keeps the text pass below from drawing over the label rows that
            // already used textItems as fallback.
            return;
        }

        if (this.textItems != null) {
            boolean selected = false;
            for (int i = 0; (i < this.visibleRows) && (i + this.topIndex < this.textItems.length); i++) {

                if ((i + this.topIndex == this.selected) && (this.highlighted)) {
                    selected = true;
                } else {
                    selected = false;
                }
                if (this.layout == 4) {
                    g.setColor(this.textColor);
                    // Anchor 24 is TOP|RIGHT, so the text ends at left and the clip covers one
                    // width to its left.
                    g.setClip(this.left - this.width, this.top, this.width, this.height);
                    OutlineText.drawOutlinedString(g, this.textItems[(this.topIndex + i)],
                            this.textColor, 0, this.left,
                            this.top + i * this.rowHeight, 24);
                } else {
                    UiDrawer.drawScrollingText(g, this.width, this.left,
                            this.top + i * this.rowHeight
                                    - (this.rowHeight - g.getFont().getHeight()) / 2, selected,
                            this.textItems[(this.topIndex + i)], 1, this.textColor);
                }
            }
        }
    }

    /**
     * Sets the visible row count and text color, and recomputes the row height.
     *
     * @param rows    number of rows visible in the viewport
     * @param color   text color for all rows
     * @param isGiver ignored
     */
    public final void setStyle(byte rows, int color, boolean isGiver) {
        // The row height is the total height divided by the row count. For example, 80 / 4 gives
        // 20. A count of 0 or less gives 0.
        this.visibleRows = rows;
        this.textColor = color;
        if (this.visibleRows > 0)
            this.rowHeight = (this.totalHeight / this.visibleRows);
        else
            this.rowHeight = 0;
    }

    /**
     * Stores the total height and recalculates {@code rowHeight} from it and
     * the visible row count.
     */
    private void setRowLayout(int left, int top, int width, int totalHeight, int textColor) {
        // Only totalHeight is used. The position, width and color arguments have no effect.
        this.totalHeight = totalHeight;
        if (this.visibleRows > 0)
            this.rowHeight = (totalHeight / this.visibleRows);
        else
            this.rowHeight = 0;
    }

    /**
     * Sets raw text-item strings.  Resets selection state.
     *
     * @param strings one string per row; null-safe
     */
    public final void setTextItems(String[] strings) {
        // A null array keeps the previous rows. Each element must be non-null, since toString is
        // called on it.
        if (strings == null) return;
        this.textItems = new String[strings.length];
        for (int i = 0; i < strings.length; i++) {
            this.textItems[i] = strings[i].toString();
        }
        // Selection and scrolling restart at the first row.
        this.topIndex = 0;
        this.selected = 0;
    }

    /**
     * Returns the quest object at index {@code i}.
     *
     * @param i row index
     * @return the Quest entry, or null
     */
    public final quest.Quest getEntry(int i) {
        // There is no bounds check. entries must be set and i must be in range.
        return this.entries[i];
    }

    /** Stores an array of Quest objects for rendering. */
    public final void setEntries(quest.Quest[] quests) {
        this.entries = quests;
    }

    /**
     * Sets the selected row index.  Auto-scrolls the viewport so the
     * selection stays visible.  Bounds-checks against the active list.
     *
     * @param index 0-based row index to select
     */
    public final void select(byte index) {
        int maxLength;
        // This uses the same priority as getCount: text, labels, shop items, then quests.
        if (this.textItems != null)
            maxLength = this.textItems.length;
        else if (this.labels != null)
            maxLength = this.labels.length;
        else if (this.shopItems != null)
            maxLength = this.shopItems.length;
        else if (this.entries != null)
            maxLength = this.entries.length;
        else {
            return;
        }

        // An out-of-range index is ignored and leaves selection and scrolling unchanged.
        if ((index >= 0) && (index < maxLength)) {
            this.selected = index;
            // The list scrolls just far enough to show the row at the bottom. For example, with 4
            // rows and index 5, topIndex becomes 2. With 0 rows, topIndex ends at index.
            if (index > this.topIndex + this.visibleRows - 1) {
                this.topIndex = ((byte) (index - this.visibleRows + 1));
            }
            if (index < this.topIndex)
                this.topIndex = index;
        }
    }

    /** Returns the configured number of visible rows. */
    public final int getVisibleRows() {
        return this.visibleRows;
    }

    /**
     * Returns the number of items in the first non-null content array.
     *
     * @return item count
     */
    public final int getCount() {
        int count = 0;
        if (this.textItems != null) {
            count = this.textItems.length;
        } else if (this.labels != null) {
            count = this.labels.length;
        } else if (this.shopItems != null) {
            count = this.shopItems.length;
        } else if (this.entries != null) {
            count = this.entries.length;
        }

        return count;
    }

    /**
     * Enables or disables highlighting of the selected quest or text row.
     *
     * @param hi true to highlight the selected row
     */
    public final void setHighlighted(boolean hi) {
        this.highlighted = hi;
    }

    /**
     * Updates position and size, recomputes the row layout and resets the
     * visible row count and the first visible row.
     *
     * @param x new left edge
     * @param y new top edge
     * @param w new width
     * @param h new height
     */
    public final void setBounds(int x, int y, int w, int h) {
        // rowHeight is recomputed with the old row count. visibleRows is then zeroed, so no rows
        // draw until setStyle runs again.
        setPosition(x, y);
        setSize(w, h);
        setRowLayout(x, y, w, h, 1);
        this.visibleRows = 0;
        this.topIndex = 0;
    }

    /** Returns the index of the first visible row. */
    public final int getTopIndex() {
        return this.topIndex;
    }

    /**
     * Sets the index of the first visible row.
     *
     * @param index desired topIndex, limited to getCount() - visible rows and then raised to 0
     */
    public final void setTopIndex(int index) {
        // The index is clamped so the last page stays full. For example, 10 items with 4 rows turn
        // 8 into 6. Fewer items than rows gives 0.
        if (index > getCount() - this.visibleRows) index = getCount() - this.visibleRows;
        if (index < 0) index = 0;
        // The cast to byte means indices above 127 wrap negative.
        this.topIndex = ((byte) index);
    }

    /**
     * Returns the pixel height of each row in the current layout.
     *
     * @return row height in pixels
     */
    public final int getRowHeight() {
        return this.rowHeight;
    }
}
