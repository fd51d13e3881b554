import org.junit.Test;

import static org.junit.Assert.assertEquals;

// Auto demo, where the AI drives both fighters.
public class AutoJobTest extends GameDriver {

    @Test
    public void bothFightersMoveWithNoKeys() {
        // Row 2 of the main menu is the auto demo, which fightMode 3 marks.
        startFight(2);
        assertEquals(3, canvas.fightMode);
        waitFor("the player's fighter to move", () -> player()[2] != 0);
        waitFor("the opponent to move", () -> opponent()[2] != 0);
    }
}
