/*
 * Scrollable menu canvas in which each item is wrapped text with an optional icon. Three parallel
 * Vectors hold, at the same index, the wrapped lines, the image and the pixel height computed when
 * the item is added. render draws from the scrolled offset and records selected_pos and
 * scrolledToEnd. moveDown and moveUp read those two values to decide whether to shift
 * first_visible and recompute scrolled as minus the sum of the heights above it, so a render has
 * to happen between moves. A held UP or DOWN key repeats through update. Soft-key popups, a help
 * overlay and listener callbacks follow the same press and release pattern.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuList extends BaseCanvas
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
	 * Menu Background Color
	 */
	static private int MENUBGND_COLOR = 0xffffff;

	/**
	 * Text Color
	 */
	static private int TEXT_COLOR = 0x333333;

	/**
	 * Selection Text Color
	 */
	static private int SELTEXT_COLOR = 0xffffff;

	/**
	 * Selection Background Color
	 */
	static private int SELBGND_COLOR = 0x999999;

	/**
	 * Scrollbar Background
	 */
	static private int SCROLL_COLOR = 0x666666;

	/**
	 * Scroll Thumb Color
	 */
	static private int THUMB_COLOR = 0xffffff;

	/**
	 * Scrollbar Width
	 */
	static private int SCROLL_WIDTH = 5;

	/**
	 * Horizontal Text Offset
	 */
	static private int LEFT_MARGIN = 5;

	/**
	 * Vertical Offset of the First Item
	 */
	static private int OFFSET = 0;

	/**
	 * Padding above Item Text
	 */
	static private int PADDING = 6;

	/**
	 * Padding below Item Text
	 */
	static private int ITEM_PAD = 3;
	/**
	 * Added to every wrapped line, both when item heights are stored and when render steps down
	 * through the lines.
	 */
	static private int LINE_PAD = 3;
	/**
	 * Each element is a Vector of the wrapped line strings for one item.
	 */
	private Vector lines;
	/**
	 * May hold null for items without an icon.
	 */
	private Vector images;
	/**
	 * One Integer per item: line count × (small font height + LINE_PAD) + ITEM_PAD + PADDING.
	 * Example: font height 10 and two lines give 2 × 13 + 9 = 35.
	 */
	private Vector heights;

	/**
	 * The item currently selected.
	 */
	public int selected = 0;

	/**
	 * Receives the events of this list.
	 */
	public CrosswordExpert listener = null;

	/**
	 * The current scroll offset.
	 */
	private int scrolled;

	/**
	 * Where the currently selected item is positioned.
	 */
	private int selected_pos;

	/**
	 * At which point in the items list is the first visible.
	 */
	private int first_visible = 0;

	/**
	 * A boolean flag telling the renderer if the last item has reached the
	 * bottom.
	 */
	private boolean scrolledToEnd = false;

	// Not cleared by reset()
	public Image headerImage;

	/**
	 * When set, a loading indicator is drawn and input is ignored.
	 */
	private boolean loading = false;

	/**
	 * Is the left option pressed.
	 */
	private boolean optionLeftPressed = false;

	/**
	 * Is the right option pressed.
	 */
	private boolean optionRightPressed = false;

	private Vector leftOptions = new Vector();
	private Vector rightOptions = new Vector();
	private boolean leftOptionOpen = false;
	private boolean rightOptionOpen = false;
	private int optionIndex = 0;
	private int softHeight = 10;
	/**
	 * Drawn centred in the canvas when there are no items.
	 */
	private String emptyText = "No items";
	/**
	 * 0 means no key held, 1 means UP is held and 2 means DOWN is held. Set on press, cleared on
	 * any release.
	 */
	private int heldDirection = 0;
	/**
	 * Time of the last UP or DOWN press, used by update to delay auto-repeat.
	 */
	private long lastEventTime = 0;
	/**
	 * Wrapped help message set by showHelp; it must be set before renderHelp is turned on.
	 */
	private String[] helpLines = null;
	private String title = "";
	/**
	 * When true, render covers the list with the help overlay and most keys are ignored until a
	 * right soft-key release.
	 */
	private boolean renderHelp = false;

	// -------------------------------------------------------------------------

	public MenuList()
	{
		this.lines = new Vector();
		this.images = new Vector();
		this.heights = new Vector();

		this.selected = 0;
		this.listener = null;

		this.scrolled = 0;
		this.selected_pos = 0;
		this.first_visible = 0;

		this.headerImage = null;

		this.softHeight = GameConfig.smallFont.height + 8;
	}

	// -------------------------------------------------------------------------

	public final void update()
	{
		// No repeat happens within 250 ms of the press. After that, every call moves one item,
		// because lastEventTime is not updated here, so the repeat speed follows how often update
		// is called.
		if (System.currentTimeMillis() - this.lastEventTime < 250)
		{
			return;
		}

		if (this.heldDirection == 2)
		{
			this.moveDown();
		}
		else if (this.heldDirection == 1)
		{
			this.moveUp();
		}
	}

	// -------------------------------------------------------------------------

	public final void addLeftOption(String label)
	{
		this.leftOptions.addElement(label);
	}

	// -------------------------------------------------------------------------

	public final void addRightOption(String label)
	{
		this.rightOptions.addElement(label);
	}

	// -------------------------------------------------------------------------

	public final void clearOptions()
	{
		this.leftOptions.removeAllElements();
		this.rightOptions.removeAllElements();
	}

	// -------------------------------------------------------------------------

	public final void addItem(String text, Image image)
	{
		// A null text is ignored and nothing is added, which keeps the three Vectors the same
		// length.
		if (text == null) return;

		// Wraps to the canvas width minus the scrollbar, the left margin and 2 pixels.
		this.lines.addElement(BitmapFont.split("\n", GameConfig.smallFont.wrapText(text, this.getWidth() - SCROLL_WIDTH - LEFT_MARGIN - 2)));

		this.images.addElement(image);

		int height;
		height = (GameConfig.smallFont.height + LINE_PAD) * ((Vector) this.lines.elementAt(this.lines.size() - 1)).size();
		height += ITEM_PAD + PADDING;
		this.heights.addElement(new Integer(height));
	}

	// -------------------------------------------------------------------------

	public final void clearItems()
	{
		// Selection and scroll are left as they are; reset() clears those too.
		this.lines.removeAllElements();
		this.images.removeAllElements();
		this.heights.removeAllElements();
	}

	// -------------------------------------------------------------------------

	public final void setItem(int index, String text, Image image) throws ArrayIndexOutOfBoundsException
	{
		try
		{
			// All three Vectors are replaced at the same index. An out-of-range index is passed on
			// to the caller.
			this.lines.setElementAt(BitmapFont.split("\n", GameConfig.smallFont.wrapText(text, this.getWidth() - SCROLL_WIDTH - LEFT_MARGIN - 2)), index);

			this.images.setElementAt(image, index);

			int height;
			height = (GameConfig.smallFont.height + LINE_PAD) * ((Vector) this.lines.elementAt(index)).size();
			height += ITEM_PAD + PADDING;
			this.heights.setElementAt(new Integer(height), index);
		}
		catch (ArrayIndexOutOfBoundsException ex)
		{
			throw ex;
		}
	}

	// -------------------------------------------------------------------------

	public final void reset()
	{
		// Drops the old Vectors and requests garbage collection before allocating new ones.
		// Options, headerImage and listener are kept.
		this.lines = null;
		this.images = null;
		this.heights = null;
		System.gc();

		this.lines = new Vector();
		this.images = new Vector();
		this.heights = new Vector();

		this.selected = 0;
		this.scrolled = 0;
		this.selected_pos = 0;
		this.first_visible = 0;
	}

	// -------------------------------------------------------------------------

	public final void setSelected(int index)
	{
		if (index < 0)
		{
			this.selected = 0;
		}
		else
		{
			this.selected = index;
		}

		// find the first visible item so that the selection lands near the middle
		int count_height = 0;
		// Walks back from the selection summing heights until they exceed half the canvas; that
		// item becomes first visible. Example: 35-pixel items on a 200-pixel canvas stop after
		// three items, so for selection 2 or more first_visible is selected - 2 and scrolled -35 *
		// (selected - 2). When they never do, the list is shown from the top.
		this.first_visible = 0;
		// index must be below the item count, or heights.elementAt throws.
		for (int i = this.selected; i >= 0; i--)
		{
			count_height += ((Integer) this.heights.elementAt(i)).intValue();
			if (count_height > this.getHeight() / 2)
			{
				this.first_visible = i;
				break;
			}
		}
		// scrolled becomes minus the total height of the items above first_visible, which puts
		// that item at the top.
		this.scrolled = 0;
		for (int i = 0; i < this.first_visible; i++)
		{
			this.scrolled -= ((Integer) this.heights.elementAt(i)).intValue();
		}
	}

	// -------------------------------------------------------------------------

	public final String getSelectedText()
	{
		return this.getItemText(this.selected);
	}

	// -------------------------------------------------------------------------

	private String getItemText(int index) throws ArrayIndexOutOfBoundsException
	{
		String text = "";
		try
		{
			// Joins the item's wrapped lines with single spaces.
			Vector item = (Vector) this.lines.elementAt(index);
			for (int i = 0; i < item.size(); i++)
			{
				if (i > 0)
				{
					text += " ";
				}

				text += (String) item.elementAt(i);
			}

			return text;
		}
		catch (ArrayIndexOutOfBoundsException ex)
		{
			throw ex;
		}
	}

	// -------------------------------------------------------------------------

	public final void render(Graphics g, int canvasWidth, int canvasHeight)
	{
		int height = this.getHeight();
		int width = this.getWidth();
		int usedH = height;
		
		// Top of the list area: the header image height, or 0. Visibility tests and the scrollbar
		// are offset by it.
		int startingHeight=0;

		if (this.leftOptions.size() > 0 || this.rightOptions.size() > 0)
		{
			usedH -= this.softHeight;
		}

		g.setColor(MENUBGND_COLOR);
		g.fillRect(0, 0, canvasWidth, canvasHeight);

		int y = this.scrolled;
		int smallH = GameConfig.smallFont.height + LINE_PAD;

		if (this.headerImage != null)
		{
			// The header stays fixed at the top and does not scroll. The list starts below it, and
			// the header height is taken off usedH.
			g.drawImage(this.headerImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			y += this.headerImage.getHeight();
			usedH -= this.headerImage.getHeight();
			startingHeight=this.headerImage.getHeight();
		}

		y += OFFSET;

		// Recomputed on every frame; moveDown reads it to stop scrolling once the last item is
		// visible.
		this.scrolledToEnd = false;

		if (this.lines.size() == 0)
		{
			GameConfig.smallFont.draw(g, this.emptyText, (this.getWidth() - GameConfig.smallFont.stringWidth(this.emptyText)) / 2, (this.getHeight() - GameConfig.smallFont.height) / 2);
		}
		else
		{
			for (int i = 0; i < this.lines.size(); i++)
			{
				Vector item = (Vector) this.lines.elementAt(i);
				Image img = (Image) this.images.elementAt(i);
				int itemHeight = ((Integer) this.heights.elementAt(i)).intValue();

				if (this.selected == i)
				{
					// Records the selected item's y in this frame; moveDown and moveUp use it on
					// the next key press.
					this.selected_pos = y;
					g.setColor(SELBGND_COLOR);
					g.fillRect(0, y, width, itemHeight);
					g.setColor(SELTEXT_COLOR);
				}
				else
				{
					g.setColor(TEXT_COLOR);
				}

				// Set when the bottom of the last item falls within the visible band.
				if (i == this.lines.size() - 1 && y + itemHeight <= usedH + startingHeight)
				{
					this.scrolledToEnd = true;
				}

				int yy = y + PADDING;
				int iconWidth = 0;
				// The icon and each line are drawn only when they overlap the visible band, but yy
				// still advances so the layout below stays correct.
				if (img != null && yy <= startingHeight + usedH && yy + smallH >= startingHeight)
				{
					g.drawImage(img, LEFT_MARGIN, yy, Graphics.TOP | Graphics.LEFT);
					iconWidth = img.getWidth() + 4;
				}

				for (int l = 0; l < item.size(); l++)
				{
					String line = (String) item.elementAt(l);

					if (yy <= startingHeight + usedH && yy + smallH >= startingHeight)
					{
						if (this.selected == i)
						{
							// The selected item uses whiteFont so it shows against the selection
							// background.
							GameConfig.whiteFont.draw(g, line, LEFT_MARGIN + iconWidth, yy);
						}
						else
						{
							GameConfig.smallFont.draw(g, line, LEFT_MARGIN + iconWidth, yy);
						}
					}
					yy += smallH;
				}
				// yy already includes PADDING and every line step, so adding ITEM_PAD advances y
				// by exactly the stored height.
				y = yy + ITEM_PAD;
			}
		}

		if (this.loading)
		{
			g.drawImage(GameConfig.loadingImage, width - GameConfig.loadingImage.getWidth() - 1, 1, Graphics.TOP | Graphics.LEFT);
		}

		g.setColor(SCROLL_COLOR);
		g.fillRect(width - SCROLL_WIDTH, startingHeight, SCROLL_WIDTH, usedH);

		g.setColor(THUMB_COLOR);
		// ppcThumb is hundredths of a pixel per item. Example: usedH 200 and 8 items give 2500, so
		// the thumb is 25 pixels and sits at 75 for selection 3. With no items the thumb nearly
		// fills the track. A thumb smaller than 15 pixels is raised to 15.
		int ppcThumb = (usedH - 2) * 100;
		if (this.lines.size() > 0)
		{
			ppcThumb = usedH * 100 / this.lines.size();
		}

		int thumbSize = ppcThumb / 100;
		int thumbPos = ppcThumb * this.selected / 100;
		if (thumbSize < 15)
		{
			thumbSize = 15;
		}
		// Keeps the thumb inside the track, 2 pixels above its bottom.
		if (thumbPos + 1 + thumbSize >= usedH)
		{
			thumbPos = (usedH - thumbSize - 2);
		}
		g.fillRect(width - SCROLL_WIDTH + 1, startingHeight + thumbPos + 1, SCROLL_WIDTH - 2, thumbSize);

		if (this.renderHelp)
		{
			// Tiles the background image over the whole canvas, hiding the list behind the help
			// frame.
			for (int xt = 0; xt < canvasWidth; xt += GameConfig.backgroundImage.getWidth())
			{
				for (int yt = 0; yt < canvasHeight; yt += GameConfig.backgroundImage.getHeight())
				{
					g.drawImage(GameConfig.backgroundImage, xt, yt, Graphics.TOP | Graphics.LEFT);
				}
			}

			// The help frame is 40 pixels narrower than the canvas, half its height, and centred.
			int w = this.getWidth() - 40;
			int h = this.getHeight() / 2;
			BorderPainter.drawFrame(g, (canvasWidth - w) / 2, (canvasHeight - h) / 2, w, h);

			// Centres the title and lines vertically; the title takes a fixed 20 pixels before the
			// first help line.
			int y2 = (canvasHeight - 20 - (this.helpLines.length * GameConfig.smallFont.height)) / 2;

			GameConfig.redFont.draw(g, this.title, (canvasWidth - GameConfig.redFont.stringWidth(this.title)) / 2, y2);
			y2 += 20;

			for (int i = 0; i < this.helpLines.length; i++)
			{
				GameConfig.smallFont.draw(g, this.helpLines[i], (canvasWidth - GameConfig.smallFont.stringWidth(this.helpLines[i])) / 2, y2);
				y2 += GameConfig.smallFont.height;
			}
		}

		// renderHelp is passed on so the soft keys can be drawn to match the help overlay.
		GameConfig.drawSoftKeys(g, canvasWidth, canvasHeight, this.leftOptions, this.rightOptions, this.optionLeftPressed, this.optionRightPressed, this.leftOptionOpen, this.rightOptionOpen, this.optionIndex, this.renderHelp);
	}

	// -------------------------------------------------------------------------

	public final void showHelp(String title, String message)
	{
		this.title = title;
		// message must not be null because it is trimmed. The help is closed only by a right
		// soft-key release.
		this.helpLines = GameConfig.smallFont.wrapToArray(message.trim(), this.getWidth() - 70);
		this.renderHelp = true;
	}

	// -------------------------------------------------------------------------

	public final void handleAction(int keyCode, int gameCode, int keyType)
	{
		// While loading is set, all presses are ignored.
		if (this.loading)
		{
			return;
		}

		if (keyType == 1)
		{
			if (softKeysGenerateReleased)
			{
				// While help is shown, a left press is not recorded as pressed.
				if (this.renderHelp)
				{
					return;
				}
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
			if (this.renderHelp)
			{
				return;
			}

			if (!this.leftOptionOpen && !this.rightOptionOpen)
			{
				this.moveDown();
				// Marks the direction as held and records the time, which starts the auto-repeat
				// in update.
				this.heldDirection = 2;
				this.lastEventTime = System.currentTimeMillis();
			}
			else
			{
				// Going past the last entry of the open popup wraps back to the first.
				this.optionIndex++;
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
			if (this.renderHelp)
			{
				return;
			}

			if (!this.leftOptionOpen && !this.rightOptionOpen)
			{
				this.moveUp();
				this.heldDirection = 1;
				this.lastEventTime = System.currentTimeMillis();
			}
			else
			{
				this.optionIndex--;
				if (this.optionIndex < 0)
				{
					// Going above the first entry wraps to the last entry of the open popup.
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
	}

	// -------------------------------------------------------------------------

	public final void handleActionRelease(int keyCode, int gameCode, int keyType)
	{
		// Cleared before the loading check, so a release always stops the auto-repeat.
		this.heldDirection = 0;

		if (this.loading)
		{
			return;
		}

		if (keyType == 1)
		{
			// While help is shown the left soft key does nothing.
			if (this.renderHelp)
			{
				return;
			}

			if (this.listener != null)
			{
				this.optionLeftPressed = false;

				if (this.leftOptions.size() > 1 && !this.leftOptionOpen)
				{
					// Opening the popup always highlights its first entry. With exactly one left
					// option, the release reports ACT_OK instead.
					this.optionIndex = 0;
					this.leftOptionOpen = true;
				}
				else if (this.leftOptionOpen)
				{
					// Confirming passes the highlighted optionIndex along with ACT_LEFT_OPTION or
					// ACT_RIGHT_OPTION.
					this.listener.onMenuActionWithIndex(this, ACT_LEFT_OPTION, this.optionIndex);
					this.leftOptionOpen = false;
				}
				else if (this.rightOptionOpen)
				{
					this.listener.onMenuActionWithIndex(this, ACT_RIGHT_OPTION, this.optionIndex);
					this.rightOptionOpen = false;
				}
				else
				{
					this.listener.onMenuAction(this, ACT_OK);
				}
			}
		}
		else if (keyType == 2)
		{

			// A right release closes the help and clears both pressed flags; nothing is reported
			// to the listener.
			if (this.renderHelp)
			{
				this.renderHelp = false;
				this.optionRightPressed = false;
				this.optionLeftPressed = false;
			}
			else if (this.listener != null)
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
						this.listener.onMenuAction(this, ACT_BACK);
				}
				else
				{
					// A right release with a popup open closes it without reporting anything.
					this.leftOptionOpen = false;
					this.rightOptionOpen = false;
				}
			}
		}
		else if (keyType == 3)
		{
			// keyType 3 reports ACT_FIRE, except while help is shown.
			if (this.renderHelp)
			{
				return;
			}

			if (this.listener != null)
			{
				this.listener.onMenuAction(this, ACT_FIRE);
			}
		}
		else if (gameCode == Canvas.FIRE)
		{
			if (this.renderHelp)
			{
				return;
			}
			else if (this.leftOptionOpen)
			{
				if (this.listener != null)
				{
					this.listener.onMenuActionWithIndex(this, ACT_LEFT_OPTION, this.optionIndex);
				}

				this.leftOptionOpen = false;
			}
			else if (this.rightOptionOpen)
			{
				if (this.listener != null)
				{
					this.listener.onMenuActionWithIndex(this, ACT_RIGHT_OPTION, this.optionIndex);
				}

				this.rightOptionOpen = false;
			}
			else if (this.lines.size() > 0)
			{
				if (this.listener != null)
				{
					this.listener.onMenuAction(this, ACT_SELECT);
				}
			}
		}
	}

	// -------------------------------------------------------------------------

	public final void resetSelection()
	{
		// Only the selection and scroll are reset; the items stay.
		this.selected = 0;
		this.scrolled = 0;
		this.selected_pos = 0;
		this.first_visible = 0;
	}

	// -------------------------------------------------------------------------

	private void moveDown()
	{

		// The last item never moves further. After moving, the view scrolls down one item when the
		// previous selection's y from the last render plus the new item's height passes half the
		// canvas and the end of the list is not yet visible. Example: canvas 200, selected_pos 80
		// and height 35 give 115 > 100, so it scrolls.
		if (this.selected < this.lines.size() - 1)
		{
			this.selected++;
			int itemHeight = ((Integer) this.heights.elementAt(this.selected)).intValue();
			if (this.selected_pos + itemHeight > this.getHeight() / 2 && !this.scrolledToEnd)
			{
				this.first_visible++;
				this.scrolled = 0;
				for (int i = 0; i < this.first_visible; i++)
				{
					this.scrolled -= ((Integer) this.heights.elementAt(i)).intValue();
				}
			}
		}
	}

	// -------------------------------------------------------------------------

	private void moveUp()
	{
		if (this.selected > 0)
		{
			this.selected--;
			int itemHeight = ((Integer) this.heights.elementAt(this.selected)).intValue();
			// The view scrolls back one item once the previous y minus the new item's height is at
			// or above half the canvas. first_visible never drops below 0.
			if (this.selected_pos - itemHeight <= this.getHeight() / 2)
			{
				if (this.first_visible > 0)
				{
					this.first_visible--;
				}
				this.scrolled = 0;
				for (int i = 0; i < this.first_visible; i++)
				{
					this.scrolled -= ((Integer) this.heights.elementAt(i)).intValue();
				}
			}
		}
	}

	// -------------------------------------------------------------------------
}
