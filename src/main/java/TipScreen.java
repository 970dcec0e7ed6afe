/*
 * Full-screen notice with a centred resume label and an OK soft key, checked on each update for
 * the cancel key. show only makes it visible again and does not reactivate it.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TipScreen extends Controller {
    private Event game;
    private String resumeLabel = null;
    private String okLabel = null;

    public TipScreen(int priority, Event game) {
        super(priority);
        this.game = game;
        // Both labels are looked up once, when the screen is built.
        if (this.okLabel == null) {
            this.okLabel = Localization.getString("SKOk");
        }
        if (this.resumeLabel == null) {
            this.resumeLabel = Localization.getString("SKResume");
        }
    }

    public final int update(int delta) {
        // Integer.MAX_VALUE asks the loop for no particular wake-up, and the 0 set after a key
        // press asks for the shortest wait.
        int interval = Integer.MAX_VALUE;
        if ((Controller.keys != null) && (Controller.keys.cancel)) {
            // The left soft key wakes all entities, then this screen sleeps, hides and stops updating.
            this.game.wakeEntities();
            sleep();
            this.visible = false;
            this.active = false;
            Controller.keys.clear();
            interval = 0;
        }
        return interval;
    }

    public final synchronized void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(16777215);
        g.setFont(Font.getDefaultFont());

        g.drawString(this.okLabel, 0, 320, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString(this.resumeLabel, 120, 160, Graphics.BOTTOM | Graphics.HCENTER);
    }

    public final void show() {
        this.visible = true;
    }

    public final void onExit() {
        this.game = null;
        super.onExit();
    }
}
