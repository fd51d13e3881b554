/*
 * Runs a two-fighter fighting game on a 128×128 full-screen canvas. A game thread started from the
 * constructor ticks every frameDelay milliseconds: it hands a pending key to processInput, and
 * during the fighting phase it matches key combos, runs the AI, counts down the round timer,
 * resolves collisions and checks for the round's end, then repaints and waits for paint to finish.
 * paint draws the screen named by screenState, and on the fight screen updateFighter also advances
 * each fighter's animation, movement and move effects, so game state is changed both on the game
 * thread and in the paint callback. Each character's state is an int row in fighterStates indexed
 * by character number, so the two fighters must be different characters. Images come from numbered
 * resources through loadResourceImage and are cut into frames by splitSpriteSheet and
 * splitSceneSheet; reloadAssets loads a stage before its rounds, startRound begins each round, and
 * resetGame returns to the logo animation.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * As a Runnable the canvas is also the body of its own game thread; startGameThread hands this
 * instance to each new Thread.
 */
public class FighterCanvas extends FullCanvas implements Runnable {

    /**
     * Static, and set through this in the constructor. The only call made on it here is exit(),
     * from the main menu, the pause menu and the ending screen.
     */
    protected static FighterMIDlet midlet;    // 游戏的入口

    /**
     * Replaced by every startGameThread call, including the restart that run performs after an
     * exception, so it refers only to the newest thread.
     */
    protected static Thread thread;        // 游戏线程
    /**
     * run keeps looping while this is false. resetGame writes false, and run reads it before
     * calling resetGame to decide whether to start a new thread.
     */
    protected boolean stopped = false;        // 线程停止标记

    /**
     * Target length of one tick in milliseconds; run sleeps for whatever part of it the tick did
     * not use. checkRoundEnd raises it to 200 when a fighter is knocked down, and updateFighter
     * sets it back to 80 when the fall ends, so the knockout plays at well under half speed.
     */
    protected short frameDelay = 80;        // 刷新时间

    /**
     * Single source for randomInt, which the AI, opponent picks, scenery flicker and the
     * speed-line backdrop all draw from.
     */
    protected Random random = new Random();

    /**
     * Fighters are drawn bottom-anchored at slot 1, so this is the y of their feet. Standing, the
     * last jump frame and frame 5 of the fall snap slot 1 back to it, and the shadow ellipse is
     * drawn at groundY − 4.
     */
    protected short groundY = 112;        // 人物站立的地面

    /**
     * roundPhase runs from baseState to baseState + 3: countdown, start, fighting and result. run
     * applies fight logic only in phase 2.
     */
    protected final short baseState = 0;
    /**
     * Passed as the DirectGraphics manipulation to mirror a sprite, and also kept in slot 6 of a
     * fighter's state as its facing: 0 faces right with x at the sprite's left edge, flipMask
     * faces left with x at its right edge.
     */
    protected final short flipMask = 8192;        // 水平翻转标志
    protected final short maxCombo = 5;
    /**
     * Stage number 0 to 4. It indexes drawStageTitle's five names and opponentPicks, and
     * mod(stage, 3) picks one of three scenes, so stages 3 and 4 reuse scenes 0 and 1. startRound
     * shows the ending once it reaches 5.
     */
    protected short stage = 0;        // 关卡控制
    /**
     * Counts rounds within one stage: reloadAssets zeroes it and each startRound adds one, so a
     * stage's first round is 1. updateAi grows its reach and shrinks its odds with it.
     */
    protected short round = 0;        // 回合控制
    /**
     * 0, 1 or 2, cycled by left and right on menu item 4. resetGame leaves it alone, so the choice
     * survives a return to the menu. updateAi adds it to odds and uses it to set spread.
     */
    protected byte difficulty = 1;        // 难度选择
    /**
     * Used both to turn elapsed milliseconds into the round timer's whole seconds and as the age
     * after which matchComboInput drops a stored key.
     */
    protected final long oneSecond = 1000;       // 1秒
    /**
     * Both graphics fields are assigned at the start of every paint and read by every draw helper,
     * so those helpers only draw correctly while paint is running.
     */
    protected DirectGraphics directGraphics = null;// 高级图形上下文
    protected Graphics graphics = null;        // 图形上下文

    //场景资源==================================================
    protected Image[] stageSprites = new Image[12];       // 场景精灵
    protected final short maxStage = 3;
    protected final short screenWidth = 128;        // 屏宽
    protected final short screenHeight = 128;        // 屏高
    /**
     * Camera step in pixels: clampFighter shifts scrollX by the full 4 when the player's anchor
     * leaves the screen and by half of it, 2, when a fighter presses against a screen edge.
     */
    protected final short stepSize = 4;

    /**
     * Camera offset added to world x to get screen x. clampFighter holds it between screenWidth −
     * worldWidth (−384) and 0; startRound centres it at −(512 − 128) / 2 = −192.
     */
    protected short scrollX = -64;         // 场景滚动控制
    /**
     * World width, four screens wide: near scenery repeats four times across it and clampFighter
     * keeps fighters inside it.
     */
    protected short worldWidth = 512;         // 场景宽度
    /**
     * Shared by the main menu (0 to 6) and the pause menu (0 to 2); processInput wraps it within
     * the range of whichever screen is active.
     */
    protected short menuIndex = 0;        // 菜单条
    /**
     * +1 after moving down and −1 after moving up; drawMainMenu starts the lines one row away on
     * this side and slides them back into place.
     */
    protected short menuDirection = 1;        // 菜单移动方向
    /**
     * Menu line spacing; drawMainMenu divides it by its 7 animation frames, giving a 2-pixel slide
     * per frame.
     */
    protected final short lineHeight = 14;        // 菜单行距
    protected byte menuCount = 7;        // 菜单项数目
    protected Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);          // 默认字体
    /**
     * While true, paint draws the shutter over the current screen and processInput ignores keys.
     * drawTransition clears it after its last frame; on the stage title that is what lets paint
     * call reloadAssets.
     */
    protected boolean transitioning = false;       // 场景是否转换
    protected boolean roundStarted = false;
    protected boolean pendingReset = false;

    /**
     * Values of screenState. paint picks the drawing for each and processInput the key handling;
     * the usual path is splash, logo, menu, select, stage title, versus and fight, with help,
     * credits, the two pause screens and the ending branching off.
     */
    protected final short screenSplash = 1;
    protected final short screenLogo = 2;
    protected final short screenMenu = 3;
    protected final short screenHelp = 4;
    protected final short screenAbout = 5;
    protected final short screenSelect = 6;
    protected final short screenVersus = 7;
    protected final short screenStageTitle = 8;
    protected final short screenFight = 9;
    /**
     * Values of fightMode: in run, story runs the AI for the opponent only, auto runs it for both
     * fighters and training for neither.
     */
    protected final short modeStory = 1;       // 剧情模式
    protected final short modeTraining = 2;       // 练习模式
    protected final short modeAuto = 3;       // 自动演练
    protected final short screenPauseMenu = 10;
    protected final short screenPaused = 11;
    protected final short screenEnding = 12;
    /**
     * Written by processInput on the game thread and by paint itself (splash, logo, versus and
     * stage title), so screen changes come from both sides.
     */
    protected short screenState = screenSplash;   // 游戏进程及屏幕入口
    /**
     * Set when a mode is picked in the main menu; resetGame puts it back to story.
     */
    protected short fightMode = modeStory;      // 对战模式选择

    // 战斗状态
    protected short roundPhase = baseState;     // 局阶段控制

    // 快捷键控制=====================================================
    protected final short keyUp = -1;
    protected final short keyDown = -2;
    protected final short keyLeft = -3;
    protected final short keyRight = -4;
    /**
     * The code treats keyFire as the left soft key and keyBack as the right one, matching the
     * labels drawSoftKeys puts in those corners on each screen.
     */
    protected final short keyFire = -6;
    protected final short keyBack = -7;
    /**
     * Keypad codes kept in short fields so they can serve as case labels and fill
     * matchComboInput's combo table. During a fight keyPressed maps the arrows onto 1, 4 and 5 and
     * key 2 onto 9.
     */
    protected final short key0 = Canvas.KEY_NUM0;
    protected final short key1 = Canvas.KEY_NUM1;
    protected final short key2 = Canvas.KEY_NUM2;
    protected final short key3 = Canvas.KEY_NUM3;
    protected final short key4 = Canvas.KEY_NUM4;
    protected final short key5 = Canvas.KEY_NUM5;
    protected final short key6 = Canvas.KEY_NUM6;
    protected final short key9 = Canvas.KEY_NUM9;

    //键盘键名控制
    protected short lastKey = 0;
    /**
     * Set by keyPressed and cleared by keyReleased. Menu screens clear it after one use, but
     * during a fight processInput leaves it set for movement and attack keys, so a held key is
     * recorded again on every tick; holding 9 for two ticks puts 9, 9 into the history, which is
     * how the help text's long 9 works.
     */
    protected boolean keyPending = false; // 是否有键按下
    /**
     * Result of the last combo search; while it is false, matchComboInput prunes keys older than
     * one second.
     */
    protected boolean comboMatched = false;
    //输入使能
    protected boolean inputEnabled = true;
    //时间控制
    protected long frameStartTime = 0;

    //游戏角色初始化=======================================================
    protected byte characterCount = 6;                     // 角色总数
    /**
     * Per-character frames cut by splitSpriteSheet. Each row is replaced by an array of 14 to 18
     * frames rather than filled into its 21 slots, and only the two fighters' rows are loaded for
     * a stage.
     */
    protected Image[][] fighterSprites = new Image[characterCount][21]; // 角色精灵
    /**
     * Per-character state, one row per character number. Slots as the code uses them: 0 x in the
     * world, 1 y of the feet, 2 action, 3 frame, 4 and 5 frame width and height, 6 facing (0 or
     * flipMask), 7 super running, 8 super step, 9 x saved before the super, 10 a 1 to 4 tick
     * cycle, 11 health, 12 power, 13 attack start time (500000 when idle), 14 separate hit box
     * active, 15 to 18 its x, y, width and height, 19 damage already applied, 20 hit effect
     * request, 21 trailing lost health, 22 draw move effects, 23 jump direction, 24 round result,
     * 25 rounds won.
     */
    protected int[][] fighterStates = new int[characterCount][26];    // 角色状态信息
    /**
     * Character numbers of the two fighters, used directly as row indices. pickOpponent keeps them
     * different, and getOpponentIndex and the separate state rows depend on that.
     */
    protected short playerIndex = 0;   		// 玩家角色
    protected short opponentIndex = 5;   // 对手角色
    /**
     * Key codes as strings, oldest first, at most three after recordKeyHistory trims it; keyTimes
     * holds the press times as strings at the same positions, so both lists are always changed
     * together. reloadAssets creates them, so they stay null until the first stage loads.
     */
    protected Vector keyHistory; 			   // 用于识别COMBO
    protected Vector keyTimes;       		    // 记录按键时间,以触发自动归零

    // 角色状态=====================================================================
    protected final short maxHealth = 100;   // 角色总体力
    /**
     * Power cap. The HUD splits the bar into three 10-point cells; action 8 costs 10 and the super
     * needs all 30.
     */
    protected final short maxPower = 30;   // 能量最大值

    //动作帧编号=====================================================================
    byte[][][] frameIndices = new byte[characterCount][][]; // 角色动作帧序列
    /**
     * frameOffsets[character][action][frame] is that frame's {dx, dy}. Each action's row must be
     * at least as long as its frameIndices row, because updateFighter reads one entry per frame.
     */
    byte[][][][] frameOffsets = new byte[characterCount][][][]; // 角色动作帧位移

    long unusedTime = 0;
    /**
     * One counter shared by every timed screen: splash, logo, menu slide, shutter, versus intro
     * and the round countdown and result. Each screen change resets it to 0 so the next screen
     * starts at its first frame.
     */
    short frameCounter = 0;
    /**
     * Seconds left, from 99 down; run recomputes it from roundStartTime on each fighting tick, and
     * checkRoundEnd ends the round at 0 or below.
     */
    int roundTimer = 0;
    /**
     * Help page 0 to 6: the controls page, then one page per character in character order.
     */
    byte helpPage = 0;
    /**
     * Opponent chosen for each of the five stages. resetGame fills it with −1, and pickOpponent
     * compares a new pick with the entries up to the current stage.
     */
    byte[] opponentPicks = new byte[5];
    /**
     * Time the fighting phase began. Every resume from a pause adds the paused span to it, so the
     * round timer and the attack times in slot 13 leave the pause out.
     */
    long roundStartTime = 0;
    /**
     * Set when a pause begins, by hideNotify or processInput, and read when play resumes.
     */
    long pauseStartTime = 0;
    short tickCounter = 0;
    /**
     * Background of the logo or menu screen, loaded on first use and set to null when leaving so
     * the next screen loads its own.
     */
    Image screenImage = null;
    /**
     * Strip of ten digit cells that drawScore cuts with drawImageClipped; reloadAssets loads it
     * for each stage.
     */
    Image digitSheet = null;
    /**
     * Loaded during field initialisation, before the constructor body runs; drawHitSpark type 1
     * draws it centred on a hit.
     */
    Image effectSprite = loadResourceImage(11);
    /**
     * Small faces per character. The select screen fills it with frame 0 of each character sheet,
     * and reloadAssets replaces it with six 12×12 cuts from splitSceneSheet(3) for the versus and
     * fight screens.
     */
    Image[] portraits = new Image[characterCount];
    /**
     * Splash counters: loadingStep widens the logo clip by 15 pixels per frame, and loadingFrame,
     * which grows every other frame, lengthens the progress bar.
     */
    byte loadingStep = 0;
    byte loadingFrame = 0;

    /**
     * The game thread is started before the constructor returns; effectSprite is already loaded by
     * the field initialiser at that point.
     */
    public FighterCanvas(FighterMIDlet fighterMidlet) {
        this.midlet = fighterMidlet;
        startGameThread();
    }

    /**
     * One tick: advance slot 10, handle a pending key, run fight logic in phase 2, repaint and
     * wait for the paint, then sleep out the rest of frameDelay. Because serviceRepaints waits for
     * paint, the drawing side of a fight (updateFighter and hit effects) runs in step with this
     * loop's logic.
     */
    public void run() {
        try {
            while (!this.stopped) {
                // Marks the start of the tick so the sleep below can pad it to frameDelay.
                frameStartTime = currentTime();

                // 角色下次出招框架累计
                fighterStates[this.playerIndex][10] =
                        (fighterStates[this.playerIndex][10] < 4) ? (fighterStates[this.playerIndex][10] + 1) : 1;
                // Slot 10 cycles 1, 2, 3, 4, 1 for both fighters (a fresh row's 0 becomes 1). The
                // HUD uses the player's value to blink full power cells and drawBattleScene to
                // time foreground flicker.
                fighterStates[this.opponentIndex][10] =
                        (fighterStates[this.opponentIndex][10] < 4) ? (fighterStates[this.opponentIndex][10] + 1) : 1;

                //按键输入状态处理
                if (this.keyPending) {
                    // Held fight keys stay pending, so this runs on every tick while such a key is
                    // down.
                    processInput();
                }

                // On the fight screen, logic runs only in round phase 2, after the
                // countdown and before the result.
                switch (screenState) {
                    case screenFight:
                        // Phase 2 starts after drawRoundState's countdown and ends when
                        // checkRoundEnd or a finished fall sets phase 3. Combo matching runs
                        // before the AI, so the player's move and the AI's choice are both applied
                        // in the same tick.
                        if (roundPhase == baseState + 2) {
                            // 检测COMBO
                            matchComboInput();
                            switch (fightMode) {
                                case modeStory:
                                    //自动执行敌方逻辑
                                    updateAi(this.opponentIndex);
                                    break;
                                case modeAuto:
                                    //双方都执行逻辑
                                    updateAi(this.opponentIndex);
                                    updateAi(this.playerIndex);
                                    break;
                                case modeTraining:
                                    break;
                            }
                            // Whole seconds are truncated: 30.5 seconds after roundStartTime gives
                            // 99 − 30 = 69.
                            roundTimer = 99 - (int) ((currentTime() - roundStartTime) / oneSecond);
                            // Collisions are resolved before the end check, so a finishing hit
                            // from this tick decides the round in the same tick.
                            resolveCollisions();
                            checkRoundEnd();
                        }
                }
                this.repaint();
                this.serviceRepaints();

                //同步时间
                long currentTime = currentTime();
                // Only the unused part of the frame is slept: a tick that took 30 ms sleeps 50 at
                // the normal 80 ms delay. A tick over budget neither collects garbage nor sleeps.
                if ((currentTime - frameStartTime) < this.frameDelay) {
                    System.gc();
                    Thread.sleep(
                            this.frameDelay - (currentTime - frameStartTime));
                }
            }
        } catch (Exception e) {
            System.out.println("The error is run()");
            e.printStackTrace();
            // Any exception in the loop ends it: resetGame is called and, unless the game is
            // being stopped, a new loop is started.
            boolean restart = !this.stopped;
            // resetGame sets stopped to false, which is why restart was read just before this
            // call.
            this.resetGame();
            if (restart) {
                startGameThread();
            }
        }
    }

    /**
     * Dispatches on screenState. The chosen method draws and, for timed screens, also advances
     * frameCounter, so each paint is one animation step. Exceptions are printed and swallowed,
     * which leaves that frame partly drawn.
     */
    public void paint(Graphics g) {
        try {
            this.graphics = g;
            g.setFont(font);
            // The DirectGraphics wrapper is taken from this paint's Graphics every time, since
            // each call may pass a different g.
            directGraphics = DirectUtils.getDirectGraphics(g);

            switch (screenState) {
                case screenSplash:
                    drawSplash();
                    break;
                case screenLogo:
                    // 开场动画
                    drawLogoAnimation();
                    break;
                case screenMenu:
                    drawMainMenu();
                    break;
                case screenHelp:
                    drawHelpScreen();
                    break;
                case screenAbout:
                    drawCreditsScreen();
                    break;
                case screenSelect:
                    // 角色选择界面
                    drawCharacterSelect();
                    break;
                case screenVersus:
                    drawVersusIntro();
                    break;
                case screenStageTitle:
                    // 关卡标题
                    drawStageTitle();
                    // The stage title is drawn until the shutter finishes; then the stage is
                    // loaded inside this paint call and the versus screen follows, so the title
                    // stays on screen while loading.
                    if (!transitioning) {
                        // 资源重载
                        reloadAssets();
                        // 战斗开场
                        screenState = screenVersus;
                    }
                    break;
                case screenFight:
                    drawBattleScene();

                    // Each updateFighter call advances that fighter's animation and movement as
                    // well as drawing it; the opponent goes first so the player is drawn on top.
                    updateFighter(this.opponentIndex);
                    updateFighter(this.playerIndex);

                    // 攻击效果
                    if (fighterStates[opponentIndex][20] != 0) {
                        // Slot 20 is set by setFighterState when a hit or block is resolved;
                        // updateAttackBox draws the effect and resets the slot, so each effect
                        // shows for one frame.
                        updateAttackBox(this.opponentIndex);
                    }
                    if (fighterStates[playerIndex][20] != 0) {
                        updateAttackBox(this.playerIndex);
                    }
                    drawHud();
                    drawRoundState();
                    break;
                case screenPauseMenu:
                    // 暂停菜单
                    drawPauseMenu();
                    break;
                case screenPaused:
                    // 暂停界面文字说明
                    drawPausedText();
                    break;
                case screenEnding:
                    drawEndingMessage();
                    break;
            }
            // 统一场景切换
            if (transitioning) {
                // Drawn last so the shutter covers whatever the screen underneath drew.
                drawTransition();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when the canvas is hidden. Only a fight is paused; recording the time lets
     * processInput add the hidden span back to roundStartTime on resume.
     */
    public void hideNotify() {
        if (this.screenState == screenFight) {
            this.pauseStartTime = currentTime();
            this.screenState = screenPaused;
        }
    }

    /**
     * The clip is reset first because earlier drawing may have left a smaller clip that would
     * limit the fill.
     */
    protected void clearScreen(int color) {
        graphics.setColor(color);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        // 清屏
        graphics.fillRect(0, 0, screenWidth, screenHeight);
    }

    // 启动画面
    protected void drawSplash() {
        // One splash frame per call, with all six images loaded again by loadImage every time. The
        // progress bar clip is 53 + 4 × (loadingFrame % 7) wide, so it grows 4 pixels every other
        // frame and falls back to 53 every 14 frames. On the frame where loadingStep is 10, the
        // logo clip is 150 pixels wide and loadingFrame is 5, a 73-pixel bar.
        graphics.translate(0, 0);

        // 背景白
        clearScreen(0x00ffffff);
        Image title = loadImage("/cwa.png");
        // LOGO
        Image logo = loadImage("/c_w_a.png");
        Image studioLogo = loadImage("/hywx.png");
        // 版权信息
        Image copy = loadImage("/copyright.png");
        // 提示
        Image loading = loadImage("/imy.png");
        // 进度条
        Image progress = loadImage("/loading.png");

        graphics.drawImage(title, screenWidth / 2, 37,
                Graphics.HCENTER | Graphics.TOP);

        // 绘制LOGO(逐步展开)
        graphics.setClip(11, 54, 15 * loadingStep, 5);
        // The logo is revealed left to right through a 5-pixel-high clip starting at x 11 whose
        // width grows with loadingStep.
        graphics.drawImage(logo, screenWidth / 2, 54,
                Graphics.HCENTER | Graphics.TOP);

        // 绘制进度条
        graphics.setClip(29, 92, 53 + 4 * (loadingFrame % 7), 9);
        graphics.drawImage(progress, 29, 92,
                Graphics.LEFT | Graphics.TOP);

        // 重置
        graphics.setClip(0, 0, screenWidth, screenHeight);

        graphics.drawImage(studioLogo, screenWidth / 2, 105,
                Graphics.HCENTER | Graphics.TOP);

        // 绘制版权
        graphics.drawImage(copy, screenWidth / 2, 118,
                Graphics.HCENTER | Graphics.TOP);

        // 右上角提示
        graphics.drawImage(loading, 77, 2,
                Graphics.LEFT | Graphics.TOP);

        // The frame drawn when frameCounter reaches 37 is the last one. The counters are zeroed
        // for the logo screen, and the translate call cancels any translation left on the
        // graphics.
        if (frameCounter == 37) {
            graphics.translate(-graphics.getTranslateX(),
                    -graphics.getTranslateY());
            frameCounter = 0;
            loadingStep = 0;
            loadingFrame = 0;
            screenState = screenLogo;
            // The logo animation starts at its first frame.
            return;
        }
        frameCounter++;
        loadingStep++;
        // loadingStep has already been increased, so loadingFrame gains 1 on odd steps only: after
        // k frames it is (k + 1) / 2.
        loadingFrame = (byte) (loadingFrame + (loadingStep % 2));
    }

    protected void drawLogoAnimation() {
        // Fifteen positions, one per frame: the image enters at x 98 and moves left 32 pixels per
        // frame to −126, then appears at x 2 with upward hops of 16, 8 and 4 pixels before resting
        // at (2, 2). frameCounter must be 0 on entry, which the splash and resetGame both ensure.
        final int[][] offset = new int[][]{
                {96, 0}, {64, 0}, {32, 0}, {0, 0}, {-32, 0}, {-64, 0},
                {-96, 0}, {-128, 0}, {0, -16}, {0, -8}, {0, 0}, {0, -8},
                {0, 0}, {0, -4}, {0, 0}
        };
        if (screenImage == null) {
            // Logo动画
            screenImage = loadResourceImage(13);
        }
        clearScreen(0);
        graphics.drawImage(screenImage,
                offset[frameCounter][0] + 2, offset[frameCounter][1] + 2,
                Graphics.LEFT | Graphics.TOP);
        frameCounter++;
        // After the last position the second logo image is drawn once at (2, 2) in this same
        // paint, the cached image is dropped and the menu takes over on the next paint.
        if (frameCounter == offset.length) {
            frameCounter = 0;
            screenImage = loadResourceImage(14);
            graphics.drawImage(screenImage, 2, 2,
                    Graphics.LEFT | Graphics.TOP);
            screenImage = null;
            System.gc();
            Thread.yield();
            screenState = screenMenu;
        }
    }

    protected void drawEndingMessage() {
        clearScreen(0);

        // setARGBColor sets the colour, alpha included, for the fillRect calls that follow, so
        // both panels are translucent white over black.
        directGraphics.setARGBColor(0x66ffffff);
        // 信息窗口
        graphics.fillRect(0, 6, screenWidth, 24);

        graphics.fillRect(0, 36, screenWidth, screenHeight - 54);

        // 信息
        graphics.setColor(0x00ff0000);
        graphics.drawString("游戏通关！", screenWidth / 2, 24,
                Graphics.HCENTER | Graphics.BOTTOM);

        graphics.setColor(0x0000ff00);
        graphics.drawString("        感谢您使用星辰", 10, 58,
                Graphics.LEFT | Graphics.BOTTOM);

        graphics.drawString("互动工作室的游戏，谢", 10, 78,
                Graphics.LEFT | Graphics.BOTTOM);

        graphics.drawString("谢您的大力支持！", 10, 98,
                Graphics.LEFT | Graphics.BOTTOM);

        // Menu label on the left and exit on the right: processInput answers keyFire with
        // resetGame and keyBack with exit.
        drawSoftKeys(3, 4);
    }

    /**
     * Shows three lines at a time, the previous, selected and next items, inside an 82×24 box at
     * the bottom of the screen, and slides them 2 pixels per frame for 7 frames after each move.
     * With menuDirection 1 the slide starts at offset −14, drawing the lines one row lower, where
     * the items sat before the press, and ends at offset 0.
     */
    protected void drawMainMenu() {

        String[] options =
                new String[]{
                        "新  游  戏", "练习模式", "自动演练", "帮        助",
                        "难度：", "关        于", "退出游戏"
                };
        // 菜单框
        int boxWidth = 82;
        int boxHeight = 24;
        // Box left edge (128 − 82) / 2 = 23 and top 128 − 24 − 4 = 100.
        int boxX = (screenWidth - boxWidth) / 2;
        int boxY = screenHeight - boxHeight - 4;

        // 菜单滚动速度控制
        int totalFrames = 7;
        // 14 / 7 = 2 pixels of slide per frame.
        short lineHeightStep = (short) (lineHeight / totalFrames);

        if (screenImage == null) {
            // 游戏菜单背景
            screenImage = loadResourceImage(10);
        }

        // The clip limits this full-screen fill to the box, blanking it before the text.
        graphics.setColor(0);
        graphics.setClip(boxX, boxY, boxWidth, boxHeight);
        graphics.fillRect(0, 0, screenWidth, screenHeight);

        // 菜单文字区域
        graphics.setClip(boxX + 2 + 10, boxY + 2, boxWidth - 4,
                boxHeight - 4);
        // Item 4's text carries the current difficulty; left and right change it in processInput.
        options[4] = (difficulty == 0) ? "难度：易" : (difficulty == 1) ? "难度：中" : "难度：难";
        graphics.setFont(font);
        //显示菜单项
        int displayIndex = (menuIndex - 1 < 0) ? menuCount - 1 : menuIndex - 1,
                offset = -menuDirection * lineHeight +
                        menuDirection * frameCounter * lineHeightStep;
        // displayIndex is the item above the selection, wrapping 0 to 6, and i + displayIndex
        // wraps past 6 the same way, so with menuIndex 0 the lines are items 6, 0 and 1. The
        // middle line, i = 1, is white and the others grey; its top lands at 100 + 12 − 21 + 14 +
        // 1 − offset = 106 − offset.
        for (int i = 0; i < 3; i++) {
            graphics.setColor((i == 1) ? 0xffffff : 0x999999);
            graphics.drawString(
                    options[(i +
                            displayIndex) > (menuCount - 1) ? i +
                            displayIndex -
                            menuCount : i +
                            displayIndex], boxX + boxWidth / 2,
                    boxY + boxHeight / 2 -
                            21 + i * 14 -
                            offset + 1,
                    Graphics.HCENTER | Graphics.TOP);

        }

        // The background image is drawn after the text, clipped to the box.
        graphics.setClip(boxX, boxY, boxWidth, boxHeight);
        // 菜单背景
        graphics.drawImage(screenImage, boxX, boxY,
                Graphics.LEFT | Graphics.TOP);
        // frameCounter stops at 7, which holds offset at 0 until the next key.
        if (frameCounter < totalFrames) {
            frameCounter++;
        }
    }

    /**
     * Opens a square window from the centre: at frame f the window is f × 4 pixels wide and high,
     * black bars cover the rest and red lines run along the window's edges. frameWidth is 128 / 32
     * = 4; at f = 8 the window is 32 pixels and the top bar is (128 − 32) / 2 = 48 pixels tall.
     */
    protected void drawTransition() {
        // 过渡动画----快门效果
        int frameTotal = 32;

        int frameWidth = screenWidth / frameTotal;

        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, screenWidth,
                (screenHeight -
                        frameCounter * frameWidth) / 2);
        graphics.fillRect(0, 0,
                (screenWidth -
                        frameCounter * frameWidth) / 2, screenHeight);
        graphics.fillRect(0,
                (screenHeight +
                        frameCounter * frameWidth) / 2, screenWidth,
                (screenHeight - frameCounter * frameWidth) / 2);
        graphics.fillRect((screenWidth +
                frameCounter * frameWidth) / 2, 0,
                (screenWidth - frameCounter * frameWidth) / 2, screenHeight);

        graphics.setColor(0x00ff0000);
        // When an edge coordinate reaches 0 the line is moved to −1, off screen, so the fully open
        // window leaves no red line on the top row or left column.
        graphics.drawLine(0, (screenHeight - frameCounter * frameWidth) / 2 == 0
                ? -1 : (screenHeight - frameCounter * frameWidth) / 2,
                screenWidth -
                        (screenHeight - frameCounter * frameWidth) / 2,
                (screenHeight - frameCounter * frameWidth) / 2 == 0
                        ? -1 : (screenHeight - frameCounter * frameWidth) / 2);
        graphics.drawLine((screenWidth - frameCounter * frameWidth) / 2,
                (screenHeight + frameCounter * frameWidth) / 2,
                screenWidth,
                (screenHeight + frameCounter * frameWidth) / 2);
        graphics.drawLine((screenWidth - frameCounter * frameWidth) / 2 == 0
                ? -1 : (screenWidth - frameCounter * frameWidth) / 2,
                (screenHeight - frameCounter * frameWidth) / 2,
                (screenWidth - frameCounter * frameWidth) / 2 == 0
                        ? -1
                        : (screenWidth - frameCounter * frameWidth) / 2,
                screenHeight);
        graphics.drawLine((screenWidth + frameCounter * frameWidth) / 2, 0,
                (screenWidth + frameCounter * frameWidth) / 2,
                (screenHeight + frameCounter * frameWidth) / 2);
        // Frames 0 to 32 are drawn, 33 in all; after frame 32, with the window fully open, the
        // shutter ends and frameCounter is handed back at 0.
        if (++frameCounter > frameTotal) {
            transitioning = false;
            frameCounter = 0;
            System.gc();
            Thread.yield();
        }
    }

    /**
     * Draws the six faces in a 2-column, 3-row grid at 32-pixel pitch from (38, 22); cell (i, j)
     * shows character i × 2 + j, and the selected one gets a red backing. Faces stay loaded until
     * the selection is confirmed.
     */
    protected void drawCharacterSelect() {

        // portraits[0] doubles as the loaded flag: the first visit cuts frame 0 from each of the
        // six character sheets, loading every sheet once.
        if (portraits[0] == null) {
            for (short i = 0; i < characterCount; ++i) {
                portraits[i] = splitSpriteSheet(i, (byte) 0)[0];
            }
        }

        //显示6个角色及当前选中头像
        int startX = 38;
        int startY = 22;

        clearScreen(0x66);

        drawRandomLines();

        for (int i = 0; i < 3; ++i) {
            for (int j = 0; j < 2; ++j) {
                graphics.setColor(0x00ffffff);
                // A white 22-pixel square with a grey right and bottom edge gives each cell a
                // raised border.
                graphics.fillRect(startX - 1 + j * 32,
                        startY - 1 + i * 32, 22, 22);
                graphics.setColor(0x00444444);
                graphics.drawLine(startX - 1 + j * 32,
                        startY - 1 + i * 32 + 21,
                        startX - 1 + j * 32 + 21,
                        startY - 1 + i * 32 + 21);
                graphics.drawLine(startX - 1 + j * 32 + 21,
                        startY - 1 + i * 32,
                        startX - 1 + j * 32 + 21,
                        startY - 1 + i * 32 + 21);

                graphics.setColor((i * 2 + j ==
                        playerIndex) ? 0x00ff0000 : 0x00cccccc);
                graphics.fillRect(startX + j * 32,
                        startY + i * 32, 20, 20);
                // Each face is clipped to the 16×16 inside of its cell, so a larger frame shows
                // only its top centre.
                graphics.setClip(startX + 2 + j * 32,
                        startY + 2 + i * 32, 16, 16);
                graphics.drawImage(portraits[i * 2 + j],
                        startX + 2 + j * 32 + 8,
                        startY + 2 + i * 32,
                        Graphics.HCENTER | Graphics.TOP);
                graphics.setClip(0, 0, screenWidth, screenHeight);
            }
        }

        // Black bands at the top and bottom hold the title and the soft-key labels; drawing them
        // after the grid and speed lines keeps those out of the text areas.
        graphics.setColor(0x00000000);
        graphics.fillRect(0, 0, screenWidth, 16);
        graphics.fillRect(0, 112, screenWidth, 16);

        // Names in character order, the same order as help pages 1 to 6.
        String[] names = new String[]{"兔", "虎", "牛", "鸟", "猪", "蛇"};

        graphics.setColor(0x00ffffff);
        graphics.drawString("选择玩家角色：" + names[playerIndex], 64, 2,
                Graphics.HCENTER | Graphics.TOP);

        // Confirm on the left and back on the right, matching processInput: keyFire picks the
        // opponent and keyBack calls resetGame.
        drawSoftKeys(1, 2);

    }

    protected void drawVersusIntro() {

        int boxWidth = 24;
        int boxHeight = 24;

        // frameCounter is 0 here because startRound, run from reloadAssets just before this
        // screen, resets it.
        if (frameCounter == 0) {
            clearScreen(0);

            // 头像边框
            graphics.setColor(0x525288);
            graphics.setClip(30 - boxWidth / 2,
                    64 - boxHeight - 2, boxWidth + 4, boxHeight + 4);
            // Each fighter's frame 0 is drawn through a clip around its box, so only the part
            // inside the box shows.
            graphics.drawImage(fighterSprites[playerIndex][0],
                    32,
                    64 - boxHeight, Graphics.HCENTER | Graphics.TOP);
            graphics.drawRect(30 - boxWidth / 2, 64 - boxHeight - 2, boxWidth +
                    3, boxHeight + 3);
            graphics.setColor(0x525288);
            graphics.setClip(96 - boxWidth / 2 - 2,
                    64 - boxHeight - 2, boxWidth + 4, boxHeight + 4);
            // flipMask mirrors the opponent so the two face each other.
            directGraphics.drawImage(
                    fighterSprites[opponentIndex][0], 97,
                    64 - boxHeight + 1, Graphics.HCENTER | Graphics.TOP, flipMask);
            graphics.drawRect(96 - boxWidth / 2 - 2, 64 - boxHeight - 2,
                    boxWidth + 3, boxHeight + 3);
            graphics.setClip(0, 0, screenWidth, screenHeight);
            // VS
            graphics.setColor(0x00ff0000);
            graphics.drawString("对", 64, 44,
                    Graphics.HCENTER | Graphics.TOP);
            // 角色名
            String[] names = new String[]{"兔", "虎", "牛", "鸟", "猪", "蛇"};
            graphics.setColor(0x00ff0000);
            graphics.drawString(names[playerIndex], 32,
                    64 + boxHeight / 2, Graphics.HCENTER | Graphics.TOP);
            graphics.drawString(names[opponentIndex], 96,
                    64 + boxHeight / 2, Graphics.HCENTER | Graphics.TOP);
        } else if (frameCounter >= 17) {
            // 对手台词
            String[][] talk = new String[][]{{"俗话说：姜还是老", "的辣！"},
                    {"让你知道谁才是真", "正的王者……"}, {"    请——看招！", "    请——看招！"},
                    {"为什么总是让美女", "碰到野兽?嘻嘻！"},
                    {"哈哈！战斗让我热", "血沸腾！来吧！"},
                    {"别让我哦，我还是",
                            "很厉害的，哈哈！"}};
            // Translucent red bar (alpha 0xcc) behind the taunt; the opponent's 12×12 face sits at
            // its right end, mirrored.
            directGraphics.setARGBColor(0xccda2a2a);
            graphics.fillRect(0, 108, screenWidth, 16);
            graphics.setColor(0x00ffff00);
            graphics.drawString(talk[opponentIndex][(frameCounter - 16) / 17], 8, 110,
                    Graphics.LEFT | Graphics.TOP);
            directGraphics.drawImage(portraits[opponentIndex], 126, 110,
                    Graphics.RIGHT | Graphics.TOP, flipMask);
        }

        if (++frameCounter >= 48) {
            frameCounter = 0;
            // 战斗开场
            screenState = screenFight;
        }

    }

    /**
     * paint shows this while the shutter runs and replaces it with the versus screen once the
     * stage has loaded. The five names match stages 0 to 4.
     */
    protected void drawStageTitle() {

        String[] stages =
                new String[]{"乡    村", "剧    院", "坟    场", "乡    村", "剧    院"};

        clearScreen(0x00ffffff);

        graphics.setColor(0x00ff00ff);
        graphics.drawString(stages[stage], 64, 64,
                Graphics.HCENTER | Graphics.BOTTOM);
    }

    // 关于信息
    protected void drawCreditsScreen() {
        // translate(0, 0) adds nothing; the translate at the end cancels any translation left on
        // the graphics so later drawing starts at the origin.
        graphics.translate(0, 0);
        clearScreen(0);

        graphics.setColor(0x00ffff00);
        graphics.drawString("星河游戏代理发行", 4, 4,
                Graphics.LEFT | Graphics.TOP);
        // The y arguments evaluate to 39, 74 and 89, placing these lines under the white labels
        // drawn at 24 and 59.
        graphics.drawString("http://www.publisher.example", 4,
                104 - 65, Graphics.LEFT | Graphics.TOP);
        graphics.drawString("000-00000000", 4, 159 - 85,
                Graphics.LEFT | Graphics.TOP);
        graphics.drawString("support@publisher.example", 4,
                174 - 85, Graphics.LEFT | Graphics.TOP);

        graphics.setColor(0x00ffffff);
        graphics.drawString("发行商网站：", 30, 24,
                Graphics.LEFT | Graphics.TOP);
        graphics.drawString("客服电话与Email:", 30,
                59, Graphics.LEFT | Graphics.TOP);
        graphics.translate(-graphics.getTranslateX(),
                -graphics.getTranslateY());
        // Only a back label: processInput returns to the logo on keyBack and ignores other keys
        // here.
        drawSoftKeys(0, 2);
    }

    /**
     * Page 0 lists the controls and pages 1 to 6 each character's special moves; processInput
     * wraps helpPage from 6 to 0 and back. Lines are 18 pixels apart from y 6, so a six-line page
     * ends at y 96, with the first line above the grey panel that spans y 20 to 110.
     */
    protected void drawHelpScreen() {
        String[][] help = new String[][]{
                {
                        "              动作",
                        "前进:→/5    后退:←/4", "直跳:↑/1    防御:←/4",
                        "前跳:↑>→/1>5",
                        "后跳:↑>←/1>4", "出拳:3        出腿:6"
                },
                {
                        "                兔", "岩碎齿:短9>3", "威吓颜:短9>6",
                        "星流乱舞:长9>3[1格气]", "超必杀:长9>6[3格气]"
                },

                {
                        "                虎",
                        "咒缚符:短9>3", "裂光拳:短9>6",
                        "闪光裂脚:长9>3[1格气]", "超必杀:长9>6[3格气]"
                },
                {
                        "                牛", "火焰弹:短9>3", "龙焰闪:短9>6",
                        "蓝色切割:长9>3[1格气]", "超必杀:长9>6[3格气]"
                },
                {
                        "                鸟",
                        "火之鸟:短9>3", "彩虹缎带:短9>6",
                        "闪光弹:长9>3[1格气]", "超必杀:长9>6[3格气]"
                },

                {
                        "                猪", "激翔弹:短9>3", "蓝龙拳:短9>6",
                        "雷电连踢:长9>3[1格气]", "超必杀:长9>6[3格气]"
                },
                {
                        "                蛇", "长鞭攻击:短9>3", "雷爆弹:短9>6",
                        "体突攻击:长9>3[1格气]", "超必杀:长9>6[3格气]"
                },
        };
        clearScreen(0);

        graphics.setColor(0x666666);
        graphics.fillRect(0, 20, screenWidth, 90);

        graphics.setColor(0xff00);
        for (short i = 0; i < help[helpPage].length; ++i) {
            graphics.drawString(help[helpPage][i], 4, 6 + i * 18,
                    Graphics.LEFT | Graphics.TOP);
        }
        graphics.setColor(0x00ffffff);
        graphics.drawString("↓/↑", 64, 126,
                Graphics.HCENTER | Graphics.BOTTOM);
        drawSoftKeys(0, 2);
    }

    /**
     * left and right index commands; entry 0 is an empty label, so a screen can show one key only.
     */
    protected void drawSoftKeys(int left, int right) {
        String[] commands = new String[]{"", "确定", "返回", "菜单", "退出"};
        graphics.setColor(0x00ffffff);
        // 左软键
        graphics.drawString(commands[left], 2, 126,
                Graphics.LEFT | Graphics.BOTTOM);
        // 右软键
        graphics.drawString(commands[right], 126, 126,
                Graphics.RIGHT | Graphics.BOTTOM);
    }

    /**
     * Draws the fight background. A super in progress replaces the scenery with speed lines, a
     * fighter in the fall (action 12) flashes the screen white on even frames, and otherwise sky
     * bands and the scene's sprite layers are drawn at three scroll speeds.
     */
    protected void drawBattleScene() {

        // 各场景中每层图片的摆放坐标
        short[][][][] positions = new short[][][][]{
                {
                        {{0, 28}, {32, 28}, {64, 28}, {96, 28}},
                        {{27, 7}, {92, 18}},
                        {{92, 18}},
                        {{0, 58}, {32, 58}, {64, 58}, {96, 58}},
                        {{23, 24}, {96, 33}},
                        {{23, 56}, {96, 65}},
                        {{49, 35}, {10, 45}, {83, 54}},
                        {{62, 35}, {39, 45}, {112, 54}},
                        {{4, 65}, {77, 74}},
                        {{44, 59}},
                        {{0, 96}, {32, 96}, {64, 96}, {96, 96}},
                },
                {
                        {{0, 0}, {0, 32}, {0, 64}},
                        {{112, 0}, {112, 32}, {112, 64}},
                        {{16, 0}, {48, 0}, {80, 0}},
                        {{16, 32}, {48, 32}, {80, 32}},
                        {{32, 16}, {64, 16}},
                        {{96, 16}},
                        {{16, 16}},
                        {{29, 32}, {97, 32}},
                        {{5, 74}, {112, 74}},
                        {{0, 91}, {32, 91}, {64, 91}, {96, 91}},
                },
                {
                        {{102, 37}},
                        {{112, 56}},
                        {{65, 59}},
                        {{0, 74}, {32, 74}, {64, 74}, {96, 74}},
                        {{16, 19}},
                        {{48, 25}},
                        {{5, 24}},
                        {{28, 59}},
                        {{17, 73}},
                        {{13, 63}, {96, 60}},
                        {{85, 58}, {47, 68}, {108, 60}},
                        {{2, 63}, {68, 66}},
                        {{103, 81}},
                }
        };
        // Width of each layer's image, one per layer as in positions; the visibility tests use it
        // for the right edge. The values equal the crop widths in splitSceneSheet, so a change in
        // one must be made in the other.
        short[][] widths = new short[][]{
                {32, 21, 15, 32, 16, 16, 13, 11, 15, 14, 32},
                {16, 16, 32, 32, 32, 16, 16, 2, 11, 32},
                {22, 4, 6, 32, 32, 14, 13, 11, 31, 10, 14, 14, 23}
        };  // 记录场景实体宽度
        // 远景/中景/前景的分层界限
        short[][] range = new short[][]{
                {1, 3},
                {8, 8},
                {3, 3}
        };
        // 可能闪烁隐藏的前景层
        short[][] flickerLayers = new short[][]{
                {12},
                {20},
                {20},
        };
        // Sky bands per scene: band i spans bounds[type][i] to bounds[type][i + 1], so each bounds
        // row has one more entry than its colours. Scene 0 draws three bands, 0–12, 12–24 and
        // 24–128, and scene 2 draws 0–74 and 74–128.
        int[][] colors =
                new int[][]{{0x33ccff, 0x66ccff, 0x99ccff}, {0xff9966}, {0x33, 0xFFFFFF}};
        int[][] bounds =
                new int[][]{{0, 12, 24, 128}, {0, 128},
                        {0, 74, 128}};
        int i, j, k; // 循环指针

        //边界限定============================
        clampFighter(this.playerIndex);
        // Both fighters are clamped before anything is drawn, so the scenery and the fighters
        // drawn afterwards use the same settled camera.
        clampFighter(this.opponentIndex);
        //=================================

        if (fighterStates[playerIndex][7] == 1 ||
                fighterStates[opponentIndex][7] == 1) {
            // Either fighter's super (slot 7) swaps the scenery for speed lines on a dark blue
            // field.
            clearScreen(0x66);

            drawRandomLines();

        } else {

            // 倒地闪烁
            if ((fighterStates[this.playerIndex][2] == 12 &&
                    mod(fighterStates[this.playerIndex][3], 2) == 0) ||
                    (fighterStates[this.opponentIndex][2] == 12 &&
                            mod(fighterStates[this.opponentIndex][3], 2) == 0)) {

                // Slot 3 is even on every other tick of the fall, so the screen alternates between
                // white and scenery.
                clearScreen(0x00ffffff);

            } else {
                // Stages 0 to 4 map to scenes 0, 1, 2, 0 and 1.
                int type = mod(stage, 3);

                graphics.setClip(0, 0, screenWidth, screenHeight);

                for (i = 0; i < colors[type].length; ++i) {
                    graphics.setColor(colors[type][i]);
                    graphics.fillRect(0, bounds[type][i], screenWidth,
                            bounds[type][i + 1] -
                                    bounds[type][i]);
                }

                graphics.setClip(0, 0, screenWidth, screenHeight);

                // Layers below range[0] scroll at 1/6 speed and layers up to range[1] at 1/3.
                // Layers above it move with the fighters, giving the parallax. Each row of positions
                // must have one entry per stage sprite of that scene.
                for (i = 0; i < stageSprites.length; ++i) {
                    // range[type] splits the layers: scene 0 has layer 0 far, 1 to 3 middle and 4
                    // onward near; scene 1 has 0 to 7 far, 8 middle and 9 near; scene 2 has 0 to 2
                    // far, 3 middle and 4 onward near. With scrollX −192 the far layers shift −32,
                    // the middle ones −64 and the near ones −192.
                    if (i < range[type][0]) {
                        // 远景
                        for (j = 0; j < positions[type][i].length; ++j) {
                            for (k = 0; k < 2; ++k) {
                                // A tile is drawn when its left or its right edge is on screen.
                                // widths holds each layer's width for the right-edge test, and
                                // k repeats the pattern one screen further on.
                                if ((scrollX / 6 + k * screenWidth + positions[type][i][j][0] <
                                        screenWidth &&
                                        scrollX / 6 + k * screenWidth +
                                                positions[type][i][j][0] > 0) ||
                                        (scrollX / 6 + k * screenWidth + positions[type][i][j][0] +
                                                widths[type][i] <
                                                screenWidth &&
                                                scrollX / 6 + k * screenWidth +
                                                        positions[type][i][j][0] + widths[type][i] > 0)) {
                                    graphics.drawImage(stageSprites[i],
                                            scrollX / 6 + k * screenWidth +
                                                    positions[type][i][j][0],
                                            positions[type][i][j][1],
                                            Graphics.LEFT | Graphics.TOP);
                                }
                            }
                        }
                    } else if (i > range[type][1]) {
                        // 前景
                        for (j = 0; j < positions[type][i].length; ++j) {
                            // Near layers move with the camera, so four copies one screen width
                            // apart cover the 512-pixel world; far and middle layers shift at most
                            // 64 and 128 pixels and need only two.
                            for (k = 0; k < 4; ++k) {
                                for (int sh = 0; sh < flickerLayers[type].length; ++sh) {
                                    // When layer i is listed in flickerLayers, a 1-in-4 draw on
                                    // ticks where the player's slot 10 is 1 makes the method
                                    // return, skipping this layer and every later one for that
                                    // frame.
                                    if (i == flickerLayers[type][sh]) {
                                        if (fighterStates[playerIndex][10] == 1 && randomInt(4) == 1) {
                                            return;
                                        }
                                    }
                                }
                                if ((scrollX + k * screenWidth + positions[type][i][j][0] <
                                        screenWidth &&
                                        scrollX + k * screenWidth +
                                                positions[type][i][j][0] > 0) ||
                                        (scrollX + k * screenWidth + positions[type][i][j][0] +
                                                widths[type][i] <
                                                screenWidth &&
                                                scrollX + k * screenWidth +
                                                        positions[type][i][j][0] + widths[type][i] > 0)) {
                                    graphics.drawImage(stageSprites[i],
                                            scrollX + k * screenWidth +
                                                    positions[type][i][j][0],
                                            positions[type][i][j][1],
                                            Graphics.LEFT | Graphics.TOP);
                                }
                            }
                        }
                    } else {                  //中景
                        for (j = 0; j < positions[type][i].length; ++j) {
                            for (k = 0; k < 2; ++k) {
                                if ((scrollX / 3 + k * screenWidth + positions[type][i][j][0] <
                                        screenWidth
                                        && scrollX / 3 + k * screenWidth +
                                        positions[type][i][j][0] > 0) ||
                                        (scrollX / 3 + k * screenWidth + positions[type][i][j][0] +
                                                widths[type][i] <
                                                screenWidth &&
                                                scrollX / 3 + k * screenWidth +
                                                        positions[type][i][j][0] + widths[type][i] > 0)) {
                                    graphics.drawImage(stageSprites[i],
                                            scrollX / 3 + k * screenWidth +
                                                    positions[type][i][j][0],
                                            positions[type][i][j][1],
                                            Graphics.LEFT | Graphics.TOP);
                                }
                            }
                        }
                    }
                }


            }
        }

    }

    /**
     * Keeps the camera on the player and both fighters inside the world. A fighter's right edge is
     * x + width when facing right and x when flipped; its left edge is x or x − width.
     */
    protected void clampFighter(short player) {

        // 画面边界检测
        if (player == this.playerIndex && fighterStates[player][0] + scrollX < 0) {
            // Only the player pulls the camera: its x anchor off either side of the screen scrolls
            // 4 pixels toward it each frame.
            scrollX += stepSize;
        }
        if (player == this.playerIndex &&
                fighterStates[player][0] + scrollX > screenWidth) {
            scrollX -= stepSize;
        }
        // A fighter pushing past the screen's right side scrolls the camera 2 pixels; once the
        // camera is within 2 of its limit it is pinned at 128 − 512 = −384 and the fighter is set
        // against the world's right wall. From scrollX −380 a push gives −382, and the next push
        // pins it at −384.
        if ((fighterStates[player][6] == 0 ? (fighterStates[player][0] +
                fighterStates[player][4] + scrollX) :
                fighterStates[player][0] + scrollX) > screenWidth) {
            if (scrollX <= screenWidth - worldWidth + stepSize / 2) {
                scrollX = (short) (screenWidth - worldWidth);
                // 右端边界检测
                fighterStates[player][0] =
                        (fighterStates[player][6] == 0 ? (worldWidth -
                                fighterStates[player][4]) : worldWidth);
            } else {
                scrollX -= stepSize / 2;
            }
        } else if ((fighterStates[player][6] == 0 ? (scrollX +
                fighterStates[player][0]) :
                scrollX - fighterStates[player][4] +
                        fighterStates[player][0]) <= 0) {
            // Mirror of the right side: at scrollX 0 or above the camera is pinned at 0 and the
            // fighter is set against the left wall.
            if (scrollX >= 0) {
                scrollX = 0;
                // 左端边界判断
                fighterStates[player][0] = (fighterStates[player][6] == 0 ? 0 :
                        fighterStates[player][4]);
            } else {
                scrollX += stepSize / 2;
            }
        }

        // 战斗边界控制
        if (fighterStates[player][6] == 0) {
            // Final world bounds: a right-facing fighter's x stays in 0 to 512 − width, a flipped
            // one's in width to 512. The camera bound follows facing too: a right-facing fighter
            // caps scrollX at 0 and a flipped one holds it at −384 or above, so with one fighter
            // facing each way both bounds apply.
            if (fighterStates[player][0] <= 0) {
                fighterStates[player][0] = 0;
            } else if (fighterStates[player][0] >=
                    worldWidth - fighterStates[player][4]) {
                fighterStates[player][0] =
                        worldWidth - fighterStates[player][4];
            }

            if (scrollX >= 0) {
                scrollX = 0;
            }
        } else {
            if (fighterStates[player][0] <= fighterStates[player][4]) {
                fighterStates[player][0] = fighterStates[player][4];
            } else if (fighterStates[player][0] >= worldWidth) {
                fighterStates[player][0] = worldWidth;
            }

            if (scrollX <= screenWidth - worldWidth) {
                scrollX = (short) (screenWidth - worldWidth);
            }
        }
    }

    //精灵更新
    protected void updateFighter(short player) {

        // 跳跃时的水平步进量
        short[][] jumpStepX =
                new short[][]{
                        {6, 6, 8, 8, 9, 8, 8, 6, 6},    // 兔
                        {5, 5, 7, 7, 9, 7, 7, 5, 5},    // 虎
                        {5, 5, 7, 7, 9, 7, 7, 5, 5},    // 牛
                        {5, 5, 7, 7, 9, 7, 7, 5, 5},    // 鸟
                        {5, 5, 7, 7, 9, 7, 7, 5, 5},    // 猪
                        {5, 5, 7, 7, 9, 7, 7, 5, 5},    // 蛇
                };
        // Advances one fighter by a frame and draws it; paint calls it once per fighter per tick.
        // The order matters: a finished action is wrapped first, then the current frame's size is
        // read, the fighter moved and clamped, facing swapped if the fighters crossed, the sprite
        // and any move effect drawn, and only then the frame advanced. factor is +1 facing right
        // and −1 flipped, turning forward offsets into world x.
        int factor = (fighterStates[player][6] == 0 ? 1 : -1);

        // 帧移动顺序控制============================================================
        if (fighterStates[player][3] >=
                frameIndices[player][fighterStates[player][2]].length) {
            // A finished fall (action 12) is held on its last frame instead of wrapping; the round
            // moves to its result phase and normal speed returns. Slot 3 is set back to the last
            // index on each tick, so the increment further down never carries it past the row.
            if (fighterStates[player][2] == 12) {
                roundPhase = baseState + 3;
                frameDelay = 80;
                fighterStates[player][3] =
                        frameIndices[player][fighterStates[player][2]].length - 1;
            } else {
                // Any other finished action returns to standing. Walk actions 1 and 2 copy their
                // step into standing's first frame, so a finished walk moves one more step as the
                // fighter stops, and every other action zeroes that entry. This writes into
                // frameOffsets, which initFighterFrames rebuilds for each stage.
                if (fighterStates[player][2] == 1) {
                    frameOffsets[player][0][0][0] =
                            frameOffsets[player][1][0][0];
                } else if (fighterStates[player][2] == 2) {
                    frameOffsets[player][0][0][0] =
                            frameOffsets[player][2][0][0];
                } else {
                    frameOffsets[player][0][0][0] = 0;
                }
                fighterStates[player][3] = 0;
                fighterStates[player][2] = 0;
                // 500000 marks "not attacking": resolveCollisions gives priority to the smaller
                // slot 13, and a real attack's time since roundStartTime in a 99-second round
                // stays far below it.
                fighterStates[player][13] = 500000;
                fighterStates[player][23] = 0;
                // Clears any separate hit box the finished move left behind.
                setAttackData(player, 0, 0, 0, 0, 0);
            }

        }

        // 当前帧尺寸
        fighterStates[player][4] =
                fighterSprites[player][frameIndices[player][fighterStates[player][2]][fighterStates[player][3]]].getWidth();
        // Width and height come from the sprite of the current frame and feed clamping,
        // collisions, the shadow and effect placement for this tick.
        fighterStates[player][5] =
                fighterSprites[player][frameIndices[player][fighterStates[player][2]][fighterStates[player][3]]].getHeight();

        // 精灵位移控制==============================================================
        if (fighterStates[player][2] >= 4) {
            // Attacks and reactions (action 4 and up) store dx as forward motion, so it is
            // multiplied by factor; a hit reaction's negative dx pushes the fighter back from the
            // way it faces.
            fighterStates[player][0] +=
                    frameOffsets[player][fighterStates[player][2]][fighterStates[player][3]][0] *
                            factor;
        } else if (fighterStates[player][2] == 3) {
            // Jumps move sideways by the per-frame table jumpStepX, in the direction set in slot 23
            // (1 is +x, 2 is -x). With 0 the jump goes straight up.
            switch (fighterStates[player][23]) {
                // Direction 1 adds and 2 subtracts this frame's step; the rabbit's nine jump
                // frames move 6, 6, 8, 8, 9, 8, 8, 6, 6 pixels, 65 in all, and the other
                // characters' 57.
                case 1:
                    fighterStates[player][0] +=
                            jumpStepX[player][fighterStates[player][3]];
                    break;
                case 2:
                    fighterStates[player][0] -=
                            jumpStepX[player][fighterStates[player][3]];
                    break;
            }
        } else {
            // Stand and walk (0 to 2) use dx as world x, so walk 1 moves left and walk 2 right
            // whichever way the fighter faces.
            fighterStates[player][0] +=
                    frameOffsets[player][fighterStates[player][2]][fighterStates[player][3]][0];
        }
        // 边缘限定
        if (fighterStates[player][6] == 0) {
            // Facing right, x may rise only to 512 minus the opponent's width, leaving room for
            // the opponent on that side; flipped, x may fall only to its own width plus the
            // opponent's, leaving room on the left.
            fighterStates[player][0] =
                    (fighterStates[player][0] <= 0 ? 0 : (fighterStates[player][0] >=
                            worldWidth - fighterStates[getOpponentIndex(player)][4] ?
                            (worldWidth - fighterStates[getOpponentIndex(player)][4]) :
                            fighterStates[player][0]));
        } else {
            fighterStates[player][0] =
                    (fighterStates[player][0] <=
                            fighterStates[player][4] + fighterStates[getOpponentIndex(player)][4] ?
                            (fighterStates[player][4] + fighterStates[getOpponentIndex(player)][4]) :
                            fighterStates[player][0]);
        }
        // dy applies to every action. A jump's dy values sum to zero (0 − 20 − 12 − 8 − 8 + 0 + 12
        // + 16 + 20), and the last jump frame sets y to the ground anyway.
        fighterStates[player][1] +=
                frameOffsets[player][fighterStates[player][2]][fighterStates[player][3]][1];

        if (fighterStates[player][2] == 3 &&
                fighterStates[player][3] ==
                        frameIndices[player][fighterStates[player][2]].length - 1) {
            fighterStates[player][1] = groundY;
        }

        // Actions 11 and 12 are 13 frames long, so length − 8 is frame 5: by then the rise and
        // drop of the fall have played, and y is set to the ground for the small bounces that
        // follow.
        if (fighterStates[player][2] == 11 &&
                fighterStates[player][3] ==
                        frameIndices[player][fighterStates[player][2]].length - 8) {
            fighterStates[player][1] = groundY;
        }

        if (fighterStates[player][2] == 12 &&
                fighterStates[player][3] ==
                        frameIndices[player][fighterStates[player][2]].length - 8) {
            fighterStates[player][1] = groundY;
        }

        // 站立强制恢复
        if (fighterStates[player][2] == 0) {
            fighterStates[player][1] = groundY;
        }

        // 双方交错时互换朝向=========================================
        if (fighterStates[player][2] <= 3 && fighterStates[getOpponentIndex(player)][2] <= 3
                && (fighterStates[player][6] == 0 ? fighterStates[player][0] +
                fighterStates[player][4] / 2 :
                fighterStates[player][0] - fighterStates[player][4] / 2) >
                (fighterStates[getOpponentIndex(player)][6] == 0 ?
                        fighterStates[getOpponentIndex(player)][0] +
                                fighterStates[getOpponentIndex(player)][4] / 2 :
                        fighterStates[getOpponentIndex(player)][0] -
                                fighterStates[getOpponentIndex(player)][4] / 2)
                && fighterStates[player][6] == 0) {
            // Only a right-facing fighter whose centre has passed the opponent's triggers the
            // swap, and only while both are in actions 0 to 3. Its x moves to its right edge as
            // the anchor changes sides (x 200 with width 21 becomes 221), the opponent's x moves
            // from its right edge to its left edge, and factor is recomputed for the drawing
            // below.
            fighterStates[player][6] = flipMask;
            fighterStates[player][0] += fighterStates[player][4];
            fighterStates[getOpponentIndex(player)][6] = 0;
            fighterStates[getOpponentIndex(player)][0] -=
                    fighterStates[getOpponentIndex(player)][4];
            factor = (fighterStates[player][6] == 0 ? 1 : -1);
        }

        // 阴影
        graphics.setColor(0x666666);
        // An 18×8 ellipse under the sprite: its centre x + factor × width / 2 is the sprite's
        // middle for either anchor.
        graphics.fillArc(
                fighterStates[player][0] + scrollX + (factor * fighterStates[player][4] / 2) - 9,
                groundY - 4, 18, 8, 0, 360);
        // 角色正常显示
        directGraphics.drawImage(
                fighterSprites[player][frameIndices[player][fighterStates[player][2]][fighterStates[player][3]]],
                fighterStates[player][0] + scrollX, fighterStates[player][1],
                (fighterStates[player][6] == 0 ? Graphics.LEFT : Graphics.RIGHT) |
                        Graphics.BOTTOM,
                fighterStates[player][6]);
        // Slot 22 is set when a move starts. Special moves then draw their effect sprite and
        // record a separate hit box in screen coordinates through setAttackData; before the effect
        // appears, drawHitSpark type 0 draws a growing coloured disc, size × 20 pixels across, in
        // front of the fighter. For a flipped fighter the box's x is moved left by the effect's
        // width, because the image is drawn right-anchored.
        if (fighterStates[player][22] == 1) {
            switch (player) {
                // 兔
                case 0:
                    switch (fighterStates[player][2]) {
                        case 6:
                            // Rabbit action 6: frames 2 to 5 draw sprite 14 moving 14 pixels
                            // forward and 8 up per frame, measured from frame 3. At frame 5,
                            // facing right with width 21, it is drawn at x + scrollX + 21 + 28.
                            // The box y subtracts a second height because the image is drawn with
                            // its bottom at y − height.
                            if (fighterStates[player][3] > 1) {
                                if (fighterStates[player][3] < 6) {
                                    directGraphics.drawImage(fighterSprites[player][14],
                                            fighterStates[player][0] + scrollX +
                                                    factor * (fighterStates[player][4] + 14 * (fighterStates[player][3] - 3)),
                                            fighterStates[player][1] -
                                                    fighterSprites[player][14].getHeight() -
                                                    8 * (fighterStates[player][3] - 3),
                                            (fighterStates[player][6] == 0 ? Graphics.LEFT :
                                                    Graphics.RIGHT) | Graphics.BOTTOM,
                                            fighterStates[player][6]);
                                    setAttackData(player, 1, (fighterStates[player][6] == 0) ?
                                                    fighterStates[player][0] + scrollX +
                                                            factor * (fighterStates[player][4] + 14 * (fighterStates[player][3] - 3)) :
                                                    fighterStates[player][0] + scrollX +
                                                            factor * (fighterStates[player][4] + 14 * (fighterStates[player][3] - 3)) -
                                                            fighterSprites[player][14].getWidth(),
                                            fighterStates[player][1] -
                                                    2 * fighterSprites[player][14].getHeight() -
                                                    8 * (fighterStates[player][3] - 3),
                                            fighterSprites[player][14].getWidth(),
                                            fighterSprites[player][14].getHeight());
                                }
                            } else {
                                // 出招提示
                                drawHitSpark(graphics, fighterStates[player][0] + scrollX +
                                        factor * 10, fighterStates[player][1] - 16,
                                        2 * fighterStates[player][3], 0xffff3399, 0);
                            }
                            break;
                        case 7:
                            // Rabbit action 7 alternates sprites 15 and 16 each frame and moves
                            // them 10 pixels further forward per frame from frame 1, 18 pixels
                            // above the feet.
                            if (fighterStates[player][3] > 0) {
                                directGraphics.drawImage(fighterSprites[player][15 +
                                                mod(fighterStates[player][3], 2)],
                                        fighterStates[player][0] + scrollX +
                                                factor * (fighterStates[player][4] + 10 * (fighterStates[player][3] - 1)),
                                        fighterStates[player][1] - 18,
                                        (fighterStates[player][6] == 0 ? Graphics.LEFT :
                                                Graphics.RIGHT) | Graphics.BOTTOM,
                                        fighterStates[player][6]);
                                setAttackData(player, 1, (fighterStates[player][6] == 0) ?
                                                fighterStates[player][0] + scrollX +
                                                        factor * (fighterStates[player][4] + 10 * (fighterStates[player][3] - 1)) :
                                                fighterStates[player][0] + scrollX +
                                                        factor * (fighterStates[player][4] + 10 * (fighterStates[player][3] - 1)) -
                                                        fighterSprites[player][15 + mod(fighterStates[player][3], 2)].getWidth(),
                                        fighterStates[player][1] - 18 -
                                                fighterSprites[player][15 + mod(fighterStates[player][3], 2)].getHeight(),
                                        fighterSprites[player][15 + mod(fighterStates[player][3], 2)].getWidth(),
                                        fighterSprites[player][15 + mod(fighterStates[player][3], 2)].getHeight());
                            } else {
                                drawHitSpark(graphics, fighterStates[player][0] + scrollX +
                                        factor * 10, fighterStates[player][1] - 16,
                                        2 * (fighterStates[player][3] + 1), 0xffff3399, 0);
                            }
                            break;
                        case 8:
                            // Rabbit action 8 draws up to three copies of sprite 17, 24 pixels
                            // apart, each starting a frame after the one before. Once a copy's
                            // step passes 3 its multiplier becomes 100, placing it 2400 pixels
                            // away, off screen. The box follows the first copy and stops at step
                            // 3.
                            if (fighterStates[player][3] > 0) {
                                if (fighterStates[player][3] < 8) {
                                    directGraphics.drawImage(fighterSprites[player][17],
                                            fighterStates[player][0] + scrollX +
                                                    factor * (fighterStates[player][4] +
                                                            24 * (fighterStates[player][3] - 1 <= 3 ?
                                                                    fighterStates[player][3] - 1 : 100)),
                                            fighterStates[player][1] - 16,
                                            (fighterStates[player][6] == 0 ? Graphics.LEFT :
                                                    Graphics.RIGHT) | Graphics.BOTTOM,
                                            fighterStates[player][6]);
                                    if (fighterStates[player][3] > 1) {
                                        directGraphics.drawImage(fighterSprites[player][17],
                                                fighterStates[player][0] + scrollX +
                                                        factor * (fighterStates[player][4] +
                                                                24 * (fighterStates[player][3] - 2 <= 3 ?
                                                                        fighterStates[player][3] - 2 : 100)),
                                                fighterStates[player][1] - 16,
                                                (fighterStates[player][6] == 0 ? Graphics.LEFT :
                                                        Graphics.RIGHT) | Graphics.BOTTOM,
                                                fighterStates[player][6]);
                                    }

                                    if (fighterStates[player][3] > 2) {
                                        directGraphics.drawImage(fighterSprites[player][17],
                                                fighterStates[player][0] + scrollX +
                                                        factor * (fighterStates[player][4] +
                                                                24 * (fighterStates[player][3] - 3 <= 3 ?
                                                                        fighterStates[player][3] - 3 : 100)),
                                                fighterStates[player][1] - 16,
                                                (fighterStates[player][6] == 0 ? Graphics.LEFT :
                                                        Graphics.RIGHT) | Graphics.BOTTOM,
                                                fighterStates[player][6]);
                                    }

                                    setAttackData(player, 1, (fighterStates[player][6] == 0) ?
                                                    fighterStates[player][0] + scrollX +
                                                            factor * (fighterStates[player][4] +
                                                                    24 * (fighterStates[player][3] - 1 <= 3 ?
                                                                            fighterStates[player][3] - 1 : 3)) :
                                                    fighterStates[player][0] + scrollX +
                                                            factor * (fighterStates[player][4] +
                                                                    24 * (fighterStates[player][3] - 1 <= 3 ?
                                                                            fighterStates[player][3] - 1 : 3)) -
                                                            fighterSprites[player][17].getWidth(),
                                            fighterStates[player][1] - 16 -
                                                    fighterSprites[player][17].getHeight(),
                                            fighterSprites[player][17].getWidth(),
                                            fighterSprites[player][17].getHeight());
                                }
                            } else {
                                drawHitSpark(graphics, fighterStates[player][0] + scrollX +
                                        factor * 10, fighterStates[player][1] - 16,
                                        2 * (fighterStates[player][3] + 1), 0xffff3399, 0);
                            }
                            break;
                    }
                    break;

                // 虎
                case 1:
                    switch (fighterStates[player][2]) {
                        case 6:
                            // Tiger action 6 moves sprite 14 forward 14 pixels a frame from frame
                            // 2 at foot level; the box again sits one height above the drawn
                            // bottom.
                            if (fighterStates[player][3] > 1) {
                                directGraphics.drawImage(fighterSprites[player][14],
                                        fighterStates[player][0] + scrollX +
                                                factor * (fighterStates[player][4] + 14 * (fighterStates[player][3] - 3)),
                                        fighterStates[player][1] -
                                                fighterSprites[player][14].getHeight(),
                                        (fighterStates[player][6] == 0 ? Graphics.LEFT :
                                                Graphics.RIGHT) | Graphics.BOTTOM,
                                        fighterStates[player][6]);
                                setAttackData(player, 1, (fighterStates[player][6] == 0) ?
                                                fighterStates[player][0] + scrollX +
                                                        factor * (fighterStates[player][4] + 14 * (fighterStates[player][3] - 3)) :
                                                fighterStates[player][0] + scrollX +
                                                        factor * (fighterStates[player][4] + 14 * (fighterStates[player][3] - 3)) -
                                                        fighterSprites[player][14].getWidth(),
                                        fighterStates[player][1] -
                                                2 * fighterSprites[player][14].getHeight(),
                                        fighterSprites[player][14].getWidth(),
                                        fighterSprites[player][14].getHeight());
                            } else {
                                drawHitSpark(graphics, fighterStates[player][0] + scrollX +
                                        factor * 10, fighterStates[player][1] - 16,
                                        2 * fighterStates[player][3], 0xffff9933, 0);
                            }
                            break;
                        case 7:
                            if (fighterStates[player][3] > 0) {
                                // Tiger action 7 alternates sprites 12 and 13 just inside the
                                // fighter's front edge, 5 pixels above the feet, from frame 1.
                                directGraphics.drawImage(fighterSprites[player][12 +
                                                mod(fighterStates[player][3], 2)],
                                        fighterStates[player][0] + scrollX +
                                                factor * (fighterStates[player][4] - 5),
                                        fighterStates[player][1] - 5,
                                        (fighterStates[player][6] == 0 ? Graphics.LEFT :
                                                Graphics.RIGHT) | Graphics.BOTTOM,
                                        fighterStates[player][6]);
                                setAttackData(player, 1, (fighterStates[player][6] == 0) ?
                                                fighterStates[player][0] + scrollX +
                                                        factor * (fighterStates[player][4] - 5) :
                                                fighterStates[player][0] + scrollX +
                                                        factor * (fighterStates[player][4] - 5) -
                                                        fighterSprites[player][12 + mod(fighterStates[player][3], 2)].getWidth(),
                                        fighterStates[player][1] - 5 -
                                                fighterSprites[player][12 + mod(fighterStates[player][3], 2)].getHeight(),
                                        fighterSprites[player][12 + mod(fighterStates[player][3], 2)].getWidth(),
                                        fighterSprites[player][12 + mod(fighterStates[player][3], 2)].getHeight());
                            } else {
                                drawHitSpark(graphics, fighterStates[player][0] + scrollX +
                                        factor * 10, fighterStates[player][1] - 16,
                                        2 * fighterStates[player][3], 0xffff9933, 0);
                            }
                            break;
                    }
                    break;
                // 牛
                case 2:
                    switch (fighterStates[player][2]) {
                        case 6:
                            // Ox action 6: frames 2 to 4 move sprite 15 forward 8 pixels and down
                            // 5 per frame; from frame 5 sprite 10 is stacked three high in front
                            // of the fighter as one column, and the box covers all three.
                            if (fighterStates[player][3] > 1) {
                                if (fighterStates[player][3] < 5) {
                                    directGraphics.drawImage(fighterSprites[player][15],
                                            fighterStates[player][0] + scrollX +
                                                    factor * (fighterStates[player][4] + 8 * (fighterStates[player][3] - 2)),
                                            fighterStates[player][1] -
                                                    fighterSprites[player][15].getHeight() +
                                                    (fighterStates[player][3] - 2) * 5,
                                            (fighterStates[player][6] == 0 ? Graphics.LEFT :
                                                    Graphics.RIGHT) | Graphics.BOTTOM,
                                            fighterStates[player][6]);
                                    setAttackData(player, 1, (fighterStates[player][6] == 0) ?
                                                    fighterStates[player][0] + scrollX +
                                                            factor * (fighterStates[player][4] + 8 * (fighterStates[player][3] - 2)) :
                                                    fighterStates[player][0] + scrollX +
                                                            factor * (fighterStates[player][4] + 8 * (fighterStates[player][3] - 2)) -
                                                            fighterSprites[player][15].getWidth(),
                                            fighterStates[player][1] -
                                                    fighterSprites[player][15].getHeight() +
                                                    (fighterStates[player][3] - 2) * 5 -
                                                    fighterSprites[player][15].getHeight(),
                                            fighterSprites[player][15].getWidth(),
                                            fighterSprites[player][15].getHeight());
                                } else if (fighterStates[player][3] >= 5) {
                                    // Copy i is drawn i heights above the feet, so the three
                                    // copies form one column rising from y.
                                    for (int i = 0; i < 3; i++) {
                                        directGraphics.drawImage(fighterSprites[player][10],
                                                fighterStates[player][0] + scrollX +
                                                        factor * (fighterStates[player][4] + 4),
                                                fighterStates[player][1] -
                                                        fighterSprites[player][10].getHeight() * i,
                                                (fighterStates[player][6] == 0 ? Graphics.LEFT :
                                                        Graphics.RIGHT) | Graphics.BOTTOM,
                                                fighterStates[player][6]);
                                    }

                                    setAttackData(player, 1, (fighterStates[player][6] == 0) ?
                                                    fighterStates[player][0] + scrollX +
                                                            factor * (fighterStates[player][4] + 4) :
                                                    fighterStates[player][0] + scrollX +
                                                            factor * (fighterStates[player][4] + 4) -
                                                            fighterSprites[player][10].getWidth(),
                                            fighterStates[player][1] -
                                                    fighterSprites[player][10].getHeight() * 3,
                                            fighterSprites[player][10].getWidth(),
                                            fighterSprites[player][10].getHeight() * 3);
                                }
                            } else {
                                drawHitSpark(graphics, fighterStates[player][0] + scrollX +
                                        factor * 10, fighterStates[player][1] - 16,
                                        fighterStates[player][3], 0xff9999cc, 0);
                            }
                            break;
                        case 7:
                            if (fighterStates[player][3] > 1) {
                                // Ox action 7 sends sprite 13 forward 14 pixels a frame from frame
                                // 2, 18 pixels above the feet.
                                directGraphics.drawImage(fighterSprites[player][13],
                                        fighterStates[player][0] + scrollX +
                                                factor * (fighterStates[player][4] + 14 * (fighterStates[player][3] - 3)),
                                        fighterStates[player][1] - 18,
                                        (fighterStates[player][6] == 0 ? Graphics.LEFT :
                                                Graphics.RIGHT) | Graphics.BOTTOM,
                                        fighterStates[player][6]);
                                setAttackData(player, 1, (fighterStates[player][6] == 0) ?
                                                fighterStates[player][0] + scrollX +
                                                        factor * (fighterStates[player][4] + 14 * (fighterStates[player][3] - 3)) :
                                                fighterStates[player][0] + scrollX +
                                                        factor * (fighterStates[player][4] + 14 * (fighterStates[player][3] - 3)) -
                                                        fighterSprites[player][13].getWidth(),
                                        fighterStates[player][1] - 18 -
                                                fighterSprites[player][13].getHeight(),
                                        fighterSprites[player][13].getWidth(),
                                        fighterSprites[player][13].getHeight());
                            } else {
                                drawHitSpark(graphics, fighterStates[player][0] + scrollX +
                                        factor * 10, fighterStates[player][1] - 16,
                                        2 * fighterStates[player][3], 0xff9999cc, 0);
                            }
                            break;
                    }
                    break;
                // 鸟
                case 3:
                    switch (fighterStates[player][2]) {
                        case 6:
                            if (fighterStates[player][3] > 1) {
                                // Bird action 6 alternates sprites 1 and 2 and moves them forward
                                // 14 pixels a frame from frame 2, 6 pixels above the feet.
                                directGraphics.drawImage(fighterSprites[player][1 +
                                                mod(fighterStates[player][3], 2)],
                                        fighterStates[player][0] + scrollX +
                                                factor * (fighterStates[player][4] + 14 * (fighterStates[player][3] - 3)),
                                        fighterStates[player][1] - 6,
                                        (fighterStates[player][6] == 0 ? Graphics.LEFT :
                                                Graphics.RIGHT) | Graphics.BOTTOM,
                                        fighterStates[player][6]);
                                setAttackData(player, 1, (fighterStates[player][6] == 0) ?
                                                fighterStates[player][0] + scrollX +
                                                        factor * (fighterStates[player][4] + 14 * (fighterStates[player][3] - 3)) :
                                                fighterStates[player][0] + scrollX +
                                                        factor * (fighterStates[player][4] + 14 * (fighterStates[player][3] - 3)) -
                                                        fighterSprites[player][1 + mod(fighterStates[player][3], 2)].getWidth(),
                                        fighterStates[player][1] - 6 -
                                                fighterSprites[player][1 + mod(fighterStates[player][3], 2)].getHeight(),
                                        fighterSprites[player][1 + mod(fighterStates[player][3], 2)].getWidth(),
                                        fighterSprites[player][1 + mod(fighterStates[player][3], 2)].getHeight());
                            } else {
                                drawHitSpark(graphics, fighterStates[player][0] + scrollX +
                                        factor * 10, fighterStates[player][1] - 16,
                                        2 * fighterStates[player][3], 0xff669933, 0);
                            }
                            break;
                        case 7:
                            if (fighterStates[player][3] > 1) {
                                // Bird action 7 holds sprite 14 12 pixels inside the fighter's
                                // front edge, 18 pixels up, from frame 2.
                                directGraphics.drawImage(fighterSprites[player][14],
                                        fighterStates[player][0] + scrollX + factor *
                                                (fighterStates[player][4] - 12),
                                        fighterStates[player][1] - 18,
                                        (fighterStates[player][6] == 0 ? Graphics.LEFT :
                                                Graphics.RIGHT) | Graphics.BOTTOM,
                                        fighterStates[player][6]);
                                setAttackData(player, 1, (fighterStates[player][6] == 0) ?
                                                fighterStates[player][0] + scrollX +
                                                        factor * (fighterStates[player][4] - 12) :
                                                fighterStates[player][0] + scrollX +
                                                        factor * (fighterStates[player][4] - 12) -
                                                        fighterSprites[player][14].getWidth(),
                                        fighterStates[player][1] - 18 -
                                                fighterSprites[player][14].getHeight(),
                                        fighterSprites[player][14].getWidth(),
                                        fighterSprites[player][14].getHeight());
                            } else {
                                drawHitSpark(graphics, fighterStates[player][0] + scrollX +
                                        factor * 10, fighterStates[player][1] - 16,
                                        2 * fighterStates[player][3], 0xff669933, 0);
                            }
                            break;
                        case 8:
                            if (fighterStates[player][3] > 1) {
                                // Bird action 8 sends sprite 16 forward 14 pixels a frame from
                                // frame 2, 6 pixels above the feet.
                                directGraphics.drawImage(fighterSprites[player][16],
                                        fighterStates[player][0] + scrollX +
                                                factor * (fighterStates[player][4] + 14 * (fighterStates[player][3] - 3)),
                                        fighterStates[player][1] - 6,
                                        (fighterStates[player][6] == 0 ? Graphics.LEFT :
                                                Graphics.RIGHT) | Graphics.BOTTOM,
                                        fighterStates[player][6]);
                                setAttackData(player, 1, (fighterStates[player][6] == 0) ?
                                                fighterStates[player][0] + scrollX +
                                                        factor * (fighterStates[player][4] + 14 * (fighterStates[player][3] - 3)) :
                                                fighterStates[player][0] + scrollX +
                                                        factor * (fighterStates[player][4] + 14 * (fighterStates[player][3] - 3)) -
                                                        fighterSprites[player][16].getWidth(),
                                        fighterStates[player][1] - 6 -
                                                fighterSprites[player][16].getHeight(),
                                        fighterSprites[player][16].getWidth(),
                                        fighterSprites[player][16].getHeight());
                            } else {
                                drawHitSpark(graphics, fighterStates[player][0] + scrollX +
                                        factor * 10, fighterStates[player][1] - 16,
                                        2 * fighterStates[player][3], 0xff669933, 0);
                            }
                            break;
                    }
                    break;
                // 猪
                case 4:
                    switch (fighterStates[player][2]) {
                        case 6:
                            if (fighterStates[player][3] > 1) {
                                // Pig action 6 sends sprite 13 forward 14 pixels a frame from
                                // frame 2, 12 pixels above the feet.
                                directGraphics.drawImage(fighterSprites[player][13],
                                        fighterStates[player][0] + scrollX +
                                                factor * (fighterStates[player][4] + 14 * (fighterStates[player][3] - 3)),
                                        fighterStates[player][1] - 12,
                                        (fighterStates[player][6] == 0 ? Graphics.LEFT :
                                                Graphics.RIGHT) | Graphics.BOTTOM,
                                        fighterStates[player][6]);
                                setAttackData(player, 1, (fighterStates[player][6] == 0) ?
                                                fighterStates[player][0] + scrollX +
                                                        factor * (fighterStates[player][4] + 14 * (fighterStates[player][3] - 3)) :
                                                fighterStates[player][0] + scrollX +
                                                        factor * (fighterStates[player][4] + 14 * (fighterStates[player][3] - 3)) -
                                                        fighterSprites[player][13].getWidth(),
                                        fighterStates[player][1] - 12 -
                                                fighterSprites[player][13].getHeight(),
                                        fighterSprites[player][13].getWidth(),
                                        fighterSprites[player][13].getHeight());
                            } else {
                                drawHitSpark(graphics, fighterStates[player][0] + scrollX +
                                        factor * 10, fighterStates[player][1] - 16,
                                        2 * fighterStates[player][3], 0xff999999, 0);
                            }
                            break;
                        case 7:
                            if (fighterStates[player][3] > 0 &&
                                    fighterStates[player][3] < 4) {
                                // 以身体作为攻击框
                                setAttackData(player, 1, (fighterStates[player][6] == 0) ? (fighterStates[player][0] + scrollX) : (fighterStates[player][0] + scrollX) -
                                                fighterStates[player][4],
                                        fighterStates[player][1] - fighterStates[player][5],
                                        fighterStates[player][4], fighterStates[player][5]);
                            }
                            break;
                        case 8:
                            if (fighterStates[player][3] > 0) {
                                // Pig action 8 alternates sprites 11 and 12 just inside the front
                                // edge, 5 pixels above the feet, from frame 1.
                                directGraphics.drawImage(fighterSprites[player][11 +
                                                mod(fighterStates[player][3], 2)],
                                        fighterStates[player][0] + scrollX +
                                                factor * (fighterStates[player][4] - 5),
                                        fighterStates[player][1] - 5,
                                        (fighterStates[player][6] == 0 ? Graphics.LEFT :
                                                Graphics.RIGHT) | Graphics.BOTTOM,
                                        fighterStates[player][6]);
                                setAttackData(player, 1, (fighterStates[player][6] == 0) ?
                                                fighterStates[player][0] + scrollX +
                                                        factor * (fighterStates[player][4] - 5) :
                                                fighterStates[player][0] + scrollX +
                                                        factor * (fighterStates[player][4] - 5) -
                                                        fighterSprites[player][11 + mod(fighterStates[player][3], 2)].getWidth(),
                                        fighterStates[player][1] - 5 -
                                                fighterSprites[player][11 + mod(fighterStates[player][3], 2)].getHeight(),
                                        fighterSprites[player][11 + mod(fighterStates[player][3], 2)].getWidth(),
                                        fighterSprites[player][11 + mod(fighterStates[player][3], 2)].getHeight());
                            } else {
                                drawHitSpark(graphics, fighterStates[player][0] + scrollX +
                                        factor * 10, fighterStates[player][1] - 16,
                                        2 * (fighterStates[player][3] + 1),
                                        0xff999999, 0);
                            }
                            break;
                    }
                    break;
                // 蛇
                case 5:
                    switch (fighterStates[player][2]) {
                        case 6:
                            if (fighterStates[player][3] > 1) {
                                // Snake action 6 holds sprite 13 3 pixels inside the front edge,
                                // 18 pixels up, from frame 2.
                                directGraphics.drawImage(fighterSprites[player][13],
                                        fighterStates[player][0] + scrollX +
                                                factor * (fighterStates[player][4] - 3),
                                        fighterStates[player][1] - 18,
                                        (fighterStates[player][6] == 0 ? Graphics.LEFT :
                                                Graphics.RIGHT) | Graphics.BOTTOM,
                                        fighterStates[player][6]);
                                setAttackData(player, 1, (fighterStates[player][6] == 0) ?
                                                fighterStates[player][0] + scrollX + factor *
                                                        (fighterStates[player][4] - 3) :
                                                fighterStates[player][0] + scrollX +
                                                        factor * (fighterStates[player][4] - 3) -
                                                        fighterSprites[player][13].getWidth(),
                                        fighterStates[player][1] - 18 -
                                                fighterSprites[player][13].getHeight(),
                                        fighterSprites[player][13].getWidth(),
                                        fighterSprites[player][13].getHeight());
                            } else {
                                drawHitSpark(graphics, fighterStates[player][0] + scrollX +
                                        factor * 10, fighterStates[player][1] - 16,
                                        2 * fighterStates[player][3], 0xff00cccc, 0);
                            }
                            break;

                        case 7:
                            if (fighterStates[player][3] > 2) {
                                // Snake action 7 stacks sprite 9 three high from frame 3, 14
                                // pixels inside the front edge, with one box over the whole
                                // column.
                                for (int j = 0; j < 3; j++) {
                                    directGraphics.drawImage(fighterSprites[player][9],
                                            fighterStates[player][0] + scrollX +
                                                    factor * (fighterStates[player][4] - 14),
                                            fighterStates[player][1] -
                                                    fighterSprites[player][9].getHeight() * j,
                                            (fighterStates[player][6] == 0 ? Graphics.LEFT :
                                                    Graphics.RIGHT) | Graphics.BOTTOM,
                                            fighterStates[player][6]);
                                }
                                setAttackData(player, 1, (fighterStates[player][6] == 0) ?
                                                fighterStates[player][0] + scrollX +
                                                        factor * (fighterStates[player][4] - 14) :
                                                fighterStates[player][0] + scrollX +
                                                        factor * (fighterStates[player][4] - 14) -
                                                        fighterSprites[player][9].getWidth(),
                                        fighterStates[player][1] -
                                                fighterSprites[player][9].getHeight() * 3,
                                        fighterSprites[player][9].getWidth(),
                                        fighterSprites[player][9].getHeight() * 3);
                            } else {
                                // This disc grows by 20 pixels per frame, half the rate of the
                                // doubled sizes used for most charge cues.
                                drawHitSpark(graphics, fighterStates[player][0] + scrollX +
                                        factor * 10, fighterStates[player][1] - 16,
                                        fighterStates[player][3] + 1, 0xff00cccc, 0);
                            }
                            break;
                    }
                    break;
            }
        }
        // Advanced after drawing, so during the rest of this paint the frame just drawn is slot 3
        // − 1.
        fighterStates[player][3]++;
        // 超必杀===========================================================================
        if (fighterStates[player][7] == 1) {
            // Super steps per character: step 0 is the standing action the super starts from, and
            // steps 1 to 5 are the attacks it chains.
            final short[][] motions =
                    new short[][]{{0, 5, 5, 7, 4, 8}, {0, 4, 4, 5, 7, 8},
                            {0, 5, 5, 7, 4, 8}, {0, 5, 5, 4, 6, 7},
                            {0, 5, 5, 8, 4, 7}, {0, 5, 5, 6, 8, 7}};

            // 超必杀定位
            fighterStates[player][0] = (fighterStates[getOpponentIndex(player)][0] -
                    factor * (fighterStates[getOpponentIndex(player)][4] +
                            fighterStates[getOpponentIndex(player)][4] / 4));

            // The fighter is held in front of the opponent every frame: x = opponent x − factor ×
            // 5/4 of the opponent's width, so 300 − 30 = 270 for a 24-wide opponent while facing
            // right. This check runs right after the increment, catching the end of each step
            // before the next call would wrap it to standing; the next step starts with damage
            // re-armed (slot 19 = 0) and effects on. After step 5 the super ends, x returns to
            // slot 9 and the opponent is put into action 11.
            if (fighterStates[player][3] ==
                    frameIndices[player][fighterStates[player][2]].length) {
                fighterStates[player][3] = 0;
                fighterStates[player][19] = 0;
                fighterStates[player][22] = 1;
                fighterStates[player][8]++;
                if (fighterStates[player][8] == motions[player].length) {
                    fighterStates[player][7] = 0;
                    fighterStates[player][8] = 0;
                    fighterStates[player][2] = 0;
                    fighterStates[player][0] = fighterStates[player][9];
                    fighterStates[player][19] = 0;
                    fighterStates[getOpponentIndex(player)][2] = 11;
                    fighterStates[getOpponentIndex(player)][3] = 0;
                } else {
                    fighterStates[player][2] = motions[player][fighterStates[player][8]];
                }
            }

            // 超必杀防护罩
            directGraphics.setARGBColor(0x77ffffff);
            // Translucent white ellipse 4 pixels larger than the sprite on each side, positioned
            // by factor because the anchor is the left or right edge.
            graphics.fillArc((factor == 1 ? (fighterStates[player][0] + scrollX - 4) : ((fighterStates[player][0] + scrollX) - fighterStates[player][4]) -
                            4), fighterStates[player][1] - fighterStates[player][5] - 4,
                    fighterStates[player][4] + 8, fighterStates[player][5] + 8, 0,
                    360);

        }
    }

    /**
     * Draws the effect of a resolved hit for one fighter and clears the request in slot 20; paint
     * calls it only when slot 20 is nonzero. Mode 1 draws the spark image and mode 2 a grey
     * ellipse, which setFighterState requests for blocked hits. A separate hit box (slot 14) gets
     * the effect at its centre and is then switched off together with the move's effects, ending
     * the projectile; otherwise the body box of the sprite just drawn gives the place.
     */
    protected void updateAttackBox(short player) {

        // 各角色各帧的攻击框: 相对x, 相对y, 宽, 高
        short[][][] box =
                new short[][][]{
                        {
                                {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0},
                                {19, 5, 8, 8}, {11, 0, 6, 13}, {15, 0, 7, 13}, {0, 0, 0, 0},
                                {18, 7, 8, 6}, {16, 7, 7, 6}, {22, 0, 7, 9}, {0, 0, 0, 0},
                                {0, 0, 0, 0}, {0, 0, 17, 17}, {0, 0, 11, 11}, {0, 0, 10, 9},
                                {0, 0, 19, 8}
                        },
                        {
                                {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0},
                                {25, 7, 11, 9}, {0, 0, 0, 0}, {0, 0, 0, 0}, {24, 4, 11, 8},
                                {27, 5, 11, 8}, {0, 0, 0, 0}, {16, 0, 9, 28}, {22, 2, 10, 10},
                                {0, 0, 24, 26}, {0, 0, 15, 27}, {0, 0, 32, 14}, {0, 0, 0, 0}
                        },
                        {
                                {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0},
                                {0, 0, 0, 0}, {0, 0, 0, 0}, {28, 3, 10, 5}, {28, 3, 11, 9},
                                {20, 0, 13, 29}, {0, 0, 0, 0}, {0, 0, 26, 24}, {25, 7, 10, 6},
                                {21, 0, 10, 31}, {0, 0, 28, 9}, {0, 0, 0, 0}, {0, 0, 5, 5}
                        },
                        {
                                {0, 0, 0, 0}, {0, 0, 32, 31}, {0, 0, 32, 23}, {0, 0, 0, 0},
                                {0, 0, 0, 0}, {0, 0, 0, 0}, {18, 2, 7, 9}, {0, 0, 0, 0},
                                {12, 0, 9, 19}, {20, 5, 8, 5}, {0, 0, 0, 0}, {0, 0, 0, 0},
                                {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 19, 23}, {0, 0, 0, 0},
                                {0, 0, 3, 3}
                        },
                        {
                                {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0},
                                {22, 8, 10, 7}, {0, 0, 0, 0}, {20, 4, 9, 5}, {0, 0, 0, 0},
                                {22, 2, 9, 7}, {20, 4, 15, 15}, {10, 0, 12, 24}, {0, 0, 20, 25},
                                {0, 0, 25, 24}, {0, 0, 25, 17}, {0, 0, 0, 0}
                        },
                        {
                                {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0},
                                {0, 0, 0, 0}, {19, 9, 9, 5}, {13, 0, 10, 27}, {26, 7, 14, 5},
                                {0, 0, 0, 0}, {19, 71, 26, 24}, {0, 0, 0, 0}, {19, 0, 7, 26},
                                {18, 0, 13, 14}, {0, 0, 50, 6}
                        }
                };

        // box holds one row per frame cut by splitSpriteSheet for that character (18, 16, 16, 17,
        // 15 and 14), indexed by sprite number, not frame; a height of 0 means that sprite has no
        // striking part. factor mirrors the x offsets for a flipped fighter.
        int factor = (fighterStates[player][6] == 0 ? 1 : -1);
        // updateFighter has already advanced slot 3 this tick, so the sprite just drawn is one
        // frame back; a 0 stays at 0.
        int i = (fighterStates[player][3] - 1 < 0 ? 0 :
                fighterStates[player][3] - 1);

        if (fighterStates[player][14] == 1) {
            // 独立攻击框: 在攻击框中心显示效果
            if (fighterStates[player][20] == 1) {
                drawHitSpark(graphics,
                        fighterStates[player][15] + fighterStates[player][17] / 2,
                        fighterStates[player][16] + fighterStates[player][18] / 2, 1,
                        0xfffaf2ae, 1);
            } else if (fighterStates[player][20] == 2) {
                drawShadow(fighterStates[player][15] + fighterStates[player][17] / 2,
                        fighterStates[player][16] + fighterStates[player][18] / 2,
                        0xfffaf2ae);
            }

            fighterStates[player][14] = 0;
            fighterStates[player][22] = 0;
        } else if (box[player][frameIndices[player][fighterStates[player][2]][i]][3] !=
                0) {
            // The effect goes at the front edge of the body box, x + factor × (dx + width), and at
            // its vertical centre measured from the sprite top y − height. With dx 19 and width 8
            // for a right-facing fighter at screen x 100, the spark is centred at x 127.
            if (fighterStates[player][20] == 1) {
                drawHitSpark(graphics,
                        scrollX + fighterStates[player][0] +
                                factor * box[player][frameIndices[player][fighterStates[player][2]][i]][0] +
                                factor * box[player][frameIndices[player][fighterStates[player][2]][i]][2],
                        fighterStates[player][1] - fighterStates[player][5] +
                                box[player][frameIndices[player][fighterStates[player][2]][i]][1] +
                                box[player][frameIndices[player][fighterStates[player][2]][i]][3] /
                                        2, 1, 0xffffffff, 1);
            } else if (fighterStates[player][20] == 2) {
                drawShadow(
                        scrollX + fighterStates[player][0] +
                                factor * box[player][frameIndices[player][fighterStates[player][2]][i]][0] +
                                factor * box[player][frameIndices[player][fighterStates[player][2]][i]][2],
                        fighterStates[player][1] - fighterStates[player][5] +
                                box[player][frameIndices[player][fighterStates[player][2]][i]][1] +
                                box[player][frameIndices[player][fighterStates[player][2]][i]][3] /
                                        2, 0x66666666);
            }
        }
        // Cleared on every path, so a hit shows its effect on one frame only.
        fighterStates[player][20] = 0;
    }

    /**
     * Type 0 fills a disc of diameter size × 20 centred on (x, y) in the given ARGB colour, so
     * size 0 draws nothing. Type 1 draws effectSprite centred there and ignores size and colour.
     */
    protected void drawHitSpark(Graphics g, int x, int y, int size,
                                int color, int type) {
        switch (type) {
            case 0:
                directGraphics.setARGBColor(color);
                g.fillArc(x - size * 20 / 2, y - size *
                        20 / 2, size *
                        20, size * 20, 0, 360);
                break;
            case 1:
                g.drawImage(effectSprite, x, y,
                        Graphics.HCENTER | Graphics.VCENTER);
                break;
        }
    }

    /**
     * Nine horizontal bars in colours picked from the six listed: each starts between x −3 and 4,
     * runs 120 to 135 pixels, is 1 or 2 pixels thick and lies on a random row. New values every
     * frame make them flicker.
     */
    protected void drawRandomLines() {
        int[] color =
                new int[]{0x00ff0000, 0x00ffff00, 0x00ff00ff, 0x0000ff00,
                        0x0000ffff,
                        0x000000ff};
        for (short i = 0; i < 9; i++) {
            graphics.setColor(color[randomInt(6)]);

            int startX = 4 - randomInt(8); // 线的起点左右移动
            int lineY = randomInt(screenHeight);     // 线的高度

            int length = 120 + randomInt(16);

            int thickness = 1 + randomInt(2); // 线的粗细

            graphics.fillRect(startX, lineY, length, thickness);
        }

    }

    /**
     * A 12×18 ellipse spanning x − 6 to x + 6 and y − 8 to y + 10 in an ARGB colour, so a
     * translucent colour blends with what is under it.
     */
    protected void drawShadow(int x, int y, int color) {

        directGraphics.setARGBColor(color);
        graphics.fillArc(x - 6, y - 8, 12, 18, 0,
                360);

    }


    /**
     * Draws both fighters' health and power bars, faces, names, round-win marks and the timer. The
     * player's bars fill from the left and the opponent's from the right edge of a 53-pixel frame
     * at x 74. Health takes health / 2 pixels, so 64 health is a 32-pixel bar.
     */
    protected void drawHud() {

        String[] names = new String[]{"兔", "虎", "牛", "鸟", "猪", "蛇"};
        // 体力条
        int red_width = 53;
        int red_high = 6;

        int red_padding = 0;
        int red_y = 13;

        int blue_width = 53;
        int blue_high = 6;

        int blue_padding = screenWidth - blue_width - 1;
        int blue_y = 13;

        // 能量条
        int red_small_width = 53;
        int red_small_high = 6;

        int red_small_padding = 0;
        int red_small_y = screenHeight - red_small_high - 2;

        int blue_small_width = 53;
        int blue_small_high = 6;

        int blue_small_padding = screenWidth - blue_small_width - 1;
        int blue_small_y = screenHeight - blue_small_high - 2;

        // 逐帧减少损失体力的显示
        fighterStates[playerIndex][21]--;
        // Slot 21 holds health just lost and shrinks by 1 per frame down to 0, so the red strip
        // drawn under the yellow one trails behind a hit: a 6-point loss shows a 3-pixel strip
        // that fades over about 6 frames.
        fighterStates[playerIndex][21] = (fighterStates[playerIndex][21] <= 0) ? 0 : fighterStates[playerIndex][21];
        fighterStates[opponentIndex][21]--;
        fighterStates[opponentIndex][21] = (fighterStates[opponentIndex][21] <= 0) ? 0 : fighterStates[opponentIndex][21];

        graphics.setColor(0x00ffffff);
        graphics.fillRect(red_padding + 1, red_y + 1, red_width - 1,
                red_high - 1);
        graphics.fillRect(blue_padding + 1, blue_y + 1, blue_width - 1,
                blue_high - 1);

        // 损失体力
        graphics.setColor(0x00ff0000);
        graphics.fillRect(red_padding + 2, red_y + 2,
                (fighterStates[playerIndex][11] + fighterStates[playerIndex][21]) /
                        2, red_high - 3);
        // The opponent's strips are right-aligned: they start at 74 − 1 + 53 − width, so a
        // 50-pixel bar starts at x 76.
        graphics.fillRect(blue_padding - 1 + blue_width -
                (fighterStates[opponentIndex][11] +
                        fighterStates[opponentIndex][21]) / 2, blue_y + 2,
                (fighterStates[opponentIndex][11] + fighterStates[opponentIndex][21]) / 2,
                blue_high - 3);

        // 实际体力
        graphics.setColor(0xffff00);
        graphics.fillRect(red_padding + 2, red_y + 2,
                fighterStates[playerIndex][11] / 2, red_high - 3);
        graphics.fillRect(blue_padding - 1 + blue_width -
                fighterStates[opponentIndex][11] / 2, blue_y + 2,
                fighterStates[opponentIndex][11] / 2, blue_high - 3);

        // 框线边框
        graphics.setColor(0x999999);
        graphics.drawRoundRect(red_padding, red_y, red_width, red_high, 2, 2);
        graphics.drawRoundRect(blue_padding, blue_y, blue_width, blue_high, 2,
                2);

        graphics.setColor(0x00ffffff);
        graphics.fillRect(red_small_padding + 1, red_small_y + 1, red_small_width - 1,
                red_small_high - 1);
        graphics.fillRect(blue_small_padding + 1, blue_small_y + 1, blue_small_width - 1,
                blue_small_high - 1);

        // 实际能量
        graphics.setColor(0x441bdc);
        // Power takes power × 50 / 30 pixels: 18 power is 30 pixels and full power 50.
        graphics.fillRect(red_small_padding + 2, red_small_y + 2,
                fighterStates[playerIndex][12] * (red_small_width - 3) /
                        maxPower, red_small_high - 3);
        graphics.fillRect(blue_small_padding + blue_small_width -
                fighterStates[opponentIndex][12] * (blue_small_width - 3) /
                        maxPower - 1, blue_small_y + 2, fighterStates[opponentIndex][12] *
                (blue_small_width - 3) /
                maxPower, blue_small_high - 3);

        // 能量格分隔线
        graphics.setColor(0x00ffffff);
        // Dividers at 50 / 3 = 16 and 100 / 3 = 33 pixels into the bar mark the 10-point cells.
        graphics.drawLine(red_small_padding + 2 +
                (red_small_width - 3) * 1 / 3, red_small_y + 2,
                red_small_padding + 2 +
                        (red_small_width - 3) * 1 / 3, red_small_y + 2 + red_small_high - 3);
        graphics.drawLine(red_small_padding + 2 +
                (red_small_width - 3) * 2 / 3, red_small_y + 2,
                red_small_padding + 2 +
                        (red_small_width - 3) * 2 / 3, red_small_y + 2 + red_small_high - 3);
        graphics.drawLine(blue_small_padding + 2 +
                (blue_small_width - 3) * 1 / 3, blue_small_y + 2,
                blue_small_padding + 2 +
                        (blue_small_width - 3) * 1 / 3, blue_small_y + 2 + blue_small_high - 3);
        graphics.drawLine(blue_small_padding + 2 +
                (blue_small_width - 3) * 2 / 3, blue_small_y + 2,
                blue_small_padding + 2 +
                        (blue_small_width - 3) * 2 / 3, blue_small_y + 2 + blue_small_high - 3);
        // 框线边框
        graphics.setColor(0x999999);
        graphics.drawRoundRect(red_small_padding, red_small_y, red_small_width,
                red_small_high, 2, 2);
        graphics.drawRoundRect(blue_small_padding, blue_small_y, blue_small_width,
                blue_small_high, 2, 2);

        // 已满的能量格
        if (fighterStates[playerIndex][10] == 1) {
            // Full cells are repainted in a colour chosen by the player's slot 10, so they blink
            // once every four ticks; the opponent's cells use the same colour.
            graphics.setColor(0x441bdc);
        } else {
            graphics.setColor(0x66ffcc);
        }

        // power / 10 full cells, each 16 pixels wide with a 1-pixel gap; 25 power gives two.
        for (int i = 0; i < fighterStates[playerIndex][12] / 10; ++i) {
            graphics.fillRect(red_small_padding + 2 + i * ((red_small_width - 3) / 3 + 1),
                    red_small_y + 2, (red_small_width - 3) / 3, red_small_high - 3);
        }

        for (int i = 0; i < fighterStates[opponentIndex][12] / 10; ++i) {
            // The opponent's cells run from the right: cell i starts (i + 1) × 17 pixels left of x
            // 127.
            graphics.fillRect(
                    blue_small_padding + blue_small_width - i *
                            ((blue_small_width - 3) / 3 + 1) - ((blue_small_width - 3) / 3 + 1),
                    blue_small_y + 2, (blue_small_width - 3) / 3, blue_small_high - 3);
        }


        // ----------------------显示人物头像及名称--------------------------
        int avatar_padding = 0;
        int avatar_y = 0;

        // The 12×12 faces cut by splitSceneSheet(3), the opponent's mirrored; the names sit 14
        // pixels in from each side.
        directGraphics.drawImage(portraits[playerIndex],
                avatar_padding,
                avatar_y, Graphics.LEFT | Graphics.TOP, 0);
        directGraphics.drawImage(portraits[opponentIndex],
                screenWidth - 1,
                avatar_y, Graphics.RIGHT | Graphics.TOP, flipMask);

        // 显示人物名称
        graphics.setColor(0x00ff0000);
        graphics.drawString(names[playerIndex], 14, avatar_y,
                Graphics.LEFT | Graphics.TOP);
        graphics.drawString(names[opponentIndex], screenWidth - 14,
                avatar_y, Graphics.RIGHT | Graphics.TOP);

        // ---------------------显示人物胜利局数-----------------
        graphics.setColor(0x00ff0000);
        // One 4-pixel square per round won (slot 25), 6 pixels apart: the player's from x 26
        // rightward, the opponent's from x 97 leftward. The timer follows, drawn by drawScore.
        for (int i = 0; i < fighterStates[playerIndex][25]; i++) {
            graphics.fillRect(red_padding + 12 + 14 + i * 6, red_y - 5, 4, 4);
        }
        for (int i = 0; i < fighterStates[opponentIndex][25]; i++) {
            graphics.fillRect(97 - i * 6, blue_y - 5, 4, 4);
        }
        //---------------------倒计时显示-----------------

        drawScore(graphics, roundTimer, roundTimer < 100 ? 64 : 68, 13);

    }

    //绘制暂停菜单
    protected void drawPauseMenu() {
        // Draws the three entries in yellow, then the selected one again in red over its yellow
        // copy. The screen is not cleared first.
        String[] menu = new String[]{"返回游戏", "返回菜单", "退出游戏"};

        graphics.setColor(0x00ffff00);
        for (short i = 0; i < menu.length; ++i) {
            graphics.drawString(menu[i], 64, 34 + i * 22,
                    Graphics.HCENTER | Graphics.TOP);
        }
        graphics.setColor(0x00ff0000);
        graphics.drawString(menu[menuIndex], 64, 34 + menuIndex * 22,
                Graphics.HCENTER | Graphics.TOP);
    }

    //绘制暂停菜单文字
    protected void drawPausedText() {
        // keyBack, the right soft key, resumes from this pause; other keys are ignored.
        graphics.setColor(0x00ff0000);
        graphics.drawString("暂停……", 64, 32,
                Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("右软键继续", 64, 80,
                Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * Draws num right to left, one digit cell per 7 pixels, starting with the last digit at x: 47
     * draws 7 at x and 4 at x − 7. Zero or a negative num draws nothing. num < 10 ? num : mod(num,
     * 10) is the last digit either way.
     */
    protected void drawScore(Graphics g, int num, int x, int y) {
        int i = 0;
        for (i = 0; num > 0; ++i) {
            drawImageClipped(g, digitSheet, x - i * 7, y,
                    1, 10, 0, num < 10 ? num : mod(num, 10), 0);
            num = num / 10;
        }
    }

    /**
     * Treats image as a grid of row × columns equal cells and draws cell (index, part) at (x, y):
     * the clip is set to one cell there, the image translated so that cell lands on it, and the
     * translation undone. mirror is passed on as the manipulation. The clip is reset to the full
     * screen rather than to what it was before. With 10 columns, digit 4 shifts the image 4 cell
     * widths left of x.
     */
    protected void drawImageClipped(Graphics g, Image image, int x, int y,
                                    int row, int columns, int index, int part,
                                    int mirror) {
        // 从图片网格中裁出一块绘制
        int pieceWidth = image.getWidth() / columns;
        int pieceHeight = image.getHeight() / row;

        g.setClip(x, y, pieceWidth, pieceHeight);
        g.translate(x - pieceWidth * part, y - pieceHeight * index);

        DirectUtils.getDirectGraphics(g).
                drawImage(image, 0, 0, Graphics.LEFT | Graphics.TOP, mirror);

        g.translate(-x + pieceWidth * part, -y + pieceHeight * index);
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    // 对战状态
    protected void drawRoundState() {
        // Draws and advances the round phase. Phase 0 counts down over 24 frames, 8 per number
        // (about 2 seconds at 80 ms); phase 1 stamps roundStartTime and moves to fighting; phase 2
        // draws nothing here; phase 3 runs the 48-frame result sequence and then calls startRound.
        switch (roundPhase) {
            // 局开始倒计时
            case baseState:
                graphics.setColor(0x00ff0000);
                graphics.drawString("倒计时……", 64, 58,
                        Graphics.HCENTER | Graphics.BOTTOM);
                // 3 − frameCounter / 8 gives 3 for frames 0 to 7, 2 for 8 to 15 and 1 for 16 to
                // 23.
                graphics.drawString(3 - frameCounter / 8 + "", 64, 72,
                        Graphics.HCENTER | Graphics.BOTTOM);
                if (++frameCounter >= 24) {
                    roundPhase = baseState + 1;
                    frameCounter = 0;
                }
                break;
            // 启动对战
            case baseState + 1:
                roundPhase = baseState + 2;
                // The round timer counts from here, not from the start of the countdown.
                roundStartTime = currentTime();
                frameCounter = 0;
                break;
            // 胜负图示
            case baseState + 3:
                int boxWidth = 32, boxHeight = 32;
                String[] names =
                        new String[]{"兔", "虎", "牛", "鸟", "猪", "蛇"};
                // Result frames: 0 to 23 show the round's outcome, with the point credited once at
                // frame 1; 24 to 36 show the match result only when someone has two wins,
                // otherwise frameCounter jumps to 37 (38 after the increment); frames from 37 are
                // black; at 48 startRound runs, which moves on a stage or resets after a match
                // win.
                if (frameCounter < 24) {
                    if (frameCounter == 1) {
                        // Slot 24 is 1 for a round won and 2 for one lost, so a player loss
                        // credits the opponent's slot 25.
                        if (fighterStates[playerIndex][24] == 2) {
                            ++fighterStates[opponentIndex][25];
                        } else if (fighterStates[playerIndex][24] == 1) {
                            ++fighterStates[playerIndex][25];
                        }
                    }
                    graphics.setColor(0x00ff0000);
                    graphics.drawString(fighterStates[playerIndex][24] == 1 ? "本场胜利" :
                            "本场失败", 64, 58, Graphics.HCENTER | Graphics.BOTTOM);
                } else if (frameCounter > 36) {
                    clearScreen(0);
                } else if (fighterStates[playerIndex][25] == 2 ||
                        fighterStates[opponentIndex][25] == 2) {
                    // Match result: dark red screen with the winner's first sprite frame in a
                    // 32×32 box at the top centre and both outcomes written below.
                    clearScreen(0x960202);
                    graphics.setColor(0x00ffffff);
                    graphics.drawRect((screenWidth - boxWidth) / 2 - 2, 16, boxWidth + 3,
                            boxHeight + 3);
                    graphics.setColor(0x00ffff00);
                    graphics.fillRect((screenWidth - boxWidth) / 2, 18, boxWidth, boxHeight);
                    graphics.setClip((screenWidth - boxWidth) / 2 + 1, 19, boxWidth - 2, boxHeight - 2);
                    // 胜者头像
                    graphics.drawImage(fighterSprites[
                                    fighterStates[playerIndex][24] == 1 ? playerIndex :
                                            opponentIndex][0],
                            (screenWidth - boxWidth) / 2 + boxWidth / 2, 18,
                            Graphics.HCENTER | Graphics.TOP);
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    graphics.setColor(0x00ffff00);
                    graphics.drawString(fighterStates[playerIndex][24] == 1 ?
                                    names[playerIndex] + ":胜利        " +
                                            names[opponentIndex] + ":失败" : names[playerIndex] +
                                            ":失败        " +
                                            names[opponentIndex] + ":胜利", 64, 71,
                            Graphics.HCENTER | Graphics.TOP);
                } else {
                    frameCounter = 37;
                }

                if (++frameCounter == 48) {
                    startRound();
                }
        }
    }

    protected void drawShadow2(Graphics g) {
        g.setColor(0x00ff00ff);
    }

    /**
     * Records a separate hit box in slots 14 to 18: active flag, x, y, width and height.
     * Coordinates are on screen, scrollX already added, the same space resolveCollisions builds
     * body boxes in. Calling it with active 0 and zeros switches the box off.
     */
    protected void setAttackData(int player, int active, int x,
                                 int y, int width, int height) {

        fighterStates[player][14] = active;

        fighterStates[player][15] = x;
        fighterStates[player][16] = y;

        fighterStates[player][17] = width;
        fighterStates[player][18] = height;

    }

    /**
     * Applies one hit from attacker to the other fighter, at most once while slot 19 stays set.
     * hurt[attacker][action − 4] is the move's value: the defender loses half of it, the attacker
     * gains an eighth as power and the defender a quarter, all rounded down and power capped at
     * 30. A rabbit action 6 (value 12) costs 6 health and gives the attacker 1 power and the
     * defender 3.
     */
    protected void applyDamage(short attacker) {
        // 各角色攻击动作(4~9)的伤害值
        byte[][] hurt =
                new byte[][]{
                        {4, 8, 12, 15, 20, 30},
                        {6, 8, 12, 15, 20, 32},
                        {5, 9, 12, 15, 20, 32},
                        {5, 10, 15, 20, 20, 30},
                        {4, 8, 15, 18, 15, 28},
                        {5, 9, 18, 22, 18, 32},
                };

        // Only actions 4 to 9 have entries; any other action returns without effect.
        int moveIndex = fighterStates[attacker][2] - 4;
        if (moveIndex < 0 || moveIndex >= hurt[attacker].length) {
            return;
        }

        if (fighterStates[attacker][19] ==
                0) // 本次攻击尚未生效时才结算
        {
            fighterStates[attacker][19] = 1;

            fighterStates[getOpponentIndex(attacker)][11] -=
                    hurt[attacker][moveIndex] / 2;
            fighterStates[getOpponentIndex(attacker)][11] =
                    (fighterStates[getOpponentIndex(attacker)][11] <= 0 ? 0 :
                            fighterStates[getOpponentIndex(attacker)][11]);
            // The lost amount feeds the trailing strip only while health stays above zero, so a
            // finishing blow leaves no strip.
            fighterStates[getOpponentIndex(attacker)][21] +=
                    (fighterStates[getOpponentIndex(attacker)][11] <= 0 ? 0 :
                            hurt[attacker][moveIndex] / 2);

            // A value below 8 gives the attacker no power, since 7 / 8 rounds to 0.
            fighterStates[attacker][12] += hurt[attacker][moveIndex] / 8;
            fighterStates[attacker][12] =
                    (fighterStates[attacker][12] >= maxPower ? maxPower :
                            fighterStates[attacker][12]);
            //对方加少量格气
            fighterStates[getOpponentIndex(attacker)][12] +=
                    hurt[attacker][moveIndex] / 4;
            fighterStates[getOpponentIndex(attacker)][12] =
                    (fighterStates[getOpponentIndex(attacker)][12] >= maxPower ? maxPower :
                            fighterStates[getOpponentIndex(attacker)][12]);
        }
    }

    /**
     * Decides the round on time or knockout. On time-out the fighter with more health wins, a tie
     * goes to the opponent, and the result phase starts at once. On a knockout the result goes
     * into slot 24 and the loser starts the fall (action 12) at 200 ms per tick; updateFighter
     * starts the result phase when the fall ends.
     */
    protected void checkRoundEnd() {
        if (roundTimer <= 0) {
            if (fighterStates[playerIndex][11] >
                    fighterStates[opponentIndex][11]) {
                fighterStates[playerIndex][24] = 1;
                fighterStates[opponentIndex][24] = 2;
            } else {
                fighterStates[playerIndex][24] = 2;
                fighterStates[opponentIndex][24] = 1;
            }
            roundPhase = baseState + 3;
            frameCounter = 0;
        } // 玩家负,改变状态为倒地
        else if (fighterStates[playerIndex][11] <= 0) {
            fighterStates[playerIndex][24] = 2;
            fighterStates[opponentIndex][24] = 1;
            // The fall waits while either fighter is in a super, and once the loser is in action
            // 12 later ticks leave it running.
            if (fighterStates[playerIndex][7] == 0 &&
                    fighterStates[opponentIndex][7] == 0 &&
                    fighterStates[playerIndex][2] != 12) {
                setFighterState(playerIndex, 12, 0, 0, 0, 0, 0);
                frameDelay = 200;
                frameCounter = 0;
            }
        } // 敌方负,改变状态为倒地
        else if (fighterStates[opponentIndex][11] <= 0) {
            fighterStates[playerIndex][24] = 1;
            fighterStates[opponentIndex][24] = 2;
            if (fighterStates[opponentIndex][7] == 0 &&
                    fighterStates[playerIndex][7] == 0 &&
                    fighterStates[opponentIndex][2] != 12) {
                setFighterState(opponentIndex, 12, 0, 0, 0, 0, 0);
                frameDelay = 200;
                frameCounter = 0;
            }
        }
    }

    // 随机选择本关对手(不与玩家及之前的对手重复)
    protected void pickOpponent() {
        // Draws a random character other than the player for the current stage, then checks every
        // entry up to this stage against those before it and against the player, redrawing on a
        // clash. Setting i to 0 restarts the scan, and the loop's increment makes it begin at 1,
        // the first entry with anything before it. Five stages and five other characters mean each
        // stage meets a different one and stage 4 gets the one left.
        opponentIndex = (short) randomInt(characterCount);
        while (opponentIndex == playerIndex) {
            opponentIndex = (short) randomInt(characterCount);
        }
        opponentPicks[stage] = (byte) opponentIndex;
        for (short i = 0; i <= stage; i++) {
            for (short j = 0; j < i; j++) {
                if (opponentPicks[i] == opponentPicks[j] ||
                        opponentPicks[i] == playerIndex) {
                    opponentIndex = (short) randomInt(characterCount);
                    opponentPicks[i] = (byte) opponentIndex;
                    i = 0; // 重新测试
                }
            }
        }

    }

    /**
     * Runs on the UI thread and only records the key for the game thread. During a fight key 2
     * becomes 9, up becomes 1, left 4 and right 5, so arrows and keypad feed the same combo table;
     * down keeps its own code.
     */
    public void keyPressed(int keyCode) {
        if (!this.inputEnabled) {
            return;
        }
        if (screenState == screenFight) {
            // 战斗中方向键映射为数字键
            keyCode = keyCode == key2 ? key9 : keyCode;
            keyCode = keyCode == keyUp ? key1 : keyCode;
            keyCode = keyCode == keyLeft ? key4 : keyCode;
            keyCode = keyCode == keyRight ? key5 : keyCode;
        }

        this.lastKey = (short) keyCode;
        this.keyPending = true;

    }

    /**
     * Releasing any key stops the held-key repeat. Slot 23 is the player's jump direction, so
     * letting go during a jump stops its sideways movement for the remaining frames.
     */
    public void keyReleased(int keyCode) {
        this.keyPending = false;
        // The fighter rows may be null while resetGame or reloadAssets rebuilds them.
        if (!this.inputEnabled) {
            return;
        }

        fighterStates[playerIndex][23] = 0;
    }

    /**
     * Handles lastKey for the current screen on the game thread. Menu-like screens clear
     * keyPending so one press acts once; on the fight screen only the two pause keys clear it, and
     * other keys go to recordKeyHistory on every tick while held. During a shutter nothing is
     * handled and keyPending stays set, so an unreleased key acts when the shutter ends.
     */
    protected void processInput() {

        // 场景转换中不能操作
        if (transitioning) {
            return;
        }

        switch (screenState) {
            case screenMenu:
                // 主菜单
                this.keyPending = false;
                switch (this.lastKey) {
                    case keyFire:
                        // Items 0 to 2 go to character select under the shutter in story, training
                        // or auto mode; 3 shows help, 5 the credits and 6 exits. Item 4,
                        // difficulty, has no fire action.
                        switch (menuIndex) {
                            // 进入选择人物菜单
                            case 0:
                                screenState = screenSelect;
                                fightMode = modeStory;
                                transitioning = true;
                                frameCounter = 0;
                                break;
                            case 1:
                                screenState = screenSelect;
                                fightMode = modeTraining;
                                transitioning = true;
                                frameCounter = 0;
                                break;
                            case 2:
                                screenState = screenSelect;
                                fightMode = modeAuto;
                                transitioning = true;
                                frameCounter = 0;
                                break;
                            case 3:
                                screenState = screenHelp;
                                break;
                            case 5:
                                screenState = screenAbout;
                                break;
                            case 6:
                                this.midlet.exit();
                                break;
                        }
                        // The cached menu background is released on every fire; if the menu stays
                        // up (item 4), drawMainMenu loads it again.
                        screenImage = null;
                        System.gc();
                        Thread.yield();
                        break;
                    case keyRight:
                        // Right cycles difficulty 0, 1, 2, 0 and left the other way, only while
                        // item 4 is selected.
                        if (this.menuIndex == 4) {
                            this.difficulty = (this.difficulty >= 2 ? 0 : (byte) (this.difficulty + 1));
                        }
                        break;
                    case keyLeft:
                        if (this.menuIndex == 4) {
                            this.difficulty = (this.difficulty <= 0 ? 2 : (byte) (this.difficulty - 1));
                        }
                        break;
                    case keyDown:
                        // Wraps 6 to 0 and 0 to 6; menuDirection and a zero frameCounter start
                        // drawMainMenu's slide.
                        this.menuIndex = (this.menuIndex >=
                                (this.menuCount - 1) ? 0 : (short) (this.menuIndex + 1));
                        this.menuDirection = 1;
                        this.frameCounter = 0;
                        break;
                    case keyUp:
                        this.menuIndex = (this.menuIndex <= 0 ?
                                (short) (this.menuCount - 1) : (short) (this.menuIndex - 1));
                        this.menuDirection = -1;
                        this.frameCounter = 0;
                        break;
                }
                break;
            case screenHelp:
                // 帮助
                this.keyPending = false;
                switch (this.lastKey) {
                    case keyBack:
                        // resetGame is the way back from help, credits and select: it returns
                        // through the logo animation to the menu and keeps the difficulty.
                        this.resetGame();
                        break;
                    case keyDown:
                        helpPage = (helpPage >= 6 ? 0 : (byte) (helpPage + 1));
                        break;
                    case keyUp:
                        helpPage = (helpPage <= 0 ? 6 : (byte) (helpPage - 1));
                        break;
                }
                break;
            case screenAbout:
                // 关于
                this.keyPending = false;
                if (this.lastKey == keyBack) {
                    this.resetGame();
                }
                break;
            case screenSelect:
                // 人物选择
                this.keyPending = false;
                switch (this.lastKey) {
                    case keyBack:
                        this.resetGame();
                        break;
                    case keyFire:
                        // 随机选择对手
                        pickOpponent();

                        // The select-screen faces were cut from full character sheets; dropping
                        // them frees that memory before the stage loads its own.
                        screenImage = null;
                        this.frameCounter = 0;
                        for (short i = 0; i < portraits.length; ++i) {
                            portraits[i] = null;
                        }
                        System.gc();
                        Thread.yield();
                        // The shutter runs over the stage title, and paint loads the stage when it
                        // ends.
                        screenState = screenStageTitle;
                        transitioning = true;
                        break;
                    case keyRight:
                    case keyDown:
                        //清空上次的播放资源
                        for (short i = 0; i < fighterSprites[playerIndex].length; ++i) {
                            fighterSprites[playerIndex][i] = null;
                        }
                        // Selection wraps through the six characters: right and down go forward,
                        // left and up back. The leaving character's sprite row is cleared first.
                        this.playerIndex = (
                                this.playerIndex >= this.characterCount - 1 ? 0 :
                                        (short) (this.playerIndex + 1));
                        this.frameCounter = 0;
                        break;
                    case keyLeft:
                    case keyUp:
                        //清空上次的播放资源
                        for (short i = 0; i < fighterSprites[playerIndex].length; ++i) {
                            fighterSprites[playerIndex][i] = null;
                        }
                        this.playerIndex =
                                (this.playerIndex <= 0 ? (short) (this.characterCount - 1) :
                                        (short) (this.playerIndex - 1));
                        this.frameCounter = 0;
                        break;
                }
                break;
            case screenFight:
                // 战斗
                switch (lastKey) {
                    case keyBack:
                        keyPending = false;
                        // Both pause keys record the time so the resume can add the paused span to
                        // roundStartTime.
                        pauseStartTime = currentTime();
                        screenState = screenPaused;
                        break;
                    case keyFire:
                        keyPending = false;
                        pauseStartTime = currentTime();
                        screenState = screenPauseMenu;
                        break;
                    default:
                        recordKeyHistory();
                }
                break;
            case screenPauseMenu:
                // 暂停菜单
                keyPending = false;
                switch (lastKey) {
                    case keyBack:
                        // Resuming shifts roundStartTime by the pause length: paused at 40000 ms
                        // and resumed at 46000, the start moves 6000 ms later and the timer shows
                        // the seconds it showed before.
                        roundStartTime += currentTime() - pauseStartTime;
                        screenState = screenFight;
                        break;
                    case keyFire:
                        switch (menuIndex) {
                            case 0:    // 返回游戏
                                roundStartTime += currentTime() - pauseStartTime;
                                screenState = screenFight;
                                break;
                            case 1:    // 返回菜单
                                resetGame();
                                break;
                            case 2:    // 退出游戏
                                this.midlet.exit();
                                break;
                        }
                        break;
                    case keyDown:
                        // The pause menu has three entries and wraps 2 to 0 and 0 to 2.
                        menuIndex = (menuIndex >= 2 ? (short) 0 : (short) (menuIndex + 1));
                        break;
                    case keyUp:
                        menuIndex = (menuIndex <= 0 ? (short) 2 : (short) (menuIndex - 1));
                        break;
                }
                break;
            case screenPaused:
                // 暂停
                keyPending = false;
                if (lastKey == keyBack) {
                    roundStartTime += currentTime() - pauseStartTime;
                    screenState = screenFight;
                }
                break;
            case screenEnding:
                // 通关
                keyPending = false;
                switch (lastKey) {
                    case keyBack:
                        midlet.exit();
                        break;
                    case keyFire:
                        // keyFire, under the menu label, returns through the logo to the menu;
                        // keyBack exits.
                        resetGame();
                        break;
                }
                break;
        }
    }


    // 多键输入记录
    protected void recordKeyHistory() {
        // 跳跃中方向键改变跳跃方向
        if (fighterStates[playerIndex][2] == 3) {
            // During a jump, 4 and 5 steer it (slot 23: 2 moves left, 1 right) and are not
            // recorded; other keys pressed in the air are dropped. On the ground the key and its
            // time are appended, and only the newest three are kept, removed from both lists
            // together so their positions still match.
            switch (lastKey) {
                case key4:
                    fighterStates[playerIndex][23] = 2;
                    break;
                case key5:
                    fighterStates[playerIndex][23] = 1;
                    break;
            }
        } else {
            keyHistory.addElement(intToString(this.lastKey));
            keyTimes.addElement(longToString(currentTime()));
        }
        // 最多保留3个按键
        if (keyHistory.size() > 3) {
            keyHistory.removeElementAt(0);
            keyTimes.removeElementAt(0);
        }

    }

    // AI控制
    protected void updateAi(short player) {

        // The AI tuning grows with the round number. reach, the close-range margin in pixels, is
        // 14 in round 1. odds is the chance divisor: randomInt(odds) == 1 happens about 1 time in
        // odds, so round 1 on medium is 5, about 20%. spread widens the attack choice: medium gives
        // 3, so 4 + randomInt(3) is 4..6.
        short reach = (short) (12 + round * 2);
        // Chooses a move code for one fighter each fighting tick and starts it only if that
        // fighter is standing. The code depends on the fighter's health tier (health / 20: 0–1,
        // 2–3, 4–5), the opponent's current action and their distance, followed by overrides near
        // the wall behind and at a screen apart. Codes 1 and 2 become walks, 3 to 7 and 9 those
        // actions, 8 the power special and 10 or more the super; 0 stands.
        short slot = 0;
        // Higher difficulty raises odds, so each 1-in-odds test passes less often, while spread
        // widens the range of attacks chosen: easy in round 3 gives odds 2, a 50% chance, and hard
        // in round 1 gives 6, about 17%.
        short odds = (short) (5 - round + difficulty);
        // Easy gives spread 1, so 4 + randomInt(1) is always 4; hard gives 5, so 4 + randomInt(5)
        // spans 4 to 8.
        short spread = (short) (1 + 2 * difficulty);

        // 按体力等级选择策略
        switch (fighterStates[player][11] / 20) {

            // Health below 40. With both fighters 24 wide and reach 14, close means 62 pixels or
            // less apart and far 160 or more. Example, medium round 1 (odds 5, spread 3) against a
            // standing opponent up close: one in ten picks 3 to 5, otherwise one in five picks 4
            // to 9, otherwise one in five picks a walk, else 0.
            case 0:
            case 1:
                // Each tier reacts to what the opponent is doing (its action) and how far apart
                // the fighters are. The distance bands are: within both widths plus reach, beyond
                // both widths plus 8 × reach, or in between.
                switch (fighterStates[getOpponentIndex(player)][2]) {
                    case 0:
                        if (abs(fighterStates[getOpponentIndex(player)][0] - fighterStates[player][0]) <=
                                fighterStates[getOpponentIndex(player)][4] + fighterStates[player][4] + reach) {
                            slot = randomInt(odds * 2) == 1 ? (short) (3 + randomInt(spread))
                                    : randomInt(odds) == 1 ? (short) (4 + randomInt(spread * 2))
                                    : randomInt(odds) == 1 ? fighterStates[player][6] == 0 ? (short) 1 : (short) 2 : (short) 0;
                        } else if (abs(fighterStates[getOpponentIndex(player)][0] - fighterStates[player][0]) >=
                                fighterStates[getOpponentIndex(player)][4] + fighterStates[player][4] + 8 * reach) {
                            // Far from a standing opponent: one in odds walks toward it, otherwise
                            // stays put.
                            slot = randomInt(odds) == 1 ? fighterStates[player][6] == 0 ? (short) 2 : (short) 1 : (short) 0;
                        } else {
                            slot = randomInt(odds) == 1 ? (short) 0 : fighterStates[player][6] == 0 ? (short) 2 : (short) 1;
                        }
                        break;
                    case 1:
                        if (abs(fighterStates[getOpponentIndex(player)][0] - fighterStates[player][0]) <=
                                fighterStates[getOpponentIndex(player)][4] + fighterStates[player][4] + reach) {
                            // Against a walking opponent up close: one in odds attacks with 4 to 4
                            // + 2 × spread − 1, else stands; farther away the walk chosen depends
                            // on which way the opponent is walking and this fighter's facing.
                            slot = randomInt(odds) == 1 ? (short) (4 + randomInt(spread * 2)) : (short) 0;
                        } else if (fighterStates[player][6] == 0) {
                            slot = randomInt(odds) == 1 ? (short) 0 : fighterStates[getOpponentIndex(player)][2] == 2 ? (short) 1 : (short) 2;
                        } else {
                            slot = randomInt(odds) == 1 ? (short) 0 : fighterStates[getOpponentIndex(player)][2] == 2 ? (short) 2 : (short) 1;
                        }
                        break;
                    case 2:
                        if (abs(fighterStates[getOpponentIndex(player)][0] - fighterStates[player][0]) <=
                                fighterStates[getOpponentIndex(player)][4] + fighterStates[player][4] + reach) {
                            slot = randomInt(odds) == 1 ? (short) (4 + randomInt(spread * 2)) : (short) 0;
                        } else if (fighterStates[player][6] == 0) {
                            slot = randomInt(odds) == 1 ? (short) 0 : fighterStates[getOpponentIndex(player)][2] == 2 ? (short) 2 : (short) 1;
                        } else {
                            slot = randomInt(odds) == 1 ? (short) 0 : fighterStates[getOpponentIndex(player)][2] == 2 ? (short) 1 : (short) 2;
                        }
                        break;
                    case 3:
                        if (abs(fighterStates[getOpponentIndex(player)][0] - fighterStates[player][0]) <=
                                fighterStates[getOpponentIndex(player)][4] + fighterStates[player][4] + reach) {
                            slot = randomInt(odds) == 1 ? (short) (6 + randomInt(spread)) : (short) 0;
                        } else if (abs(fighterStates[getOpponentIndex(player)][0] - fighterStates[player][0]) >=
                                fighterStates[getOpponentIndex(player)][4] + fighterStates[player][4] + 8 * reach) {
                            slot = randomInt(odds) == 1 ? fighterStates[player][6] == 0 ? (short) 2 : (short) 1
                                    : randomInt(odds) == 1 ? (short) 6 : (short) 0;
                        } else {
                            slot = randomInt(odds) == 1 ? fighterStates[player][6] == 0 ? (short) 1 : (short) 2
                                    : fighterStates[player][6] == 0 ? (short) 2 : (short) 1;
                        }
                        break;
                    case 4:
                    case 5:
                        if (abs(fighterStates[getOpponentIndex(player)][0] - fighterStates[player][0]) <=
                                fighterStates[getOpponentIndex(player)][4] + fighterStates[player][4] + reach) {
                            slot = randomInt(odds) == 1 ? (short) (6 + randomInt(spread + 1)) : fighterStates[player][6] == 0 ? (short) 1 : (short) 2;
                        } else if (abs(fighterStates[getOpponentIndex(player)][0] - fighterStates[player][0]) >=
                                fighterStates[getOpponentIndex(player)][4] + fighterStates[player][4] + 8 * reach) {
                            slot = randomInt(odds) == 1 ? (short) (8 + randomInt(spread)) : fighterStates[player][6] == 0 ? (short) 1 : (short) 2;
                        } else {
                            slot = randomInt(odds) == 1 ? (short) (6 + randomInt(spread * 2)) : fighterStates[player][6] == 0 ? (short) 2 : (short) 1;
                        }
                        break;
                    case 6:
                        if (abs(fighterStates[getOpponentIndex(player)][0] - fighterStates[player][0]) <=
                                fighterStates[getOpponentIndex(player)][4] + fighterStates[player][4] + reach) {
                            slot = randomInt(odds) == 1 ? (short) (7 + randomInt(spread * 2))
                                    : randomInt(odds / 2) == 1 ? (short) 3 : (short) 0;
                        } else if (abs(fighterStates[getOpponentIndex(player)][0] - fighterStates[player][0]) >=
                                fighterStates[getOpponentIndex(player)][4] + fighterStates[player][4] + 8 * reach) {
                            slot = randomInt(odds) == 1 ? (short) (8 + randomInt(spread)) : (short) 0;
                        } else {
                            // Opponent in action 6 at middle distance: an even split between
                            // jumping (3) and guarding (9).
                            slot = randomInt(2) == 1 ? (short) 3 : (short) 9;
                        }
                        break;
                    case 7:
                        if (abs(fighterStates[getOpponentIndex(player)][0] - fighterStates[player][0]) <=
                                fighterStates[getOpponentIndex(player)][4] + fighterStates[player][4] + reach) {
                            slot = randomInt(odds) == 1 ? (short) (7 + randomInt(spread * 2))
                                    : randomInt(odds / 2) == 1 ? (short) 3 : (short) 9;
                        } else if (abs(fighterStates[getOpponentIndex(player)][0] - fighterStates[player][0]) >=
                                fighterStates[getOpponentIndex(player)][4] + fighterStates[player][4] + 8 * reach) {
                            slot = randomInt(odds) == 1 ? (short) (8 + randomInt(spread)) : (short) 0;
                        } else {
                            slot = randomInt(2) == 1 ? (short) 3 : (short) 9;
                        }
                        break;
                    case 8:
                        // Against action 8 the choice is 10, the super or action 7, with one
                        // chance in 3 × odds, otherwise guard.
                        slot = randomInt(3 * odds) == 1 ? (short) 10 : (short) 9;
                        break;
                    case 9:
                    case 10:
                    case 11:
                        // Against a guarding or reeling opponent (9 to 11): half the time a walk,
                        // else stand.
                        slot = randomInt(2) == 1 ? fighterStates[player][6] == 0 ? (short) 1 : (short) 2 : (short) 0;
                        break;
                }
                break;

            // Health 40 to 79: the same tree with narrower attack ranges, such as 4 +
            // randomInt(spread) where the low tier uses spread × 2.
            case 2:
            case 3:
                switch (fighterStates[getOpponentIndex(player)][2]) {
                    case 0:
                        if (abs(fighterStates[getOpponentIndex(player)][0] - fighterStates[player][0]) <=
                                fighterStates[getOpponentIndex(player)][4] + fighterStates[player][4] + reach) {
                            slot = randomInt(odds * 2) == 1 ? (short) (3 + randomInt(spread))
                                    : randomInt(odds) == 1 ? (short) (6 + randomInt(spread + 1))
                                    : randomInt(odds) == 1 ? fighterStates[player][6] == 0 ? (short) 1 : (short) 2 : (short) 0;
                        } else if (abs(fighterStates[getOpponentIndex(player)][0] - fighterStates[player][0]) >=
                                fighterStates[getOpponentIndex(player)][4] + fighterStates[player][4] + 8 * reach) {
                            slot = randomInt(odds) == 1 ? fighterStates[player][6] == 0 ? (short) 2 : (short) 1
                                    : randomInt(odds) == 1 ? (short) 6 : (short) 0;
                        } else {
                            slot = randomInt(odds) == 1 ? (short) 0 : fighterStates[player][6] == 0 ? (short) 2 : (short) 1;
                        }
                        break;
                    case 1:
                        if (abs(fighterStates[getOpponentIndex(player)][0] - fighterStates[player][0]) <=
                                fighterStates[getOpponentIndex(player)][4] + fighterStates[player][4] + reach) {
                            slot = randomInt(odds) == 1 ? (short) (4 + randomInt(spread)) : (short) 0;
                        } else if (fighterStates[player][6] == 0) {
                            slot = randomInt(odds) == 1 ? (short) 0 : fighterStates[getOpponentIndex(player)][2] == 2 ? (short) 1 : (short) 2;
                        } else {
                            slot = randomInt(odds) == 1 ? (short) 0 : fighterStates[getOpponentIndex(player)][2] == 2 ? (short) 2 : (short) 1;
                        }
                        break;
                    case 2:
                        if (abs(fighterStates[getOpponentIndex(player)][0] - fighterStates[player][0]) <=
                                fighterStates[getOpponentIndex(player)][4] + fighterStates[player][4] + reach) {
                            slot = randomInt(odds) == 1 ? (short) (4 + randomInt(spread)) : (short) 0;
                        } else if (fighterStates[player][6] == 0) {
                            slot = randomInt(odds) == 1 ? (short) 0 : fighterStates[getOpponentIndex(player)][2] == 2 ? (short) 2 : (short) 1;
                        } else {
                            slot = randomInt(odds) == 1 ? (short) 0 : fighterStates[getOpponentIndex(player)][2] == 2 ? (short) 1 : (short) 2;
                        }
                        break;
                    case 3:
                        if (abs(fighterStates[getOpponentIndex(player)][0] - fighterStates[player][0]) <=
                                fighterStates[getOpponentIndex(player)][4] + fighterStates[player][4] + reach) {
                            slot = randomInt(odds) == 1
                                    ? randomInt(odds) == 1 ? (short) (6 + randomInt(spread)) : fighterStates[player][6] == 0 ? (short) 1 : (short) 2
                                    : (short) 0;
                        } else if (abs(fighterStates[getOpponentIndex(player)][0] - fighterStates[player][0]) >=
                                fighterStates[getOpponentIndex(player)][4] + fighterStates[player][4] + 8 * reach) {
                            slot = randomInt(odds) == 1 ? fighterStates[player][6] == 0 ? (short) 1 : (short) 2 : (short) 0;
                        } else {
                            slot = randomInt(odds) == 1 ? fighterStates[player][6] == 0 ? (short) 1 : (short) 2
                                    : fighterStates[player][6] == 0 ? (short) 2 : (short) 1;
                        }
                        break;
                    case 4:
                    case 5:
                        if (abs(fighterStates[getOpponentIndex(player)][0] - fighterStates[player][0]) <=
                                fighterStates[getOpponentIndex(player)][4] + fighterStates[player][4] + reach) {
                            slot = randomInt(odds) == 1 ? (short) (6 + randomInt(spread))
                                    : randomInt(odds) == 1 ? (short) 3 : fighterStates[player][6] == 0 ? (short) 1 : (short) 2;
                        } else if (abs(fighterStates[getOpponentIndex(player)][0] - fighterStates[player][0]) >=
                                fighterStates[getOpponentIndex(player)][4] + fighterStates[player][4] + 8 * reach) {
                            slot = randomInt(odds) == 1 ? (short) 6
                                    : randomInt(odds) == 1 ? (short) 9 : fighterStates[player][6] == 0 ? (short) 2 : (short) 1;
                        } else {
                            // Middle distance against a punch or kick: one in odds attacks with 6
                            // to 6 + spread, otherwise one in 4 × odds picks code 11, the super,
                            // else guard.
                            slot = randomInt(odds) == 1 ? (short) (6 + randomInt(spread + 1))
                                    : randomInt(4 * odds) == 1 ? (short) 11 : (short) 9;
                        }
                        break;
                    case 6:
                        if (abs(fighterStates[getOpponentIndex(player)][0] - fighterStates[player][0]) <=
                                fighterStates[getOpponentIndex(player)][4] + fighterStates[player][4] + reach) {
                            slot = randomInt(odds) == 1 ? (short) (6 + randomInt(spread * 2)) : fighterStates[player][6] == 0 ? (short) 3 : (short) 0;
                        } else if (abs(fighterStates[getOpponentIndex(player)][0] - fighterStates[player][0]) >=
                                fighterStates[getOpponentIndex(player)][4] + fighterStates[player][4] + 8 * reach) {
                            slot = randomInt(odds) == 1 ? (short) 9 : randomInt(odds) == 1 ? (short) 3 : (short) 0;
                        } else {
                            slot = randomInt(odds) == 1 ? (short) 3 : (short) 9;
                        }
                        break;
                    case 7:
                    case 8:
                        if (abs(fighterStates[getOpponentIndex(player)][0] - fighterStates[player][0]) <=
                                fighterStates[getOpponentIndex(player)][4] + fighterStates[player][4] + reach) {
                            slot = randomInt(odds) == 1 ? (short) (6 + randomInt(spread + 1)) : fighterStates[player][6] == 0 ? (short) 3 : (short) 9;
                        } else if (abs(fighterStates[getOpponentIndex(player)][0] - fighterStates[player][0]) >=
                                fighterStates[getOpponentIndex(player)][4] + fighterStates[player][4] + 8 * reach) {
                            slot = randomInt(odds) == 1 ? (short) 9 : randomInt(odds) == 1 ? (short) 3 : (short) 0;
                        } else {
                            slot = randomInt(odds) == 1 ? (short) 3 : (short) 9;
                        }
                        break;
                    case 9:
                        // Against a guard: one in odds walks toward it, otherwise action 6.
                        slot = randomInt(odds) == 1 ? fighterStates[player][6] == 0 ? (short) 2 : (short) 1 : (short) 6;
                        break;
                    case 10:
                    case 11:
                        slot = randomInt(odds) == 1 ? fighterStates[player][6] == 0 ? (short) 1 : (short) 2 : (short) 0;
                        break;
                }
                break;

            // Health 80 and above, down to the full 100.
            case 4:
            case 5:
                switch (fighterStates[getOpponentIndex(player)][2]) {
                    case 0:
                        if (abs(fighterStates[getOpponentIndex(player)][0] - fighterStates[player][0]) <=
                                fighterStates[getOpponentIndex(player)][4] + fighterStates[player][4] + reach) {
                            slot = randomInt(odds * 2) == 1 ? (short) (3 + randomInt(spread))
                                    : randomInt(odds) == 1 ? (short) (5 + randomInt(spread))
                                    : randomInt(odds) == 1 ? fighterStates[player][6] == 0 ? (short) 2 : (short) 1 : (short) 0;
                        } else if (abs(fighterStates[getOpponentIndex(player)][0] - fighterStates[player][0]) >=
                                fighterStates[getOpponentIndex(player)][4] + fighterStates[player][4] + 8 * reach) {
                            slot = randomInt(odds) == 1 ? fighterStates[player][6] == 0 ? (short) 2 : (short) 1 : (short) 0;
                        } else {
                            slot = randomInt(odds) == 1 ? (short) 0 : fighterStates[player][6] == 0 ? (short) 2 : (short) 1;
                        }
                        break;
                    case 1:
                    case 2:
                        if (abs(fighterStates[getOpponentIndex(player)][0] - fighterStates[player][0]) <=
                                fighterStates[getOpponentIndex(player)][4] + fighterStates[player][4] + reach) {
                            slot = randomInt(odds * 2) == 1 ? (short) 3
                                    : randomInt(odds) == 1 ? (short) (4 + randomInt(spread))
                                    : randomInt(odds) == 1 ? fighterStates[player][6] == 0 ? (short) 2 : (short) 1 : (short) 0;
                        } else if (abs(fighterStates[getOpponentIndex(player)][0] - fighterStates[player][0]) >=
                                fighterStates[getOpponentIndex(player)][4] + fighterStates[player][4] + 8 * reach) {
                            slot = randomInt(odds) == 1 ? (short) 0 : fighterStates[getOpponentIndex(player)][2] == 2 ? (short) 2 : (short) 1;
                        } else {
                            slot = randomInt(odds) == 1 ? (short) (randomInt(spread) + 5) : (short) 0;
                        }
                        break;
                    case 3:
                        if (abs(fighterStates[getOpponentIndex(player)][0] - fighterStates[player][0]) <=
                                fighterStates[getOpponentIndex(player)][4] + fighterStates[player][4] + reach) {
                            slot = randomInt(odds) == 1 ? (short) (6 + randomInt(spread)) : (short) 0;
                        } else if (abs(fighterStates[getOpponentIndex(player)][0] - fighterStates[player][0]) >=
                                fighterStates[getOpponentIndex(player)][4] + fighterStates[player][4] + 8 * reach) {
                            slot = randomInt(odds) == 1 ? fighterStates[player][6] == 0 ? (short) 2 : (short) 1
                                    : randomInt(odds) == 1 ? (short) 6 : (short) 0;
                        } else {
                            slot = randomInt(odds) == 1 ? fighterStates[player][6] == 0 ? (short) 1 : (short) 2
                                    : fighterStates[player][6] == 0 ? (short) 2 : (short) 1;
                        }
                        break;
                    case 4:
                    case 5:
                        if (abs(fighterStates[getOpponentIndex(player)][0] - fighterStates[player][0]) <=
                                fighterStates[getOpponentIndex(player)][4] + fighterStates[player][4] + reach) {
                            slot = randomInt(odds / 2) == 1 ? (short) (4 + randomInt(2 * spread))
                                    : randomInt(odds) == 1 ? (short) (6 + randomInt(spread)) : (short) 0;
                        } else if (abs(fighterStates[getOpponentIndex(player)][0] - fighterStates[player][0]) >=
                                fighterStates[getOpponentIndex(player)][4] + fighterStates[player][4] + 8 * reach) {
                            slot = randomInt(odds) == 1 ? (short) 0 : fighterStates[getOpponentIndex(player)][6] == 0 ? (short) 2 : (short) 1;
                        } else {
                            slot = randomInt(odds) == 1 ? (short) 6 : fighterStates[getOpponentIndex(player)][6] == 0 ? (short) 1 : (short) 2;
                        }
                        break;
                    case 6:
                        if (abs(fighterStates[getOpponentIndex(player)][0] - fighterStates[player][0]) <=
                                fighterStates[getOpponentIndex(player)][4] + fighterStates[player][4] + reach) {
                            slot = randomInt(odds) == 1 ? (short) (7 + randomInt(spread)) : randomInt(odds) == 1 ? (short) 3 : (short) 0;
                        } else if (abs(fighterStates[getOpponentIndex(player)][0] - fighterStates[player][0]) >=
                                fighterStates[getOpponentIndex(player)][4] + fighterStates[player][4] + 8 * reach) {
                            slot = randomInt(odds) == 1 ? (short) (8 + randomInt(spread)) : (short) 0;
                        } else {
                            // Middle distance against action 6: half the time a jump, otherwise an
                            // even split between action 6 and guard.
                            slot = randomInt(2) == 1 ? (short) 3 : randomInt(2) == 1 ? (short) 6 : (short) 9;
                        }
                        break;
                    case 7:
                        if (abs(fighterStates[getOpponentIndex(player)][0] - fighterStates[player][0]) <=
                                fighterStates[getOpponentIndex(player)][4] + fighterStates[player][4] + reach) {
                            slot = randomInt(odds) == 1 ? (short) (6 + randomInt(spread + 1))
                                    : randomInt(odds) == 1 ? (short) 3 : (short) 9;
                        } else if (abs(fighterStates[getOpponentIndex(player)][0] - fighterStates[player][0]) >=
                                fighterStates[getOpponentIndex(player)][4] + fighterStates[player][4] + 8 * reach) {
                            slot = randomInt(odds) == 1 ? (short) (8 + randomInt(spread)) : (short) 0;
                        } else {
                            slot = randomInt(2) == 1 ? (short) 3 : randomInt(spread) == 1 ? (short) 6 : (short) 9;
                        }
                        break;
                    case 8:
                        if (abs(fighterStates[getOpponentIndex(player)][0] - fighterStates[player][0]) <=
                                fighterStates[getOpponentIndex(player)][4] + fighterStates[player][4] + reach) {
                            slot = randomInt(odds) == 1 ? (short) (6 + randomInt(spread + 1))
                                    : randomInt(odds) == 1 ? (short) 3 : (short) 9;
                        } else if (abs(fighterStates[getOpponentIndex(player)][0] - fighterStates[player][0]) >=
                                fighterStates[getOpponentIndex(player)][4] + fighterStates[player][4] + 8 * reach) {
                            slot = randomInt(odds) == 1 ? (short) (8 + randomInt(spread)) : (short) 9;
                        } else {
                            slot = randomInt(2) == 1 ? (short) 3 : randomInt(spread) == 1 ? (short) 6 : (short) 9;
                        }
                        break;
                    case 9:
                    case 10:
                    case 11:
                        slot = randomInt(2) == 1 ? fighterStates[player][6] == 0 ? (short) 1 : (short) 2 : (short) 0;
                        break;
                }
                break;
        }

        // 靠近场景边缘时跳出或出招
        if (fighterStates[player][11] > 0 &&
                abs(fighterStates[getOpponentIndex(player)][0] -
                        fighterStates[player][0]) <=
                        fighterStates[getOpponentIndex(player)][4] +
                                fighterStates[player][4] +
                                reach) {
            // Up close, a fighter with its back near a wall (facing right at screen x 10 or less,
            // or facing left at world x 502 or more) replaces the choice: one in three takes 6 or
            // 7, one in three of the rest jumps, else 4 or 5.
            switch (fighterStates[player][6]) {
                case 0:
                    if (fighterStates[player][0] + scrollX <= 10) {
                        slot = randomInt(3) == 1 ? (short) (6 + randomInt(2))
                                : randomInt(3) == 1 ? (short) 3 : (short) (4 + randomInt(2));
                    }
                    break;

                case flipMask:
                    if (fighterStates[player][0] >= worldWidth - 10) {
                        slot = randomInt(3) == 1 ? (short) (6 + randomInt(2))
                                : randomInt(3) == 1 ? (short) 3 : (short) (4 + randomInt(2));
                    }
                    break;
            }
        }

        // 距离过远时向对手前进
        if (abs(fighterStates[getOpponentIndex(player)][0] -
                fighterStates[player][0]) >= screenWidth) {
            // A screen width or more apart, the fighter walks toward the opponent: code 2 facing
            // right and 1 facing left, both of which the mapping below turns into that walk.
            slot = fighterStates[player][6] == 0 ? (short) 2 : (short) 1;
        }

        // 对方释放超必杀时不处理
        if (fighterStates[getOpponentIndex(player)][7] == 1) {
            // No new move starts while the opponent's super runs.
            return;
        }

        // A jump gets a random direction 1, 2 or 3 if none is set; 3 matches no case in
        // updateFighter, so that jump goes straight up. The direction holds until slot 23 is
        // cleared when the action ends.
        if (slot == 3) {
            fighterStates[player][23] =
                    (fighterStates[player][23] == 0 ? (1 +
                            randomInt(3)) :
                            fighterStates[player][23]);
        }

        if (fighterStates[player][2] == 0) {
            // Code 10 or more with full power starts the super: slot 7 on, step 0, x saved in slot
            // 9, damage flag set for the standing step, and all power spent. Without full power it
            // becomes action 7.
            if (slot >= 10) {
                if (fighterStates[player][12] == maxPower) {
                    fighterStates[player][7] = 1;
                    fighterStates[player][8] = 0;
                    fighterStates[player][9] = fighterStates[player][0];
                    fighterStates[player][19] = 1;
                    fighterStates[player][12] -= maxPower;
                } else {
                    fighterStates[player][2] = 7;
                }
            } else if (slot == 8) {
                // Code 8 with at least 10 power becomes action 8 and costs 10; otherwise it falls
                // back to action 6.
                if (fighterStates[player][12] >= 10) {
                    fighterStates[player][2] = 8;
                    fighterStates[player][12] -= 10;
                } else {
                    fighterStates[player][2] = 6;
                }
            } else if (slot == 1) {
                // Facing right, code 1 walks left (action 1) unless the opponent is in actions 4
                // to 9, when it walks right; facing left, code 2 walks right unless the opponent
                // is attacking, when it walks left. The other two combinations walk as coded.
                fighterStates[player][2] = fighterStates[player][6] == 0
                        ? fighterStates[getOpponentIndex(player)][2] > 3 && fighterStates[getOpponentIndex(player)][2] < 10 ? 2 : 1
                        : 1;
            } else if (slot == 2) {
                fighterStates[player][2] = fighterStates[player][6] == flipMask
                        ? fighterStates[getOpponentIndex(player)][2] > 3 && fighterStates[getOpponentIndex(player)][2] < 10 ? 1 : 2
                        : 2;
            } else {
                fighterStates[player][2] = slot;
                // Actions 4 to 9 record their start time for resolveCollisions' priority; others
                // get the 500000 not-attacking value.
                if (slot > 3 && slot < 10) {
                    fighterStates[player][13] =
                            (int) (currentTime() - roundStartTime);
                } else {
                    fighterStates[player][13] = 500000;
                }
            }

            // Every move the AI starts begins at frame 0 with effects on and damage re-armed.
            fighterStates[player][3] = 0;// 将帧号归0
            fighterStates[player][22] = 1;
            fighterStates[player][19] = 0;
        }
    }

    /**
     * Resolves contact between the two fighters once per fighting tick. The split is on which
     * fighters have a separate hit box (slot 14): neither, only the opponent, only the player, or
     * both. Bodies are rectangles from x (or x − width when flipped) and y − height, plus scrollX,
     * matching the screen coordinates of setAttackData boxes. Priority goes to the smaller slot
     * 13, the earlier-started attack.
     */
    protected void resolveCollisions() {

        switch (fighterStates[playerIndex][14]) {
            case 0:
                switch (fighterStates[opponentIndex][14]) {
                    case 0:
                        // 人物碰撞
                        if (rectsOverlap((short) (scrollX + (fighterStates[playerIndex][6] == 0 ? fighterStates[playerIndex][0] :
                                        fighterStates[playerIndex][0] - fighterStates[playerIndex][4])),
                                (short) (fighterStates[playerIndex][1] - fighterStates[playerIndex][5]),
                                (short) fighterStates[playerIndex][4],
                                (short) fighterStates[playerIndex][5],
                                (short) (scrollX + (fighterStates[opponentIndex][6] == 0 ? fighterStates[opponentIndex][0] :
                                        fighterStates[opponentIndex][0] - fighterStates[opponentIndex][4])),
                                (short) (fighterStates[opponentIndex][1] - fighterStates[opponentIndex][5]),
                                (short) fighterStates[opponentIndex][4],
                                (short) fighterStates[opponentIndex][5])) {
                            if (fighterStates[playerIndex][13] < fighterStates[opponentIndex][13]) {
                                // 玩家先出招
                                if (fighterStates[playerIndex][2] >= 4 && fighterStates[playerIndex][2] < 9) {
                                    if (fighterStates[opponentIndex][2] < 9) {
                                        if (fighterStates[playerIndex][2] >= fighterStates[opponentIndex][2]) {
                                            applyDamage(playerIndex);
                                            setFighterState(opponentIndex,
                                                    fighterStates[playerIndex][2] < 6 ? fighterStates[opponentIndex][1] < groundY ? 11 : 10 : 11,
                                                    0, 0, fighterStates[playerIndex][7] == 1 ? 1 : 0, 0, 0);
                                            setFighterState(playerIndex, fighterStates[playerIndex][2],
                                                    fighterStates[playerIndex][3], 0,
                                                    fighterStates[playerIndex][7] == 1 ? 1 : 0, 1, 0);
                                        } else {
                                            applyDamage(playerIndex);
                                            applyDamage(opponentIndex);
                                            setFighterState(opponentIndex, fighterStates[opponentIndex][1] < groundY ? 11 : 10,
                                                    0, 0, fighterStates[opponentIndex][7] == 1 ? 1 : 0, 1, 0);
                                            setFighterState(playerIndex, fighterStates[playerIndex][1] < groundY ? 11 : 10,
                                                    0, 0, fighterStates[playerIndex][7] == 1 ? 1 : 0, 1, 0);
                                        }
                                    } else if (fighterStates[opponentIndex][2] == 9) {
                                        setFighterState(playerIndex, 0, 0, 0, 0, 2, 0);
                                        fighterStates[opponentIndex][0] +=
                                                (fighterStates[opponentIndex][6] == 0 ? -5 : 5);
                                    }
                                } else if (fighterStates[playerIndex][2] == 9) {
                                    setFighterState(opponentIndex, 0, 0, 0, 0, 2, 0);
                                    fighterStates[playerIndex][0] +=
                                            (fighterStates[playerIndex][6] == 0 ? -5 : 5);
                                } else if (fighterStates[playerIndex][2] >= 0 && fighterStates[playerIndex][2] < 4
                                        && fighterStates[opponentIndex][2] >= 4 && fighterStates[opponentIndex][2] < 9) {
                                    if (fighterStates[opponentIndex][2] >= fighterStates[playerIndex][2]) {
                                        applyDamage(opponentIndex);
                                        setFighterState(playerIndex,
                                                fighterStates[opponentIndex][2] < 6 ? fighterStates[playerIndex][1] < groundY ? 11 : 10 : 11,
                                                0, 0, fighterStates[opponentIndex][7] == 1 ? 1 : 0, 0, 0);
                                        setFighterState(opponentIndex, fighterStates[opponentIndex][2],
                                                fighterStates[opponentIndex][3], 0,
                                                fighterStates[opponentIndex][7] == 1 ? 1 : 0, 1, 0);
                                    } else {
                                        applyDamage(playerIndex);
                                        applyDamage(opponentIndex);
                                        setFighterState(opponentIndex, fighterStates[opponentIndex][1] < groundY ? 11 : 10,
                                                0, 1, fighterStates[opponentIndex][7] == 1 ? 1 : 0, 1, 0);
                                        setFighterState(playerIndex, fighterStates[playerIndex][1] < groundY ? 11 : 10,
                                                0, 1, fighterStates[playerIndex][7] == 1 ? 1 : 0, 1, 0);
                                    }
                                }
                            } else if (fighterStates[opponentIndex][13] < fighterStates[playerIndex][13]) {
                                // 敌方先出招
                                if (fighterStates[opponentIndex][2] >= 4 && fighterStates[opponentIndex][2] < 9) {
                                    if (fighterStates[playerIndex][2] < 9) {
                                        if (fighterStates[opponentIndex][2] >= fighterStates[playerIndex][2]) {
                                            applyDamage(opponentIndex);
                                            setFighterState(playerIndex,
                                                    fighterStates[opponentIndex][2] < 6 ? fighterStates[playerIndex][1] < groundY ? 11 : 10 : 11,
                                                    0, 0, fighterStates[opponentIndex][7] == 1 ? 1 : 0, 0, 0);
                                            setFighterState(opponentIndex, fighterStates[opponentIndex][2],
                                                    fighterStates[opponentIndex][3], 0,
                                                    fighterStates[opponentIndex][7] == 1 ? 1 : 0, 1, 0);
                                        } else {
                                            applyDamage(playerIndex);
                                            applyDamage(opponentIndex);
                                            setFighterState(opponentIndex, fighterStates[opponentIndex][1] < groundY ? 11 : 10,
                                                    0, 0, fighterStates[opponentIndex][7] == 1 ? 1 : 0, 1, 0);
                                            setFighterState(playerIndex, fighterStates[playerIndex][1] < groundY ? 11 : 10,
                                                    0, 0, fighterStates[playerIndex][7] == 1 ? 1 : 0, 1, 0);
                                        }
                                    } else if (fighterStates[playerIndex][2] == 9) {
                                        setFighterState(opponentIndex, 0, 0, 0, 0, 2, 0);
                                        fighterStates[playerIndex][0] +=
                                                (fighterStates[playerIndex][6] == 0 ? -5 : 5);
                                    }
                                } else if (fighterStates[opponentIndex][2] == 9) {
                                    setFighterState(playerIndex, 0, 0, 0, 0, 2, 0);
                                    fighterStates[opponentIndex][0] +=
                                            (fighterStates[opponentIndex][6] == 0 ? -5 : 5);
                                } else if (fighterStates[opponentIndex][2] >= 0 && fighterStates[opponentIndex][2] < 4
                                        && fighterStates[playerIndex][2] >= 4 && fighterStates[playerIndex][2] < 9) {
                                    applyDamage(playerIndex);
                                    setFighterState(opponentIndex,
                                            fighterStates[playerIndex][2] < 6 ? fighterStates[opponentIndex][1] < groundY ? 11 : 10 : 11,
                                            0, 0, fighterStates[playerIndex][7] == 1 ? 1 : 0, 0, 0);
                                    setFighterState(playerIndex, fighterStates[playerIndex][2],
                                            fighterStates[playerIndex][3], 0,
                                            fighterStates[playerIndex][7] == 1 ? 1 : 0, 1, 0);
                                }
                            } else if (fighterStates[opponentIndex][13] == fighterStates[playerIndex][13]) {
                                if (fighterStates[playerIndex][2] >= 4 && fighterStates[playerIndex][2] < 9) {
                                    if (fighterStates[opponentIndex][2] < 4) {
                                        applyDamage(playerIndex);
                                        setFighterState(opponentIndex,
                                                fighterStates[playerIndex][2] < 6 ? fighterStates[opponentIndex][1] < groundY ? 11 : 10 : 11,
                                                0, 0, fighterStates[playerIndex][7] == 1 ? 1 : 0, 0, 0);
                                        setFighterState(playerIndex, fighterStates[playerIndex][2],
                                                fighterStates[playerIndex][3], 0,
                                                fighterStates[playerIndex][7] == 1 ? 1 : 0, 1, 0);
                                    } else if (fighterStates[opponentIndex][2] >= 4 && fighterStates[opponentIndex][2] < 9) {
                                        applyDamage(playerIndex);
                                        applyDamage(opponentIndex);
                                        setFighterState(opponentIndex, fighterStates[opponentIndex][1] < groundY ? 11 : 10,
                                                0, 0, fighterStates[opponentIndex][7] == 1 ? 1 : 0, 1, 0);
                                        setFighterState(playerIndex, fighterStates[playerIndex][1] < groundY ? 11 : 10,
                                                0, 0, fighterStates[playerIndex][7] == 1 ? 1 : 0, 1, 0);
                                    }
                                } else if (fighterStates[playerIndex][2] < 4) {
                                    if (fighterStates[opponentIndex][2] < 4) {
                                        fighterStates[opponentIndex][0] +=
                                                (fighterStates[opponentIndex][6] == 0 ? -5 : 5);
                                        fighterStates[playerIndex][0] +=
                                                (fighterStates[playerIndex][6] == 0 ? -5 : 5);
                                    } else if (fighterStates[opponentIndex][2] >= 4 && fighterStates[opponentIndex][2] < 9) {
                                        applyDamage(opponentIndex);
                                        setFighterState(playerIndex,
                                                fighterStates[opponentIndex][2] < 6 ? fighterStates[playerIndex][1] < groundY ? 11 : 10 : 11,
                                                0, 0, fighterStates[opponentIndex][7] == 1 ? 1 : 0, 0, 0);
                                        setFighterState(opponentIndex, fighterStates[opponentIndex][2],
                                                fighterStates[opponentIndex][3], 0,
                                                fighterStates[opponentIndex][7] == 1 ? 1 : 0, 1, 0);
                                    }
                                }
                            }
                        }
                        break;
                    case 1:
                        // 敌方攻击框与玩家身体
                        if (rectsOverlap((short) (scrollX + (fighterStates[playerIndex][6] == 0 ? fighterStates[playerIndex][0] :
                                        fighterStates[playerIndex][0] - fighterStates[playerIndex][4])),
                                (short) (fighterStates[playerIndex][1] - fighterStates[playerIndex][5]),
                                (short) fighterStates[playerIndex][4],
                                (short) fighterStates[playerIndex][5],
                                (short) fighterStates[opponentIndex][15],
                                (short) fighterStates[opponentIndex][16],
                                (short) fighterStates[opponentIndex][17],
                                (short) fighterStates[opponentIndex][18])) {
                            if (fighterStates[playerIndex][13] <= fighterStates[opponentIndex][13]) {
                                if (fighterStates[playerIndex][2] > 3 && fighterStates[playerIndex][2] < 9) {
                                    applyDamage(opponentIndex);
                                    setFighterState(playerIndex, 11, 0, 0,
                                            fighterStates[playerIndex][7] == 1 ? 1 : 0, 0, 0);
                                    setFighterState(opponentIndex, fighterStates[opponentIndex][2],
                                            fighterStates[opponentIndex][3], 1,
                                            fighterStates[opponentIndex][7] == 1 ? 1 : 0, 1, 0);
                                } else if (fighterStates[playerIndex][2] == 9) {
                                    setFighterState(opponentIndex, fighterStates[opponentIndex][2],
                                            fighterStates[opponentIndex][3], 1,
                                            fighterStates[opponentIndex][7] == 1 ? 1 : 0, 2, 0);
                                    fighterStates[playerIndex][0] +=
                                            (fighterStates[playerIndex][6] == 0 ? -5 : 5);
                                } else if (fighterStates[playerIndex][2] >= 0 && fighterStates[playerIndex][2] < 4) {
                                    applyDamage(opponentIndex);
                                    setFighterState(playerIndex, 11, 0, 0,
                                            fighterStates[playerIndex][7] == 1 ? 1 : 0, 0, 0);
                                    setFighterState(opponentIndex, fighterStates[opponentIndex][2],
                                            fighterStates[opponentIndex][3], 1,
                                            fighterStates[opponentIndex][7] == 1 ? 1 : 0, 1, 0);
                                }
                            } else if (fighterStates[playerIndex][13] > fighterStates[opponentIndex][13]) {
                                if (fighterStates[playerIndex][2] < 9) {
                                    applyDamage(opponentIndex);
                                    setFighterState(playerIndex, 11, 0, 0,
                                            fighterStates[playerIndex][7] == 1 ? 1 : 0, 0, 0);
                                    setFighterState(opponentIndex, fighterStates[opponentIndex][2],
                                            fighterStates[opponentIndex][3], 1,
                                            fighterStates[opponentIndex][7] == 1 ? 1 : 0, 1, 0);
                                } else if (fighterStates[playerIndex][2] == 9) {
                                    setFighterState(opponentIndex, fighterStates[opponentIndex][2],
                                            fighterStates[opponentIndex][3], 0,
                                            fighterStates[opponentIndex][7] == 1 ? 1 : 0, 2, 0);
                                    fighterStates[playerIndex][0] +=
                                            (fighterStates[playerIndex][6] == 0 ? -5 : 5);
                                }
                            }
                        } else if (rectsOverlap((short) (scrollX + (fighterStates[playerIndex][6] == 0 ? fighterStates[playerIndex][0] :
                                        fighterStates[playerIndex][0] - fighterStates[playerIndex][4])),
                                (short) (fighterStates[playerIndex][1] - fighterStates[playerIndex][5]),
                                (short) fighterStates[playerIndex][4],
                                (short) fighterStates[playerIndex][5],
                                (short) (scrollX + (fighterStates[opponentIndex][6] == 0 ? fighterStates[opponentIndex][0] :
                                        fighterStates[opponentIndex][0] - fighterStates[opponentIndex][4])),
                                (short) (fighterStates[opponentIndex][1] - fighterStates[opponentIndex][5]),
                                (short) fighterStates[opponentIndex][4],
                                (short) fighterStates[opponentIndex][5])) {
                            if (fighterStates[playerIndex][2] > 3 && fighterStates[playerIndex][2] < 9) {
                                applyDamage(playerIndex);
                                setFighterState(opponentIndex, 11, 0, 0,
                                        fighterStates[playerIndex][7] == 1 ? 1 : 0, 0, 0);
                                setFighterState(playerIndex, fighterStates[playerIndex][2],
                                        fighterStates[playerIndex][3], 1,
                                        fighterStates[playerIndex][7] == 1 ? 1 : 0, 1, 0);
                            } else if (fighterStates[playerIndex][2] != 9 && fighterStates[playerIndex][2] >= 0
                                    && fighterStates[playerIndex][2] < 4) {
                                fighterStates[opponentIndex][0] +=
                                        (fighterStates[opponentIndex][6] == 0 ? -5 : 5);
                                fighterStates[playerIndex][0] +=
                                        (fighterStates[playerIndex][6] == 0 ? -5 : 5);
                            }
                        }
                        break;
                }
                break;


            case 1:// 玩家有独立攻击框
                switch (this.fighterStates[this.opponentIndex][14]) {
                    case 0:
                        if (rectsOverlap((short) fighterStates[playerIndex][15],
                                (short) fighterStates[playerIndex][16],
                                (short) fighterStates[playerIndex][17],
                                (short) fighterStates[playerIndex][18],
                                (short) (scrollX + (fighterStates[opponentIndex][6] == 0 ? fighterStates[opponentIndex][0] :
                                        fighterStates[opponentIndex][0] - fighterStates[opponentIndex][4])),
                                (short) (fighterStates[opponentIndex][1] - fighterStates[opponentIndex][5]),
                                (short) fighterStates[opponentIndex][4],
                                (short) fighterStates[opponentIndex][5])) {
                            if (fighterStates[opponentIndex][13] <= fighterStates[playerIndex][13]) {
                                if (fighterStates[opponentIndex][2] < 9) {
                                    applyDamage(playerIndex);
                                    setFighterState(opponentIndex, 11, 0, 0,
                                            fighterStates[playerIndex][7] == 1 ? 1 : 0, 0, 0);
                                    setFighterState(playerIndex, fighterStates[playerIndex][2],
                                            fighterStates[playerIndex][3], 1,
                                            fighterStates[playerIndex][7] == 1 ? 1 : 0, 1, 0);
                                } else if (fighterStates[opponentIndex][2] == 9) {
                                    setFighterState(playerIndex, fighterStates[playerIndex][2],
                                            fighterStates[playerIndex][3], 1,
                                            fighterStates[playerIndex][7] == 1 ? 1 : 0, 2, 0);
                                    fighterStates[opponentIndex][0] +=
                                            (fighterStates[opponentIndex][6] == 0 ? -5 : 5);
                                }
                            } else if (fighterStates[playerIndex][13] < fighterStates[opponentIndex][13]) {
                                if (fighterStates[opponentIndex][2] < 9) {
                                    applyDamage(playerIndex);
                                    setFighterState(opponentIndex, 11, 0, 0,
                                            fighterStates[playerIndex][7] == 1 ? 1 : 0, 0, 0);
                                    setFighterState(playerIndex, fighterStates[playerIndex][2],
                                            fighterStates[playerIndex][3], 1,
                                            fighterStates[playerIndex][7] == 1 ? 1 : 0, 1, 0);
                                } else if (fighterStates[opponentIndex][2] == 9) {
                                    setFighterState(playerIndex, fighterStates[playerIndex][2],
                                            fighterStates[playerIndex][3], 1,
                                            fighterStates[playerIndex][7] == 1 ? 1 : 0, 2, 0);
                                    fighterStates[opponentIndex][0] +=
                                            (fighterStates[opponentIndex][6] == 0 ? -5 : 5);
                                }
                            }
                        } else if (rectsOverlap((short) (scrollX + (fighterStates[playerIndex][6] == 0 ? fighterStates[playerIndex][0] :
                                        fighterStates[playerIndex][0] - fighterStates[playerIndex][4])),
                                (short) (fighterStates[playerIndex][1] - fighterStates[playerIndex][5]),
                                (short) fighterStates[playerIndex][4],
                                (short) fighterStates[playerIndex][5],
                                (short) (scrollX + (fighterStates[opponentIndex][6] == 0 ? fighterStates[opponentIndex][0] :
                                        fighterStates[opponentIndex][0] - fighterStates[opponentIndex][4])),
                                (short) (fighterStates[opponentIndex][1] - fighterStates[opponentIndex][5]),
                                (short) fighterStates[opponentIndex][4],
                                (short) fighterStates[opponentIndex][5])) {
                            if (fighterStates[opponentIndex][2] > 3 && fighterStates[opponentIndex][2] < 9) {
                                applyDamage(opponentIndex);
                                setFighterState(playerIndex, 11, 0, 0,
                                        fighterStates[opponentIndex][7] == 1 ? 1 : 0, 0, 0);
                                setFighterState(opponentIndex, fighterStates[opponentIndex][2],
                                        fighterStates[opponentIndex][3], 1,
                                        fighterStates[opponentIndex][7] == 1 ? 1 : 0, 1, 0);
                            } else if (fighterStates[opponentIndex][2] != 9 && fighterStates[opponentIndex][2] >= 0
                                    && fighterStates[opponentIndex][2] < 4) {
                                fighterStates[playerIndex][0] +=
                                        (fighterStates[playerIndex][6] == 0 ? -5 : 5);
                            }
                        }
                        break;
                    case 1:// 双方都有独立攻击框
                        if (rectsOverlap((short) fighterStates[playerIndex][15],
                                (short) fighterStates[playerIndex][16],
                                (short) fighterStates[playerIndex][17],
                                (short) fighterStates[playerIndex][18],
                                (short) fighterStates[opponentIndex][15],
                                (short) fighterStates[opponentIndex][16],
                                (short) fighterStates[opponentIndex][17],
                                (short) fighterStates[opponentIndex][18])) {
                            setFighterState(opponentIndex,
                                    fighterStates[opponentIndex][2],
                                    fighterStates[opponentIndex][3], 1, 0, 1, 0);
                            setFighterState(playerIndex,
                                    fighterStates[playerIndex][2],
                                    fighterStates[playerIndex][3], 1, 0, 1, 0);
                            fighterStates[opponentIndex][0] +=
                                    (fighterStates[opponentIndex][6] == 0 ? -5 : 5);
                            fighterStates[playerIndex][0] +=
                                    (fighterStates[playerIndex][6] == 0 ? -5 : 5);
                        } else if (rectsOverlap((short) fighterStates[playerIndex][15],
                                (short) fighterStates[playerIndex][16],
                                (short) fighterStates[playerIndex][17],
                                (short) fighterStates[playerIndex][18],
                                (short) (scrollX + (fighterStates[opponentIndex][6] == 0 ? fighterStates[opponentIndex][0] :
                                        fighterStates[opponentIndex][0] - fighterStates[opponentIndex][4])),
                                (short) (fighterStates[opponentIndex][1] - fighterStates[opponentIndex][5]),
                                (short) fighterStates[opponentIndex][4],
                                (short) fighterStates[opponentIndex][5])) {
                            applyDamage(playerIndex);
                            setFighterState(opponentIndex, 11, 0, 0,
                                    fighterStates[playerIndex][7] == 1 ? 1 : 0, 0, 0);
                            setFighterState(playerIndex,
                                    fighterStates[playerIndex][2],
                                    fighterStates[playerIndex][3], 1,
                                    fighterStates[playerIndex][7] == 1 ? 1 : 0, 1, 0);
                        } else if (rectsOverlap((short) (scrollX + (fighterStates[playerIndex][6] == 0 ? fighterStates[playerIndex][0] :
                                        fighterStates[playerIndex][0] - fighterStates[playerIndex][4])),
                                (short) (fighterStates[playerIndex][1] - fighterStates[playerIndex][5]),
                                (short) fighterStates[playerIndex][4],
                                (short) fighterStates[playerIndex][5],
                                (short) fighterStates[opponentIndex][15],
                                (short) fighterStates[opponentIndex][16],
                                (short) fighterStates[opponentIndex][17],
                                (short) fighterStates[opponentIndex][18])) {
                            applyDamage(opponentIndex);
                            setFighterState(playerIndex, 11, 0, 0,
                                    fighterStates[opponentIndex][7] == 1 ? 1 : 0, 0, 0);
                            setFighterState(opponentIndex,
                                    fighterStates[opponentIndex][2],
                                    fighterStates[opponentIndex][3], 1,
                                    fighterStates[opponentIndex][7] == 1 ? 1 : 0, 1, 0);
                        } else if (rectsOverlap((short) (scrollX + (fighterStates[playerIndex][6] == 0 ? fighterStates[playerIndex][0] :
                                        fighterStates[playerIndex][0] - fighterStates[playerIndex][4])),
                                (short) (fighterStates[playerIndex][1] - fighterStates[playerIndex][5]),
                                (short) fighterStates[playerIndex][4],
                                (short) fighterStates[playerIndex][5],
                                (short) (scrollX + (fighterStates[opponentIndex][6] == 0 ? fighterStates[opponentIndex][0] :
                                        fighterStates[opponentIndex][0] - fighterStates[opponentIndex][4])),
                                (short) (fighterStates[opponentIndex][1] - fighterStates[opponentIndex][5]),
                                (short) fighterStates[opponentIndex][4],
                                (short) fighterStates[opponentIndex][5])) {
                            fighterStates[opponentIndex][0] +=
                                    (fighterStates[opponentIndex][6] == 0 ? -5 : 5);
                            fighterStates[playerIndex][0] +=
                                    (fighterStates[playerIndex][6] == 0 ? -5 : 5);
                        }
                        break;
                }
                break;
        }
    }

    protected void setFighterState(short player, int act, int frameIndex,
                                   int attackBox, int damageDone,
                                   int mode, int drawEffects) {
        fighterStates[player][2] = act;
        fighterStates[player][3] = frameIndex;

        fighterStates[player][14] = attackBox;

        fighterStates[player][19] = damageDone;
        fighterStates[player][20] = mode;
        fighterStates[player][22] = drawEffects;

        // 双方各后退一点
        fighterStates[player][0] +=
                (fighterStates[player][6] == 0 ? -3 : 3);
        fighterStates[getOpponentIndex(player)][0] +=
                (fighterStates[getOpponentIndex(player)][6] == 0 ?
                        (-3) : 3);
    }

    protected boolean rectsOverlap(short aX, short aY, short aWidth,
                                   short aHeight, short bX, short bY,
                                   short bWidth, short bHeight) {
        return (aX + aWidth >= bX // 左右碰
                && aX <= bX + bWidth)
                && (aY + aHeight >= bY // 下上碰
                && aY <= bY + bHeight);
    }

    // 开启游戏线程
    protected void startGameThread() {
        this.thread = new Thread(this);
        this.thread.start();
    }

    // 重置游戏并回到开场动画
    protected void resetGame() {
        this.inputEnabled = false;
        this.stopped = false;
        this.frameDelay = 80;
        this.groundY = 112;
        this.stage = 0;
        this.round = 0;
        // 释放素材资源
        for (short i = 0; i < stageSprites.length; ++i) {
            stageSprites[i] = null;
        }
        stageSprites = new Image[12];
        this.scrollX = -(screenWidth / 2);
        this.worldWidth = 512;
        this.menuIndex = 0;
        this.menuDirection = 1;
        this.menuCount = 7;
        this.transitioning = false;
        this.roundStarted = false;
        // screenLogo replays the logo animation, which then leads to the main menu.
        this.screenState = screenLogo;
        this.fightMode = modeStory;
        this.roundPhase = baseState;
        this.lastKey = 0;
        this.keyPending = false;
        this.comboMatched = false;
        this.frameStartTime = 0;
        for (short i = 0; i < fighterSprites.length; ++i) {
            fighterSprites[i] = null;
        }
        fighterSprites = new Image[characterCount][21];
        for (short i = 0; i < fighterStates.length; ++i) {
            fighterStates[i] = null;
        }
        fighterStates = new int[characterCount][26];
        this.playerIndex = 0;
        this.opponentIndex = 5;
        for (short i = 0; i < frameIndices.length; ++i) {
            frameIndices[i] = null;
        }
        this.frameIndices = new byte[characterCount][][];
        for (short i = 0; i < frameOffsets.length; ++i) {
            frameOffsets[i] = null;
        }
        this.frameOffsets = new byte[characterCount][][][];
        this.unusedTime = 0;
        this.frameCounter = 0;
        this.roundTimer = 0;
        this.helpPage = 0;
        for (short i = 0; i < opponentPicks.length; ++i) {
            opponentPicks[i] = -1;
        }
        this.roundStartTime = 0;
        this.pauseStartTime = 0;
        this.tickCounter = 0;
        this.screenImage = null;
        this.digitSheet = null;
        for (short i = 0; i < portraits.length; ++i) {
            portraits[i] = null;
        }
        portraits = new Image[characterCount];
        this.inputEnabled = true;
    }

    // 资源载入(场景资源+角色资源)
    protected void reloadAssets() {
        this.inputEnabled = false;
        //清空上次的播放资源
        for (short i = 0; i < stageSprites.length; ++i) {
            stageSprites[i] = null;
        }
        for (short i = 0; i < fighterSprites.length; ++i) {
            fighterSprites[i] = null;
        }
        for (short i = 0; i < fighterStates.length; ++i) {
            fighterStates[i] = null;
        }
        for (short i = 0; i < frameIndices.length; ++i) {
            frameIndices[i] = null;
        }
        for (short i = 0; i < frameOffsets.length; ++i) {
            frameOffsets[i] = null;
        }
        for (short i = 0; i < portraits.length; ++i) {
            portraits[i] = null;
        }
        this.screenImage = null;
        this.digitSheet = null;

        // 只加载对战双方的精灵
        this.fighterSprites = new Image[characterCount][21];
        this.fighterSprites[opponentIndex] =
                splitSpriteSheet(opponentIndex, (byte) 1);
        this.fighterSprites[playerIndex] =
                splitSpriteSheet(playerIndex, (byte) 1);
        this.stageSprites = new Image[12];
        this.stageSprites = splitSceneSheet(mod(stage, 3));
        this.portraits = new Image[characterCount];
        this.portraits = splitSceneSheet(3);

        // 数字图像
        this.digitSheet = loadResourceImage(12);

        // 加载动作数据
        this.frameIndices = new byte[characterCount][][];
        this.frameOffsets = new byte[characterCount][][][];
        initFighterFrames();

        // 初始化状态
        this.fighterStates = new int[characterCount][26];
        for (short i = 0; i < characterCount; ++i) {
            for (short j = 0; j < this.fighterStates[i].length; ++j) {
                this.fighterStates[i][j] = 0;
            }
        }

        this.keyHistory = new Vector(5);
        this.keyTimes = new Vector(5);

        this.round = 0;
        this.frameCounter = 0;
        this.keyPending = false;
        startRound();
        //恢复输入
        this.inputEnabled = true;
    }

    // 开始回合
    protected void startRound() {
        this.frameCounter = 0;
        this.roundPhase = baseState;
        this.roundTimer = 0;
        this.round++;

        // 场景居中
        this.scrollX = (short) -((worldWidth - screenWidth) / 2);

        this.fighterStates[playerIndex][0] =
                (worldWidth - screenWidth) / 2 + 12;
        this.fighterStates[playerIndex][1] = groundY;
        this.fighterStates[playerIndex][2] = 0;
        this.fighterStates[playerIndex][3] = 0;
        this.fighterStates[playerIndex][6] = 0;
        this.fighterStates[playerIndex][11] = maxHealth;
        this.fighterStates[playerIndex][24] = 0;

        this.fighterStates[opponentIndex][0] =
                (worldWidth + screenWidth) / 2 - 12;
        this.fighterStates[opponentIndex][1] = groundY;
        this.fighterStates[opponentIndex][2] = 0;
        this.fighterStates[opponentIndex][3] = 0;
        this.fighterStates[opponentIndex][6] = flipMask;
        this.fighterStates[opponentIndex][11] = maxHealth;
        this.fighterStates[opponentIndex][24] = 0;

        // 赢两局进入下一关
        if (this.fighterStates[playerIndex][25] >= 2) {
            this.stage++;

            if (this.stage >= 5) {
                //游戏通关
                this.screenState = screenEnding;
            } else {
                pickOpponent();
                this.screenState = screenStageTitle;
                this.transitioning = true;
            }
        }
        // 电脑胜
        else if (fighterStates[opponentIndex][25] >= 2) {
            //退出重来
            resetGame();
        }

    }

    protected void initFighterFrames() {

        // 各角色各动作的帧序列
        byte[][][] frameTable = new byte[][][]{
                // 兔
                {{0, 1, 0}, {2}, {2}, {0, 12, 12, 12, 12, 12, 12, 12, 12},
                        {5, 5, 5}, {11, 11, 11},
                        {0, 0, 6, 6, 6, 6, 6, 6},
                        {0, 7, 7, 7, 7, 7, 7, 7},
                        {0, 9, 10, 9, 10, 9, 10, 9, 10},
                        {8, 8, 8},
                        {4, 4, 4},
                        {13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13},
                        {13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13}},
                // 虎
                {{0, 1, 0}, {2}, {2}, {0, 3, 3, 3, 3, 3, 3, 3, 3},
                        {7, 7, 7}, {4, 4, 4},
                        {0, 0, 8, 8, 8, 8, 8, 8},
                        {0, 9, 9, 9, 9, 9, 9, 9},
                        {0, 10, 11, 10, 11, 10, 11},
                        {6, 6, 6}, {5, 5, 5},
                        {15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15},
                        {15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15}},
                // 牛
                {{0, 1, 0}, {2}, {2}, {0, 9, 9, 9, 9, 9, 9, 9, 9},
                        {6, 6, 6}, {11, 11, 11},
                        {0, 3, 3, 12, 12, 12, 12},
                        {7, 7, 8, 8, 8, 8, 0},
                        {0, 8, 8, 8, 8, 8, 8},
                        {5, 5, 5}, {3, 3, 3},
                        {14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14},
                        {14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14}},
                // 鸟
                {{0, 3, 0}, {7}, {7}, {0, 5, 5, 5, 5, 5, 5, 5, 5},
                        {9, 9, 9}, {6, 6, 6},
                        {0, 12, 12, 13, 13, 13, 13, 13},
                        {11, 11, 4, 4, 4, 4, 4, 4},
                        {0, 5, 8, 8, 8, 8, 8},
                        {11, 11, 11}, {10, 10, 10},
                        {15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15},
                        {15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15}},
                // 猪
                {{0, 1, 0}, {2}, {2}, {0, 3, 3, 3, 3, 3, 3, 3, 3},
                        {6, 6, 6}, {4, 4, 4},
                        {0, 0, 8, 8, 8, 8, 8, 8},
                        {0, 10, 10, 10, 3, 3, 3, 0},
                        {0, 9, 9, 9, 9, 9, 9, 9},
                        {7, 7, 7}, {5, 5, 5},
                        {14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14},
                        {14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14}},
                // 蛇
                {{0, 1, 0}, {2}, {2}, {0, 3, 3, 3, 3, 3, 3, 3, 3},
                        {5, 5, 5}, {12, 12, 12},
                        {0, 0, 7, 7, 7, 7, 7},
                        {0, 0, 6, 6, 6, 6, 6, 6},
                        {0, 11, 11, 11, 11, 11, 11, 11},
                        {8, 8, 8}, {4, 4, 4},
                        {10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10},
                        {10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10}}
        };

        // 各角色各动作每帧的位移(x, y)
        byte[][][][] offsetTable = new byte[][][][]{
                {
                        {{0, 0}, {0, 0}, {0, 0}}, {{-4, 0}}, {{4, 0}},
                        {{0, 0}, {0, -20}, {0, -12}, {0, -8}, {0, -8}, {0, 0}, {0, 12}, {0, 16}, {0, 20}},
                        {{6, 0}, {0, 0}, {-6, 0}}, {{6, 0}, {0, 0}, {-6, 0}},
                        {{6, -12}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {6, 12}},
                        {{6, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}},
                        {{0, -12}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 12}},
                        {{-4, 0}, {2, 0}, {-2, 0}},
                        {{-6, 0}, {3, 0}, {-3, 0}},
                        {{-5, -12}, {-8, -8}, {-8, -4}, {-5, 12}, {-5, 12}, {-2, -4}, {0, 4}, {0, -2}, {0, 2}, {0, 0},
                                {0, 0}, {0, 0}, {0, 0}},
                        {{-5, -24}, {-8, -16}, {-8, -8}, {-5, 24}, {-5, 24}, {-2, 0}, {0, -8}, {0, 8}, {0, -4}, {0, 4},
                                {0, 0}, {0, 0}, {0, 0}}},
                {
                        {{0, 0}, {0, 0}, {0, 0}}, {{-4, 0}}, {{4, 0}},
                        {{0, 0}, {0, -20}, {0, -12}, {0, -8}, {0, -8}, {0, 0}, {0, 12}, {0, 16}, {0, 20}},
                        {{6, 0}, {0, 0}, {-6, 0}}, {{6, 0}, {0, 0}, {-6, 0}},
                        {{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}},
                        {{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}},
                        {{6, 0}, {6, 0}, {12, 0}, {18, 0}, {12, 0}, {6, 0}, {3, 0}},
                        {{-4, 0}, {2, 0}, {-2, 0}},
                        {{-6, 0}, {3, 0}, {-3, 0}},
                        {{-5, -12}, {-8, -8}, {-8, -4}, {-5, 12}, {-5, 12}, {-2, -4}, {0, 4}, {0, -2}, {0, 2}, {0, 0},
                                {0, 0}, {0, 0}, {0, 0}},
                        {{-5, -24}, {-8, -16}, {-8, -8}, {-5, 24}, {-5, 24}, {-2, 0}, {0, -8}, {0, 8}, {0, -4}, {0, 4},
                                {0, 0}, {0, 0}, {0, 0}}},
                {
                        {{0, 0}, {0, 0}, {0, 0}}, {{-5, 0}}, {{5, 0}},
                        {{0, 0}, {0, -20}, {0, -12}, {0, -8}, {0, -8}, {0, 0}, {0, 12}, {0, 16}, {0, 20}},
                        {{2, 0}, {-2, 0}, {0, 0}}, {{2, 0}, {-2, 0}, {0, 0}},
                        {{4, 0}, {0, 0}, {-4, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}},
                        {{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}},
                        {{4, 0}, {8, 0}, {8, 0}, {12, 0}, {12, 0}, {8, 0}, {4, 0}},
                        {{-6, 0}, {3, 0}, {-3, 0}},
                        {{-6, 0}, {3, 0}, {-3, 0}},
                        {{-5, -12}, {-8, -8}, {-8, -4}, {-5, 12}, {-5, 12}, {-2, -4}, {0, 4}, {0, -2}, {0, 2}, {0, 0},
                                {0, 0}, {0, 0}, {0, 0}},
                        {{-5, -24}, {-8, -16}, {-8, -8}, {-5, 24}, {-5, 24}, {-2, 0}, {0, -8}, {0, 8}, {0, -4}, {0, 4},
                                {0, 0}, {0, 0}, {0, 0}}},
                {
                        {{0, 0}, {0, 0}, {0, 0}}, {{-4, 0}}, {{4, 0}},
                        {{0, 0}, {0, -20}, {0, -12}, {0, -8}, {0, -8}, {0, 0}, {0, 12}, {0, 16}, {0, 20}},
                        {{2, 0}, {-2, 0}, {0, 0}}, {{2, 0}, {-2, 0}, {0, 0}},
                        {{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}},
                        {{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}},
                        {{0, -8}, {0, -12}, {0, -16}, {0, 0}, {0, 16}, {0, 12}, {0, 8}},
                        {{-6, 0}, {3, 0}, {-3, 0}},
                        {{-6, 0}, {3, 0}, {-3, 0}},
                        {{-5, -12}, {-8, -8}, {-8, -4}, {-5, 12}, {-5, 12}, {-2, -4}, {0, 4}, {0, -2}, {0, 2}, {0, 0},
                                {0, 0}, {0, 0}, {0, 0}},
                        {{-5, -24}, {-8, -16}, {-8, -8}, {-5, 24}, {-5, 24}, {-2, 0}, {0, -8}, {0, 8}, {0, -4}, {0, 4},
                                {0, 0}, {0, 0}, {0, 0}}},
                {
                        {{0, 0}, {0, 0}, {0, 0}}, {{-4, 0}}, {{4, 0}},
                        {{0, 0}, {0, -20}, {0, -12}, {0, -8}, {0, -8}, {0, 0}, {0, 12}, {0, 16}, {0, 20}},
                        {{6, 0}, {0, 0}, {-6, 0}}, {{6, 0}, {0, 0}, {-6, 0}},
                        {{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}},
                        {{6, 0}, {12, -12}, {12, -18}, {0, -6}, {0, 6}, {0, 18}, {0, 12}, {0, 0}},
                        {{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}},
                        {{-4, 0}, {2, 0}, {-2, 0}},
                        {{-6, 0}, {3, 0}, {-3, 0}},
                        {{-5, -12}, {-8, -8}, {-8, -4}, {-5, 12}, {-5, 12}, {-2, -4}, {0, 4}, {0, -2}, {0, 2}, {0, 0},
                                {0, 0}, {0, 0}, {0, 0}},
                        {{-5, -24}, {-8, -16}, {-8, -8}, {-5, 24}, {-5, 24}, {-2, 0}, {0, -8}, {0, 8}, {0, -4}, {0, 4},
                                {0, 0}, {0, 0}, {0, 0}}},
                {
                        {{0, 0}, {0, 0}, {0, 0}}, {{-4, 0}}, {{4, 0}},
                        {{0, 0}, {0, -20}, {0, -12}, {0, -8}, {0, -8}, {0, 0}, {0, 12}, {0, 16}, {0, 20}},
                        {{6, 0}, {-6, 0}, {0, 0}}, {{2, 0}, {-2, 0}, {0, 0}},
                        {{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}},
                        {{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}},
                        {{4, 0}, {4, 0}, {8, 0}, {12, 0}, {12, 0}, {6, 0}, {6, 0}, {0, 0}},
                        {{-6, 0}, {3, 0}, {-3, 0}},
                        {{-6, 0}, {3, 0}, {-3, 0}},
                        {{-5, -12}, {-8, -8}, {-8, -4}, {-5, 12}, {-5, 12}, {-2, -4}, {0, 4}, {0, -2}, {0, 2}, {0, 0},
                                {0, 0}, {0, 0}, {0, 0}},
                        {{-5, -24}, {-8, -16}, {-8, -8}, {-5, 24}, {-5, 24}, {-2, 0}, {0, -8}, {0, 8}, {0, -4}, {0, 4},
                                {0, 0}, {0, 0}, {0, 0}}}
        };

        frameIndices[playerIndex] = frameTable[playerIndex];
        frameIndices[opponentIndex] = frameTable[opponentIndex];
        frameOffsets[playerIndex] = offsetTable[playerIndex];
        frameOffsets[opponentIndex] = offsetTable[opponentIndex];
    }

    // 从角色图片中裁出各帧; pending为0时只裁第一帧
    protected Image[] splitSpriteSheet(int type, byte allFrames) {
        short[][][] block = new short[][][]{
                {
                        {0, 0, 21, 26}, {21, 0, 21, 25}, {64, 0, 21, 25},
                        {42, 0, 22, 26}, {88, 0, 26, 27}, {0, 26, 27, 26},
                        {27, 26, 18, 28}, {45, 26, 22, 28}, {67, 26, 26, 26}, {93, 27, 26, 26},
                        {0, 52, 23, 27}, {23, 54, 29, 27}, {52, 54, 22, 25}, {74, 53, 26, 14},
                        {100, 53, 17, 17},
                        {74, 67, 11, 11}, {85, 67, 10, 9}, {97, 70, 19, 8}},
                {
                        {0, 0, 29, 30}, {29, 1, 29, 29}, {58, 0, 27, 30},
                        {85, 0, 29, 30}, {114, 0, 36, 30}, {150, 0, 30, 30},
                        {180, 0, 27, 30}, {207, 0, 35, 30}, {240, 0, 38, 30},
                        {280, 0, 25, 30}, {305, 0, 25, 30}, {330, 0, 33, 30},
                        {363, 0, 24, 30}, {387, 0, 15, 27},
                        {402, 0, 32, 14}, {402, 14, 30, 16}},
                {
                        {0, 0, 32, 31}, {32, 0, 32, 30}, {64, 0, 23, 30},
                        {87, 0, 30, 30}, {0, 31, 29, 30}, {29, 30, 30, 30},
                        {59, 30, 38, 30}, {0, 61, 39, 29}, {39, 60, 33, 29},
                        {72, 60, 26, 30}, {98, 60, 26, 24}, {0, 90, 35, 30},
                        {35, 90, 31, 31},
                        {66, 90, 28, 9}, {66, 99, 32, 14}
                        , {74, 112, 5, 5}},
                {
                        {0, 0, 21, 28}, {69, 56, 32, 31}, {0, 84, 32, 23},
                        {21, 0, 21, 27}, {42, 0, 21, 28}, {63, 0, 19, 28},
                        {82, 0, 25, 28}, {0, 28, 21, 28}, {22, 28, 21, 28},
                        {43, 28, 28, 28}, {72, 28, 25, 28}, {0, 56, 25, 28},
                        {25, 56, 24, 28}, {49, 56, 20, 28},
                        {32, 84, 19, 23},
                        {51, 90, 28, 11}, {79, 90, 9, 9},},
                {
                        {0, 0, 21, 28}, {21, 0, 21, 28}, {42, 0, 17, 28},
                        {85, 0, 19, 28}, {0, 28, 32, 28}, {32, 28, 23, 28},
                        {55, 28, 28, 28}, {83, 28, 21, 27}, {0, 56, 31, 28},
                        {31, 56, 35, 28}, {66, 56, 22, 35}, {88, 55, 20, 25},
                        {0, 84, 25, 24},
                        {26, 84, 25, 17}, {51, 91, 29, 14},
                },
                {
                        {0, 0, 23, 30}, {23, 0, 23, 29}, {50, 0, 25, 30},
                        {75, 0, 24, 29}, {0, 30, 22, 30}, {22, 29, 28, 30},
                        {50, 30, 23, 27}, {73, 29, 40, 30}, {0, 60, 20, 30},
                        {20, 71, 26, 24}, {20, 59, 32, 12}, {52, 65, 26, 31},
                        {78, 65, 31, 30},
                        {52, 59, 50, 6}}
        };

        // allFrames 0 cuts only frame 0, the portrait used on the select screen.
        Image[] images =
                new Image[(allFrames == 0 ?
                        1 : block[type].length)];

        Image piece;
        Image sheet;
        Graphics g;

        // 裁取资源
        try {
            sheet = loadResourceImage(type);
            for (int i = 0; i < images.length; i++) {
                piece = DirectUtils.createImage(block[type][i][2],
                        block[type][i][3], 0);
                g = piece.getGraphics();
                g.drawImage(sheet, -block[type][i][0],
                        -block[type][i][1],
                        Graphics.LEFT | Graphics.TOP);
                images[i] = Image.createImage(piece);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return images;
    }

    // 裁取场景图片(0~2)及头像(3)
    protected Image[] splitSceneSheet(int type) {
        short[][][] block = new short[][][]{
                {
                        {32, 0, 32, 30},
                        {64, 32, 21, 9},
                        {48, 51, 15, 7},
                        {0, 0, 32, 38},
                        {32, 30, 16, 32},
                        {48, 30, 16, 21},
                        {64, 0, 13, 32},
                        {77, 0, 11, 32},
                        {64, 41, 15, 12},
                        {64, 53, 14, 8},
                        {0, 38, 32, 32}
                },
                {
                        {0, 0, 16, 32},
                        {16, 0, 16, 32},
                        {64, 6, 32, 16},
                        {32, 0, 32, 59},
                        {64, 16, 32, 16},
                        {64, 32, 16, 16},
                        {64, 48, 16, 16},
                        {91, 32, 2, 32},
                        {80, 32, 11, 24},
                        {0, 32, 32, 34}
                },
                {
                        {64, 0, 22, 19},
                        {6, 54, 4, 16},
                        {0, 54, 6, 17},
                        {0, 0, 32, 54},
                        {32, 0, 32, 39},
                        {64, 31, 14, 31},
                        {77, 31, 13, 31},
                        {10, 54, 11, 14},
                        {32, 40, 31, 10},
                        {21, 54, 10, 17},
                        {32, 50, 14, 21},
                        {46, 50, 14, 21},
                        {64, 19, 23, 12}
                },
                {
                        {0, 0, 12, 12},
                        {0, 12, 12, 12},
                        {0, 24, 12, 12},
                        {0, 36, 12, 12},
                        {0, 48, 12, 12},
                        {0, 60, 12, 12},
                }
        };

        Image[] images = new Image[block[type].length];

        Image piece;
        Image sheet;
        Graphics g;

        // 裁取图片
        try {
            sheet = loadResourceImage(type + 6);

            for (int i = 0; i < images.length; i++) {
                piece = DirectUtils.createImage(block[type][i][2],
                        block[type][i][3], 0);

                g = piece.getGraphics();
                g.drawImage(sheet, -block[type][i][0],
                        -block[type][i][1],
                        Graphics.LEFT | Graphics.TOP);
                images[i] = Image.createImage(piece);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return images;
    }

    protected void matchComboInput() {
        // 对手释放超必杀时不处理
        if (fighterStates[opponentIndex][7] == 1) {
            return;
        }

        // Entry k (1-based len) maps to action k: 4 and 5 walk, 1 jump, 3 punch, 6 kick, 9>3 and
        // 9>6 specials, 9,9>3 power special, 9,9>6 super. This matches the help text's short and
        // long 9.
        short[][][] combos = new short[][][]{
                {{key4}, {key5}, {key1}, {key3}, {key6}, {key9, key3}, {key9, key6}, {key9, key9, key3}, {key9, key9, key6}},
                {{key4}, {key5}, {key1}, {key3}, {key6}, {key9, key3}, {key9, key6}, {key9, key9, key3}, {key9, key9, key6}},
                {{key4}, {key5}, {key1}, {key3}, {key6}, {key9, key3}, {key9, key6}, {key9, key9, key3}, {key9, key9, key6}},
                {{key4}, {key5}, {key1}, {key3}, {key6}, {key9, key3}, {key9, key6}, {key9, key9, key3}, {key9, key9, key6}},
                {{key4}, {key5}, {key1}, {key3}, {key6}, {key9, key3}, {key9, key6}, {key9, key9, key3}, {key9, key9, key6}},
                {{key4}, {key5}, {key1}, {key3}, {key6}, {key9, key3}, {key9, key6}, {key9, key9, key3}, {key9, key9, key6}}
        };

        // 从最长的组合开始匹配
        for (short len = (short) combos[playerIndex].length; len >= 1; len--) {
            for (short i = 0; i <= keyHistory.size() -
                    combos[playerIndex][len - 1].length; ++i) {

                for (short j = 0; j < combos[playerIndex][len - 1].length;
                     ++j) {
                    if (combos[playerIndex][len - 1][j] !=
                            stringToInt((String) keyHistory.elementAt(
                                    i + j))) {
                        comboMatched = false;
                        break;
                    }
                    comboMatched = true;
                }

                if (!comboMatched) {
                    continue;
                }

                if (fighterStates[playerIndex][2] == 0) {
                    if (len == combos[playerIndex].length) { //最长的组合: 超必杀
                        if (fighterStates[playerIndex][12] == maxPower) {
                            fighterStates[playerIndex][7] = 1;
                            fighterStates[playerIndex][8] = 0;
                            fighterStates[playerIndex][9] = fighterStates[playerIndex][0];
                            fighterStates[playerIndex][19] = 1;
                            fighterStates[playerIndex][12] = 0;
                        } else {
                            fighterStates[playerIndex][2] = 7;
                        }
                    } else {
                        if (len == 8) {
                            if (fighterStates[playerIndex][12] >=
                                    10) {
                                fighterStates[playerIndex][2] = 8;
                                fighterStates[playerIndex][12] -= 10;
                            } else {
                                fighterStates[playerIndex][2] = 6;
                            }
                        } else if (len == 1) {
                            fighterStates[playerIndex][2] =
                                    fighterStates[playerIndex][6] == 0 ?
                                            (fighterStates[opponentIndex][2] > 2 ? 9 : 1) : 1;
                        } else if (len == 2) {
                            fighterStates[playerIndex][2] =
                                    fighterStates[playerIndex][6] == flipMask ?
                                            (fighterStates[opponentIndex][2] > 2 ? 9 : 2) : 2;
                        } else if (fighterStates[opponentIndex][7] != 1) {
                            fighterStates[playerIndex][2] = len;
                        }

                        if (len > 3 && len < 10) {
                            fighterStates[playerIndex][13] =
                                    (int) (currentTime() -
                                            roundStartTime);
                        } else {
                            fighterStates[playerIndex][13] = 500000;
                        }
                    }

                    fighterStates[playerIndex][3] = 0;// 将帧号归0
                    fighterStates[playerIndex][22] = 1;
                    fighterStates[playerIndex][19] = 0;
                }
                keyHistory.removeAllElements();
                keyTimes.removeAllElements();
            }
        }

        if (!comboMatched) {
            // 清除超时的按键
            for (short i = 0; i < keyTimes.size(); ++i) {
                if (currentTime() -
                        stringToLong((String) keyTimes.elementAt(
                                i)) > oneSecond) {
                    keyHistory.removeElementAt(i);
                    keyTimes.removeElementAt(i);
                }
            }
        }
    }


    protected short getOpponentIndex(short player) {
        return (player == playerIndex) ? opponentIndex :
                playerIndex;
    }

    protected long currentTime() {
        return System.currentTimeMillis();
    }

    protected int abs(int intNum) {
        return (intNum < 0) ? -intNum : intNum;
    }

    protected int mod(int value, int num) {
        return value - (value / num) * num;
    }

    protected String intToString(int value) {
        return Integer.toString(value);
    }

    protected String longToString(long value) {
        return Long.toString(value);
    }

    protected int stringToInt(String str) {
        return Integer.parseInt(str);
    }

    protected long stringToLong(String str) {
        return Long.parseLong(str);
    }

    protected int randomInt(int upper) {
        // The mask clears the sign bit, so the result always lies in 0..upper-1. upper must be
        // positive, because a zero modulus throws. randomInt(1) always returns 0, so a test like
        // randomInt(odds / 2) == 1 can never pass once odds / 2 reaches 1.
        return (random.nextInt() & 0x7fffffff) % upper;
    }

    // 资源载入
    protected Image loadImage(String resName) {
        try {
            return Image.createImage(resName);
        } catch (Exception e) {
            System.out.println("The error code is 11.\n " + e.toString());
            return null;
        }
    }

    // 读取编号资源图片, 每个字节减5还原
    protected Image loadResourceImage(int i) {
        final int[] size =
                new int[]{2801, 3968, 3704, 3426, 3168, 3541, 2270, 1723, 2871, 657, 557, 521,
                        258, 2958, 204};

        int offset = 0;
        byte[] buf = null;

        buf = new byte[size[i]];
        InputStream is;

        try {
            is = this.getClass().getResourceAsStream("/" + String.valueOf(i)
                    + ".png");
            for (int j = 0; j < size[i]; ++j) {
                buf[j] = (byte) (is.read() - 5);
            }

            is.close();
            is = null;

            Image img = Image.createImage(buf, offset, size[i]);
            buf = null;
            System.gc();
            Thread.yield();
            return img;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

}
