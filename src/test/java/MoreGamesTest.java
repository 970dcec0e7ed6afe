/*
 * Runs the game with MoreGamesTest.jad, which puts it in more-games mode 2. The test walks from
 * the main page's extra button through pages 13, 15, 17 and 18, checking each page's buttons and
 * the game's url. It ends once action 100 has finished the game.
 */
import static org.junit.Assert.*;

import org.junit.runner.RunWith;

/** MoreGames: wap (MoreGamesTest.jad): the pages, their open buttons and action 100. */
@RunWith(EmulatorRunner.class)
public class MoreGamesTest extends Player {
	public void testMoreGamesPagesOpenTheUrl() throws Exception {
		Container page = menu();
		assertEquals(2, Game.moreGamesMode);
		for (int i = 0; i < 6; i++) {
			// Six presses down move the selection to the added button.
			press(DOWN);
		}
		assertEquals("More games", ((Label) page.getSelected()).text);
		press(FIRE);
		page = game().menuScene.rootPage;
		assertEquals(13, page.getElementId());
		assertEquals("the open button", "Open", ((Label) page.getSelected()).text);
		press(SOFT1);
		press(SOFT1);
		assertEquals("no URL2: no button", 15, game().menuScene.rootPage.getElementId());
		assertNull(game().menuScene.rootPage.getSelected());
		press(SOFT1);
		page = game().menuScene.rootPage;
		assertEquals("16 becomes 17 in wap mode", 17, page.getElementId());
		assertEquals("http://localhost/all", Scene.game.url);
		press(FIRE);
		assertEquals(18, game().menuScene.rootPage.getElementId());
		press(SOFT1);
		// The wait gives action 100 time to end the game before isDone is checked.
		Thread.sleep(1000);
		assertTrue("action 100 opens the URL and ends the game", game().isDone());
	}
}
