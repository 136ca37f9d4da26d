/*
 * Drives the running game by touch. Each tap is queued on the display's event thread with
 * callSerially, so press and release run between paints, and a fixed sleep lets it finish before
 * static game state is read. The test finds a menu item's bounds by stepping the cursor, taps that
 * item twice, then taps a board cell and the menu button.
 */
import javax.microedition.lcdui.Display;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class TouchTest {

    // a tap as the device hands it on: on the event thread, between two paints
    private static void tap(GameCanvas canvas, int x, int y) throws Exception {
        Display.getDisplay(CardGame.appDescriptor).callSerially(() -> {
            canvas.pointerPressed(x, y);
            canvas.pointerReleased(x, y);
        });
        Thread.sleep(100);
    }

    @Test
    public void tapsSelectAMenuItemAndPickABoardCell() throws Exception {
        GameDriver.start();
        GameCanvas canvas = (GameCanvas) GameDriver.get("canvas");
        int[] help = null;
        // Presses DOWN up to ten times. After each press it scans the visible rows for the
        // selected one showing text 570360139 and copies its bounds. The taps below land one pixel
        // in from the top-left corner of those bounds.
        for (int i = 0; help == null && i < 10; i++) {
            GameDriver.key(GameDriver.DOWN);
            for (int k = 0; k < GameCanvas.menuItemCount; k++) {
                if ((Boolean) GameDriver.call("isSelectedText", 570360139) && CardGame.selectedItem == CardGame.topItem + k) {
                    help = GameCanvas.menuItemBounds[k].clone();
                }
            }
        }
        // Moves the cursor back off the item, so the first tap only selects it and the second
        // opens screen 19.
        GameDriver.key(GameDriver.UP);
        // with Glu-Softkey-Reverse's soft keys too
        GameDriver.set("softKeysSwapped", true);
        tap(canvas, help[0] + 1, help[1] + 1);
        assertEquals("the first tap moves the cursor", 15, CardGame.currentScreen);
        tap(canvas, help[0] + 1, help[1] + 1);
        GameDriver.waitScreen(19);
        GameDriver.set("softKeysSwapped", false);

        GameDriver.board(0, 1);
        int x = CardGame.boardLeft() + CardGame.cellX(8) + 5;
        int y = CardGame.boardTop() + CardGame.cellY(8) + 5;
        tap(canvas, x, y);
        assertEquals(8, CardGame.cursor);
        assertEquals(2, CardGame.cells[8].state);
        GameDriver.key(GameDriver.ZERO);
        tap(canvas, GameCanvas.menuButtonX - 2, GameCanvas.menuButtonY + 2);
        assertEquals("a tap closes the table", 0, CardGame.subState);
        assertEquals(28, CardGame.currentScreen);
    }
}
