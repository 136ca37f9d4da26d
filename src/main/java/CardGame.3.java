import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

public final class CardGame {
    public static Thread[] threads = new Thread[3];
    public static int frameCounter;
    public static Object[] dataSlots;
    public static solitpop appDescriptor;
    private static GameCanvas canvas;

    protected static void halt(boolean abort) {
        stopMusic();
        if (!running) {
            if (abort) {
                gameThread = null;
                running = true;
                abortFlag = true;
            }
            dirtyFlag = true;
            clearCounters();
        }
    }

    protected static void start2() {
        if (running) {
            running = false;
            abortFlag = false;
            startTime = System.currentTimeMillis();
            frameDelay = 1000;
            gameThread = new Thread(canvas);
            gameThread.start();
            setPaused(false);
        }
    }

    public static void startTask(int index, Object[] data) {
        frameCounter = index;
        dataSlots = data;
        threads[index] = new Thread(appDescriptor);
        threads[index].start();
    }

    private static Player createPlayer(int id) {
        String type = null;
        Player player = null;
        // the top bits of the resource id select the media type
        switch (id & 520093696) {
            case 184549376:
                type = "audio/midi";
                break;

            case 167772160:
                type = "audio/mpeg";
                break;

            default:
                type = "audio/x-wav";
                break;
        }
        try {
            player = Manager.createPlayer(CardGame.openResource(id), type);
        } catch (Exception _ex) {
        }
        return player;
    }

    private static void playMusic(int id, boolean force) {
        if (!musicOn || id == 0)
            return;
        if (musicOn && id != 0) {
            stopMusic();
            Player player = null;
            musicPlayer = player = CardGame.createPlayer(id);
            try {
                if (force)
                    player.setLoopCount(-1);
                player.start();
            } catch (Exception _ex) {
                return;
            }
        }
    }

    public static void stopMusic() {
        Player player;
        if ((player = musicPlayer) == null) {
            return;
        }
        try {
            player.stop();
            player.deallocate();
        } catch (Exception _ex) {
        }
        player.close();
        musicPlayer = null;
    }

    private static void vibrate() {
        if (!vibrationOn) {
            return;
        } else {
            display.vibrate(1000);
            return;
        }
    }

    private static byte[] readBytes(DataInputStream stream, int count) throws IOException {
        byte[] data = new byte[count];
        stream.readFully(data);
        return data;
    }

    public static byte[] loadImageData(int id) {
        if ((id & 0x1f000000) == 100663296) {
            int index = id & 0x7fff;
            if ((id & 0xff0000) == 0) {
                return applyPalette(resourceIndex[index], resourceIndex[index + 2]);
            }
        }
        return readResourceBytes(id);
    }

    // copies the image data and writes the palette bytes over it from offset 41
    private static byte[] applyPalette(int imageId, int paletteId) {
        byte[] image = loadImageData(imageId);
        byte[] palette = readResourceBytes(paletteId);
        if (palette == null) {
            return image;
        }
        byte[] result = new byte[image.length];
        System.arraycopy(image, 0, result, 0, image.length);
        System.arraycopy(palette, 0, result, 41, palette.length);
        return result;
    }

    public static int randomRange(int min, int max) {
        return min + Math.abs(random.nextInt()) % (max - min);
    }

    public static int binarySearch(int[] array, int key, int unusedLow, int high) {
        if (high < 0) {
            high = array.length - 1;
        }
        int low = 0;
        while (low <= high) {
            int mid = low + high >> 1;
            int value;
            if ((value = array[mid]) == key) {
                return mid;
            }
            if (key < value) {
                high = mid - 1;
                continue;
            }
            if (key > value) {
                low = mid + 1;
            }
        }
        return -1;
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
            return;
        } catch (InterruptedException e) {
            return;
        }
    }

    // sorts the range low..high by the bits of each entry selected by mask
    private static void quickSort(int[] array, int low, int high, int mask) {
        int left = low;
        int right = high;
        if (high - low >= 1) {
            int pivot = array[low] & mask;
            while (right > left) {
                while ((array[left] & mask) <= pivot && left <= high && right > left) {
                    left++;
                }
                while ((array[right] & mask) > pivot && right >= low && right >= left) {
                    right--;
                }
                if (right > left) {
                    int tmp = array[left];
                    array[left] = array[right];
                    array[right] = tmp;
                }
            }
            int tmp = array[low];
            array[low] = array[right];
            array[right] = tmp;
            quickSort(array, low, right - 1, mask);
            quickSort(array, right + 1, high, mask);
        }
    }

    private static String recordStoreName(int slot) {
        return new StringBuffer().append(String.valueOf("solitpop")).append("_").append(String.valueOf(slot)).toString();
    }

    private static boolean recordExists(int slot) {
        RecordStore store = null;
        int count = 0;
        try {
            count = (store = RecordStore.openRecordStore(recordStoreName(slot), false)).getNumRecords();
        } catch (Exception e) {
        }
        closeStore(store);
        if (count != 0) {
            return true;
        }
        return false;
    }

    private static byte[] loadRecord(int slot, int reserved) {
        RecordStore store = null;
        byte[] data = null;
        try {
            data = (store = RecordStore.openRecordStore(recordStoreName(slot), false)).getRecord(1);
        } catch (Exception e) {
        }
        closeStore(store);
        return data;
    }

    private static boolean saveRecord(int slot, int reserved, byte[] data) {
        boolean saved = false;
        RecordStore store = null;
        String name = recordStoreName(slot);
        try {
            try {
                store = RecordStore.openRecordStore(name, false);
            } catch (Exception e) {
                closeStore((RecordStore) null);
                store = RecordStore.openRecordStore(name, true);
            }
            store.setRecord(1, data, 0, data.length);
            saved = true;
        } catch (InvalidRecordIDException e) {
            try {
                store.addRecord(data, 0, data.length);
                saved = true;
            } catch (Exception e2) {
            }
        } catch (Exception e) {
        }
        closeStore(store);
        return saved;
    }

    private static void closeStore(RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
                return;
            } catch (Exception e) {
                return;
            }
        }
    }

    private static void readCounters(DataInputStream stream) throws IOException {
        pendingCount = stream.readInt();
        for (int i = 0; i < 100; i++) {
            moveHistory[i] = stream.readInt();
        }
    }

    private static void writeCounters(DataOutputStream stream) throws IOException {
        stream.writeInt(pendingCount);
        for (int i = 0; i < 100; i++) {
            stream.writeInt(moveHistory[i]);
        }
    }

    private static void clearHistory() {
        for (int i = 0; i < 100; i++) {
            moveHistory[i] = 0;
        }
    }

    private static void swapTextBuffers() {
        char[] tmp = textBuffer;
        textBuffer = textBuffer2;
        textBuffer2 = tmp;
    }

    private static void ensureTextCapacity(int length) {
        char[] old = textBuffer;
        if (textBuffer == null || textBuffer.length < length + 1) {
            textBuffer = new char[length + 1];
            if (old != null) {
                System.arraycopy(old, 0, textBuffer, 0, old.length);
            }
        }
    }

    // writes the decimal digits of value into a shared, zero-terminated buffer
    private static char[] intToChars(int value) {
        int start = 0;
        if (value < 0) {
            value = -value;
            start++;
            nameBuffer[0] = '-';
        }
        int rest = value;
        int digits = 0;
        do {
            rest /= 10;
            digits++;
        } while (rest > 0);
        nameBuffer[start + digits] = '\0';
        while (digits-- > 0) {
            nameBuffer[start + digits] = (char) ('0' + value % 10);
            value /= 10;
        }
        return nameBuffer;
    }

    private static void setText(int id) {
        scrollX = 0;
        appendText(getText(id));
    }

    private static void setText(char[] text) {
        scrollX = 0;
        appendText(text);
    }

    private static void appendText(char[] text) {
        int length = textLength(text);
        ensureTextCapacity(scrollX + length);
        System.arraycopy(text, 0, textBuffer, scrollX, length);
        scrollX += length;
        textBuffer[scrollX] = '\0';
    }

    // replaces the first '\u0001' marker in the text buffer with the given text
    private static void fillPlaceholder(char[] text) {
        int length = textLength(text);
        for (int i = 0; i < scrollX; i++) {
            if (textBuffer[i] == '\u0001') {
                ensureTextCapacity(scrollX + length - 1);
                System.arraycopy(textBuffer, i + 1, textBuffer, i + length, scrollX - i);
                System.arraycopy(text, 0, textBuffer, i, length);
                scrollX += length - 1;
                return;
            }
        }
    }

    private static void fillPlaceholder(String text) {
        for (int i = 0; i < scrollX; i++) {
            if (textBuffer[i] == '\u0001') {
                ensureTextCapacity(scrollX + text.length() - 1);
                System.arraycopy(textBuffer, i + 1, textBuffer, i + text.length(), scrollX - i);
                for (int j = 0; j < text.length(); j++) {
                    textBuffer[i + j] = text.charAt(j);
                }
                scrollX += text.length() - 1;
                return;
            }
        }
    }

    public static int textLength(char[] text) {
        for (int i = 0; i < text.length; i++) {
            if (text[i] == '\0') {
                return i;
            }
        }
        return text.length;
    }

    private static void clearScreen(Graphics graphics, int color) {
        graphics.setColor(color);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
    }

    public static void keyEvent(int keyCode, boolean pressed) {
        int mapped = mapKey(keyCode);
        if (pressed) {
            boolean leftSoft = keyCode == boardX || keyCode == -boardX;
            boolean rightSoft = keyCode == boardY || keyCode == -boardY;
            if (leftSoft || rightSoft) {
                // the soft keys swap their commands when changed is set
                Command command = okCommand;
                if (leftSoft == changed) {
                    command = backCommand;
                }
                commandAction(command);
                return;
            }
            if (keyCode == backKeyCode) {
                postKey(10485760);
                return;
            }
            if (mapped != 4194304 && mapped != 2097152) {
                cursorY |= mapped;
            }
            postKey(mapped);
            return;
        }
        cursorY = 0;
    }

    private static int mapKey(int keyCode) {
        switch (keyCode) {
            case 35:
                return 1024;
            case 42:
                return 512;
            case 48:
                return 1048576;
            case 49:
                return 524288;
            case 50:
                return 262400;
            case 51:
                return 131072;
            case 52:
                return 65600;
            case 53:
                return 16810000;
            case 54:
                return 16416;
            case 55:
                return 8192;
            case 56:
                return 4224;
            case 57:
                return 2048;
            default: {
                int action = 0;
                try {
                    action = ((Canvas) canvas).getGameAction(keyCode);
                } catch (Exception e) {
                }
                switch (action) {
                    case 1:
                        return 256;
                    case 2:
                        return 64;
                    case 5:
                        return 32;
                    case 6:
                        return 128;
                    case 8:
                        return 16777232;
                    case 9:
                        return 8;
                    case 10:
                        return 4;
                    case 11:
                        return 2;
                    case 12:
                        return 1;
                    default:
                        return 0;
                }
            }
        }
    }

    private static boolean isNineDown() {
        if ((cursorY & 0x800) != 0) {
            return true;
        }
        return false;
    }

    private static boolean isPressed(int mask) {
        if ((pressedKeys & mask) != 0) {
            return true;
        }
        return false;
    }

    private static void postKey(int mask) {
        cursorX |= mask;
    }

    private static void clearCounters() {
        cursorX = 0;
        pressedKeys = 0;
        cursorY = 0;
    }

    public static void commandAction(Command command) {
        if (command != null) {
            int priority;
            if ((priority = command.getPriority()) == leftPriority) {
                postKey(20971520);
                return;
            }
            if (priority == rightPriority) {
                postKey(10485760);
            }
        }
    }

    private static void setSoftKeys(int mask) {
        if (mask == lastMask) {
            return;
        }
        lastMask = mask;
        switch (mask & 5) {
            case 1:
                String.valueOf(getText(570360067));
                lastLeftKey = 0;
                break;
            case 4:
                String.valueOf(getText(570360068));
                lastLeftKey = 2;
                break;
            default:
                lastLeftKey = -1;
                break;
        }
        switch (mask & 0x1a) {
            case 2:
                String.valueOf(getText(570360069));
                lastRightKey = 1;
                break;
            case 8:
                String.valueOf(getText(570360066));
                lastRightKey = 3;
                break;
            case 16:
                String.valueOf(getText(570360070));
                lastRightKey = 1;
                break;
            default:
                lastRightKey = -1;
                break;
        }
        lastTimer = 0;
    }

    private static int adjustItemId(int id) {
        if (levelIndex == 1 && id == 11) {
            id = 13;
        }
        return id;
    }

    private static boolean isSelectedText(int id) {
        char[] text = getText(id);
        char[] selected = stringTable[cursorColumn];
        if (text.length != selected.length) {
            return false;
        }
        for (int i = 0; i < text.length; i++) {
            if (text[i] != selected[i]) {
                return false;
            }
        }
        return true;
    }

    private static void addMenuItem(int id) {
        stringTable[exitCode++] = getText(id);
    }

    private static void resetMenu() {
        textBuffer3 = null;
        bodyChars = null;
        historyIndex = 0;
        scrollOffset = 0;
        exitCode = 0;
        cursorPos = 0;
        cursorColumn = 0;
        layoutMode = 0;
        wrapped = false;
        alignMode = -1;
    }

    private static void setMenuMode(int mode) {
        layoutMode = mode;
        exitCode = 0;
    }

    // computes the menu box, wraps its text into lines and places the item list
    private static void layoutMenu() {
        bet = 0;
        boxY = 0;
        boxW = screenWidth;
        boxH = screenHeight;
        switch (layoutMode) {
            case 2:
                bet = 39;
                boxW = 165;
                boxY = 145;
                boxH = 121;
                break;
            case 3:
            case 4:
            case 5: {
                bet += 24;
                boxY += 32;
                boxW -= 48;
                boxH -= 64;
                boolean found = false;
                for (int i = 0; i < queueCount; i++) {
                    if (queueTimes[i] == 28) {
                        found = true;
                        break;
                    }
                }
                if (found) {
                    layoutMode = 5;
                }
                break;
            }
            case 7:
                boxW = (boxW << 1) / 3;
                bet = (screenWidth - boxW) / 2;
                boxH = cardHeight2 * 3 - (cardHeight << 1);
                boxH += lineHeight - 1 - boxH % lineHeight;
                boxY = (screenHeight - boxH) / 2;
                break;
            default:
                break;
        }
        lineGap = Math.max(0, bottomSprite.getHeight() - lineHeight) + 20;
        delay = lineGap + font.height / 2;
        int top = boxY;
        int available = boxH;
        int headerHeight = 0;
        int maxWidth = 0;
        cursorPos = 0;
        lineStarts[0] = 0;
        if (bodyChars != null) {
            headerHeight = lineHeight + delay;
            top += headerHeight;
            available -= headerHeight;
        }
        contentY = top;
        if (textBuffer3 != null) {
            int wrapWidth = boxW;
            if (exitCode == 0) {
                wrapWidth -= 8;
            }
            int lineWidth = 0;
            int lineStart = 0;
            int lastSpace = 0;
            int widthAtSpace = 0;
            int spaceWidth = font.charWidth(' ');
            int length = textBuffer3.length;
            for (int pos = 0; pos < textBuffer3.length; pos++) {
                char ch;
                switch (ch = textBuffer3[pos]) {
                    case '\0':
                        length = pos;
                        pos = textBuffer3.length - 1;
                        break;
                    case '\n':
                        lastSpace = pos;
                        lineWidth = 0;
                        widthAtSpace = 0;
                        lineStarts[++cursorPos] = pos + 1;
                        lineStart = pos + 1;
                        break;
                    case ' ':
                        if (lineWidth == 0) {
                            lineStart = pos;
                        } else {
                            lineWidth += spaceWidth;
                        }
                        lastSpace = pos;
                        widthAtSpace = lineWidth;
                        break;
                    default: {
                        int width = font.charWidth(ch);
                        lineWidth += width;
                        maxWidth = Math.max(lineWidth, maxWidth);
                        if (lineWidth > wrapWidth) {
                            if (lastSpace > lineStart) {
                                lineWidth -= widthAtSpace;
                                widthAtSpace = 0;
                                lineStart = lineStarts[++cursorPos] = lastSpace + 1;
                                break;
                            }
                            lineStarts[++cursorPos] = pos;
                            lineStart = pos;
                            lineWidth = width;
                        }
                        break;
                    }
                }
            }
            if (lineWidth > 0) {
                lineStarts[++cursorPos] = length;
            }
            maxLines = available / lineHeight;
        }
        if (exitCode > 0) {
            int textHeight = 0;
            if (cursorPos > 0) {
                textHeight = cursorPos * lineHeight + delay;
                available -= textHeight;
            }
            if ((available + lineGap) / (lineHeight + lineGap) >= exitCode) {
                int listHeight = (dragRow = exitCode) * (lineHeight + lineGap) - lineGap;
                boxY += (available - listHeight) / 2;
                boxH -= available - listHeight;
                cursorY2 = (contentY = boxY + headerHeight) + textHeight;
                if (layoutMode == 2) {
                    cursorY2 = screenHeight / 2;
                }
            } else {
                dragRow = (available + lineGap - (footerScreen.getHeight() + 20 << 1)) / (lineHeight + lineGap);
                cursorY2 = contentY + textHeight + footerScreen.getHeight() + 20;
                if (layoutMode != 3 && layoutMode != 5) {
                    cursorY2 = screenHeight / 2 + footerScreen.getHeight() + 10;
                }
            }
            if (cursorColumn >= dragRow) {
                historyIndex = Math.min(cursorColumn, exitCode - dragRow);
            }
        } else if (cursorPos < maxLines) {
            int spare = available - cursorPos * lineHeight;
            boxH -= spare;
            int half = spare / 2;
            boxY += half;
            contentY += half;
        }
        if (layoutMode == 6) {
            boxW = maxWidth;
        }
        if (alignMode != -1) {
            if (alignMode != 0 && alignMode != 2) {
                bet = screenWidth - cardWidth - maxWidth;
            } else {
                bet = cardWidth;
            }
            if (alignMode == 0 || alignMode == 1) {
                contentY = boxY = cardHeight;
                return;
            }
            int bottom = bottomBar2.getHeight() + bottomMargin;
            if (currentAction != 0) {
                bottom = 0;
            }
            contentY = boxY = screenHeight - bottom - boxH - cardHeight;
        }
    }

    private static void resetDeck() {
        for (int i = 0; i < 52; i++) {
            cardFlags[i] |= 1;
        }
        for (int i = 0; i < 4; i++) {
            foundationSizes[i] = 13;
            if (levelIndex == 1) {
                foundationSizes[i]--;
                cardFlags[i * 13] = 0;
            }
        }
    }

    private static boolean firstRun = true;
    private static boolean running = true;
    public static Display display;
    public static int screenHeight;
    public static int screenWidth;
    private static Image backImage = null;
    private static String launchTarget = null;
    private static long startTime;
    private static long frameDelay;
    public static int frameCount = 0;
    private static Thread gameThread;
    private static Thread musicThread;
    private static boolean paused;
    private static boolean demoEnabled;
    private static boolean debugMode = false;
    public static int keyState = 0;
    public static boolean cheatEnabled;
    private static boolean active = false;
    private static boolean done = false;
    private static boolean animating;
    private static boolean musicOn = true;
    private static boolean vibrationOn = true;
    private static Player musicPlayer = null;
    private static Random random = new Random(System.currentTimeMillis());
    private static int[] moveHistory = new int[100];
    private static int pendingCount = 0;
    private static char[] nameBuffer = new char[12];
    private static char[] textBuffer;
    private static char[] textBuffer2;
    private static int scrollX;
    private static int pressedKeys;
    private static int cursorX;
    private static int cursorY;
    private static int lastMask = -1;
    public static int boardX;
    public static int boardY;
    private static int backKeyCode;
    private static boolean changed;
    private static Command okCommand;
    private static Command backCommand;
    private static int lastLeftKey = -1;
    private static int lastRightKey = -1;
    private static int leftPriority;
    private static int rightPriority;
    private static int lastTimer;
    private static boolean dirty;
    private static int layoutMode;
    private static int alignMode;
    private static int bet;
    private static int boxY;
    private static int boxW;
    private static int boxH;
    private static int contentY;
    private static int cursorY2;
    private static int lineGap;
    private static int delay;
    public static int exitCode;
    private static boolean wrapped;
    public static int historyIndex;
    private static int scrollOffset;
    public static int cursorColumn;
    private static char[] bodyChars;
    private static char[] textBuffer3;
    private static int cursorPos;
    public static int dragRow;
    private static int maxLines;
    private static int lineStarts[] = new int[200];
    private static char[][] stringTable = new char[20][];
    private static boolean dirtyFlag;
    public static int levelIndex;
    private static int[] cardFlags = new int[52];
    private static int[] foundationSizes = new int[4];
    public static int currentAction;
    private static BitmapFont font;
    private static int lineHeight;
    private static CardGame bottomSprite;
    private static CardGame footerScreen;
    private static int cardWidth;
    private static int cardHeight;
    private static CardGame bottomBar2;
    private static int bottomMargin;
    public static int cardHeight2;
    private static boolean abortFlag;
    private static int resourceIndex[];
    private static int queueTimes[];
    private static int queueCount;
}
