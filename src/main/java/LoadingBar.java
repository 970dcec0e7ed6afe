/*
 * Draws a progress bar into its own off-screen image: initBar fills that image with the bar image,
 * and setProgress paints fill columns up to the new percentage followed by an end cap. paint only
 * copies that image, so width and height must be set before initBar, as load does.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LoadingBar extends Element {
    private int progress;
    private Image buffer;
    private Graphics bufferGraphics;
    private Image barImage;
    private Image fillImage;
    private Image endImage;
    private int barWidth;

    public final void initBar() {
        this.progress = 0;
        this.barImage = (Image)ResourceLoader.load("loading_bar.png");
        this.fillImage = (Image)ResourceLoader.load("loading_blood.png");
        this.endImage = (Image)ResourceLoader.load("loading_bloodend.png");
        this.barWidth = this.width - this.endImage.getWidth();
        this.buffer = Image.createImage(this.width, this.height);
        this.bufferGraphics = this.buffer.getGraphics();
        int x = 0;
        while (x < this.width) {
            this.bufferGraphics.drawImage(this.barImage, x, 0, Graphics.TOP | Graphics.LEFT);
            ++x;
        }
        this.updateOffsets();
    }

    /**
     * Fill is drawn only from the old column to the new one. With width 200 and a 10-wide end cap,
     * barWidth is 190, so going from 0 to 50 percent fills columns 0 to 95 and puts the cap at 96;
     * a percent lower than before draws no fill.
     */
    public final void setProgress(int percent) {
        int from = this.progress * this.barWidth / 100;
        int to = percent * this.barWidth / 100;
        int x = from;
        while (x <= to) {
            this.bufferGraphics.drawImage(this.fillImage, x, 0, Graphics.TOP | Graphics.LEFT);
            ++x;
        }
        this.bufferGraphics.drawImage(this.endImage, to + 1, 0, Graphics.TOP | Graphics.LEFT);
        this.progress = percent;
    }

    @Override
    public final void load(DataInputStream dataInputStream) throws IOException {
        super.load(dataInputStream);
        this.width = Element.readScaledInt(dataInputStream, 240);
        this.height = Element.readScaledInt(dataInputStream, 320);
        this.initBar();
    }

    @Override
    public final void paint(Graphics graphics) {
        if (!this.visible) {
            return;
        }
        graphics.drawImage(this.buffer, this.posX, this.posY, this.anchor);
    }
}
