/*
 * Holds a text string and keeps its width and height in step with the current font; every text
 * change goes through setText, which recomputes them. Text can come from a constructor, from
 * substituting a "$0" placeholder, or from a stream after the base element fields.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class Label extends Element
{
	public String text;
	
	public Label() {}
	
	public Label( int index, Container parent, int x, int y, String text )
	{
		// initialize parameters
		super( index, parent, x, y );
		
		// assign text
		setText( text );
	}
	
	public void setText( String string )
	{
		text = string;
		updateLayout();
	}
	
	public final void replacePlaceholder( String string )
	{
		int index;
		// Only the first "$0" is replaced. For example, "Level $0" with "3" becomes "Level 3";
		// index + 2 skips both placeholder characters. The text must not be null here.
		if ( ( index = text.indexOf( "$0" ) ) != -1 )
		{
			setText( text.substring( 0, index ) + string + text.substring( index + 2 ) );
			updateLayout();
		}
	}

	public void updateLayout()
	{
		// initialize width and height
		if ( font != null && text != null )
		{
			// If either the font or the text is null, the size falls back to zero, so an empty
			// label takes no space before the anchor offsets are applied.
			width = font.stringWidth( text );
			height = font.getHeight();
		}
		else
		{
			width = 0;
			height = 0;
		}
		
		// apply anchor offset
		updateOffsets();
	}
	
	public void paint( Graphics graphics )
	{
		if ( visible && text != null )
		{
			graphics.setFont( font );
			graphics.setColor( colorIndex );
			graphics.drawString( text, posX, posY, anchor );
			return;
		}
	}
	
	// read item from streams
	public void load( DataInputStream input ) throws IOException
	{
		super.load( input );
		
		// The base fields are read first, so the stream must hold them before this UTF text.
		setText( resolveText( input.readUTF() ) );
	}
}
