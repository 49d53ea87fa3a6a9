/*
 * Holds application-wide static settings and shared resources, reads overrides from the
 * application descriptor, draws the soft-key bar with its pop-up menus, and plays sound effects.
 * readAppProperties copies descriptor values into these fields and into BaseCanvas's static input
 * flags, so its effect on key handling applies only to keys handled after it runs. loadImages must
 * run before drawSoftKeys, which dereferences the fonts it creates. initSound picks an audio
 * format the device supports and sets soundAvailable, soundMimeType and soundExtension.
 * playSoundEffect later combines these into a resource path for the shared SoundManager.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameConfig
{
    public static BitmapFont smallFont;
    public static BitmapFont whiteFont;
    public static BitmapFont redFont;
    public static boolean onlineSearchDisabled  = false;
    
    // Backgrounds.
    public static Image backgroundImage;
    
    // UI slides.
    public static Image loadingImage;
    
    // Tones and sounds.
    public static boolean soundDisabled         = false;
    
    /**
     * Created lazily, by initSound or by the first playSoundFile, then reused for every later
     * sound.
     */
    public static SoundManager soundManager;
    
    /**
     * Defaults only: initSound overwrites both the extension and the MIME type when it finds a
     * playable format, and the pair must stay consistent because playSoundEffect joins the
     * extension to the name.
     */
    public static String soundExtension         = "amr";
    public static String soundMimeType          = "audio/amr";
    public static String soundPath              = "/sounds/";
    /**
     * Stays false until initSound finds a supported format; while it is false, playSoundFile plays
     * nothing.
     */
    public static boolean soundAvailable        = false;
    
    // Misc.
    public static Image networkImage;
    public static boolean usDictionary          = false;
    /**
     * Setting at user level, checked together with soundAvailable before every play.
     */
    public static boolean soundEnabled          = true;
    
    /**
     * Off unless the descriptor supplies Sprite-GMG-URL with any value other than disable.
     */
    public static boolean gamesEnabled          = false;
    public static String gamesUrl               = "http://www.games.example";
    public static String gamesLabel             = "Play More Games";
    
    public static String connectionErrorMessage = "Sorry, there was a connection problem.\n\n" +
                                                  "Please check your network settings or contact your service provider.";
    
    /**
     * Set only from the Sprite-GMG-IgnoreExitRequest descriptor property in this class.
     */
    public static boolean ignoreExitRequest     = false;
    public static String searchUrl              = "http://java.games.example/crossword/search.php";
    
    /**
     * Grey shades for the soft-key bar and menus; the darker one fills the selected half or menu
     * row.
     */
    private static int menuBackgroundColor = 0x999999;
    private static int menuHighlightColor = 0x333333;
    
    /***************************************************************************************************
     *   Application Descriptor Parser
     **************************************************************************************************/
     
    public static void readAppProperties(MIDlet m)
    {
        // Each property changes its field only when it is present in the descriptor; an absent
        // property leaves the default or an earlier value in place.
        String appProp = null;
        
        // Check Sprite-GMG-URL
        if ((appProp = getAppProperty("Sprite-GMG-URL", m)) != null)
        {
            // The word disable, in any letter case, turns the link off; any other value both
            // enables the link and becomes its URL.
            if (appProp.toLowerCase().equals("disable"))
                gamesEnabled = false;
            else
            {
                gamesEnabled = true;
                gamesUrl = appProp;
            }
        }
        
        // Check Sprite-GMG-IgnoreExitRequest
        if ((appProp = getAppProperty("Sprite-GMG-IgnoreExitRequest", m)) != null)
        {
            // Only the value true, in any case, sets the flag; any other value clears it, so the
            // descriptor can also switch a true default off.
            if (appProp.toLowerCase().equals("true"))
                ignoreExitRequest = true;
            else
                ignoreExitRequest = false;
        }
        
        // Check Sprite-GMG-Label
        if ((appProp = getAppProperty("Sprite-GMG-Label", m)) != null)
            gamesLabel = appProp;
        
        // Check Sprite-FlipSoftKeys
        if ((appProp = getAppProperty("Sprite-FlipSoftKeys", m)) != null)
        {
            // Same true-or-false rule, applied to BaseCanvas's static flag, which handleKey reads
            // on every key event.
            if (appProp.toLowerCase().equals("true"))
                BaseCanvas.flipSoftKeys = true;
            else
                BaseCanvas.flipSoftKeys = false;
        }
        
        // Check if soft keys should generate key released events
        if ((appProp = getAppProperty("Sprite-SoftKeysGenerateKeyReleased", m)) != null)
        {
            if (appProp.toLowerCase().equals("true"))
                BaseCanvas.softKeysGenerateReleased = true;
            else
                BaseCanvas.softKeysGenerateReleased = false;
        }
        
        // Check if service repaints should be disabled
        if ((appProp = getAppProperty("Sprite-DisableServiceRepaints", m)) != null)
        {
            // When true, RepaintThread skips serviceRepaints and relies only on its short poll of
            // the painted flag.
            if (appProp.toLowerCase().equals("true"))
                BaseCanvas.disableServiceRepaints = true;
            else
                BaseCanvas.disableServiceRepaints = false;
        }
        
        // Check Sprite-Search-URL
        if ((appProp = getAppProperty("Sprite-Search-URL", m)) != null)
            searchUrl = appProp;
    }
    
    /** This is a simple mechanism for fetching application properties
     *  after verifying there's no underlying exception. 
     */
    private static String getAppProperty(String tag, MIDlet m)
    {
        try
        {
            // MIDlet.getAppProperty returns null for a missing key; trimming means a value such as
            // " true " still matches the equals checks in readAppProperties.
            String result = m.getAppProperty(tag);
            
            if (result == null)
                return null;
            
            return result.trim();
        }
        catch (Exception e)
        {
            // Any exception is treated like a missing property, so readAppProperties keeps the
            // current value.
            return null;
        }
    }
    
    /** This loads all commonly used images and fonts. */
    public static void loadImages()
    {
        // First the major backgrounds.
        backgroundImage         = ResourceLoader.loadImage("/mesh.png");
        
        // Then our loading screen.
        loadingImage            = ResourceLoader.loadImage("/ui_loading.png");
			
		// Selections.
		ResourceLoader.loadImage("/ui_input_selected.png");
		ResourceLoader.loadImage("/ui_input_deselected.png");
        
        // Icons.	
        networkImage            = ResourceLoader.loadImage("/ui_network.png");
        
        // Fonts.
        smallFont = new BitmapFont("/fonts/swis16pt");
        whiteFont = new BitmapFont("/fonts/swis16pt_white");
        redFont = new BitmapFont("/fonts/swis16pt_red");
    }
    
    /**
     * Draws a bar at the bottom of the given height, one small-font line plus 8 pixels tall, split
     * at the middle into left and right halves. A side with one entry shows that label; a side
     * with more shows More . . ., and an open side menu lists every entry above the bar. Nothing
     * is drawn when both lists are empty. menuKeySelected indexes the entries of whichever menu is
     * open.
     */
    public static void drawSoftKeys(Graphics g, int width, int height, Vector softKeyLeft, Vector softKeyRight, boolean softKeyLeftSelected, boolean softKeyRightSelected, boolean showSoftKeyLeftMenu, boolean showSoftKeyRightMenu, int menuKeySelected, boolean showOkOnly)
    {
        // With a 16-pixel font and a height of 320, the bar is 24 pixels tall and starts at y=296.
        int softKeyAreaHeight = smallFont.height + 8;
        int softKeyAreaTop = height - softKeyAreaHeight;
        
        if ((softKeyLeft.size() > 0) || (softKeyRight.size() > 0))
        {
            g.setColor(menuBackgroundColor);
            g.fillRect(0, softKeyAreaTop, width, softKeyAreaHeight);
            
            if ((softKeyLeftSelected) || (softKeyRightSelected))
            {
                g.setColor(menuHighlightColor);

                if ((softKeyLeftSelected) && (softKeyLeft.size() > 0))
                    g.fillRect(0, softKeyAreaTop, width / 2, softKeyAreaHeight);
                
                // showOkOnly lets the right half highlight even when the right list is empty,
                // because that mode then shows a fixed OK label.
                if ((softKeyRightSelected) && ((showOkOnly) || (softKeyRight.size() > 0)))
                    g.fillRect(width / 2, softKeyAreaTop, width / 2, softKeyAreaHeight);
            }
            
            g.setColor(menuHighlightColor);
            g.drawLine(width / 2, softKeyAreaTop, width / 2, softKeyAreaTop + softKeyAreaHeight);
            
            // OK-only mode draws just the right-hand OK and returns, ignoring both menu flags and
            // the list contents. Right-aligned labels sit 3 pixels from the edge, measured with
            // smallFont for either font.
            if (showOkOnly)
            {
                if (softKeyRightSelected)
                    whiteFont.draw(g, "OK", width - smallFont.stringWidth("OK") - 3, softKeyAreaTop + 4);
                else
                    smallFont.draw(g, "OK", width - smallFont.stringWidth("OK") - 3, softKeyAreaTop + 4);

                return;
            }
            
            // When both menu flags are set, the left menu wins. The bar then shows Select and
            // Cancel instead of the entry labels.
            if (showSoftKeyLeftMenu)
            {
                // Draw the selection and back buttons.
                if (softKeyLeftSelected)
                    whiteFont.draw(g, "Select", 3, softKeyAreaTop + 4);
                else
                    smallFont.draw(g, "Select", 3, softKeyAreaTop + 4);
                    
                if (softKeyRightSelected)
                    whiteFont.draw(g, "Cancel", width - smallFont.stringWidth("Cancel") - 3, softKeyAreaTop + 4);
                else
                    smallFont.draw(g, "Cancel", width - smallFont.stringWidth("Cancel") - 3, softKeyAreaTop + 4);
                
                // Draw the menu item background.
                int menuHeight = softKeyLeft.size() * (smallFont.height + 8);
                // With three items and a 16-pixel font, the menu is 72 pixels tall and its top
                // sits 2 pixels above the bar: 296-72-2=222.
                int menuTop = softKeyAreaTop - menuHeight - 2;
                
                g.setColor(menuBackgroundColor);
                // The panel is a fixed 170 pixels wide at the left edge, whatever the screen
                // width.
                g.fillRect(1, menuTop, 170, menuHeight);
                g.setColor(0x000000);
                g.drawRect(1, menuTop, 170, menuHeight);
                
                // Draw the menu items from the top down.
                menuTop += 4;
                
                for (int i = 0; i < softKeyLeft.size(); i++)
                {
                    // Text sits 4 pixels into each 24-pixel row, so the highlight starts 4 pixels
                    // higher to fill the whole row. A menuKeySelected outside 0..size-1 highlights
                    // nothing.
                    if (i == menuKeySelected)
                    {
                        g.setColor(menuHighlightColor);
                        g.fillRect(1, menuTop - 4, 170, smallFont.height + 8);

                        whiteFont.draw(g, (String)softKeyLeft.elementAt(i), 5, menuTop);
                    }
                    else
                        smallFont.draw(g, (String)softKeyLeft.elementAt(i), 5, menuTop);
                    
                    menuTop += smallFont.height + 8;
                }
            }
            else if (showSoftKeyRightMenu)
            {
                // Draw the selection and back buttons.
                if (softKeyLeftSelected)
                    whiteFont.draw(g, "Select", 3, softKeyAreaTop + 4);
                else
                    smallFont.draw(g, "Select", 3, softKeyAreaTop + 4);
                    
                if (softKeyRightSelected)
                    whiteFont.draw(g, "Cancel", width - smallFont.stringWidth("Cancel") - 3, softKeyAreaTop + 4);
                else
                    smallFont.draw(g, "Cancel", width - smallFont.stringWidth("Cancel") - 3, softKeyAreaTop + 4);
                
                // Draw the menu item background.
                int menuHeight = softKeyRight.size() * (smallFont.height + 8);
                int menuTop = softKeyAreaTop - menuHeight - 2;
                
                g.setColor(menuBackgroundColor);
                // The right menu panel ends 2 pixels from the right edge, at x = width-172. Its
                // text starts at width-165, 7 pixels inside the panel.
                g.fillRect(width - 170 - 2, menuTop, 170, menuHeight);
                g.setColor(0x000000);
                g.drawRect(width - 170 - 2, menuTop, 170, menuHeight);
                
                // Draw the menu items from the top down.
                menuTop += 4;
                
                for (int i = 0; i < softKeyRight.size(); i++)
                {
                    if (i == menuKeySelected)
                    {
                        g.setColor(menuHighlightColor);
                        g.fillRect(width - 170 - 2, menuTop - 4, 170, smallFont.height + 8);

                        whiteFont.draw(g, (String)softKeyRight.elementAt(i), width - 170 + 5, menuTop);
                    }
                    else
                        smallFont.draw(g, (String)softKeyRight.elementAt(i), width - 170 + 5, menuTop);
                    
                    menuTop += smallFont.height + 8;
                }
            }
            else
            {
                // Since both menus aren't open, just draw the left and right items as buttons.
                if (softKeyLeft.size() > 1)
                {
                    if (softKeyLeftSelected)
                        whiteFont.draw(g, "More . . .", 3, softKeyAreaTop + 4);
                    else
                        smallFont.draw(g, "More . . .", 3, softKeyAreaTop + 4);
                }
                else if (softKeyLeft.size() > 0)
                {
                    if (softKeyLeftSelected)
                        whiteFont.draw(g, (String)softKeyLeft.elementAt(0), 3, softKeyAreaTop + 4);
                    else
                        smallFont.draw(g, (String)softKeyLeft.elementAt(0), 3, softKeyAreaTop + 4);
                }

                // With no menu open, the left label is drawn at x=3 and the right label is
                // right-aligned, each in white when its side is selected.
                if (softKeyRight.size() > 1)
                {
                    if (softKeyRightSelected)
                        whiteFont.draw(g, "More . . .", width - smallFont.stringWidth("More . . .") - 3, softKeyAreaTop + 4);
                    else
                        smallFont.draw(g, "More . . .", width - smallFont.stringWidth("More . . .") - 3, softKeyAreaTop + 4);
                }
                else if (softKeyRight.size() > 0)
                {
                    if (softKeyRightSelected)
                        whiteFont.draw(g, (String)softKeyRight.elementAt(0), width - smallFont.stringWidth((String)softKeyRight.elementAt(0)) - 3, softKeyAreaTop + 4);
                    else
                        smallFont.draw(g, (String)softKeyRight.elementAt(0), width - smallFont.stringWidth((String)softKeyRight.elementAt(0)) - 3, softKeyAreaTop + 4);
                }
            }
        }
    }
    
    /**
	 *   Sound Loading and Handling
	 */
	
	public static void playSoundEffect(String soundName)
	{
		// The file name is built from the chosen extension, so a sound named click plays
		// /sounds/click.amr when AMR was selected; the loop count of 1 plays it once.
		playSoundFile(soundName + "." + soundExtension, soundMimeType, 1);
	}
	
	private static void playSoundFile(String soundName, String mimeType, int loopCount)
	{
	    // Skipped without error unless the user has sound on and initSound has found a format.
	    if ((soundEnabled) && (soundAvailable))
	    {
	        try
	        {
	            if (soundManager == null)
	            {
	                soundManager = new SoundManager();
	            }
	            
                System.out.println("Playing " + soundPath + soundName + " (" + mimeType + ")");			
	            // SoundManager.play hands playback to its own thread and returns; only exceptions
	            // from the call itself reach the catch below.
	            soundManager.play(soundPath + soundName, mimeType, loopCount);
	        }
	        catch (Exception e)
	        {
	            System.out.println("Unable to play " + soundName);
	        }
	    }
	}
    
    public static void initSound()
    {
        // A disabled setting turns sound off before any SoundManager is created.
        if (soundDisabled)
        {
            soundAvailable = false;
            return;
        }
        
        if (soundManager == null)
            soundManager = new SoundManager();
        
        // AMR is tried first and MIDI second. findSupportedType treats audio/mid as an alias of
        // the MIDI family, so the stored audio/mid is resolved again by SoundManager.play.
        if (SoundManager.findSupportedType("audio/amr") != null)
        {
            soundAvailable = true;
            soundMimeType = "audio/amr";
            soundExtension = "amr";
        }
        else if (SoundManager.findSupportedType("audio/midi") != null)
        {
            soundAvailable = true;
            soundMimeType = "audio/mid";
            soundExtension = "mid";
        }
        else
        {
            // With neither format available, soundAvailable stays false and every later
            // playSoundEffect does nothing.
            soundAvailable = false;
        }
    }
}
