import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Fixed-width font drawn from one image row of the 95 printable ASCII glyphs (32 to 126), each in
 * a cell of equal width.
 */
public final class BitmapFont
{
	/**
	 * Glyph cells run from code 32 (space) to 126; a character's cell is its code minus this
	 * value.
	 */
	private static final int FIRST_CHAR = 32;
	private static final int CHAR_COUNT = 95;

	private Image glyphs;
	private int cellWidth;

	public int height;

	/**
	 * Loads path + ".png"; a missing image leaves a font that measures and draws nothing.
	 */
	public BitmapFont(String path)
	{
		this.glyphs = ResourceLoader.loadImage(path + ".png");

		if (this.glyphs != null)
		{
			// Integer division drops any spare columns, e.g. an image 570 pixels wide gives cells
			// 6 wide. A missing image leaves this 0, so every width is 0.
			this.cellWidth = this.glyphs.getWidth() / CHAR_COUNT;
			this.height = this.glyphs.getHeight();
		}
	}

	public final int stringWidth(String s)
	{
		return s.length() * this.cellWidth;
	}

	/**
	 * Draws s with its top-left corner at x, y; characters outside the glyph row leave a blank
	 * cell.
	 */
	public final void draw(Graphics g, String s, int x, int y)
	{
		if (this.glyphs == null)
		{
			return;
		}

		for (int i = 0; i < s.length(); i++)
		{
			int index = s.charAt(i) - FIRST_CHAR;

			// Index 0 is the space, which is not drawn; its cell stays blank like any code outside
			// 33 to 126.
			if (index > 0 && index < CHAR_COUNT)
			{
				g.drawRegion(this.glyphs, index * this.cellWidth, 0, this.cellWidth, this.height, Sprite.TRANS_NONE, x + i * this.cellWidth, y, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	/**
	 * Inserts '\n' at spaces so that no line is wider than width; the text's own newlines stay,
	 * and a single word wider than width keeps a line of its own.
	 */
	public final String wrapText(String text, int width)
	{
		StringBuffer output = new StringBuffer();
		Vector paragraphs = split("\n", text);

		for (int p = 0; p < paragraphs.size(); p++)
		{
			if (p > 0)
			{
				output.append('\n');
			}

			// A paragraph with no spaces is one word, and an empty paragraph still appends an
			// empty line.
			Vector words = split(" ", (String) paragraphs.elementAt(p));
			String line = "";

			for (int w = 0; w < words.size(); w++)
			{
				String word = (String) words.elementAt(w);

				if (w == 0)
				{
					line = word;
				}
				else if (stringWidth(line + " " + word) <= width)
				{
					line += " " + word;
				}
				else
				{
					output.append(line).append('\n');
					line = word;
				}
			}

			output.append(line);
		}

		return output.toString();
	}

	public final String[] wrapToArray(String text, int width)
	{
		Vector lines = split("\n", wrapText(text, width));
		String[] result = new String[lines.size()];
		lines.copyInto(result);

		return result;
	}

	/**
	 * Splits text at each delimiter, keeping empty pieces, e.g. "a\n\nb" gives "a", "", "b".
	 */
	public static Vector split(String delimiter, String text)
	{
		Vector output = new Vector();
		int start = 0;
		int end;

		while ((end = text.indexOf(delimiter, start)) >= 0)
		{
			output.addElement(text.substring(start, end));
			start = end + delimiter.length();
		}

		// The remainder after the last delimiter is always added, so an empty text gives one empty
		// piece.
		output.addElement(text.substring(start));

		return output;
	}
}
