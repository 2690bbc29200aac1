package Sib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LifeTest {

    @Test
    public void hitsExplodeTheShipUntilNoLifeIsLeftThenTheTable() throws Exception {
        Emu.start();
        Emu.debugMenuOn();
        // the third ship: hard, each life takes two hits
        Emu.press(Emu.FIRE, Emu.DOWN, Emu.DOWN, Emu.FIRE);
        Emu.waitForStage(5);
        Emu.fast();
        Emu.debug(54);
        Emu.waitForStage(9);
        StageTest.skip(10);
        final Actor ship = SibGameCanvas.player;
        // the last boss's guns hit the ship where it stands; past the limit it explodes and rises back in
        for (int life = 3; life > 0; life--) {
            final int lives = life;
            Emu.waitFor(() -> ship.mode == 4, 30000);
            assertTrue(ship.lastX > SibGameCanvas.powerupCharges[2]);
            Emu.waitFor(() -> ship.mode == 5, 5000);
            assertEquals(lives - 1, SibGameCanvas.lives);
            // from below the field
            assertTrue(ship.speedY > 144);
            Emu.waitFor(() -> ship.mode == 1, 5000);
            // The hit count lastX is back to 0 for the new life.
            assertEquals(0, ship.lastX);
        }
        // with no life left the next explosion starts the game-over fade: a white square from the centre
        Emu.waitFor(() -> SibGameCanvas.gameState == 7, 30000);
        // The explosion with no life left takes lives to -1.
        assertEquals(-1, SibGameCanvas.lives);
        // The centre is white while 14 pixels lower still shows image 59: the square is still
        // growing.
        Emu.waitFor(() -> Emu.pixel(88, 90) == 0xffffff && Emu.pixel(88, 104) == Emu.colorOf(59), 3000);
        // a score of 0 does not rank: straight to the table, which is left as it was
        Emu.waitFor(() -> SibGameCanvas.gameState == 5, 5000);
        assertEquals(4, SibGameCanvas.nextState);
        assertEquals(-1, GameScreen.newRank);
        // Ranks and names stay the defaults.
        HighScoreTest.assertDefaultTable();
    }
}
