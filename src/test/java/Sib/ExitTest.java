package Sib;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    /** Chooses the highlighted item and waits until the host has dropped the destroyed MIDlet. */
    static void chooseAndWaitForTheEnd() throws Exception {
        // Only down: the press destroys the MIDlet, so no release is sent.
        Emu.down(Emu.FIRE);
        Emu.waitFor(() -> MIDletBridge.getMIDletContext(Emu.midlet) == null, 5000);
        // gameState stays 2 after the end.
        assertEquals(2, SibGameCanvas.gameState);
    }

    @Test
    public void exitItemDestroysTheMidlet() throws Exception {
        Emu.start();
        // left from the first item wraps to the last one, exit
        Emu.press(Emu.LEFT);
        chooseAndWaitForTheEnd();
    }
}
