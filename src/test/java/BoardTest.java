/*
 * Checks the board's rules on packed levels and on bare boards, using the game's classes from the
 * emulator. load places extra pieces on a packed level and open builds a floor board with a single
 * character. step moves in 300 ms moves, which the assertions show is one cell each. play resets
 * the board and runs moves until the first character's state becomes 1 or the time runs out. A
 * state of 0 means stopped with no outcome and 1 means the coffin was reached.
 */
import static org.junit.Assert.*;

import org.junit.runner.RunWith;

/** The board's rules and the level packs (tools/levels.py), through the game's own classes. */
@RunWith(EmulatorRunner.class)
public class BoardTest {
	/** PuzzleScreen state 7's pieces on the intro board (1, 21): x, y, piece. */
	static final int[][] INTRO = { { 2, 0, 6 }, { 9, 0, 7 }, { 2, 2, 1 }, { 5, 2, 6 }, { 7, 2, 5 }, { 9, 2, 4 },
			{ 7, 4, 4 }, { 9, 4, 7 }, { 5, 6, 5 }, { 9, 6, 4 }, { 0, 8, 6 }, { 2, 8, 7 }, { 0, 9, 5 } };
	static final int[][] NONE = {};

	static Board load(int chapter, int level, int[][] pieces) {
		Board board = new Board();
		board.loadLevel(chapter, level);
		for (int[] p : pieces) {
			// Pieces are set after loadLevel, so they replace whatever the level put on those
			// cells.
			board.cellAt(p[0], p[1]).piece = p[2];
		}
		return board;
	}

	/** A floor board with the first character at x, y heading dir and no second one. */
	static Board open(int x, int y, int dir) {
		Board board = new Board();
		board.firstPlayer.setStart(x, y, dir);
		// Start -1, -1, -1 keeps the second character off the board.
		board.secondPlayer.setStart(-1, -1, -1);
		return board;
	}

	static void step(Board board, int steps) {
		while (steps-- > 0) {
			board.applyMove(300, 0);
		}
	}

	/** As PuzzleScreen.autoSolve (mode 0) or the playback (mode 1): 37.5 s of steps or outcome 1. */
	static int play(Board board, int ms, int mode) {
		board.reset();
		// At 300 ms this allows 125 moves, and at 80 ms 468 (37500/80 rounded down). Only state 1
		// ends the loop early.
		for (int n = 0; n < 37500 / ms && board.firstPlayer.state != 1; n++) {
			board.applyMove(ms, mode);
		}
		return board.firstPlayer.state;
	}

	static int play(Board board) {
		return play(board, 300, 0);
	}

	public void testIntroBoardIsSolvedOnlyWithItsPieces() {
		assertEquals(1, play(load(1, 21, INTRO)));
		assertEquals("the intro's playback", 1, play(load(1, 21, INTRO), 80, 1));
		assertEquals("no pieces: stopped by the wall", 0, play(load(1, 21, NONE)));
		Board board = load(1, 21, INTRO);
		// Piece 5 turns the same way as piece 1 but, being 4 or more, is never used up, so the
		// path keeps going round.
		board.cellAt(2, 2).piece = 5; // the right turn kept: the loop never ends
		assertEquals(0, play(board));
	}

	public void testDirectionsAndWhatStopsACharacter() {
		// Indexed by direction: 0 up, 1 right, 2 down, 3 left. Heading 1 from (5,5), two steps end
		// at (7,5).
		int[][] moves = { { 0, -1 }, { 1, 0 }, { 0, 1 }, { -1, 0 } };
		for (int dir = 0; dir < 4; dir++) {
			Board board = open(5, 5, dir);
			step(board, 2);
			assertEquals(5 + 2 * moves[dir][0], board.firstPlayer.posX);
			assertEquals(5 + 2 * moves[dir][1], board.firstPlayer.posY);
		}
		// walls, a walkway or ramp side from the ground, a closed door, the edge: stopped, no outcome
		for (int type : new int[] { 1, 15, 16, 23, 20, 0 }) {
			Board board = open(5, 5, 2);
			board.cellAt(5, 8).setType(type);
			step(board, 20);
			// Heading down from y 5, each blocker at y 8 stops the character at 7. Type 0 leaves
			// the way open, so it walks on to y 10.
			assertEquals(type == 0 ? 10 : 7, board.firstPlayer.posY);
			assertEquals(0, board.firstPlayer.state);
		}
		Board board = open(5, 5, 2);
		board.cellAt(5, 8).setType(17);
		step(board, 2);
		assertEquals(0, board.firstPlayer.state);
		step(board, 1);
		// Two steps reach y 7, next to the coffin at y 8, and the third step gives state 1.
		assertEquals("facing the coffin from the cell before it", 1, board.firstPlayer.state);
	}

	public void testArrowsTurnAndOnlyTypes0To3AreUsedUp() {
		for (int piece = 0; piece < 8; piece++) {
			Board board = open(0, 5, 1);
			board.cellAt(3, 5).piece = piece;
			step(board, 3);
			assertEquals(3, board.firstPlayer.posX);
			// The new direction is piece % 4, so piece 6 heads down (2) and stays unused.
			assertEquals(piece % 4, board.firstPlayer.direction);
			assertEquals(piece < 4, board.cellAt(3, 5).usedUp);
		}
	}

	public void testAKeyOpensOneDoor() {
		for (int keys = 0; keys < 2; keys++) {
			Board board = open(0, 5, 1);
			board.cellAt(2, 5).setType(keys == 1 ? 18 : 0);
			board.cellAt(5, 5).setType(21);
			board.cellAt(8, 5).setType(20);
			step(board, 20);
			// With the key at (2,5) the door at (5,5) takes value 1 and the character goes on to x
			// 7, stopped by the door at (8,5), which stays at -1. Without the key it stops at x 4.
			assertEquals(keys == 1 ? 7 : 4, board.firstPlayer.posX);
			assertEquals(keys == 1 ? 1 : -1, board.cellAt(5, 5).value);
			assertEquals(-1, board.cellAt(8, 5).value);
		}
	}

	public void testPadLowersAndRaisesItsCross() {
		Board board = load(1, 6, NONE); // Gravestone: pad (2,8), cross (4,4)
		Cell pad = board.cellAt(2, 8), cross = board.cellAt(4, 4);
		assertEquals(19, pad.type);
		assertTrue("raised", cross.isRaised());
		for (int press = 1; press <= 2; press++) {
			// Each press toggles the pad and then triggers the cell it points to. The cross is
			// still raised while it moves, and after two steps the first press has lowered it and
			// the second raised it again.
			pad.toggle(board);
			board.triggerCell(pad.value);
			assertTrue("moving", cross.isRaised());
			step(board, 2);
			assertEquals(press == 1, cross.acceptsPlayer(0));
			assertEquals(press == 2, cross.isRaised());
		}
		// Walking into the raised cross ends with outcome 2.
		assertEquals("into the raised cross", 2, play(load(1, 6, new int[][] { { 4, 9, 0 } })));
		assertEquals(1, play(load(1, 6, new int[][] { { 2, 9, 0 }, { 2, 7, 1 }, { 4, 7, 0 } })));
	}

	public void testBoxIsPushedUntilBlocked() {
		Board board = open(0, 5, 1);
		MapUnit box = new MapUnit(3, 5, 27, -1, board);
		board.specials.addElement(box);
		board.cellAt(9, 5).setType(1);
		step(board, 4); // two cells, then a push at half speed
		assertEquals(4, box.posX);
		assertEquals(3, board.firstPlayer.posX);
		// The box stops next to the wall at x 9, and the character stops behind it.
		step(board, 20);
		assertEquals(8, box.posX);
		assertEquals(7, board.firstPlayer.posX);
		board = load(1, 7, NONE); // Box: 'B' is a unit on floor
		assertEquals(0, board.cellAt(6, 4).type);
		assertEquals(27, board.findSpecial(6, 4).unitType);
		assertEquals(1, play(load(1, 7, new int[][] { { 6, 5, 0 }, { 6, 2, 3 } })));
	}

	public void testRampsLiftOntoTheWalkwayAndOverBoxes() {
		Board board = load(1, 9, new int[][] { { 4, 9, 0 }, { 4, 2, 1 } }); // Stairs: ^ (4,5) = (4,4) v (4,3)
		step(board, 8);
		assertEquals(4, board.firstPlayer.posY);
		// Phase 1 while on the walkway at y 4, and phase 0 again two steps later on the ground.
		assertEquals(1, board.firstPlayer.phase);
		step(board, 2);
		assertEquals(0, board.firstPlayer.phase);
		assertEquals(1, play(board));
		assertEquals("High box", 1, play(load(1, 16, new int[][] { { 4, 9, 0 }, { 4, 2, 1 } })));
	}

	public void testSecondCharacterPlaysAlong() {
		// Igor's key: Igor takes the key, opens the door and uses up the left turn at (4,3)
		Board board = load(1, 12, new int[][] { { 1, 6, 1 }, { 4, 6, 4 }, { 4, 3, 3 } });
		assertTrue(board.secondPlayer.onBoard);
		assertEquals(1, play(board));
		assertTrue(board.cellAt(4, 3).usedUp);
		board = load(1, 12, new int[][] { { 1, 6, 1 }, { 4, 6, 4 } });
		assertEquals(0, play(board));
		// The second character reaching the coffin sets only its own state, so the first one's
		// stays 0.
		assertEquals("Igor reached the coffin first", 1, board.secondPlayer.state);
		// Helper: Igor's pad lowers the first character's cross
		assertEquals(1, play(load(1, 11, new int[][] { { 8, 5, 3 }, { 4, 9, 3 }, { 2, 9, 0 } })));
		assertEquals(2, play(load(1, 11, new int[][] { { 4, 9, 3 }, { 2, 9, 0 } })));
	}

	public void testTakeAndAddPieces() {
		Board board = load(1, 21, NONE); // one used-up right arrow, three of each kept arrow
		// The return values of takePiece are checked as they stand.
		assertEquals(13, board.totalCount());
		assertEquals(1, board.takePiece(0));
		assertEquals(4, board.takePiece(1));
		assertEquals(2, board.getCount(true, (byte) 0));
		board.addPiece(false, 1);
		assertEquals(1, board.takePiece(-1));
		// It starts at 2 for the two takes above, and addPiece gave back the piece that
		// takePiece(-1) took again. So the loop has to remove the other 11 to reach 13.
		int taken = 2;
		while (board.takePiece(7) != -1) {
			taken++;
		}
		assertEquals(13, taken);
		assertEquals(0, board.totalCount());
	}

	public void testPacksAndLevels() {
		int[] counts = { 3, 22, 3 };
		for (int chapter = 0; chapter < 3; chapter++) {
			assertEquals(counts[chapter], Board.countRecords(GameState.getLevelName(chapter)));
		}
		// The chapter counts 3 + 22 + 3 give the 28 levels.
		assertEquals(28, GameState.getTotal());
		assertEquals("First steps", Board.loadName(0, 0));
		assertEquals("Intro", Board.loadName(1, 21));
		assertEquals("Pair", Board.loadName(2, 2));
		Board board = load(0, 0, NONE);
		assertEquals(8, board.firstPlayer.posX);
		assertEquals(0, board.firstPlayer.direction);
		assertFalse(board.secondPlayer.onBoard);
		assertEquals(1, board.getCount(false, (byte) 3));
		assertEquals(17, board.cellAt(2, 4).type);
		assertEquals(2, load(2, 2, NONE).ruleCount);
	}
}
