/*
 * Points the level path at a missing file and starts a game so the load fails. Then checks state 3
 * with an "ld: " message drawn in black on white.
 */
package Sib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ErrorScreenTest {

    @Test
    public void aFailedLoadShowsItsErrorScreen() throws Exception {
        Emu.start();
        MenuTest.waitForTitle();
        String path = SibGameCanvas.levelFilePath;
        SibGameCanvas.levelFilePath = "/no_such_level.dat";
        // The finally block restores the path even if the wait times out, so later tests in this
        // JVM still load levels.
        try {
            Emu.press(Emu.FIRE, Emu.FIRE);
            Emu.waitFor(() -> SibGameCanvas.gameState == 3, 5000);
        } finally {
            SibGameCanvas.levelFilePath = path;
        }
        assertTrue(SibGameCanvas.errorMessage.startsWith("ld: "));
        Emu.frames(2);
        // the message in black on white
        assertEquals(0xffffff, Emu.pixel(170, 200));
        boolean text = false;
        for (int x = 0; x < 100 && !text; x++) {
            for (int y = 24; y < 40 && !text; y++) {
                text = Emu.pixel(x, y) == 0;
            }
        }
        assertTrue(text);
    }
}
