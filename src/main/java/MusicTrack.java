import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

// describes a single media track
public final class MusicTrack
{
	private static final String[] mimeTypes =
	{
		"audio/x-wav",
		"audio/midi",
		"audio/x-tone-seq",
	};
	
	public static Player player;
	
	// state
	static private int volume;
	static private int activeTrackId = -1;
	static private int trackCounter = 0;
	
	private int id;
	private String path;
	private int typeIndex;
	private PlayerListener listener;
	
	public static void init( Display display, int volume, boolean checkLevel )
	{
		MusicTrack.volume = volume;
		
		// compare supported mime-types (result is not used)
		String[] types = Manager.getSupportedContentTypes( null );
		// The loop only compares; it sets no flags.
		for ( int i = 0; i < types.length; i++ )
		{
			types[ i ].equals( mimeTypes[ 0 ] );
			types[ i ].equals( mimeTypes[ 1 ] );
			types[ i ].equals( mimeTypes[ 2 ] );
		}
	}

	public MusicTrack( String filename, int typeIndex )
	{
		path = "/" + filename;
		this.typeIndex = typeIndex;
		
		// assign trackId
		id = trackCounter;
		++trackCounter;
		
		listener = null;
	}
	
	private static boolean hasVolume()
	{
		if ( volume > 0 )
			return true;
		else
			return false;
	}
		
	private static void applyVolume()
	{
		int state;
		if ( player != null && ( ( ( state = player.getState() ) == Player.REALIZED ) || 
		                         ( state == Player.STARTED ) ) )
		{
			VolumeControl vol = ( VolumeControl ) player.getControl( "VolumeControl" );
			vol.setLevel( volume );
		}
	}
	
	public static int getState()
	{
		if ( player == null ) return Player.CLOSED;

		return player.getState();
	}
	
	public static void setVolume( int level )
	{
		MusicTrack.volume = level;
		applyVolume();
	}
	
	// create player
	static private void openPlayer( String path, int typeIndex, PlayerListener listener )
	{
		release( listener );
		
		InputStream stream = null;
		try
		{
			stream = ResourceLoader.openStream( path );
			
			// The type index selects the MIME type: 0 is wav, 1 is midi, 2 is tone.
			player = Manager.createPlayer( stream, mimeTypes[ typeIndex ] );
			
			// register callback
			if ( listener != null ) { player.addPlayerListener( listener ); }
			
			// preload
			player.realize();
			if ( Config.prefetch ) { player.prefetch(); }
		}
		catch ( Exception e ) { }
		finally
		{
			try { stream.close(); }
			catch ( Exception e ) {}
		}
	}
	
	public final void play() { startPlayback( 1 ); }
	
	private void startPlayback( int numLoops )
	{
		// no playback when muted
		if ( !hasVolume() ) return;

		// open audio stream if it's not loaded already
		boolean reload = false;
		// A player that is already closed forces a reopen, even for the same track.
		if ( player != null && player.getState() == Player.CLOSED ) { reload = true; }
		// Playing the active track again stops it and restarts it from the start, without reopening.
		if ( activeTrackId == id && reload == false )
		{
			stopPlayer();
		}
		else
		{
			openPlayer( path, typeIndex, listener );
		}
		
		// check it again
		if ( player != null )
		{
			activeTrackId = id;
			
			int state = player.getState();
			try
			{
				if ( state == Player.UNREALIZED )
				{
					player.realize();
				}
				
				if ( numLoops != 1 ) { setLoops( numLoops ); }
				
				try
				{
					player.start();
					applyVolume();
				}
				catch ( MediaException e ) { }
				catch ( Exception e ) { }
			}
			catch ( MediaException e ) { }
		}
	}
	
	// close and delete the player
    	public static void release( PlayerListener listener )
    	{
		if ( player != null )
		{
			if ( listener != null ) { player.removePlayerListener( listener ); }
			if ( player.getState() != Player.CLOSED )
			{
				player.close();
			}
			player = null;
		}
		
		// reset active track id -> allows reload of same
		activeTrackId = -1;
    	}
	
	// stops playback of the active track
	private static void stopPlayer()
	{
		if ( activeTrackId != -1 )
		{
			int state = player.getState();
			
			// stop is only possible when player is started
			if ( state == Player.STARTED )
			{
				try
				{
					player.stop();
					player.setMediaTime( 0 );
				}
				catch ( MediaException e ) {}
			}
		}
	}
	
	private static void setLoops( int numLoops )
	{
		try
		{
			player.setLoopCount( numLoops );
		}
		catch ( Exception e ) {}
	}
	
	public final void releaseIfCurrent()
	{
		if ( activeTrackId == id ) { release( listener ); }
	}
	
	// release the active player
	public static void releaseAll() { release( null ); }
}
