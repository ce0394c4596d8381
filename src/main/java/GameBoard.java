/*
 * Runs an 8-by-8 board of 22-pixel cells on which up to five balls roll in straight lines, and
 * draws it from one sprite sheet. startLevel loads a level: setResources picks the backdrop,
 * setLevel copies the level's tile codes into Board.cells, and setObjects turns the start tiles in
 * those cells into ball positions and directions. Each moveAll call moves every active ball 2
 * pixels, bounces it off edges, blocking tiles and other balls, and applies arrows, holes,
 * teleporters and pickups when the ball fills a cell exactly, changing Board.cells as it goes.
 * animate then picks each ball's sprite frame, drawBoard paints cells, balls and cursor, and
 * nextLevel moves the level number on and reloads or ends the run. Board state lives in static
 * fields shared with GameCanvas and Board, so every call works on one single board.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Keeps the board in static fields, so GameCanvas, Board and every instance share one set of
 * balls, cells and cursor; the instance methods read and write those same statics.
 */
public class GameBoard {
    private int counter = 0;
    /**
     * Starts null; setResources replaces it on every level load.
     */
    public static Image backdropImage = null;
    /**
     * One sheet holding every tile, ball and cursor frame in rows of 8 cells, each 22 pixels
     * square. It is loaded once in the static block and stays null if the resource can't be read.
     */
    public static Image sprites;
    /**
     * Array for the current level, chosen by setLevel. Its first 64 entries are the cells in
     * row-major order, each stored one above the code that ends up in Board.cells.
     */
    public static int[] level;
    public static int index;
    public static int Hammer;
    public static int ExtraTime;
    public static int Attack1;
    /**
     * Scratch value shared by setObjects, moveAll, teleport and rotateHoles. Each of them
     * overwrites it, so it carries no meaning from one call to the next.
     */
    public static int tile;
    public static boolean showingTitle;
    /**
     * Set whenever one of balls 1..4 collects tile 25; startLevel does not reset it.
     */
    public static boolean bonusCollected;
    public static boolean timeUp;
    public static boolean gameFinished;
    public static int cursorX;
    public static int cursorY;
    public static int cursorFrame;
    /**
     * An active ball moves, collides and animates. Balls 1..4 lose the flag when they drop into
     * their hole; ball 5 is only made inactive by setObjects.
     */
    public static boolean ball1Active;
    public static boolean ball2Active;
    public static boolean ball3Active;
    public static boolean ball4Active;
    public static boolean ball5Active;
    /**
     * True from the moment the ball enters its hole until animate has stepped through the death
     * frames. drawBoard draws the ball while either this flag or the active flag is set.
     */
    public static boolean ball1Dying;
    public static boolean ball2Dying;
    public static boolean ball3Dying;
    public static boolean ball4Dying;
    /**
     * Direction codes used by all five balls: 0 moves up (y falls by 2), 1 moves down, 2 moves
     * left (x falls by 2), 3 moves right. moveAll also sets -1 for a moment to mark a hit with
     * another ball, then turns it into the reversed direction before the block ends.
     */
    public static int ball1Dir;
    /**
     * Pixel position of the ball's top-left corner on the 176-pixel board. It starts at a multiple
     * of 22 and changes by 2, so it stays even and within 0..154.
     */
    public static int ball1X;
    public static int ball1Y;
    /**
     * Base sheet frame chosen by animate from the direction (53, 56, 59 or 62 for ball 1), or 48
     * while dying. drawSprite adds ball1Offset to it.
     */
    public static int ball1Sprite;
    /**
     * Index into walkFrames (0..3) while the ball moves, or into deathFrames (0..7) while it dies.
     * moveAll resets it to 0 when the ball drops into its hole.
     */
    public static int ball1Frame;
    public static int ball1Offset;
    public static int ball2Dir;
    public static int ball2X;
    public static int ball2Y;
    public static int ball2Sprite;
    public static int ball2Frame;
    public static int ball2Offset;
    public static int ball3Dir;
    public static int ball3X;
    public static int ball3Y;
    public static int ball3Sprite;
    public static int ball3Frame;
    public static int ball3Offset;
    public static int ball4Dir;
    public static int ball4X;
    public static int ball4Sprite;
    public static int ball4Y;
    public static int ball4Frame;
    public static int ball4Offset;
    public static int ball5Dir;
    public static int ball5X;
    public static int ball5Y;
    public static int ball5Sprite;
    public static int ball5Frame;
    public static int ball5Offset;
    /**
     * Shared by all balls. After the first two calls to animate it alternates 1 and 2, and walk
     * frames advance only when it is 2.
     */
    public static int animTick;
    /**
     * Offsets added to a moving ball's base frame, giving base, base + 1, base, base + 2. For ball
     * 1 moving up that is 53, 54, 53, 55.
     */
    public static int[] walkFrames;
    /**
     * Offsets added to death base frame 48. animate increments the frame before reading it, so
     * after moveAll sets it to 0 the frames set are 49, 50, 51, 50, 49, 48 and then 0 (48 - 48);
     * the next call ends the dying state.
     */
    public static int[] deathFrames;
    /**
     * Scratch edges filled by collides. Box 1 is the moving ball and box 2 the ball it is tested
     * against, each 22 pixels square.
     */
    public static int top1;
    public static int bottom1;
    public static int left1;
    public static int right1;
    public static int top2;
    public static int bottom2;
    public static int left2;
    public static int right2;
    public static int ballColumn;
    public static int ballRow;

    /**
     * Runs once when the class is first used and puts every flag, position and counter into its
     * starting state. The sprite sheet is read here rather than per level, so every level shares
     * it.
     */
    static
    {
        sprites = null;
        level = null;
        index = 0;
        Hammer = 0;
        ExtraTime = 0;
        Attack1 = 0;
        tile = 0;
        showingTitle = false;
        bonusCollected = false;
        timeUp = false;
        gameFinished = false;
        cursorX = 0;
        cursorY = 0;
        // Added to frame 0 when the cursor is drawn in drawBoard.
        cursorFrame = 52;
        ball1Active = false;
        ball2Active = false;
        ball3Active = false;
        ball4Active = false;
        ball5Active = false;
        ball1Dying = false;
        ball2Dying = false;
        ball3Dying = false;
        ball4Dying = false;
        ball1Dir = 0;
        ball1X = 0;
        ball1Y = 0;
        ball1Sprite = 0;
        ball1Frame = 0;
        ball1Offset = 0;
        ball2Dir = 0;
        ball2X = 0;
        ball2Y = 0;
        ball2Sprite = 0;
        ball2Frame = 0;
        ball2Offset = 0;
        ball3Dir = 0;
        ball3X = 0;
        ball3Y = 0;
        ball3Sprite = 0;
        ball3Frame = 0;
        ball3Offset = 0;
        ball4Dir = 0;
        ball4X = 0;
        ball4Y = 0;
        ball4Sprite = 0;
        ball4Frame = 0;
        ball4Offset = 0;
        ball5Dir = 0;
        ball5X = 0;
        ball5Y = 0;
        ball5Sprite = 0;
        ball5Frame = 0;
        ball5Offset = 0;
        animTick = 0;
        walkFrames = new int[] { 0, 1, 0, 2 };
        deathFrames = new int[] { 0, 1, 2, 3, 2, 1, 0, -48 };
        // An IOException is caught and dropped, which leaves sprites null; drawSprite and drawTile
        // hand sprites straight to Graphics.drawImage without checking it.
        try
        {
            GameBoard.sprites = Image.createImage("/Sprites.png");
        }
        catch (IOException ex) {}
    }
    
    /**
     * Reloads the level in currentLevel only when gameState is 1; otherwise it can only reset a
     * finished run's level number.
     */
    public static void startLevel() {
        // A finished run restarts from startLevel. This has to happen before setResources and
        // setLevel, which both read currentLevel.
        if (GameBoard.gameFinished) {
            GameCanvas.currentLevel = GameCanvas.startLevel;
        }
        if (GameCanvas.gameState == 1) {
            // setLevel fills Board.cells and setObjects then reads and clears the ball start
            // tiles in it, so these calls must stay in this order.
            setResources();
            setLevel();
            setObjects();
            // Every level restarts the clock at 99; tile 25 adds GameCanvas.timeBonus on top of it
            // during play.
            GameCanvas.timeLeft = 99;
            GameBoard.timeUp = false;
            GameBoard.cursorX = 66;
            GameBoard.cursorY = 132;
            // Cleared only inside this branch. While gameState is not 1, every call with
            // gameFinished set resets currentLevel to startLevel again.
            GameBoard.gameFinished = false;
            GameCanvas.paused = false;
            GameCanvas.levelEnded = false;
            GameCanvas.menuActive = false;
            // Offsets return to 0, but the ballNFrame counters keep their values. animate's wrap
            // to 0 above 3 brings any leftover frame, such as one from an unfinished death run,
            // back into the range of walkFrames.
            GameBoard.ball1Offset = 0;
            GameBoard.ball2Offset = 0;
            GameBoard.ball3Offset = 0;
            GameBoard.ball4Offset = 0;
            GameBoard.ball5Offset = 0;
            // Refills the message countdown so the new level's title gets its whole display period.
            GameCanvas.messageTimer = GameCanvas.messageFrames;
        }
    }
    
    /**
     * Every call loads the image again, even when the group is unchanged: moving from level 3 to
     * level 4 reads Backdrop1 a second time.
     */
    public static void setResources() {
        // Cleared first, so a failed load or a level outside 1..24 leaves backdropImage null, not
        // the previous backdrop.
        GameBoard.backdropImage = null;
        // Levels 1..8 use Backdrop1, 9..16 Backdrop2 and 17..24 Backdrop3. Load failures are
        // caught and leave backdropImage null.
        switch (GameCanvas.currentLevel) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                try {
                    GameBoard.backdropImage = Image.createImage("/Backdrop1.png");
                }
                catch (IOException ex) {}
                break;
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                try {
                    GameBoard.backdropImage = Image.createImage("/Backdrop2.png");
                }
                catch (IOException ex2) {}
                break;
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
                try {
                    GameBoard.backdropImage = Image.createImage("/Backdrop3.png");
                }
                catch (IOException ex3) {}
                break;
            default:
                break;
        }
    }
    
    public static void setLevel() {
        // A currentLevel outside 1..24 matches no case and leaves level holding whatever it held
        // before, so the copy below reuses that array.
        switch (GameCanvas.currentLevel) {
            case 1: {
                GameBoard.level = Board.level1;
                break;
            }
            case 2: {
                GameBoard.level = Board.level2;
                break;
            }
            case 3: {
                GameBoard.level = Board.level3;
                break;
            }
            case 4: {
                GameBoard.level = Board.level4;
                break;
            }
            case 5: {
                GameBoard.level = Board.level5;
                break;
            }
            case 6: {
                GameBoard.level = Board.level6;
                break;
            }
            case 7: {
                GameBoard.level = Board.level7;
                break;
            }
            case 8: {
                GameBoard.level = Board.level8;
                break;
            }
            case 9: {
                GameBoard.level = Board.level9;
                break;
            }
            case 10: {
                GameBoard.level = Board.level10;
                break;
            }
            case 11: {
                GameBoard.level = Board.level11;
                break;
            }
            case 12: {
                GameBoard.level = Board.level12;
                break;
            }
            case 13: {
                GameBoard.level = Board.level13;
                break;
            }
            case 14: {
                GameBoard.level = Board.level14;
                break;
            }
            case 15: {
                GameBoard.level = Board.level15;
                break;
            }
            case 16: {
                GameBoard.level = Board.level16;
                break;
            }
            case 17: {
                GameBoard.level = Board.level17;
                break;
            }
            case 18: {
                GameBoard.level = Board.level18;
                break;
            }
            case 19: {
                GameBoard.level = Board.level19;
                break;
            }
            case 20: {
                GameBoard.level = Board.level20;
                break;
            }
            case 21: {
                GameBoard.level = Board.level21;
                break;
            }
            case 22: {
                GameBoard.level = Board.level22;
                break;
            }
            case 23: {
                GameBoard.level = Board.level23;
                break;
            }
            case 24: {
                GameBoard.level = Board.level24;
                break;
            }
            default:
                break;
        }
        // Each level array needs at least 64 entries in row-major order, with row r, column c at
        // entry r * 8 + c, the same index moveAll writes as (row << 3) + column. Subtracting 1
        // moves every stored value down by one: stored 1 becomes 0, the empty cell drawBoard
        // skips, and stored 54 becomes 53, ball 1's start tile facing up. All 64 cells are
        // rewritten on each call, so a reload discards every change play made to Board.cells.
        for (int cell = 0; cell < 64; ++cell) {
            Board.cells[cell] = GameBoard.level[cell] - 1;
        }
    }
    
    // Tiles 53..110 mark the start of a ball; each ball has four tiles, one per direction.
    public static void setObjects() {
        // Flags are cleared before the scan, so a ball without a start tile in this level stays
        // inactive and is not moved, animated or drawn. Ball 5 has no dying flag to clear.
        GameBoard.ball1Active = false;
        GameBoard.ball2Active = false;
        GameBoard.ball3Active = false;
        GameBoard.ball4Active = false;
        GameBoard.ball5Active = false;
        GameBoard.ball1Dying = false;
        GameBoard.ball2Dying = false;
        GameBoard.ball3Dying = false;
        GameBoard.ball4Dying = false;
        // The scan runs row by row, left to right. If a level held two start tiles for the same
        // ball, both cells would be cleared, and the later one (lower down or further right) would
        // decide the ball's position and direction.
        for (int row = 0; row < 8; ++row) {
            for (int column = 0; column < 8; ++column) {
                // Start codes step by 3 because animate uses the same codes as sprite base frames,
                // and each direction has three frames (base, base + 1, base + 2). Ball n starts at
                // 53 + 12 * (n - 1) and direction d adds 3 * d, so 68 = 53 + 12 + 3 is ball 2 with
                // direction 1, down.
                GameBoard.tile = Board.cells[(row << 3) + column];
                switch (GameBoard.tile) {
                    case 53: {
                        // The start tile is cleared to 0, so it is not drawn beneath the ball's
                        // own sprite and is open ground for moveAll, which never blocks on 0.
                        Board.cells[(row << 3) + column] = 0;
                        // The position is the cell's top-left pixel: a start tile at row 2, column
                        // 3 puts the ball at x 66, y 44.
                        GameBoard.ball1X = column * 22;
                        GameBoard.ball1Y = row * 22;
                        GameBoard.ball1Dir = 0;
                        GameBoard.ball1Active = true;
                        break;
                    }
                    case 56: {
                        Board.cells[(row << 3) + column] = 0;
                        GameBoard.ball1X = column * 22;
                        GameBoard.ball1Y = row * 22;
                        GameBoard.ball1Dir = 1;
                        GameBoard.ball1Active = true;
                        break;
                    }
                    case 59: {
                        Board.cells[(row << 3) + column] = 0;
                        GameBoard.ball1X = column * 22;
                        GameBoard.ball1Y = row * 22;
                        GameBoard.ball1Dir = 2;
                        GameBoard.ball1Active = true;
                        break;
                    }
                    case 62: {
                        Board.cells[(row << 3) + column] = 0;
                        GameBoard.ball1X = column * 22;
                        GameBoard.ball1Y = row * 22;
                        GameBoard.ball1Dir = 3;
                        GameBoard.ball1Active = true;
                        break;
                    }
                    case 65: {
                        Board.cells[(row << 3) + column] = 0;
                        GameBoard.ball2X = column * 22;
                        GameBoard.ball2Y = row * 22;
                        GameBoard.ball2Dir = 0;
                        GameBoard.ball2Active = true;
                        break;
                    }
                    case 68: {
                        Board.cells[(row << 3) + column] = 0;
                        GameBoard.ball2X = column * 22;
                        GameBoard.ball2Y = row * 22;
                        GameBoard.ball2Dir = 1;
                        GameBoard.ball2Active = true;
                        break;
                    }
                    case 71: {
                        Board.cells[(row << 3) + column] = 0;
                        GameBoard.ball2X = column * 22;
                        GameBoard.ball2Y = row * 22;
                        GameBoard.ball2Dir = 2;
                        GameBoard.ball2Active = true;
                        break;
                    }
                    case 74: {
                        Board.cells[(row << 3) + column] = 0;
                        GameBoard.ball2X = column * 22;
                        GameBoard.ball2Y = row * 22;
                        GameBoard.ball2Dir = 3;
                        GameBoard.ball2Active = true;
                        break;
                    }
                    case 77: {
                        Board.cells[(row << 3) + column] = 0;
                        GameBoard.ball3X = column * 22;
                        GameBoard.ball3Y = row * 22;
                        GameBoard.ball3Dir = 0;
                        GameBoard.ball3Active = true;
                        break;
                    }
                    case 80: {
                        Board.cells[(row << 3) + column] = 0;
                        GameBoard.ball3X = column * 22;
                        GameBoard.ball3Y = row * 22;
                        GameBoard.ball3Dir = 1;
                        GameBoard.ball3Active = true;
                        break;
                    }
                    case 83: {
                        Board.cells[(row << 3) + column] = 0;
                        GameBoard.ball3X = column * 22;
                        GameBoard.ball3Y = row * 22;
                        GameBoard.ball3Dir = 2;
                        GameBoard.ball3Active = true;
                        break;
                    }
                    case 86: {
                        Board.cells[(row << 3) + column] = 0;
                        GameBoard.ball3X = column * 22;
                        GameBoard.ball3Y = row * 22;
                        GameBoard.ball3Dir = 3;
                        GameBoard.ball3Active = true;
                        break;
                    }
                    case 89: {
                        Board.cells[(row << 3) + column] = 0;
                        GameBoard.ball4X = column * 22;
                        GameBoard.ball4Y = row * 22;
                        GameBoard.ball4Dir = 0;
                        GameBoard.ball4Active = true;
                        break;
                    }
                    case 92: {
                        Board.cells[(row << 3) + column] = 0;
                        GameBoard.ball4X = column * 22;
                        GameBoard.ball4Y = row * 22;
                        GameBoard.ball4Dir = 1;
                        GameBoard.ball4Active = true;
                        break;
                    }
                    case 95: {
                        Board.cells[(row << 3) + column] = 0;
                        GameBoard.ball4X = column * 22;
                        GameBoard.ball4Y = row * 22;
                        GameBoard.ball4Dir = 2;
                        GameBoard.ball4Active = true;
                        break;
                    }
                    case 98: {
                        Board.cells[(row << 3) + column] = 0;
                        GameBoard.ball4X = column * 22;
                        GameBoard.ball4Y = row * 22;
                        GameBoard.ball4Dir = 3;
                        GameBoard.ball4Active = true;
                        break;
                    }
                    case 101: {
                        Board.cells[(row << 3) + column] = 0;
                        GameBoard.ball5X = column * 22;
                        GameBoard.ball5Y = row * 22;
                        GameBoard.ball5Dir = 0;
                        GameBoard.ball5Active = true;
                        break;
                    }
                    case 104: {
                        Board.cells[(row << 3) + column] = 0;
                        GameBoard.ball5X = column * 22;
                        GameBoard.ball5Y = row * 22;
                        GameBoard.ball5Dir = 1;
                        GameBoard.ball5Active = true;
                        break;
                    }
                    case 107: {
                        Board.cells[(row << 3) + column] = 0;
                        GameBoard.ball5X = column * 22;
                        GameBoard.ball5Y = row * 22;
                        GameBoard.ball5Dir = 2;
                        GameBoard.ball5Active = true;
                        break;
                    }
                    case 110: {
                        Board.cells[(row << 3) + column] = 0;
                        GameBoard.ball5X = column * 22;
                        GameBoard.ball5Y = row * 22;
                        GameBoard.ball5Dir = 3;
                        GameBoard.ball5Active = true;
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }
    
    /**
     * Moves balls 1 to 5 in that order, 2 pixels each, and updates Board.cells as they react to
     * tiles. Each ball's block has the same shape: a step in its direction with an edge bounce, a
     * blocking-tile test, overlap tests against the four other balls, and then tile effects if the
     * ball now fills one cell. The blocks run in sequence and share tile, ballColumn and ballRow.
     * A later ball therefore sees the earlier balls' new positions and any cells they just
     * changed, such as a cleared arrow or rotated holes.
     */
    public void moveAll() {
        if (GameBoard.ball1Active) {
            switch (GameBoard.ball1Dir) {
                case 0: {
                    // Moving up subtracts 2 from y. At the top edge y is clamped to 0 and turned
                    // downward, but the checks below still run, because row 0 is a valid lookup;
                    // the bottom and right edges break early instead.
                    GameBoard.ball1Y -= 2;
                    if (GameBoard.ball1Y <= 0) {
                        GameBoard.ball1Y = 0;
                        GameBoard.ball1Dir = 1;
                    }
                    // Looks at the row holding the ball's top pixel: a step from y 22 to y 20
                    // gives row 0, the cell the ball is entering. A blocking tile reverses the
                    // ball without undoing the step, so it stays 2 pixels inside that cell until
                    // the next call moves it back out.
                    GameBoard.tile = Board.cells[(GameBoard.ball1Y / 22 << 3) + GameBoard.ball1X / 22];
                    // Ball 1 is stopped by tiles 27..47, by 11, 13 and 15 (which balls 2..4
                    // clear), and by 22..24 (the exits of the other teleporters). It passes its
                    // own 9 and 21, and rolls over holes 6..8 and teleporters 18..20, because its
                    // landing switch ignores those codes.
                    if ((GameBoard.tile >= 27 && GameBoard.tile <= 47) || GameBoard.tile == 11 || GameBoard.tile == 13 || GameBoard.tile == 15 || GameBoard.tile == 22 || GameBoard.tile == 23 || GameBoard.tile == 24) {
                        GameBoard.ball1Dir = 1;
                    }
                    // Overlap with any other active ball marks the direction -1. The block after
                    // the four tests then reverses the ball and undoes the step, which replaces
                    // any reversal from the tile test. Dying or inactive balls pass false as
                    // active, so they never block.
                    if (this.collides(GameBoard.ball1X, GameBoard.ball1Y, GameBoard.ball2X, GameBoard.ball2Y, GameBoard.ball2Active)) {
                        GameBoard.ball1Dir = -1;
                    }
                    if (this.collides(GameBoard.ball1X, GameBoard.ball1Y, GameBoard.ball3X, GameBoard.ball3Y, GameBoard.ball3Active)) {
                        GameBoard.ball1Dir = -1;
                    }
                    if (this.collides(GameBoard.ball1X, GameBoard.ball1Y, GameBoard.ball4X, GameBoard.ball4Y, GameBoard.ball4Active)) {
                        GameBoard.ball1Dir = -1;
                    }
                    if (this.collides(GameBoard.ball1X, GameBoard.ball1Y, GameBoard.ball5X, GameBoard.ball5Y, GameBoard.ball5Active)) {
                        GameBoard.ball1Dir = -1;
                    }
                    if (GameBoard.ball1Dir == -1) {
                        GameBoard.ball1Dir = 1;
                        GameBoard.ball1Y += 2;
                    }
                    break;
                }
                case 1: {
                    GameBoard.ball1Y += 2;
                    // This break is needed: at y 154 the ball fills row 7, and the lookup below
                    // would read row 8, index 64 or more, past the board.
                    if (GameBoard.ball1Y >= 154) {
                        GameBoard.ball1Y = 154;
                        GameBoard.ball1Dir = 0;
                        break;
                    }
                    // Row y / 22 + 1 is the row holding the pixel just below the ball, at y + 22.
                    // At y 2 that is row 1, the cell being entered. At y 22, with the ball filling
                    // row 1, it is row 2, so an aligned ball turns before it enters a blocking
                    // cell below. Operator precedence makes this (y / 22 + 1) << 3.
                    GameBoard.tile = Board.cells[(GameBoard.ball1Y / 22 + 1 << 3) + GameBoard.ball1X / 22];
                    if ((GameBoard.tile >= 27 && GameBoard.tile <= 47) || GameBoard.tile == 11 || GameBoard.tile == 13 || GameBoard.tile == 15 || GameBoard.tile == 22 || GameBoard.tile == 23 || GameBoard.tile == 24) {
                        GameBoard.ball1Dir = 0;
                    }
                    if (this.collides(GameBoard.ball1X, GameBoard.ball1Y, GameBoard.ball2X, GameBoard.ball2Y, GameBoard.ball2Active)) {
                        GameBoard.ball1Dir = -1;
                    }
                    if (this.collides(GameBoard.ball1X, GameBoard.ball1Y, GameBoard.ball3X, GameBoard.ball3Y, GameBoard.ball3Active)) {
                        GameBoard.ball1Dir = -1;
                    }
                    if (this.collides(GameBoard.ball1X, GameBoard.ball1Y, GameBoard.ball4X, GameBoard.ball4Y, GameBoard.ball4Active)) {
                        GameBoard.ball1Dir = -1;
                    }
                    if (this.collides(GameBoard.ball1X, GameBoard.ball1Y, GameBoard.ball5X, GameBoard.ball5Y, GameBoard.ball5Active)) {
                        GameBoard.ball1Dir = -1;
                    }
                    if (GameBoard.ball1Dir == -1) {
                        GameBoard.ball1Dir = 0;
                        GameBoard.ball1Y -= 2;
                    }
                    break;
                }
                case 2: {
                    // Moving left mirrors moving up on the x axis: x is clamped at 0 without an
                    // early break, then the test uses the column holding the ball's left pixel.
                    GameBoard.ball1X -= 2;
                    if (GameBoard.ball1X <= 0) {
                        GameBoard.ball1X = 0;
                        GameBoard.ball1Dir = 3;
                    }
                    GameBoard.tile = Board.cells[(GameBoard.ball1Y / 22 << 3) + GameBoard.ball1X / 22];
                    if ((GameBoard.tile >= 27 && GameBoard.tile <= 47) || GameBoard.tile == 11 || GameBoard.tile == 13 || GameBoard.tile == 15 || GameBoard.tile == 22 || GameBoard.tile == 23 || GameBoard.tile == 24) {
                        GameBoard.ball1Dir = 3;
                    }
                    if (this.collides(GameBoard.ball1X, GameBoard.ball1Y, GameBoard.ball2X, GameBoard.ball2Y, GameBoard.ball2Active)) {
                        GameBoard.ball1Dir = -1;
                    }
                    if (this.collides(GameBoard.ball1X, GameBoard.ball1Y, GameBoard.ball3X, GameBoard.ball3Y, GameBoard.ball3Active)) {
                        GameBoard.ball1Dir = -1;
                    }
                    if (this.collides(GameBoard.ball1X, GameBoard.ball1Y, GameBoard.ball4X, GameBoard.ball4Y, GameBoard.ball4Active)) {
                        GameBoard.ball1Dir = -1;
                    }
                    if (this.collides(GameBoard.ball1X, GameBoard.ball1Y, GameBoard.ball5X, GameBoard.ball5Y, GameBoard.ball5Active)) {
                        GameBoard.ball1Dir = -1;
                    }
                    if (GameBoard.ball1Dir == -1) {
                        GameBoard.ball1Dir = 3;
                        GameBoard.ball1X += 2;
                    }
                    break;
                }
                case 3: {
                    GameBoard.ball1X += 2;
                    // As at the bottom edge, the break keeps x / 22 + 1 within 0..7. At x 154 it
                    // would be column 8, which reads column 0 of the next row, or runs past the
                    // board on row 7.
                    if (GameBoard.ball1X >= 154) {
                        GameBoard.ball1X = 154;
                        GameBoard.ball1Dir = 2;
                        break;
                    }
                    GameBoard.tile = Board.cells[(GameBoard.ball1Y / 22 << 3) + GameBoard.ball1X / 22 + 1];
                    if ((GameBoard.tile >= 27 && GameBoard.tile <= 47) || GameBoard.tile == 11 || GameBoard.tile == 13 || GameBoard.tile == 15 || GameBoard.tile == 22 || GameBoard.tile == 23 || GameBoard.tile == 24) {
                        GameBoard.ball1Dir = 2;
                    }
                    if (this.collides(GameBoard.ball1X, GameBoard.ball1Y, GameBoard.ball2X, GameBoard.ball2Y, GameBoard.ball2Active)) {
                        GameBoard.ball1Dir = -1;
                    }
                    if (this.collides(GameBoard.ball1X, GameBoard.ball1Y, GameBoard.ball3X, GameBoard.ball3Y, GameBoard.ball3Active)) {
                        GameBoard.ball1Dir = -1;
                    }
                    if (this.collides(GameBoard.ball1X, GameBoard.ball1Y, GameBoard.ball4X, GameBoard.ball4Y, GameBoard.ball4Active)) {
                        GameBoard.ball1Dir = -1;
                    }
                    if (this.collides(GameBoard.ball1X, GameBoard.ball1Y, GameBoard.ball5X, GameBoard.ball5Y, GameBoard.ball5Active)) {
                        GameBoard.ball1Dir = -1;
                    }
                    if (GameBoard.ball1Dir == -1) {
                        GameBoard.ball1Dir = 2;
                        GameBoard.ball1X -= 2;
                    }
                    break;
                }
                default:
                    break;
            }
            // ballColumn and ballRow hold the cell of the ball being checked.
            GameBoard.ballColumn = GameBoard.ball1X / 22;
            GameBoard.ballRow = GameBoard.ball1Y / 22;
            // Tile effects apply only when the ball fills one cell exactly. Positions start on
            // multiples of 22 and change by 2, so on a straight run this happens every 11 calls; a
            // ball never triggers the effects below on a tile it only partly covers.
            if (GameBoard.ball1X == GameBoard.ballColumn * 22 && GameBoard.ball1Y == GameBoard.ballRow * 22) {
                GameBoard.tile = Board.cells[(GameBoard.ballRow << 3) + GameBoard.ballColumn];
                // Arrow tiles 1..4 set the direction and are used up by balls 1..4: 1 is up, 2
                // right, 3 down and 4 left. The ball turns on the arrow's own cell and leaves it
                // the new way on the next call.
                switch (GameBoard.tile) {
                    case 1: {
                        GameBoard.ball1Dir = 0;
                        Board.cells[(GameBoard.ballRow << 3) + GameBoard.ballColumn] = 0;
                        break;
                    }
                    case 2: {
                        GameBoard.ball1Dir = 3;
                        Board.cells[(GameBoard.ballRow << 3) + GameBoard.ballColumn] = 0;
                        break;
                    }
                    case 3: {
                        GameBoard.ball1Dir = 1;
                        Board.cells[(GameBoard.ballRow << 3) + GameBoard.ballColumn] = 0;
                        break;
                    }
                    case 4: {
                        GameBoard.ball1Dir = 2;
                        Board.cells[(GameBoard.ballRow << 3) + GameBoard.ballColumn] = 0;
                        break;
                    }
                    // Tile 5 is ball 1's hole. The ball stops being active, so it no longer moves
                    // or blocks others, and the hole tile stays on the board. The frame restarts
                    // at 0 so animate plays the whole death run.
                    case 5: {
                        GameBoard.ball1Active = false;
                        GameBoard.ball1Dying = true;
                        GameBoard.ball1Frame = 0;
                        break;
                    }
                    // Tile 9 stops every ball except ball 1; ball 1 removes it by landing on it,
                    // which opens the cell for the others.
                    case 9: {
                        Board.cells[(GameBoard.ballRow << 3) + GameBoard.ballColumn] = 0;
                        break;
                    }
                    // The teleporter stays on the board; teleport moves ball 1 onto tile 21 and
                    // keeps its direction.
                    case 17: {
                        this.teleport(GameBoard.tile);
                        break;
                    }
                    // Adds timeBonus to timeLeft and refills the message countdown, so the extra
                    // time message shows.
                    case 25: {
                        GameCanvas.timeLeft += GameCanvas.timeBonus;
                        Board.cells[(GameBoard.ballRow << 3) + GameBoard.ballColumn] = 0;
                        GameBoard.bonusCollected = true;
                        GameCanvas.messageTimer = GameCanvas.messageFrames;
                        break;
                    }
                    case 26: {
                        // Tile 26 is used up, and then every hole moves on to the next ball: 5 to
                        // 6, 6 to 7, 7 to 8 and 8 back to 5. A hole ball 1 could roll over may
                        // therefore now take it. Any ball, ball 5 included, can set this off.
                        Board.cells[(GameBoard.ballRow << 3) + GameBoard.ballColumn] = 0;
                        this.rotateHoles();
                        break;
                    }
                    default:
                        break;
                }
            }
        }
        // Ball 2 repeats ball 1's steps with its own codes. It passes 11 and its exit 22, and is
        // stopped by 9, 13, 15, 21, 23 and 24 as well as 27..47. It falls into hole 6, clears 11
        // by landing on it and teleports from 18.
        if (GameBoard.ball2Active) {
            switch (GameBoard.ball2Dir) {
                case 0: {
                    GameBoard.ball2Y -= 2;
                    if (GameBoard.ball2Y <= 0) {
                        GameBoard.ball2Y = 0;
                        GameBoard.ball2Dir = 1;
                    }
                    GameBoard.tile = Board.cells[(GameBoard.ball2Y / 22 << 3) + GameBoard.ball2X / 22];
                    if ((GameBoard.tile >= 27 && GameBoard.tile <= 47) || GameBoard.tile == 9 || GameBoard.tile == 13 || GameBoard.tile == 15 || GameBoard.tile == 21 || GameBoard.tile == 23 || GameBoard.tile == 24) {
                        GameBoard.ball2Dir = 1;
                    }
                    // Ball 1 has already moved on this call, so ball 2 is tested against its new
                    // position, while balls 3..5 are still where the last call left them.
                    if (this.collides(GameBoard.ball2X, GameBoard.ball2Y, GameBoard.ball1X, GameBoard.ball1Y, GameBoard.ball1Active)) {
                        GameBoard.ball2Dir = -1;
                    }
                    if (this.collides(GameBoard.ball2X, GameBoard.ball2Y, GameBoard.ball3X, GameBoard.ball3Y, GameBoard.ball3Active)) {
                        GameBoard.ball2Dir = -1;
                    }
                    if (this.collides(GameBoard.ball2X, GameBoard.ball2Y, GameBoard.ball4X, GameBoard.ball4Y, GameBoard.ball4Active)) {
                        GameBoard.ball2Dir = -1;
                    }
                    if (this.collides(GameBoard.ball2X, GameBoard.ball2Y, GameBoard.ball5X, GameBoard.ball5Y, GameBoard.ball5Active)) {
                        GameBoard.ball2Dir = -1;
                    }
                    if (GameBoard.ball2Dir == -1) {
                        GameBoard.ball2Dir = 1;
                        GameBoard.ball2Y += 2;
                    }
                    break;
                }
                case 1: {
                    GameBoard.ball2Y += 2;
                    if (GameBoard.ball2Y >= 154) {
                        GameBoard.ball2Y = 154;
                        GameBoard.ball2Dir = 0;
                        break;
                    }
                    GameBoard.tile = Board.cells[(GameBoard.ball2Y / 22 + 1 << 3) + GameBoard.ball2X / 22];
                    if ((GameBoard.tile >= 27 && GameBoard.tile <= 47) || GameBoard.tile == 9 || GameBoard.tile == 13 || GameBoard.tile == 15 || GameBoard.tile == 21 || GameBoard.tile == 23 || GameBoard.tile == 24) {
                        GameBoard.ball2Dir = 0;
                    }
                    if (this.collides(GameBoard.ball2X, GameBoard.ball2Y, GameBoard.ball1X, GameBoard.ball1Y, GameBoard.ball1Active)) {
                        GameBoard.ball2Dir = -1;
                    }
                    if (this.collides(GameBoard.ball2X, GameBoard.ball2Y, GameBoard.ball3X, GameBoard.ball3Y, GameBoard.ball3Active)) {
                        GameBoard.ball2Dir = -1;
                    }
                    if (this.collides(GameBoard.ball2X, GameBoard.ball2Y, GameBoard.ball4X, GameBoard.ball4Y, GameBoard.ball4Active)) {
                        GameBoard.ball2Dir = -1;
                    }
                    if (this.collides(GameBoard.ball2X, GameBoard.ball2Y, GameBoard.ball5X, GameBoard.ball5Y, GameBoard.ball5Active)) {
                        GameBoard.ball2Dir = -1;
                    }
                    if (GameBoard.ball2Dir == -1) {
                        GameBoard.ball2Dir = 0;
                        GameBoard.ball2Y -= 2;
                    }
                    break;
                }
                case 2: {
                    GameBoard.ball2X -= 2;
                    if (GameBoard.ball2X <= 0) {
                        GameBoard.ball2X = 0;
                        GameBoard.ball2Dir = 3;
                    }
                    GameBoard.tile = Board.cells[(GameBoard.ball2Y / 22 << 3) + GameBoard.ball2X / 22];
                    if ((GameBoard.tile >= 27 && GameBoard.tile <= 47) || GameBoard.tile == 9 || GameBoard.tile == 13 || GameBoard.tile == 15 || GameBoard.tile == 21 || GameBoard.tile == 23 || GameBoard.tile == 24) {
                        GameBoard.ball2Dir = 3;
                    }
                    if (this.collides(GameBoard.ball2X, GameBoard.ball2Y, GameBoard.ball1X, GameBoard.ball1Y, GameBoard.ball1Active)) {
                        GameBoard.ball2Dir = -1;
                    }
                    if (this.collides(GameBoard.ball2X, GameBoard.ball2Y, GameBoard.ball3X, GameBoard.ball3Y, GameBoard.ball3Active)) {
                        GameBoard.ball2Dir = -1;
                    }
                    if (this.collides(GameBoard.ball2X, GameBoard.ball2Y, GameBoard.ball4X, GameBoard.ball4Y, GameBoard.ball4Active)) {
                        GameBoard.ball2Dir = -1;
                    }
                    if (this.collides(GameBoard.ball2X, GameBoard.ball2Y, GameBoard.ball5X, GameBoard.ball5Y, GameBoard.ball5Active)) {
                        GameBoard.ball2Dir = -1;
                    }
                    if (GameBoard.ball2Dir == -1) {
                        GameBoard.ball2Dir = 3;
                        GameBoard.ball2X += 2;
                    }
                    break;
                }
                case 3: {
                    GameBoard.ball2X += 2;
                    if (GameBoard.ball2X >= 154) {
                        GameBoard.ball2X = 154;
                        GameBoard.ball2Dir = 2;
                        break;
                    }
                    GameBoard.tile = Board.cells[(GameBoard.ball2Y / 22 << 3) + GameBoard.ball2X / 22 + 1];
                    if ((GameBoard.tile >= 27 && GameBoard.tile <= 47) || GameBoard.tile == 9 || GameBoard.tile == 13 || GameBoard.tile == 15 || GameBoard.tile == 21 || GameBoard.tile == 23 || GameBoard.tile == 24) {
                        GameBoard.ball2Dir = 2;
                    }
                    if (this.collides(GameBoard.ball2X, GameBoard.ball2Y, GameBoard.ball1X, GameBoard.ball1Y, GameBoard.ball1Active)) {
                        GameBoard.ball2Dir = -1;
                    }
                    if (this.collides(GameBoard.ball2X, GameBoard.ball2Y, GameBoard.ball3X, GameBoard.ball3Y, GameBoard.ball3Active)) {
                        GameBoard.ball2Dir = -1;
                    }
                    if (this.collides(GameBoard.ball2X, GameBoard.ball2Y, GameBoard.ball4X, GameBoard.ball4Y, GameBoard.ball4Active)) {
                        GameBoard.ball2Dir = -1;
                    }
                    if (this.collides(GameBoard.ball2X, GameBoard.ball2Y, GameBoard.ball5X, GameBoard.ball5Y, GameBoard.ball5Active)) {
                        GameBoard.ball2Dir = -1;
                    }
                    if (GameBoard.ball2Dir == -1) {
                        GameBoard.ball2Dir = 2;
                        GameBoard.ball2X -= 2;
                    }
                    break;
                }
                default:
                    break;
            }
            GameBoard.ballColumn = GameBoard.ball2X / 22;
            GameBoard.ballRow = GameBoard.ball2Y / 22;
            if (GameBoard.ball2X == GameBoard.ballColumn * 22 && GameBoard.ball2Y == GameBoard.ballRow * 22) {
                GameBoard.tile = Board.cells[(GameBoard.ballRow << 3) + GameBoard.ballColumn];
                switch (GameBoard.tile) {
                    case 1: {
                        GameBoard.ball2Dir = 0;
                        Board.cells[(GameBoard.ballRow << 3) + GameBoard.ballColumn] = 0;
                        break;
                    }
                    case 2: {
                        GameBoard.ball2Dir = 3;
                        Board.cells[(GameBoard.ballRow << 3) + GameBoard.ballColumn] = 0;
                        break;
                    }
                    case 3: {
                        GameBoard.ball2Dir = 1;
                        Board.cells[(GameBoard.ballRow << 3) + GameBoard.ballColumn] = 0;
                        break;
                    }
                    case 4: {
                        GameBoard.ball2Dir = 2;
                        Board.cells[(GameBoard.ballRow << 3) + GameBoard.ballColumn] = 0;
                        break;
                    }
                    // Tile 6, ball 2's hole, ends its run the same way hole 5 does for ball 1.
                    case 6: {
                        GameBoard.ball2Active = false;
                        GameBoard.ball2Dying = true;
                        GameBoard.ball2Frame = 0;
                        break;
                    }
                    case 11: {
                        Board.cells[(GameBoard.ballRow << 3) + GameBoard.ballColumn] = 0;
                        break;
                    }
                    case 18: {
                        this.teleport(GameBoard.tile);
                        break;
                    }
                    // Balls 1..4 all collect tile 25 this way; ball 5 only removes it, without
                    // adding time.
                    case 25: {
                        GameCanvas.timeLeft += GameCanvas.timeBonus;
                        Board.cells[(GameBoard.ballRow << 3) + GameBoard.ballColumn] = 0;
                        GameBoard.bonusCollected = true;
                        GameCanvas.messageTimer = GameCanvas.messageFrames;
                        break;
                    }
                    case 26: {
                        Board.cells[(GameBoard.ballRow << 3) + GameBoard.ballColumn] = 0;
                        this.rotateHoles();
                        break;
                    }
                    default:
                        break;
                }
            }
        }
        // Ball 3's codes: it passes 13 and its exit 23, and is stopped by 9, 11, 15, 21, 22 and
        // 24. It falls into hole 7, clears 13 by landing on it and teleports from 19 to 23.
        if (GameBoard.ball3Active) {
            switch (GameBoard.ball3Dir) {
                case 0: {
                    GameBoard.ball3Y -= 2;
                    if (GameBoard.ball3Y <= 0) {
                        GameBoard.ball3Y = 0;
                        GameBoard.ball3Dir = 1;
                    }
                    GameBoard.tile = Board.cells[(GameBoard.ball3Y / 22 << 3) + GameBoard.ball3X / 22];
                    if ((GameBoard.tile >= 27 && GameBoard.tile <= 47) || GameBoard.tile == 9 || GameBoard.tile == 11 || GameBoard.tile == 15 || GameBoard.tile == 21 || GameBoard.tile == 22 || GameBoard.tile == 24) {
                        GameBoard.ball3Dir = 1;
                    }
                    // Each ball skips itself in these tests. Ball 3 checks balls 1, 2, 4 and 5;
                    // balls 1 and 2 have already moved this call.
                    if (this.collides(GameBoard.ball3X, GameBoard.ball3Y, GameBoard.ball1X, GameBoard.ball1Y, GameBoard.ball1Active)) {
                        GameBoard.ball3Dir = -1;
                    }
                    if (this.collides(GameBoard.ball3X, GameBoard.ball3Y, GameBoard.ball2X, GameBoard.ball2Y, GameBoard.ball2Active)) {
                        GameBoard.ball3Dir = -1;
                    }
                    if (this.collides(GameBoard.ball3X, GameBoard.ball3Y, GameBoard.ball4X, GameBoard.ball4Y, GameBoard.ball4Active)) {
                        GameBoard.ball3Dir = -1;
                    }
                    if (this.collides(GameBoard.ball3X, GameBoard.ball3Y, GameBoard.ball5X, GameBoard.ball5Y, GameBoard.ball5Active)) {
                        GameBoard.ball3Dir = -1;
                    }
                    if (GameBoard.ball3Dir == -1) {
                        GameBoard.ball3Dir = 1;
                        GameBoard.ball3Y += 2;
                    }
                    break;
                }
                case 1: {
                    GameBoard.ball3Y += 2;
                    if (GameBoard.ball3Y >= 154) {
                        GameBoard.ball3Y = 154;
                        GameBoard.ball3Dir = 0;
                        break;
                    }
                    GameBoard.tile = Board.cells[(GameBoard.ball3Y / 22 + 1 << 3) + GameBoard.ball3X / 22];
                    if ((GameBoard.tile >= 27 && GameBoard.tile <= 47) || GameBoard.tile == 9 || GameBoard.tile == 11 || GameBoard.tile == 15 || GameBoard.tile == 21 || GameBoard.tile == 22 || GameBoard.tile == 24) {
                        GameBoard.ball3Dir = 0;
                    }
                    if (this.collides(GameBoard.ball3X, GameBoard.ball3Y, GameBoard.ball1X, GameBoard.ball1Y, GameBoard.ball1Active)) {
                        GameBoard.ball3Dir = -1;
                    }
                    if (this.collides(GameBoard.ball3X, GameBoard.ball3Y, GameBoard.ball2X, GameBoard.ball2Y, GameBoard.ball2Active)) {
                        GameBoard.ball3Dir = -1;
                    }
                    if (this.collides(GameBoard.ball3X, GameBoard.ball3Y, GameBoard.ball4X, GameBoard.ball4Y, GameBoard.ball4Active)) {
                        GameBoard.ball3Dir = -1;
                    }
                    if (this.collides(GameBoard.ball3X, GameBoard.ball3Y, GameBoard.ball5X, GameBoard.ball5Y, GameBoard.ball5Active)) {
                        GameBoard.ball3Dir = -1;
                    }
                    if (GameBoard.ball3Dir == -1) {
                        GameBoard.ball3Dir = 0;
                        GameBoard.ball3Y -= 2;
                    }
                    break;
                }
                case 2: {
                    GameBoard.ball3X -= 2;
                    if (GameBoard.ball3X <= 0) {
                        GameBoard.ball3X = 0;
                        GameBoard.ball3Dir = 3;
                    }
                    GameBoard.tile = Board.cells[(GameBoard.ball3Y / 22 << 3) + GameBoard.ball3X / 22];
                    if ((GameBoard.tile >= 27 && GameBoard.tile <= 47) || GameBoard.tile == 9 || GameBoard.tile == 11 || GameBoard.tile == 15 || GameBoard.tile == 21 || GameBoard.tile == 22 || GameBoard.tile == 24) {
                        GameBoard.ball3Dir = 3;
                    }
                    if (this.collides(GameBoard.ball3X, GameBoard.ball3Y, GameBoard.ball1X, GameBoard.ball1Y, GameBoard.ball1Active)) {
                        GameBoard.ball3Dir = -1;
                    }
                    if (this.collides(GameBoard.ball3X, GameBoard.ball3Y, GameBoard.ball2X, GameBoard.ball2Y, GameBoard.ball2Active)) {
                        GameBoard.ball3Dir = -1;
                    }
                    if (this.collides(GameBoard.ball3X, GameBoard.ball3Y, GameBoard.ball4X, GameBoard.ball4Y, GameBoard.ball4Active)) {
                        GameBoard.ball3Dir = -1;
                    }
                    if (this.collides(GameBoard.ball3X, GameBoard.ball3Y, GameBoard.ball5X, GameBoard.ball5Y, GameBoard.ball5Active)) {
                        GameBoard.ball3Dir = -1;
                    }
                    if (GameBoard.ball3Dir == -1) {
                        GameBoard.ball3Dir = 3;
                        GameBoard.ball3X += 2;
                    }
                    break;
                }
                case 3: {
                    GameBoard.ball3X += 2;
                    if (GameBoard.ball3X >= 154) {
                        GameBoard.ball3X = 154;
                        GameBoard.ball3Dir = 2;
                        break;
                    }
                    GameBoard.tile = Board.cells[(GameBoard.ball3Y / 22 << 3) + GameBoard.ball3X / 22 + 1];
                    if ((GameBoard.tile >= 27 && GameBoard.tile <= 47) || GameBoard.tile == 9 || GameBoard.tile == 11 || GameBoard.tile == 15 || GameBoard.tile == 21 || GameBoard.tile == 22 || GameBoard.tile == 24) {
                        GameBoard.ball3Dir = 2;
                    }
                    if (this.collides(GameBoard.ball3X, GameBoard.ball3Y, GameBoard.ball1X, GameBoard.ball1Y, GameBoard.ball1Active)) {
                        GameBoard.ball3Dir = -1;
                    }
                    if (this.collides(GameBoard.ball3X, GameBoard.ball3Y, GameBoard.ball2X, GameBoard.ball2Y, GameBoard.ball2Active)) {
                        GameBoard.ball3Dir = -1;
                    }
                    if (this.collides(GameBoard.ball3X, GameBoard.ball3Y, GameBoard.ball4X, GameBoard.ball4Y, GameBoard.ball4Active)) {
                        GameBoard.ball3Dir = -1;
                    }
                    if (this.collides(GameBoard.ball3X, GameBoard.ball3Y, GameBoard.ball5X, GameBoard.ball5Y, GameBoard.ball5Active)) {
                        GameBoard.ball3Dir = -1;
                    }
                    if (GameBoard.ball3Dir == -1) {
                        GameBoard.ball3Dir = 2;
                        GameBoard.ball3X -= 2;
                    }
                    break;
                }
                default:
                    break;
            }
            GameBoard.ballColumn = GameBoard.ball3X / 22;
            GameBoard.ballRow = GameBoard.ball3Y / 22;
            if (GameBoard.ball3X == GameBoard.ballColumn * 22 && GameBoard.ball3Y == GameBoard.ballRow * 22) {
                GameBoard.tile = Board.cells[(GameBoard.ballRow << 3) + GameBoard.ballColumn];
                switch (GameBoard.tile) {
                    case 1: {
                        GameBoard.ball3Dir = 0;
                        Board.cells[(GameBoard.ballRow << 3) + GameBoard.ballColumn] = 0;
                        break;
                    }
                    case 2: {
                        GameBoard.ball3Dir = 3;
                        Board.cells[(GameBoard.ballRow << 3) + GameBoard.ballColumn] = 0;
                        break;
                    }
                    case 3: {
                        GameBoard.ball3Dir = 1;
                        Board.cells[(GameBoard.ballRow << 3) + GameBoard.ballColumn] = 0;
                        break;
                    }
                    case 4: {
                        GameBoard.ball3Dir = 2;
                        Board.cells[(GameBoard.ballRow << 3) + GameBoard.ballColumn] = 0;
                        break;
                    }
                    case 7: {
                        GameBoard.ball3Active = false;
                        GameBoard.ball3Dying = true;
                        GameBoard.ball3Frame = 0;
                        break;
                    }
                    case 13: {
                        Board.cells[(GameBoard.ballRow << 3) + GameBoard.ballColumn] = 0;
                        break;
                    }
                    case 19: {
                        this.teleport(GameBoard.tile);
                        break;
                    }
                    case 25: {
                        GameCanvas.timeLeft += GameCanvas.timeBonus;
                        Board.cells[(GameBoard.ballRow << 3) + GameBoard.ballColumn] = 0;
                        GameBoard.bonusCollected = true;
                        GameCanvas.messageTimer = GameCanvas.messageFrames;
                        break;
                    }
                    case 26: {
                        Board.cells[(GameBoard.ballRow << 3) + GameBoard.ballColumn] = 0;
                        this.rotateHoles();
                        break;
                    }
                    default:
                        break;
                }
            }
        }
        // Ball 4's codes: it passes 15 and its exit 24, and is stopped by 9, 11, 13, 21, 22 and
        // 23. It falls into hole 8, clears 15 and teleports from 20 to 24. A 7 becomes 8 after
        // tile 26, so ball 3's hole can turn into ball 4's.
        if (GameBoard.ball4Active) {
            switch (GameBoard.ball4Dir) {
                case 0: {
                    GameBoard.ball4Y -= 2;
                    if (GameBoard.ball4Y <= 0) {
                        GameBoard.ball4Y = 0;
                        GameBoard.ball4Dir = 1;
                    }
                    GameBoard.tile = Board.cells[(GameBoard.ball4Y / 22 << 3) + GameBoard.ball4X / 22];
                    if ((GameBoard.tile >= 27 && GameBoard.tile <= 47) || GameBoard.tile == 9 || GameBoard.tile == 11 || GameBoard.tile == 13 || GameBoard.tile == 21 || GameBoard.tile == 22 || GameBoard.tile == 23) {
                        GameBoard.ball4Dir = 1;
                    }
                    if (this.collides(GameBoard.ball4X, GameBoard.ball4Y, GameBoard.ball1X, GameBoard.ball1Y, GameBoard.ball1Active)) {
                        GameBoard.ball4Dir = -1;
                    }
                    if (this.collides(GameBoard.ball4X, GameBoard.ball4Y, GameBoard.ball2X, GameBoard.ball2Y, GameBoard.ball2Active)) {
                        GameBoard.ball4Dir = -1;
                    }
                    if (this.collides(GameBoard.ball4X, GameBoard.ball4Y, GameBoard.ball3X, GameBoard.ball3Y, GameBoard.ball3Active)) {
                        GameBoard.ball4Dir = -1;
                    }
                    if (this.collides(GameBoard.ball4X, GameBoard.ball4Y, GameBoard.ball5X, GameBoard.ball5Y, GameBoard.ball5Active)) {
                        GameBoard.ball4Dir = -1;
                    }
                    if (GameBoard.ball4Dir == -1) {
                        GameBoard.ball4Dir = 1;
                        GameBoard.ball4Y += 2;
                    }
                    break;
                }
                case 1: {
                    GameBoard.ball4Y += 2;
                    if (GameBoard.ball4Y >= 154) {
                        GameBoard.ball4Y = 154;
                        GameBoard.ball4Dir = 0;
                        break;
                    }
                    GameBoard.tile = Board.cells[(GameBoard.ball4Y / 22 + 1 << 3) + GameBoard.ball4X / 22];
                    if ((GameBoard.tile >= 27 && GameBoard.tile <= 47) || GameBoard.tile == 9 || GameBoard.tile == 11 || GameBoard.tile == 13 || GameBoard.tile == 21 || GameBoard.tile == 22 || GameBoard.tile == 23) {
                        GameBoard.ball4Dir = 0;
                    }
                    if (this.collides(GameBoard.ball4X, GameBoard.ball4Y, GameBoard.ball1X, GameBoard.ball1Y, GameBoard.ball1Active)) {
                        GameBoard.ball4Dir = -1;
                    }
                    if (this.collides(GameBoard.ball4X, GameBoard.ball4Y, GameBoard.ball2X, GameBoard.ball2Y, GameBoard.ball2Active)) {
                        GameBoard.ball4Dir = -1;
                    }
                    if (this.collides(GameBoard.ball4X, GameBoard.ball4Y, GameBoard.ball3X, GameBoard.ball3Y, GameBoard.ball3Active)) {
                        GameBoard.ball4Dir = -1;
                    }
                    if (this.collides(GameBoard.ball4X, GameBoard.ball4Y, GameBoard.ball5X, GameBoard.ball5Y, GameBoard.ball5Active)) {
                        GameBoard.ball4Dir = -1;
                    }
                    if (GameBoard.ball4Dir == -1) {
                        GameBoard.ball4Dir = 0;
                        GameBoard.ball4Y -= 2;
                    }
                    break;
                }
                case 2: {
                    GameBoard.ball4X -= 2;
                    if (GameBoard.ball4X <= 0) {
                        GameBoard.ball4X = 0;
                        GameBoard.ball4Dir = 3;
                    }
                    GameBoard.tile = Board.cells[(GameBoard.ball4Y / 22 << 3) + GameBoard.ball4X / 22];
                    if ((GameBoard.tile >= 27 && GameBoard.tile <= 47) || GameBoard.tile == 9 || GameBoard.tile == 11 || GameBoard.tile == 13 || GameBoard.tile == 21 || GameBoard.tile == 22 || GameBoard.tile == 23) {
                        GameBoard.ball4Dir = 3;
                    }
                    if (this.collides(GameBoard.ball4X, GameBoard.ball4Y, GameBoard.ball1X, GameBoard.ball1Y, GameBoard.ball1Active)) {
                        GameBoard.ball4Dir = -1;
                    }
                    if (this.collides(GameBoard.ball4X, GameBoard.ball4Y, GameBoard.ball2X, GameBoard.ball2Y, GameBoard.ball2Active)) {
                        GameBoard.ball4Dir = -1;
                    }
                    if (this.collides(GameBoard.ball4X, GameBoard.ball4Y, GameBoard.ball3X, GameBoard.ball3Y, GameBoard.ball3Active)) {
                        GameBoard.ball4Dir = -1;
                    }
                    if (this.collides(GameBoard.ball4X, GameBoard.ball4Y, GameBoard.ball5X, GameBoard.ball5Y, GameBoard.ball5Active)) {
                        GameBoard.ball4Dir = -1;
                    }
                    if (GameBoard.ball4Dir == -1) {
                        GameBoard.ball4Dir = 3;
                        GameBoard.ball4X += 2;
                    }
                    break;
                }
                case 3: {
                    GameBoard.ball4X += 2;
                    if (GameBoard.ball4X >= 154) {
                        GameBoard.ball4X = 154;
                        GameBoard.ball4Dir = 2;
                        break;
                    }
                    GameBoard.tile = Board.cells[(GameBoard.ball4Y / 22 << 3) + GameBoard.ball4X / 22 + 1];
                    if ((GameBoard.tile >= 27 && GameBoard.tile <= 47) || GameBoard.tile == 9 || GameBoard.tile == 11 || GameBoard.tile == 13 || GameBoard.tile == 21 || GameBoard.tile == 22 || GameBoard.tile == 23) {
                        GameBoard.ball4Dir = 2;
                    }
                    if (this.collides(GameBoard.ball4X, GameBoard.ball4Y, GameBoard.ball1X, GameBoard.ball1Y, GameBoard.ball1Active)) {
                        GameBoard.ball4Dir = -1;
                    }
                    if (this.collides(GameBoard.ball4X, GameBoard.ball4Y, GameBoard.ball2X, GameBoard.ball2Y, GameBoard.ball2Active)) {
                        GameBoard.ball4Dir = -1;
                    }
                    if (this.collides(GameBoard.ball4X, GameBoard.ball4Y, GameBoard.ball3X, GameBoard.ball3Y, GameBoard.ball3Active)) {
                        GameBoard.ball4Dir = -1;
                    }
                    if (this.collides(GameBoard.ball4X, GameBoard.ball4Y, GameBoard.ball5X, GameBoard.ball5Y, GameBoard.ball5Active)) {
                        GameBoard.ball4Dir = -1;
                    }
                    if (GameBoard.ball4Dir == -1) {
                        GameBoard.ball4Dir = 2;
                        GameBoard.ball4X -= 2;
                    }
                    break;
                }
                default:
                    break;
            }
            GameBoard.ballColumn = GameBoard.ball4X / 22;
            GameBoard.ballRow = GameBoard.ball4Y / 22;
            if (GameBoard.ball4X == GameBoard.ballColumn * 22 && GameBoard.ball4Y == GameBoard.ballRow * 22) {
                GameBoard.tile = Board.cells[(GameBoard.ballRow << 3) + GameBoard.ballColumn];
                switch (GameBoard.tile) {
                    case 1: {
                        GameBoard.ball4Dir = 0;
                        Board.cells[(GameBoard.ballRow << 3) + GameBoard.ballColumn] = 0;
                        break;
                    }
                    case 2: {
                        GameBoard.ball4Dir = 3;
                        Board.cells[(GameBoard.ballRow << 3) + GameBoard.ballColumn] = 0;
                        break;
                    }
                    case 3: {
                        GameBoard.ball4Dir = 1;
                        Board.cells[(GameBoard.ballRow << 3) + GameBoard.ballColumn] = 0;
                        break;
                    }
                    case 4: {
                        GameBoard.ball4Dir = 2;
                        Board.cells[(GameBoard.ballRow << 3) + GameBoard.ballColumn] = 0;
                        break;
                    }
                    case 8: {
                        GameBoard.ball4Active = false;
                        GameBoard.ball4Dying = true;
                        GameBoard.ball4Frame = 0;
                        break;
                    }
                    case 15: {
                        Board.cells[(GameBoard.ballRow << 3) + GameBoard.ballColumn] = 0;
                        break;
                    }
                    case 20: {
                        this.teleport(GameBoard.tile);
                        break;
                    }
                    case 25: {
                        GameCanvas.timeLeft += GameCanvas.timeBonus;
                        Board.cells[(GameBoard.ballRow << 3) + GameBoard.ballColumn] = 0;
                        GameBoard.bonusCollected = true;
                        GameCanvas.messageTimer = GameCanvas.messageFrames;
                        break;
                    }
                    case 26: {
                        Board.cells[(GameBoard.ballRow << 3) + GameBoard.ballColumn] = 0;
                        this.rotateHoles();
                        break;
                    }
                    default:
                        break;
                }
            }
        }
        // Ball 5 moves like the others but is stopped by every one of 9, 11, 13, 15 and 21..24. It
        // has no hole, teleporter or dying state, so nothing in moveAll makes it inactive.
        if (GameBoard.ball5Active) {
            switch (GameBoard.ball5Dir) {
                case 0: {
                    GameBoard.ball5Y -= 2;
                    if (GameBoard.ball5Y <= 0) {
                        GameBoard.ball5Y = 0;
                        GameBoard.ball5Dir = 1;
                    }
                    GameBoard.tile = Board.cells[(GameBoard.ball5Y / 22 << 3) + GameBoard.ball5X / 22];
                    if ((GameBoard.tile >= 27 && GameBoard.tile <= 47) || GameBoard.tile == 9 || GameBoard.tile == 11 || GameBoard.tile == 13 || GameBoard.tile == 15 || GameBoard.tile == 21 || GameBoard.tile == 22 || GameBoard.tile == 23
                            || GameBoard.tile == 24) {
                        GameBoard.ball5Dir = 1;
                    }
                    // Because ball 5 stays active, it also blocks balls 1..4 for the whole level.
                    if (this.collides(GameBoard.ball5X, GameBoard.ball5Y, GameBoard.ball1X, GameBoard.ball1Y, GameBoard.ball1Active)) {
                        GameBoard.ball5Dir = -1;
                    }
                    if (this.collides(GameBoard.ball5X, GameBoard.ball5Y, GameBoard.ball2X, GameBoard.ball2Y, GameBoard.ball2Active)) {
                        GameBoard.ball5Dir = -1;
                    }
                    if (this.collides(GameBoard.ball5X, GameBoard.ball5Y, GameBoard.ball3X, GameBoard.ball3Y, GameBoard.ball3Active)) {
                        GameBoard.ball5Dir = -1;
                    }
                    if (this.collides(GameBoard.ball5X, GameBoard.ball5Y, GameBoard.ball4X, GameBoard.ball4Y, GameBoard.ball4Active)) {
                        GameBoard.ball5Dir = -1;
                    }
                    if (GameBoard.ball5Dir == -1) {
                        GameBoard.ball5Dir = 1;
                        GameBoard.ball5Y += 2;
                    }
                    break;
                }
                case 1: {
                    GameBoard.ball5Y += 2;
                    if (GameBoard.ball5Y >= 154) {
                        GameBoard.ball5Y = 154;
                        GameBoard.ball5Dir = 0;
                        break;
                    }
                    GameBoard.tile = Board.cells[(GameBoard.ball5Y / 22 + 1 << 3) + GameBoard.ball5X / 22];
                    if ((GameBoard.tile >= 27 && GameBoard.tile <= 47) || GameBoard.tile == 9 || GameBoard.tile == 11 || GameBoard.tile == 13 || GameBoard.tile == 15 || GameBoard.tile == 21 || GameBoard.tile == 22 || GameBoard.tile == 23
                            || GameBoard.tile == 24) {
                        GameBoard.ball5Dir = 0;
                    }
                    if (this.collides(GameBoard.ball5X, GameBoard.ball5Y, GameBoard.ball1X, GameBoard.ball1Y, GameBoard.ball1Active)) {
                        GameBoard.ball5Dir = -1;
                    }
                    if (this.collides(GameBoard.ball5X, GameBoard.ball5Y, GameBoard.ball2X, GameBoard.ball2Y, GameBoard.ball2Active)) {
                        GameBoard.ball5Dir = -1;
                    }
                    if (this.collides(GameBoard.ball5X, GameBoard.ball5Y, GameBoard.ball3X, GameBoard.ball3Y, GameBoard.ball3Active)) {
                        GameBoard.ball5Dir = -1;
                    }
                    if (this.collides(GameBoard.ball5X, GameBoard.ball5Y, GameBoard.ball4X, GameBoard.ball4Y, GameBoard.ball4Active)) {
                        GameBoard.ball5Dir = -1;
                    }
                    if (GameBoard.ball5Dir == -1) {
                        GameBoard.ball5Dir = 0;
                        GameBoard.ball5Y -= 2;
                    }
                    break;
                }
                case 2: {
                    GameBoard.ball5X -= 2;
                    if (GameBoard.ball5X <= 0) {
                        GameBoard.ball5X = 0;
                        GameBoard.ball5Dir = 3;
                    }
                    GameBoard.tile = Board.cells[(GameBoard.ball5Y / 22 << 3) + GameBoard.ball5X / 22];
                    if ((GameBoard.tile >= 27 && GameBoard.tile <= 47) || GameBoard.tile == 9 || GameBoard.tile == 11 || GameBoard.tile == 13 || GameBoard.tile == 15 || GameBoard.tile == 21 || GameBoard.tile == 22 || GameBoard.tile == 23
                            || GameBoard.tile == 24) {
                        GameBoard.ball5Dir = 3;
                    }
                    if (this.collides(GameBoard.ball5X, GameBoard.ball5Y, GameBoard.ball1X, GameBoard.ball1Y, GameBoard.ball1Active)) {
                        GameBoard.ball5Dir = -1;
                    }
                    if (this.collides(GameBoard.ball5X, GameBoard.ball5Y, GameBoard.ball2X, GameBoard.ball2Y, GameBoard.ball2Active)) {
                        GameBoard.ball5Dir = -1;
                    }
                    if (this.collides(GameBoard.ball5X, GameBoard.ball5Y, GameBoard.ball3X, GameBoard.ball3Y, GameBoard.ball3Active)) {
                        GameBoard.ball5Dir = -1;
                    }
                    if (this.collides(GameBoard.ball5X, GameBoard.ball5Y, GameBoard.ball4X, GameBoard.ball4Y, GameBoard.ball4Active)) {
                        GameBoard.ball5Dir = -1;
                    }
                    if (GameBoard.ball5Dir == -1) {
                        GameBoard.ball5Dir = 3;
                        GameBoard.ball5X += 2;
                    }
                    break;
                }
                case 3: {
                    GameBoard.ball5X += 2;
                    if (GameBoard.ball5X >= 154) {
                        GameBoard.ball5X = 154;
                        GameBoard.ball5Dir = 2;
                        break;
                    }
                    GameBoard.tile = Board.cells[(GameBoard.ball5Y / 22 << 3) + GameBoard.ball5X / 22 + 1];
                    if ((GameBoard.tile >= 27 && GameBoard.tile <= 47) || GameBoard.tile == 9 || GameBoard.tile == 11 || GameBoard.tile == 13 || GameBoard.tile == 15 || GameBoard.tile == 21 || GameBoard.tile == 22 || GameBoard.tile == 23
                            || GameBoard.tile == 24) {
                        GameBoard.ball5Dir = 2;
                    }
                    if (this.collides(GameBoard.ball5X, GameBoard.ball5Y, GameBoard.ball1X, GameBoard.ball1Y, GameBoard.ball1Active)) {
                        GameBoard.ball5Dir = -1;
                    }
                    if (this.collides(GameBoard.ball5X, GameBoard.ball5Y, GameBoard.ball2X, GameBoard.ball2Y, GameBoard.ball2Active)) {
                        GameBoard.ball5Dir = -1;
                    }
                    if (this.collides(GameBoard.ball5X, GameBoard.ball5Y, GameBoard.ball3X, GameBoard.ball3Y, GameBoard.ball3Active)) {
                        GameBoard.ball5Dir = -1;
                    }
                    if (this.collides(GameBoard.ball5X, GameBoard.ball5Y, GameBoard.ball4X, GameBoard.ball4Y, GameBoard.ball4Active)) {
                        GameBoard.ball5Dir = -1;
                    }
                    if (GameBoard.ball5Dir == -1) {
                        GameBoard.ball5Dir = 2;
                        GameBoard.ball5X -= 2;
                    }
                    break;
                }
                default:
                    break;
            }
            GameBoard.ballColumn = GameBoard.ball5X / 22;
            GameBoard.ballRow = GameBoard.ball5Y / 22;
            if (GameBoard.ball5X == GameBoard.ballColumn * 22 && GameBoard.ball5Y == GameBoard.ballRow * 22) {
                GameBoard.tile = Board.cells[(GameBoard.ballRow << 3) + GameBoard.ballColumn];
                // This ball turns each arrow it passes on to the next direction
                switch (GameBoard.tile) {
                    case 1: {
                        GameBoard.ball5Dir = 0;
                        Board.cells[(GameBoard.ballRow << 3) + GameBoard.ballColumn]++;
                        // The wrap keeps a rotated 4 from becoming 5, ball 1's hole. For example,
                        // ball 5 on a left arrow leaves going left and turns that arrow to 1, up.
                        // Unlike balls 1..4, ball 5 leaves the arrow on the board for the next
                        // ball.
                        if (Board.cells[(GameBoard.ballRow << 3) + GameBoard.ballColumn] > 4) {
                            Board.cells[(GameBoard.ballRow << 3) + GameBoard.ballColumn] = 1;
                        }
                        break;
                    }
                    case 2: {
                        GameBoard.ball5Dir = 3;
                        Board.cells[(GameBoard.ballRow << 3) + GameBoard.ballColumn]++;
                        if (Board.cells[(GameBoard.ballRow << 3) + GameBoard.ballColumn] > 4) {
                            Board.cells[(GameBoard.ballRow << 3) + GameBoard.ballColumn] = 1;
                        }
                        break;
                    }
                    case 3: {
                        GameBoard.ball5Dir = 1;
                        Board.cells[(GameBoard.ballRow << 3) + GameBoard.ballColumn]++;
                        if (Board.cells[(GameBoard.ballRow << 3) + GameBoard.ballColumn] > 4) {
                            Board.cells[(GameBoard.ballRow << 3) + GameBoard.ballColumn] = 1;
                        }
                        break;
                    }
                    case 4: {
                        GameBoard.ball5Dir = 2;
                        Board.cells[(GameBoard.ballRow << 3) + GameBoard.ballColumn]++;
                        if (Board.cells[(GameBoard.ballRow << 3) + GameBoard.ballColumn] > 4) {
                            Board.cells[(GameBoard.ballRow << 3) + GameBoard.ballColumn] = 1;
                        }
                        break;
                    }
                    // Ball 5 removes the bonus tile without adding time, setting bonusCollected or
                    // restarting the message.
                    case 25: {
                        Board.cells[(GameBoard.ballRow << 3) + GameBoard.ballColumn] = 0;
                        break;
                    }
                    case 26: {
                        Board.cells[(GameBoard.ballRow << 3) + GameBoard.ballColumn] = 0;
                        this.rotateHoles();
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }
    
    // Moves the ball that hit teleporter tile 17..20 to its matching exit tile 21..24.
    public void teleport(final int teleporter) {
        // Scans the whole board and sets the position of the ball matching the teleporter to its
        // exit cell's top-left pixel. With several exits the last in row-major order wins; with
        // none the ball stays on the teleporter. The direction is kept, and the exit does not
        // block its own ball, so the ball rolls straight off it.
        for (int row = 0; row < 8; ++row) {
            for (int column = 0; column < 8; ++column) {
                GameBoard.tile = Board.cells[row * 8 + column];
                if (teleporter == 17 && GameBoard.tile == 21) {
                    GameBoard.ball1X = column * 22;
                    GameBoard.ball1Y = row * 22;
                }
                if (teleporter == 18 && GameBoard.tile == 22) {
                    GameBoard.ball2X = column * 22;
                    GameBoard.ball2Y = row * 22;
                }
                if (teleporter == 19 && GameBoard.tile == 23) {
                    GameBoard.ball3X = column * 22;
                    GameBoard.ball3Y = row * 22;
                }
                if (teleporter == 20 && GameBoard.tile == 24) {
                    GameBoard.ball4X = column * 22;
                    GameBoard.ball4Y = row * 22;
                }
            }
        }
    }
    
    // Tiles 5..8 each take one ball; shift every one of them to the next ball.
    public void rotateHoles() {
        for (int row = 0; row < 8; ++row) {
            for (int column = 0; column < 8; ++column) {
                GameBoard.tile = Board.cells[row * 8 + column];
                switch (GameBoard.tile) {
                    case 5: {
                        GameBoard.tile = 6;
                        break;
                    }
                    case 6: {
                        GameBoard.tile = 7;
                        break;
                    }
                    case 7: {
                        GameBoard.tile = 8;
                        break;
                    }
                    case 8: {
                        GameBoard.tile = 5;
                        break;
                    }
                    default:
                        break;
                }
                // Non-hole cells are written back unchanged. Each cell is read and written once,
                // so a hole moves exactly one step per call: a board with holes 5 and 8 ends with
                // 6 and 5.
                Board.cells[row * 8 + column] = GameBoard.tile;
            }
        }
    }
    
    /**
     * Returns true when two 22-pixel squares with top-left corners (x1, y1) and (x2, y2) overlap.
     * The tests are strict, so squares that only share an edge do not collide: on one row, x1 0
     * and x2 22 give right1 22 > left2 22, which is false, while x2 20 overlaps. With active false
     * it returns false at once and leaves the scratch edges untouched.
     */
    public boolean collides(final int x1, final int y1, final int x2, final int y2, final boolean active) {
        if (active) {
            GameBoard.top1 = y1;
            GameBoard.bottom1 = y1 + 22;
            GameBoard.left1 = x1;
            GameBoard.right1 = x1 + 22;
            GameBoard.top2 = y2;
            GameBoard.bottom2 = y2 + 22;
            GameBoard.left2 = x2;
            GameBoard.right2 = x2 + 22;
            return GameBoard.top1 < GameBoard.bottom2 && GameBoard.bottom1 > GameBoard.top2 && GameBoard.right1 > GameBoard.left2 && GameBoard.left1 < GameBoard.right2;
        }
        return false;
    }
    
    /**
     * Sets the drawing values for each ball. An active ball gets the base frame for its direction,
     * the same code as its start tile (ball 1 up is 53), plus a walkFrames offset; a dying ball
     * gets base 48 plus a deathFrames offset. Balls are handled in order, and nothing is moved
     * here. The sprite shows whichever direction is set at the time of the call.
     */
    public static void animate() {
        if (GameBoard.ball1Active) {
            switch (GameBoard.ball1Dir) {
                case 0: {
                    GameBoard.ball1Sprite = 53;
                    break;
                }
                case 1: {
                    GameBoard.ball1Sprite = 56;
                    break;
                }
                case 2: {
                    GameBoard.ball1Sprite = 59;
                    break;
                }
                case 3: {
                    GameBoard.ball1Sprite = 62;
                    break;
                }
                default:
                    break;
            }
            // Walk frames advance only when animTick is above 1, which is every other call once
            // the counter settles. All balls share the tick, so they step together.
            if (GameBoard.animTick > 1) {
                ++GameBoard.ball1Frame;
            }
            // The wrap keeps the index within walkFrames. It also catches a frame left at 4..7 by
            // a death run that a level reload cut short.
            if (GameBoard.ball1Frame > 3) {
                GameBoard.ball1Frame = 0;
            }
            GameBoard.ball1Offset = GameBoard.walkFrames[GameBoard.ball1Frame];
        }
        // A dying ball shows base 48 and advances on every call, twice as fast as walking.
        // deathFrames is read after the increment, so the offset is deathFrames[0] only once the
        // death has ended.
        if (GameBoard.ball1Dying) {
            GameBoard.ball1Sprite = 48;
            ++GameBoard.ball1Frame;
            // Frame 8 ends the death: the flag clears, and with ball1Active already false,
            // drawBoard stops drawing the ball until setObjects brings it back.
            if (GameBoard.ball1Frame > 7) {
                GameBoard.ball1Frame = 0;
                GameBoard.ball1Dying = false;
            }
            GameBoard.ball1Offset = GameBoard.deathFrames[GameBoard.ball1Frame];
        }
        if (GameBoard.ball2Active) {
            switch (GameBoard.ball2Dir) {
                case 0: {
                    GameBoard.ball2Sprite = 65;
                    break;
                }
                case 1: {
                    GameBoard.ball2Sprite = 68;
                    break;
                }
                case 2: {
                    GameBoard.ball2Sprite = 71;
                    break;
                }
                case 3: {
                    GameBoard.ball2Sprite = 74;
                    break;
                }
                default:
                    break;
            }
            if (GameBoard.animTick > 1) {
                ++GameBoard.ball2Frame;
            }
            if (GameBoard.ball2Frame > 3) {
                GameBoard.ball2Frame = 0;
            }
            GameBoard.ball2Offset = GameBoard.walkFrames[GameBoard.ball2Frame];
        }
        if (GameBoard.ball2Dying) {
            GameBoard.ball2Sprite = 48;
            ++GameBoard.ball2Frame;
            if (GameBoard.ball2Frame > 7) {
                GameBoard.ball2Frame = 0;
                GameBoard.ball2Dying = false;
            }
            GameBoard.ball2Offset = GameBoard.deathFrames[GameBoard.ball2Frame];
        }
        if (GameBoard.ball3Active) {
            switch (GameBoard.ball3Dir) {
                case 0: {
                    GameBoard.ball3Sprite = 77;
                    break;
                }
                case 1: {
                    GameBoard.ball3Sprite = 80;
                    break;
                }
                case 2: {
                    GameBoard.ball3Sprite = 83;
                    break;
                }
                case 3: {
                    GameBoard.ball3Sprite = 86;
                    break;
                }
                default:
                    break;
            }
            if (GameBoard.animTick > 1) {
                ++GameBoard.ball3Frame;
            }
            if (GameBoard.ball3Frame > 3) {
                GameBoard.ball3Frame = 0;
            }
            GameBoard.ball3Offset = GameBoard.walkFrames[GameBoard.ball3Frame];
        }
        if (GameBoard.ball3Dying) {
            GameBoard.ball3Sprite = 48;
            ++GameBoard.ball3Frame;
            if (GameBoard.ball3Frame > 7) {
                GameBoard.ball3Frame = 0;
                GameBoard.ball3Dying = false;
            }
            GameBoard.ball3Offset = GameBoard.deathFrames[GameBoard.ball3Frame];
        }
        if (GameBoard.ball4Active) {
            switch (GameBoard.ball4Dir) {
                case 0: {
                    GameBoard.ball4Sprite = 89;
                    break;
                }
                case 1: {
                    GameBoard.ball4Sprite = 92;
                    break;
                }
                case 2: {
                    GameBoard.ball4Sprite = 95;
                    break;
                }
                case 3: {
                    GameBoard.ball4Sprite = 98;
                    break;
                }
                default:
                    break;
            }
            if (GameBoard.animTick > 1) {
                ++GameBoard.ball4Frame;
            }
            if (GameBoard.ball4Frame > 3) {
                GameBoard.ball4Frame = 0;
            }
            GameBoard.ball4Offset = GameBoard.walkFrames[GameBoard.ball4Frame];
        }
        if (GameBoard.ball4Dying) {
            GameBoard.ball4Sprite = 48;
            ++GameBoard.ball4Frame;
            if (GameBoard.ball4Frame > 7) {
                GameBoard.ball4Frame = 0;
                GameBoard.ball4Dying = false;
            }
            GameBoard.ball4Offset = GameBoard.deathFrames[GameBoard.ball4Frame];
        }
        // Ball 5 is handled last and has no dying branch.
        if (GameBoard.ball5Active) {
            switch (GameBoard.ball5Dir) {
                case 0: {
                    GameBoard.ball5Sprite = 101;
                    break;
                }
                case 1: {
                    GameBoard.ball5Sprite = 104;
                    break;
                }
                case 2: {
                    GameBoard.ball5Sprite = 107;
                    break;
                }
                case 3: {
                    GameBoard.ball5Sprite = 110;
                    break;
                }
                default:
                    break;
            }
            if (GameBoard.animTick > 1) {
                ++GameBoard.ball5Frame;
            }
            if (GameBoard.ball5Frame > 3) {
                GameBoard.ball5Frame = 0;
            }
            GameBoard.ball5Offset = GameBoard.walkFrames[GameBoard.ball5Frame];
        }
        // animTick starts at 0. The first call sees 0 and the second sees 1. The third sees 2, so
        // walk frames advance, and the tick is reset here and raised back to 1; from then on it
        // alternates 1 and 2.
        if (GameBoard.animTick > 1) {
            GameBoard.animTick = 0;
        }
        ++GameBoard.animTick;
    }
    
    /**
     * Paints only while gameState is 1: non-empty cells first, then each ball over them, and the
     * cursor last. A cell's value is passed directly as its sheet frame, so every tile code is
     * also a frame index on the sprite sheet.
     */
    public void drawBoard(final Graphics graphics) {
        if (GameCanvas.gameState == 1) {
            for (int row = 0; row < 8; ++row) {
                for (int column = 0; column < 8; ++column) {
                    // Cell 0 is skipped, so cleared start tiles, arrows and pickups leave those
                    // pixels untouched.
                    if (Board.cells[row * 8 + column] != 0) {
                        this.drawTile(graphics, column, row, Board.cells[row * 8 + column]);
                    }
                }
            }
            if (GameBoard.ball1Active || GameBoard.ball1Dying) {
                this.drawSprite(graphics, GameBoard.ball1X, GameBoard.ball1Y, GameBoard.ball1Sprite, GameBoard.ball1Offset);
            }
            if (GameBoard.ball2Active || GameBoard.ball2Dying) {
                this.drawSprite(graphics, GameBoard.ball2X, GameBoard.ball2Y, GameBoard.ball2Sprite, GameBoard.ball2Offset);
            }
            if (GameBoard.ball3Active || GameBoard.ball3Dying) {
                this.drawSprite(graphics, GameBoard.ball3X, GameBoard.ball3Y, GameBoard.ball3Sprite, GameBoard.ball3Offset);
            }
            if (GameBoard.ball4Active || GameBoard.ball4Dying) {
                this.drawSprite(graphics, GameBoard.ball4X, GameBoard.ball4Y, GameBoard.ball4Sprite, GameBoard.ball4Offset);
            }
            // Ball 5 has no dying flag, so only its active flag decides whether it is drawn.
            if (GameBoard.ball5Active) {
                this.drawSprite(graphics, GameBoard.ball5X, GameBoard.ball5Y, GameBoard.ball5Sprite, GameBoard.ball5Offset);
            }
            // Draws sheet frame 52 (0 + cursorFrame) at column 3, row 6 (66 and 132 over 22). It is
            // drawn last, so it sits over tiles and balls.
            this.drawSprite(graphics, GameBoard.cursorX, GameBoard.cursorY, 0, GameBoard.cursorFrame);
        }
    }
    
    // The sprite sheet is 8 cells of 22 pixels wide; frame n sits at row n / 8, column n % 8.
    public void drawSprite(final Graphics graphics, final int x, final int y, final int frame, final int offset) {
        // offset is added to the base frame. Frame 59 gives row 7 and column 3, so
        // the sheet is drawn at x - 66, y - 154 to put that cell at (x, y).
        final int sheetRow = frame + offset >> 3;
        final int sheetColumn = frame + offset - (sheetRow << 3);
        // Clipping to the 22-pixel cell at (x, y) lets the whole sheet be drawn shifted so that
        // only the wanted cell shows. The clip is left in place afterwards, so later drawing on
        // the same Graphics is limited to this cell until a new clip is set.
        graphics.setClip(x, y, 22, 22);
        // The sheet's top-left corner is placed at the given point.
        graphics.drawImage(GameBoard.sprites, x - sheetColumn * 22, y - sheetRow * 22, Graphics.TOP | Graphics.LEFT);
    }
    
    /**
     * code is the tile code, which is also the tile's frame on the
     * sprite sheet. Tile 27 is row 3, column 3.
     */
    public void drawTile(final Graphics graphics, final int column, final int row, final int code) {
        // Uses the same arithmetic as drawSprite, with the position given in cells. Column 2, row
        // 1 with code 27 clips to (44, 22) and draws the sheet at (44 - 66, 22 - 66) = (-22, -44).
        final int sheetRow = code >> 3;
        final int sheetColumn = code - (sheetRow << 3);
        graphics.setClip(column * 22, row * 22, 22, 22);
        graphics.drawImage(GameBoard.sprites, column * 22 - sheetColumn * 22, row * 22 - sheetRow * 22, Graphics.TOP | Graphics.LEFT);
    }
    
    /**
     * Moves on after a level. currentLevel goes up only when GameCanvas.restoredFromStore is true;
     * past 24 the run is marked finished, and otherwise startLevel reloads. With the flag set,
     * level 7 becomes 8 and reloads, and level 24 becomes 25 and finishes. With it clear, a later
     * level reloads unchanged, while level 1 sets gameState to 17 and stays at 1, so startLevel
     * loads nothing, since it only loads in state 1.
     */
    public static void nextLevel() {
        if (GameCanvas.currentLevel == 1) {
            if (GameCanvas.restoredFromStore) {
                // Assigning 1 keeps currentLevel at 1; the increment below still runs, so a
                // restored run on level 1 moves to 2.
                GameCanvas.currentLevel = 1;
            }
            else {
                GameCanvas.gameState = 17;
            }
        }
        // Only a run with restoredFromStore set advances here; otherwise currentLevel is left as
        // it is.
        if (GameCanvas.restoredFromStore) {
            ++GameCanvas.currentLevel;
        }
        // Past level 24 the run is marked finished, and the next startLevel() goes back to
        // GameCanvas.startLevel.
        if (GameCanvas.currentLevel > 24) {
            GameBoard.gameFinished = true;
            GameCanvas.messageTimer = GameCanvas.messageFrames;
        }
        else {
            startLevel();
            // Ball sprites are set only in animate, so calling it straight after the load gives
            // each new ball the base frame for its starting direction instead of the previous
            // level's.
            animate();
            // Raised together with a refilled message countdown. The branch for the end of level
            // 24 refills the countdown too but leaves showingTitle unchanged.
            GameBoard.showingTitle = true;
            GameCanvas.messageTimer = GameCanvas.messageFrames;
        }
    }
}
