/*
 * Drives the game loop on its own thread. On each pass it takes whatever the Display currently
 * shows. If that is a BaseCanvas, the loop calls showNotify when the canvas is not yet marked
 * shown, then update, then repaint, and waits briefly for paint to set the painted flag. Each pass
 * is padded to about idleDelay milliseconds, and other screens are polled at that same period
 * without updates. The loop runs until requestStop sets the volatile flag, which is checked once
 * per pass.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public final class RepaintThread extends Thread
{
    private Display display;
    private Displayable currentDisplayable = null;
    
    /**
     * Target frame period in milliseconds; 40 gives at most 25 updates per second, because the
     * sleep pads each pass up to this length.
     */
    private int idleDelay         = 40; 
    private volatile boolean stopRequested = false;
    
    /**
     * When timed is set, the start time and sleep are recomputed only once every frameInterval
     * frames, and the frames in between reuse the last sleepTime.
     */
    private boolean timed = false;
    private int frameCounter = 0;
    private int frameInterval = idleDelay;
    
    private long sleepTime = 0l;
    
    public RepaintThread(Display display)
    {
        this.display = display;
    }
    
    /**
     * Ends the loop after the current frame; the MIDlet asks for it when it is destroyed.
     */
    public final void requestStop()
    {
        stopRequested = true;
    }
    
    public final void run()
    {
        long startTime = 0l;
        long delay = 0l;
        
        frameCounter = 0;
        
        while (!stopRequested)
        {
            // An exception from any step of a pass is swallowed so the loop keeps running; a
            // failure in update or repaint also skips that pass's sleep.
            try
            {                
                if ((!timed) || (frameCounter == 0))
                    startTime = System.currentTimeMillis();
                
                currentDisplayable = display.getCurrent();
            
                if ((currentDisplayable != null) && (currentDisplayable instanceof BaseCanvas))
                {
                    // The loop calls showNotify itself when the current canvas is not marked
                    // shown. Setting frameCounter to 1 makes timed mode re-measure on the
                    // following pass.
                    if (!((BaseCanvas)currentDisplayable).shown)
                    {
                        ((BaseCanvas)currentDisplayable).showNotify();
                        
                        frameCounter = 1;
                    }
                    
                    ((BaseCanvas)currentDisplayable).update();

                    ((BaseCanvas)currentDisplayable).painted = false;
                    ((BaseCanvas)currentDisplayable).repaint();

                    // serviceRepaints waits for the pending paint to finish; when the descriptor
                    // disables it, only the poll below waits for the frame.
                    if (!BaseCanvas.disableServiceRepaints)
                        ((BaseCanvas)currentDisplayable).serviceRepaints();
                    
                    // Wait briefly for the paint to finish.
                    for (int i = 0; i < 7; i++)
                    {
                        // The poll checks up to 7 times at 5 ms intervals, about 35 ms at most,
                        // and afterwards painted is forced true so that a paint which never ran
                        // does not hold the loop.
                        if (((BaseCanvas)currentDisplayable).painted)
                            break;
                        
                        Thread.sleep(5);
                    }
                    
                    ((BaseCanvas)currentDisplayable).painted = true;
                    
                    if ((timed) && (frameCounter != 0))
                    {
                        frameCounter--;
                    }
                    else                    
                    {                        
                        // The sleep pads the pass to idleDelay: a pass that took 15 ms sleeps 25
                        // ms, and one that took 40 ms or more sleeps 0.
                        if ((delay = System.currentTimeMillis() - startTime) < idleDelay)
                            sleepTime = idleDelay - delay;
                        else
                            sleepTime = 0;
                        
                        frameCounter = frameInterval;
                    }
                    
                    try { Thread.sleep(sleepTime); } catch (Exception e) { }
                    
                    continue;
                }
                
                try
                {
                    // No canvas on screen, or a different kind of screen, gets a plain idleDelay
                    // wait with no update or repaint.
                    Thread.sleep(idleDelay);
                }
                catch (Exception e)
                {
                }
            }
            catch (Exception e)
            {
            }
        }
    }
}
