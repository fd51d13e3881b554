/*
 * Runs the game as a MIDlet: startApp builds one FighterCanvas on its first call and shows it,
 * pauseApp passes focus loss to the canvas, and destroyApp and exit end the game loop by setting
 * the canvas's stopped flag.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class FighterMIDlet extends MIDlet {

    protected FighterCanvas canvas = null;    // 游戏画布

    protected void startApp() {
        // 只创建一次画布
        if (canvas == null) {
            canvas = new FighterCanvas(this);
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
        // 失去焦点时暂停对战
        canvas.hideNotify();
    }

    protected void destroyApp(boolean unconditional) {
        // 停止游戏线程
        if (canvas != null) {
            canvas.stopped = true;
        }
    }

    // 退出游戏: 停止游戏线程, 待它结束后再结束MIDlet
    public void exit() {
        destroyApp(true);
        // The join runs on a thread of its own, so exit returns at once and notifyDestroyed is
        // called only after the game loop thread has ended.
        new Thread() {
            public void run() {
                try {
                    FighterCanvas.thread.join();
                } catch (InterruptedException e) {
                }
                notifyDestroyed();
            }
        }.start();
    }
}
