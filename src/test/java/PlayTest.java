/*
 * Drives the title menu, the help pages and level 1 through key presses and counted frames on a
 * program that has not been unlocked. After each step it reads GameCanvas and GameBoard state,
 * with instance fields read by reflection through Phone.field. Each test begins at the title menu,
 * so no test depends on where the one before it left the program.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The menu, help and level 1 as played before the unlock. */
public class PlayTest {

    @BeforeClass
    public static void startProgram() throws Exception {
        Phone.start();
    }

    /**
     * toMenu leaves play, the unlock prompt or an open help page, whichever the previous test
     * ended in.
     */
    @Before
    public void backToMenu() throws Exception {
        Phone.toMenu();
    }

    @Test
    public void menuSelectionMovesWithinTheFourEntries() throws Exception {
        Phone.press(Canvas.KEY_NUM2);
        assertEquals(0, Phone.field("menuIndex"));
        // Keys 8 and -6 each move one entry down, so 0 becomes 2.
        Phone.press(Canvas.KEY_NUM8, -6);
        assertEquals(2, Phone.field("menuIndex"));
        Phone.press(-6, -6, -6);
        assertEquals(3, Phone.field("menuIndex"));
        // Keys -1 and 2 move up; four ups from 3 end at 0, so the index does not go past the first
        // entry.
        Phone.press(-1, Canvas.KEY_NUM2, -1, -1);
        assertEquals(0, Phone.field("menuIndex"));
    }

    @Test
    public void newGameLoadsLevelOneWithItsMouseTimerAndTitle() throws Exception {
        Phone.choose(0);
        assertEquals(1, GameCanvas.gameState);
        assertEquals(1, GameCanvas.currentLevel);
        assertArrayEquals(Phone.layout(Board.level1), Board.cells);
        assertTrue(GameBoard.ball1Active);
        // Positions are in pixels, 22 to a cell, so y 132 is row 6.
        assertEquals(0, GameBoard.ball1X);
        assertEquals(132, GameBoard.ball1Y);
        assertEquals(3, GameBoard.ball1Dir);
        assertEquals(99, GameCanvas.timeLeft);
        assertTrue(GameBoard.showingTitle);
    }

    @Test
    public void helpPagesTurnWithTheLeftSoftKeyAndCloseWithTheRight() throws Exception {
        Phone.choose(2);
        assertTrue((Boolean) Phone.field("helpOpen"));
        assertEquals(1, Phone.field("helpPage"));
        Phone.press(-21);
        assertEquals(2, Phone.field("helpPage"));
        Phone.press(-21);
        assertEquals(3, Phone.field("helpPage"));
        Phone.press(-21);
        assertEquals(1, Phone.field("helpPage"));
        Phone.press(-22);
        assertFalse((Boolean) Phone.field("helpOpen"));
        assertEquals(0, GameCanvas.gameState);
    }

    @Test
    public void cursorMovesByCellsAndKeyFiveTurnsOnlyEditableCells() throws Exception {
        Phone.choose(0);
        Phone.tickUntil("the level title to go", () -> !GameBoard.showingTitle);
        Phone.press(-2);
        assertEquals(44, GameBoard.cursorX);
        Phone.press(-2, -2, -2, Canvas.KEY_NUM4);
        assertEquals(0, GameBoard.cursorX);
        Phone.press(-1, -1, -1, -1, -1, -1, -1);
        assertEquals(0, GameBoard.cursorY);
        // Key -20 turns cell 0 one step at a time through codes 1 to 4 and back to 0.
        for (int turn = 1; turn <= 5; turn++) {
            Phone.press(-20);
            assertEquals(turn % 5, Board.cells[0]);
        }
        Phone.press(Canvas.KEY_NUM5, Canvas.KEY_NUM5, Canvas.KEY_NUM0);
        assertEquals(0, Board.cells[0]);
        // The hole of level 1 is at row 2, column 5.
        Phone.press(-6, Canvas.KEY_NUM8, -5, -5, -5, -5, -5, Canvas.KEY_NUM6, Canvas.KEY_NUM6);
        // 154 and 44 are column 7 and row 2 at 22 pixels a cell.
        assertEquals(154, GameBoard.cursorX);
        assertEquals(44, GameBoard.cursorY);
        Phone.press(-2, -2);
        Phone.press(Canvas.KEY_NUM5, Canvas.KEY_NUM0);
        // The hole keeps its code 5 after keys 5 and 0, so those keys do not turn a hole cell.
        assertEquals(5, Board.cells[2 * 8 + 5]);
    }

    @Test
    public void clearingLevelOneBeforeTheUnlockShowsThePromptAndItsExitGoesToTheMenu() throws Exception {
        Phone.clearLevelOne();
        // Before the unlock, clearing level 1 leads to the unlock prompt, state 17, and the level
        // number stays 1.
        assertEquals(17, GameCanvas.gameState);
        assertEquals(1, GameCanvas.currentLevel);
        Phone.press(-22);
        assertEquals(0, GameCanvas.gameState);
    }

    @Test
    public void timerCountsDownStopsWhenPausedAndTimeUpRestartsTheLevel() throws Exception {
        Phone.choose(0);
        Phone.tickUntil("the level title to go", () -> !GameBoard.showingTitle);
        synchronized (Phone.canvas) {
            // Holding the canvas keeps the game thread from painting between the counts.
            int time = GameCanvas.timeLeft;
            // Exactly eight updated frames run here, and they lower timeLeft by one.
            Phone.tick(8);
            assertEquals(time - 1, GameCanvas.timeLeft);
            // Key -22 pauses, so sixteen more frames leave the time unchanged; the second press
            // resumes.
            Phone.press(-22);
            Phone.tick(16);
            assertEquals(time - 1, GameCanvas.timeLeft);
            Phone.press(-22);
        }
        Phone.tickUntil("time up", () -> GameBoard.timeUp);
        assertEquals(0, GameCanvas.timeLeft);
        // Once time is up the mouse stops: its x is the same twenty frames later.
        int x = GameBoard.ball1X;
        Phone.tick(20);
        assertEquals(x, GameBoard.ball1X);
        assertTrue(GameCanvas.levelEnded);
        // Key -22 restarts the level with the full 99 and the mouse back at x 0.
        Phone.press(-22);
        assertFalse(GameBoard.timeUp);
        assertFalse(GameCanvas.levelEnded);
        assertEquals(99, GameCanvas.timeLeft);
        assertEquals(1, GameCanvas.currentLevel);
        assertEquals(0, GameBoard.ball1X);
    }

    @Test
    public void rightSoftKeyPausesAndLeftSoftKeyAsksThenLeavesTheLevel() throws Exception {
        Phone.choose(0);
        Phone.tickUntil("the level title to go", () -> !GameBoard.showingTitle);
        Phone.press(-22);
        assertTrue(GameCanvas.paused);
        Phone.press(-22);
        assertFalse(GameCanvas.paused);
        // The first left soft key only ends the level and asks, staying in state 1; the second
        // goes to the menu.
        Phone.press(-21);
        assertTrue(GameCanvas.levelEnded);
        assertEquals(1, GameCanvas.gameState);
        Phone.press(-21);
        assertEquals(0, GameCanvas.gameState);
    }
}
