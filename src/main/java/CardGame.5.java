import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import javax.microedition.lcdui.Command;

public final class CardGame {
	
	private static GameCanvas canvas;
	
	public static Thread[] threads=new Thread[3];//遊戲執行緒
	
	public static int frameCounter;
	
	private static boolean firstRun=true;

	public static int screenHeight;



	
	private static char[] textBuffer;
	

	private static Command backCommand;
	
	private static int[] cardDeck=new int[52];
	
	private static boolean wrapped;
	
	private static char[][] stringTable=new char[20][];
	
	private static boolean blinkOn=false;
	
	public static int level;
	
	public static Slot[] cells;
	
	private static int[] saveIds;
	private static int[] hashIdsA;
	private static int[] hashIdsB;
	private static int[] encodedBytes;
	private static int[] encodedBytesB;
	private static int[] resIdsA;
	private static int[] resIdsB;
	private static int[] resIdsC;
	private static int[] resIdsD;
	private static int[] resIdsE;
	private static int[] fontIds;
	private static int[] fontIdsB;
	private static int[] imageIds;
	private static int[] imageIdsB;
	private static int[] layoutCounts;
	private static int[] layoutIds;
	private static int[] layoutIdsB;
	private static BitmapFont font;
	private static int lineHeight;
	private static CardGame leftSprite;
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
	private static int[] slotPositionsX;
	private static int[] pathTop;
	private static int[] slotSizesX;
	private static int[] pathBottom;
	private static BitmapFont dialogFont;
	private static BitmapFont boldStyle;
	private static BitmapFont italicStyle;
	private static CardGame centerSprite;
	private static CardGame[] layouts;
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
	private static CardGame imgSelected;
	private static CardGame imgEmpty;
	public static CardGame counter;
	public static CardGame coinIcon;
	private static CardGame bannerSprite;
	private static CardGame[] keySprites;
	private static CardGame[][][] numberImages;
	private static CardGame[] faceImages;
	private static CardGame[][] spriteGrid;
	private static CardGame[] jokerImages;
	private static CardGame[][] altSpriteGrid;
	private static CardGame[][] rankImagesB;
	private static CardGame[][] spriteGridD;
	private static CardGame iconPlate;
	private static CardGame dialogFrame;
	private static CardGame[] pieceSprites;
	private static CardGame[] pieceSpritesB;
	private static CardGame[] dotSprites;
	private static CardGame[] ringSprites;
	private static CardGame extraSprite;
	private static CardGame[] digitImages;
	private static CardGame lastSprite;
	private static CardGame[] cursorFrames;
	private static CardGame finalSprite;
	private static CardGame[] finalSprites;
	private static CardGame[] timerImagesAlt;
	private static CardGame[][] animImages;
	private static CardGame[][] animImagesAlt;
	private static byte[] layoutData;
	public static int cardWidth2;
	public static int cardHeight2;
	
	private static int modeFlags;//已載入資源群組的位元旗標
	private static int pageCount;//載入步驟計數器
	private static int pageSize;//資料大小
	private static boolean firstRun2;
	private static int bytesRead;
	private static int bytesTotal;
	private static int[] chunkSizes;
	private static int[] chunkOffsets;
	private static DataInputStream dataInput;
	private static byte[] readBuffer;
	private static byte[] writeBuffer;
	private static Hashtable recordCache;//資料快取
	
	private static String[] itemNames;
	private static int[] indexA;
	private static int[] indexB;
	private static int indexCounter;
	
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
						iconSprite=null;
						arrowSprite=null;
						digitSprites=null;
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
						spriteGrid=null;
						jokerImages=null;
						altSpriteGrid=null;
						rankImagesB=null;
						spriteGridD=null;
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
						animImages=null;
						animImagesAlt=null;
						dialogFrame=null;
						pieceSprites=null;
						pieceSpritesB=null;
						break;
					case 32:
						centerSprite=null;
						layouts=null;
						keySprites=null;
						numberImages=null;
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
								int[] refs=resolveRefs(621675142);
								refs=null;
								break;
							case 2:
								font=new BitmapFont(570556905,587334120);
								lineHeight=font.baseLine;
								if(font.lastIndex==lineHeight) lineHeight++;
								break;
							case 3:
								bottomSprite=new CardGame(loadResource(570556720));
								handSprite=new CardGame(loadResource(570556721));
								footerScreen=new CardGame(loadResource(570556722));
								downArrow=new CardGame(loadResource(570556723));
								borderTiles=splitSprite(new CardGame(loadResource(570556724)),1,8);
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
								frameSprites=splitSprite(new CardGame(loadResource(571080969)),3,1);
								break;
							case 2:
								cursorSprite=new CardGame(loadResource(571081262));
								highlightSprite=new CardGame(loadResource(571081263));
								rightSlider=new CardGame(loadResource(571081264));
								logoSprite=new CardGame(loadResource(571081265));
								buttonSprite=new CardGame(loadResource(571081266));
								iconSprite=new CardGame(loadResource(571081267));
								arrowSprite=new CardGame(loadResource(571081268));
								digitSprites=new CardGame[5];
								for (int j=0;j<5;j++) digitSprites[j]=new CardGame(loadResource(saveIds[j]));
								scoreSprite=new CardGame(loadResource(571081260));
								decreaseIcon=new CardGame(loadResource(571080993));
								increaseIcon=new CardGame(loadResource(571080994));
								frameSprites2=new CardGame[5];
								backgroundSprites=new CardGame[5];
								for (int j=0;j<5;j++) {
									frameSprites2[j]=new CardGame(loadResource(hashIdsA[j]));
									backgroundSprites[j]=new CardGame(loadResource(hashIdsB[j]));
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
								bottomMargin=Math.max(3,bottomBar2.getHeight2()/3);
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
								spriteGrid=new CardGame[3][];
								spriteGrid[0]=splitSprite(new CardGame(loadResource(570622462)),1,12);
								spriteGrid[1]=splitSprite(new CardGame(loadMergedResource(570622462,604176895)),1,12);
								spriteGrid[2]=splitSprite(new CardGame(loadMergedResource(570622462,604176896)),1,12);
								break;
							case 5:
								jokerImages=new CardGame[3];
								jokerImages[0]=new CardGame(loadResource(570622465));
								jokerImages[1]=new CardGame(loadMergedResource(570622465,604176898));
								jokerImages[2]=new CardGame(loadMergedResource(570622465,604176899));
								break;
							case 6:
								altSpriteGrid=new CardGame[3][];
								rankImagesB=new CardGame[3][];
								altSpriteGrid[0]=splitSprite(new CardGame(loadResource(570622468)),1,10);
								altSpriteGrid[1]=splitSprite(new CardGame(loadMergedResource(570622468,604176901)),1,10);
								altSpriteGrid[2]=splitSprite(new CardGame(loadMergedResource(570622468,604176902)),1,10);
								rankImagesB[0]=splitSprite(new CardGame(loadResource(570622471)),1,10);
								rankImagesB[1]=splitSprite(new CardGame(loadMergedResource(570622471,604176904)),1,10);
								rankImagesB[2]=splitSprite(new CardGame(loadMergedResource(570622471,604176905)),1,10);
								break;
							case 7:
								spriteGridD=new CardGame[3][];
								spriteGridD[0]=splitSprite(new CardGame(loadResource(570622476)),1,4);
								spriteGridD[1]=splitSprite(new CardGame(loadMergedResource(570622476,604176909)),1,4);
								spriteGridD[2]=splitSprite(new CardGame(loadMergedResource(570622476,604176910)),1,4);
								break;
							case 8: {
								CardGame[] imgs=splitSprite(new CardGame(loadResource(570622490)),1,2);
								pageSprites=splitSprite(imgs[0],1,13);
								numberSprites=splitSprite(imgs[1],1,13);
								letterSprites=splitSprite(new CardGame(loadResource(570622491)),1,4);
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
								dotSprites=splitSprite(new CardGame(loadResource(570622460)),1,8);
								ringSprites=splitSprite(new CardGame(loadMergedResource(570622460,604176893)),1,8);
								break;
							case 10:
								extraSprite=new CardGame(loadResource(570622475));
								digitImages=splitSprite(new CardGame(loadResource(570622479)),1,10);
								lastSprite=new CardGame(loadResource(570622480));
								cursorFrames=splitSprite(new CardGame(loadResource(570622504)),1,2);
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
								animImages=new CardGame[5][];
								animImagesAlt=new CardGame[5][];
								for (int j=0;j<5;j++) {
									int rId=layoutIds[j];
									int rows=layoutCounts[j];
									animImages[j]=splitSprite(new CardGame(loadResource(rId)),1,rows);
									animImagesAlt[j]=splitSprite(new CardGame(loadMergedResource(rId,layoutIdsB[j])),1,rows);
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
								centerSprite=new CardGame(loadResource(571015438));
								break;
							case 3:
								layouts=new CardGame[5];
								for (int j=0;j<5;j++){
									if(j==level) layouts[j]=new CardGame(loadResource(resIdsA[j]));
								}
								break;
							case 4:
								keySprites=new CardGame[5];
								numberImages=new CardGame[3][5][];
								for (int j=0;j<5;j++) {
									if(j==level) {
										int idKey=resIdsC[j];											
										keySprites[j]=new CardGame(loadResource(resIdsB[j]));
										numberImages[0][j]=splitSprite(new CardGame(loadResource(idKey)),1,3);
										numberImages[1][j]=splitSprite(new CardGame(loadMergedResource(idKey,resIdsD[j])),1,3);
										numberImages[2][j]=splitSprite(new CardGame(loadMergedResource(idKey,resIdsE[j])),1,3);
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
	
	private static CardGame[] splitSprite(CardGame src, int cols, int rows) {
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

	private static int triangleValue(int value, int period, int amplitude) {
		int h=period/2;
		return Math.abs(value%period-h)*amplitude/h;
	}

	private static int blendByTime(int from, int to, int time) {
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

	private static void setVariant(String name) {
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
				if((skip=offset-bytesTotal)>0) dataInput.skip(skip);
				readBuffer=readBytes(dataInput,size);
				DataInputStream in=new DataInputStream(new ByteArrayInputStream(readBuffer));
				bytesTotal+=skip+size;
				return in;
			}
			String s="/"+Integer.toHexString(resId&0x7fff);
			InputStream in;
			if((in=s.getClass().getResourceAsStream(s))==null) return null;
			return new DataInputStream(in);
		} catch(IOException ex) {}
		return null;
	}
}
