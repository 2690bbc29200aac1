package Sib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ShipTest {

    @Test
    public void movesFiresChargesTheBeamAndBombs() throws Exception {
        Emu.start();
        Emu.newGame();
        // speedX and speedY are read as the ship's position: the beam is looked for at x 8 +
        // speedX.
        final Actor ship = SibGameCanvas.player;
        // the move is smoothed: the first frame goes 2 pixels, later frames more, up to the field's edge
        Emu.down(Emu.RIGHT);
        Emu.frames(1);
        assertTrue("" + ship.speedX, ship.speedX > 80 && ship.speedX < 100);
        Emu.waitFor(() -> ship.speedX == 148, 5000);
        Emu.frames(3);
        // 148 is the right-most value; three more frames keep it there.
        assertEquals(148, ship.speedX);
        Emu.up(Emu.RIGHT);
        // the digit keys steer too: 4 left, 2 up
        Emu.down(52);
        Emu.down(50);
        Emu.frames(4);
        Emu.up(50);
        Emu.up(52);
        // Both values drop below their limits, so left and up moved the ship.
        assertTrue(ship.speedX < 148 && ship.speedY < 144);
        Emu.frames(4);

        // a tap fires the weapon level's volley: two shots at level 0
        assertEquals(0, SibGameCanvas.poolCounts[5]);
        Emu.press(Emu.FIRE);
        Emu.waitFor(() -> SibGameCanvas.poolCounts[5] > 0, 2000);
        assertEquals(2, SibGameCanvas.poolCounts[5]);

        // holding fire charges the beam and draws its gauge; the next press fires the beam
        Emu.down(Emu.FIRE);
        // The gauge counts as drawn once (12, 175) is yellow.
        Emu.waitFor(() -> SibGameCanvas.stepCounter > 6 && Emu.pixel(12, 175) == 0xffff00, 3000);
        Emu.up(Emu.FIRE);
        Emu.down(Emu.FIRE);
        Emu.waitFor(() -> SibGameCanvas.chargeLevel > 6, 2000);
        // A white pixel at row 30 above the ship shows the beam.
        Emu.waitFor(() -> Emu.pixel(8 + ship.speedX, 30) == 0xffffff, 2000);
        Emu.up(Emu.FIRE);

        // a bomb (left soft) shakes the screen, hurts the enemies and takes the bomb from the HUD
        Emu.waitFor(() -> {
            for (Actor enemy : SibGameCanvas.objectPools[0]) {
                if (!enemy.idle && enemy.moving && enemy.speedY > 0 && enemy.frameCount == 2) {
                    return true;
                }
            }
            return false;
        }, 10000);
        // The HUD shows the bomb icon (image 45) until the one bomb is used.
        assertEquals(Emu.colorOf(45), Emu.pixel(160, 195));
        int kills = SibGameCanvas.kills;
        Emu.press(Emu.SOFT_LEFT);
        assertEquals(0, SibGameCanvas.bombCount);
        assertTrue(SibGameCanvas.bombTimer > 0);
        Emu.frames(3);
        assertTrue(SibGameCanvas.kills > kills);
        assertEquals(Emu.colorOf(34), Emu.pixel(160, 195));
        // with no bomb left, the key does nothing
        Emu.waitFor(() -> SibGameCanvas.bombTimer == 0, 3000);
        Emu.press(Emu.HASH);
        // bombTimer staying 0 shows no bomb started.
        assertEquals(0, SibGameCanvas.bombTimer);
    }
}
