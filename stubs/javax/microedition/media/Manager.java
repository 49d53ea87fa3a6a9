package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the handset's media support (a device): it reports MIDI as the one supported
 * content type and hands MIDI players on to MicroEmulator's own MidiAudioPlayer. It must come
 * before the MicroEmulator jar on the class path.
 */
public final class Manager
{
    /**
     * Ignores the protocol, unlike MMAPI's Manager, which lists the content types for the protocol
     * given.
     */
    public static String[] getSupportedContentTypes(String protocol)
    {
        return new String[] { "audio/midi" };
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException
    {
        if (!"audio/midi".equals(type))
            throw new MediaException("Unsupported content type: " + type);

        MidiAudioPlayer player = new MidiAudioPlayer();
        player.open(stream, type);
        return player;
    }
}
