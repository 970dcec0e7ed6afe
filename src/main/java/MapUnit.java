/**
 * A sprite on a Board tile grid with a 16.16 fixed-point offset that is used for smooth sliding
 * between cells.
 */
public class MapUnit extends Sprite
{
	// layout
	public Board map;
	
	public int startDirection;
	public int direction;
	
	// unit type (27 is a box)
	public int unitType;
	
	public int offsetX;
	public int offsetY;
	public int offsetZ;
	
	public Object node;
	public boolean moved;

	public MapUnit( Board map )
	{
		placeAt( 0, 0, 0 ,-1 );
		this.map = map;
        }
	
	public MapUnit( int x, int y, int rot, int step, Board map )
	{
		placeAt( x, y, rot, step );
		this.map = map;
        }
	
	public final void placeAt( int x, int y, int rot, int step )
	{
		setOrigin( x, y );
		
		// center in tile
		setOffset( ( x << 16 ) + 32768,
		           ( y << 16 ) + 32768,
		           0 );
		
		unitType = rot;
		
		moved = false;
		setStartDirection( step );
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
		startDirection = direction = value;
	}
	
	// reset position and offset to the tile center of the origin
	public void snapToOrigin()
	{
		super.snapToOrigin();
		setOffset( ( originX << 16 ) + 32768, ( originY << 16 ) + 32768, offsetZ );
		direction = startDirection;
		moved = true;
	}

	// test if the unit can move by the given step
	public boolean canMoveTo( int x, int y )
	{
		int targetX = posX + x;
		int targetY = posY + y;
		
		// test if there's another unit
		MapUnit unit;
		// A unit in the target cell is pushable only if it can move on in the same direction, and
		// this recurses along a chain.
		if ( ( unit = map.findSpecial( targetX, targetY ) ) != null )
		{
			return unit.canMoveTo( x, y );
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
	public final void tryMove( int rot, int stepX, int stepY )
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
					unit.tryMove( rot, stepX, stepY );
					ok = true;
				}
			}
			else
			{
				// test if the target cell accepts the unit
				if ( cell.acceptsPlayer( direction ) )
				{
					ok = true;
				}
			}
			
			if ( ok )
			{
				moved = true;
				
				slideStep( rot, stepX, stepY );
			}
		}
	}

	/**
	 * Returns the moved flag and clears it, so each move is reported once.
	 */
	public final boolean consumeMoved() { boolean moved = this.moved; this.moved = false; return moved; }
	
	// try to perform a small translation in the given direction
	public void slideStep( int rot, int stepX, int stepY )
	{
		int testValue = 0;
		int baseValue = 0;

		// convert step size to fixed point format
		int fixedStep = toFixedStep( rot );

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
	public static int toFixedStep( int rot ) { int result; if ( ( result = ( ( rot << 16 ) / 300 ) ) > 65536 ) result = 65536; return result; }
	/**
	 * The inverse scale: a fixed step of 65536 maps to 300.
	 */
	public static int fromFixedStep( int fixedStep ) { return ( ( fixedStep * 300 ) >> 16 ); }
}
