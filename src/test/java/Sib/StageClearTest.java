package Sib;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StageClearTest {

    @Test
    public void summaryAfterTheFlyOutLeadsToTheNextStage() throws Exception {
        Emu.start();
        Emu.debugMenuOn();
        Emu.newGame();
        Emu.fast();
        ItemTest.pickUp(501);
        // event 999 at the end of stage 5 flies the ship out into the summary
        Emu.waitFor(() -> SibGameCanvas.player.mode == 2, 30000);
        // State 5 with next state 7 is the stage-clear summary.
        Emu.waitFor(() -> SibGameCanvas.gameState == 5 && SibGameCanvas.nextState == 7, 10000);
        Emu.frames(2);
        // the medal feeds the rank
        assertEquals(1, SibGameCanvas.medalTotal);
        // medalTotal and medalCount both count the one medal of this stage.
        assertEquals(1, SibGameCanvas.medalCount);
        // the lines are drawn in the small font (image 12) on the tiled background, with one medal icon
        assertEquals(Emu.colorOf(12), Emu.pixel(66, 20));
        assertEquals(Emu.colorOf(28), Emu.pixel(3, 3));
        assertEquals(Emu.colorOf(17), Emu.pixel(20, 135));
        int score = SibGameCanvas.score;
        Emu.press(Emu.FIRE);
        Emu.waitForStage(6);
        // Leaving the summary adds no score, and the next stage starts with its medal count at 0.
        assertEquals(score, SibGameCanvas.score);
        assertEquals(0, SibGameCanvas.medalCount);
    }
}
