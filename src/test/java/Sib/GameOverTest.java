package Sib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class GameOverTest {

    /**
     * Eight entries, highest first.
     */
    static final int[] SCORES = {5000, 2000, 900, 800, 700, 600, 500, 400};

    /**
     * A table saved by an earlier run: entry k is score SCORES[k], name "AAA", "BBB" and so on, level k and
     * difficulty k % 3; sound off, vibrate off.
     */
    static byte[] savedTable() {
        // Eight entries of 9 bytes fill bytes 0 to 71. Byte 72 is sound (left 0, off) and byte 73
        // is vibrate-off (1).
        byte[] record = new byte[74];
        for (int k = 0; k < 8; k++) {
            // Score little-endian in bytes 0 to 3, with only the low two set: 5000 is 0x1388,
            // giving 0x88 then 0x13. The name is in bytes 4 to 6, the level in 7, the difficulty
            // in 8.
            record[k * 9] = (byte) SCORES[k];
            record[k * 9 + 1] = (byte) (SCORES[k] >> 8);
            Arrays.fill(record, k * 9 + 4, k * 9 + 7, (byte) ('A' + k));
            record[k * 9 + 7] = (byte) k;
            record[k * 9 + 8] = (byte) (k % 3);
        }
        record[73] = 1;
        return record;
    }

    @Test
    public void aRankingScoreShiftsTheTableAndItsNameIsSavedAndReadBack() throws Exception {
        Emu.storedScores = savedTable();
        Emu.start();
        // the start read the saved table and options
        assertArrayEquals(SCORES, SibGameCanvas.rankScores);
        assertEquals("CCC", SibGameCanvas.rankNames[2]);
        // rankLevels holds the level byte and rankStages the difficulty: entry 4 has 4 % 3 = 1.
        assertEquals(7, SibGameCanvas.rankLevels[7]);
        assertEquals(1, SibGameCanvas.rankStages[4]);
        assertFalse(SibGameCanvas.soundOn);
        assertTrue(SibGameCanvas.vibrateOff);
        Emu.debugMenuOn();
        // The ship select, then the third ship.
        Emu.press(Emu.FIRE, Emu.DOWN, Emu.DOWN, Emu.FIRE);
        Emu.waitForStage(5);
        Emu.fast();
        // the first boss is worth over 1000 points, enough for the table; then no-death goes off again
        Emu.debug(55);
        Emu.debug(49);
        StageTest.check(0);
        StageTest.skip(1);
        BossTest.fight(10200, 1);
        StageTest.nextAfterSummary(2);
        Emu.debug(55);
        // the last boss shoots the ship down until no life is left
        Emu.debug(54);
        StageTest.check(9);
        StageTest.skip(10);
        final int score = SibGameCanvas.score;
        // Between 900 and 2000, so it ranks third.
        assertTrue(score > 900 && score < 2000);
        Emu.waitFor(() -> SibGameCanvas.gameState == 5 && SibGameCanvas.nextState == 8, 60000);
        // third place: the lower entries move down a place, the last one drops out; the new entry takes
        // the score, the stage and the difficulty, and starts from the old name
        assertEquals(2, GameScreen.newRank);
        assertArrayEquals(new int[] {5000, 2000, score, 900, 800, 700, 600, 500}, SibGameCanvas.rankScores);
        // GGG moves from index 6 to 7, and HHH drops out.
        assertEquals("GGG", SibGameCanvas.rankNames[7]);
        assertEquals(10, SibGameCanvas.rankLevels[2]);
        assertEquals(2, SibGameCanvas.rankStages[2]);
        assertEquals("CCC", new String(GameScreen.finalName));
        // up/down change the letter (A wraps to Z), left/right move, select goes on; after the third it is saved
        Emu.press(Emu.DOWN, Emu.DOWN, Emu.DOWN, Emu.RIGHT, Emu.UP, Emu.RIGHT, Emu.DOWN, Emu.LEFT, Emu.RIGHT);
        assertEquals("ZDB", new String(GameScreen.finalName));
        Emu.press(Emu.FIRE);
        assertEquals(4, SibGameCanvas.nextState);
        assertEquals("ZDB", SibGameCanvas.rankNames[2]);
        RecordStore store = RecordStore.openRecordStore("SibScores_", false);
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        // Entry 2 starts at byte 2 * 9 = 18: score in 18–19, name in 22–24, level in 25,
        // difficulty in 26. The old third entry, now fourth, has its name at 31.
        assertEquals(score, record[18] & 0xff | (record[19] & 0xff) << 8);
        assertEquals("ZDB", new String(record, 22, 3));
        assertEquals(10, record[25]);
        assertEquals(2, record[26]);
        assertEquals("CCC", new String(record, 31, 3));
        // the table shows the new entry blinking
        Emu.waitFor(() -> GameScreen.screenFrames > 82 && Emu.pixel(49, 80) == Emu.colorOf(12), 10000);
        Emu.waitFor(() -> Emu.pixel(49, 80) != Emu.colorOf(12), 1000);

        // as on a fresh start, with nothing in memory, loadScores reads the table back
        int[] scores = SibGameCanvas.rankScores.clone();
        // Cleared first, so equal tables after loadScores prove it read them from the store.
        Arrays.fill(SibGameCanvas.rankScores, 0);
        Arrays.fill(SibGameCanvas.rankNames, null);
        GameScreen.loadScores();
        assertArrayEquals(scores, SibGameCanvas.rankScores);
        assertEquals("ZDB", SibGameCanvas.rankNames[2]);
        assertEquals("FFF", SibGameCanvas.rankNames[6]);
    }
}
