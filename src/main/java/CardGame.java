import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

public final class CardGame {
	
	private Image image;
    private int cursorX2;
	private int cursorY3;
	private static GameCanvas canvas;
    public static solitpop appDescriptor;
	private static int idleLimit = 0;
	public static Thread[] threads = new Thread[3];
	public static int frameCounter;
	public static Object[] dataSlots;
	private static boolean firstRun = true;
	private static boolean running = true;
	public static Display display;
    public static int screenHeight;
    public static int screenWidth;
    // 是否先画到离屏图像上
	private static boolean useBuffer;
	private static Image backImage = null;
	private static String launchTarget = null;
	private static long startTime;
	private static long frameDelay;
	private static long startTime2;
	public static int frameCount = 0;
	private static Thread gameThread;
	private static Thread musicThread;
	private static boolean paused;
    private static boolean trialPlayCounted;
	private static String demoUrl;
	private static int bonusLevel;
	private static int currentLevel;
	private static int demoYOffset;
	private static int timeLimit;
	private static int elapsedTime;
	private static int bonusPoints;
	private static boolean demoEnabled;
	private static String scoreText = "" + 0;
	private static String alternateName;
	private static boolean debugMode = false;
	public static int keyState = 0;
	public static boolean cheatEnabled;
	private static boolean active = false;
	private static boolean done = false;
	public static boolean autoPlay = true;
	private static int canvasVariance;
	private static String appTitle;
	private static boolean animating;
	private static boolean drawThree = true;
	private static boolean musicOn = true;
	
	private static Player musicPlayer = null;
	
	private static Random random = new Random(System.currentTimeMillis());
	
	private static int[] moveHistory = new int[100];
	
	private static int pendingCount = 0;
	
	private static char[] nameBuffer = new char[12];
	
	private static char[] textBuffer;
	private static char[] textBuffer2;
	
	private static int scrollX;
	
	private static int pressedKeys;
	
	private static int cursorX = 0;
	private static int cursorY = 0;
	
	private static int lastMask = -1;
	public static int boardX;
	public static int boardY;
	private static int backKeyCode;
    // 为 true 时左右软键互换
	static boolean changed;
	private static Command okCommand;
	private static Command backCommand;
	private static int leftKeyOffset = 0;
	private static int rightKeyOffset = 0;
	private static int lastLeftKey = -1;
	private static int lastRightKey = -1;
    // 软键标签图
	private static CardGame[] gameStates;
	private static int leftPriority;
	private static int rightPriority;
	private static int lastTimer;
    private static boolean dirty;
	
	private static int[] fontWidths = new int[14];
	
	private static int fontHeight;
	
	private static int[] levelScores = new int[30];
    private static int[] cardDeck = new int[52];
	private static int limitA;
	private static int limitB;
	private static int offsetA;
	private static int lives;
	private static int layoutMode;
	private static int alignMode;
    // 对话框位置和大小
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
	public static int cursorColumn;
	private static int scrollOffset;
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
    private static boolean dirtyFlag;
	private static boolean needsLayout;
    private static boolean fading;
	public static int level;
	public static int choice;
	private static int animFrame;
	public static int cursor;

    public static int subState;
    // set once loadSettings has read the record, so that no save before it writes over the progress
    private static boolean settingsLoaded;
	public static int levelIndex;
	private static int messageId;
	private static int cardsRemoved;
	private static int activeLimit;
	private static int activeOffset;
	private static int flags;
	public static Slot[] cells;
	private static int[] suitCounts = new int[4];
	private static int[] bitmaskTable = new int[55];
	private static int deckSize;
	private static int deckPos;
	private static int[] cardFlags = new int[52];
    private static int[] foundationSizes = new int[4];
	private static int[] rankCounts = new int[13];
	private static int[] rankTotals = new int[13];
	private static int selectedCount;
	private static boolean aiEnabled;
	private static int columnCount;
	private static int[] suitScores = new int[4]; 
	private static int[] collectBuffer = new int[13];
	private static int boardWidth;
	private static int boardHeight;
	public static int currentAction;
	private static int focusIndex;
	private static int candidateCount;
	private static int[] candidates = new int[17];
	private static int hintCount;
	private static int[] comboBuffer = new int[3];
	private static int animOffset;
	private static int bestCount;
	private static int animStep;
	private static boolean autoPlay2;
    private static int bestMultiplier;
    private static int[] bestSet = new int[13];
	private static int dropCount;
    private static int[] rankPenalties = new int[13];
	private static int lastMove;
    private static boolean gameOver;
	
	private static int bonusIndex = 0;
	private static long flashTime = System.currentTimeMillis();
	private static boolean flashOn = false;
    // 滚动文字的偏移和停顿
	private static int queueHead = 0;
	private static int queueTail = 0;

	
	private static long lastSaveTime = System.currentTimeMillis();

	
	private static int[] offsets = new int[]
								  {
									570360234,
									570360233
								  };
						   
	
	private static int[] labelIds = new int[]
							 {
							    571081269,
								571081270,
								571081271,
								571081272,
								571081273
							 };
							 
	private static int[] posY = new int[]
		                        {
							        -59,-47,-59,-50,-52
								};
								
	private static int[] iconY = new int[]
		                         {
		                            -42,-84,-106,-108,-37
								 };
								
	private static int[] posX = new int[]
			                    {
								    140,46,161,208,132
								};
								
	private static int[] maskBytes = new int[]
			                         {
									    168,197,188,169,135
									 };
	
	private static int[] pairIdsA = new int[]
		                       {
							      571080995,
								  571080997,
								  571080999,
								  571081001,
					              571081003
							   };
							   
	private static int[] pairIdsB = new int[]
		                       {
							      571080996,
						          571080998,
						          571081000,
						          571081002,
						          571081004
							   };

    // 路线上各点相对中心的坐标，每个关卡 10 个
    private static int[] encodedBytes = new int[]{
		    		  73,41,20,73,52,-64,-27,-72,
		    		  -4,-27,-76,-33,-68,-28,-51,13,
		    		  53,73,65,23,-73,8,-79,-17,
		    		  -29,-77,15,21,76,47,23,19,
		    		  55,80,25,-5,-64,-80,-15,-31,
		    		  0,53,75,32,-25,-75,-44,20,
		    		  77,41
		              };
		              
		private static int[] encodedBytesB = new int[]{
					  -80,-27,27,12,79,61,16,-33,
					  -28,-63,60,39,1,-21,-61,-61,
					  -61,-21,40,-4,-80,-63,-15,-20,
					  36,64,44,8,28,73,65,8,
					  33,7,-41,-68,-45,55,45,5,
					  -7,-11,-47,-77,-77,-43,48,76,
					  72,37
						};
						
	private static int[] resIdsA = new int[]{
		                571015439,
		                571015440,
	                    571015441,
	                    571015442,
	                    571015443
						};
						
	private static int[] resIdsB = new int[]{
							571015450,
							571015451,
						    571015452,
						    571015453,
						    571015454
							};
	
	private static int[] resIdsC = new int[]{
						 			571015766,
								    571015769,
								    571015772,
								    571015775,
									571015778
									    };
									    
	private static int[] resIdsD = new int[]{
										604570199,
										604570202,
										604570205,
										604570208,
										604570211
										        };
										        
	private static int[] resIdsE = new int[]{
									    	604570200,
									    	604570203,
									    	604570206,
									    	604570209,
									    	604570212
									    	        };
	
	
	private static int[] fontIds = new int[]{
							    570622546,
							    570622544,
							    570622548,
							    570622542
							                };
							                
	private static int[] fontIdsB = new int[]{
									570622547,
									570622545,
									570622549,
									570622543
									            };
	
	private static int[] imageIds = new int[]{
               570622447,
		       570622453,
		       570622445,
		       570622449,
		       570622451
				};
	
	private static int[] imageIdsB = new int[]{
                       604176880,
                       604176886,
                       604176878,
                       604176882,
                       604176884
					};
	
	
	private static int[] layoutCounts = new int[]{
		2,4,4,1,3
	         };
	
	private static int[] layoutIds = new int[]{
	        570622493,
	        570622501,
 			570622495,
			570622497,
			570622499
 		     };
	
	private static int[] layoutIdsB = new int[]{
	    		   604176926,
	    		   604176934,
	    		   604176928,
	    		   604176930, 
				   604176932
				     };
	
	private static int[] textIds = new int[]{
		570360166,
		570360167,
		570360168,
		570360169
        };
	
	private static int[] rewardIds = new int[]{
		570360240,
		570360241, 
		570360242
		   };
                          

	private static BitmapFont defaultFont;
	private static int fontMode;
	private static CardGame leftSprite;
	private static CardGame[] frames = new CardGame[3];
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
	private static CardGame menuSprite;
	private static CardGame titleSprite;
	private static CardGame[] hudSprites;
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
	private static int[] slotPositionsX = new int[5];
	private static int[] pathTop = new int[5];
	private static int[] slotSizesX = new int[5];
	private static int[] pathBottom = new int[5];
	private static BitmapFont dialogFont;
	private static BitmapFont boldStyle;
	private static BitmapFont italicStyle;
	private static CardGame menuBackground;
	private static CardGame[] layouts;
	public static CardGame actionBar;
	private static CardGame backSprite;
	public static CardGame bottomBar2;
    public static CardGame header;
	private static CardGame headerSprite;
	private static int frameOffset;
	private static CardGame footerSprite;
	private static CardGame highlightCard;
	private static CardGame[] pageSprites;
	private static CardGame[] numberSprites;
	private static CardGame[] letterSprites;
	public static CardGame cardBack;
	private static CardGame cardFace;
	private static CardGame cardBase;
	private static CardGame imgSelected;
	private static CardGame imgEmpty;
	private static CardGame bannerSprite;
	public static CardGame counter;
	public static CardGame coinIcon;
	private static CardGame iconPlate;
	private static CardGame[] keySprites;
	private static CardGame[][][] cardFaceSets;
	private static CardGame[] faceImages;
	private static CardGame[][] animImages;
	private static CardGame[] jokerImages;
	private static CardGame[][] animImagesAlt;
	private static CardGame[][] tileSets;
	private static CardGame[][] tileSetsAlt;
	private static CardGame dialogFrame;
	private static CardGame extraSprite;
	private static CardGame[] pieceSprites;
	private static CardGame[] pieceSpritesB;
	private static CardGame[] dotSprites;
	private static CardGame[] ringSprites;
	private static CardGame lastSprite;
	private static CardGame[] digitImages;
	private static CardGame finalSprite;
	private static CardGame[] cursorFrames;
	private static CardGame overlaySprite;
	private static CardGame[] finalSprites;
	private static CardGame[] timerImagesAlt;
	private static CardGame[][] spriteGrid;
	private static CardGame[][] spriteGridAlt;
	private static byte[] layoutData;
	public static int cardWidth2;
	public static int cardHeight2;
	private static int modeFlags;
	private static int pageCount;
	private static int pageSize;
	private static boolean localisationTest;
	private static boolean firstRun2;
	private static int loadIndex;
	private static boolean abortFlag;
	private static int bytesRead;
	private static int bytesTotal;
	private static int[] chunkSizes;
	private static int[] chunkOffsets;
	private static DataInputStream dataInput;
	private static byte[] readBuffer;
	private static byte[] writeBuffer = new byte[128];
	private static Hashtable recordCache = new Hashtable();
	private static String[] itemNames = {"English"};
	private static String[] defaultStrings;
	private static int[] indexA = {134217729}; // the language packs: /1
	private static int[] indexB;
	private static int indexCounter;
	private static boolean cacheEnabled = false;
	public static int cacheHits = 0;
	private static int cacheLimit = 1;
	private static int cacheMisses = 0;
	private static int prevScreen;
	private static int millis;
	
	private static int[] queueTimes = new int[10];
	private static int[] queuePriorities = new int[10];
	private static int[] queueIds = new int[10];
	private static int queueCount = 0;
	private static int bounce;
	public static int frameIndex;
	private static int sessionCounter;
	private static long blinkStart = System.currentTimeMillis();
	private static boolean blinkVisible = false;
	
	
	
	private static byte[] cardData = new byte[10];
	
	private static byte[] cellScores = new byte[2];
	
	private static int[] bestScores = new int[100];
	
	private static int achievementMask;


    // width is kept in the low 12 bits, height in the next 12, a ready flag at bit 24
    public final int getWidth2() {
        return cursorX2 & 4095;
    }
    
    public final int getHeight2() {
        return (cursorX2 & 16773120) >>> 12;
    }

    private void setSize(int width, int height) {
        cursorX2 = width | height << 12;
    }

    private void setReadyFlag() {
        cursorX2 |= 1 << 24;
    }
	
	protected CardGame()
	{
		
	}

	protected CardGame(byte[] data)
	{
		if (this.image == null) {
			this.image = Image.createImage(data, 0, data.length);
			this.setSize(this.image.getWidth(), this.image.getHeight());
		}

		this.setReadyFlag();
	}
    
    // sub-image of another sprite (of its region, if it is one): bit 30 marks a region, source y from bit 15,
    // source x in the low 15 bits
    private CardGame(CardGame image2, int srcX, int srcY, int width, int height) {
        this.setSize(width, height);
        this.setReadyFlag();
        this.image = image2.image;
        srcX += image2.cursorY3 & 32767;
        srcY += (image2.cursorY3 & -1073741825) >>> 15;
        this.cursorY3 = 1073741824 | srcY << 15 | srcX;
    }

    private void drawAt(Graphics g, int x, int y) {
        this.drawSprite(g, x, y, 20);
    }

    private void drawAtWithAnchor(Graphics g, int x, int y, int g2) {
        this.drawSprite(g, x, y, g2);
    }

    private void drawSprite(Graphics g, int x, int y, int anchor) {
        if ((this.cursorY3 & 1073741824) != 0) {
            g.drawRegion(this.image, this.cursorY3 & 32767, (this.cursorY3 & -1073741825) >>> 15, this.getWidth2(), this.getHeight2(), 0, x, y, anchor);
        } else {
            g.drawImage(this.image, x, y, anchor);
        }
    }

    public final void drawRegion(Graphics g, int x1, int x2, int width, int height, int x, int y) {
        g.drawRegion(this.image, x1, x2, width, height, 0, x, y, 0);
    }
	public static GameCanvas initGame()
	{
		canvas = new GameCanvas();
		display = Display.getDisplay(appDescriptor);
		String keys;
		if ((keys = appDescriptor.getStringProperty("Glu-Key-Trans", null)) != null && !keys.equals("")) {
			try {
				Vector v = new Vector();
				int i;
				int index;
				// space-separated list of key codes
				for (i = 0; (index = keys.indexOf(32, i)) != -1; i = index + 1) {
					v.addElement(keys.substring(i, index));
				}
				v.addElement(keys.substring(i));
				String m[] = new String[v.size()];
				v.copyInto(m);
				if ((m.length & 1) == 0) {
					int[] n = new int[m.length];
					for (int k = 0; k < n.length; ++k) {
						n[k] = Integer.parseInt(m[k]);
					}
					GameCanvas.keyMap = n;
				}
			}
			catch (Exception ex) {}
		}
		appTitle = appDescriptor.getStringProperty("MIDlet-Version", "0.0.0");
		boardX = appDescriptor.getIntProperty("Glu-Left-Key-Code", -6);
		boardY = appDescriptor.getIntProperty("Glu-Right-Key-Code", -7);
		backKeyCode = appDescriptor.getIntProperty("Glu-Back-Key-Code", -8);
		leftKeyOffset = appDescriptor.getIntProperty("Glu-Left-Key-Offset", 0);
		rightKeyOffset = appDescriptor.getIntProperty("Glu-Right-Key-Offset", 0);
		canvasVariance = appDescriptor.getIntProperty("Glu-Canvas-Variance", 0);
		appDescriptor.getIntProperty("Glu-Grid-Offset-Y", 0);
		if (changed = appDescriptor.getBooleanProperty("Glu-Softkey-Reverse")) {
			leftPriority = 2;
			rightPriority = 1;
		}
		else {
			leftPriority = 1;
			rightPriority = 2;
		}
		gameStates = splitImage(new CardGame(loadResource(570556973)), 1, 4);
		okCommand = new Command("+", 1, leftPriority);
		backCommand = new Command("-", 1, rightPriority);
		if (demoEnabled = appDescriptor.getBooleanProperty("Glu-Demo-Enabled")) {
			if ((demoUrl = appDescriptor.getStringProperty("Glu-Demo-URL", (String)null)) == null) {
				demoEnabled = false;
			}
			demoYOffset = appDescriptor.getIntProperty("Glu-Demo-FreeTrial-Y-Offset", ((Displayable)canvas).getHeight() - 20);
			bonusLevel = appDescriptor.getIntProperty("Glu-Demo-Play-Limit", -1);
			timeLimit = appDescriptor.getIntProperty("Glu-Demo-Time-Limit", -1);
			if ((bonusPoints = appDescriptor.getIntProperty("Glu-Demo-Game-Limit", -1)) == -1 && 
					bonusLevel == -1 && timeLimit == -1) {
				bonusPoints = 5;
			}
			else {
				timeLimit = ((timeLimit == 0) ? 60000 : timeLimit);
				bonusPoints = ((bonusPoints == 0) ? 5 : bonusPoints);
				bonusLevel = ((bonusLevel == 0) ? 4 : bonusLevel);
			}
		}
		autoPlay = appDescriptor.getBooleanProperty("Glu-Ignore-Notify");
		scoreText = appDescriptor.getStringProperty("Glu-Wap-Type", scoreText);
		appDescriptor.getStringProperty("Glu-Upsell-Menu", "");
		if (!scoreText.equals("2")) {
			demoEnabled = false;
		}
		alternateName = appDescriptor.getStringProperty("Glu-Upsell-URL", (String)null);
		String upsellEnabled;
		debugMode = ((upsellEnabled = appDescriptor.getStringProperty("Glu-Upsell-Enabled", "false")) != null && ("true".equals(upsellEnabled.toLowerCase()) || "1".equals(upsellEnabled)));
		keyState = Integer.parseInt(appDescriptor.getStringProperty("Glu-PlatReq-Mode", "0"));
		active = appDescriptor.getBooleanProperty("Glu-No-Vibration");
		active = true;
		done = appDescriptor.getBooleanProperty("Glu-No-Settings");
		useBuffer = appDescriptor.getBooleanProperty("Glu-Use-Double-Buffer");
		cheatEnabled = appDescriptor.getBooleanProperty("Glu-Cheats-Enable");
		localisationTest = appDescriptor.getBooleanProperty("Glu-Test-Localisation");
		idleLimit = appDescriptor.getIntProperty("Glu-Idle-Threshold", 0);
		// sized once Glu-Use-Double-Buffer and Glu-Canvas-Variance are read, whatever size came before
		screenWidth = screenHeight = 0;
		if (canvas.getWidth() > canvas.getHeight())
		{
			resizeBuffer(canvas.getHeight(), canvas.getWidth());
		}
		else {
			resizeBuffer(canvas.getWidth(), canvas.getHeight());
		}
		return canvas;
	}
	
	static void saveSettings() {
		if (!settingsLoaded) {
			return;
		}
		try {
			final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(512);
			final DataOutputStream dataOutputStream;
			(dataOutputStream = new DataOutputStream(byteArrayOutputStream)).writeByte(2);
			dataOutputStream.writeBoolean(musicOn);
			dataOutputStream.writeBoolean(animating);
			if (!demoEnabled) {
				writeState2(dataOutputStream);
				writeState(dataOutputStream);
			}
			// pad the record to 512 bytes
			int i = 512 - byteArrayOutputStream.size();
			do {
				if (i-- <= 0) {
					break;
				}
				byteArrayOutputStream.write(0);
			} while (true);
			byteArrayOutputStream.close();
			saveRecord(0, 1, byteArrayOutputStream.toByteArray());
		}
		catch (IOException ex) {}
	}
	
	public static void resizeBuffer(int w, int h) {
		h += canvasVariance;
		if (useBuffer && (h > screenHeight || w > screenWidth)) {
			backImage = null;
			backImage = Image.createImage(w, h);
		}
		screenWidth = w;
		screenHeight = h;
	}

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
            if (defaultFont != null) {
                if (cacheHits < 3) {
                    defaultFont.drawChars(g, NoticeText.lines[0].toCharArray(),
                            canvas.getWidth() >> 1, n, 3);
                    n += m;
                    defaultFont.drawChars(g, NoticeText.lines[1].toCharArray(),
                            canvas.getWidth() >> 1, n, 3);
                    n += m;
                    defaultFont.drawChars(g, NoticeText.lines[2].toCharArray(),
                            canvas.getWidth() >> 1, n, 3);
                    n += m;
                    defaultFont.drawChars(g, NoticeText.lines[3].toCharArray(),
                            canvas.getWidth() >> 1, n, 3);
                    n += m;
                    defaultFont.drawChars(g, NoticeText.lines[4].toCharArray(),
                            canvas.getWidth() >> 1, n, 3);
                    n += m;
                    defaultFont.drawChars(g, NoticeText.lines[5].toCharArray(),
                            canvas.getWidth() >> 1, n, 3);
                    n += m;
                    defaultFont.drawChars(g, NoticeText.lines[6].toCharArray(),
                            canvas.getWidth() >> 1, n, 3);
                    return;
                }
                defaultFont.drawChars(g, NoticeText.lines[indexCounter].toCharArray(),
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
                screen: {
                    switch (cacheHits) {
                        case 0:
                        case 1:
                            fillBackground(g2, 13474138);
                            if (defaultFont == null) {
                                g2.setColor(3679759);
                                g2.drawString("...", screenWidth / 2,
                                        screenHeight / 2 - Font.getDefaultFont().getHeight() / 2, 17);
                                break screen;
                            }
                            defaultFont.drawChars(g2, getText(570360072),
                                    screenWidth / 2, (screenHeight - fontMode) / 2, 17);
                            g2.setColor(3679759);
                            // 加载中的三个点
                            for (int dot = 0; dot < 3; dot++) {
                                int dotX = screenWidth / 2 + (dot - 1) * fontMode;
                                int dotY = screenHeight / 2 + fontMode;
                                int radius = 1;
                                if (prevScreen % 3 == dot) {
                                    radius = 2;
                                }
                                g2.fillRect(dotX - radius, dotY - radius, (radius << 1) + 1, (radius << 1) + 1);
                            }
                            break screen;
                        case 5: {
                            fillBackground(g2, 0);
                            int phase = sessionCounter % 500 - 250;
                            int span = screenWidth + leftSprite.getWidth2() >> 1;
                            frames[0].drawAt(g2, screenWidth - span + span * (1500 - sessionCounter) / 1500,
                                    (screenHeight - leftSprite.getHeight2()) / 2 * (phase * phase) / 62500);
                            break;
                        }
                        case 6:
                            fillBackground(g2, 0);
                            frames[frameIndex].drawAt(g2, (screenWidth - leftSprite.getWidth2()) / 2,
                                    (screenHeight - leftSprite.getHeight2()) / 2);
                            break;
                        case 7:
                            fillBackground(g2, 0);
                            leftSprite.drawAt(g2, (screenWidth - leftSprite.getWidth2()) / 2,
                                    (screenHeight - leftSprite.getHeight2()) / 2);
                            break;
                        case 8: {
                            int left = (screenWidth - leftSprite.getWidth2()) / 2;
                            int top = (screenHeight - leftSprite.getHeight2()) / 2;
                            fillBackground(g2, 0);
                            leftSprite.drawAt(g2, left, top);
                            for (int stripe = 0; stripe < 10; stripe++) {
                                g2.fillRect(left, top + leftSprite.getHeight2() * stripe / 10, leftSprite.getWidth2(),
                                        (leftSprite.getHeight2() * sessionCounter << 2) / 1000 / 10 / 3 + 1);
                            }
                            break;
                        }
                        case 9:
                            fillBackground(g2, 0);
                            icons[frameIndex].drawAtWithAnchor(g2, screenWidth / 2, screenHeight / 2, 3);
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
                                tileBackground(g2, menuBackground, pileX);
                                int rowY = screenHeight - header.getHeight2() - cardBack.getHeight2();
                                int areaW = screenWidth - backSprite.getWidth2();
                                backSprite.drawAt(g2, 0, rowY);
                                if (cacheHits == 28 && subState == 1 && currentAction == 0 && boardHeight == 0) {
                                    headerSprite.drawAt(g2, scaleOffset(sessionCounter, 1000, headerSprite.getWidth2() / 2),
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
                                    drawCardBases(g2, top, left, padY, colW, rowH);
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
                                            face.drawAt(g2, x, y);
                                            letterSprites[suit].drawAt(g2, x + 5,
                                                    y + (cardH - letterSprites[0].getHeight2() + 1) / 2);
                                            CardGame[] ranks = suit % 2 == 1 ? numberSprites : pageSprites;
                                            ranks[rank].drawAt(g2, x + cardW - 5 - numberSprites[0].getWidth2(),
                                                    y + (cardH - numberSprites[0].getHeight2() + 1) / 2);
                                        }
                                    }
                                }
                                if (cardBase.getHeight2() <= cardH) {
                                    drawCardBases(g2, top, left, padY, colW, rowH);
                                }
                            }
                            if (boardX > -screenWidth && boardX < screenWidth) {
                                boolean wasFading = fading;
                                fading = isMenuShown() || subState == 6;
                                if (wasFading && !fading) {
                                    needsLayout = true;
                                }
                                drawLayout(g2, boardX);
                                int infoY = screenHeight - header.getHeight2() - 10;
                                if (needsLayout && !fading) {
                                    header.drawAt(g2, boardX, infoY);
                                    int textY = infoY + header.getHeight2() - dialogFont.ascent - 3;
                                    dialogFont.drawChars(g2, intToChars(messageId), header.getWidth2() + boardX, textY, 24);
                                    clearTextBuffer();
                                    loadText(570360196);
                                    replaceMarker(intToChars(cardsRemoved));
                                    replaceMarker(intToChars(activeLimit));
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
                                    g2.setClip(textX, textY, screenWidth - textX, dialogFont.height);
                                    dialogFont.drawChars(g2, textBuffer, textX - queueHead, textY, 20);
                                    g2.setClip(0, 0, screenWidth, screenHeight);
                                    clearTextBuffer();
                                }
                                int barY = infoY + (-cardBack.getHeight2() - 10);
                                if (!fading) {
                                    actionBar.drawAt(g2, boardX, barY);
                                    if (cacheHits == 28 && subState == 0 && (currentAction == 0 || currentAction == 570360203)
                                            && boardHeight == 0) {
                                        headerSprite.drawAt(g2, scaleOffset(sessionCounter, 1000, headerSprite.getWidth2() / 2),
                                                barY + (actionBar.getHeight2() - headerSprite.getHeight2()) / 2);
                                    }
                                }
                                if (needsLayout && !fading) {
                                    int barW = actionBar.getWidth2();
                                    for (int suit = 0; suit < 4; suit++) {
                                        int x = barW + (screenWidth - barW) * suit / 4 + boardX;
                                        CardGame face;
                                        (face = suit % 2 == 0 ? cardFace : cardBack).drawAt(g2, x, barY);
                                        letterSprites[suit].drawAt(g2, x + 5,
                                                barY + (face.getHeight2() - letterSprites[0].getHeight2() + 1) / 2);
                                        italicStyle.drawChars(g2, intToChars(foundationSizes[suit]),
                                                x + cardFace.getWidth2() - 5 + italicStyle.spacing,
                                                barY + (face.getHeight2() - italicStyle.height + 1) / 2, 24);
                                    }
                                }
                                int menuY = 0;
                                if (subState != 6) {
                                    menuY = barY - counter.getHeight2();
                                    int menuX = screenWidth;
                                    counter.drawAtWithAnchor(g2, menuX, menuY, 24);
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
                                        bannerSprite.drawAtWithAnchor(g2, x, menuY, 20);
                                    } else {
                                        coinIcon.drawAtWithAnchor(g2, x, menuY, 20);
                                    }
                                }
                                int originX = boardLeft() + boardX;
                                int originY = boardTop();
                                drawBoard(g2, originX, originY, false);
                                switch (subState) {
                                    case 0:
                                        if (!aiEnabled) {
                                            int x = originX + (cardWidth2 + 1) * (cursor % 6) + 2
                                                    + (cardWidth2 - 2 - 3 - iconPlate.getWidth2()) / 2;
                                            int y = originY + (cardHeight2 + 1) * (cursor / 6) + 2
                                                    + (cardHeight2 - 2 - 4 - iconPlate.getHeight2()) / 2
                                                    - cursor % 6 % 2 * (cardHeight2 / 3);
                                            iconPlate.drawAt(g2, x, y);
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
                                                    sparkle[frame].drawAtWithAnchor(g2, x + cardWidth2 / 2, y + cardHeight2 / 2, 3);
                                                }
                                            }
                                        }
                                        break;
                                    case 7:
                                        extraSprite.drawAt(g2, originX + (cardWidth2 + 1) * (cursor % 6) + cardWidth2 / 3,
                                                originY + (cardHeight2 + 1) * (cursor / 6) + cardHeight2 / 3
                                                        - cursor % 6 % 2 * (cardHeight2 / 3));
                                        break;
                                    case 8:
                                        lastSprite.drawAt(g2, originX + (cardWidth2 + 1) * (cursor % 6) + cardWidth2 / 3,
                                                originY + (cardHeight2 + 1) * (cursor / 6) + cardHeight2 / 3
                                                        - cursor % 6 % 2 * (cardHeight2 / 3));
                                        break;
                                    default:
                                        break;
                                }
                                drawBoard(g2, originX, originY, true);
                                if (isMenuShown()) {
                                    int lift = 0;
                                    if (currentAction == 0) {
                                        lift = scaleOffset(sessionCounter, 500, frameOffset);
                                    }
                                    bottomBar2.drawAt(g2, changed
                                                    ? screenWidth - bottomBar2.getWidth2() * 3 / 2 + rightKeyOffset
                                                    : bottomBar2.getWidth2() / 2 + leftKeyOffset,
                                            screenHeight - bottomBar2.getHeight2() - lift);
                                }
                                if (subState == 6) {
                                    boldStyle.drawChars(g2, getText(570360189), screenWidth / 2,
                                            (screenHeight - boldStyle.height) / 2, 3);
                                    boldStyle.drawChars(g2, getText(570360190), screenWidth / 2,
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
                                    cursorFrames[frame].drawAt(g2, x + dirX * shift, y + dirY * shift);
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
                            for (int x = 0; x < screenWidth; x += titleSprite.getWidth2()) {
                                titleSprite.drawAt(g2, x, 0);
                            }
                            for (int x = -cursorSprite.getWidth2() / 2 - (scroll << 1) / 5; x < screenWidth; x += screenWidth) {
                                if (x > -cursorSprite.getWidth2()) {
                                    cursorSprite.drawAt(g2, x, 0);
                                }
                            }
                            int page = 0;
                            for (int x = (screenWidth - logoSprite.getWidth2()) / 2 - scroll; x < screenWidth; x += screenWidth) {
                                if (x > -logoSprite.getWidth2()) {
                                    int y = screenHeight - logoSprite.getHeight2();
                                    logoSprite.drawAt(g2, x, y);
                                    drawCenteredText(g2, x + logoSprite.getWidth2() / 2,
                                            screenHeight - logoSprite.getHeight2() / 2 + highlightSprite.getHeight2() / 4,
                                            page + 570360173);
                                    if (cellScores[levelIndex] >= (page + 1) * 10) {
                                        hudSprites[page].drawAt(g2, x + logoSprite.getWidth2() / 2 + posY[page], y + iconY[page]);
                                    }
                                    for (int star = 0; star < 3; star++) {
                                        CardGame mark = (getMedals(levelIndex, page) & 1 << star) != 0 ? buttonSprite : menuSprite;
                                        mark.drawAtWithAnchor(g2, x + logoSprite.getWidth2() / 2 + (star - 1) * logoSprite.getWidth2() * 5 / 16,
                                                screenHeight - logoSprite.getHeight2() * 5 / 8, 3);
                                    }
                                }
                                page = (page + 1) % 5;
                            }
                            if (sessionCounter >= 1000) {
                                int slide = ((screenWidth - logoSprite.getWidth2()) / 2 - highlightSprite.getWidth2()) / 2;
                                int arrowX = scaleOffset(sessionCounter, 1000, slide);
                                int arrowY = screenHeight - (logoSprite.getHeight2() + highlightSprite.getHeight2()) / 2;
                                highlightSprite.drawAt(g2, arrowX, arrowY);
                                rightSlider.drawAt(g2, screenWidth - rightSlider.getWidth2() - arrowX, arrowY);
                                GameCanvas.leftArrowBounds[0] = arrowX;
                                GameCanvas.leftArrowBounds[1] = arrowY;
                                GameCanvas.leftArrowBounds[2] = GameCanvas.leftArrowBounds[0] + highlightSprite.getWidth2();
                                GameCanvas.leftArrowBounds[3] = arrowY + highlightSprite.getHeight2();
                                GameCanvas.rightArrowBounds[0] = screenWidth - rightSlider.getWidth2() - arrowX;
                                GameCanvas.rightArrowBounds[1] = arrowY;
                                GameCanvas.rightArrowBounds[2] = GameCanvas.rightArrowBounds[0] + rightSlider.getWidth2();
                                GameCanvas.rightArrowBounds[3] = arrowY + rightSlider.getHeight2();
                            }
                            drawCenteredText(g2, screenWidth / 2, (frameSprites[0].getHeight2() << 1) / 3, offsets[levelIndex]);
                            break;
                        }
                        case 44:
                        case 45: {
                            int top = screenHeight / 2 - scoreSprite.getHeight2() / 2;
                            g2.setColor(269356);
                            g2.fillRect(0, 0, screenWidth, screenHeight / 2);
                            g2.setColor(16180841);
                            g2.fillRect(0, screenHeight / 2, screenWidth, screenHeight);
                            int reached = getProgress(levelIndex) / 10;
                            scoreSprite.drawAt(g2, 0, top);
                            drawCenteredText(g2, screenWidth / 2, (frameSprites[0].getHeight2() << 1) / 3 + top, 570360173 + level);
                            drawCenteredText(g2, screenWidth / 2, (frameSprites[0].getHeight2() << 1) / 3 + top, 570360173 + level);
                            crownIcon.drawAtWithAnchor(g2, posX[reached], maskBytes[reached] + backgroundSprites[0].getHeight2() / 2 + top, 3);
                            frameSprites2[level].drawAtWithAnchor(g2, posX[level], maskBytes[level] + top, 3);
                            for (int k = 0; k < 5; k++) {
                                CardGame node = k <= reached ? backgroundSprites[k] : blankIcon;
                                node.drawAtWithAnchor(g2, posX[k], maskBytes[k] + top, 3);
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
                                walker.drawAtWithAnchor(g2, fromX + (toX - fromX) * progress / 2000,
                                        fromY + (toY - fromY) * progress / 2000 + backgroundSprites[0].getHeight2() / 2 + top, 17);
                            }
                            break;
                        }
                        case 46: {
                            // 背景分成上下两部分
                            g2.setColor(405053);
                            g2.fillRect(0, 0, screenWidth, screenHeight / 2);
                            g2.setColor(0);
                            g2.fillRect(0, screenHeight / 2, screenWidth, screenHeight);
                            int textW = Math.max(defaultFont.charsWidth(getText(570360173 + level)),
                                    defaultFont.charsWidth(getText(570360178 + choice)));
                            int reached = getStage(levelIndex, level);
                            int top = (screenHeight + pathTop[level] - pathBottom[level] - glowSprite.getHeight2()
                                    - backgroundSprites[0].getHeight2() - fontMode - 25) / 3;
                            int centerX = screenWidth / 2;
                            int centerY = screenHeight - top - (pathBottom[level] - pathTop[level]) / 2 - glowSprite.getHeight2() / 2;
                            bottomBar.drawAt(g2, 0, screenHeight - bottomBar.getHeight2());
                            backgroundSprites[level].drawAt(g2,
                                    (screenWidth - textW) / 2 - backgroundSprites[level].getWidth2() * 5 / 4, top + 25 + 10);
                            backgroundSprites[level].drawAt(g2,
                                    (screenWidth + textW) / 2 + backgroundSprites[level].getWidth2() / 4, top + 25 + 10);
                            defaultFont.drawChars(g2, getText(570360173 + level), screenWidth / 2,
                                    top + 25 + backgroundSprites[level].getHeight2() - fontMode, 17);
                            defaultFont.drawChars(g2, getText(570360178 + choice), screenWidth / 2,
                                    top + 25 + backgroundSprites[level].getHeight2(), 17);
                            g2.setColor(16711680);
                            for (int k = 0; k < reached - 1; k++) {
                                lineDottedHelper(g2, centerX + encodedBytes[level * 10 + k], centerY + encodedBytesB[level * 10 + k],
                                        centerX + encodedBytes[level * 10 + k + 1], centerY + encodedBytesB[level * 10 + k + 1], 3000);
                            }
                            int endX = centerX + encodedBytes[level * 10 + reached];
                            int endY = centerY + encodedBytesB[level * 10 + reached];
                            int startX = 0;
                            int startY = 0;
                            if (reached > 0) {
                                startX = centerX + encodedBytes[level * 10 + reached - 1];
                                startY = centerY + encodedBytesB[level * 10 + reached - 1];
                                lineDottedHelper(g2, startX, startY, endX, endY, sessionCounter);
                            }
                            for (int k = 0; k < 10; k++) {
                                CardGame node = k <= reached ? k == choice ? glowSprite : dotIcon : dimDot;
                                node.drawAtWithAnchor(g2, centerX + encodedBytes[level * 10 + k],
                                        centerY + encodedBytesB[level * 10 + k], 3);
                                GameCanvas.pathNodeBounds[k][0] = centerX + encodedBytes[level * 10 + k] - (dotIcon.getWidth2() >> 1);
                                GameCanvas.pathNodeBounds[k][1] = centerY + encodedBytesB[level * 10 + k] - (dotIcon.getHeight2() >> 1);
                            }
                            marker.drawAtWithAnchor(g2, endX, endY, 3);
                            if (reached > 0 && sessionCounter < 3000) {
                                g2.fillRect(lerpCoord(startX, endX, sessionCounter) - 1,
                                        lerpCoord(startY, endY, sessionCounter) - 1, 3, 3);
                            }
                            break;
                        }
                        case 49: {
                            fillBackground(g2, 13474138);
                            char[] message = getText(textIds[frameIndex]);
                            int frameW = dialogFrame.getWidth2();
                            int frameH = dialogFrame.getHeight2();
                            int frameX = (screenWidth - frameW) / 2;
                            int frameY = (screenHeight - frameH) / 2;
                            int messageW = defaultFont.charsWidth(message);
                            dialogFrame.drawAt(g2, frameX, frameY);
                            defaultFont.drawChars(g2, getText(570360170), screenWidth / 2, frameY + 13, 17);
                            // 逐字显示消息
                            defaultFont.drawCharRange(g2, message, 0, Math.min(sessionCounter / 50, message.length),
                                    (screenWidth - messageW) / 2, frameY + frameH - 13 - defaultFont.ascent, 0);
                            int step = slotW + (frameW - 14 - (slotW << 2)) / 3;
                            for (int k = 0; k < 4; k++) {
                                int x = frameX + 7 + step * k + slotW / 2;
                                int y = frameY + (frameH - fontMode) / 2;
                                int base = k << 2;
                                GameCanvas.optionBounds[base] = x - (slotW >> 1);
                                GameCanvas.optionBounds[base + 1] = y - (slotH >> 1);
                                GameCanvas.optionBounds[base + 2] = GameCanvas.optionBounds[base] + slotW;
                                GameCanvas.optionBounds[base + 3] = GameCanvas.optionBounds[base + 1] + slotH;
                                pieceSprites[k].drawAtWithAnchor(g2, x, y, 3);
                                if (k == frameIndex) {
                                    pieceSpritesB[frameIndex].drawAtWithAnchor(g2, x, y, 3);
                                }
                                defaultFont.drawChars(g2, intToChars(suitCounts[k]), x, y + slotH / 2, 17);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    if (layoutMode != 0) {
                        switch (layoutMode) {
                            case 1:
                                fillBackground(g2, 13474138);
                                break;
                            case 2:
                            case 3:
                                pauseIcon.drawAtWithAnchor(g2, screenWidth / 2, screenHeight / 2, 3);
                                break;
                            case 4:
                                drawLayout(g2, 0);
                                break;
                            case 5:
                                fillBackground(g2, 13474138);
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
                            borderTiles[0].drawAt(g2, left - cardWidth, top - cardHeight);
                            borderTiles[2].drawAt(g2, right, top - cardHeight);
                            borderTiles[5].drawAt(g2, left - cardWidth, bottom);
                            borderTiles[7].drawAt(g2, right, bottom);
                            int edgeX;
                            for (int x = left; x < right; x = edgeX + cardWidth) {
                                edgeX = Math.min(x, right - cardWidth);
                                borderTiles[1].drawAt(g2, edgeX, top - cardHeight);
                                borderTiles[6].drawAt(g2, edgeX, bottom);
                            }
                            int edgeY;
                            for (int y = top; y < bottom; y = edgeY + cardHeight) {
                                edgeY = Math.min(y, bottom - cardHeight);
                                borderTiles[3].drawAt(g2, left - cardWidth, edgeY);
                                borderTiles[4].drawAt(g2, right, edgeY);
                            }
                            g2.setColor(13474138);
                            g2.fillRect(left, top, width, height);
                            if (currentAction != 0) {
                                GameCanvas.dialogBounds[0] = bet;
                                GameCanvas.dialogBounds[1] = boxY;
                                GameCanvas.dialogBounds[2] = bet + boxW;
                                GameCanvas.dialogBounds[3] = boxY + boxH;
                            }
                        }
                        if (textBuffer3 != null) {
                            defaultFont.drawChars(g2, textBuffer3, bet + (boxW - defaultFont.charsWidth(textBuffer3)) / 2, boxY, 0);
                        }
                        if (cursorPos > 0) {
                            int lineY = contentY;
                            int end = Math.min(scrollOffset + maxLines, cursorPos);
                            for (int line = scrollOffset; line < end; line++) {
                                int start = lineStarts[line];
                                int next = lineStarts[line + 1];
                                boolean centered = exitCode > 0 || wrapped;
                                defaultFont.drawCharRange(g2, bodyChars, start, next - start, bet + (centered ? boxW / 2 : 0), lineY,
                                        (centered ? 1 : 4) | 0x10);
                                lineY += fontMode;
                            }
                            if (layoutMode == 7) {
                                if (cursorPos > maxLines) {
                                    // 还有下一页时显示提示箭头
                                    CardGame more = scrollOffset + maxLines < cursorPos ? backSprite2 : emptySprite;
                                    more.drawAtWithAnchor(g2, bet + boxW / 2, boxY + boxH, 3);
                                }
                            } else if (cursorPos > maxLines) {
                                int pages = 1 + (cursorPos - 2) / (maxLines - 1);
                                int pageIndex = scrollOffset / (maxLines - 1);
                                int trackH;
                                int thumbTop = (trackH = boxY + boxH - contentY) * pageIndex / pages;
                                int thumbBottom = trackH * (pageIndex + 1) / pages;
                                g2.setColor(0);
                                g2.fillRect(bet + boxW - 3, contentY, 3, trackH);
                                g2.setColor(16776960);
                                g2.fillRect(bet + boxW - 3, contentY + thumbTop, 3, thumbBottom - thumbTop);
                                if (pageIndex > 0) {
                                    footerScreen.drawAtWithAnchor(g2, bet + boxW / 2, contentY - footerScreen.getHeight2() - 5, 17);
                                }
                                if (pageIndex + 1 < pages) {
                                    downArrow.drawAtWithAnchor(g2, bet + boxW / 2,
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
                                    footerScreen.drawAtWithAnchor(g2, bet + boxW / 2,
                                            cursorY2 - 20 - footerScreen.getHeight2(), 17);
                                }
                                if (historyIndex + dragRow < exitCode) {
                                    downArrow.drawAtWithAnchor(g2, bet + boxW / 2,
                                            cursorY2 + dragRow * (fontMode + lineGap) - lineGap - fontMode + defaultFont.ascent + 20, 17);
                                }
                                GameCanvas.menuUpBounds[0] = bet + boxW / 2 - footerScreen.getWidth2();
                                GameCanvas.menuUpBounds[1] = cursorY2 - 20 - footerScreen.getHeight2() - footerScreen.getHeight2();
                                GameCanvas.menuUpBounds[2] = GameCanvas.menuUpBounds[0] + (footerScreen.getWidth2() << 1);
                                GameCanvas.menuUpBounds[3] = GameCanvas.menuUpBounds[1] + (footerScreen.getHeight2() << 1);
                                GameCanvas.menuDownBounds[0] = bet + boxW / 2 - footerScreen.getWidth2();
                                GameCanvas.menuDownBounds[1] = cursorY2 + dragRow * (fontMode + lineGap) - lineGap - fontMode
                                        + defaultFont.ascent + 20;
                                GameCanvas.menuDownBounds[2] = GameCanvas.menuDownBounds[0] + (footerScreen.getWidth2() << 1);
                                GameCanvas.menuDownBounds[3] = GameCanvas.menuDownBounds[1] + (footerScreen.getHeight2() << 1);
                            }
                            int itemY = cursorY2;
                            GameCanvas.menuItemBounds = new int[GameCanvas.menuItemCount = dragRow][4];
                            for (int k = 0; k < dragRow; k++) {
                                int item = k + historyIndex;
                                int textW = defaultFont.charsWidth(stringTable[item]);
                                int textX = bet + (boxW - textW) / 2;
                                if (scoreText.equals("2") && debugMode && alternateName != null) {
                                    if (new String(stringTable[item]).equals(new String(getText(570360132)))) {
                                        if (System.currentTimeMillis() - blinkTime > 400L) {
                                            blinkOn = !blinkOn;
                                            blinkTime = System.currentTimeMillis();
                                        }
                                        if (blinkOn) {
                                            defaultFont.drawChars(g2, stringTable[item], textX, itemY, 0);
                                        }
                                    } else {
                                        defaultFont.drawChars(g2, stringTable[item], textX, itemY, 0);
                                    }
                                } else {
                                    defaultFont.drawChars(g2, stringTable[item], textX, itemY, 0);
                                }
                                GameCanvas.menuItemBounds[k][0] = textX;
                                GameCanvas.menuItemBounds[k][1] = itemY - (lineGap >> 1);
                                GameCanvas.menuItemBounds[k][2] = textW;
                                GameCanvas.menuItemBounds[k][3] = fontMode + lineGap;
                                if (cursorColumn == item) {
                                    // 选中项两侧的光标
                                    int markY = itemY + (defaultFont.ascent - bottomSprite.getHeight2()) / 2;
                                    handSprite.drawAt(g2, textX - 5 - handSprite.getWidth2(), markY);
                                    bottomSprite.drawAt(g2, textX + textW + 5, markY);
                                }
                                itemY += fontMode + lineGap;
                            }
                        }
                    }
                    if (demoEnabled && cacheHits == 15) {
                        if (System.currentTimeMillis() - blinkStart > 600L) {
                            blinkVisible = !blinkVisible;
                            blinkStart = System.currentTimeMillis();
                        }
                        if (blinkVisible) {
                            g2.setColor(15393194);
                            g2.fillRect((screenWidth >> 1) - (defaultFont.charsWidth(getText(570360421)) >> 1) - 2, demoYOffset,
                                    defaultFont.charsWidth(getText(570360421)) + 2, defaultFont.height);
                            defaultFont.drawChars(g2, getText(570360421), screenWidth / 2, demoYOffset, 17);
                        }
                    }
                }
                // 底部软键标签，随计时器滑入
                int keyY;
                if (gameStates != null && (keyY = screenHeight - (gameStates[0].getHeight2() + 2)
                        * (2000 - Math.max(0, lastTimer - 3000)) / 2000) < screenHeight) {
                    int leftKey;
                    if ((leftKey = changed ? lastRightKey : lastLeftKey) != -1) {
                        gameStates[leftKey].drawAt(g2, leftKeyOffset, keyY);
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
            player = Manager.createPlayer(openStream(id), type);
        } catch (Exception _ex) {
        }
        return player;
    }

    private static void playMusic(int id, boolean force) {
        if (!drawThree || id == 0)
            return;
        if (drawThree && id != 0) {
            stopMusic();
            Player player = null;
            musicPlayer = player = createPlayer(id);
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
        if (!musicOn) {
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

    public static byte[] loadResource(int id) {
        if ((id & 0x1f000000) == 100663296) {
            int index = id & 0x7fff;
            if ((id & 0xff0000) == 0) {
                return loadMergedResource(indexB[index], indexB[index + 2]);
            }
        }
        return loadBytes(id);
    }

    // copies the image data and writes the palette bytes over it from offset 41
    private static byte[] loadMergedResource(int imageId, int paletteId) {
        byte[] image = loadResource(imageId);
        byte[] palette = loadBytes(paletteId);
        if (palette == null) {
            return image;
        }
        byte[] result = new byte[image.length];
        System.arraycopy(image, 0, result, 0, image.length);
        System.arraycopy(palette, 0, result, 41, palette.length);
        return result;
    }

    public static int randomRange(int min, int max) {
        return min + (random.nextInt() >>> 1) % (max - min);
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
        return new StringBuffer().append("solitpop").append("_").append(slot).toString();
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
                closeStore(null);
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

    private static void writeState2(DataOutputStream stream) throws IOException {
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

    private static void clearTextBuffer() {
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

    private static void loadText(int id) {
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
    private static void replaceMarker(char[] text) {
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

    private static void replaceMarkerText(String text) {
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

    private static void fillBackground(Graphics graphics, int color) {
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
                    action = canvas.getGameAction(keyCode);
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

    private static void setCommandFlags(int mask) {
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

    private static void resetLayout() {
        bodyChars = null;
        textBuffer3 = null;
        historyIndex = 0;
        scrollOffset = 0;
        exitCode = 0;
        cursorPos = 0;
        cursorColumn = 0;
        layoutMode = 0;
        wrapped = false;
        alignMode = -1;
    }

    private static void setScreenStyle(int mode) {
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
                boxH += fontMode - 1 - boxH % fontMode;
                boxY = (screenHeight - boxH) / 2;
                break;
            default:
                break;
        }
        lineGap = Math.max(0, bottomSprite.getHeight2() - fontMode) + 20;
        delay = lineGap + defaultFont.height / 2;
        int top = boxY;
        int available = boxH;
        int headerHeight = 0;
        int maxWidth = 0;
        cursorPos = 0;
        lineStarts[0] = 0;
        if (textBuffer3 != null) {
            headerHeight = fontMode + delay;
            top += headerHeight;
            available -= headerHeight;
        }
        contentY = top;
        if (bodyChars != null) {
            int wrapWidth = boxW;
            if (exitCode == 0) {
                wrapWidth -= 8;
            }
            int lineWidth = 0;
            int lineStart = 0;
            int lastSpace = 0;
            int widthAtSpace = 0;
            int spaceWidth = defaultFont.charWidth(' ');
            int length = bodyChars.length;
            for (int pos = 0; pos < bodyChars.length; pos++) {
                char ch;
                switch (ch = bodyChars[pos]) {
                    case '\0':
                        length = pos;
                        pos = bodyChars.length - 1;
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
                        int width = defaultFont.charWidth(ch);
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
            maxLines = available / fontMode;
        }
        if (exitCode > 0) {
            int textHeight = 0;
            if (cursorPos > 0) {
                textHeight = cursorPos * fontMode + delay;
                available -= textHeight;
            }
            if ((available + lineGap) / (fontMode + lineGap) >= exitCode) {
                int listHeight = (dragRow = exitCode) * (fontMode + lineGap) - lineGap;
                boxY += (available - listHeight) / 2;
                boxH -= available - listHeight;
                cursorY2 = (contentY = boxY + headerHeight) + textHeight;
                if (layoutMode == 2) {
                    cursorY2 = screenHeight / 2;
                }
            } else {
                dragRow = (available + lineGap - (footerScreen.getHeight2() + 20 << 1)) / (fontMode + lineGap);
                cursorY2 = contentY + textHeight + footerScreen.getHeight2() + 20;
                if (layoutMode != 3 && layoutMode != 5) {
                    cursorY2 = screenHeight / 2 + footerScreen.getHeight2() + 10;
                }
            }
            if (cursorColumn >= dragRow) {
                historyIndex = Math.min(cursorColumn, exitCode - dragRow);
            }
        } else if (cursorPos < maxLines) {
            int spare = available - cursorPos * fontMode;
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
            int bottom = bottomBar2.getHeight2() + frameOffset;
            if (currentAction != 0) {
                bottom = 0;
            }
            contentY = boxY = screenHeight - bottom - boxH - cardHeight;
        }
    }

    private static void initCardTable() {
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

	private static void loadLayout() {
		if (gameOver) {
			gameOver = false;
			int levelHeader;
			int base;
			levelHeader = level * 10 + choice;
			base = levelHeader * 10;
			offsetA = layoutData[base + 0] * 100;
			lives = layoutData[base + 1] * 100;
			dirty = layoutData[base + 2] != 0;
			limitA = layoutData[base + 3] & 0xFF;
			limitB = layoutData[base + 4] & 0xFF;
			int pairs;
			pairs = layoutData[base + 5];
			int index, key;
			int count;
			int write;
			count = layoutData[base + 6];
			int groups, size;
			groups = layoutData[base + 7];
			int seam;
			seam = layoutData[base + 8] << 8;
			seam += layoutData[base + 9] & 0xFF;
			fontHeight = 0;
			for (write = 0; write < 14; write++) {
				fontWidths[write] = 0;
			}
			while (pairs > 0) {
				index = mapKeyCode(layoutData[seam++]);
				write = layoutData[seam++];
				fontWidths[index] = write;
				fontHeight += 100 / write;
				pairs--;
			}
			for (index = 0; index < 30; index++) {
				levelScores[index] = -1;
			}
			while (count > 0) {
				key = mapKeyCode(layoutData[seam++]);
				pairs = layoutData[seam++];
				levelScores[pairs] = key;
				count--;
			}
			for (index = 0; index < 52; index++) {
				cardDeck[index] = -1;
			}
			for (; groups > 0; groups--) {
				size = layoutData[seam++];
				write = layoutData[seam++];
				cardDeck[write] = size;
			}
			setStage(4);
			boardHeight = 0;
			currentAction = 0;
			if (isTutorial()) {
				achievementMask &= ~0x7FF;
			} else {
				achievementMask |= 0x7FF;
			}
			showTip(570360197);
			boardWidth = 0;
			messageId = 0;
			cardsRemoved = 0;
			selectedCount = 0;
			bestCount = 0;
			flags = 4;
			aiEnabled = false;

			if (levelIndex == 1) {
				activeLimit = limitA;
				activeOffset = offsetA;
			} else {
				activeLimit = limitB;
				activeOffset = lives;
			}
			cursor = isTutorial() ? 0 : 15;
			for (index = 0; index < 52; index++) {
				cardFlags[index] = cardDeck[index] != -1 ? 2 : 0;
			}
			initCardTable();
			deckPos = 55;
			deckSize = 55;
			for (index = 0; index < 55; index++) {
				bitmaskTable[index] = index;
			}
			for (index = 0; index < 55; index++) {
				swapDeck(index, randomRange(0, 55));
			}
			columnCount = 11;
			for (index = 0; index < 6; index++) {
				for (int temp7 = 0; temp7 < 5; temp7++) {
					dealCard((temp7 * 6) + index, true);
				}
			}
			for (index = 0; index < 4; index++) {
				suitCounts[index] = 0;
			}
			updateFlags();
			setOrientation(0);
		}
	}
	private static void swapDeck(int a, int b) {
		if (a != b) {
			int temp;
			temp = bitmaskTable[a];
			bitmaskTable[a] = bitmaskTable[b];
			bitmaskTable[b] = temp;
		}
	}
	private static boolean hasFreePair(int card, int delta, boolean orientation) {
		int free;
		int mask;
		mask = orientation ? 1 : 5;
		free = rankOf(card);
		if (free == 13) {
			return false;
		}
		boolean result;
		result = false;
		for (; delta > 0 && free > 0; delta--, free--, card--) {
			result |= (cardFlags[card - 1] & mask) != 1 && (cardFlags[card] & 1) != 0;
		}
		return result;
	}
	private static void markDrawn(int card) {
		for (int color = deckPos; color < 55; color++) {
			if (bitmaskTable[color] == card) {
				swapDeck(color, deckPos);
				deckPos++;
				return;
			}
		}
	}
	private static void setStage(int segment) {
		subState = segment;
		animFrame = 0;
		needsLayout = true;
	}
	private static void decayTimers(int dt) {
		int gc;
		int type;
		if (!((modeFlags & 0x10) == 16 && (modeFlags & 0x20) == 32)) {
			return;
		}
		for (gc = 0; gc < 30; ++gc) {
			switch (cells[gc].kind) {
			case 4:
			case 7: {
				int timer;
				timer = cells[gc].timer;
				if (timer <= 0 || cells[gc].state == 5) {
					break;
				}
				int left;
				left = Math.max(0, timer - dt);
				if (left == 0) {
					handleInput();
					switch (cells[gc].kind) {
					case 4: {
						vibrate();
						initCardTable();
						messageId = 0;
						needsLayout = true;
						break;
					}
					case 7: {
						type = rankOf(cells[gc].card);
						for (int g2 = 0; g2 < 30; ++g2) {
							if (rankOf(cells[g2].card) == type && cells[g2].state == 0) {
								cells[g2].state = 5;
							}
						}
						setOrientation(722141766);
						break;
					}
					}
					cells[gc].reset();
					break;
				}
				cells[gc].timer = left;
				break;
			}
			}
		}
	}
	private static void drawCardBases(Graphics g, int top, int lx, int ly, int deltaX, int deltaY) {
		int suit;
		int rank;
		int x;
		int horzDest;
		int vertDest;
		for (suit = 0; suit < 4; ++suit) {
			for (rank = 0; rank < 13; ++rank) {
				int nextRank;
				nextRank = (rank + 1) % 13;
				if ((cardFlags[suit * 13 + nextRank] & 2) != 0) {
					x = suit * deltaX + lx + backSprite.getWidth2();
					horzDest = cardBase.getWidth2() - cardBack.getWidth2();
					vertDest = cardBase.getHeight2() - cardBack.getHeight2();
					cardBase.drawAt(g, x - horzDest / 2, top + rank * deltaY + ly - vertDest / 2);
				}
			}
		}
	}
	public static int cellX(int slot) {
		int column;
		column = slot % 6;
		return column * (cardWidth2 + 1);
	}
	public static int cellY(int slot) {
		int row;
		row = slot / 6;
		return row * (cardHeight2 + 1) - (slot % 6 % 2) * (cardHeight2 / 3);
	}
	private static void tileBackground(Graphics g, CardGame b, int ky) {
		int tileWidth, tileHeight;
		tileWidth = b.getWidth2();
		tileHeight = b.getHeight2();
		for (int y = 0; y < screenHeight; y += tileHeight) {
			for (int x = 0; x < screenWidth; x += tileWidth) {
				b.drawAt(g, x + ky, y);
			}
		}
	}
	private static void drawLayout(Graphics g, int ky) {
		tileBackground(g, layouts[level], ky);
	}
	public static int boardLeft() {
		return (screenWidth - ((cardWidth2 + 1) * 6 + 1)) / 2;
	}
	public static int boardTop() {
		return cardHeight2 / 3 + 10;
	}
	private static int neighborUp(int slot) {
		return slot >= 6 ? slot - 6 : -1;
	}
	private static int neighborDown(int slot) {
		return slot < 24 ? slot + 6 : -1;
	}
	private static int neighborUpLeft(int slot) {
		int column, row;
		column = slot % 6;
		row = slot / 6;
		if (column > 0) {
			column--;
			if (column % 2 == 0) {
				row--;
			}
			if (row >= 0) {
				return row * 6 + column;
			}
		}
		return -1;
	}
	private static int neighborUpRight(int slot) {
		int column, row;
		column = slot % 6;
		row = slot / 6;
		if (column < 5) {
			column++;
			if (column % 2 == 0) {
				row--;
			}
			if (row >= 0) {
				return row * 6 + column;
			}
		}
		return -1;
	}
	private static int neighborDownLeft(int slot) {
		int column, row;
		column = slot % 6;
		row = slot / 6;
		if (column > 0) {
			column--;
			if (column % 2 != 0) {
				row++;
			}
			if (row < 5) {
				return row * 6 + column;
			}
		}
		return -1;
	}
	private static int neighborDownRight(int slot) {
		int column, row;
		column = slot % 6;
		row = slot / 6;
		if (column < 5) {
			column++;
			if (column % 2 != 0) {
				row++;
			}
			if (row < 5) {
				return row * 6 + column;
			}
		}
		return -1;
	}
	private static int rankOf(int card) {
		return card < 52 ? card % 13 : 13;
	}
	private static int rankOfTile(int slot) {
		return rankOf(cells[slot].card);
	}
	private static void sortByRank(int[] set, int size) {
		for (int index = 0; index < size - 1; ++index) {
			for (int score = index + 1; score < size; ++score) {
				if (rankOfTile(set[index]) > rankOfTile(set[score])) {
					int t;
					t = set[index];
					set[index] = set[score];
					set[score] = t;
				}
			}
		}
	}
	private static void releaseBlock(int slot) {
		if (slot == -1 || cells[slot].state != 1) {
			return;
		}
		cells[slot].state = 0;
	}
	public static void selectTile(int slot) {
		if (selectedCount == 0) {
			for (int score = 0; score < 30; score++) {
				if (cells[score].state == 0 && score != slot) {
					cells[score].state = 1;
				}
			}
		}
		rankCounts[selectedCount++] = slot;
		releaseBlock(neighborUp(slot));
		releaseBlock(neighborDown(slot));
		releaseBlock(neighborUpLeft(slot));
		releaseBlock(neighborUpRight(slot));
		releaseBlock(neighborDownLeft(slot));
		releaseBlock(neighborDownRight(slot));
		cells[slot].state = 2;
		if (selectedCount == 13) {
			for (int score = 0; score < 30; score++) {
				if (cells[score].state == 0) {
					cells[score].state = 1;
				}
			}
		}
	}
	public static void autoPlayHint() {
		int index;
		resetLayout();
		for (index = 0; index < selectedCount; index++) {
			Slot le = cells[rankCounts[index]];
			if (le.state == 3) {
				le.state = 2;
			}
		}
		bestCount = 0;
		countSequence(null, 0);
		if (selectedCount < 2) {
			return;
		}
		System.arraycopy(rankCounts, 0, candidates, 0, selectedCount);
		candidateCount = selectedCount;
		animOffset = -1;
		animStep = -1;
		dropCount = 0;
		hintCount = 0;
		sortByRank(candidates, candidateCount);
		while (candidateCount > 0 && rankOfTile(candidates[candidateCount - 1]) == 13) {
			candidateCount--;
			comboBuffer[hintCount++] = candidates[candidateCount];
		}
		index = 0;
		while (index < candidateCount && rankOfTile(candidates[index]) == 0) {
			index++;
		}
		while (index > 0) {
			candidates[candidateCount++] = candidates[--index];
		}
		searchMoves(0, -1);
		for (index = 0; index < bestCount; index++) {
			cells[bestSet[index]].state = 3;
		}
		countSequence(bestSet, bestCount);
		if (bestCount > 0) {
			showTip(570360200);
		}
		if (boardHeight == 0 && bestCount > 0 && animating && subState == 0) {
			int marked;
			marked = countMarked();
			loadText(marked == 1 ? 570360192 : 570360191);
			replaceMarker(intToChars(marked));
			if (autoPlay2) {
				appendText(getText(570360193));
			}
			if (bestMultiplier > 1) {
				appendText(getText(570360194));
				replaceMarker(intToChars(bestMultiplier));
			}
			appendText(getText(570360195));
			replaceMarker(intToChars(animOffset));
			setScreenStyle(6);
			bodyChars = textBuffer;
			alignMode = zoneOf(cursor);
			layoutMenu();
		}
	}
	private static int zoneOf(int slot) {
		boolean left, top;
		left = slot % 6 < 3;
		top = slot / 6 <= 2;
		if (left) {
			return top ? 3 : 1;
		}
		return top ? 2 : 0;
	}
	private static void removeSelected(boolean tunnel) {
		boolean keep;
		int popup, index, kind, w, card, sign, r;
		Slot le;
		setOrientation(tunnel ? 722141756 : 722141757);
		messageId = Math.min(messageId + animOffset, 99999);
		cardsRemoved += bestCount;
		if (bestCount == 13 && autoPlay2) {
			flags |= 1;
		}
		if (!autoPlay2) {
			flags &= ~4;
		}
		popup = 0;
		for (index = 0; index < 4; index++) {
			suitScores[index] = 0;
		}
		for (index = 0; index < bestCount; index++) {
			le = cells[bestSet[index]];
			keep = true;
			kind = 0;
			switch (le.kind) {
			case 4:
			case 5:
			case 6:
			case 7:
				if (!autoPlay2) {
					kind = 1;
				}
				break;
			case 8:
				if (le.timer > 1 && !tunnel) {
					le.timer--;
					keep = false;
				}
				break;
			case 11:
				collectBuffer[popup++] = le.card;
				break;
			case 13:
				if (!tunnel) {
					suitScores[le.card / 13]++;
				}
				break;
			}
			if (keep) {
				le.state = 4;
				if (kind == 0) {
					le.kind = -1;
				}
				w = clearTile(le.card);
				if (w > 0) {
					if (cardDeck[le.card] != -1) {
						setOrientation(722141768);
					}
				}
				markDrawn(le.card);
			}
			if (le.card < 52) {
				cardFlags[le.card] &= ~4;
			}
		}
		selectedCount = 0;
		while (popup > 0) {
			popup--;
			card = collectBuffer[popup];
			int sum, rank, suit, hi;
			sum = 0;
			rank = (card + 13 - 1) % 13;
			suit = card / 13;
			hi = Math.min(12, rank + 2);
			for (r = Math.max(0, rank - 2); r <= hi; r++) {
				sum += cellValue(suit, (r + 1) % 13);
			}
			hi = Math.min(12, rank + 1);
			for (r = Math.max(0, rank - 1); r <= hi; r++) {
				sum += cellValue(suit - 1, (r + 1) % 13);
				sum += cellValue(suit + 1, (r + 1) % 13);
			}
			if (!tunnel) {
				if (autoPlay2) {
					sum <<= 1;
				}
				messageId += sum * bestMultiplier;
			}
			setOrientation(722141756);
		}
		for (index = 0; index < 4; index++) {
			while (suitScores[index] > 0) {
				for (sign = 1; sign < 13; sign++) {
					w = index * 13 + sign;
					if ((cardFlags[w] & 1) != 0) {
						break;
					}
				}
				for (r = sign, w = Math.min(13, r + 3); r < w; r++) {
					clearTile((index * 13) + r);
				}
				suitScores[index]--;
			}
		}
		for (index = 0; index < 30; index++) {
			if (cells[index].state != 4) {
				cells[index].state = 0;
			}
			switch (cells[index].kind) {
			case 4:
			case 7: {
				cells[index].reset();
				break;
			}
			case 6: {
				if (randomRange(0, 100) >= 20) {
					break;
				}
				queueMovable(neighborUp(index));
				queueMovable(neighborDown(index));
				queueMovable(neighborUpLeft(index));
				queueMovable(neighborUpRight(index));
				queueMovable(neighborDownLeft(index));
				queueMovable(neighborDownRight(index));
				if (selectedCount > 0) {
					w = rankCounts[randomRange(0, selectedCount)];
					cells[w].kind = 5;
					selectedCount = 0;
					setOrientation(722141765);
				}
				break;
			}
			}
		}
		resetLayout();
		setStage(5);
		switch (++boardWidth) {
		case 1: {
			showTip(570360201);
			break;
		}
		case 11: {
			showTip(570360210);
			break;
		}
		case 7: {
			showTip(570360209);
			break;
		}
		case 5: {
			showTip(570360207);
			break;
		}
		case 3: {
			showTip(choice >= 1 ? 570360212 : 570360206);
			break;
		}
		case 2: {
			showTip(choice >= 2 ? 570360211 : 570360202);
			break;
		}
		}
		updateFlags();
		needsLayout = true;
	}
	private static int clearTile(int card) {
		int suit;
		if ((levelIndex == 1 && !hasFreePair(card, 1, false)) || card >= 52) {
			return 0;
		}
		if (cardFlags[card] == 0) {
			return 0;
		}
		if (cardDeck[card] != -1) {
			suit = cardDeck[card];
			suitCounts[suit] = Math.min(suitCounts[suit] + 1, 99);
		}
		cardFlags[card] = 0;
		foundationSizes[card / 13]--;
		return 50;
	}
	private static int countMarked() {
		int index, total;
		total = 0;
		for (index = 0; index < 52; index++) {
			if ((cardFlags[index] & 4) != 0) {
				total++;
			}
		}
		return total;
	}
	private static boolean isAlternating(int[] slots, int count) {
		int index, color;
		int parity;
		if (count < 2) {
			return false;
		}
		parity = -1;
		for (index = 0; index < count; index++) {
			Slot le = cells[slots[index]];
			color = -1;
			if (le.card < 52 && le.kind != 12) {
				color = (le.card / 13) % 2;
			}
			if (parity == -1) {
				parity = color;
			} else {
				parity = 1 - parity;
				if (color != -1) {
					if (color != parity) {
						return false;
					}
				}
			}
		}
		return true;
	}
	// Recursively tries every ordered run of the selected tiles and keeps the best-scoring one.
	private static void searchMoves(int offset, int min) {
		int slot, rank, search;
		for (slot = offset; slot < candidateCount + hintCount; slot++) {
			rank = slot < candidateCount ? rankOfTile(candidates[slot]) : -1;
			if (min == -1 && rank >= 0) {
				if (rank < dropCount) {
					continue;
				}
			}
			if (slot < candidateCount || min != 0 || dropCount <= 1) {
				int r2;
				r2 = min == -1 ? rank : (min + 1) % 13;
				if (dropCount == 0 || rank == -1 || r2 == rank) {
					if (slot >= candidateCount) {
						// the joker this slot stands for goes on top of the stack
						search = comboBuffer[slot - candidateCount];
						comboBuffer[slot - candidateCount] = comboBuffer[hintCount - 1];
						comboBuffer[hintCount - 1] = search;
					}
					rankPenalties[dropCount++] = slot < candidateCount
						? candidates[slot]
						: comboBuffer[--hintCount];
					if (dropCount >= 2) {
						search = findChain(1, rankPenalties[0], rankPenalties, dropCount);
						if (search == (1 << dropCount) - 1 && dropCount >= bestCount) {
							search = countSequence(rankPenalties, dropCount);
							int this1;
							int this2;
							this2 = 0;
							int search2;
							for (search2 = 0; search2 < dropCount; search2++) {
								switch (cells[rankPenalties[search2]].kind) {
								case 9: {
									this2 += 2;
									break;
								}
								case 10: {
									this2 += 3;
									break;
								}
								}
							}
							this2 = Math.max(1, this2);
							int score1;
							score1 = countMarked() * 50;
							if (isAlternating(rankPenalties, dropCount)) {
								score1 <<= 1;
							}
							this1 = score1 * this2;
							if (dropCount > bestCount || this1 > animOffset
								|| (this1 == animOffset && search > animStep)) {
								bestCount = dropCount;
								animOffset = this1;
								animStep = search;
								System.arraycopy(rankPenalties, 0, bestSet, 0, bestCount);
								autoPlay2 = isAlternating(bestSet, bestCount);
								bestMultiplier = this2;
							}
						}
					}
					if (dropCount < 13) {
						searchMoves(slot < candidateCount ? slot + 1 : offset, r2);
					}
					if (slot >= candidateCount) {
						hintCount++;
						search = comboBuffer[slot - candidateCount];
						comboBuffer[slot - candidateCount] = comboBuffer[hintCount - 1];
						comboBuffer[hintCount - 1] = search;
					}
					dropCount--;
				}
			}
		}
	}
	// The first stage of the classic game teaches the game with tips.
	private static boolean isTutorial() {
		return level == 0 && choice == 0 && levelIndex == 0 && !demoEnabled;
	}
	// Tip texts 570360197 and on each own one bit of achievementMask; a tip is shown once and stays
	// in currentAction until it is dismissed (restoreGame draws it, pointing at the cursor).
	private static void showTip(int textId) {
		int bit;
		bit = 1 << (textId - 570360197);
		if ((achievementMask & bit) == 0) {
			achievementMask |= bit;
			currentAction = textId;
		}
	}
	// Deals a card from the deck (bitmaskTable below deckPos) to a cell; the first deal of a stage
	// places the stage's fixed special cells, later deals may draw a special kind by its weight.
	private static void dealCard(int slot, boolean first) {
		Slot le;
		int roll, kind;
		le = cells[slot];
		swapDeck(randomRange(0, deckPos), deckPos - 1);
		le.card = bitmaskTable[--deckPos];
		le.state = 0;
		if (first) {
			le.kind = levelScores[slot];
		} else if (le.kind == -1 && (roll = randomRange(0, 100)) < fontHeight) {
			for (kind = 0; kind < 14; kind++) {
				if (fontWidths[kind] > 0 && (roll -= 100 / fontWidths[kind]) < 0) {
					le.kind = kind;
					break;
				}
			}
		}
		if (le.card >= 52) {
			le.kind = -1;
		}
		le.timer = le.kind == 8 ? 3 : 0;
		if (le.kind == 4 || le.kind == 7) {
			le.reset();
		}
	}
	// Medal bit 1: the whole table is cleared.
	private static void updateFlags() {
		if (foundationSizes[0] + foundationSizes[1] + foundationSizes[2] + foundationSizes[3] == 0) {
			flags |= 2;
		}
	}
	// Marks with bit 4 the table cards the run would clear, in run order (game type 1 clears a card only
	// when its lower rank is gone or marked); returns how many of them carry a power-up.
	private static int countSequence(int[] set, int count) {
		int index, card, found;
		found = 0;
		for (index = 0; index < 52; index++) {
			cardFlags[index] &= ~4;
		}
		for (index = 0; index < count; index++) {
			card = cells[set[index]].card;
			if (card < 52 && (cardFlags[card] & 1) != 0 && (levelIndex != 1 || hasFreePair(card, 1, false))) {
				cardFlags[card] |= 4;
				if ((cardFlags[card] & 2) != 0) {
					found++;
				}
			}
		}
		return found;
	}
	// Clears the table card of that suit and rank if there is one; returns its points.
	private static int cellValue(int suit, int rank) {
		return suit < 0 || suit > 3 ? 0 : clearTile(suit * 13 + rank);
	}
	// Collects in rankCounts a neighbour that a spreading cell may turn into kind 5.
	private static void queueMovable(int slot) {
		if (slot != -1 && cells[slot].kind == -1 && cells[slot].state != 4) {
			rankCounts[selectedCount++] = slot;
		}
	}
	private static boolean isNeighbor(int a, int b) {
		return b == neighborUp(a) || b == neighborDown(a) || b == neighborUpLeft(a) || b == neighborUpRight(a)
			|| b == neighborDownLeft(a) || b == neighborDownRight(a);
	}
	// Bit i of the result is set for every set[i] reached from slot through neighbouring cells of the set.
	private static int findChain(int reached, int slot, int[] set, int count) {
		for (int index = 0; index < count; index++) {
			if ((reached & 1 << index) == 0 && isNeighbor(slot, set[index])) {
				reached = findChain(reached | 1 << index, set[index], set, count);
			}
		}
		return reached;
	}
	// True while two free neighbouring cells hold consecutive ranks (wrapping) or a joker.
	private static boolean hasRun() {
		int slot, other, a, b;
		for (slot = 0; slot < 30; slot++) {
			for (other = slot + 1; other < 30; other++) {
				a = rankOfTile(slot);
				b = rankOfTile(other);
				if (cells[slot].state != 5 && cells[other].state != 5 && isNeighbor(slot, other)
						&& (a == 13 || b == 13 || (a + 1) % 13 == b || (b + 1) % 13 == a)) {
					return true;
				}
			}
		}
		return false;
	}
	// A timer went off: the picks and the marked run no longer stand.
	private static void handleInput() {
		for (int index = 0; index < 30; index++) {
			if (cells[index].state < 4) {
				cells[index].state = 0;
			}
		}
		selectedCount = 0;
		autoPlayHint();
	}
	// Level data writes special kinds as hex digits.
	private static int mapKeyCode(byte code) {
		return Character.digit((char) code, 16);
	}
	// Plays a sound effect; 0 plays none.
	private static void setOrientation(int soundId) {
		playMusic(soundId, false);
	}
	// The best score of the stage being played.
	private static int getBaseScore() {
		return bestScores[levelIndex * 50 + level * 10 + choice];
	}
	// Draws the 30 cells from (x, y): first the cards in their free, blocked, picked or marked look,
	// then (over) the marks of special cells with their clocks and hit counts, above the cursor.
	private static void drawBoard(Graphics g, int x, int y, boolean over) {
		Slot le;
		int slot, look, cx, cy, count;
		for (slot = 0; slot < 30; slot++) {
			le = cells[slot];
			if (le.state == 4) {
				continue;
			}
			cx = x + cellX(slot);
			cy = y + cellY(slot);
			look = le.state == 2 ? 1 : le.state == 3 ? 2 : 0;
			if (!over) {
				if (le.card >= 52) {
					jokerImages[look].drawAt(g, cx, cy);
				} else {
					(le.state == 1 || le.state == 5 ? imgEmpty : faceImages[look]).drawAt(g, cx, cy);
					(le.card / 13 % 2 == 1 ? numberSprites : pageSprites)[le.card % 13].drawAt(g, cx + 3, cy + 3);
					letterSprites[le.card / 13].drawAt(g, cx + 3, cy + 4 + pageSprites[0].getHeight2());
				}
			} else if (le.kind >= 4) {
				animImagesAlt[look][le.kind - 4].drawAtWithAnchor(g, cx + cardWidth2 - 2, cy + 2, 24);
				count = le.kind == 8 ? le.timer : le.kind == 4 || le.kind == 7 ? (le.timer + 999) / 1000 : -1;
				if (count >= 0) {
					digitImages[Math.min(9, count)].drawAtWithAnchor(g, cx + cardWidth2 - 3, cy + cardHeight2 - 3, 40);
				}
			}
		}
	}

	/** 資源載入狀態機 - 依模式與頁面序號逐步載入資源至記憶體，並釋放不再需要的群組 */
	private static boolean updateModes(int flags) {
		flags|=1;//群組 1 一律保持載入
		for (int i=0;i<6;i++) {
			int mode=1<<i;
			if((flags&mode)==0&&(modeFlags&mode)!=0) {
				modeFlags&=~mode;
				switch (mode) {
					case 2:
						leftSprite=null;
						frames=null;
						icons=null;
						break;
					case 4:
						pauseIcon=null;
						break;
					case 8:
						frameSprites=null;
						cursorSprite=null;
						highlightSprite=null;
						rightSlider=null;
						logoSprite=null;
						buttonSprite=null;
						menuSprite=null;
						titleSprite=null;
						hudSprites=null;
						scoreSprite=null;
						decreaseIcon=null;
						increaseIcon=null;
						frameSprites2=null;
						backgroundSprites=null;
						blankIcon=null;
						crownIcon=null;
						bottomBar=null;
						marker=null;
						dotIcon=null;
						dimDot=null;
						glowSprite=null;
						break;
					case 16:
						dialogFont=null;
						boldStyle=null;
						italicStyle=null;
						actionBar=null;
						backSprite=null;
						header=null;
						bottomBar2=null;
						headerSprite=null;
						footerSprite=null;
						imgSelected=null;
						imgEmpty=null;
						faceImages=null;
						animImages=null;
						jokerImages=null;
						animImagesAlt=null;
						tileSets=null;
						tileSetsAlt=null;
						pageSprites=null;
						numberSprites=null;
						letterSprites=null;
						cardBack=null;
						highlightCard=null;
						cardFace=null;
						cardBase=null;
						iconPlate=null;
						dotSprites=null;
						ringSprites=null;
						extraSprite=null;
						digitImages=null;
						lastSprite=null;
						cursorFrames=null;
						finalSprite=null;
						finalSprites=null;
						timerImagesAlt=null;
						spriteGrid=null;
						spriteGridAlt=null;
						dialogFrame=null;
						pieceSprites=null;
						pieceSpritesB=null;
						break;
					case 32:
						menuBackground=null;
						layouts=null;
						keySprites=null;
						cardFaceSets=null;
						layoutData=null;
						cells=null;
						break;
				}
			}
		}
		for (int i=0;i<6;i++) {
			int mode=1<<i;
			if((flags&mode)!=0&&(modeFlags&mode)==0) {
				switch (mode) {
					case 1:
						switch (pageCount) {
							case 0:
								runSequence(new int[]{621675136,621675132,621675142});
								preloadRefs(621675121);
								break;
							case 1:
								resolveRefs(621675142);
								break;
							case 2:
								defaultFont=new BitmapFont(570556905,587334120);
								fontMode=defaultFont.baseLine;
								if(defaultFont.lastIndex==fontMode) fontMode++;
								break;
							case 3:
								bottomSprite=new CardGame(loadResource(570556720));
								handSprite=new CardGame(loadResource(570556721));
								footerScreen=new CardGame(loadResource(570556722));
								downArrow=new CardGame(loadResource(570556723));
								borderTiles=splitImage(new CardGame(loadResource(570556724)),1,8);
								backSprite2=new CardGame(loadResource(570556725));
								emptySprite=new CardGame(loadResource(570556726));
								cardWidth=borderTiles[0].getWidth2();
								cardHeight=borderTiles[0].getHeight2();
								break;
							default:
								pageCount=-1;
								break;
						}
						break;
					case 2:
						switch (pageCount) {
							case 0:
								runSequence(new int[]{621675137});
								break;
							case 1:
								frames=new CardGame[3];
								leftSprite=frames[2]=new CardGame(loadResource(570556906));
								frames[1]=new CardGame(leftSprite,0,0,79,leftSprite.getHeight2());
								frames[0]=new CardGame(leftSprite,0,0,60,leftSprite.getHeight2());
								break;
							case 2:
								icons=new CardGame[2];
								icons[0]=new CardGame(loadResource(570556907));
								icons[1]=new CardGame(loadResource(570556908));
								break;
							default:
								pageCount=-1;
								break;
						}
						break;
					case 4:
						switch (pageCount) {
							case 0:
								runSequence(new int[]{621675134});
								break;
							case 1:
								pauseIcon=new CardGame(loadResource(33554856));
								break;
							default:
								pageCount=-1;
								break;
						}
						break;
					case 8:
						switch (pageCount) {
							case 0:
								runSequence(new int[]{621675132,621675141,621675122,621675139,621675129,621675128,621675123});
								preloadRefs(621675133);
								preloadRefs(621675135);
								break;
							case 1:
								frameSprites=splitImage(new CardGame(loadResource(571080969)),3,1);
								break;
							case 2:
								cursorSprite=new CardGame(loadResource(571081262));
								highlightSprite=new CardGame(loadResource(571081263));
								rightSlider=new CardGame(loadResource(571081264));
								logoSprite=new CardGame(loadResource(571081265));
								buttonSprite=new CardGame(loadResource(571081266));
								menuSprite=new CardGame(loadResource(571081267));
								titleSprite=new CardGame(loadResource(571081268));
								hudSprites=new CardGame[5];
								for (int j=0;j<5;j++) hudSprites[j]=new CardGame(loadResource(labelIds[j]));
								scoreSprite=new CardGame(loadResource(571081260));
								decreaseIcon=new CardGame(loadResource(571080993));
								increaseIcon=new CardGame(loadResource(571080994));
								frameSprites2=new CardGame[5];
								backgroundSprites=new CardGame[5];
								for (int j=0;j<5;j++) {
									frameSprites2[j]=new CardGame(loadResource(pairIdsA[j]));
									backgroundSprites[j]=new CardGame(loadResource(pairIdsB[j]));
								}
								blankIcon=new CardGame(loadResource(571081005));
								crownIcon=new CardGame(loadResource(571081006));
								bottomBar=new CardGame(loadResource(571080992));
								marker=new CardGame(loadResource(571080973));
								dotIcon=new CardGame(loadResource(571080971));
								dimDot=new CardGame(loadResource(571080972));
								glowSprite=new CardGame(loadResource(571080970));
								// 每 10 筆為一列，求出各列的最小與最大值
								for (int j=0;j<50;j++) {
									int row=j/10;
									slotPositionsX[row]=Math.min(slotPositionsX[row],encodedBytes[j]);
									pathTop[row]=Math.min(pathTop[row],encodedBytesB[j]);
									slotSizesX[row]=Math.max(slotSizesX[row],encodedBytes[j]);
									pathBottom[row]=Math.max(pathBottom[row],encodedBytesB[j]);
								}
								break;
							default:
								pageCount=-1;
								break;
						}
						break;
					case 16:
						switch (pageCount) {
							case 0:
								runSequence(new int[]{621675138,621675143,621675127});
								break;
							case 1:
								actionBar=new CardGame(loadResource(570622486));
								backSprite=new CardGame(loadResource(570622482));
								header=new CardGame(loadResource(570622481));
								bottomBar2=new CardGame(loadResource(570622483));
								frameOffset=Math.max(3,bottomBar2.getHeight2()/3);
								headerSprite=new CardGame(loadResource(570622484));
								footerSprite=new CardGame(loadResource(570622485));
								break;
							case 2:
								imgSelected=new CardGame(loadResource(570622456));
								imgEmpty=new CardGame(loadMergedResource(570622455,604176890));
								break;
							case 3:
								faceImages=new CardGame[3];
								faceImages[0]=new CardGame(loadResource(570622455));
								faceImages[1]=new CardGame(loadMergedResource(570622455,604176889));
								faceImages[2]=new CardGame(loadMergedResource(570622455,604176891));
								cardWidth2=faceImages[0].getWidth2();
								cardHeight2=faceImages[0].getHeight2();
								break;
							case 4:
								animImages=new CardGame[3][];
								animImages[0]=splitImage(new CardGame(loadResource(570622462)),1,12);
								animImages[1]=splitImage(new CardGame(loadMergedResource(570622462,604176895)),1,12);
								animImages[2]=splitImage(new CardGame(loadMergedResource(570622462,604176896)),1,12);
								break;
							case 5:
								jokerImages=new CardGame[3];
								jokerImages[0]=new CardGame(loadResource(570622465));
								jokerImages[1]=new CardGame(loadMergedResource(570622465,604176898));
								jokerImages[2]=new CardGame(loadMergedResource(570622465,604176899));
								break;
							case 6:
								animImagesAlt=new CardGame[3][];
								tileSets=new CardGame[3][];
								animImagesAlt[0]=splitImage(new CardGame(loadResource(570622468)),1,10);
								animImagesAlt[1]=splitImage(new CardGame(loadMergedResource(570622468,604176901)),1,10);
								animImagesAlt[2]=splitImage(new CardGame(loadMergedResource(570622468,604176902)),1,10);
								tileSets[0]=splitImage(new CardGame(loadResource(570622471)),1,10);
								tileSets[1]=splitImage(new CardGame(loadMergedResource(570622471,604176904)),1,10);
								tileSets[2]=splitImage(new CardGame(loadMergedResource(570622471,604176905)),1,10);
								break;
							case 7:
								tileSetsAlt=new CardGame[3][];
								tileSetsAlt[0]=splitImage(new CardGame(loadResource(570622476)),1,4);
								tileSetsAlt[1]=splitImage(new CardGame(loadMergedResource(570622476,604176909)),1,4);
								tileSetsAlt[2]=splitImage(new CardGame(loadMergedResource(570622476,604176910)),1,4);
								break;
							case 8: {
								CardGame[] imgs=splitImage(new CardGame(loadResource(570622490)),1,2);
								pageSprites=splitImage(imgs[0],1,13);
								numberSprites=splitImage(imgs[1],1,13);
								letterSprites=splitImage(new CardGame(loadResource(570622491)),1,4);
								cardBack=new CardGame(loadResource(570622487));
								highlightCard=new CardGame(loadResource(570622488));
								cardFace=new CardGame(loadResource(570622492));
								counter=new CardGame(loadResource(570622505));
								coinIcon=new CardGame(loadResource(570622506));
								bannerSprite=new CardGame(loadResource(570622507));
								cardBase=new CardGame(loadResource(570622489));
								break;
							}
							case 9:
								iconPlate=new CardGame(loadResource(570622474));
								dotSprites=splitImage(new CardGame(loadResource(570622460)),1,8);
								ringSprites=splitImage(new CardGame(loadMergedResource(570622460,604176893)),1,8);
								break;
							case 10:
								extraSprite=new CardGame(loadResource(570622475));
								digitImages=splitImage(new CardGame(loadResource(570622479)),1,10);
								lastSprite=new CardGame(loadResource(570622480));
								cursorFrames=splitImage(new CardGame(loadResource(570622504)),1,2);
								finalSprite=new CardGame(loadResource(570622503));
								break;
							case 11:
								finalSprites=new CardGame[5];
								timerImagesAlt=new CardGame[5];
								for (int j=0;j<5;j++) {
									int rId=imageIds[j];
									finalSprites[j]=new CardGame(loadResource(rId));
									timerImagesAlt[j]=new CardGame(loadMergedResource(rId,imageIdsB[j])); 
								}
								break;
							case 12:
								spriteGrid=new CardGame[5][];
								spriteGridAlt=new CardGame[5][];
								for (int j=0;j<5;j++) {
									int rId=layoutIds[j];
									int rows=layoutCounts[j];
									spriteGrid[j]=splitImage(new CardGame(loadResource(rId)),1,rows);
									spriteGridAlt[j]=splitImage(new CardGame(loadMergedResource(rId,layoutIdsB[j])),1,rows);
								}
								break;
							case 13:
								dialogFrame=new CardGame(loadResource(570622239));
								pieceSprites=new CardGame[4];
								pieceSpritesB=new CardGame[4];
								for (int j=0;j<4;j++) {
									pieceSprites[j]=new CardGame(loadResource(fontIds[j]));
									pieceSpritesB[j]=new CardGame(loadResource(fontIdsB[j]));								
									slotW=Math.max(slotW,pieceSpritesB[j].getWidth2());
									slotH=Math.max(slotH,pieceSpritesB[j].getHeight2());
								}
								break;
							default:
								pageCount=-1;
								break;
						}
						break;
					case 32:
						switch (pageCount) {
							case 0:
								runSequence(new int[]{621675125,621675126,621675144,621675124});
								break;
							case 1:
								dialogFont=new BitmapFont(570622233,587399448);
								boldStyle=new BitmapFont(570622229,587399444);
								italicStyle=new BitmapFont(570622231,587399446);
								break;
							case 2:
								menuBackground=new CardGame(loadResource(571015438));
								break;
							case 3:
								layouts=new CardGame[5];
								for (int j=0;j<5;j++){
									if(j==level) layouts[j]=new CardGame(loadResource(resIdsA[j]));
								}
								break;
							case 4:
								keySprites=new CardGame[5];
								cardFaceSets=new CardGame[3][5][];
								for (int j=0;j<5;j++) {
									if(j==level) {
										int idKey=resIdsC[j];											
										keySprites[j]=new CardGame(loadResource(resIdsB[j]));
										cardFaceSets[0][j]=splitImage(new CardGame(loadResource(idKey)),1,3);
										cardFaceSets[1][j]=splitImage(new CardGame(loadMergedResource(idKey,resIdsD[j])),1,3);
										cardFaceSets[2][j]=splitImage(new CardGame(loadMergedResource(idKey,resIdsE[j])),1,3);
									}
								}
								break;
							case 5:
								layoutData=loadBytes(50331951);
								if (cells==null) {
									cells=new Slot[30];
									for(int j=0;j<30;j++) cells[j]=new Slot();									
								}
								break;
							default:
								pageCount=-1;
								break;
						}
						break;
				}
				pageCount++;
				if(pageCount==0) modeFlags|=mode;
				return false;
			}
		}
		return true;
	}
	
	private static CardGame[] splitImage(CardGame src, int cols, int rows) {
		int th=src.getWidth2()/cols;
		int vh=src.getHeight2()/rows;
		CardGame[] out=new CardGame[cols*rows];
		for (int y=0;y<rows;y++) {
			for (int x=0;x<cols;x++) {
				out[y*cols+x]=new CardGame(src,x*th,y*vh,th,vh);
			}
		}
		return out;
	}

	private static int scaleOffset(int value, int period, int amplitude) {
		int h=period/2;
		return Math.abs(value%period-h)*amplitude/h;
	}

	private static int lerpCoord(int from, int to, int time) {
		if(time<=0) return from;
		if(time>=3000) return to;
		return from+(to-from)*time/3000;
	}

	private static void preloadRefs(int resId) {
		int[] refs=resolveRefs(resId);
		for (int i=0;i<refs.length;i++) {
			getText(refs[i]);
		}
	}

	private static void setLanguage(String name) {
		indexCounter=0;
		if(!("multi".equals(name))) {
			for (int i=0;i<itemNames.length;i++) {
				if(itemNames[i].equals(name)){
					indexCounter=i;
					break;
				}
			}
		} else {
			indexCounter=-1;
		}
		recordCache.clear();
	}

	private static byte[] loadBytes(int resId) {
		if((resId&0x1f000000)==100663296) resId=indexB[resId&0x7fff];
		byte[] data=null;
		Integer key=new Integer(resId);
		if((resId&0x1f000000)!=16777216) data=(byte[])recordCache.get(key);
		DataInputStream in;
		if(data==null&&(in=openStream(resId))!=null) { 
			try {
				if(readBuffer!=null) data=readBuffer;
				else if(pageSize>=0) data=readBytes(in,pageSize);
				else {
					ByteArrayOutputStream out=new ByteArrayOutputStream();
					int len=0;
					while ((len=in.read(writeBuffer))!=-1) {
						out.write(writeBuffer,0,len);
					}
					in.close();								
					data=out.toByteArray();
				}
				if (data!=null) recordCache.put(key,data);
			} catch (IOException ex) {}
		}
		if(firstRun2) recordCache.remove(key);
		return data;
	}

	/** 開啟資料流 - 依資源 ID 自動選取來源：快取/分塊打包/內嵌資源 */
	public static DataInputStream openStream(int resId) {
		if((resId&0x1f000000)==100663296) resId=indexB[resId&0x7fff];
		pageSize=-1;
		readBuffer=null;
		try {
			Integer key=new Integer(resId);
			byte[] data=null;
			if((resId&0x1f000000)!=16777216) data=(byte[])recordCache.get(key);
			if(firstRun2) recordCache.remove(key);
			if(data!=null) {
				pageSize=data.length;
				return new DataInputStream(new ByteArrayInputStream(data));
			}
			if((resId&0x20000000)!=0){
				int pack=resId>>>16&0xff;
				int entry=resId&0x7fff;
				if(pack==255) pack=indexA[indexCounter]&0x7fff; 
				if(pack!=bytesRead) openResource(pack);
				int idx;
				for (idx=0;idx<chunkSizes.length&&(chunkSizes[idx]&0x7fff)!=entry;idx++) {}
				int offset=chunkOffsets[idx];
				int size=chunkOffsets[idx+1]-offset;
				if(offset<bytesTotal) openResource(pack);
				int skip;
				if((skip=offset-bytesTotal)>0) dataInput.skipBytes(skip);
				readBuffer=readBytes(dataInput,size);
				DataInputStream in=new DataInputStream(new ByteArrayInputStream(readBuffer));
				bytesTotal+=skip+size;
				return in;
			}
			String s="/"+Integer.toHexString(resId&0x7fff);
			InputStream in;
			if((in=CardGame.class.getResourceAsStream(s))==null) return null;
			return new DataInputStream(in);
		} catch(IOException ex) {}
		return null;
	}

    // Reads the block index of a resource file: ids (consecutive or listed) and their offsets.
    private static void openResource(int fileId) {
        try {
            if (dataInput != null) {
                dataInput.close();
            }
            int header;
            int consecutiveIds = ((header = (dataInput = openStream(bytesRead = fileId & 0x7fff)).readUnsignedShort()) & 0x8000) != 0 ? 1 : 0;
            int wideOffsets = (header & 0x4000) != 0 ? 1 : 0;
            int count;
            chunkSizes = new int[count = dataInput.readUnsignedShort()];
            chunkOffsets = new int[count + 1];
            bytesTotal = 4 + (count << 1) + 4;
            if (wideOffsets != 0) {
                bytesTotal += count << 1;
            }
            int firstId = 0;
            if (consecutiveIds != 0) {
                firstId = dataInput.readUnsignedShort();
                bytesTotal += 2;
            }
            for (int index = 0; index < count; index++) {
                if (consecutiveIds != 0) {
                    chunkSizes[index] = firstId + index;
                } else {
                    chunkSizes[index] = dataInput.readUnsignedShort();
                    bytesTotal += 2;
                }
                chunkSizes[index] |= bytesRead << 16 | 0x20000000;
                chunkOffsets[index] = wideOffsets != 0 ? dataInput.readInt() : dataInput.readUnsignedShort();
            }
            chunkOffsets[count] = dataInput.readInt();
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
                if ((cached = recordCache.get(key)) instanceof char[]) {
                    return (char[]) cached;
                }
                char[] chars = new String(loadBytes(textId), "UTF-8").toCharArray();
                recordCache.put(key, chars);
                return chars;
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    private static int[] resolveRefs(int id) {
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
            openResource(id);
            return chunkSizes;
        }
        return new int[]{id};
    }

    private static void preload(int[] ids) {
        quickSort(ids, 0, ids.length - 1, 16744447);
        loadIndex = 0;
        while (loadIndex < ids.length) {
            while (abortFlag) {
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {}
            }
            loadBytes(ids[loadIndex]);
            loadIndex++;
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
        prevScreen = 0;
        millis = 0;
        cacheHits = 0;
        cacheLimit = screen;
        cacheMisses = focus;
    }

    private static void enterScreen(int screen, int focus) {
        frameIndex = 0;
        sessionCounter = 0;
        resetLayout();
        cursorColumn = focus;
        int commandFlags = 0;
        switch (screen) {
            case 2:
                setLanguage("en");
                setScreenStyle(1);
                for (int index = 0; index < itemNames.length; index++) {
                    stringTable[exitCode++] = itemNames[index].toCharArray();
                }
                commandFlags = 1;
                break;
            case 3:
                setScreenStyle(1);
                bodyChars = getText(570360071);
                addMenuItem(570360065);
                addMenuItem(570360064);
                commandFlags = 1;
                break;
            case 4:
                setScreenStyle(3);
                bodyChars = getText(570360153);
                addMenuItem(570360065);
                addMenuItem(570360064);
                commandFlags = 3;
                break;
            case 5:
                playMusic(722141754, false);
                break;
            case 15:
                System.out.println(alternateName);
                stopMusic();
                playMusic(722141764, false);
                setScreenStyle(2);
                if (demoEnabled) {
                    cacheEnabled = true;
                    addMenuItem(570360423);
                }
                if (cellScores[0] > 0 && !demoEnabled) {
                    addMenuItem(570360136);
                    addMenuItem(570360137);
                } else if (demoEnabled) {
                    addMenuItem(570360422);
                } else {
                    addMenuItem(570360135);
                }
                if (scoreText.equals("2") && debugMode && alternateName != null) {
                    addMenuItem(570360132);
                }
                addMenuItem(570360235);
                if (!done) {
                    if (cacheHits == 18) {
                        cursorColumn = exitCode;
                    }
                    addMenuItem(570360138);
                }
                addMenuItem(570360139);
                addMenuItem(570360140);
                addMenuItem(570360141);
                commandFlags = 17;
                queueCount = 0;
                break;
            case 18:
            case 38:
                buildOptionsMenu(screen);
                commandFlags = 3;
                break;
            case 19:
            case 39:
                setScreenStyle(3);
                textBuffer3 = getText(570360139);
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
                textBuffer3 = getText(570360148);
                loadText(570360156);
                replaceMarker(getText(changed ? 570360157 : 570360158));
                replaceMarker(getText(changed ? 570360158 : 570360157));
                bodyChars = textBuffer;
                commandFlags = 2;
                break;
            case 21:
                setScreenStyle(3);
                textBuffer3 = getText(570360149);
                bodyChars = getText(570360159);
                commandFlags = 2;
                break;
            case 22:
                setScreenStyle(3);
                textBuffer3 = getText(570360150);
                bodyChars = getText(570360160);
                commandFlags = 2;
                break;
            case 23:
                setScreenStyle(3);
                textBuffer3 = getText(570360151);
                bodyChars = getText(570360161);
                commandFlags = 2;
                break;
            case 24:
                setScreenStyle(3);
                textBuffer3 = getText(570360152);
                bodyChars = getText(570360162);
                commandFlags = 2;
                break;
            case 25:
                setScreenStyle(3);
                textBuffer3 = getText(570360236);
                bodyChars = getText(570360238);
                commandFlags = 2;
                break;
            case 26:
                setScreenStyle(3);
                textBuffer3 = getText(570360235);
                bodyChars = getText(570360237);
                commandFlags = 2;
                break;
            case 27:
                {
                    setScreenStyle(3);
                    textBuffer3 = getText(570360140);
                    String text = new String(getText(570360119));
                    if (cheatEnabled) {
                        text = text.concat(new StringBuffer().append("\n\n")
                                .append("$Name: SOLITPOP_20100629-0809_J $").toString())
                                .concat(new StringBuffer().append("\n\n").append(new String(getText(570360120))).toString());
                    }
                    setText(text.toCharArray());
                    replaceMarkerText("Solitaire Pop");
                    replaceMarkerText(appTitle);
                    bodyChars = textBuffer;
                    commandFlags = 2;
                    break;
                }
            case 28:
                if (demoEnabled && cacheEnabled) {
                    cacheEnabled = false;
                    if (bonusLevel > 0 && !trialPlayCounted) {
                        currentLevel--;
                        saveRecord(2, 1, new byte[]{(byte) currentLevel});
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
                if (!done) {
                    addMenuItem(570360138);
                }
                addMenuItem(570360139);
                addMenuItem(570360144);
                commandFlags = 3;
                break;
            case 30:
                setScreenStyle(3);
                bodyChars = getText(570360127);
                addMenuItem(570360065);
                addMenuItem(570360064);
                commandFlags = 3;
                break;
            case 31:
                {
                    setScreenStyle(3);
                    String text = new String(getText(570360424));
                    if (bonusLevel > 0) {
                        text = text.concat(new StringBuffer().append("\n").append(new String(getText(570360428))).toString())
                                .concat(new StringBuffer().append(" ").append(currentLevel).toString());
                    }
                    if (timeLimit > 0) {
                        text = text.concat(new StringBuffer().append("\n").append(new String(getText(570360430))).toString())
                                .concat(new StringBuffer().append(" ").append((timeLimit - elapsedTime) / 1000).toString())
                                .concat(new StringBuffer().append(" ").append(new String(getText(570360431))).toString());
                    }
                    if (bonusPoints > 0) {
                        text = text.concat(new StringBuffer().append("\n").append(new String(getText(570360429))).toString())
                                .concat(new StringBuffer().append(" ").append(bonusPoints).toString());
                    }
                    setText(text.toCharArray());
                    bodyChars = textBuffer;
                    commandFlags = 3;
                    break;
                }
            case 32:
                setScreenStyle(3);
                if (scoreText.equals("2")) {
                    String text = new String(getText(570360426));
                    Object unusedRef = null;
                    setText(text.toCharArray());
                    bodyChars = textBuffer;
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
                    bodyChars = textBuffer;
                    commandFlags = 3;
                    break;
                }
            case 34:
                {
                    int selectFlag = 0;
                    setScreenStyle(3);
                    if (scoreText.equals("2")) {
                        String text = new String(getText(570360425));
                        Object unusedRef = null;
                        setText(text.toCharArray());
                        selectFlag = 1;
                    }
                    bodyChars = textBuffer;
                    queueCount = 0;
                    commandFlags = selectFlag | 2;
                    break;
                }
            case 35:
                setScreenStyle(3);
                if (scoreText.equals("2")) {
                    bodyChars = getText(570360134);
                    addMenuItem(570360065);
                    addMenuItem(570360064);
                    commandFlags = 3;
                    break;
                }
                bodyChars = getText(570360133);
                commandFlags = 2;
                break;
            case 37:
                sessionCounter = 1000;
                commandFlags = 6;
                break;
            case 40:
                setScreenStyle(3);
                bodyChars = getText(570360164);
                addMenuItem(570360065);
                addMenuItem(570360064);
                commandFlags = 3;
                break;
            case 41:
                setScreenStyle(3);
                bodyChars = getText(570360165);
                commandFlags = 1;
                break;
            case 42:
                setScreenStyle(3);
                textBuffer3 = getText(570360137);
                bodyChars = getText(570360163);
                commandFlags = 3;
                break;
            case 43:
                level = getProgress(levelIndex) / 10;
                choice = getProgress(levelIndex) % 10;
                setScreenStyle(3);
                loadText(570360171);
                replaceMarker(getText(570360178 + choice));
                replaceMarker(getText(570360173 + level));
                replaceMarker(intToChars(getTotalScore(levelIndex)));
                bodyChars = textBuffer;
                addMenuItem(570360142);
                addMenuItem(570360143);
                addMenuItem(570360144);
                commandFlags = 3;
                break;
            case 44:
                level = getProgress(levelIndex) / 10;
                choice = 0;
                playWorldMusic(true);
                break;
            case 45:
                level = getProgress(levelIndex) / 10;
                sessionCounter = 4000;
                playWorldMusic(true);
                commandFlags = 3;
                break;
            case 46:
                {
                    choice = getStage(levelIndex, level);
                    commandFlags = 3;
                    if (cacheHits != 45) {
                        playWorldMusic(true);
                    }
                    break;
                }
            case 47:
                setScreenStyle(3);
                bodyChars = getText(570360154);
                addMenuItem(570360065);
                addMenuItem(570360064);
                commandFlags = 3;
                break;
            case 48:
                setScreenStyle(3);
                bodyChars = getText(570360231);
                addMenuItem(570360065);
                addMenuItem(570360064);
                commandFlags = 3;
                break;
            case 49:
                commandFlags = 2;
                break;
            case 50:
                {
                    int stage = level * 10 + choice;
                    if (levelIndex == 1 || demoEnabled) {
                        if (stage == 0) {
                            stage--;
                        } else if (stage == 49) {
                            stage++;
                        }
                    }
                    int textId;
                    if ((textId = stage + 570360245) != 0) {
                        setScreenStyle(4);
                        bodyChars = getText(textId);
                        commandFlags = 1;
                    }
                    break;
                }
            case 51:
                {
                    loadText(570360239);
                    replaceMarker(intToChars(getBaseScore()));
                    replaceMarker(intToChars(cardsRemoved));
                    replaceMarker(intToChars(activeLimit));
                    replaceMarker(intToChars(messageId));
                    replaceMarker(intToChars(activeOffset));
                    replaceMarker(intToChars(getTotalScore(levelIndex)));
                    int earned;
                    if ((earned = getMedals(levelIndex, level)) == 0) {
                        appendLine(getText(570360243));
                    } else {
                        for (int medal = 0; medal < 3; medal++) {
                            if ((earned & 1 << medal) != 0) {
                                appendLine(getText(rewardIds[medal]));
                            }
                        }
                    }
                    setScreenStyle(4);
                    textBuffer3 = getText(570360172);
                    bodyChars = textBuffer;
                    wrapped = true;
                    commandFlags = 1;
                    break;
                }
            case 52:
                setScreenStyle(3);
                bodyChars = getText(570360155);
                addMenuItem(570360064);
                addMenuItem(570360065);
                commandFlags = 3;
                break;
            default:
                break;
        }
        if (layoutMode != 0) {
            layoutMenu();
        }
        setCommandFlags(commandFlags);
        layoutScreen();
        cacheHits = screen;
        if (screen == 28) {
            if (currentAction == 0) {
                if (subState == 0) {
                    dealNewGame();
                }
            } else {
                restoreGame();
            }
            dirtyFlag = false;
            needsLayout = true;
            fading = true;
        }
    }

    private static void pushScreen(int screen) {
        queueTimes[queueCount] = cacheHits;
        queuePriorities[queueCount] = cursorColumn;
        queueIds[queueCount] = exitCode > 0 ? historyIndex : scrollOffset;
        queueCount++;
        changeScreen(screen, 0);
    }

    private static void popScreen() {
        if (queueCount > 0) {
            queueCount--;
            changeScreen(queueTimes[queueCount], queuePriorities[queueCount]);
            if (exitCode > 0) {
                historyIndex = Math.min(queueIds[queueCount], Math.min(cursorColumn, exitCode - dragRow));
                return;
            }
            scrollOffset = queueIds[queueCount];
            return;
        }
        cacheHits = 36;
    }

    private static void buildOptionsMenu(int screen) {
        setScreenStyle(3);
        textBuffer3 = getText(570360138);
        addMenuItem(drawThree ? 570360121 : 570360122);
        if (!active) {
            addMenuItem(musicOn ? 570360123 : 570360124);
        }
        addMenuItem(animating ? 570360125 : 570360126);
        if (screen != 38) {
            addMenuItem(570360145);
        }
    }

    // Draws a text centred on centerX inside a frame of left cap, tiled middle and right cap.
    private static void drawCenteredText(Graphics graphics, int centerX, int y, int textId) {
        char[] chars = getText(textId);
        int capWidth = frameSprites[0].getWidth2();
        int textWidth = defaultFont.charsWidth(chars);
        int left;
        int right = (left = centerX - textWidth / 2) + textWidth;
        frameSprites[0].drawAt(graphics, left - capWidth, y);
        for (int x = left; x < right; x += capWidth) {
            frameSprites[1].drawAt(graphics, x, y);
        }
        frameSprites[2].drawAt(graphics, right, y);
        defaultFont.drawChars(graphics, chars, left, y + (frameSprites[0].getHeight2() - defaultFont.height) / 2, 0);
    }

    // Draws every second pixel of the line; progress runs up to 3000 for the full length.
    private static void lineDottedHelper(Graphics graphics, int x1, int y1, int x2, int y2, int progress) {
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
        gameOver = true;
        changeScreen(28, 0);
    }

    private static void continueStartup() {
        if (done) {
            drawThree = false;
            changeScreen(5, 0);
            return;
        }
        changeScreen(3, 0);
    }

    private static boolean isScreenReady(int screen) {
        switch (screen) {
            case 15:
            case 33:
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
        if (force || cacheHits == 44 || cacheHits == 45 || cacheHits == 46) {
            switch (level) {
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
        for (int index = 0; index < cardData.length; index++) {
            cardData[index] = 0;
        }
        for (int index = 0; index < cellScores.length; index++) {
            cellScores[index] = 0;
        }
        for (int index = 0; index < bestScores.length; index++) {
            bestScores[index] = 0;
        }
        achievementMask = 0;
    }

    private static void readProgress(DataInputStream stream) throws IOException {
        stream.read(cardData);
        stream.read(cellScores);
        for (int index = 0; index < bestScores.length; index++) {
            bestScores[index] = stream.readInt();
        }
        achievementMask = stream.readInt();
    }

    private static void writeState(DataOutputStream stream) throws IOException {
        stream.write(cardData);
        stream.write(cellScores);
        for (int index = 0; index < bestScores.length; index++) {
            stream.writeInt(bestScores[index]);
        }
        stream.writeInt(achievementMask);
    }

    private static int getMedals(int type, int world) {
        return cardData[type * 5 + world];
    }

    private static int getTotalScore(int type) {
        int total = 0;
        int index;
        int end = (index = type * 50) + 50;
        for (; index < end; index++) {
            total += bestScores[index];
        }
        return total;
    }

    private static int getProgress(int type) {
        return Math.min(cellScores[type], 49);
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

    private static boolean isGroupLoaded(int mask) {
        return (modeFlags & mask) == mask;
    }

    // Preloads the ids named by each id list.
    private static void runSequence(int[] lists) {
        for (int index = 0; index < lists.length; index++) {
            preload(resolveRefs(lists[index]));
        }
    }

    private static void appendLine(char[] text) {
        appendText(new char[] {'\n'});
        appendText(text);
    }

    private static boolean isMenuShown() {
        return layoutMode != 0;
    }

    // A stage being entered anew starts without the tip and play state of the last one.
    private static void setupGame() {
        if (gameOver) {
            currentAction = 0;
            subState = 0;
        }
    }

    // Deals the stage when it is entered anew, and marks again the run of the cells picked before.
    private static void dealNewGame() {
        loadLayout();
        autoPlayHint();
    }

    // Back on the board with a tip open: its box is laid out again, at the left, above or below the cursor.
    private static void restoreGame() {
        focusIndex = cursor;
        resetLayout();
        setScreenStyle(7);
        bodyChars = getText(currentAction);
        alignMode = cursor / 6 <= 2 ? 2 : 0;
        layoutMenu();
    }

    // A screen just entered: the keys of this frame, pressed for the last one, and its touch areas are done with.
    private static void layoutScreen() {
        pressedKeys = 0;
        GameCanvas.menuItemCount = 0;
        GameCanvas.menuUpBounds[2] = GameCanvas.menuDownBounds[2] = GameCanvas.scrollUpBounds[2] = GameCanvas.scrollDownBounds[2] = 0;
    }

    // The game stops while the MIDlet is hidden; back again it shows the notice and, in a stage, the game menu.
    static void setPaused(boolean pause) {
        synchronized (appDescriptor) {
            if (paused && !pause) {
                GameCanvas.installNotice = true;
                if (cacheHits == 28) {
                    pushScreen(29);
                }
                playWorldMusic(false);
                if (cacheHits == 15) {
                    playMusic(722141764, false);
                }
            }
            paused = pause;
        }
    }

    // Reads back the record saveSettings writes.
    private static void loadSettings() {
        settingsLoaded = true;
        byte[] data = loadRecord(0, 1);
        if (data != null) {
            try {
                DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
                stream.readByte();
                musicOn = stream.readBoolean();
                animating = stream.readBoolean();
                if (!demoEnabled) {
                    readCounters(stream);
                    readProgress(stream);
                }
            } catch (IOException e) {}
        }
    }

    static void exit() {
        saveSettings();
        halt(true);
        appDescriptor.notifyDestroyed();
    }

    // Leaves the screens of the stage being played (from the board on) in the history.
    private static void leaveGame() {
        for (int index = 0; index < queueCount; index++) {
            if (queueTimes[index] == 28) {
                queueCount = index;
            }
        }
    }

    // The trial is over when its plays, its time or its stages are used up.
    private static boolean trialOver(int stage) {
        return demoEnabled && (bonusLevel > 0 && currentLevel <= 0 || timeLimit > 0 && elapsedTime >= timeLimit
                || bonusPoints > 0 && stage >= bonusPoints);
    }

    // Opens the URL of the full game or of more games (platformRequest, on the MIDlet's thread) and ends the game.
    private static void openUrl(String url) {
        startTask(0, new Object[] {url});
    }

    // Plays stage (world * 10 + stage) of the current game type; another world's art is loaded first.
    // In the trial each stage started uses a play, and none starts once the trial is over.
    private static void playStage(int stage) {
        leaveGame();
        if (trialOver(stage)) {
            changeScreen(34, 0);
            return;
        }
        cacheEnabled = true;
        trialPlayCounted = false;
        level = stage / 10;
        choice = stage % 10;
        if (layouts == null || layouts[level] == null) {
            modeFlags &= ~32;
        }
        enterGame();
    }

    // One frame: the clocks advance and the keys posted since the last frame act on the screen.
    public static boolean updateFrame() {
        if (gameThread != Thread.currentThread()) {
            return false;
        }
        long now = System.currentTimeMillis();
        int dt = (int) Math.min(now - startTime, frameDelay);
        startTime = now;
        synchronized (appDescriptor) {
            pressedKeys = cursorX;
            cursorX = 0;
            lastTimer += dt;
            sessionCounter += dt;
            if (GameCanvas.installNotice) {
                GameCanvas.installNotice = pressedKeys == 0;
            } else {
                updateScreen(dt);
            }
            firstRun = true;
            frameCount++;
        }
        return true;
    }

    // Key bits: 256 up, 128 down, 64 left, 32 right, 16 fire, 16777216 select (fire or left soft key),
    // 4194304 left soft key, 8388608 back (right soft key or back key), 1048576 the 0 key.
    private static void updateScreen(int dt) {
        int step = isPressed(64 | 256) ? -1 : isPressed(32 | 128) ? 1 : 0;
        switch (cacheHits) {
            case 0:
                if ((millis += dt) > 300) {
                    millis = 0;
                    prevScreen++;
                }
                if (updateModes(cacheLimit == 28 ? 56 : cacheLimit == 1 ? 2 : 12)) {
                    enterScreen(cacheLimit, cacheMisses);
                }
                return;
            case 1: {
                loadSettings();
                byte[] plays = loadRecord(2, 1);
                currentLevel = plays != null ? plays[0] : bonusLevel;
                showLanguageScreen();
                return;
            }
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                // each splash screen shows for its time, step by step; a key skips them all
                if (pressedKeys != 0) {
                    changeScreen(15, 0);
                } else if (sessionCounter >= new int[] {1500, 300, 1000, 750, 1500}[cacheHits - 5]) {
                    sessionCounter = 0;
                    if (++frameIndex >= new int[] {1, 3, 1, 1, 2}[cacheHits - 5]) {
                        changeScreen(cacheHits == 9 ? 15 : cacheHits + 1, 0);
                    }
                }
                return;
            case 28:
                updateGame(dt);
                return;
            case 36:
                exit();
                return;
            case 37:
                if (isPressed(64 | 32)) {
                    frameIndex = (frameIndex + step + 5) % 5;
                    bounce = step;
                    sessionCounter = 0;
                } else if (isPressed(16777216)) {
                    level = frameIndex;
                    pushScreen(level > getWorld(levelIndex) ? 41 : 46);
                }
                break;
            case 44:
                if (isPressed(16777216) || sessionCounter > 4000) {
                    changeScreen(46, 0);
                }
                break;
            case 45:
                if (isPressed(64 | 32)) {
                    level = Math.max(0, Math.min(getWorld(levelIndex), level + step));
                    playWorldMusic(true);
                } else if (isPressed(16777216)) {
                    pushScreen(46);
                }
                break;
            case 46:
                if (step != 0) {
                    choice = Math.max(0, Math.min(getStage(levelIndex, level), choice + step));
                } else if (isPressed(16777216)) {
                    playStage(level * 10 + choice);
                }
                break;
            case 49:
                if (isPressed(64 | 32)) {
                    frameIndex = (frameIndex + step + 4) % 4;
                    sessionCounter = 0;
                } else if (isPressed(16) && suitCounts[frameIndex] > 0) {
                    usePowerUp(frameIndex);
                }
                break;
            default:
                if (exitCode > 0 && isPressed(256 | 128)) {
                    cursorColumn = (cursorColumn + step + exitCode) % exitCode;
                    historyIndex = Math.max(Math.min(historyIndex, cursorColumn), cursorColumn - dragRow + 1);
                } else if (exitCode == 0 && cursorPos > maxLines && isPressed(256 | 128)) {
                    scrollOffset = Math.max(0, Math.min(scrollOffset + step * (maxLines - 1), (cursorPos - 2) / (maxLines - 1) * (maxLines - 1)));
                } else if (isPressed(16777216) && lastLeftKey != -1) {
                    selectItem(cacheHits, cursorColumn);
                }
                break;
        }
        if (isPressed(8388608) && lastRightKey != -1) {
            if (cacheHits == 15) {
                pushScreen(4);
            } else {
                popScreen();
            }
        }
    }

    // Select on a menu or dialog screen.
    private static void selectItem(int screen, int item) {
        switch (screen) {
            case 2:
                setLanguage(itemNames[item]);
                continueStartup();
                break;
            case 3:
                drawThree = item == 0;
                changeScreen(5, 0);
                break;
            case 15:
                if (isSelectedText(570360235)) {
                    levelIndex = 1;
                    pushScreen(cellScores[1] > 0 ? 43 : 37);
                } else if (isSelectedText(570360136) || isSelectedText(570360135) || isSelectedText(570360422)) {
                    levelIndex = 0;
                    pushScreen(isSelectedText(570360136) ? 43 : !demoEnabled ? 37 : trialOver(0) ? 34 : 31);
                } else {
                    pushScreen(isSelectedText(570360137) ? 42 : isSelectedText(570360138) ? 18 : isSelectedText(570360139) ? 19
                            : isSelectedText(570360140) ? 27 : isSelectedText(570360423) ? 32 : isSelectedText(570360132) ? 35 : 4);
                }
                break;
            case 31:
                changeScreen(37, 0);
                break;
            case 32:
            case 34:
            case 35:
                // Yes (or Select) opens the full game's or more games' URL and ends the game
                if (item == 0) {
                    openUrl(screen == 35 ? alternateName : demoUrl);
                    break;
                }
                popScreen();
                break;
            case 33:
                pushScreen(32);
                break;
            case 18:
            case 38:
                if (isSelectedText(570360121) || isSelectedText(570360122)) {
                    drawThree = !drawThree;
                    stopMusic();
                    if (screen == 18) {
                        playMusic(722141764, false);
                    }
                } else if (isSelectedText(570360123) || isSelectedText(570360124)) {
                    musicOn = !musicOn;
                    vibrate();
                } else if (isSelectedText(570360125) || isSelectedText(570360126)) {
                    animating = !animating;
                } else {
                    pushScreen(30);
                    break;
                }
                saveSettings();
                enterScreen(screen, item);
                break;
            case 19:
            case 39:
                pushScreen(20 + item);
                break;
            case 29:
                if (isSelectedText(570360146)) {
                    popScreen();
                } else if (isSelectedText(570360230)) {
                    popScreen();
                    pushScreen(49);
                } else {
                    pushScreen(isSelectedText(570360147) ? 48 : isSelectedText(570360138) ? 38 : isSelectedText(570360139) ? 39 : 47);
                }
                break;
            case 4:
                if (item == 0) {
                    exit();
                    break;
                }
                popScreen();
                break;
            case 30:
                if (item == 0) {
                    resetProgress();
                    saveSettings();
                }
                popScreen();
                break;
            case 42:
                resetProgress();
                saveSettings();
                levelIndex = 0;
                changeScreen(37, 0);
                break;
            case 43:
                if (item == 0) {
                    playStage(getProgress(levelIndex));
                } else if (item == 1) {
                    pushScreen(45);
                } else {
                    popScreen();
                }
                break;
            case 47:
                if (item == 0) {
                    changeScreen(15, 0);
                    break;
                }
                popScreen();
                break;
            case 40:
            case 48:
            case 52:
                // Yes plays (the next stage after the results, else this one again); No leaves for the stage path
                if (item == (screen == 52 ? 1 : 0)) {
                    playStage(level * 10 + choice + (screen == 40 ? 1 : 0));
                } else if (screen == 48) {
                    popScreen();
                } else {
                    leaveGame();
                    changeScreen(46, 0);
                }
                break;
            case 51: {
                int next = level * 10 + choice + 1;
                if (next % 10 == 0) {
                    leaveGame();
                    changeScreen(next < 50 && getProgress(levelIndex) == next ? 44 : 46, 0);
                } else {
                    pushScreen(40);
                }
                break;
            }
            default:
                popScreen();
                break;
        }
    }

    // The board: the sparkle of a popped run, then new cards and the end of the stage; the lost banner;
    // a tip waits for Select; otherwise the cursor moves and cells are picked, popped or hit by a power-up.
    private static void updateGame(int dt) {
        animFrame += dt;
        if (demoEnabled && (elapsedTime += dt) >= timeLimit && timeLimit > 0) {
            leaveGame();
            changeScreen(33, 0);
            return;
        }
        if (subState == 4) {
            setStage(0);
            pushScreen(50);
            return;
        }
        if (subState == 5 && animFrame >= 500) {
            for (int slot = 0; slot < 30; slot++) {
                if (cells[slot].state == 4) {
                    dealCard(slot, false);
                }
            }
            bestCount = 0;
            setStage(0);
            if (boardWidth == 4) {
                showTip(570360203);
            }
            if ((flags & 2) != 0 || messageId >= activeOffset) {
                winStage();
                return;
            }
            if (cardsRemoved >= activeLimit || !hasRun()) {
                setStage(6);
            }
        }
        if (subState == 6) {
            if (animFrame >= 2000) {
                pushScreen(52);
            }
            return;
        }
        if (currentAction != 0 && layoutMode != 7) {
            restoreGame();
        }
        if (subState == 0 && currentAction == 0) {
            decayTimers(dt);
        }
        if (subState >= 7 && isPressed(8388608)) {
            setStage(0);
            return;
        }
        if (isPressed(8388608)) {
            pushScreen(29);
        } else if (currentAction != 0) {
            if (isPressed(16777216)) {
                if (scrollOffset + maxLines < cursorPos) {
                    scrollOffset += maxLines;
                } else {
                    currentAction = 0;
                    resetLayout();
                    autoPlayHint();
                }
            }
        } else if (subState == 1) {
            if (isPressed(1048576 | 16777216)) {
                setStage(0);
            }
        } else if (subState == 0 || subState >= 7) {
            moveCursor(isPressed(256) ? neighborUp(cursor) : isPressed(128) ? neighborDown(cursor)
                    : isPressed(64) && cursor % 6 > 0 ? cursor - 1 : isPressed(32) && cursor % 6 < 5 ? cursor + 1 : -1);
            if (subState >= 7) {
                if (isPressed(16777216)) {
                    applyPowerUp();
                }
            } else if (isPressed(1048576)) {
                setStage(1);
            } else if (isPressed(4194304)) {
                if (bestCount >= 2) {
                    removeSelected(false);
                }
            } else if (isPressed(16)) {
                pickCell(cursor);
            }
        }
    }

    private static void moveCursor(int slot) {
        if (slot != -1) {
            cursor = slot;
            if (layoutMode == 6) {
                alignMode = zoneOf(cursor);
                layoutMenu();
            }
        }
    }

    // Fire on the board: a free cell is picked; a picked one is dropped and the others are picked again in order.
    private static void pickCell(int slot) {
        int state = cells[slot].state;
        if (state == 0) {
            selectTile(slot);
        } else if (state == 2 || state == 3) {
            int count = 0;
            int[] kept = new int[13];
            for (int index = 0; index < selectedCount; index++) {
                if (rankCounts[index] != slot) {
                    kept[count++] = rankCounts[index];
                }
            }
            handleInput();
            for (int index = 0; index < count; index++) {
                selectTile(kept[index]);
            }
        } else {
            return;
        }
        autoPlayHint();
    }

    private static void winStage() {
        int stage = level * 10 + choice;
        int index = levelIndex * 50 + stage;
        bestScores[index] = Math.max(bestScores[index], messageId);
        cardData[levelIndex * 5 + level] |= flags;
        if (cellScores[levelIndex] <= stage) {
            cellScores[levelIndex] = (byte) (stage + 1);
        }
        saveSettings();
        pushScreen(51);
    }

    // Power-ups 0 (a joker) and 1 (pop a card) wait for a cell (subStates 7, 8); 2 deals new cards, 3 calms the specials.
    private static void usePowerUp(int kind) {
        popScreen();
        if (kind < 2) {
            if (subState != 5 && subState != 6) {
                setStage(7 + kind);
            }
            return;
        }
        suitCounts[kind]--;
        for (int slot = 0; slot < 30; slot++) {
            cells[slot].kind = -1;
            if (kind == 2) {
                markDrawn(cells[slot].card);
                dealCard(slot, false);
            }
        }
        handleInput();
    }

    private static void applyPowerUp() {
        int joker;
        if (subState == 8) {
            suitCounts[1]--;
            countSequence(null, 0);
            bestSet[0] = cursor;
            bestCount = 1;
            animOffset = 0;
            bestMultiplier = 1;
            autoPlay2 = true;
            removeSelected(true);
            return;
        }
        for (int index = 0; index < deckPos; index++) {
            if (bitmaskTable[index] >= 52) {
                suitCounts[0]--;
                joker = bitmaskTable[index];
                swapDeck(index, --deckPos);
                markDrawn(cells[cursor].card);
                cells[cursor].card = joker;
                cells[cursor].kind = -1;
                break;
            }
        }
        setStage(0);
        handleInput();
    }
}
