/*
 * Splits text at spaces into rows no wider than textWidth and paints a page of lines rows starting
 * at lineIndex. Unless instant, characters show at one per 25 ms of the time fed to advance.
 * setText rebuilds the rows and returns to the first page, nextPage moves on a page, and both
 * restart the timer. Every layout change recomputes width and height, and load reads the extra
 * fields before wrapping the text again.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Text wrapped to a width and shown a page of lines at a time; unless instant, each page's text
 * appears over time (advance).
 */
public class TextLabel extends Label {
	/** First line of the page shown; -1 shows no line. */
	public int lineIndex;
	public int lines;
	public int textWidth;
	public boolean instant;
	public int outlineColor = Integer.MIN_VALUE;
	public Vector rows;
	private int textX;
	private int textY;
	private int spacing;
	/**
	 * Milliseconds passed to advance since the page began; setText and nextPage set it back to 0.
	 */
	private int elapsed;

	public TextLabel() {
	}

	public TextLabel(int id, Container parent, int x, int y, String text, int width, boolean instant, int lines,
			int outlineColor) {
		super(id, parent, x, y, null);
		this.textWidth = width;
		this.instant = instant;
		this.lines = lines;
		this.outlineColor = outlineColor;
		setText(text);
	}

	public final void setTextLayout(int textX, int textY, int spacing) {
		this.textX = textX;
		this.textY = textY;
		this.spacing = spacing;
		updateLayout();
	}

	public void setText(String string) {
		this.text = string;
		this.rows = new Vector();
		this.lineIndex = 0;
		this.elapsed = 0;
		// Wrapping needs a font: with none, rows stays empty and nothing is painted.
		if (string != null && this.font != null) {
			String row = "";
			int start = 0;
			while (start < string.length()) {
				int end = string.indexOf(' ', start);
				if (end == -1) {
					end = string.length();
				}
				String word = string.substring(start, end);
				String joined = row.length() == 0 ? word : row + " " + word;
				// A row is only split when it already holds a word, so a single word wider than
				// textWidth stays whole on its own row. For "ab cd ef", where only "ab cd" fits,
				// the rows become "ab cd" and "ef".
				if (row.length() > 0 && this.font.stringWidth(joined) > this.textWidth) {
					this.rows.addElement(row);
					row = word;
				} else {
					row = joined;
				}
				start = end + 1;
			}
			// The last row is always added, so an empty string still gives one empty row.
			this.rows.addElement(row);
		}
		updateLayout();
	}

	public void updateLayout() {
		this.width = this.textWidth;
		this.height = this.font == null ? 0 : this.lines * (this.font.getHeight() + this.spacing);
		updateOffsets();
	}

	public final boolean hasNextPage() {
		// With 3 lines and 7 rows: 0+3<7 and 3+3<7 are true, but from 6 the test 9<7 is false.
		return this.lineIndex + this.lines < this.rows.size();
	}

	public final void nextPage() {
		this.lineIndex += this.lines;
		this.elapsed = 0;
		updateLayout();
	}

	/** Characters of the page shown so far. */
	private int shownChars() {
		// At 25 ms per character, 250 ms reveals 10 characters.
		return this.instant ? Integer.MAX_VALUE : this.elapsed / 25;
	}

	public final void advance(int delta) {
		this.elapsed += delta;
	}

	/** Whether the page's text is still appearing. */
	public final boolean isBusy() {
		int chars = 0;
		for (int i = this.lineIndex; i >= 0 && i < this.rows.size() && i < this.lineIndex + this.lines; i++) {
			chars += ((String) this.rows.elementAt(i)).length();
		}
		// Rows of 12 and 8 characters make 20, so the page is busy until elapsed reaches 500 ms.
		return shownChars() < chars;
	}

	public void paint(Graphics graphics) {
		if (!this.visible) {
			return;
		}
		graphics.setFont(this.font);
		int left = shownChars();
		int y = this.posY + this.offsetY + this.textY;
		for (int i = this.lineIndex; i >= 0 && i < this.rows.size() && i < this.lineIndex + this.lines && left > 0; i++) {
			String row = (String) this.rows.elementAt(i);
			// left is a budget spread over the rows in order. With 15 left and rows of 12 and 8,
			// the first row is drawn whole and the second only to 3 characters.
			if (row.length() > left) {
				row = row.substring(0, left);
			}
			left -= row.length();
			Element.drawText(graphics, row, this.posX + this.offsetX + this.textX, y, Graphics.TOP | Graphics.LEFT,
					this.colorIndex, this.outlineColor);
			y += this.font.getHeight() + this.spacing;
		}
	}

	/** After the element fields and text: width, lines per page, instant flag, outline colour. */
	public void load(DataInputStream input) throws IOException {
		super.load(input);
		this.textWidth = Element.readScaledInt(input, 240);
		this.lines = input.readInt();
		this.instant = input.readBoolean();
		this.outlineColor = input.readInt();
		// The text must be wrapped again once textWidth and lines have been read.
		setText(this.text);
	}

	public void dispose() {
		this.rows = new Vector();
	}
}
