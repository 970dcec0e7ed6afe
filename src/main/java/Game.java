import javax.microedition.media.Player;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Root MIDlet event handler that builds the scenes, owns the menu music and drives the splash,
 * logo, menu and game transitions.
 */
public class Game extends Event
{
	// more games mode based on attribute: 0 = none, 1 = static, 2 = wap
	public static int moreGamesMode;
	
	// root scenes
	public CodeScene menuScene;
	public PuzzleScreen gameScene;
	public Scene overlayScene;
	
	// music playback state
	private MusicTrack music;
	private boolean musicLoading = false;
	
	// tip screen
	public TipScreen tipScreen = null;
	
	// startup
	public final void initGame()
	{
		Util.pause();
		
		// initialize buffer
		GameLoop.initBuffer();
		
		// preload models
		ResourceLoader.load( "speaking.m3g" );
		ResourceLoader.load( "fastbat.m3g" );
		Util.pause();
		
		super.initGame();
		
		// setup 'more games' mode from the application attribute
		String moreGamesAttr;
		// A missing attribute or any value other than "static" or "wap" leaves the mode at 0, so
		// the result is always 0, 1 or 2.
		if ( ( moreGamesAttr = getAppProperty( "MoreGames" ) ) != null )
		{
			if ( moreGamesAttr.compareTo( "static" ) == 0 )
			{
				moreGamesMode = 1;
			}
			else if ( moreGamesAttr.compareTo( "wap" ) == 0 )
			{
				moreGamesMode = 2;
			}
			else
			{
				moreGamesMode = 0;
			}
		}
		else
		{
			moreGamesMode = 0;
		}
		
		// initialize localization module
		Localization.load( "/", "en", getAppProperty( "Force-Locale" ) );
		
		// initialize game state
		GameState.init();
		
		// initialize scene system
		Scene.setGame( new EventHandler( this ) );
		// The controller must exist before the splash is shown, because the screens below call
		// Controller.keys directly.
		Controller.init( new InputHandler() );
		Controller.keys.enabled = true;
		
		// initialize music playback
		MusicTrack.init( display, GameState.getVolume(), false );
		
		// show logo scene
		showSplash();
	}
	
	// shutdown
	public final void destroyApp( boolean unconditional ) throws MIDletStateChangeException
	{
		super.destroyApp( unconditional );
		
		// Runs after super.destroyApp(), so the base shutdown still sees live input, scenes and game
		// state.
		Controller.shutdown();
		
		Scene.closeResources();
		
		GameState.release();
		
		MusicTrack.releaseAll();
		
		// always release music (catch-all)
	        MusicTrack.releaseAll();
	}
	
	////////////////////////////////////////////////////////////////////////////
	//                    T R A N S I T I O N   E V E N T S                   //
	////////////////////////////////////////////////////////////////////////////
	
	private void showSplash() 
	{
		Util.pause();
		
		LevelScreen splash = new LevelScreen( 5 ); //fillrate = 5
		queueEntity( splash );
	}
	
	// load m3g animation
	public final void showLogo()
	{
		Util.pause();
		
		LogoScreen logo = new LogoScreen( 5 ); //fillrate = 5
		
		queueEntity( logo );
	}
	
	public final void loadMenu()
	{
		// The track is loaded before the scene is built and only started after the scene is shown,
		// so music begins together with the menu.
		music = ( MusicTrack ) ResourceLoader.load( "solve_9b.mid", true );
		
		Util.pause();
		
		// constructor arg: fillrate = 5
		menuScene = new CodeScene( 5, "sonyericsson_176x208.gui", 0 );
		
		// load page contents
		menuScene.reloadScene( 0 );
		
		queueEntity( menuScene );
		
		music.play();
	}
	
	// destroy menu scene
	public final void leaveMenu()
	{
		menuScene.unloadAssets();
		// Releases the root page by scene index and element id; the reference is dropped after
		// this, so the menu is rebuilt by loadMenu.
		menuScene.releaseRootPage( menuScene.sceneIndex, menuScene.rootPage.getElementId() );
		menuScene = null;
		showGameScreens();
	}
	
	public final void showGameScreens()
	{
		Util.pause();
	
		// give renderer time to empty buffer
		try { Thread.sleep( 700 ); } catch ( InterruptedException e ) {}
		
		// The overlay is created once and reused, so a second call does not stack a second overlay
		// screen.
		if ( overlayScene == null )
		{
			overlayScene = new Scene( 6, "sonyericsson_176x208.gui", 1 );
			
			// load page contents
			overlayScene.reloadScene( 0 );
			queueEntity( overlayScene );
		}
			
		// overlay stays inactive until it is shown
		overlayScene.active = false;
		
		if ( gameScene == null )
		{
			// Tutorial mode applies only to a fresh save, where level and progress are both 0.
			boolean tutorialMode = ( GameState.getLevel() == 0 ) && ( GameState.getAchieved() == 0 );
			
			// The overlay is passed in, so it must be created first; that fixes the order of the
			// two blocks.
			gameScene = new PuzzleScreen( 3, overlayScene, tutorialMode, display, this );
			gameScene.undimmed = true;
			queueEntity( gameScene );
		}
	}
	
	// reset game screens and return to the menu
	public final void resetScreens( boolean immediateCleanup )
	{		
		// Both scenes are set to null so that showGameScreens builds new ones on the next game.
		if ( overlayScene != null )
		{
			removeEntity( overlayScene );
			overlayScene = null;
		}
		
		if ( gameScene != null )
		{
			removeEntity( gameScene );
			gameScene = null;
			
			// detach render buffers only when asked to
			if ( immediateCleanup )
			{
				// The render views are static on PuzzleScreen and outlive the scene, so they are
				// only detached here, on request.
				PuzzleScreen.puzzleView.detach();
				PuzzleScreen.solveView.detach();
			}
		}
		
		Util.pause();
		
		loadMenu();
	}
	
	// show tip with specified id
	public final void showTip( int id )
	{
		if ( GameState.isTipAvailable( id ) )
		{
			// clear backbuffer
			Util.pause();
			
			// Without an overlay nothing is shown, but input is still enabled below.
			if ( overlayScene != null )
			{
				overlayScene.reloadScene( 6 );
				
				// Child 2 of page 6 is expected to be a TextLabel; a different layout fails on
				// this cast.
				TextLabel label = ( TextLabel ) overlayScene.rootPage.getChild( 2 );
				// The text key is "Tip" followed by the id, for example "Tip3".
				label.setText( Localization.getString( "Tip" + id ) );
				
				Controller.keys.clear();
				overlayScene.active = true;
				gameScene.active = false;
				gameScene.dirty = true;
				// the level is dimmed under the overlay's page
				gameScene.undimmed = false;
			}
			
			Controller.keys.enabled = true;
		}
	}
	
	public final void resumeGame()
	{
		// Clearing the elapsed time stops the time spent paused from counting on resume.
		gameScene.elapsed = 0;
		PuzzleScreen.puzzleView.onReset();
                
		unpauseGame();
	}
	
	public final void pauseGame()
	{
		Util.pause();
	
		if ( overlayScene != null )
		{
			overlayScene.reloadScene( 1 );
			Controller.keys.clear();
			overlayScene.active = true;
			Controller.keys.enabled = true;
		}
		
		// This assumes gameScene is set; calling it before showGameScreens fails here.
		gameScene.active = false;
		gameScene.dirty = true;
		gameScene.undimmed = false;
		
		gameScene.stopIntroWhenDone();
	}
	
	public final void unpauseGame()
	{
		// The overlay is dereferenced without a check, so it must exist; gameScene is checked
		// separately.
		overlayScene.reloadScene( 0 );
		Controller.keys.clear();
		overlayScene.active = false;
		
		if ( gameScene != null )
		{	
			gameScene.active = true;
			gameScene.dirty = true;
			gameScene.undimmed = true;
			
			gameScene.updateSoftKeys();
			Controller.keys.enabled = false;
		}
	}
	
	public final synchronized void onSuspend()
	{
		super.onSuspend();
		
		// release playing music; it is reloaded in onFrame
		if ( music != null && MusicTrack.getState() == Player.STARTED )
		{
			MusicTrack.release( null );
			musicLoading = true;
		}
	}
	
	public final synchronized void onResume()
	{
		// The tip screen is created lazily on the first pass through phase 1 and reused after
		// that.
		if ( state == 1 )
		{
			if ( tipScreen == null )
			{
				tipScreen = new TipScreen( 10, this );

				queueEntity( tipScreen );
			}
			
			tipScreen.show();
			
			tipScreen.active = true;
			tipScreen.dirty = true;
		}
		
		super.onResume();
	}
	
	public final void onFrame()
	{
		super.onFrame();
		
		// reload music released in onSuspend
		if ( musicLoading )
		{
			musicLoading = false;
			
			music = ( MusicTrack ) ResourceLoader.load( "solve_9b.mid", true );

			music.play();
		}
		
		// show frame
		canvas.repaint();
		
		// limit delay
		if ( frameDelta > 90 ) { frameDelta = 90; }
	}
}
