/*
 * Splits a text into display lines and shows them a page at a time. setText breaks the text at
 * each "#r" mark, and again wherever the next character would overflow the width. paint draws only
 * the current page, and the page methods move through the pages. setText must run before paint,
 * because it sets the line height and the page size.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Text broken into lines at "#r" and at the width, shown a page of lines at a time.
 */
public class ScrollText
{
	String text;
	Vector lines = new Vector();
	int linesPerPage = 1;
	int page = 0;
	boolean centered;
	int width;
	int lineHeight;
	int colour;

	// Setting the same text again keeps the page
	public void setText(String text, int width, int height, boolean centered, int spacing, int colour)
	{
		this.centered = centered;
		this.width = width;
		this.colour = colour;
		lineHeight = Game.font.getHeight() + spacing;
		// At least one line per page, so pageCount never divides by zero when the height is less
		// than one line.
		linesPerPage = Math.max(1, height / lineHeight);
		if (text.equals(this.text)) {
			return;
		}
		clear();
		this.text = text;
		int start = 0;
		while (start < text.length()) {
			int end = text.indexOf("#r", start);
			if (end < 0) {
				end = text.length();
			}
			int lineStart = start;
			for (int i = start; i < end; i++) {
				// A break also needs i > lineStart, so a single character wider than the whole
				// width still gets a line of its own.
				if (Game.font.substringWidth(text, lineStart, i + 1 - lineStart) > width && i > lineStart) {
					lines.addElement(text.substring(lineStart, i));
					lineStart = i;
				}
			}
			lines.addElement(text.substring(lineStart, end));
			// Skips the two-character mark; a text ending in "#r" ends the loop without an empty
			// last line.
			start = end + 2;
		}
	}

	public void paint(Graphics g, int x, int y)
	{
		g.setColor(colour);
		for (int i = page * linesPerPage; i < lines.size() && i < (page + 1) * linesPerPage; i++) {
			String line = (String) lines.elementAt(i);
			if (centered) {
				g.drawString(line, x + width / 2, y, Graphics.TOP | Graphics.HCENTER);
			} else {
				g.drawString(line, x, y, 0);
			}
			y += lineHeight;
		}
	}

	public void clear()
	{
		text = null;
		lines.removeAllElements();
		page = 0;
	}

	public boolean isEmpty()
	{
		return lines.isEmpty();
	}

	public int pageCount()
	{
		// Rounds up: 3 lines at 2 per page give (3 + 2 - 1) / 2 = 2 pages.
		return (lines.size() + linesPerPage - 1) / linesPerPage;
	}

	// From 1
	public int currentPage()
	{
		return page + 1;
	}

	public boolean hasNext()
	{
		return page + 1 < pageCount();
	}

	public void nextPage()
	{
		page++;
	}

	public boolean hasPrevious()
	{
		return page > 0;
	}

	public void previousPage()
	{
		page--;
	}
}
