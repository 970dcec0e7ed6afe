/*
 * Draws a button whose label has an icon to its left, taken from a shared ItemBag at iconIndex.
 * The icon's right edge sits at posX + iconOffset. When iconOffset is positive, it replaces the
 * width computed by the base layout.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// menu item with an icon
public final class IconItem extends Button
{
	// backup of items
	public ItemBag icons;
	
	public int iconIndex;
	public int iconOffset;
	
	public IconItem() { }
	
	public IconItem( int index , Container parent, int x, int y, String text, ItemBag icons, int offset )
	{
		super( index, parent, x, y, text );
		
		// initialize parameters
		this.icons = icons;
		iconOffset = offset;			
		iconIndex = 0;
	}
	
	public final void paint( Graphics graphics )
	{
		if ( visible && text != null )
		{
			// draw icon
			Image icon;
			// iconIndex starts at 0 and must be inside the bag's items. If the element there is
			// null, the icon is skipped but the label is still drawn.
			if ( ( icon = ( Image ) icons.items.elementAt( iconIndex ) ) != null )
			{
				int fontHeight = font.getHeight();
				// With RIGHT|VCENTER the image centre lands half a font line below posY; with a
				// font height of 14 that is 7 pixels down.
				graphics.drawImage( icon, posX + iconOffset , posY + ( fontHeight / 2 ), Graphics.RIGHT | Graphics.VCENTER );
			}

			// draw label
			graphics.setFont( font );
			graphics.setColor( colorIndex );
			graphics.drawString( text, posX, posY, anchor );
			
			return;
		}
	}
	
	public final void updateLayout()
	{
		super.updateLayout();
		
		// use the icon offset as width
		if ( iconOffset > 0 )
		{
			// This runs after super.updateLayout(), so it overwrites the width that layout just
			// set.
			width = iconOffset;
		}
	}
}
