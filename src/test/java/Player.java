import static org.junit.Assert.*;

/** Plays the game in the emulator through its own key handler, as a player does. */
public class Player {
	static boolean answered;
	/**
	 * type sends digit characters, so '2' arrives as key code 50.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;

	static Game game() {
		return (Game) Event.current;
	}

	static void press(int keyCode) throws Exception {
		game().canvas.keyPressed(keyCode);
		game().canvas.keyReleased(keyCode);
		// Each press waits 250 ms so the game handles it before the next.
		Thread.sleep(250);
	}

	static void type(String digits) throws Exception {
		for (int i = 0; i < digits.length(); i++) {
			press(digits.charAt(i));
		}
	}

	/** Answers the sound question the first time, waits for the menu and goes back to its main page. */
	static Container menu() throws Exception {
		// Only the first call answers the sound question; answered persists across tests.
		if (!answered) {
			answered = true;
			press(FIRE);
		}
		// Up to 20 s: 200 waits of 100 ms.
		for (int n = 0; n < 200 && (game().menuScene == null || game().menuScene.host == null); n++) {
			Thread.sleep(100);
		}
		Thread.sleep(200);
		assertNotNull("the menu", game().menuScene);
		for (int n = 0; n < 5 && game().menuScene.rootPage.getElementId() != 0; n++) {
			press(SOFT2);
		}
		assertEquals("the main page", 0, game().menuScene.rootPage.getElementId());
		return game().menuScene.rootPage;
	}

	/** Opens a menu page from the main page's item (or the codes soft key for 7). */
	static Container open(int page) throws Exception {
		menu();
		if (page == 7) {
			press(SOFT1);
		} else {
			// Row on the main page; any other page number falls to row 5.
			int item = page == 3 ? 0 : page == 4 ? 1 : page == 1 ? 2 : page == 5 ? 3 : page == 10 ? 4 : 5;
			for (int i = 0; i < item; i++) {
				press(DOWN);
			}
			press(FIRE);
		}
		return game().menuScene.rootPage;
	}

	/** Waits until the level's PuzzleScreen is in the given state. */
	static PuzzleScreen level(int state) throws Exception {
		for (int n = 0; n < 300 && (game().gameScene == null || game().gameScene.state != state); n++) {
			Thread.sleep(100);
		}
		assertNotNull("the level", game().gameScene);
		assertEquals(state, game().gameScene.state);
		return game().gameScene;
	}
}
