/*
 * Holds a row of letter cells that the user fills from the keypad or with up and down, and moves
 * through with left, right and key 0. The listener reads the result as a string from getAnswer.
 * handleAction takes presses and handleActionRelease takes releases. An eventType of 1 drives the
 * first soft key's held flag and option list, 2 drives the second's, and other values drive the
 * keypad and directions. A message overlay from showMessage blocks most input until the second
 * soft key dismisses it. loadResources and setText must run before the first render, since font,
 * arrows and wrappedLines start unset.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Entry screen for a letter pattern of cellCount cells, filled in with the phone keypad; the two
 * soft keys also open lists of left and right options to step through.
 */
public final class PatternForm extends BaseCanvas {
	/**
	 * Letters reached by repeated presses of each digit key, indexed by digit. Rows 0 and 1 hold
	 * only a blank.
	 */
	private static char[][] KEYPAD_LETTERS = new char[][] { { ' ' }, { ' ' },
			{ 'A', 'B', 'C' }, { 'D', 'E', 'F' }, { 'G', 'H', 'I' },
			{ 'J', 'K', 'L' }, { 'M', 'N', 'O' },
			{ 'P', 'Q', 'R', 'S' }, { 'T', 'U', 'V' },
			{ 'W', 'X', 'Y', 'Z' } };

	/**
	 * Codes sent to the listener: hint, submit and cancel go to onFormAction, the two option codes
	 * to handleFormAction.
	 */
	public static int ACTION_HINT = 1;

	public static int ACTION_SUBMIT = 3;

	public static int ACTION_CANCEL = 4;
	public static int ACTION_LEFT_OPTION = 5;
	public static int ACTION_RIGHT_OPTION = 6;

	private static int BACKGROUND_COLOR = 0xffffff;

	// render
	private static int RIGHT_MARGIN = 5;
	private static int LEFT_MARGIN = 5;
	private static int TOP_PADDING = 5;
	private static int BOTTOM_PADDING = 3;
	private static int LINE_SPACING = 3;
	public Image backgroundImage;
	/**
	 * While locked, only the second soft key is handled, and it cancels. render then shows the
	 * loading image in place of the network image.
	 */
	public boolean locked = false;
	/**
	 * While networkBusy, keypad, direction and FIRE input is ignored, but the soft keys and the
	 * hint key still work.
	 */
	public boolean networkBusy = false;
	/**
	 * Set on a soft key press when softKeysGenerateReleased and cleared on its release, so
	 * drawSoftKeys can show the key held down.
	 */
	private boolean leftSoftHeld = false;
	private boolean rightSoftHeld = false;

	// soft key options
	private Vector leftOptions = new Vector();
	private Vector rightOptions = new Vector();
	private boolean leftOptionOpen = false;
	private boolean rightOptionOpen = false;
	/**
	 * Highlighted entry of whichever option list is open. It is reset to 0 when a list opens and
	 * kept within 0 to size minus 1 by the up and down wrapping.
	 */
	private int optionIndex = 0;

	// controller
	public CrosswordExpert listener = null;

	/** Font instance to use */
	private BitmapFont font;
	private int cellCount = 3;
	/**
	 * One char per cell, with a blank cell held as a space once setCellCount has filled it. cursor
	 * stays within 0 to cellCount minus 1.
	 */
	private char[] letters = new char[cellCount];
	private int cursor = 0;
	private Image upArrow;
	private Image downArrow;
	private String lastText;
	private Vector wrappedLines;

	private String[] messageLines = null;
	private String messageTitle = "";
	private boolean showingMessage = false;

	// constructor
	public PatternForm() {
		listener = null;
		backgroundImage = null;
	}

	public final void loadResources() {
		font = new BitmapFont("/fonts/swis12pt");
		upArrow = ResourceLoader.loadImage("/uparrow.png");
		downArrow = ResourceLoader.loadImage("/downarrow.png");
	}

	/**
	 * Replaces the letter array, so any pattern typed so far is lost, and puts the cursor back on
	 * the first cell.
	 */
	public final void setCellCount(int c) {
		cellCount = c;
		letters = new char[cellCount];
		for (int i = 0; i < letters.length; i++) {
			letters[i] = ' ';
		}
		cursor = 0;
	}

	/**
	 * Wraps to the canvas width less both margins and splits on newlines into the lines render
	 * draws. Null clears the drawn text but leaves lastText as it was.
	 */
	public final void setText(String s) {
		if (s == null) {
			wrappedLines = new Vector();
			return;
		}

		lastText = s.trim();
		wrappedLines = BitmapFont.split("\n", GameConfig.smallFont
				.wrapText(lastText, getWidth() - LEFT_MARGIN - RIGHT_MARGIN));
	}

	public final void addLeftOption(String s) {
		leftOptions.addElement(s);
	}

	public final void addRightOption(String s) {
		rightOptions.addElement(s);
	}

	public final void clearOptions() {
		leftOptions.removeAllElements();
		rightOptions.removeAllElements();
	}

	/**
	 * Draws top to bottom: the optional background image, the wrapped text, then the cell row two
	 * paddings lower. The status icon and message overlay follow, and the soft keys come last so
	 * they sit above the overlay.
	 */
	public final void render(Graphics g, int w, int h) {
		// fill background
		g.setColor(BACKGROUND_COLOR);
		g.fillRect(0, 0, w, h);

		// draw background image
		int y = 0;
		if (backgroundImage != null) {
			g.drawImage(backgroundImage, 0, 0, Graphics.LEFT | Graphics.TOP);
			y += backgroundImage.getHeight();
		}
		y += TOP_PADDING;

		// text
		if (wrappedLines.size() > 0) {
			for (int i = 0; i < wrappedLines.size(); i++) {
				String s = (String) wrappedLines.elementAt(i);
				GameConfig.smallFont.draw(g, s, LEFT_MARGIN, y);
				y += GameConfig.smallFont.height + LINE_SPACING;
			}
		}
		y += 2 * TOP_PADDING;

		// pattern
		int x = (w - 19 * cellCount) / 2;
		// Each cell takes 19 px and the row is centred, e.g. w 240 with 5 cells starts at (240 -
		// 95) / 2 = 72. The cursor cell gets a second black border and arrows above and below it.
		for (int i = 0; i < cellCount; i++) {
			if (i == cursor) {
				g.setColor(0x000000);
				g.drawRect(x + i * 19 - 1, y - 1, 19, 19);
				g.drawRect(x + i * 19, y, 17, 17);
				g.drawImage(upArrow, x + i * 19 + 3, y - upArrow.getHeight()
						- 3, Graphics.TOP | Graphics.LEFT);
				g.drawImage(downArrow, x + i * 19 + 3, y + 19 + 2,
						Graphics.TOP | Graphics.LEFT);
			}
			else {
				g.setColor(0x999999);
				g.drawRect(x + i * 19, y, 17, 17);
			}
			String s = new Character(letters[i]).toString();
			// Centres the letter in the 17 px box, e.g. a 9 px glyph is offset by (17 - 9) / 2 = 4
			// px.
			int o = (17 - font.stringWidth(s)) / 2;
			font.draw(g, s, x + i * 19 + o + 1, y + 3);
		}
		// draw indicators
		if (locked) {
			// draw loading indicator
			g.drawImage(GameConfig.loadingImage, w
					- GameConfig.loadingImage.getWidth() - 1, 1,
					Graphics.TOP | Graphics.LEFT);
		}
		else if (networkBusy) {
			// draw network indicator
			g.drawImage(GameConfig.networkImage, w
					- GameConfig.networkImage.getWidth() - 1, 1,
					Graphics.TOP | Graphics.LEFT);
		}

		// render message
		if (showingMessage) {
			// draw background
			for (int i = 0; i < w; i += GameConfig.backgroundImage.getWidth()) {
				// Tiles GameConfig.backgroundImage over the whole canvas to hide the form behind
				// the frame.
				for (int j = 0; j < h; j += GameConfig.backgroundImage
						.getHeight()) {
					g.drawImage(GameConfig.backgroundImage, i, j, Graphics.TOP
							| Graphics.LEFT);
				}
			}

			// draw frame
			int ww = getWidth() - 40;
			// The frame is 40 px narrower than the canvas and half its height, centred.
			int hh = getHeight() / 2;
			BorderPainter.drawFrame(g, (w - ww) / 2, (h - hh) / 2, ww, hh);

			// draw label
			y = (h - 20 - messageLines.length * GameConfig.smallFont.height) / 2;
			// Title and lines are centred as a block with 20 px under the title, e.g. h 320 with
			// three 12 px lines starts at (320 - 20 - 36) / 2 = 132.
			GameConfig.redFont.draw(g, messageTitle,
					(w - GameConfig.redFont.stringWidth(messageTitle)) / 2, y);
			y += 20;

			// draw message
			for (int i = 0; i < messageLines.length; i++) {
				GameConfig.smallFont.draw(g, messageLines[i],
						(w - GameConfig.smallFont.stringWidth(messageLines[i]))
								/ 2, y);
				y += GameConfig.smallFont.height;
			}
		}

		// draw system SoftButtons
		GameConfig.drawSoftKeys(g, w, h, leftOptions, rightOptions, leftSoftHeld, rightSoftHeld,
				leftOptionOpen, rightOptionOpen, optionIndex, showingMessage);
	}

	/**
	 * Lines are wrapped 70 px narrower than the canvas, inside the 40 px inset of the frame. The
	 * overlay stays until the second soft key is released.
	 */
	public final void showMessage(String title, String s) {
		messageTitle = title;
		messageLines = GameConfig.smallFont.wrapToArray(s, getWidth() - 70);
		showingMessage = true;
	}

	/**
	 * With softKeysGenerateReleased, a soft key press only marks the key held and leaves the
	 * action to handleActionRelease. Otherwise the press goes to keyReleased at once.
	 */
	public final void handleAction(int keyCode, int action, int eventType) {
		if (locked) {
			// When locked, a press of the second soft key either waits for its release or, without
			// release events, goes straight to handleActionRelease to cancel.
			if (eventType == 2) {
				if (softKeysGenerateReleased) {
					rightSoftHeld = true;
					return;
				}
				handleActionRelease(keyCode, action, eventType);
			}
			return;
		}

		if (eventType == 1) {
			if (softKeysGenerateReleased) {
				if (showingMessage) {
					return;
				}

				leftSoftHeld = true;
				return;
			}

			keyReleased(keyCode);
		}
		else if (eventType == 2) {
			if (softKeysGenerateReleased) {
				rightSoftHeld = true;
				return;
			}

			keyReleased(keyCode);
		}
		else {
			if (showingMessage || networkBusy) {
				return;
			}

			int code = -1;
			switch (keyCode) {
				case KEY_NUM0:
					code = 0;
					break;
				case KEY_NUM1:
					code = 1;
					break;
				case KEY_NUM2:
					code = 2;
					break;
				case KEY_NUM3:
					code = 3;
					break;
				case KEY_NUM4:
					code = 4;
					break;
				case KEY_NUM5:
					code = 5;
					break;
				case KEY_NUM6:
					code = 6;
					break;
				case KEY_NUM7:
					code = 7;
					break;
				case KEY_NUM8:
					code = 8;
					break;
				case KEY_NUM9:
					code = 9;
					break;
			}

			// Key 0 moves to the next cell, wrapping from the last to the first.
			if (code == 0) {
				cursor = (cursor == cellCount - 1) ? 0 : cursor + 1;
			}
			else if (code > 0) {
				// A key whose row does not hold the current letter starts at its first letter.
				// Otherwise the letter steps on and, past the row's end, becomes blank. E.g. key 2
				// cycles blank, A, B, C, blank, and key 1's row is only a blank, so it always
				// blanks the cell.
				if (letters[cursor] < KEYPAD_LETTERS[code][0]
						|| letters[cursor] > KEYPAD_LETTERS[code][KEYPAD_LETTERS[code].length - 1]) {
					letters[cursor] = KEYPAD_LETTERS[code][0];
				}
				else if (letters[cursor] >= KEYPAD_LETTERS[code][0]) {
					if (letters[cursor] + 1 > KEYPAD_LETTERS[code][KEYPAD_LETTERS[code].length - 1]) {
						letters[cursor] = ' ';
					}
					else {
						letters[cursor]++;
					}
				}
			}
			else {
				// With an option list open, up and down step through it and wrap at both ends.
				// Otherwise down runs blank, Z, Y ... A, blank.
				if (action == Canvas.DOWN) {
					// The size is checked after incrementing, so a 3-entry list goes 0, 1, 2, 0.
					if (leftOptionOpen || rightOptionOpen) {
						optionIndex++;
						if (leftOptionOpen && optionIndex == leftOptions.size()) {
							optionIndex = 0;
						}
						else if (rightOptionOpen && optionIndex == rightOptions.size()) {
							optionIndex = 0;
						}
					}
					else {
						if (letters[cursor] == ' ') {
							letters[cursor] = 'Z';
						}
						else if (letters[cursor] > 'A') {
							letters[cursor]--;
						}
						else {
							letters[cursor] = ' ';
						}
					}
				}
				else if (action == Canvas.UP) {
					if (leftOptionOpen || rightOptionOpen) {
						optionIndex--;
						if (optionIndex < 0) {
							if (leftOptionOpen) {
								optionIndex = leftOptions.size() - 1;
							}
							else if (rightOptionOpen) {
								optionIndex = rightOptions.size() - 1;
							}
						}
					}
					else {
						// Up runs blank, A, B ... Z, blank, the reverse of down.
						if (letters[cursor] == ' ') {
							letters[cursor] = 'A';
						}
						else if (letters[cursor] < 'Z') {
							letters[cursor]++;
						}
						else {
							letters[cursor] = ' ';
						}
					}
				}
				else if (action == Canvas.LEFT) {
					if (cursor > 0) {
						cursor--;
					}
					else {
						cursor = cellCount - 1;
					}
				}
				else if (action == Canvas.RIGHT) {
					if (cursor < cellCount - 1) {
						cursor++;
					}
					else {
						cursor = 0;
					}
				}
			}
		}
	}

	/**
	 * The first soft key opens the left list when there is more than one left option. Pressing
	 * it again, or in the right list, reports the chosen option and closes the list. With one or
	 * no left option it submits the pattern.
	 */
	public final void handleActionRelease(int keyCode, int action, int eventType) {
		// While locked, only the second soft key acts: it clears its held flag and sends
		// ACTION_CANCEL.
		if (locked) {
			if (eventType == 2) {
				rightSoftHeld = false;
				listener.onFormAction(this, ACTION_CANCEL);
			}
			return;
		}

		if (eventType == 1) {
			if (listener != null) {
				leftSoftHeld = false;

				if (leftOptions.size() <= 1 || leftOptionOpen || rightOptionOpen) {
					if (leftOptionOpen) {
						listener.handleFormAction(this, ACTION_LEFT_OPTION);
						leftOptionOpen = false;

					}
					else if (rightOptionOpen) {
						listener.handleFormAction(this, ACTION_RIGHT_OPTION);
						rightOptionOpen = false;
					}
					else {
						listener.onFormAction(this, ACTION_SUBMIT);
					}
				}
				else {
					// Opening a list always starts at its first entry.
					optionIndex = 0;
					leftOptionOpen = true;
				}
			}
		}
		else if (eventType == 2) {
			// dismiss the message if one is shown
			if (showingMessage) {
				// Dismissing the message clears both held flags and does nothing else, so this
				// release neither cancels nor opens a list.
				showingMessage = false;
				rightSoftHeld = false;
				leftSoftHeld = false;
			}
			else if (listener != null) {
				rightSoftHeld = false;

				// Closes an open list without reporting an option; otherwise it opens the right
				// list, or cancels when there is at most one right option.
				if (leftOptionOpen || rightOptionOpen) {
					leftOptionOpen = false;
					rightOptionOpen = false;
				}
				else {
					if (rightOptions.size() <= 1 || rightOptionOpen) {
						listener.onFormAction(this, ACTION_CANCEL);
					}
					else {
						optionIndex = 0;
						rightOptionOpen = true;
					}
				}
			}
		}
		else {
			// hint key
			if (ResourceLoader.isSpecialKey(keyCode)) {
				// The hint key reports ACTION_HINT even while a message is shown or the network is
				// busy.
				if (listener != null) {
					listener.onFormAction(this, ACTION_HINT);
				}
			}
			else if (action == Canvas.FIRE) {
				// FIRE only confirms an open list, like the first soft key, and does nothing when
				// no list is open.
				if (showingMessage || networkBusy) {
					return;
				}

				if (leftOptionOpen) {
					if (listener != null) {
						listener.handleFormAction(this, ACTION_LEFT_OPTION);
					}
					leftOptionOpen = false;

				}
				else if (rightOptionOpen) {
					if (listener != null) {
						listener.handleFormAction(this, ACTION_RIGHT_OPTION);
					}
					rightOptionOpen = false;
				}
			}
		}
	}

	public final boolean hasEnoughLetters() {
		int count = 0;
		for (int i = 0; i < letters.length; i++) {
			if (letters[i] != ' ') {
				count++;
			}
		}
		// Needs at least two non-blank cells in any positions, e.g. "A  " fails and "A C" passes.
		if (count >= 2) {
			return true;
		}
		return false;
	}

	/**
	 * Blank cells stay as spaces, so the string has one char per cell.
	 */
	public final String getAnswer() {
		return new String(letters);
	}
}
