/*
 * Plays one game through every stage from 0 to 10, jumping with the debug menu's keys or flying
 * out through the stage-clear summary. After each load, check asserts that there is no error
 * message, that the scroll speed is 8, that the first power-up charge is 3, and that the terrain
 * pixel has the colour of the stage's sheet image.
 */
package Sib;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StageTest {

    static void check(int stage) throws Exception {
        Emu.waitForStage(stage);
        Emu.frames(1);
        assertEquals("", SibGameCanvas.errorMessage);
        assertEquals(8, SibGameCanvas.scrollSpeed);
        assertEquals(3, SibGameCanvas.powerupCharges[0]);
        // Stages above 8 expect image 1; otherwise the sheet is found in two steps, for example
        // stage 5 reads stageImageIds[stageRowOf[5]].
        int sheet = stage > 8 ? 1 : SibGameCanvas.stageImageIds[SibGameCanvas.stageRowOf[stage]];
        assertEquals("stage " + stage, Emu.colorOf(sheet), Emu.pixel(9, 25));
    }

    /** Waits for the stage-clear summary, where a key loads the next stage. */
    static void nextAfterSummary(int next) throws Exception {
        Emu.waitFor(() -> SibGameCanvas.nextState == 7, 10000);
        Emu.press(Emu.FIRE);
        check(next);
    }

    /** Flies the ship out by the debug menu's skip, then the summary to the next stage. */
    static void skip(int next) throws Exception {
        Emu.debug(57);
        nextAfterSummary(next);
    }

    @Test
    public void everyStageLoadsWhereTheGameReachesIt() throws Exception {
        Emu.start();
        Emu.debugMenuOn();
        Emu.newGame();
        check(5);
        // Each digit key jumps straight to a stage, as the following checks show: 49 to 0, 50 to
        // 2, 51 to 4, 52 to 5, 53 to 7, 54 to 9.
        Emu.debug(49);
        check(0);
        skip(1);
        Emu.debug(50);
        check(2);
        skip(3);
        Emu.debug(51);
        check(4);
        Emu.debug(52);
        check(5);
        // Key 56 does not load a stage directly; it goes through the summary, and FIRE then loads
        // stage 6.
        Emu.debug(56);
        nextAfterSummary(6);
        Emu.debug(53);
        check(7);
        skip(8);
        Emu.debug(54);
        check(9);
        skip(10);
    }
}
