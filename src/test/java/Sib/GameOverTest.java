package Sib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class GameOverTest {

    @Test
    public void aRankingScoreGetsANameThatIsSavedAndReadBack() throws Exception {
        Emu.start();
        Emu.debugMenuOn();
        Emu.press(Emu.FIRE, Emu.DOWN, Emu.DOWN, Emu.FIRE);
        Emu.waitForStage(5);
        Emu.fast();
        // the first boss is worth over 1000 points, enough for the table; then no-death goes off again
        Emu.debug(55);
        Emu.debug(49);
        StageTest.check(0);
        StageTest.skip(1);
        BossTest.fight(10200, 1);
        Emu.press(Emu.FIRE);
        StageTest.check(2);
        Emu.debug(55);
        // the last boss shoots the ship down until no life is left
        Emu.debug(54);
        StageTest.check(9);
        StageTest.skip(10);
        final int score = SibGameCanvas.scoreBonus;
        assertTrue(score > 1000 && score < 1500);
        Emu.waitFor(new Emu.Cond() {
            public boolean ok() {
                return SibGameCanvas.gameState == 5 && SibGameCanvas.nextState == 8;
            }
        }, 60000);
        // eighth place: the entry takes the score, the stage and the difficulty, and starts from the old name
        assertEquals(7, GameScreen.winbests);
        assertEquals(score, SibGameCanvas.rankScores[7]);
        assertEquals(1500, SibGameCanvas.rankScores[6]);
        assertEquals(10, SibGameCanvas.rankLevels[7]);
        assertEquals(2, SibGameCanvas.rankStages[7]);
        assertEquals("UAA", new String(GameScreen.finalName));
        // up/down change the letter (A wraps to Z), left/right move, select goes on; after the third it is saved
        Emu.press(Emu.UP, Emu.RIGHT, Emu.DOWN, Emu.RIGHT, Emu.UP, Emu.LEFT, Emu.RIGHT);
        assertEquals("VZB", new String(GameScreen.finalName));
        Emu.press(Emu.FIRE);
        assertEquals(4, SibGameCanvas.nextState);
        assertEquals("VZB", SibGameCanvas.rankNames[7]);
        RecordStore store = RecordStore.openRecordStore("SibScores_", false);
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        assertEquals(score, record[63] & 0xff | (record[64] & 0xff) << 8);
        assertEquals("VZB", new String(record, 67, 3));
        assertEquals(10, record[70]);
        assertEquals(2, record[71]);
        // the table shows the new entry blinking
        Emu.waitFor(new Emu.Cond() {
            public boolean ok() {
                return GameScreen.lifeCount > 82 && Emu.pixel(49, 180) == Emu.colorOf(12);
            }
        }, 10000);
        Emu.waitFor(new Emu.Cond() {
            public boolean ok() {
                return Emu.pixel(49, 180) != Emu.colorOf(12);
            }
        }, 1000);

        // as on a fresh start, with nothing in memory, loadScores reads the table back
        int[] scores = SibGameCanvas.rankScores.clone();
        Arrays.fill(SibGameCanvas.rankScores, 0);
        Arrays.fill(SibGameCanvas.rankNames, null);
        GameScreen.loadScores();
        assertArrayEquals(scores, SibGameCanvas.rankScores);
        assertEquals("VZB", SibGameCanvas.rankNames[7]);
        assertEquals("TAZ", SibGameCanvas.rankNames[6]);
    }
}
