/*
 * Checks that '*' in play acts as a bomb key while the debug menu is off. Once the title-menu code
 * turns the debug menu on, '*' freezes play until a second key picks a debug action.
 */
package Sib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DebugMenuTest {

    @Test
    public void starThenAKeyInPlay() throws Exception {
        Emu.start();
        // off, '*' is a bomb
        Emu.newGame();
        Emu.press(Emu.STAR);
        assertEquals(0, SibGameCanvas.bombCount);
        Emu.press(Emu.SOFT_RIGHT);
        // debugMenuOn starts from the title menu, so soft-right, then down, down and fire on
        // screen 6 lead back there.
        Emu.waitFor(() -> SibGameCanvas.gameState == 6, 3000);
        Emu.press(Emu.DOWN, Emu.DOWN, Emu.FIRE);
        Emu.debugMenuOn();
        Emu.newGame();
        // '*' waits for the next key, play stops meanwhile
        Emu.press(Emu.STAR);
        int scroll = SibGameCanvas.scrollAccum;
        Emu.frames(3);
        assertEquals(scroll, SibGameCanvas.scrollAccum);
        Emu.press(Emu.HASH);
        assertEquals(1, SibGameCanvas.bombCount);
        assertEquals(1, SibGameCanvas.weaponLevel);
        Emu.debug(48);
        // Key code 48 raises the rate by one step, here from 15 to 20.
        assertEquals(20, SibGameCanvas.targetFps);
        Emu.debug(Emu.SOFT_RIGHT);
        assertEquals(4, SibGameCanvas.bombCount);
        Emu.debug(55);
        assertTrue(SibGameCanvas.noDeath);
        // the overlay draws each frame's time in red
        Emu.debug(Emu.SOFT_LEFT);
        assertTrue(SibGameCanvas.debugOverlay);
        // The overlay may need a frame to draw, so the 20 by 14 box is polled for pure red.
        Emu.waitFor(() -> {
            for (int x = 20; x < 40; x++) {
                for (int y = 50; y < 64; y++) {
                    if (Emu.pixel(x, y) == 0xff0000) {
                        return true;
                    }
                }
            }
            return false;
        }, 3000);
        // the jump to stage 7
        Emu.debug(53);
        Emu.waitForStage(7);
    }
}
