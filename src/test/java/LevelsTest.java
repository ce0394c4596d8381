/*
 * Plays a new game through all 24 levels by writing each level's clearing arrows straight into
 * Board.cells and running frames until the level number changes. It then checks that the game
 * finishes and that a new game restarts at level 1, and that continue resumes at the level
 * reached. Both tests begin from the title menu of a program unlocked once for the class.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The 24 levels, played after the unlock. */
public class LevelsTest {

    /** The arrows that clear each level, as "row column arrow" with arrow 1..4 for up, right, down, left. */
    static final String[] ARROWS = {
            "6 5 1",
            "1 6 3, 5 6 4",
            "6 2 1, 2 2 2",
            "0 7 3, 7 0 1",
            "3 2 2, 4 5 4",
            "7 5 1, 2 5 4, 0 2 3, 5 2 2",
            "4 6 1, 7 7 4",
            "0 6 3, 3 3 4, 7 5 1",
            "1 5 3, 3 0 3",
            "6 3 1, 0 6 3",
            "7 5 1, 2 5 4, 0 0 3",
            "7 3 1, 5 1 3",
            "5 7 4, 2 3 2, 4 5 3",
            "5 0 3, 6 7 4, 0 7 3",
            "6 2 2, 7 6 4, 0 4 3",
            "7 6 1, 0 1 3, 5 4 1",
            "0 5 3, 5 7 4, 7 2 1, 2 0 2",
            "7 1 2, 7 6 4",
            "2 4 1, 6 0 1, 7 5 1",
            "0 2 3, 3 2 2, 3 7 4, 6 0 2, 6 3 1, 7 6 1, 4 6 4",
            "1 1 3, 6 5 1, 7 7 1",
            "5 3 3, 4 5 3, 7 1 1",
            "0 6 3, 1 5 3, 5 7 4, 2 0 2",
            "0 0 3, 4 0 2, 5 5 4, 6 3 3, 2 6 3",
    };

    /**
     * The unlock comes first because before it, clearing level 1 stops at the unlock prompt
     * instead of loading level 2.
     */
    @BeforeClass
    public static void startAndUnlock() throws Exception {
        Phone.start();
        Phone.unlock();
    }

    @Test
    public void everyLevelIsClearedByItsArrowsInTurnThenANewGameStartsAtLevelOne() throws Exception {
        Phone.choose(0);
        for (int level = 1; level <= 24; level++) {
            // A copy is needed because the lambda below may only capture an effectively final
            // local, and level changes on each pass.
            final int playing = level;
            assertEquals(level, GameCanvas.currentLevel);
            assertTrue("title of level " + level, GameBoard.showingTitle && GameCanvas.messageTimer > 0);
            // Each backdrop serves eight levels: level 9 gives (9 - 1) / 8 + 1 = 2, so
            // Backdrop2.png.
            assertSamePixels("/Backdrop" + ((level - 1) / 8 + 1) + ".png", GameBoard.backdropImage);
            Phone.placeArrows(ARROWS[level - 1]);
            // Stops as soon as the number changes, so the next pass checks the new level's title
            // before any further frame runs.
            Phone.tickUntil("level " + level + " to be cleared", () -> GameCanvas.currentLevel != playing);
            assertFalse("time ran out on level " + level, GameBoard.timeUp);
        }
        assertTrue(GameBoard.gameFinished);
        assertTrue(GameCanvas.levelEnded);
        Phone.choose(0);
        assertEquals(1, GameCanvas.currentLevel);
        assertFalse(GameBoard.gameFinished);
        // layout() drops the mouse start codes, as setObjects takes them off the board.
        assertArrayEquals(Phone.layout(Board.level1), Board.cells);
    }

    @Test
    public void continueKeepsTheLevelReached() throws Exception {
        Phone.choose(0);
        Phone.placeArrows(ARROWS[0]);
        Phone.tickUntil("level 2", () -> GameCanvas.currentLevel == 2);
        Phone.choose(1);
        assertEquals(2, GameCanvas.currentLevel);
        assertArrayEquals(Phone.layout(Board.level2), Board.cells);
    }

    /**
     * Compares every pixel of the full 176 by 220 screen, read as rows of 176 values.
     */
    private static void assertSamePixels(String resource, Image shown) throws Exception {
        Image expected = Image.createImage(resource);
        int[] want = new int[176 * 220];
        int[] got = new int[176 * 220];
        expected.getRGB(want, 0, 176, 0, 0, 176, 220);
        shown.getRGB(got, 0, 176, 0, 0, 176, 220);
        assertArrayEquals(resource, want, got);
    }
}
