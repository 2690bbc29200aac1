/*
 * Pauses and drives the in-game menu of one running game that all four tests share. The game is
 * started once in the class setup, and the tests run in name order. Each test ends where the next
 * one begins: the first two resume play, the third returns to the title and starts a new game, and
 * the fourth ends the MIDlet. The helper presses the right soft key, waits for the pause state and
 * checks that the menu and the frozen HUD are on screen.
 */
package Sib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Name order is required because the tests share one game, and pause4 ends the MIDlet, so it must
 * run last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseTest {

    @BeforeClass
    public static void play() throws Exception {
        Emu.start();
        Emu.newGame();
    }

    static void pause() throws Exception {
        Emu.press(Emu.SOFT_RIGHT);
        // The state change can lag the key press, so the helper polls for up to three seconds;
        // gameState 6 is the pause state that the later tests expect to stay in.
        Emu.waitFor(() -> SibGameCanvas.gameState == 6, 3000);
        Emu.frames(1);
        // the menu on its grid (image 31), the frozen HUD (image 34) around it
        assertEquals(Emu.colorOf(31), Emu.pixel(10, 26));
        assertEquals(Emu.colorOf(34), Emu.pixel(100, 2));
    }

    @Test
    public void pause1FreezesPlayAndResumesWhereItWas() throws Exception {
        Emu.frames(20);
        pause();
        // Both positions are saved so that the next ten frames can prove the scroll does not move
        // while paused.
        int event = SibGameCanvas.eventIndex;
        int scroll = SibGameCanvas.scrollAccum;
        Emu.frames(10);
        assertEquals(scroll, SibGameCanvas.scrollAccum);
        // the first item, resume, is highlighted (image 43)
        assertEquals(0, SibGameCanvas.menuItem);
        assertEquals(Emu.colorOf(43), Emu.pixel(80, 76));
        Emu.press(Emu.FIRE);
        assertEquals(1, SibGameCanvas.gameState);
        // After resuming, at most one event step and one scroll step of 16 may have passed before
        // these reads.
        assertTrue(SibGameCanvas.eventIndex - event <= 1 && SibGameCanvas.scrollAccum - scroll <= 16);
        Emu.frames(3);
        assertTrue(SibGameCanvas.scrollAccum > scroll);
    }

    @Test
    public void pause2SoundItemTogglesAndShowsOnOff() throws Exception {
        pause();
        Emu.press(Emu.DOWN);
        assertEquals(1, SibGameCanvas.menuItem);
        // "ON" ends at x 122, the wider "OFF" at 124
        assertTrue(SibGameCanvas.soundOn);
        // At x 123 the background still shows while the label reads ON; after the toggle the wider
        // OFF covers it in the highlight colour.
        assertEquals(Emu.colorOf(31), Emu.pixel(123, 88));
        Emu.press(Emu.FIRE);
        assertFalse(SibGameCanvas.soundOn);
        // Toggling sound leaves the game paused, so a second FIRE toggles it back.
        assertEquals(6, SibGameCanvas.gameState);
        Emu.frames(1);
        assertEquals(Emu.colorOf(43), Emu.pixel(123, 88));
        Emu.press(Emu.FIRE);
        assertTrue(SibGameCanvas.soundOn);
        // Up returns to resume, and play goes on, so the next test can pause again.
        Emu.press(Emu.UP, Emu.FIRE);
        assertEquals(1, SibGameCanvas.gameState);
    }

    @Test
    public void pause3BackToTheTitleAndASecondGame() throws Exception {
        pause();
        Emu.press(Emu.DOWN, Emu.DOWN, Emu.FIRE);
        // gameState 5 with nextState 0 is the same pair that StartTest finds on the title menu.
        assertEquals(5, SibGameCanvas.gameState);
        assertEquals(0, SibGameCanvas.nextState);
        MenuTest.waitForTitle();
        Emu.newGame();
        assertEquals(3, SibGameCanvas.lives);
        assertEquals(0, SibGameCanvas.score);
        Emu.frames(3);
        assertEquals("", SibGameCanvas.errorMessage);
    }

    @Test
    public void pause4QuitEndsTheMidlet() throws Exception {
        pause();
        // up from the first item wraps to the last one, quit
        Emu.press(Emu.UP);
        assertEquals(3, SibGameCanvas.menuItem);
        ExitTest.chooseAndWaitForTheEnd();
    }
}
