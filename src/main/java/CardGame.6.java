import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class CardGame {
    private int frameWidth;
    private int frameHeight;
    private static GameCanvas canvas;
    private static int idleLimit = 0;
    private static boolean firstRun = true;
    public static Display display;
    public static int screenHeight;
    private static Thread gameThread;
    private static boolean trialPlayCounted;
    private static int trialPlayLimit;
    private static int trialPlaysLeft;
    private static int trialTimeLimit;
    private static int trialTimeUsed;
    private static int trialValue;
    private static boolean trialMode;
    private static String purchaseState = "0";
    private static String purchaseInfo;
    private static boolean purchaseEnabled = false;
    public static boolean showBuildInfo;
    private static boolean vibrationUnavailable = false;
    private static boolean soundUnavailable = false;
    private static String appVersion;
    private static boolean extraOptionOn;
    private static boolean soundOn = true;
    private static boolean vibrationOn = true;
    private static char[] textBuffer;
    private static boolean swapChoices;
    private static Command backCommand;
    private static CardGame[] sprites;
    private static boolean dirty;
    private static int[] levelScores = new int[30];
    private static int[] cardDeck = new int[52];
    private static int layoutMode;
    public static int menuItemCount;
    private static boolean resultShown;
    public static int menuSelection;
    private static int textScroll;
    public static int focusIndex;
    private static char[] titleText;
    private static char[] bodyText;
    public static int visibleItemCount;
    private static char[][] menuItems = new char[20][];
    private static boolean loaded = false;
    private static boolean selectionActive;
    private static boolean needsRedraw;
    private static boolean needsFullRedraw;
    public static int worldIndex;
    public static int stageIndex;
    public static int dealState;
    public static int gameType;
    private static int resultScore;
    private static int resultMoves;
    private static int resultCards;
    private static int resultTime;
    public static Slot[] cells;
    private static boolean aiEnabled;
    public static int resumeMode;
    private static boolean enteringGame;
    private static int[] medalTextIds;
    private static BitmapFont font;
    private static CardGame[] labelFrame;
    private static boolean localisationTest;
    private static int preloadIndex;
    private static boolean preloadPaused;
    private static int indexFileId;
    private static int indexHeaderSize;
    private static int[] blockIds;
    private static int[] blockOffsets;
    private static DataInputStream dataInput;
    private static Hashtable textCache;
    private static String[] languageNames;
    private static boolean trialPlayPending;
    public static int currentScreen;
    private static int pendingScreen;
    private static int pendingFocus;
    private static int loadStep;
    private static int loadProgress;
    private static int[] historyScreens;
    private static int[] historyFocus;
    private static int[] historySelection;
    private static int historyDepth;
    public static int screenTimer;
    private static int screenDelay;
    private static byte[] medals;
    private static byte[] progress;
    private static int[] stageScores;
    private static int progressCounter;

    // Reads the block index of a resource file: ids (consecutive or listed) and their offsets.
    private static void loadIndex(int fileId) {
        try {
            if (dataInput != null) {
                dataInput.close();
            }
            int header;
            int consecutiveIds = ((header = (dataInput = openStream(indexFileId = fileId & 0x7fff)).readUnsignedShort()) & 0x8000) != 0 ? 1 : 0;
            int wideOffsets = (header & 0x4000) != 0 ? 1 : 0;
            int count;
            blockIds = new int[count = dataInput.readUnsignedShort()];
            blockOffsets = new int[count + 1];
            indexHeaderSize = 4 + (count << 1) + 4;
            if (wideOffsets != 0) {
                indexHeaderSize += count << 1;
            }
            int firstId = 0;
            if (consecutiveIds != 0) {
                firstId = dataInput.readUnsignedShort();
                indexHeaderSize += 2;
            }
            for (int index = 0; index < count; index++) {
                if (consecutiveIds != 0) {
                    blockIds[index] = firstId + index;
                } else {
                    blockIds[index] = dataInput.readUnsignedShort();
                    indexHeaderSize += 2;
                }
                blockIds[index] |= indexFileId << 16 | 0x20000000;
                blockOffsets[index] = wideOffsets != 0 ? dataInput.readInt() : dataInput.readUnsignedShort();
            }
            blockOffsets[count] = dataInput.readInt();
            return;
        } catch (IOException e) {
            return;
        }
    }

    private static char[] getText(int textId) {
        // In localisation test mode text ids are shown instead of the texts.
        if (localisationTest && (textId & 0x20000000) != 0 && (textId >> 16 & 0xff) == 255) {
            return String.valueOf(textId).toCharArray();
        }
        if (textId != 0 && textId != 32767) {
            try {
                Integer key = new Integer(textId);
                Object cached;
                if ((cached = textCache.get(key)) instanceof char[]) {
                    return (char[]) cached;
                }
                char[] chars = new String(loadBytes(textId), "UTF-8").toCharArray();
                textCache.put(key, chars);
                return chars;
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    private static int[] expandIds(int id) {
        if ((id & 0x1f000000) == 83886080) {
            try {
                DataInputStream stream;
                int[] ids = new int[(stream = openStream(id)).readUnsignedShort()];
                for (int index = 0; index < ids.length; index++) {
                    ids[index] = stream.readInt();
                }
                return ids;
            } catch (IOException e) {}
        }
        if ((id & 0x1f000000) == 134217728) {
            loadIndex(id);
            return blockIds;
        }
        return new int[]{id};
    }

    private static void preload(int[] ids) {
        sortByMask(ids, 0, ids.length - 1, 16744447);
        preloadIndex = 0;
        while (preloadIndex < ids.length) {
            while (preloadPaused) {
                long delay = 100L;
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {}
            }
            loadBytes(ids[preloadIndex]);
            preloadIndex++;
        }
    }

    public static void showLanguageScreen() {
        changeScreen(2, 0);
    }

    private static void changeScreen(int screen, int focus) {
        if (isScreenReady(screen)) {
            enterScreen(screen, focus);
            return;
        }
        // Resources still missing: remember the target and load first.
        setCommandFlags(0);
        loadStep = 0;
        loadProgress = 0;
        currentScreen = 0;
        pendingScreen = screen;
        pendingFocus = focus;
    }

    private static void enterScreen(int screen, int focus) {
        screenTimer = 0;
        screenDelay = 0;
        clearScreen();
        focusIndex = focus;
        int commandFlags = 0;
        switch (screen) {
            case 2:
                setLanguage("en");
                setScreenStyle(1);
                for (int index = 0; index < languageNames.length; index++) {
                    char[] chars = languageNames[index].toCharArray();
                    menuItems[menuItemCount++] = chars;
                }
                commandFlags = 1;
                break;
            case 3:
                setScreenStyle(1);
                bodyText = getText(570360071);
                addMenuItem(570360065);
                addMenuItem(570360064);
                commandFlags = 1;
                break;
            case 4:
                setScreenStyle(3);
                bodyText = getText(570360153);
                addMenuItem(570360065);
                addMenuItem(570360064);
                commandFlags = 3;
                break;
            case 5:
                playMusic(722141754, false);
                break;
            case 15:
                System.out.println(purchaseInfo);
                stopMusic();
                playMusic(722141764, false);
                setScreenStyle(2);
                if (trialMode) {
                    trialPlayPending = true;
                    addMenuItem(570360423);
                }
                if (progress[0] > 0 && !trialMode) {
                    addMenuItem(570360136);
                    addMenuItem(570360137);
                } else if (trialMode) {
                    addMenuItem(570360422);
                } else {
                    addMenuItem(570360135);
                }
                if (purchaseState.equals("2") && purchaseEnabled && purchaseInfo != null) {
                    addMenuItem(570360132);
                }
                addMenuItem(570360235);
                if (!soundUnavailable) {
                    if (currentScreen == 18) {
                        focusIndex = menuItemCount;
                    }
                    addMenuItem(570360138);
                }
                addMenuItem(570360139);
                addMenuItem(570360140);
                addMenuItem(570360141);
                commandFlags = 17;
                historyDepth = 0;
                break;
            case 18:
            case 38:
                buildOptionsMenu(screen);
                commandFlags = 3;
                break;
            case 19:
            case 39:
                setScreenStyle(3);
                titleText = getText(570360139);
                addMenuItem(570360148);
                addMenuItem(570360149);
                addMenuItem(570360150);
                addMenuItem(570360151);
                addMenuItem(570360152);
                addMenuItem(570360236);
                addMenuItem(570360235);
                commandFlags = 3;
                break;
            case 20:
                setScreenStyle(3);
                titleText = getText(570360148);
                loadText(570360156);
                replaceMarker(getText(swapChoices ? 570360157 : 570360158));
                replaceMarker(getText(swapChoices ? 570360158 : 570360157));
                bodyText = textBuffer;
                commandFlags = 2;
                break;
            case 21:
                setScreenStyle(3);
                titleText = getText(570360149);
                bodyText = getText(570360159);
                commandFlags = 2;
                break;
            case 22:
                setScreenStyle(3);
                titleText = getText(570360150);
                bodyText = getText(570360160);
                commandFlags = 2;
                break;
            case 23:
                setScreenStyle(3);
                titleText = getText(570360151);
                bodyText = getText(570360161);
                commandFlags = 2;
                break;
            case 24:
                setScreenStyle(3);
                titleText = getText(570360152);
                bodyText = getText(570360162);
                commandFlags = 2;
                break;
            case 25:
                setScreenStyle(3);
                titleText = getText(570360236);
                bodyText = getText(570360238);
                commandFlags = 2;
                break;
            case 26:
                setScreenStyle(3);
                titleText = getText(570360235);
                bodyText = getText(570360237);
                commandFlags = 2;
                break;
            case 27:
                {
                    setScreenStyle(3);
                    titleText = getText(570360140);
                    String text = new String(getText(570360119));
                    if (showBuildInfo) {
                        text = text.concat(new StringBuffer().append("\n\n")
                                .append(new String("$Name: SOLITPOP_20100629-0809_J $")).toString())
                                .concat(new StringBuffer().append("\n\n").append(new String(getText(570360120))).toString());
                    }
                    setText(text.toCharArray());
                    replaceMarkerText("Solitaire Pop");
                    replaceMarkerText(appVersion);
                    bodyText = textBuffer;
                    commandFlags = 2;
                    break;
                }
            case 28:
                if (trialMode && trialPlayPending) {
                    trialPlayPending = false;
                    if (trialPlayLimit > 0 && !trialPlayCounted) {
                        trialPlaysLeft--;
                        saveRecord(2, 1, new byte[]{(byte) trialPlaysLeft});
                        trialPlayCounted = true;
                    }
                }
                setupGame();
                commandFlags = 8;
                break;
            case 29:
                setScreenStyle(3);
                addMenuItem(570360146);
                addMenuItem(570360147);
                addMenuItem(570360230);
                if (!soundUnavailable) {
                    addMenuItem(570360138);
                }
                addMenuItem(570360139);
                addMenuItem(570360144);
                commandFlags = 3;
                break;
            case 30:
                setScreenStyle(3);
                bodyText = getText(570360127);
                addMenuItem(570360065);
                addMenuItem(570360064);
                commandFlags = 3;
                break;
            case 31:
                {
                    setScreenStyle(3);
                    String text = new String(getText(570360424));
                    if (trialPlayLimit > 0) {
                        text = text.concat(new StringBuffer().append("\n").append(new String(getText(570360428))).toString())
                                .concat(new StringBuffer().append(" ").append(trialPlaysLeft).toString());
                    }
                    if (trialTimeLimit > 0) {
                        text = text.concat(new StringBuffer().append("\n").append(new String(getText(570360430))).toString())
                                .concat(new StringBuffer().append(" ").append((trialTimeLimit - trialTimeUsed) / 1000).toString())
                                .concat(new StringBuffer().append(" ").append(new String(getText(570360431))).toString());
                    }
                    if (trialValue > 0) {
                        text = text.concat(new StringBuffer().append("\n").append(new String(getText(570360429))).toString())
                                .concat(new StringBuffer().append(" ").append(trialValue).toString());
                    }
                    setText(text.toCharArray());
                    bodyText = textBuffer;
                    commandFlags = 3;
                    break;
                }
            case 32:
                setScreenStyle(3);
                if (purchaseState.equals("2")) {
                    String text = new String(getText(570360426));
                    Object unusedRef = null;
                    setText(text.toCharArray());
                    bodyText = textBuffer;
                    addMenuItem(570360065);
                    addMenuItem(570360064);
                    commandFlags = 1;
                }
                break;
            case 33:
                {
                    setScreenStyle(3);
                    String text = new String(getText(570360425));
                    Object unusedRef = null;
                    setText(text.toCharArray());
                    bodyText = textBuffer;
                    commandFlags = 3;
                    break;
                }
            case 34:
                {
                    int selectFlag = 0;
                    setScreenStyle(3);
                    if (purchaseState.equals("2")) {
                        String text = new String(getText(570360425));
                        Object unusedRef = null;
                        setText(text.toCharArray());
                        selectFlag = 1;
                    }
                    bodyText = textBuffer;
                    historyDepth = 0;
                    commandFlags = selectFlag | 2;
                    break;
                }
            case 35:
                setScreenStyle(3);
                if (purchaseState.equals("2")) {
                    bodyText = getText(570360134);
                    addMenuItem(570360065);
                    addMenuItem(570360064);
                    commandFlags = 3;
                    break;
                }
                bodyText = getText(570360133);
                commandFlags = 2;
                break;
            case 37:
                screenDelay = 1000;
                commandFlags = 6;
                break;
            case 40:
                setScreenStyle(3);
                bodyText = getText(570360164);
                addMenuItem(570360065);
                addMenuItem(570360064);
                commandFlags = 3;
                break;
            case 41:
                setScreenStyle(3);
                bodyText = getText(570360165);
                commandFlags = 1;
                break;
            case 42:
                setScreenStyle(3);
                titleText = getText(570360137);
                bodyText = getText(570360163);
                commandFlags = 3;
                break;
            case 43:
                worldIndex = getProgress(gameType) / 10;
                stageIndex = getProgress(gameType) % 10;
                setScreenStyle(3);
                loadText(570360171);
                replaceMarker(getText(570360178 + stageIndex));
                replaceMarker(getText(570360173 + worldIndex));
                replaceMarker(intToChars(getTotalScore(gameType)));
                bodyText = textBuffer;
                addMenuItem(570360142);
                addMenuItem(570360143);
                addMenuItem(570360144);
                commandFlags = 3;
                break;
            case 44:
                worldIndex = getProgress(gameType) / 10;
                stageIndex = 0;
                playWorldMusic(true);
                break;
            case 45:
                worldIndex = getProgress(gameType) / 10;
                screenDelay = 4000;
                playWorldMusic(true);
                commandFlags = 3;
                break;
            case 46:
                {
                    int stage = getStage(gameType, worldIndex);
                    int unusedIndex = 0;
                    stageIndex = stage;
                    commandFlags = 3;
                    if (currentScreen != 45) {
                        playWorldMusic(true);
                    }
                    break;
                }
            case 47:
                setScreenStyle(3);
                bodyText = getText(570360154);
                addMenuItem(570360065);
                addMenuItem(570360064);
                commandFlags = 3;
                break;
            case 48:
                setScreenStyle(3);
                bodyText = getText(570360231);
                addMenuItem(570360065);
                addMenuItem(570360064);
                commandFlags = 3;
                break;
            case 49:
                commandFlags = 2;
                break;
            case 50:
                {
                    int level = worldIndex * 10 + stageIndex;
                    if (gameType == 1 || trialMode) {
                        if (level == 0) {
                            level--;
                        } else if (level == 49) {
                            level++;
                        }
                    }
                    int unusedIndex = 0;
                    int textId;
                    if ((textId = level + 570360245) != 0) {
                        setScreenStyle(4);
                        bodyText = getText(textId);
                        commandFlags = 1;
                    }
                    break;
                }
            case 51:
                {
                    loadText(570360239);
                    replaceMarker(intToChars(getBaseScore()));
                    replaceMarker(intToChars(resultMoves));
                    replaceMarker(intToChars(resultCards));
                    replaceMarker(intToChars(resultScore));
                    replaceMarker(intToChars(resultTime));
                    replaceMarker(intToChars(getTotalScore(gameType)));
                    int earned;
                    if ((earned = getMedals(gameType, worldIndex)) == 0) {
                        appendLine(getText(570360243));
                    } else {
                        for (int medal = 0; medal < 3; medal++) {
                            if ((earned & 1 << medal) != 0) {
                                appendLine(getText(medalTextIds[medal]));
                            }
                        }
                    }
                    setScreenStyle(4);
                    titleText = getText(570360172);
                    bodyText = textBuffer;
                    resultShown = true;
                    commandFlags = 1;
                    break;
                }
            case 52:
                setScreenStyle(3);
                bodyText = getText(570360155);
                addMenuItem(570360064);
                addMenuItem(570360065);
                commandFlags = 3;
                break;
            default:
                break;
        }
        if (layoutMode != 0) {
            resetLayout();
        }
        setCommandFlags(commandFlags);
        layoutScreen();
        currentScreen = screen;
        if (screen == 28) {
            if (resumeMode == 0) {
                if (dealState == 0) {
                    dealNewGame();
                }
            } else {
                restoreGame();
            }
            selectionActive = false;
            needsRedraw = true;
            needsFullRedraw = true;
        }
    }

    private static void pushScreen(int screen) {
        historyScreens[historyDepth] = currentScreen;
        historyFocus[historyDepth] = focusIndex;
        historySelection[historyDepth] = menuItemCount > 0 ? menuSelection : textScroll;
        historyDepth++;
        changeScreen(screen, 0);
    }

    private static void popScreen() {
        if (historyDepth > 0) {
            historyDepth--;
            changeScreen(historyScreens[historyDepth], historyFocus[historyDepth]);
            if (menuItemCount > 0) {
                menuSelection = Math.min(historySelection[historyDepth], menuItemCount - visibleItemCount);
                return;
            }
            textScroll = historySelection[historyDepth];
            return;
        }
        currentScreen = 36;
    }

    private static void buildOptionsMenu(int screen) {
        setScreenStyle(3);
        titleText = getText(570360138);
        addMenuItem(soundOn ? 570360121 : 570360122);
        if (!vibrationUnavailable) {
            addMenuItem(vibrationOn ? 570360123 : 570360124);
        }
        addMenuItem(extraOptionOn ? 570360125 : 570360126);
        if (screen != 38) {
            addMenuItem(570360145);
        }
    }

    // Draws a text centred on centerX inside a frame of left cap, tiled middle and right cap.
    private static void drawLabel(Graphics graphics, int centerX, int y, int textId) {
        char[] chars = getText(textId);
        int capWidth = labelFrame[0].getWidth();
        int textWidth = font.charsWidth(chars);
        int left;
        int right = (left = centerX - textWidth / 2) + textWidth;
        labelFrame[0].draw(graphics, left - capWidth, y);
        for (int x = left; x < right; x += capWidth) {
            labelFrame[1].draw(graphics, x, y);
        }
        labelFrame[2].draw(graphics, right, y);
        font.drawChars(graphics, chars, left, y + (labelFrame[0].getHeight() - font.lineHeight) / 2, 0);
    }

    // Draws every second pixel of the line; progress runs up to 3000 for the full length.
    private static void drawDottedLine(Graphics graphics, int x1, int y1, int x2, int y2, int progress) {
        if (Math.abs(x2 - x1) > Math.abs(y2 - y1)) {
            int step = x1 < x2 ? 1 : -1;
            int endX = x2;
            if (progress < 3000) {
                endX = x1 + (x2 - x1) * progress / 3000;
            }
            for (int x = x1; x != endX; x += step) {
                if (x % 2 == 0) {
                    graphics.fillRect(x, y1 + (x - x1) * (y2 - y1) / (x2 - x1), 1, 1);
                }
            }
            return;
        }
        int step = y1 < y2 ? 1 : -1;
        int endY = y2;
        if (progress < 3000) {
            endY = y1 + (y2 - y1) * progress / 3000;
        }
        for (int y = y1; y != endY; y += step) {
            if (y % 2 == 0) {
                graphics.fillRect(x1 + (y - y1) * (x2 - x1) / (y2 - y1), y, 1, 1);
            }
        }
    }

    private static void enterGame() {
        enteringGame = true;
        changeScreen(28, 0);
    }

    private static void continueStartup() {
        if (soundUnavailable) {
            soundOn = false;
            changeScreen(5, 0);
            return;
        }
        changeScreen(3, 0);
    }

    private static boolean isScreenReady(int screen) {
        switch (screen) {
            case 15:
            case 34:
            case 45:
            case 46:
                return isGroupLoaded(12);
            case 28:
                return isGroupLoaded(56);
            default:
                return true;
        }
    }

    public static void playWorldMusic(boolean force) {
        if (force || currentScreen == 44 || currentScreen == 45 || currentScreen == 46) {
            switch (worldIndex) {
                case 0:
                    playMusic(722141760, true);
                    return;
                case 1:
                    playMusic(722141770, true);
                    return;
                case 2:
                    playMusic(722141767, true);
                    return;
                case 3:
                    playMusic(722141773, true);
                    break;
                case 4:
                    playMusic(722141755, true);
                    return;
                default:
                    break;
            }
        }
    }

    private static void resetProgress() {
        for (int index = 0; index < medals.length; index++) {
            medals[index] = 0;
        }
        for (int index = 0; index < progress.length; index++) {
            progress[index] = 0;
        }
        for (int index = 0; index < stageScores.length; index++) {
            stageScores[index] = 0;
        }
        progressCounter = 0;
    }

    private static void readProgress(DataInputStream stream) throws IOException {
        stream.read(medals);
        stream.read(progress);
        for (int index = 0; index < stageScores.length; index++) {
            stageScores[index] = stream.readInt();
        }
        progressCounter = stream.readInt();
    }

    private static void writeProgress(DataOutputStream stream) throws IOException {
        stream.write(medals);
        stream.write(progress);
        for (int index = 0; index < stageScores.length; index++) {
            stream.writeInt(stageScores[index]);
        }
        stream.writeInt(progressCounter);
    }

    private static int getMedals(int type, int world) {
        return medals[type * 5 + world];
    }

    private static int getTotalScore(int type) {
        int total = 0;
        int index;
        int end = (index = type * 50) + 50;
        for (; index < end; index++) {
            total += stageScores[index];
        }
        return total;
    }

    private static int getProgress(int type) {
        return Math.min(progress[type], 49);
    }

    public static int getWorld(int type) {
        return getProgress(type) / 10;
    }

    public static int getStage(int type, int world) {
        int reached = getProgress(type);
        if (world == reached / 10) {
            return reached % 10;
        }
        return 9;
    }
}
