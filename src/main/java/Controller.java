import javax.microedition.lcdui.Graphics;

/**
 * Base of every screen in Event's entity list: Event enters, updates, steps, paints and releases
 * it in ascending priority order.
 */
public abstract class Controller {
	/** The key state fed by GameScreen and read by every screen. */
	public static InputHandler keys;
	public int priority;
	/** Whether Event updates this controller. */
	public boolean active = true;
	public boolean visible = true;
	public boolean removed;
	/** Shown without the dim layer; a PuzzleScreen without it is dimmed under the overlay's page. */
	public boolean undimmed;
	/** Set when Game switches the controller on or off; step reports it once. */
	public boolean dirty;
	/** The Event this controller was entered into. */
	public Event host;
	/** Whether sleep switched it off. */
	private boolean slept;

	public Controller(int priority) {
		this.priority = priority;
	}

	public static void init(InputHandler inputHandler) {
		keys = inputHandler;
	}

	public static void shutdown() {
		keys = null;
	}

	public void onEnter(Event event) {
		this.host = event;
	}

	public void onExit() {
	}

	/** Stops its updates while the game is hidden; wake restores them. */
	public void sleep() {
		// The OR keeps slept set when sleep is called twice, since the second call sees active
		// already false.
		this.slept |= this.active;
		this.active = false;
	}

	public void wake() {
		// A controller that was inactive before sleep stays inactive.
		this.active |= this.slept;
		this.slept = false;
	}

	/** Returns the delay in ms this controller wants before its next update. */
	public int update(int delta) {
		// The default asks for no further update.
		return Integer.MAX_VALUE;
	}

	/** Returns whether anything changed: true once after dirty was set. */
	public boolean step(int elapsed) {
		// Clearing here makes each change count once.
		boolean changed = this.dirty;
		this.dirty = false;
		return changed;
	}

	public void handleEvent(Event event) {
	}

	public abstract void paint(Graphics g);
}
