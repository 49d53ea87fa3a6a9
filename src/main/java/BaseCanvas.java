/*
 * Full-screen canvas base that turns the platform's paint, visibility, key and pointer callbacks
 * into a smaller set of game calls: render, onShow, update, handleAction and handleActionRelease.
 * Key and touch input both reach handleAction with a type code: 1 for the left soft key, 2 for the
 * right, 3 for menu, 4 for back and 0 otherwise. A subclass therefore handles soft keys the same
 * way whatever the input source. The static screen size is shared by every instance, captured at
 * construction and replaced in paint only when the height grows. The public shown and painted
 * flags let the repaint thread call onShow, update and repaint, and wait for each frame.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class BaseCanvas extends Canvas
{
	/**
	 * When true, handleKey swaps the types of the left and right soft-key codes; GameConfig sets
	 * it from the Sprite-FlipSoftKeys descriptor property.
	 */
	public static boolean flipSoftKeys          = false;
	public static boolean softKeysGenerateReleased = true;
	public static boolean disableServiceRepaints = false;
	
	/**
	 * Raw key codes that handleKey reports as type 1 (type 2 when flipSoftKeys is set); the next
	 * three arrays map to type 2, 3 and 4 the same way.
	 */
	public static final int[] leftKeyCodes = new int[] { -6, -21, -202, 21 };
	public static final int[] rightKeyCodes = new int[] { -7, -22, -203, 22 };
	public static final int[] menuKeyCodes = new int[] { -11 };
	public static final int[] backKeyCodes = new int[] { -8, -204 };
	
	/**
	 * Set at the end of paint; RepaintThread clears it before repaint and polls it to learn when
	 * the frame has been drawn.
	 */
	public boolean painted                      = false;
	/**
	 * True between showNotify and hideNotify, so onShow runs only on the change from hidden to
	 * shown.
	 */
	public boolean shown                        = false;
	
    /**
     * Static, so the last canvas constructed sets the size that every canvas uses for rendering
     * and for the pointer soft-key band.
     */
    public static int screenWidth               = 0;
    public static int screenHeight              = 0;
    
    public BaseCanvas()
    {
        super();
        
        // Full-screen mode is set before the size is read, so the stored width and height reflect
        // full-screen mode.
        this.setFullScreenMode(true);
        
        screenWidth = getWidth();
        screenHeight = getHeight();
    }
    
    public void onShow()
    {
    }
    
	public final void showNotify()
	{
		// Guarding on the flag means onShow runs once even when both the platform and
		// RepaintThread call showNotify.
		if (!shown)
		    onShow();
		
		shown = true;
	}
    
    public final void hideNotify()
    {
        shown = false;
    }
	
	public final void paint(Graphics g)
	{
	    // Only take the new dimensions when the height grows.
	    if (getHeight() > screenHeight)
	    {
	        screenWidth = getWidth();
            screenHeight = getHeight();
	    }
	    
	    // render receives the stored static size, not getWidth()/getHeight(); after the height
	    // shrinks from 320 to 300, h stays 320.
	    render(g, screenWidth, screenHeight);
	    
	    painted = true;
	}
	
	public void update()
	{
	}
	
	public abstract void render(Graphics g, int w, int h);
	
	public void handleAction(int keyCode, int gameAction, int keyType)
	{
	}
	
	public void handleActionRelease(int keyCode, int gameAction, int keyType)
	{
	}
	
	public void onScreenTap()
	{
	}
	
	public final void pointerPressed(int x, int y)
	{
	    // A tap in the bottom 20 pixels acts as a soft key: x strictly between 0 and width/2 gives
	    // type 1, any other x gives type 2. With width 240, x=100 is type 1, and x=0 or x=120 is
	    // type 2. Key code and game action are passed as 0.
	    if (y > (screenHeight - 20))
	    {
	        if ((x > 0) && (x < (screenWidth >> 1)))
	            handleAction(0, 0, 1);
	        else
	            handleAction(0, 0, 2);
	            
            return;
	    }
	    
	    this.onScreenTap();
	}
	
	public final void pointerReleased(int x, int y)
	{
	    // Releases use the same band and halves as pointerPressed; a release above the band
	    // produces no call.
	    if (y > (screenHeight - 20))
	    {
	        if ((x > 0) && (x < (screenWidth >> 1)))
                handleActionRelease(0, 0, 1);
	        else
	            handleActionRelease(0, 0, 2);
	            
	        return;
	    }
	}
	
	public final void keyPressed(int keyCode)
	{
	    // Tell the game that a key has been pressed.
	    handleKey(keyCode, true);
	}
	
	public final void keyReleased(int keyCode)
	{
        // Tell the game that a key has been released.
		handleKey(keyCode, false);
	}
	
	/**
	 * getGameAction may throw for codes it does not know, so the call is guarded and the action
	 * falls back to 0. The number keys 2, 4, 6, 8 and 5 then override the platform mapping with
	 * up, left, right, down and fire.
	 */
	private final void handleKey(int keyCode, boolean wasPressed)
	{
	    int type = 0;
        int gameAction = 0;
        
        try
        {
            gameAction = getGameAction(keyCode);
        }
        catch (Exception e)
        {
        }
        
        // Map the number keys to directions and fire.
		switch (keyCode)
		{
			case KEY_NUM2:
				gameAction = Canvas.UP;
				break;
			case KEY_NUM4:
				gameAction = Canvas.LEFT;
				break;
			case KEY_NUM6:
				gameAction = Canvas.RIGHT;
				break;
			case KEY_NUM8:
				gameAction = Canvas.DOWN;
				break;
			case KEY_NUM5:
				gameAction = Canvas.FIRE;
				break;
        }
		
		// Soft, menu and back types are checked only for non-direction actions, so a code mapped
		// to a direction always reports type 0. Later loops win: a code listed in both the back
		// and left arrays would come out as a soft key.
		if ((gameAction != Canvas.UP) && (gameAction != Canvas.DOWN) && (gameAction != Canvas.LEFT) && (gameAction != Canvas.RIGHT))
		{
		    for (int i = 0; i < menuKeyCodes.length; i++)
		    {
		        if (keyCode == menuKeyCodes[i])
		            type = 3;
		    }
		    
		    for (int i = 0; i < backKeyCodes.length; i++)
		    {
		        if (keyCode == backKeyCodes[i])
		            type = 4;
		    }
		    
			for (int i = 0; i < leftKeyCodes.length; i++)
			{
				if (keyCode == leftKeyCodes[i])
					type = flipSoftKeys ? 2 : 1;
			}
			
			for (int i = 0; i < rightKeyCodes.length; i++)
			{
				if (keyCode == rightKeyCodes[i])
					type = flipSoftKeys ? 1 : 2;
			}
		}
		
		if (wasPressed)
		    handleAction(keyCode, gameAction, type);
		else
		    handleActionRelease(keyCode, gameAction, type);
	}
}
