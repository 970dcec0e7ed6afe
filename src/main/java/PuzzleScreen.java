/*
 * Runs one puzzle level as a state machine with states 0 to 8: a MainMenu phase, cursor placement
 * of pieces on a 10 by 11 board, an auto-solve step, timed playback, a BonusRound, view browsing,
 * two states that wait for a key, and a scripted intro. setState does the exit work of the old
 * state, then the entry work of the new one, and may redirect the target. update dispatches on
 * state, then updates the active view and the Igor animation. The board, cursor and selection are
 * shared with the static puzzleView and solveView, which must be set before construction.
 */
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;

public final class PuzzleScreen extends Controller {
    /**
     * Current state, 0..8. Only setState assigns it, and only after the entry work has run.
     */
    public int state;
    private MainMenu menu;
    public static GameRoomView puzzleView;
    public static MazeScene solveView;
    private Sprite selection;
    private MapUnit cursor;
    private Board board;
    private BonusRound solver;
    /**
     * During placement, the value passed to takePiece on the next press; it is 0 after a move or a
     * clear, so a press on a filled cell clears it.
     */
    private int moveCount;
    private boolean solved;
    /**
     * Milliseconds in the current state, reset by setState and by each placement; it drives the
     * tip timeouts and the hint blink.
     */
    public int elapsed;
    /**
     * Set once a stuck tip has been shown during playback, which stops the idle timer from showing
     * more.
     */
    private boolean stuck;
    private int subMode;        // 0=puzzle, 1=solution
    /**
     * Playback time without board movement, in the speed-scaled milliseconds passed to
     * advanceTime.
     */
    private int idleTime;
    /**
     * Number of 300 ms steps autoSolve used; it picks the playback music.
     */
    private int attempts;
    /**
     * Phase passed to advanceIgor while the menu is shown.
     */
    private int igorPhase;
    private Game gameCanvas;
    private boolean followUpShown;
    /**
     * True while the scripted intro level runs; cleared when its playback ends.
     */
    private boolean introMode;
    private boolean hasIgor;
    private boolean showHints;
    private int hintTimer;
    private int pageIndex;
    /**
     * Playback speed multiplier for the puzzle view, 1 or 2, shared by all instances.
     */
    private static int speed;
    private MusicTrack music;
    public boolean introPending;
    private BacklightFlasher introScreen;
    public Display display;
    private Scene owner;
    private GameLoop currentView;
    /**
     * One row of 240 pixels, which paint draws 320 times as the dimming overlay.
     */
    public static int[] pixelBuffer;
    /**
     * Board cells for the placement hints, revealed in order as pageIndex grows.
     */
    private static int[][] hintCells;

    public PuzzleScreen(int levelIndex, Scene scene, boolean intro, Display display, Game gameCanvas) {
        super(levelIndex);
        this.introPending = false;
        this.display = display;
        this.gameCanvas = gameCanvas;
        this.introMode = intro;
        this.owner = scene;
        // initLevel calls setState while state is still 0; the exit work for 0 does nothing
        // because menu is null.
        this.initLevel();
        // followUpShown starts true when status(2, 0) is 0, which skips the chapter-opening branch
        // in setState's exit from state 4.
        this.followUpShown = (GameState.getStatus(2, 0) == 0);
        initPixels();
    }

    // fills one row with translucent black, drawn over the whole screen unless undimmed
    public static void initPixels() {
        // Only the first entry is checked, so the row is filled once and later calls return early.
        if (PuzzleScreen.pixelBuffer[0] != -1258291200) {
            for (int i = 0; i < 240; ++i) {
                PuzzleScreen.pixelBuffer[i] = -1258291200;
            }
        }
    }

    /**
     * When intro is true the fixed level (1, 21) is loaded for the intro, not the one GameState
     * points at.
     */
    private void rebuildBoard(final boolean intro) {
        int col = intro ? 1 : GameState.getChapter();
        int row = intro ? 21 : GameState.getLevel();
        this.board.loadLevel(col, row);
        Board.loadName(col, row);
        // Cursor and selection go back to the origin so nothing is left over from the previous board.
        this.cursor.setOffset(0, 0, 0);
        this.cursor.setPosition(0, 0);
        this.selection.setOrigin(0, 0);
        PuzzleScreen.puzzleView.attach(this.board, this.cursor, this.selection);
        PuzzleScreen.solveView.attach(this.board, this.cursor, this.selection);
        // Hints are shown only on level (0, 0).
        this.showHints = (col == 0 && row == 0);
        // The Igor animation runs only when the level's second player is on the board.
        this.hasIgor = this.board.secondPlayer.onBoard;
    }

    private void initLevel() {
        this.board = new Board();
        this.cursor = new MapUnit(null);
        this.selection = new Sprite();
        this.moveCount = 0;
        if (this.introMode) {
            this.setState(7);
        }
        else {
            this.setState(0);
        }
    }

    private void selectView(final int view) {
        this.subMode = view;
        if (this.subMode == 0) {
            this.currentView = PuzzleScreen.puzzleView;
        }
        else {
            this.currentView = PuzzleScreen.solveView;
        }
        // onReset runs on every switch, even when the view is already active.
        this.currentView.onReset();
    }

    public final int update(int delta) {
        switch (this.state) {
            case 0: {
                // The menu reports true when placement should start.
                boolean startLevel = this.menu.update(delta);
                if (startLevel) {
                    PuzzleScreen.solveView.setDraculinVisible(true);
                    this.setState(1);
                    break;
                }
                break;
            }
            case 1: {
                this.updatePlacement(delta);
                break;
            }
            case 2: {
                // Auto-solve already ran in the entry work of setState(2), so this state only
                // passes on to playback.
                this.setState(3);
                break;
            }
            case 3: {
                // Only the puzzle view is sped up: at speed 2 an 80 ms frame advances the board
                // 160 ms. The solution view runs in real time.
                final boolean finished = this.advanceTime((this.subMode == 1) ? delta : (delta * PuzzleScreen.speed), false);
                if (!finished) {
                    break;
                }
                // setState(0) runs while introMode is still true, so its entry work skips loading
                // the menu music. rebuildBoard(false) reattaches the views detached here.
                if (this.introMode) {
                    PuzzleScreen.puzzleView.detach();
                    PuzzleScreen.solveView.detach();
                    this.setState(0);
                    this.introMode = false;
                    break;
                }
                this.setState(4);
                break;
            }
            case 4: {
                // -1 returns to the menu and -2 resets the screens; any other result keeps the
                // bonus round running.
                final int result = this.solver.update(delta);
                if (result == -1) {
                    this.setState(0);
                    break;
                }
                if (result == -2) {
                    ((Game)this.host).resetScreens(false);
                    break;
                }
                break;
            }
            case 5: {
                this.handleZoomKeys();
                break;
            }
            case 6: {
                if (!Controller.keys.fire && !Controller.keys.cancel) {
                    break;
                }
                this.setState(0);
                break;
            }
            case 7: {
                // When the intro flasher finishes, the solution view is shown from view 0 and
                // played back.
                final boolean done = this.introScreen.update(delta);
                if (!done) {
                    break;
                }
                PuzzleScreen.solveView.showView(0);
                this.setState(3);
                break;
            }
            case 8: {
                if (!Controller.keys.fire && !Controller.keys.cancel) {
                    break;
                }
                ((Game)this.host).resetScreens(false);
                break;
            }
        }
        // Views are not updated in states 2, 4, 6 and 8. These either pass straight on or paint
        // the solver or a black screen.
        if (this.state != 2 && this.state != 4 && this.state != 6 && this.state != 8) {
            this.currentView.update(delta, this.state);
            if (this.hasIgor) {
                if (this.state == 0) {
                    final int mode = this.menu.level;
                    if (mode == 1 || mode == 2) {
                        // igorPhase starts at 1 when the menu is entered. Once this call reports done
                        // it moves to 2, and later calls use that phase.
                        if (PuzzleScreen.solveView.advanceIgor(this.igorPhase, delta)) {
                            this.igorPhase = 2;
                        }
                    }
                }
                else if (this.state == 7) {
                    // The intro always uses phase 1, and playback always uses phase 3.
                    PuzzleScreen.solveView.advanceIgor(1, delta);
                }
                else if (this.state == 3) {
                    PuzzleScreen.solveView.advanceIgor(3, delta);
                }
            }
        }
        return 80;
    }

    private void handleZoomKeys() {
        // Keys are cleared after each step so one press moves exactly one view.
        if (Controller.keys.fire || Controller.keys.cancel || Controller.keys.right || Controller.keys.down) {
            Controller.keys.clear();
            PuzzleScreen.solveView.nextView();
        }
        else if (Controller.keys.up || Controller.keys.left) {
            Controller.keys.clear();
            PuzzleScreen.solveView.previousView();
        }
        else if (Controller.keys.menu) {
            // The exit work for state 5 reselects the puzzle view.
            this.setState(1);
            Controller.keys.consume(InputHandler.MENU);
        }
    }

    private void updatePlacement(int dt) {
        // Caps the step so a long frame gap cannot jump the cursor across several cells.
        if (dt > 90) {
            dt = 90;
        }
        this.elapsed += dt;
        this.selection.advanceFrame(dt);
        // Cursor offsets are 16.16 fixed point, one cell per 65536: a capped 90 ms frame gives 90
        // * 65536 / 180 = 32768, half a cell, so crossing a cell takes 180 ms.
        final int speed = (dt << 16) / 180;
        boolean moved = false;
        if (Controller.keys.right) {
            // Right is clamped before adding and left after. 648807 >> 16 is 9 and 6553 >> 16 is
            // 0, so the column stays in 0..9.
            if (this.cursor.offsetX + speed > 648807) {
                this.cursor.offsetX = 648807;
            }
            else {
                this.cursor.addOffset(speed, 0, 0);
            }
            moved = true;
        }
        else if (Controller.keys.left) {
            this.cursor.addOffset(-speed, 0, 0);
            if (this.cursor.offsetX < 6553) {
                this.cursor.offsetX = 6553;
            }
            moved = true;
        }
        if (Controller.keys.up) {
            this.cursor.addOffset(0, -speed, 0);
            if (this.cursor.offsetY < 6553) {
                this.cursor.offsetY = 6553;
                ((Game)this.host).showTip(5);
            }
            moved = true;
        }
        else if (Controller.keys.down) {
            // 714343 >> 16 is 10, so the row stays in 0..10, matching the 10 by 11 loops in
            // resetBoard.
            if (this.cursor.offsetY + speed > 714343) {
                this.cursor.offsetY = 714343;
            }
            else {
                this.cursor.addOffset(0, speed, 0);
            }
            moved = true;
        }
        if (moved) {
            this.cursor.setPosition(this.cursor.offsetX >> 16, this.cursor.offsetY >> 16);
        }
        final int tx = this.cursor.posX;
        final int ty = this.cursor.posY;
        final Cell cell = this.board.cellAt(tx, ty);
        final int stoneIndex = cell.piece;
        if (moved) {
            // Any move restarts piece cycling, so the next press on a filled cell clears it.
            this.moveCount = 0;
            this.selection.setOrigin(tx, ty);
        }
        if (Controller.keys.fire) {
            if (this.board.isFree(tx, ty)) {
                // A filled cell is cleared on the first press after a move, or after more than
                // 1000 ms; otherwise the press cycles to the next piece.
                if (stoneIndex != -1 && (this.moveCount == 0 || this.elapsed > 1000)) {
                    this.clearCell(stoneIndex, cell);
                    this.moveCount = 0;
                }
                else {
                    // Returns the current piece to stock before taking the next one. On an empty
                    // cell stoneIndex is -1, so addPiece receives false and -1, because Java's
                    // remainder keeps the sign.
                    this.board.addPiece(stoneIndex >= 4, stoneIndex % 4);
                    // The next press passes the returned piece plus one: taking piece 2 sets
                    // moveCount to 3, and past 7 it wraps to 0. A result of -1 leaves the cell
                    // empty, sets moveCount to 0 and shows tip 0.
                    final int piece = this.board.takePiece(this.moveCount);
                    cell.piece = piece;
                    this.moveCount = piece + 1;
                    if (this.moveCount > 7) {
                        this.moveCount = 0;
                    }
                    // Snaps the cursor to the same fixed fractional point inside the current cell
                    // after each placement.
                    this.cursor.offsetX = FixedMath.floor(this.cursor.offsetX) + 58982;
                    this.cursor.offsetY = FixedMath.floor(this.cursor.offsetY) + 58982;
                    // elapsed restarts, so clearing a cell by waiting needs more than 1000 ms
                    // after the last placement.
                    this.elapsed = 0;
                    if (piece == -1) {
                        ((Game)this.host).showTip(0);
                    }
                }
                PuzzleScreen.puzzleView.invalidateBuffer();
            }
            else if (this.board.firstPlayer.posX == tx && this.board.firstPlayer.posY == ty) {
                this.setState(2);
            }
            else {
                ((Game)this.host).showTip(1);
            }
            // Consuming fire keeps a held key from acting again on the next update.
            Controller.keys.consume(InputHandler.FIRE);
        }
        else if (Controller.keys.tap && cell.piece != -1) {
            this.clearCell(stoneIndex, cell);
            PuzzleScreen.puzzleView.invalidateBuffer();
            this.moveCount = 0;
        }
        // Tip 6 comes after 6 s with totalCount 0, otherwise tip 2 after 25 s. Both timers restart
        // with elapsed on each placement or state change, and the tip is requested again on every
        // update past the limit.
        if (this.elapsed > 6000 && this.board.totalCount() == 0) {
            ((Game)this.host).showTip(6);
        }
        else if (this.elapsed > 25000) {
            ((Game)this.host).showTip(2);
        }
        if (Controller.keys.cancel) {
            this.setState(2);
            Controller.keys.clear();
        }
        else if (Controller.keys.menu) {
            ((Game)this.host).pauseGame();
        }
        // Hint pages advance every 400 ms. hintTimer starts at -4000 after resetGame, which
        // gives a delay of about 4 s before the first page.
        if (this.state == 1 && this.showHints) {
            // The state check keeps the hints from advancing once cancel or fire above has already
            // moved to state 2.
            this.hintTimer += dt;
            if (this.hintTimer > 400) {
                this.hintTimer -= 400;
                ++this.pageIndex;
                // Wraps to 0 after all 9 entries of hintCells.
                if (this.pageIndex >= PuzzleScreen.hintCells.length) {
                    this.pageIndex = 0;
                }
            }
        }
    }

    private boolean autoSolve() {
        boolean done = false;
        this.attempts = 0;
        // Simulates up to 125 steps of 300 ms, 37.5 s of board time, stopping at the first step
        // that reports the level finished.
        do {
            done = this.advanceTime(300, true);
            ++this.attempts;
        } while (!done && this.attempts < 125);
        // After the simulation, this nested setState(1) resets the board and playback through
        // resetGame; the calling setState(2) then stores state 2.
        this.setState(1);
        return done;
    }

    private void clearCell(final int type, final Cell cell) {
        // Returns the piece to the board's stock: pieces 4..7 go to the group flagged true, so
        // type 6 gives true with index 2.
        this.board.addPiece(type >= 4, (byte)(type % 4));
        cell.piece = -1;
    }

    public final void setState(int state) {
        Util.pause();
        switch (this.state) {
            case 0: {
                if (this.menu != null) {
                    this.menu.dispose();
                    this.menu = null;
                    break;
                }
                break;
            }
            case 1: {
                // Leaving placement locks key input until placement is entered again.
                Controller.keys.lock = true;
                break;
            }
            case 4: {
                // The entry work of setState(4) has already called selectNextLevel, so chapter 1,
                // level 0 here is the level that follows the one just played.
                if (!this.followUpShown && GameState.getChapter() == 1 && GameState.getLevel() == 0) {
                    GameState.openSecondChapter();
                    this.owner.reloadScene(4);
                    this.owner.undimmed = true;
                    // redirect to the follow-up state
                    state = 6;
                    this.followUpShown = true;
                    break;
                }
                if (GameState.getAchieved() == GameState.getTotal()) {
                    this.owner.reloadScene(9);
                    this.owner.undimmed = true;
                    state = 8;
                    break;
                }
                // Only this path releases the solver here; after the redirect to 6, the exit work
                // of state 6 releases it.
                if (this.solver != null) {
                    this.solver.release();
                    this.solver = null;
                }
                this.owner.reloadScene(0);
                break;
            }
            case 5: {
                this.selectView(0);
                break;
            }
            case 6: {
                if (this.solver != null) {
                    this.solver.release();
                    this.solver = null;
                }
                this.owner.undimmed = false;
                this.owner.reloadScene(0);
                break;
            }
            case 7: {
                if (this.introScreen != null) {
                    this.introScreen.reset();
                    this.introScreen = null;
                    break;
                }
                break;
            }
        }
        switch (state) {
            case 0: {
                this.rebuildBoard(false);
                // The menu is drawn over the solution view, so that view becomes current.
                this.subMode = 1;
                this.currentView = PuzzleScreen.solveView;
                this.menu = new MainMenu();
                this.igorPhase = 1;
                if (!this.introMode) {
                    if (this.music != null) {
                        MusicTrack.release(null);
                        this.music = null;
                    }
                    this.music = (MusicTrack)ResourceLoader.load("speaking.mid", true);
                    this.music.play();
                    break;
                }
                break;
            }
            case 1: {
                Controller.keys.lock = false;
                this.resetGame();
                break;
            }
            case 2: {
                this.solved = this.autoSolve();
                // The round advances whether or not the auto-solve finished in time.
                GameState.addTry();
                if (this.solved) {
                    this.selectView(1);
                    break;
                }
                break;
            }
            case 3: {
                this.stuck = false;
                if (this.solved) {
                    if (this.music != null) {
                        MusicTrack.release(null);
                        this.music = null;
                    }
                    String music;
                    // Music depends on how many steps the auto-solve needed: under 13 gives
                    // solve_5, 13 to 29 a random one of three tracks, and more gives solve_13. For
                    // example, 20 steps picks one of the three.
                    if (this.attempts < 13) {
                        music = "solve_5.mid";
                    }
                    else if (this.attempts < 30) {
                        final String[] options = { "solve_9a.mid", "solve_9b.mid", "solve_9c.mid" };
                        music = options[Math.abs(new Random().nextInt()) % options.length];
                    }
                    else {
                        music = "solve_13.mid";
                    }
                    if (this.music != null) {
                        MusicTrack.release(null);
                        this.music = null;
                    }
                    (this.music = (MusicTrack)ResourceLoader.load(music, true)).play();
                    this.host.resetFrameTimer();
                    break;
                }
                break;
            }
            case 4: {
                // Level, tries and score are read before selectNextLevel and resetTries change
                // them. The BonusRound therefore gets the finished level's values and the score
                // from before this level's bonus.
                final int col = GameState.getChapter();
                final int row = GameState.getLevel();
                final int seed = GameState.getTries();
                final int score = GameState.getScore();
                // The commit and the bonus score happen only when the level's status is not -1.
                if (GameState.getStatus(GameState.getChapter(), GameState.getLevel()) != -1) {
                    GameState.commit();
                    GameState.setScore(score + BonusRound.scoreFor(col, row));
                }
                GameState.selectNextLevel();
                GameState.resetTries();
                PuzzleScreen.puzzleView.detach();
                PuzzleScreen.solveView.detach();
                this.owner.reloadScene(3);
                this.solver = new BonusRound(this.owner, col, row, score, seed);
                this.host.resetFrameTimer();
                break;
            }
            case 5: {
                this.selectView(1);
                if (this.music != null) {
                    MusicTrack.release(null);
                    this.music = null;
                }
                (this.music = (MusicTrack)ResourceLoader.load("speaking.mid", true)).play();
                break;
            }
            case 7: {
                this.rebuildBoard(true);
                // A fixed set of pieces is placed on the intro board; setFinished and view 1 then
                // present it as a solution for playback.
                this.board.cellAt(2, 0).piece = 6;
                this.board.cellAt(9, 0).piece = 7;
                this.board.cellAt(2, 2).piece = 1;
                this.board.cellAt(5, 2).piece = 6;
                this.board.cellAt(7, 2).piece = 5;
                this.board.cellAt(9, 2).piece = 4;
                this.board.cellAt(7, 4).piece = 4;
                this.board.cellAt(9, 4).piece = 7;
                this.board.cellAt(5, 6).piece = 5;
                this.board.cellAt(9, 6).piece = 4;
                this.board.cellAt(0, 8).piece = 6;
                this.board.cellAt(2, 8).piece = 7;
                this.board.cellAt(0, 9).piece = 5;
                PuzzleScreen.solveView.setFinished();
                this.selectView(1);
                this.introScreen = new BacklightFlasher(PuzzleScreen.solveView, this.display);
                this.music = (MusicTrack)ResourceLoader.load("intro.mid", true);
                this.music.play();
                break;
            }
        }
        // state is assigned only after both switches, so exit work and nested calls still see the
        // old state.
        this.state = state;
        this.elapsed = 0;
        this.updateSoftKeys();
    }

    public final void updateSoftKeys() {
        // A null label leaves a soft key unchanged, while an empty string blanks it. States 4, 6
        // and 8 change neither key, and state 1 falls to the default.
        String softKey1 = null;
        String softKey2 = null;
        switch (this.state) {
            case 0: {
                softKey1 = "SKNext";
                softKey2 = "SKSkip";
                break;
            }
            case 7: {
                softKey2 = "SKSkip";
                break;
            }
            case 3: {
                if (this.introMode) {
                    softKey2 = "SKSkip";
                    break;
                }
                if (this.subMode == 0) {
                    // The label offers the other speed: PSpeedUp at speed 1, PSlowDown at speed 2.
                    softKey1 = ((PuzzleScreen.speed != 2) ? "PSpeedUp" : "PSlowDown");
                }
                else {
                    softKey1 = "";
                }
                softKey2 = (this.solved ? "" : "PReset");
                break;
            }
            case 5: {
                softKey1 = "PView";
                softKey2 = "P2D";
                break;
            }
            case 4:
            case 6:
            case 8: {
                break;
            }
            case 2: {
                softKey1 = "";
                softKey2 = "";
                break;
            }
            default: {
                softKey1 = "PGo";
                softKey2 = "PMenu";
                break;
            }
        }
        if (softKey1 != null) {
            this.owner.getSoftKey(-1).setText(Localization.getString(softKey1));
        }
        if (softKey2 != null) {
            this.owner.getSoftKey(-2).setText(Localization.getString(softKey2));
        }
    }

    private boolean advanceTime(int elapsedMs, final boolean isSolve) {
        // applyMove advances the board and reports whether anything moved. The first player's
        // state then decides the result: 1 ends the run and 2 marks it stuck.
        final boolean moved = this.board.applyMove(elapsedMs, this.subMode);
        final int result = this.board.firstPlayer.state;
        if (result != 0) {
            switch (result) {
                case 1: {
                    return true;
                }
                case 2: {
                    if (!isSolve) {
                        ((Game)this.host).showTip(4);
                        this.stuck = true;
                        break;
                    }
                    break;
                }
            }
        }
        // During solving there are no tips and no key handling; only playback reads keys here.
        if (!isSolve) {
            if (!this.solved && !moved && !this.stuck) {
                // idleTime counts scaled time, so at speed 2 the 3500 limit is reached after about
                // 1750 ms of real time.
                this.idleTime += elapsedMs;
                if (this.idleTime > 3500) {
                    ((Game)this.host).showTip(3);
                    this.stuck = true;
                    this.idleTime = 0;
                }
            }
            if (this.introMode) {
                if (Controller.keys.fire || Controller.keys.menu) {
                    return true;
                }
            }
            else if (Controller.keys.cancel && this.subMode == 0) {
                // Cancel toggles speed between 1 and 2 and refreshes the soft key label.
                if (PuzzleScreen.speed < 2) {
                    ++PuzzleScreen.speed;
                }
                else {
                    PuzzleScreen.speed = 1;
                }
                this.updateSoftKeys();
                Controller.keys.consume(InputHandler.CANCEL);
            }
            else if (Controller.keys.menu) {
                // Menu returns to placement unless the level is solved; tap and menu are consumed
                // either way.
                if (!this.solved) {
                    this.setState(1);
                }
                Controller.keys.consume(InputHandler.TAP);
                Controller.keys.consume(InputHandler.MENU);
            }
        }
        return false;
    }

    public final void resetBoard() {
        // Returns every placed piece on the 10 by 11 board to stock, then restarts placement.
        for (int y = 0; y < 11; ++y) {
            for (int x = 0; x < 10; ++x) {
                final Cell cell = this.board.cellAt(x, y);
                final int stone = cell.piece;
                if (stone != -1) {
                    this.clearCell(stone, cell);
                }
            }
        }
        this.setState(1);
    }

    private void resetGame() {
        this.solved = false;
        this.board.reset();
        PuzzleScreen.solveView.resetPlayback();
        this.selectView(0);
        PuzzleScreen.puzzleView.onReset();
        // A negative start delays the first hint page. See the hint page logic in updatePlacement.
        this.hintTimer = -4000;
        this.pageIndex = 0;
    }

    public final void paint(final Graphics g) {
        // State 8 shows only a black screen under the overlay.
        if (this.state == 8) {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
        }
        else if (this.state == 4 || this.state == 6) {
            if (this.state == 6) {
                this.solver.invalidate();
            }
            this.solver.paint(g);
        }
        else if (this.state == 0) {
            // Menu level 0 hides the character and draws only the background behind the menu. The
            // visibility flag is set again on every paint.
            final boolean hideCharacter = this.menu.level == 0;
            PuzzleScreen.solveView.setDraculinVisible(!hideCharacter);
            if (hideCharacter) {
                MazeScene.drawBackground(g);
            }
            else {
                PuzzleScreen.solveView.render(g, this.state);
            }
            this.menu.paint(g);
        }
        else {
            this.currentView.render(g, this.state);
            if (this.state == 1 && this.showHints) {
                // Hint entry 3 blinks, shown while elapsed % 800 < 400, as soon as pageIndex is
                // above 0. Entries below pageIndex are drawn steadily, except 3.
                if (this.pageIndex > 0 && this.elapsed % 800 < 400) {
                    PuzzleScreen.puzzleView.drawWhichWay(g, PuzzleScreen.hintCells[3][0], PuzzleScreen.hintCells[3][1], true);
                }
                for (int i = 0; i < this.pageIndex; ++i) {
                    if (i != 3) {
                        PuzzleScreen.puzzleView.drawWhichWay(g, PuzzleScreen.hintCells[i][0], PuzzleScreen.hintCells[i][1], false);
                    }
                }
            }
        }
        // The overlay is drawn row by row over the whole 240 by 320 screen unless this controller
        // is undimmed.
        if (!super.undimmed) {
            // The clip is reset so the overlay rows cover the whole screen, whatever clip the
            // views left.
            g.setClip(0, 0, 240, 320);
            for (int i = 0; i < 320; ++i) {
                Util.drawPixels(g, PuzzleScreen.pixelBuffer, 0, 240, 0, i, 240, 1, true);
            }
        }
    }

    public final void onExit() {
        // Releases the music, solver, menu and intro flasher, locks keys and drops the display.
        // The board and the static views stay attached.
        if (this.music != null) {
            this.music.releaseIfCurrent();
            this.music = null;
        }
        if (this.solver != null) {
            this.solver.release();
            this.solver = null;
        }
        if (this.menu != null) {
            this.menu.dispose();
            this.menu = null;
        }
        if (this.introScreen != null) {
            this.introScreen.reset();
            this.introScreen = null;
        }
        Controller.keys.lock = true;
        this.display = null;
    }

    public final void resumeMusic() {
        // Reloads the intro track only if stopIntroWhenDone marked it pending.
        if (this.introPending) {
            this.introPending = false;
            this.music = (MusicTrack)ResourceLoader.load("intro.mid", true);
            this.music.play();
        }
    }

    public final void stopIntroWhenDone() {
        // The STARTED state is treated as the point where the intro track is released and marked for
        // replay on resume.
        if (this.music != null && MusicTrack.getState() == Player.STARTED) {
            MusicTrack.release(null);
            this.introPending = true;
        }
    }

    @Override
    public final void sleep() {
        super.sleep();
        this.stopIntroWhenDone();
        if (this.solver != null) {
            this.solver.invalidate();
        }
    }

    @Override
    public final void wake() {
        super.wake();
        // Music resumes unless a tip screen exists and is undimmed. The second null check is always
        // true at that point.
        if (this.gameCanvas.tipScreen == null || (this.gameCanvas.tipScreen != null && !this.gameCanvas.tipScreen.undimmed)) {
            this.resumeMusic();
        }
    }

    static {
        final int[] order = { 1, 5, 6, 7, 3, 2, 4 };
        // The buffer holds one overlay row, and the playback speed starts at 1.
        PuzzleScreen.pixelBuffer = new int[240];
        PuzzleScreen.speed = 1;
        PuzzleScreen.hintCells = new int[][] { { 8, 7 }, { 8, 6 }, { 8, 5 }, { 8, 4 }, { 7, 4 }, { 6, 4 }, { 5, 4 }, { 4, 4 }, { 3, 4 } };
    }
}
