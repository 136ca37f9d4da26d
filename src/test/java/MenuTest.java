/*
 * Drives the main menu and the screens it opens with key events through GameDriver, then checks
 * screen numbers and CardGame fields read by reflection. Several tests plant a value such as
 * stageProgress or hintsOn first, so that a confirm or reload step shows whether it was kept,
 * cleared or read back. plain.jad takes effect only if this class is the first in the JVM to call
 * GameDriver.start.
 */
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class MenuTest {

    @BeforeClass
    public static void start() throws Exception {
        GameDriver.start("--propertiesjad", "src/test/resources/plain.jad");
    }

    /**
     * Turns the char array of one menu row into a String for comparison with GameDriver.text.
     */
    private static String item(int index) throws Exception {
        return new String(((char[][]) GameDriver.get("itemTexts"))[index]);
    }

    @Test
    public void menuCursorScrollsSelectsAndBackReturnsToTheItem() throws Exception {
        GameDriver.menu();
        assertNotEquals("drawn through plain.jad's double buffer", null, GameDriver.get("backImage"));
        for (int i = 0; i < CardGame.itemCount; i++) {
            assertNotEquals("no upsell without the JAD's", GameDriver.text(570360132), item(i));
        }
        assertEquals(0, GameDriver.get("leftKeyLabel"));
        assertEquals(1, GameDriver.get("rightKeyLabel"));
        while (CardGame.selectedItem > 0) {
            GameDriver.key(GameDriver.UP);
        }
        GameDriver.keys(GameDriver.DOWN, GameDriver.DOWN, GameDriver.DOWN);
        assertEquals(3, CardGame.selectedItem);
        // Three DOWN presses from row 0 reach row 3; topItem above 0 shows the list scrolled, and
        // topItem + visibleItemCount above 3 keeps row 3 inside the window.
        assertTrue(CardGame.topItem > 0 && CardGame.topItem + CardGame.visibleItemCount > 3);
        GameDriver.key(GameDriver.SELECT);
        GameDriver.waitScreen(19);
        GameDriver.key(GameDriver.BACK);
        GameDriver.waitScreen(15);
        // BACK from screen 19 leaves the cursor on the row that opened it.
        assertEquals(GameDriver.text(570360139), item(CardGame.selectedItem));
        GameDriver.key(GameDriver.UP);
        assertEquals(2, CardGame.selectedItem);
        // From row 2 the cursor goes to 1, then 0, then wraps to itemCount - 1.
        GameDriver.keys(GameDriver.UP, GameDriver.UP, GameDriver.UP);
        assertEquals("wraps", CardGame.itemCount - 1, CardGame.selectedItem);
    }

    @Test
    public void optionsToggleTheirLabelsAndAreReadBackAtTheNextStart() throws Exception {
        GameDriver.menu();
        GameDriver.choose(570360138);
        GameDriver.waitScreen(18);
        boolean hints = (Boolean) GameDriver.get("hintsOn");
        GameDriver.choose(hints ? 570360125 : 570360126);
        assertEquals(!hints, GameDriver.get("hintsOn"));
        // The row shows the label for the current state: 570360125 while hints are on, 570360126
        // while they are off.
        assertTrue((Boolean) GameDriver.call("isSelectedText", hints ? 570360126 : 570360125));
        GameDriver.choose(570360122);
        // 570360122 labels the row while sound is off; choosing it turns sound on and relabels the
        // row 570360121, and SELECT there turns it off.
        assertEquals(true, GameDriver.get("soundOn"));
        assertTrue((Boolean) GameDriver.call("isSelectedText", 570360121));
        GameDriver.key(GameDriver.SELECT);
        assertEquals(false, GameDriver.get("soundOn"));
        GameDriver.key(GameDriver.BACK);
        GameDriver.waitScreen(15);
        // Putting hintsOn back in memory means only loadSettings reading the stored settings can
        // flip it, which proves leaving the options saved them.
        GameDriver.set("hintsOn", hints);
        GameDriver.call("loadSettings");
        assertEquals(!hints, GameDriver.get("hintsOn"));
    }

    @Test
    public void resetInOptionsAsksFirstThenClearsTheProgress() throws Exception {
        ((byte[]) GameDriver.get("stageProgress"))[0] = 7;
        GameDriver.menu();
        GameDriver.keys(GameDriver.UP, GameDriver.UP, GameDriver.UP, GameDriver.UP);
        assertTrue((Boolean) GameDriver.call("isSelectedText", 570360138));
        GameDriver.key(GameDriver.SELECT);
        GameDriver.waitScreen(18);
        GameDriver.choose(570360145);
        GameDriver.waitScreen(30);
        // 570360064 backs out with progress still 7; only 570360065, asked a second time, clears
        // it.
        GameDriver.choose(570360064);
        GameDriver.waitScreen(18);
        assertEquals(7, ((byte[]) GameDriver.get("stageProgress"))[0]);
        GameDriver.choose(570360145);
        GameDriver.choose(570360065);
        GameDriver.waitScreen(18);
        assertEquals(0, ((byte[]) GameDriver.get("stageProgress"))[0]);
        GameDriver.key(GameDriver.BACK);
        GameDriver.waitScreen(15);
        assertTrue("Options in view", CardGame.topItem <= CardGame.selectedItem
                && CardGame.selectedItem < CardGame.topItem + CardGame.visibleItemCount);
    }

    @Test
    public void helpTopicScrollsAPageAtATimeAndBackReturnsToTheTopics() throws Exception {
        GameDriver.menu();
        GameDriver.choose(570360139);
        GameDriver.waitScreen(19);
        GameDriver.choose(570360149);
        GameDriver.waitScreen(21);
        int lines = (Integer) GameDriver.get("lineCount");
        int page = (Integer) GameDriver.get("maxLines");
        assertTrue(lines > page);
        GameDriver.key(GameDriver.DOWN);
        // DOWN advances by maxLines - 1, keeping one line of the old page on top; with maxLines 8
        // the offset goes from 0 to 7, and UP returns it to 0.
        assertEquals(page - 1, GameDriver.get("scrollOffset"));
        GameDriver.key(GameDriver.UP);
        assertEquals(0, GameDriver.get("scrollOffset"));
        GameDriver.key(GameDriver.BACK);
        GameDriver.waitScreen(19);
        // The topic list returns with the cursor on row 1, where 570360149 was picked.
        assertEquals(1, CardGame.selectedItem);
    }

    @Test
    public void aboutShowsTheNameAndTheJadVersion() throws Exception {
        GameDriver.menu();
        GameDriver.choose(570360140);
        GameDriver.waitScreen(27);
        // bodyChars is the laid-out text of the screen just opened, so the check covers what is
        // shown, not a text id.
        String about = new String((char[]) GameDriver.get("bodyChars"));
        assertTrue(about, about.contains("Solitaire Pop") && about.contains("Version 1.0.0"));
    }

    @Test
    public void newGameAsksFirstThenResetsTheProgress() throws Exception {
        ((byte[]) GameDriver.get("stageProgress"))[0] = 12;
        GameDriver.menu();
        GameDriver.choose(570360137);
        GameDriver.waitScreen(42);
        // BACK from screen 42 must keep the planted 12; SELECT there clears it and moves on to
        // screen 37.
        GameDriver.key(GameDriver.BACK);
        GameDriver.waitScreen(15);
        assertEquals(12, ((byte[]) GameDriver.get("stageProgress"))[0]);
        GameDriver.choose(570360137);
        GameDriver.key(GameDriver.SELECT);
        GameDriver.waitScreen(37);
        assertEquals(0, ((byte[]) GameDriver.get("stageProgress"))[0]);
    }

    @Test
    public void interruptionShowsTheNoticeUntilAKeyAndOpensTheGameMenu() throws Exception {
        GameDriver.board(0, 0);
        GameCanvas canvas = (GameCanvas) GameDriver.get("canvas");
        // hideNotify alone clears gameThread; showNotify then sets resumeNoticeShown and the game
        // settles on screen 29.
        canvas.hideNotify();
        assertEquals(null, GameDriver.get("gameThread"));
        canvas.showNotify();
        assertTrue(GameCanvas.resumeNoticeShown);
        GameDriver.waitScreen(29);
        // The first key only dismisses the notice; SELECT is still needed to return to the board
        // on screen 28 with a game thread running.
        GameDriver.key(GameDriver.FIRE);
        assertFalse(GameCanvas.resumeNoticeShown);
        assertEquals(29, CardGame.currentScreen);
        GameDriver.key(GameDriver.SELECT);
        GameDriver.waitScreen(28);
        assertNotEquals(null, GameDriver.get("gameThread"));
    }
}
