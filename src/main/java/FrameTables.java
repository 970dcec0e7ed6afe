// frame tables
public final class FrameTables
{
	/**
	 * Each array holds a two-element pair; only this field gets a value in its declaration, while
	 * the others are assigned in the static block below.
	 */
	public static final short[] tileSize = {23,22};
	public static final short[] frameSetC;
	public static final short[] frameSetD;
	public static final short[] frameSetE;
	public static final short[] roomOrigin;
	
	static
	{
		// unused frame set
		short[] frameSetB = {19,32};
		frameSetC = new short[] {21,32};
		frameSetD = new short[] {28,32};
		frameSetE = new short[] {23,32};
		roomOrigin = new short[] {6,36};
	}
}
