import static org.junit.Assert.*;

import org.junit.runner.RunWith;

/** Hiding and showing the game: the resume screen, and its key returning to where the player was. */
@RunWith(EmulatorRunner.class)
public class PauseTest extends Player {
	/** Hides and shows the game twice before the resume screen's key. */
	static void hideAndShow() throws Exception {
		// Two hide and show rounds must still end on one resume screen.
		for (int i = 0; i < 2; i++) {
			game().canvas.hideNotify();
			assertEquals("paused", 1, game().state);
			// The sleeps give the game time to act on each notify.
			Thread.sleep(300);
			game().canvas.showNotify();
			Thread.sleep(300);
			assertEquals(2, game().state);
		}
		assertTrue("the resume screen", game().tipScreen.visible && game().tipScreen.active);
		press(SOFT1);
		assertFalse(game().tipScreen.visible || game().tipScreen.active);
	}

	public void testResumeScreenInMenuAndLevel() throws Exception {
		open(1);
		hideAndShow();
		assertEquals(1, game().menuScene.rootPage.getElementId());
		press(SOFT2);
		assertEquals("the menu takes keys again", 0, game().menuScene.rootPage.getElementId());

		press(DOWN);
		press(FIRE);
		press(SOFT1);
		PuzzleScreen level = level(7);
		hideAndShow();
		assertSame(level, game().gameScene);
		press(SOFT2);
		press(SOFT2);
		level(0);
	}
}
