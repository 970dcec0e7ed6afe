/**
 * Loads a level for menu page 3: starts GameRoomView and MazeScene, shows their summed loading
 * steps on the page's LoadingBar and, when both are done, hands them to PuzzleScreen and ends the
 * menu scene so that Game starts the level.
 */
public final class GameContext {
	private Container screen;
	private LoadingBar bar;
	/** Totals and steps reported by the two loaders, by value id (0, 1 and 10, 11). */
	private int[] values = new int[12];
	private int done;
	private GameRoomView puzzleView;
	private MazeScene solveView;

	public GameContext(Container screen) {
		this.screen = screen;
		// The scan ends at the first null child; the last LoadingBar found wins, and without one
		// no progress shows.
		for (int i = 0; screen.getChild(i) != null; i++) {
			if (screen.getChild(i) instanceof LoadingBar) {
				this.bar = (LoadingBar) screen.getChild(i);
			}
		}
		this.puzzleView = new GameRoomView(this);
		this.solveView = new MazeScene(this);
	}

	public final synchronized void setValue(int id, Object value) {
		this.values[id] = ((Integer) value).intValue();
		// Totals 40 and 60 with steps 10 and 20 give 30 * 100 / 100 = 30 percent; total > 0 avoids
		// dividing by zero.
		int total = this.values[0] + this.values[10];
		if (this.bar != null && total > 0) {
			this.bar.setProgress((this.values[1] + this.values[11]) * 100 / total);
		}
	}

	/** Event 2 ends GameRoomView's loading and event 12 MazeScene's. */
	public final synchronized void sendEvent(int id, Object data) {
		// The id is not checked: the second call of any id finishes.
		if (++this.done == 2) {
			PuzzleScreen.puzzleView = this.puzzleView;
			PuzzleScreen.solveView = this.solveView;
			this.screen.owner.host.removeEntity(this.screen.owner);
		}
	}
}
