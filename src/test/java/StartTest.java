/*
 * On a first run the logo state, -1, shows while record 1 already holds unlock step 0, then gives
 * way to the title menu.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

    @Test
    public void firstRunStoresStepZeroAndTheLogoGivesWayToTheMenu() throws Exception {
        Phone.start();
        assertEquals(-1, GameCanvas.gameState);
        assertEquals(0, Phone.storedStep());
        Phone.waitFor("the title menu", () -> GameCanvas.gameState == 0);
    }
}
