import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in-process in MicroEmulator's headless host and drives it with keys.
 * Surefire runs each test class in its own JVM, since GameConfig's state is static.
 */
public final class MidletHarness
{
    /**
     * Negative codes are the non-character keys; digit keys are pressed as their characters, e.g.
     * '2'.
     */
    public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    public static CrosswordExpert midlet;

    /** Starts the MIDlet with extra JAD lines, skips the loading splash and waits for the main menu. */
    public static CrosswordExpert start(String... jadLines) throws Exception
    {
        // The system class loader shares the test's classes, so the MIDlet and its screens can be
        // cast and read directly. The in-memory record store starts empty in each JVM.
        Headless.main(new String[] { "--appclassloader", "system", "--rms", "memory", "--propertiesjad", writeJad(jadLines).getPath(), "CrosswordExpert" });
        waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof CrosswordExpert);
        midlet = (CrosswordExpert) MIDletBridge.getCurrentMIDlet();
        // FIRE skips the four-second loading splash.
        waitFor(() -> current() instanceof LoadingSplash);
        press(FIRE);
        // mainMenu is only set once resources have been reloaded after the splash.
        waitFor(() -> midlet.mainMenu != null && current() == midlet.mainMenu);
        return midlet;
    }

    private static File writeJad(String... jadLines) throws IOException
    {
        File jad = File.createTempFile("crossword", ".jad");
        jad.deleteOnExit();
        FileWriter out = new FileWriter(jad);
        // MIDlet-1 names the class the host starts; the given lines follow these required
        // attributes.
        out.write("MIDlet-1: Crossword Expert,,CrosswordExpert\nMIDlet-Name: Crossword Expert\nMIDlet-Vendor: Example Games\nMIDlet-Version: 1.0.0\n");
        for (String line : jadLines)
            out.write(line + "\n");
        out.close();
        return jad;
    }

    /**
     * Starts the MIDlet in MicroEmulator's own MIDlet class loader, which rewrites its resource
     * look-ups as a handset reads them from the jar. Its classes are not the test's, so the
     * MIDlet is returned as a MIDlet and read through field().
     */
    public static MIDlet startInstrumented() throws Exception
    {
        Headless.main(new String[] { "--appclasspath", new File("target/classes").getAbsolutePath(), "--rms", "memory", "--propertiesjad", writeJad().getPath(), "CrosswordExpert" });
        // The class is compared by name, since it is not the test's own CrosswordExpert class.
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != null && MIDletBridge.getCurrentMIDlet().getClass().getName().equals("CrosswordExpert"));
        MIDlet instrumented = MIDletBridge.getCurrentMIDlet();
        Display display = Display.getDisplay(instrumented);
        waitFor(() -> display.getCurrent() != null && display.getCurrent().getClass().getName().equals("LoadingSplash"));
        pressOn(display.getCurrent(), FIRE);
        waitFor(() -> field(instrumented, "mainMenu") != null && display.getCurrent() == field(instrumented, "mainMenu"));
        return instrumented;
    }

    public static Displayable current()
    {
        return midlet.display.getCurrent();
    }

    /** Presses and releases a key on the current canvas. */
    public static void press(int keyCode)
    {
        // Only works when a BaseCanvas is showing; any other Displayable fails the cast.
        BaseCanvas canvas = (BaseCanvas) current();
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
    }

    /** Presses and releases a key on a canvas of the instrumented MIDlet, whose classes are not the test's. */
    public static void pressOn(Object canvas, int keyCode) throws Exception
    {
        canvas.getClass().getMethod("keyPressed", int.class).invoke(canvas, keyCode);
        canvas.getClass().getMethod("keyReleased", int.class).invoke(canvas, keyCode);
    }

    public static void press(int keyCode, int times)
    {
        for (int i = 0; i < times; i++)
            press(keyCode);
    }

    /** Moves the selection of the current menu down to the item with this label and fires it. */
    public static void choose(String label)
    {
        MenuList menu = (MenuList) current();
        // Twenty presses up, then at most twenty down, cover menus of up to about twenty items.
        press(UP, 20);
        for (int i = 0; i < 20 && !menu.getSelectedText().equals(label); i++)
            press(DOWN);
        if (!menu.getSelectedText().equals(label))
            throw new AssertionError("no menu item " + label);
        press(FIRE);
    }

    /** Reads a private field of the program's own screens, e.g. the title of a shown message. */
    public static Object field(Object target, String name) throws Exception
    {
        // getDeclaredField finds only fields declared on the target's own class, not inherited
        // ones.
        java.lang.reflect.Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    /** Waits until the current screen is this one. */
    public static void waitForScreen(Displayable screen) throws Exception
    {
        waitFor(() -> current() == screen);
    }

    /**
     * From the main menu: Word Search or Online Search (closing the one-time notice), the word
     * length, the pattern, then Search; returns when the search has ended.
     */
    public static void search(String item, int length, String pattern) throws Exception
    {
        openPatternForm(item, length);
        typePattern(pattern);
        press(LEFT_SOFT);
        waitFor(() -> !midlet.searching);
    }

    /** From the main menu: the search item (closing the one-time notice), then the word length. */
    public static void openPatternForm(String item, int length) throws Exception
    {
        waitForScreen(midlet.mainMenu);
        choose(item);
        waitForScreen(midlet.wordLengthMenu);
        // The one-time notice is only open on the first visit and must be closed before choosing a
        // length.
        if ((Boolean) field(midlet.wordLengthMenu, "renderHelp"))
            press(RIGHT_SOFT);
        choose(length + " letters");
        waitForScreen(midlet.patternForm);
    }

    /** Types a pattern on the form: a letter with the up key from blank, a space stays blank. */
    public static void typePattern(String pattern)
    {
        for (int i = 0; i < pattern.length(); i++)
        {
            char c = pattern.charAt(i);
            if (c != ' ')
                press(c < 'N' ? UP : DOWN, c < 'N' ? c - 'A' + 1 : 'Z' - c + 1);
            // RIGHT moves to the next cell, also after a blank.
            press(RIGHT);
        }
    }

    public interface Condition
    {
        boolean holds() throws Exception;
    }

    public static void waitFor(Condition condition) throws Exception
    {
        // Polls every 20 ms and fails after 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds())
        {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }
}
