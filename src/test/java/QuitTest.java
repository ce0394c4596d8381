/*
 * Unlocks, which leaves step 2 in record 1, then quits from the fourth menu entry: the step
 * becomes 3, canvas.game becomes null and the MIDlet is no longer current.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class QuitTest {

    @Test
    public void quitFromTheMenuStoresStepThreeAndDestroysTheMidlet() throws Exception {
        Phone.start();
        Phone.unlock();
        assertEquals(2, Phone.storedStep());
        Phone.choose(3);
        assertEquals(3, Phone.storedStep());
        assertNull(Phone.canvas.game);
        assertNotSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
