/*
 * Base for a game loop on its own thread: the constructor ensures the shared 240x320 off-screen
 * image exists, records the owner and starts a thread that runs the subclass's loop. attach copies
 * a board's two layers, plus a cursor and a selection, into fields for the subclass, and detach
 * clears them. update, render and onReset are left to subclasses.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class GameLoop implements Runnable {
    public static Image buffer;
    public static Graphics bufferGraphics;
    public Board stage;
    public MapUnit cursor;
    public Sprite selection;
    public SlidingTile mainLayer;
    public SlidingTile overlayLayer;
    public Thread thread;
    public GameContext owner;

    public GameLoop(GameContext gameContext) {
        GameLoop.initBuffer();
        this.owner = gameContext;
        this.thread = new Thread(this);
        this.thread.start();
    }

    /**
     * The buffer is static and created only once, so every instance draws into the same image.
     */
    public static void initBuffer() {
        if (buffer == null) {
            buffer = Image.createImage(240, 320);
            bufferGraphics = buffer.getGraphics();
        }
    }

    public void run() {
        try {
            Thread.yield();
            this.loop();
            // These fields are cleared only when loop returns normally; an exception is printed
            // and leaves them set.
            this.thread = null;
            this.owner = null;
        } catch (Exception exception) {
            System.out.println(new StringBuffer().append("Exception").append(exception).toString());
            exception.printStackTrace();
        }
    }

    public abstract void loop();

    public void attach(Board board, MapUnit cursor, Sprite selection) {
        this.stage = board;
        this.mainLayer = board.firstPlayer;
        this.overlayLayer = board.secondPlayer;
        this.cursor = cursor;
        this.selection = selection;
    }

    public void detach() {
        this.stage = null;
        this.mainLayer = null;
        this.overlayLayer = null;
        this.cursor = null;
        this.selection = null;
    }

    public abstract int update(int elapsed, int state);

    public abstract void render(Graphics graphics, int state);

    public abstract void onReset();
}
