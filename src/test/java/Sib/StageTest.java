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
        int sheet = stage > 8 ? 1 : SibGameCanvas.stageImageIds[SibGameCanvas.stageRowOf[stage]];
        assertEquals("stage " + stage, Emu.colorOf(sheet), Emu.pixel(9, 25));
    }

    /** Flies the ship out by the debug menu's skip and takes the stage-clear summary to the next stage. */
    static void skip(int next) throws Exception {
        Emu.debug(57);
        Emu.waitFor(new Emu.Cond() {
            public boolean ok() {
                return SibGameCanvas.nextState == 7;
            }
        }, 10000);
        Emu.press(Emu.FIRE);
        check(next);
    }

    @Test
    public void everyStageLoadsWhereTheGameReachesIt() throws Exception {
        Emu.start();
        Emu.debugMenuOn();
        Emu.newGame();
        check(5);
        Emu.debug(49);
        check(0);
        skip(1);
        Emu.debug(50);
        check(2);
        skip(3);
        Emu.debug(51);
        check(4);
        Emu.debug(56);
        Emu.waitFor(new Emu.Cond() {
            public boolean ok() {
                return SibGameCanvas.nextState == 7;
            }
        }, 10000);
        Emu.press(Emu.FIRE);
        check(6);
        Emu.debug(53);
        check(7);
        skip(8);
        Emu.debug(54);
        check(9);
        skip(10);
    }
}
