package Sib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BriefingTest {

    /**
     * Waits for the page, then one more frame so it is drawn before the pixels are read.
     */
    static void waitForPage(final int line) throws Exception {
        Emu.waitFor(() -> SibGameCanvas.briefingLine == line, 10000);
        Emu.frames(1);
        // the pilot's face (image 46) and the lines in the small font (image 12)
        assertEquals(Emu.colorOf(46), Emu.pixel(15, 70));
        assertEquals(Emu.colorOf(12), Emu.pixel(45, 67));
    }

    @Test
    public void bannerAndBriefingPagesShowAndGo() throws Exception {
        Emu.start();
        Emu.debugMenuOn();
        Emu.newGame();
        // event 201 at the start of stage 5 shows the "level" banner (image 59), the next 201 hides it
        Emu.waitFor(() -> SibGameCanvas.bannerShown && Emu.pixel(55, 90) == Emu.colorOf(59), 3000);
        Emu.waitFor(() -> !SibGameCanvas.bannerShown, 10000);
        Emu.frames(1);
        // Once hidden, the banner's spot shows image 51's colour again.
        assertEquals(Emu.colorOf(51), Emu.pixel(55, 90));

        // stage 4: its first event 200 pages its five briefing lines two at a time, the last 200 ends it
        Emu.debug(51);
        Emu.waitForStage(4);
        waitForPage(2);
        assertTrue(SibGameCanvas.briefingShown);
        waitForPage(4);
        waitForPage(6);
        Emu.waitFor(() -> !SibGameCanvas.briefingShown, 10000);
        Emu.frames(1);
        assertEquals(Emu.colorOf(51), Emu.pixel(15, 70));
    }
}
