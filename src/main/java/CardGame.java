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
    private int packedSize;
	private int packedRegion;
	private static GameCanvas canvas;
    public static solitpop appDescriptor;
	private static int idleLimit = 0;
	public static Thread[] threads = new Thread[3];
	public static int taskIndex;
	public static Object[] taskData;
	private static boolean frameUpdated = true;
	private static boolean stopped = true;
	public static Display display;
    public static int screenHeight;
    public static int screenWidth;
    // 是否先画到离屏图像上
	private static boolean useBuffer;
	private static Image backImage = null;
	private static String launchTarget = null;
	private static long startTime;
	private static long maxFrameTime;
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
	private static boolean noVibration = false;
	private static boolean noSettings = false;
	public static boolean ignoreNotify = true;
	private static int canvasVariance;
	private static String appVersion;
	private static boolean hintsOn;
	private static boolean soundOn = true;
	private static boolean vibrationOn = true;
	
	private static Player musicPlayer = null;
	
	private static Random random = new Random(System.currentTimeMillis());
	
	private static int[] moveHistory = new int[100];
	
	private static int pendingCount = 0;
	
	private static char[] digitBuffer = new char[12];
	
	private static char[] textBuffer;
	private static char[] spareTextBuffer;
	
	private static int textBufferLength;
	
	private static int pressedKeys;
	
	private static int postedKeys = 0;
	private static int heldKeys = 0;
	
	private static int lastMask = -1;
	public static int leftKeyCode;
	public static int rightKeyCode;
	private static int backKeyCode;
    // 为 true 时左右软键互换
	static boolean softKeysSwapped;
	private static Command okCommand;
	private static Command backCommand;
	private static int leftKeyOffset = 0;
	private static int rightKeyOffset = 0;
	private static int leftKeyLabel = -1;
	private static int rightKeyLabel = -1;
    // 软键标签图
	private static CardGame[] softKeyLabels;
	private static int leftPriority;
	private static int rightPriority;
	private static int softKeyTimer;
    private static boolean dirty;
	
	private static int[] spawnOdds = new int[14];
	
	private static int spawnChance;
	
	private static int[] fixedKinds = new int[30];
    private static int[] cardPowerUps = new int[52];
	private static int buildUpBudget;
	private static int classicBudget;
	private static int buildUpGoal;
	private static int classicGoal;
	private static int layoutMode;
	private static int alignMode;
    // 对话框位置和大小
	private static int boxX;
	private static int boxY;
	private static int boxW;
	private static int boxH;
	private static int contentY;
	private static int itemsY;
	private static int lineGap;
	private static int sectionGap;
	public static int itemCount;
	private static boolean bodyCentered;
	public static int topItem;
	public static int selectedItem;
	private static int scrollOffset;
	private static char[] titleChars;
	private static char[] bodyChars;
	private static int lineCount;
	public static int visibleItemCount;
	private static int maxLines;
    // 每一行在 bodyChars 中的起始位置
	private static int[] lineStarts = new int[200];
	
	private static char[][] itemTexts = new char[20][];
	
	private static long blinkTime = System.currentTimeMillis();
	private static boolean blinkOn = false;
    private static boolean dirtyFlag;
	private static boolean redrawHud;
    private static boolean hudHidden;
	public static int worldIndex;
	public static int stageIndex;
	private static int subStateTime;
	public static int cursor;

    public static int subState;
    // set once loadSettings has read the record, so that no save before it writes over the progress
    private static boolean settingsLoaded;
	public static int gameType;
	private static int points;
	private static int cardsRemoved;
	private static int cardBudget;
	private static int pointsGoal;
	private static int stageMedals;
	public static Slot[] cells;
	private static int[] powerUpCounts = new int[4];
	private static int[] deck = new int[55];
	private static int deckSize;
	private static int deckPos;
	private static int[] cardFlags = new int[52];
    private static int[] foundationSizes = new int[4];
	private static int[] selectedCells = new int[13];
	private static int[] rankTotals = new int[13];
	private static int selectedCount;
	private static boolean aiEnabled;
	private static int columnCount;
	private static int[] suitClears = new int[4]; 
	private static int[] collectBuffer = new int[13];
	private static int popCount;
	private static int boardHeight;
	public static int tipId;
	private static int tipCell;
	private static int candidateCount;
	private static int[] candidates = new int[17];
	private static int jokerCount;
	private static int[] jokerCells = new int[3];
	private static int bestPoints;
	private static int bestCount;
	private static int bestPowerUps;
	private static boolean bestAlternating;
    private static int bestMultiplier;
    private static int[] bestSet = new int[13];
	private static int runLength;
    private static int[] runCells = new int[13];
	private static int lastMove;
    private static boolean dealPending;
	
	private static int bonusIndex = 0;
	private static long flashTime = System.currentTimeMillis();
	private static boolean flashOn = false;
    // 滚动文字的偏移和停顿
	private static int statusScroll = 0;
	private static int statusPause = 0;

	
	private static long statusScrollTime = System.currentTimeMillis();

	
	private static int[] gameTypeNameIds = new int[]
								  {
									570360234,
									570360233
								  };
						   
	
	private static int[] worldClearedBadgeIds = new int[]
							 {
							    571081269,
								571081270,
								571081271,
								571081272,
								571081273
							 };
							 
	private static int[] badgeOffsetX = new int[]
		                        {
							        -59,-47,-59,-50,-52
								};
								
	private static int[] badgeOffsetY = new int[]
		                         {
		                            -42,-84,-106,-108,-37
								 };
								
	private static int[] mapNodeX = new int[]
			                    {
								    140,46,161,208,132
								};
								
	private static int[] mapNodeY = new int[]
			                         {
									    168,197,188,169,135
									 };
	
	private static int[] worldHighlightIds = new int[]
		                       {
							      571080995,
								  571080997,
								  571080999,
								  571081001,
					              571081003
							   };
							   
	private static int[] worldIconIds = new int[]
		                       {
							      571080996,
						          571080998,
						          571081000,
						          571081002,
						          571081004
							   };

    // 路线上各点相对中心的坐标，每个关卡 10 个
    private static int[] pathNodeX = new int[]{
		    		  73,41,20,73,52,-64,-27,-72,
		    		  -4,-27,-76,-33,-68,-28,-51,13,
		    		  53,73,65,23,-73,8,-79,-17,
		    		  -29,-77,15,21,76,47,23,19,
		    		  55,80,25,-5,-64,-80,-15,-31,
		    		  0,53,75,32,-25,-75,-44,20,
		    		  77,41
		              };
		              
		private static int[] pathNodeY = new int[]{
					  -80,-27,27,12,79,61,16,-33,
					  -28,-63,60,39,1,-21,-61,-61,
					  -61,-21,40,-4,-80,-63,-15,-20,
					  36,64,44,8,28,73,65,8,
					  33,7,-41,-68,-45,55,45,5,
					  -7,-11,-47,-77,-77,-43,48,76,
					  72,37
						};
						
	private static int[] worldBackgroundIds = new int[]{
		                571015439,
		                571015440,
	                    571015441,
	                    571015442,
	                    571015443
						};
						
	private static int[] keySpriteIds = new int[]{
							571015450,
							571015451,
						    571015452,
						    571015453,
						    571015454
							};
	
	private static int[] cardFaceSetIds = new int[]{
						 			571015766,
								    571015769,
								    571015772,
								    571015775,
									571015778
									    };
									    
	private static int[] cardFaceSet1PaletteIds = new int[]{
										604570199,
										604570202,
										604570205,
										604570208,
										604570211
										        };
										        
	private static int[] cardFaceSet2PaletteIds = new int[]{
									    	604570200,
									    	604570203,
									    	604570206,
									    	604570209,
									    	604570212
									    	        };
	
	
	private static int[] powerUpIconIds = new int[]{
							    570622546,
							    570622544,
							    570622548,
							    570622542
							                };
							                
	private static int[] powerUpSelectedIconIds = new int[]{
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
	
	private static int[] imagePaletteIds = new int[]{
                       604176880,
                       604176886,
                       604176878,
                       604176882,
                       604176884
					};
	
	
	private static int[] spriteGridRows = new int[]{
		2,4,4,1,3
	         };
	
	private static int[] spriteGridIds = new int[]{
	        570622493,
	        570622501,
 			570622495,
			570622497,
			570622499
 		     };
	
	private static int[] spriteGridPaletteIds = new int[]{
	    		   604176926,
	    		   604176934,
	    		   604176928,
	    		   604176930, 
				   604176932
				     };
	
	private static int[] powerUpTextIds = new int[]{
		570360166,
		570360167,
		570360168,
		570360169
        };
	
	private static int[] medalTextIds = new int[]{
		570360240,
		570360241, 
		570360242
		   };
                          

	private static BitmapFont defaultFont;
	private static int lineHeight;
	private static CardGame splashLogo;
	private static CardGame[] frames = new CardGame[3];
	private static CardGame[] icons;
	private static CardGame menuBackdrop;
	private static CardGame menuPointerRight;
	private static CardGame menuPointerLeft;
	private static CardGame upArrow;
	private static CardGame downArrow;
	private static CardGame[] borderTiles;
	private static CardGame nextPageArrow;
	private static CardGame emptySprite;
	private static CardGame[] frameSprites;
	private static int borderWidth;
	private static int borderHeight;
	private static int slotW;
	private static int slotH;
	private static CardGame worldSelectScenery;
	private static CardGame leftArrow;
	private static CardGame rightArrow;
	private static CardGame worldPanel;
	private static CardGame medalEarned;
	private static CardGame medalMissing;
	private static CardGame worldSelectBackground;
	private static CardGame[] worldClearedBadges;
	private static CardGame worldMap;
	private static CardGame walkerLeft;
	private static CardGame walkerRight;
	private static CardGame[] worldHighlights;
	public static CardGame[] worldIcons;
	private static CardGame blankIcon;
	private static CardGame crownIcon;
	private static CardGame bottomBar;
	private static CardGame marker;
	public static CardGame dotIcon;
	private static CardGame dimDot;
	private static CardGame glowSprite;
	private static int[] pathLeft = new int[5];
	private static int[] pathTop = new int[5];
	private static int[] pathRight = new int[5];
	private static int[] pathBottom = new int[5];
	private static BitmapFont scoreFont;
	private static BitmapFont bannerFont;
	private static BitmapFont suitCountFont;
	private static CardGame tableBackground;
	private static CardGame[] worldBackgrounds;
	public static CardGame actionBar;
	private static CardGame backSprite;
	public static CardGame selectKeyArrow;
    public static CardGame scorePlate;
	private static CardGame hintArrow;
	private static int selectKeyArrowLift;
	private static CardGame footerSprite;
	private static CardGame highlightCard;
	private static CardGame[] blackRankSprites;
	private static CardGame[] redRankSprites;
	private static CardGame[] suitSprites;
	public static CardGame redTableCard;
	private static CardGame blackTableCard;
	private static CardGame cardBase;
	private static CardGame imgSelected;
	private static CardGame blockedFace;
	private static CardGame bannerSprite;
	public static CardGame menuButton;
	public static CardGame coinIcon;
	private static CardGame boardCursor;
	private static CardGame[] keySprites;
	private static CardGame[][][] cardFaceSets;
	private static CardGame[] faceImages;
	private static CardGame[][] animImages;
	private static CardGame[] jokerImages;
	private static CardGame[][] specialMarks;
	private static CardGame[][] tileSets;
	private static CardGame[][] tileSetsAlt;
	private static CardGame dialogFrame;
	private static CardGame jokerTargetMark;
	private static CardGame[] powerUpIcons;
	private static CardGame[] powerUpSelectedIcons;
	private static CardGame[] sparkleFrames;
	private static CardGame[] fullRunSparkleFrames;
	private static CardGame popTargetMark;
	private static CardGame[] digitImages;
	private static CardGame finalSprite;
	private static CardGame[] cursorFrames;
	private static CardGame overlaySprite;
	private static CardGame[] finalSprites;
	private static CardGame[] finalSpritesAlt;
	private static CardGame[][] spriteGrid;
	private static CardGame[][] spriteGridAlt;
	private static byte[] layoutData;
	public static int cellWidth;
	public static int cellHeight;
	private static int loadedGroups;
	private static int pageCount;
	private static int streamLength;
	private static boolean localisationTest;
	private static boolean noCaching;
	private static int loadIndex;
	private static boolean preloadPaused;
	private static int openPackId;
	private static int packPosition;
	private static int[] chunkIds;
	private static int[] chunkOffsets;
	private static DataInputStream dataInput;
	private static byte[] readBuffer;
	private static byte[] copyBuffer = new byte[128];
	private static Hashtable resourceCache = new Hashtable();
	private static String[] languageNames = {"English"};
	private static String[] defaultStrings;
	private static int[] languagePacks = {134217729}; // the language packs: /1
	private static int[] indirectIds;
	private static int languageIndex;
	private static boolean cacheEnabled = false;
	public static int currentScreen = 0;
	private static int pendingScreen = 1;
	private static int pendingFocus = 0;
	private static int loadingStep;
	private static int loadingStepTime;
	
	private static int[] historyScreens = new int[10];
	private static int[] historyFocus = new int[10];
	private static int[] historyScroll = new int[10];
	private static int historyDepth = 0;
	private static int slideDirection;
	public static int frameIndex;
	private static int screenTime;
	private static long blinkStart = System.currentTimeMillis();
	private static boolean blinkVisible = false;
	
	
	
	private static byte[] medals = new byte[10];
	
	private static byte[] stageProgress = new byte[2];
	
	private static int[] bestScores = new int[100];
	
	private static int shownTips;


    // width is kept in the low 12 bits, height in the next 12, a ready flag at bit 24
    public final int getWidth() {
        return packedSize & 4095;
    }
    
    public final int getHeight() {
        return (packedSize & 16773120) >>> 12;
    }

    private void setSize(int width, int height) {
        packedSize = width | height << 12;
    }

    private void setReadyFlag() {
        packedSize |= 1 << 24;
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
    private CardGame(CardGame source, int srcX, int srcY, int width, int height) {
        this.setSize(width, height);
        this.setReadyFlag();
        this.image = source.image;
        srcX += source.packedRegion & 32767;
        srcY += (source.packedRegion & -1073741825) >>> 15;
        this.packedRegion = 1073741824 | srcY << 15 | srcX;
    }

    private void drawAt(Graphics g, int x, int y) {
        this.drawSprite(g, x, y, 20);
    }

    private void drawAtWithAnchor(Graphics g, int x, int y, int anchor) {
        this.drawSprite(g, x, y, anchor);
    }

    private void drawSprite(Graphics g, int x, int y, int anchor) {
        if ((this.packedRegion & 1073741824) != 0) {
            g.drawRegion(this.image, this.packedRegion & 32767, (this.packedRegion & -1073741825) >>> 15, this.getWidth(), this.getHeight(), 0, x, y, anchor);
        } else {
            g.drawImage(this.image, x, y, anchor);
        }
    }

    public final void drawRegion(Graphics g, int srcX, int srcY, int width, int height, int x, int y) {
        g.drawRegion(this.image, srcX, srcY, width, height, 0, x, y, 0);
    }
	public static GameCanvas initGame()
	{
		canvas = new GameCanvas();
		display = Display.getDisplay(appDescriptor);
		String keys;
		if ((keys = appDescriptor.getStringProperty("Glu-Key-Trans", null)) != null && !keys.equals("")) {
			try {
				Vector codeList = new Vector();
				int i;
				int index;
				// space-separated list of key codes
				for (i = 0; (index = keys.indexOf(32, i)) != -1; i = index + 1) {
					codeList.addElement(keys.substring(i, index));
				}
				codeList.addElement(keys.substring(i));
				String codeStrings[] = new String[codeList.size()];
				codeList.copyInto(codeStrings);
				if ((codeStrings.length & 1) == 0) {
					int[] codes = new int[codeStrings.length];
					for (int k = 0; k < codes.length; ++k) {
						codes[k] = Integer.parseInt(codeStrings[k]);
					}
					GameCanvas.keyMap = codes;
				}
			}
			catch (Exception ex) {}
		}
		appVersion = appDescriptor.getStringProperty("MIDlet-Version", "0.0.0");
		leftKeyCode = appDescriptor.getIntProperty("Glu-Left-Key-Code", -6);
		rightKeyCode = appDescriptor.getIntProperty("Glu-Right-Key-Code", -7);
		backKeyCode = appDescriptor.getIntProperty("Glu-Back-Key-Code", -8);
		leftKeyOffset = appDescriptor.getIntProperty("Glu-Left-Key-Offset", 0);
		rightKeyOffset = appDescriptor.getIntProperty("Glu-Right-Key-Offset", 0);
		canvasVariance = appDescriptor.getIntProperty("Glu-Canvas-Variance", 0);
		appDescriptor.getIntProperty("Glu-Grid-Offset-Y", 0);
		if (softKeysSwapped = appDescriptor.getBooleanProperty("Glu-Softkey-Reverse")) {
			leftPriority = 2;
			rightPriority = 1;
		}
		else {
			leftPriority = 1;
			rightPriority = 2;
		}
		softKeyLabels = splitImage(new CardGame(loadResource(570556973)), 1, 4);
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
		ignoreNotify = appDescriptor.getBooleanProperty("Glu-Ignore-Notify");
		scoreText = appDescriptor.getStringProperty("Glu-Wap-Type", scoreText);
		appDescriptor.getStringProperty("Glu-Upsell-Menu", "");
		if (!scoreText.equals("2")) {
			demoEnabled = false;
		}
		alternateName = appDescriptor.getStringProperty("Glu-Upsell-URL", (String)null);
		String upsellEnabled;
		debugMode = ((upsellEnabled = appDescriptor.getStringProperty("Glu-Upsell-Enabled", "false")) != null && ("true".equals(upsellEnabled.toLowerCase()) || "1".equals(upsellEnabled)));
		keyState = Integer.parseInt(appDescriptor.getStringProperty("Glu-PlatReq-Mode", "0"));
		noVibration = appDescriptor.getBooleanProperty("Glu-No-Vibration");
		noVibration = true;
		noSettings = appDescriptor.getBooleanProperty("Glu-No-Settings");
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
			dataOutputStream.writeBoolean(vibrationOn);
			dataOutputStream.writeBoolean(hintsOn);
			if (!demoEnabled) {
				writeCounters(dataOutputStream);
				writeProgress(dataOutputStream);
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
        if (GameCanvas.resumeNoticeShown) {
            g.setColor(13474138);
            g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
            int lineStep = canvas.getHeight() / 8;
            int noticeY = lineStep;
            if (defaultFont != null) {
                if (currentScreen < 3) {
                    defaultFont.drawChars(g, NoticeText.lines[0].toCharArray(),
                            canvas.getWidth() >> 1, noticeY, 3);
                    noticeY += lineStep;
                    defaultFont.drawChars(g, NoticeText.lines[1].toCharArray(),
                            canvas.getWidth() >> 1, noticeY, 3);
                    noticeY += lineStep;
                    defaultFont.drawChars(g, NoticeText.lines[2].toCharArray(),
                            canvas.getWidth() >> 1, noticeY, 3);
                    noticeY += lineStep;
                    defaultFont.drawChars(g, NoticeText.lines[3].toCharArray(),
                            canvas.getWidth() >> 1, noticeY, 3);
                    noticeY += lineStep;
                    defaultFont.drawChars(g, NoticeText.lines[4].toCharArray(),
                            canvas.getWidth() >> 1, noticeY, 3);
                    noticeY += lineStep;
                    defaultFont.drawChars(g, NoticeText.lines[5].toCharArray(),
                            canvas.getWidth() >> 1, noticeY, 3);
                    noticeY += lineStep;
                    defaultFont.drawChars(g, NoticeText.lines[6].toCharArray(),
                            canvas.getWidth() >> 1, noticeY, 3);
                    return;
                }
                defaultFont.drawChars(g, NoticeText.lines[languageIndex].toCharArray(),
                        canvas.getWidth() >> 1, canvas.getHeight() >> 1, 3);
            }
            return;
        }
        if (!frameUpdated) {
            return;
        }
        try {
            Graphics target;
            if (useBuffer && backImage != null) {
                target = backImage.getGraphics();
            } else {
                target = g;
            }
            synchronized (appDescriptor) {
                screen: {
                    switch (currentScreen) {
                        case 0:
                        case 1:
                            fillBackground(target, 13474138);
                            if (defaultFont == null) {
                                target.setColor(3679759);
                                target.drawString("...", screenWidth / 2,
                                        screenHeight / 2 - Font.getDefaultFont().getHeight() / 2, 17);
                                break screen;
                            }
                            defaultFont.drawChars(target, getText(570360072),
                                    screenWidth / 2, (screenHeight - lineHeight) / 2, 17);
                            target.setColor(3679759);
                            // 加载中的三个点
                            for (int dot = 0; dot < 3; dot++) {
                                int dotX = screenWidth / 2 + (dot - 1) * lineHeight;
                                int dotY = screenHeight / 2 + lineHeight;
                                int radius = 1;
                                if (loadingStep % 3 == dot) {
                                    radius = 2;
                                }
                                target.fillRect(dotX - radius, dotY - radius, (radius << 1) + 1, (radius << 1) + 1);
                            }
                            break screen;
                        case 5: {
                            fillBackground(target, 0);
                            int phase = screenTime % 500 - 250;
                            int span = screenWidth + splashLogo.getWidth() >> 1;
                            frames[0].drawAt(target, screenWidth - span + span * (1500 - screenTime) / 1500,
                                    (screenHeight - splashLogo.getHeight()) / 2 * (phase * phase) / 62500);
                            break;
                        }
                        case 6:
                            fillBackground(target, 0);
                            frames[frameIndex].drawAt(target, (screenWidth - splashLogo.getWidth()) / 2,
                                    (screenHeight - splashLogo.getHeight()) / 2);
                            break;
                        case 7:
                            fillBackground(target, 0);
                            splashLogo.drawAt(target, (screenWidth - splashLogo.getWidth()) / 2,
                                    (screenHeight - splashLogo.getHeight()) / 2);
                            break;
                        case 8: {
                            int left = (screenWidth - splashLogo.getWidth()) / 2;
                            int top = (screenHeight - splashLogo.getHeight()) / 2;
                            fillBackground(target, 0);
                            splashLogo.drawAt(target, left, top);
                            for (int stripe = 0; stripe < 10; stripe++) {
                                target.fillRect(left, top + splashLogo.getHeight() * stripe / 10, splashLogo.getWidth(),
                                        (splashLogo.getHeight() * screenTime << 2) / 1000 / 10 / 3 + 1);
                            }
                            break;
                        }
                        case 9:
                            fillBackground(target, 0);
                            icons[frameIndex].drawAtWithAnchor(target, screenWidth / 2, screenHeight / 2, 3);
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
                                tileBackground(target, tableBackground, pileX);
                                int rowY = screenHeight - scorePlate.getHeight() - redTableCard.getHeight();
                                int areaW = screenWidth - backSprite.getWidth();
                                backSprite.drawAt(target, 0, rowY);
                                if (currentScreen == 28 && subState == 1 && tipId == 0 && boardHeight == 0) {
                                    hintArrow.drawAt(target, scaleOffset(screenTime, 1000, hintArrow.getWidth() / 2),
                                            rowY + (backSprite.getHeight() - footerSprite.getHeight()) / 2);
                                }
                                int colW = areaW / 4;
                                int rowH = screenHeight / 13;
                                int top = (screenHeight - rowH * 13) / 2;
                                int cardW = redTableCard.getWidth();
                                int cardH = redTableCard.getHeight();
                                int left = (colW - cardW) / 2 + pileX;
                                int padY = (rowH - cardH) / 2;
                                if (cardBase.getHeight() > cardH) {
                                    drawCardBases(target, top, left, padY, colW, rowH);
                                }
                                for (int suit = 0; suit < 4; suit++) {
                                    for (int row = 0; row < 13; row++) {
                                        int rank = (row + 1) % 13;
                                        int flags;
                                        if (((flags = cardFlags[suit * 13 + rank]) & 1) == (gameType == 1 ? 0 : 1)) {
                                            int x = suit * colW + left + backSprite.getWidth();
                                            int y = top + row * rowH + padY;
                                            CardGame face = suit % 2 == 1 ? redTableCard : blackTableCard;
                                            if ((flags & 4) != 0) {
                                                face = highlightCard;
                                            }
                                            face.drawAt(target, x, y);
                                            suitSprites[suit].drawAt(target, x + 5,
                                                    y + (cardH - suitSprites[0].getHeight() + 1) / 2);
                                            CardGame[] ranks = suit % 2 == 1 ? redRankSprites : blackRankSprites;
                                            ranks[rank].drawAt(target, x + cardW - 5 - redRankSprites[0].getWidth(),
                                                    y + (cardH - redRankSprites[0].getHeight() + 1) / 2);
                                        }
                                    }
                                }
                                if (cardBase.getHeight() <= cardH) {
                                    drawCardBases(target, top, left, padY, colW, rowH);
                                }
                            }
                            if (boardX > -screenWidth && boardX < screenWidth) {
                                boolean wasHidden = hudHidden;
                                hudHidden = isMenuShown() || subState == 6;
                                if (wasHidden && !hudHidden) {
                                    redrawHud = true;
                                }
                                drawWorldBackground(target, boardX);
                                int infoY = screenHeight - scorePlate.getHeight() - 10;
                                if (redrawHud && !hudHidden) {
                                    scorePlate.drawAt(target, boardX, infoY);
                                    int textY = infoY + scorePlate.getHeight() - scoreFont.ascent - 3;
                                    scoreFont.drawChars(target, intToChars(points), scorePlate.getWidth() + boardX, textY, 24);
                                    swapTextBuffers();
                                    loadText(570360196);
                                    replaceMarker(intToChars(cardsRemoved));
                                    replaceMarker(intToChars(cardBudget));
                                    int textX = scorePlate.getWidth() + 5 + boardX;
                                    // 文字过长时来回滚动
                                    if (scoreFont.charsWidth(textBuffer) > screenWidth - textX - 5) {
                                        if (System.currentTimeMillis() - statusScrollTime > 100 + statusPause) {
                                            if (statusPause > 0) {
                                                if (statusPause == 999) {
                                                    statusPause = 0;
                                                } else {
                                                    statusPause = 999;
                                                    statusScroll = 0;
                                                }
                                            }
                                            if (statusScroll <= scoreFont.charsWidth(textBuffer) - (screenWidth - textX - 5)) {
                                                if (statusPause == 0) {
                                                    statusScroll++;
                                                }
                                            } else {
                                                statusPause += 1000;
                                            }
                                            statusScrollTime = System.currentTimeMillis();
                                        }
                                    } else {
                                        statusScroll = 0;
                                    }
                                    target.setClip(textX, textY, screenWidth - textX, scoreFont.height);
                                    scoreFont.drawChars(target, textBuffer, textX - statusScroll, textY, 20);
                                    target.setClip(0, 0, screenWidth, screenHeight);
                                    swapTextBuffers();
                                }
                                int barY = infoY + (-redTableCard.getHeight() - 10);
                                if (!hudHidden) {
                                    actionBar.drawAt(target, boardX, barY);
                                    if (currentScreen == 28 && subState == 0 && (tipId == 0 || tipId == 570360203)
                                            && boardHeight == 0) {
                                        hintArrow.drawAt(target, scaleOffset(screenTime, 1000, hintArrow.getWidth() / 2),
                                                barY + (actionBar.getHeight() - hintArrow.getHeight()) / 2);
                                    }
                                }
                                if (redrawHud && !hudHidden) {
                                    int barW = actionBar.getWidth();
                                    for (int suit = 0; suit < 4; suit++) {
                                        int x = barW + (screenWidth - barW) * suit / 4 + boardX;
                                        CardGame face;
                                        (face = suit % 2 == 0 ? blackTableCard : redTableCard).drawAt(target, x, barY);
                                        suitSprites[suit].drawAt(target, x + 5,
                                                barY + (face.getHeight() - suitSprites[0].getHeight() + 1) / 2);
                                        suitCountFont.drawChars(target, intToChars(foundationSizes[suit]),
                                                x + blackTableCard.getWidth() - 5 + suitCountFont.spacing,
                                                barY + (face.getHeight() - suitCountFont.height + 1) / 2, 24);
                                    }
                                }
                                int menuY = 0;
                                if (subState != 6) {
                                    menuY = barY - menuButton.getHeight();
                                    int menuX = screenWidth;
                                    menuButton.drawAtWithAnchor(target, menuX, menuY, 24);
                                    GameCanvas.menuButtonX = menuX;
                                    GameCanvas.menuButtonY = menuY;
                                }
                                if (subState != 6) {
                                    int x = (screenWidth >> 1) + (coinIcon.getWidth() >> 1);
                                    int period = 1500;
                                    if (flashOn) {
                                        period = 375;
                                    }
                                    if (System.currentTimeMillis() - flashTime > period) {
                                        flashOn = !flashOn;
                                        flashTime = System.currentTimeMillis();
                                    }
                                    if (flashOn && !GameCanvas.menuButtonHeld) {
                                        bannerSprite.drawAtWithAnchor(target, x, menuY, 20);
                                    } else {
                                        coinIcon.drawAtWithAnchor(target, x, menuY, 20);
                                    }
                                }
                                int originX = boardLeft() + boardX;
                                int originY = boardTop();
                                drawBoard(target, originX, originY, false);
                                switch (subState) {
                                    case 0:
                                        if (!aiEnabled) {
                                            int x = originX + (cellWidth + 1) * (cursor % 6) + 2
                                                    + (cellWidth - 2 - 3 - boardCursor.getWidth()) / 2;
                                            int y = originY + (cellHeight + 1) * (cursor / 6) + 2
                                                    + (cellHeight - 2 - 4 - boardCursor.getHeight()) / 2
                                                    - cursor % 6 % 2 * (cellHeight / 3);
                                            boardCursor.drawAt(target, x, y);
                                        }
                                        break;
                                    case 5:
                                        if (subStateTime < 500) {
                                            CardGame[] sparkle = sparkleFrames;
                                            if (bestCount == 13) {
                                                sparkle = fullRunSparkleFrames;
                                            }
                                            int frame = 8 * subStateTime / 500;
                                            for (int k = 0; k < bestCount; k++) {
                                                int cell = bestSet[k];
                                                if (cells[cell].state == 4) {
                                                    int x = originX + cellX(cell);
                                                    int y = originY + cellY(cell);
                                                    sparkle[frame].drawAtWithAnchor(target, x + cellWidth / 2, y + cellHeight / 2, 3);
                                                }
                                            }
                                        }
                                        break;
                                    case 7:
                                        jokerTargetMark.drawAt(target, originX + (cellWidth + 1) * (cursor % 6) + cellWidth / 3,
                                                originY + (cellHeight + 1) * (cursor / 6) + cellHeight / 3
                                                        - cursor % 6 % 2 * (cellHeight / 3));
                                        break;
                                    case 8:
                                        popTargetMark.drawAt(target, originX + (cellWidth + 1) * (cursor % 6) + cellWidth / 3,
                                                originY + (cellHeight + 1) * (cursor / 6) + cellHeight / 3
                                                        - cursor % 6 % 2 * (cellHeight / 3));
                                        break;
                                    default:
                                        break;
                                }
                                drawBoard(target, originX, originY, true);
                                if (isMenuShown()) {
                                    int lift = 0;
                                    if (tipId == 0) {
                                        lift = scaleOffset(screenTime, 500, selectKeyArrowLift);
                                    }
                                    selectKeyArrow.drawAt(target, softKeysSwapped
                                                    ? screenWidth - selectKeyArrow.getWidth() * 3 / 2 + rightKeyOffset
                                                    : selectKeyArrow.getWidth() / 2 + leftKeyOffset,
                                            screenHeight - selectKeyArrow.getHeight() - lift);
                                }
                                if (subState == 6) {
                                    bannerFont.drawChars(target, getText(570360189), screenWidth / 2,
                                            (screenHeight - bannerFont.height) / 2, 3);
                                    bannerFont.drawChars(target, getText(570360190), screenWidth / 2,
                                            (screenHeight + bannerFont.height) / 2, 3);
                                }
                                if (tipId != 0 && tipCell != -1) {
                                    int x = originX + cellX(tipCell);
                                    int y = originY + cellY(tipCell);
                                    int frame = 0;
                                    int dirX = 1;
                                    int dirY = 0;
                                    int pointerW = cursorFrames[0].getWidth();
                                    int shift = scaleOffset(screenTime, 500, pointerW / 2);
                                    if (tipId == 570360200) {
                                        frame = 1;
                                        dirX = 0;
                                        dirY = 1;
                                        x += (cellWidth - pointerW) / 2;
                                    }
                                    cursorFrames[frame].drawAt(target, x + dirX * shift, y + dirY * shift);
                                }
                            }
                            break;
                        }
                        case 37: {
                            int scroll = frameIndex * screenWidth;
                            if (screenTime < 1000) {
                                int shifted;
                                if (slideDirection < 0) {
                                    shifted = scroll + (1000 - screenTime) * screenWidth / 1000;
                                } else {
                                    shifted = scroll - (1000 - screenTime) * screenWidth / 1000;
                                }
                                scroll = (shifted + 5 * screenWidth) % (5 * screenWidth);
                            }
                            for (int x = 0; x < screenWidth; x += worldSelectBackground.getWidth()) {
                                worldSelectBackground.drawAt(target, x, 0);
                            }
                            for (int x = -worldSelectScenery.getWidth() / 2 - (scroll << 1) / 5; x < screenWidth; x += screenWidth) {
                                if (x > -worldSelectScenery.getWidth()) {
                                    worldSelectScenery.drawAt(target, x, 0);
                                }
                            }
                            int page = 0;
                            for (int x = (screenWidth - worldPanel.getWidth()) / 2 - scroll; x < screenWidth; x += screenWidth) {
                                if (x > -worldPanel.getWidth()) {
                                    int y = screenHeight - worldPanel.getHeight();
                                    worldPanel.drawAt(target, x, y);
                                    drawCenteredText(target, x + worldPanel.getWidth() / 2,
                                            screenHeight - worldPanel.getHeight() / 2 + leftArrow.getHeight() / 4,
                                            page + 570360173);
                                    if (stageProgress[gameType] >= (page + 1) * 10) {
                                        worldClearedBadges[page].drawAt(target, x + worldPanel.getWidth() / 2 + badgeOffsetX[page], y + badgeOffsetY[page]);
                                    }
                                    for (int star = 0; star < 3; star++) {
                                        CardGame mark = (getMedals(gameType, page) & 1 << star) != 0 ? medalEarned : medalMissing;
                                        mark.drawAtWithAnchor(target, x + worldPanel.getWidth() / 2 + (star - 1) * worldPanel.getWidth() * 5 / 16,
                                                screenHeight - worldPanel.getHeight() * 5 / 8, 3);
                                    }
                                }
                                page = (page + 1) % 5;
                            }
                            if (screenTime >= 1000) {
                                int slide = ((screenWidth - worldPanel.getWidth()) / 2 - leftArrow.getWidth()) / 2;
                                int arrowX = scaleOffset(screenTime, 1000, slide);
                                int arrowY = screenHeight - (worldPanel.getHeight() + leftArrow.getHeight()) / 2;
                                leftArrow.drawAt(target, arrowX, arrowY);
                                rightArrow.drawAt(target, screenWidth - rightArrow.getWidth() - arrowX, arrowY);
                                GameCanvas.leftArrowBounds[0] = arrowX;
                                GameCanvas.leftArrowBounds[1] = arrowY;
                                GameCanvas.leftArrowBounds[2] = GameCanvas.leftArrowBounds[0] + leftArrow.getWidth();
                                GameCanvas.leftArrowBounds[3] = arrowY + leftArrow.getHeight();
                                GameCanvas.rightArrowBounds[0] = screenWidth - rightArrow.getWidth() - arrowX;
                                GameCanvas.rightArrowBounds[1] = arrowY;
                                GameCanvas.rightArrowBounds[2] = GameCanvas.rightArrowBounds[0] + rightArrow.getWidth();
                                GameCanvas.rightArrowBounds[3] = arrowY + rightArrow.getHeight();
                            }
                            drawCenteredText(target, screenWidth / 2, (frameSprites[0].getHeight() << 1) / 3, gameTypeNameIds[gameType]);
                            break;
                        }
                        case 44:
                        case 45: {
                            int top = screenHeight / 2 - worldMap.getHeight() / 2;
                            target.setColor(269356);
                            target.fillRect(0, 0, screenWidth, screenHeight / 2);
                            target.setColor(16180841);
                            target.fillRect(0, screenHeight / 2, screenWidth, screenHeight);
                            int reached = getProgress(gameType) / 10;
                            worldMap.drawAt(target, 0, top);
                            drawCenteredText(target, screenWidth / 2, (frameSprites[0].getHeight() << 1) / 3 + top, 570360173 + worldIndex);
                            drawCenteredText(target, screenWidth / 2, (frameSprites[0].getHeight() << 1) / 3 + top, 570360173 + worldIndex);
                            crownIcon.drawAtWithAnchor(target, mapNodeX[reached], mapNodeY[reached] + worldIcons[0].getHeight() / 2 + top, 3);
                            worldHighlights[worldIndex].drawAtWithAnchor(target, mapNodeX[worldIndex], mapNodeY[worldIndex] + top, 3);
                            for (int k = 0; k < 5; k++) {
                                CardGame node = k <= reached ? worldIcons[k] : blankIcon;
                                node.drawAtWithAnchor(target, mapNodeX[k], mapNodeY[k] + top, 3);
                                GameCanvas.mapNodeBounds[k][0] = mapNodeX[k] - (worldIcons[k].getWidth() >> 1);
                                GameCanvas.mapNodeBounds[k][1] = mapNodeY[k] - (worldIcons[k].getHeight() >> 1);
                                GameCanvas.mapNodeBounds[k][1] += top;
                            }
                            if (screenTime < 4000) {
                                int fromX = 40;
                                int fromY = 160;
                                if (reached > 0) {
                                    fromX = mapNodeX[reached - 1];
                                    fromY = mapNodeY[reached - 1];
                                }
                                int toX = mapNodeX[reached];
                                int toY = mapNodeY[reached];
                                int progress = Math.min(screenTime, 2000);
                                CardGame walker = toX < fromX ? walkerLeft : walkerRight;
                                walker.drawAtWithAnchor(target, fromX + (toX - fromX) * progress / 2000,
                                        fromY + (toY - fromY) * progress / 2000 + worldIcons[0].getHeight() / 2 + top, 17);
                            }
                            break;
                        }
                        case 46: {
                            // 背景分成上下两部分
                            target.setColor(405053);
                            target.fillRect(0, 0, screenWidth, screenHeight / 2);
                            target.setColor(0);
                            target.fillRect(0, screenHeight / 2, screenWidth, screenHeight);
                            int textW = Math.max(defaultFont.charsWidth(getText(570360173 + worldIndex)),
                                    defaultFont.charsWidth(getText(570360178 + stageIndex)));
                            int reached = getStage(gameType, worldIndex);
                            int top = (screenHeight + pathTop[worldIndex] - pathBottom[worldIndex] - glowSprite.getHeight()
                                    - worldIcons[0].getHeight() - lineHeight - 25) / 3;
                            int centerX = screenWidth / 2;
                            int centerY = screenHeight - top - (pathBottom[worldIndex] - pathTop[worldIndex]) / 2 - glowSprite.getHeight() / 2;
                            bottomBar.drawAt(target, 0, screenHeight - bottomBar.getHeight());
                            worldIcons[worldIndex].drawAt(target,
                                    (screenWidth - textW) / 2 - worldIcons[worldIndex].getWidth() * 5 / 4, top + 25 + 10);
                            worldIcons[worldIndex].drawAt(target,
                                    (screenWidth + textW) / 2 + worldIcons[worldIndex].getWidth() / 4, top + 25 + 10);
                            defaultFont.drawChars(target, getText(570360173 + worldIndex), screenWidth / 2,
                                    top + 25 + worldIcons[worldIndex].getHeight() - lineHeight, 17);
                            defaultFont.drawChars(target, getText(570360178 + stageIndex), screenWidth / 2,
                                    top + 25 + worldIcons[worldIndex].getHeight(), 17);
                            target.setColor(16711680);
                            for (int k = 0; k < reached - 1; k++) {
                                drawDottedLine(target, centerX + pathNodeX[worldIndex * 10 + k], centerY + pathNodeY[worldIndex * 10 + k],
                                        centerX + pathNodeX[worldIndex * 10 + k + 1], centerY + pathNodeY[worldIndex * 10 + k + 1], 3000);
                            }
                            int endX = centerX + pathNodeX[worldIndex * 10 + reached];
                            int endY = centerY + pathNodeY[worldIndex * 10 + reached];
                            int startX = 0;
                            int startY = 0;
                            if (reached > 0) {
                                startX = centerX + pathNodeX[worldIndex * 10 + reached - 1];
                                startY = centerY + pathNodeY[worldIndex * 10 + reached - 1];
                                drawDottedLine(target, startX, startY, endX, endY, screenTime);
                            }
                            for (int k = 0; k < 10; k++) {
                                CardGame node = k <= reached ? k == stageIndex ? glowSprite : dotIcon : dimDot;
                                node.drawAtWithAnchor(target, centerX + pathNodeX[worldIndex * 10 + k],
                                        centerY + pathNodeY[worldIndex * 10 + k], 3);
                                GameCanvas.pathNodeBounds[k][0] = centerX + pathNodeX[worldIndex * 10 + k] - (dotIcon.getWidth() >> 1);
                                GameCanvas.pathNodeBounds[k][1] = centerY + pathNodeY[worldIndex * 10 + k] - (dotIcon.getHeight() >> 1);
                            }
                            marker.drawAtWithAnchor(target, endX, endY, 3);
                            if (reached > 0 && screenTime < 3000) {
                                target.fillRect(lerpCoord(startX, endX, screenTime) - 1,
                                        lerpCoord(startY, endY, screenTime) - 1, 3, 3);
                            }
                            break;
                        }
                        case 49: {
                            fillBackground(target, 13474138);
                            char[] message = getText(powerUpTextIds[frameIndex]);
                            int frameW = dialogFrame.getWidth();
                            int frameH = dialogFrame.getHeight();
                            int frameX = (screenWidth - frameW) / 2;
                            int frameY = (screenHeight - frameH) / 2;
                            int messageW = defaultFont.charsWidth(message);
                            dialogFrame.drawAt(target, frameX, frameY);
                            defaultFont.drawChars(target, getText(570360170), screenWidth / 2, frameY + 13, 17);
                            // 逐字显示消息
                            defaultFont.drawCharRange(target, message, 0, Math.min(screenTime / 50, message.length),
                                    (screenWidth - messageW) / 2, frameY + frameH - 13 - defaultFont.ascent, 0);
                            int step = slotW + (frameW - 14 - (slotW << 2)) / 3;
                            for (int k = 0; k < 4; k++) {
                                int x = frameX + 7 + step * k + slotW / 2;
                                int y = frameY + (frameH - lineHeight) / 2;
                                int base = k << 2;
                                GameCanvas.optionBounds[base] = x - (slotW >> 1);
                                GameCanvas.optionBounds[base + 1] = y - (slotH >> 1);
                                GameCanvas.optionBounds[base + 2] = GameCanvas.optionBounds[base] + slotW;
                                GameCanvas.optionBounds[base + 3] = GameCanvas.optionBounds[base + 1] + slotH;
                                powerUpIcons[k].drawAtWithAnchor(target, x, y, 3);
                                if (k == frameIndex) {
                                    powerUpSelectedIcons[frameIndex].drawAtWithAnchor(target, x, y, 3);
                                }
                                defaultFont.drawChars(target, intToChars(powerUpCounts[k]), x, y + slotH / 2, 17);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    if (layoutMode != 0) {
                        switch (layoutMode) {
                            case 1:
                                fillBackground(target, 13474138);
                                break;
                            case 2:
                            case 3:
                                menuBackdrop.drawAtWithAnchor(target, screenWidth / 2, screenHeight / 2, 3);
                                break;
                            case 4:
                                drawWorldBackground(target, 0);
                                break;
                            case 5:
                                fillBackground(target, 13474138);
                                break;
                            default:
                                break;
                        }
                        if (layoutMode != 1 && layoutMode != 2) {
                            int left = boxX;
                            int top = boxY;
                            int width = boxW;
                            int height = boxH;
                            int right = left + width;
                            int bottom = top + height;
                            // 对话框边框：四角，再平铺四边
                            borderTiles[0].drawAt(target, left - borderWidth, top - borderHeight);
                            borderTiles[2].drawAt(target, right, top - borderHeight);
                            borderTiles[5].drawAt(target, left - borderWidth, bottom);
                            borderTiles[7].drawAt(target, right, bottom);
                            int edgeX;
                            for (int x = left; x < right; x = edgeX + borderWidth) {
                                edgeX = Math.min(x, right - borderWidth);
                                borderTiles[1].drawAt(target, edgeX, top - borderHeight);
                                borderTiles[6].drawAt(target, edgeX, bottom);
                            }
                            int edgeY;
                            for (int y = top; y < bottom; y = edgeY + borderHeight) {
                                edgeY = Math.min(y, bottom - borderHeight);
                                borderTiles[3].drawAt(target, left - borderWidth, edgeY);
                                borderTiles[4].drawAt(target, right, edgeY);
                            }
                            target.setColor(13474138);
                            target.fillRect(left, top, width, height);
                            if (tipId != 0) {
                                GameCanvas.dialogBounds[0] = boxX;
                                GameCanvas.dialogBounds[1] = boxY;
                                GameCanvas.dialogBounds[2] = boxX + boxW;
                                GameCanvas.dialogBounds[3] = boxY + boxH;
                            }
                        }
                        if (titleChars != null) {
                            defaultFont.drawChars(target, titleChars, boxX + (boxW - defaultFont.charsWidth(titleChars)) / 2, boxY, 0);
                        }
                        if (lineCount > 0) {
                            int lineY = contentY;
                            int end = Math.min(scrollOffset + maxLines, lineCount);
                            for (int line = scrollOffset; line < end; line++) {
                                int start = lineStarts[line];
                                int next = lineStarts[line + 1];
                                boolean centered = itemCount > 0 || bodyCentered;
                                defaultFont.drawCharRange(target, bodyChars, start, next - start, boxX + (centered ? boxW / 2 : 0), lineY,
                                        (centered ? 1 : 4) | 0x10);
                                lineY += lineHeight;
                            }
                            if (layoutMode == 7) {
                                if (lineCount > maxLines) {
                                    // 还有下一页时显示提示箭头
                                    CardGame more = scrollOffset + maxLines < lineCount ? nextPageArrow : emptySprite;
                                    more.drawAtWithAnchor(target, boxX + boxW / 2, boxY + boxH, 3);
                                }
                            } else if (lineCount > maxLines) {
                                int pages = 1 + (lineCount - 2) / (maxLines - 1);
                                int pageIndex = scrollOffset / (maxLines - 1);
                                int trackH;
                                int thumbTop = (trackH = boxY + boxH - contentY) * pageIndex / pages;
                                int thumbBottom = trackH * (pageIndex + 1) / pages;
                                target.setColor(0);
                                target.fillRect(boxX + boxW - 3, contentY, 3, trackH);
                                target.setColor(16776960);
                                target.fillRect(boxX + boxW - 3, contentY + thumbTop, 3, thumbBottom - thumbTop);
                                if (pageIndex > 0) {
                                    upArrow.drawAtWithAnchor(target, boxX + boxW / 2, contentY - upArrow.getHeight() - 5, 17);
                                }
                                if (pageIndex + 1 < pages) {
                                    downArrow.drawAtWithAnchor(target, boxX + boxW / 2,
                                            contentY + trackH - upArrow.getHeight() + 5 + 3, 17);
                                }
                                GameCanvas.scrollUpBounds[0] = boxX + boxW / 2 - upArrow.getWidth();
                                GameCanvas.scrollUpBounds[1] = contentY - upArrow.getHeight() - 5 - upArrow.getHeight();
                                GameCanvas.scrollUpBounds[2] = GameCanvas.scrollUpBounds[0] + (upArrow.getWidth() << 1);
                                GameCanvas.scrollUpBounds[3] = GameCanvas.scrollUpBounds[1] + (upArrow.getHeight() << 1);
                                GameCanvas.scrollDownBounds[0] = boxX + boxW / 2 - upArrow.getWidth();
                                GameCanvas.scrollDownBounds[1] = contentY + trackH - upArrow.getHeight() + 5 + 3;
                                GameCanvas.scrollDownBounds[2] = GameCanvas.scrollDownBounds[0] + (upArrow.getWidth() << 1);
                                GameCanvas.scrollDownBounds[3] = GameCanvas.scrollDownBounds[1] + (upArrow.getHeight() << 1);
                            }
                        }
                        if (itemCount > 0) {
                            if (visibleItemCount < itemCount) {
                                if (topItem > 0) {
                                    upArrow.drawAtWithAnchor(target, boxX + boxW / 2,
                                            itemsY - 20 - upArrow.getHeight(), 17);
                                }
                                if (topItem + visibleItemCount < itemCount) {
                                    downArrow.drawAtWithAnchor(target, boxX + boxW / 2,
                                            itemsY + visibleItemCount * (lineHeight + lineGap) - lineGap - lineHeight + defaultFont.ascent + 20, 17);
                                }
                                GameCanvas.menuUpBounds[0] = boxX + boxW / 2 - upArrow.getWidth();
                                GameCanvas.menuUpBounds[1] = itemsY - 20 - upArrow.getHeight() - upArrow.getHeight();
                                GameCanvas.menuUpBounds[2] = GameCanvas.menuUpBounds[0] + (upArrow.getWidth() << 1);
                                GameCanvas.menuUpBounds[3] = GameCanvas.menuUpBounds[1] + (upArrow.getHeight() << 1);
                                GameCanvas.menuDownBounds[0] = boxX + boxW / 2 - upArrow.getWidth();
                                GameCanvas.menuDownBounds[1] = itemsY + visibleItemCount * (lineHeight + lineGap) - lineGap - lineHeight
                                        + defaultFont.ascent + 20;
                                GameCanvas.menuDownBounds[2] = GameCanvas.menuDownBounds[0] + (upArrow.getWidth() << 1);
                                GameCanvas.menuDownBounds[3] = GameCanvas.menuDownBounds[1] + (upArrow.getHeight() << 1);
                            }
                            int itemY = itemsY;
                            GameCanvas.menuItemBounds = new int[GameCanvas.menuItemCount = visibleItemCount][4];
                            for (int k = 0; k < visibleItemCount; k++) {
                                int item = k + topItem;
                                int textW = defaultFont.charsWidth(itemTexts[item]);
                                int textX = boxX + (boxW - textW) / 2;
                                if (scoreText.equals("2") && debugMode && alternateName != null) {
                                    if (new String(itemTexts[item]).equals(new String(getText(570360132)))) {
                                        if (System.currentTimeMillis() - blinkTime > 400L) {
                                            blinkOn = !blinkOn;
                                            blinkTime = System.currentTimeMillis();
                                        }
                                        if (blinkOn) {
                                            defaultFont.drawChars(target, itemTexts[item], textX, itemY, 0);
                                        }
                                    } else {
                                        defaultFont.drawChars(target, itemTexts[item], textX, itemY, 0);
                                    }
                                } else {
                                    defaultFont.drawChars(target, itemTexts[item], textX, itemY, 0);
                                }
                                GameCanvas.menuItemBounds[k][0] = textX;
                                GameCanvas.menuItemBounds[k][1] = itemY - (lineGap >> 1);
                                GameCanvas.menuItemBounds[k][2] = textW;
                                GameCanvas.menuItemBounds[k][3] = lineHeight + lineGap;
                                if (selectedItem == item) {
                                    // 选中项两侧的光标
                                    int markY = itemY + (defaultFont.ascent - menuPointerRight.getHeight()) / 2;
                                    menuPointerLeft.drawAt(target, textX - 5 - menuPointerLeft.getWidth(), markY);
                                    menuPointerRight.drawAt(target, textX + textW + 5, markY);
                                }
                                itemY += lineHeight + lineGap;
                            }
                        }
                    }
                    if (demoEnabled && currentScreen == 15) {
                        if (System.currentTimeMillis() - blinkStart > 600L) {
                            blinkVisible = !blinkVisible;
                            blinkStart = System.currentTimeMillis();
                        }
                        if (blinkVisible) {
                            target.setColor(15393194);
                            target.fillRect((screenWidth >> 1) - (defaultFont.charsWidth(getText(570360421)) >> 1) - 2, demoYOffset,
                                    defaultFont.charsWidth(getText(570360421)) + 2, defaultFont.height);
                            defaultFont.drawChars(target, getText(570360421), screenWidth / 2, demoYOffset, 17);
                        }
                    }
                }
                // 底部软键标签，随计时器滑入
                int keyY;
                if (softKeyLabels != null && (keyY = screenHeight - (softKeyLabels[0].getHeight() + 2)
                        * (2000 - Math.max(0, softKeyTimer - 3000)) / 2000) < screenHeight) {
                    int leftLabel;
                    if ((leftLabel = softKeysSwapped ? rightKeyLabel : leftKeyLabel) != -1) {
                        softKeyLabels[leftLabel].drawAt(target, leftKeyOffset, keyY);
                    }
                    int rightLabel;
                    if ((rightLabel = softKeysSwapped ? leftKeyLabel : rightKeyLabel) != -1) {
                        softKeyLabels[rightLabel].drawAtWithAnchor(target, screenWidth + rightKeyOffset, keyY, 24);
                    }
                }
            }
            if (useBuffer && backImage != null) {
                if (backImage != null) {
                    g.drawImage(backImage, 0, 0, 0);
                }
            }
            frameUpdated = false;
        } catch (Exception e) {
            gameThread = null;
        }
    }

    protected static void halt(boolean abort) {
        stopMusic();
        if (!stopped) {
            if (abort) {
                gameThread = null;
                stopped = true;
                preloadPaused = true;
            }
            dirtyFlag = true;
            clearKeys();
        }
    }

    protected static void resume() {
        if (stopped) {
            stopped = false;
            preloadPaused = false;
            startTime = System.currentTimeMillis();
            maxFrameTime = 1000;
            gameThread = new Thread(canvas);
            gameThread.start();
            setPaused(false);
        }
    }

    public static void startTask(int index, Object[] data) {
        taskIndex = index;
        taskData = data;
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
        } catch (Exception e) {
        }
        return player;
    }

    private static void playMusic(int id, boolean loop) {
        if (!soundOn || id == 0)
            return;
        if (soundOn && id != 0) {
            stopMusic();
            Player player = null;
            musicPlayer = player = createPlayer(id);
            try {
                if (loop)
                    player.setLoopCount(-1);
                player.start();
            } catch (Exception e) {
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
        } catch (Exception e) {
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

    public static byte[] loadResource(int id) {
        if ((id & 0x1f000000) == 100663296) {
            int index = id & 0x7fff;
            if ((id & 0xff0000) == 0) {
                return loadMergedResource(indirectIds[index], indirectIds[index + 2]);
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
        textBuffer = spareTextBuffer;
        spareTextBuffer = tmp;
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
            digitBuffer[0] = '-';
        }
        int rest = value;
        int digits = 0;
        do {
            rest /= 10;
            digits++;
        } while (rest > 0);
        digitBuffer[start + digits] = '\0';
        while (digits-- > 0) {
            digitBuffer[start + digits] = (char) ('0' + value % 10);
            value /= 10;
        }
        return digitBuffer;
    }

    private static void loadText(int id) {
        textBufferLength = 0;
        appendText(getText(id));
    }

    private static void setText(char[] text) {
        textBufferLength = 0;
        appendText(text);
    }

    private static void appendText(char[] text) {
        int length = textLength(text);
        ensureTextCapacity(textBufferLength + length);
        System.arraycopy(text, 0, textBuffer, textBufferLength, length);
        textBufferLength += length;
        textBuffer[textBufferLength] = '\0';
    }

    // replaces the first '\u0001' marker in the text buffer with the given text
    private static void replaceMarker(char[] text) {
        int length = textLength(text);
        for (int i = 0; i < textBufferLength; i++) {
            if (textBuffer[i] == '\u0001') {
                ensureTextCapacity(textBufferLength + length - 1);
                System.arraycopy(textBuffer, i + 1, textBuffer, i + length, textBufferLength - i);
                System.arraycopy(text, 0, textBuffer, i, length);
                textBufferLength += length - 1;
                return;
            }
        }
    }

    private static void replaceMarkerText(String text) {
        for (int i = 0; i < textBufferLength; i++) {
            if (textBuffer[i] == '\u0001') {
                ensureTextCapacity(textBufferLength + text.length() - 1);
                System.arraycopy(textBuffer, i + 1, textBuffer, i + text.length(), textBufferLength - i);
                for (int j = 0; j < text.length(); j++) {
                    textBuffer[i + j] = text.charAt(j);
                }
                textBufferLength += text.length() - 1;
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
            boolean leftSoft = keyCode == leftKeyCode || keyCode == -leftKeyCode;
            boolean rightSoft = keyCode == rightKeyCode || keyCode == -rightKeyCode;
            if (leftSoft || rightSoft) {
                // with Glu-Softkey-Reverse (softKeysSwapped) the soft keys swap their commands
                Command command = okCommand;
                if (leftSoft == softKeysSwapped) {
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
                heldKeys |= mapped;
            }
            postKey(mapped);
            return;
        }
        heldKeys = 0;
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
        if ((heldKeys & 0x800) != 0) {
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
        postedKeys |= mask;
    }

    private static void clearKeys() {
        postedKeys = 0;
        pressedKeys = 0;
        heldKeys = 0;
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
                leftKeyLabel = 0;
                break;
            case 4:
                String.valueOf(getText(570360068));
                leftKeyLabel = 2;
                break;
            default:
                leftKeyLabel = -1;
                break;
        }
        switch (mask & 0x1a) {
            case 2:
                String.valueOf(getText(570360069));
                rightKeyLabel = 1;
                break;
            case 8:
                String.valueOf(getText(570360066));
                rightKeyLabel = 3;
                break;
            case 16:
                String.valueOf(getText(570360070));
                rightKeyLabel = 1;
                break;
            default:
                rightKeyLabel = -1;
                break;
        }
        softKeyTimer = 0;
    }

    private static int adjustItemId(int id) {
        if (gameType == 1 && id == 11) {
            id = 13;
        }
        return id;
    }

    private static boolean isSelectedText(int id) {
        char[] text = getText(id);
        char[] selected = itemTexts[selectedItem];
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
        itemTexts[itemCount++] = getText(id);
    }

    private static void resetMenu() {
        bodyChars = null;
        titleChars = null;
        topItem = 0;
        scrollOffset = 0;
        itemCount = 0;
        lineCount = 0;
        selectedItem = 0;
        layoutMode = 0;
        bodyCentered = false;
        alignMode = -1;
    }

    private static void setScreenStyle(int mode) {
        layoutMode = mode;
        itemCount = 0;
    }

    // computes the menu box, wraps its text into lines and places the item list
    private static void layoutMenu() {
        boxX = 0;
        boxY = 0;
        boxW = screenWidth;
        boxH = screenHeight;
        switch (layoutMode) {
            case 2:
                boxX = 39;
                boxW = 165;
                boxY = 145;
                boxH = 121;
                break;
            case 3:
            case 4:
            case 5: {
                boxX += 24;
                boxY += 32;
                boxW -= 48;
                boxH -= 64;
                boolean found = false;
                for (int i = 0; i < historyDepth; i++) {
                    if (historyScreens[i] == 28) {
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
                boxX = (screenWidth - boxW) / 2;
                boxH = cellHeight * 3 - (borderHeight << 1);
                boxH += lineHeight - 1 - boxH % lineHeight;
                boxY = (screenHeight - boxH) / 2;
                break;
            default:
                break;
        }
        lineGap = Math.max(0, menuPointerRight.getHeight() - lineHeight) + 20;
        sectionGap = lineGap + defaultFont.height / 2;
        int top = boxY;
        int available = boxH;
        int headerHeight = 0;
        int maxWidth = 0;
        lineCount = 0;
        lineStarts[0] = 0;
        if (titleChars != null) {
            headerHeight = lineHeight + sectionGap;
            top += headerHeight;
            available -= headerHeight;
        }
        contentY = top;
        if (bodyChars != null) {
            int wrapWidth = boxW;
            if (itemCount == 0) {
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
                        lineStarts[++lineCount] = pos + 1;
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
                                lineStart = lineStarts[++lineCount] = lastSpace + 1;
                                break;
                            }
                            lineStarts[++lineCount] = pos;
                            lineStart = pos;
                            lineWidth = width;
                        }
                        break;
                    }
                }
            }
            if (lineWidth > 0) {
                lineStarts[++lineCount] = length;
            }
            maxLines = available / lineHeight;
        }
        if (itemCount > 0) {
            int textHeight = 0;
            if (lineCount > 0) {
                textHeight = lineCount * lineHeight + sectionGap;
                available -= textHeight;
            }
            if ((available + lineGap) / (lineHeight + lineGap) >= itemCount) {
                int listHeight = (visibleItemCount = itemCount) * (lineHeight + lineGap) - lineGap;
                boxY += (available - listHeight) / 2;
                boxH -= available - listHeight;
                itemsY = (contentY = boxY + headerHeight) + textHeight;
                if (layoutMode == 2) {
                    itemsY = screenHeight / 2;
                }
            } else {
                visibleItemCount = (available + lineGap - (upArrow.getHeight() + 20 << 1)) / (lineHeight + lineGap);
                itemsY = contentY + textHeight + upArrow.getHeight() + 20;
                if (layoutMode != 3 && layoutMode != 5) {
                    itemsY = screenHeight / 2 + upArrow.getHeight() + 10;
                }
            }
            if (selectedItem >= visibleItemCount) {
                topItem = Math.min(selectedItem, itemCount - visibleItemCount);
            }
        } else if (lineCount < maxLines) {
            int spare = available - lineCount * lineHeight;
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
                boxX = screenWidth - borderWidth - maxWidth;
            } else {
                boxX = borderWidth;
            }
            if (alignMode == 0 || alignMode == 1) {
                contentY = boxY = borderHeight;
                return;
            }
            int bottom = selectKeyArrow.getHeight() + selectKeyArrowLift;
            if (tipId != 0) {
                bottom = 0;
            }
            contentY = boxY = screenHeight - bottom - boxH - borderHeight;
        }
    }

    private static void initCardTable() {
        for (int i = 0; i < 52; i++) {
            cardFlags[i] |= 1;
        }
        for (int i = 0; i < 4; i++) {
            foundationSizes[i] = 13;
            if (gameType == 1) {
                foundationSizes[i]--;
                cardFlags[i * 13] = 0;
            }
        }
    }

	private static void loadLayout() {
		if (dealPending) {
			dealPending = false;
			int stage;
			int base;
			stage = worldIndex * 10 + stageIndex;
			base = stage * 10;
			buildUpGoal = layoutData[base + 0] * 100;
			classicGoal = layoutData[base + 1] * 100;
			dirty = layoutData[base + 2] != 0;
			buildUpBudget = layoutData[base + 3] & 0xFF;
			classicBudget = layoutData[base + 4] & 0xFF;
			int pairs;
			pairs = layoutData[base + 5];
			int index, kind;
			int count;
			int write;
			count = layoutData[base + 6];
			int powerUpCards, powerUp;
			powerUpCards = layoutData[base + 7];
			int recordPos;
			recordPos = layoutData[base + 8] << 8;
			recordPos += layoutData[base + 9] & 0xFF;
			spawnChance = 0;
			for (write = 0; write < 14; write++) {
				spawnOdds[write] = 0;
			}
			while (pairs > 0) {
				index = hexDigit(layoutData[recordPos++]);
				write = layoutData[recordPos++];
				spawnOdds[index] = write;
				spawnChance += 100 / write;
				pairs--;
			}
			for (index = 0; index < 30; index++) {
				fixedKinds[index] = -1;
			}
			while (count > 0) {
				kind = hexDigit(layoutData[recordPos++]);
				pairs = layoutData[recordPos++];
				fixedKinds[pairs] = kind;
				count--;
			}
			for (index = 0; index < 52; index++) {
				cardPowerUps[index] = -1;
			}
			for (; powerUpCards > 0; powerUpCards--) {
				powerUp = layoutData[recordPos++];
				write = layoutData[recordPos++];
				cardPowerUps[write] = powerUp;
			}
			setSubState(4);
			boardHeight = 0;
			tipId = 0;
			if (isTutorial()) {
				shownTips &= ~0x7FF;
			} else {
				shownTips |= 0x7FF;
			}
			showTip(570360197);
			popCount = 0;
			points = 0;
			cardsRemoved = 0;
			selectedCount = 0;
			bestCount = 0;
			stageMedals = 4;
			aiEnabled = false;

			if (gameType == 1) {
				cardBudget = buildUpBudget;
				pointsGoal = buildUpGoal;
			} else {
				cardBudget = classicBudget;
				pointsGoal = classicGoal;
			}
			cursor = isTutorial() ? 0 : 15;
			for (index = 0; index < 52; index++) {
				cardFlags[index] = cardPowerUps[index] != -1 ? 2 : 0;
			}
			initCardTable();
			deckPos = 55;
			deckSize = 55;
			for (index = 0; index < 55; index++) {
				deck[index] = index;
			}
			for (index = 0; index < 55; index++) {
				swapDeck(index, randomRange(0, 55));
			}
			columnCount = 11;
			for (index = 0; index < 6; index++) {
				for (int row = 0; row < 5; row++) {
					dealCard((row * 6) + index, true);
				}
			}
			for (index = 0; index < 4; index++) {
				powerUpCounts[index] = 0;
			}
			updateFlags();
			playSound(0);
		}
	}
	private static void swapDeck(int a, int b) {
		if (a != b) {
			int temp;
			temp = deck[a];
			deck[a] = deck[b];
			deck[b] = temp;
		}
	}
	private static boolean canLeaveTable(int card, int delta, boolean ignoreMarks) {
		int rank;
		int mask;
		mask = ignoreMarks ? 1 : 5;
		rank = rankOf(card);
		if (rank == 13) {
			return false;
		}
		boolean result;
		result = false;
		for (; delta > 0 && rank > 0; delta--, rank--, card--) {
			result |= (cardFlags[card - 1] & mask) != 1 && (cardFlags[card] & 1) != 0;
		}
		return result;
	}
	private static void returnToDeck(int card) {
		for (int index = deckPos; index < 55; index++) {
			if (deck[index] == card) {
				swapDeck(index, deckPos);
				deckPos++;
				return;
			}
		}
	}
	private static void setSubState(int state) {
		subState = state;
		subStateTime = 0;
		redrawHud = true;
	}
	private static void decayTimers(int dt) {
		int slot;
		int rank;
		if (!((loadedGroups & 0x10) == 16 && (loadedGroups & 0x20) == 32)) {
			return;
		}
		for (slot = 0; slot < 30; ++slot) {
			switch (cells[slot].kind) {
			case 4:
			case 7: {
				int timer;
				timer = cells[slot].timer;
				if (timer <= 0 || cells[slot].state == 5) {
					break;
				}
				int left;
				left = Math.max(0, timer - dt);
				if (left == 0) {
					clearSelection();
					switch (cells[slot].kind) {
					case 4: {
						vibrate();
						initCardTable();
						points = 0;
						redrawHud = true;
						break;
					}
					case 7: {
						rank = rankOf(cells[slot].card);
						for (int other = 0; other < 30; ++other) {
							if (rankOf(cells[other].card) == rank && cells[other].state == 0) {
								cells[other].state = 5;
							}
						}
						playSound(722141766);
						break;
					}
					}
					cells[slot].reset();
					break;
				}
				cells[slot].timer = left;
				break;
			}
			}
		}
	}
	private static void drawCardBases(Graphics g, int top, int left, int padY, int deltaX, int deltaY) {
		int suit;
		int row;
		int x;
		int extraW;
		int extraH;
		for (suit = 0; suit < 4; ++suit) {
			for (row = 0; row < 13; ++row) {
				int rank;
				rank = (row + 1) % 13;
				if ((cardFlags[suit * 13 + rank] & 2) != 0) {
					x = suit * deltaX + left + backSprite.getWidth();
					extraW = cardBase.getWidth() - redTableCard.getWidth();
					extraH = cardBase.getHeight() - redTableCard.getHeight();
					cardBase.drawAt(g, x - extraW / 2, top + row * deltaY + padY - extraH / 2);
				}
			}
		}
	}
	public static int cellX(int slot) {
		int column;
		column = slot % 6;
		return column * (cellWidth + 1);
	}
	public static int cellY(int slot) {
		int row;
		row = slot / 6;
		return row * (cellHeight + 1) - (slot % 6 % 2) * (cellHeight / 3);
	}
	private static void tileBackground(Graphics g, CardGame tile, int offsetX) {
		int tileWidth, tileHeight;
		tileWidth = tile.getWidth();
		tileHeight = tile.getHeight();
		for (int y = 0; y < screenHeight; y += tileHeight) {
			for (int x = 0; x < screenWidth; x += tileWidth) {
				tile.drawAt(g, x + offsetX, y);
			}
		}
	}
	private static void drawWorldBackground(Graphics g, int offsetX) {
		tileBackground(g, worldBackgrounds[worldIndex], offsetX);
	}
	public static int boardLeft() {
		return (screenWidth - ((cellWidth + 1) * 6 + 1)) / 2;
	}
	public static int boardTop() {
		return cellHeight / 3 + 10;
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
			for (int other = index + 1; other < size; ++other) {
				if (rankOfTile(set[index]) > rankOfTile(set[other])) {
					int t;
					t = set[index];
					set[index] = set[other];
					set[other] = t;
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
			for (int index = 0; index < 30; index++) {
				if (cells[index].state == 0 && index != slot) {
					cells[index].state = 1;
				}
			}
		}
		selectedCells[selectedCount++] = slot;
		releaseBlock(neighborUp(slot));
		releaseBlock(neighborDown(slot));
		releaseBlock(neighborUpLeft(slot));
		releaseBlock(neighborUpRight(slot));
		releaseBlock(neighborDownLeft(slot));
		releaseBlock(neighborDownRight(slot));
		cells[slot].state = 2;
		if (selectedCount == 13) {
			for (int index = 0; index < 30; index++) {
				if (cells[index].state == 0) {
					cells[index].state = 1;
				}
			}
		}
	}
	public static void markBestRun() {
		int index;
		resetMenu();
		for (index = 0; index < selectedCount; index++) {
			Slot cell = cells[selectedCells[index]];
			if (cell.state == 3) {
				cell.state = 2;
			}
		}
		bestCount = 0;
		markTableCards(null, 0);
		if (selectedCount < 2) {
			return;
		}
		System.arraycopy(selectedCells, 0, candidates, 0, selectedCount);
		candidateCount = selectedCount;
		bestPoints = -1;
		bestPowerUps = -1;
		runLength = 0;
		jokerCount = 0;
		sortByRank(candidates, candidateCount);
		while (candidateCount > 0 && rankOfTile(candidates[candidateCount - 1]) == 13) {
			candidateCount--;
			jokerCells[jokerCount++] = candidates[candidateCount];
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
		markTableCards(bestSet, bestCount);
		if (bestCount > 0) {
			showTip(570360200);
		}
		if (boardHeight == 0 && bestCount > 0 && hintsOn && subState == 0) {
			int marked;
			marked = countMarked();
			loadText(marked == 1 ? 570360192 : 570360191);
			replaceMarker(intToChars(marked));
			if (bestAlternating) {
				appendText(getText(570360193));
			}
			if (bestMultiplier > 1) {
				appendText(getText(570360194));
				replaceMarker(intToChars(bestMultiplier));
			}
			appendText(getText(570360195));
			replaceMarker(intToChars(bestPoints));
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
	private static void removeSelected(boolean byPowerUp) {
		boolean keep;
		int collected, index, keepKind, w, card, lowest, r;
		Slot cell;
		playSound(byPowerUp ? 722141756 : 722141757);
		points = Math.min(points + bestPoints, 99999);
		cardsRemoved += bestCount;
		if (bestCount == 13 && bestAlternating) {
			stageMedals |= 1;
		}
		if (!bestAlternating) {
			stageMedals &= ~4;
		}
		collected = 0;
		for (index = 0; index < 4; index++) {
			suitClears[index] = 0;
		}
		for (index = 0; index < bestCount; index++) {
			cell = cells[bestSet[index]];
			keep = true;
			keepKind = 0;
			switch (cell.kind) {
			case 4:
			case 5:
			case 6:
			case 7:
				if (!bestAlternating) {
					keepKind = 1;
				}
				break;
			case 8:
				if (cell.timer > 1 && !byPowerUp) {
					cell.timer--;
					keep = false;
				}
				break;
			case 11:
				collectBuffer[collected++] = cell.card;
				break;
			case 13:
				if (!byPowerUp) {
					suitClears[cell.card / 13]++;
				}
				break;
			}
			if (keep) {
				cell.state = 4;
				if (keepKind == 0) {
					cell.kind = -1;
				}
				w = clearTableCard(cell.card);
				if (w > 0) {
					if (cardPowerUps[cell.card] != -1) {
						playSound(722141768);
					}
				}
				returnToDeck(cell.card);
			}
			if (cell.card < 52) {
				cardFlags[cell.card] &= ~4;
			}
		}
		selectedCount = 0;
		while (collected > 0) {
			collected--;
			card = collectBuffer[collected];
			int sum, rank, suit, hi;
			sum = 0;
			rank = (card + 13 - 1) % 13;
			suit = card / 13;
			hi = Math.min(12, rank + 2);
			for (r = Math.max(0, rank - 2); r <= hi; r++) {
				sum += clearTableCardAt(suit, (r + 1) % 13);
			}
			hi = Math.min(12, rank + 1);
			for (r = Math.max(0, rank - 1); r <= hi; r++) {
				sum += clearTableCardAt(suit - 1, (r + 1) % 13);
				sum += clearTableCardAt(suit + 1, (r + 1) % 13);
			}
			if (!byPowerUp) {
				if (bestAlternating) {
					sum <<= 1;
				}
				points += sum * bestMultiplier;
			}
			playSound(722141756);
		}
		for (index = 0; index < 4; index++) {
			while (suitClears[index] > 0) {
				for (lowest = 1; lowest < 13; lowest++) {
					w = index * 13 + lowest;
					if ((cardFlags[w] & 1) != 0) {
						break;
					}
				}
				for (r = lowest, w = Math.min(13, r + 3); r < w; r++) {
					clearTableCard((index * 13) + r);
				}
				suitClears[index]--;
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
				queueSpreadTarget(neighborUp(index));
				queueSpreadTarget(neighborDown(index));
				queueSpreadTarget(neighborUpLeft(index));
				queueSpreadTarget(neighborUpRight(index));
				queueSpreadTarget(neighborDownLeft(index));
				queueSpreadTarget(neighborDownRight(index));
				if (selectedCount > 0) {
					w = selectedCells[randomRange(0, selectedCount)];
					cells[w].kind = 5;
					selectedCount = 0;
					playSound(722141765);
				}
				break;
			}
			}
		}
		resetMenu();
		setSubState(5);
		switch (++popCount) {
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
			showTip(stageIndex >= 1 ? 570360212 : 570360206);
			break;
		}
		case 2: {
			showTip(stageIndex >= 2 ? 570360211 : 570360202);
			break;
		}
		}
		updateFlags();
		redrawHud = true;
	}
	private static int clearTableCard(int card) {
		int powerUp;
		if ((gameType == 1 && !canLeaveTable(card, 1, false)) || card >= 52) {
			return 0;
		}
		if (cardFlags[card] == 0) {
			return 0;
		}
		if (cardPowerUps[card] != -1) {
			powerUp = cardPowerUps[card];
			powerUpCounts[powerUp] = Math.min(powerUpCounts[powerUp] + 1, 99);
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
			Slot cell = cells[slots[index]];
			color = -1;
			if (cell.card < 52 && cell.kind != 12) {
				color = (cell.card / 13) % 2;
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
	private static void searchMoves(int offset, int lastRank) {
		int slot, rank, search;
		for (slot = offset; slot < candidateCount + jokerCount; slot++) {
			rank = slot < candidateCount ? rankOfTile(candidates[slot]) : -1;
			if (lastRank == -1 && rank >= 0) {
				if (rank < runLength) {
					continue;
				}
			}
			if (slot < candidateCount || lastRank != 0 || runLength <= 1) {
				int nextRank;
				nextRank = lastRank == -1 ? rank : (lastRank + 1) % 13;
				if (runLength == 0 || rank == -1 || nextRank == rank) {
					if (slot >= candidateCount) {
						// the joker this slot stands for goes on top of the stack
						search = jokerCells[slot - candidateCount];
						jokerCells[slot - candidateCount] = jokerCells[jokerCount - 1];
						jokerCells[jokerCount - 1] = search;
					}
					runCells[runLength++] = slot < candidateCount
						? candidates[slot]
						: jokerCells[--jokerCount];
					if (runLength >= 2) {
						search = findChain(1, runCells[0], runCells, runLength);
						if (search == (1 << runLength) - 1 && runLength >= bestCount) {
							search = markTableCards(runCells, runLength);
							int runScore;
							int multiplier;
							multiplier = 0;
							int index;
							for (index = 0; index < runLength; index++) {
								switch (cells[runCells[index]].kind) {
								case 9: {
									multiplier += 2;
									break;
								}
								case 10: {
									multiplier += 3;
									break;
								}
								}
							}
							multiplier = Math.max(1, multiplier);
							int cardPoints;
							cardPoints = countMarked() * 50;
							if (isAlternating(runCells, runLength)) {
								cardPoints <<= 1;
							}
							runScore = cardPoints * multiplier;
							if (runLength > bestCount || runScore > bestPoints
								|| (runScore == bestPoints && search > bestPowerUps)) {
								bestCount = runLength;
								bestPoints = runScore;
								bestPowerUps = search;
								System.arraycopy(runCells, 0, bestSet, 0, bestCount);
								bestAlternating = isAlternating(bestSet, bestCount);
								bestMultiplier = multiplier;
							}
						}
					}
					if (runLength < 13) {
						searchMoves(slot < candidateCount ? slot + 1 : offset, nextRank);
					}
					if (slot >= candidateCount) {
						jokerCount++;
						search = jokerCells[slot - candidateCount];
						jokerCells[slot - candidateCount] = jokerCells[jokerCount - 1];
						jokerCells[jokerCount - 1] = search;
					}
					runLength--;
				}
			}
		}
	}
	// The first stage of the classic game teaches the game with tips.
	private static boolean isTutorial() {
		return worldIndex == 0 && stageIndex == 0 && gameType == 0 && !demoEnabled;
	}
	// Tip texts 570360197 and on each own one bit of shownTips; a tip is shown once and stays
	// in tipId until it is dismissed (layoutTip lays out its box by the cursor, which the tip points at).
	private static void showTip(int textId) {
		int bit;
		bit = 1 << (textId - 570360197);
		if ((shownTips & bit) == 0) {
			shownTips |= bit;
			tipId = textId;
		}
	}
	// Deals a card from the deck (the entries of deck below deckPos) to a cell; the first deal of a stage
	// places the stage's fixed special cells, later deals may draw a special kind by its weight.
	private static void dealCard(int slot, boolean first) {
		Slot cell;
		int roll, kind;
		cell = cells[slot];
		swapDeck(randomRange(0, deckPos), deckPos - 1);
		cell.card = deck[--deckPos];
		cell.state = 0;
		if (first) {
			cell.kind = fixedKinds[slot];
		} else if (cell.kind == -1 && (roll = randomRange(0, 100)) < spawnChance) {
			for (kind = 0; kind < 14; kind++) {
				if (spawnOdds[kind] > 0 && (roll -= 100 / spawnOdds[kind]) < 0) {
					cell.kind = kind;
					break;
				}
			}
		}
		if (cell.card >= 52) {
			cell.kind = -1;
		}
		cell.timer = cell.kind == 8 ? 3 : 0;
		if (cell.kind == 4 || cell.kind == 7) {
			cell.reset();
		}
	}
	// Medal bit 1: the whole table is cleared.
	private static void updateFlags() {
		if (foundationSizes[0] + foundationSizes[1] + foundationSizes[2] + foundationSizes[3] == 0) {
			stageMedals |= 2;
		}
	}
	// Marks with bit 4 the table cards the run would clear, in run order (game type 1 clears a card only
	// when its lower rank is gone or marked); returns how many of them carry a power-up.
	private static int markTableCards(int[] set, int count) {
		int index, card, found;
		found = 0;
		for (index = 0; index < 52; index++) {
			cardFlags[index] &= ~4;
		}
		for (index = 0; index < count; index++) {
			card = cells[set[index]].card;
			if (card < 52 && (cardFlags[card] & 1) != 0 && (gameType != 1 || canLeaveTable(card, 1, false))) {
				cardFlags[card] |= 4;
				if ((cardFlags[card] & 2) != 0) {
					found++;
				}
			}
		}
		return found;
	}
	// Clears the table card of that suit and rank if there is one; returns its points.
	private static int clearTableCardAt(int suit, int rank) {
		return suit < 0 || suit > 3 ? 0 : clearTableCard(suit * 13 + rank);
	}
	// Collects in selectedCells a neighbour that a spreading cell may turn into kind 5.
	private static void queueSpreadTarget(int slot) {
		if (slot != -1 && cells[slot].kind == -1 && cells[slot].state != 4) {
			selectedCells[selectedCount++] = slot;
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
	// The picks and the marked run no longer stand (a timer went off, a card was dropped, a power-up changed the board).
	private static void clearSelection() {
		for (int index = 0; index < 30; index++) {
			if (cells[index].state < 4) {
				cells[index].state = 0;
			}
		}
		selectedCount = 0;
		markBestRun();
	}
	// Level data writes special kinds as hex digits.
	private static int hexDigit(byte code) {
		return Character.digit((char) code, 16);
	}
	// Plays a sound effect; 0 plays none.
	private static void playSound(int soundId) {
		playMusic(soundId, false);
	}
	// The best score of the stage being played.
	private static int getBestScore() {
		return bestScores[gameType * 50 + worldIndex * 10 + stageIndex];
	}
	// Draws the 30 cells from (x, y): first the cards in their free, blocked, picked or marked look,
	// then (over) the marks of special cells with their clocks and hit counts, above the cursor.
	private static void drawBoard(Graphics g, int x, int y, boolean over) {
		Slot cell;
		int slot, look, cx, cy, count;
		for (slot = 0; slot < 30; slot++) {
			cell = cells[slot];
			if (cell.state == 4) {
				continue;
			}
			cx = x + cellX(slot);
			cy = y + cellY(slot);
			look = cell.state == 2 ? 1 : cell.state == 3 ? 2 : 0;
			if (!over) {
				if (cell.card >= 52) {
					jokerImages[look].drawAt(g, cx, cy);
				} else {
					(cell.state == 1 || cell.state == 5 ? blockedFace : faceImages[look]).drawAt(g, cx, cy);
					(cell.card / 13 % 2 == 1 ? redRankSprites : blackRankSprites)[cell.card % 13].drawAt(g, cx + 3, cy + 3);
					suitSprites[cell.card / 13].drawAt(g, cx + 3, cy + 4 + blackRankSprites[0].getHeight());
				}
			} else if (cell.kind >= 4) {
				specialMarks[look][cell.kind - 4].drawAtWithAnchor(g, cx + cellWidth - 2, cy + 2, 24);
				count = cell.kind == 8 ? cell.timer : cell.kind == 4 || cell.kind == 7 ? (cell.timer + 999) / 1000 : -1;
				if (count >= 0) {
					digitImages[Math.min(9, count)].drawAtWithAnchor(g, cx + cellWidth - 3, cy + cellHeight - 3, 40);
				}
			}
		}
	}

	/** 資源載入狀態機 - 依模式與頁面序號逐步載入資源至記憶體，並釋放不再需要的群組 */
	private static boolean loadGroups(int groups) {
		groups|=1;//群組 1 一律保持載入
		for (int i=0;i<6;i++) {
			int group=1<<i;
			if((groups&group)==0&&(loadedGroups&group)!=0) {
				loadedGroups&=~group;
				switch (group) {
					case 2:
						splashLogo=null;
						frames=null;
						icons=null;
						break;
					case 4:
						menuBackdrop=null;
						break;
					case 8:
						frameSprites=null;
						worldSelectScenery=null;
						leftArrow=null;
						rightArrow=null;
						worldPanel=null;
						medalEarned=null;
						medalMissing=null;
						worldSelectBackground=null;
						worldClearedBadges=null;
						worldMap=null;
						walkerLeft=null;
						walkerRight=null;
						worldHighlights=null;
						worldIcons=null;
						blankIcon=null;
						crownIcon=null;
						bottomBar=null;
						marker=null;
						dotIcon=null;
						dimDot=null;
						glowSprite=null;
						break;
					case 16:
						scoreFont=null;
						bannerFont=null;
						suitCountFont=null;
						actionBar=null;
						backSprite=null;
						scorePlate=null;
						selectKeyArrow=null;
						hintArrow=null;
						footerSprite=null;
						imgSelected=null;
						blockedFace=null;
						faceImages=null;
						animImages=null;
						jokerImages=null;
						specialMarks=null;
						tileSets=null;
						tileSetsAlt=null;
						blackRankSprites=null;
						redRankSprites=null;
						suitSprites=null;
						redTableCard=null;
						highlightCard=null;
						blackTableCard=null;
						cardBase=null;
						boardCursor=null;
						sparkleFrames=null;
						fullRunSparkleFrames=null;
						jokerTargetMark=null;
						digitImages=null;
						popTargetMark=null;
						cursorFrames=null;
						finalSprite=null;
						finalSprites=null;
						finalSpritesAlt=null;
						spriteGrid=null;
						spriteGridAlt=null;
						dialogFrame=null;
						powerUpIcons=null;
						powerUpSelectedIcons=null;
						break;
					case 32:
						tableBackground=null;
						worldBackgrounds=null;
						keySprites=null;
						cardFaceSets=null;
						layoutData=null;
						cells=null;
						break;
				}
			}
		}
		for (int i=0;i<6;i++) {
			int group=1<<i;
			if((groups&group)!=0&&(loadedGroups&group)==0) {
				switch (group) {
					case 1:
						switch (pageCount) {
							case 0:
								preloadLists(new int[]{621675136,621675132,621675142});
								preloadRefs(621675121);
								break;
							case 1:
								resolveRefs(621675142);
								break;
							case 2:
								defaultFont=new BitmapFont(570556905,587334120);
								lineHeight=defaultFont.lineAdvance;
								if(defaultFont.inkHeight==lineHeight) lineHeight++;
								break;
							case 3:
								menuPointerRight=new CardGame(loadResource(570556720));
								menuPointerLeft=new CardGame(loadResource(570556721));
								upArrow=new CardGame(loadResource(570556722));
								downArrow=new CardGame(loadResource(570556723));
								borderTiles=splitImage(new CardGame(loadResource(570556724)),1,8);
								nextPageArrow=new CardGame(loadResource(570556725));
								emptySprite=new CardGame(loadResource(570556726));
								borderWidth=borderTiles[0].getWidth();
								borderHeight=borderTiles[0].getHeight();
								break;
							default:
								pageCount=-1;
								break;
						}
						break;
					case 2:
						switch (pageCount) {
							case 0:
								preloadLists(new int[]{621675137});
								break;
							case 1:
								frames=new CardGame[3];
								splashLogo=frames[2]=new CardGame(loadResource(570556906));
								frames[1]=new CardGame(splashLogo,0,0,79,splashLogo.getHeight());
								frames[0]=new CardGame(splashLogo,0,0,60,splashLogo.getHeight());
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
								preloadLists(new int[]{621675134});
								break;
							case 1:
								menuBackdrop=new CardGame(loadResource(33554856));
								break;
							default:
								pageCount=-1;
								break;
						}
						break;
					case 8:
						switch (pageCount) {
							case 0:
								preloadLists(new int[]{621675132,621675141,621675122,621675139,621675129,621675128,621675123});
								preloadRefs(621675133);
								preloadRefs(621675135);
								break;
							case 1:
								frameSprites=splitImage(new CardGame(loadResource(571080969)),3,1);
								break;
							case 2:
								worldSelectScenery=new CardGame(loadResource(571081262));
								leftArrow=new CardGame(loadResource(571081263));
								rightArrow=new CardGame(loadResource(571081264));
								worldPanel=new CardGame(loadResource(571081265));
								medalEarned=new CardGame(loadResource(571081266));
								medalMissing=new CardGame(loadResource(571081267));
								worldSelectBackground=new CardGame(loadResource(571081268));
								worldClearedBadges=new CardGame[5];
								for (int j=0;j<5;j++) worldClearedBadges[j]=new CardGame(loadResource(worldClearedBadgeIds[j]));
								worldMap=new CardGame(loadResource(571081260));
								walkerLeft=new CardGame(loadResource(571080993));
								walkerRight=new CardGame(loadResource(571080994));
								worldHighlights=new CardGame[5];
								worldIcons=new CardGame[5];
								for (int j=0;j<5;j++) {
									worldHighlights[j]=new CardGame(loadResource(worldHighlightIds[j]));
									worldIcons[j]=new CardGame(loadResource(worldIconIds[j]));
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
									pathLeft[row]=Math.min(pathLeft[row],pathNodeX[j]);
									pathTop[row]=Math.min(pathTop[row],pathNodeY[j]);
									pathRight[row]=Math.max(pathRight[row],pathNodeX[j]);
									pathBottom[row]=Math.max(pathBottom[row],pathNodeY[j]);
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
								preloadLists(new int[]{621675138,621675143,621675127});
								break;
							case 1:
								actionBar=new CardGame(loadResource(570622486));
								backSprite=new CardGame(loadResource(570622482));
								scorePlate=new CardGame(loadResource(570622481));
								selectKeyArrow=new CardGame(loadResource(570622483));
								selectKeyArrowLift=Math.max(3,selectKeyArrow.getHeight()/3);
								hintArrow=new CardGame(loadResource(570622484));
								footerSprite=new CardGame(loadResource(570622485));
								break;
							case 2:
								imgSelected=new CardGame(loadResource(570622456));
								blockedFace=new CardGame(loadMergedResource(570622455,604176890));
								break;
							case 3:
								faceImages=new CardGame[3];
								faceImages[0]=new CardGame(loadResource(570622455));
								faceImages[1]=new CardGame(loadMergedResource(570622455,604176889));
								faceImages[2]=new CardGame(loadMergedResource(570622455,604176891));
								cellWidth=faceImages[0].getWidth();
								cellHeight=faceImages[0].getHeight();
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
								specialMarks=new CardGame[3][];
								tileSets=new CardGame[3][];
								specialMarks[0]=splitImage(new CardGame(loadResource(570622468)),1,10);
								specialMarks[1]=splitImage(new CardGame(loadMergedResource(570622468,604176901)),1,10);
								specialMarks[2]=splitImage(new CardGame(loadMergedResource(570622468,604176902)),1,10);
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
								blackRankSprites=splitImage(imgs[0],1,13);
								redRankSprites=splitImage(imgs[1],1,13);
								suitSprites=splitImage(new CardGame(loadResource(570622491)),1,4);
								redTableCard=new CardGame(loadResource(570622487));
								highlightCard=new CardGame(loadResource(570622488));
								blackTableCard=new CardGame(loadResource(570622492));
								menuButton=new CardGame(loadResource(570622505));
								coinIcon=new CardGame(loadResource(570622506));
								bannerSprite=new CardGame(loadResource(570622507));
								cardBase=new CardGame(loadResource(570622489));
								break;
							}
							case 9:
								boardCursor=new CardGame(loadResource(570622474));
								sparkleFrames=splitImage(new CardGame(loadResource(570622460)),1,8);
								fullRunSparkleFrames=splitImage(new CardGame(loadMergedResource(570622460,604176893)),1,8);
								break;
							case 10:
								jokerTargetMark=new CardGame(loadResource(570622475));
								digitImages=splitImage(new CardGame(loadResource(570622479)),1,10);
								popTargetMark=new CardGame(loadResource(570622480));
								cursorFrames=splitImage(new CardGame(loadResource(570622504)),1,2);
								finalSprite=new CardGame(loadResource(570622503));
								break;
							case 11:
								finalSprites=new CardGame[5];
								finalSpritesAlt=new CardGame[5];
								for (int j=0;j<5;j++) {
									int rId=imageIds[j];
									finalSprites[j]=new CardGame(loadResource(rId));
									finalSpritesAlt[j]=new CardGame(loadMergedResource(rId,imagePaletteIds[j])); 
								}
								break;
							case 12:
								spriteGrid=new CardGame[5][];
								spriteGridAlt=new CardGame[5][];
								for (int j=0;j<5;j++) {
									int rId=spriteGridIds[j];
									int rows=spriteGridRows[j];
									spriteGrid[j]=splitImage(new CardGame(loadResource(rId)),1,rows);
									spriteGridAlt[j]=splitImage(new CardGame(loadMergedResource(rId,spriteGridPaletteIds[j])),1,rows);
								}
								break;
							case 13:
								dialogFrame=new CardGame(loadResource(570622239));
								powerUpIcons=new CardGame[4];
								powerUpSelectedIcons=new CardGame[4];
								for (int j=0;j<4;j++) {
									powerUpIcons[j]=new CardGame(loadResource(powerUpIconIds[j]));
									powerUpSelectedIcons[j]=new CardGame(loadResource(powerUpSelectedIconIds[j]));								
									slotW=Math.max(slotW,powerUpSelectedIcons[j].getWidth());
									slotH=Math.max(slotH,powerUpSelectedIcons[j].getHeight());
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
								preloadLists(new int[]{621675125,621675126,621675144,621675124});
								break;
							case 1:
								scoreFont=new BitmapFont(570622233,587399448);
								bannerFont=new BitmapFont(570622229,587399444);
								suitCountFont=new BitmapFont(570622231,587399446);
								break;
							case 2:
								tableBackground=new CardGame(loadResource(571015438));
								break;
							case 3:
								worldBackgrounds=new CardGame[5];
								for (int j=0;j<5;j++){
									if(j==worldIndex) worldBackgrounds[j]=new CardGame(loadResource(worldBackgroundIds[j]));
								}
								break;
							case 4:
								keySprites=new CardGame[5];
								cardFaceSets=new CardGame[3][5][];
								for (int j=0;j<5;j++) {
									if(j==worldIndex) {
										int idKey=cardFaceSetIds[j];											
										keySprites[j]=new CardGame(loadResource(keySpriteIds[j]));
										cardFaceSets[0][j]=splitImage(new CardGame(loadResource(idKey)),1,3);
										cardFaceSets[1][j]=splitImage(new CardGame(loadMergedResource(idKey,cardFaceSet1PaletteIds[j])),1,3);
										cardFaceSets[2][j]=splitImage(new CardGame(loadMergedResource(idKey,cardFaceSet2PaletteIds[j])),1,3);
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
				if(pageCount==0) loadedGroups|=group;
				return false;
			}
		}
		return true;
	}
	
	private static CardGame[] splitImage(CardGame src, int cols, int rows) {
		int width=src.getWidth()/cols;
		int height=src.getHeight()/rows;
		CardGame[] out=new CardGame[cols*rows];
		for (int y=0;y<rows;y++) {
			for (int x=0;x<cols;x++) {
				out[y*cols+x]=new CardGame(src,x*width,y*height,width,height);
			}
		}
		return out;
	}

	private static int scaleOffset(int value, int period, int amplitude) {
		int half=period/2;
		return Math.abs(value%period-half)*amplitude/half;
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
		languageIndex=0;
		if(!("multi".equals(name))) {
			for (int i=0;i<languageNames.length;i++) {
				if(languageNames[i].equals(name)){
					languageIndex=i;
					break;
				}
			}
		} else {
			languageIndex=-1;
		}
		resourceCache.clear();
	}

	private static byte[] loadBytes(int resId) {
		if((resId&0x1f000000)==100663296) resId=indirectIds[resId&0x7fff];
		byte[] data=null;
		Integer key=new Integer(resId);
		if((resId&0x1f000000)!=16777216) data=(byte[])resourceCache.get(key);
		DataInputStream in;
		if(data==null&&(in=openStream(resId))!=null) { 
			try {
				if(readBuffer!=null) data=readBuffer;
				else if(streamLength>=0) data=readBytes(in,streamLength);
				else {
					ByteArrayOutputStream out=new ByteArrayOutputStream();
					int len=0;
					while ((len=in.read(copyBuffer))!=-1) {
						out.write(copyBuffer,0,len);
					}
					in.close();								
					data=out.toByteArray();
				}
				if (data!=null) resourceCache.put(key,data);
			} catch (IOException ex) {}
		}
		if(noCaching) resourceCache.remove(key);
		return data;
	}

	/** 開啟資料流 - 依資源 ID 自動選取來源：快取/分塊打包/內嵌資源 */
	public static DataInputStream openStream(int resId) {
		if((resId&0x1f000000)==100663296) resId=indirectIds[resId&0x7fff];
		streamLength=-1;
		readBuffer=null;
		try {
			Integer key=new Integer(resId);
			byte[] data=null;
			if((resId&0x1f000000)!=16777216) data=(byte[])resourceCache.get(key);
			if(noCaching) resourceCache.remove(key);
			if(data!=null) {
				streamLength=data.length;
				return new DataInputStream(new ByteArrayInputStream(data));
			}
			if((resId&0x20000000)!=0){
				int pack=resId>>>16&0xff;
				int entry=resId&0x7fff;
				if(pack==255) pack=languagePacks[languageIndex]&0x7fff; 
				if(pack!=openPackId) openResource(pack);
				int idx;
				for (idx=0;idx<chunkIds.length&&(chunkIds[idx]&0x7fff)!=entry;idx++) {}
				int offset=chunkOffsets[idx];
				int size=chunkOffsets[idx+1]-offset;
				if(offset<packPosition) openResource(pack);
				int skip;
				if((skip=offset-packPosition)>0) dataInput.skipBytes(skip);
				readBuffer=readBytes(dataInput,size);
				DataInputStream in=new DataInputStream(new ByteArrayInputStream(readBuffer));
				packPosition+=skip+size;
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
            int headerFlags;
            int consecutiveIds = ((headerFlags = (dataInput = openStream(openPackId = fileId & 0x7fff)).readUnsignedShort()) & 0x8000) != 0 ? 1 : 0;
            int wideOffsets = (headerFlags & 0x4000) != 0 ? 1 : 0;
            int count;
            chunkIds = new int[count = dataInput.readUnsignedShort()];
            chunkOffsets = new int[count + 1];
            packPosition = 4 + (count << 1) + 4;
            if (wideOffsets != 0) {
                packPosition += count << 1;
            }
            int firstId = 0;
            if (consecutiveIds != 0) {
                firstId = dataInput.readUnsignedShort();
                packPosition += 2;
            }
            for (int index = 0; index < count; index++) {
                if (consecutiveIds != 0) {
                    chunkIds[index] = firstId + index;
                } else {
                    chunkIds[index] = dataInput.readUnsignedShort();
                    packPosition += 2;
                }
                chunkIds[index] |= openPackId << 16 | 0x20000000;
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
                if ((cached = resourceCache.get(key)) instanceof char[]) {
                    return (char[]) cached;
                }
                char[] chars = new String(loadBytes(textId), "UTF-8").toCharArray();
                resourceCache.put(key, chars);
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
            return chunkIds;
        }
        return new int[]{id};
    }

    private static void preload(int[] ids) {
        quickSort(ids, 0, ids.length - 1, 16744447);
        loadIndex = 0;
        while (loadIndex < ids.length) {
            while (preloadPaused) {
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
        loadingStep = 0;
        loadingStepTime = 0;
        currentScreen = 0;
        pendingScreen = screen;
        pendingFocus = focus;
    }

    private static void enterScreen(int screen, int focus) {
        frameIndex = 0;
        screenTime = 0;
        resetMenu();
        selectedItem = focus;
        int commandFlags = 0;
        switch (screen) {
            case 2:
                setLanguage("en");
                setScreenStyle(1);
                for (int index = 0; index < languageNames.length; index++) {
                    itemTexts[itemCount++] = languageNames[index].toCharArray();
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
                if (stageProgress[0] > 0 && !demoEnabled) {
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
                if (!noSettings) {
                    if (currentScreen == 18) {
                        selectedItem = itemCount;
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
                titleChars = getText(570360139);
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
                titleChars = getText(570360148);
                loadText(570360156);
                replaceMarker(getText(softKeysSwapped ? 570360157 : 570360158));
                replaceMarker(getText(softKeysSwapped ? 570360158 : 570360157));
                bodyChars = textBuffer;
                commandFlags = 2;
                break;
            case 21:
                setScreenStyle(3);
                titleChars = getText(570360149);
                bodyChars = getText(570360159);
                commandFlags = 2;
                break;
            case 22:
                setScreenStyle(3);
                titleChars = getText(570360150);
                bodyChars = getText(570360160);
                commandFlags = 2;
                break;
            case 23:
                setScreenStyle(3);
                titleChars = getText(570360151);
                bodyChars = getText(570360161);
                commandFlags = 2;
                break;
            case 24:
                setScreenStyle(3);
                titleChars = getText(570360152);
                bodyChars = getText(570360162);
                commandFlags = 2;
                break;
            case 25:
                setScreenStyle(3);
                titleChars = getText(570360236);
                bodyChars = getText(570360238);
                commandFlags = 2;
                break;
            case 26:
                setScreenStyle(3);
                titleChars = getText(570360235);
                bodyChars = getText(570360237);
                commandFlags = 2;
                break;
            case 27:
                {
                    setScreenStyle(3);
                    titleChars = getText(570360140);
                    String text = new String(getText(570360119));
                    if (cheatEnabled) {
                        text = text.concat(new StringBuffer().append("\n\n")
                                .append("$Name: SOLITPOP_20100629-0809_J $").toString())
                                .concat(new StringBuffer().append("\n\n").append(new String(getText(570360120))).toString());
                    }
                    setText(text.toCharArray());
                    replaceMarkerText("Solitaire Pop");
                    replaceMarkerText(appVersion);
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
                if (!noSettings) {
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
                    historyDepth = 0;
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
                screenTime = 1000;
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
                titleChars = getText(570360137);
                bodyChars = getText(570360163);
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
                bodyChars = textBuffer;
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
                screenTime = 4000;
                playWorldMusic(true);
                commandFlags = 3;
                break;
            case 46:
                {
                    stageIndex = getStage(gameType, worldIndex);
                    commandFlags = 3;
                    if (currentScreen != 45) {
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
                    int stage = worldIndex * 10 + stageIndex;
                    if (gameType == 1 || demoEnabled) {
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
                    replaceMarker(intToChars(getBestScore()));
                    replaceMarker(intToChars(cardsRemoved));
                    replaceMarker(intToChars(cardBudget));
                    replaceMarker(intToChars(points));
                    replaceMarker(intToChars(pointsGoal));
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
                    titleChars = getText(570360172);
                    bodyChars = textBuffer;
                    bodyCentered = true;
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
        clearInput();
        currentScreen = screen;
        if (screen == 28) {
            if (tipId == 0) {
                if (subState == 0) {
                    dealNewGame();
                }
            } else {
                layoutTip();
            }
            dirtyFlag = false;
            redrawHud = true;
            hudHidden = true;
        }
    }

    private static void pushScreen(int screen) {
        historyScreens[historyDepth] = currentScreen;
        historyFocus[historyDepth] = selectedItem;
        historyScroll[historyDepth] = itemCount > 0 ? topItem : scrollOffset;
        historyDepth++;
        changeScreen(screen, 0);
    }

    private static void popScreen() {
        if (historyDepth > 0) {
            historyDepth--;
            changeScreen(historyScreens[historyDepth], historyFocus[historyDepth]);
            if (itemCount > 0) {
                topItem = Math.min(historyScroll[historyDepth], Math.min(selectedItem, itemCount - visibleItemCount));
                return;
            }
            scrollOffset = historyScroll[historyDepth];
            return;
        }
        currentScreen = 36;
    }

    private static void buildOptionsMenu(int screen) {
        setScreenStyle(3);
        titleChars = getText(570360138);
        addMenuItem(soundOn ? 570360121 : 570360122);
        if (!noVibration) {
            addMenuItem(vibrationOn ? 570360123 : 570360124);
        }
        addMenuItem(hintsOn ? 570360125 : 570360126);
        if (screen != 38) {
            addMenuItem(570360145);
        }
    }

    // Draws a text centred on centerX inside a frame of left cap, tiled middle and right cap.
    private static void drawCenteredText(Graphics graphics, int centerX, int y, int textId) {
        char[] chars = getText(textId);
        int capWidth = frameSprites[0].getWidth();
        int textWidth = defaultFont.charsWidth(chars);
        int left;
        int right = (left = centerX - textWidth / 2) + textWidth;
        frameSprites[0].drawAt(graphics, left - capWidth, y);
        for (int x = left; x < right; x += capWidth) {
            frameSprites[1].drawAt(graphics, x, y);
        }
        frameSprites[2].drawAt(graphics, right, y);
        defaultFont.drawChars(graphics, chars, left, y + (frameSprites[0].getHeight() - defaultFont.height) / 2, 0);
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
        dealPending = true;
        changeScreen(28, 0);
    }

    private static void continueStartup() {
        if (noSettings) {
            soundOn = false;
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
        for (int index = 0; index < stageProgress.length; index++) {
            stageProgress[index] = 0;
        }
        for (int index = 0; index < bestScores.length; index++) {
            bestScores[index] = 0;
        }
        shownTips = 0;
    }

    private static void readProgress(DataInputStream stream) throws IOException {
        stream.read(medals);
        stream.read(stageProgress);
        for (int index = 0; index < bestScores.length; index++) {
            bestScores[index] = stream.readInt();
        }
        shownTips = stream.readInt();
    }

    private static void writeProgress(DataOutputStream stream) throws IOException {
        stream.write(medals);
        stream.write(stageProgress);
        for (int index = 0; index < bestScores.length; index++) {
            stream.writeInt(bestScores[index]);
        }
        stream.writeInt(shownTips);
    }

    private static int getMedals(int type, int world) {
        return medals[type * 5 + world];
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
        return Math.min(stageProgress[type], 49);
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
        return (loadedGroups & mask) == mask;
    }

    // Preloads the ids named by each id list.
    private static void preloadLists(int[] lists) {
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
        if (dealPending) {
            tipId = 0;
            subState = 0;
        }
    }

    // Deals the stage when it is entered anew, and marks again the run of the cells picked before.
    private static void dealNewGame() {
        loadLayout();
        markBestRun();
    }

    // Back on the board with a tip open: its box is laid out again, at the left, above or below the cursor.
    private static void layoutTip() {
        tipCell = cursor;
        resetMenu();
        setScreenStyle(7);
        bodyChars = getText(tipId);
        alignMode = cursor / 6 <= 2 ? 2 : 0;
        layoutMenu();
    }

    // A screen just entered: the keys of this frame, pressed for the last one, and its touch areas are done with.
    private static void clearInput() {
        pressedKeys = 0;
        GameCanvas.menuItemCount = 0;
        GameCanvas.menuUpBounds[2] = GameCanvas.menuDownBounds[2] = GameCanvas.scrollUpBounds[2] = GameCanvas.scrollDownBounds[2] = 0;
    }

    // The game stops while the MIDlet is hidden; back again it shows the notice and, in a stage, the game menu.
    static void setPaused(boolean pause) {
        synchronized (appDescriptor) {
            if (paused && !pause) {
                GameCanvas.resumeNoticeShown = true;
                if (currentScreen == 28) {
                    pushScreen(29);
                }
                playWorldMusic(false);
                if (currentScreen == 15) {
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
                vibrationOn = stream.readBoolean();
                hintsOn = stream.readBoolean();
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
        for (int index = 0; index < historyDepth; index++) {
            if (historyScreens[index] == 28) {
                historyDepth = index;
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
        worldIndex = stage / 10;
        stageIndex = stage % 10;
        if (worldBackgrounds == null || worldBackgrounds[worldIndex] == null) {
            loadedGroups &= ~32;
        }
        enterGame();
    }

    // One frame: the clocks advance and the keys posted since the last frame act on the screen.
    public static boolean updateFrame() {
        if (gameThread != Thread.currentThread()) {
            return false;
        }
        long now = System.currentTimeMillis();
        int dt = (int) Math.min(now - startTime, maxFrameTime);
        startTime = now;
        synchronized (appDescriptor) {
            pressedKeys = postedKeys;
            postedKeys = 0;
            softKeyTimer += dt;
            screenTime += dt;
            if (GameCanvas.resumeNoticeShown) {
                GameCanvas.resumeNoticeShown = pressedKeys == 0;
            } else {
                updateScreen(dt);
            }
            frameUpdated = true;
            frameCount++;
        }
        return true;
    }

    // Key bits: 256 up, 128 down, 64 left, 32 right, 16 fire, 16777216 select (fire or left soft key),
    // 4194304 left soft key, 8388608 back (right soft key or back key), 1048576 the 0 key.
    private static void updateScreen(int dt) {
        int step = isPressed(64 | 256) ? -1 : isPressed(32 | 128) ? 1 : 0;
        switch (currentScreen) {
            case 0:
                if ((loadingStepTime += dt) > 300) {
                    loadingStepTime = 0;
                    loadingStep++;
                }
                if (loadGroups(pendingScreen == 28 ? 56 : pendingScreen == 1 ? 2 : 12)) {
                    enterScreen(pendingScreen, pendingFocus);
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
                } else if (screenTime >= new int[] {1500, 300, 1000, 750, 1500}[currentScreen - 5]) {
                    screenTime = 0;
                    if (++frameIndex >= new int[] {1, 3, 1, 1, 2}[currentScreen - 5]) {
                        changeScreen(currentScreen == 9 ? 15 : currentScreen + 1, 0);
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
                    slideDirection = step;
                    screenTime = 0;
                } else if (isPressed(16777216)) {
                    worldIndex = frameIndex;
                    pushScreen(worldIndex > getWorld(gameType) ? 41 : 46);
                }
                break;
            case 44:
                if (isPressed(16777216) || screenTime > 4000) {
                    changeScreen(46, 0);
                }
                break;
            case 45:
                if (isPressed(64 | 32)) {
                    worldIndex = Math.max(0, Math.min(getWorld(gameType), worldIndex + step));
                    playWorldMusic(true);
                } else if (isPressed(16777216)) {
                    pushScreen(46);
                }
                break;
            case 46:
                if (step != 0) {
                    stageIndex = Math.max(0, Math.min(getStage(gameType, worldIndex), stageIndex + step));
                } else if (isPressed(16777216)) {
                    playStage(worldIndex * 10 + stageIndex);
                }
                break;
            case 49:
                if (isPressed(64 | 32)) {
                    frameIndex = (frameIndex + step + 4) % 4;
                    screenTime = 0;
                } else if (isPressed(16) && powerUpCounts[frameIndex] > 0) {
                    usePowerUp(frameIndex);
                }
                break;
            default:
                if (itemCount > 0 && isPressed(256 | 128)) {
                    selectedItem = (selectedItem + step + itemCount) % itemCount;
                    topItem = Math.max(Math.min(topItem, selectedItem), selectedItem - visibleItemCount + 1);
                } else if (itemCount == 0 && lineCount > maxLines && isPressed(256 | 128)) {
                    scrollOffset = Math.max(0, Math.min(scrollOffset + step * (maxLines - 1), (lineCount - 2) / (maxLines - 1) * (maxLines - 1)));
                } else if (isPressed(16777216) && leftKeyLabel != -1) {
                    selectItem(currentScreen, selectedItem);
                }
                break;
        }
        if (isPressed(8388608) && rightKeyLabel != -1) {
            if (currentScreen == 15) {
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
                setLanguage(languageNames[item]);
                continueStartup();
                break;
            case 3:
                soundOn = item == 0;
                changeScreen(5, 0);
                break;
            case 15:
                if (isSelectedText(570360235)) {
                    gameType = 1;
                    pushScreen(stageProgress[1] > 0 ? 43 : 37);
                } else if (isSelectedText(570360136) || isSelectedText(570360135) || isSelectedText(570360422)) {
                    gameType = 0;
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
                    soundOn = !soundOn;
                    stopMusic();
                    if (screen == 18) {
                        playMusic(722141764, false);
                    }
                } else if (isSelectedText(570360123) || isSelectedText(570360124)) {
                    vibrationOn = !vibrationOn;
                    vibrate();
                } else if (isSelectedText(570360125) || isSelectedText(570360126)) {
                    hintsOn = !hintsOn;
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
                gameType = 0;
                changeScreen(37, 0);
                break;
            case 43:
                if (item == 0) {
                    playStage(getProgress(gameType));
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
                    playStage(worldIndex * 10 + stageIndex + (screen == 40 ? 1 : 0));
                } else if (screen == 48) {
                    popScreen();
                } else {
                    leaveGame();
                    changeScreen(46, 0);
                }
                break;
            case 51: {
                int next = worldIndex * 10 + stageIndex + 1;
                if (next % 10 == 0) {
                    leaveGame();
                    changeScreen(next < 50 && getProgress(gameType) == next ? 44 : 46, 0);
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
        subStateTime += dt;
        if (demoEnabled && (elapsedTime += dt) >= timeLimit && timeLimit > 0) {
            leaveGame();
            changeScreen(33, 0);
            return;
        }
        if (subState == 4) {
            setSubState(0);
            pushScreen(50);
            return;
        }
        if (subState == 5 && subStateTime >= 500) {
            for (int slot = 0; slot < 30; slot++) {
                if (cells[slot].state == 4) {
                    dealCard(slot, false);
                }
            }
            bestCount = 0;
            setSubState(0);
            if (popCount == 4) {
                showTip(570360203);
            }
            if ((stageMedals & 2) != 0 || points >= pointsGoal) {
                winStage();
                return;
            }
            if (cardsRemoved >= cardBudget || !hasRun()) {
                setSubState(6);
            }
        }
        if (subState == 6) {
            if (subStateTime >= 2000) {
                pushScreen(52);
            }
            return;
        }
        if (tipId != 0 && layoutMode != 7) {
            layoutTip();
        }
        if (subState == 0 && tipId == 0) {
            decayTimers(dt);
        }
        if (subState >= 7 && isPressed(8388608)) {
            setSubState(0);
            return;
        }
        if (isPressed(8388608)) {
            pushScreen(29);
        } else if (tipId != 0) {
            if (isPressed(16777216)) {
                if (scrollOffset + maxLines < lineCount) {
                    scrollOffset += maxLines;
                } else {
                    tipId = 0;
                    resetMenu();
                    markBestRun();
                }
            }
        } else if (subState == 1) {
            if (isPressed(1048576 | 16777216)) {
                setSubState(0);
            }
        } else if (subState == 0 || subState >= 7) {
            moveCursor(isPressed(256) ? neighborUp(cursor) : isPressed(128) ? neighborDown(cursor)
                    : isPressed(64) && cursor % 6 > 0 ? cursor - 1 : isPressed(32) && cursor % 6 < 5 ? cursor + 1 : -1);
            if (subState >= 7) {
                if (isPressed(16777216)) {
                    applyPowerUp();
                }
            } else if (isPressed(1048576)) {
                setSubState(1);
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
                if (selectedCells[index] != slot) {
                    kept[count++] = selectedCells[index];
                }
            }
            clearSelection();
            for (int index = 0; index < count; index++) {
                selectTile(kept[index]);
            }
        } else {
            return;
        }
        markBestRun();
    }

    private static void winStage() {
        int stage = worldIndex * 10 + stageIndex;
        int index = gameType * 50 + stage;
        bestScores[index] = Math.max(bestScores[index], points);
        medals[gameType * 5 + worldIndex] |= stageMedals;
        if (stageProgress[gameType] <= stage) {
            stageProgress[gameType] = (byte) (stage + 1);
        }
        saveSettings();
        pushScreen(51);
    }

    // Power-ups 0 (a joker) and 1 (pop a card) wait for a cell (subStates 7, 8); 2 deals new cards, 3 calms the specials.
    private static void usePowerUp(int kind) {
        popScreen();
        if (kind < 2) {
            if (subState != 5 && subState != 6) {
                setSubState(7 + kind);
            }
            return;
        }
        powerUpCounts[kind]--;
        for (int slot = 0; slot < 30; slot++) {
            cells[slot].kind = -1;
            if (kind == 2) {
                returnToDeck(cells[slot].card);
                dealCard(slot, false);
            }
        }
        clearSelection();
    }

    private static void applyPowerUp() {
        int joker;
        if (subState == 8) {
            powerUpCounts[1]--;
            markTableCards(null, 0);
            bestSet[0] = cursor;
            bestCount = 1;
            bestPoints = 0;
            bestMultiplier = 1;
            bestAlternating = true;
            removeSelected(true);
            return;
        }
        for (int index = 0; index < deckPos; index++) {
            if (deck[index] >= 52) {
                powerUpCounts[0]--;
                joker = deck[index];
                swapDeck(index, --deckPos);
                returnToDeck(cells[cursor].card);
                cells[cursor].card = joker;
                cells[cursor].kind = -1;
                break;
            }
        }
        setSubState(0);
        clearSelection();
    }
}
