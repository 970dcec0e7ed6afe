/*
 * Builds a small pixel thumbnail of a level on a background thread and paints it through an
 * outlined window that grows or shrinks. start cancels and joins any running build, then starts a
 * new thread that waits 700 ms, loads the level into a Board, and turns each of its 10 by 11 cells
 * into a 2 by 2 block of palette colors. Only a finished build is copied to backBuffer, and it
 * then switches to fading in. fade and setFadingIn share a 700-unit progress under the object
 * lock, and paint clips to a rectangle sized from that progress.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LevelPreview implements Runnable {
    private Board board = new Board();
    private Thread thread;
    private int chapter;
    private int level;
    /**
     * Holds 440 = 20 * 22 pixels, which is 10 columns by 11 rows of 2 by 2 blocks.
     */
    private int[] pixelBuffer = new int[440];
    private int[] backBuffer = new int[440];
    /**
     * Filled from an 8 by 2 image: entries 0 to 7 are its top row and entries 8 to 15 its bottom
     * row.
     */
    private int[] tileColors = new int[16];
    private boolean fadingIn;
    private int fadeProgress;
    private int barWidth;
    private int barHeight;
    private volatile boolean cancelled;
    public int clipX;
    public int clipY;
    public int clipWidth;
    public int clipHeight;

    public LevelPreview() {
        Image image = (Image)ResourceLoader.load("levelpreview.png", true);
        image.getRGB(this.tileColors, 0, 8, 0, 0, 8, 2);
        // Starting at 700 means the fade is already complete before any preview is built.
        this.fadeProgress = 700;
    }

    public final void start(int chapter, int level) {
        // The preview currently showing fades out before it is replaced.
        this.setFadingIn(false);
        Thread previous = this.thread;
        if (previous != null) {
            this.cancel();
            try {
                previous.interrupt();
                previous.join();
            }
            catch (InterruptedException e) {
                // empty catch block
            }
            this.thread = null;
        }
        this.chapter = chapter;
        this.level = level;
        this.thread = new Thread(this);
        this.thread.start();
    }

    private void cancel() {
        this.cancelled = true;
    }

    public final void run() {
        // Cleared here rather than in start, so the cancel aimed at the previous thread cannot
        // stop this one. start joins the old thread before creating this one.
        this.cancelled = false;
        try {
            // An interrupt from start ends this wait early, and the cancelled flag then stops the
            // build.
            Thread.sleep(700L);
        }
        catch (InterruptedException e) {
            // empty catch block
        }
        if (this.cancelled) {
            return;
        }
        this.board.loadLevel(this.chapter, this.level);
        for (int row = 0; row < 11; ++row) {
            if (this.cancelled) break;
            for (int col = 0; col < 10; ++col) {
                Cell cell;
                int pixel;
                if (this.cancelled) break;
                int color;
                // Cell types 1 to 15 use palette pair 2, types 22 to 25 use pair 3, and every
                // other cell uses its own shade.
                if ((cell = this.board.cellAt(col, row)).type > 0 && cell.type < 16) {
                    color = 2;
                } else if (cell.type >= 22 && cell.type <= 25) {
                    color = 3;
                } else {
                    color = cell.shade;
                }
                // each cell becomes a 2x2 block; the buffer is 20 pixels wide, the palette 8
                pixel = row * 20 * 2 + col * 2;
                // Doubling picks a pair of adjacent palette entries, one per pixel. After the
                // first two pixels, +19 on pixel and +7 on color move both to the next row, so
                // color 3 writes entries 6, 7, 14 and 15.
                color *= 2;
                for (int i = 0; i < 4; ++i) {
                    this.pixelBuffer[pixel] = this.tileColors[color];
                    if (i % 2 == 1) {
                        pixel += 19;
                        color += 7;
                        continue;
                    }
                    ++pixel;
                    ++color;
                }
            }
        }
        // Cleared before the cancel check, so a finished or cancelled thread is not joined again
        // by start.
        this.thread = null;
        if (this.cancelled) {
            return;
        }
        // Copying only after a complete build means paint never shows a half-filled thumbnail.
        System.arraycopy(this.pixelBuffer, 0, this.backBuffer, 0, 440);
        this.setFadingIn(true);
    }

    private synchronized void setFadingIn(boolean fadingIn) {
        // Only a real change of direction restarts progress, so repeated calls with the same value
        // do not restart the fade.
        if (fadingIn != this.fadingIn) {
            this.fadingIn = fadingIn;
            this.fadeProgress = 0;
            this.fade(0);
        }
    }

    public final synchronized void fade(int elapsed) {
        this.fadeProgress += elapsed;
        if (this.fadeProgress > 700) {
            this.fadeProgress = 700;
        }
        // For example, 350 units into a fade-in gives a bar of 350 * 22 / 700 = 11 by 350 * 24 /
        // 700 = 12. A fade-out runs the same sizes in reverse.
        int amount = this.fadingIn ? this.fadeProgress : 700 - this.fadeProgress;
        this.barWidth = amount * 22 / 700;
        this.barHeight = amount * 24 / 700;
    }

    public final void paint(Graphics graphics) {
        this.saveClip(graphics);
        // The window stays centered on (194, 43). The clip is one pixel larger than the outline so
        // that drawRect's right and bottom edges stay visible.
        graphics.setClip(194 - this.barWidth / 2, 43 - this.barHeight / 2, this.barWidth + 1, this.barHeight + 1);
        Util.drawPixels(graphics, this.backBuffer, 0, 20, 184, 32, 20, 22, false);
        graphics.setColor(16426243);
        graphics.drawRect(194 - this.barWidth / 2, 43 - this.barHeight / 2, this.barWidth, this.barHeight);
        this.restoreClip(graphics);
    }

    private void saveClip(Graphics graphics) {
        this.clipX = graphics.getClipX();
        this.clipY = graphics.getClipY();
        this.clipWidth = graphics.getClipWidth();
        this.clipHeight = graphics.getClipHeight();
    }

    private void restoreClip(Graphics graphics) {
        graphics.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
    }
}
