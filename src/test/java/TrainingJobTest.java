/*
 * Watches a training fight until the timer drops from 99 to 97 and fails as soon as the opponent's
 * action or x changes.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

// Training, where the opponent has no AI and only stands.
public class TrainingJobTest extends GameDriver {

    @Test
    public void opponentOnlyStands() {
        startFight(1);
        assertEquals(2, canvas.fightMode);
        int x = opponent()[0];
        // The check runs on every poll, so a move lasting even one frame is caught while it lasts.
        waitFor("two seconds of fight", () -> {
            if (opponent()[2] != 0 || opponent()[0] != x) {
                fail("the opponent moved");
            }
            return canvas.roundTimer <= 97;
        });
    }
}
