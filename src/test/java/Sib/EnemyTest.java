package Sib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EnemyTest {

    /**
     * As BossTest.find: the first live one in pool 0, or null.
     */
    static Actor find(int procType) {
        for (Actor enemy : SibGameCanvas.objectPools[0]) {
            if (!enemy.idle && enemy.procType == procType) {
                return enemy;
            }
        }
        return null;
    }

    @Test
    public void enemiesAreShotDownForScoreAndDrops() throws Exception {
        Emu.start();
        Emu.newGame();
        // three fliers come down at x 140: shot, each gives 10 points
        while (SibGameCanvas.kills < 3) {
            Emu.steer(140, true);
        }
        // Three kills at 10 points each.
        assertEquals(30, SibGameCanvas.score);
        // the scenery at x 120 always drops a weapon item when it is shot down
        while (find(600) == null) {
            Emu.steer(120, false);
        }
        while (find(600) != null) {
            Emu.steer(120, true);
        }
        // It adds 40 to the 30 from the fliers.
        assertEquals(70, SibGameCanvas.score);
        boolean weaponDropped = false;
        for (Actor item : SibGameCanvas.objectPools[1]) {
            // A weapon item (401) past x 100, near where it was shot.
            weaponDropped |= !item.idle && item.procType == 401 && item.speedX > 100;
        }
        assertTrue(weaponDropped);
        // the bomber fires fans of bombs; shot down it gives 100
        Actor bomber;
        while ((bomber = find(60100)) == null) {
            Emu.steer(80, false);
        }
        // Hold fire until pool 4 holds three, so the fan has been fired before the bomber dies.
        while (SibGameCanvas.poolCounts[4] < 3) {
            Emu.steer(bomber.speedX, false);
        }
        int kills = SibGameCanvas.kills;
        // Medal points are taken out on both sides. For example, 270 with one medal counts as 170;
        // after the kill, 470 with two medals must equal 170 + 100.
        int score = SibGameCanvas.score - 100 * SibGameCanvas.medalCount;
        while (!bomber.idle && bomber.procType == 60100) {
            Emu.steer(bomber.speedX, true);
        }
        assertEquals(kills + 1, SibGameCanvas.kills);
        // medals picked up on the way give 100 each
        assertEquals(score + 100, SibGameCanvas.score - 100 * SibGameCanvas.medalCount);
    }
}
