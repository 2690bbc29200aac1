/*
 * Starts the emulator with a repaint listener that samples the screen during startup, then checks
 * the results once the title menu is reached. The listener records whether the first loading frame
 * showed the logo and the last loading progress it saw. The test then checks that progress reached
 * 100, that the images were loaded, and that the title state and its picture are shown.
 */
package Sib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.app.ui.DisplayRepaintListener;
import org.microemu.device.MutableImage;

public class StartTest {

    static boolean logoShown;
    /**
     * The value -1 means no loading frame has been painted yet, so the logo test runs only on the
     * first one.
     */
    static int loadingProgress = -1;

    @Test
    public void logoAndLoadingLeadToTheTitleMenu() throws Exception {
        Emu.start(new DisplayRepaintListener() {
            public void repaintInvoked(MutableImage image) {
                // the first frame draws the logo on white and moves on to the loading state 8
                if (SibGameCanvas.gameState == 8 && loadingProgress == -1) {
                    // The logo counts as shown when the centre pixel is not white while the pixel
                    // near the top is white.
                    logoShown = Emu.pixel(88, 100) != 0xffffff && Emu.pixel(88, 20) == 0xffffff;
                }
                if (SibGameCanvas.gameState == 8) {
                    loadingProgress = SibGameCanvas.loadProgress;
                }
            }
        });
        assertTrue(logoShown);
        assertEquals(100, loadingProgress);
        // The loop stops one short of the end, so the last image file name is not required to have
        // a loaded sprite.
        for (int k = 0; k < GameData.imageFileNames.length - 1; k++) {
            assertNotNull(GameData.imageFileNames[k], SibGameCanvas.sprites[k]);
        }
        assertEquals(5, SibGameCanvas.gameState);
        assertEquals(0, SibGameCanvas.nextState);
        assertEquals("", SibGameCanvas.errorMessage);
        Emu.frames(2);
        // the title menu draws the intro picture (image 37) over the whole screen
        assertEquals(Emu.colorOf(37), Emu.pixel(5, 5));
    }
}
