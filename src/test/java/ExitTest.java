import static org.junit.Assert.*;

import org.junit.runner.RunWith;

/** Quitting releases input, the GUI stream, the save store and the music, and keeps the save. */
@RunWith(EmulatorRunner.class)
public class ExitTest extends Player {
	public void testExitKeepsTheSave() throws Exception {
		menu();
		GameState.setScore(77);
		game().destroyApp(true);
		assertTrue(game().isDone());
		assertNull(Controller.keys);
		assertNull(Scene.resourceStream);
		assertEquals(javax.microedition.media.Player.CLOSED, MusicTrack.getState());
		// Reopening the store after destroyApp shows the score was saved on quitting.
		GameState.init();
		assertEquals(77, GameState.getScore());
	}
}
