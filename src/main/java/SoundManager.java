/*
 * Plays one sound resource at a time through a single MIDP Player, reusing that player when the
 * same resource is requested again and rebuilding it for a new one. play records the request and
 * starts a new thread whose run method creates or reuses the player and starts it. Both methods
 * are synchronized on the manager, so requests are handled one after another. The player reports
 * events to playerUpdate, which stores the latest event name in state. With blockingPlay set, play
 * and releasePlayer refuse to interrupt a sound while that state is started or deviceUnavailable.
 * findSupportedType maps a requested MIME type onto one the device lists, allowing common aliases.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundManager implements Runnable, PlayerListener
{
    /**
     * The latest player event name, written by playerUpdate; blockingPlay compares it against
     * started and deviceUnavailable.
     */
    private volatile String state            = "uninitialized";

    /**
     * The source and type the current player was built from, or empty when there is no usable
     * player; comparing source with loadedSource decides between reuse and rebuild.
     */
    private String loadedSource              = "";
    private String loadedType                = "";
        
    /**
     * The requested source and type, set by play and read by run and createPlayer.
     */
    private String source                    = "";
    private String type                      = "audio/x-wav";
    
    private boolean prefetchOnly             = false;
    /**
     * When set, System.gc runs after each player is closed.
     */
    private boolean gcAfterRelease           = true;
    
    private Player player                    = null;

    private Thread playThread                = null;
    
    private int volume                       = 100;
    /**
     * The volume is applied through VolumeControl only when volumeApplies is set and the level is
     * not 100.
     */
    private boolean volumeApplies            = false;
    
    /**
     * Values 0 and 1 play once, a new player's own loop setting; any other value is passed to
     * setLoopCount.
     */
    private int loopCount                    = 1;
    
    private boolean blockingPlay             = false;
    
    private boolean logMessages              = false;
    private String logMessage                = "";
    private long baseTime                    = 0l;
    
    private SoundListener listener           = null;

    private final static String eventMessages[] = new String[] {
        "Nothing",
        "Precache Sound Start",
        "Precache Sound End",
        "Play Sound Start",
        "Play Sound End",
        "Play Sound Aborted",
        "Kill Player Aborted",
        "Player Error",
        "Precache Sound Aborted",
        "Device Available",
        "Device Unavailable",
        "Player Closed"
    };
    
    /**
     * Returns true when the request was accepted, not when sound is heard; playback starts
     * asynchronously on a new thread. play and run hold the lock, so a request waits for the
     * previous thread to finish with the player.
     */
    public final synchronized boolean play(String src, String type, int loopCount)
    {
        // While a blocking sound is still playing, don't start another one.
        if ((blockingPlay) && ((this.state.equals("started")) || (this.state.equals("deviceUnavailable"))))
            return false;
        
        // A pending prefetch of the same source only needs its flag cleared.
        if ((prefetchOnly) && (src.equals(loadedSource)))
        {
            this.prefetchOnly = false;
            
            return true;
        }
        
        // Find a similar content-type and just use it.
        String properType = findSupportedType(type);
        
        // A type with no supported match is rejected before the current player is touched.
        if (properType != null)
        {
            this.source = src;
            this.type = properType;
            this.loopCount = loopCount;
            
            // releasePlayer keeps the existing player when src equals loadedSource, so repeating a
            // sound reuses that player; otherwise the player is closed here, before the new thread
            // builds another.
            releasePlayer(false);
        
            // A new thread for each request; it waits on the manager's lock until play returns,
            // then runs with the fields just set.
            playThread = new Thread(this);
            playThread.start();
            
            return true;
        }
        else
            System.out.println("Unsupported mime-type: " + type);
        
        return false;
    }
    
    public final synchronized void run()
    {
        try
        {
            // The prefetch path realizes and prefetches the player without starting it, so a later
            // play of the same source only clears the flag.
            if (prefetchOnly)
            {
                if (!source.equals(loadedSource))
                {
                    // If createPlayer fails it leaves player null, so the realize call throws and
                    // the outer catch clears the loaded source.
                    createPlayer();
                    player.realize();
                    
                    // Set the volume (for mobile phones, etc.).
                    if ((volumeApplies) && (volume != 100))
                    {
                        System.out.println("Setting Volume to " + volume);

                        try
                        {
                            // getControl returns null when volume control is unsupported; the
                            // resulting exception is caught and logged, and the sound still plays.
                            VolumeControl vc = (VolumeControl)player.getControl("javax.microedition.media.control.VolumeControl");
                            
                            vc.setLevel(volume);
                        }
                        catch (Exception e)
                        {
                            System.out.println("Unable to set volume: " + e.toString());
                        }
                    }
                    
                    player.prefetch();
                }
                
                prefetchOnly = false;
                
                if (listener == null)
                    return;
            }
            else
            {
                // A new source builds a fresh player, and createPlayer has already applied the
                // loop count to it.
                if (!source.equals(loadedSource))
                {                    
                    createPlayer();
                    player.realize();
                    
                    // Set the volume (for mobile phones, etc.).
                    if ((volumeApplies) && (volume != 100))
                    {
                        System.out.println("Setting Volume to " + volume);

                        try
                        {
                            VolumeControl vc = (VolumeControl)player.getControl("javax.microedition.media.control.VolumeControl");
                            
                            vc.setLevel(volume);
                        }
                        catch (Exception e)
                        {
                            System.out.println("Unable to set volume: " + e.toString());
                        }
                    }
                    
                    player.start();
                }
                else
                {
                    // Set the volume (for mobile phones, etc.).
                    if ((volumeApplies) && (volume != 100))
                    {
                        System.out.println("Setting Volume to " + volume);

                        try
                        {
                            VolumeControl vc = (VolumeControl)player.getControl("javax.microedition.media.control.VolumeControl");
                            
                            vc.setLevel(volume);
                        }
                        catch (Exception e)
                        {
                            System.out.println("Unable to set volume: " + e.toString());
                        }
                    }
                    
                    // The reused player takes this request's loop count (0 and 1 play once); a
                    // player that is still playing refuses it.
                    try { player.setLoopCount(((loopCount != 0) && (loopCount != 1)) ? loopCount : 1); } catch (Exception e) { }
                    
                    // Only the MIDI types are given a media-time reset before start; other reused
                    // players just start.
                    if ((loadedType.equals("audio/midi")) || (loadedType.equals("audio/mid")))
                    {
                        // Reset the media time before replaying a loaded MIDI sound.
                        try { player.setMediaTime(-1); } catch (Exception e) { }
                    }
                    
                    player.start();
                }
            }
        }
        catch (Exception e)
        {
            System.out.println("SoundManager.run(): " + e.toString());
            
            // Any failure tears the player down fully and forgets its source, so the next play
            // builds a new player.
            if (player != null)
            {
                try { player.stop(); } catch (MediaException e1) { }
                player.deallocate();
                player.close();
                player = null;
                
                if (gcAfterRelease)
                    System.gc();
            }
            
            loadedSource = "";
            loadedType = "";
        }
    }
    
    /**
     * Builds a player for the current source and type from a classpath resource, and records them
     * as loaded only when every step succeeds.
     */
    private void createPlayer()
    {
        InputStream stream = null;
        
        try
        {
            if (logMessages)
            {
                logMessage += "-- createPlayer --\n";
                logMessage += source + "\n";
                logMessage += type + "\n";
                logMessage += "--------------------\n";
            }
            
            // getResourceAsStream returns null for a missing resource, which makes
            // Manager.createPlayer throw, and the catch below then leaves player null.
            stream = getClass().getResourceAsStream(source);
            player = Manager.createPlayer(stream, type);
            // The player owns the stream from here on.
            stream = null;
            player.addPlayerListener(this);
            
            // A loop count of 0 or 1 leaves the new player at its single play; a value of 3 is
            // passed through and plays the sound three times.
            if ((loopCount != 0) && (loopCount != 1))
                player.setLoopCount(loopCount);
            
            loadedSource = source;
            loadedType = type;
        }
        catch (Exception e)
        {
            System.out.println("SoundManager.createPlayer(): " + e.toString());
            
            // The stream is closed here only when the player never took it over.
            if (stream != null)
            {
                try { stream.close(); } catch (IOException e1) { }
            }
            
            if (player != null)
            {
                try { player.stop(); } catch (MediaException e1) { }
                player.deallocate();
                player.close();
                player = null;
                
                if (gcAfterRelease)
                    System.gc();
            }
        }
    }
    
    /**
     * Returns true only when a player was actually closed. With force false, a player that already
     * holds the requested source is kept.
     */
    private boolean releasePlayer(boolean force)
    {
        try
        {
            // If blockingPlay is enabled, the player can't be released while a sound
            // is still playing.
            if ((blockingPlay) && ((this.state.equals("started")) || (this.state.equals("deviceUnavailable"))))
                return false;
            
            if (player != null)
            {
                // Keeping the player here is what lets play reuse it for the same sound.
                if ((source.equals(loadedSource)) && (!force))
                {
                    return false;
                }
                    
                try { player.stop(); } catch (MediaException e1) { }
                player.deallocate();
                player.close();
                player = null;
                
                // Clearing the loaded source makes the next run build a new player rather than
                // reuse a closed one.
                loadedSource = "";
                loadedType = "";
                
                if (gcAfterRelease)
                {
                    System.gc();
                }
                
                return true;
            }
        }
        catch (Exception e)
        {
            System.out.println("SoundManager.releasePlayer(): " + e.toString());
        }
        
        return false;
    }
    
    /**
     * Returns the device's own spelling of the type, so Manager.createPlayer accepts it. Exact
     * matches win; otherwise the supported list is scanned against an alias family for the
     * request. For example, asking for audio/mp3 on a device that lists audio/mpeg returns
     * audio/mpeg. A null argument throws.
     */
    public static String findSupportedType(String specific)
    {
        // Normalize
        specific = specific.toLowerCase().trim();

        // Passing null as the protocol lists the content types for every protocol the device
        // supports.
        String[] supported = Manager.getSupportedContentTypes(null);
        
        // Try to find an exact match.
        for (int i = 0; i < supported.length; i++)
            if (specific.equals(supported[i]))
                return supported[i];

        // Try to find close enough approximations.
        for (int i = 0; i < supported.length; i++)
        {
            if ((specific.equals("audio/mpeg")) || (specific.equals("audio/mp3")))
            {                
                if ((supported[i].equals("audio/mpeg"))     ||
                    (supported[i].equals("audio/x-mpeg"))   ||
                    (supported[i].equals("audio/mpeg3"))    ||
                    (supported[i].equals("audio/x-mpeg3"))  ||
                    (supported[i].equals("audio/mp3"))      ||
                    (supported[i].equals("audio/x-mp3"))    ||
                    (supported[i].equals("audio/mpg"))      ||
                    (supported[i].equals("audio/x-mpg")))
                    return supported[i];
            }
            else if ((specific.equals("audio/x-wav")) || (specific.equals("audio/wav")))
            {
                if ((supported[i].equals("audio/wav")) ||
                    (supported[i].equals("audio/x-wav")))
                    return supported[i];
            }
            else if ((specific.equals("audio/midi")) || (specific.equals("audio/mid")))
            {
                if ((supported[i].equals("audio/mid"))      ||
                    (supported[i].equals("audio/x-mid"))    ||
                    (supported[i].equals("audio/midi"))     ||
                    (supported[i].equals("audio/x-midi")))
                    return supported[i];
            }
            else if ((specific.equals("audio/x-smaf")) || (specific.equals("audio/mmf")))
            {
                if ((supported[i].equals("audio/mmf"))      ||
                    (supported[i].equals("audio/x-mmf"))    ||
                    (supported[i].equals("application/x-smaf")) ||
                    (supported[i].equals("application/x-smaf-audio")) ||
                    (supported[i].equals("application/vnd.smaf")))
                    return supported[i];
            }
            else if ((specific.equals("application/x-smaf-audio")) ||
                     (specific.equals("application/x-smaf-phrase")))
            {
                // The two application/x-smaf requests match only the audio/ spellings of SMAF, not
                // the application/ ones that an audio/x-smaf request accepts.
                if ((supported[i].equals("audio/mmf"))      ||
                    (supported[i].equals("audio/x-mmf"))    ||
                    (supported[i].equals("audio/x-smaf")))
                    return supported[i];
            }
            else if ((specific.equals("audio/m4a")) || (specific.equals("audio/aac")))
            {
                if ((supported[i].equals("audio/aac"))      ||
                    (supported[i].equals("audio/m4a"))      ||
                    (supported[i].equals("audio/mp4"))      ||
                    (supported[i].equals("audio/x-mp4")))
                    return supported[i];
            }
        }
        
        // Couldn't find a match at all.
        return null;
    }
    
    /**
     * Called by the media system on its own thread; state is volatile, so play() and
     * releasePlayer() read the latest event.
     */
    public final void playerUpdate(Player player, String event, Object eventData)
    {
        // Each event overwrites state, so a later event such as endOfMedia or stopped replaces
        // started and lets the blocking checks pass again.
        this.state = event;

        if (logMessages)
        {
            logMessage += event + " @ " + (System.currentTimeMillis() - baseTime) + "ms\n";
        }
    }
}
