/*
 * Walks the unlock prompt through an unpaid send, two confirmed sends and a fresh GameCanvas,
 * checking the step in record 1 after each.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class UnlockTest {

    @BeforeClass
    public static void startProgram() throws Exception {
        Phone.start();
    }

    @Test
    public void unpaidSendKeepsStepZeroTwoConfirmedSendsUnlockAndANewStartPromotes() throws Exception {
        Phone.clearLevelOne();
        assertEquals(17, GameCanvas.gameState);
        // An unpaid answer drops the sender and keeps step 0 and the prompt.
        Phone.send("the unpaid answer", () -> Phone.canvas.sender == null);
        assertEquals(0, Phone.storedStep());
        assertEquals(17, GameCanvas.gameState);

        MessageSender.confirmSends(true);
        Phone.send("step 1 stored", () -> Phone.storedStepQuietly() == 1 && !GameCanvas.messageSent);
        assertEquals(17, GameCanvas.gameState);
        // The second confirmed send stores step 2 and resumes play.
        Phone.send("play to resume", () -> GameCanvas.gameState == 1);
        assertEquals(2, Phone.storedStep());
        Phone.tickUntil("level 2", () -> GameCanvas.currentLevel == 2);
        assertTrue(GameBoard.showingTitle);

        // A new canvas rereads the store, turning step 2 into 3 and opening at the menu.
        new GameCanvas(Phone.midlet);
        assertEquals(3, Phone.storedStep());
        assertEquals(0, GameCanvas.gameState);
    }
}
