package Sib;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ItemTest {

    static Actor falling(int type) {
        for (Actor item : SibGameCanvas.objectPools[1]) {
            // lastX is 0 while the item is still falling; pickUp expects it at 1 once taken.
            if (!item.idle && item.procType == type && item.lastX == 0) {
                return item;
            }
        }
        return null;
    }

    /** Waits for the item of the type, then flies under it until it is picked up. */
    static void pickUp(int type) throws Exception {
        Actor item;
        while ((item = falling(type)) == null) {
            Emu.frames(1);
        }
        // Stops once the item goes idle or lastX changes; only a change to 1 counts as picked up.
        while (!item.idle && item.lastX == 0) {
            Emu.steer(item.speedX, false);
        }
        assertEquals(1, item.lastX);
    }

    @Test
    public void eachItemIsPickedUpWithItsEffect() throws Exception {
        Emu.start();
        Emu.newGame();
        pickUp(401);
        assertEquals(1, SibGameCanvas.weaponLevel);

        // the life flies to its HUD counter, then counts
        pickUp(101);
        // The life counts toward 4 only after its flight to the HUD.
        Emu.waitFor(() -> SibGameCanvas.lives == 4, 3000);
        Emu.frames(2);
        assertEquals(Emu.colorOf(44), Emu.pixel(125, 10));

        // the two wingmen fly in, fire with the ship, then leave
        pickUp(301);
        // Two wingmen in pool 2.
        assertEquals(2, SibGameCanvas.poolCounts[2]);
        Emu.waitFor(() -> SibGameCanvas.objectPools[2][0].mode == 1 && SibGameCanvas.objectPools[2][1].mode == 1, 5000);
        Emu.press(Emu.FIRE);
        // With the wingmen firing too, one fire press fills pool 5 to at least six.
        Emu.waitFor(() -> SibGameCanvas.poolCounts[5] >= 6, 2000);

        pickUp(201);
        Emu.waitFor(() -> SibGameCanvas.bombCount == 2, 3000);
        Emu.frames(2);
        assertEquals(Emu.colorOf(45), Emu.pixel(148, 195));

        int score = SibGameCanvas.score;
        pickUp(501);
        assertEquals(score + 100, SibGameCanvas.score);
        assertEquals(1, SibGameCanvas.medalCount);
        // The wingmen leave: pool 2 empties within 10 s.
        Emu.waitFor(() -> SibGameCanvas.poolCounts[2] == 0, 10000);
    }
}
