/*
 * Full-screen canvas that draws every entity into its off-screen buffer each frame and passes
 * input and visibility changes back to its Event. Key events go to Controller.keys, and show and
 * hide notices resume or suspend the game.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas {
	private Event owner;
	private Graphics graphics;

	public GameScreen(Event owner) {
		super(false);
		this.owner = owner;
		this.graphics = getGraphics();
	}

	public final void setFullScreenMode(boolean fullscreen) {
		super.setFullScreenMode(fullscreen);
		// The host makes a new off-screen buffer for the new size.
		this.graphics = getGraphics();

	}

	public final void paintFrame() {
		this.owner.paintEntities(this.graphics);
		try {
			flushGraphics();
		} catch (NullPointerException e) {
			// MicroEmulator's event dispatcher can lose a repaint to a race between its threads;
			// the next frame repaints.
		}
	}

	/**
	 * The key handlers lock the canvas, as updateEntities does, so input does not change while an
	 * update runs.
	 */
	public final synchronized void keyPressed(int keyCode) {
		if (Controller.keys != null) {
			Controller.keys.keyDown(this, keyCode);
			// A key press wakes the loop so the input is handled without waiting out the current
			// interval.
			this.owner.wakeLoop();
		}
	}

	public final synchronized void keyReleased(int keyCode) {
		if (Controller.keys != null) {
			Controller.keys.keyUp(this, keyCode);
		}
	}

	public final synchronized void keyRepeated(int keyCode) {
		if (Controller.keys != null) {
			Controller.keys.keyRepeat(this, keyCode);
		}
	}

	public final synchronized void pointerPressed(int x, int y) {
		if (Controller.keys != null) {
			this.owner.wakeLoop();
		}
	}

	public final synchronized void pointerDragged(int x, int y) {
	}

	public final synchronized void pointerReleased(int x, int y) {
	}

	public final void showNotify() {
		this.owner.resume();
	}

	public final void hideNotify() {
		this.owner.suspend();
	}
}
