/*
 * Builds a menu option that has no parent and index -99, and takes its font and colour scheme from
 * the owning scene. Its stream format is a UTF text followed by an int target, where
 * Integer.MIN_VALUE marks that no target is given.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class OptionItem extends Button
{
	// backup of menu scene
	public Scene menu;

	public OptionItem() {}
	
	public OptionItem( Scene menu, int x, int y, String text, int anchor )
	{
		super( -99, null, x, y, text );
		
		this.menu = menu;
		this.anchor = anchor;
		
		// With a null menu, the font and colour are left as Button set them, and getRoot will then
		// fail.
		if ( this.menu != null )
		{
			font = this.menu.font;
			setColorIndex( this.menu.colorScheme );
		}
	}
	
	// read item from stream
	public final void load( DataInputStream input ) throws IOException
	{
		// read text
		setText( resolveText( input.readUTF() ) );
		
		// read target
		int target;
		// For example, a target of 4 calls state.set(1, 4), and the marker value calls
		// state.set(3, 0).
		if ( ( target = input.readInt() ) != Integer.MIN_VALUE )
		{
			state.set( 1, target );
		}
		else
		{
			state.set( 3, 0 );
		}
	}
	
	public final Container getRoot() { return menu.rootPage; }
	
	public final void paint( Graphics graphics )
	{
		if ( visible && text != null )
		{
			graphics.setFont( font );
			drawText( graphics, text, posX, posY, anchor, colorIndex, extra );
		}
		return;
	}
}
