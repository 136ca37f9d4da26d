import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// The full-screen canvas: draws CardGame's screen, passes keys on and runs the frame loop.
public final class GameCanvas extends Canvas implements Runnable {

    // pairs of key codes from Glu-Key-Trans: a device code, then the code the game reads for it
    public static int[] keyMap;
    // set when the game comes back from an interruption; a key press clears it
    public static boolean installNotice;
    // where drawScreen put the things a pointer can touch in the last frame
    public static int menuButtonX;
    public static int menuButtonY;
    public static boolean menuButtonHeld;
    public static int menuItemCount;
    public static int[][] menuItemBounds = new int[0][4];
    public static int[] menuUpBounds = new int[4];
    public static int[] menuDownBounds = new int[4];
    public static int[] scrollUpBounds = new int[4];
    public static int[] scrollDownBounds = new int[4];
    public static int[] dialogBounds = new int[4];
    public static int[] leftArrowBounds = new int[4];
    public static int[] rightArrowBounds = new int[4];
    public static int[][] mapNodeBounds = new int[5][2];
    public static int[][] pathNodeBounds = new int[10][2];
    public static int[] optionBounds = new int[16];

    GameCanvas() {
        setFullScreenMode(true);
        sizeChanged(getWidth(), getHeight());
    }

    protected void paint(Graphics g) {
        CardGame.drawScreen(g);
    }

    private static int translate(int keyCode) {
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
        if (!CardGame.autoPlay) {
            CardGame.halt(false);
        }
    }

    protected void showNotify() {
        if (!CardGame.autoPlay) {
            CardGame.start2();
        }
    }

    public void run() {
        while (CardGame.updateFrame()) {
            repaint();
            serviceRepaints();
            CardGame.sleep(20);
        }
    }
}
