import java.util.Random;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;

public final class CardGame {
	private static boolean firstRun = true;
	public static Object[] dataSlots;
	public static int screenWidth;
	public static int screenHeight;
	private static boolean active = false;
	private static boolean done = false;
	private static String appTitle;
	private static String alternateName;
	private static String statusText;
	private static boolean animating;
	private static boolean drawThree = true;
	private static boolean musicOn = true;
	private static Player musicPlayer = null;
	private static Random random = new Random(System.currentTimeMillis());
	private static int[] imp_buffer = new int[100];
	private static char[] details;
	private static char[] textBuffer;
	public static int boardX;
	public static int boardY;
	private static long startTime2;
	private static boolean changed;
	private static Command okCommand;
	private static Command backCommand;
	public static int cycles = 0;
	private static boolean dirty;
	private static int[] fontWidths = new int[14];
	private static int fontHeight;
	public static int levelIndex;
	private static int[] levelScores = new int[30];
	private static int[] cardDeck = new int[52];
	private static Thread gameThread;
	private static int limitA;
	private static int limitB;
	private static int offsetA;
	private static int lives;
	private static int alignMode;
	private static boolean needsLayout;
	public static int exitCode;
	private static boolean wrapped;
	public static int historyIndex;
	private static String scoreText = "0";
	public static int cursorColumn;
	private static char[] bodyChars;
	public static int dragRow;
	private static boolean blinkOn = false;
	public static int level;
	public static int choice;
	private static int animFrame;
	public static int cursor;
	public static int subState;
	private static int messageId;
	private static int cardsRemoved;
	public static Slot[] cells;
	private static int[] suitCounts = new int[4];
	private static int[] bitmaskTable = new int[55];
	private static int deckSize;
	private static int deckPos;
	private static int[] cardFlags = new int[52];
	private static int[] foundationSizes = new int[4];
	private static int activeLimit;
	private static int activeOffset;
	private static int[] rankCounts = new int[13];
	private static int selectedCount;
	private static boolean aiEnabled;
	private static int flags;
	private static int columnCount;
	private static int[] suitScores = new int[4];
	private static int[] collectBuffer = new int[13];
	private static int boardWidth;
	private static int boardHeight;
	public static int currentAction;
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
	private static boolean gameOver;
	private static CardGame[] layouts;
	private static CardGame backSprite;
	public static CardGame cardBack;
	private static CardGame cardBase;
	private static byte[] layoutData;
	public static int cardWidth2;
	public static int cardHeight2;
	private static int modeFlags;
	private static int achievementMask;
	private static void loadLayout() {
		if (gameOver) {
			gameOver = false;
			int levelHeader;
			int base;
			levelHeader = level * 10 + choice;
			base = 0;
			base = levelHeader * 10;
			offsetA = layoutData[base + 0] * 100;
			lives = layoutData[base + 1] * 100;
			dirty = layoutData[base + 2] != 0;
			limitA = layoutData[base + 3] & 0xFF;
			limitB = layoutData[base + 4] & 0xFF;
			int pairs;
			pairs = layoutData[base + 5];
			int index, key;
			index = 0;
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
	private static void drawBoard(Graphics g, int top, int lx, int ly, int deltaX, int deltaY) {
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
	public static int slotX(int slot) {
		int column;
		column = slot % 6;
		return column * (cardWidth2 + 1);
	}
	public static int slotY(int slot) {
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
	public static int boardOffsetX() {
		return (screenWidth - ((cardWidth2 + 1) * 6 + 1)) / 2;
	}
	public static int topMargin() {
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
			setMessageId(marked == 1 ? 570360192 : 570360191);
			replaceMarkerChars(intToChars(marked));
			if (autoPlay2) {
				appendChars(getText(570360193));
			}
			if (bestMultiplier > 1) {
				appendChars(getText(570360194));
				replaceMarkerChars(intToChars(bestMultiplier));
			}
			appendChars(getText(570360195));
			replaceMarkerChars(intToChars(animOffset));
			setMode(6);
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
			boolean quiet;
			quiet = tunnel;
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
			if (!quiet) {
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
			int card;
			card = le.card;
			color = -1;
			if (card < 52 && le.kind != 12) {
				color = (card / 13) % 2;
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
					rankPenalties[dropCount++] = slot < candidateCount
						? candidates[slot]
						: comboBuffer[--hintCount];
					if (dropCount >= 2) {
						search = findChain(1, rankPenalties[0], rankPenalties, dropCount);
						if (search == (1 << dropCount) - 1 && dropCount >= bestCount) {
							search = countSequence(rankPenalties, dropCount);
							int this1;
							int this2;
							this1 = 0;
							this2 = 0;
							int[] buffer;
							buffer = rankPenalties;
							int key;
							key = dropCount;
							int search2;
							for (search2 = 0; search2 < key; search2++) {
								switch (cells[buffer[search2]].kind) {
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
							buffer = rankPenalties;
							key = dropCount;
							int score1;
							score1 = countMarked() * 50;
							if (isAlternating(buffer, key)) {
								score1 <<= 1;
							}
							this1 = score1 * this2;
							key = dropCount > bestCount || this1 > animOffset
								|| (this1 == animOffset && search > animStep) ? 1 : 0;
							if (key != 0) {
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
					}
					dropCount--;
				}
			}
		}
	}
}
