/*
 * Shows a splash image centred on screen, or "Loading..." in white on black when no image is
 * loaded, then hands control back to the game through reloadResources. update times the display
 * from its first call after construction or from onShow, and ends it once 4000 ms have passed. A
 * key release or a screen tap ends it at once instead.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadingSplash extends BaseCanvas {
   private CrosswordExpert game;
   private Image splashImage;
   /**
    * A value of -1 means the display is not yet timed, so the first update call starts the clock.
    */
   private long shownAt = -1L;
   private long displayMillis = 4000L;
   private boolean finished = false;

   public LoadingSplash(CrosswordExpert game) {
      this.game = game;
   }

   public final void loadSplash() {
      this.splashImage = ResourceLoader.loadImage("/splash.png");
   }

   public final void unloadSplash() {
      this.splashImage = null;
      // Dropping this reference lets the collector reclaim the image, and System.gc asks for that
      // now.
      System.gc();
   }

   public final void update() {
      if(this.shownAt <= 0L) {
         this.shownAt = System.currentTimeMillis();
         this.finished = false;
      }

      // The finished flag makes the timeout call reloadResources once per showing; for example,
      // with shownAt at 1000, the call at 5001 sees 4001 ms elapsed, which exceeds 4000.
      if(!this.finished && System.currentTimeMillis() - this.shownAt > this.displayMillis) {
         this.finished = true;
         this.game.reloadResources();
      }

   }

   public final void onShow() {
      this.shownAt = System.currentTimeMillis();
      this.finished = false;
   }

   public final void render(Graphics graphics, int width, int height) {
      if(this.splashImage != null) {
         // The image is anchored at its top left, so the offsets centre it.
         graphics.drawImage(this.splashImage, (width - this.splashImage.getWidth()) / 2, (height - this.splashImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
      } else {
         graphics.setColor(0x000000);
         graphics.fillRect(0, 0, width, height);
         graphics.setColor(0xFFFFFF);
         Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
         graphics.setFont(font);
         String loadingText = "Loading...";
         graphics.drawString(loadingText, (width - font.stringWidth(loadingText)) >> 1, (height - font.getHeight()) >> 1, Graphics.TOP | Graphics.LEFT);
      }

   }

   public final void handleAction(int keyCode, int gameAction, int keyType) {
   }

   public final void handleActionRelease(int keyCode, int gameAction, int keyType) {
      // This runs whether or not the timer has already finished, so every release calls
      // reloadResources again.
      this.finished = true;
      this.game.reloadResources();
   }

   public final void onScreenTap() {
      this.finished = true;
      this.game.reloadResources();
   }
}
