import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;

import static org.junit.Assert.fail;

// Starts the game as the phone does (FighterMIDlet in MicroEmulator's headless runner) and
// plays it through FighterCanvas's own key handlers. Each test class gets a JVM of its own.
public abstract class GameDriver {

    /**
     * Digit keys use their character codes, as the MIDP KEY_NUM constants do.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -6, BACK = -7;
    static final int KEY1 = '1', KEY3 = '3', KEY4 = '4', KEY5 = '5', KEY6 = '6', KEY9 = '9';

    static FighterCanvas canvas;
    static String screensSeen = "";    // 启动时经过的画面

    @BeforeClass
    public static void startGame() throws Exception {
        // With the system class loader, the test and the MIDlet share one FighterCanvas class, so
        // the statics read here are the game's own.
        org.microemu.app.Headless.main(new String[]{"--usesystemclassloader", "FighterMIDlet"});
        canvas = FighterCanvas.midlet.canvas;
        waitFor("the main menu", () -> {
            int screen = canvas.screenState;    // read once: the game thread moves it on
            // A screen is added only when it differs from the last one, so the string lists
            // screens in the order they came, e.g. "123".
            if (!screensSeen.endsWith("" + screen)) {
                screensSeen += screen;
            }
            return screen == 3;
        });
    }

    static void waitFor(String what, BooleanSupplier done) {
        // Polls every 5 ms for up to 60 s.
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt fails the test rather than being lost.
                throw new RuntimeException(e);
            }
        }
    }

    // A key held until the game shows it took it, then let go.
    static void press(int key, BooleanSupplier taken) {
        // The key is released only after the game shows it took it, so no frame misses the press.
        canvas.keyPressed(key);
        waitFor("key " + key + " to be taken", taken);
        canvas.keyReleased(key);
    }

    // Main menu row reached with down.
    static void moveTo(int row) {
        while (canvas.menuIndex != row) {
            // The menu has 7 rows, so down from row 6 wraps to 0.
            int next = (canvas.menuIndex + 1) % 7;
            press(DOWN, () -> canvas.menuIndex == next);
        }
    }

    // Main menu row chosen with fire, leading to that screen.
    static void choose(int row, int screen) {
        moveTo(row);
        press(FIRE, () -> canvas.screenState == screen);
    }

    // From the main menu into a fight, waiting for the countdown to end.
    static void startFight(int row) {
        choose(row, 6);
        // Select is screen 6 and fire leads to 8. The fight is screen 9 with roundPhase 2.
        press(FIRE, () -> canvas.screenState == 8);
        waitFor("the fight", () -> canvas.screenState == 9 && canvas.roundPhase == 2);
    }

    // Back to the logo animation, then the main menu.
    static void backToMenu(int key) {
        // Going back always passes the logo (screen 2) before the menu shows.
        press(key, () -> canvas.screenState == 2);
        waitFor("the main menu", () -> canvas.screenState == 3);
    }

    // After an exit: the game loop has stopped and the MIDlet has ended.
    static void waitForExit() {
        waitFor("the game loop to stop", () -> !FighterCanvas.thread.isAlive());
        // After notifyDestroyed, the current MIDlet is no longer a FighterMIDlet.
        waitFor("the MIDlet to end",
                () -> !(org.microemu.MIDletBridge.getCurrentMIDlet() instanceof FighterMIDlet));
    }

    static int[] player() {
        // This returns the game's own array, so a test's writes change the fight.
        return canvas.fighterStates[canvas.playerIndex];
    }

    static int[] opponent() {
        return canvas.fighterStates[canvas.opponentIndex];
    }
}
