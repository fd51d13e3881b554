/*
 * Checks the start-up screens and the main menu, help and about screens by pressing keys through
 * GameDriver and waiting on the canvas fields each key should change.
 */
import javax.microedition.lcdui.Display;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

// Start, main menu, help and about. Each ends on the main menu.
public class MenuJobsTest extends GameDriver {

    @Test
    public void startShowsSplashThenLogoThenMenu() {
        // screensSeen records each new screen state seen during start-up, so "123" means states 1,
        // 2 and 3 appeared in that order and no others did.
        assertEquals("123", screensSeen);
        assertSame(canvas, Display.getDisplay(FighterCanvas.midlet).getCurrent());
        waitFor("the menu frame", () -> canvas.screenImage != null);
    }

    @Test
    public void menuRowsWrapAndDifficultyCyclesOnItsRowOnly() {
        press(UP, () -> canvas.menuIndex == 6);
        assertEquals(-1, canvas.menuDirection);
        // The wait lets the slide from the up press reach frame 7 before down is pressed.
        waitFor("the slide", () -> canvas.frameCounter == 7);
        press(DOWN, () -> canvas.menuIndex == 0);
        assertEquals(1, canvas.menuDirection);
        // Right on row 0 changes nothing that can be seen, so the wait is only for the key to be
        // consumed.
        press(RIGHT, () -> !canvas.keyPending);
        for (int row = 1; row <= 4; row++) {
            int next = row;
            press(DOWN, () -> canvas.menuIndex == next);
        }
        // Difficulty starts at 1 and has three values: right goes 1→2→0 and left goes 0→2→1.
        assertEquals(1, canvas.difficulty);
        press(RIGHT, () -> canvas.difficulty == 2);
        press(RIGHT, () -> canvas.difficulty == 0);
        press(LEFT, () -> canvas.difficulty == 2);
        press(LEFT, () -> canvas.difficulty == 1);
    }

    @Test
    public void helpPagesWrapAndBackReturns() {
        choose(3, 4);
        press(DOWN, () -> canvas.helpPage == 1);
        press(UP, () -> canvas.helpPage == 0);
        // Up from page 0 wraps to page 6, so there are seven help pages.
        press(UP, () -> canvas.helpPage == 6);
        press(DOWN, () -> canvas.helpPage == 0);
        backToMenu(BACK);
    }

    @Test
    public void aboutBackReturns() {
        choose(5, 5);
        backToMenu(BACK);
    }
}
