/*
 * Drives the menu's pages with the keys through Player's helpers, inside one emulated game.
 * EmulatorRunner runs the tests in name order, so the saved state one test leaves is the state the
 * next one starts from. Each test asserts page ids, child elements and GameState values after the
 * presses.
 */
import static org.junit.Assert.*;

import org.junit.runner.RunWith;

/** The menu's pages, driven with the keys; the saved state in a fresh memory record store. */
@RunWith(EmulatorRunner.class)
public class MenuTest extends Player {
	public void testMainPageAddsMoreGamesButton() throws Exception {
		assertEquals(7, menu().children.size());
		// The mode must be set before the main page is opened again, since the extra button is
		// added when the page is built. Setting it back to 0 afterwards keeps later pages as they
		// were.
		Game.moreGamesMode = 1;
		open(5);
		Container page = menu();
		Game.moreGamesMode = 0;
		Button more = (Button) page.getChild(7);
		assertEquals("More games", more.text);
		assertEquals(13, more.state.value);
		// The button is one row spacing below child 5. With children 4 and 5 at 170 and 200, it
		// sits at 230.
		assertEquals(2 * page.getChild(5).posY - page.getChild(4).posY, more.posY);
	}

	public void testChaptersAndLevels() throws Exception {
		Container page = open(1);
		ItemGroup chapters = (ItemGroup) page.getChild(2);
		ItemGroup counters = (ItemGroup) page.getChild(7);
		assertEquals(3, chapters.itemCount());
		// The counter shows the solved levels of chapter 1 over its level count, "0/22" with the
		// packed levels.
		assertEquals("0/" + GameState.getLevelCount(1), ((Label) counters.items.elementAt(1)).text);
		press(FIRE);
		assertEquals(1, GameState.getChapter());
		assertEquals(1, counters.selectedIndex);
		press(SOFT1);
		page = game().menuScene.rootPage;
		assertEquals(2, page.getElementId());
		assertEquals("THE CASTLE", ((Label) page.getChild(1)).text);
		ItemGroup levels = (ItemGroup) page.getChild(2);
		assertEquals(GameState.getLevelCount(1), levels.itemCount());
		assertEquals("locked icon", 1, ((IconItem) levels.items.elementAt(0)).iconIndex);
		press(RIGHT);
		assertEquals(1, GameState.getLevel());
		press(FIRE);
		// Choosing a locked level leads to page 8 instead of the level.
		assertEquals("a locked level", 8, game().menuScene.rootPage.getElementId());
	}

	public void testOptionsChangeSoundAndTips() throws Exception {
		Container page = open(5);
		int sound = GameState.getSoundMode();
		press(FIRE);
		// The sound mode cycles through four values, so mode 3 goes back to 0.
		assertEquals((sound + 1) % 4, GameState.getSoundMode());
		assertEquals(GameState.getSoundMode(), ((ItemGroup) page.getChild(2)).selectedIndex);
		press(DOWN);
		press(FIRE);
		assertEquals(1, GameState.getTutorialMode());
	}

	public void testStatistics() throws Exception {
		Container page = open(10);
		assertEquals("Fresh blood", ((Label) page.getChild(1)).text);
		assertEquals("0.0%", ((Label) page.getChild(4)).text);
		assertEquals("" + GameState.getScore(), ((Label) page.getChild(6)).text);
	}

	public void testCodes() throws Exception {
		GameState.setChapter(0);
		open(7);
		assertEquals(-1, GameState.getStatus(0, 1));
		type("249");
		// The digits typed so far are dropped once one does not match.
		assertEquals("a wrong digit drops the code", -1, GameState.getStatus(0, 1));
		type("24328");
		assertEquals("the next level opens", 0, GameState.getStatus(0, 1));
		type("92837");
		// The third code only changes the text of child 2 on the shown page.
		assertEquals("1f1ab1ae 0ed3bcb7 85a850f6 620295df", ((Label) game().menuScene.rootPage.getChild(2)).text);
		assertEquals("the third code opens no extras", -1, GameState.getStatus(2, 2));
		type("627837");
		assertEquals("the extras open", 0, GameState.getStatus(2, 2));
	}

	public void testSavedProgressIsReadBack() throws Exception {
		GameState.setChapter(1);
		GameState.setLevel(3);
		GameState.setScore(120);
		GameState.setSoundOption(2);
		GameState.setTutorialMode(2);
		GameState.unlockLevel();
		// release and init read everything back from the record store. The volume of 60 comes from
		// sound mode 2 in GameState's table.
		GameState.release();
		GameState.init();
		assertEquals(1, GameState.getChapter());
		assertEquals(3, GameState.getLevel());
		assertEquals(120, GameState.getScore());
		assertEquals(60, GameState.getVolume());
		assertEquals(2, GameState.getTutorialMode());
		assertEquals("the chapter's first locked level opened", 0, GameState.getStatus(1, 0));
	}
}
