/*
 * Tests the local Word Search through the menus with MidletHarness, and WordDictionary on its own.
 * Before each test both GameConfig and localSearch are set to the U.S. dictionary and the main
 * menu is put back, since all tests share one MIDlet; tests needing British spellings switch
 * afterwards. Menu tests check sorted results, the form's messages, keypad entry and cancelling.
 * Direct tests check the fifty-match limit, regional marking and reading records from a stream
 * that returns few bytes per read.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class WordSearchTest
{
    static CrosswordExpert midlet;

    @BeforeClass
    public static void start() throws Exception
    {
        midlet = MidletHarness.start();
    }

    @Before
    public void atMainMenu() throws Exception
    {
        GameConfig.usDictionary = true;
        midlet.localSearch.useUsDictionary();
        midlet.display.setCurrent(midlet.mainMenu);
        MidletHarness.waitForScreen(midlet.mainMenu);
    }

    private void search(int length, String pattern) throws Exception
    {
        MidletHarness.search("Word Search", length, pattern);
    }

    /**
     * Selects each index of the results menu and collects the text it shows, which can differ from
     * the entry stored in results.
     */
    private Vector<String> shownResults()
    {
        Vector<String> words = new Vector<String>();
        for (int i = 0; i < midlet.results.size(); i++)
        {
            midlet.resultsMenu.setSelected(i);
            words.addElement(midlet.resultsMenu.getSelectedText());
        }
        return words;
    }

    private String formMessage() throws Exception
    {
        assertTrue((Boolean) MidletHarness.field(midlet.patternForm, "showingMessage"));
        return (String) MidletHarness.field(midlet.patternForm, "messageTitle");
    }

    @Test
    public void findsTheSortedMatchesOfAPattern() throws Exception
    {
        search(5, "C A S");
        MidletHarness.waitForScreen(midlet.resultsMenu);
        // Spaces in the pattern are unknown letters, so 'C A S' matches five-letter words with C,
        // A and S in places 1, 3 and 5.
        assertEquals("[chaos, chaps, chars, chats, class, coats, crass]", shownResults().toString());
    }

    @Test
    public void showsTheMessagesForShortEmptyAndLargeSearches() throws Exception
    {
        search(5, "C    ");
        assertEquals("Pattern too short", formMessage());
        // The first right soft closes the message, the second leaves the form for the word-length
        // menu, and a third returns to the main menu.
        MidletHarness.press(MidletHarness.RIGHT_SOFT);
        MidletHarness.press(MidletHarness.RIGHT_SOFT);
        MidletHarness.waitForScreen(midlet.wordLengthMenu);
        MidletHarness.press(MidletHarness.RIGHT_SOFT);

        search(5, "QZ   ");
        assertEquals("No Matches Found", formMessage());
        MidletHarness.press(MidletHarness.RIGHT_SOFT);
        // The main menu is set directly instead of backing out through the screens.
        midlet.display.setCurrent(midlet.mainMenu);
        MidletHarness.waitForScreen(midlet.mainMenu);

        search(5, " A  S");
        assertEquals("Too Many Matches", formMessage());
        MidletHarness.press(MidletHarness.RIGHT_SOFT);
    }

    @Test
    public void britishDictionaryAddsItsOwnSpellingsMarked() throws Exception
    {
        GameConfig.usDictionary = false;
        midlet.localSearch.useUkDictionary();
        search(6, " OLOUR");
        MidletHarness.waitForScreen(midlet.resultsMenu);
        // The stored result carries the star of a British-only word, while the menu shows the word
        // without it.
        assertEquals("colour*", midlet.results.elementAt(0));
        assertEquals("[colour]", shownResults().toString());
    }

    @Test
    public void keypadDigitsCycleLettersMoveOnAndBlank() throws Exception
    {
        MidletHarness.openPatternForm("Word Search", 5);
        // Key codes are the digit characters themselves; only the resulting answer is checked,
        // with blank cells as spaces.
        int[] keys = { '2', '2', '2', '0', '9', '1', '0', '2', '0', '0', '7', '7', '7', '7', '7', '7' };
        for (int key : keys)
            MidletHarness.press(key);
        assertEquals("C A P", midlet.patternForm.getAnswer());
        MidletHarness.press(MidletHarness.RIGHT_SOFT);
    }

    @Test
    public void patternBecomesLowerCaseWithWildcards() throws Exception
    {
        // Calls search with a raw pattern and reads searchPattern after the search ends: C to c,
        // a, space to *, T to t gives ca*t, and the trailing ? does not appear.
        midlet.search("Ca T?");
        MidletHarness.waitFor(() -> !midlet.searching);
        assertEquals("ca*t", midlet.searchPattern);
    }

    @Test
    public void dictionaryStopsAtFiftyMatchesAndMarksTheLimit()
    {
        WordDictionary dictionary = new WordDictionary();
        // Once 50 results are collected the dictionary stops and sets tooManyMatches.
        dictionary.setSearch("*a**s");
        Vector results = dictionary.getResultVector();
        assertEquals(50, results.size());
        assertTrue(dictionary.tooManyMatches);

        // The same object searched again gives the seven matches and clears the flag.
        dictionary.setSearch("c*a*s");
        assertEquals(7, dictionary.getResultVector().size());
        assertFalse(dictionary.tooManyMatches);
    }

    @Test
    public void dictionaryMarksRegionalWordsOnlyInTheirOwnDictionary()
    {
        WordDictionary dictionary = new WordDictionary();
        dictionary.useUkDictionary();
        dictionary.setSearch("*olour");
        assertEquals("[colour*]", dictionary.getResultVector().toString());
        dictionary.useUsDictionary();
        dictionary.setSearch("*olour");
        // Under the U.S. dictionary colour gives nothing, while color comes back starred.
        assertEquals(0, dictionary.getResultVector().size());
        dictionary.setSearch("*olor");
        assertEquals("[color*]", dictionary.getResultVector().toString());
    }

    @Test
    public void dictionaryReadsWholeRecordsFromAStreamThatDeliversFewBytesAtATime() throws Exception
    {
        // WordDictionary and SearchBase in a loader whose resource streams give at most 7 bytes a read
        ClassLoader trickle = new ClassLoader(null)
        {
            // With the null parent, this findClass defines WordDictionary and the classes it loads
            // from target/classes in this loader, so their resource reads come through
            // getResourceAsStream below.
            protected Class<?> findClass(String name) throws ClassNotFoundException
            {
                try
                {
                    byte[] code = Files.readAllBytes(Paths.get("target/classes", name + ".class"));
                    return defineClass(name, code, 0, code.length);
                }
                catch (IOException e)
                {
                    throw new ClassNotFoundException(name, e);
                }
            }

            public InputStream getResourceAsStream(String name)
            {
                return new FilterInputStream(ClassLoader.getSystemResourceAsStream(name))
                {
                    public int read(byte[] b, int off, int len) throws IOException
                    {
                        // Each bulk read returns at most 7 bytes, so the dictionary gets whole
                        // records only if it keeps reading until each one is complete.
                        return super.read(b, off, Math.min(len, 7));
                    }
                };
            }
        };
        // Reflection is needed because this WordDictionary is a different class from the test's
        // own.
        Class<?> dictionaryClass = trickle.loadClass("WordDictionary");
        Object dictionary = dictionaryClass.getConstructor().newInstance();
        dictionaryClass.getMethod("setSearch", String.class).invoke(dictionary, "c*a*s");
        assertEquals("[chaos, chaps, chars, chats, class, coats, crass]", dictionaryClass.getMethod("getResultVector").invoke(dictionary).toString());
    }

    @Test
    public void lowSelectionAfterScrollingShowsTheListFromTheTop() throws Exception
    {
        // Selecting index 9 scrolls the menu; selecting 0 afterwards must bring scrolled back to
        // 0.
        midlet.wordLengthMenu.setSelected(9);
        midlet.wordLengthMenu.setSelected(0);
        assertEquals(0, MidletHarness.field(midlet.wordLengthMenu, "scrolled"));
    }

    @Test
    public void cancelStopsTheSearchAndShowsTheMainMenu() throws Exception
    {
        WordDictionary dictionary = new WordDictionary();
        dictionary.setSearch("*a**s");
        // cancel after setSearch leaves getResult empty.
        dictionary.cancel();
        assertEquals(0, dictionary.getResult().size());

        MidletHarness.openPatternForm("Word Search", 5);
        // Sets up by hand the state of a running search, its flag, a lone Cancel option and a
        // locked form, without starting one, so that right soft cancels it.
        midlet.searching = true;
        midlet.patternForm.clearOptions();
        midlet.patternForm.addRightOption("Cancel");
        midlet.patternForm.locked = true;
        MidletHarness.press(MidletHarness.RIGHT_SOFT);
        MidletHarness.waitForScreen(midlet.mainMenu);
        assertTrue(midlet.localSearch.cancelled);
        assertFalse(midlet.searching);
        assertFalse(midlet.patternForm.locked);
    }
}
