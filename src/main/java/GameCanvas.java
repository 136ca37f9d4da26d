/*
 * Connects the MIDP canvas to the static CardGame state: paint, key, resize and visibility
 * callbacks are forwarded to CardGame, with key codes first passed through keyMap. Pointer taps
 * become synthetic key presses by testing the tap against the rectangles held in the static bounds
 * fields, so they match whatever was drawn in the previous frame. run drives the game: update,
 * paint synchronously, sleep 20 ms, until updateFrame returns false.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// The full-screen canvas: draws CardGame's screen, passes keys on and runs the frame loop.
public final class GameCanvas extends Canvas implements Runnable {

    // pairs of key codes from Glu-Key-Trans: a device code, then the code the game reads for it
    public static int[] keyMap;
    // set when the game comes back from an interruption; a key press clears it
    public static boolean resumeNoticeShown;
    // where drawScreen put the things a pointer can touch in the last frame
    public static int menuButtonX;
    public static int menuButtonY;
    public static boolean menuButtonHeld;
    public static int menuItemCount;
    /**
     * Rows here are {x, y, width, height}, while the four-int arrays below are read by inside as
     * {left, top, right, bottom}.
     */
    public static int[][] menuItemBounds = new int[0][4];
    public static int[] menuUpBounds = new int[4];
    public static int[] menuDownBounds = new int[4];
    public static int[] scrollUpBounds = new int[4];
    public static int[] scrollDownBounds = new int[4];
    public static int[] dialogBounds = new int[4];
    public static int[] leftArrowBounds = new int[4];
    public static int[] rightArrowBounds = new int[4];
    /**
     * Only top-left corners are stored; the hit size comes from the worldIcons image or dotIcon.
     */
    public static int[][] mapNodeBounds = new int[5][2];
    public static int[][] pathNodeBounds = new int[10][2];
    /**
     * Four rectangles of four ints each, read at offset k << 2 for k 0..3.
     */
    public static int[] optionBounds = new int[16];

    GameCanvas() {
        setFullScreenMode(true);
    }

    protected void paint(Graphics g) {
        CardGame.drawScreen(g);
    }

    private static int translate(int keyCode) {
        // Scans the even slots; the first matching device code wins, and a null map or no match
        // returns the code unchanged.
        for (int i = 0; keyMap != null && i < keyMap.length; i += 2) {
            if (keyMap[i] == keyCode) {
                return keyMap[i + 1];
            }
        }
        return keyCode;
    }

    protected void keyPressed(int keyCode) {
        CardGame.keyEvent(translate(keyCode), true);
    }

    protected void keyReleased(int keyCode) {
        CardGame.keyEvent(translate(keyCode), false);
    }

    protected void sizeChanged(int w, int h) {
        CardGame.resizeBuffer(w, h);
    }

    protected void hideNotify() {
        // Both notify methods do nothing while ignoreNotify is set.
        if (!CardGame.ignoreNotify) {
            CardGame.setPaused(true);
            CardGame.halt(true);
        }
    }

    protected void showNotify() {
        if (!CardGame.ignoreNotify) {
            CardGame.resume();
        }
    }

    private static boolean inside(int[] bounds, int i, int x, int y) {
        // Right and bottom are exclusive: {10, 20, 50, 40} contains (10, 20) but not (50, 20).
        return x >= bounds[i] && y >= bounds[i + 1] && x < bounds[i + 2] && y < bounds[i + 3];
    }

    // the soft key that selects, or the one that goes back; Glu-Softkey-Reverse swaps them
    private static int softKey(boolean select) {
        // Unswapped, select maps to the left key and back to the right key; swapped, the two trade
        // places.
        return select != CardGame.softKeysSwapped ? CardGame.leftKeyCode : CardGame.rightKeyCode;
    }

    private static void press(int keyCode) {
        // A press followed by a release, so CardGame sees a whole keystroke.
        CardGame.keyEvent(keyCode, true);
        CardGame.keyEvent(keyCode, false);
    }

    protected void pointerPressed(int x, int y) {
        CardGame button = CardGame.menuButton;
        // menuButtonX is the button's right edge, so the hit area runs from menuButtonX minus its
        // width up to menuButtonX. Only screen 28 outside subState 1 arms it.
        menuButtonHeld = CardGame.currentScreen == 28 && CardGame.subState != 1 && button != null
                && x >= menuButtonX - button.getWidth() && x < menuButtonX
                && y >= menuButtonY && y < menuButtonY + button.getHeight();
    }

    // A tap acts as the key for what drawScreen put under it: menu items (a second tap selects), arrows,
    // map and path nodes, the power-ups, the menu button, a tip and the cards of the board.
    protected void pointerReleased(int x, int y) {
        int screen = CardGame.currentScreen;
        // An armed press sends back on release wherever the pointer ends up.
        if (menuButtonHeld) {
            menuButtonHeld = false;
            press(softKey(false));
            return;
        }
        for (int k = 0; k < menuItemCount; k++) {
            int[] item = menuItemBounds[k];
            if (x >= item[0] && y >= item[1] && x < item[0] + item[2] && y < item[1] + item[3]) {
                // A first tap only moves the selection; tapping the row already selected also
                // sends select. Rows are offset by topItem because only the scrolled window is
                // listed.
                if (CardGame.selectedItem == CardGame.topItem + k) {
                    press(softKey(true));
                }
                CardGame.selectedItem = CardGame.topItem + k;
                return;
            }
        }
        if (inside(menuUpBounds, 0, x, y) || inside(scrollUpBounds, 0, x, y) || screen == 37 && inside(leftArrowBounds, 0, x, y)) {
            // Codes 50, 52, 54, 56 are the MIDP number keys 2, 4, 6, 8; screen 37 uses 4 and 6.
            // The branch does not return, so the node checks below still run.
            press(screen == 37 ? 52 : 50);
        } else if (inside(menuDownBounds, 0, x, y) || inside(scrollDownBounds, 0, x, y) || screen == 37 && inside(rightArrowBounds, 0, x, y)) {
            press(screen == 37 ? 54 : 56);
        }
        // One loop serves three screens: options use k below 4, world nodes k below 5 up to the
        // reached world, path nodes up to the reached stage.
        for (int k = 0; k < 10; k++) {
            if (screen == 49 && k < 4 && inside(optionBounds, k << 2, x, y)) {
                // The index is set before key 5 is sent so CardGame acts on the tapped entry.
                CardGame.frameIndex = k;
                press(53);
            } else if ((screen == 44 || screen == 45) && k < 5 && k <= CardGame.getWorld(CardGame.gameType) && x >= mapNodeBounds[k][0]
                    && y >= mapNodeBounds[k][1] && x < mapNodeBounds[k][0] + CardGame.worldIcons[k].getWidth()
                    && y < mapNodeBounds[k][1] + CardGame.worldIcons[k].getHeight()) {
                CardGame.worldIndex = k;
                press(softKey(true));
            } else if (screen == 46 && k <= CardGame.getStage(CardGame.gameType, CardGame.worldIndex) && x >= pathNodeBounds[k][0]
                    && y >= pathNodeBounds[k][1] && x < pathNodeBounds[k][0] + CardGame.dotIcon.getWidth()
                    && y < pathNodeBounds[k][1] + CardGame.dotIcon.getHeight()) {
                CardGame.stageIndex = k;
                press(softKey(true));
            }
        }
        // On screen 28 an open tip takes taps only inside its dialog, subState 1 turns any tap
        // into key 0, and otherwise the 30 board cells are hit-tested.
        if (screen == 28 && CardGame.tipId != 0) {
            if (inside(dialogBounds, 0, x, y)) {
                press(softKey(true));
            }
        } else if (screen == 28 && CardGame.subState == 1) {
            press(48);
        } else if (screen == 28) {
            for (int k = 0; k < 30; k++) {
                int cellX = CardGame.boardLeft() + CardGame.cellX(k);
                int cellY = CardGame.boardTop() + CardGame.cellY(k);
                if (x >= cellX && y >= cellY && x < cellX + CardGame.cellWidth && y < cellY + CardGame.cellHeight) {
                    CardGame.cursor = k;
                    press(53);
                }
            }
        }
    }

    public void run() {
        while (CardGame.updateFrame()) {
            repaint();
            // serviceRepaints waits for paint, so each frame takes update plus paint plus 20 ms.
            serviceRepaints();
            CardGame.sleep(20);
        }
    }
}
