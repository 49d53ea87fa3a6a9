/*
 * Checks the About and More Games items of the main menu on a MIDlet started with a JAD that adds
 * a games URL and label. A platform message listener collects the text of every message, so the
 * games test can wait for the URL to show up. Each test first puts the main menu back, since the
 * whole class shares one MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.ui.Message;

/** About and Play More Games, with a JAD that sets Sprite-GMG-URL and Sprite-GMG-Label. */
public class AboutGamesTest
{
    static CrosswordExpert midlet;
    static final Vector<String> messages = new Vector<String>();

    @BeforeClass
    public static void start() throws Exception
    {
        // Registered before the start so that no message raised later is missed.
        Message.addListener((level, title, text, error) -> messages.addElement(text));
        midlet = MidletHarness.start("Sprite-GMG-URL: http://localhost:1/games", "Sprite-GMG-Label: More Games");
    }

    @Before
    public void atMainMenu() throws Exception
    {
        midlet.display.setCurrent(midlet.mainMenu);
        MidletHarness.waitForScreen(midlet.mainMenu);
    }

    @Test
    public void aboutOpensItsBoxAndClosesIt() throws Exception
    {
        MidletHarness.choose("About");
        assertTrue((Boolean) MidletHarness.field(midlet.mainMenu, "renderHelp"));
        assertEquals("Crossword Expert", MidletHarness.field(midlet.mainMenu, "title"));
        // Right soft closes the About box, which the renderHelp flag then shows as false.
        MidletHarness.press(MidletHarness.RIGHT_SOFT);
        assertTrue(!(Boolean) MidletHarness.field(midlet.mainMenu, "renderHelp"));
    }

    @Test
    public void gamesItemAsksThePlatformToOpenTheUrl() throws Exception
    {
        MidletHarness.choose("More Games");
        // waitFor polls every 20 ms for up to 20 s until some collected message holds the URL.
        MidletHarness.waitFor(() -> messages.toString().contains("http://localhost:1/games"));
        assertTrue(midlet.mainMenu == MidletHarness.current());

        midlet.display.setCurrent(midlet.connectionAlert);
        MidletHarness.waitForScreen(midlet.connectionAlert);
        MidletHarness.press(MidletHarness.LEFT_SOFT);
        MidletHarness.waitForScreen(midlet.mainMenu);
    }
}
