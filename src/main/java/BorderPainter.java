import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BorderPainter {

    /**
     * VCENTER and BOTTOM shift the box up by half or all of its height, HCENTER and RIGHT shift it
     * left by half or all of its width. With none of them set, x and y are the top-left corner.
     */
    private static void drawAligned(Graphics g, int x, int y, int w, int h, int anchor, Image image) {
        int left = x;
        int top = y;
        if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) {
            top -= h >> 1;
        } else if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
            top -= h;
        }

        if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
            left -= w >> 1;
        } else if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
            left -= w;
        }
        drawFrameBox(g, left, top, w, h, image);
    }

    public static void drawFrame(Graphics g, int x, int y, int w, int h) {
        // Passing a null image makes the box paint a plain white inner area.
        drawAligned(g, x, y, w, h, Graphics.LEFT | Graphics.TOP, null);
    }

    /**
     * Draws a bevelled frame whose outer two pixels on each side are border, so w and h should be
     * at least 5 for the lines to make sense.
     */
    private static void drawFrameBox(Graphics g, int x, int y, int w, int h, Image bkgimage) {
        int i;
        if (bkgimage != null) {
            int oldx = g.getClipX();
            int oldy = g.getClipY();
            int oldwidth = g.getClipWidth();
            int oldheight = g.getClipHeight();

            // Limits tiling to the inner area, so partial tiles at the far edges are cut off
            // instead of overwriting the border.
            g.setClip(x + 2, y + 2, w - 4, h - 4);
            int newwidth = bkgimage.getWidth();
            int newheight = bkgimage.getHeight();

            // tile the background image over the inner area
            for (i = y + 2; i < y + h - 4; i += newheight) {
                for (int j = x + 2; j < x + w - 4; j += newwidth) {
                    g.drawImage(bkgimage, j, i, Graphics.TOP | Graphics.LEFT);
                }
            }
            // Restores the caller's clip, which tiling would otherwise leave narrowed.
            g.setClip(oldx, oldy, oldwidth, oldheight);
        } else {
            g.setColor(0xFFFFFF);
            g.fillRect(x + 2, y + 2, w - 4, h - 4);
        }

        g.setColor(0x000000);            /* Black: top, left, right, bottom */
        // The order of colours matters, since later lines and pixels overwrite earlier ones at
        // shared corners.
        g.drawLine(x + 2, y, x + w - 4, y);
        g.drawLine(x, y + 2, x, y + h - 4);

        g.drawLine(x + w - 1, y + 3, x + w - 1, y + h - 3);    /* right border */
        g.drawLine(x + w - 2, y + 3, x + w - 2, y + h - 3);

        g.drawLine(x + 3, y + h - 2, x + w - 3, y + h - 2);    /* bottom */
        g.drawLine(x + 3, y + h - 1, x + w - 3, y + h - 1);

        g.setColor(0xD9D9D9);
        g.drawLine(x + 2, y + 1, x + w - 4, y + 1);    /* top */
        g.drawLine(x + 1, y + 2, x + 1, y + h - 4);    /* left */

        g.setColor(0x777777);        /* right, bottom */
        g.drawLine(x + w - 3, y + 2, x + w - 3, y + h - 4);
        g.drawLine(x + 3, y + h - 3, x + w - 4, y + h - 3);

        g.setColor(0x000000);            /* top left corner */
        g.drawLine(x + 1, y + 1, x + 2, y + 1);
        g.drawLine(x + 1, y + 1, x + 1, y + 2);
        g.setColor(0xD9D9D9);
        g.drawLine(x + 2, y + 2, x + 2, y + 2);

        g.setColor(0x000000);            /* top right corner */
        g.drawLine(x + w - 4, y + 1, x + w - 3, y + 1);
        g.drawLine(x + w - 3, y + 2, x + w - 2, y + 2);
        g.setColor(0xD9D9D9);
        g.drawLine(x + w - 4, y + 2, x + w - 4, y + 2);

        g.setColor(0x000000);            /* bottom right corner */
        // Fills a solid 3x3 black block, then resets its top-left pixel to the darker grey shade.
        g.fillRect(x + w - 4, y + h - 4, 3, 3);
        g.setColor(0x777777);
        g.fillRect(x + w - 4, y + h - 4, 1, 1);

        g.setColor(0x000000);            /* bottom left corner */
        g.drawLine(x + 1, y + h - 4, x + 1, y + h - 3);
        g.drawLine(x + 2, y + h - 3, x + 2, y + h - 2);
        g.setColor(0xD9D9D9);
        g.drawLine(x + 2, y + h - 4, x + 2, y + h - 4);
    }
}
