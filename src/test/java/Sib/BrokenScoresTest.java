package Sib;

import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class BrokenScoresTest {

    @Test
    public void aBrokenRecordFallsBackToTheDefaultTable() throws Exception {
        // a record too short for the table, left by an earlier run
        Emu.storedScores = new byte[] {1, 2, 3, 4, 'X', 'Y'};
        Emu.start();
        HighScoreTest.assertDefaultTable();
        // the broken store is deleted
        String[] stores = RecordStore.listRecordStores();
        assertFalse(stores != null && Arrays.asList(stores).contains("SibScores_"));
    }
}
