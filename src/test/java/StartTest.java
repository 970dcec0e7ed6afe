import static org.junit.Assert.*;

import org.junit.runner.RunWith;

/** The start path: sound question, logo, main menu with the skull cursor, up and down. */
@RunWith(EmulatorRunner.class)
public class StartTest extends Player {
	public void testSoundQuestionLogoAndMenu() throws Exception {
		assertEquals(game().canvas, game().display.getCurrent());
		Thread.sleep(500);
		press(FIRE);
		// FIRE was pressed directly, so menu() must not answer the question again.
		answered = true;
		assertEquals(3, GameState.getSoundMode());
		Thread.sleep(1000);
		assertNull("the logo runs before the menu", game().menuScene);
		Container page = menu();
		assertEquals("Continue", ((Label) page.getChild(0)).text);
		assertEquals(0, page.selectedIndex);
		press(DOWN);
		press(DOWN);
		assertEquals(2, page.selectedIndex);
		press(UP);
		assertEquals(1, page.selectedIndex);
	}
}
