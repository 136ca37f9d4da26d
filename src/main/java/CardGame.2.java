import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class CardGame {

    private static GameCanvas canvas;
    public static solitpop appDescriptor;
    public static Thread[] threads = new Thread[3];

    private static boolean firstRun = true;

    public static int screenHeight;

    public static int screenWidth;

    // 是否先画到离屏图像上
    private static boolean useBuffer;

    private static Image backImage = null;

    private static long frameDelay;

    private static long startTime2;

    public static int frameCount = 0;

    private static Thread gameThread;
    private static Thread musicThread;
    private static boolean paused;

    private static String demoUrl;
    private static int demoYOffset;
    private static boolean demoEnabled;
    private static String scoreText = "0";
    private static String alternateName;
    private static boolean debugMode = false;

    public static int keyState = 0;

    private static boolean drawThree = true;
    private static Player musicPlayer = null;

    private static char[] nameBuffer = new char[12];

    private static char[] textBuffer;

    // 为 true 时左右软键互换
    private static boolean changed;
    private static Command backCommand;
    private static int leftKeyOffset = 0;
    private static int rightKeyOffset = 0;
    private static int lastLeftKey = -1;
    private static int lastRightKey = -1;
    // 软键标签图
    private static CardGame[] gameStates;
    private static int lastTimer;

    private static int layoutMode;
    // 对话框位置和大小
    private static int bet;
    private static int boxY;
    private static int boxW;
    private static int boxH;

    private static int contentY;
    private static int cursorY2;
    private static int lineGap;

    public static int exitCode;
    private static boolean wrapped;
    public static int historyIndex;
    private static int scrollOffset;
    public static int cursorColumn;

    private static char[] textBuffer3;

    private static char[] bodyChars;
    private static int cursorPos;

    public static int dragRow;

    private static int maxLines;
    // 每一行在 bodyChars 中的起始位置
    private static int[] lineStarts = new int[200];

    private static char[][] stringTable = new char[20][];
    private static long blinkTime = System.currentTimeMillis();
    private static boolean blinkOn = false;
    private static boolean needsLayout;
    private static boolean fading;

    public static int level;

    public static int choice;

    private static int animFrame;

    public static int cursor;

    public static int subState;

    public static int levelIndex;

    private static int messageId;

    private static int cardsRemoved;

    private static int activeLimit;
    public static Slot[] cells;

    private static int[] suitCounts = new int[4];

    private static int[] cardFlags = new int[52];

    private static int[] foundationSizes = new int[4];
    private static boolean aiEnabled;

    private static int boardHeight;

    public static int currentAction;
    private static int focusIndex;

    private static int bestCount;

    private static int[] bestSet = new int[13];

    private static long flashTime = System.currentTimeMillis();
    private static boolean flashOn = false;

    // 滚动文字的偏移和停顿
    private static int queueHead = 0;
    private static int queueTail = 0;

    private static long lastSaveTime = System.currentTimeMillis();

    private static int[] offsets;
    private static int[] iconX;
    private static int[] iconY;
    private static int[] posX;
    private static int[] maskBytes;
    // 路线上各点相对中心的坐标，每个关卡 10 个
    private static int[] encodedBytes;
    private static int[] encodedBytesB;

    private static int[] textIds;
    private static BitmapFont font;
    private static int lineHeight;
    private static CardGame mainSprite;
    private static CardGame[] frames;
    private static CardGame[] icons;
    private static CardGame pauseIcon;
    private static CardGame bottomSprite;
    private static CardGame handSprite;
    private static CardGame footerScreen;
    private static CardGame downArrow;

    private static CardGame[] borderTiles;
    private static CardGame backSprite2;
    private static CardGame emptySprite;

    private static CardGame[] frameSprites;
    private static int cardWidth;
    private static int cardHeight;
    private static int slotW;
    private static int slotH;

    private static CardGame cursorSprite;
    private static CardGame highlightSprite;
    private static CardGame rightSlider;
    private static CardGame logoSprite;
    private static CardGame buttonSprite;
    private static CardGame iconSprite;
    private static CardGame arrowSprite;
    private static CardGame[] digitSprites;
    private static CardGame scoreSprite;
    private static CardGame decreaseIcon;
    private static CardGame increaseIcon;
    private static CardGame[] frameSprites2;

    public static CardGame[] backgroundSprites;

    private static CardGame blankIcon;

    private static CardGame crownIcon;

    private static CardGame bottomBar;

    private static CardGame marker;

    public static CardGame dotIcon;

    private static CardGame dimDot;
    private static CardGame glowSprite;

    private static int[] pathTop;
    private static int[] pathBottom;

    private static BitmapFont dialogFont;

    private static BitmapFont boldStyle;
    private static BitmapFont italicStyle;

    private static CardGame centerSprite;

    public static CardGame actionBar;

    private static CardGame backSprite;

    public static CardGame header;

    private static CardGame bottomBar2;
    private static int bottomMargin;

    private static CardGame headerSprite;
    private static CardGame footerSprite;

    private static CardGame[] pageSprites;
    private static CardGame[] numberSprites;

    private static CardGame[] letterSprites;

    public static CardGame cardBack;
    private static CardGame highlightCard;

    private static CardGame cardFace;

    private static CardGame cardBase;
    public static CardGame heartSprite;

    public static CardGame coinIcon;

    private static CardGame bannerSprite;

    private static CardGame iconPlate;

    private static CardGame dialogFrame;

    private static CardGame[] pieceSprites;

    private static CardGame[] pieceSpritesB;

    private static CardGame[] dotSprites;

    private static CardGame[] ringSprites;

    private static CardGame extraSprite;

    private static CardGame lastSprite;

    private static CardGame[] cursorFrames;

    public static int cardWidth2;
    public static int cardHeight2;

    private static int indexCounter;
    public static int cacheHits;
    private static int prevScreen;

    private static int bounce;

    public static int frameIndex;

    private static int sessionCounter;

    private static long blinkStart;
    private static boolean blinkVisible;

    private static byte[] rawBytes;

    /**
     * 绘制游戏屏幕
     *
     * @param g 图形对象，用于绘制图像和文本
     */
    public static void drawScreen(Graphics g) {
        if (GameCanvas.installNotice) {
            g.setColor(13474138);
            g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
            int m = canvas.getHeight() / 8;
            int n = m;
            if (font != null) {
                if (cacheHits < 3) {
                    font.drawChars(g, NoticeText.lines[0].toCharArray(),
                            canvas.getWidth() >> 1, n, 3);
                    n += m;
                    font.drawChars(g, NoticeText.lines[1].toCharArray(),
                            canvas.getWidth() >> 1, n, 3);
                    n += m;
                    font.drawChars(g, NoticeText.lines[2].toCharArray(),
                            canvas.getWidth() >> 1, n, 3);
                    n += m;
                    font.drawChars(g, NoticeText.lines[3].toCharArray(),
                            canvas.getWidth() >> 1, n, 3);
                    n += m;
                    font.drawChars(g, NoticeText.lines[4].toCharArray(),
                            canvas.getWidth() >> 1, n, 3);
                    n += m;
                    font.drawChars(g, NoticeText.lines[5].toCharArray(),
                            canvas.getWidth() >> 1, n, 3);
                    n += m;
                    font.drawChars(g, NoticeText.lines[6].toCharArray(),
                            canvas.getWidth() >> 1, n, 3);
                    return;
                }
                font.drawChars(g, NoticeText.lines[indexCounter].toCharArray(),
                        canvas.getWidth() >> 1, canvas.getHeight() >> 1, 3);
            }
            return;
        }
        if (!firstRun) {
            return;
        }
        try {
            Graphics g2;
            if (useBuffer && backImage != null) {
                g2 = backImage.getGraphics();
            } else {
                g2 = g;
            }
            synchronized (appDescriptor) {
                Graphics g3 = g2;
                screen: {
                    switch (cacheHits) {
                        case 0:
                        case 1:
                            fillBackground(g3, 13474138);
                            if (font == null) {
                                g3.setColor(3679759);
                                g3.drawString("...", screenWidth / 2,
                                        screenHeight / 2 - Font.getDefaultFont().getHeight() / 2, 17);
                                break screen;
                            }
                            font.drawChars(g3, getText(570360072),
                                    screenWidth / 2, (screenHeight - lineHeight) / 2, 17);
                            g3.setColor(3679759);
                            // 加载中的三个点
                            for (int dot = 0; dot < 3; dot++) {
                                int dotX = screenWidth / 2 + (dot - 1) * lineHeight;
                                int dotY = screenHeight / 2 + lineHeight;
                                int radius = 1;
                                if (prevScreen % 3 == dot) {
                                    radius = 2;
                                }
                                g3.fillRect(dotX - radius, dotY - radius, (radius << 1) + 1, (radius << 1) + 1);
                            }
                            break screen;
                        case 5: {
                            fillBackground(g3, 0);
                            int phase = sessionCounter % 500 - 250;
                            int span = screenWidth + mainSprite.getWidth2() >> 1;
                            frames[0].drawAt(g3, screenWidth - span + span * (1500 - sessionCounter) / 1500,
                                    (screenHeight - mainSprite.getHeight2()) / 2 * (phase * phase) / 62500);
                            break;
                        }
                        case 6:
                            fillBackground(g3, 0);
                            frames[frameIndex].drawAt(g3, (screenWidth - mainSprite.getWidth2()) / 2,
                                    (screenHeight - mainSprite.getHeight2()) / 2);
                            break;
                        case 7:
                            fillBackground(g3, 0);
                            mainSprite.drawAt(g3, (screenWidth - mainSprite.getWidth2()) / 2,
                                    (screenHeight - mainSprite.getHeight2()) / 2);
                            break;
                        case 8: {
                            int left = (screenWidth - mainSprite.getWidth2()) / 2;
                            int top = (screenHeight - mainSprite.getHeight2()) / 2;
                            fillBackground(g3, 0);
                            mainSprite.drawAt(g3, left, top);
                            for (int stripe = 0; stripe < 10; stripe++) {
                                g3.fillRect(left, top + mainSprite.getHeight2() * stripe / 10, mainSprite.getWidth2(),
                                        (mainSprite.getHeight2() * sessionCounter << 2) / 1000 / 10 / 3 + 1);
                            }
                            break;
                        }
                        case 9:
                            fillBackground(g3, 0);
                            icons[frameIndex].drawAtWithAnchor(g3, screenWidth / 2, screenHeight / 2, 3);
                            break;
                        case 28: {
                            int boardX = 0;
                            switch (subState) {
                                case 1:
                                    boardX = screenWidth;
                                    break;
                                default:
                                    break;
                            }
                            int pileX;
                            if ((pileX = boardX - screenWidth) > -screenWidth && pileX < screenWidth) {
                                drawBackdrop(g3, centerSprite, pileX);
                                int rowY = screenHeight - header.getHeight2() - cardBack.getHeight2();
                                int areaW = screenWidth - backSprite.getWidth2();
                                backSprite.drawAt(g3, 0, rowY);
                                if (cacheHits == 28 && subState == 1 && currentAction == 0 && boardHeight == 0) {
                                    headerSprite.drawAt(g3, scaleOffset(sessionCounter, 1000, headerSprite.getWidth2() / 2),
                                            rowY + (backSprite.getHeight2() - footerSprite.getHeight2()) / 2);
                                }
                                int colW = areaW / 4;
                                int rowH = screenHeight / 13;
                                int top = (screenHeight - rowH * 13) / 2;
                                int cardW = cardBack.getWidth2();
                                int cardH = cardBack.getHeight2();
                                int left = (colW - cardW) / 2 + pileX;
                                int padY = (rowH - cardH) / 2;
                                if (cardBase.getHeight2() > cardH) {
                                    drawCardBases(g3, top, left, padY, colW, rowH);
                                }
                                for (int suit = 0; suit < 4; suit++) {
                                    for (int row = 0; row < 13; row++) {
                                        int rank = (row + 1) % 13;
                                        int flags;
                                        if (((flags = cardFlags[suit * 13 + rank]) & 1) == (levelIndex == 1 ? 0 : 1)) {
                                            int x = suit * colW + left + backSprite.getWidth2();
                                            int y = top + row * rowH + padY;
                                            CardGame face = suit % 2 == 1 ? cardBack : cardFace;
                                            if ((flags & 4) != 0) {
                                                face = highlightCard;
                                            }
                                            face.drawAt(g3, x, y);
                                            letterSprites[suit].drawAt(g3, x + 5,
                                                    y + (cardH - letterSprites[0].getHeight2() + 1) / 2);
                                            CardGame[] ranks = suit % 2 == 1 ? numberSprites : pageSprites;
                                            ranks[rank].drawAt(g3, x + cardW - 5 - numberSprites[0].getWidth2(),
                                                    y + (cardH - numberSprites[0].getHeight2() + 1) / 2);
                                        }
                                    }
                                }
                                if (cardBase.getHeight2() <= cardH) {
                                    drawCardBases(g3, top, left, padY, colW, rowH);
                                }
                            }
                            if (boardX > -screenWidth && boardX < screenWidth) {
                                boolean wasFading = fading;
                                fading = isMenuShown() || subState == 6;
                                if (wasFading && !fading) {
                                    needsLayout = true;
                                }
                                drawLayout(g3, boardX);
                                int infoY = screenHeight - header.getHeight2() - 10;
                                if (needsLayout && !fading) {
                                    header.drawAt(g3, boardX, infoY);
                                    int textY = infoY + header.getHeight2() - dialogFont.ascent - 3;
                                    dialogFont.drawChars(g3, intToChars(messageId), header.getWidth2() + boardX, textY, 24);
                                    clearTextBuffer();
                                    appendText(570360196);
                                    appendChars(intToChars(cardsRemoved));
                                    appendChars(intToChars(activeLimit));
                                    int textX = header.getWidth2() + 5 + boardX;
                                    // 文字过长时来回滚动
                                    if (dialogFont.charsWidth(textBuffer) > screenWidth - textX - 5) {
                                        if (System.currentTimeMillis() - lastSaveTime > 100 + queueTail) {
                                            if (queueTail > 0) {
                                                if (queueTail == 999) {
                                                    queueTail = 0;
                                                } else {
                                                    queueTail = 999;
                                                    queueHead = 0;
                                                }
                                            }
                                            if (queueHead <= dialogFont.charsWidth(textBuffer) - (screenWidth - textX - 5)) {
                                                if (queueTail == 0) {
                                                    queueHead++;
                                                }
                                            } else {
                                                queueTail += 1000;
                                            }
                                            lastSaveTime = System.currentTimeMillis();
                                        }
                                    } else {
                                        queueHead = 0;
                                    }
                                    g3.setClip(textX, textY, screenWidth - textX, dialogFont.height);
                                    dialogFont.drawChars(g3, textBuffer, textX - queueHead, textY, 20);
                                    g3.setClip(0, 0, screenWidth, screenHeight);
                                    clearTextBuffer();
                                }
                                int barY = infoY + (-cardBack.getHeight2() - 10);
                                if (!fading) {
                                    actionBar.drawAt(g3, boardX, barY);
                                    if (cacheHits == 28 && subState == 0 && (currentAction == 0 || currentAction == 570360203)
                                            && boardHeight == 0) {
                                        headerSprite.drawAt(g3, scaleOffset(sessionCounter, 1000, headerSprite.getWidth2() / 2),
                                                barY + (actionBar.getHeight2() - headerSprite.getHeight2()) / 2);
                                    }
                                }
                                if (needsLayout && !fading) {
                                    int barW = actionBar.getWidth2();
                                    for (int suit = 0; suit < 4; suit++) {
                                        int x = barW + (screenWidth - barW) * suit / 4 + boardX;
                                        CardGame face;
                                        (face = suit % 2 == 0 ? cardFace : cardBack).drawAt(g3, x, barY);
                                        letterSprites[suit].drawAt(g3, x + 5,
                                                barY + (face.getHeight2() - letterSprites[0].getHeight2() + 1) / 2);
                                        italicStyle.drawChars(g3, intToChars(foundationSizes[suit]),
                                                x + cardFace.getWidth2() - 5 + italicStyle.spacing,
                                                barY + (face.getHeight2() - italicStyle.height + 1) / 2, 24);
                                    }
                                }
                                int menuY = 0;
                                if (subState != 6) {
                                    menuY = barY - heartSprite.getHeight2();
                                    int menuX = screenWidth;
                                    heartSprite.drawAnchored(g3, menuX, menuY, 24);
                                    GameCanvas.menuButtonX = menuX;
                                    GameCanvas.menuButtonY = menuY;
                                }
                                if (subState != 6) {
                                    int x = (screenWidth >> 1) + (coinIcon.getWidth2() >> 1);
                                    int period = 1500;
                                    if (flashOn) {
                                        period = 375;
                                    }
                                    if (System.currentTimeMillis() - flashTime > period) {
                                        flashOn = !flashOn;
                                        flashTime = System.currentTimeMillis();
                                    }
                                    if (flashOn && !GameCanvas.menuButtonHeld) {
                                        bannerSprite.drawAnchored(g3, x, menuY, 20);
                                    } else {
                                        coinIcon.drawAnchored(g3, x, menuY, 20);
                                    }
                                }
                                int originX = boardLeft() + boardX;
                                int originY = boardTop();
                                drawBoard(g3, originX, originY, false);
                                switch (subState) {
                                    case 0:
                                        if (!aiEnabled) {
                                            int x = originX + (cardWidth2 + 1) * (cursor % 6) + 2
                                                    + (cardWidth2 - 2 - 3 - iconPlate.getWidth2()) / 2;
                                            int y = originY + (cardHeight2 + 1) * (cursor / 6) + 2
                                                    + (cardHeight2 - 2 - 4 - iconPlate.getHeight2()) / 2
                                                    - cursor % 6 % 2 * (cardHeight2 / 3);
                                            iconPlate.drawAt(g3, x, y);
                                        }
                                        break;
                                    case 5:
                                        if (animFrame < 500) {
                                            CardGame[] sparkle = dotSprites;
                                            if (bestCount == 13) {
                                                sparkle = ringSprites;
                                            }
                                            int frame = 8 * animFrame / 500;
                                            for (int k = 0; k < bestCount; k++) {
                                                int cell = bestSet[k];
                                                if (cells[cell].state == 4) {
                                                    int x = originX + cellX(cell);
                                                    int y = originY + cellY(cell);
                                                    sparkle[frame].drawAtWithAnchor(g3, x + cardWidth2 / 2, y + cardHeight2 / 2, 3);
                                                }
                                            }
                                        }
                                        break;
                                    case 7:
                                        extraSprite.drawAt(g3, originX + (cardWidth2 + 1) * (cursor % 6) + cardWidth2 / 3,
                                                originY + (cardHeight2 + 1) * (cursor / 6) + cardHeight2 / 3
                                                        - cursor % 6 % 2 * (cardHeight2 / 3));
                                        break;
                                    case 8:
                                        lastSprite.drawAt(g3, originX + (cardWidth2 + 1) * (cursor % 6) + cardWidth2 / 3,
                                                originY + (cardHeight2 + 1) * (cursor / 6) + cardHeight2 / 3
                                                        - cursor % 6 % 2 * (cardHeight2 / 3));
                                        break;
                                    default:
                                        break;
                                }
                                drawBoard(g3, originX, originY, true);
                                if (isMenuShown()) {
                                    int lift = 0;
                                    if (currentAction == 0) {
                                        lift = scaleOffset(sessionCounter, 500, bottomMargin);
                                    }
                                    bottomBar2.drawAt(g3, changed
                                                    ? screenWidth - bottomBar2.getWidth2() * 3 / 2 - rightKeyOffset
                                                    : bottomBar2.getWidth2() / 2 + leftKeyOffset,
                                            screenHeight - bottomBar2.getHeight2() - lift);
                                }
                                if (subState == 6) {
                                    boldStyle.drawChars(g3, getText(570360189), screenWidth / 2,
                                            (screenHeight - boldStyle.height) / 2, 3);
                                    boldStyle.drawChars(g3, getText(570360190), screenWidth / 2,
                                            (screenHeight + boldStyle.height) / 2, 3);
                                }
                                if (currentAction != 0 && focusIndex != -1) {
                                    int x = originX + cellX(focusIndex);
                                    int y = originY + cellY(focusIndex);
                                    int frame = 0;
                                    int dirX = 1;
                                    int dirY = 0;
                                    int pointerW = cursorFrames[0].getWidth2();
                                    int shift = scaleOffset(sessionCounter, 500, pointerW / 2);
                                    if (currentAction == 570360200) {
                                        frame = 1;
                                        dirX = 0;
                                        dirY = 1;
                                        x += (cardWidth2 - pointerW) / 2;
                                    }
                                    cursorFrames[frame].drawAt(g3, x + dirX * shift, y + dirY * shift);
                                }
                            }
                            break;
                        }
                        case 37: {
                            int scroll = frameIndex * screenWidth;
                            if (sessionCounter < 1000) {
                                int shifted;
                                if (bounce < 0) {
                                    shifted = scroll + (1000 - sessionCounter) * screenWidth / 1000;
                                } else {
                                    shifted = scroll - (1000 - sessionCounter) * screenWidth / 1000;
                                }
                                scroll = (shifted + 5 * screenWidth) % (5 * screenWidth);
                            }
                            for (int x = 0; x < screenWidth; x += arrowSprite.getWidth2()) {
                                arrowSprite.drawAt(g3, x, 0);
                            }
                            for (int x = -cursorSprite.getWidth2() / 2 - (scroll << 1) / 5; x < screenWidth; x += screenWidth) {
                                if (x > -cursorSprite.getWidth2()) {
                                    cursorSprite.drawAt(g3, x, 0);
                                }
                            }
                            int page = 0;
                            for (int x = (screenWidth - logoSprite.getWidth2()) / 2 - scroll; x < screenWidth; x += screenWidth) {
                                if (x > -logoSprite.getWidth2()) {
                                    int y = screenHeight - logoSprite.getHeight2();
                                    logoSprite.drawAt(g3, x, y);
                                    drawCenteredText(g3, x + logoSprite.getWidth2() / 2,
                                            screenHeight - logoSprite.getHeight2() / 2 + highlightSprite.getHeight2() / 4,
                                            page + 570360173);
                                    if (rawBytes[levelIndex] >= (page + 1) * 10) {
                                        digitSprites[page].drawAt(g3, x + logoSprite.getWidth2() / 2 + iconX[page], y + iconY[page]);
                                    }
                                    for (int star = 0; star < 3; star++) {
                                        CardGame mark = (getCardState(levelIndex, page) & 1 << star) != 0 ? buttonSprite : iconSprite;
                                        mark.drawAtWithAnchor(g3, x + logoSprite.getWidth2() / 2 + (star - 1) * logoSprite.getWidth2() * 5 / 16,
                                                screenHeight - logoSprite.getHeight2() * 5 / 8, 3);
                                    }
                                }
                                page = (page + 1) % 5;
                            }
                            if (sessionCounter >= 1000) {
                                int slide = ((screenWidth - logoSprite.getWidth2()) / 2 - highlightSprite.getWidth2()) / 2;
                                int arrowX = scaleOffset(sessionCounter, 1000, slide);
                                int arrowY = screenHeight - (logoSprite.getHeight2() + highlightSprite.getHeight2()) / 2;
                                highlightSprite.drawAt(g3, arrowX, arrowY);
                                rightSlider.drawAt(g3, screenWidth - rightSlider.getWidth2() - arrowX, arrowY);
                                GameCanvas.leftArrowBounds[0] = arrowX;
                                GameCanvas.leftArrowBounds[1] = arrowY;
                                GameCanvas.leftArrowBounds[2] = GameCanvas.leftArrowBounds[0] + highlightSprite.getWidth2();
                                GameCanvas.leftArrowBounds[3] = arrowY + highlightSprite.getHeight2();
                                GameCanvas.rightArrowBounds[0] = screenWidth - rightSlider.getWidth2() - arrowX;
                                GameCanvas.rightArrowBounds[1] = arrowY;
                                GameCanvas.rightArrowBounds[2] = GameCanvas.rightArrowBounds[0] + highlightSprite.getWidth2();
                                GameCanvas.rightArrowBounds[3] = arrowY + highlightSprite.getHeight2();
                            }
                            drawCenteredText(g3, screenWidth / 2, (frameSprites[0].getHeight2() << 1) / 3, offsets[levelIndex]);
                            break;
                        }
                        case 44:
                        case 45: {
                            int top = screenHeight / 2 - scoreSprite.getHeight2() / 2;
                            g3.setColor(269356);
                            g3.fillRect(0, 0, screenWidth, screenHeight / 2);
                            g3.setColor(16180841);
                            g3.fillRect(0, screenHeight / 2, screenWidth, screenHeight);
                            int reached = getLevelProgress(levelIndex) / 10;
                            scoreSprite.drawAt(g3, 0, top);
                            drawCenteredText(g3, screenWidth / 2, (frameSprites[0].getHeight2() << 1) / 3 + top, 570360173 + level);
                            drawCenteredText(g3, screenWidth / 2, (frameSprites[0].getHeight2() << 1) / 3 + top, 570360173 + level);
                            crownIcon.drawAtWithAnchor(g3, posX[reached], maskBytes[reached] + backgroundSprites[0].getHeight2() / 2 + top, 3);
                            frameSprites2[level].drawAtWithAnchor(g3, posX[level], maskBytes[level] + top, 3);
                            for (int k = 0; k < 5; k++) {
                                CardGame node = k <= reached ? backgroundSprites[k] : blankIcon;
                                node.drawAtWithAnchor(g3, posX[k], maskBytes[k] + top, 3);
                                GameCanvas.mapNodeBounds[k][0] = posX[k] - (backgroundSprites[k].getWidth2() >> 1);
                                GameCanvas.mapNodeBounds[k][1] = maskBytes[k] - (backgroundSprites[k].getHeight2() >> 1);
                                GameCanvas.mapNodeBounds[k][1] += top;
                            }
                            if (sessionCounter < 4000) {
                                int fromX = 40;
                                int fromY = 160;
                                if (reached > 0) {
                                    fromX = posX[reached - 1];
                                    fromY = maskBytes[reached - 1];
                                }
                                int toX = posX[reached];
                                int toY = maskBytes[reached];
                                int progress = Math.min(sessionCounter, 2000);
                                CardGame walker = toX < fromX ? decreaseIcon : increaseIcon;
                                walker.drawAtWithAnchor(g3, fromX + (toX - fromX) * progress / 2000,
                                        fromY + (toY - fromY) * progress / 2000 + backgroundSprites[0].getHeight2() / 2 + top, 17);
                            }
                            break;
                        }
                        case 46: {
                            // 背景分成上下两部分
                            g3.setColor(405053);
                            g3.fillRect(0, 0, screenWidth, screenHeight / 2);
                            g3.setColor(0);
                            g3.fillRect(0, screenHeight / 2, screenWidth, screenHeight);
                            int textW = Math.max(font.charsWidth(getText(570360173 + level)),
                                    font.charsWidth(getText(570360178 + choice)));
                            int reached = getLevelOnes(levelIndex, level);
                            int top = (screenHeight + pathTop[level] - pathBottom[level] - glowSprite.getHeight2()
                                    - backgroundSprites[0].getHeight2() - lineHeight - 25) / 3;
                            int centerX = screenWidth / 2;
                            int centerY = screenHeight - top - (pathBottom[level] - pathTop[level]) / 2 - glowSprite.getHeight2() / 2;
                            bottomBar.drawAt(g3, 0, screenHeight - bottomBar.getHeight2());
                            backgroundSprites[level].drawAt(g3,
                                    (screenWidth - textW) / 2 - backgroundSprites[level].getWidth2() * 5 / 4, top + 25 + 10);
                            backgroundSprites[level].drawAt(g3,
                                    (screenWidth + textW) / 2 + backgroundSprites[level].getWidth2() / 4, top + 25 + 10);
                            font.drawChars(g3, getText(570360173 + level), screenWidth / 2,
                                    top + 25 + backgroundSprites[level].getHeight2() - lineHeight, 17);
                            font.drawChars(g3, getText(570360178 + choice), screenWidth / 2,
                                    top + 25 + backgroundSprites[level].getHeight2(), 17);
                            g3.setColor(16711680);
                            for (int k = 0; k < reached - 1; k++) {
                                lineDottedHelper(g3, centerX + encodedBytes[level * 10 + k], centerY + encodedBytesB[level * 10 + k],
                                        centerX + encodedBytes[level * 10 + k + 1], centerY + encodedBytesB[level * 10 + k + 1], 3000);
                            }
                            int endX = centerX + encodedBytes[level * 10 + reached];
                            int endY = centerY + encodedBytesB[level * 10 + reached];
                            int startX = 0;
                            int startY = 0;
                            if (reached > 0) {
                                startX = centerX + encodedBytes[level * 10 + reached - 1];
                                startY = centerY + encodedBytesB[level * 10 + reached - 1];
                                lineDottedHelper(g3, startX, startY, endX, endY, sessionCounter);
                            }
                            for (int k = 0; k < 10; k++) {
                                CardGame node = k <= reached ? k == choice ? glowSprite : dotIcon : dimDot;
                                node.drawAtWithAnchor(g3, centerX + encodedBytes[level * 10 + k],
                                        centerY + encodedBytesB[level * 10 + k], 3);
                                GameCanvas.pathNodeBounds[k][0] = centerX + encodedBytes[level * 10 + k] - (dotIcon.getWidth2() >> 1);
                                GameCanvas.pathNodeBounds[k][1] = centerY + encodedBytesB[level * 10 + k] - (dotIcon.getHeight2() >> 1);
                            }
                            marker.drawAtWithAnchor(g3, endX, endY, 3);
                            if (reached > 0 && sessionCounter < 3000) {
                                g3.fillRect(lerpCoord(startX, endX, sessionCounter) - 1,
                                        lerpCoord(startY, endY, sessionCounter) - 1, 3, 3);
                            }
                            break;
                        }
                        case 49: {
                            fillBackground(g3, 13474138);
                            char[] message = getText(textIds[frameIndex]);
                            int frameW = dialogFrame.getWidth2();
                            int frameH = dialogFrame.getHeight2();
                            int frameX = (screenWidth - frameW) / 2;
                            int frameY = (screenHeight - frameH) / 2;
                            int messageW = font.charsWidth(message);
                            dialogFrame.drawAt(g3, frameX, frameY);
                            font.drawChars(g3, getText(570360170), screenWidth / 2, frameY + 13, 17);
                            // 逐字显示消息
                            font.drawCharRange(g3, message, 0, Math.min(sessionCounter / 50, message.length),
                                    (screenWidth - messageW) / 2, frameY + frameH - 13 - font.ascent, 0);
                            int step = slotW + (frameW - 14 - (slotW << 2)) / 3;
                            for (int k = 0; k < 4; k++) {
                                int x = frameX + 7 + step * k + slotW / 2;
                                int y = frameY + (frameH - lineHeight) / 2;
                                int base = k << 2;
                                GameCanvas.optionBounds[base] = x - (slotW >> 1);
                                GameCanvas.optionBounds[base + 1] = y - (slotH >> 1);
                                GameCanvas.optionBounds[base + 2] = GameCanvas.optionBounds[base] + slotW;
                                GameCanvas.optionBounds[base + 3] = GameCanvas.optionBounds[base + 1] + slotH;
                                pieceSprites[k].drawAtWithAnchor(g3, x, y, 3);
                                if (k == frameIndex) {
                                    pieceSpritesB[frameIndex].drawAtWithAnchor(g3, x, y, 3);
                                }
                                font.drawChars(g3, intToChars(suitCounts[k]), x, y + slotH / 2, 17);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    if (layoutMode != 0) {
                        switch (layoutMode) {
                            case 1:
                                fillBackground(g3, 13474138);
                                break;
                            case 2:
                            case 3:
                                pauseIcon.drawAtWithAnchor(g3, screenWidth / 2, screenHeight / 2, 3);
                                break;
                            case 4:
                                drawLayout(g3, 0);
                                break;
                            case 5:
                                fillBackground(g3, 13474138);
                                break;
                            default:
                                break;
                        }
                        if (layoutMode != 1 && layoutMode != 2) {
                            int left = bet;
                            int top = boxY;
                            int width = boxW;
                            int height = boxH;
                            int right = left + width;
                            int bottom = top + height;
                            // 对话框边框：四角，再平铺四边
                            borderTiles[0].drawAt(g3, left - cardWidth, top - cardHeight);
                            borderTiles[2].drawAt(g3, right, top - cardHeight);
                            borderTiles[5].drawAt(g3, left - cardWidth, bottom);
                            borderTiles[7].drawAt(g3, right, bottom);
                            int edgeX;
                            for (int x = left; x < right; x = edgeX + cardWidth) {
                                edgeX = Math.min(x, right - cardWidth);
                                borderTiles[1].drawAt(g3, edgeX, top - cardHeight);
                                borderTiles[6].drawAt(g3, edgeX, bottom);
                            }
                            int edgeY;
                            for (int y = top; y < bottom; y = edgeY + cardHeight) {
                                edgeY = Math.min(y, bottom - cardHeight);
                                borderTiles[3].drawAt(g3, left - cardWidth, edgeY);
                                borderTiles[4].drawAt(g3, right, edgeY);
                            }
                            g3.setColor(13474138);
                            g3.fillRect(left, top, width, height);
                            if (currentAction != 0) {
                                GameCanvas.dialogBounds[0] = bet;
                                GameCanvas.dialogBounds[1] = boxY;
                                GameCanvas.dialogBounds[2] = bet + boxW;
                                GameCanvas.dialogBounds[3] = boxY + boxH;
                            }
                        }
                        if (textBuffer3 != null) {
                            font.drawChars(g3, textBuffer3, bet + (boxW - font.charsWidth(textBuffer3)) / 2, boxY, 0);
                        }
                        if (cursorPos > 0) {
                            int lineY = contentY;
                            int end = Math.min(scrollOffset + maxLines, cursorPos);
                            for (int line = scrollOffset; line < end; line++) {
                                int start = lineStarts[line];
                                int next = lineStarts[line + 1];
                                boolean centered = exitCode > 0 || wrapped;
                                font.drawCharRange(g3, bodyChars, start, next - start, bet + (centered ? boxW / 2 : 0), lineY,
                                        (centered ? 1 : 4) | 0x10);
                                lineY += lineHeight;
                            }
                            if (layoutMode == 7) {
                                if (cursorPos > maxLines) {
                                    // 还有下一页时显示提示箭头
                                    CardGame more = scrollOffset + maxLines < cursorPos ? backSprite2 : emptySprite;
                                    more.drawAtWithAnchor(g3, bet + boxW / 2, boxY + boxH, 3);
                                }
                            } else if (cursorPos > maxLines) {
                                int pages = 1 + (cursorPos - 2) / (maxLines - 1);
                                int pageIndex = scrollOffset / (maxLines - 1);
                                int trackH;
                                int thumbTop = (trackH = boxY + boxH - contentY) * pageIndex / pages;
                                int thumbBottom = trackH * (pageIndex + 1) / pages;
                                g3.setColor(0);
                                g3.fillRect(bet + boxW - 3, contentY, 3, trackH);
                                g3.setColor(16776960);
                                g3.fillRect(bet + boxW - 3, contentY + thumbTop, 3, thumbBottom - thumbTop);
                                if (pageIndex > 0) {
                                    footerScreen.drawAtWithAnchor(g3, bet + boxW / 2, contentY - footerScreen.getHeight2() - 5, 17);
                                }
                                if (pageIndex + 1 < pages) {
                                    downArrow.drawAtWithAnchor(g3, bet + boxW / 2,
                                            contentY + trackH - footerScreen.getHeight2() + 5 + 3, 17);
                                }
                                GameCanvas.scrollUpBounds[0] = bet + boxW / 2 - footerScreen.getWidth2();
                                GameCanvas.scrollUpBounds[1] = contentY - footerScreen.getHeight2() - 5 - footerScreen.getHeight2();
                                GameCanvas.scrollUpBounds[2] = GameCanvas.scrollUpBounds[0] + (footerScreen.getWidth2() << 1);
                                GameCanvas.scrollUpBounds[3] = GameCanvas.scrollUpBounds[1] + (footerScreen.getHeight2() << 1);
                                GameCanvas.scrollDownBounds[0] = bet + boxW / 2 - footerScreen.getWidth2();
                                GameCanvas.scrollDownBounds[1] = contentY + trackH - footerScreen.getHeight2() + 5 + 3;
                                GameCanvas.scrollDownBounds[2] = GameCanvas.scrollDownBounds[0] + (footerScreen.getWidth2() << 1);
                                GameCanvas.scrollDownBounds[3] = GameCanvas.scrollDownBounds[1] + (footerScreen.getHeight2() << 1);
                            }
                        }
                        if (exitCode > 0) {
                            if (dragRow < exitCode) {
                                if (historyIndex > 0) {
                                    footerScreen.drawAtWithAnchor(g3, bet + boxW / 2,
                                            cursorY2 - 20 - footerScreen.getHeight2(), 17);
                                }
                                if (historyIndex + dragRow < exitCode) {
                                    downArrow.drawAtWithAnchor(g3, bet + boxW / 2,
                                            cursorY2 + dragRow * (lineHeight + lineGap) - lineGap - lineHeight + font.ascent + 20, 17);
                                }
                                GameCanvas.menuUpBounds[0] = bet + boxW / 2 - footerScreen.getWidth2();
                                GameCanvas.menuUpBounds[1] = cursorY2 - 20 - footerScreen.getHeight2() - footerScreen.getHeight2();
                                GameCanvas.menuUpBounds[2] = GameCanvas.menuUpBounds[0] + (footerScreen.getWidth2() << 1);
                                GameCanvas.menuUpBounds[3] = GameCanvas.menuUpBounds[1] + (footerScreen.getHeight2() << 1);
                                GameCanvas.menuDownBounds[0] = bet + boxW / 2 - footerScreen.getWidth2();
                                GameCanvas.menuDownBounds[1] = cursorY2 + dragRow * (lineHeight + lineGap) - lineGap - lineHeight
                                        + font.ascent + 20;
                                GameCanvas.menuDownBounds[2] = GameCanvas.menuDownBounds[0] + (footerScreen.getWidth2() << 1);
                                GameCanvas.menuDownBounds[3] = GameCanvas.menuDownBounds[1] + (footerScreen.getHeight2() << 1);
                            }
                            int itemY = cursorY2;
                            GameCanvas.menuItemBounds = new int[GameCanvas.menuItemCount = dragRow][4];
                            for (int k = 0; k < dragRow; k++) {
                                int item = k + historyIndex;
                                int textW = font.charsWidth(stringTable[item]);
                                int textX = bet + (boxW - textW) / 2;
                                if (scoreText.equals("2") && debugMode && alternateName != null) {
                                    if (new String(stringTable[item]).equals(new String(getText(570360132)))) {
                                        if (System.currentTimeMillis() - blinkTime > 400L) {
                                            blinkOn = !blinkOn;
                                            blinkTime = System.currentTimeMillis();
                                        }
                                        if (blinkOn) {
                                            font.drawChars(g3, stringTable[item], textX, itemY, 0);
                                        }
                                    } else {
                                        font.drawChars(g3, stringTable[item], textX, itemY, 0);
                                    }
                                } else {
                                    font.drawChars(g3, stringTable[item], textX, itemY, 0);
                                }
                                GameCanvas.menuItemBounds[k][0] = screenWidth - textW >> 1;
                                GameCanvas.menuItemBounds[k][1] = itemY - (lineGap >> 1);
                                GameCanvas.menuItemBounds[k][2] = textW;
                                GameCanvas.menuItemBounds[k][3] = lineHeight + lineGap;
                                if (cursorColumn == item) {
                                    // 选中项两侧的光标
                                    int markY = itemY + (font.ascent - bottomSprite.getHeight2()) / 2;
                                    handSprite.drawAt(g3, textX - 5 - handSprite.getWidth2(), markY);
                                    bottomSprite.drawAt(g3, textX + textW + 5, markY);
                                }
                                itemY += lineHeight + lineGap;
                            }
                        }
                    }
                    if (demoEnabled && cacheHits == 15) {
                        if (System.currentTimeMillis() - blinkStart > 600L) {
                            blinkVisible = !blinkVisible;
                            blinkStart = System.currentTimeMillis();
                        }
                        if (blinkVisible) {
                            g3.setColor(15393194);
                            g3.fillRect((screenWidth >> 1) - (font.charsWidth(getText(570360421)) >> 1) - 2, demoYOffset,
                                    font.charsWidth(getText(570360421)) + 2, font.height);
                            font.drawChars(g3, getText(570360421), screenWidth / 2, demoYOffset, 17);
                        }
                    }
                }
                // 底部软键标签，随计时器滑入
                int keyY;
                if (gameStates != null && (keyY = screenHeight - (gameStates[0].getHeight2() + 2)
                        * (2000 - Math.max(0, lastTimer - 3000)) / 2000) < screenHeight) {
                    int leftKey;
                    if ((leftKey = changed ? lastRightKey : lastLeftKey) != -1) {
                        gameStates[leftKey].drawAt(g2, 0 + leftKeyOffset, keyY);
                    }
                    int rightKey;
                    if ((rightKey = changed ? lastLeftKey : lastRightKey) != -1) {
                        gameStates[rightKey].drawAtWithAnchor(g2, screenWidth + rightKeyOffset, keyY, 24);
                    }
                }
            }
            if (useBuffer && backImage != null) {
                if (backImage != null) {
                    g.drawImage(backImage, 0, 0, 0);
                }
            }
            firstRun = false;
        } catch (Exception e) {
            gameThread = null;
        }
    }

}
