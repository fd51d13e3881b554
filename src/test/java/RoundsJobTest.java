/*
 * Runs its tests in name order, so the loss test starts from the main menu left by start-up, and
 * the win test ends the MIDlet last. Rounds are ended by changing the round clock or health
 * directly instead of by fighting.
 */
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

// Rounds end by time-out or KO; two wins clear a stage, two losses start over, and
// clearing stage 5 shows the ending. Training, so the opponent stands.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RoundsJobTest extends GameDriver {

    /**
     * After health is set to 0, the fall shows as action 12 with a 200 ms frame delay, then the
     * result phase brings the delay back to 80. Slot 24 set to 1 marks the player as the round's
     * winner.
     */
    static void knockOutOpponent() {
        opponent()[11] = 0;
        waitFor("the slow-motion fall", () -> opponent()[2] == 12 && canvas.frameDelay == 200);
        waitFor("the result", () -> canvas.roundPhase == 3 && canvas.frameDelay == 80);
        assertEquals(1, player()[24]);
    }

    @Test
    public void lossesOnTiedTimeOutsStartOver() {
        startFight(1);
        // Moving the start 100 s into the past runs the 99 s timer out on the next frames.
        canvas.roundStartTime -= 100000;    // 100 s later
        waitFor("the time-out", () -> canvas.roundPhase == 3);
        // Both fighters are still at full health, so the time-out is a tie, and a tie gives the
        // round to the opponent (slot 24 = 2).
        assertEquals(2, player()[24]);
        waitFor("round 2", () -> canvas.round == 2 && canvas.roundPhase == 2);
        // Slot 25 counts round wins, so after one loss the opponent has 1.
        assertEquals(1, opponent()[25]);
        canvas.roundStartTime -= 100000;
        waitFor("the logo", () -> canvas.screenState == 2);
        assertEquals(0, canvas.stage);
        waitFor("the main menu", () -> canvas.screenState == 3);
    }

    @Test
    public void winsByKnockOutClearStagesToTheEndingThenExit() {
        startFight(1);
        short first = canvas.opponentIndex;
        knockOutOpponent();
        waitFor("round 2", () -> canvas.round == 2 && canvas.roundPhase == 2);
        assertEquals(1, player()[25]);
        knockOutOpponent();
        waitFor("the next stage", () -> canvas.screenState == 8);
        assertEquals(1, canvas.stage);
        assertNotEquals(first, canvas.opponentIndex);
        assertNotEquals(canvas.playerIndex, canvas.opponentIndex);
        waitFor("the fight", () -> canvas.screenState == 9 && canvas.roundPhase == 2);
        assertEquals(0, player()[25]);

        // Stage 4 is the fifth stage, so the next two wins clear the game and show the ending.
        canvas.stage = 4;                   // the last stage
        knockOutOpponent();
        waitFor("round 2", () -> canvas.round == 2 && canvas.roundPhase == 2);
        knockOutOpponent();
        waitFor("the ending", () -> canvas.screenState == 12);
        backToMenu(FIRE);

        // Setting screen 12 directly brings back the ending, to check that back there ends the
        // game.
        canvas.screenState = 12;            // the ending again
        press(BACK, () -> canvas.stopped);
        waitForExit();
    }
}
