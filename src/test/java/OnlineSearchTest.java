/*
 * Runs Online Search against stubs/SearchServer.java in its own process, given a free port plus an
 * American and a British word list. start() waits until the port accepts a connection before
 * starting the MIDlet with a JAD search URL on that port, and stop() destroys the process. Each
 * test sets the dictionary in both GameConfig and onlineSearch, then checks the results, the Too
 * Many Matches message or Connection Error.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Online Search against stubs/SearchServer.java, started on a free local port with small word lists. */
public class OnlineSearchTest
{
    static CrosswordExpert midlet;
    static Process server;
    static int port;

    /**
     * Binding port 0 lets the system pick an unused port, whose number is read before the socket
     * is released for the server to bind.
     */
    static int freePort() throws Exception
    {
        ServerSocket socket = new ServerSocket(0);
        int free = socket.getLocalPort();
        socket.close();
        return free;
    }

    static String words(String... lines) throws Exception
    {
        File file = File.createTempFile("words", ".txt");
        file.deleteOnExit();
        FileWriter out = new FileWriter(file);
        for (String line : lines)
            out.write(line + "\n");
        out.close();
        return file.getPath();
    }

    @BeforeClass
    public static void start() throws Exception
    {
        port = freePort();
        String american = words("cabin", "color", "coral", "Carol", "can't", "cider");
        // Sixty words of 'ba' plus two letters, baaa to bach for i from 0 to 59; with entries 0
        // and 1 replaced, 58 four-letter ba words remain for the BA search, more than fifty.
        String[] british = new String[60];
        for (int i = 0; i < british.length; i++)
            british[i] = "ba" + (char) ('a' + i / 26) + (char) ('a' + i % 26);
        british[0] = "colour";
        british[1] = "coral";
        // Runs the stub as a single-file source program with this JVM's own java launcher;
        // inheritIO sends its output to the test console.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/SearchServer.java", "" + port, american, words(british)).inheritIO().start();
        MidletHarness.waitFor(() -> {
            try (Socket socket = new Socket("127.0.0.1", port)) { return true; } catch (Exception e) { return false; }
        });
        midlet = MidletHarness.start("Sprite-Search-URL: http://localhost:" + port + "/search");
    }

    @AfterClass
    public static void stop()
    {
        server.destroy();
    }

    @Before
    public void atMainMenu() throws Exception
    {
        midlet.display.setCurrent(midlet.mainMenu);
        MidletHarness.waitForScreen(midlet.mainMenu);
    }

    private void search(int length, String pattern) throws Exception
    {
        MidletHarness.search("Online Search", length, pattern);
    }

    @Test
    public void showsTheServersMatchesWithRegionalMarks() throws Exception
    {
        GameConfig.usDictionary = true;
        midlet.onlineSearch.useUsDictionary();
        search(5, "CO   ");
        MidletHarness.waitForScreen(midlet.resultsMenu);
        // color is only in the American list and comes back starred, while coral, in both lists,
        // comes back plain.
        assertEquals("[color*, coral]", midlet.results.toString());
        assertTrue(midlet.onlineNoticeShown);

        MidletHarness.press(MidletHarness.RIGHT_SOFT);
        MidletHarness.waitForScreen(midlet.mainMenu);
        GameConfig.usDictionary = false;
        midlet.onlineSearch.useUkDictionary();
        search(6, "CO    ");
        MidletHarness.waitForScreen(midlet.resultsMenu);
        assertEquals("[colour*]", midlet.results.toString());
    }

    @Test
    public void moreThanFiftyLinesGiveTooManyMatches() throws Exception
    {
        GameConfig.usDictionary = false;
        midlet.onlineSearch.useUkDictionary();
        search(4, "BA  ");
        assertEquals("Too Many Matches", MidletHarness.field(midlet.patternForm, "messageTitle"));
        MidletHarness.press(MidletHarness.RIGHT_SOFT);
    }

    @Test
    public void aServerThatIsNotThereGivesConnectionError() throws Exception
    {
        String url = GameConfig.searchUrl;
        // A freshly freed port with nothing listening; the finally block restores the URL so later
        // tests still reach the stub.
        GameConfig.searchUrl = "http://localhost:" + freePort() + "/search";
        try
        {
            search(5, "CO   ");
            assertEquals("Connection Error", MidletHarness.field(midlet.patternForm, "messageTitle"));
            MidletHarness.press(MidletHarness.RIGHT_SOFT);
        }
        finally
        {
            GameConfig.searchUrl = url;
        }
    }
}
