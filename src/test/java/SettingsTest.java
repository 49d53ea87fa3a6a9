/*
 * Checks that the Settings menu toggles and saves the dictionary and sound, that RecordStoreHelper
 * round-trips booleans and raw records, and how SoundManager matches content types. The first test
 * relies on a fresh start's defaults, British dictionary and sound on. It then resets the statics
 * and calls loadStoredData, so only the saved values can bring the toggled ones back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class SettingsTest
{
    static CrosswordExpert midlet;

    @BeforeClass
    public static void start() throws Exception
    {
        midlet = MidletHarness.start();
    }

    @Test
    public void togglesSavesAndReloadsBothSettings() throws Exception
    {
        assertFalse(GameConfig.usDictionary);
        assertTrue(GameConfig.soundEnabled);
        MidletHarness.choose("Settings");
        MidletHarness.waitForScreen(midlet.settingsMenu);
        assertEquals("Dictionary: British English", midlet.settingsMenu.getSelectedText());

        // Fire on the dictionary row flips it, and both searches follow the new setting.
        MidletHarness.press(MidletHarness.FIRE);
        assertEquals("Dictionary: U.S. English", midlet.settingsMenu.getSelectedText());
        assertTrue(GameConfig.usDictionary);
        assertTrue(midlet.localSearch.usDictionary && midlet.onlineSearch.usDictionary);

        MidletHarness.press(MidletHarness.DOWN);
        assertEquals("Sound: On", midlet.settingsMenu.getSelectedText());
        MidletHarness.press(MidletHarness.LEFT_SOFT);
        assertEquals("Sound: Off", midlet.settingsMenu.getSelectedText());
        assertFalse(GameConfig.soundEnabled);

        MidletHarness.press(MidletHarness.RIGHT_SOFT);
        MidletHarness.waitForScreen(midlet.mainMenu);

        GameConfig.usDictionary = false;
        GameConfig.soundEnabled = true;
        midlet.loadStoredData();
        assertTrue(GameConfig.usDictionary);
        assertFalse(GameConfig.soundEnabled);
    }

    @Test
    public void recordStoreHelperSavesBooleansAndOverwritesRecords() throws Exception
    {
        // The harness runs RMS in memory, so no store exists yet.
        assertFalse(RecordStoreHelper.hasRecordStore("test"));
        RecordStoreHelper.saveBoolean(true, "test");
        assertTrue(RecordStoreHelper.hasRecordStore("test"));
        assertTrue(RecordStoreHelper.readBoolean(RecordStoreHelper.loadRecord("test")));

        RecordStoreHelper.saveBoolean(false, "test");
        assertFalse(RecordStoreHelper.readBoolean(RecordStoreHelper.loadRecord("test")));

        // saveRecord replaces the boolean record, and its three bytes come back.
        RecordStoreHelper.saveRecord(new byte[] { 1, 2, 3 }, "test");
        assertEquals(3, RecordStoreHelper.loadRecord("test").length);

        // A store never written loads as null, and readBoolean treats null as false.
        assertNull(RecordStoreHelper.loadRecord("empty"));
        assertFalse(RecordStoreHelper.readBoolean(null));
    }

    @Test
    public void findSupportedTypeMatchesExactlyThenByAliasFamily()
    {
        assertEquals("audio/midi", SoundManager.findSupportedType("audio/midi"));
        // Spaces and case are ignored, and audio/mid falls into the audio/midi family.
        assertEquals("audio/midi", SoundManager.findSupportedType(" Audio/MID "));
        // Types outside the supported list give null.
        assertNull(SoundManager.findSupportedType("audio/amr"));
        assertNull(SoundManager.findSupportedType("audio/x-wav"));
    }
}
