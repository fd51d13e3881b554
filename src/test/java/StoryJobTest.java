/*
 * Covers story mode from character select: the cursor wraps and back leaves the screen. On a
 * second entry, fire picks an opponent, and the test follows screens 8, 7 and 9 into a fight where
 * the timer runs and the AI moves.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

// Story mode, from character select to a fight against the AI.
public class StoryJobTest extends GameDriver {

    @Test
    public void selectWrapsBackReturnsAndFirePicksAnOpponentToFight() {
        choose(0, 6);
        assertEquals(1, canvas.fightMode);
        // Keys are pressed only after the select screen's transition ends.
        waitFor("the transition", () -> !canvas.transitioning);
        press(LEFT, () -> canvas.playerIndex == 5);
        press(RIGHT, () -> canvas.playerIndex == 0);
        // Up from 0 also wraps to 5, so it steps the same way left does.
        press(UP, () -> canvas.playerIndex == 5);
        backToMenu(BACK);

        choose(0, 6);
        press(FIRE, () -> canvas.screenState == 8);
        // The opponent is picked at the fire press, before the versus card is shown.
        assertNotEquals(canvas.playerIndex, canvas.opponentIndex);
        waitFor("the versus card", () -> canvas.screenState == 7);
        waitFor("the countdown", () -> canvas.screenState == 9 && canvas.roundPhase == 0);
        waitFor("the fight", () -> canvas.roundPhase == 2);
        waitFor("the timer", () -> canvas.roundTimer < 99);
        waitFor("the AI to move", () -> opponent()[2] != 0);
    }
}
