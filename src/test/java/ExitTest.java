/*
 * Starts the MIDlet, chooses Exit, and checks that the splash screen comes up and that a fire key
 * on it makes MicroEmulator drop the MIDlet as current.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest
{
    @Test
    public void exitShowsTheSplashThenAKeyDestroysTheMidlet() throws Exception
    {
        CrosswordExpert midlet = MidletHarness.start();
        MidletHarness.choose("Exit");
        MidletHarness.waitFor(() -> MidletHarness.current() instanceof SplashScreen);
        MidletHarness.press(MidletHarness.FIRE);
        MidletHarness.waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
        assertTrue(midlet.mainMenu != null);
    }
}
