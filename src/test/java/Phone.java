import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the program the way the emulator does, in MicroEmulator's headless host, and works its
 * keys and its game tick as a user and the game thread would.
 */
final class Phone {

    static MousePanic2MIDlet midlet;
    static GameCanvas canvas;

    private static Image screen;

    private Phone() {
    }

    /** Starts the MIDlet once for the test class and waits for its GameCanvas on the display. */
    static void start() throws Exception {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "MousePanic2MIDlet"});
        midlet = (MousePanic2MIDlet) MIDletBridge.getCurrentMIDlet();
        waitFor("the game canvas on the display", () -> Display.getDisplay(midlet).getCurrent() instanceof GameCanvas);
        canvas = (GameCanvas) Display.getDisplay(midlet).getCurrent();
        screen = Image.createImage(176, 220);
    }

    /** Polls the running program for at most 20 seconds. */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    static void press(int... keyCodes) {
        for (int keyCode : keyCodes) {
            canvas.keyPressed(keyCode);
        }
    }

    static void paint() {
        canvas.paint(screen.getGraphics());
    }

    /**
     * Runs the game thread's own frame, update unless paused and then paint, until the condition
     * holds or 3000 frames have passed. The canvas monitor is held meanwhile, so the game thread
     * waits and the frames are counted exactly.
     */
    static void tickUntil(String what, BooleanSupplier condition) throws Exception {
        Method updateState = GameCanvas.class.getDeclaredMethod("updateState");
        updateState.setAccessible(true);
        synchronized (canvas) {
            for (int frames = 0; frames < 3000; frames++) {
                if (condition.getAsBoolean()) {
                    return;
                }
                if (!GameCanvas.paused) {
                    updateState.invoke(canvas);
                }
                paint();
            }
        }
        throw new AssertionError("3000 frames passed without " + what);
    }

    static void tick(int frames) throws Exception {
        int[] left = {frames};
        tickUntil(frames + " frames", () -> left[0]-- == 0);
    }

    static Object field(String name) throws Exception {
        Field field = GameCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(canvas);
    }

    /** The unlock step stored in record 1. */
    static int storedStep() throws Exception {
        return new DataInputStream(new ByteArrayInputStream(canvas.recordStore.getRecord(1))).readInt();
    }

    /** From the menu, play or the unlock prompt back to the title menu. */
    static void toMenu() throws Exception {
        waitFor("the title menu", () -> GameCanvas.gameState != -1);
        if (GameCanvas.gameState == 17) {
            press(-22);
        }
        synchronized (canvas) {
            // Held so that the game thread cannot load a next level before the keys are pressed.
            if (GameCanvas.gameState == 1) {
                tickUntil("the level title to go", () -> !GameBoard.showingTitle);
                press(-21);
                if (GameCanvas.gameState == 1) {
                    press(-21);
                }
            }
        }
        if ((Boolean) field("helpOpen")) {
            press(-22);
        }
    }

    /** Moves the menu highlight to the entry and selects it with key 5. */
    static void choose(int entry) throws Exception {
        toMenu();
        press(Canvas.KEY_NUM2, Canvas.KEY_NUM2, Canvas.KEY_NUM2);
        for (int i = 0; i < entry; i++) {
            press(Canvas.KEY_NUM8);
        }
        press(Canvas.KEY_NUM5);
    }

    /**
     * Places arrows given as "row column arrow" triples, arrow 1..4 for up, right, down, left, the
     * way key 5 leaves them.
     */
    static void placeArrows(String arrows) {
        String[] parts = arrows.trim().split("[ ,]+");
        for (int i = 0; i < parts.length; i += 3) {
            int cell = Integer.parseInt(parts[i]) * 8 + Integer.parseInt(parts[i + 1]);
            Board.cells[cell] = Integer.parseInt(parts[i + 2]);
        }
    }

    /** Plays a new game's level 1 with its arrow until the level ends. */
    static void clearLevelOne() throws Exception {
        choose(0);
        placeArrows(LevelsTest.ARROWS[0]);
        tickUntil("level 1 to end", () -> GameCanvas.gameState != 1 || GameCanvas.currentLevel != 1);
    }

    /** Clears level 1 and pays the unlock prompt's two messages, with the billing stand-in told to confirm. */
    static void unlock() throws Exception {
        clearLevelOne();
        MessageSender.confirmSends(true);
        send("the first message stored", () -> storedStepQuietly() == 1 && !GameCanvas.messageSent);
        send("play to resume", () -> GameCanvas.gameState == 1);
        MessageSender.confirmSends(false);
    }

    /**
     * Presses send on the unlock prompt and waits for the sending thread's answer. The canvas is
     * held meanwhile: the prompt's paint reloads the step from the store, and could otherwise do so
     * between the sending thread's increment and its write.
     */
    static void send(String answer, BooleanSupplier answered) throws InterruptedException {
        synchronized (canvas) {
            press(-21);
            waitFor(answer, answered);
        }
    }

    /** A level's layout as setLevel and setObjects leave it: codes, with the mouse starts taken off. */
    static int[] layout(int[] level) {
        int[] cells = new int[64];
        for (int i = 0; i < 64; i++) {
            cells[i] = level[i] - 1 >= 53 ? 0 : level[i] - 1;
        }
        return cells;
    }

    static int storedStepQuietly() {
        try {
            return storedStep();
        } catch (Exception e) {
            return -1;
        }
    }
}
