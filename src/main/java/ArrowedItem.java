/*
 * Draws a text label inside a black rounded box with an orange outline, and adds arrow images at
 * one edge of the box when earlier or later pages of text exist. load reads a mode and two image
 * names after the parent's data, stores the images in static fields shared by every instance, and
 * then recomputes the layout. updateLayout has to run again whenever the page changes, because
 * hasPrev, hasNext, the box height and the arrow position are all cached there. paint draws the
 * box, then the arrows, then the parent's text.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ArrowedItem extends TextLabel {
    private static Image arrowImage;
    private static Image indicatorImage;
    private static int arrowHeight;
    private boolean hasPrev;
    private boolean hasNext;
    private boolean flipped;
    private int mode;
    private int arrowY;
    private int baseY;
    private int boxHeight;

    public static void drawRoundedBox(Graphics g, int x, int y, int w, int h) {
        g.setColor(0);
        g.fillRoundRect(x, y, w, h, 10, 10);
        g.setColor(0xFF9400);
        g.drawRoundRect(x, y, w, h, 10, 10);
    }

    /** After TextLabel's fields: the arrow mode and the previous and next page arrow images. */
    public final void load(DataInputStream input) throws IOException {
        super.load(input);
        this.mode = input.readInt();
        // Both images and arrowHeight are static, so each load replaces them for every
        // ArrowedItem, and the last one loaded wins.
        ArrowedItem.arrowImage = (Image)ResourceLoader.load(input.readUTF());
        ArrowedItem.indicatorImage = (Image)ResourceLoader.load(input.readUTF());
        ArrowedItem.arrowHeight = ArrowedItem.arrowImage.getHeight();
        this.updateLayout();
    }

    public final void updateLayout() {
        super.updateLayout();
        this.hasPrev = this.lineIndex > 0;
        this.hasNext = this.hasNextPage();
        this.baseY = this.posY + this.offsetY - 4;
        // The box gets 4 pixels of padding on each side, plus room for one arrow row only when an
        // arrow is shown; for example, height 30 with arrowHeight 10 and a next page gives 30 + 8
        // + 10 = 48.
        this.boxHeight = this.height + 8 + (this.hasPrev || this.hasNext ? ArrowedItem.arrowHeight : 0);
        // In mode 1 the arrows sit on the top edge of the box; in any other mode they sit on the
        // bottom edge, and drawArrow anchors them to match.
        this.arrowY = this.mode == 1 ? this.baseY : this.baseY + this.boxHeight;
    }

    public final void paint(Graphics graphics) {
        if (!this.visible) {
            return;
        }
        ArrowedItem.drawRoundedBox(graphics, this.posX - 4, this.baseY, this.width + 8, this.boxHeight);
        if (this.hasPrev) {
            // Type 16 selects arrowImage, and any other type selects indicatorImage.
            this.drawArrow(graphics, 16, this.flipped ? 0 : 4);
        }
        if (this.hasNext) {
            // When both arrows show, they take opposite sides, with the previous arrow on the
            // right unless flipped. A lone next arrow goes on the right unless flipped.
            int side = this.flipped ? (this.hasPrev ? 4 : 0) : (this.hasPrev ? 0 : 4);
            this.drawArrow(graphics, 32, side);
        }
        int savedY = this.posY;
        // Mode 2 temporarily moves the text into the box, lowered by half the arrow height when
        // arrows are shown, and posY is restored after painting.
        if (this.mode == 2) {
            this.posY = this.baseY - 4;
            if (this.hasPrev || this.hasNext) {
                this.posY += ArrowedItem.arrowHeight / 2;
            }
        }
        super.paint(graphics);
        if (this.mode == 2) {
            this.posY = savedY;
        }

    }

    private void drawArrow(Graphics graphics, int arrowType, int side) {
        Image image = arrowType == 16 ? ArrowedItem.arrowImage : ArrowedItem.indicatorImage;
        // The sides are fixed screen columns, not the box's own edges: side 0 is x 15 anchored
        // left, and anything else is x 225 anchored right.
        int x = side == 0 ? 15 : 225;
        int horizontalAnchor = side == 0 ? Graphics.LEFT : Graphics.RIGHT;
        int verticalAnchor = this.mode == 1 ? Graphics.TOP : Graphics.BOTTOM;
        graphics.drawImage(image, x, this.arrowY, horizontalAnchor | verticalAnchor);
    }
}
