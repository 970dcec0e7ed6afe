import static org.junit.Assert.*;

import org.junit.runner.RunWith;

/** The start path: sound question, logo, main menu with the skull cursor, up and down. */
@RunWith(EmulatorRunner.class)
public class StartTest {
	public static void waitFor(Game game, String what) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			if (what.equals("menu") ? game.menuScene != null && game.menuScene.rootPage != null
					: game.gameScene != null) {
				Thread.sleep(300);
				return;
			}
			Thread.sleep(100);
		}
		fail("no " + what);
	}

	public static void press(Game game, int keyCode) throws Exception {
		game.canvas.keyPressed(keyCode);
		game.canvas.keyReleased(keyCode);
		Thread.sleep(300);
	}

	public void testSoundQuestionLogoAndMenu() throws Exception {
		Game game = (Game) Event.current;
		assertEquals(game.canvas, game.display.getCurrent());
		Thread.sleep(500);
		assertNull(game.menuScene);
		press(game, -5);
		assertEquals(3, GameState.getSoundMode());
		Thread.sleep(1000);
		assertNull("the logo runs before the menu", game.menuScene);
		waitFor(game, "menu");
		Container page = game.menuScene.rootPage;
		assertEquals(0, page.getElementId());
		assertEquals("Continue", ((Label) page.getChild(0)).text);
		assertEquals(0, page.selectedIndex);
		press(game, -2);
		press(game, -2);
		assertEquals(2, page.selectedIndex);
		press(game, -1);
		assertEquals(1, page.selectedIndex);
	}
}
