/*
 * Starts the emulator once for the class with the demo.jad properties, and each test first returns
 * to the menu through GameDriver. One test opens the item the jad enables and backs out. The other
 * plays the trial once and checks the stored record, then forces the time limit to run out. It
 * then restarts the game to check that the saved level is read back, and that choosing play again
 * ends with the game thread gone.
 */
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

// The trial as demo.jad sets it: one play, the full game and more games at localhost.
public class TrialTest {

    @BeforeClass
    public static void start() throws Exception {
        GameDriver.start("--propertiesjad", "src/test/resources/demo.jad");
    }

    @Test
    public void theUpsellItemShowsWhenTheJadEnablesIt() throws Exception {
        GameDriver.menu();
        GameDriver.choose(570360132);
        GameDriver.waitScreen(35);
        GameDriver.choose(570360064);
        GameDriver.waitScreen(15);
    }

    @Test
    public void theTrialsPlaysRunOutAreKeptAndThenOnlyTheFullGameIsOffered() throws Exception {
        GameDriver.menu();
        GameDriver.choose(570360422);
        GameDriver.waitScreen(31);
        assertTrue(new String((char[]) GameDriver.get("bodyChars")).contains(GameDriver.text(570360428) + " 1"));
        GameDriver.key(GameDriver.SELECT);
        GameDriver.waitScreen(37);
        GameDriver.keys(GameDriver.SELECT, GameDriver.SELECT);
        GameDriver.waitScreen(50);
        // After the single play, the record read with arguments 2 and 1 holds one zero byte.
        assertArrayEquals(new byte[] {0}, (byte[]) GameDriver.call("loadRecord", 2, 1));
        GameDriver.key(GameDriver.SELECT);
        GameDriver.waitScreen(28);
        synchronized (CardGame.appDescriptor) {
            // the trial's time runs out in the stage: the purchase screen, the frames going on
            GameDriver.set("timeLimit", 1000);
            GameDriver.set("elapsedTime", 1000);
        }
        GameDriver.waitScreen(33);
        // The frame counter must grow across three frames, showing the loop keeps running on
        // screen 33.
        int frame = CardGame.frameCount;
        GameDriver.frames(3);
        assertTrue(CardGame.frameCount > frame);
        synchronized (CardGame.appDescriptor) {
            // started again: loading, then the start screen
            GameDriver.set("currentLevel", 1);
            GameDriver.set("pendingScreen", 1);
            CardGame.currentScreen = 0;
        }
        GameDriver.waitScreen(2);
        // currentLevel was set to 1 just before the restart, so 0 here shows the value is loaded
        // again at startup rather than kept in memory.
        assertEquals("read back at the start", 0, GameDriver.get("currentLevel"));
        GameDriver.key(GameDriver.SELECT);
        GameDriver.keys(GameDriver.DOWN, GameDriver.SELECT);
        GameDriver.waitScreen(5);
        GameDriver.key(GameDriver.FIRE);
        GameDriver.waitScreen(15);
        GameDriver.choose(570360422);
        GameDriver.waitScreen(34);
        GameDriver.key(GameDriver.SELECT);
        // Waits at most 100 polls of 20 ms, about two seconds, for the game thread to clear.
        for (int i = 0; i < 100 && GameDriver.get("gameThread") != null; i++) {
            Thread.sleep(20);
        }
        assertEquals("the store opened and the game ended", null, GameDriver.get("gameThread"));
    }
}
