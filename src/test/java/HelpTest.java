/*
 * Opens Help on a MIDlet started in MicroEmulator's class loader, so its screens are reached only
 * by reflection through field() and pressOn(). It checks the loaded help text, that scrolling down
 * stops at one negative offset and scrolling up returns to zero, and that left soft goes back to
 * the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;

/** Help reads its text files as a handset does, so it runs in MicroEmulator's own class loader. */
public class HelpTest
{
    @Test
    public void helpShowsItsTextScrollsToTheEndAndBackThenReturns() throws Exception
    {
        MIDlet midlet = MidletHarness.startInstrumented();
        Display display = Display.getDisplay(midlet);
        Object help = MidletHarness.field(midlet, "helpScreen");
        Object menu = display.getCurrent();
        // Five DOWN presses from the top item reach Help, the sixth main menu item.
        for (int i = 0; i < 5; i++)
            MidletHarness.pressOn(menu, MidletHarness.DOWN);
        MidletHarness.pressOn(menu, MidletHarness.FIRE);
        MidletHarness.waitFor(() -> display.getCurrent() == help);

        String text = (String) MidletHarness.field(help, "text");
        assertTrue(text.startsWith("*Word Search"));
        assertTrue(text.contains("*Online Search"));
        assertTrue(text.contains("Sound turns the click sound on or off"));

        Object screen = help;
        for (int i = 0; i < 100; i++)
            MidletHarness.pressOn(screen, MidletHarness.DOWN);
        int bottom = (Integer) MidletHarness.field(help, "scrolled");
        assertTrue(bottom < -100);
        // A press past the bottom leaves scrolled as it was, so the offset is clamped.
        MidletHarness.pressOn(screen, MidletHarness.DOWN);
        assertEquals(bottom, MidletHarness.field(help, "scrolled"));
        for (int i = 0; i < 100; i++)
            MidletHarness.pressOn(screen, MidletHarness.UP);
        assertEquals(0, MidletHarness.field(help, "scrolled"));

        MidletHarness.pressOn(screen, MidletHarness.LEFT_SOFT);
        MidletHarness.waitFor(() -> display.getCurrent() == menu);
    }
}
