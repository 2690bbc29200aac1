package Sib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Each boss is flown at and shot (the last one bombed too) until it dies; then the ending. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BossTest {

    /**
     * The part aimed at last; target keeps it across calls while it belongs to the boss and lives.
     * It is static, so it carries over from one test to the next.
     */
    static Actor part;

    /**
     * Runs once for the class: the tests share one game and, in name order, each starts where the
     * one before stopped.
     */
    @BeforeClass
    public static void startWithoutDeath() throws Exception {
        Emu.start();
        Emu.debugMenuOn();
        Emu.newGame();
        Emu.fast();
        // the debug menu's no-death: hits still explode the ship, but no life is lost
        Emu.debug(55);
    }

    /**
     * The first live actor of pool 0 with that procType, or null when there is none.
     */
    static Actor find(int procType) {
        for (Actor enemy : SibGameCanvas.objectPools[0]) {
            if (!enemy.idle && enemy.procType == procType) {
                return enemy;
            }
        }
        return null;
    }

    /** What to fly under: the boss once it can be hit, else a part that is firing (so open), else the last one. */
    static Actor target(Actor boss) {
        if (boss.moving || boss.lastX == 0) {
            return boss;
        }
        // A part that is moving with frameCount above 0 wins at once and becomes the remembered
        // one.
        for (int k = 0; k < boss.childCount; k++) {
            if (boss.children[k].frameCount > 0 && boss.children[k].moving) {
                return part = boss.children[k];
            }
        }
        // Otherwise the remembered part stays while it is still this boss's and alive. Failing
        // that, the loop stops at the first live child, or ends on the last child when none is
        // live. With no children, part is left as it was.
        if (part == null || part.parent != boss || part.frameCount <= 0) {
            for (int k = 0; k < boss.childCount && (part == null || part.parent != boss || part.frameCount <= 0); k++) {
                part = boss.children[k];
            }
        }
        return part;
    }

    /** Fights the boss of the stage to its death, then checks the fly-out into the stage-clear summary. */
    static void fight(int procType, int stage) throws Exception {
        Emu.waitForStage(stage);
        Actor boss;
        // Fly at x 80, firing, until the boss is on the field.
        while ((boss = find(procType)) == null) {
            Emu.steer(80, true);
        }
        Actor ship = SibGameCanvas.player;
        // The fight ends when the ship's mode turns 2 or 3.
        while (ship.mode != 3 && ship.mode != 2) {
            // a boss can't be hit while parts are left, but for the last one, which opens in its laser phase
            if (procType != 50200 && boss.lastX > 0) {
                assertFalse(boss.moving);
                assertEquals(40, boss.frameCount);
            }
            Actor target = target(boss);
            // speedX is read as the horizontal position, as steer does for the ship.
            int x = target.speedX;
            if (target == boss && procType == 50200) {
                // beside the laser, still under the boss's edge
                x = 96;
                // Bomb only in mode 2, while the boss moves and no bomb is under way; with none
                // left, the debug menu first restocks them.
                if (boss.mode == 2 && boss.moving && SibGameCanvas.bombTimer == 0) {
                    if (SibGameCanvas.bombCount == 0) {
                        Emu.debug(Emu.SOFT_RIGHT);
                    }
                    Emu.press(Emu.SOFT_LEFT);
                }
            }
            Emu.steer(x, true);
        }
        assertTrue(boss.frameCount <= 0);
        // the boss explodes and is removed, and the ship flies out
        final Actor dead = boss;
        Emu.waitFor(() -> SibGameCanvas.player.mode == 2 && dead.idle, 10000);
        Emu.waitFor(() -> SibGameCanvas.gameState == 5 && SibGameCanvas.nextState == 7, 10000);
        // A cleared boss stage moves stageIndex one past it.
        assertEquals(stage + 1, SibGameCanvas.stageIndex);
    }

    @Test
    public void boss1GunnerOpensWhenItsThreeTurretsAreDown() throws Exception {
        Emu.debug(49);
        StageTest.check(0);
        StageTest.skip(1);
        fight(10200, 1);
    }

    @Test
    public void boss2WithTenTurretsAndTwoCores() throws Exception {
        StageTest.nextAfterSummary(2);
        StageTest.skip(3);
        fight(20200, 3);
    }

    @Test
    public void boss3WithSevenTurrets() throws Exception {
        StageTest.nextAfterSummary(4);
        Emu.debug(56);
        StageTest.nextAfterSummary(6);
        fight(30200, 6);
    }

    @Test
    public void boss4BomberThroughItsMissileGunAndLaserPhases() throws Exception {
        StageTest.nextAfterSummary(7);
        StageTest.skip(8);
        fight(40200, 8);
    }

    @Test
    public void boss5GunnerOnlyHitInItsLaserPhase() throws Exception {
        StageTest.nextAfterSummary(9);
        StageTest.skip(10);
        // Only the laser phase leaves this boss open, so the fight starts once the beam shows.
        Emu.waitFor(() -> find(50200) != null, 20000);
        final Actor boss = find(50200);
        // the laser beam is drawn in red below the boss
        Emu.waitFor(() -> boss.mode == 2 && boss.ammo < 0 && (Emu.pixel(88, 100) & 0x00ffff) == 0
                && Emu.pixel(88, 100) >= 0x370000, 20000);
        fight(50200, 10);
    }

    @Test
    public void endingScrollsThenTheGameOverFlow() throws Exception {
        // after the last stage's summary a key shows the ending instead of a stage
        Emu.press(Emu.FIRE);
        assertEquals(9, SibGameCanvas.nextState);
        // the text can't be skipped in its first lines
        Emu.press(Emu.FIRE);
        assertEquals(9, SibGameCanvas.nextState);
        assertEquals(0, Emu.pixel(88, 200) & 0xffffff);
        Emu.waitFor(() -> GameScreen.iYVictory > 20, 10000);
        int line = GameScreen.iScanVic;
        assertTrue(line > 0);
        // a key now goes to the game-over flow, with its fade already over: the high-score check
        Emu.press(Emu.FIRE);
        Emu.waitFor(() -> SibGameCanvas.gameState == 5, 3000);
        assertEquals(10, SibGameCanvas.stageIndex);
        assertTrue(SibGameCanvas.nextState == 8 || SibGameCanvas.nextState == 4);
    }
}
