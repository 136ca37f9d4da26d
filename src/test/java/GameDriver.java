import java.lang.reflect.Field;
import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;

// Starts the MIDlet headless in MicroEmulator (once per test JVM) and plays it as a player would:
// keys go through CardGame.keyEvent, the screen and state are read back from CardGame.
final class GameDriver {

    /**
     * Digits 2, 8, 4, 6, 5 and 0 as character codes; the soft keys have negative codes.
     */
    static final int UP = 50, DOWN = 56, LEFT = 52, RIGHT = 54, FIRE = 53, ZERO = 48, SELECT = -6, BACK = -7;

    private static boolean started;

    // to the main menu, sound off; extra arguments (a JAD) go to MicroEmulator
    static synchronized void start(String... args) throws Exception {
        // There is one emulator per JVM, so later calls ignore their arguments and only the first
        // caller's JAD applies.
        if (started) {
            return;
        }
        started = true;
        // Six fixed options, then the extra arguments, then the MIDlet class last: 7 + args.length
        // slots.
        final String[] all = new String[7 + args.length];
        System.arraycopy(new String[] {"--rms", "memory", "--appclassloader", "system", "-d",
                "org/microemu/device/large/device.xml"}, 0, all, 0, 6);
        System.arraycopy(args, 0, all, 6, args.length);
        all[all.length - 1] = "solitpop";
        new Thread(() -> org.microemu.app.Headless.main(all)).start();
        // This key path from screen 2 through 3 and 5 to the menu, screen 15, is what turns sound
        // off. Changed start screens break every test.
        waitScreen(2);
        key(SELECT);
        waitScreen(3);
        key(DOWN);
        key(SELECT);
        waitScreen(5);
        key(FIRE);
        waitScreen(15);
    }

    // a key pressed and released, then the frame that reads it
    static void key(int code) throws Exception {
        CardGame.keyEvent(code, true);
        CardGame.keyEvent(code, false);
        // Two frames, so the game loop has read both events before the next assertion.
        frames(2);
    }

    static void frames(int count) throws Exception {
        int frame = CardGame.frameCount + count;
        // Gives up after about 7.5 s (1500 × 5 ms) without failing; callers assert what they need.
        for (int i = 0; i < 1500 && CardGame.frameCount < frame; i++) {
            Thread.sleep(5);
        }
    }

    static void keys(int... codes) throws Exception {
        for (int code : codes) {
            key(code);
        }
    }

    static void waitScreen(int screen) throws Exception {
        // Waits at most about 15 s (1500 × 10 ms), then fails showing the screen reached.
        for (int i = 0; i < 1500 && CardGame.currentScreen != screen; i++) {
            Thread.sleep(10);
        }
        assertEquals("screen", screen, CardGame.currentScreen);
        frames(2);
    }

    // the menu item with this text id picked with up/down and selected
    static void choose(int textId) throws Exception {
        // At most itemCount steps, so a missing item fails instead of looping; this relies on DOWN
        // wrapping.
        for (int i = 0; i < CardGame.itemCount && !(Boolean) call("isSelectedText", textId); i++) {
            key(DOWN);
        }
        assertEquals(true, call("isSelectedText", textId));
        key(SELECT);
    }

    // back to the main menu, the way the game itself goes there
    static void menu() throws Exception {
        // Run under the game lock, so it reaches the menu from any screen without a key path.
        call("changeScreen", 15, 0);
        waitScreen(15);
    }

    // into a stage of a game type the way the stage path starts it, past its intro and tips
    static void board(int type, int stage) throws Exception {
        // The type must be set before playStage runs.
        CardGame.gameType = type;
        call("playStage", stage);
        waitScreen(50);
        key(SELECT);
        waitScreen(28);
        // Each SELECT dismisses one tip. This loop has no bound, so a tip that never clears hangs
        // the test.
        while (CardGame.tipId != 0) {
            key(SELECT);
        }
    }

    // the board dealt anew: every cell a six (no run anywhere), then the given (cell, card) pairs
    static void deal(int... cellCards) throws Exception {
        // The lock is held across the whole deal and markBestRun, so no frame sees a half-dealt
        // board.
        synchronized (CardGame.appDescriptor) {
            for (int i = 0; i < 30; i++) {
                Slot cell = CardGame.cells[i];
                // Card 5 + 13 × suit is the six of each suit, suits cycling with i % 4; for
                // example cell 6 gets 5 + 26 = 31. Equal ranks are never consecutive, so no run
                // can form.
                cell.card = 5 + 13 * (i % 4);
                cell.kind = -1;
                cell.state = 0;
            }
            for (int i = 0; i < cellCards.length; i += 2) {
                CardGame.cells[cellCards[i]].card = cellCards[i + 1];
            }
            set("selectedCount", 0);
            call("markBestRun");
        }
    }

    // the cells picked in order with the cursor and Fire
    static void pick(int... slots) throws Exception {
        for (int slot : slots) {
            // Rows are 6 cells wide, so move to the slot's row first, then along it; slot 7 is row
            // 1, column 1.
            while (CardGame.cursor / 6 != slot / 6) {
                key(CardGame.cursor / 6 < slot / 6 ? DOWN : UP);
            }
            while (CardGame.cursor != slot) {
                key(CardGame.cursor < slot ? RIGHT : LEFT);
            }
            key(FIRE);
        }
    }

    static String text(int textId) throws Exception {
        // getText gives a char array; it is copied into a String to compare.
        return new String((char[]) call("getText", textId));
    }

    static Object get(String name) throws Exception {
        Field field = CardGame.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    static void set(String name, Object value) throws Exception {
        Field field = CardGame.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    // a CardGame method run as the game thread runs it, under its lock
    static Object call(String name, Object... args) throws Exception {
        for (Method method : CardGame.class.getDeclaredMethods()) {
            // The first method with this name and argument count wins, so same-count overloads are
            // not told apart. Primitive arguments arrive boxed.
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                synchronized (CardGame.appDescriptor) {
                    return method.invoke(null, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }
}
