/*
 * Shows a centred logo and message image on black until a key is pressed or the timeout passes
 * after onShow, then asks the listener to quit.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends BaseCanvas {
	/**
	 * Logo image
	 */
	private Image logoImage;

	/**
	 * Text image
	 */
	private Image messageImage;

	// controller
	private CrosswordExpert listener = null;

	// state
	private long timeoutMillis = -1;
	private long lastActivity = 0;
	/**
	 * Starts true so update does nothing until onShow records the start time and clears it.
	 */
	private boolean timedOut = true;

	// constructor
	public SplashScreen(CrosswordExpert listener, int timeout) {
		this.listener = listener;
		timeoutMillis = timeout;
	}

	public final void loadResources() {
		try {
			logoImage = Image.createImage("/handyx.png");
			messageImage = Image.createImage("/handyx_msg.png");
		}
		catch (Exception e) {
			// If either image fails to load, render shows only the black fill.
			return;
		}
	}

	public final void render(Graphics g, int w, int h) {
		// fill background
		g.setColor(0x000000);
		g.fillRect(0, 0, w, h);

		if (logoImage == null || messageImage == null) {
			return;
		}

		// draw logo
		int y = (h - (logoImage.getHeight() + messageImage.getHeight() + 20)) / 2;
		// Centres both images and the 20 px gap between them, e.g. h 320 with a 100 px logo and a
		// 40 px message gives y = (320 - 160) / 2 = 80 and puts the message at 200.
		g
				.drawImage(logoImage, (w - logoImage.getWidth()) / 2, y,
						Graphics.LEFT | Graphics.TOP);
		// draw message
		g.drawImage(messageImage, (w - messageImage.getWidth()) / 2, y
				+ logoImage.getHeight() + 20, Graphics.LEFT | Graphics.TOP);
	}

	public final void update() {
		// A timeout of zero or less disables it. timedOut is set before quit so later updates do
		// not call quit again.
		if (!timedOut && timeoutMillis > 0
				&& System.currentTimeMillis() - lastActivity > timeoutMillis) {
			if (listener != null) {
				timedOut = true;
				listener.quit();
			}
		}
	}

	public final void onShow() {
		lastActivity = System.currentTimeMillis();

		// restore to ready state
		timedOut = false;
	}

	public final void handleAction(int keyCode, int action, int eventType) {
		if (listener != null) {
			// Any key event quits at once, without waiting for the timeout.
			timedOut = true;
			listener.quit();
		}
	}
}
