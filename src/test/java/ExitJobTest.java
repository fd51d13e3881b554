import org.junit.Test;

import static org.junit.Assert.assertFalse;

// Job 11: 退出游戏 on the main menu stops the game loop and ends the MIDlet.
public class ExitJobTest extends GameDriver {

    @Test
    public void exitEndsTheMidlet() {
        moveTo(6);
        press(FIRE, () -> canvas.stopped);
        waitFor("the game loop to stop", () -> !FighterCanvas.thread.isAlive());
        waitFor("the MIDlet to end",
                () -> !(org.microemu.MIDletBridge.getCurrentMIDlet() instanceof FighterMIDlet));
    }
}
