import org.junit.Test;

import static org.junit.Assert.assertEquals;

// The player's moves, and a hit as the HUD shows it. Training, so the opponent stands.
public class FightJobTest extends GameDriver {

    @Test
    public void jumpSteersAndAKickHitsForHalfItsDamage() {
        startFight(1);
        // 1 starts a jump (action 3), and 5 pressed in the air is recorded in [23].
        press(KEY1, () -> player()[2] == 3);
        press(KEY5, () -> player()[23] == 1);
        waitFor("the landing", () -> player()[2] == 0);

        int x = player()[0];
        // Here 4 is back, so x drops.
        press(KEY4, () -> player()[0] < x);

        // 5 walks forward until the bodies meet
        press(KEY5, () -> player()[0] + player()[4] >= opponent()[0] - opponent()[4]);
        // The kick does 8, and half is taken, so health goes from 100 to 96. Power goes 1 to the
        // hitter and 2 to the one hit.
        press(KEY6, () -> opponent()[11] < 100);
        assertEquals(96, opponent()[11]);       // 兔's kick: 8, half taken
        assertEquals(1, player()[12]);
        assertEquals(2, opponent()[12]);

        // An exception in the frame loop resets the game, and a new loop brings back the menu.
        canvas.keyHistory = null;
        waitFor("the main menu", () -> canvas.screenState == 3 && FighterCanvas.thread.isAlive());
    }
}
