/*
 * Base class for positioned, drawable screen items: it holds position, anchor, font, colour,
 * visibility and a per-item Action. It derives the offsets that turn an anchor point into a
 * top-left corner. load reads the field layout common to all items before subclasses read their
 * own, and static helpers scale coordinates, resolve quoted or localized text and draw plain or
 * outlined strings.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class Element {
    public int elementId;
    public Element parent;
    public boolean selectable;
    public boolean visible;
    public int extra;
    public Action state = new Action();
    public int posX;
    public int posY;
    public int colorIndex;
    public Font font;
    public int anchor;
    public int offsetX;
    public int offsetY;
    public int width;
    public int height;
    public int clipX;
    public int clipY;
    public int clipWidth;
    public int clipHeight;

    public Element() {
    }

    /**
     * extra starts as MIN_VALUE, and font and colour are copied from the parent, so the parent
     * must already hold its own font.
     */
    public Element(int elementId, Element parent, int x, int y) {
        this.elementId = elementId;
        this.parent = parent;
        this.extra = Integer.MIN_VALUE;
        this.setPosX(x);
        this.setPosY(y);
        // The default anchor is the top-left corner.
        this.setAnchor(Graphics.TOP | Graphics.LEFT);
        this.inheritFont();
        this.visible = true;
    }

    public int getElementId() {
        return this.elementId;
    }

    public abstract void paint(Graphics graphics);

    public void handleInput(int delta) {
    }

    public void inheritFont() {
        if (this.parent != null) {
            this.font = this.parent.font;
            this.colorIndex = this.parent.colorIndex;
        } else {
            // Without a parent, the default font and colour index 15 are used.
            this.font = Font.getDefaultFont();
            this.colorIndex = 15;
        }
    }

    public void setPosX(int x) {
        this.posX = x;
    }

    public void setPosY(int y) {
        this.posY = y;
    }

    public void press() {
    }

    public void release() {
    }

    public void pressBy(Element element) {
    }

    public void setColorIndex(int color) {
        this.colorIndex = color;
    }

    public final void setFont(int face, int style, int size) {
        this.font = Font.getFont(face, style, size);
        this.updateLayout();
    }

    public final void setFontSize(int size) {
        this.font = Font.getFont(this.font.getFace(), this.font.getStyle(), size);
        this.updateLayout();
    }

    public final void setAnchor(int anchor) {
        this.anchor = anchor;
        this.updateOffsets();
    }

    public Action takeAction() {
        return null;
    }

    /**
     * Returns the nearest Container, counting this element itself, by walking up through parents
     * that are not containers; it returns null when the chain ends without one.
     */
    public Container getRoot() {
        if (this instanceof Container) {
            return (Container)this;
        }
        if (!(this.parent instanceof Container) && this.parent != null) {
            return this.parent.getRoot();
        }
        return (Container)this.parent;
    }

    public void updateLayout() {
    }

    /**
     * The offset is what to add to pos to reach the top-left corner: width 40 with HCENTER gives
     * offsetX -20, and RIGHT gives -40. TOP and LEFT win when combined with other bits, and an
     * axis with no matching bit keeps its previous offset.
     */
    public final void updateOffsets() {
        if ((this.anchor & Graphics.TOP) != 0) {
            this.offsetY = 0;
        } else if ((this.anchor & Graphics.BOTTOM) != 0) {
            this.offsetY = -this.height;
        } else if ((this.anchor & Graphics.VCENTER) != 0) {
            this.offsetY = -(this.height >> 1);
        }
        if ((this.anchor & Graphics.LEFT) != 0) {
            this.offsetX = 0;
        } else if ((this.anchor & Graphics.RIGHT) != 0) {
            this.offsetX = -this.width;
        } else if ((this.anchor & Graphics.HCENTER) != 0) {
            this.offsetX = -(this.width >> 1);
        }
    }

    /**
     * Reads in fixed order: x scaled to 240, y scaled to 320, anchor, colour (MIN_VALUE keeps the
     * inherited one), a font flag followed by face, style and size, one skipped int, visibility as
     * nonzero, and extra. inheritFont runs before the colour, so a stored colour overrides the
     * parent's.
     */
    public void load(DataInputStream dataInputStream) throws IOException {
        this.setPosX(Element.readScaledInt(dataInputStream, 240));
        this.setPosY(Element.readScaledInt(dataInputStream, 320));
        this.setAnchor(dataInputStream.readInt());
        this.inheritFont();
        int color;
        if ((color = dataInputStream.readInt()) != Integer.MIN_VALUE) {
            this.setColorIndex(color);
        }
        boolean hasFont = false;
        int face = 0;
        int style = 0;
        int size = 0;
        if (dataInputStream.readBoolean()) {
            hasFont = true;
            face = dataInputStream.readInt();
            style = dataInputStream.readInt();
            size = dataInputStream.readInt();
        }
        if (hasFont) {
            this.setFont(face, style, size);
        }
        dataInputStream.readInt();
        this.visible = dataInputStream.readInt() != 0;
        this.extra = dataInputStream.readInt();
    }

    /**
     * Pairs with restoreClip: save the clip before narrowing it for drawing, then restore it
     * afterwards.
     */
    public final void saveClip(Graphics graphics) {
        this.clipX = graphics.getClipX();
        this.clipY = graphics.getClipY();
        this.clipWidth = graphics.getClipWidth();
        this.clipHeight = graphics.getClipHeight();
    }

    public final void restoreClip(Graphics graphics) {
        graphics.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
    }

    /**
     * Text in double quotes loses the quotes. Text starting with % becomes the localized string
     * for the rest, which is null when the key is missing. Anything else is returned unchanged.
     */
    public static String resolveText(String text) {
        if (text.startsWith("\"") && text.endsWith("\"")) {
            return text.substring(1, text.length() - 1);
        }
        if (text.startsWith("%")) {
            return Localization.getString(text.substring(1, text.length()));
        }
        return text;
    }

    // Values with bit 0x400000 set are percentages of the given reference size
    public static int readScaledInt(DataInputStream dataInputStream, int reference) throws IOException {
        int value;
        if (((value = dataInputStream.readInt()) & 4194304) != 0) {
            // For example, 0x400032 has the flag and 50 below it, so with reference 240 it becomes
            // 240 * 50 / 100 = 120; a value without the flag is returned as read.
            value = reference * (value - 4194304) / 100;
        }
        return value;
    }

    public static void drawText(Graphics graphics, String text, int x, int y, int anchor, int color, int outlineColor) {
        // An outline colour of MIN_VALUE means plain text in a single colour.
        if (outlineColor == Integer.MIN_VALUE) {
            graphics.setColor(color);
            graphics.drawString(text, x, y, anchor);
        } else {
            Util.drawOutlinedText(graphics, text, x, y, anchor, color, 0, outlineColor);
        }
    }

    public void dispose() {
    }
}
