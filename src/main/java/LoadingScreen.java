/*
 * Paints a full-screen loading message: the canvas is cleared to black, then "Loading..." is drawn
 * in small white system text, centred by subtracting the text's width and height and halving.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class LoadingScreen extends BaseCanvas {
    public final void render(Graphics g, int canvasWidth, int canvasHeight) {
        g.setColor(0x000000);
        g.fillRect(0, 0, canvasWidth, canvasHeight);

        g.setColor(0xFFFFFF);
        Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g.setFont(f);
        String str = "Loading...";
        // Halving with >> 1 gives the top-left corner that centres the text; for a 176-wide canvas
        // and 50-pixel text, x is 63.
        g.drawString(str, (canvasWidth - f.stringWidth(str)) >> 1, (canvasHeight - f.getHeight()) >> 1, Graphics.LEFT | Graphics.TOP);
    }
}
