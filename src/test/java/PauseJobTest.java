/*
 * Plays one fight through pausing with back, the host hiding the game, and the pause menu's three
 * rows, then starts a second fight and leaves the game from that fight's pause menu.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

// Pausing a fight, the pause menu, and exit from it.
public class PauseJobTest extends GameDriver {

    @Test
    public void pauseKeepsTheTimerAndThePauseMenuWraps() {
        startFight(0);
        long roundStart = canvas.roundStartTime;
        press(BACK, () -> canvas.screenState == 11);
        long pausedAt = System.currentTimeMillis();
        waitFor("a second of pause", () -> System.currentTimeMillis() - pausedAt >= 1000);
        assertEquals(2, canvas.roundPhase);
        press(BACK, () -> canvas.screenState == 9);
        // The round's start time moves forward by at least the second spent paused, so the round
        // timer does not count the pause.
        assertTrue(canvas.roundStartTime - roundStart >= 1000);

        // Hiding a running fight opens the same pause screen, 11, that back opens.
        canvas.hideNotify();                // the host hides the game
        assertEquals(11, canvas.screenState);
        press(BACK, () -> canvas.screenState == 9);

        press(FIRE, () -> canvas.screenState == 10);
        assertEquals(0, canvas.menuIndex);
        // Up from row 0 wraps to row 2, which shows the pause menu has three rows.
        press(UP, () -> canvas.menuIndex == 2);
        press(DOWN, () -> canvas.menuIndex == 0);
        press(FIRE, () -> canvas.screenState == 9);    // 返回游戏
        press(FIRE, () -> canvas.screenState == 10);
        press(DOWN, () -> canvas.menuIndex == 1);
        backToMenu(FIRE);                               // 返回菜单

        // A second fight is needed because the first one was left for the menu.
        startFight(0);
        press(FIRE, () -> canvas.screenState == 10);
        press(DOWN, () -> canvas.menuIndex == 1);
        press(DOWN, () -> canvas.menuIndex == 2);
        press(FIRE, () -> canvas.stopped);              // 退出游戏
        waitForExit();
    }
}
