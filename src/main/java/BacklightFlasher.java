/*
 * Plays a timed sequence of fifteen steps, with each step's duration taken from pattern in the
 * same units as update's delta. Entering some steps tells the MazeScene to show or jump to a view,
 * and the last steps call the display's flashBacklight. update reports finished when the last step
 * passes or while fire or menu is held, and reset sends command zero to showView.
 */
import javax.microedition.lcdui.Display;

public final class BacklightFlasher {
    private static final int[] pattern = new int[]{1000, 0, 500, 0, 500, 500, 0, 500, 0, 500, 0, 500, 0, 2000, 2000};
    private MazeScene callback;
    private int command;
    private int step;
    private int elapsed;
    private boolean advance;
    private Display display;

    public BacklightFlasher(MazeScene mazeScene, Display display) {
        this.callback = mazeScene;
        this.display = display;
        this.elapsed = 0;
        // Entering step 0 here already sends the first command to the scene.
        this.setStep(0);
    }

    /**
     * Moving on takes two calls: the call that sees elapsed pass the step's duration clamps it and
     * sets advance, and the next call enters the next step. With a delta of 16, step 0 (1000) is
     * passed on call 63 and step 1 is entered on call 64.
     */
    public final boolean update(int delta) {
        boolean finished = false;
        if (Controller.keys.fire || Controller.keys.menu) {
            finished = true;
        }
        this.elapsed += delta;
        if (this.advance) {
            this.setStep(this.step + 1);
            if (this.step >= 15) {
                finished = true;
                this.flashEnd();
            }
            this.advance = false;
        } else if (this.elapsed > pattern[this.step]) {
            this.elapsed = pattern[this.step];
            this.advance = true;
        }
        return finished;
    }

    private void setStep(int step) {
        this.step = step;
        this.elapsed = 0;
        switch (step) {
            case 0: {
                this.command = -2147483647;
                this.notifyCallback();
                break;
            }
            case 5: {
                this.command = -2147483646;
                this.notifyCallback();
                break;
            }
            case 6:
            case 8:
            case 10: {
                return;
            }
            case 13: {
                this.callback.jumpToView(-1);
                break;
            }
            case 14: {
                this.flashStart();
                this.callback.jumpToView(0);
                this.flashStart();
            }
            default:
        }
    }

    private void flashStart() {
        this.display.flashBacklight(0);
    }

    private void flashEnd() {
        this.display.flashBacklight(0);
    }

    private void notifyCallback() {
        this.callback.showView(this.command);
    }

    public final void reset() {
        this.command = 0;
        this.notifyCallback();
        this.flashEnd();
    }
}
