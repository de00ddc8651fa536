package com.drarovel.pocketcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules a round rests on, on the state that Main's start leaves, with the game loop paused. */
@RunWith(RobolectricTestRunner.class)
public class ProgramRulesTest {
    private final Program program = new Program();

    @Before
    public void setUp() {
        Game.start();
        Var.paused = true;
        Arrays.fill(Var.entityType, (short) 999);
        Arrays.fill(Var.entityTimer, (short) 0);
        Var.gameState = 0;
        Var.running = true;
    }

    private static void put(int slot, int type, int x, int y, int width, int height) {
        Var.entityType[slot] = (short) type;
        Var.entityX[slot] = (short) x;
        Var.entityY[slot] = (short) y;
        Var.entityWidth[slot] = (short) width;
        Var.entityHeight[slot] = (short) height;
        Var.entityTimer[slot] = 125;
        Var.entityState[slot] = 3;
        Var.entityDirection[slot] = 3;
    }

    private static int count(int type) {
        int n = 0;
        for (short t : Var.entityType) if (t == type) n++;
        return n;
    }

    /** Lane 0, 1 or 2 for each spawn, and 7 for the aimed enemy's roll. */
    private static void rollLane(int lane) {
        Var.random = new Random() {
            @Override
            public int nextInt(int bound) { return (bound == 3) ? lane : 7; }
        };
    }

    @Test
    public void collisionFlagsTellTheOverlappedSides() {
        put(20, 14, 10, 0, 20, 20);
        put(21, 14, 25, 0, 20, 20);
        assertEquals(1, Program.collisionFlags((short) 20, (short) 21));
        assertEquals(2, Program.collisionFlags((short) 21, (short) 20));
        put(21, 14, 30, 0, 20, 20);
        assertEquals(0, Program.collisionFlags((short) 20, (short) 21));
        put(21, 14, 15, 5, 5, 5);
        assertEquals(15, Program.collisionFlags((short) 20, (short) 21));
        assertEquals(0, Program.collisionFlags((short) 21, (short) 20));
        Var.entityType[21] = 999;
        assertEquals(0, Program.collisionFlags((short) 20, (short) 21));
    }

    @Test
    public void canMoveIsBlockedOnlyTowardsAWallAndLeavesTheEntityInPlace() {
        put(7, 7, 0, 0, 100, 400);
        put(5, 5, 100, 100, 20, 20);
        assertFalse(Program.canMove((short) 5, (byte) 1));
        assertTrue(Program.canMove((short) 5, (byte) 2));
        assertTrue(Program.canMove((short) 5, (byte) 8));
        assertEquals(100, Var.entityX[5]);
        assertEquals(100, Var.entityY[5]);
        Var.entityType[5] = 999;
        assertFalse(Program.canMove((short) 5, (byte) 2));
    }

    @Test
    public void separateEntitiesPushesTheTargetOutOfOneSideOnly() {
        put(7, 7, 0, 0, 100, 400);
        put(5, 5, 90, 100, 20, 20);
        Program.separateEntities((short) 7, (short) 5);
        assertEquals(100, Var.entityX[5]);

        put(5, 5, 200, 300, 20, 40);
        put(20, 14, 200, 290, 20, 20);
        Program.separateEntities((short) 5, (short) 20);
        assertEquals(280, Var.entityY[20]);

        put(20, 14, 205, 310, 10, 10);
        Program.separateEntities((short) 5, (short) 20);
        assertEquals(205, Var.entityX[20]);
        assertEquals(310, Var.entityY[20]);
    }

    @Test
    public void spawnEntityPlacesOnTheFlaggedEdgesAndCapsBagsAtFour() {
        put(5, 5, 100, 200, 40, 80);
        assertFalse(program.spawnEntity((short) 5, (short) 12, (byte) 0, (short) 5));
        assertTrue(program.spawnEntity((short) 5, (short) 12, (byte) (1 | 4), (short) 5));
        assertEquals(12, Var.entityType[46]);
        assertEquals(100 - Var.entityWidth[46] / 2, Var.entityX[46]);
        assertEquals(200 - Var.entityHeight[46] / 2, Var.entityY[46]);
        assertTrue(program.spawnEntity((short) 5, (short) 12, (byte) (1 | 2 | 8), (short) 5));
        assertEquals(120 - Var.entityWidth[45] / 2, Var.entityX[45]);
        assertEquals(280 - Var.entityHeight[45] / 2, Var.entityY[45]);
        assertTrue(program.spawnEntity((short) 5, (short) 12, (byte) 2, (short) 5));
        assertEquals(140 - Var.entityWidth[44] / 2, Var.entityX[44]);
        assertTrue(program.spawnEntity((short) 5, (short) 12, (byte) 4, (short) 5));
        assertFalse(program.spawnEntity((short) 5, (short) 12, (byte) 4, (short) 5));
        assertEquals(4, count(12));
    }

    @Test
    public void spawnEnemiesPutsOneDropInALanePerSpawnGapAndSixAtMost() {
        rollLane(0);
        program.spawnEnemies();
        int coveredWall = (Var.areaWidth - 2 * Var.wallWidth) / 3 / 2;
        assertEquals(14, Var.entityType[12]);
        assertEquals(Var.areaTop - Var.spawnOffset, Var.entityY[12]);
        assertEquals(Var.wallWidth + coveredWall, Var.entityX[12] + Var.entityWidth[12] / 2, 1);

        program.spawnEnemies();
        assertEquals(1, count(14));
        Var.entityY[12] = (short) (Var.areaHeight * 2);
        rollLane(1);
        program.spawnEnemies();
        assertEquals(Var.areaCenterX, Var.entityX[13] + Var.entityWidth[13] / 2, 1);

        for (int slot = 12; slot < 18; slot++) put(slot, 14, 100, Var.areaHeight * 2, 10, 10);
        program.spawnEnemies();
        assertEquals(6, count(14));

        Arrays.fill(Var.entityType, (short) 999);
        Var.gameState = 1;
        program.spawnEnemies();
        assertEquals(0, count(14));
    }

    @Test
    public void aRefillComesOnLowEnergyAgainOnceTheLastPassedAndAnAimedEnemyPastOneHundredFiftyPoints() {
        rollLane(2);
        Var.entityEnergy[5] = 19;
        program.spawnEnemies();
        int coveredWall = (Var.areaWidth - 2 * Var.wallWidth) / 3 / 2;
        assertEquals(20, Var.entityType[12]);
        assertEquals(Var.areaWidth - Var.wallWidth - coveredWall, Var.entityX[12] + Var.entityWidth[12] / 2, 1);
        Var.entityY[12] = (short) (Var.areaHeight * 2);
        program.spawnEnemies();
        assertEquals(14, Var.entityType[13]);
        program.updateEntityPhysics((short) 12);
        assertEquals(999, Var.entityType[12]);
        Var.entityY[13] = Var.entityY[12];
        program.spawnEnemies();
        assertEquals(20, Var.entityType[12]);

        Arrays.fill(Var.entityType, (short) 999);
        Var.entityEnergy[5] = 20;
        Var.currentScore = 150;
        program.spawnEnemies();
        assertEquals(14, Var.entityType[12]);
        Var.entityType[12] = 999;
        Var.currentScore = 151;
        program.spawnEnemies();
        assertEquals(21, Var.entityType[12]);
    }

    @Test
    public void aDodgedDropScoresAHitOneCostsAndARefillAddsEnergy() {
        put(20, 14, 50, Var.areaHeight + 1, 10, 10);
        Var.currentScore = 5;
        Var.pointsSinceDodge = 6;
        program.updateEntityPhysics((short) 20);
        assertEquals(15f, Var.currentScore, 0f);
        assertEquals(0f, Var.pointsSinceDodge, 0f);
        assertEquals(999, Var.entityType[20]);

        put(5, 5, 100, 300, 20, 40);
        Var.entitySpeed[5] = 10;
        Var.speedFactor = 5;
        Var.scrollSpeed[0] = 50;
        put(20, 14, 100, 290, 20, 20);
        program.updateEntityPhysics((short) 20);
        assertEquals(125 - 31, Var.entityTimer[5]);
        assertEquals(50 - 12 * 50 / 125f, Var.scrollSpeed[0], 1e-4f);
        assertEquals(1, count(12));
        assertTrue(Var.entityY[20] + Var.entityHeight[20] <= 300);

        put(21, 20, 105, 290, 10, 20);
        Var.entityEnergy[5] = 10;
        Var.progressLevel = 0;
        program.updateEntityPhysics((short) 21);
        assertEquals(72, Var.entityEnergy[5]);
        assertEquals(1, Var.progressLevel);
        assertEquals(999, Var.entityType[21]);
    }

    @Test
    public void decreaseTimerExpiresEntitiesAndTheRoundWithThePlayer() {
        put(20, 14, 0, 0, 10, 10);
        Var.entityTimer[20] = 0;
        program.decreaseTimer((short) 20, (short) 5);
        assertEquals(14, Var.entityType[20]);
        Var.entityTimer[20] = 125;
        program.decreaseTimer((short) 20, (short) 124);
        assertEquals(14, Var.entityType[20]);
        program.decreaseTimer((short) 20, (short) 124);
        assertEquals(999, Var.entityType[20]);
        put(20, 14, 0, 0, 10, 10);
        program.decreaseTimer((short) 20, (short) -1);
        assertEquals(999, Var.entityType[20]);

        put(5, 5, 100, 200, 20, 40);
        Var.entityTimer[5] = 31;
        Var.gameState = 6;
        program.decreaseTimer((short) 5, (short) 31);
        assertEquals(31, Var.entityTimer[5]);
        Var.gameState = 0;
        program.decreaseTimer((short) 5, (short) 31);
        assertEquals(0, Var.entityTimer[5]);
        assertEquals(1, Var.gameState);
        assertEquals(3, count(12));
    }

    @Test
    public void theCarSpeedsUpToTopSpeedLosesEnergyPerLapAndStopsWithoutIt() {
        put(5, 5, 100, 200, 20, 40);
        Var.entitySpeed[5] = 10;
        Var.speedFactor = 5;
        Var.scrollSpeed[0] = 0;
        Var.scrollPosition[0] = Var.areaHeight;
        Var.entityEnergy[5] = 125;
        Var.currentScore = 0;
        program.updatePlayerCharge();
        assertEquals(0.4f, Var.scrollSpeed[0], 1e-5f);
        assertEquals(0.1f, Var.currentScore, 1e-5f);
        Var.scrollSpeed[0] = 49.9f;
        program.updatePlayerCharge();
        assertEquals(50f, Var.scrollSpeed[0], 0f);
        assertEquals(0, Var.speedMeter);

        Var.scrollPosition[0] = 10;
        program.updatePlayerCharge();
        assertEquals(Var.areaHeight - 50, Var.scrollPosition[0]);
        assertEquals(123, Var.entityEnergy[5]);

        Var.entityEnergy[5] = 0;
        Var.scrollSpeed[0] = 0.8f;
        program.updatePlayerCharge();
        assertEquals(0, Var.gameState);
        program.updatePlayerCharge();
        assertEquals(1, Var.gameState);
        assertEquals(0, count(12));
        float score = Var.currentScore;
        program.updatePlayerCharge();
        assertEquals(score, Var.currentScore, 0f);
    }

    @Test
    public void endRoundStopsTheCarAndScattersThreeBagsOnlyOnANormalEndingWithinTheCap() {
        put(5, 5, 100, 200, 20, 40);
        put(40, 12, 0, 0, 10, 10);
        put(41, 12, 0, 0, 10, 10);
        Var.scrollSpeed[0] = 30;
        program.endRound(true);
        assertEquals(4, count(12));
        assertEquals(0f, Var.scrollSpeed[0], 0f);
        assertEquals(125, Var.speedMeter);
        assertEquals(1, Var.gameState);

        Arrays.fill(Var.entityType, (short) 999);
        put(5, 5, 100, 200, 20, 40);
        program.endRound(false);
        assertEquals(0, count(12));
    }
}
