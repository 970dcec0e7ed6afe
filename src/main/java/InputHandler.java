import javax.microedition.lcdui.Canvas;

/**
 * Key state fed by GameScreen. A key counts as pressed for the pass after its press (or repeat),
 * and on every pass while it is held past the repeat delay, until consumed or cleared.
 */
public final class InputHandler {
	/**
	 * Bit flags, so several keys combine in one int.
	 */
	public static final int UP = 1, DOWN = 2, LEFT = 4, RIGHT = 8, FIRE = 16, TAP = 32, CANCEL = 512, MENU = 1024;
	public boolean fire, cancel, menu, up, down, left, right, tap;
	public boolean lock;
	public boolean enabled;
	private static final int REPEAT_DELAY = 300;
	private int pressed;
	private int held;
	private long downTime;
	private int state;
	private int digit;

	private static int bitFor(Canvas canvas, int keyCode) {
		switch (keyCode) {
			case -6: return CANCEL;
			case -7: return MENU;
			case -8: return TAP;
		}
		// Digits get no bit, so a digit typed into a code is not also read as a move through
		// getGameAction.
		if (keyCode >= '0' && keyCode <= '9') {
			return 0;
		}
		int action = 0;
		// getGameAction throws for a key code it does not know; that key then sets no bit.
		try {
			action = canvas.getGameAction(keyCode);
		} catch (IllegalArgumentException e) {
		}
		switch (action) {
			case Canvas.UP: return UP;
			case Canvas.DOWN: return DOWN;
			case Canvas.LEFT: return LEFT;
			case Canvas.RIGHT: return RIGHT;
			case Canvas.FIRE: return FIRE;
		}
		return 0;
	}

	public synchronized void keyDown(Canvas canvas, int keyCode) {
		if (keyCode >= '0' && keyCode <= '9') {
			// Only the latest digit is kept; an unpolled earlier one is lost.
			this.digit = keyCode;
		}
		this.pressed |= bitFor(canvas, keyCode);
		this.held |= bitFor(canvas, keyCode);
		// Any key resets the time, so held keys repeat only 300 ms after the latest press.
		this.downTime = System.currentTimeMillis();
	}

	public synchronized void keyRepeat(Canvas canvas, int keyCode) {
		this.pressed |= bitFor(canvas, keyCode);
	}

	public synchronized void keyUp(Canvas canvas, int keyCode) {
		this.held &= ~bitFor(canvas, keyCode);
	}

	/** Called by Event before each pass: the presses since the last pass become the key state. */
	public synchronized void beginFrame() {
		this.state = this.pressed;
		// A key pressed at t and held is seen once, then on every pass from t + 300 ms until
		// released.
		if (System.currentTimeMillis() - this.downTime >= REPEAT_DELAY) {
			this.state |= this.held;
		}
		// Cleared so that a single press counts for one pass only.
		this.pressed = 0;
		apply();
	}

	private void apply() {
		this.up = (this.state & UP) != 0;
		this.down = (this.state & DOWN) != 0;
		this.left = (this.state & LEFT) != 0;
		this.right = (this.state & RIGHT) != 0;
		this.fire = (this.state & FIRE) != 0;
		this.tap = (this.state & TAP) != 0;
		this.cancel = (this.state & CANCEL) != 0;
		this.menu = (this.state & MENU) != 0;
	}

	/** Drops a key until it is pressed again. */
	public synchronized void consume(int bit) {
		// Clearing all three masks stops a held key from coming back through the repeat.
		this.state &= ~bit;
		this.pressed &= ~bit;
		this.held &= ~bit;
		apply();
	}

	public synchronized void clear() {
		this.state = 0;
		this.pressed = 0;
		this.held = 0;
		// Also drops a digit not yet polled.
		this.digit = 0;
		apply();
	}

	/** The last digit typed, as a character code, or 0 when none. */
	public synchronized int pollKey() {
		int key = this.digit;
		this.digit = 0;
		return key;
	}
}
