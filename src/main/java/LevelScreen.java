/*
 * Full-screen prompt that asks about sound, stores the answer and removes itself, after which the
 * game shows its logo.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class LevelScreen extends Controller {
    private int elapsed;

    public LevelScreen(int priority) {
        super(priority);
    }

    public final void onEnter(Event game) {
        super.onEnter(game);
        this.elapsed = 0;
    }

    public final int update(int delta) {
        this.elapsed += delta;
        // Fire selects sound option 3, and cancel or menu selects 1. The new volume is applied and
        // the keys are cleared so the same press is not read again.
        if ((Controller.keys.cancel) || (Controller.keys.menu) || (Controller.keys.fire)) {
            if (Controller.keys.fire)
                GameState.setSoundOption(3);
            else {
                GameState.setSoundOption(1);
            }
            MusicTrack.setVolume(GameState.getVolume());
            Controller.keys.clear();
            goBack();
        }
        // Asks to be updated again in 80 ms.
        return 80;
    }

    private void goBack() {
        this.host.removeEntity(this);
    }

    public final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(16777215);
        g.setFont(Font.getDefaultFont());
        g.drawString(Localization.getString("SOUNDCONFIRM"),
                120, 160, Graphics.BOTTOM | Graphics.HCENTER);
        g.drawString(Localization.getString("SKYes"), 0, 320,
                Graphics.BOTTOM | Graphics.LEFT);
        g.drawString(Localization.getString("SKNo"), 240, 320,
                Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * onExit runs when the queue drops this screen, and it casts host to Game to show the logo.
     */
    public final void onExit() {
        super.onExit();
        ((Game) this.host).showLogo();
    }
}
