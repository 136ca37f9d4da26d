/*
 * Leaving from the main menu asks on screen 4 first; one answer returns to screen 15 with record 0
 * still unwritten, and the other saves it and ends the game thread.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class ExitTest {

    @Test
    public void exitAsksFirstThenSavesAndEndsTheMidlet() throws Exception {
        GameDriver.start();
        GameDriver.set("hintsOn", true);
        GameDriver.choose(570360141);
        GameDriver.waitScreen(4);
        GameDriver.choose(570360064);
        GameDriver.waitScreen(15);
        assertEquals(null, GameDriver.call("loadRecord", 0, 1));
        // BACK on the main menu opens the same screen 4.
        GameDriver.key(GameDriver.BACK);
        GameDriver.waitScreen(4);
        GameDriver.choose(570360065);
        assertNotNull(GameDriver.call("loadRecord", 0, 1));
        assertEquals(null, GameDriver.get("gameThread"));
    }
}
