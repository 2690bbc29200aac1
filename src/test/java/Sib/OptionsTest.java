package Sib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OptionsTest {

    /** The saved sound and vibrate bytes, after the eight score entries. */
    static byte[] savedFlags() throws Exception {
        // With false the store must already exist; openRecordStore throws if it is missing.
        RecordStore store = RecordStore.openRecordStore("SibScores_", false);
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        // The vibrate byte holds vibrateOff: 1 means vibrate is off.
        return new byte[] {record[72], record[73]};
    }

    static void openOptions() throws Exception {
        MenuTest.waitForTitle();
        Emu.press(Emu.RIGHT, Emu.FIRE);
        assertEquals(2, SibGameCanvas.nextState);
    }

    @Test
    public void okKeepsAndSavesTheEditBackDropsIt() throws Exception {
        Emu.start();
        // the first start wrote the default table with sound on, vibrate on
        assertTrue(SibGameCanvas.soundOn);
        assertFalse(SibGameCanvas.vibrateOff);
        assertEquals(1, savedFlags()[0]);
        assertEquals(0, savedFlags()[1]);

        // up to the vibrate row, right to OFF, up to the sound row, right to OFF, down twice, left to OK
        openOptions();
        Emu.press(Emu.UP, Emu.RIGHT, Emu.UP, Emu.RIGHT, Emu.DOWN, Emu.DOWN, Emu.LEFT);
        // On the last row 0 is OK and 1 is Back.
        assertEquals(0, GameScreen.iMenuToggle);
        assertFalse(GameScreen.new_sound);
        assertTrue(GameScreen.new_vibrate);
        Emu.press(Emu.FIRE);
        assertEquals(0, SibGameCanvas.nextState);
        assertFalse(SibGameCanvas.soundOn);
        assertTrue(SibGameCanvas.vibrateOff);
        assertEquals(0, savedFlags()[0]);
        assertEquals(1, savedFlags()[1]);

        // the screen opens on the stored flags; sound back on, then Back: nothing changes
        openOptions();
        assertFalse(GameScreen.new_sound);
        // No left or right on the last row this time, so it stays on Back, toggle 1.
        Emu.press(Emu.UP, Emu.UP, Emu.LEFT, Emu.DOWN, Emu.DOWN);
        assertEquals(1, GameScreen.iMenuToggle);
        assertTrue(GameScreen.new_sound);
        Emu.press(Emu.FIRE);
        assertEquals(0, SibGameCanvas.nextState);
        // Back keeps the live flag and the saved byte as OK left them.
        assertFalse(SibGameCanvas.soundOn);
        assertEquals(0, savedFlags()[0]);
    }

    @Test
    public void toggleTheDebugMenuWithKeys1984WithinASecond() throws Exception {
        Emu.start();
        openOptions();
        // off the OK/Back row first, where any other key would leave the screen
        Emu.press(Emu.UP);
        // too slow: the sequence starts over
        Emu.press(49, 57);
        // 1.2 seconds is past the one-second window, so 8 and 4 arrive too late.
        Thread.sleep(1200);
        Emu.press(56, 52);
        assertFalse(SibGameCanvas.menuOpen);
        Emu.press(Emu.UP, 49, 57, 56, 52);
        assertTrue(SibGameCanvas.menuOpen);
        // five black flashes
        Emu.waitFor(() -> Emu.pixel(88, 104) == 0, 2000);
        // The flashes are over once iOptionBoum is 0; the image 28 colour then shows at (3, 3)
        // again.
        Emu.waitFor(() -> GameScreen.iOptionBoum == 0, 3000);
        Emu.frames(1);
        assertEquals(Emu.colorOf(28), Emu.pixel(3, 3));
        // The same sequence closes the menu.
        Emu.press(Emu.UP, 49, 57, 56, 52);
        assertFalse(SibGameCanvas.menuOpen);
    }
}
