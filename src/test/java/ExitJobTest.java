import org.junit.Test;

// 退出游戏 on the main menu stops the game loop and ends the MIDlet.
public class ExitJobTest extends GameDriver {

    @Test
    public void exitEndsTheMidlet() {
        moveTo(6);
        // Fire on row 6 sets stopped before the MIDlet ends.
        press(FIRE, () -> canvas.stopped);
        waitForExit();
    }
}
