import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.m3g.World;

// logo screen
public final class LogoScreen extends Renderer
{
	// elapsed time
	private int timer;
	
	// static logo image
	private Image logoImage;
	
	// clear on startup
	private static boolean firstFrame;
	
	// m3g animation
	private World world;
	
	// startup image
	private Image interactiveImage;
	private int interactiveWidth;
	private int interactiveHeight;
	
	public LogoScreen( int fillrate ) { super( fillrate ); }
	
	public final void onEnter( Event parent )
	{
		super.onEnter( parent );
		
		// static image for the logo intro
		logoImage = ( Image ) ResourceLoader.load( "PX_2006.png", true );
		
		firstFrame = true;
		
		timer = 0;
	}
	
	public final World createWorld() throws IOException
	{
		world = ( World ) ResourceLoader.load( "logo.m3g", true );
		
		interactiveImage = ( Image ) ResourceLoader.load( "interactive.png", true );
		interactiveWidth = interactiveImage.getWidth();
		interactiveHeight = interactiveImage.getHeight();
		
		return world;
	}

	public final int update( int delay )
	{
		// advance internal timer
		timer += delay;
		
		// end of the logo sequence
		boolean finished = timer > 9332;
		
		// animate world after the static logo
		if ( finished == false && timer > 2000 ) { world.animate( timer - 2000 ); }
		
		if ( finished == true )
		{
			Controller.keys.clear();
			finish();
		}
		
		return 80;
	}
	
	private void finish() { host.removeEntity( this ); }

	public final void paint( Graphics graphics )
	{
		// draw the static logo before the animation
		if ( timer < 2000 )
		{
			if ( firstFrame == true )
			{
				graphics.setColor( 0x00FFFFFF );
				// The screen is cleared once with white, and the static flag is set again on each
				// show.
				graphics.fillRect( 0, 0, 240, 320 );
				firstFrame = false;
			}
			// The logo is drawn at the center of a 240 by 320 screen.
			graphics.drawImage( logoImage, 120, 160,
			                    Graphics.HCENTER | Graphics.VCENTER );
			return;
		}
	
		{
			// reset clip (from drawImage)
			graphics.setClip( 0, 0, 240, 320 );
			
			// render the m3g world
			super.paint( graphics );
			
			// draw static image
			if ( timer >= 7332 )
			{
				int height;
				if ( timer >= 8332 )
				{
					height = interactiveHeight;
				}
				else
				{
					// The image is revealed over 1000 ms from 7332; for example, at 7832 half the
					// height is shown.
					height = ( ( timer - 7332 ) * interactiveHeight ) / 1000;
				}
				
				Util.drawImageRegion( graphics, interactiveImage, 0, 0, interactiveWidth, height,
				                      Sprite.TRANS_NONE, 120, 176,
				                      Graphics.HCENTER | Graphics.TOP );
			}
		}
	}
	
	public final void onExit()
	{
		world = null;
		interactiveImage = null;
		logoImage = null;
		
		// Disposing the logo starts loading the menu, which chains the intro into the menu.
		super.onExit();
	
		( ( Game ) host ).loadMenu();
	}
}
