/*
 * Checks that an empty store gets the default table, both in memory and as one record. Then checks
 * that the title's fourth item shows that table.
 */
package Sib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class HighScoreTest {

    /**
     * The pairs follow the code, not the names: rankLevels goes with highScoreStages and
     * rankStages with highScoreRanks.
     */
    static void assertDefaultTable() {
        assertArrayEquals(SibGameCanvas.highScoreValues, SibGameCanvas.rankScores);
        assertArrayEquals(SibGameCanvas.highScoreStages, SibGameCanvas.rankLevels);
        assertArrayEquals(SibGameCanvas.highScoreRanks, SibGameCanvas.rankStages);
        assertArrayEquals(SibGameCanvas.highScoreInitials, SibGameCanvas.rankNames);
    }

    @Test
    public void anEmptyStoreGetsTheDefaultTableShownFromTheTitle() throws Exception {
        Emu.start();
        assertDefaultTable();
        RecordStore store = RecordStore.openRecordStore("SibScores_", false);
        assertEquals(1, store.getNumRecords());
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        // Eight 9-byte entries fill 72 bytes; the last two bytes hold the sound and vibrate
        // options.
        assertEquals(74, record.length);
        // the first entry: 4500 little-endian, "UAA", level 9, difficulty 0
        assertArrayEquals(new byte[] {(byte) 0x94, 0x11, 0, 0, 'U', 'A', 'A', 9, 0}, Arrays.copyOf(record, 9));

        MenuTest.waitForTitle();
        // Three steps right from the first item reach item 3, the high-score screen, nextState 4.
        Emu.press(Emu.RIGHT, Emu.RIGHT, Emu.RIGHT, Emu.FIRE);
        assertEquals(4, SibGameCanvas.nextState);
        // the title slides up; then each row shows the rank face (image 46) and the name in the small font
        Emu.waitFor(() -> GameScreen.screenFrames > 82, 10000);
        assertEquals(Emu.colorOf(59), Emu.pixel(88, 20));
        // Rows sit 20 pixels apart from y 38, so the seventh row's face is checked at y 158.
        for (int row = 0; row < 7; row++) {
            assertEquals(Emu.colorOf(46), Emu.pixel(20, 38 + 20 * row));
            assertEquals(Emu.colorOf(12), Emu.pixel(49, 40 + 20 * row));
        }
        Emu.press(Emu.FIRE);
        assertEquals(0, SibGameCanvas.nextState);
    }
}
