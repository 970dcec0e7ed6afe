/*
 * Shows a list of child elements laid out vertically or horizontally, with visibleCount of them
 * visible through a clip, one selected, and an animated scroll. Selection changes go through
 * selectIndex, which releases the old items, presses the new ones and moves scrollOffset so the
 * selection stays in view. handleInput then moves animIndex toward scrollOffset one item at a
 * time, using scrollPixels as the sub-item offset, and paint draws from one item before animIndex,
 * shifted by that offset. In selectedOnly mode, arrows across the layout direction step the
 * selection; otherwise they are forwarded to the selected item if it is Navigable, and each
 * returns a position percentage.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class ItemGroup extends Element implements Navigable {
    /**
     * As a 16.16 value, 4096 is one sixteenth.
     */
    public int scrollSpeed = 4096;
    public Vector items = new Vector();
    public int scrollOffset;
    public int visibleCount;
    public int selectedIndex;
    public int layoutMode; // 0=vertical, 1=horizontal
    public int defaultSpacing;
    public int[] spacings;
    /**
     * When set, item 0 is painted first, before the clip is applied and without any scroll offset.
     */
    public boolean hasHeader = false;
    public boolean selectedOnly;
    /**
     * Integer.MIN_VALUE means unset; itemHeight then falls back to the font height, and horizontal
     * spacing falls back to spacings or defaultSpacing.
     */
    public int fixedSpacing;
    public int itemHeight;
    public int scrollPixels; // 16.16 fixed point
    public int scrollDirection;
    public int animIndex;

    public final int itemCount() {
        return this.items.size();
    }

    /**
     * Release must run before selectedIndex changes, because in selectedOnly mode it releases the
     * item at the current index. An index past the end wraps to 0.
     */
    public final void selectIndex(int index) {
        this.release();
        this.selectedIndex = index;
        if (this.selectedIndex >= this.items.size()) {
            this.selectedIndex = 0;
        }
        this.press();
        this.adjustScrollWindow();
    }

    public final void press() {
        if (this.selectedOnly) {
            if (this.selectedIndex < this.items.size()) {
                ((Element)this.items.elementAt(this.selectedIndex)).pressBy(this);
                return;
            }
        } else {
            for (int i = 0; i < this.items.size(); ++i) {
                ((Element)this.items.elementAt(i)).pressBy(this);
            }
        }
    }

    /**
     * In selectedOnly mode this needs selectedIndex to name an existing item; an empty list
     * throws.
     */
    public final void release() {
        if (this.selectedOnly) {
            ((Element)this.items.elementAt(this.selectedIndex)).release();
            return;
        }
        for (int i = 0; i < this.items.size(); ++i) {
            ((Element)this.items.elementAt(i)).release();
        }
    }

    public final void paint(Graphics graphics) {
        if (!this.visible) {
            return;
        }
        // A horizontal layout starts past posX by the first spacing, which is spacings[0] when
        // that array exists.
        int pos = this.layoutMode == 0 ? this.posY : this.posX + (this.spacings == null ? this.defaultSpacing : this.spacings[0]);
        int count = this.items.size();
        int index = 0;
        if (this.hasHeader) {
            pos = this.paintItem(graphics, 0, count, pos);
            index = 1;
        }
        this.saveClip(graphics);
        graphics.setClip(this.posX + this.offsetX, this.posY + this.offsetY, this.width, this.height);
        // Backing up one item and painting visibleCount + 2 slots leaves a spare item on each side
        // for the scroll to slide in. For example, with visibleCount 3, animIndex 2 and no header,
        // items 1 to 5 are drawn. This shift uses itemHeight even in horizontal layout.
        if (this.animIndex > 0) {
            pos -= this.itemHeight;
        }
        // Only the integer part of the 16.16 scroll offset moves items.
        pos += this.scrollPixels >> 16;
        int end = this.visibleCount + 2;
        while (index < end) {
            pos = this.paintItem(graphics, this.animIndex - 1 + index, count, pos);
            ++index;
        }
        this.restoreClip(graphics);
    }

    public final int paintItem(Graphics graphics, int index, int count, int pos) {
        // An out-of-range index is skipped without advancing pos, so at animIndex 0 the missing
        // item -1 takes no space.
        if (index < 0 || index >= count) {
            return pos;
        }
        Element item = (Element)this.items.elementAt(index);
        if (this.layoutMode == 0) {
            item.setPosX(this.posX);
            item.setPosY(pos);
            pos += this.itemHeight;
        } else {
            item.setPosX(pos);
            item.setPosY(this.posY);
            // Horizontal spacing comes from fixedSpacing if set; otherwise from defaultSpacing
            // when there is no spacings array; otherwise from the next item's entry in spacings,
            // which is 0 after the last item.
            int spacing = this.fixedSpacing != Integer.MIN_VALUE ? this.fixedSpacing : (this.spacings == null ? this.defaultSpacing : (index + 1 < this.items.size() ? this.spacings[index + 1] : 0));
            pos += spacing;
        }
        item.paint(graphics);
        return pos;
    }

    public final void setColorIndex(int color) {
        int i = 0;
        while (i < this.items.size()) {
            ((Element)this.items.elementAt(i)).setColorIndex(color);
            ++i;
        }
    }

    public final void addItem(Element item) {
        this.items.addElement(item);
    }

    public final int advanceVertical() {
        int percent = 0;
        // In selectedOnly mode, vertical keys step through a horizontal list. Otherwise the key
        // goes to the selected item, and 0 is returned if that item is not Navigable.
        if (this.selectedOnly && this.layoutMode == 1) {
            percent = this.stepForward();
        } else if (this.items.elementAt(this.selectedIndex) instanceof Navigable) {
            percent = ((Navigable)this.items.elementAt(this.selectedIndex)).advanceVertical();
        }
        return percent;
    }

    public final int retreatVertical() {
        int percent = 0;
        if (this.selectedOnly && this.layoutMode == 1) {
            percent = this.stepBack();
        } else if (this.items.elementAt(this.selectedIndex) instanceof Navigable) {
            percent = ((Navigable)this.items.elementAt(this.selectedIndex)).retreatVertical();
        }
        return percent;
    }

    public final int advanceHorizontal() {
        int percent = 0;
        if (this.selectedOnly && this.layoutMode == 0) {
            percent = this.stepForward();
        } else if (this.items.elementAt(this.selectedIndex) instanceof Navigable) {
            percent = ((Navigable)this.items.elementAt(this.selectedIndex)).advanceHorizontal();
        }
        return percent;
    }

    public final int retreatHorizontal() {
        int percent = 0;
        if (this.selectedOnly && this.layoutMode == 0) {
            percent = this.stepBack();
        } else if (this.items.elementAt(this.selectedIndex) instanceof Navigable) {
            percent = ((Navigable)this.items.elementAt(this.selectedIndex)).retreatHorizontal();
        }
        return percent;
    }

    public final int stepForward() {
        if (this.selectedIndex + 1 < this.items.size()) {
            this.selectIndex(this.selectedIndex + 1);
        }
        return this.currentPercent();
    }

    /**
     * For example, with 5 items and selectedIndex 2 this gives 2 * 100 / 4 = 50. A list of one
     * item, or an empty list, reports 100.
     */
    private int currentPercent() {
        int last = this.items.size() - 1;
        if (last > 0) {
            return this.selectedIndex * 100 / last;
        }
        return 100;
    }

    public final int stepBack() {
        if (this.selectedIndex > 0) {
            this.selectIndex(this.selectedIndex - 1);
        }
        return this.currentPercent();
    }

    /**
     * This is the smallest move that keeps the selection inside the window. For example, with
     * visibleCount 3, scrollOffset 0 and selection 4, scrollOffset becomes 2.
     */
    public final void adjustScrollWindow() {
        if (this.selectedIndex >= this.scrollOffset + this.visibleCount) {
            this.scrollOffset = this.selectedIndex - this.visibleCount + 1;
        } else if (this.selectedIndex < this.scrollOffset) {
            this.scrollOffset = this.selectedIndex;
        }
    }

    public final Action takeAction() {
        // The game is told about this group before the selected item's own action is taken and
        // returned.
        Scene.getGame().handleEvent(this);
        return ((Element)this.items.elementAt(this.selectedIndex)).takeAction();
    }

    public final void load(DataInputStream stream) throws IOException {
        super.load(stream);
        String prefix;
        // The literal string "null" means no items are generated from text keys.
        if (!(prefix = stream.readUTF()).equals("null")) {
            this.loadItems(prefix);
        }
        // Items are loaded before the width is read. If the width is Integer.MIN_VALUE, reset's
        // updateLayout then sizes the group to the widest item.
        this.width = Element.readScaledInt(stream, 240);
        this.visibleCount = stream.readInt();
        this.fixedSpacing = Element.readScaledInt(stream, 320);
        this.reset();
    }

    private void loadItems(String prefix) {
        String text;
        int index = 0;
        // Looks up the keys prefix0, prefix1 and so on, in order, and stops at the first key with
        // no text. Each text found becomes a Button whose first argument is its index, anchored
        // like the group.
        do {
            if ((text = Element.resolveText(new StringBuffer().append(prefix).append(index).toString())) != null) {
                Button button = new Button(index, this.getRoot(), 0, 0, text);
                button.setAnchor(this.anchor);
                this.items.addElement(button);
            }
            ++index;
        } while (text != null);
    }

    public final void reset() {
        super.selectable = false;
        this.selectedOnly = true;
        this.selectedIndex = 0;
        this.updateLayout();
        this.scrollPixels = 0;
        this.scrollDirection = 0;
        this.animIndex = 0;
    }

    public final void updateLayout() {
        // Each vertical slot is fixedSpacing if set, otherwise one font line.
        this.itemHeight = this.fixedSpacing != Integer.MIN_VALUE ? this.fixedSpacing : this.font.getHeight();
        if (this.width == Integer.MIN_VALUE) {
            int maxWidth = 0;
            int count = this.itemCount();
            for (int i = 0; i < count; ++i) {
                int w;
                if ((w = ((Element)this.items.elementAt(i)).width) > maxWidth) {
                    maxWidth = w;
                }
            }
            this.width = maxWidth;
        }
        // This height is also the clip height used by paint, so exactly visibleCount slots show.
        this.height = this.visibleCount * this.itemHeight;
        super.updateOffsets();
    }

    /**
     * Jumps the animation straight to the target window, with no sliding.
     */
    public final void resetScroll() {
        this.scrollPixels = 0;
        this.scrollDirection = 0;
        this.animIndex = this.scrollOffset;
    }

    public final void handleInput(int elapsed) {
        // The direction is chosen only while animIndex differs from scrollOffset. Otherwise the
        // last direction is kept, and it is zero after a completed step.
        if (this.animIndex < this.scrollOffset) {
            this.scrollDirection = 1;
        } else if (this.animIndex > this.scrollOffset) {
            this.scrollDirection = -1;
        }
        if (this.scrollDirection != 0) {
            // Speed is scrollSpeed per elapsed unit in 16.16 fixed point; after each full itemHeight
            // the offset resets and animIndex steps by one until it reaches scrollOffset.
            this.scrollPixels -= this.scrollDirection * FixedMath.multiply(this.scrollSpeed, elapsed << 16);
            int offset = this.scrollPixels >> 16;
            // A step ends after one full itemHeight in either direction, and animIndex changes by
            // one per call however large elapsed is. For example, with direction 1, scrollPixels
            // goes negative, and once its integer part reaches -itemHeight, animIndex grows by
            // one.
            if (offset >= this.itemHeight) {
                this.scrollPixels = 0;
                this.scrollDirection = 0;
                --this.animIndex;
            } else if (offset <= -this.itemHeight) {
                this.scrollPixels = 0;
                this.scrollDirection = 0;
                ++this.animIndex;
            }
        }
    }
}
