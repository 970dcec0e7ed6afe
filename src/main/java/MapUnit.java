/**
 * A sprite on a Board tile grid with a 16.16 fixed-point offset that is used for smooth sliding
 * between cells.
 */
public class MapUnit extends Sprite
{
	// layout
	public Board map;
	
	public int stepSize;
	public int moveProgress;
	
	// unit type (27 is a box)
	public int facing;
	
	public int offsetX;
	public int offsetY;
	public int offsetZ;
	
	public Object owner;
	public boolean moved;

	public MapUnit( Board map )
	{
		placeAt( 0, 0, 0 ,-1 );
		this.map = map;
        }
	
	public MapUnit( int x, int y, int type, int direction, Board map )
	{
		placeAt( x, y, type, direction );
		this.map = map;
        }
	
	public final void placeAt( int x, int y, int type, int direction )
	{
		setOrigin( x, y );
		
		// center in tile
		setOffset( ( x << 16 ) + 32768,
		           ( y << 16 ) + 32768,
		           0 );
		
		facing = type;
		
		moved = false;
		setStartDirection( direction );
        }
	
	public final void addOffset( int x, int y, int z )
	{
		offsetX += x;
		offsetY += y;
		offsetZ += z;
	}
	
	public final void setOffset( int x, int y, int z )
	{
		offsetX = x;
		offsetY = y;
		offsetZ = z;
	}
	
	public final void setStartDirection( int value )
	{
		stepSize = moveProgress = value;
	}
	
	// reset position and offset to the tile center of the origin
	public void snapToOrigin()
	{
		super.snapToOrigin();
		setOffset( ( originX << 16 ) + 32768, ( originY << 16 ) + 32768, offsetZ );
		moveProgress = stepSize;
		moved = true;
	}

	// test if the unit can move by the given step
	public boolean canMoveTo( int stepX, int stepY )
	{
		int targetX = posX + stepX;
		int targetY = posY + stepY;
		
		// test if there's another unit
		MapUnit unit;
		// A unit in the target cell is pushable only if it can move on in the same direction, and
		// this recurses along a chain.
		if ( ( unit = map.findSpecial( targetX, targetY ) ) != null )
		{
			return unit.canMoveTo( stepX, stepY );
		}
		
		// test if target cell is open
		boolean result = false;
		Cell cell;
		if ( ( cell = map.cellAt( targetX, targetY ) ) != null )
		{
			result = cell.isEmpty();
		}
		
		return result;
	}

	// move towards the next cell by the given step
	public final void tryMove( int speed, int stepX, int stepY )
	{
		Cell cell;
		if ( ( cell = map.cellAt( posX + stepX, posY + stepY ) ) != null )
		{
			// test if there's another unit - in this case move it first
			MapUnit unit = map.findSpecial( posX + stepX, posY + stepY );
			boolean ok = false;
			if ( unit != null )
			{
				if ( unit.canMoveTo( stepX, stepY ) )
				{
					unit.tryMove( speed, stepX, stepY );
					ok = true;
				}
			}
			else
			{
				// test if the target cell accepts the unit
				if ( cell.acceptsPlayer( moveProgress ) )
				{
					ok = true;
				}
			}
			
			if ( ok )
			{
				moved = true;
				
				slideStep( speed, stepX, stepY );
			}
		}
	}

	/**
	 * Returns the moved flag and clears it, so each move is reported once.
	 */
	public final boolean consumeMoved() { boolean moved = this.moved; this.moved = false; return moved; }
	
	// try to perform a small translation in the given direction
	public void slideStep( int speed, int stepX, int stepY )
	{
		int testValue = 0;
		int baseValue = 0;

		// convert step size to fixed point format
		int fixedStep = toFixedStep( speed );

		// offset within the tile after the step
		if ( stepX != 0 )
		{
			testValue = ( baseValue = FixedMath.absFractionPart( offsetX ) ) + FixedMath.multiply( stepX << 16, fixedStep );
		}
		else if ( stepY != 0 )
		{
			testValue = ( baseValue = FixedMath.absFractionPart( offsetY ) ) + FixedMath.multiply( stepY << 16, fixedStep );
		}

		// step crosses the tile center: move to the next cell
		if ( ( testValue >= 32768 ) && ( ( baseValue < 32768 ) || ( testValue >= 98304 ) ) )
		{
			int remainder;
			// This is the distance to the next center; if it is zero or negative, a full tile
			// (65536) is added.
			if ( ( remainder = 32768 - baseValue ) <= 0 )
			{
				remainder += 65536;
			}
			
			translate( stepX, stepY );
			
			addOffset( FixedMath.multiply( stepX << 16, remainder ),
			           FixedMath.multiply( stepY << 16, remainder ), 0 );
			return;
		}
		
		// This is the mirror case for a step passing the center moving backward.
		if ( ( testValue <= 32768 ) && ( ( baseValue > 32768 ) || ( testValue <= -32768 ) ) )
		{
			int remainder;
			if ( ( remainder = baseValue - 32768 ) <= 0 )
			{
				remainder += 65536;
			}
			
			translate( stepX, stepY );

			addOffset( FixedMath.multiply( stepX << 16, remainder ),
			           FixedMath.multiply( stepY << 16, remainder ), 0 );
			return;
		}
		
		addOffset( FixedMath.multiply( stepX << 16, fixedStep ),
		           FixedMath.multiply( stepY << 16, fixedStep ), 0 );
	}

	// convert step size to fixed point format
	public static int toFixedStep( int speed ) { int result; if ( ( result = ( ( speed << 16 ) / 300 ) ) > 65536 ) result = 65536; return result; }
	/**
	 * The inverse scale: a fixed step of 65536 maps to 300.
	 */
	public static int fromFixedStep( int fixedStep ) { return ( ( fixedStep * 300 ) >> 16 ); }
}
