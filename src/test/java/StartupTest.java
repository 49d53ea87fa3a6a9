/*
 * Starts the MIDlet and selects each main menu index in turn to check that the seven items appear
 * in this order.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartupTest
{
    @Test
    public void startsAtTheMainMenuWithItsItems() throws Exception
    {
        CrosswordExpert midlet = MidletHarness.start();
        String[] items = { "Word Search", "Online Search", "Settings", "Favourite Words", "About", "Help", "Exit" };
        for (int i = 0; i < items.length; i++)
        {
            midlet.mainMenu.setSelected(i);
            assertEquals(items[i], midlet.mainMenu.getSelectedText());
        }
    }
}
