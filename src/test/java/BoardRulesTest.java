import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** GameBoard's rules on boards set up cell by cell, while the program waits on its menu. */
public class BoardRulesTest {

    private final GameBoard board = new GameBoard();

    @BeforeClass
    public static void startProgram() throws Exception {
        Phone.start();
        Phone.waitFor("the title menu", () -> GameCanvas.gameState == 0);
    }

    @Before
    public void emptyBoard() {
        Arrays.fill(Board.cells, 0);
        GameBoard.setObjects();
    }

    /** Puts tile codes on cells given as row, column, code triples and starts the mice among them. */
    private static void put(int... cells) {
        for (int i = 0; i < cells.length; i += 3) {
            Board.cells[cells[i] * 8 + cells[i + 1]] = cells[i + 2];
        }
        GameBoard.setObjects();
    }

    private void steps(int count) {
        for (int i = 0; i < count; i++) {
            board.moveAll();
            GameBoard.animate();
        }
    }

    @Test
    public void arrowsTurnMiceOneToFourAndAreUsedUpButMouseFiveTurnsThemOn() {
        // Mouse 2 facing right meets a down arrow two cells on.
        put(0, 0, 74, 0, 2, 3);
        steps(22);
        assertEquals(1, GameBoard.ball2Dir);
        assertEquals(0, Board.cells[2]);

        emptyBoard();
        // Mouse 5 facing right follows a down arrow and turns it left, then a left arrow wraps to up.
        put(0, 0, 110, 0, 2, 3, 3, 2, 4);
        steps(22);
        assertEquals(1, GameBoard.ball5Dir);
        assertEquals(4, Board.cells[2]);
        steps(33);
        assertEquals(2, GameBoard.ball5Dir);
        assertEquals(1, Board.cells[3 * 8 + 2]);
    }

    @Test
    public void holeTakesOnlyItsOwnMouseWhoseDeathAnimationEnds() {
        // Mouse 2 facing right passes mouse 1's hole, then falls into its own.
        put(0, 0, 74, 0, 2, 5, 0, 4, 6);
        steps(22);
        assertTrue(GameBoard.ball2Active);
        steps(22);
        assertFalse(GameBoard.ball2Active);
        assertTrue(GameBoard.ball2Dying);
        steps(6);
        assertTrue(GameBoard.ball2Dying);
        steps(1);
        assertFalse(GameBoard.ball2Dying);
    }

    @Test
    public void wallsAndEdgesTurnAMouseBack() {
        // Mouse 1 facing down toward a wall two rows on; mouse 3 facing left at the edge.
        put(0, 0, 56, 2, 0, 27, 5, 0, 83);
        steps(1);
        assertEquals(1, GameBoard.ball1Dir);
        assertEquals(3, GameBoard.ball3Dir);
        steps(9);
        assertEquals(1, GameBoard.ball1Dir);
        steps(1);
        assertEquals(0, GameBoard.ball1Dir);
        steps(10);
        assertEquals(0, GameBoard.ball1Dir);
        steps(1);
        assertEquals(0, GameBoard.ball1Y);
        assertEquals(1, GameBoard.ball1Dir);
    }

    @Test
    public void gateLetsOnlyItsOwnMouseThroughAndIsClearedByIt() {
        // Mouse 1 facing right, its gate two cells on; below, mouse 2 facing right toward the same gate code.
        put(0, 0, 62, 0, 2, 9, 2, 0, 74, 2, 2, 9);
        steps(11);
        assertEquals(2, GameBoard.ball2Dir);
        steps(11);
        assertEquals(3, GameBoard.ball1Dir);
        assertEquals(0, Board.cells[2]);
        assertEquals(9, Board.cells[2 * 8 + 2]);
    }

    @Test
    public void teleporterMovesItsMouseToItsExit() {
        // Mouse 3 facing right reaches its teleporter; its exit is at row 5, column 6.
        put(0, 0, 86, 0, 1, 19, 5, 6, 23);
        steps(11);
        assertEquals(132, GameBoard.ball3X);
        assertEquals(110, GameBoard.ball3Y);
        assertEquals(3, GameBoard.ball3Dir);
        assertEquals(19, Board.cells[1]);
    }

    @Test
    public void extraTimeAddsTimeAndRaisesItsMessage() {
        GameCanvas.timeLeft = 40;
        GameCanvas.messageTimer = 0;
        GameBoard.bonusCollected = false;
        put(0, 0, 62, 0, 1, 25);
        steps(11);
        assertEquals(40 + GameCanvas.timeBonus, GameCanvas.timeLeft);
        assertTrue(GameBoard.bonusCollected);
        assertEquals(GameCanvas.messageFrames, GameCanvas.messageTimer);
        assertEquals(0, Board.cells[1]);
    }

    @Test
    public void rotatorShiftsEveryHoleToTheNextMouse() {
        put(0, 0, 62, 0, 1, 26, 4, 4, 5, 6, 6, 8);
        steps(11);
        assertEquals(0, Board.cells[1]);
        assertEquals(6, Board.cells[4 * 8 + 4]);
        assertEquals(5, Board.cells[6 * 8 + 6]);
    }

    @Test
    public void miceThatMeetBothTurnBackAndOnlyOverlappingActiveMiceCollide() {
        // Mouse 1 facing right and mouse 4 facing left, two cells apart.
        put(0, 0, 62, 0, 3, 95);
        steps(11);
        assertEquals(3, GameBoard.ball1Dir);
        steps(1);
        assertEquals(2, GameBoard.ball1Dir);
        assertEquals(3, GameBoard.ball4Dir);
        assertFalse(board.collides(0, 0, 22, 0, true));
        assertTrue(board.collides(0, 0, 21, 21, true));
        assertFalse(board.collides(0, 0, 0, 0, false));
    }
}
