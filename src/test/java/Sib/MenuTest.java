package Sib;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MenuTest {

    /**
     * The title at rest with no blur, then a frame so it is drawn.
     */
    static void waitForTitle() throws Exception {
        Emu.waitFor(() -> SibGameCanvas.gameState == 5 && SibGameCanvas.nextState == 0 && GameScreen.transitionTimer < 0
                && SibGameCanvas.blurTimer == 0, 5000);
        Emu.frames(1);
    }

    /** From the title menu: steps right to the item, opens it, checks the screen it shows, and a key goes back. */
    static void open(int item, int screen, int image, int x, int y) throws Exception {
        // Steps count from the first item. After each return here the title is back on it, as the
        // next call and the credits steps assume.
        for (int k = 0; k < item; k++) {
            Emu.press(Emu.RIGHT);
        }
        Emu.press(Emu.FIRE);
        assertEquals(screen, SibGameCanvas.nextState);
        Emu.frames(2);
        assertEquals(Emu.colorOf(image), Emu.pixel(x, y));
        Emu.press(Emu.FIRE);
        assertEquals(0, SibGameCanvas.nextState);
        waitForTitle();
    }

    @Test
    public void titleItemsWrapAndOpenTheirScreens() throws Exception {
        Emu.start();
        waitForTitle();
        // right steps through the six items and wraps; a step shows the blur (image 16), then the label (image 42)
        for (int k = 1; k <= 6; k++) {
            Emu.press(Emu.RIGHT);
            // The sixth step wraps to item 0.
            assertEquals(k % 6, SibGameCanvas.menuItem);
            Emu.frames(1);
            assertEquals(Emu.colorOf(16), Emu.pixel(88, 175));
        }
        waitForTitle();
        assertEquals(Emu.colorOf(42), Emu.pixel(88, 175));
        // Left from item 0 wraps to 5; right brings it back to 0.
        Emu.press(Emu.LEFT);
        assertEquals(5, SibGameCanvas.menuItem);
        Emu.press(Emu.RIGHT);
        waitForTitle();
        // help shows the controls picture (image 25)
        open(2, 10, 25, 88, 100);
        // the high scores are drawn on the tiled background (image 28)
        open(3, 4, 28, 3, 3);
        // the credits scroll over the tiled background
        for (int k = 0; k < 4; k++) {
            Emu.press(Emu.RIGHT);
        }
        Emu.press(Emu.FIRE);
        assertEquals(3, SibGameCanvas.nextState);
        // The scroll has moved past 60 before the key.
        Emu.waitFor(() -> GameScreen.creditsScroll > 60, 20000);
        Emu.press(Emu.FIRE);
        assertEquals(0, SibGameCanvas.nextState);
        waitForTitle();
        // the first item is the ship select (its top frame is image 49)
        Emu.press(Emu.FIRE);
        assertEquals(1, SibGameCanvas.nextState);
        Emu.frames(2);
        assertEquals(Emu.colorOf(49), Emu.pixel(3, 3));
    }
}
