import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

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
	private static boolean changed;
	private static Command okCommand;
	private static Command backCommand;
	private static int leftKeyOffset = 0;
	private static int rightKeyOffset = 0;
	private static int lastLeftKey = -1;
	private static int lastRightKey = -1;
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
	private static int queueHead = 0;
	private static int queueTail = 0;

	
	private static long lastSaveTime = System.currentTimeMillis();

	static {
		int[] palette = {13266980, 15319420, 4691531, 12693353, 6974641};
		int[] zeroes = {0, 0, 0, 0, 0};
	}
	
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
    private static boolean firstRun2 = true;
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
	private static String[] itemNames;
	private static String[] defaultStrings;
	private static int[] indexA;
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

	protected CardGame(byte[] _data)
	{
		byte[] data = _data;
		CardGame cardGame = this;
		if (cardGame.image == null) {
			byte[] data2 = data;
			cardGame.image = Image.createImage(data2, 0, data2.length);
			cardGame.setSize(cardGame.image.getWidth(), cardGame.image.getHeight());
		}

		cardGame.setReadyFlag();
	}
    
    // sub-image of another sprite: bit 30 marks a region, source y from bit 15, source x in the low 15 bits
    private CardGame(CardGame image2, int srcX, int srcY, int width, int height) {
        this.setSize(width, height);
        this.setReadyFlag();
        this.image = image2.image;
        this.cursorY3 = 1073741824 | srcY << 15 | srcX;
    }


    private void drawAt(Graphics g, int x, int y) {
        this.drawSprite(g, x, y, 20);
    }

    private void drawAtWithAnchor(Graphics g, int x, int y, int g2) {
        this.drawSprite(g, x, y, g2);
    }

    private void drawSprite(Graphics g, int x, int y, int anchor) {
        if (((this.cursorY3 & 1073741824) != 0 ? 1 : 0) != 0) {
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
		if ((keys = appDescriptor.getStringProperty("Glu-Key-Trans", (String)null)) != null && !keys.equals("")) {
			try {
				String s = keys;
				Vector v = new Vector();
				int i;
				int index;
				// space-separated list of key codes
				for (i = 0; (index = s.indexOf(32, i)) != -1; i = index + 1) {
					v.addElement(s.substring(i, index));
				}
				v.addElement(s.substring(i));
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
		if (((Displayable)canvas).getWidth() > ((Displayable)canvas).getHeight())
		{
			resizeBuffer(((Displayable)canvas).getHeight(), ((Displayable)canvas).getWidth());
		}
		return canvas;
	}
	
	private static void saveSettings() { // saveSettings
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
				final int n = i--;
				if (n <= 0) {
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


}
