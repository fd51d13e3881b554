/*
 * Stops the game loop once for the class, then resets a stage-one fight of 兔 against 虎 before each
 * test and calls the canvas's own rule methods one at a time. The results are read from the
 * fighters' state slots: 0 is x, 2 is the action, 7 marks a super, 11 is health, 12 is power, 24
 * is the round result and 25 counts wins.
 */
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

// The rules the jobs rest on, called one at a time on the game's own methods, with the game
// loop stopped so nothing else moves the fighters.
public class RulesTest extends GameDriver {

    /**
     * With stopped set and the loop thread joined, only the test code changes fighter state.
     */
    @BeforeClass
    public static void stopLoop() throws InterruptedException {
        canvas.stopped = true;
        FighterCanvas.thread.join();
    }

    @Before
    public void freshRound() {
        canvas.playerIndex = 0;        // 兔
        canvas.opponentIndex = 1;      // 虎
        canvas.stage = 0;
        // Each test relies on reloadAssets to give both fighters fresh state, for example health
        // 100 as the damage checks expect.
        canvas.reloadAssets();
        canvas.roundPhase = 2;
        // The round clock starts now, so the key ages and the timer count from this moment.
        canvas.roundStartTime = canvas.currentTime();
        canvas.roundTimer = 99;
    }

    // Keys as a fight frame takes them: recorded, then matched.
    static void keys(int... codes) {
        // Each code is set as the last key, recorded with its time in the key history, and
        // matched, in the same order a fight frame uses.
        for (int code : codes) {
            canvas.lastKey = (short) code;
            canvas.recordKeyHistory();
            canvas.matchComboInput();
        }
    }

    @Test
    public void longestComboFirstWithItsPowerCostOrFallback() {
        // Power 10 pays for the 9 9 3 power special (action 8) and leaves 0. Repeating the input
        // with no power falls back to the 9 3 special, action 6.
        player()[12] = 10;
        keys(KEY9, KEY9, KEY3);
        assertEquals(8, player()[2]);          // the power special, not the 9 3 or the punch
        assertEquals(0, player()[12]);
        player()[2] = 0;
        keys(KEY9, KEY9, KEY3);
        assertEquals(6, player()[2]);          // no power left: the 9 3 special

        player()[2] = 0;
        // The super needs a full gauge of 30: at 29, 9 9 6 gives the 9 6 special (action 7) and
        // costs nothing, while at 30 it sets slot 7 to 1, empties the gauge and saves the starting
        // x in slot 9.
        player()[12] = 29;
        keys(KEY9, KEY9, KEY6);
        assertEquals(7, player()[2]);          // gauge not full: the 9 6 special
        assertEquals(29, player()[12]);
        player()[2] = 0;
        player()[12] = 30;
        keys(KEY9, KEY9, KEY6);
        assertEquals(1, player()[7]);          // the super
        assertEquals(0, player()[12]);
        assertEquals(player()[0], player()[9]);
    }

    @Test
    public void backKeyBlocksOnlyAgainstAnAttack() {
        // Pressing 4 with no attack on the way walks (action 1). While the opponent punches
        // (action 4), the same key blocks (action 9).
        keys(KEY4);
        assertEquals(1, player()[2]);
        player()[2] = 0;
        opponent()[2] = 4;                     // the opponent punches
        keys(KEY4);
        assertEquals(9, player()[2]);
        player()[2] = 0;
        // With the flip bit in slot 6, 4 walks again and 5 blocks, because 5 is now back.
        player()[6] = canvas.flipMask;         // facing left, 5 is back
        keys(KEY4);
        assertEquals(1, player()[2]);
        player()[2] = 0;
        keys(KEY5);
        assertEquals(9, player()[2]);
    }

    @Test
    public void keysOlderThanASecondAreDropped() {
        keys(KEY9);
        // Backdating the first key by 1.5 s makes the matcher drop it from the history, so the
        // following 3 is matched alone as a punch (action 4).
        canvas.keyTimes.setElementAt(Long.toString(canvas.currentTime() - 1500), 0);
        canvas.matchComboInput();
        assertEquals(0, canvas.keyHistory.size());
        keys(KEY3);
        assertEquals(4, player()[2]);          // a punch, not the 9 3 special
    }

    @Test
    public void hitTakesHalfOnceAndGivesPowerToBoth() {
        // The special's 12 damage is halved, so health goes 100 → 94 and slot 21 holds the 6. The
        // attacker gains 1 power and the defender gains 3.
        player()[2] = 6;                       // 兔's 9 3 special: 12
        canvas.applyDamage(canvas.playerIndex);
        assertEquals(94, opponent()[11]);
        assertEquals(6, opponent()[21]);
        assertEquals(1, player()[12]);
        assertEquals(3, opponent()[12]);
        // A second call during the same action does no more damage.
        canvas.applyDamage(canvas.playerIndex);
        assertEquals(94, opponent()[11]);
    }

    @Test
    public void onlyActions4To9HurtAndPowerAndHealthStayInRange() {
        // Actions 3 and 10 lie on either side of the 4 to 9 range and do no damage.
        for (int action : new int[]{3, 10}) {
            player()[2] = action;
            canvas.applyDamage(canvas.playerIndex);
        }
        assertEquals(100, opponent()[11]);
        // Half of 30 is 15, which is more than the 10 health left, so health stops at 0. Power
        // goes 29+1 → 30 and 28+3 → 31, which is capped at 30.
        player()[2] = 9;                       // 兔's super step: 30
        player()[12] = 29;
        opponent()[12] = 28;
        opponent()[11] = 10;
        canvas.applyDamage(canvas.playerIndex);
        assertEquals(0, opponent()[11]);
        assertEquals(0, opponent()[21]);
        assertEquals(30, player()[12]);
        assertEquals(30, opponent()[12]);
    }

    @Test
    public void knockOutFallsOnlyOnceNoSuperIsOn() {
        // A knock-out during a super (slot 7 = 1) does not start the fall yet. Once the flag
        // clears, the next check sets action 12, a 200 ms delay and result 1.
        opponent()[11] = 0;
        player()[7] = 1;
        canvas.checkRoundEnd();
        assertEquals(0, opponent()[2]);
        player()[7] = 0;
        canvas.checkRoundEnd();
        assertEquals(12, opponent()[2]);
        assertEquals(200, canvas.frameDelay);
        assertEquals(1, player()[24]);

        // Run the other way, the player's knock-out gives result 2, an opponent win.
        freshRound();
        player()[11] = 0;
        canvas.checkRoundEnd();
        assertEquals(12, player()[2]);
        assertEquals(2, player()[24]);
    }

    @Test
    public void timeOutGoesToMoreHealthAndATieToTheOpponent() {
        // When the timer is 0 the round ends in phase 3. At equal health the opponent wins (2),
        // and when the opponent has 1 less health the player wins (1).
        canvas.roundTimer = 0;
        canvas.checkRoundEnd();
        assertEquals(3, canvas.roundPhase);
        assertEquals(2, player()[24]);
        opponent()[11] = 99;
        canvas.checkRoundEnd();
        assertEquals(1, player()[24]);
    }

    @Test
    public void twoWinsMoveOnAStageAndTheFifthEndsTheGame() {
        // Two player wins move on to the next stage's screen 8 with a new opponent. At stage 4,
        // two wins lead to the ending, screen 12.
        player()[25] = 2;
        canvas.startRound();
        assertEquals(1, canvas.stage);
        assertEquals(8, canvas.screenState);
        assertNotEquals(canvas.playerIndex, canvas.opponentIndex);
        canvas.stage = 4;
        player()[25] = 2;
        canvas.startRound();
        assertEquals(12, canvas.screenState);
    }

    @Test
    public void twoLossesStartOver() {
        // Two opponent wins at any stage send the game to the logo (screen 2) and reset the stage
        // to 0.
        canvas.stage = 2;
        opponent()[25] = 2;
        canvas.startRound();
        assertEquals(2, canvas.screenState);
        assertEquals(0, canvas.stage);
    }

    @Test
    public void opponentsAreNeverThePlayerNorRepeatedInARun() {
        // The 30 runs use each of the six fighters five times as the player. Five stages against
        // six fighters leave exactly the five others, so each run must meet every one of them
        // once.
        for (short run = 0; run < 30; run++) {
            canvas.resetGame();
            canvas.playerIndex = (short) (run % 6);
            Set<Short> met = new HashSet<Short>();
            for (short stage = 0; stage < 5; stage++) {
                canvas.stage = stage;
                canvas.pickOpponent();
                assertNotEquals(canvas.playerIndex, canvas.opponentIndex);
                assertTrue(met.add(canvas.opponentIndex));
            }
        }
    }

    @Test
    public void rabbitSpecialBoxSitsOnItsDrawnPiece() {
        // Action 6 at frame 3 is the frame where the special's piece is drawn. After
        // updateFighter, slot 16 plus slot 18 must equal y (slot 1) minus the height of 兔's image
        // 14.
        player()[2] = 6;                       // 兔's 9 3 special, frame 3: its piece is drawn
        player()[3] = 3;
        player()[22] = 1;
        canvas.updateFighter(canvas.playerIndex);
        int pieceBottom = player()[1] - canvas.fighterSprites[0][14].getHeight();
        assertEquals(pieceBottom, player()[16] + player()[18]);
    }

    @Test
    public void aiSuperSavesItsOwnStartX() {
        // The AI's choice is random, so power is refilled and the action cleared before each call
        // until a super starts, with a limit of 10000 tries.
        opponent()[11] = 30;                   // weak: the AI answers a power special with a super
        player()[2] = 8;
        for (int i = 0; i < 10000 && opponent()[7] != 1; i++) {
            opponent()[2] = 0;
            opponent()[12] = 30;
            canvas.updateAi(canvas.opponentIndex);
        }
        assertEquals(1, opponent()[7]);
        assertEquals(opponent()[0], opponent()[9]);
    }

    @Test
    public void everyNumberedImageLoads() {
        // Images 0 to 14 inclusive: 15 loads.
        for (int i = 0; i <= 14; i++) {
            assertNotNull("image " + i, canvas.loadResourceImage(i));
        }
    }
}
