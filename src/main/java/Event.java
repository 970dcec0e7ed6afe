/*
 * Runs the application lifecycle and one loop thread that updates and paints a list of Controller
 * entities kept in priority order. startApp moves state from 0 to 2 and starts run, suspend and
 * resume switch between 2 and 1, and destroyApp sets 3 and ends the loop. Each pass calls
 * updateEntities, which updates the active entities, paints, applies queued additions and
 * removals, and returns how long to wait. wakeLoop cuts that wait short.
 */
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Event extends MIDlet implements Runnable {
	private boolean running = true;
	public Display display;
	public GameScreen canvas;
	public static String version;
	/** The running MIDlet. */
	public static Event current;
	public int state = 0;
	public int lastTime;
	public int frameDelta;
	public volatile boolean needsUpdate;
	private boolean destroyed;
	private Object lock = new Object();
	private Vector entities = new Vector();
	private Vector pendingEntities = new Vector();
	private boolean dirty = false;
	private long totalPausedMs = -1L;
	private long pauseStart;
	private int elapsed;

	public void initGame() {
	}

	public void onSuspend() {
	}

	public void onResume() {
	}

	public void onFrame() {
	}

	public void releaseEntities() {
		int i = this.entities.size();
		while (--i >= 0) {
			Controller entity = (Controller) this.entities.elementAt(i);
			entity.onExit();
		}
		this.entities.removeAllElements();
		this.entities = null;
		this.pendingEntities = null;
		this.dirty = false;
	}

	public final GameScreen createCanvas() {
		GameScreen canvas = new GameScreen(this);
		canvas.setFullScreenMode(true);
		return canvas;
	}

	public synchronized void suspend() {
		// Only a running game can be suspended. Entities sleep, and the pause start is recorded so
		// paused time can be left out of elapsed.
		if (this.state == 2) {
			this.needsUpdate = false;
			if (this.entities != null) {
				int count = this.entities.size();
				for (int i = 0; i < count; i++) {
					Controller entity = (Controller) this.entities.elementAt(i);
					entity.sleep();
				}
			}
			markPauseStart();
			this.state = 1;
			onSuspend();
		}
	}

	public synchronized void resume() {
		if (this.state == 1) {
			onResume();
			this.state = 2;
			accumulatePause();
			wakeLoop();
		}
	}

	public synchronized void wakeEntities() {
		if (this.entities != null) {
			int count = this.entities.size();
			for (int i = 0; i < count; i++) {
				Controller entity = (Controller) this.entities.elementAt(i);
				entity.wake();
			}
		}
	}

	public final void queueEntity(Controller entity) {
		this.pendingEntities.addElement(entity);
		this.dirty = true;
	}

	public final void removeEntity(Controller entity) {
		entity.removed = true;
		this.dirty = true;
	}

	public final void wakeLoop() {
		// needsUpdate is true while the loop is already due back within 100 ms, so no notify is
		// sent then, and nothing is woken once quit has run.
		if ((this.needsUpdate) || (this.destroyed))
			return;
		this.needsUpdate = true;
		synchronized (this.lock) {
			this.lock.notify();
		}
	}

	public final void quit() {
		try {
			// destroyed is set first so wakeLoop stops notifying during shutdown, and any
			// exception is ignored.
			this.destroyed = true;
			destroyApp(false);
			notifyDestroyed();
		} catch (Exception ex) {
		}
	}

	public Event() {
		current = this;
		version = getAppProperty("MIDlet-Version");
		this.display = Display.getDisplay(this);
		this.canvas = createCanvas();
	}

	public void startApp() throws MIDletStateChangeException {
		if (this.state == 0) {
			this.state = 2;
			initGame();
			this.display.setCurrent(this.canvas);
			// Adds the entities that initGame queued, before the loop thread starts.
			processEntityQueue();
			this.lastTime = ((int) System.currentTimeMillis());
			new Thread(this).start();
		} else if (this.state == 1) {
			resume();
		}
	}

	public final synchronized void accumulatePause() {
		// A pauseStart of 0 means the game is not paused, so each pause is added only once.
		if (this.pauseStart == 0L)
			return;
		this.totalPausedMs += (int) (System.currentTimeMillis() - this.pauseStart);
		this.pauseStart = 0L;
	}

	public final synchronized void markPauseStart() {
		if (this.pauseStart == 0L)
			this.pauseStart = System.currentTimeMillis();
	}

	public void pauseApp() {
		suspend();
	}

	public void destroyApp(boolean unconditional)
			throws MIDletStateChangeException {
		if (this.state != 3) {
			this.state = 3;
			this.running = false;
			releaseEntities();
		}
	}

	public void run() {
		try {
			while (this.running) {
				int interval = Integer.MAX_VALUE;
				if (this.pauseStart == 0L) {
					// elapsed is clock time minus time spent paused, and it is the value step
					// receives in processEntityQueue.
					this.elapsed = ((int) (System.currentTimeMillis() - this.totalPausedMs));
					interval = updateEntities();
				}
				synchronized (this.lock) {
					try {
						if (interval == Integer.MAX_VALUE) {
							// With no requested wait, or while paused, the loop checks again every
							// 25 ms.
							interval = 25;
						}
						this.lock.wait(interval);
					} catch (InterruptedException e) {
					}
				}
			}
		} catch (Throwable e) {
		}
	}

	public final void resetFrameTimer() {
		this.lastTime = ((int) System.currentTimeMillis());
	}

	private final int updateEntities() {
		int interval = Integer.MAX_VALUE;
		int now = (int) System.currentTimeMillis();
		this.needsUpdate = false;
		// Locking the canvas keeps its synchronized key handlers from changing input in the middle
		// of an update.
		synchronized (this.canvas) {
			this.frameDelta = (now - this.lastTime);
			this.lastTime = now;
			try {
				onFrame();
				if (Controller.keys != null) {
					Controller.keys.beginFrame();
				}
				int count = this.entities.size();
				for (int i = 0; (i < count) && (this.running); i++) {
					Controller entity = (Controller) this.entities
							.elementAt(i);
					if (entity.active) {
						// The smallest delay returned by any active entity becomes the wait, and a
						// return of Integer.MAX_VALUE asks for none.
						int delay = entity.update(this.frameDelta);
						if (delay < interval)
							interval = delay;
					}
				}
			} catch (Exception e) {
			}
		}
		if (this.running) {
			// Painting is skipped while additions or removals are pending, so a frame with queued
			// changes is not drawn.
			if (!this.dirty)
				this.canvas.paintFrame();
			if (processEntityQueue())
				interval = 1;
			int elapsed = (int) System.currentTimeMillis() - now;
			if (Integer.MAX_VALUE != interval) {
				// The time the frame took is subtracted, so a wait of 80 after a 30 ms frame
				// becomes 50, and the wait is held at 1 or more.
				if ((interval -= elapsed) < 1)
					interval = 1;
				this.needsUpdate = (interval <= 100);
			}
		}
		return interval;
	}

	public final void paintEntities(Graphics g) {
		int count = this.entities.size();
		for (int i = 0; i < count; i++) {
			Controller entity = (Controller) this.entities.elementAt(i);
			// Drawing in list order puts higher-priority entities on top.
			if (entity.visible)
				entity.paint(g);
		}
	}

	public final boolean processEntityQueue() {
		boolean processed = false;
		if (this.dirty) {
			int i = 0;
			this.dirty = false;
			int count = this.entities.size();
			while (i < count) {
				Controller entity = (Controller) this.entities.elementAt(i);
				if (entity.removed) {
					// Flagged entities leave the list and receive onExit, and i stays the same
					// because the next element moves down into its place.
					this.entities.removeElementAt(i);
					entity.onExit();
					count--;
					processed = true;
				} else {
					i++;
				}

			}

			System.gc();
			int pendingCount = null != this.pendingEntities ? this.pendingEntities
					.size() : 0;
			for (int k = 0; k < pendingCount; processed = true) {
				Controller entity = (Controller) this.pendingEntities
						.elementAt(k);
				int entityCount = this.entities.size();
				int j;

				// insert sorted by ascending priority
				for (j = 0; j < entityCount; j++) {
					Controller cur = (Controller) this.entities.elementAt(j);
					// A new entity goes before the first entity of equal or higher priority, so it
					// lands ahead of entities that share its priority.
					if (cur.priority >= entity.priority) {
						break;
					}
				}

				entity.onEnter(this);
				this.entities.insertElementAt(entity, j);

				k++;
			}

			if (this.pendingEntities != null) {
				this.pendingEntities.removeAllElements();
			}
			// Restarting the frame clock keeps the time spent here out of the next frameDelta.
			resetFrameTimer();
		}
		int entityCount = null != this.entities ? this.entities.size() : 0;
		// step runs on every entity, from last to first, whether or not the queue changed.
		while (--entityCount >= 0) {
			Controller entity = (Controller) this.entities
					.elementAt(entityCount);
			processed = entity.step(this.elapsed) || processed;
		}

		return processed;
	}

	public final boolean isDone() {
		return (this.destroyed) || (this.state == 3);
	}
}
