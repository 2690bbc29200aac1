/*
 * Drives the emulator from the first screen through two menu choices into stage 5, then checks the
 * new game's starting values and two pixels of the first frames drawn.
 */
package Sib;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NewGameTest {

    @Test
    public void shipSelectStartsStageFiveWithTheHud() throws Exception {
        Emu.start();
        Emu.press(Emu.FIRE);
        assertEquals(1, SibGameCanvas.nextState);
        // This key path picks the entry that the following assertion reads back as difficulty 1.
        Emu.press(Emu.DOWN, Emu.DOWN, Emu.UP, Emu.FIRE);
        Emu.waitForStage(5);
        assertEquals(1, SibGameCanvas.difficulty);
        assertEquals(3, SibGameCanvas.lives);
        assertEquals(1, SibGameCanvas.bombCount);
        assertEquals(0, SibGameCanvas.score);
        assertEquals("", SibGameCanvas.errorMessage);
        // Two frames let the loaded stage be painted before any pixel is read.
        Emu.frames(2);
        // the HUD frame (image 34) and the terrain of grid group 2 (sheet image 51)
        assertEquals(Emu.colorOf(34), Emu.pixel(100, 2));
        assertEquals(Emu.colorOf(51), Emu.pixel(9, 25));
    }
}
