/*
 * Runs the whole fishing game on one full-screen canvas. A thread started by startThread calls
 * handleInput, handleRelease, updateScreen and a repaint about every 50 ms, and the byte
 * screenState picks which branch of each of these runs. Loader methods such as loadTitleAssets,
 * loadMapAssets, loadShopScreen and loadDiverShop, and the stepped loadStep, unloadStep and
 * reloadStep, drop one screen's images, load the next screen's images and then set screenState.
 * During play, updateGame advances the boat, camera, fishes, score effects, bubbles, bombs and
 * diver, and drawGame renders them under the HUD. Progress lives in a single RecordStore record
 * written by saveRecord and read back by loadRecord, and paid items pass through startPurchase,
 * confirmPurchase and applyPurchase.
 */
package unnamed;

import com.dobetter.client.DoMidlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class FishingCanvas extends Canvas
  implements Runnable
{
  /**
   * Target length of one frame in milliseconds. run() sleeps whatever part of it the frame did not
   * use, and loadStep turns stage seconds into ticks with it, so a 120-second stage becomes
   * 120*1000/50 = 2400 ticks.
   */
  public static int frameDelay = 50;
  Thread gameThread;
  FishingCanvas self;
  /**
   * Both sizes are set by the constructor to 320 by 240. Many draw and update routines also use
   * the literals 320, 240 and 160 alongside these fields.
   */
  public static int screenWidth;
  public static int screenHeight;
  /**
   * One shared font measures and draws every dialog, so fontHeight is the line step that all
   * TextDialog instances are given.
   */
  public static Font font = ScreenState.smallFont;
  public static int fontHeight = font.getHeight();
  public static int fontCharWidth = font.charWidth('\u951f');
  /**
   * Dispatch key shared by updateScreen, handleInput and drawScreen. The same number selects the
   * matching branch in all three, so a new state needs a case in each method that should react to
   * it.
   */
  byte screenState;
  /**
   * State restored when action 10 closes the help dialog shown in states 7 and 8. drawScreen also
   * reads it, and when it is 6 the game scene is drawn behind the dialog.
   */
  byte dialogReturnState;
  /**
   * State saved by hideNotify before it switches to 30. Any key pressed in state 30 restores it.
   */
  byte pausedState;
  int tickCount;
  Image logoImage;
  Image splashImage;
  /**
   * Counts ticks on splash states 28 and 1. Each of those screens advances after 40 ticks, about
   * two seconds at 50 ms per frame.
   */
  int splashTimer;
  Image coverImage;
  Image menuBackground;
  Image menuImage;
  Image itemBackground;
  Image itemBackgroundSelected;
  Image itemBackgroundLocked;
  /**
   * Main-menu cursor over seven entries, 0 to 6. Up and down wrap at both ends.
   */
  int menuIndex;
  Image tipImage;
  Image sysMenuImage;
  /**
   * Cursor shared by the in-game pause menu, which has four rows (0 to 3), and the map system
   * menu, which has five rows (0 to 4). Each opener resets it to 0.
   */
  int selectedIndex;
  Image okButtonImage;
  Image backButtonImage;
  Image menuButtonImage;
  Image buyButtonImage;
  Image shopButtonImage;
  Image mapButtonImage;
  Image onOffImage;
  Image rectImage;
  Image playerChooseImage;
  Image[] playerImages;
  /**
   * Either 0 or 1. Left and right wrap between the two characters, and confirming copies the value
   * into playerType.
   */
  int playerSelect;
  Image shopImage;
  Image goldGetImage;
  Image boughtImage;
  Image[][] boatInfoImages;
  Image boatInfoImage;
  /**
   * Boat shop cursor 0 to 3, laid out as a two-by-two grid. Left and right step through the four
   * cells cyclically, and up and down jump two cells to the other row.
   */
  int boatIndex;
  /**
   * Coins needed to reach each boat level. An upgrade to index 2, for example, costs 300 and is
   * refused unless boatLevel is already 1.
   */
  static final int[] upgradeCosts = { 100, 200, 300, 400 };
  /**
   * Highest fish type each boat level can hook. At boatLevel 0 the limit is 3, so a type 4 fish
   * escapes, while at level 3 the limit of 9 also lets the type 9 hazard be hooked instead of
   * exploding.
   */
  static final int[] catchLimits = { 3, 5, 7, 9 };
  /**
   * Map icon positions in source units. drawMap scales them by 8/10 and shifts them right by 59;
   * level 0, for example, lands at x 59 + 29*8/10 = 82 and y 196*8/10 = 156.
   */
  static final int[] mapIconX = { 29, 146, 31, 147, 148, 152, 104, 7, 10, 65 };
  static final int[] mapIconY = { 196, 169, 133, 134, 83, 49, 72, 97, 16, 2 };
  /**
   * Pointer tip for each map level, scaled the same way. drawMap centres the pointer image
   * horizontally on this point and places its bottom edge on it.
   */
  static final int[] mapPointerX = { 55, 169, 123, 181, 196, 187, 134, 47, 54, 147 };
  static final int[] mapPointerY = { 235, 226, 168, 151, 126, 87, 100, 120, 68, 51 };
  Image mapBgImage;
  Image mapPointerImage;
  Image[] mapImages;
  /**
   * Level the map pointer marks and that OK starts. loadMapAssets sets it to stageLevel.
   */
  int mapLevel;
  Image barImage;
  Image goldBarImage;
  Image scoreImage;
  Image goalImage;
  Image numFont1Image;
  Image numFont2Image;
  Image clockImage;
  Image handupImage;
  Image fishHandupImage;
  /**
   * Vertical position for each of the five frames of the fish-handup animation in drawGame. The
   * camera's y is subtracted from it.
   */
  static int[] handupY = { 95, 80, 60, 70, 80 };
  /**
   * Scroll offset subtracted from every world coordinate when drawing. updateCamera recomputes
   * cameraX each tick and always sets cameraY to 20.
   */
  int cameraX;
  int cameraY;
  Image gameBgImage;
  Boat boat;
  Image waterBackImage;
  Image waterFrontImage;
  Image bankSideImage;
  Image bucketImage;
  /**
   * True while the boat's hook is up, it carries at least one catch and its left edge is within 15
   * px of the left stop. Action 12 delivers only when this is set, and it also switches the bucket
   * frame and shows the handup hint.
   */
  boolean nearBucket;
  /**
   * Two seabed objects. Each has its own x position and bubble schedule, and updateObstacles
   * counts obstacleTimer up to obstacleDelay before a burst of bubbles is released from that
   * object.
   */
  Image[] obstacleImages = new Image[2];
  int[] obstacleX = new int[2];
  int[] obstacleDelay = new int[2];
  int[] obstacleTimer = new int[2];
  public static ActionSet sprayAnimation;
  public static Image starsImage0;
  public static Image starsImage1;
  public static Image bubbleImage;
  public static Image[] propsImages;
  public static Image propsFadeImage;
  public static Image fullFlagImage;
  public static Image[] fullHintImages;
  Image beginImage;
  Image timeOverImage;
  /**
   * Fish sprites indexed by fish type 0 to 10. loadStep fills only the types listed for the
   * current stage, and the main menu borrows slot 0 for its own animated sprite until the stage
   * load clears it.
   */
  Image[] fishImages = new Image[11];
  public static Image fish91Image;
  public static Image fish92Image;
  public static Image careImage;
  Image spareImage;
  /**
   * Live Fish objects. Loops that remove from this list step their index back so the element that
   * slides into the freed slot is not skipped.
   */
  Vector fishes = new Vector();
  /**
   * Ticks since the last regular spawn, compared against fishSpawnInterval or, during a spawn
   * burst, against 8.
   */
  int spawnTimer;
  /**
   * ScoreEffect objects processed as a staggered queue. Each one applies its value to score, coins
   * or magnets only when it finishes.
   */
  Vector effects = new Vector();
  Vector bubbles = new Vector();
  /**
   * Ticks between bomb drops for the stage, computed in loadStep step 150. bombTimer counts
   * towards it only while no bomb is active.
   */
  int bombInterval;
  int bombTimer;
  Bomb bomb;
  /**
   * Vertical bob applied to the front water layer. The table is indexed by frameCounter>>1, so the
   * front water moves to a new offset every two frames and completes a cycle every 16 frames.
   */
  static final int[] waveOffsets = { 2, 1, 0, -1, -1, 0, 1, 2 };
  boolean fishesRecalled;
  int rippleTimer;
  /**
   * shakeTimes counts the remaining frames of a shake. drawScreen turns it into alternating
   * offsets of plus and minus shakeAmplitude, which are stored in shakeX and shakeY.
   */
  int shakeTimes;
  int shakeAmplitude;
  int shakeX;
  int shakeY;
  /**
   * Per-stage choice among four background sets. The value picks the bg, waterBack and waterFront
   * images, and it has twelve entries for stages 0 to 11.
   */
  static final int[] bgIndex = { 0, 2, 3, 1, 0, 1, 2, 3, 2, 3, 0, 0 };

  /**
   * Stage length in seconds, converted to ticks in loadStep. Stage 10 runs 180 s, or 3600 ticks.
   */
  static final int[] stageTimes = { 120, 120, 120, 120, 120, 120, 120, 120, 120, 120, 180, 120 };

  /**
   * Score needed to pass each stage. In stage 11, loadStep raises it by 50 for every round already
   * completed.
   */
  static final int[] goalScores = { 200, 250, 300, 350, 400, 450, 550, 600, 650, 700, 600, 500 };
  /**
   * Fish types that can spawn in each stage. A spawn picks a random entry, so a type listed twice
   * is twice as likely; every row ends with type 9, the hazard fish.
   */
  static final byte[][] stageFishTypes = { { 0, 1, 2, 3, 4, 0, 1, 2, 3, 4, 9 }, { 5, 1, 2, 3, 0, 5, 1, 2, 3, 4, 9 }, { 5, 6, 2, 3, 1, 0, 1, 2, 3, 4, 9 }, { 0, 4, 7, 3, 4, 1, 6, 7, 3, 4, 9 }, { 5, 4, 3, 4, 0, 1, 6, 7, 8, 4, 9 }, { 5, 3, 4, 8, 2, 5, 6, 7, 8, 0, 9 }, { 4, 5, 7, 8, 2, 3, 6, 7, 8, 0, 9 }, { 2, 5, 7, 8, 2, 1, 6, 4, 8, 0, 9 }, { 2, 3, 7, 8, 4, 5, 6, 7, 8, 4, 9 }, { 5, 6, 7, 8, 4, 5, 6, 7, 8, 4, 9 }, { 1, 1, 2, 3, 4, 5, 6, 7, 8, 2, 9 }, { 5, 6, 7, 8, 4, 5, 6, 7, 8, 4, 9 } };

  /**
   * Ticks between regular spawns for each stage. At 50 ms per tick, 25 ticks is 1.25 s.
   */
  static final byte[] fishSpawnInterval = { 25, 25, 25, 25, 
    25, 25, 25, 25, 25, 25, 
    20, 25 };

  /**
   * Ticks between shark spawns outside the stage 10 script. Inside that script, only the value for
   * stage 10 (200) is used, and as an exact trigger point of sharkTimer.
   */
  static final short[] sharkSpawnDelay = { 250, 250, 250, 250, 
    250, 250, 250, 250, 250, 250, 
    200, 350 };

  /**
   * Ticks between extra type 9 spawns, 300 ticks or 15 s in every stage.
   */
  static final short[] hazardInterval = { 300, 300, 300, 300, 
    300, 300, 300, 300, 300, 300, 300, 300 };

  /**
   * stageLevel is the furthest regular stage reached, 0 to 9, and is saved. currentStage indexes
   * all the per-stage tables: 10 is the scripted stage started from the first story and 11 is
   * started from the survival menu entry.
   */
  int stageLevel;
  int currentStage;
  int playerType;
  int boatLevel;
  /**
   * Score and goal are per stage, coins carry across stages, and both times are in ticks.
   * remainingTime counts down from totalTime once per updateGame call.
   */
  int score;
  int goalScore;
  int coins;
  int totalTime;
  int remainingTime;
  /**
   * Whether music may play. playMusic still records the requested track while this is false, so
   * turning music on later can start it.
   */
  boolean musicOn;
  MusicPlayer musicPlayer;
  String musicName;
  /**
   * dialog holds screen-level text. alertDialog is a modal message: while it exists, updateScreen
   * only advances it and handleInput only waits for it to be dismissed, so the game is frozen.
   */
  TextDialog dialog;
  TextDialog alertDialog;
  ToastBar notice;
  /**
   * Guards loadGameAssets so that repeated stage loads reuse the shared game images.
   * releaseGameAssets and reloadStep clear it.
   */
  boolean resourcesLoaded;
  public static int lastKeyCode;
  Image sharkImage;
  /**
   * Ticks toward the next regular shark spawn. The scripted stage uses sharkTimer instead.
   */
  int sharkSpawnTimer;
  int hazardTimer;
  Diver diver;
  /**
   * Highest fish type each diver level can catch on contact, indexed by diverType.
   */
  static final int[] diverCatchLimits = { 3, 6, 9 };

  /**
   * Coins needed to hire each diver level.
   */
  static final int[] hireCosts = { 400, 800, 1200 };

  Image[][] diverInfoImages;
  Image[] toolImages;
  Image employButtonImage;
  /**
   * Diver shop cursor 0 to 5. Entries 0 to 2 are divers and entries 3 to 5 are the three tools
   * drawn from one shared strip.
   */
  int shopIndex;
  /**
   * Hired diver level, or -1 for none. saveRecord writes diverSaved and keeps maxDiver as the
   * highest value seen.
   */
  byte diverType = -1;
  /**
   * True once diver control is owned. Action 11 toggles control only when this is set; otherwise
   * it offers purchase type 2.
   */
  boolean hasDiver;
  /**
   * Set nowhere in this class except cleared at stage start. While it is true, updateFishes counts
   * magnetTimer up to 400 and keeps the shark's mood at 2.
   */
  boolean magnetActive;
  int magnetTimer;
  /**
   * True until the first purchase of type 0. When it is false, choosing a new game first asks for
   * confirmation.
   */
  boolean freshGame = true;
  /**
   * Script step of stage 10. updateStageEvents moves it through 0, 1 and 2 by elapsed time; using
   * a magnet moves it from 2 to 3, time moves 3 to 4, hiring a diver moves 4 to 5, time moves 5 to
   * 6, and enabling diver control moves 6 to 7.
   */
  byte eventStage;
  /**
   * True while a shark is on screen. It blocks regular spawns, and in script step 2 it also
   * freezes updateGame until a magnet is used.
   */
  boolean sharkInView;
  int sharkTimer;
  /**
   * Counts frames of the shark warning in script steps 1 and 2. The warning is cleared after 90
   * frames.
   */
  int sharkFrame;
  boolean sharkWarning;
  /**
   * While set, fish spawn every 8 ticks in a lower band. updateFishes clears it once sharkCycle
   * passes 50, so a burst lasts about 51 ticks.
   */
  boolean spawnFlag;
  int sharkCycle;
  Image fingerImage;
  Image[] tipImages;
  Image employImage;
  Image maleImage;
  Image femaleImage;
  /**
   * Set when a catch is delivered. It suppresses the full-hold hint in drawGame.
   */
  boolean delivered;
  boolean survivalUnlocked;
  /**
   * Best boat and diver ever reached. Survival mode starts with these rather than with the current
   * levels.
   */
  int maxBoatLevel;
  byte maxDiver = -1;
  byte diverSaved = -1;
  /**
   * True when the ending screen should unlock survival mode. It is recomputed from
   * survivalUnlocked on load and by showEnding.
   */
  boolean showSurvivalNotice;
  /**
   * Survival flags set by checkStageResult. handleAlertInput acts on them once the alert is
   * dismissed: it folds the round's score into totalScore and, after the top score, returns to the
   * menu.
   */
  boolean returnToMenuPending;
  /**
   * Order in which bomb types drop in each stage. bombIndex walks the row once, and the row's
   * length also sets bombInterval, so stage 0's six entries over 2400 ticks give one drop every
   * 2400/(6*4) = 100 ticks.
   */
  static final byte[][] bombTypes = { { 3, 6, 5, 0, 4, 4 }, { 3, 5, 4, 6, 3, 0, 2, 2 }, { 5, 2, 6, 2, 0, 4, 4 }, { 5, 3, 6, 5, 0, 3, 4 }, { 4, 4, 6, 5, 0, 3, 4 }, { 4, 4, 6, 5, 0, 3, 4 }, { 4, 4, 2, 6, 5, 0, 5, 3, 2 }, { 4, 3, 3, 6, 5, 0, 5, 3, 3 }, { 4, 4, 2, 6, 5, 0, 3, 4, 0, 2, 3, 5 }, { 4, 4, 2, 6, 5, 0, 3, 4, 2, 3, 5 }, { 4, 4, 2, 5, 3, 4, 2, 3, 5 }, { 3, 2, 3, 0, 3, 6, 3, 2 } };
  int bombIndex;
  /**
   * Survival round number, starting at 1. It raises goalScore and is drawn on the stage banner.
   */
  int stageCount = 1;
  Image stageImage;
  Image magnetImage;
  Image magnetTipImage;
  /**
   * Frames since the last magnet use. The magnet sprite is drawn while it is below 30, so setting
   * it to 0 shows the sprite for 30 frames.
   */
  int magnetFadeTimer = 30;
  /**
   * Splash sprites left by fish cleared by a magnet pulse. drawGame plays them together over six
   * frames, then empties the list.
   */
  Vector splashes = new Vector();
  Image bubble2Image;
  int splashFrame;
  /**
   * Set when a survival round ends. The dismiss handler adds the round score to the totals once
   * and then resets score to 0.
   */
  boolean statsPending;
  Image fishbonesImage;
  /**
   * Fish-bone remains left where a shark ate a fish. Each one counts its timer down from 50 in
   * updateGame and is drawn blinking while the timer is between 1 and 39.
   */
  Vector eatEffects = new Vector();
  Image controlTipImage;
  boolean shopUnlocked;
  boolean goalFailed;
  Image btnIntoImage;
  Image sysMenuShopImage;
  boolean deliverFlag;
  /**
   * Promotional screen content, indexed by promoIndex. Each array has one entry.
   */
  Image[] promoImages = new Image[1];
  byte promoIndex;
  static final String[] creditLines = { "--雷电2012--" };

  static final String[] promoTexts = { "未来空间战争，你将成为银河系联合舰队中的一员！重现经典雷电战机，驾驭超级机器人，感受真实的爆炸效果，灵巧的操控感觉，超爽的空中格斗。" };

  /**
   * Application property names whose values state 33 opens as a link.
   */
  static final String[] urlKeys = { "Tj1Url", "Tj2Url", "Tj3Url" };
  /**
   * Which story is shown in state 21: 0 leads to stage 10 and 1 leads to the map.
   */
  int introChapter;
  Image cgImage;
  Image loadingFishImage;
  /**
   * Current step of whichever stepped loader runs in states 22, 31 or 35. drawLoading also uses it
   * as the bar width in pixels.
   */
  int loadProgress;
  /**
   * Where unloadStep goes when it finishes: 1 opens the boat shop and 2 opens the main menu.
   */
  int transitionTarget;
  int totalScore;
  /**
   * bonusCount adds 50 each to totalScore. bonusScore collects points that finished while other
   * score effects were still queued, and those points are added again on top of score.
   */
  int bonusCount;
  int bonusScore;
  /**
   * One-tick flag. The next updateFishes pass clears every fish, with score for those on screen,
   * and both exits of that method reset it.
   */
  boolean magnetPulse;
  /**
   * Magnets in hand. The two saved copies keep separate stocks for regular play and survival, and
   * saveRecord picks one by currentStage.
   */
  int magnetCount;
  int magnetSaved;
  int magnetSavedSurvival;
  int coinsSaved;
  int coinsSavedSurvival;
  /**
   * Set by purchase type 0. It unlocks starting stages from the map and the second character, and
   * turns coin shortages into purchase offers.
   */
  boolean hasPurchased;
  private String gameId = "GAME_ID";

  private String channelId = "CHANNEL_ID";
  private String itemCode;
  private int price;
  /**
   * Purchase in progress. purchaseStarted makes confirmPurchase act once; purchaseReturnState is
   * the screen to go back to; purchaseTimer is reset when a purchase starts.
   */
  boolean purchaseStarted;
  byte purchaseType;
  TextDialog sendDialog;
  String purchaseText;
  byte purchaseReturnState;
  int purchaseTimer;
  /**
   * Chooses the direction of reloadStep: 0 swaps game images for the diver shop, any other value
   * swaps shop images for the game.
   */
  byte reloadMode;
  /**
   * While true, keyPressed drops every key. reloadStep clears it when it finishes.
   */
  boolean ignoreKeys;

  public FishingCanvas()
  {
    // Full-screen mode lets the canvas use the fixed 320 by 240 layout that the draw code assumes.
    setFullScreenMode(true);
    self = this;
    screenWidth = 320;
    screenHeight = 240;
    ScreenState.setClip(0, 0, screenWidth, screenHeight);
    // Progress is read before any screen shows, so flags such as freshGame and survivalUnlocked
    // are ready for the menus.
    loadRecord();
    this.logoImage = ErrorLogger.loadImage("/logo.png");
    this.splashImage = ErrorLogger.loadImage("/logo0.png");
    this.splashTimer = 0;
    // State 28 shows splashImage for 40 ticks, then state 1 shows logoImage for 40 ticks, then
    // state 0 asks about music.
    this.screenState = 28;
    bubbleImage = ErrorLogger.loadImage("/bubble.png");
  }

  /**
   * Reads the single progress record into the fields, in exactly the order saveRecord writes them,
   * and returns whether a record existed. The stream and store are closed in finally blocks
   * whether or not reading failed.
   */
  public boolean loadRecord()
  {
    RecordStore store = null;
    ByteArrayInputStream bais = null;
    DataInputStream dis = null;
    boolean success = false;
    try
    {
      // Passing true creates the store on first use, so a fresh install finds zero records and
      // returns false.
      store = RecordStore.openRecordStore("fishrec", true);
      if (store.getNumRecords() > 0) {
        // success becomes true as soon as a record exists, before its fields are read.
        success = true;
        // Record ID 1 is the only record; saveRecord adds it on the first save and overwrites it
        // afterwards.
        byte[] data = store.getRecord(1);
        bais = new ByteArrayInputStream(data);
        dis = new DataInputStream(bais);
        // Layout of the 42-byte record: five ints, one byte, four booleans, four ints and one
        // byte. Any change here needs the same change in saveRecord.
        this.playerType = dis.readInt();
        this.boatLevel = dis.readInt();
        this.stageLevel = dis.readInt();
        this.coinsSaved = dis.readInt();
        this.coinsSavedSurvival = dis.readInt();
        this.diverSaved = dis.readByte();
        this.hasDiver = dis.readBoolean();
        this.hasPurchased = dis.readBoolean();
        this.freshGame = dis.readBoolean();
        this.survivalUnlocked = dis.readBoolean();
        this.stageCount = dis.readInt();
        this.magnetSaved = dis.readInt();
        this.magnetSavedSurvival = dis.readInt();
        this.maxBoatLevel = dis.readInt();
        this.maxDiver = dis.readByte();
        // The survival notice is armed only while survival mode is still locked.
        if (this.survivalUnlocked) {
          this.showSurvivalNotice = false;
        } else {
          this.showSurvivalNotice = true;
        }

      }

    }
    catch (Exception e)
    {
      ErrorLogger.log(e); } finally {
      try {
        if (dis != null)
          dis.close();  } catch (Exception e2) {
        ErrorLogger.log(e2); }
      try {
        if (bais != null)
          bais.close();  } catch (Exception e2) {
        ErrorLogger.log(e2); }
      try {
        if (store != null)
          store.closeRecordStore();  } catch (Exception e2) {
        ErrorLogger.log(e2);
      }
    }
    return success;
  }

  /**
   * Writes all progress fields to record 1 in the order loadRecord reads them. Before writing it
   * copies the live coin and magnet counts into the slot for the current mode, and raises the best
   * boat and diver levels.
   */
  public void saveRecord()
  {
    RecordStore store = null;
    ByteArrayOutputStream baos = null;
    DataOutputStream dos = null;
    try {
      store = RecordStore.openRecordStore("fishrec", true);
      baos = new ByteArrayOutputStream();
      dos = new DataOutputStream(baos);
      dos.writeInt(this.playerType);
      dos.writeInt(this.boatLevel);
      dos.writeInt(this.stageLevel);
      // Stage 11 keeps its own coin stock, so survival earnings never change the regular coin
      // balance and the reverse.
      if (this.currentStage == 11)
        this.coinsSavedSurvival = this.coins;
      else
        this.coinsSaved = this.coins;
      dos.writeInt(this.coinsSaved);
      dos.writeInt(this.coinsSavedSurvival);
      dos.writeByte(this.diverSaved);
      dos.writeBoolean(this.hasDiver);
      dos.writeBoolean(this.hasPurchased);
      dos.writeBoolean(this.freshGame);
      dos.writeBoolean(this.survivalUnlocked);
      dos.writeInt(this.stageCount);
      if (this.currentStage == 11)
        this.magnetSavedSurvival = this.magnetCount;
      else
        this.magnetSaved = this.magnetCount;
      dos.writeInt(this.magnetSaved);
      dos.writeInt(this.magnetSavedSurvival);
      // maxBoatLevel and maxDiver only ever increase. A new game that resets boatLevel therefore
      // keeps survival's best boat.
      if (this.boatLevel > this.maxBoatLevel) {
        this.maxBoatLevel = this.boatLevel;
      }
      if (this.diverType > this.maxDiver) {
        this.maxDiver = this.diverType;
      }
      dos.writeInt(this.maxBoatLevel);
      dos.writeByte(this.maxDiver);
      dos.flush();
      baos.flush();
      byte[] data = baos.toByteArray();
      // setRecord replaces the existing record in place; addRecord creates record 1 in an empty
      // store.
      if (store.getNumRecords() > 0)
        store.setRecord(1, data, 0, data.length);
      else
        store.addRecord(data, 0, data.length);
    }
    catch (Exception e)
    {
      ErrorLogger.log(e); } finally {
      try {
        if (dos != null)
          dos.close();  } catch (Exception e2) {
        ErrorLogger.log(e2); }
      try {
        if (baos != null)
          baos.close();  } catch (Exception e2) {
        ErrorLogger.log(e2); }
      try {
        if (store != null)
          store.closeRecordStore();  } catch (Exception e2) {
        ErrorLogger.log(e2);
      }
    }
  }

  /**
   * Loads the title screen's shared buttons and number fonts and starts the menu music. Any key in
   * the resulting state 2 then opens the main menu.
   */
  public void loadTitleAssets()
  {
    // Clearing the notice stops a leftover game message from showing on the title.
    this.notice = null;
    if (this.coverImage == null)
      this.coverImage = ErrorLogger.loadImage("/cover.png");
    this.numFont1Image = ErrorLogger.loadImage("/numFont1.png");
    this.numFont2Image = ErrorLogger.loadImage("/numFont2.png");
    this.okButtonImage = ErrorLogger.loadImage("/btnOk.png");
    this.backButtonImage = ErrorLogger.loadImage("/btnBack.png");
    this.menuButtonImage = ErrorLogger.loadImage("/btnMenu.png");
    this.buyButtonImage = ErrorLogger.loadImage("/btnBuy.png");
    this.shopButtonImage = ErrorLogger.loadImage("/btnShop.png");
    this.mapButtonImage = ErrorLogger.loadImage("/btnMap.png");
    this.btnIntoImage = ErrorLogger.loadImage("/btnInto.png");
    this.onOffImage = ErrorLogger.loadImage("/onoff.png");
    this.rectImage = ErrorLogger.loadImage("/mRect.png");
    this.employButtonImage = ErrorLogger.loadImage("/btnEmploy.png");
    playMusic("/m0.mid");
    this.screenState = 2;
  }

  /**
   * Loads the main-menu images only where they are missing, then resets the cursor and enters
   * state 3. Callers can therefore invoke it repeatedly without reloading images.
   */
  public void loadMenuAssets() {
    if (this.menuBackground == null)
      this.menuBackground = ErrorLogger.loadImage("/menubg.png");
    if (this.coverImage == null)
      this.coverImage = ErrorLogger.loadImage("/cover.png");
    if (this.menuImage == null)
      this.menuImage = ErrorLogger.loadImage("/menu.png");
    if (this.itemBackground == null)
      this.itemBackground = ErrorLogger.loadImage("/itembg0.png");
    if (this.itemBackgroundSelected == null)
      this.itemBackgroundSelected = ErrorLogger.loadImage("/itembg1.png");
    if (this.itemBackgroundLocked == null)
      this.itemBackgroundLocked = ErrorLogger.loadImage("/itembg2.png");
    this.menuIndex = 0;
    this.screenState = 3;
  }

  /**
   * Enters character selection for a new run. It resets the live and saved coin and magnet stocks
   * to 0 coins and 2 magnets.
   */
  public void loadBoatSelectAssets() {
    this.tipImages = null;
    this.magnetCount = 2;
    this.coins = 0;
    this.coinsSaved = 0;
    this.magnetSaved = 2;
    if (this.menuBackground == null)
      this.menuBackground = ErrorLogger.loadImage("/menubg.png");
    this.playerChooseImage = ErrorLogger.loadImage("/playerChoose.png");
    this.playerImages = new Image[2];
    for (int i = 0; i < 2; i++) {
      this.playerImages[i] = ErrorLogger.loadImage("/player" + i + ".png");
    }
    this.maleImage = ErrorLogger.loadImage("/nansheng.png");
    this.femaleImage = ErrorLogger.loadImage("/nvsheng.png");
    this.playerSelect = 0;
    this.screenState = 11;
  }

  /**
   * Drops menu, selection and boat-shop images before loading the ten map icons, so only one
   * screen's art is held at a time. mapLevel starts at the furthest unlocked stage.
   */
  public void loadMapAssets() {
    this.coverImage = null;
    this.menuImage = null;
    this.gameBgImage = null;
    this.menuBackground = null;
    this.playerChooseImage = null;
    if (this.playerImages != null) {
      for (int i = 0; i < 2; i++) {
        this.playerImages[i] = null;
      }
      this.playerImages = null;
    }
    this.shopImage = null;
    this.goldGetImage = null;
    this.boughtImage = null;
    if (this.boatInfoImages != null) {
      for (int i = 0; i < this.boatInfoImages.length; i++) {
        for (int j = 0; j < this.boatInfoImages[i].length; j++) {
          this.boatInfoImages[i][j] = null;
        }
      }
      this.boatInfoImages = null;
    }
    this.boatInfoImage = null;
    this.mapBgImage = ErrorLogger.loadImage("/mapBg.png");
    this.mapPointerImage = ErrorLogger.loadImage("/mapPointer.png");
    this.mapImages = new Image[10];
    for (int i = 0; i < 10; i++) {
      this.mapImages[i] = ErrorLogger.loadImage("/map" + i + ".png");
    }
    this.mapLevel = this.stageLevel;
    this.screenState = 10;
  }

  /**
   * Swaps the map images for the boat shop. It loads both normal and highlighted art for four
   * boats and starts with boat 0 selected.
   */
  public void loadShopScreen() {
    this.mapBgImage = null;
    this.mapPointerImage = null;
    if (this.mapImages != null) {
      for (int i = 0; i < 10; i++) {
        this.mapImages[i] = null;
      }
      this.mapImages = null;
    }
    if (this.barImage == null)
      this.barImage = ErrorLogger.loadImage("/bar.png");
    this.shopImage = ErrorLogger.loadImage("/shop.png");
    this.goldGetImage = ErrorLogger.loadImage("/goldGet.png");
    this.boughtImage = ErrorLogger.loadImage("/bought.png");
    this.boatInfoImages = new Image[4][2];
    for (int i = 0; i < this.boatInfoImages.length; i++) {
      for (int j = 0; j < this.boatInfoImages[i].length; j++) {
        // File names join the boat index and variant digits, so boat 2's highlighted image is
        // boatInfo21.png.
        this.boatInfoImages[i][j] = ErrorLogger.loadImage("/boatInfo" + i + j + ".png");
      }
    }
    this.boatInfoImage = ErrorLogger.loadImage("/boatInfo02.png");
    this.boatIndex = 0;
    this.screenState = 9;
  }

  /**
   * Main loop. While the MIDlet runs it processes input, advances the current screen, then
   * repaints and waits for the paint to finish, so update and draw never overlap. Any Throwable is
   * printed and the loop carries on.
   */
  public void run() {
    while (DoMidlet.instance.running) {
      // While the canvas is hidden no frame is processed; the loop only yields until the canvas is
      // shown again.
      if (!isShown()) {
        Thread.yield(); // let the spinning loop see the canvas shown again
        continue;
      }
      long startTime = System.currentTimeMillis();
      try {
        handleInput();
        handleRelease();
        ErrorLogger.advance();
        updateScreen();
        repaint();
        serviceRepaints();
      }
      catch (Throwable ex) {
        ex.printStackTrace();
      }
      finally
      {
        // Sleeps whatever is left of the 50 ms frame, but at least 5 ms. A 30 ms frame sleeps 20
        // ms, and a 60 ms frame still sleeps 5 ms.
        long sleepTime = frameDelay - (System.currentTimeMillis() - startTime);
        if (sleepTime < 5L) {
          sleepTime = 5L;
        }
        try
        {
          Thread.sleep(sleepTime);
        } catch (Exception e) {
        }
      }
    }
    // Reached only after exitGame clears the running flag.
    DoMidlet.instance.quit();
  }

  public void startThread()
  {
    // A second call does nothing, so only one game thread exists per canvas.
    if (this.gameThread == null)
    {
      this.gameThread = new Thread(this);
      this.gameThread.start();
    }
  }

  public void exitGame()
  {
    // Music stops first because the loop only notices the cleared flag on its next pass.
    stopMusic();
    DoMidlet.instance.running = false;
  }

  /**
   * Loads the images shared by every stage once. Stage-specific art such as backgrounds and fish
   * is loaded by loadStep, and releaseGameAssets or reloadStep clear resourcesLoaded to force a
   * reload.
   */
  public void loadGameAssets()
  {
    if (!this.resourcesLoaded)
    {
      this.barImage = ErrorLogger.loadImage("/bar.png");
      String animPath = "/spray.an";
      String[] imagePaths = new String[1];
      imagePaths[0] = "/spray.png";
      sprayAnimation = ActionSet.loadFromPaths(animPath, imagePaths);
      starsImage0 = ErrorLogger.loadImage("/stars0.png");
      starsImage1 = ErrorLogger.loadImage("/stars1.png");
      bubbleImage = ErrorLogger.loadImage("/bubble.png");
      this.bubble2Image = ErrorLogger.loadImage("/bubble2.png");
      this.sysMenuImage = ErrorLogger.loadImage("/sysMenu.png");
      this.goldBarImage = ErrorLogger.loadImage("/goldBar.png");
      this.scoreImage = ErrorLogger.loadImage("/score.png");
      this.goalImage = ErrorLogger.loadImage("/goal.png");
      this.clockImage = ErrorLogger.loadImage("/clock.png");
      this.bankSideImage = ErrorLogger.loadImage("/bankside.png");
      this.bucketImage = ErrorLogger.loadImage("/bucket.png");
      this.handupImage = ErrorLogger.loadImage("/handup.png");
      this.fishHandupImage = ErrorLogger.loadImage("/fishHandup.png");
      propsImages = new Image[7];
      for (int i = 0; i < 7; i++) {
        propsImages[i] = ErrorLogger.loadImage("/props" + i + ".png");
      }
      propsFadeImage = ErrorLogger.loadImage("/propsFade.png");
      fullFlagImage = ErrorLogger.loadImage("/fullFlag.png");
      fullHintImages = new Image[2];
      for (int i = 0; i < fullHintImages.length; i++) {
        fullHintImages[i] = ErrorLogger.loadImage("/fullHint" + i + ".png");
      }
      this.obstacleImages[0] = ErrorLogger.loadImage("/obj0.png");
      this.obstacleImages[1] = ErrorLogger.loadImage("/obj1.png");
      this.obstacleX[0] = 30;
      // Places the right obstacle so its right edge sits at x 290.
      this.obstacleX[1] = (290 - this.obstacleImages[1].getWidth());
      careImage = ErrorLogger.loadImage("/care.png");
      fish91Image = ErrorLogger.loadImage("/fish91.png");
      fish92Image = ErrorLogger.loadImage("/fish92.png");
      this.fingerImage = ErrorLogger.loadImage("/finger.png");
      this.fishbonesImage = ErrorLogger.loadImage("/fishbones.png");
      this.controlTipImage = ErrorLogger.loadImage("/controlTip.png");
    }
    this.resourcesLoaded = true;
  }

  /**
   * Drops every game image, the boat and the diver so that menus and shops can load their art,
   * then clears resourcesLoaded so the next stage reloads everything.
   */
  public void releaseGameAssets() {
    sprayAnimation = null;
    starsImage0 = null;
    starsImage1 = null;
    bubbleImage = null;
    this.sysMenuImage = null;
    this.goldBarImage = null;
    this.scoreImage = null;
    this.goalImage = null;
    this.clockImage = null;
    this.bankSideImage = null;
    this.bucketImage = null;
    this.handupImage = null;
    this.fishHandupImage = null;
    if (propsImages != null) {
      for (int i = 0; i < 7; i++) {
        propsImages[i] = null;
      }
      propsImages = null;
    }
    propsFadeImage = null;
    fullFlagImage = null;
    if (fullHintImages != null) {
      for (int i = 0; i < fullHintImages.length; i++) {
        fullHintImages[i] = null;
      }
      fullHintImages = null;
    }
    this.obstacleImages[0] = null;
    this.obstacleImages[1] = null;
    careImage = null;
    this.spareImage = null;
    fish91Image = null;
    fish92Image = null;
    this.gameBgImage = null;
    this.waterBackImage = null;
    this.waterFrontImage = null;
    this.boat = null;
    for (int i = 0; i < 11; i++) {
      this.fishImages[i] = null;
    }
    this.sharkImage = null;
    if (this.diver != null) {
      // The diver is released before the reference is dropped.
      this.diver.release();
      this.diver = null;
    }
    this.resourcesLoaded = false;
  }

  /**
   * Ends play for the stage. Dropping the start banner and entering state 13 shows the blinking
   * time-over image until a key moves on to the result.
   */
  public void loadTimeOverAssets() {
    this.beginImage = null;
    this.timeOverImage = ErrorLogger.loadImage("/timeover.png");
    this.screenState = 13;
  }

  /**
   * Builds the end-of-stage summary and applies the reward. A pass adds 50 coins and, when the
   * furthest stage was played, unlocks the next stage, capped at 9. Progress is saved and state 14
   * shows the text.
   */
  public void showStageResult()
  {
    this.timeOverImage = null;
    // The stage score, bonus count and bonus score are added to totalScore before the text quotes
    // it.
    accumulateScore();
    String str = "关卡目标：" + this.goalScore;
    if (this.score >= this.goalScore) {
      str += "\n目标完成！恭喜过关！";
      str += "\n奖励50个金币";
      this.coins += 50;
      // Replaying an earlier stage pays coins but does not move stageLevel.
      if (this.currentStage == this.stageLevel) {
        this.stageLevel += 1;
        if (this.stageLevel >= 10)
          this.stageLevel = 9;
      }
      this.goalFailed = false;
    } else {
      str += "\n目标未完成！挑战失败！";
      this.goalFailed = true;
    }
    str += "\n";
    str += "\n关卡得分：" + this.score;
    str += "\n游戏积分：" + this.totalScore;
    if (this.currentStage == 10) {
      str += "\n";
      str += "\n本关结束！";
    }

    // Text width leaves 30 px on each side and the height is two thirds of the screen.
    this.dialog = new TextDialog(str, screenWidth - 60, screenHeight * 2 / 3, fontHeight, 2, font);
    saveRecord();
    this.screenState = 14;
  }

  /**
   * Moves the boat 4 px per tick in its facing direction while it is in moving state 1. Its
   * collision bounds are stopped at x 40 on the left and 320 on the right, and reaching either
   * edge returns it to idle. It then recomputes nearBucket and runs the boat's own update.
   */
  public void updateBoat() {
    Bounds bounds = this.boat.getBounds();
    if (this.boat.state == 1) {
      if (this.boat.direction == 2) {
        this.boat.x -= 4;
        if (this.boat.x + bounds.x < 40) {
          // Puts the bounds' left edge exactly on 40, wherever the bounds sit inside the sprite.
          this.boat.x = (40 - bounds.x);
          this.boat.setState((byte)0);
        }
      } else if (this.boat.direction == 3) {
        this.boat.x += 4;
        if (this.boat.x + bounds.x + bounds.width > 320) {
          this.boat.x = (320 - bounds.x - bounds.width);
          this.boat.setState((byte)0);
        }
      }
    }
    // The second comparison already covers the first. Together they mean the bounds' left edge is
    // below 55, so nearBucket holds within 15 px of the left stop, with the hook up and something
    // caught.
    if ((this.boat.hookState == 0) && ((this.boat.x < 40 - bounds.x) || (this.boat.x < 40 - bounds.x + 15)) && (this.boat.catchCount > 0))
      this.nearBucket = true;
    else {
      this.nearBucket = false;
    }
    this.boat.update();
  }

  /**
   * Eases cameraX 2 px per tick toward centring the boat, or the controlled diver when diver
   * control is on, then keeps that target's width inside the view. cameraY is always 20.
   */
  public void updateCamera() {
    int center = this.boat.x + (this.boat.width >> 1);
    Bounds bounds = this.boat.getBounds();
    int step = 2;
    if ((this.diver == null) || (this.diver.controlMode != 1)) {
      // The 2 px dead zone keeps the camera still when it is within 2 px of the centred position,
      // instead of swinging across the target every tick.
      if (this.cameraX <= center - 160 - step) {
        this.cameraX += step;
      }
      if (this.cameraX >= center - 160 + step) {
        this.cameraX -= step;
      }
      if (this.cameraX > this.boat.x + bounds.x)
        this.cameraX = (this.boat.x + bounds.x);
      else if (this.cameraX < this.boat.x + bounds.x + bounds.width - screenWidth) {
        this.cameraX = (this.boat.x + bounds.x + bounds.width - screenWidth);
      }

      // With screenWidth fixed at 320 by the constructor, the range 0 to 320 - screenWidth
      // collapses to 0, so this clamp leaves cameraX at 0.
      if (this.cameraX < 0)
        this.cameraX = 0;
      else if (this.cameraX > 320 - screenWidth) {
        this.cameraX = (320 - screenWidth);
      }
    }

    // a controlled diver takes over the camera
    if ((this.diver != null) && (this.diver.controlMode == 1)) {
      int diverCenter = this.diver.x + (this.diver.width >> 1);
      Bounds diverBounds = new Bounds();
      diverBounds.x = 0;
      diverBounds.width = this.diver.width;
      int diverStep = 2;
      if (this.cameraX <= diverCenter - 160 - diverStep) {
        this.cameraX += diverStep;
      }
      if (this.cameraX >= diverCenter - 160 + diverStep) {
        this.cameraX -= diverStep;
      }
      if (this.cameraX > this.diver.x + diverBounds.x)
        this.cameraX = (this.diver.x + diverBounds.x);
      else if (this.cameraX < this.diver.x + diverBounds.x + diverBounds.width - screenWidth) {
        this.cameraX = (this.diver.x + diverBounds.x + diverBounds.width - screenWidth);
      }

      if (this.cameraX < 0)
        this.cameraX = 0;
      else if (this.cameraX > 320 - screenWidth) {
        this.cameraX = (320 - screenWidth);
      }
    }
    this.cameraY = 20;
  }

  /**
   * Only stores the request; drawScreen turns it into one offset per frame. With times 40 and
   * amplitude 2 the view jumps 2 px back and forth for 40 frames.
   */
  public void shake(int times, int amplitude) {
    this.shakeTimes = times;
    this.shakeAmplitude = amplitude;
  }

  /**
   * Adds a fish to the live list. Type 10 uses the shark image and every other type uses the image
   * loaded for that type, which must be one of the stage's listed types or be loaded some other
   * way.
   */
  public void spawnFish(byte type, int x, int y, byte direction) {
    Fish fish;
    if (type == 10)
      fish = new Fish(type, x, y, direction, this.sharkImage);
    else
      fish = new Fish(type, x, y, direction, this.fishImages[type]);
    this.fishes.addElement(fish);
  }

  /**
   * Advances the fish simulation for one tick. It handles timed spawns, the magnet clear, removal
   * of caught or off-screen fish, hooking rules by boat level, type 9 hazards, and shark
   * behaviour: warning, eating other fish and opening its mouth. Stage 10 also uses its own shark
   * timer before its later script steps.
   */
  public void updateFishes() {
    this.spawnTimer += 1;
    if (this.sharkCycle > 50) {
      this.spawnFlag = false;
    }
    // The shark warning runs only in script steps 1 and 2. It counts sharkFrame while a warning is
    // raised and clears both the warning and the counter once 90 frames have passed.
    if (((this.eventStage != 1) && (this.eventStage != 2)) || (!this.sharkWarning) || (this.sharkFrame >= 90)) {
      this.sharkWarning = false;
      this.sharkFrame = 0;
    } else {
      this.sharkFrame += 1;
    }
    // During a spawn burst fish appear every 8 ticks in the 170 to 190 band, unless a shark
    // warning is up or a shark is on screen.
    if (this.spawnFlag)
    {
      this.sharkCycle += 1;
      if ((!this.sharkWarning) && (!this.sharkInView) && (this.spawnTimer >= 8)) {
        this.spawnTimer = 0;
        // Picks a random slot of the stage's type list, so repeated entries weigh the draw.
        int index = ErrorLogger.randomInt(0, stageFishTypes[this.currentStage].length - 1);
        byte type = stageFishTypes[this.currentStage][index];
        // Fish enter from just off one edge facing inward: x -60 heading in direction 3, or x 330
        // heading in direction 2, with a coin flip deciding.
        int x = -60;
        int y = ErrorLogger.randomInt(170, 190);
        int direction = 3;
        if (ErrorLogger.randomBool()) {
          x = 330;
          direction = 2;
        }
        spawnFish(type, x, y, (byte)direction);
      }
    }
    else if ((!this.sharkInView) && (this.spawnTimer >= fishSpawnInterval[this.currentStage]))
    {
      this.spawnTimer = 0;
      int index = ErrorLogger.randomInt(0, stageFishTypes[this.currentStage].length - 1);
      byte type = stageFishTypes[this.currentStage][index];
      int x = -60;
      int y = ErrorLogger.randomInt(140, 200);
      int direction = 3;
      if (ErrorLogger.randomBool()) {
        x = 330;
        direction = 2;
      }
      spawnFish(type, x, y, (byte)direction);
    }

    // The type 9 hazard arrives on its own fixed timer, independent of the shark and the spawn
    // bursts.
    this.hazardTimer += 1;
    if (this.hazardTimer >= hazardInterval[this.currentStage]) {
      this.hazardTimer = 0;
      int x = -60;
      int y = ErrorLogger.randomInt(140, 210);
      int direction = 3;
      if (ErrorLogger.randomBool()) {
        x = 330;
        direction = 2;
      }
      spawnFish((byte)9, x, y, (byte)direction);
    }
    for (int i = 0; i < this.fishes.size(); i++) {
      Fish fish = (Fish)this.fishes.elementAt(i);
      // On a magnet pulse every fish leaves the list in this pass. Those with points and inside
      // the 320 px view add a score effect, and every cleared fish leaves a splash at its screen
      // position.
      if (this.magnetPulse) {
        if ((fish.hasPoints()) && (((fish.direction == 3) && (fish.x - this.cameraX > -fish.width) && (fish.x - this.cameraX < 320)) || ((fish.direction == 2) && (fish.x - this.cameraX > -fish.width) && (fish.x - this.cameraX < 320))))
        {
          ScoreEffect scoreEffect = new ScoreEffect((byte)0, fish.points, this.numFont1Image, fish.x - this.cameraX, fish.y - this.cameraY, 60, 4);
          this.effects.addElement(scoreEffect);
        }
        Splash splash = new Splash();
        splash.x = (fish.x - this.cameraX - (fish.image.getWidth() >> 1));
        splash.y = (fish.y - this.cameraY - (fish.image.getHeight() >> 1));
        this.splashes.addElement(splash);
        this.fishes.removeElementAt(i);
        i--;
      } else if (fish.removed)
      {
        // A caught fish turns into its points as a kind 0 score effect. Type 100 turns into a kind
        // 1 effect, which pays coins when it finishes.
        if (fish.caught) {
          if (fish.hasPoints()) {
            ScoreEffect scoreEffect = new ScoreEffect((byte)0, fish.points, this.numFont1Image, fish.x - this.cameraX, fish.y - this.cameraY, 60, 4);
            this.effects.addElement(scoreEffect);
          } else if (fish.type == 100) {
            ScoreEffect scoreEffect = new ScoreEffect((byte)1, fish.points, this.numFont2Image, fish.x - this.cameraX, fish.y - this.cameraY, 55, 30);
            this.effects.addElement(scoreEffect);
          }
        }
        this.fishes.removeElementAt(i);
        i--;
      } else if (fish.isOutside(320)) {
        this.fishes.removeElementAt(i);
        i--;
      } else {
        // A hooked fish is pinned under the hook, centred in the hook's width, instead of
        // swimming.
        if (fish.hookState == 1) {
          fish.x = (this.boat.x + this.boat.hookOffsetX + ((this.boat.hookWidth - fish.frameWidth) / 2));
          fish.y = (this.boat.y + this.boat.hookOffsetY);
        } else {
          fish.move();
        }
        // The type 9 hazard can be hooked only with the top boat, whose catch limit is 9. With any
        // other boat, touching it explodes the fish, damages the boat and shakes the view for 40
        // frames.
        if (fish.type == 9) {
          if (catchLimits[this.boatLevel] >= 9) {
            if (this.boat.canCatch(fish)) {
              fish.hook();
              this.boat.attach(fish);
            }
          } else if (this.boat.touches(fish)) {
            fish.explode();
            this.boat.damage();
            shake(40, 2);
          }
        } else if ((this.boat.canCatch(fish)) && (fish.type == 10)) {
          showNotice("不能钓起鲨鱼！");
        } else if (this.boat.canCatch(fish)) {
          // Types above the boat's limit escape with an upgrade hint. Types of 100 and up ignore
          // the limit.
          if ((fish.type > catchLimits[this.boatLevel]) && (fish.type < 100)) {
            fish.escape();
            showNotice("不能钓起该品种的鱼，请升级船只。");
          } else {
            fish.hook();
            this.boat.attach(fish);
          }
        }
        if (fish.type == 10) {
          // Outside script step 2 a shark counts as in view from 100 px before the left edge when
          // swimming right, and from 50 px when swimming left. In step 2 it must already be inside
          // the view, and a left-swimming shark only while its x is under 220.
          if (this.eventStage != 2)
          {
            if (((fish.direction == 3) && (fish.x - this.cameraX > -100) && (fish.x - this.cameraX < 320)) || ((fish.direction == 2) && (fish.x - this.cameraX > -50) && (fish.x - this.cameraX < 320)))
            {
              this.sharkInView = true;
              this.sharkWarning = true;
            }
            else {
              this.sharkInView = false;
            }
          }
          else if (((fish.direction == 3) && (fish.x - this.cameraX > 0) && (fish.x - this.cameraX < 320)) || ((fish.direction == 2) && (fish.x - this.cameraX > 0) && (fish.x - this.cameraX < 220)))
          {
            this.sharkInView = true;
            this.sharkWarning = true;
          }
          else {
            this.sharkInView = false;
          }
          // While magnetActive, the shark stops eating and shows mood 2 for up to 400 ticks, after
          // which it returns to mood 0 and the flag clears.
          if (this.magnetActive) {
            if (this.magnetTimer > 400) {
              this.magnetActive = false;
              this.magnetTimer = 0;
              fish.mood = 0;
            } else {
              fish.mood = 2;
              this.magnetTimer += 1;
            }
          } else {
            // the shark eats every fish it touches
            for (int j = 0; j < this.fishes.size(); j++) {
              // Anything other than a shark whose box overlaps the shark's box is removed and
              // leaves fish bones facing its own direction.
              if (j != i)
              {
                Fish other = (Fish)this.fishes.elementAt(j);
                if ((other.type != 10) && (ErrorLogger.intersects(other.x + other.offsetX, other.y, other.width, other.height, fish.x + fish.offsetX, fish.y + fish.offsetY, fish.width, fish.height)))
                {
                  EatEffect eatEffect = new EatEffect();
                  eatEffect.x = other.x;
                  eatEffect.y = other.y;
                  eatEffect.timer = 50;
                  eatEffect.direction = other.direction;
                  this.eatEffects.addElement(eatEffect);
                  this.fishes.removeElementAt(j);
                  // Removing a fish before the shark shifts the shark down one slot, so i follows
                  // it and the outer loop still refers to the shark.
                  if (j < i)
                    i--;
                  j--;
                }
              }
            }

            // open the mouth when a fish is just ahead
            for (int j = 0; j < this.fishes.size(); j++) {
              if (j != i)
              {
                Fish other = (Fish)this.fishes.elementAt(j);
                if (other.type != 10)
                {
                  // Tests the shark's box moved one victim-width ahead in its swimming direction,
                  // so the mouth opens just before contact.
                  int reach = other.width;
                  int ahead = reach;
                  if (fish.direction == 2)
                    ahead = -reach;
                  if (ErrorLogger.intersects(other.x + other.offsetX, other.y, other.width, other.height, fish.x + fish.offsetX + ahead, fish.y + fish.offsetY, fish.width, fish.height)) {
                    // The first fish found ahead sets mood 1 and ends the search; otherwise each
                    // fish that is not ahead resets the mood to 0.
                    fish.mood = 1;
                    break;
                  }
                  fish.mood = 0;
                }
              }
            }
          }
        }
      }
    }

    // In stage 10 before script step 2, regular shark spawning is replaced: in step 1, with no
    // shark in view, sharkTimer counts up and a shark is spawned on the tick it equals 200.
    if ((this.currentStage == 10) && (this.eventStage < 2)) {
      if ((!this.sharkInView) && ((this.eventStage == 1) || (this.eventStage == 2))) {
        this.sharkTimer += 1;
        if (this.sharkTimer == sharkSpawnDelay[this.currentStage]) {
          int x = -60;
          int y = ErrorLogger.randomInt(160, 170);
          int direction = 3;
          if (ErrorLogger.randomBool()) {
            x = 330;
            direction = 2;
          }
          spawnFish((byte)10, x, y, (byte)direction);
        }
      }
      // The pulse is cleared on both exits, so a magnet clears fish for exactly one tick.
      this.magnetPulse = false;
      return;
    }
    this.sharkSpawnTimer += 1;
    // Outside the scripted stage a shark arrives every sharkSpawnDelay ticks, but only when there
    // are fish for it to hunt.
    if ((this.sharkSpawnTimer > sharkSpawnDelay[this.currentStage]) && (this.fishes.size() > 0)) {
      this.sharkSpawnTimer = 0;
      int x = -60;
      int y = ErrorLogger.randomInt(140, 170);
      int direction = 3;
      if (ErrorLogger.randomBool()) {
        x = 330;
        direction = 2;
      }
      spawnFish((byte)10, x, y, (byte)direction);
    }
    this.magnetPulse = false;
  }

  public void drawFishes(Graphics graphics) {
    for (int i = 0; i < this.fishes.size(); i++) {
      Fish fish = (Fish)this.fishes.elementAt(i);
      fish.draw(graphics, this.cameraX, this.cameraY, 0, 0);
    }
  }

  /**
   * Runs the score-effect queue. The head advances every tick and each later effect waits until
   * the one before it has more than 3 ticks, so simultaneous catches fly in a staggered line. A
   * finished effect applies its value and is removed; an unfinished one animates.
   */
  public void updateEffects() {
    for (int i = 0; i < this.effects.size(); i++) {
      ScoreEffect scoreEffect = (ScoreEffect)this.effects.elementAt(i);
      if (i == 0) {
        scoreEffect.advance();
      } else {
        ScoreEffect previous = (ScoreEffect)this.effects.elementAt(i - 1);
        if (previous.ticks > 3)
          scoreEffect.advance();
      }
      if (scoreEffect.finished) {
        if (scoreEffect.kind == 0) {
          // Points that finish while other effects are queued also count toward bonusScore, so a
          // multi-catch reaches totalScore twice through accumulateScore.
          if (this.effects.size() > 1) {
            this.score += scoreEffect.value;
            this.bonusScore += scoreEffect.value;
          } else {
            this.score += scoreEffect.value;
          }
        } else if (scoreEffect.kind == 1) {
          this.coins += scoreEffect.value;
          // Coin effects pay double in stage 11, so a 30-coin bomb there adds 60.
          if (this.currentStage == 11)
            this.coins += scoreEffect.value;
        } else if (scoreEffect.kind == 2) {
          this.magnetCount += 1;
        }
        this.effects.removeElementAt(i);
        i--;
      } else {
        scoreEffect.animate();
      }
    }
  }

  public void drawEffects(Graphics graphics) {
    for (int i = 0; i < this.effects.size(); i++) {
      ScoreEffect scoreEffect = (ScoreEffect)this.effects.elementAt(i);
      scoreEffect.draw(graphics);
    }
  }

  /**
   * Picks the next bubble delay for one obstacle: 50 to 200 ticks on the menu screens (states 0
   * and 3), 100 to 400 ticks elsewhere, in steps of the multiplier.
   */
  public void scheduleObstacle(int index) {
    if ((this.screenState == 3) || (this.screenState == 0))
      this.obstacleDelay[index] = (ErrorLogger.randomInt(1, 4) * 50);
    else
      this.obstacleDelay[index] = (ErrorLogger.randomInt(1, 4) * 100);
    this.obstacleTimer[index] = 0;
  }

  /**
   * On the menu screens both bubble sources always run. In other states, only obstacles with a
   * loaded image count up to their delay, release bubbles and reschedule.
   */
  public void updateObstacles() {
    for (int i = 0; i < 2; i++) {
      if ((this.screenState == 3) || (this.screenState == 0) || (this.obstacleImages[i] != null))
      {
        this.obstacleTimer[i] += 1;
        if (this.obstacleTimer[i] > this.obstacleDelay[i]) {
          spawnObstacle(i);
          scheduleObstacle(i);
        }
      }
    }
  }

  /**
   * Chooses where a bubble burst appears: on the menu screens a 320 by 30 strip at the bottom
   * starting at x 30, in the game the lower half-height of the obstacle image at its x, measured
   * up from the bottom of the screen.
   */
  public void spawnObstacle(int index) {
    if ((this.screenState != 3) && (this.screenState != 0) && (this.obstacleImages[index] == null))
      return;
    int width;
    int height;
    int x;
    int y;
    if ((this.screenState == 3) || (this.screenState == 0)) {
      width = 320;
      height = 30;
      x = 30;
      y = screenHeight - height;
    } else {
      width = this.obstacleImages[index].getWidth();
      height = this.obstacleImages[index].getHeight() / 2;
      x = this.obstacleX[index];
      y = screenHeight - height;
    }
    spawnBubbles(x, y, width, height);
  }

  /**
   * Adds three to six bubbles of random kind at random points inside the given rectangle. The
   * bubble image is loaded lazily because releaseGameAssets can clear it while the menus still
   * spawn bubbles.
   */
  public void spawnBubbles(int x, int y, int width, int height) {
    int count = ErrorLogger.randomInt(3, 6);
    for (int i = 0; i < count; i++) {
      int kind = ErrorLogger.randomInt(0, 3);
      int bubbleX = ErrorLogger.randomInt(x, x + width);
      int bubbleY = ErrorLogger.randomInt(y, y + height);
      if (bubbleImage == null)
        bubbleImage = ErrorLogger.loadImage("/bubble.png");
      FloatingEffect floatingEffect = new FloatingEffect(kind, bubbleX, bubbleY, bubbleImage);
      this.bubbles.addElement(floatingEffect);
    }
  }

  /**
   * Drops finished bubbles, moves the rest, then lets the obstacles schedule new bursts.
   */
  public void updateBubbles() {
    for (int i = 0; i < this.bubbles.size(); i++) {
      FloatingEffect floatingEffect = (FloatingEffect)this.bubbles.elementAt(i);
      if (floatingEffect.finished) {
        this.bubbles.removeElementAt(i);
        i--;
      } else {
        floatingEffect.update();
      }
    }
    updateObstacles();
  }

  public void drawBubbles(Graphics g) {
    for (int i = 0; i < this.bubbles.size(); i++) {
      FloatingEffect floatingEffect = (FloatingEffect)this.bubbles.elementAt(i);
      floatingEffect.draw(g, this.cameraX, this.cameraY, 0, 0);
    }
  }

  /**
   * Runs the dropped item. With none active, bombTimer counts only after the first 200 ticks of
   * the stage; at each interval the next type from the stage's bombTypes row appears at a random x
   * between 100 and 270 and y 260, until the row is used up. An active item updates and is
   * collected when its centre enters the hook's bounds while the hook is up.
   */
  public void updateBombs() {
    if (this.bomb == null) {
      if (this.remainingTime < this.totalTime - 200) {
        this.bombTimer += 1;
      }
      if ((this.bombTimer > this.bombInterval) && (this.bombIndex < bombTypes[this.currentStage].length)) {
        this.bombTimer = 0;
        byte type = bombTypes[this.currentStage][this.bombIndex];
        this.bomb = new Bomb(type, ErrorLogger.randomInt(100, 270), 260, propsImages[type]);
        this.bombIndex += 1;
      }
      return;
    }
    // A finished item is cleared a tick later, which restarts the countdown to the next drop.
    if (this.bomb.finished) {
      this.bomb = null;
      return;
    }
    this.bomb.update();
    if ((this.bomb.state == 0) && (this.boat.hookState == 0)) {
      Bounds hookBounds = this.boat.getHookBounds();
      if (ErrorLogger.containsPoint(this.bomb.x + (this.bomb.width >> 1), this.bomb.y + (this.bomb.height >> 1), this.boat.x + hookBounds.x, this.boat.y + hookBounds.y, hookBounds.width, hookBounds.height)) {
        this.bomb.collect();
        applyBomb(this.bomb);
      }
    }
  }

  /**
   * Applies a collected item. Type 0 releases every fish, types 1 to 5 queue coin effects worth 2,
   * 5, 10, 20 and 30, and type 6 fires a free magnet pulse with a shake.
   */
  public void applyBomb(Bomb item) {
    switch (item.type) {
    case 0:
      releaseFishes();
      break;
    case 1: {
      ScoreEffect scoreEffect = new ScoreEffect((byte)1, 2, this.numFont2Image, item.x - this.cameraX, item.y - this.cameraY, 55, 30);
      this.effects.addElement(scoreEffect);
      break;
    }
    case 2: {
      ScoreEffect scoreEffect = new ScoreEffect((byte)1, 5, this.numFont2Image, item.x - this.cameraX, item.y - this.cameraY, 55, 30);
      this.effects.addElement(scoreEffect);
      break;
    }
    case 3: {
      ScoreEffect scoreEffect = new ScoreEffect((byte)1, 10, this.numFont2Image, item.x - this.cameraX, item.y - this.cameraY, 55, 30);
      this.effects.addElement(scoreEffect);
      break;
    }
    case 4: {
      ScoreEffect scoreEffect = new ScoreEffect((byte)1, 20, this.numFont2Image, item.x - this.cameraX, item.y - this.cameraY, 55, 30);
      this.effects.addElement(scoreEffect);
      break;
    }
    case 5: {
      ScoreEffect scoreEffect = new ScoreEffect((byte)1, 30, this.numFont2Image, item.x - this.cameraX, item.y - this.cameraY, 55, 30);
      this.effects.addElement(scoreEffect);
      break;
    }
    case 6:
      shake(30, 2);
      this.magnetFadeTimer = 0;
      this.magnetPulse = true;
      break;
    default:
      break;
    }
  }

  /**
   * Stores the setting and immediately restarts or stops playback to match it.
   */
  public void setMusicEnabled(boolean enabled) {
    this.musicOn = enabled;
    if (this.musicOn)
      resumeMusic();
    else
      stopMusic();
  }

  /**
   * One tick of play. It returns early in stage 10 while the script waits: a shark in step 2, or
   * steps 4 and 6, which wait on the shop and on diver control. Otherwise it ages fish-bone
   * effects, counts down the clock and advances every subsystem; the ordering puts the boat before
   * the camera and the camera before the fish, which read camera positions.
   */
  public void updateGame() {
    if ((this.currentStage == 10) && (((this.eventStage == 2) && (this.sharkInView)) || (this.eventStage == 4) || (this.eventStage == 6)))
      return;
    for (int i = 0; i < this.eatEffects.size(); i++) {
      EatEffect eatEffect = (EatEffect)this.eatEffects.elementAt(i);
      if (eatEffect.timer > 0)
        eatEffect.timer -= 1;
      else {
        this.eatEffects.removeElementAt(i);
        i--;
      }
    }
    this.remainingTime -= 1;
    // Time running out switches to state 13, but the rest of this tick's updates still run.
    if (this.remainingTime < 0)
      loadTimeOverAssets();
    updateBoat();
    updateCamera();
    updateFishes();
    updateEffects();
    updateBubbles();
    updateBombs();
    updateDiver();
    // Only the scripted stage runs its event steps and only survival checks for a round win every
    // tick.
    if (this.currentStage == 10)
      updateStageEvents();
    if (this.currentStage == 11)
      checkStageResult();
  }

  /**
   * Time-driven script steps of stage 10, as fractions of totalTime. With 3600 ticks, step 1
   * begins at 3420 with a spawn burst, step 2 at 2520, step 4 at 1800 once step 3 was reached, and
   * step 6 at 1200 once step 5 was reached, which also grants hasDiver.
   */
  private void updateStageEvents()
  {
    switch (this.eventStage) {
    case 0:
      if (this.remainingTime <= this.totalTime * 19 / 20) {
        this.eventStage = 1;
        this.spawnFlag = true;
      }
      break;
    case 1:
      if (this.remainingTime <= this.totalTime * 7 / 10)
      {
        this.eventStage = 2;
        this.sharkTimer = 0;
        this.spawnFlag = true;
        this.sharkCycle = 0;
        break;
      }if (this.remainingTime != this.totalTime * 8 / 10) break;
      this.spawnFlag = true;
      this.sharkCycle = 0;
      this.sharkTimer = 0;
      break;
    case 3:
      if (this.remainingTime <= this.totalTime * 1 / 2) {
        this.eventStage = 4;
      }
      break;
    case 5:
      if (this.remainingTime <= this.totalTime * 1 / 3) {
        this.eventStage = 6;
        this.hasDiver = true;
      }
      break;
    default:
      break;
    }
  }

  /**
   * Per-tick update of whatever screen is active. A pending alert freezes everything else;
   * otherwise a running notice advances and expires, and the switch advances the current screen.
   * Game logic runs only in state 5.
   */
  public void updateScreen()
  {
    this.tickCount += 1;
    if (this.alertDialog != null) {
      this.alertDialog.update();
      return;
    }
    if (this.notice != null) {
      this.notice.update();
      if (this.notice.isFinished())
        this.notice = null;
    }
    switch (this.screenState) {
    case 0:
    case 3:
      updateBubbles();
      break;
    case 1:
      this.splashTimer += 1;
      if (this.splashTimer >= 40) {
        this.logoImage = null;
        this.menuBackground = ErrorLogger.loadImage("/menubg.png");
        this.screenState = 0;
      }
      break;
    case 5:
      // The background is reloaded here if it was dropped, so state 5 can be re-entered after a
      // swap that cleared it.
      if (this.gameBgImage == null) {
        this.gameBgImage = ErrorLogger.loadImage("/bg" + bgIndex[this.currentStage] + ".png");
      }
      updateGame();
      break;
    case 7:
    case 8:
    case 14:
    case 33:
      if (this.dialog != null) {
        this.dialog.update();
      }
      break;
    case 21:
      if (this.dialog != null) {
        this.dialog.updateAuto();
      }
      break;
    case 22:
      // The stepped loaders return the next step each tick, so their work spreads over several
      // frames and the loading bar can repaint between steps.
      this.loadProgress = loadStep(this.loadProgress);
      break;
    case 26:
      confirmPurchase();
      break;
    case 28:
      this.splashTimer += 1;
      if (this.splashTimer >= 40) {
        this.splashImage = null;
        this.splashTimer = 0;
        this.screenState = 1;
      }
      break;
    case 31:
      this.loadProgress = unloadStep(this.loadProgress);
      break;
    case 35:
      this.loadProgress = reloadStep(this.loadProgress);
      break;
    default:
      break;
    }
  }

  /**
   * Frees every fish still on the line and marks the recall, restarting rippleTimer.
   */
  public void releaseFishes()
  {
    for (int i = 0; i < this.fishes.size(); i++) {
      Fish fish = (Fish)this.fishes.elementAt(i);
      if (!fish.removed) {
        fish.release();
      }
    }
    this.fishesRecalled = true;
    this.rippleTimer = 0;
  }

  /**
   * Closes an alert on OK or action 10. In survival it then finishes the round: totals are folded
   * in and score is reset once, and after the top score a transition to the menu starts. Keys are
   * cleared either way so the dismissing key has no further effect.
   */
  private void handleAlertInput() {
    if ((isOkPressed()) || (ScreenState.consumeAction(10, true))) {
      this.alertDialog = null;
      if (this.currentStage == 11) {
        if (this.statsPending) {
          accumulateScore();
          this.score = 0;
          this.statsPending = false;
        }
        if (this.returnToMenuPending) {
          startTransition(2);
          this.returnToMenuPending = false;
        }
      }
    }
    ScreenState.clearKeys();
  }

  /**
   * Dispatches one tick of pending key actions by screen. An alert takes every key first. Most
   * branches consume the action they test, and a branch breaks after handling one action, so one
   * key press drives at most one menu step.
   */
  public void handleInput() {
    if (!ScreenState.hasAction())
      return;
    if (this.alertDialog != null) {
      handleAlertInput();
      return;
    }
    switch (this.screenState) {
    case 0:
      // Action 9 or 10 on the music prompt sets musicOn before the title loads, so the title music
      // starts only when it was accepted.
      if (ScreenState.consumeAction(9, true)) {
        this.musicOn = true;
        loadTitleAssets();
        break;
      }
      if (ScreenState.consumeAction(10, true)) {
        this.musicOn = false;
        loadTitleAssets();
      }
      break;
    // Any key on the title screen opens the main menu.
    case 2:
      loadMenuAssets();
      this.menuIndex = 0;
      ScreenState.clearKeys();
      break;
    case 3:
      if (ScreenState.consumeAction(10, true)) {
        this.screenState = 2;
        break;
      }
      if (isUpPressed()) {
        this.menuIndex -= 1;
        if (this.menuIndex < 0)
          this.menuIndex = 6;
        break;
      }
      if (isDownPressed()) {
        this.menuIndex += 1;
        if (this.menuIndex >= 7)
          this.menuIndex = 0;
        break;
      }
      if ((!isOkPressed()) && (!ScreenState.consumeAction(9, true)))
        break;
      switch (this.menuIndex) {
      case 0:
        // A fresh install starts the first story directly; with earlier progress the player is
        // asked to confirm overwriting it in state 16.
        if (this.freshGame) {
          showStory(0);
          break;
        }
        showDialog("开始新游戏，将丢失已有游戏记录！\n是否继续？");
        this.screenState = 16;
        break;
      case 1:
        // Reloads the record so the saved stage, diver, coins and magnets replace whatever the
        // session changed, then opens the map.
        if (loadRecord()) {
          this.currentStage = this.stageLevel;
          this.diverType = this.diverSaved;
          this.coins = this.coinsSaved;
          this.magnetCount = this.magnetSaved;
          loadMapAssets();
          break;
        }
        showDialog("没有游戏记录！\n是否开始新游戏？");
        this.screenState = 17;
        break;
      case 2:
        if (this.survivalUnlocked) {
          startStage(11);
          break;
        }
        showAlert("生存模式未开启，游戏通关后自动开启。\n请按确认键返回！");
        break;
      case 3:
        setMusicEnabled(!this.musicOn);
        break;
      case 4:
        this.dialog = new TextDialog("游戏帮助\n\n移动：左右键/4、6键\n控制鱼钩：确定键或下键/5、8键\n交付捕获物：1键\n潜水员切换：0键\n磁铁：*键\n菜单：左软键\n返回：右软键\n\n注：\n不同等级船只的装载量和工作能力都不同，可使用金币升级\n小心水底的危险鱼类\n把握好时机利用道具\n\n游戏关于\n\n内容提供商：\n示例团队\n\n客服电话：000-00000000\n客服邮箱：support@studio.example", screenWidth - 20, screenHeight - 20 - this.backButtonImage.getHeight(), fontHeight, 2, font);
        // The help dialog remembers the menu state so that action 10 in state 7 returns to it.
        this.dialogReturnState = this.screenState;
        this.screenState = 7;
        break;
      case 5:
        DoMidlet.openUrl("http://g.uc.cn");
        break;
      case 6:
        this.dialog = null;
        this.screenState = 33;
        break;
      default:
        break;
      }
      break;
    // Any key dismisses the start banner and enters play. Without a break the same key is then
    // handled as game input below.
    case 12:
      if (ScreenState.hasAction()) {
        this.screenState = 5;
        this.beginImage = null;
      }
      // falls through: the key that dismisses the start banner also reaches the game
    case 5:
      // Action 9 opens the pause menu and action 10 opens the diver shop. In stage 10 the shop
      // opens only from script step 4.
      if (ScreenState.consumeAction(9, true)) {
        this.selectedIndex = 0;
        this.screenState = 6;
      } else if (ScreenState.consumeAction(10, true)) {
        if ((this.currentStage == 10) && (this.eventStage >= 4)) {
          loadDiverShop();
          this.shopIndex = 0;
        } else if (this.currentStage != 10) {
          loadDiverShop();
        }
      }
      // The boat steers only while its hook is up and the diver is not under control. Left and
      // right set a direction and moving state, OK or down drops the hook, and any other key
      // leaves it idle.
      if ((this.boat.hookState == 0) && ((this.diver == null) || (this.diver.controlMode != 1))) {
        int moving = 0;
        if (isLeftPressed()) {
          moving = 1;
          this.boat.setDirection((byte)2);
        } else if (isRightPressed()) {
          moving = 1;
          this.boat.setDirection((byte)3);
        } else if ((isOkPressed()) || (isDownPressed())) {
          this.boat.dropHook();
        }
        if (moving != 0)
          this.boat.setState((byte)1);
        else
          this.boat.setState((byte)0);
      }
      // A controlled diver takes the arrows in four directions. updateDiver moves it until a
      // release sets stopped.
      if ((this.diver != null) && (this.diver.controlMode == 1)) {
        if (isLeftPressed()) {
          this.diver.direction = 2;
          this.diver.stopped = 0;
        } else if (isRightPressed()) {
          this.diver.direction = 3;
          this.diver.stopped = 0;
        } else if (isUpPressed()) {
          this.diver.direction = 0;
          this.diver.stopped = 0;
        } else if (isDownPressed()) {
          this.diver.direction = 1;
          this.diver.stopped = 0;
        }
      }
      // Action 11 toggles diver control. In stage 10 it works from step 6 on and the first switch
      // on moves the script to step 7; elsewhere it needs hasDiver and otherwise offers purchase
      // type 2.
      if (ScreenState.consumeAction(11, true)) {
        if (this.currentStage == 10) {
          if (this.eventStage >= 6) {
            if (this.diver.controlMode != 1) {
              showAlert("您已经开启潜水员控制功能，按确定键继续游戏！");
              this.diver.controlMode = 1;
              this.diver.enableControl(this.diverType);
              this.eventStage = 7;
              break;
            }
            showAlert("您已经关闭潜水员控制功能，按确定键继续游戏！");
            this.diver.controlMode = 0;
            this.diver.disableControl(this.diverType);
          }
          break;
        }
        if (this.hasDiver) {
          if (this.diver != null) {
            if (this.diver.controlMode != 1) {
              showAlert("您已经开启潜水员控制功能，按确定键继续游戏！");
              this.diver.controlMode = 1;
              this.diver.enableControl(this.diverType);
            } else {
              showAlert("您已经关闭潜水员控制功能，按确定键继续游戏！");
              this.diver.controlMode = 0;
              this.diver.disableControl(this.diverType);
            }
          }
        } else {
          startPurchase((byte)2);
        }
      }
      // Delivery needs the boat parked at the bucket with catches aboard.
      if ((this.nearBucket) && (ScreenState.consumeAction(12, true))) {
        this.boat.deliver();
        this.delivered = true;
        this.deliverFlag = false;
      }
      // Action 22 fires a magnet. In stage 10 step 2 it is free of checks and advances the script
      // to 3; in later steps except 4, and in every other stage, it spends one magnet or shows an
      // alert when none are left.
      if (ScreenState.consumeAction(22, true)) {
        if (this.currentStage == 10) {
          if (this.eventStage == 2) {
            shake(30, 2);
            this.magnetFadeTimer = 0;
            this.magnetPulse = true;
            this.magnetCount -= 1;
            this.sharkInView = false;
            this.eventStage = 3;
          } else if ((this.eventStage > 2) && (this.eventStage != 4)) {
            if (this.magnetCount > 0) {
              shake(30, 2);
              this.magnetFadeTimer = 0;
              this.magnetPulse = true;
              this.magnetCount -= 1;
            } else {
              showAlert("您已经没有魔幻磁铁道具可以使用！");
            }
          }
        } else if (this.magnetCount > 0) {
          shake(30, 2);
          this.magnetFadeTimer = 0;
          this.magnetPulse = true;
          this.magnetCount -= 1;
          this.sharkInView = false;
        } else {
          showAlert("您已经没有魔幻磁铁道具可以使用！");
        }
      }
      break;
    // Pause menu with four entries that wrap. Entry 0 resumes, 1 toggles music, 2 opens help and 3
    // asks to confirm quitting in state 15. Action 10 also resumes.
    case 6:
      if (ScreenState.consumeAction(10, true)) {
        this.screenState = 5;
        break;
      }
      if (isUpPressed()) {
        this.selectedIndex -= 1;
        if (this.selectedIndex < 0)
          this.selectedIndex = 3;
        break;
      }
      if (isDownPressed()) {
        this.selectedIndex += 1;
        if (this.selectedIndex >= 4)
          this.selectedIndex = 0;
        break;
      }
      if ((!isOkPressed()) && (!ScreenState.consumeAction(9, true)))
        break;
      switch (this.selectedIndex) {
      case 0:
        this.screenState = 5;
        break;
      case 1:
        setMusicEnabled(!this.musicOn);
        break;
      case 2:
        this.dialog = new TextDialog("游戏帮助\n\n移动：左右键/4、6键\n控制鱼钩：确定键或下键/5、8键\n交付捕获物：1键\n潜水员切换：0键\n磁铁：*键\n菜单：左软键\n返回：右软键\n\n注：\n不同等级船只的装载量和工作能力都不同，可使用金币升级\n小心水底的危险鱼类\n把握好时机利用道具", screenWidth - 20, screenHeight - 20 - this.backButtonImage.getHeight(), fontHeight, 2, font);
        this.dialogReturnState = this.screenState;
        this.screenState = 7;
        break;
      case 3:
        showDialog("返回主菜单，将结束当前游戏！\n是否继续？");
        this.screenState = 15;
        break;
      default:
        break;
      }
      break;
    case 7:
    case 8:
      if (ScreenState.consumeAction(10, true)) {
        this.dialog = null;
        this.screenState = this.dialogReturnState;
      }
      break;
    // Boat shop. Action 10 returns to the map; left and right step through the four boats; up and
    // down switch rows; OK tries the upgrade. Each handled tick then reloads the detail image of
    // the selected boat.
    case 9:
      if (ScreenState.consumeAction(10, true)) {
        loadMapAssets();
      } else if ((!isUpPressed()) && (!isDownPressed())) {
        if (isLeftPressed()) {
          // Adding 3 modulo 4 steps back with wrap, so boat 0 moves to boat 3.
          this.boatIndex = ((this.boatIndex + 3) % 4);
        } else if (isRightPressed()) {
          this.boatIndex = ((this.boatIndex + 1) % 4);
        } else if ((isOkPressed()) || (ScreenState.consumeAction(9, true))) {
          // Checks run in this order: already owned, then coins short, then skipping a level. A
          // player with boatLevel 0 who picks boat 2 without 300 coins therefore hears about coins
          // first.
          if (this.boatIndex <= this.boatLevel) {
            showAlert("此船已拥有，无需升级！\n请您选择其他级别船只。");
          } else if (this.coins < upgradeCosts[this.boatIndex]) {
            if (!this.hasPurchased)
              showAlert("金币不足，升级失败！\n哈哈，请您积累足够的金币。");
            else
              startPurchase((byte)4);
          } else if (this.boatIndex > this.boatLevel + 1) {
            showAlert("较低等级船只尚未购买，升级失败！\n请您先升级较低级别的船只，一步一步来嘛。");
          } else {
            this.coins -= upgradeCosts[this.boatIndex];
            this.boatLevel = this.boatIndex;
            saveRecord();
            showAlert("升级成功！\n尽情体验高级船只的战斗力吧！");
          }
        }
      } else if (this.boatIndex < 2) {
        this.boatIndex += 2;
      } else {
        this.boatIndex -= 2;
      }
      if (this.boatIndex < 4) {
        this.boatInfoImage = ErrorLogger.loadImage("/boatInfo" + this.boatIndex + "2.png");
        break;
      }
      if ((this.boatIndex < 7) && (this.boatIndex >= 4)) {
        this.boatInfoImage = ErrorLogger.loadImage("/diverinfo" + (this.boatIndex - 4) + "2.png");
        break;
      }
      this.boatInfoImage = ErrorLogger.loadImage("/toolInfo" + (this.boatIndex - 6) + ".png");
      break;
    // Map. Action 10 opens the system menu over it; OK starts the marked stage once purchase type
    // 0 is owned, and otherwise offers that purchase.
    case 10:
      if (ScreenState.consumeAction(10, true)) {
        this.selectedIndex = 0;
        this.sysMenuImage = ErrorLogger.loadImage("/sysMenu.png");
        this.sysMenuShopImage = ErrorLogger.loadImage("/sysMenuShop.png");
        this.screenState = 29;
        break;
      }
      if ((!isOkPressed()) && (!ScreenState.consumeAction(9, true)))
        break;
      if (this.hasPurchased) {
        startStage(this.mapLevel);
        break;
      }
      startPurchase((byte)0);
      break;
    // Character choice. Confirming stores playerType and resets stageLevel to 0; character 1
    // without a purchase shows a lock message in state 18 instead of saving and starting.
    case 11:
      if (ScreenState.consumeAction(10, true)) {
        loadMenuAssets();
        break;
      }
      if (isLeftPressed()) {
        this.playerSelect -= 1;
        if (this.playerSelect < 0)
          this.playerSelect = 1;
        break;
      }
      if (isRightPressed()) {
        this.playerSelect += 1;
        if (this.playerSelect >= 2)
          this.playerSelect = 0;
        break;
      }
      if ((!isOkPressed()) && (!ScreenState.consumeAction(9, true)))
        break;
      this.playerType = this.playerSelect;
      this.stageLevel = 0;
      if ((this.playerType == 1) && (!this.hasPurchased)) {
        showLockedRoleDialog();
        return;
      }
      saveRecord();
      showStory(1);
      break;
    // After time runs out, a failed regular stage offers extra time through purchase type 6; a
    // pass, or the scripted stage, shows the result.
    case 13:
      if ((!ScreenState.consumeAction(10, true)) && (!isOkPressed()))
        break;
      if ((this.currentStage != 10) && (this.score < this.goalScore)) {
        startPurchase((byte)6);
        break;
      }
      showStageResult();
      break;
    // Leaving the result: stage 10 resets its temporary gear and goes to character choice,
    // survival returns to the menu with the round counter reset, a failed stage returns to the
    // menu, stage 9 shows the ending and any other pass opens the boat shop.
    case 14:
      if ((!ScreenState.consumeAction(10, true)) && (!isOkPressed()))
        break;
      this.dialog = null;
      if (this.currentStage == 10) {
        if (this.menuBackground == null)
          this.menuBackground = ErrorLogger.loadImage("/menubg.png");
        resetTutorialState();
        loadBoatSelectAssets();
        break;
      }
      if (this.currentStage == 11) {
        startTransition(2);
        this.stageCount = 1;
        break;
      }
      if (this.score < this.goalScore) {
        startTransition(2);
        break;
      }
      if (this.currentStage == 9) {
        showEnding();
        break;
      }
      startTransition(1);
      break;
    // Confirm quitting to the menu from the pause menu; action 10 goes back to the pause menu.
    case 15:
      if ((!isOkPressed()) && (!ScreenState.consumeAction(9, true))) {
        if (ScreenState.consumeAction(10, true)) {
          this.selectedIndex = 0;
          this.screenState = 6;
        }
        break;
      }
      startTransition(2);
      break;
    // Confirmed new game: the reset is saved at once, before a character is chosen.
    case 16:
      if ((!isOkPressed()) && (!ScreenState.consumeAction(9, true))) {
        if (ScreenState.consumeAction(10, true)) {
          this.dialog = null;
          this.screenState = 3;
        }
        break;
      }
      resetNewGame();
      loadBoatSelectAssets();
      break;
    case 17:
      if ((!isOkPressed()) && (!ScreenState.consumeAction(9, true))) {
        if (ScreenState.consumeAction(10, true)) {
          this.dialog = null;
          this.screenState = 3;
        }
        break;
      }
      showStory(0);
      break;
    // Dismissing the lock message returns to character choice; left and right are consumed without
    // effect.
    case 18:
      if (ScreenState.consumeAction(10, true)) {
        this.screenState = 11;
        break;
      }
      if ((isLeftPressed()) || (isRightPressed()) || ((!isOkPressed()) && (!ScreenState.consumeAction(9, true))))
        break;
      this.screenState = 11;
      break;
    case 19:
      handleDiverShopInput();
      break;
    // Leaving the story: the first one starts stage 10 with 3 magnets, the second opens the map.
    case 21:
      if (ScreenState.consumeAction(10, true)) {
        if (this.introChapter == 0) {
          this.magnetCount = 3;
          startStage(10);
          break;
        }
        if (this.introChapter == 1) {
          loadMapAssets();
        }
      }
      break;
    case 27:
      if (ScreenState.consumeAction(10, true)) {
        this.showSurvivalNotice = false;
        startTransition(2);
      }
      break;
    // Map system menu with five entries that wrap. Entry 0 closes it, 1 opens the boat shop, 2
    // toggles music, 3 opens help and 4 returns to the title and main menu.
    case 29:
      if (ScreenState.consumeAction(10, true)) {
        this.screenState = 10;
        break;
      }
      if (isUpPressed()) {
        this.selectedIndex -= 1;
        if (this.selectedIndex < 0)
          this.selectedIndex = 4;
        break;
      }
      if (isDownPressed()) {
        this.selectedIndex += 1;
        if (this.selectedIndex >= 5)
          this.selectedIndex = 0;
        break;
      }
      if ((!isOkPressed()) && (!ScreenState.consumeAction(9, true)))
        break;
      switch (this.selectedIndex) {
      case 0:
        this.screenState = 10;
        break;
      case 1:
        loadShopScreen();
        break;
      case 2:
        setMusicEnabled(!this.musicOn);
        break;
      case 3:
        this.dialog = new TextDialog("游戏帮助\n\n移动：左右键/4、6键\n控制鱼钩：确定键或下键/5、8键\n交付捕获物：1键\n潜水员切换：0键\n磁铁：*键\n菜单：左软键\n返回：右软键\n\n注：\n不同等级船只的装载量和工作能力都不同，可使用金币升级\n小心水底的危险鱼类\n把握好时机利用道具", screenWidth - 20, screenHeight - 20 - this.backButtonImage.getHeight(), fontHeight, 2, font);
        this.dialogReturnState = this.screenState;
        this.screenState = 7;
        break;
      case 4:
        loadTitleAssets();
        loadMenuAssets();
        break;
      default:
        break;
      }
      break;
    // Any key after an interruption restarts music and returns to the screen that was showing.
    case 30:
      if (ScreenState.hasAction()) {
        resumeMusic();
        this.screenState = this.pausedState;
      }
      ScreenState.clearKeys();
      break;
    // Promo screen. Arrows reset the dialog and advance promoIndex, action 9 opens the configured
    // link and exits, and action 10 exits.
    case 33:
      if ((!isUpPressed()) && (!isDownPressed()) && (!isLeftPressed()) && (!isRightPressed())) {
        if (ScreenState.consumeAction(9, true)) {
          DoMidlet.openUrl(DoMidlet.instance.getAppProperty(urlKeys[this.promoIndex]));
          exitGame();
          break;
        }
        if (ScreenState.consumeAction(10, true)) {
          exitGame();
        }
        break;
      }
      this.dialog = null;
      this.promoIndex = (byte)(++this.promoIndex % 1);
      break;
    // Exit prompt: action 9 returns to the main menu and action 10 quits.
    case 34:
      if (ScreenState.consumeAction(9, true)) {
        this.screenState = 3;
        break;
      }
      if (ScreenState.consumeAction(10, true)) {
        exitGame();
      }
      break;
    default:
      break;
    }
  }

  /**
   * Opens the lock message over character choice. The box is a third of the screen tall but never
   * shorter than four lines plus 5 px.
   */
  private void showLockedRoleDialog() {
    this.screenState = 18;
    this.dialog = null;
    int height = screenHeight / 3;
    if (height < (fontHeight << 2) + 5) {
      height = (fontHeight << 2) + 5;
    }
    this.dialog = new TextDialog("剧情未开启，不能选择该角色继续游戏，请按确认键返回！", screenWidth - 50, height, fontHeight, 2, font);
  }

  /**
   * Any key release during play stops the boat and a controlled diver, and clears the keys, so
   * movement lasts only while a key is held.
   */
  public void handleRelease() {
    if (!ScreenState.hasRelease())
      return;
    if (this.screenState == 5) {
      if (this.boat.state == 1) {
        this.boat.setState((byte)0);
      }
      if ((this.diver != null) && (this.diver.controlMode == 1)) {
        this.diver.stopped = 1;
      }
      ScreenState.clearKeys();
    }
  }

  /**
   * Draws the play field in world-to-screen order: background, bank and bucket, back water, boat
   * and its effects, fish bones, fish, front water, bubbles, the item, seabed objects, then diver,
   * HUD, score effects, buttons and stage 10 hints. Shake offsets are added to the camera before
   * anything is drawn.
   */
  public void drawGame(Graphics graphics) {
    ScreenState.fillScreen(graphics, 255);
    this.cameraX += this.shakeX;
    this.cameraY += this.shakeY;
    if (this.gameBgImage != null) {
      ErrorLogger.drawImage(graphics, this.gameBgImage, -this.cameraX, -this.cameraY, 0);
    }
    int bankY = 120 - this.cameraY;
    ErrorLogger.drawImage(graphics, this.bankSideImage, -this.cameraX, bankY, 0);
    int bucketFrame = 0;
    if ((this.nearBucket) || (this.boat.state == 3)) {
      bucketFrame = 1;
    }
    // The bucket image holds two side-by-side frames; frame 1 shows while delivery is possible or
    // the boat is in state 3.
    ErrorLogger.drawFrame(graphics, this.bucketImage, bucketFrame, this.bucketImage.getWidth() >> 1, this.bucketImage.getHeight(), 0, -this.cameraX, bankY - 35);
    if (this.waterBackImage != null) {
      int width = this.waterBackImage.getWidth();
      // Back water scrolls one pixel every two frames, and the front water one pixel per frame.
      // Each layer is tiled from a start offset kept within one image width, with one extra tile
      // covering the gap.
      int offset = -(ErrorLogger.frameCounter >> 1) % width;
      int startX = -(this.cameraX - offset) % width;
      int count = screenWidth / width + 1;
      int waterY = 120;
      for (int i = 0; i <= count; i++) {
        ErrorLogger.drawImage(graphics, this.waterBackImage, startX + width * i, waterY - this.cameraY, 0);
      }
    }
    if (this.boat != null) {
      this.boat.draw(graphics, this.cameraX, this.cameraY, 0, 0);
      int fingerY = 40;
      if ((this.diver == null) || (this.diver.controlMode != 1)) {
        ErrorLogger.drawFrame(graphics, this.fingerImage, (ErrorLogger.frameCounter >> 2) % 2, this.fingerImage.getWidth() / 2, this.fingerImage.getHeight(), 0, this.boat.x - this.cameraX, fingerY);
      }
      if (this.boat.state == 3) {
        int boatX = this.boat.x;
        int targetX = 10;
        // The handup animation moves the catch from the boat toward x 10 across five frames. With
        // the boat at x 90, frame 2 is drawn at 90 - 80*2/4 = 50, at the height from handupY.
        int frame = (this.boat.animFrame >> 1) % 5;
        ErrorLogger.drawFrame(graphics, this.fishHandupImage, frame, this.fishHandupImage.getWidth() / 5, this.fishHandupImage.getHeight(), 0, boatX - (boatX - targetX) * frame / 4, handupY[frame] - this.cameraY);
      }
    }
    // frameCounter & 4 is either 0 or 4, so the handup hint shows on four frames out of every
    // eight.
    if ((this.nearBucket) && ((ErrorLogger.frameCounter & 4) < 2)) {
      ScreenState.resetClip(graphics);
      ErrorLogger.drawImage(graphics, this.handupImage, 0, bankY - 25 - this.handupImage.getHeight(), 0);
    }
    if (this.magnetFadeTimer < 30) {
      this.magnetFadeTimer += 1;
      ErrorLogger.drawFrame(graphics, this.magnetImage, (ErrorLogger.frameCounter >> 2) % 4, this.magnetImage.getWidth() / 4, this.magnetImage.getHeight(), 0, this.boat.x - this.cameraX - 5, this.boat.y - this.cameraY + 15);
    }
    int size = this.splashes.size();
    if (size > 0) {
      for (int i = 0; i < size; i++) {
        Splash splash = (Splash)this.splashes.elementAt(i);
        ErrorLogger.drawFrame(graphics, this.bubble2Image, (this.splashFrame >> 1) % 3, this.bubble2Image.getWidth() / 3, this.bubble2Image.getHeight(), 0, splash.x, splash.y);
      }
      this.splashFrame += 1;
      // All splashes share one counter, so they finish together after six frames and the list
      // empties.
      if (this.splashFrame == 6) {
        this.splashes.removeAllElements();
        this.splashFrame = 0;
      }
    }
    for (int i = 0; i < this.eatEffects.size(); i++) {
      EatEffect eatEffect = (EatEffect)this.eatEffects.elementAt(i);
      if ((eatEffect.timer > 0) && (eatEffect.timer < 40) && ((ErrorLogger.frameCounter >> 1) % 3 != 0)) {
        if (eatEffect.direction == 3)
          ErrorLogger.drawImage(graphics, this.fishbonesImage, eatEffect.x - this.cameraX, eatEffect.y - this.cameraY, 0);
        else
          ErrorLogger.drawImage(graphics, this.fishbonesImage, eatEffect.x - this.cameraX, eatEffect.y - this.cameraY, 2);
      }
    }
    drawFishes(graphics);
    if (this.waterFrontImage != null) {
      int waterY = 130;
      int width = this.waterFrontImage.getWidth();
      int offset = -ErrorLogger.frameCounter % width;
      int startX = -(this.cameraX - offset) % width;
      int count = screenWidth / width + 1;
      for (int i = 0; i <= count; i++) {
        ErrorLogger.drawImage(graphics, this.waterFrontImage, startX + width * i, waterY + waveOffsets[(ErrorLogger.frameCounter >> 1) % waveOffsets.length] - this.cameraY, 0);
      }
    }
    drawBubbles(graphics);
    if (this.bomb != null) {
      this.bomb.draw(graphics, this.cameraX, this.cameraY, 0, 0);
    }
    for (int i = 0; i < 2; i++) {
      ErrorLogger.drawImage(graphics, this.obstacleImages[i], this.obstacleX[i] - this.cameraX, screenHeight - this.obstacleImages[i].getHeight(), 0);
    }
    ScreenState.resetClip(graphics);
    drawDiver(graphics);
    drawHud(graphics);
    drawEffects(graphics);
    drawMenuButton(graphics);
    if ((this.diver != null) && (this.diver.controlMode == 1)) {
      ErrorLogger.drawFrame(graphics, this.fingerImage, (ErrorLogger.frameCounter >> 2) % 2, this.fingerImage.getWidth() / 2, this.fingerImage.getHeight(), 0, this.diver.x - this.cameraX + 25, this.diver.y - this.cameraY - 20);
    }
    if (this.currentStage != 10) {
      ErrorLogger.drawImage(graphics, this.shopButtonImage, screenWidth - this.shopButtonImage.getWidth(), screenHeight - this.shopButtonImage.getHeight(), 0);
    } else if ((this.currentStage == 10) && (this.eventStage >= 4)) {
      ErrorLogger.drawImage(graphics, this.shopButtonImage, screenWidth - this.shopButtonImage.getWidth(), screenHeight - this.shopButtonImage.getHeight(), 0);
    }
    if (this.currentStage == 10) {
      graphics.setClip(0, 0, 320, 240);
      int tipY = 150;
      switch (this.eventStage) {
      case 1:
        // Hint images blink by skipping one of every four four-frame blocks.
        if ((this.sharkInView) && ((ErrorLogger.frameCounter >> 2) % 4 != 3)) {
          graphics.drawImage(this.tipImages[0], 160, tipY, Graphics.HCENTER | Graphics.TOP);
        }
        break;
      case 2:
        if ((this.sharkInView) && ((ErrorLogger.frameCounter >> 2) % 4 != 3)) {
          ScreenState.resetClip(graphics);
          graphics.drawImage(this.tipImages[1], 160, tipY, Graphics.HCENTER | Graphics.TOP);
        }
        break;
      case 4:
        if ((ErrorLogger.frameCounter >> 2) % 4 != 3) {
          graphics.drawImage(this.tipImages[2], 160, tipY, Graphics.HCENTER | Graphics.TOP);
        }
        ErrorLogger.drawImage(graphics, this.mapPointerImage, 280, 192 - ((ErrorLogger.frameCounter >> 2) % 3 << 1), 0);
        break;
      case 6:
        if ((ErrorLogger.frameCounter >> 2) % 4 != 3) {
          graphics.drawImage(this.tipImages[5], 160, tipY, Graphics.HCENTER | Graphics.TOP);
        }
        break;
      default:
        break;
      }
    }
    // When the hold is full and delivery is not yet possible, a pointer blinks near the bucket. In
    // stage 10 a full-hold tip is added unless a controlled diver is active.
    if ((this.boat.catchCount >= this.boat.capacity) && (!this.nearBucket) && (!this.delivered) && ((!this.sharkInView) || (this.eventStage != 2)) && (this.eventStage != 4) && (this.eventStage != 6)) {
      if (this.diver != null) {
        if ((this.diver.controlMode != 1) && (this.currentStage == 10) && ((ErrorLogger.frameCounter >> 2) % 4 != 3)) {
          graphics.setClip(0, 150, 320, 40);
          graphics.drawImage(this.tipImages[6], 160, 150, Graphics.HCENTER | Graphics.TOP);
        }
      } else if ((this.currentStage == 10) && ((ErrorLogger.frameCounter >> 2) % 4 != 3)) {
        graphics.setClip(0, 150, 320, 40);
        graphics.drawImage(this.tipImages[6], 160, 150, Graphics.HCENTER | Graphics.TOP);
      }
      ErrorLogger.drawImage(graphics, this.mapPointerImage, 5 - (ErrorLogger.frameCounter >> 2) % 3, 58, 5);
    }
    if (this.currentStage == 11) {
      // The survival banner shows the round number; from round 10 on, the two-digit number gets
      // more room by drawing the banner's outer frames apart.
      int stageX = (320 - this.stageImage.getWidth() >> 1) + 10;
      int stageY = 33;
      if (this.stageCount < 10) {
        ErrorLogger.drawImage(graphics, this.stageImage, stageX, stageY, 0);
        ErrorLogger.drawNumber(graphics, this.numFont1Image, String.valueOf(this.stageCount), stageX + this.stageImage.getWidth() / 3 + 5, stageY + 2, this.numFont1Image.getWidth() / 10, 0);
      } else {
        ErrorLogger.drawFrame(graphics, this.stageImage, 0, this.stageImage.getWidth() / 3, this.stageImage.getHeight(), 0, stageX, 33);
        ErrorLogger.drawFrame(graphics, this.stageImage, 2, this.stageImage.getWidth() / 3, this.stageImage.getHeight(), 0, stageX + 10 + this.stageImage.getWidth() * 2 / 3, stageY);
        ErrorLogger.drawNumber(graphics, this.numFont1Image, String.valueOf(this.stageCount), stageX + this.stageImage.getWidth() / 3 + 2, stageY + 2, this.numFont1Image.getWidth() / 10, 0);
      }
    }
  }

  public void drawOkButton(Graphics graphics) {
    ErrorLogger.drawImage(graphics, this.okButtonImage, 0, screenHeight - this.okButtonImage.getHeight(), 0);
  }

  public void drawBackButton(Graphics graphics) {
    ErrorLogger.drawImage(graphics, this.backButtonImage, screenWidth - this.backButtonImage.getWidth(), screenHeight - this.backButtonImage.getHeight(), 0);
  }

  public void drawMenuButton(Graphics graphics) {
    ErrorLogger.drawImage(graphics, this.menuButtonImage, 0, screenHeight - this.menuButtonImage.getHeight(), 0);
  }

  /**
   * Draws the top bar with score, goal and a pie clock, and the coin bar below with coin and
   * magnet counts. The control tip at the bottom appears in every stage except stage 10 before
   * script step 6.
   */
  public void drawHud(Graphics graphics) {
    int x = 0;
    int y = 0;
    ErrorLogger.drawImage(graphics, this.barImage, x, y, 0);
    int scoreX = x + 5;
    int scoreY = y + (this.barImage.getHeight() - this.scoreImage.getHeight() >> 1);
    ErrorLogger.drawImage(graphics, this.scoreImage, scoreX, scoreY, 0);
    int numberX = scoreX + this.scoreImage.getWidth() + 3;
    int numberY = y + (this.barImage.getHeight() - this.numFont1Image.getHeight() >> 1);
    ErrorLogger.drawNumber(graphics, this.numFont1Image, String.valueOf(this.score), numberX, numberY, this.numFont1Image.getWidth() / 10, 0);
    int goalX = x + (this.barImage.getWidth() - this.goalImage.getWidth() >> 1);
    int goalY = y + (this.barImage.getHeight() - this.goalImage.getHeight() >> 1);
    ErrorLogger.drawImage(graphics, this.goalImage, goalX, goalY, 0);
    int goalNumberX = goalX + this.goalImage.getWidth() + 3;
    ErrorLogger.drawNumber(graphics, this.numFont1Image, String.valueOf(this.goalScore), goalNumberX, numberY, this.numFont1Image.getWidth() / 10, 0);
    int clockX = x + this.barImage.getWidth() - this.clockImage.getWidth() - 5;
    int clockY = y;
    // Remaining time becomes the pie's sweep: 1200 of 2400 ticks gives 180 degrees. It is drawn
    // from 12 o'clock on top of a white disc.
    int angle = this.remainingTime * 360 / this.totalTime;
    ScreenState.resetClip(graphics);
    graphics.setColor(16777215);
    int dialSize = 32;
    int dialOffsetX = 3;
    int dialOffsetY = 5;
    graphics.fillArc(clockX + dialOffsetX, clockY + dialOffsetY, dialSize, dialSize, 0, 360);
    if (angle > 0) {
      // The pie changes colour as time drops below 3/4, 1/2 and 1/4 of the total.
      if (this.remainingTime * 4 > this.totalTime * 3) {
        graphics.setColor(5994752);
      } else if (this.remainingTime * 2 > this.totalTime) {
        graphics.setColor(14869082);
      } else if (this.remainingTime * 4 > this.totalTime) {
        graphics.setColor(14385920);
      } else {
        graphics.setColor(14365696);
      }
      graphics.fillArc(clockX + dialOffsetX, clockY + dialOffsetY, dialSize, dialSize, 90, angle);
    }
    ErrorLogger.drawImage(graphics, this.clockImage, clockX, clockY, 0);
    int goldX = x;
    int goldY = y + this.barImage.getHeight();
    ErrorLogger.drawImage(graphics, this.goldBarImage, goldX, goldY, 0);
    int coinX = goldX + 47;
    int coinY = goldY + (this.goldBarImage.getHeight() - this.numFont2Image.getHeight() >> 1);
    ErrorLogger.drawNumber(graphics, this.numFont2Image, String.valueOf(this.coins), coinX, coinY, this.numFont2Image.getWidth() / 10, 0);
    ErrorLogger.drawImage(graphics, this.magnetTipImage, 5, coinY + this.numFont2Image.getHeight() + 2, 0);
    ErrorLogger.drawNumber(graphics, this.numFont2Image, String.valueOf(this.magnetCount), 80, coinY + this.numFont2Image.getHeight() + 5, this.numFont2Image.getWidth() / 10, 0);
    int tipFrame;
    if ((this.diver != null) && (this.hasDiver)) {
      tipFrame = 0;
    } else {
      tipFrame = 1;
    }
    if (this.currentStage == 10) {
      if (this.eventStage >= 6) {
        ErrorLogger.drawFrame(graphics, this.controlTipImage, tipFrame, this.controlTipImage.getWidth(), this.controlTipImage.getHeight() >> 1, 0, 320 - this.controlTipImage.getWidth() >> 1, 240 - (this.controlTipImage.getHeight() >> 1) - 5);
      }
    } else {
      ErrorLogger.drawFrame(graphics, this.controlTipImage, tipFrame, this.controlTipImage.getWidth(), this.controlTipImage.getHeight() >> 1, 0, 320 - this.controlTipImage.getWidth() >> 1, 240 - (this.controlTipImage.getHeight() >> 1) - 5);
    }
  }

  /**
   * Draws the boat shop as a two-by-two grid under the coin bar. The selected cell blinks between
   * its two images, owned boats carry a bought mark and the detail image sits in a shaded strip
   * below.
   */
  private void drawShop(Graphics graphics) {
    if (this.shopImage == null)
      return;
    int x = 0;
    int y = 0;
    ErrorLogger.drawImage(graphics, this.shopImage, x, y, 0);
    ErrorLogger.drawImage(graphics, this.barImage, x, y, 0);
    int goldX = x + 8;
    int goldY = y + (this.barImage.getHeight() - this.goldGetImage.getHeight() >> 1);
    ErrorLogger.drawImage(graphics, this.goldGetImage, goldX, goldY, 0);
    int numberX = goldX + this.goldGetImage.getWidth() + 3;
    int numberY = y + (this.barImage.getHeight() - this.numFont1Image.getHeight() >> 1);
    ErrorLogger.drawNumber(graphics, this.numFont1Image, String.valueOf(this.coins), numberX, numberY, this.numFont1Image.getWidth() / 10, 0);
    int rowHeight = 50;
    int gap = 5;
    int infoHeight = 45;
    int totalHeight = rowHeight * 2 + infoHeight + gap;
    int margin = 2;
    int top = y + this.barImage.getHeight() + 20;
    for (int item = 0; item < 4; item++) {
      int itemX;
      // Even boats sit left of centre and odd boats right of it, and each pair forms a 50 px row.
      if ((item & 1) == 0)
        itemX = (screenWidth >> 1) - this.boatInfoImages[item][0].getWidth();
      else
        itemX = screenWidth >> 1;
      int itemY = top + (item >> 1) * rowHeight;
      if ((item == this.boatIndex) && (ErrorLogger.frameCounter % 4 < 2))
        ErrorLogger.drawImage(graphics, this.boatInfoImages[item][1], itemX, itemY, 0);
      else
        ErrorLogger.drawImage(graphics, this.boatInfoImages[item][0], itemX, itemY, 0);
      if (item <= this.boatLevel) {
        ErrorLogger.drawImage(graphics, this.boughtImage, itemX + this.boatInfoImages[item][0].getWidth() - this.boughtImage.getWidth() - 10, itemY + (this.boatInfoImages[item][0].getHeight() - this.boughtImage.getHeight() >> 1), 0);
      }
    }
    int infoX = margin + 4;
    int infoY = top + totalHeight - infoHeight;
    ErrorLogger.fillAlphaRect(graphics, -2013265920, 0, infoY - 2, screenWidth, infoHeight + 4);
    ErrorLogger.drawImage(graphics, this.boatInfoImage, infoX, infoY + (infoHeight - this.boatInfoImage.getHeight() >> 1), 0);
    ErrorLogger.drawImage(graphics, this.buyButtonImage, 0, screenHeight - this.buyButtonImage.getHeight(), 0);
    drawBackButton(graphics);
  }

  /**
   * Draws the map with icons for every unlocked level from stageLevel down to 0, and the pointer
   * over mapLevel. Icon and pointer positions come from the source tables scaled by 8/10 and
   * offset by 59 px.
   */
  public void drawMap(Graphics graphics) {
    if (this.mapBgImage == null)
      return;
    int originX = 59;
    int originY = 0;
    int scale = 8;
    ErrorLogger.drawImage(graphics, this.mapBgImage, 0, 0, 0);
    for (int level = this.stageLevel; level >= 0; level--) {
      ErrorLogger.drawImage(graphics, this.mapImages[level], originX + mapIconX[level] * scale / 10, originY + mapIconY[level] * scale / 10, 0);
    }
    int pointerX = originX + mapPointerX[this.mapLevel] * scale / 10 - (this.mapPointerImage.getWidth() >> 1);
    int pointerY = originY + mapPointerY[this.mapLevel] * scale / 10 - this.mapPointerImage.getHeight();
    ErrorLogger.drawImage(graphics, this.mapPointerImage, pointerX, pointerY, 0);
    ErrorLogger.drawImage(graphics, this.btnIntoImage, 0, screenHeight - this.menuButtonImage.getHeight(), 0);
    ErrorLogger.drawImage(graphics, this.menuButtonImage, screenWidth - this.menuButtonImage.getWidth(), screenHeight - this.menuButtonImage.getHeight(), 0);
  }

  /**
   * Draws the four-row pause menu centred on screen. It reads labels from the five-frame
   * system-menu strip and adds the on or off switch to the music row.
   */
  public void drawPauseMenu(Graphics graphics) {
    int rowHeight = 28;
    int top = screenHeight - rowHeight * 4 >> 1;
    int width = this.sysMenuImage.getWidth();
    int itemHeight = this.sysMenuImage.getHeight() / 5;
    int labelX = screenWidth - width >> 1;
    int bgWidth = this.itemBackground.getWidth();
    int bgHeight = this.itemBackground.getHeight();
    int bgX = screenWidth - bgWidth >> 1;
    for (int item = 0; item < 4; item++) {
      int rowY = top + rowHeight * item;
      if (item == this.selectedIndex)
        ErrorLogger.drawImage(graphics, this.itemBackgroundSelected, bgX, rowY + (rowHeight - bgHeight >> 1), 0);
      else
        ErrorLogger.drawImage(graphics, this.itemBackground, bgX, rowY + (rowHeight - bgHeight >> 1), 0);
      int labelY = rowY + (rowHeight - itemHeight >> 1);
      // the pause menu skips the shop entry of the shared menu strip
      int frame = item;
      if (item > 0)
        frame = item + 1;
      ErrorLogger.drawFrame(graphics, this.sysMenuImage, frame, width, itemHeight, 0, labelX, labelY);
      if (item == 1) {
        int switchFrame = 1;
        if (this.musicOn)
          switchFrame = 0;
        ErrorLogger.drawFrame(graphics, this.onOffImage, switchFrame, this.onOffImage.getWidth() >> 1, this.onOffImage.getHeight(), 0, labelX + (width >> 1), labelY);
      }
    }
  }

  /**
   * Turns the shake request into one offset per frame, then draws the active screen with any alert
   * and notice on top. The offset's sign alternates with the parity of the remaining count, giving
   * plus and minus shakeAmplitude on alternate frames.
   */
  public void drawScreen(Graphics graphics) {
    if (this.shakeTimes > 0) {
      this.shakeX = ((-1 + (this.shakeTimes & 1) * 2) * this.shakeAmplitude);
      this.shakeY = ((-1 + (this.shakeTimes & 1) * 2) * this.shakeAmplitude);
      this.shakeTimes -= 1;
    } else {
      this.shakeX = 0;
      this.shakeY = 0;
    }
    switch (this.screenState) {
    case 0:
      ErrorLogger.drawImage(graphics, this.menuBackground, 0, 0, 0);
      graphics.setClip(0, 0, 320, 240);
      drawBubbles(graphics);
      // The ARGB fill dims the menu background behind the music question.
      ErrorLogger.fillAlphaRect(graphics, -2013265920, 0, 0, screenWidth, screenHeight);
      ErrorLogger.drawString(graphics, "是否开启音乐？", screenWidth - font.stringWidth("是否开启音乐？") >> 1, screenHeight * 2 / 5, 16776960, 0);
      ErrorLogger.drawString(graphics, "是", 5, screenHeight - fontHeight - 5, 16777215, 0, (byte)1);
      ErrorLogger.drawString(graphics, "否", screenWidth - font.stringWidth("否") - 5, screenHeight - fontHeight - 5, 16777215, 0, (byte)1);
      break;
    case 1:
      if (this.logoImage != null) {
        ScreenState.fillScreen(graphics, 16777215);
        ErrorLogger.drawImage(graphics, this.logoImage, screenWidth - this.logoImage.getWidth() >> 1, screenHeight - this.logoImage.getHeight() >> 1, 0);
      }
      break;
    case 2:
      if (this.coverImage != null) {
        ErrorLogger.drawImage(graphics, this.coverImage, 0, 0, 0);
      }
      ErrorLogger.drawString(graphics, "按任意键继续...", screenWidth - font.stringWidth("按任意键继续...") >> 1, screenHeight - fontHeight - 5, 16777215, 0, 1);
      break;
    case 3:
      ErrorLogger.drawImage(graphics, this.menuBackground, 0, 0, 0);
      drawBubbles(graphics);
      drawMainMenu(graphics);
      drawOkButton(graphics);
      drawBackButton(graphics);
      graphics.setClip(0, 0, 320, 240);
      break;
    case 5:
    case 6:
    case 12:
    case 13:
    case 14:
    case 15:
      drawGame(graphics);
      // States 5, 6 and 12 to 15 all draw the game scene first and then their own layer: the start
      // banner, the pause menu, the time-over image, the result text or the quit dialog.
      if (this.screenState == 12) {
        if ((this.beginImage != null) && ((ErrorLogger.frameCounter >> 1) % 8 != 3)) {
          ErrorLogger.drawImage(graphics, this.beginImage, screenWidth - this.beginImage.getWidth() >> 1, screenHeight - this.beginImage.getHeight() >> 1, 0);
        }
        break;
      }
      if (this.screenState == 6) {
        drawPauseMenu(graphics);
        break;
      }
      if (this.screenState == 13) {
        if (ErrorLogger.frameCounter % 4 == 0) {
          ErrorLogger.drawImage(graphics, this.timeOverImage, screenWidth - this.timeOverImage.getWidth() >> 1, screenHeight - this.timeOverImage.getHeight() >> 1, 0);
        }
        break;
      }
      if (this.screenState == 14) {
        if (this.dialog != null) {
          ScreenState.resetClip(graphics);
          // The result box is centred in the space above the menu button.
          int dialogY = screenHeight - this.dialog.getHeight() - this.menuButtonImage.getHeight() >> 1;
          ErrorLogger.fillAlphaRect(graphics, -2013265920, 0, dialogY - 5, screenWidth, this.dialog.getHeight() + 10);
          this.dialog.draw(graphics, screenWidth - this.dialog.getWidth() >> 1, dialogY, 16777215, 0, (byte)0);
        }
        break;
      }
      if (this.screenState == 15) {
        drawDialog(graphics);
      }
      break;
    case 7:
    case 8:
      if (this.menuBackground != null) {
        ErrorLogger.drawImage(graphics, this.menuBackground, 0, 0, 0);
      }
      if (this.dialogReturnState == 6) {
        drawGame(graphics);
      } else if (this.dialogReturnState == 29) {}
      ErrorLogger.fillAlphaRect(graphics, -2013265920, 0, 0, screenWidth, screenHeight);
      if (this.dialog != null) {
        this.dialog.draw(graphics, 10, 10, 16777215, 0, (byte)1);
      }
      drawBackButton(graphics);
      break;
    case 9:
      drawShop(graphics);
      break;
    case 10:
    case 29:
      drawMap(graphics);
      // State 29 draws the five-row system menu over the map. Row 1 uses the separate shop label
      // and row 2 carries the music switch.
      if (this.screenState == 29) {
        int rowHeight = 28;
        int top = screenHeight - rowHeight * 5 >> 1;
        int width = this.sysMenuImage.getWidth();
        int itemHeight = this.sysMenuImage.getHeight() / 5;
        int labelX = screenWidth - width >> 1;
        int bgWidth = this.itemBackground.getWidth();
        int bgHeight = this.itemBackground.getHeight();
        int bgX = screenWidth - bgWidth >> 1;
        for (int item = 0; item < 5; item++) {
          int rowY = top + rowHeight * item;
          if (item == this.selectedIndex)
            ErrorLogger.drawImage(graphics, this.itemBackgroundSelected, bgX, rowY + (rowHeight - bgHeight >> 1), 0);
          else
            ErrorLogger.drawImage(graphics, this.itemBackground, bgX, rowY + (rowHeight - bgHeight >> 1), 0);
          int labelY = rowY + (rowHeight - itemHeight >> 1);
          if (item == 1)
            ErrorLogger.drawFrame(graphics, this.sysMenuShopImage, 0, width, itemHeight, 0, labelX, labelY);
          else
            ErrorLogger.drawFrame(graphics, this.sysMenuImage, item, width, itemHeight, 0, labelX, labelY);
          if (item == 2) {
            int switchFrame = 1;
            if (this.musicOn)
              switchFrame = 0;
            ErrorLogger.drawFrame(graphics, this.onOffImage, switchFrame, this.onOffImage.getWidth() >> 1, this.onOffImage.getHeight(), 0, labelX + (width >> 1), labelY);
          }
        }
      }
      break;
    case 11:
      drawPlayerSelect(graphics);
      break;
    case 16:
    case 17:
      if (this.menuBackground != null) {
        ErrorLogger.drawImage(graphics, this.menuBackground, 0, 0, 0);
      }
      drawDialog(graphics);
      break;
    case 18:
      drawPlayerSelect(graphics);
      drawDialog(graphics);
      break;
    case 19:
      drawDiverShop(graphics);
      break;
    case 21:
      drawStory(graphics);
      break;
    case 22:
    case 31:
    case 35:
      drawLoading(graphics);
      break;
    case 26:
      drawPurchase(graphics);
      break;
    case 27:
      ScreenState.fillScreen(graphics, 0);
      graphics.setColor(-1);
      graphics.drawString("恭喜通关", 160, 120 - fontHeight - 10, Graphics.HCENTER | Graphics.TOP);
      // The ending screen also unlocks survival mode and saves the current coins and magnets as
      // survival's starting stock.
      if (this.showSurvivalNotice) {
        this.survivalUnlocked = true;
        this.coinsSavedSurvival = this.coins;
        this.magnetSavedSurvival = this.magnetCount;
        saveRecord();
        graphics.drawString("生存模式已开启", 160, 120, Graphics.HCENTER | Graphics.TOP);
      }
      graphics.setColor(16776960);
      graphics.drawString("返回主菜单", 310, 230, Graphics.RIGHT | Graphics.BOTTOM);
      break;
    case 28:
      if (this.splashImage != null) {
        ScreenState.fillScreen(graphics, 16777215);
        ErrorLogger.drawImage(graphics, this.splashImage, screenWidth - this.splashImage.getWidth() >> 1, screenHeight - this.splashImage.getHeight() >> 1, 0);
      }
      break;
    case 30:
      ScreenState.fillScreen(graphics, 0);
      graphics.setColor(-1);
      graphics.drawString("游戏中断", 160, 120 - fontHeight - 5, Graphics.HCENTER | Graphics.TOP);
      graphics.drawString("按任意键返回游戏", 160, 120, Graphics.HCENTER | Graphics.TOP);
      break;
    case 32:
      ScreenState.fillScreen(graphics, 0);
      graphics.setColor(-1);
      graphics.drawString("第" + (this.stageLevel + 1) + "关", 160, 80, Graphics.HCENTER | Graphics.TOP);
      break;
    case 33: {
      ScreenState.fillScreen(graphics, 0);
      // The promo image is loaded on one paint and drawn from the next; the dialog is created the
      // same way.
      if (this.promoImages[this.promoIndex] == null) {
        this.promoImages[this.promoIndex] = ErrorLogger.loadImage("/mgi" + this.promoIndex + ".png");
      } else {
        ErrorLogger.drawImage(graphics, this.promoImages[this.promoIndex], 320 - this.promoImages[this.promoIndex].getWidth() >> 1, 20, 0);
      }
      int textTop = 110;
      if (this.dialog == null) {
        this.dialog = new TextDialog(promoTexts[this.promoIndex], screenWidth - 10, 240 - textTop - (fontHeight + 3) * 3, fontHeight + 3, 1, font);
      } else {
        graphics.setClip(0, textTop, 320, 240 - textTop);
        ErrorLogger.drawString(graphics, "示例团队出品", screenWidth - font.stringWidth("示例团队出品") >> 1, textTop, -1, 188, (byte)1);
        ErrorLogger.drawString(graphics, creditLines[this.promoIndex], screenWidth - font.stringWidth(creditLines[this.promoIndex]) >> 1, textTop + fontHeight + 3, -1, 188, (byte)1);
        this.dialog.draw(graphics, 5, textTop + (fontHeight + 3 << 1), -1, 118, (byte)1);
      }
      graphics.setClip(0, 240 - fontHeight - 3, 320, fontHeight + 3);
      ErrorLogger.drawString(graphics, (this.promoIndex + 1) + " / " + 1, screenWidth - font.stringWidth("1 / 2") >> 1, 240 - fontHeight - 3, -1, 188, (byte)1);
      ErrorLogger.drawString(graphics, "免费下载", 3, 240 - fontHeight - 3, -1, 188, (byte)1);
      ErrorLogger.drawString(graphics, "退出", 320 - font.stringWidth("退出") - 3, 240 - fontHeight - 3, -1, 188, (byte)1);
      break;
    }
    case 34:
      ScreenState.fillScreen(graphics, 0);
      ErrorLogger.drawString(graphics, "是否退出游戏？", 320 - font.stringWidth("是否退出游戏？") >> 1, 120, -1, 188, (byte)1);
      ErrorLogger.drawString(graphics, "取消", 3, 240 - fontHeight - 3, -1, 188, (byte)1);
      ErrorLogger.drawString(graphics, "退出", 320 - font.stringWidth("退出") - 3, 240 - fontHeight - 3, -1, 188, (byte)1);
      break;
    default:
      break;
    }
    drawAlert(graphics);
    drawNotice(graphics);
  }

  /**
   * Draws character choice. Each portrait sheet has two frames and the selection swaps which frame
   * each portrait shows.
   */
  private void drawPlayerSelect(Graphics graphics) {
    if (this.menuBackground != null) {
      ErrorLogger.drawImage(graphics, this.menuBackground, 0, 0, 0);
    }
    ErrorLogger.drawImage(graphics, this.playerChooseImage, screenWidth - this.playerChooseImage.getWidth() >> 1, 30, 0);
    int frameWidth = this.playerImages[0].getWidth() >> 1;
    int height = this.playerImages[0].getHeight();
    int marginX = 65;
    int top = 90;
    int firstFrame = 0;
    int secondFrame = 1;
    if (this.playerSelect == 1) {
      firstFrame = 1;
      secondFrame = 0;
    }
    ErrorLogger.drawFrame(graphics, this.playerImages[0], firstFrame, frameWidth, height, 0, marginX, top);
    ErrorLogger.drawFrame(graphics, this.playerImages[1], secondFrame, frameWidth, height, 0, screenWidth - frameWidth - marginX, top);
    ErrorLogger.drawImage(graphics, this.maleImage, marginX - 12, top + 60, 0);
    ErrorLogger.drawImage(graphics, this.femaleImage, screenWidth - frameWidth - marginX - 12, top + 60, 0);
    drawOkButton(graphics);
    drawBackButton(graphics);
  }

  /**
   * Draws the seven menu entries in two columns, highlighting the cursor row and greying the
   * survival row while it is locked.
   */
  private void drawMainMenu(Graphics graphics) {
    int rowHeight = 33;
    int top = 20;
    int width = this.menuImage.getWidth();
    int itemHeight = this.menuImage.getHeight() / 7;
    int labelX = 160 - width >> 1;
    int bgWidth = this.itemBackground.getWidth();
    int bgHeight = this.itemBackground.getHeight();
    int bgX = 160 - bgWidth >> 1;
    for (int item = 0; item < 7; item++) {
      // the last three entries form a second column
      if (item > 3) {
        // With top at -90, items 4 to 6 land at y 42, 75 and 108, beside the first column's 20,
        // 53, 86 and 119.
        top = -90;
        labelX = 160 + (160 - width >> 1);
        bgX = 160 + (160 - bgWidth >> 1);
      }
      int rowY = top + rowHeight * item;
      if (item == this.menuIndex)
        ErrorLogger.drawImage(graphics, this.itemBackgroundSelected, bgX, rowY + (rowHeight - bgHeight >> 1), 0);
      else if ((item == 2) && (!this.survivalUnlocked))
        ErrorLogger.drawImage(graphics, this.itemBackgroundLocked, bgX, rowY + (rowHeight - bgHeight >> 1), 0);
      else
        ErrorLogger.drawImage(graphics, this.itemBackground, bgX, rowY + (rowHeight - bgHeight >> 1), 0);
      int labelY = rowY + (rowHeight - itemHeight >> 1);
      ErrorLogger.drawFrame(graphics, this.menuImage, item, width, itemHeight, 0, labelX, labelY);
      if (item == 3) {
        int switchFrame = 1;
        if (this.musicOn)
          switchFrame = 0;
        ErrorLogger.drawFrame(graphics, this.onOffImage, switchFrame, this.onOffImage.getWidth() >> 1, this.onOffImage.getHeight(), 0, labelX + (width >> 1), labelY);
      }
    }
    // The first paint loads the menu sprite and later paints animate its five frames. It shares
    // fishImages slot 0, which the stage load clears and refills with the stage's own fish.
    if (this.fishImages[0] == null)
      this.fishImages[0] = ErrorLogger.loadImage("/scubaDiver1.png");
    else
      ErrorLogger.drawFrame(graphics, this.fishImages[0], (ErrorLogger.frameCounter >> 2) % 5, this.fishImages[0].getWidth() / 5, this.fishImages[0].getHeight(), 0, 40, 170);
  }

  /**
   * Opens a modal alert sized for at least four lines. Its speed is fontHeight/10 with a minimum
   * of 1, so a 12 px font gives speed 1 and, with screenHeight 240, a height of 80.
   */
  public void showAlert(String text) {
    int speed = font.getHeight() / 10;
    if (speed == 0)
      speed = 1;
    int height = screenHeight / 3;
    if (height < (fontHeight << 2) + 5)
      height = (fontHeight << 2) + 5;
    this.alertDialog = new TextDialog(text, screenWidth - 40, height, font.getHeight(), speed, font);
  }

  /**
   * Centres the alert 20 px above the middle, on a panel 10 px wider on each side and 5 px taller
   * at top and bottom.
   */
  public void drawAlert(Graphics graphics) {
    if (this.alertDialog != null) {
      int x = screenWidth - this.alertDialog.getWidth() >> 1;
      int y = (screenHeight - this.alertDialog.getHeight() >> 1) - 20;
      ErrorLogger.drawPanel(graphics, this.rectImage, x - 10, y - 5, this.alertDialog.getWidth() + 20, this.alertDialog.getHeight() + 10, 112624);
      ScreenState.resetClip(graphics);
      this.alertDialog.draw(graphics, x, y, 16776960, 0, (byte)0);
    }
  }

  /**
   * Only one notice shows at a time; a new message is dropped while another is still showing.
   */
  public void showNotice(String text) {
    if (this.notice != null)
      return;
    this.notice = new ToastBar(text, screenWidth - 10, 4);
    this.notice.layout();
    this.notice.start();
  }

  /**
   * The notice strip sits just above the OK button, on a dimmed band one line tall.
   */
  public void drawNotice(Graphics graphics) {
    if (this.notice != null) {
      int y = screenHeight - this.okButtonImage.getHeight() - fontHeight - 5;
      ErrorLogger.fillAlphaRect(graphics, -2013265920, 0, y - 2, screenWidth, fontHeight + 4);
      this.notice.draw(graphics, 5, y, 16777215, 0, (byte)1);
    }
  }

  /**
   * Unlike showAlert, this replaces dialog and has no minimum height; callers set the state that
   * answers it.
   */
  public void showDialog(String text) {
    int speed = font.getHeight() / 10;
    if (speed == 0)
      speed = 1;
    this.dialog = new TextDialog(text, screenWidth - 40, screenHeight / 3, fontHeight, speed, font);
  }

  /**
   * Dims the whole screen and draws the dialog on a panel with OK and back buttons.
   */
  public void drawDialog(Graphics graphics) {
    if (this.dialog != null) {
      ScreenState.resetClip(graphics);
      ErrorLogger.fillAlphaRect(graphics, -2013265920, 0, 0, screenWidth, screenHeight);
      int x = screenWidth - this.dialog.getWidth() >> 1;
      int y = (screenHeight - this.dialog.getHeight() >> 1) - 20;
      ErrorLogger.drawPanel(graphics, this.rectImage, x - 10, y - 5, this.dialog.getWidth() + 20, this.dialog.getHeight() + 10, 112624);
      this.dialog.draw(graphics, x, y, 16776960, 0, (byte)0);
      drawOkButton(graphics);
      drawBackButton(graphics);
    }
  }

  /**
   * Any exception thrown while drawing is swallowed, so one bad frame does not stop painting.
   */
  protected void paint(Graphics graphics) {
    ScreenState.resetClip(graphics);
    graphics.setFont(font);
    try {
      drawScreen(graphics);
    } catch (Exception e) {
    }
    graphics.drawString(String.valueOf(Runtime.getRuntime().freeMemory()), 0, -50, 0);
  }

  /**
   * Keys are dropped entirely while ignoreKeys is set. Otherwise the code is recorded and the key
   * is handed to ScreenState, where handleInput reads it as actions.
   */
  protected void keyPressed(int keyCode) {
    if (this.ignoreKeys)
      return;
    lastKeyCode = keyCode;
    ScreenState.pressKey(keyCode);
    ScreenState.notifyKeyPressed();
  }

  protected void keyReleased(int keyCode) {
    ScreenState.releaseKey(keyCode);
    lastKeyCode = 0;
  }

  /**
   * Each helper consumes the first of its two action codes that is pending; the second is checked
   * only when the first was not. Left and right pass false for their alternate codes 15 and 17,
   * unlike the others.
   */
  public static boolean isOkPressed() {
    if ((!ScreenState.consumeAction(4, true)) && (!ScreenState.consumeAction(16, true)))
      return false;
    return true;
  }

  public static boolean isUpPressed() {
    if ((!ScreenState.consumeAction(0, true)) && (!ScreenState.consumeAction(13, true)))
      return false;
    return true;
  }

  public static boolean isDownPressed() {
    if ((!ScreenState.consumeAction(1, true)) && (!ScreenState.consumeAction(19, true)))
      return false;
    return true;
  }

  public static boolean isLeftPressed() {
    if ((!ScreenState.consumeAction(2, true)) && (!ScreenState.consumeAction(15, false)))
      return false;
    return true;
  }

  public static boolean isRightPressed() {
    if ((!ScreenState.consumeAction(3, true)) && (!ScreenState.consumeAction(17, false)))
      return false;
    return true;
  }

  /**
   * Records the track and, when music is on, plays it. An existing player is reused, and it loads
   * a new file only when its path differs.
   */
  public void playMusic(String name) {
    this.musicName = name;
    if (!this.musicOn)
      return;
    if (this.musicPlayer == null)
      this.musicPlayer = new MusicPlayer(this.musicName, "audio/midi", true);
    else if (this.musicPlayer.musicPath.compareTo(this.musicName) != 0)
      this.musicPlayer.load(this.musicName, "audio/midi", true);
    this.musicPlayer.play();
  }

  public void resumeMusic() {
    if (this.musicName != null)
      playMusic(this.musicName);
  }

  /**
   * Releasing the player and dropping it means the next playMusic builds a fresh one.
   */
  public void stopMusic() {
    if (this.musicPlayer != null) {
      this.musicPlayer.release();
      this.musicPlayer = null;
    }
  }

  /**
   * Called when the canvas is hidden. Music stops and the current state is parked. An earlier
   * saved state is not overwritten by 30 when this runs twice.
   */
  public void hideNotify() {
    stopMusic();
    if (this.screenState != 30)
      this.pausedState = this.screenState;
    this.screenState = 30;
  }

  protected void showNotify() {
  }

  /**
   * Survival round check, run every tick. Above 9999 points the run ends with a return to the
   * menu; reaching the goal saves, raises the goal by 50 and refills the clock for the next round.
   * The alert it opens freezes updates, so the check does not fire again before the round is
   * settled.
   */
  void checkStageResult() {
    if (this.score > 9999) {
      this.returnToMenuPending = true;
      showAlert("您已达到最高分数，恭喜您挑战成功，按确定键返回游戏主菜单！");
      this.coinsSavedSurvival = this.coins;
      this.magnetSavedSurvival = this.magnetCount;
      saveRecord();
      this.bombIndex = 0;
      this.statsPending = true;
    } else if (this.score >= this.goalScore) {
      this.stageCount += 1;
      this.coinsSavedSurvival = this.coins;
      this.magnetSavedSurvival = this.magnetCount;
      saveRecord();
      // From a goal of 500, the next round asks for 550 and the clock restarts at totalTime.
      showAlert("您已达到目标分数，按确定键继续下一轮挑战！");
      this.goalScore += 50;
      this.remainingTime = this.totalTime;
      this.bombIndex = 0;
      this.statsPending = true;
    }
  }

  /**
   * Clears the diver, boat level and total score granted by the scripted stage before the real run
   * starts.
   */
  void resetTutorialState() {
    this.diver = null;
    this.diverType = -1;
    this.hasDiver = false;
    this.boatLevel = 0;
    this.totalScore = 0;
  }

  /**
   * Moves a controlled diver within the view, keeping 20 px from each side and y between 150 and
   * 210. The diver catches fish it touches and can collect the active item.
   */
  void updateDiver() {
    if (this.diver != null)
      this.diver.update();
    if (this.diver != null) {
      if ((this.diver.controlMode == 1) && (this.diver.stopped == 0)) {
        if (this.diver.direction == 2) {
          if (this.diver.x >= DoMidlet.instance.canvas.cameraX + 20) {
            this.diver.x -= Diver.speed;
            this.diver.facingLeft = true;
          }
        } else if (this.diver.direction == 3) {
          if (this.diver.x <= DoMidlet.instance.canvas.cameraX + 320 - this.diver.width - 20) {
            this.diver.x += Diver.speed;
            this.diver.facingLeft = false;
          }
        } else if (this.diver.direction == 1) {
          if (this.diver.y <= 210)
            this.diver.y += Diver.speed;
        } else if ((this.diver.direction == 0) && (this.diver.y >= 150)) {
          this.diver.y -= Diver.speed;
        }
      }
      for (int i = 0; i < this.fishes.size(); i++) {
        Fish fish = (Fish)this.fishes.elementAt(i);
        // In stage 10 the diver catches any fish except sharks and hazards. Elsewhere
        // diverCatchLimits caps the type by diver level: 3, 6 or 9.
        if (this.currentStage == 10) {
          if ((fish.type != 10) && (fish.type != 9) && (fish.hookState != 1) && ((fish.type <= 9) || (fish.type >= 100)) && (ErrorLogger.intersects(this.diver.x, this.diver.y, this.diver.width, this.diver.height, fish.x, fish.y, fish.width, fish.height))) {
            this.fishes.removeElementAt(i);
            ScoreEffect scoreEffect = new ScoreEffect((byte)0, fish.points, this.numFont1Image, this.diver.x - this.cameraX, this.diver.y - this.cameraY, 60, 4);
            this.effects.addElement(scoreEffect);
          }
        } else if ((fish.type != 10) && (fish.hookState != 1) && ((fish.type <= diverCatchLimits[this.diverType]) || (fish.type >= 100)) && (ErrorLogger.intersects(this.diver.x, this.diver.y, this.diver.width, this.diver.height, fish.x, fish.y, fish.width, fish.height))) {
          this.fishes.removeElementAt(i);
          ScoreEffect scoreEffect = new ScoreEffect((byte)0, fish.points, this.numFont1Image, this.diver.x - this.cameraX, this.diver.y - this.cameraY, 60, 4);
          this.effects.addElement(scoreEffect);
        }
      }
      if (this.bomb == null)
        return;
      // Like the hook, the diver collects the item only while the boat's hook is up; here the
      // item's centre is tested against the diver's box.
      if ((this.bomb.state == 0) && (this.boat.hookState == 0)) {
        this.boat.getHookBounds();
        if (ErrorLogger.containsPoint(this.bomb.x + (this.bomb.width >> 1), this.bomb.y + (this.bomb.height >> 1), this.diver.x, this.diver.y, this.diver.width, this.diver.height)) {
          this.bomb.collect();
          applyBomb(this.bomb);
        }
      }
    }
  }

  void drawDiver(Graphics graphics) {
    if (this.diver != null)
      this.diver.draw(graphics, this.cameraX, this.cameraY, 0, 0);
  }

  /**
   * Loads the diver shop art and enters state 19 with entry 0 selected.
   */
  public void loadDiverShop() {
    this.shopImage = ErrorLogger.loadImage("/shop.png");
    this.goldGetImage = ErrorLogger.loadImage("/goldGet.png");
    this.boughtImage = ErrorLogger.loadImage("/bought.png");
    this.employImage = ErrorLogger.loadImage("/employ.png");
    this.diverInfoImages = new Image[3][2];
    for (int i = 0; i < this.diverInfoImages.length; i++) {
      for (int j = 0; j < this.diverInfoImages[i].length; j++) {
        this.diverInfoImages[i][j] = ErrorLogger.loadImage("/diverinfo" + i + j + ".png");
      }
    }
    this.toolImages = new Image[2];
    this.toolImages[0] = ErrorLogger.loadImage("/tool1.png");
    this.toolImages[1] = ErrorLogger.loadImage("/tool2.png");
    this.boatInfoImage = ErrorLogger.loadImage("/diverinfo02.png");
    this.shopIndex = 0;
    this.screenState = 19;
  }

  /**
   * Diver shop input. In stage 10 the cursor stays on the first diver until shopUnlocked, and back
   * works only once that diver is hired. Hiring elsewhere follows the boat rules: owned, skipped
   * level, then coins. Each move reloads the detail image for the new entry.
   */
  private void handleDiverShopInput() {
    int changed = 0;
    if (ScreenState.consumeAction(10, true)) {
      if (this.currentStage == 10) {
        if (this.diverType == 0) {
          this.screenState = 5;
          this.shopUnlocked = true;
        }
        return;
      }
      this.screenState = 5;
    } else if (isUpPressed()) {
      if (this.currentStage != 10)
        this.shopIndex -= 1;
      else if (this.shopUnlocked)
        this.shopIndex -= 1;
      if (this.shopIndex < 0)
        this.shopIndex = 5;
      changed = 1;
    } else if (isDownPressed()) {
      if (this.currentStage != 10)
        this.shopIndex += 1;
      else if (this.shopUnlocked)
        this.shopIndex += 1;
      if (this.shopIndex > 5)
        this.shopIndex = 0;
      changed = 1;
    } else if (isLeftPressed()) {
      if (this.currentStage != 10) {
        if (this.shopIndex == 4)
          this.shopIndex = 3;
        else if (this.shopIndex == 5)
          this.shopIndex = 4;
      } else if (this.shopUnlocked) {
        if (this.shopIndex == 4)
          this.shopIndex = 3;
        else if (this.shopIndex == 5)
          this.shopIndex = 4;
      }
      changed = 1;
    } else if (isRightPressed()) {
      if (this.currentStage != 10) {
        if (this.shopIndex == 3)
          this.shopIndex = 4;
        else if (this.shopIndex == 4)
          this.shopIndex = 5;
      } else if (this.shopIndex == 3) {
        this.shopIndex = 4;
      } else if (this.shopIndex == 4) {
        this.shopIndex = 5;
      }
      changed = 1;
    } else if ((isOkPressed()) || (ScreenState.consumeAction(9, true))) {
      if (this.shopIndex < 3) {
        if (this.currentStage == 10) {
          // In script step 4 the hire goes through at once, using the 400 coins set up by
          // loadStep; with the cursor held on entry 0 that costs 400 and leaves 0.
          if (this.eventStage == 4) {
            this.coins -= hireCosts[this.shopIndex];
            this.diverType = (byte)this.shopIndex;
            this.diver = new Diver(this.diverType);
            showAlert("雇佣成功！\n尽情体验优秀潜水员的战斗力吧！");
            this.eventStage = 5;
          } else if (this.shopIndex == 0) {
            showAlert("此潜水员已拥有，无需雇佣！\n请您选择雇佣其他潜水员。");
          } else {
            showAlert("金币不足，雇佣失败！\n哈哈，请您积累足够的金币。");
          }
        } else if (this.shopIndex <= this.diverType) {
          showAlert("此潜水员已拥有，无需雇佣！\n请您选择雇佣其他潜水员。");
        } else if (this.shopIndex > this.diverType + 1) {
          showAlert("尚未雇佣低等级潜水员！\n请您先雇佣低级别的潜水员，一步一步来嘛。");
        } else if (this.coins < hireCosts[this.shopIndex]) {
          if (!this.hasPurchased)
            showAlert("金币不足，雇佣失败！\n哈哈，请您积累足够的金币。");
          else
            startPurchase((byte)5);
        } else {
          this.coins -= hireCosts[this.shopIndex];
          this.diverType = (byte)this.shopIndex;
          this.diver = new Diver(this.diverType);
          this.diverSaved = this.diverType;
          saveRecord();
          showAlert("雇佣成功！\n尽情体验优秀潜水员的战斗力吧！");
        }
      } else if (this.shopIndex == 3) {
        if (this.currentStage == 10)
          showAlert("剧情未开启，您还不能购买该道具！");
        else
          startPurchase((byte)1);
      } else if (this.shopIndex == 4) {
        if (!this.hasDiver) {
          if (this.currentStage == 10)
            showAlert("剧情未开启，您还不能购买该道具！");
          else
            startPurchase((byte)2);
        } else {
          showAlert("您已经拥有潜水员控制道具，无需购买！");
        }
      } else if (this.shopIndex == 5) {
        if (this.currentStage == 10)
          showAlert("剧情未开启，您还不能购买该道具！");
        else
          startPurchase((byte)3);
      }
    }
    // The detail image tracks the cursor: diver info for entries 0 to 2, one tool image each for 3
    // to 5.
    if (changed != 0) {
      if (this.shopIndex < 3)
        this.boatInfoImage = ErrorLogger.loadImage("/diverinfo" + this.shopIndex + "2.png");
      else if (this.shopIndex == 3)
        this.boatInfoImage = ErrorLogger.loadImage("/toolInfo1.png");
      else if (this.shopIndex == 4)
        this.boatInfoImage = ErrorLogger.loadImage("/toolInfo2.png");
      else if (this.shopIndex == 5)
        this.boatInfoImage = ErrorLogger.loadImage("/toolInfo3.png");
    }
  }

  /**
   * Draws the diver shop as a list with the detail strip inserted after the selected entry. Divers
   * 0 and 1 share a row, diver 2 follows, then the tool strip; entries up to the cursor go above
   * the detail strip and the rest below it.
   */
  public void drawDiverShop(Graphics graphics) {
    if (this.shopImage == null)
      return;
    int x = 0;
    int y = 0;
    ErrorLogger.drawImage(graphics, this.shopImage, x, y, 0);
    ErrorLogger.drawImage(graphics, this.barImage, x, y, 0);
    int goldX = x + 8;
    int goldY = y + (this.barImage.getHeight() - this.goldGetImage.getHeight() >> 1);
    ErrorLogger.drawImage(graphics, this.goldGetImage, goldX, goldY, 0);
    int numberX = goldX + this.goldGetImage.getWidth() + 3;
    int numberY = y + (this.barImage.getHeight() - this.numFont1Image.getHeight() >> 1);
    ErrorLogger.drawNumber(graphics, this.numFont1Image, String.valueOf(this.coins), numberX, numberY, this.numFont1Image.getWidth() / 10, 0);
    int listHeight = 0;
    int gap = 2;
    int infoHeight = 45;
    for (int row = 0; row < 4; row++) {
      if (row < 3)
        listHeight = listHeight + this.diverInfoImages[row][0].getHeight() + gap;
      else
        listHeight = listHeight + this.toolImages[0].getHeight() + gap;
    }
    int totalHeight = listHeight + (infoHeight + gap);
    int margin = 2;
    int top = this.barImage.getHeight() + (screenHeight - this.barImage.getHeight() - this.buyButtonImage.getHeight() - totalHeight >> 1);
    int itemX = margin;
    int itemY = 30;
    for (int item = 0; item <= this.shopIndex; item++) {
      Image image;
      if ((item == this.shopIndex) && (ErrorLogger.frameCounter % 4 < 2)) {
        if (item < 3)
          image = this.diverInfoImages[item][1];
        else
          image = this.toolImages[1];
      } else if (item < 3) {
        image = this.diverInfoImages[item][0];
      } else {
        image = this.toolImages[0];
      }
      // the three tools share one strip, so only the selected part is redrawn
      if (item == 3) {
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(this.toolImages[0], itemX, itemY, 0);
        graphics.setClip(itemX, itemY, 60, 48);
        graphics.drawImage(image, itemX, itemY, 0);
      } else if (item == 4) {
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(this.toolImages[0], itemX, itemY, 0);
        graphics.setClip(itemX + 60, itemY, 88, 48);
        graphics.drawImage(image, itemX, itemY, 0);
      } else if (item == 5) {
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(this.toolImages[0], itemX, itemY, 0);
        graphics.setClip(itemX + 148, itemY, 61, 48);
        graphics.drawImage(image, itemX, itemY, 0);
      } else {
        int drawX = itemX;
        int drawY = itemY;
        // Diver 1 is drawn on diver 0's row at x 160, so its y is moved back up one row.
        if (item == 1) {
          drawX = 160;
          drawY = itemY - (this.diverInfoImages[item][0].getHeight() + gap);
        } else if (item == 0) {
          ErrorLogger.drawImage(graphics, this.diverInfoImages[1][0], 160, drawY, 0);
        }
        ErrorLogger.drawImage(graphics, image, drawX, drawY, 0);
      }
      if (item <= this.diverType) {
        int drawX = itemX;
        int drawY = itemY;
        if (item == 1) {
          drawX = 160;
          drawY = itemY - (this.diverInfoImages[item][0].getHeight() + gap);
        }
        if ((this.diverType > 0) && (item == 0)) {
          ErrorLogger.drawImage(graphics, this.employImage, 160 + this.diverInfoImages[item][0].getWidth() - this.employImage.getWidth() - 10, drawY + (this.diverInfoImages[item][0].getHeight() - this.employImage.getHeight() >> 1), 0);
        }
        ErrorLogger.drawImage(graphics, this.employImage, drawX + this.diverInfoImages[item][0].getWidth() - this.employImage.getWidth() - 10, drawY + (this.diverInfoImages[item][0].getHeight() - this.employImage.getHeight() >> 1), 0);
      } else if ((item >= 3) && (this.hasDiver)) {
        ErrorLogger.drawImage(graphics, this.boughtImage, itemX + this.diverInfoImages[0][0].getWidth() - 70, itemY + (this.diverInfoImages[0][0].getHeight() - this.boughtImage.getHeight() >> 1), 0);
      }
      // Only diver 0 and diver 2 advance the row position, because diver 1 shares diver 0's row.
      if ((item == 0) || (item == 2)) {
        itemY += this.diverInfoImages[item][0].getHeight() + gap;
      }
    }
    if ((this.shopIndex >= 3) && (this.shopIndex <= 5)) {
      itemY += this.toolImages[0].getHeight() + gap;
    }
    ErrorLogger.fillAlphaRect(graphics, -2013265920, x, itemY, this.barImage.getWidth(), infoHeight);
    int infoX = itemX + 4;
    int infoY = itemY + (infoHeight - this.boatInfoImage.getHeight() >> 1);
    ErrorLogger.drawImage(graphics, this.boatInfoImage, infoX, infoY, 0);
    int nextY = itemY + (infoHeight + gap);
    // Entries after the cursor are drawn below the detail strip. Diver 1 is skipped here because
    // it is always drawn with diver 0.
    for (int item = this.shopIndex + 1; item < 4; item++) {
      Image image;
      if (item < 3)
        image = this.diverInfoImages[item][0];
      else
        image = this.toolImages[0];
      int drawX = itemX;
      int drawY = nextY;
      if (item == 1) {
        drawX = 160;
        drawY = nextY - (this.diverInfoImages[item][0].getHeight() + gap);
      }
      if (item != 1) {
        ErrorLogger.drawImage(graphics, image, itemX, nextY, 0);
        if (item <= this.diverType) {
          if ((this.diverType > 0) && (item == 0)) {
            ErrorLogger.drawImage(graphics, this.employImage, 160 + this.diverInfoImages[item][0].getWidth() - this.employImage.getWidth() - 10, drawY + (this.diverInfoImages[item][0].getHeight() - this.employImage.getHeight() >> 1), 0);
          }
          ErrorLogger.drawImage(graphics, this.employImage, drawX + this.diverInfoImages[item][0].getWidth() - this.employImage.getWidth() - 10, drawY + (this.diverInfoImages[item][0].getHeight() - this.employImage.getHeight() >> 1), 0);
        } else if ((item >= 3) && (this.hasDiver)) {
          ErrorLogger.drawImage(graphics, this.boughtImage, itemX + this.diverInfoImages[0][0].getWidth() - 70, nextY + (this.diverInfoImages[0][0].getHeight() - this.boughtImage.getHeight() >> 1), 0);
        }
        if ((item != 0) && (item != 2))
          nextY += this.toolImages[0].getHeight() + gap;
        else
          nextY += this.diverInfoImages[item][0].getHeight() + gap;
      }
    }
    Image button;
    if (this.shopIndex < 3)
      button = this.employButtonImage;
    else
      button = this.buyButtonImage;
    ErrorLogger.drawImage(graphics, button, 0, screenHeight - this.buyButtonImage.getHeight(), 0);
    drawBackButton(graphics);
    // Until the scripted stage unlocks the shop, a guide panel explains hiring in step 4 and, once
    // the hire alert is dismissed, the way back in step 5.
    if (!this.shopUnlocked) {
      int panelY = 120;
      if (this.eventStage == 4) {
        ErrorLogger.drawPanel(graphics, this.rectImage, 10, panelY, 300, 90, 112624);
        graphics.setClip(0, panelY + 25, 320, 40);
        graphics.drawImage(this.tipImages[3], 160, panelY + 25, Graphics.HCENTER | Graphics.TOP);
        ErrorLogger.drawImage(graphics, this.mapPointerImage, 20, 192 - ((ErrorLogger.frameCounter >> 2) % 3 << 1), 0);
      } else if ((this.eventStage == 5) && (this.alertDialog == null)) {
        ErrorLogger.drawPanel(graphics, this.rectImage, 10, panelY, 300, 90, 112624);
        graphics.setClip(0, panelY + 25, 320, 40);
        graphics.drawImage(this.tipImages[4], 160, 160, Graphics.HCENTER | Graphics.TOP);
        ErrorLogger.drawImage(graphics, this.mapPointerImage, 290, 192 - ((ErrorLogger.frameCounter >> 2) % 3 << 1), 0);
      }
    }
  }

  /**
   * Shows a story screen. Menu art is dropped first, the script step is reset and chapter 0 also
   * clears hasDiver and shopUnlocked for the scripted stage.
   */
  void showStory(int chapter) {
    this.introChapter = chapter;
    String text = null;
    this.coverImage = null;
    this.menuBackground = null;
    this.menuImage = null;
    this.tipImage = null;
    this.itemBackgroundLocked = null;
    this.eventStage = 0;
    System.gc();
    if (chapter == 0) {
      text = "\n\n       鲁克出生在英国港口小镇南安普敦，由于家境贫困，不到10岁就要去码头打工，他从小就羡慕靠渔业起家的富豪罗杰斯。每天他看到罗杰斯指挥他的渔船停靠码头，将收获的海产品出售给英国的高级饭店。长久以来，梦想出海的鲁克立志要成为像罗杰斯一样的人，能够通过自己的努力，让家人过上富裕的生活。";
      this.hasDiver = false;
      this.shopUnlocked = false;
      this.cgImage = ErrorLogger.loadImage("/cg0.png");
    } else if (chapter == 1) {
      this.sharkInView = false;
      text = "\n\n       凯伦是鲁克的好友，经常帮助鲁克完成各项任务。在凯伦的帮助下，鲁克通过自己的双手，终于过上了富裕的生活。更令鲁克没有想到的是，富豪罗杰斯将自己美丽而又聪明的女儿嫁给了鲁克，而他的女儿，就是与鲁克朝夕相处的凯伦。";
      this.cgImage = ErrorLogger.loadImage("/cg1.png");
    }
    this.dialog = new TextDialog(text, screenWidth - 20, 45, fontHeight, 1, font);
    this.screenState = 21;
  }

  /**
   * Draws the story image with its scrolling text and a right-aligned label in the bottom corner
   * that tells how to continue.
   */
  void drawStory(Graphics graphics) {
    ScreenState.fillScreen(graphics, 0);
    graphics.drawImage(this.cgImage, 0, 8, 0);
    if (this.dialog != null) {
      this.dialog.draw(graphics, 10, 195 - (fontHeight + 5), 16777215, 188, (byte)1);
    }
    String label = null;
    if (this.introChapter == 0)
      label = "进入";
    else if (this.introChapter == 1)
      label = "进入游戏";
    graphics.setColor(-1);
    graphics.setClip(160, 235 - fontHeight, 160, fontHeight);
    graphics.drawString(label, 315, 235, Graphics.RIGHT | Graphics.BOTTOM);
  }

  /**
   * Zeroes progress for a new game and saves at once, so the previous record is gone even if the
   * player backs out of character choice.
   */
  void resetNewGame() {
    this.totalScore = 0;
    this.boatLevel = 0;
    this.stageLevel = 0;
    this.currentStage = 0;
    this.score = 0;
    this.playerSelect = 0;
    this.diverType = 0;
    this.diverSaved = 0;
    saveRecord();
  }

  /**
   * Sets the stage and enters the stepped loader with a random fish from 0 to 9 as the progress
   * icon.
   */
  void startStage(int stage) {
    this.currentStage = stage;
    int fishIndex = ErrorLogger.randomInt(0, 9);
    this.loadingFishImage = ErrorLogger.loadImage("/fish" + fishIndex + ".png");
    this.screenState = 22;
  }

  /**
   * Draws a 200 px bar centred on x 160, filled to loadProgress pixels, with the icon fish riding
   * at the fill's end.
   */
  void drawLoading(Graphics graphics) {
    ScreenState.fillScreen(graphics, 0);
    graphics.setColor(16776960);
    int halfWidth = 100;
    graphics.setClip(160 - halfWidth, 130, (halfWidth << 1) + 2, 15);
    graphics.drawRect(160 - halfWidth, 130, halfWidth << 1, 6);
    graphics.setColor(16711680);
    graphics.setClip(160 - halfWidth + 1, 131, (halfWidth << 1) - 1, 5);
    graphics.fillRect(160 - halfWidth - 1, 131, this.loadProgress, 5);
    ErrorLogger.drawFrame(graphics, this.loadingFishImage, (ErrorLogger.frameCounter >> 2) % 5, this.loadingFishImage.getWidth() / 5, this.loadingFishImage.getHeight(), 0, 160 - halfWidth + this.loadProgress, 130 - this.loadingFishImage.getHeight() / 3);
  }

  /**
   * Loads a stage over several ticks. Each call does one step and returns the next: -1, 0, 10, 20,
   * 40, 60, 80, 100, 120, 150, 180, 199. The last step starts the stage music, enters state 12 and
   * returns 0; an exception prints and returns 0, which starts the sequence again.
   */
  public int loadStep(int step) {
    try {
      if (step == -1)
        return 0;
      if (step == 0) {
        this.coverImage = null;
        this.menuBackground = null;
        this.menuImage = null;
        this.cgImage = null;
        this.itemBackgroundLocked = null;
        this.maleImage = null;
        this.femaleImage = null;
        this.mapBgImage = null;
        if (this.mapPointerImage == null)
          this.mapPointerImage = ErrorLogger.loadImage("/mapPointer.png");
        if (this.mapImages != null) {
          for (int i = 0; i < 10; i++) {
            this.mapImages[i] = null;
          }
          this.mapImages = null;
        }
        // Leftovers from an earlier stage are cleared before anything new loads.
        this.fishes.removeAllElements();
        this.effects.removeAllElements();
        this.bubbles.removeAllElements();
        this.eatEffects.removeAllElements();
        this.bomb = null;
        System.gc();
        return 10;
      }
      if (step == 10) {
        this.gameBgImage = ErrorLogger.loadImage("/bg" + bgIndex[this.currentStage] + ".png");
        this.waterBackImage = ErrorLogger.loadImage("/waterBack" + bgIndex[this.currentStage] + ".png");
        this.waterFrontImage = ErrorLogger.loadImage("/waterFront" + bgIndex[this.currentStage] + ".png");
        return 20;
      }
      if (step == 20) {
        if (this.currentStage == 10) {
          this.tipImages = new Image[7];
          for (int i = 0; i < 7; i++) {
            this.tipImages[i] = ErrorLogger.loadImage("/tip" + (i + 1) + ".png");
          }
        }
        this.boat = new Boat(this.playerType);
        return 40;
      }
      if (step == 40) {
        // The scripted stage plays with boat level 2 and 400 coins; stage 0 always starts at boat
        // level 0.
        if (this.currentStage == 10) {
          this.boatLevel = 2;
          this.sharkInView = false;
          this.coins = 400;
          return 60;
        }
        if (this.currentStage == 0)
          this.boatLevel = 0;
        return 60;
      }
      if (step == 60) {
        // Survival starts from the best boat and diver ever owned and its own coin and magnet
        // stock, with at least 2 magnets on the first round.
        if (this.currentStage == 11) {
          this.boatLevel = this.maxBoatLevel;
          this.boat.loadLevel(this.boatLevel);
          this.boat.applyLevel(this.boatLevel);
          this.boat.setPosition(160 - (this.boat.width >> 1), 120);
          if (this.stageCount == 1) {
            this.coins = this.coinsSavedSurvival;
            if (this.magnetSavedSurvival < 2)
              this.magnetCount = 2;
            else
              this.magnetCount = this.magnetSavedSurvival;
          } else {
            this.coins = this.coinsSavedSurvival;
            this.magnetCount = this.magnetSavedSurvival;
          }
          this.diverType = this.maxDiver;
          if (this.diverType >= 0)
            this.diver = new Diver(this.diverType);
          return 80;
        }
        this.boat.loadLevel(this.boatLevel);
        this.boat.applyLevel(this.boatLevel);
        this.boat.setPosition(160 - (this.boat.width >> 1), 120);
        this.diverType = this.diverSaved;
        if (this.diverType >= 0)
          this.diver = new Diver(this.diverType);
        return 80;
      }
      if (step == 80) {
        if (this.currentStage == 10)
          this.boat.capacity = 20;
        // Fish images are rebuilt from the stage's type list, so types not used by the stage stay
        // unloaded.
        for (int i = 0; i < 11; i++) {
          this.fishImages[i] = null;
        }
        for (int i = 0; i < stageFishTypes[this.currentStage].length; i++) {
          byte type = stageFishTypes[this.currentStage][i];
          if (this.fishImages[type] == null)
            this.fishImages[type] = ErrorLogger.loadImage("/fish" + type + ".png");
        }
        this.sharkImage = ErrorLogger.loadImage("/shark.png");
        this.sharkSpawnTimer = 0;
        return 100;
      }
      if (step == 100) {
        loadGameAssets();
        this.magnetImage = ErrorLogger.loadImage("/magnet.png");
        this.magnetTipImage = ErrorLogger.loadImage("/magnetTip.png");
        return 120;
      }
      if (step == 120) {
        for (int i = 0; i < 2; i++) {
          if (this.obstacleImages[i] != null)
            scheduleObstacle(i);
        }
        return 150;
      }
      if (step == 150) {
        this.cameraX = 0;
        this.cameraY = 20;
        // Stage seconds become ticks: 120 s at 50 ms per frame gives 2400.
        this.remainingTime = this.totalTime = stageTimes[this.currentStage] * 1000 / frameDelay;
        this.goalScore = goalScores[this.currentStage];
        this.score = 0;
        this.spawnTimer = 0;
        this.bombTimer = 0;
        this.fishesRecalled = false;
        this.magnetActive = false;
        this.bonusCount = 0;
        this.bonusScore = 0;
        // The stage's drops are spread over the first quarter's worth of intervals: 2400 ticks and
        // six drops give 2400/(6*4) = 100 ticks apart.
        this.bombInterval = this.totalTime / (bombTypes[this.currentStage].length * 4);
        this.bombIndex = 0;
        if (this.currentStage == 11) {
          this.goalScore += (this.stageCount - 1) * 50;
          this.stageImage = ErrorLogger.loadImage("/stage.png");
        }
        this.beginImage = ErrorLogger.loadImage("/begin.png");
        return 180;
      }
      if (step == 180) {
        stopMusic();
        return 199;
      }
      // Any step value not listed here is returned unchanged and is retried next tick.
      if (step != 199)
        return step;
      Thread.sleep(100L);
      playMusic("/m1.mid");
      this.screenState = 12;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return 0;
  }

  /**
   * Starts the stepped unload in state 31 that leads to the boat shop (target 1) or the main menu
   * (target 2).
   */
  void startTransition(int target) {
    int fishIndex = ErrorLogger.randomInt(0, 9);
    this.loadingFishImage = ErrorLogger.loadImage("/fish" + fishIndex + ".png");
    this.transitionTarget = target;
    this.screenState = 31;
  }

  /**
   * Unloads over several ticks, advancing 20 per call: music stops at 20, game images are released
   * at 40, a collection is requested at 100 and the target screen loads at 140, after which it
   * returns 0.
   */
  private int unloadStep(int step) {
    if (step == -1)
      return 0;
    if (step == 20) {
      stopMusic();
    } else if (step == 40) {
      releaseGameAssets();
    } else if (step == 100) {
      System.gc();
    } else if (step == 140) {
      if (this.transitionTarget == 1) {
        loadShopScreen();
      } else if (this.transitionTarget == 2) {
        loadMenuAssets();
        playMusic("/m0.mid");
      }
      try {
        Thread.sleep(1L);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      return 0;
    }
    return step + 20;
  }

  /**
   * Adds the stage score, 50 per bonus and the bonus points to totalScore.
   */
  void accumulateScore() {
    this.totalScore += this.score;
    this.totalScore += this.bonusCount * 50;
    this.totalScore += this.bonusScore;
  }

  /**
   * The ending unlocks survival only when it is still locked.
   */
  void showEnding() {
    if (this.survivalUnlocked)
      this.showSurvivalNotice = false;
    else
      this.showSurvivalNotice = true;
    this.screenState = 27;
  }

  /**
   * Prepares the offer text and item for a purchase type, remembers the current screen and enters
   * state 26, where the next update runs confirmPurchase.
   */
  void startPurchase(byte type) {
    this.purchaseType = type;
    this.purchaseTimer = 0;
    switch (this.purchaseType) {
    case 0:
      this.purchaseText = "【激活全部游戏关卡 】\n【开启美女入口】\n【附赠初级潜水员】\n感受疯狂钓鱼的极限乐趣！只需支付2元。购买成功后，重新开始游戏无需再付费。";
      this.itemCode = "01";
      this.price = 20;
      break;
    case 1:
      this.purchaseText = "获得99个魔幻磁铁，瞬间收获屏幕内所有鱼，鲨鱼也不放过！只需支付2元。";
      this.itemCode = "02";
      this.price = 20;
      break;
    case 2:
      this.purchaseText = "直接升至最高级潜水员，并开启潜水员控制功能！只需支付2元。购买成功后，重新开始游戏无需再付费。";
      this.itemCode = "03";
      this.price = 20;
      break;
    case 3:
      this.purchaseText = "获得1500金币，买游艇，雇佣潜水员，尽情享受乐趣！只需支付2元。";
      this.itemCode = "04";
      this.price = 20;
      break;
    case 4:
      this.purchaseText = "您的金币不足，获得1500金币，买游艇，尽情享受乐趣！只需支付2元。";
      this.itemCode = "04";
      this.price = 20;
      break;
    case 5:
      this.purchaseText = "您的金币不足，获得1500金币，买游艇，雇佣潜水员，尽情享受乐趣！只需支付2元。";
      this.itemCode = "04";
      this.price = 20;
      break;
    case 6:
      this.purchaseText = "您没有完成本关目标，购买游戏时间，计时清零，积分保留，继续挑战，尽情享受乐趣！只需支付2元。";
      this.itemCode = "05";
      this.price = 20;
      break;
    default:
      break;
    }
    this.sendDialog = new TextDialog(this.purchaseText, screenWidth - 10, screenHeight - fontHeight - 15, fontHeight, 1, font);
    this.purchaseStarted = false;
    this.purchaseReturnState = this.screenState;
    this.screenState = 26;
  }

  /**
   * Runs the payment request once. On success it returns to the earlier screen, applies the item
   * and shows an alert. On failure it returns there too, and a declined extra-time offer goes
   * straight to the stage result. Music restarts afterwards.
   */
  public void confirmPurchase() {
    if (!this.purchaseStarted) {
      this.purchaseStarted = true;
      if (Billing.requestPayment(DoMidlet.instance, this, this.purchaseText, this.gameId, this.channelId, this.itemCode, "01", this.price)) {
        this.screenState = this.purchaseReturnState;
        applyPurchase();
        showAlert("购买成功！");
      } else {
        this.screenState = this.purchaseReturnState;
        if (this.purchaseType == 6)
          showStageResult();
      }
      resumeMusic();
    }
  }

  /**
   * Grants a paid item: type 0 unlocks the game with diver 0 and opens character choice, 1 adds 99
   * magnets, 2 gives the top diver with control, 3 to 5 add 1500 coins and 6 refills the clock and
   * returns to play. Progress is saved afterwards.
   */
  void applyPurchase() {
    switch (this.purchaseType) {
    case 0:
      this.freshGame = false;
      this.hasPurchased = true;
      this.diverType = 0;
      this.diverSaved = 0;
      loadBoatSelectAssets();
      break;
    case 1:
      this.magnetCount += 99;
      Billing.setItemState(this.itemCode, 0);
      break;
    case 2:
      this.hasDiver = true;
      this.diverType = 2;
      this.diver = new Diver(this.diverType);
      this.diverSaved = this.diverType;
      break;
    case 3:
    case 4:
    case 5:
      this.coins += 1500;
      Billing.setItemState(this.itemCode, 0);
      break;
    case 6:
      this.remainingTime = this.totalTime;
      this.screenState = 5;
      Billing.setItemState(this.itemCode, 0);
      break;
    default:
      break;
    }
    saveRecord();
  }

  /**
   * Draws the offer text with send and cancel labels. The text also advances here.
   */
  void drawPurchase(Graphics graphics) {
    ScreenState.fillScreen(graphics, 0);
    this.sendDialog.draw(graphics, 5, 5, 16777215, -1, (byte)1);
    this.sendDialog.update();
    ScreenState.resetClip(graphics);
    ErrorLogger.drawString(graphics, "发送", 10, screenHeight - fontHeight - 5, 16776960, 0);
    String cancel = "取消";
    ErrorLogger.drawString(graphics, cancel, screenWidth - font.stringWidth(cancel) - 10, screenHeight - fontHeight - 5, 16776960, 0);
  }

  /**
   * Swaps assets over several ticks, advancing 20 per call. Step 40 drops either the game art or
   * the shop art depending on reloadMode, step 100 reloads the stage when returning to play, step
   * 120 repeats until the background exists, and step 140 opens the shop or play and re-enables
   * keys.
   */
  int reloadStep(int step) {
    if (step == -1)
      return 0;
    if (step != 20) {
      if (step == 40) {
        if (this.reloadMode == 0) {
          sprayAnimation = null;
          starsImage0 = null;
          starsImage1 = null;
          bubbleImage = null;
          this.sysMenuImage = null;
          this.goldBarImage = null;
          this.scoreImage = null;
          this.goalImage = null;
          this.clockImage = null;
          this.bankSideImage = null;
          this.bucketImage = null;
          this.handupImage = null;
          this.fishHandupImage = null;
          if (propsImages != null) {
            for (int i = 0; i < 7; i++) {
              propsImages[i] = null;
            }
            propsImages = null;
          }
          propsFadeImage = null;
          fullFlagImage = null;
          if (fullHintImages != null) {
            for (int i = 0; i < fullHintImages.length; i++) {
              fullHintImages[i] = null;
            }
            fullHintImages = null;
          }
          this.obstacleImages[0] = null;
          this.obstacleImages[1] = null;
          careImage = null;
          this.spareImage = null;
          fish91Image = null;
          fish92Image = null;
          this.gameBgImage = null;
          this.waterBackImage = null;
          this.waterFrontImage = null;
          for (int i = 0; i < 11; i++) {
            this.fishImages[i] = null;
          }
          this.fishImages = new Image[11];
          this.sharkImage = null;
          this.resourcesLoaded = false;
        } else {
          this.shopImage = null;
          this.goldGetImage = null;
          this.boughtImage = null;
          this.toolImages = null;
          this.boatInfoImage = null;
        }
        System.gc();
      } else if (step == 100) {
        if (this.reloadMode != 0) {
          this.gameBgImage = ErrorLogger.loadImage("/bg" + bgIndex[this.currentStage] + ".png");
          this.waterBackImage = ErrorLogger.loadImage("/waterBack" + bgIndex[this.currentStage] + ".png");
          this.waterFrontImage = ErrorLogger.loadImage("/waterFront" + bgIndex[this.currentStage] + ".png");
          if (this.currentStage == 10) {
            this.tipImages = new Image[3];
            this.tipImages[0] = ErrorLogger.loadImage("/tip1.png");
            this.tipImages[1] = ErrorLogger.loadImage("/tip2.png");
            this.tipImages[2] = ErrorLogger.loadImage("/tip7.png");
          }
          for (int i = 0; i < stageFishTypes[this.currentStage].length; i++) {
            byte type = stageFishTypes[this.currentStage][i];
            if (this.fishImages[type] == null)
              this.fishImages[type] = ErrorLogger.loadImage("/fish" + type + ".png");
          }
          this.sharkImage = ErrorLogger.loadImage("/shark.png");
          loadGameAssets();
        }
      } else if (step == 120) {
        if (this.gameBgImage == null) {
          this.gameBgImage = ErrorLogger.loadImage("/bg" + bgIndex[this.currentStage] + ".png");
          return 120;
        }
      } else if (step == 140) {
        if (this.reloadMode == 0)
          loadDiverShop();
        else
          this.screenState = 5;
        this.ignoreKeys = false;
        return 0;
      }
    }
    try {
      Thread.sleep(1L);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    return step + 20;
  }
}
