/*
 * Plays one new game from the intro to the last level's ending page by pressing keys through
 * Player and waiting on PuzzleScreen states with level(). Each test starts on the screen the test
 * before it left, so the tests depend on running in their numbered order; test2, for one, begins
 * without opening the menu. Levels are solved either by keys, as in test3, or by playFromMenu,
 * which writes pieces straight into the static board. solveAllBut marks the other levels solved
 * through GameState.commit.
 */
import static org.junit.Assert.*;

import org.junit.runner.RunWith;

/** A level played from a new game: intro, story, placing, Go, bonus round, 3D view, pause, tips. */
@RunWith(EmulatorRunner.class)
public class PlayTest extends Player {
	/**
	 * Both helpers read the static PuzzleScreen.puzzleView, so they need a level on screen.
	 */
	static Board board() {
		return PuzzleScreen.puzzleView.stage;
	}

	static MapUnit cursor() {
		return PuzzleScreen.puzzleView.cursor;
	}

	/** Taps the arrows until the cursor is on the cell. */
	static void moveTo(int x, int y) throws Exception {
		// The 80-tap cap makes a cursor that cannot reach the cell fail the asserts below instead
		// of hanging. The x column is matched first, so going from (1, 1) to (8, 4) taps RIGHT
		// seven times, then DOWN three times.
		for (int n = 0; n < 80 && (cursor().posX != x || cursor().posY != y); n++) {
			press(cursor().posX < x ? RIGHT : cursor().posX > x ? LEFT : cursor().posY < y ? DOWN : UP);
		}
		assertEquals(x, cursor().posX);
		assertEquals(y, cursor().posY);
	}

	static String dialog() {
		return game().gameScene == null ? null : ((TextLabel) game().overlayScene.rootPage.getChild(2)).text;
	}

	public void test1IntroEndsInTheStory() throws Exception {
		open(4);
		press(SOFT1);
		level(7);
		assertEquals(7, game().gameScene.state);
		assertEquals("the intro runs on board (1, 21)", 17, board().cellAt(9, 9).type);
		level(0);
		assertEquals(0, GameState.getChapter());
		assertEquals(0, GameState.getLevel());
	}

	public void test2StoryPages() throws Exception {
		press(SOFT1);
		press(SOFT1);
		press(SOFT2);
		level(1);
	}

	public void test3PlacingAndTips() throws Exception {
		press(FIRE);
		Thread.sleep(700);
		assertEquals("fire on a wall shows Tip1", 6, game().overlayScene.rootPage.getElementId());
		TextLabel tip = (TextLabel) game().overlayScene.rootPage.getChild(2);
		assertEquals(Localization.getString("Tip1"), tip.text);
		assertTrue(tip.hasNextPage());
		press(SOFT1);
		assertEquals("paged", 3, tip.lineIndex);
		for (int n = 0; n < 5 && tip.hasNextPage(); n++) {
			press(SOFT1);
		}
		press(SOFT1);
		assertTrue("resumed", game().gameScene.active);
		moveTo(8, 4);
		press(FIRE);
		assertEquals("a left arrow from the pool", 3, board().cellAt(8, 4).piece);
		assertEquals(0, board().totalCount());
		// The clear key code -8 takes the arrow back, so totalCount goes from 0 to 1, and the next
		// FIRE places the same piece 3 again.
		press(-8);
		assertEquals("the clear key removes it", -1, board().cellAt(8, 4).piece);
		assertEquals(1, board().totalCount());
		press(FIRE);
		assertEquals(3, board().cellAt(8, 4).piece);
	}

	public void test4GoSolvesAndTheBonusRoundScores() throws Exception {
		press(SOFT1);
		assertEquals(4, level(4).state);
		assertEquals(1, GameState.getStatus(0, 0));
		assertEquals("the next level opens", 0, GameState.getStatus(0, 1));
		assertTrue(GameState.getScore() > 0);
		assertEquals(3, game().overlayScene.rootPage.getElementId());
		level(0);
		assertEquals("the story of the next level", 1, GameState.getLevel());
	}

	public void test5PauseMenuAnd3DView() throws Exception {
		Thread.sleep(2500);
		press(SOFT1);
		press(SOFT1);
		// Next alone runs through a story without texts to the board.
		level(1);
		press(SOFT2);
		assertEquals("paused", 1, game().overlayScene.rootPage.getElementId());
		press(FIRE);
		level(5);
		press(SOFT2);
		level(1);
		press(SOFT2);
		press(DOWN);
		press(DOWN);
		press(FIRE);
		Container info = game().overlayScene.rootPage;
		assertEquals(2, info.getElementId());
		assertEquals("Two turns", ((Label) info.getChild(4)).text);
		assertEquals("none", ((Label) info.getChild(6)).text);
		press(SOFT2);
		press(DOWN);
		press(DOWN);
		press(DOWN);
		press(FIRE);
		menu();
		assertNull(game().gameScene);
	}

	/** Marks every level but one solved, as their own solves would. */
	static void solveAllBut(int chapter, int level) {
		for (int c = 0; c < 3; c++) {
			for (int l = 0; l < GameState.getLevelCount(c); l++) {
				// Status 1 is solved and 0 is open, as test4 shows. Skipping solved levels means
				// none is committed twice, and the outer loop covers chapters 0 to 2. For example,
				// solveAllBut(1, 1) commits every unsolved level except level 1 of chapter 1.
				if ((c != chapter || l != level) && GameState.getStatus(c, l) != 1) {
					GameState.setChapter(c);
					GameState.setLevel(l);
					GameState.commit();
				}
			}
		}
	}

	/** Continues the game, skips the story and places the pieces: x, y, piece. */
	static void playFromMenu(int[][] pieces) throws Exception {
		menu();
		press(FIRE);
		level(0);
		press(SOFT2);
		level(1);
		for (int[] p : pieces) {
			// Each row is x, y, piece, so {1, 9, 4} puts piece 4 at (1, 9). Writing the cells
			// directly skips the cursor, and the SOFT1 below is Go, which has to reach state 4.
			board().cellAt(p[0], p[1]).piece = p[2];
		}
		press(SOFT1);
		level(4);
	}

	public void test6LeavingTheTutorialShowsPage4Once() throws Exception {
		GameState.setLevel(1);
		GameState.commit();
		playFromMenu(new int[][] { { 1, 9, 4 }, { 1, 1, 5 } });
		level(6);
		assertEquals(4, game().overlayScene.rootPage.getElementId());
		assertEquals("the crypt opens", 0, GameState.getStatus(2, 0));
		press(FIRE);
		level(0);
		assertEquals(1, GameState.getChapter());
	}

	public void test7LastLevelShowsPage9AndReturnsToTheMenu() throws Exception {
		press(SOFT2);
		level(1);
		press(SOFT2);
		press(DOWN);
		press(DOWN);
		press(DOWN);
		press(FIRE);
		// Only level 1 of chapter 1 stays unsolved, so solving it in playFromMenu brings the
		// achieved count up to the total.
		solveAllBut(1, 1);
		playFromMenu(new int[][] { { 1, 7, 1 }, { 3, 5, 1 }, { 5, 3, 1 }, { 3, 7, 0 }, { 5, 5, 0 }, { 7, 3, 0 } });
		level(8);
		assertEquals(9, game().overlayScene.rootPage.getElementId());
		assertEquals(GameState.getTotal(), GameState.getAchieved());
		press(FIRE);
		menu();
	}
}
