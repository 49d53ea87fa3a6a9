/*
 * Shows a scrollable message screen: an optional image at the top, then title lines in the red
 * font, then body lines in the small font, where body lines starting with '*' use the red font.
 * setText, setTitle and setImage wrap or store the content and then call computeHeight, which puts
 * the scroll back at the top, totals the content height and sizes the scroll thumb. render then
 * draws that content through drawPaint at the current scroll offset, followed by the scrollbar and
 * soft keys. Presses scroll by 30 pixels or move within an open soft-key popup. Releases report
 * ACT_* codes or raw key codes to the listener.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AlertScreen extends BaseCanvas
{
	/**
	 * Fire Action
	 */
	public static int ACT_FIRE = 1;

	/**
	 * Select (Fire Key) Released
	 */
	public static int ACT_SELECT = 2;

	/**
	 * Only Left Key Released AND NO SOFT OPTION SET
	 */
	public static int ACT_OK = 3;

	/**
	 * Only Right Key Released AND NO SOFT OPTION SET
	 */
	public static int ACT_BACK = 4;

	/**
	 * Left Soft Key Option Selected
	 */
	public static int ACT_LEFT_OPTION = 5;

	/**
	 * Right Soft Key Option Selected
	 */
	public static int ACT_RIGHT_OPTION = 6;

	/**
	 * Padding between Lines
	 */
	private int pad = 3;

	/**
	 * Horizontal Text Margin
	 */
	private int marginLeft = 5;
	/**
	 * Vertical offset added before the image in both computeHeight and drawPaint, so both compute
	 * the same layout.
	 */
	private int marginTop = 0;
	/**
	 * Also the scrollbar width: render draws the scrollbar in the rightmost marginRight pixels,
	 * and wrapping subtracts both margins from the canvas width.
	 */
	private int marginRight = 5;

	/**
	 * Current Scroll Offset
	 */
	private int scrolled = 0;

	/**
	 * Height of Scroll Thumb
	 */
	private int thumbHeight = 0;

	/**
	 * Total Height of Content
	 */
	private int contentHeight = 0;
	/**
	 * Drawn at the top-left above the title; null means no image and adds no height.
	 */
	private Image image = null;
	/**
	 * When true, both key handlers ignore all input and render draws GameConfig.loadingImage at
	 * the top right.
	 */
	private boolean locked = false;
	/**
	 * Trimmed source strings; the wrapped lines actually drawn live in titles and lines.
	 */
	private String text;
	private String title; 
	private Vector titles;
	private Vector lines;
	/**
	 * Set on a soft-key press only when softKeysGenerateReleased is on, cleared on release, and
	 * passed to drawSoftKeys to show the pressed state.
	 */
	private boolean optionLeftPressed = false;
	private boolean optionRightPressed = false;
	private Vector leftOptions = new Vector();
	private Vector rightOptions = new Vector();
	/**
	 * While either popup flag is set, UP and DOWN move optionIndex instead of scrolling, and FIRE
	 * confirms the popup instead of reporting ACT_SELECT.
	 */
	private boolean leftOptionOpen = false;
	private boolean rightOptionOpen = false;
	/**
	 * Highlighted entry of the open popup; it wraps from the last entry to 0 and from 0 to the
	 * last.
	 */
	private int optionIndex = 0;
	/**
	 * Height reserved at the bottom for the soft-key bar whenever any left or right option exists;
	 * init replaces the default of 10 with the small font height plus 8.
	 */
	private int softHeight = 10;
	public CrosswordExpert listener = null;

	// -------------------------------------------------------------------------

	public AlertScreen()
	{
		// Starts with no image and empty title and body.
		this.init(null);
	}

	// -------------------------------------------------------------------------

	public final void update()
	{
	}

	// -------------------------------------------------------------------------

	private void init(Image image)
	{

		this.image = image;
		this.softHeight = GameConfig.smallFont.height + 8;

		// Clears only the content; soft-key options are kept.
		this.resetLists();
	}

	// -------------------------------------------------------------------------

	public final void addLeftOption(String label)
	{
		// Labels are kept in insertion order. With more than one left option, the left release
		// opens a popup instead of reporting ACT_OK.
		this.leftOptions.addElement(label);
	}

	// -------------------------------------------------------------------------

	public final void addRightOption(String label)
	{
		this.rightOptions.addElement(label);
	}

	// -------------------------------------------------------------------------

	private void resetLists()
	{
		this.title = null;
		this.titles = new Vector();
		this.text = null;
		this.lines = new Vector();
	}

	// -------------------------------------------------------------------------

	private void computeHeight()
	{
		// New content always starts scrolled to the top.
		this.scrolled = 0;
		int smallH = GameConfig.smallFont.height;
		int largeH = GameConfig.redFont.height;
		int y = 0;

		y += this.marginTop;

		if (this.image != null)
		{
			y += this.image.getHeight();
		}

		y += 5;
		// Each title line takes the red font height plus pad, and a non-empty title adds 3 more
		// pixels below it.
		y += this.titles.size() * (largeH + this.pad);
		if (this.titles.size() > 0)
		{
			y += 3;
		}

		for (int i = 0; i < this.lines.size(); i++)
		{
			String token = (String) this.lines.elementAt(i);

			// Body lines marked with '*' are counted at the red font height, the same height
			// drawPaint advances for them.
			if ((token.length() > 0) && (token.charAt(0) == '*'))
			{
				y += (largeH + this.pad);
			}
			else
			{
				y += (smallH + this.pad);
			}

		}

		// Adds one extra small line and a quarter of the red font height as space below the last
		// line. Example: smallH 10, pad 3, largeH 12 adds 13 + 3 = 16 pixels.
		y += smallH + this.pad;
		this.contentHeight = y + (largeH >> 2);

		try
		{
			// thumbHeight works out to about screenH² / contentHeight. Example: screenH 198 and
			// contentHeight 396 give scaleShown 200 and a thumb of 19800 / 200 = 99. If scaleShown
			// or screenH is 0, the division throws and the catch uses half the canvas height
			// instead.
			int screenH = this.getHeight() - 2;
			int scaleAll = screenH * 100;
			int scaleShown = this.contentHeight * 100 / screenH;
			this.thumbHeight = scaleAll / scaleShown;
			// Content shorter than the screen would give a thumb taller than the track, so it is
			// capped at the track height.
			if (this.thumbHeight > (this.getHeight() - 2))
			{
				this.thumbHeight = this.getHeight() - 2;
			}
		}
		catch (Exception e)
		{
			this.thumbHeight = this.getHeight() >> 1;
		}

		if (this.isShown())
		{
			this.repaint();
		}

	}

	// -------------------------------------------------------------------------

	public final void setText(String text)
	{
		// A null text empties the body lines but leaves the previous text field unchanged.
		if (text == null)
		{
			this.lines = new Vector();
		}
		else
		{
			this.text = text.trim();
			// The wrap width depends on getWidth at the time of the call, so text set before the
			// canvas is sized wraps to that earlier width.
			this.lines = BitmapFont.split("\n", GameConfig.smallFont.wrapText(this.text, this.getWidth() - this.marginLeft - this.marginRight));
		}
		this.computeHeight();
	}

	// -------------------------------------------------------------------------

	public final void setImage(Image image)
	{
		this.image = image;
		this.computeHeight();
	}

	// -------------------------------------------------------------------------

	public final void setTitle(String text)
	{
		if (text == null)
		{
			this.titles = new Vector();
		}
		else
		{
			this.title = text.trim();
			// The title is wrapped in the red font at the same width as the body.
			this.titles = BitmapFont.split("\n", GameConfig.redFont.wrapText(this.title, this.getWidth() - this.marginLeft - this.marginRight));
		}
		this.computeHeight();
	}

	// -------------------------------------------------------------------------

	private void drawPaint(Graphics g, int maxH)
	{
		int largeH = GameConfig.redFont.height;
		int smallH = GameConfig.smallFont.height;
		// scrolled is zero or negative, so scrolling moves all content upward by that amount.
		int y = this.marginTop + this.scrolled;

		if (this.image != null)
		{
			// The image is skipped once it has scrolled fully above the top, but y still advances
			// by its height so the lines below stay in place.
			if (y + this.image.getHeight() > 0)
			{
				g.drawImage(this.image, 0, y, Graphics.TOP | Graphics.LEFT);
			}
			y += this.image.getHeight();
		}

		y += 6;

		// print title
		if (this.titles.size() > 0)
		{
			for (Enumeration e = this.titles.elements(); e.hasMoreElements(); )
			{
				String line = (String) e.nextElement();

				// Lines outside the band from 0 to maxH are not drawn but still advance y.
				if (y + largeH > 0 && y < maxH)
					GameConfig.redFont.draw(g, line, this.marginLeft, y);
				y += largeH + this.pad;
			}
			y += 3;
		}

		// print text
		if (this.lines.size() > 0)
		{
			for (Enumeration e = this.lines.elements(); e.hasMoreElements(); )
			{
				String line = (String) e.nextElement();

				// The visibility test uses the red font height for both kinds of line.
				if (y + largeH > 0 && y < maxH)
				{
					// lines starting with '*' are drawn in the title font
					if (line.startsWith("*"))
					{
						// The '*' marker is removed before drawing.
						line = line.substring(1);
						GameConfig.redFont.draw(g, line, this.marginLeft, y);
						y += largeH + this.pad;
					}
					else
					{
						GameConfig.smallFont.draw(g, line, this.marginLeft, y);
						y += smallH + this.pad;
					}

				}
				else
				{
					// dummy increment of Y, by the height the line would be drawn with
					y += (line.startsWith("*") ? largeH : smallH) + this.pad;
				}
			}
		}

	}
	// -------------------------------------------------------------------------

	public final void render(Graphics g, int canvasWidth, int canvasHeight)
	{
		int width = this.getWidth();
		int height = this.getHeight();

		// ______________________________________________

		// leave room for the softkeys
		int usedH = height;

		// When any soft option exists, the soft-key bar height is taken off the area used for
		// content and the scrollbar.
		if (this.leftOptions.size() > 0 || this.rightOptions.size() > 0)
		{
			usedH -= this.softHeight;
		}

		g.setColor(0xffffff);
		g.fillRect(0, 0, width, height);

		// ______________________________________________
		// thumb
		int thumbPos = 0;
		// At the top the thumb stays at 0. Otherwise bpos is the percentage scrolled. Example:
		// contentHeight 400 and usedH 200 give 100000 / 200 = 500; scrolled -100 gives bpos 500 *
		// 100 / 1000 = 50. With thumbHeight 99, thumbPos = 101 * 10000 / 100 * 50 / 10000 = 50. If
		// contentHeight equals usedH, the division throws and the thumb stays at the top.
		if (this.scrolled < 0)
		{
			int bpos;
			try
			{
				bpos = (100000 / (this.contentHeight - usedH)) * Math.abs(this.scrolled) / 1000;
				thumbPos = (usedH - this.thumbHeight) * 10000 / 100 * bpos / 10000;
			}
			catch (Exception e)
			{
				bpos = 0;
				thumbPos = 0;
			}

			// Above 98 percent the thumb is pinned to the bottom of the track, 2 pixels clear of
			// the end.
			if (bpos > (100 - 2))
			{

				thumbPos = usedH - this.thumbHeight - 2;
			}
		}

		// ______________________________________________
		this.drawPaint(g, usedH);
		g.setClip(0, 0, width, height);

		if (this.locked)
		{
			// Placed just left of the scrollbar strip, 1 pixel below the top.
			g.drawImage(GameConfig.loadingImage, width - GameConfig.loadingImage.getWidth() - this.marginRight - 1, 1, Graphics.TOP | Graphics.LEFT);
		}

		g.setColor(0x666666);
		g.fillRect(width - this.marginRight, 0, this.marginRight, usedH);

		g.setColor(0xffffff);
		// The thumb is inset 1 pixel inside the track on each side.
		g.fillRect(width - this.marginRight + 1, thumbPos + 1, this.marginRight - 2, this.thumbHeight);

		// Soft keys are drawn last so they sit over the content.
		GameConfig.drawSoftKeys(g, width, height, leftOptions, rightOptions, optionLeftPressed, optionRightPressed, leftOptionOpen, rightOptionOpen, optionIndex, false);
	}

	// -------------------------------------------------------------------------

	public final void handleAction(int keyCode, int gameCode, int keyType)
	{
		if (!this.locked)
		{
			// keyType 1 and 2 are the left and right soft keys. With softKeysGenerateReleased set
			// only the pressed state is recorded and the action waits for the release; otherwise
			// keyReleased is called at once.
			if (keyType == 1)
			{
				if (softKeysGenerateReleased)
				{
					this.optionLeftPressed = true;
				}
				else
				{
					this.keyReleased(keyCode);
				}
			}
			else if (keyType == 2)
			{
				if (softKeysGenerateReleased)
				{
					this.optionRightPressed = true;
				}
				else
				{
					this.keyReleased(keyCode);
				}
			}
			else if (gameCode == Canvas.DOWN)
			{
				if (!this.leftOptionOpen && !this.rightOptionOpen)
				{
					// Subtracting moves the content up. clampScroll keeps the offset between the
					// end of the content and 0.
					this.scrolled -= 30;
					this.clampScroll();
				}
				else
				{
					this.optionIndex++;
					// Going past the last entry of the open popup wraps back to the first.
					if (this.leftOptionOpen && this.optionIndex == this.leftOptions.size())
					{
						this.optionIndex = 0;
					}
					else if (this.rightOptionOpen && this.optionIndex == this.rightOptions.size())
					{
						this.optionIndex = 0;
					}
				}
			}
			else if (gameCode == Canvas.UP)
			{
				if (!this.leftOptionOpen && !this.rightOptionOpen)
				{
					this.scrolled += 30;
					this.clampScroll();
				}
				else
				{
					this.optionIndex--;
					// Going above the first entry wraps to the last entry of whichever popup is
					// open.
					if (this.optionIndex < 0)
					{
						if (this.leftOptionOpen)
						{
							this.optionIndex = this.leftOptions.size() - 1;
						}
						else if (this.rightOptionOpen)
						{
							this.optionIndex = this.rightOptions.size() - 1;
						}
					}
				}
			}
			else if (listener != null)
			{
				// Any other key passes its raw keyCode to onAlertAction, which also receives the
				// ACT_* codes from releases.
				listener.onAlertAction(this, keyCode);
			}
		}
	}

	// -------------------------------------------------------------------------

	public final void handleActionRelease(int keyCode, int gameCode, int keyType)
	{
		if (!this.locked)
		{
			// With several left options the first release opens the popup; the next confirms
			// whichever popup is open as ACT_LEFT_OPTION or ACT_RIGHT_OPTION. Without a popup it
			// reports ACT_OK.
			if (keyType == 1)
			{
				if (this.listener != null)
				{
					this.optionLeftPressed = false;
					if (this.leftOptions.size() > 1 && !this.leftOptionOpen)
					{
						// Opening the popup always highlights its first entry. With exactly one
						// left option, the release reports ACT_OK instead.
						this.optionIndex = 0;
						this.leftOptionOpen = true;
					}
					else if (this.leftOptionOpen)
					{
						this.listener.handleAlertAction(this, ACT_LEFT_OPTION);
						this.leftOptionOpen = false;
					}
					else if (this.rightOptionOpen)
					{
						this.listener.handleAlertAction(this, ACT_RIGHT_OPTION);
						this.rightOptionOpen = false;
					}
					else
					{
						this.listener.onAlertAction(this, ACT_OK);
					}
				}
			}
			else if (keyType == 2)
			{
				if (this.listener != null)
				{
					this.optionRightPressed = false;
					if (!this.leftOptionOpen && !this.rightOptionOpen)
					{
						if (this.rightOptions.size() > 1 && !this.rightOptionOpen)
						{
							this.optionIndex = 0;
							this.rightOptionOpen = true;
						}
						else
							this.listener.onAlertAction(this, ACT_BACK);
					}
					else
					{
						// A right release while a popup is open closes it without reporting
						// anything.
						this.leftOptionOpen = false;
						this.rightOptionOpen = false;
					}
				}
			}
			else if (gameCode == Canvas.FIRE)
			{
				// FIRE confirms an open popup and closes it; with no popup open it reports
				// ACT_SELECT.
				if (this.leftOptionOpen)
				{
					if (this.listener != null)
					{
						this.listener.handleAlertAction(this, ACT_LEFT_OPTION);
					}

					this.leftOptionOpen = false;
				}
				else if (this.rightOptionOpen)
				{
					if (this.listener != null)
					{
						this.listener.handleAlertAction(this, ACT_RIGHT_OPTION);
					}

					this.rightOptionOpen = false;
				}
				else if (this.listener != null)
				{
					this.listener.onAlertAction(this, ACT_SELECT);
				}
			}
			else if (keyType == ACT_FIRE)
			{
				if (this.listener != null)
				{
					this.listener.onAlertAction(this, ACT_FIRE);
				}
			}
		}
	}

	// -------------------------------------------------------------------------

	private void clampScroll()
	{
		// The visible height excludes the soft-key bar when options exist. If the content fits,
		// the offset is 0. Otherwise it is kept between -(contentHeight - height) and 0. Example:
		// contentHeight 400 and height 190 allow down to -210, so -240 becomes -210.
		int height = this.getHeight();

		if (this.leftOptions.size() > 0 || this.rightOptions.size() > 0)
		{
			height -= this.softHeight;
		}

		if (this.contentHeight <= height)
		{
			this.scrolled = 0;
		}
		else
		{
			if (this.scrolled > 0)
			{
				this.scrolled = 0;
			}

			if (Math.abs(this.scrolled) > Math.abs(this.contentHeight - height))
			{
				this.scrolled = -(this.contentHeight - height);
			}
		}
	}

	// -------------------------------------------------------------------------

	public final void resetScroll()
	{
		// Only the offset is reset; the thumb height from the last computeHeight is kept.
		this.scrolled = 0;
		this.repaint();
	}

	// -------------------------------------------------------------------------
}
