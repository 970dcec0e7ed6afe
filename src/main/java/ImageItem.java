/*
 * An Element that draws one loaded image, either whole or as a cropped region, and takes its size
 * from that image. load reads the common Element fields, then an image name and an optional crop
 * rectangle.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageItem extends Element {
    public Image image;
    private boolean cropped;
    public int cropX;
    public int cropY;
    public int cropWidth;
    public int cropHeight;

    public final void loadImage(String name) {
        this.image = (Image)ResourceLoader.load(name);
        this.updateLayout();
    }

    @Override
    public final void updateLayout() {
        // Without an image the item has zero size, and paint draws nothing.
        if (this.image != null) {
            this.width = this.image.getWidth();
            this.height = this.image.getHeight();
        } else {
            this.width = 0;
            this.height = 0;
        }
    }

    public final void setCrop(int x, int y, int w, int h) {
        this.cropped = true;
        this.cropX = x;
        this.cropY = y;
        this.cropWidth = w;
        this.cropHeight = h;
    }

    @Override
    public final void paint(Graphics graphics) {
        if (!this.visible || this.image == null) {
            return;
        }
        // Once setCrop has been called, only the stored region is drawn, at the item's position
        // and anchor.
        if (this.cropped) {
            Util.drawImageRegion(graphics, this.image, this.cropX, this.cropY, this.cropWidth, this.cropHeight, 0, this.posX, this.posY, this.anchor);
        } else {
            graphics.drawImage(this.image, this.posX, this.posY, this.anchor);
        }
    }

    @Override
    public final void load(DataInputStream dataInputStream) throws IOException {
        super.load(dataInputStream);
        this.loadImage(dataInputStream.readUTF());
        // Four crop ints follow the flag only when it is true; otherwise the whole image stays in
        // use.
        boolean hasCrop = dataInputStream.readBoolean();
        int x = 0;
        int y = 0;
        int w = 0;
        int h = 0;
        if (hasCrop) {
            x = dataInputStream.readInt();
            y = dataInputStream.readInt();
            w = dataInputStream.readInt();
            h = dataInputStream.readInt();
        }
        if (hasCrop) {
            this.setCrop(x, y, w, h);
        }
    }

    /**
     * Dropping the image makes paint draw nothing from then on.
     */
    public final void dispose() {
        this.image = null;
        super.dispose();
    }
}
