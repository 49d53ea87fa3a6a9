/*
 * Tests favourite words through the menus and on FavouriteList alone. The first test runs two
 * local searches and adds each selected result through the results menu's left-soft popup. It then
 * opens Favourite Words to check order, the UK marker, deletion and that loadStoredData reads back
 * the saved list. The other tests build lists directly to check type markers, lookups that ignore
 * case and a trailing star, out-of-range removal and the byte form.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class FavouritesTest
{
    static CrosswordExpert midlet;

    @BeforeClass
    public static void start() throws Exception
    {
        midlet = MidletHarness.start();
    }

    /**
     * Asserts that the menu's message box is up, reads its title, then closes it with right soft
     * so later keys reach the list again.
     */
    private String menuMessage(MenuList menu) throws Exception
    {
        assertTrue((Boolean) MidletHarness.field(menu, "renderHelp"));
        String title = (String) MidletHarness.field(menu, "title");
        MidletHarness.press(MidletHarness.RIGHT_SOFT);
        return title;
    }

    /** On the results list: left soft opens Back / Add Favourite, down and left soft adds. */
    private String addSelected() throws Exception
    {
        MidletHarness.press(MidletHarness.LEFT_SOFT);
        MidletHarness.press(MidletHarness.DOWN);
        MidletHarness.press(MidletHarness.LEFT_SOFT);
        return menuMessage(midlet.resultsMenu);
    }

    @Test
    public void addsFromResultsRefusesDuplicatesListsAndDeletes() throws Exception
    {
        // Both the static setting and localSearch get the UK dictionary, under which ' OLOUR'
        // yields colour, stored below as a UK word.
        GameConfig.usDictionary = false;
        midlet.localSearch.useUkDictionary();
        MidletHarness.search("Word Search", 6, " OLOUR");
        MidletHarness.waitForScreen(midlet.resultsMenu);
        assertEquals("Favourite Added", addSelected());
        // The same word a second time gives a message and, as the count of two below shows, no
        // second entry.
        assertEquals("Favourite Exists", addSelected());

        // Back (popup entry 0) returns to the pattern form for another search
        MidletHarness.press(MidletHarness.LEFT_SOFT);
        MidletHarness.press(MidletHarness.LEFT_SOFT);
        MidletHarness.waitForScreen(midlet.patternForm);
        // Right soft leaves the form for the word-length menu and a second right soft returns to
        // the main menu, where search() starts over.
        MidletHarness.press(MidletHarness.RIGHT_SOFT);
        MidletHarness.waitForScreen(midlet.wordLengthMenu);
        MidletHarness.press(MidletHarness.RIGHT_SOFT);
        MidletHarness.search("Word Search", 6, "C A  S");
        MidletHarness.waitForScreen(midlet.resultsMenu);
        // Whichever word is selected first is kept, since the test does not fix it.
        String word = midlet.resultsMenu.getSelectedText();
        assertEquals("Favourite Added", addSelected());
        MidletHarness.press(MidletHarness.RIGHT_SOFT);
        MidletHarness.waitForScreen(midlet.mainMenu);

        MidletHarness.choose("Favourite Words");
        MidletHarness.waitForScreen(midlet.favouritesMenu);
        assertEquals(2, midlet.favourites.size());
        assertEquals("colour", midlet.favouritesMenu.getSelectedText());
        assertTrue(midlet.favourites.isUkWord(0));
        assertEquals(word, midlet.favourites.getItem(1));

        // This first left soft deletes the selected colour and opens the message box.
        MidletHarness.press(MidletHarness.LEFT_SOFT);
        // the left soft key deletes nothing more while the message is shown
        MidletHarness.press(MidletHarness.LEFT_SOFT);
        assertEquals("Favourite Deleted", menuMessage(midlet.favouritesMenu));
        assertEquals(1, midlet.favourites.size());
        assertEquals(word, midlet.favouritesMenu.getSelectedText());

        // the store keeps what is left for the next start
        midlet.loadStoredData();
        assertEquals(1, midlet.favourites.size());
        assertEquals(word, midlet.favourites.getItem(0));
        MidletHarness.press(MidletHarness.RIGHT_SOFT);
        MidletHarness.waitForScreen(midlet.mainMenu);
    }

    @Test
    public void typesMarkersAndDuplicateChecks()
    {
        FavouriteList list = new FavouriteList();
        // The type argument is 0 for neither region, 1 for U.S. and 2 for U.K., as the checks
        // below show.
        list.addItem("cabin", 0);
        list.addItem("color", 1);
        list.addItem("colour", 2);

        assertEquals("color", list.getItem(1));
        assertEquals("colour", list.getItem(2));
        assertTrue(list.isUsWord(1));
        assertFalse(list.isUkWord(1));
        assertTrue(list.isUkWord(2));
        assertFalse(list.isUsWord(0) || list.isUkWord(0));

        assertTrue(list.contains("Cabin"));
        assertTrue(list.contains("color"));
        assertTrue(list.contains("colour"));
        assertTrue(list.contains("colour*"));
        assertFalse(list.contains("colo"));

        list.removeItem(0);
        // Index 7 is past the end, so only the first remove counts and two items stay.
        list.removeItem(7);
        assertEquals(2, list.size());
        assertEquals("color", list.getItem(0));
    }

    @Test
    public void serializeAndDeserializeKeepWordsAndTypes()
    {
        FavouriteList list = new FavouriteList();
        list.addItem("cabin", 0);
        list.addItem("color", 1);
        list.addItem("colour", 2);

        FavouriteList copy = new FavouriteList();
        copy.deserialize(list.serialize());
        assertEquals(3, copy.size());
        assertEquals("cabin", copy.getItem(0));
        assertTrue(copy.isUsWord(1));
        assertTrue(copy.isUkWord(2));

        // Deserializing a hand-built record replaces the three earlier entries rather than adding
        // to them.
        copy.deserialize(new byte[] { 0, 0, 0, 2, 0, 3, 'c', 'a', 't' });
        assertEquals(1, copy.size());
        assertEquals("cat", copy.getItem(0));
    }
}
