/**
 * Tracks a grid position together with a separate origin: setOrigin moves both, and snapToOrigin
 * returns to the origin. advanceFrame steps the frame cyclically through frameCount, advancing at
 * most one frame per call and carrying the extra time over. For example, with a duration of 500,
 * an elapsed time of 450 and a delay of 100 give the next frame and leave 50 elapsed.
 */
public class Sprite
{
	public int originX;
	public int originY;
	
	public int posX;
	public int posY;
	
	public int frame;
	public int frameCount;
	
	public int frameDuration;
	public int elapsed;
	
	public Sprite()
	{
		setOrigin( 0, 0 );
		snapToOrigin();
		
		frame = 0;
		frameCount = 2;
		frameDuration = 500;
		elapsed = 0;
	}
	
	public final void setOrigin( int x, int y )
	{
		originX = x;
		originY = y;
		
		setPosition( x, y );
	}
	
	public void snapToOrigin() { setPosition( originX, originY ); }
	
	public final void setPosition( int x, int y )
	{
		posX = x;
		posY = y;
	}

	public final void translate( int x, int y )
	{
		posX += x;
		posY += y;
	}
	
	public final int advanceFrame( int delay )
	{
		elapsed += delay;
				
		// change frame on timeout
		if ( elapsed >= frameDuration )
		{
			if ( ++frame >= frameCount )
			{
				frame = 0;	
			}
			elapsed -= frameDuration;
		}
		
		return 80;
	}
}
