/*
 * Holds a public Vector of items that callers fill and read directly.
 */
import java.util.Vector;

public final class ItemBag
{
  public Vector items = new Vector();
}
