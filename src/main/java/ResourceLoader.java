/*
 * Static helpers for the canvases. They match a key code against the special-key table and read
 * bundled text and images from the application's resources. Load failures are printed and returned
 * as null.
 */
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Image;

/**
 * A utility class to help load resources
 */
public final class ResourceLoader {
    /**
     * Hint key
     */
    private static final int KEY_HINT = -11;
    /**
     * isSpecialKey checks every entry, so a code added here triggers ACTION_HINT in PatternForm.
     */
    public static final int SPECIAL_KEYS[] = new int[]{KEY_HINT};
    /**
     * Static random generator
     */
    private static Random random = new Random();

    /**
     * Checks if a key code is special
     */
    public static boolean isSpecialKey(int code) {
        if (SPECIAL_KEYS == null)
            return false;

        for (int i = 0; i < SPECIAL_KEYS.length; ++i) {
            if (code == SPECIAL_KEYS[i])
                return true;
        }

        return false;
    }

    /**
     * Reads text from a system resource with the specified path
     */
    public static String loadText(String path) {
        System.out.println("Loading text " + path);
        StringBuffer output = new StringBuffer();

        InputStream stream = null;
        try {
            // get stream
            stream = output.getClass().getResourceAsStream(path);
            if (stream != null) {
                int c;
                // Each byte is appended as one char, so multi-byte encodings are not decoded. A
                // missing resource gives an empty string, while a read error gives null.
                while ((c = stream.read()) != -1) {
                    output.append((char) c);
                }

                // close
                stream.close();
                stream = null;
            }
        } catch (Exception e) {
            System.out.println("Unable to load text resource: " + path);
            return null;
        }

        return output.toString();
    }

    public static Image loadImage(String path) {
        try {
            // Returns null when the image cannot be created, so callers must cope with a missing
            // image.
            return Image.createImage(path);
        } catch (Exception e) {
            System.out.println("Unable to load image: " + path);
            return null;
        }
    }
}
