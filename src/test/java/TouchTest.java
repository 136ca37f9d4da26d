import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class TouchTest {

    @Test
    public void tapsSelectAMenuItemAndPickABoardCell() throws Exception {
        GameDriver.start();
        GameCanvas canvas = (GameCanvas) GameDriver.get("canvas");
        int[] help = null;
        for (int i = 0; help == null && i < 10; i++) {
            GameDriver.key(GameDriver.DOWN);
            for (int k = 0; k < GameCanvas.menuItemCount; k++) {
                if ((Boolean) GameDriver.call("isSelectedText", 570360139) && CardGame.cursorColumn == CardGame.historyIndex + k) {
                    help = GameCanvas.menuItemBounds[k].clone();
                }
            }
        }
        GameDriver.key(GameDriver.UP);
        canvas.pointerPressed(help[0] + 1, help[1] + 1);
        canvas.pointerReleased(help[0] + 1, help[1] + 1);
        Thread.sleep(100);
        assertEquals("the first tap moves the cursor", 15, CardGame.cacheHits);
        canvas.pointerReleased(help[0] + 1, help[1] + 1);
        GameDriver.waitScreen(19);

        GameDriver.board(0, 1);
        int x = CardGame.boardLeft() + CardGame.cellX(8) + 5;
        int y = CardGame.boardTop() + CardGame.cellY(8) + 5;
        canvas.pointerPressed(x, y);
        canvas.pointerReleased(x, y);
        Thread.sleep(100);
        assertEquals(8, CardGame.cursor);
        assertEquals(2, CardGame.cells[8].state);
    }
}
