/*
 * Runs a mobile game screen as a state machine keyed on gameState: -1 shows a publisher logo, 0
 * the main menu, 1 a level played through GameBoard, and 17 a message-sending unlock prompt. A
 * thread started by startThread calls updateState and forces a repaint about every 100 ms. paint
 * chooses the intro, help pages, game view or prompt, and keyPressed changes the static flags that
 * both sides read. One integer, gamewave, is kept in record 1 of an RMS record store and decides
 * at startup whether play resumes or the menu opens. Most state is static and shared with
 * GameBoard, so the order in which flags such as menuActive, showingTitle and timeUp are set and
 * cleared drives every screen change.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Implements Runnable, so this object is both the drawing surface and the body of the loop thread.
 * Its monitor guards updateState and drawGame, and the loop also waits on it.
 */
public class GameCanvas extends Canvas implements Runnable {

    private final MousePanic2MIDlet midlet;

    /**
     * volatile so the loop in run sees stopGame set this to null. The loop keeps going only while
     * this field still refers to the running thread.
     */
    private volatile Thread gameThread;

    /**
     * Set during construction. keyPressed ignores menu and play keys until it is true. It is
     * static, so it stays true for any later instance.
     */
    private static boolean ready = false;

    // true until the first game update has run
    public static boolean firstTick = true;

    /**
     * Highlighted menu row, clamped to 0..3 by keyPressed: 0 start, 1 continue, 2 help, 3 quit.
     */
    private int menuIndex;
    private int menuCount;
    /**
     * Counts updates on the logo screen. At 35 the state moves to the menu, which is about 3.5 s
     * at the loop's 100 ms pace.
     */
    private int logoTimer;
    private static int menuX, menuY;

    /**
     * Screen state: -1 publisher logo, 0 menu, 1 playing, 17 unlock prompt. restoreState can move
     * it straight to 0 or 1.
     */
    public static int gameState = -1;
    public static int startLevel;
    public static int currentLevel;

    /**
     * Number of play-state drawGame calls that make up one timer count. timeLeft drops once every
     * 8 draws.
     */
    private static int tickInterval = 8;

    /**
     * Countdown shown at the top. It is capped at 99 on each draw and held at 0 once time runs
     * out.
     */
    public static int timeLeft = 0;

    public static int timeBonus = 20;
    public static int tickCounter = 0;
    /**
     * messageFrames is the refill value. messageTimer is the live countdown that drawMessage
     * decrements.
     */
    public static int messageFrames;
    public static int messageTimer;
    public static boolean paused = false;
    /**
     * Has two uses. In states -1 and 0, false marks that the backdrop has been loaded. In state 1,
     * true means the exit/continue soft-key labels are showing.
     */
    public static boolean menuActive = true;
    /**
     * Set when the time-up or game-over message is drawn, or when the player asks to leave. With
     * no bonus and neither message showing, it brings up the leave-level question.
     */
    public static boolean levelEnded = false;

    public GameBoard game;

    public static long startMillis = 0;
    public static long elapsedMillis = 0;
    public static long pauseMillis = 0;

    /**
     * Index into Board.cells of the square under the cursor. It is recomputed on each play key
     * press.
     */
    public int cellIndex;

    public static Font font;

    private boolean helpOpen = false;

    /**
     * True until drawIntro has counted past frame 40. Until then paint shows the intro instead of
     * the game.
     */
    private boolean introRunning = true;

    /**
     * Result of the last unlock send. It is reset once the stored count has been advanced.
     */
    public static boolean messageSent = false;
    /**
     * Set by restoreState when the stored count is 2 or 3, and cleared when the prompt is left
     * with -22.
     */
    public static boolean restoredFromStore = false;

    private int pendingGameWave = 0;
    /**
     * helpPage is the page drawn. helpStep is the page the next -21 press will show, so together
     * they move 1→2→3→1.
     */
    private int helpPage = 1;
    private int helpStep = 2;
    private int introFrame = 0;
    /**
     * Unlock counter persisted in record 1. The prompt draws text for values 0 and 1, and
     * restoreState acts on 2 and 3.
     */
    private int gamewave;
    private Image logoImg;
    private Image logoImg2;
    public MessageSender sender;
    /**
     * Opened in the constructor. Record 1 holds gamewave as a four-byte int written by
     * DataOutputStream.writeInt.
     */
    public RecordStore recordStore;

    static {
        // A new game begins at startLevel. currentLevel starts there, and the continue entry
        // leaves it unchanged.
        startLevel = 1;
        currentLevel = startLevel;
        // messageTimer starts full so that the first level title gets the whole display period.
        messageFrames = 35;
        messageTimer = messageFrames;
    }

    public GameCanvas(MousePanic2MIDlet midlet) {

        try {
            // The second argument creates the store if it does not exist, so a first launch gets
            // an empty store.
            recordStore = RecordStore.openRecordStore("/hgff", true);
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
        // Any exception in this block is caught silently, leaving gamewave at whatever was read so
        // far (0 if nothing).
        try {
            // A new store has no records, so the first addRecord receives ID 1, the ID every later
            // read and write uses.
            if (recordStore.getNumRecords() == 0) {
                // first run: store the initial unlock state
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(os);
                dos.writeInt(gamewave);
                byte[] aBuffer = os.toByteArray();
                recordStore.addRecord(aBuffer, 0, aBuffer.length);
                os.close();
                dos.close();
            } else {
                // Reads, moves a stored 2 to 3, then reads again. For example, 2 is read, written
                // as 3, and 3 is read back, which restoreState then turns into the menu.
                loadGamewave();
                promoteGamewave();
                loadGamewave();
            }
        } catch (Exception e) {
        }

        sender = MessageSender.getInstance();

        // Gives the whole display to paint, which draws for a 176 x 220 area throughout.
        setFullScreenMode(true);

        gameThread = null;
        menuIndex = 0;
        menuCount = 3;
        logoTimer = 0;
        game = null;
        this.midlet = midlet;
        // Set before the images load, so a failed image load still leaves key handling enabled.
        ready = true;
        try {

            // Both intro frames load the same resource. drawIntro shows the first at frame 1 and
            // the second at frame 20.
            logoImg = Image.createImage("/MoveLogo.png");
            logoImg2 = Image.createImage("/MoveLogo.png");

        } catch (IOException e) {
            e.printStackTrace();
        }

        // May move gameState straight to 0 or 1 depending on the stored gamewave, skipping the
        // logo screen.
        restoreState();
    }

    /**
     * Reads the stored unlock state from the record store.
     */
    public void loadGamewave() {
        // Reads record 1 from the store on every call, including from drawSendPrompt on each
        // paint, so gamewave follows what the send thread wrote. Each RMS or stream failure is
        // printed and leaves gamewave unchanged.
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(recordStore.getRecord(1));
            DataInputStream dis = new DataInputStream(bais);
            gamewave = dis.readInt();
            System.out.println(gamewave);
            bais.close();
            dis.close();

        } catch (RecordStoreNotOpenException rsnoe) {

            rsnoe.printStackTrace();
        } catch (InvalidRecordIDException rsie) {

            rsie.printStackTrace();
        } catch (RecordStoreException rse) {

            rse.printStackTrace();
        } catch (IOException ie) {

            ie.printStackTrace();
        }
    }

    /**
     * Moves the unlock state from 2 to 3 and stores it.
     */
    public void promoteGamewave() {
        try {
            // Only 2 is moved. Values 0, 1 and 3 are left as they are and nothing is written, and
            // any failure is dropped.
            if (gamewave == 2) {
                gamewave = 3;
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(os);
                dos.writeInt(gamewave);
                byte[] aBuffer = os.toByteArray();
                recordStore.setRecord(1, aBuffer, 0, aBuffer.length);
                os.close();
                dos.close();
            }
        } catch (Exception e) {
        }
    }

    public synchronized void startThread() {

        // Reloads the stored state first, so the loop begins in the screen that gamewave calls
        // for.
        restoreState();
        // Create and start the thread
        gameThread = new Thread(this);
        gameThread.start();
        game = new GameBoard();

    }

    public synchronized void stopGame() {

        // Clearing gameThread makes the loop in run exit at its next check, within one frame. The
        // shared images and font are released so they can be collected.
        game = null;
        gameThread = null;
        GameBoard.backdropImage = null;
        GameBoard.sprites = null;
        font = null;

    }

    @Override
    public void run() {

        // Each pass compares this thread with gameThread, so stopGame or a newer startThread ends
        // this loop.
        Thread myThread = Thread.currentThread();

        try {

            while (myThread == gameThread) {
                long start = System.currentTimeMillis();

                // Only update when not paused
                if (!paused) {
                    // updateState runs under this object's lock, the same lock that drawGame and
                    // the wait below use.
                    updateState();
                }

                // Only paint when the canvas is on-screen
                if (this.isShown()) {

                    // Mark and repaint the entire screen
                    repaint(0, 0, 176, 220);
                    // Force the paint cycle now for smooth animation
                    serviceRepaints();
                }

                // Pads each frame to 100 ms: 30 ms of work waits 70 ms. wait releases the lock so
                // paint code can run meanwhile. A frame of 100 ms or more just yields.
                long elapsed = System.currentTimeMillis() - start;
                if (elapsed < 100) {
                    synchronized (this) {
                        wait(100 - elapsed);
                    }
                } else {
                    Thread.yield();
                }
            }
        } catch (InterruptedException e) {
            // Thread was interrupted, exit gracefully
        }

    }

    private synchronized void updateState() {

        // On the logo screen the first update loads the publisher image and clears menuActive.
        // Later updates count logoTimer.
        if (gameState == -1 && menuActive == true) {
            GameBoard.backdropImage = null;
            try {
                GameBoard.backdropImage = Image.createImage("/PublisherLogo.png");
            } catch (IOException e) {
            }
            menuActive = false;
        } else if (gameState == -1 && menuActive == false) {

            logoTimer++;
            // After 35 updates the menu is entered with menuActive true, so the next update loads
            // the title backdrop.
            if (logoTimer >= 35) {
                menuActive = true;
                gameState = 0;

            }

        } else if (gameState == 0 && menuActive == true) {
            // Menu
            GameBoard.backdropImage = null;
            try {
                GameBoard.backdropImage = Image.createImage("/TitleScreen.png");
            } catch (IOException e) {
            }
            menuActive = false;
        } else if (gameState == 1 && GameBoard.showingTitle == false && !menuActive && !GameBoard.timeUp) {
            game.moveAll();
            GameBoard.animate();

            if (!GameBoard.ball1Active && !GameBoard.ball1Dying) {
                if (!GameBoard.ball2Active && !GameBoard.ball2Dying) {
                    if (!GameBoard.ball3Active && !GameBoard.ball3Dying) {
                        if (!GameBoard.ball4Active && !GameBoard.ball4Dying) {
                            // The stage advances only once all four movers have stopped and none
                            // is dying. It is also skipped on the very first update, because
                            // firstTick starts as true.
                            if (firstTick == false) {
                                GameBoard.nextLevel();
                            }
                        }
                    }
                }
            }
            // Cleared after every playing update, so only the first update after startup skips
            // nextLevel.
            firstTick = false;
        }

    }

    // Draw the current game screen
    public void paint(Graphics g) {
        // Help overrides everything. State 17 draws the game view with the prompt over its lower
        // part. Otherwise the intro runs until drawIntro clears introRunning.
        if (!helpOpen) {
            if (gameState == 17) {
                drawGame(g);
                drawSendPrompt(g);
                if (gameState == 0) {
                    drawGame(g);
                }
            } else if (introRunning) {
                drawIntro(g);
            } else {
                drawGame(g);
            }
        } else {
            drawHelp(g);
        }
    }

    /**
     * Draws the SMS unlock prompt over the lower part of the screen.
     */
    private void drawSendPrompt(Graphics g) {
        // Rereads the stored count on each paint. Once the send thread stores 1, the second prompt
        // appears on the next repaint, and at 2 or more nothing is drawn over the game view.
        loadGamewave();
        if (gamewave == 0) {
            g.setColor(0, 0, 0);
            // Black panel from y 129 to the bottom (129 + 91 = 220). Five text lines follow 15 px
            // apart, with the soft-key labels at y 184.
            g.fillRect(0, 129, 176, 91);
            g.setColor(255, 255, 255);
            g.drawString("\u53d1\u9001\u4e24\u6761\u4fe1\u606f", 45, 129, 0);
            g.drawString("\u5373\u53ef\u514d\u8d39\u4f7f\u7528", 45, 129 + 15, 0);
            g.drawString("\u4fe1\u606f\u6bcf\u67612\u5143", 45, 129 + 30, 0);
            g.drawString("\u70b9\u51fb\u53d1\u9001\u540e\u8bf7", 45, 129 + 45, 0);
            g.drawString("\u7b49\u5f85\u754c\u9762\u5237\u65b0", 45, 129 + 60, 0);
            g.drawString("\u53d1\u9001", 0, 184, 0);
            g.drawString("\u9000\u51fa", 55 + 90, 184, 0);
        }
        if (gamewave == 1) {
            g.setColor(0, 0, 0);
            g.fillRect(0, 129, 176, 91);
            g.setColor(255, 255, 255);
            g.drawString("\u5df2\u53d1\u9001\u4e00\u6761\u7ee7", 45, 129, 0);
            g.drawString("\u7eed\u53d1\u9001\u7b2c\u4e8c\u6761", 45, 129 + 15, 0);
            g.drawString("\u6b64\u540e\u4e0d\u5728\u6536\u8d39", 45, 129 + 30, 0);
            g.drawString("\u70b9\u51fb\u53d1\u9001\u540e\u8bf7", 45, 129 + 45, 0);
            g.drawString("\u7b49\u5f85\u754c\u9762\u5237\u65b0", 45, 129 + 60, 0);
            g.drawString("\u53d1\u9001", 0, 184, 0);
            g.drawString("\u9000\u51fa", 55 + 90, 184, 0);
        }
    }

    /**
     * Draws the introduction screen.
     */
    private void drawIntro(Graphics g) {
        // introFrame counts paint calls, not loop updates. Only frames 1 and 20 draw anything, and
        // each asks for another repaint. After frame 40 paint switches to drawGame.
        introFrame++;
        if (introFrame == 1) {
            g.drawImage(logoImg, 0, 0, Graphics.TOP | Graphics.LEFT);
            repaint();
        } else if (introFrame == 20) { // switch image frame
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.drawImage(logoImg2, 0, 0, Graphics.TOP | Graphics.LEFT);
            repaint();
        }

        if (introFrame > 40) {
            introRunning = false;
        }
    }

    /**
     * Displays the paged help text.
     */
    private void drawHelp(Graphics g) {
        // Green full-screen background with black text. The page comes from helpPage, which
        // keyPressed sets.
        g.setColor(0x0000FF00);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0);

        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        g.setFont(font);

        switch (helpPage) {
            case 1:
                g.drawString("\u6e38\u620f\u5e2e\u52a9", 50, 0, Graphics.TOP | Graphics.LEFT);
                g.drawString("\u6e38\u620f\u4ecb\u7ecd:", 4, 18, Graphics.TOP | Graphics.LEFT);
                g.drawString("\u82b1\u56ed\u91cc\u6709\u51e0\u53ea\u5c0f\u8001\u9f20\u5728", 4, 36, Graphics.TOP | Graphics.LEFT);
                g.drawString("\u6363\u4e71,\u5b83\u4eec\u603b\u662f\u7834\u574f\u82b1\u56ed", 4, 54, Graphics.TOP | Graphics.LEFT);
                g.drawString("\u91cc\u7684\u82b1\u8349.\u4eba\u4eec\u4e0d\u80fd\u518d\u5bb9", 4, 72, Graphics.TOP | Graphics.LEFT);
                g.drawString("\u5fcd\u5b83\u4eec\u4e86.\u806a\u660e\u7684\u82b1\u56ed\u4e3b", 4, 90, Graphics.TOP | Graphics.LEFT);
                g.drawString("\u4eba\u51b3\u5b9a\u7528\u9999\u751c\u7684\u5976\u916a\u6765", 4, 108, Graphics.TOP | Graphics.LEFT);
                g.drawString("\u628a\u8001\u9f20\u5f15\u8fdb\u9677\u9631\u91cc.", 4, 126, Graphics.TOP | Graphics.LEFT);
                break;
            case 2:
                g.drawString("\u64cd\u4f5c\u4ecb\u7ecd:", 4, 23, Graphics.TOP | Graphics.LEFT);
                g.drawString("\u529f\u80fd\u952e\u5de6=\u6570\u5b57\u952e4=\u5de6\u79fb", 4, 41, Graphics.TOP | Graphics.LEFT);
                g.drawString("\u529f\u80fd\u952e\u53f3=\u6570\u5b57\u952e6=\u53f3\u79fb", 4, 59, Graphics.TOP | Graphics.LEFT);
                g.drawString("\u529f\u80fd\u952e\u4e0a=\u6570\u5b57\u952e2=\u4e0a\u79fb", 4, 80, Graphics.TOP | Graphics.LEFT);
                g.drawString("\u529f\u80fd\u952e\u4e0b=\u6570\u5b57\u952e8=\u4e0b\u79fb", 4, 98, Graphics.TOP | Graphics.LEFT);
                g.drawString("\u529f\u80fd\u952e\u4e2d=\u6570\u5b57\u952e5=\u653e\u5976", 4, 116, Graphics.TOP | Graphics.LEFT);
                g.drawString("\u916a,\u4e5f\u6539\u53d8\u5976\u916a\u653e\u7f6e\u65b9\u5411.", 4, 134, Graphics.TOP | Graphics.LEFT);
                break;
            case 3:
                g.drawString("\u5173\u4e8e:", 4, 20, Graphics.TOP | Graphics.LEFT);
                g.drawString("", 4, 35, Graphics.TOP | Graphics.LEFT);
                g.drawString("", 4, 50, Graphics.TOP | Graphics.LEFT);
                g.drawString("", 4, 65, Graphics.TOP | Graphics.LEFT);
                g.drawString("", 4, 80, Graphics.TOP | Graphics.LEFT);
                g.drawString("", 4, 95, Graphics.TOP | Graphics.LEFT);
                g.drawString("", 4, 110, Graphics.TOP | Graphics.LEFT);
                g.drawString("", 4, 125, Graphics.TOP | Graphics.LEFT);
                g.drawString("", 4, 140, Graphics.TOP | Graphics.LEFT);
                g.drawString("", 4, 155, Graphics.TOP | Graphics.LEFT);
                break;
        }
        // A green strip is redrawn at y 190, and the page-turn and exit labels are drawn 10 px
        // above it.
        g.setColor(0x0000FF00);
        g.fillRect(0, 190, 176, 11);
        g.setColor(0);
        g.drawString("\u7ffb\u9875", 2, 190 - 10, Graphics.TOP | Graphics.LEFT);
        g.drawString("\u9000\u51fa", 140, 190 - 10, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Renders the main game display: backdrop and menu or playfield.
     */
    private synchronized void drawGame(Graphics g) {

        // Sets a full-screen clip, so later drawing is not limited by a smaller clip left from
        // earlier calls.
        g.setClip(0, 0, 176, 220); // Ensure full screen refresh

        // Draw background if available
        if (GameBoard.backdropImage != null) {
            g.drawImage(GameBoard.backdropImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }

        if (gameState == -1 && !menuActive) {

            font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
            g.setFont(font);

        }

        // While on the menu with menuActive false, the title backdrop is reloaded from the
        // resource on every draw, then the menu is drawn over it.
        if (gameState == 0 && !menuActive) {
            // Menu

            GameBoard.backdropImage = null;
            try {
                GameBoard.backdropImage = Image.createImage("/TitleScreen.png");
            } catch (IOException e) {
            }
            menuActive = false;

            font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
            g.setFont(font);

            menuX = 1;
            menuY = 144;
            // Highlight top is y = 144 - 1 + index*14 - 14. Index 0 gives 129 and index 3 gives
            // 171, each matching the y of that row's white label.
            drawBox(g, menuX + 30, menuY - 1 + (menuIndex * 14) - 14, 75, 14);
            // Each label is drawn in black one px right and down, then in white, giving a drop
            // shadow.
            g.setColor(0);
            g.drawString("\u5f00\u59cb\u6e38\u620f", menuX + 9, menuY - 14, 0);
            g.drawString("\u7ee7\u7eed\u6e38\u620f", menuX + 9, menuY + 0, 0);
            g.drawString("\u6e38\u620f\u5e2e\u52a9", menuX + 9, menuY + 14, 0);
            g.drawString("\u9000\u51fa\u6e38\u620f", menuX + 9, menuY + 28, 0);
            g.setColor(0xFFFFFF);
            g.drawString("\u5f00\u59cb\u6e38\u620f", menuX + 10, menuY - 15, 0);
            g.drawString("\u7ee7\u7eed\u6e38\u620f", menuX + 10, menuY - 1, 0);
            g.drawString("\u6e38\u620f\u5e2e\u52a9", menuX + 10, menuY + 13, 0);
            g.drawString("\u9000\u51fa\u6e38\u620f", menuX + 10, menuY + 27, 0);
        } else if (gameState == 1) {

            font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            g.setFont(font);

            game.drawBoard(g);

            // == Game timer ==
            tickCounter++;
            if (timeLeft > 99) {
                timeLeft = 99;	// hard cap at 99
            }

            // Every 8th draw makes one count. With timeLeft 20 and no pause, the timer reaches 0
            // after 160 draws.
            if (tickCounter == tickInterval) {
                tickCounter = 0;

                // Only count the timer down while the level is running
                if (!GameBoard.gameFinished && !GameBoard.showingTitle && !paused && !GameBoard.timeUp) {
                    timeLeft--;
                }

                // Running out of time sets timeUp, which brings up the time-up message, and
                // refills messageTimer so that message gets a full display period.
                if (timeLeft <= 0) {
                    // Time is up: the level ends
                    timeLeft = 0;
                    GameBoard.timeUp = true;
                    messageTimer = messageFrames;
                    // Once time is up this block repeats on every 8th draw, because timeLeft stays
                    // 0. Each time it refills messageTimer and keeps the exit/continue labels on.
                    menuActive = true;
                    paused = false;
                }
            }
            drawTimer(g);

            // Game over wins over time-up: timeUp is cleared, so only the game-over message shows.
            if (GameBoard.gameFinished) {
                GameBoard.timeUp = false;
                menuActive = true;
                paused = false;
            }

            // The level title stays up while messageTimer lasts. Once it runs out, showingTitle is
            // cleared, and that lets cursor input and the timer run.
            if (GameBoard.showingTitle && messageTimer > 0) {

                // Only levels 1 to 24 have titles. For any other level nothing is drawn, so
                // messageTimer does not fall and showingTitle is not cleared here.
                switch (currentLevel) { // level title

                    case 1:

                        drawMessage(g, "\u4f0a\u7538\u56ed");
                        break;
                    case 2:

                        drawMessage(g, "\u4e00\u4e2a\u63a5\u4e00\u4e2a");
                        break;
                    case 3:

                        drawMessage(g, "\u5411\u53f3\u8f6c");
                        break;
                    case 4:

                        drawMessage(g, "\u56db\u4e2a\u50bb\u74dc");
                        break;

                    case 5:

                        drawMessage(g, "\u8001\u9f20\u9ebb\u70e6");
                        break;

                    case 6:

                        drawMessage(g, "\u87ba\u65cb\u59ff\u6001");
                        break;

                    case 7:

                        drawMessage(g, "\u57fa\u672c\u63a9\u4f53");
                        break;

                    case 8:

                        drawMessage(g, "\u8302\u5bc6\u6805\u680f");
                        break;

                    case 9:

                        drawMessage(g, "\u8001\u9152\u7a96 ");
                        break;

                    case 10:

                        drawMessage(g, "\u5b9a\u671f\u53d8\u5316");
                        break;

                    case 11:

                        drawMessage(g, "\u5ca9\u77f3\u5899\u58c1");
                        break;

                    case 12:

                        drawMessage(g, "\u5e72\u916a!");
                        break;

                    case 13:

                        drawMessage(g, "\u7ee7\u7eed\u8dd1");
                        break;

                    case 14:

                        drawMessage(g, "\u6ca1\u6709\u8def?");
                        break;

                    case 15:

                        drawMessage(g, "\u8001\u9f20\u76d1\u72f1");
                        break;

                    case 16:

                        drawMessage(g, "\u5b9a\u671f\u96be\u9898");
                        break;

                    case 17:

                        drawMessage(g, "\u684c\u5b50\u9876\u7aef");
                        break;

                    case 18:

                        drawMessage(g, "\u5371\u9669\u98df\u7269");
                        break;

                    case 19:

                        drawMessage(g, "\u7a81\u56f4!?");
                        break;

                    case 20:

                        drawMessage(g, "\u8001\u9f20\u4e4b\u5bb6");
                        break;

                    case 21:

                        drawMessage(g, "\u5de6\u53f3\u4e92\u6362");
                        break;

                    case 22:

                        drawMessage(g, "\u4f4e\u7ea7\u59a8\u788d");
                        break;

                    case 23:

                        drawMessage(g, "\u4ece\u91cc\u5916\u7ffb");
                        break;

                    case 24:

                        drawMessage(g, "\u6700\u7ec8\u5173\u5361");
                        break;

                }

            } else {
                // Reached once messageTimer is 0 or less, or when no title was showing.
                GameBoard.showingTitle = false;
            }

            // Shares the messageTimer countdown with the level title, so this message also
            // disappears once messageTimer reaches 0.
            if (GameBoard.bonusCollected && !GameBoard.timeUp && !GameBoard.gameFinished && !menuActive && messageTimer > 0) {
                drawMessage(g, "\u989d\u5916\u65f6\u95f4!");

            } else {
                // Cleared as soon as any condition above fails, including messageTimer reaching 0.
                GameBoard.bonusCollected = false;
            }

            if (GameBoard.timeUp && !GameBoard.gameFinished) {

                drawMessage(g, "\u65f6\u95f4\u5230\u4e86!");
                // levelEnded makes a later -21 press return to the menu.
                levelEnded = true;

            }

            if (GameBoard.gameFinished && !GameBoard.timeUp) {
                drawMessage(g, "\u6e38\u620f\u7ed3\u675f!");
                levelEnded = true;
            }

            font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
            g.setFont(font);

            // Pause label at the right soft-key spot, shown only while paused without the
            // exit/continue labels.
            if (!menuActive && !GameBoard.timeUp && paused) {
                drawOutlinedText(g, "\u6682\u505c", 125, 185);
            }

            if (menuActive) {

                drawOutlinedText(g, "\u9000\u51fa", 8, 185);
                drawOutlinedText(g, "\u7ee7\u7eed", 125, 185);

            }

            font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            g.setFont(font);

            if (!GameBoard.bonusCollected) {

                // The leave-level question shows only after the player pressed -21 mid-level,
                // since time-up and game-over both rule it out.
                if (!GameBoard.gameFinished && !GameBoard.timeUp && levelEnded) {

                    drawMessage(g, "\u9000\u51fa\u672c\u5173?");

                }
            }
        }
    }

    /**
     * Draws a simple filled rectangle for menu selection.
     */
    private static void drawBox(Graphics g, int x, int y, int w, int h) {
        // grey shadow
        g.setColor(0x444444);
        // Both rectangles sit about 20 px left of x, so callers pass x 20 to 21 px right of the
        // wanted edge. For example, x 31 puts the box at 10 and its shadow at 11.
        g.fillRect(x - 20, y, w - 8, h + 2);
        // black box
        g.setColor(0);
        g.fillRect(x - 21, y + 1, w, h);

    }

    /**
     * Draws the on-screen timer with outline.
     */
    public static void drawTimer(Graphics g) {

        // Draw white text with a black outline on the top bar
        drawTextColored(g, "" + timeLeft, 88 - 1, 0 + 1, 0x000000);
        // The centre point (88, 2) is left out of the black copies and drawn last in white, so the
        // fill sits on top.
        drawTextColored(g, "" + timeLeft, 88 + 0, 0 + 1, 0x000000);
        drawTextColored(g, "" + timeLeft, 88 + 1, 0 + 1, 0x000000);
        drawTextColored(g, "" + timeLeft, 88 - 1, 0 + 2, 0x000000);
        drawTextColored(g, "" + timeLeft, 88 + 1, 0 + 2, 0x000000);
        drawTextColored(g, "" + timeLeft, 88 - 1, 0 + 3, 0x000000);
        drawTextColored(g, "" + timeLeft, 88 + 0, 0 + 3, 0x000000);
        drawTextColored(g, "" + timeLeft, 88 + 1, 0 + 3, 0x000000);
        drawTextColored(g, "" + timeLeft, 88 + 0, 0 + 2, 0xFFFFFF);

    }

    /**
     * Draws outlined message text centred at (88,84).
     */
    public static void drawMessage(Graphics g, String txt) {

        // Uses the same outline scheme as drawTimer, around (88, 84), where all banners appear.
        drawTextColored(g, txt, 88 - 1, 64 + 19, 0x000000);
        drawTextColored(g, txt, 88 + 0, 64 + 19, 0x000000);
        drawTextColored(g, txt, 88 + 1, 64 + 19, 0x000000);
        drawTextColored(g, txt, 88 - 1, 64 + 20, 0x000000);
        drawTextColored(g, txt, 88 + 1, 64 + 20, 0x000000);
        drawTextColored(g, txt, 88 - 1, 64 + 21, 0x000000);
        drawTextColored(g, txt, 88 + 0, 64 + 21, 0x000000);
        drawTextColored(g, txt, 88 + 1, 64 + 21, 0x000000);
        drawTextColored(g, txt, 88 + 0, 64 + 20, 0xFFFFFF);

        // Every message drawn uses up one unit of messageTimer, which serves as a display
        // countdown. With messageFrames 35, one message lasts 35 draws. Two messages in the same
        // frame use up two units.
        messageTimer--;

    }

    /**
     * Utility: draws text with a black outline and white fill.
     */
    public static void drawOutlinedText(Graphics g, String txt, int x, int y) {
        // --- Outline first (so fill sits on top) ---
        g.setColor(0x000000);   // black outline

        // Anchor 0 is treated by MIDP as TOP|LEFT, so (x, y) is the text's top-left corner, unlike
        // the centred drawTextColored.
        g.drawString(txt, x - 1, y - 1, 0);
        g.drawString(txt, x - 0, y - 1, 0);
        g.drawString(txt, x + 1, y - 1, 0);
        g.drawString(txt, x - 1, y - 0, 0);
        g.drawString(txt, x + 1, y + 0, 0);
        g.drawString(txt, x - 1, y + 1, 0);
        g.drawString(txt, x - 0, y + 1, 0);
        g.drawString(txt, x + 1, y + 1, 0);

        // --- Fill text ---
        g.setColor(0xFFFFFF);  // white
        g.drawString(txt, x, y, 0);
    }

    public static void drawTextColored(Graphics g, String txt, int x, int y, int color) {
        g.setColor(color);
        // The clip is reset on each call, so every outline copy can draw across the full screen.
        // HCENTER makes x the centre of the string.
        g.setClip(0, 0, 176, 220);
        g.drawString(txt, x, y, Graphics.TOP | Graphics.HCENTER);
    }

    public void keyPressed(int keyCode) {
        // Help keys are handled first, and the rest of the method still runs for the same key. The
        // menu guards its up/down moves with !helpOpen, and a -21 on the help row returns early.
        if (helpOpen) {
            if (keyCode == -21) {

                // helpStep advances 2→3→4 and then wraps to 2, showing pages 2, 3 and then 1.
                if (helpStep == 2) {
                    helpPage = 2;
                    repaint();
                    helpStep = 3;
                } else if (helpStep == 3) {
                    helpPage = 3;
                    repaint();
                    helpStep = 4;
                } else {
                    helpPage = 1;
                    repaint();
                    helpStep = 2;
                }
            }
            // -22 closes help, and the next paint falls back to the game or intro view.
            if (keyCode == -22) {
                helpOpen = false;
                repaint();

            }
        }

        // On the unlock prompt, -21 sends from a new thread so the key callback does not block on
        // messaging. -22 returns to the menu.
        if (gameState == 17) {

            if (keyCode == -21) {
                // Send the unlock message on a separate thread
                Thread newThread = new Thread() {

                    private final GameCanvas canvas = GameCanvas.this;

                    public void run() {

                        // Only one send happens per press. If gamewave is 0, the second check
                        // still sees 0, because the count is advanced only further down.
                        if (!GameCanvas.messageSent) {

                            if (GameCanvas.getGamewave(canvas) == 0) {
                                canvas.sender = MessageSender.getInstance();
                                canvas.sender.send("5550100", "BILLING_CODE_PLACEHOLDER");
                                GameCanvas.messageSent = canvas.sender.isSent();
                            }

                            if (GameCanvas.getGamewave(canvas) == 1) {
                                canvas.sender = MessageSender.getInstance();
                                canvas.sender.send("5550100", "BILLING_CODE_PLACEHOLDER");
                                GameCanvas.messageSent = canvas.sender.isSent();
                            }

                        }

                        // On success the in-memory count goes up by one and is written to record
                        // 1. For example, 0 becomes 1 (second prompt) and 1 becomes 2, which
                        // restoreState turns into gameState 1.
                        if (GameCanvas.messageSent) {
                            try {
                                GameCanvas.getAndIncrementGamewave(canvas);
                                System.out.println(GameCanvas.getGamewave(canvas));
                                System.out.println("\u4fe1\u606f\u53d1\u9001\u6210\u529f");

                                ByteArrayOutputStream os = new ByteArrayOutputStream();
                                DataOutputStream dos = new DataOutputStream(os);
                                dos.writeInt(GameCanvas.getGamewave(canvas));
                                byte[] aBuffer = os.toByteArray();
                                canvas.recordStore.setRecord(1, aBuffer, 0, aBuffer.length);
                                os.close();
                                dos.close();

                                canvas.restoreState();
                                GameCanvas.messageSent = false;

                                // Requests a repaint of the top 145 rows, which include the start
                                // of the prompt panel at y 129.
                                canvas.repaint(0, 0, 176, 145);

                            } catch (Exception ex) {
                            }

                        } else {
                            // When nothing was sent, the sender reference is dropped and a
                            // collection is requested.
                            canvas.sender = null;
                            System.gc();
                        }

                    }

                };

                newThread.start();

            }
            if (keyCode == -22) {
                // Leaving the prompt goes to the menu. menuActive is not touched here.
                restoredFromStore = false;
                gameState = 0;
                repaint();

            }

        }

        // Until construction finishes, menu and play keys are ignored.
        if (!ready) {
            return;
        }

        switch (gameState) {
            // ── MENU ────────────────────────────────────────────────────────
            case 0:

                // Selection with 2/8 or up/down
                if ((!helpOpen) && ((keyCode == Canvas.KEY_NUM2) || (keyCode == -1))) {
                    menuIndex--;
                    if (menuIndex <= 0) {
                        menuIndex = 0;
                    }
                } else if ((!helpOpen) && ((keyCode == Canvas.KEY_NUM8) || keyCode == -6)) {
                    menuIndex++;
                    if (menuIndex >= 3) {
                        menuIndex = 3;
                    }
                }

                // -21 activates the highlighted row. Start resets currentLevel to startLevel while
                // continue keeps the current level. Both reset the title timer and the pause and
                // time-up flags.
                switch (menuIndex) {

                    case 0:// start game
                        if (keyCode == -21) {
                            gameState = 1;
                            currentLevel = startLevel;

                            GameBoard.startLevel();
                            GameBoard.animate();
                            GameBoard.showingTitle = true;
                            GameBoard.gameFinished = false;
                            paused = false;
                            menuActive = false;
                            messageTimer = messageFrames;
                            GameBoard.timeUp = false;

                        }

                        break;

                    case 1:// continue

                        if (keyCode == -21) {
                            gameState = 1;

                            GameBoard.startLevel();
                            GameBoard.animate();
                            GameBoard.showingTitle = true;
                            GameBoard.gameFinished = false;
                            paused = false;
                            menuActive = false;
                            messageTimer = messageFrames;
                            GameBoard.timeUp = false;

                        }

                        break;

                    case 2:// help

                        if (keyCode == -21) {

                            if (helpOpen) {
                                return;
                            }
                            helpOpen = true;
                            repaint();

                        }

                        break;

                    case 3:// quit
                        if (keyCode == -21) {
                            midlet.exitGame();

                        }

                        break;

                    case 4:// publisher site link
                        if (keyCode == -21) {
                            String siteAddress = "http://3g.qq.com/forward.jsp?from=kjavagame&bid=4";

                            try {
                                midlet.platformRequest(siteAddress);
                            } catch (Exception e) {
                            }
                        }

                        break;

                }

                // Fire/Select (5 or centre key)
                if (keyCode == Canvas.KEY_NUM5 || keyCode == -20) {

                    switch (menuIndex) {

                        case 0:// start game

                            gameState = 1;
                            currentLevel = startLevel;

                            GameBoard.startLevel();
                            GameBoard.animate();
                            GameBoard.showingTitle = true;
                            GameBoard.gameFinished = false;
                            paused = false;
                            menuActive = false;
                            messageTimer = messageFrames;
                            GameBoard.timeUp = false;

                            break;

                        case 1:// continue

                            gameState = 1;

                            GameBoard.startLevel();
                            GameBoard.animate();
                            GameBoard.showingTitle = true;
                            GameBoard.gameFinished = false;
                            paused = false;
                            menuActive = false;
                            messageTimer = messageFrames;
                            GameBoard.timeUp = false;

                            break;

                        case 2:// help

                            if (helpOpen) {
                                return;
                            }
                            helpOpen = true;
                            repaint();

                            break;

                        case 3:// quit

                            if (this.gamewave == 2) {
                                this.gamewave = 3;
                                try {

                                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                                    DataOutputStream dos = new DataOutputStream(os);
                                    dos.writeInt(this.gamewave);
                                    byte[] aBuffer = os.toByteArray();
                                    recordStore.setRecord(1, aBuffer, 0, aBuffer.length);
                                    os.close();
                                    dos.close();

                                } catch (Exception ex) {
                                }
                            }

                            midlet.exitGame();

                            break;

                    }

                }

                break;

            // ── PLAYING ─────────────────────────────────────────────────────
            case 1:

                // While playing
                if (!paused && !menuActive && !GameBoard.gameFinished && !GameBoard.timeUp) {
                    if (!GameBoard.showingTitle) {

                        if ((keyCode == Canvas.KEY_NUM2) || (keyCode == -1)) {
                            // The cursor moves in 22 px steps clamped to 0..154, which gives 8
                            // positions on each axis.
                            GameBoard.cursorY -= 22;
                            if (GameBoard.cursorY < 0) {
                                GameBoard.cursorY = 0;
                            }
                        } else if ((keyCode == Canvas.KEY_NUM8) || (keyCode == -6)) {
                            GameBoard.cursorY += 22;
                            if (GameBoard.cursorY > 154) {
                                GameBoard.cursorY = 154;
                            }
                        }

                        if ((keyCode == Canvas.KEY_NUM4) || (keyCode == -2)) {
                            GameBoard.cursorX -= 22;
                            if (GameBoard.cursorX < 0) {
                                GameBoard.cursorX = 0;
                            }
                        } else if ((keyCode == Canvas.KEY_NUM6) || (keyCode == -5)) {
                            GameBoard.cursorX += 22;
                            if (GameBoard.cursorX > 154) {
                                GameBoard.cursorX = 154;
                            }
                        }

                        // 8 cells per row
                        cellIndex = (GameBoard.cursorY / 22) * 8 + (GameBoard.cursorX / 22);

                        // cellIndex ranges over 0..63. For example, cursorX 44 and cursorY 66 give
                        // 3*8 + 2 = 26. Select cycles a cell value 0→1→2→3→4→0, and values outside
                        // 0..4 are left alone.
                        if ((keyCode == Canvas.KEY_NUM5) || (keyCode == -20)) {
                            if ((Board.cells[cellIndex] >= 0)
                                    && (Board.cells[cellIndex] <= 4)) {
                                Board.cells[cellIndex]++;
                                if (Board.cells[cellIndex] > 4) {
                                    Board.cells[cellIndex] = 0;
                                }
                            }
                        } else if (keyCode == Canvas.KEY_NUM0) {

                            // Key 0 sets an editable cell back to 0.
                            if ((Board.cells[cellIndex] >= 0)
                                    && (Board.cells[cellIndex] <= 4)) {
                                Board.cells[cellIndex] = 0;
                            }
                        }

                    }

                }

                // These keys work only once the level title is gone (showingTitle is false).
                if (!GameBoard.showingTitle) {
                    // -22 toggles pause during a running level. Unpausing also clears menuActive
                    // and levelEnded, which dismisses the leave-level question.
                    if (keyCode == -22) {

                        if ((!GameBoard.showingTitle) && (!GameBoard.timeUp) && (!GameBoard.gameFinished)) {

                            if (paused) {
                                paused = false;
                                menuActive = false;
                                levelEnded = false;

                            } else {
                                paused = true;

                            }

                        }

                    }

                    if (keyCode == -22) {

                        // With time up, -22 restarts the same level, since currentLevel is kept.
                        if ((!GameBoard.showingTitle) && (GameBoard.timeUp) && (!GameBoard.gameFinished)) {

                            gameState = 1;

                            GameBoard.startLevel();
                            GameBoard.animate();
                            GameBoard.showingTitle = true;
                            GameBoard.gameFinished = false;
                            paused = false;
                            menuActive = false;
                            messageTimer = messageFrames;
                            GameBoard.timeUp = false;

                        }

                    }

                    if (keyCode == -21) {

                        // A second -21 after levelEnded goes back to the menu. break skips the
                        // block below so the question is not reopened.
                        if ((!GameBoard.showingTitle) && (levelEnded)) {

                            menuActive = true;
                            levelEnded = false;
                            paused = false;
                            gameState = 0;
                            break;

                        }

                    }

                    // First -21: pauses and shows the exit/continue labels and the leave-level
                    // question.
                    if (gameState == 1) {

                        if (keyCode == -21) {

                            if (!GameBoard.showingTitle) {
                                menuActive = true;
                                levelEnded = true;
                                paused = true;

                            }

                        }

                    }

                }

                break;

            default:

        }

    }

    /**
     * Maps the stored count to a screen: 2 resumes play (gameState 1), 3 opens the menu, and 0 or
     * 1 leave gameState as it was. Called from the constructor, startThread and after a successful
     * send.
     */
    public void restoreState() {
        loadGamewave();

        if (gamewave == 2) {
            gameState = 1;
            restoredFromStore = true;

        }

        if (gamewave == 3) {
            gameState = 0;
            restoredFromStore = true;

        }

    }

    /**
     * Static accessors that let the send thread's anonymous class read and bump gamewave.
     */
    public static int getGamewave(GameCanvas aux) {
        return aux.gamewave;
    }

    public static int getAndIncrementGamewave(GameCanvas aux) {
        // Returns the old value. The send thread ignores it and reads the new value afterwards.
        return aux.gamewave++;
    }

}
