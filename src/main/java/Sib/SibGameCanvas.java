/*
 * Runs a vertically scrolling shooter on a 160 by 160 screen, with nearly all state held in static
 * fields shared with GameScreen, whose paintFrame draws every frame. The constructor starts a
 * thread whose run loop loads images, repaints, paces frames to targetFps and performs the level
 * loads that loadRequested asks for. Each handleInput call is one game step: it scrolls in eighths
 * of a pixel, fires the next row of eventTable once its column and position are reached, then
 * updates the ship, wingmen, shots, spawners, pool-0 enemies, effects, enemy bullets and items in
 * that order. Actors are recycled from fixed pools chosen by type % 100: allocObject hands them
 * out, addToDepthPool lists them by draw kind, and removeObject returns them with their children.
 * Key callbacks collect bits in keyMask, and updateKeys turns them into held, pressed and released
 * masks.
 */
package Sib;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class SibGameCanvas extends FullCanvas implements Runnable {
    /**
     * playSound does anything only when soundOn is set and soundDisabled is clear; either one
     * alone silences every sound.
     */
    static boolean soundOn = false;
    static boolean debugOverlay = false;
    /**
     * When set, the ship's mode 4 skips the lives decrement, so a destroyed ship always respawns;
     * key 7 on the key-command menu toggles it.
     */
    static boolean noDeath = false;
    /**
     * While set, handleInput reads held keys as commands once menuKeyPending is armed, and a bomb
     * press that includes '*' is ignored so '*' can arm the menu.
     */
    static boolean menuOpen = false;
    /**
     * With this set, holding '*' switches the ship to mode 2, which flies it off the top of the
     * screen and queues the next stage.
     */
    static boolean skipEnabled = false;
    /**
     * Armed by holding '*' while menuOpen; on the next step handleInput runs the command of the
     * first matching held key, or stays armed if none matches.
     */
    static boolean menuKeyPending = false;
    /**
     * Set together with gameState 3 by the error paths: a full pool, a full draw list, removing a
     * child whose parent is live, too many children, and failed loads.
     */
    static String errorMessage = "";
    static String debugText = "";
    static long frameStartTime;
    /**
     * Added to every y coordinate in drawImageFrame, but only while gameState is 5.
     */
    static int cameraY;
    static int hudOffset;
    static int scrollStep;
    /**
     * Bits that keyToFlag returns and keyMask collects. keyFire and keySpace share bit 1048576, so
     * the select key and the space key act as one input.
     */
    static final int keyUp = 1;
    static final int keyDown = 2;
    static final int keyLeft = 4;
    static final int keyRight = 8;
    static final int keySoftLeft = 16;
    static final int keySoftRight = 32;
    static final int keyBit64 = 64;
    static final int keyBit128 = 128;
    static final int key1 = 256;
    static final int key2 = 512;
    static final int key3 = 1024;
    static final int key4 = 2048;
    static final int key5 = 4096;
    static final int key6 = 8192;
    static final int key7 = 16384;
    static final int key8 = 32768;
    static final int key9 = 65536;
    static final int key0 = 131072;
    static final int keyStar = 262144;
    static final int keyHash = 524288;
    static final int keyFire = 1048576;
    static final int keySpace = 1048576;
    static final byte typeNine = 9;
    static final byte typeEight = 8;
    static final byte typeSeven = 7;
    static final byte typeSix = 6;
    static final byte typeFive = 5;
    static final byte typeThree = 3;
    static final byte typeTwo = 2;
    static final byte typeOne = 1;
    static final byte typeZero = 0;
    static final byte kindSeven = 7;
    static final byte kindSix = 6;
    static final byte kindFive = 5;
    static final byte kindFour = 4;
    static final byte kindThree = 3;
    static final byte kindTwo = 2;
    static final byte kindOne = 1;
    static final byte kindZero = 0;
    static final byte barWidth = 20;
    static final byte maxLevelTime = 50;
    static final byte defaultFps = 15;
    static final byte shotCooldown = 20;
    static final byte startLives = 2;
    static byte[] levelData;
    static boolean[] loadedFlags;
    static int loadCount;
    /**
     * Indexed by image id, one entry per name in GameData.imageFileNames; loadImages fills every
     * entry but the last, and an entry stays null if its file fails to load.
     */
    static Image[] sprites = new Image[GameData.imageFileNames.length];
    static byte[] tileMap;
    static byte[] tileFlags;
    static int spawnCount;
    static int bonusCount;
    static final int modeTitle = 0;
    static final int modePlay = 1;
    static final int modeOver = 2;
    private static Command exitCommand = new Command("Exit", Command.EXIT, 20);
    static boolean painting = false;
    /**
     * Masks for the game step: updateKeys copies keyMask into keysHeld and derives the newly
     * pressed and released bits by comparing with the previous keysHeld, which it keeps in
     * keysPrevHeld.
     */
    static long keysHeld = 0L;
    static long keysPressed = 0L;
    static long keysPrevHeld = 0L;
    static long keysLastFrame = 0L;
    static long keysReleased = 0L;
    /**
     * Written by the key callbacks as keys go down and up; the game step reads it only through
     * updateKeys.
     */
    private static int keyMask = 0;
    /**
     * Values used in this class: 2 ends run's loop and destroys the app, 3 is the error state that
     * comes with errorMessage, 5 is the loading state chosen together with nextState, 7 starts
     * when lives drop below zero, and initStage leaves 9 unchanged.
     */
    static int gameState = 0;
    static boolean vibrateOff = false;
    static boolean soundDisabled = false;
    static boolean saving = false;
    static final int phaseFinal = 3;
    static final int phaseMiddle = 2;
    static final int phaseStart = 1;
    static final int phaseIdle = 0;
    /**
     * soundSizes gives, index for index, the exact number of bytes read from each of these files;
     * a file shorter than its entry makes readFully throw, and run turns that into a load error.
     */
    static final String[] soundFiles = {"/bonus.wav", "/CHARGEBEAM_shot.wav", "/Charging_Beam.wav", "/Explosion.wav"};
    static final int soundCount = soundFiles.length;
    static final int[] soundSizes = {2364, 2364, 5948, 1596};
    static final int[] stepOrder = {1, 4, 3, 2, 0, 0};
    static Sound[] sounds = null;
    static byte[][] soundData;
    static boolean[] soundLoaded;
    /**
     * Frames per second used by run's pacing; the 0 key command raises it by 5 and wraps from
     * above 60 back to 15.
     */
    static int targetFps = 15;
    static final int maxRecords = 8;
    static final String scoreStorePrefix = "SibScores_";
    /**
     * Four parallel arrays of eight default entries, matched by index; maxRecords is also eight.
     */
    static final int[] highScoreValues = {4500, 4000, 3500, 3000, 2500, 2000, 1500, 1000};
    static final int[] highScoreStages = {9, 8, 7, 5, 5, 4, 4, 3};
    static final int[] highScoreRanks = {0, 2, 1, 2, 2, 0, 1, 0};
    static final String[] highScoreInitials = {"UAA", "TAA", "TAA", "TAA", "TAZ", "UAA", "TAZ", "UAA"};
    /**
     * Eight slots each, matched by index in the same way as the default arrays above.
     */
    static final int[] rankScores = new int[8];
    static final int[] rankLevels = new int[8];
    static final int[] rankStages = new int[8];
    static final String[] rankNames = new String[8];
    /**
     * Set to true whenever lives or bombCount change, a bomb is used or the right soft key is
     * pressed; nothing in this class clears it.
     */
    static boolean firstFrame = true;
    static final short arenaW = 160;
    static final short arenaH = 160;
    static final short arenaSize = 160;
    static final short clipLimit = 176;
    static final short clipLimitMax = 208;
    /**
     * scrollAccum is the position inside the current 160-pixel column in eighths of a pixel,
     * scrollPrev its whole-pixel value before this step, and scrollDelta the whole pixels scrolled
     * this step, which most actors add to their y.
     */
    static int scrollAccum;
    static int scrollDelta;
    static int scrollPrev;
    /**
     * Row of eventTable that handleInput waits to fire next; it only moves forward, by at most one
     * row per step.
     */
    static short eventIndex;
    /**
     * Copied into the spawnEvent of each actor a spawner creates, so the actor records which event
     * produced it.
     */
    static short spawnOwner;
    static short startLane;
    /**
     * Number of 160-pixel columns scrolled since the level started; compared with column 0 of each
     * event row.
     */
    static short stageColumn;
    static short prevStageColumn;
    /**
     * Level block that loadLevel reads; it also indexes stageRowOf and is added to enemy bullet
     * speed in spawnProjectile.
     */
    static short stageIndex;
    /**
     * -1 until loadLevel finishes, then equal to the stageIndex that was loaded.
     */
    static short currentStage = -1;
    /**
     * Scroll rate in eighths of a pixel per step, set or changed by events 100 and 101.
     */
    static short scrollSpeed;
    /**
     * Background image that loadLevel paints once per level, from tiles or from sprite 1.
     */
    static Image frameBuffer = Image.createImage(160, 160);
    /**
     * True for stageIndex 8 and below, where the background comes from a tile grid.
     */
    static boolean usesLevelGrid;
    /**
     * Indexed [signOf(y)][signOf(x)] to turn a velocity into a dirOffsets index: x > 0 and y < 0
     * select row 2, column 0, which holds 1, the up-right step. A zero velocity gives 4.
     */
    static final byte[][] directionTable = {{3, 4, 5}, {2, 4, 6}, {1, 0, 7}};
    /**
     * Eight unit steps clockwise from straight up; screen y grows downward, so -1 is up.
     */
    static final short[][] dirOffsets = {{0, -1}, {1, -1}, {1, 0}, {1, 1}, {0, 1}, {-1, 1}, {-1, 0}, {-1, -1}};
    /**
     * Thirty-two points on a circle of radius 16, clockwise from straight up: index 8 is right, 16
     * is down and 24 is left. Used as bullet directions.
     */
    static final short[][] circleOffsets = {{0, -16}, {3, -15}, {6, -14}, {8, -13}, {11, -11}, {13, -8}, {14, -6},
            {15, -3}, {16, 0}, {15, 3}, {14, 6}, {13, 8}, {11, 11}, {8, 13}, {6, 14}, {3, 15}, {0, 16}, {-3, 15},
            {-6, 14}, {-8, 13}, {-11, 11}, {-13, 8}, {-14, 6}, {-15, 3}, {-16, 0}, {-15, -3}, {-14, -6}, {-13, -8},
            {-11, -11}, {-8, -13}, {-6, -14}, {-3, -15}};
    static final int[] cosTable = {20, 19, 19, 17, 16, 14, 11, 9, 6, 3, 0, -3, -6, -9, -11, -14, -16, -17, -19, -19,
            -19, -19, -19, -17, -16, -14, -11, -9, -6, -3, 0, 3, 6, 9, 11, 14, 16, 17, 19, 19};
    static final int[][] tileCoords = {{1, 1}, {1, 2}, {2, 1}, {2, 2}, {3, 0}, {4, 1}, {4, 2}, {5, 1}, {5, 2}, {6, 1},
            {6, 2}};
    /**
     * stageImageIds gives the tile-sheet sprite of each group, stageGroup the group of each stage
     * code, stageRowOf the grid of each stageIndex, and stageRowStart the first stage code counted
     * in each group when loadLevel chooses which screen of a grid to draw.
     */
    static final int[] stageImageIds = {50, 52, 51, 53, 53, 1};
    static final int[] stageGroup = {0, 0, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 3, 4, 4, 4, 5, 5};
    static final int[] stageRowOf = {0, 0, 1, 1, 2, 2, 2, 3, 4, 5, 5};
    static final int[] stageRowStart = {0, 2, 5, 12, 13, 19};
    /**
     * Per-grid caches, sized by GameData.gridCount. loadLevel fills each grid from /grid.dat the
     * first time it is needed and keeps it afterwards.
     */
    static final boolean[] loadedTiles = new boolean[GameData.gridCount];
    static final int slotBullet = 6;
    static final int slotFoe = 5;
    static final int slotBoss = 11;
    static int stageImage;
    static int[] tileCountX = new int[GameData.gridCount];
    /**
     * levelTiles[g] holds grid g as [row][col] tile ids; it is null until loadLevel reads it and
     * is kept for later levels.
     */
    static short[][][] levelTiles = new short[GameData.gridCount][][];
    static int[] tileCols = new int[GameData.gridCount];
    static int[] tileRows = new int[GameData.gridCount];
    static int viewCols;
    static int viewRows;
    static short[][] activeTiles;
    static int tileW;
    static int tileH;
    static int tilesPerRow;
    /**
     * For scenery actors (family 600) spec column 4 picks the sprite, width and height from these
     * three tables; an index past their end gets a fixed large piece instead.
     */
    static byte[] sceneAnimIds = {23, 21};
    static byte[] sceneWidths = {32, 32};
    static byte[] sceneHeights = {32, 32};
    static String levelFilePath = "/level_editor.dat";
    static short levelVersion;
    /**
     * Room for up to 50 codes; loadLevel stores as many codes as the level file lists, so each
     * level block must stay within that.
     */
    static short stageCodeCapacity = 50;
    static short stageCodeCount;
    static short[] stageCodes = new short[stageCodeCapacity];
    /**
     * Rows of eventTable filled for the current level; it must stay within maxEvents (200).
     */
    static short eventCount;
    static final byte opcode0 = 0;
    static final byte opcode1 = 1;
    static final byte opcode2 = 2;
    static final byte opcode3 = 3;
    static final byte opcodeFourAlt = 4;
    static final byte opcodeFour = 4;
    static final byte opcode5 = 5;
    static final byte opcode6 = 6;
    static final byte opcode7 = 7;
    static final byte opcode8 = 8;
    static final byte opcode9 = 9;
    static final byte opcode10 = 10;
    static final byte opcode11 = 11;
    static final byte opcode12 = 12;
    static final byte opcode13 = 13;
    static final byte opcode14 = 14;
    static final byte opcode15 = 15;
    static final byte opcode16 = 16;
    static final short maxEvents = 200;
    /**
     * One row per level event: column 0 is the scroll column and 1 the pixel position where it
     * fires, 2 the event type, 3 how many actors a spawner makes, 4 a subtype, 5 hit points, 6 and
     * 7 the position, 8 and 9 the velocity, 10 the spawn interval, and 11 to 15 type-specific
     * values.
     */
    static short[][] eventTable = new short[maxEvents][16];
    /**
     * A procType encodes three things: type % 100 picks the object pool, type % 10000 the family
     * whose update runs, and type / 10000 the variant within it. For example 30200 is pool 0,
     * family 200, variant 3.
     */
    static final int procNone = 0;
    static final int procShotBase = 100;
    static final int procShot1 = 10100;
    static final int procShot2 = 20100;
    static final int procShot3 = 30100;
    static final int procShot4 = 40100;
    static final int procShot5 = 50100;
    static final int procShot6 = 60100;
    static final int procBossBase = 200;
    static final int procBoss1 = 10200;
    static final int procBoss2 = 20200;
    static final int procBoss3 = 30200;
    static final int procBoss4 = 40200;
    static final int procBoss5 = 50200;
    static final int procEnemyBase = 300;
    static final int procEnemy1 = 10300;
    static final int procEnemy2 = 20300;
    static final int procEnemy3 = 30300;
    static final int procEnemy4 = 40300;
    static final int procEnemy5 = 50300;
    static final int procPickupBase = 400;
    static final int procRoundBase = 500;
    static final int procCoin = 600;
    static final int procDebris = 700;
    static final int procRocket = 800;
    static final int procSpark = 900;
    static final int procGunBase = 1;
    static final int procGunA = 101;
    static final int procGunB = 201;
    static final int procGunC = 301;
    static final int procGunD = 401;
    static final int procGunE = 501;
    static final int procGunAlt = 101;
    static final int slotCount = 5;
    static final int slotTwo = 2;
    static final int slotThree = 3;
    static final int slotFour = 4;
    static final int slotFive = 5;
    static final int slotSix = 6;
    /**
     * Type 106 is the explosion effect; it is the one type whose pool running out is not treated
     * as an error.
     */
    static final int procGunSpawn = 106;
    static final int slotSeven = 7;
    static final byte dirZero = 0;
    static final byte dirOne = 1;
    static final byte dirTwo = 2;
    static final byte dirThree = 3;
    static final byte dirFour = 4;
    static final byte dirFive = 5;
    static final byte dirSix = 6;
    static final byte dirSeven = 7;
    static final byte dirEight = 8;
    static final byte dirNine = 9;
    /**
     * Slots per pool, indexed by type % 100: 0 enemies and scenery, 1 items, 2 wingmen, 3 the
     * ship, 4 enemy bullets, 5 ship shots, 6 explosion effects, 7 spawners.
     */
    static final byte[] poolSizes = {50, 30, 2, 1, 50, 50, 20, 30};
    /**
     * poolCounts holds the live actors of each pool; the update loops stop scanning once they have
     * found that many, since live and idle slots are mixed.
     */
    static Actor[][] objectPools;
    static short[] poolCounts;
    /**
     * Live actors in each draw list of depthPools.
     */
    static byte[] poolActive;
    static final int stageMidX = 80;
    /**
     * Nine draw lists of 80 slots, indexed by an actor's kind, with the actor's slot kept in its
     * depthSlot. Spawners keep kind -1 and are never listed.
     */
    static Actor[][] depthPools;
    /**
     * Each allocObject call stamps the next number into the actor's objectId.
     */
    static int nextObjectId = 0;
    /**
     * Set to objectPools[3][0] by the first loadLevel and not reassigned in this class.
     */
    static Actor player;
    /**
     * The ship's steering value from the previous step and how many steps in a row it has kept the
     * same sign; together they drive the banking frame.
     */
    static short lastPlayerSpeed;
    static short sameDirTicks;
    static final int groundY = 144;
    /**
     * Milliseconds between the last two iterations of run's loop; destroyed fixed turrets and
     * family 500 units are removed at once only when it exceeds 500.
     */
    static long frameDeltaMs = 0L;
    static final int bossPhases = 4;
    static final int dropChance = 4;
    static final int shotCooldownFrames = 10;
    static final int difficultyBase = 1;
    static final int powerUpMax = 5;
    static final int livesStart = 3;
    static final int levelStartIndex = 1;
    static final int maxLevel = 2;
    /**
     * Ship shot origins as [difficulty][weaponLevel][shot] = {dx, dy} from the ship centre: weapon
     * levels give 2, 2 or 3 shots at difficulty 0, 2, 3 or 4 at difficulty 1, and 2, 4 or 5 at
     * difficulty 2.
     */
    static final int[][][][] muzzleOffsets = {{{{-2, -13}, {2, -13}}, {{-8, -6}, {8, -6}}, {{-9, -8}, {0, -21}, {9, -8}}},
            {{{-2, -16}, {2, -16}}, {{-5, -16}, {0, -16}, {5, -16}}, {{-9, -9}, {-4, -16}, {4, -16}, {9, -9}}},
            {{{-2, -16}, {2, -16}}, {{-9, -9}, {-4, -16}, {4, -16}, {9, -9}},
            {{-9, -9}, {-4, -16}, {0, -16}, {4, -16}, {9, -9}}}};
    static final byte jumpSpeed = 30;
    static final byte gravity = 15;
    static final byte spreadCount = 3;
    static final byte speedStep = 1;
    static final byte frameStep = 5;
    static final byte xSpeed = 5;
    static final byte fixedScale = 42;
    static final byte baseY = 21;
    /**
     * Enemy bullet speed along the longer axis in 1/42 pixel per step, before stageIndex is added:
     * 70 at stage 0 is about 1.7 pixels.
     */
    static byte speedBase = 70;
    /**
     * Rows of {min x velocity, max x velocity, min y velocity, max y velocity}; the ship uses the
     * row of its difficulty, wingmen the row of their skin, and boss 20200 the y pair in mode 9.
     */
    static final byte[][] moveLimits = {{-25, 25, -13, 20}, {-18, 18, -16, 20}, {-10, 10, -10, 18}};
    static final int bossLevels = 3;
    static final int playerCount = 2;
    static final int maxRank = 18;
    static final int lifeMax = 4;
    static final int shotCap = 8;
    /**
     * fireHeld is true on steps the ship's guns fire; fireFrames is what remains of an 8-step
     * burst after a tap; stepCounter counts steps of holding and then of charging; chargeFrames
     * and chargeLevel hold the charged beam's strength.
     */
    static boolean fireHeld = false;
    static boolean autoFireOption;
    static boolean autoFire;
    static int fireFrames;
    static int stepCounter;
    static int chargeFrames;
    static int chargeLevel;
    /**
     * Seeded from the clock, so each run gives a different sequence.
     */
    static Random rng = new Random(System.currentTimeMillis());
    static final byte animSeq0 = 0;
    static final byte animSeq1 = 1;
    static final byte animSeq2 = 2;
    static final byte animSeq3 = 3;
    static final byte animSeq4 = 4;
    /**
     * Ascending cut-offs on the roll in dropPowerup; event 120 replaces all five.
     */
    static short[] dropThresholds = {70, 75, 80, 85, 90};
    /**
     * 0 to 2; indexes moveLimits, muzzleOffsets and powerupCharges.
     */
    static byte difficulty;
    /**
     * Ship gun level 0 to 2: weapon items raise it and each respawn lowers it by one.
     */
    static byte weaponLevel;
    static int score;
    static int shownScore;
    static int bombCount;
    static int bombTimer;
    static int lives;
    static int medalCount;
    static int enemyTotal;
    static int kills;
    static short aimX;
    static short medalTotal;
    static short recoilX;
    static short recoilY;
    static short shotChain;
    static short fireCooldown;
    /**
     * Hits the ship can take per life, by difficulty: updatePlayer destroys the ship when its hit
     * count exceeds the entry, so the start value 0 means the first hit kills. Set by event 110.
     */
    static short[] powerupCharges = new short[3];
    /**
     * Horizontal push from a bouncer contact; while non-zero it replaces steering and moves one
     * unit towards zero per step.
     */
    static short knockback;
    /**
     * Steps of blinking protection left after placement, and also the hidden delay before a
     * destroyed ship loses its life.
     */
    static short invincibleTimer;
    /**
     * Wingmen alive; bossActive stays true while any are, which stops wingman items spawning more
     * and turns new wingman drops into score items.
     */
    static int pendingCount = 0;
    static boolean bossActive = false;
    static final int modeNormal = 0;
    static final int modeHard = 1;
    static final int[] fontImageIds = {60, 12};
    static final int objPlayer = 0;
    static final int objBullet = 1;
    static final int objEnemy = 2;
    static final int objBoss = 3;
    static final int objPickup = 4;
    static final int objSpark = 5;
    static final int objCoin = 6;
    static final int objRocket = 7;
    static final int objDebris = 8;
    static final int objTrail = 9;
    static final int objEffect = 10;
    static int nextState = 0;
    static int arrowBounce = 0;
    static int blurTimer = 0;
    static int deathTimer;
    static final int[] menuTargets = {1, 2, 10, 4, 3, -1};
    static final int menuCount = menuTargets.length;
    static int menuItem = 0;
    static int blinkTimer = 0;
    static boolean needsRedraw = true;
    static boolean pendingLoad = false;
    static boolean loadRequested = false;
    static int loadProgress = 0;
    static boolean briefingShown;
    static boolean playerAlive;
    static boolean bannerShown;
    static int briefingScroll;
    static int briefingLength;
    static int briefingLine;
    static Image hudBar = Image.createImage(160, 24);
    static int hudState = 0;
    /**
     * Lets run enter its loop only once, even if the thread is started again.
     */
    static boolean started = false;
    static boolean imagesLoaded = false;

    /**
     * Publishes itself as Sib_2.canvas before starting the thread, because loadImages, called from
     * run through initStage, repaints through that reference.
     */
    SibGameCanvas() {
        Sib_2.canvas = this;
        Display.getDisplay(Sib_2.instance).setCurrent(this);
        new Thread(this).start();
    }

    /**
     * Resets everything the title and loading screens need, then asks for loading state 5. When
     * gameState is 9, it keeps the current state. Scores are loaded only the first time, which
     * GameScreen.scoresLoaded records.
     */
    public static int initStage() {
        loadProgress = 0;
        // Loads every image once, as imagesLoaded guards it, repainting after each file so
        // loadProgress can be shown; the progress is zeroed again afterwards.
        loadImages();
        loadProgress = 0;
        // Only the flags are cleared; grids already read into levelTiles stay cached.
        for (int idx = 0; idx < GameData.gridCount; idx++) {
            loadedTiles[idx] = false;
        }
        needsRedraw = true;
        hudOffset = 24;
        scrollStep = 8;
        cameraY = 0;
        if (!GameScreen.scoresLoaded) {
            GameScreen.loadScores();
        }
        GameScreen.scoresLoaded = true;
        currentStage = -1;
        loadProgress = 0;
        // With gameState 9 the current state is left alone; otherwise state 5 starts with
        // nextState 0 and a transition timer of 1.
        if (gameState != 9) {
            loadProgress = 0;
            GameScreen.transitionTimer = 1;
            nextState = 0;
            gameState = 5;
        }
        // The result is 1 on every path.
        return 1;
    }

    /**
     * Reads a little-endian 16-bit value: the low byte is masked and the high byte keeps its sign,
     * so bytes 0x38, 0xFF give -200 and 0x34, 0x12 give 4660.
     */
    short readShort(InputStream stream) throws IOException {
        byte[] bs1 = new byte[2];
        stream.read(bs1);
        return (short) (bs1[0] & 0xff | bs1[1] << 8);
    }

    /**
     * Returns the byte signed, -128 to 127; callers that need 0 to 255 mask it with 0xff.
     */
    short readByte(InputStream stream) throws IOException {
        byte[] bs1 = new byte[1];
        stream.read(bs1);
        return bs1[0];
    }

    /**
     * Builds level stageIndex: resets the actor pools, reads the level's events, paints the
     * background into frameBuffer, loads the sounds on the first call and resets the per-level
     * counters. run calls it when loadRequested is set, and any exception reaches run, which
     * switches to error state 3.
     */
    void loadLevel() throws Exception {
        // Repaints at progress 0 before the blocking reads start.
        needsRedraw = true;
        loadProgress = 0;
        repaint();
        serviceRepaints();
        // First call: builds every pool and draw list. Pool 3 has one slot, so spawnPlayer(3)
        // allocates exactly the actor stored in player.
        if (objectPools == null) {
            objectPools = new Actor[poolSizes.length][];
            for (int pool = 0; pool < poolSizes.length; pool++) {
                objectPools[pool] = new Actor[poolSizes[pool]];
                for (int slot = 0; slot < poolSizes[pool]; slot++) {
                    objectPools[pool][slot] = new Actor();
                }
            }
            poolCounts = new short[poolSizes.length];
            depthPools = new Actor[9][];
            for (int depth = 0; depth < 9; depth++) {
                depthPools[depth] = new Actor[80];
            }
            poolActive = new byte[9];
            player = objectPools[3][0];
            spawnPlayer(3);
        } else {
            // Later calls idle every pool but the ship's by writing idle directly rather than
            // through removeObject; pool 3's count stays 1 and the ship keeps its fields.
            for (int pool = 0; pool < poolSizes.length; pool++) {
                if (pool != 3) {
                    poolCounts[pool] = 0;
                    for (int slot = 0; slot < poolSizes[pool]; slot++) {
                        objectPools[pool][slot].idle = true;
                    }
                }
            }
            // Clears every draw list and lists the ship again; with the lists empty it lands in
            // slot 0 of kind 7.
            for (int depth = 0; depth < 9; depth++) {
                poolActive[depth] = 0;
                for (int slot = 0; slot < depthPools[depth].length; slot++) {
                    depthPools[depth][slot] = null;
                }
            }
            addToDepthPool(player);
        }
        // The file holds a version, then for each level a code count, the codes, an event count
        // and 17-short event records. Blocks before stageIndex are read only to pass over them, so
        // every load reads from the start of the file.
        InputStream levelStream = getClass().getResourceAsStream(levelFilePath);
        levelVersion = readShort(levelStream);
        for (int lvl = 0; lvl <= stageIndex; lvl++) {
            stageCodeCount = readShort(levelStream);
            for (int k = 0; k < stageCodeCount; k++) {
                stageCodes[k] = readShort(levelStream);
            }
            eventCount = readShort(levelStream);
            int offset = 0;
            if (lvl == stageIndex) {
                // Event fields are little-endian with the high byte unmasked, so they read as
                // signed values: bytes 0x38, 0xFF give -200.
                byte[] data = new byte[eventCount * 17 * 2];
                new DataInputStream(levelStream).readFully(data);
                for (int row = 0; row < eventCount; row++) {
                    // each 17-word record starts with a word that is not kept
                    offset += 2;
                    for (int col = 0; col < 16; col++) {
                        eventTable[row][col] = (short) (data[offset] & 0xff | data[offset + 1] << 8);
                        offset += 2;
                    }
                }
            } else {
                levelStream.skip(eventCount * 17 * 2);
            }
        }
        levelStream.close();
        loadProgress = 100;
        repaint();
        serviceRepaints();
        // Stages 9 and above draw sprite 1 mirrored instead of a tile grid.
        if (stageIndex > 8) {
            usesLevelGrid = false;
        } else {
            usesLevelGrid = true;
        }
        // stageRowOf has 11 entries and is read even when no grid is used, so stageIndex must stay
        // at 10 or below.
        int gridIndex = stageRowOf[stageIndex];
        // A grid is read from the file once and then kept in levelTiles.
        if (usesLevelGrid && levelTiles[gridIndex] == null) {
            InputStream gridStream = getClass().getResourceAsStream(GameData.gridDataPath);
            // grid 3 reuses the data offset of grid 4
            if (gridIndex == 3) {
                if (GameData.gridOffsets[4] > 0) {
                    gridStream.skip(GameData.gridOffsets[4]);
                }
            } else if (GameData.gridOffsets[gridIndex] > 0) {
                gridStream.skip(GameData.gridOffsets[gridIndex]);
            }
            // Grid header: one skipped byte, tile width, tile height, a 16-bit count, one skipped
            // byte, then 16-bit column and row counts, all little-endian. tileW and tileH are read
            // signed, so they must be below 128.
            gridStream.skip(1L);
            tileW = readByte(gridStream);
            tileH = readByte(gridStream);
            tileCountX[gridIndex] = readByte(gridStream) & 0xff;
            tileCountX[gridIndex] |= (readByte(gridStream) & 0xff) << 8;
            gridStream.skip(1L);
            tileCols[gridIndex] = readByte(gridStream) & 0xff;
            tileCols[gridIndex] |= (readByte(gridStream) & 0xff) << 8;
            tileRows[gridIndex] = readByte(gridStream) & 0xff;
            tileRows[gridIndex] |= (readByte(gridStream) & 0xff) << 8;
            // The tile sheet is read as 32 tiles per row: tile id t sits at column t % 32, row t /
            // 32.
            tilesPerRow = 32;
            // Both bytes of each tile id are masked, so ids read as 0 to 65535 before the cast to
            // short.
            byte[] data = new byte[tileRows[gridIndex] * tileCols[gridIndex] * 2];
            new DataInputStream(gridStream).readFully(data);
            // Rows first, as the drawing code below indexes the array.
            levelTiles[gridIndex] = new short[tileRows[gridIndex]][tileCols[gridIndex]];
            int offset = 0;
            for (int row = 0; row < tileRows[gridIndex]; row++) {
                for (int col = 0; col < tileCols[gridIndex]; col++) {
                    levelTiles[gridIndex][row][col] = (short) (data[offset] & 0xff | (data[offset + 1] & 0xff) << 8);
                    offset += 2;
                }
            }
            gridStream.close();
        }
        // The group of the level's first stage code picks the sheet, the grid size and the grid
        // array used to build the background.
        if (usesLevelGrid) {
            int groupIndex = stageGroup[stageCodes[0]];
            stageImage = stageImageIds[groupIndex];
            debugText = "" + stageImage;
            viewCols = tileCols[groupIndex];
            viewRows = tileRows[groupIndex];
            activeTiles = levelTiles[groupIndex];
            Graphics graphics = frameBuffer.getGraphics();
            Image image = sprites[stageImage];
            if (image == null) {
                debugText = debugText + " is null";
            }
            // Tile rows per 160-pixel screen: a tile height of 16 gives 10 rows.
            int rowsOnScreen = 160 / tileH;
            for (int y = 0; y < rowsOnScreen; y++) {
                // Picks which screen of the grid to draw, counted up from its bottom: code k in
                // group g is screen k - stageRowStart[g] + 1. Example: 40 rows, 10 per screen and
                // code 3 in a group starting at 2 give srcRow = y + 40 - 20, rows 20 to 29.
                int srcRow = y + viewRows - (stageCodes[0] - stageRowStart[groupIndex] + 1) * rowsOnScreen;
                for (int x = 0; x < viewCols; x++) {
                    // Clipping to one cell and drawing the whole sheet shifted left and up shows a
                    // single tile without cutting it out.
                    graphics.setClip(x * tileW, y * tileH, tileW, tileH);
                    short tile = activeTiles[srcRow][x];
                    // Example: tile 35 with 16-pixel tiles is found at srcX 3 * 16 = 48 and srcY 1
                    // * 16 = 16.
                    int srcX = tile % tilesPerRow * tileW;
                    int srcY = tile / tilesPerRow * tileH;
                    graphics.drawImage(image, x * tileW - srcX, y * tileH - srcY, 0);
                }
            }
        } else {
            Graphics graphics = frameBuffer.getGraphics();
            DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
            // left half is the mirrored right half
            graphics.setClip(0, 0, 80, 160);
            // The left 80 pixels show the image mirrored.
            directGraphics.drawImage(sprites[1], -80, 0, 0, DirectGraphics.FLIP_HORIZONTAL);
            // Right half: sprite 1 drawn unflipped from x 80 shows its own left 80 columns there.
            graphics.setClip(80, 0, 80, 160);
            directGraphics.drawImage(sprites[1], 80, 0, 0, 0);
        }
        // Sounds are built once per run and reused by later levels.
        if (sounds == null) {
            sounds = new Sound[soundCount];
            soundData = new byte[soundCount][];
            soundLoaded = new boolean[soundCount];
            for (int k = 0; k < soundCount; k++) {
                InputStream soundStream = getClass().getResourceAsStream(soundFiles[k]);
                soundData[k] = new byte[soundSizes[k]];
                new DataInputStream(soundStream).readFully(soundData[k]);
                // The byte arrays are kept in soundData for the life of the game.
                sounds[k] = new Sound(soundData[k], Sound.FORMAT_WAV);
                soundLoaded[k] = false;
                soundStream.close();
            }
        }
        briefingLength = 0;
        int firstIndex = -1;
        int lastIndex = -1;
        // briefingLength is the scroll distance between the first and the last opcode-200 event.
        // Example: columns 2 and 5 with positions 40 and 10 give 3 * 160 + 10 - 40 = 450.
        for (int k = 0; k < eventCount; k++) {
            if (eventTable[k][2] == 200) {
                if (firstIndex == -1) {
                    firstIndex = k;
                }
                lastIndex = k;
            }
        }
        // briefingLength stays 0 when the level has no event 200.
        if (firstIndex != -1 && lastIndex != -1) {
            briefingLength = (eventTable[lastIndex][0] - eventTable[firstIndex][0]) * 160 + eventTable[lastIndex][1]
                    - eventTable[firstIndex][1];
        }
        // Per-level reset; player.mode 0 makes the next updatePlayer run its full reset and place
        // the ship.
        GameScreen.scrollOffset = 0;
        eventIndex = 0;
        stageColumn = 0;
        prevStageColumn = 0;
        startLane = stageCodes[0];
        scrollAccum = 0;
        scrollPrev = 0;
        scrollDelta = 0;
        pendingCount = 0;
        briefingScroll = 0;
        briefingLine = 0;
        bossActive = false;
        hudState = 0;
        needsRedraw = false;
        bombTimer = 0;
        player.mode = 0;
        briefingShown = false;
        bannerShown = false;
        playerAlive = true;
        enemyTotal = 0;
        kills = 0;
        medalCount = 0;
        // Stage 4 never fires on its own. On other stages, autoFire follows autoFireOption.
        if (stageIndex == 4) {
            autoFire = false;
        } else {
            autoFire = autoFireOption;
        }
        // Adding 1 or 2 before taking % 3 means portraitFrame never equals difficulty: difficulty
        // 0 gives 1 or 2.
        GameScreen.portraitFrame = (difficulty + randomInt(1, 2)) % 3;
        // Set last, so currentStage matches stageIndex only once every read above has succeeded.
        currentStage = stageIndex;
    }

    /**
     * Adds the key's bit to keyMask; during state 5 it also repaints at once rather than waiting
     * for run's next frame. Every bit fits in an int, so the cast from long keeps it.
     */
    protected void keyPressed(int keyCode) {
        keyMask = (int) (keyMask | keyToFlag(keyCode));
        if (gameState == 5) {
            repaint();
            serviceRepaints();
        }
    }

    protected void keyRepeated(int keyCode) {
        keyMask = (int) (keyMask | keyToFlag(keyCode));
    }

    /**
     * Clears the key's bit; keys that share a bit, such as select and space, clear it for each
     * other.
     */
    protected void keyReleased(int keyCode) {
        keyMask = (int) (keyMask & ~keyToFlag(keyCode));
    }

    /**
     * Maps the FullCanvas codes (-1 up, -2 down, -3 left, -4 right, -5 select, -6 and -7 the soft
     * keys) and the character codes of space, '#', '*' and '0' to '9' to key bits; any other code
     * gives 0 and changes nothing.
     */
    private long keyToFlag(int keyCode) {
        switch (keyCode) {
            case -7:
                return 32L;
            case -6:
                return 16L;
            case -5:
                return 1048576L;
            case -4:
                return 8L;
            case -3:
                return 4L;
            case -2:
                return 2L;
            case -1:
                return 1L;
            case 32:
                return 1048576L;
            case 35:
                return 524288L;
            case 42:
                return 262144L;
            case 48:
                return 131072L;
            case 49:
                return 256L;
            case 50:
                return 512L;
            case 51:
                return 1024L;
            case 52:
                return 2048L;
            case 53:
                return 4096L;
            case 54:
                return 8192L;
            case 55:
                return 16384L;
            case 56:
                return 32768L;
            case 57:
                return 65536L;
            default:
                return 0L;
        }
    }

    /**
     * Pressed bits are set now but were not before; released bits the reverse. Example: keysHeld
     * 0101 and keyMask 0110 give keysPressed 0010 and keysReleased 0001.
     */
    public static void updateKeys() {
        keysPrevHeld = keysHeld;
        keysPressed = ~keysHeld & keyMask;
        keysReleased = keysHeld & ~keyMask;
        keysHeld = keyMask;
    }

    public void onPause() {}

    public void onResume() {}

    /**
     * Draws a clipW by clipH region at (x, y) from sprite imageId, where (offsetX, offsetY) is the
     * region's corner in the sheet.
     */
    public static void drawFrame(Graphics graphics, int imageId, int x, int y, int offsetX, int offsetY, int clipW,
            int clipH) {
        drawImageFrame(graphics, sprites[imageId], x, y, offsetX, offsetY, clipW, clipH);
    }

    /**
     * The clip limits drawing to the frame and the image is shifted back by the offset, so only
     * that region shows; in state 5 everything moves down by cameraY.
     */
    public static void drawImageFrame(Graphics graphics, Image image, int x, int y, int offsetX, int offsetY,
            int clipW, int clipH) {
        if (gameState == 5) {
            graphics.setClip(x, y + cameraY, clipW, clipH);
            graphics.drawImage(image, x - offsetX, y - offsetY + cameraY, 0);
        } else {
            graphics.setClip(x, y, clipW, clipH);
            graphics.drawImage(image, x - offsetX, y - offsetY, 0);
        }
    }

    /**
     * Font 0 draws digits only, and any other character is clamped to '0' or '9'. Its glyphs are
     * stacked in 8x8 cells. Font 1 covers ASCII from space upwards in 12-pixel rows with
     * per-character advance. The font image ids come from fontImageIds.
     */
    public static void drawText(Graphics graphics, String text, int x, int y, int fontIndex) {
        int drawX = x;
        for (int idx = 0; idx < text.length(); idx++) {
            int code = text.charAt(idx);
            if (fontIndex == 0) {
                // Example: '7' (55) gives digit 7, drawn from offset 56 of the digit strip.
                int digit = clamp(code, 48, 57) - 48;
                drawFrame(graphics, fontImageIds[fontIndex], x + idx * 8, y, 0, digit * 8, 8, 8);
            } else if (fontIndex == 1) {
                // Font 1 glyphs sit in 12-pixel rows starting at space: 'A' (65) is glyph 33 at
                // offset 396. A character below space gives a negative index, which charWidths
                // rejects with an exception.
                code -= 32;
                drawFrame(graphics, fontImageIds[fontIndex], drawX, y, 0, code * 12, 8, 12);
                drawX += GameScreen.charWidths[code];
            }
        }
    }

    public void paint(Graphics graphics) {
        GameScreen.paintFrame(graphics);
    }

    /**
     * The single game thread: loads images, then repaints, paces frames and services level loads
     * until gameState becomes 2.
     */
    public void run() {
        if (started) {
            return;
        }
        started = true;
        long sleepStart = 0L;
        long prevFrameTime = 0L;
        int prevState = -1;
        int prevNextState = -1;
        repaint();
        serviceRepaints();
        initStage();
        while (gameState != 2) {
            repaint();
            serviceRepaints();
            try {
                // Sleeps only when neither gameState nor nextState changed since the last frame,
                // so a state change is drawn at once. At 15 fps the budget is 66 ms; a frame that
                // took 20 ms then sleeps 46.
                if (prevState == gameState && prevNextState == nextState) {
                    long sleepMs = 1000 / targetFps - (System.currentTimeMillis() - sleepStart);
                    if (sleepMs > 0L) {
                        Thread.sleep(sleepMs);
                    }
                }
                sleepStart = System.currentTimeMillis();
                prevState = gameState;
                prevNextState = nextState;
            } catch (Exception ex) {}
            frameDeltaMs = System.currentTimeMillis() - prevFrameTime;
            prevFrameTime = System.currentTimeMillis();
            // Level loads run on this thread between frames; loadRequested is cleared only after
            // loadLevel returns normally.
            if (loadRequested) {
                try {
                    loadLevel();
                    loadRequested = false;
                } catch (Exception ex) {
                    gameState = 3;
                    errorMessage = "ld: " + ex.getMessage();
                }
            }
        }
        // Reached once gameState is 2.
        Sib_2.instance.destroyApp(true);
    }

    /**
     * Forgets every key, including any still held, which counts again only after a new press;
     * state 1 also moves to 6.
     */
    public void resetKeys() {
        if (gameState == 1) {
            gameState = 6;
        }
        keysPrevHeld = 0L;
        keysPressed = 0L;
        keysReleased = 0L;
        keysHeld = 0L;
        keyMask = 0;
    }

    /**
     * Example: randomInt(1, 2) takes a non-negative value % 2 and adds 1, giving 1 or 2, both ends
     * included.
     */
    public static int randomInt(int min, int max) {
        int value = rng.nextInt();
        if (value < 0) {
            value = -value;
        }
        return value % (max - min + 1) + min;
    }

    /**
     * Not a signed result: 0 for positive, 1 for zero, 2 for negative, so it can index
     * directionTable; 1 - signOf(v) gives +1, 0 or -1.
     */
    public static int signOf(int value) {
        if (value > 0) {
            return 0;
        }
        if (value == 0) {
            return 1;
        }
        return 2;
    }

    public static int clamp(int value, int min, int max) {
        if (value < min) {
            return min;
        }
        if (value > max) {
            return max;
        }
        return value;
    }

    /**
     * Returns a dirOffsets index 0 to 7. |dy| * 8 / |dx| classes the vector as near-vertical (19
     * or more, above about 67 degrees), diagonal (3 to 18) or near-horizontal (below 3, under
     * about 21 degrees), and the signs then fold that into the right quadrant.
     */
    public static byte directionFrom(int dx, int dy) {
        byte dir;
        if (dx == 0) {
            dir = 0;
        } else {
            int ratio = Math.abs(dy) * 8 / Math.abs(dx);
            if (ratio >= 19) {
                dir = 0;
            } else if (ratio < 19 && ratio >= 3) {
                dir = 1;
            } else {
                dir = 2;
            }
        }
        // Example: dx -10, dy -3 gives ratio 2, dir 2; left and up folds it to (8 - 2) % 8 = 6,
        // the left step. dx 5, dy 20 gives ratio 32, dir 0; right and down gives 4 - 0 = 4,
        // straight down.
        int signX = 1 - signOf(dx);
        int signY = 1 - signOf(dy);
        if (signX < 0) {
            if (signY > 0) {
                dir += 4;
            } else {
                dir = (byte) ((8 - dir) % 8);
            }
        } else if (signY > 0) {
            dir = (byte) (4 - dir);
        }
        return dir;
    }

    /**
     * Plays the sound once.
     */
    public static void playSound(int index) {
        if (soundDisabled || !soundOn) {
            return;
        }
        // no new sound while another one is still playing
        for (int k = 0; k < soundCount; k++) {
            if (sounds[k].getState() == Sound.SOUND_PLAYING) {
                return;
            }
        }
        if (soundLoaded[index]) {}
        sounds[index].play(1);
    }

    /**
     * Box test with speedX and speedY as centres and width and height as half-sizes; touching
     * edges count. Example: centres 80 and 96 with half-widths 8 meet at 88, so they collide.
     */
    public static boolean collides(Actor first, Actor second) {
        return first.speedY + first.height >= second.speedY - second.height
                && second.speedY + second.height >= first.speedY - first.height
                && first.speedX + first.width >= second.speedX - second.width
                && second.speedX + second.width >= first.speedX - first.width;
    }

    /**
     * One game step: the key-command menu, scrolling, at most one level event, then every update
     * in a fixed order.
     */
    public static void handleInput() {
        if (skipEnabled && (keysHeld & 0x40000L) != 0L) {
            player.mode = 2;
        }
        // Commands by held key: 1 to 6 load stages 0, 2, 4, 5, 7 and 9; 7 toggles noDeath; 8 goes
        // to stage 6 through state 5 with nextState 6; 9 starts the fly-out; '#' cycles
        // weaponLevel; 0 raises targetFps; the left soft key toggles debugOverlay and the right
        // one sets four bombs. A command step returns before anything moves.
        if (menuOpen) {
            if (menuKeyPending) {
                menuKeyPending = false;
                if ((keysHeld & 0x100L) != 0L) {
                    stageIndex = 0;
                    loadRequested = true;
                    nextState = 5;
                    pendingLoad = true;
                    gameState = 5;
                } else if ((keysHeld & 0x200L) != 0L) {
                    stageIndex = 2;
                    loadRequested = true;
                    nextState = 5;
                    pendingLoad = true;
                    gameState = 5;
                } else if ((keysHeld & 0x400L) != 0L) {
                    stageIndex = 4;
                    loadRequested = true;
                    nextState = 5;
                    pendingLoad = true;
                    gameState = 5;
                } else if ((keysHeld & 0x800L) != 0L) {
                    stageIndex = 5;
                    loadRequested = true;
                    nextState = 5;
                    pendingLoad = true;
                    gameState = 5;
                } else if ((keysHeld & 0x1000L) != 0L) {
                    stageIndex = 7;
                    loadRequested = true;
                    nextState = 5;
                    pendingLoad = true;
                    gameState = 5;
                } else if ((keysHeld & 0x2000L) != 0L) {
                    stageIndex = 9;
                    loadRequested = true;
                    nextState = 5;
                    pendingLoad = true;
                    gameState = 5;
                } else if ((keysHeld & 0x4000L) != 0L) {
                    noDeath = !noDeath;
                } else if ((keysHeld & 0x8000L) != 0L) {
                    stageIndex = 6;
                    GameScreen.iNumCase = 0;
                    gameState = 5;
                    nextState = 6;
                } else if ((keysHeld & 0x10000L) != 0L) {
                    player.mode = 2;
                } else if ((keysHeld & 0x80000L) != 0L) {
                    weaponLevel = (byte) ((weaponLevel + 1) % 3);
                } else if ((keysHeld & 0x20000L) != 0L) {
                    targetFps += 5;
                    if (targetFps > 60) {
                        targetFps = 15;
                    }
                } else if ((keysHeld & 0x10L) != 0L) {
                    debugOverlay = !debugOverlay;
                } else if ((keysHeld & 0x20L) != 0L) {
                    bombCount = 4;
                } else {
                    menuKeyPending = true;
                }
                return;
            }
            if ((keysHeld & 0x40000L) != 0L) {
                menuKeyPending = true;
            }
        }
        // scroll position is kept in eighths of a pixel
        scrollPrev = scrollAccum >> 3;
        // Example: scrollSpeed 12 is 1.5 pixels per step, so scrollDelta alternates 1 and 2. A
        // column is 160 pixels, 1280 eighths; passing pixel 160 wraps the position back and counts
        // a new column.
        scrollAccum += scrollSpeed;
        scrollDelta = (scrollAccum >> 3) - scrollPrev;
        if (scrollAccum >> 3 > 160) {
            scrollAccum -= 1280;
            prevStageColumn = stageColumn;
            stageColumn++;
        }
        // Rows must be sorted by column and position, since only the row at eventIndex is tested:
        // it fires once its column is reached and its position passed, or once its column lies
        // behind.
        if (eventIndex < eventCount && (stageColumn == eventTable[eventIndex][0]
                && scrollAccum >> 3 >= eventTable[eventIndex][1] || stageColumn > eventTable[eventIndex][0])) {
            // Types below 100 become a spawner that keeps this row as its spec.
            if (eventTable[eventIndex][2] < 100) {
                spawnPickup(eventTable[eventIndex]);
            } else {
                // 100 sets and 101 adds to the scroll speed, 110 loads powerupCharges, 120 loads
                // dropThresholds, and 200 and 201 toggle the briefing and banner flags.
                switch (eventTable[eventIndex][2]) {
                    case 100:
                        scrollSpeed = eventTable[eventIndex][9];
                        break;
                    case 101:
                        scrollSpeed += eventTable[eventIndex][9];
                        break;
                    case 110:
                        powerupCharges[0] = eventTable[eventIndex][10];
                        powerupCharges[1] = eventTable[eventIndex][11];
                        powerupCharges[2] = eventTable[eventIndex][12];
                        break;
                    case 120:
                        dropThresholds[0] = eventTable[eventIndex][10];
                        dropThresholds[1] = eventTable[eventIndex][11];
                        dropThresholds[2] = eventTable[eventIndex][12];
                        dropThresholds[3] = eventTable[eventIndex][13];
                        dropThresholds[4] = eventTable[eventIndex][14];
                        break;
                    case 200:
                        briefingShown = !briefingShown;
                        break;
                    case 201:
                        bannerShown = !bannerShown;
                        break;
                    case 999:
                        // wait at this event until the player is flying
                        if (player.mode == 1) {
                            player.mode = 2;
                            break;
                        }
                        // Undoes the increment below, so the same row is tested again on the next
                        // step.
                        eventIndex--;
                        break;
                    default:
                        break;
                }
            }
            eventIndex++;
        }
        // Order matters: updatePlayer sets fireHeld and fireCooldown first, so updateEnemies sees
        // the cooldown on the step it has just dropped to -1 and wingmen fire one step before the
        // ship. New ship shots are also moved by updateEnemyShots within the same step.
        updatePlayer();
        updateEnemies();
        updateEnemyShots();
        updateSpawners();
        updateProjectiles();
        updateEffects();
        updateEnemyBullets();
        updateGuns();
    }

    /**
     * Runs the ship's state machine in player.mode: 0 full reset, 6 partial reset, 7 placement, 1
     * play, 2 fly-out, 3 glide to centre, 4 destroyed, 5 respawn climb. Ship fields carry this
     * state: lifeTimer and fireDelay are its x and y velocity, lastX its hit count, hitRadius its
     * bank frame, and level -1 hides its sprite.
     */
    public static void updatePlayer() {
        // Pressing the right soft key resets menuItem and sets hudState 2.
        if ((keysPressed & 0x20L) != 0L) {
            firstFrame = true;
            menuItem = 0;
            hudState = 2;
        }
        switch (player.mode) {
            case 0:
                player.frameCount = 3;
                medalTotal = 0;
                aimX = 0;
                fireCooldown = 0;
                sameDirTicks = 0;
                knockback = 0;
                player.hitRadius = 0;
                fireHeld = false;
                fireFrames = 0;
                stepCounter = 0;
                chargeFrames = 0;
                // falls through
            case 6:
                recoilX = 0;
                recoilY = 0;
                medalCount = 0;
                bossActive = false;
                // falls through
            case 7:
                // Modes 0, 6 and 7 all end here: the ship at (80, 144) with 50 steps of
                // protection, then play mode 1.
                player.speedY = 144;
                player.speedX = 80;
                player.hitRadius = 0;
                player.lifeTimer = 0;
                player.fireDelay = 0;
                invincibleTimer = 50;
                player.lastX = 0;
                shotChain = 0;
                player.mode = 1;
                break;
            case 1:
                // Protection blinks by switching level between -1 and 6 each step and ends on 6;
                // the hit count is zeroed meanwhile, so nothing taken during it carries over.
                if (invincibleTimer > 0) {
                    invincibleTimer--;
                    player.lastX = 0;
                    if (player.level != -1 && invincibleTimer != 0) {
                        player.level = -1;
                    } else {
                        player.level = 6;
                    }
                } else if (player.lastX > powerupCharges[difficulty]) {
                    spawnExplosion(player.speedX, player.speedY);
                    invincibleTimer = 20;
                    player.level = -1;
                    player.mode = 4;
                    break;
                }
                // 0xe0010 is left soft, '*', '#' and fire. A bomb clears every enemy bullet and
                // player shot. While bombTimer runs, it damages each moving enemy by one point per
                // frame.
                if (bombTimer == 0 && (keysPressed & 0xe0010L) != 0L && (!menuOpen || (keysPressed & 0x40000L) == 0L)
                        && bombCount != 0) {
                    // Pools hold live and idle slots in any order, so each scan stops after it has
                    // found poolCounts live actors.
                    short bulletLimit = poolCounts[4];
                    int bulletsFound = 0;
                    for (int scan = 0; scan < objectPools[4].length && bulletsFound < bulletLimit; scan++) {
                        if (!objectPools[4][scan].idle) {
                            removeObject(objectPools[4][scan]);
                            bulletsFound++;
                        }
                    }
                    short shotLimit = poolCounts[5];
                    int shotsFound = 0;
                    for (int scan = 0; scan < objectPools[5].length && shotsFound < shotLimit; scan++) {
                        if (!objectPools[5][scan].idle) {
                            removeObject(objectPools[5][scan]);
                            shotsFound++;
                        }
                    }
                    bombTimer = 10;
                    bombCount--;
                    firstFrame = true;
                }
                // Damage reduces frameCount, which serves as hit points; the random blasts are
                // only effects.
                if (bombTimer > 0) {
                    int enemiesFound = 0;
                    for (int scan = 0; scan < objectPools[0].length && enemiesFound < poolCounts[0]; scan++) {
                        if (!objectPools[0][scan].idle) {
                            if (objectPools[0][scan].moving) {
                                objectPools[0][scan].frameCount--;
                            }
                            enemiesFound++;
                        }
                    }
                    triggerBlast(randomInt(0, 160), randomInt(0, 160));
                }
                if (knockback != 0) {
                    player.lifeTimer = knockback;
                    if (knockback > 0) {
                        knockback--;
                    } else if (knockback < 0) {
                        knockback++;
                    }
                } else {
                    // Left is the left arrow or keys 1, 4 and 7; right is the right arrow or 3, 6
                    // and 9; up (0x701) is the up arrow or 1, 2 and 3; down (0x1c002) the down
                    // arrow or 7, 8 and 9. Holding builds speed by 5 a step; letting go keeps 40
                    // percent, so 20 decays to 8, 3, 1, 0.
                    if ((keysHeld & 0x4904L) != 0L) {
                        if (player.lifeTimer < 0) {
                            player.lifeTimer -= 5;
                        } else {
                            player.lifeTimer = -5;
                        }
                    } else if ((keysHeld & 0x12408L) != 0L) {
                        if (player.lifeTimer > 0) {
                            player.lifeTimer += 5;
                        } else {
                            player.lifeTimer = 5;
                        }
                    } else {
                        player.lifeTimer = (short) (player.lifeTimer * 4 / 10);
                    }
                    if ((keysHeld & 0x701L) != 0L) {
                        if (player.fireDelay < 0) {
                            player.fireDelay -= 5;
                        } else {
                            player.fireDelay = -5;
                        }
                    } else if ((keysHeld & 0x1c002L) != 0L) {
                        if (player.fireDelay > 0) {
                            player.fireDelay += 5;
                        } else {
                            player.fireDelay = 5;
                        }
                    } else {
                        player.fireDelay = (short) (player.fireDelay * 4 / 10);
                    }
                }
                // Example: at difficulty 0 the x velocity stays within -25 to 25 and the y
                // velocity within -13 to 20.
                player.lifeTimer = (short) clamp(player.lifeTimer, moveLimits[difficulty][0], moveLimits[difficulty][1]);
                player.fireDelay = (short) clamp(player.fireDelay, moveLimits[difficulty][2], moveLimits[difficulty][3]);
                fireHeld = false;
                // 0x101000 is fire or key 5. Below 4 held steps a press gives an 8-step burst, or
                // autoFire fires without pause; stepCounter grows only on steps where fire is held
                // and no key changed, and drops to 0 once fire was not held on the previous step.
                if (stepCounter < 4 && chargeFrames == 0) {
                    if (keysPrevHeld == keysHeld && (keysHeld & 0x101000L) != 0L) {
                        stepCounter++;
                    }
                    if ((keysPrevHeld & 0x101000L) == 0L) {
                        stepCounter = 0;
                    }
                    if ((keysPressed & 0x101000L) != 0L && !autoFire) {
                        fireFrames = 8;
                    }
                    if (fireFrames > 0 || autoFire) {
                        fireHeld = true;
                        fireFrames--;
                    }
                } else if ((keysPressed & 0x101000L) != 0L && chargeFrames == 0) {
                    // release of a held fire key shoots the charged beam
                    if (stepCounter > 18) {
                        stepCounter = 18;
                    }
                    chargeFrames = stepCounter;
                    chargeLevel = stepCounter;
                    stepCounter = 0;
                    playSound(1);
                } else {
                    fireFrames = 0;
                    if (chargeFrames == 0) {
                        if (stepCounter == 4) {
                            playSound(2);
                        }
                        stepCounter++;
                    }
                }
                keysLastFrame = keysPrevHeld;
                // One volley every four steps while fireHeld: firing sets the cooldown to 2, and
                // it counts 2, 1, 0, -1 before the next volley.
                if (fireCooldown < 0) {
                    if (fireHeld) {
                        for (int k = 0; k < muzzleOffsets[difficulty][weaponLevel].length; k++) {
                            spawnSpark(player, muzzleOffsets[difficulty][weaponLevel][k][0],
                                    muzzleOffsets[difficulty][weaponLevel][k][1], 0, 0);
                        }
                        fireCooldown = 2;
                    }
                } else {
                    fireCooldown--;
                }
                // Smoothing: (3x + v + 1) / 3 moves about v / 3 a step, so from x 80 with v 25 it
                // gives 88. The vertical update also adds a third of the scroll step.
                player.speedX = (short) ((player.speedX * 3 + player.lifeTimer + 1) / 3);
                player.speedY = (short) ((player.speedY * 3 + player.fireDelay + scrollDelta / 3 + 1) / 3);
                player.speedX = (short) clamp(player.speedX, 12, 148);
                player.speedY = (short) clamp(player.speedY, 12, 148);
                break;
            case 2:
                chargeFrames = 0;
                stepCounter = 0;
                player.level = 6;
                // When the ship has left the top of the screen, the next stage is queued through
                // state 5, and the score items collected are added to medalTotal.
                if (player.speedY < -20) {
                    stageIndex++;
                    nextState = 6;
                    GameScreen.iNumCase = 0;
                    gameState = 5;
                    medalTotal += medalCount;
                    break;
                }
                // Steers towards x 80 with acceleration 2, within the limits of moveLimits row 0.
                if (player.speedX < 80) {
                    player.lifeTimer += 2;
                } else if (player.speedX > 80) {
                    player.lifeTimer -= 2;
                } else {
                    player.lifeTimer = 0;
                }
                player.lifeTimer = (short) clamp(player.lifeTimer, moveLimits[0][0], moveLimits[0][1]);
                player.speedX = (short) ((player.speedX * 3 + player.lifeTimer + 1) / 3);
                // The climb speeds up by 1 each step: from y 144 it passes -20 after 18 steps,
                // once 1 + 2 + ... + 18 = 171 pixels have been climbed.
                if (player.fireDelay > 0) {
                    player.fireDelay = -1;
                }
                player.fireDelay--;
                player.speedY += player.fireDelay;
                break;
            // Glides back to (80, 144) at 3 pixels a step horizontally and 4 vertically while more
            // than 8 away, then by 1. The boss death sequences hold the ship in this mode.
            case 3:
                fireCooldown = 0;
                shotChain = 0;
                chargeFrames = 0;
                stepCounter = 0;
                if (Math.abs(80 - player.speedX) > 8) {
                    if (player.speedX < 80) {
                        player.speedX += 3;
                    } else if (player.speedX > 80) {
                        player.speedX -= 3;
                    }
                    player.lifeTimer = 0;
                } else {
                    if (player.speedX < 80) {
                        player.speedX++;
                    } else if (player.speedX > 80) {
                        player.speedX--;
                    }
                    player.lifeTimer = 0;
                }
                if (Math.abs(144 - player.speedY) > 8) {
                    if (player.speedY < 144) {
                        player.speedY += 4;
                    } else if (player.speedY > 144) {
                        player.speedY -= 4;
                    }
                    player.fireDelay = 0;
                    break;
                }
                if (player.speedY < 144) {
                    player.speedY++;
                } else if (player.speedY > 144) {
                    player.speedY--;
                }
                player.fireDelay = 0;
                break;
            case 4:
                stepCounter = 0;
                chargeFrames = 0;
                // The ship stays hidden for the rest of the protection timer set when it exploded.
                if (invincibleTimer > 0) {
                    invincibleTimer--;
                    player.level = -1;
                    break;
                }
                // With the debug flag noDeath set, no life is lost.
                if (!noDeath) {
                    lives--;
                }
                // lives counts spare ships, so it reaches -1 before state 7 starts. A respawn
                // enters from y 172, below the screen.
                if (lives >= 0) {
                    player.speedX = 80;
                    player.fireDelay = 24;
                    player.speedY = 172;
                    player.mode = 5;
                    break;
                }
                gameState = 7;
                deathTimer = 0;
                break;
            case 5:
                stepCounter = 0;
                chargeFrames = 0;
                // Climbs 6 pixels a step while blinking until above y 144: from 172 that takes
                // five steps.
                if (player.speedY >= 144) {
                    player.speedY -= 6;
                    if (player.level == -1) {
                        player.level = 6;
                        break;
                    }
                    player.level = -1;
                    break;
                }
                // Respawn penalty: one bomb and a weapon level lower, then mode 7 places the ship
                // with fresh protection. The return skips the bank update for this step.
                bombCount = 1;
                firstFrame = true;
                player.level = 6;
                if (weaponLevel > 0) {
                    weaponLevel--;
                }
                player.mode = 7;
                return;
            default:
                break;
        }
        // The bank frame in hitRadius follows the steering sign by 1 a step and returns towards 0
        // without steering. Held for under 11 steps it stays within -2 to 2; longer, it runs past
        // 8 and wraps to -6, a roll. Mode 2 rolls without stopping.
        if (player.mode != 2) {
            if (player.lifeTimer * lastPlayerSpeed > 0) {
                sameDirTicks++;
            } else {
                sameDirTicks = 0;
            }
            lastPlayerSpeed = player.lifeTimer;
            if (player.lifeTimer == 0) {
                if (player.hitRadius > 0) {
                    player.hitRadius--;
                } else if (player.hitRadius < 0) {
                    player.hitRadius++;
                }
            } else if (player.lifeTimer < 0) {
                player.hitRadius--;
            } else {
                player.hitRadius++;
            }
            if (sameDirTicks < 11) {
                player.hitRadius = (short) clamp(player.hitRadius, -2, 2);
            }
            if (player.hitRadius > 8) {
                player.hitRadius = -6;
            }
            if (player.hitRadius < -6) {
                player.hitRadius = 8;
            }
        } else {
            player.hitRadius++;
            if (player.hitRadius > 8) {
                player.hitRadius = -6;
            }
        }
        // Example: hitRadius -3 gives -3 / 2 + 3 = 2, since Java division truncates towards zero,
        // so targetX is 2 * 32 = 64 with the ship's angle of 32. targetY is difficulty times
        // direction.
        player.targetX = (short) ((player.hitRadius / 2 + 3) * player.angle);
        player.targetY = (short) (difficulty * player.direction);
        if (bombTimer > 0) {
            bombTimer--;
        }
    }

    /**
     * Runs the wingmen in pool 2: mode 0 flies in until both axes have settled near the ship, mode
     * 1 follows closely and fires for 80 steps, and mode 2 leaves the screen. If the ship is not
     * in play mode 1, mode 0 sends them straight to mode 2.
     */
    public static void updateEnemies() {
        short limit = poolCounts[2];
        int found = 0;
        for (int i = 0; i < objectPools[2].length && found < limit; i++) {
            Actor wingman = objectPools[2][i];
            if (!wingman.idle) {
                found++;
                switch (wingman.mode) {
                    case 0:
                        if (player.mode != 1) {
                            wingman.mode = 2;
                            break;
                        }
                        // lastX starts at 11 and records which axes have settled: x settling
                        // subtracts 10, and y settling turns 11 into 10 or 1 into 0, so it reaches
                        // 0 once both have, in either order.
                        if (wingman.lastX != 0) {
                            if (wingman.speedX < player.speedX + wingman.pivotX + moveLimits[player.skin][0]) {
                                wingman.lifeTimer++;
                            } else if (wingman.speedX > player.speedX + wingman.pivotX + moveLimits[player.skin][1]) {
                                wingman.lifeTimer--;
                            } else {
                                wingman.lifeTimer *= 4;
                                wingman.lifeTimer /= 5;
                                if (wingman.lastX == 10 || wingman.lastX == 11) {
                                    wingman.lastX -= 10;
                                }
                            }
                            // hitRadius is the wingman's frame: 4 while it accelerates right, 2
                            // otherwise.
                            if (wingman.lifeTimer > 0) {
                                wingman.hitRadius = 4;
                            } else {
                                wingman.hitRadius = 2;
                            }
                            if (wingman.speedY < player.speedY + wingman.pivotY + moveLimits[player.skin][2]) {
                                wingman.fireDelay++;
                            } else if (wingman.speedY > player.speedY + wingman.pivotY + moveLimits[player.skin][3]) {
                                wingman.fireDelay--;
                            } else {
                                wingman.fireDelay *= 4;
                                wingman.fireDelay /= 5;
                                if (wingman.lastX == 11) {
                                    wingman.lastX = 10;
                                } else if (wingman.lastX == 1) {
                                    wingman.lastX = 0;
                                }
                            }
                            wingman.lifeTimer = (short) clamp(wingman.lifeTimer, moveLimits[player.skin][0],
                                    moveLimits[player.skin][1]);
                            wingman.fireDelay = (short) clamp(wingman.fireDelay, moveLimits[player.skin][2],
                                    moveLimits[player.skin][3]);
                            wingman.speedX = (short) ((wingman.speedX * 3 + wingman.lifeTimer + 1) / 3);
                            wingman.speedY = (short) ((wingman.speedY * 3 + wingman.fireDelay + 1) / 3);
                            break;
                        }
                        wingman.lastX = 80;
                        wingman.mode++;
                        break;
                    case 1:
                        // Velocity eases towards the gap to the ship plus its pivot, v = (3v +
                        // gap) / 4. It fires with the ship's cadence, using ammo as the shots'
                        // sideways speed.
                        if (wingman.lastX > 0 && player.mode == 1) {
                            wingman.lifeTimer *= 3;
                            wingman.lifeTimer += player.speedX + wingman.pivotX - wingman.speedX;
                            wingman.lifeTimer /= 4;
                            wingman.fireDelay *= 3;
                            wingman.fireDelay += player.speedY + wingman.pivotY - wingman.speedY;
                            wingman.fireDelay /= 4;
                            wingman.speedX += wingman.lifeTimer;
                            wingman.speedY += wingman.fireDelay;
                            wingman.hitRadius = player.hitRadius;
                            if (fireHeld && fireCooldown < 0) {
                                spawnSpark(wingman, -2, -14, wingman.ammo, -2);
                                spawnSpark(wingman, 2, -14, wingman.ammo, -2);
                            }
                            wingman.lastX--;
                            break;
                        }
                        wingman.fireDelay = 0;
                        wingman.lifeTimer = 0;
                        wingman.mode++;
                        break;
                    case 2:
                        // Accelerates upward and away from the ship's x until more than 16 pixels
                        // outside the screen; the last wingman to leave clears bossActive.
                        wingman.fireDelay--;
                        wingman.speedY += wingman.fireDelay;
                        if (wingman.speedX > player.speedX) {
                            wingman.lifeTimer++;
                            wingman.hitRadius = 4;
                        } else {
                            wingman.lifeTimer--;
                            wingman.hitRadius = 2;
                        }
                        wingman.speedX += wingman.lifeTimer;
                        if (wingman.speedX >= -16 && wingman.speedX <= 176 && wingman.speedY >= -16
                                && wingman.speedY <= 176) {
                            break;
                        }
                        removeObject(wingman);
                        pendingCount--;
                        if (pendingCount == 0) {
                            bossActive = false;
                        }
                        break;
                    default:
                        break;
                }
                wingman.targetX = (short) (3 * wingman.angle);
                if (wingman.lifeTimer < 0) {
                    wingman.targetX -= wingman.angle;
                } else if (wingman.lifeTimer > 0) {
                    wingman.targetX += wingman.angle;
                }
            }
        }
    }

    /**
     * Ship shots in pool 5 move 10 pixels up and lifeTimer sideways each step. One that has left
     * the screen is idled but still moved this step; hits are tested in updateProjectiles and
     * updateBouncer.
     */
    public static void updateEnemyShots() {
        short limit = poolCounts[5];
        int found = 0;
        for (int i = 0; i < objectPools[5].length && found < limit; i++) {
            Actor shot = objectPools[5][i];
            if (!shot.idle) {
                found++;
                if (shot.speedY < 0 || shot.speedX < 0 || shot.speedX > 160) {
                    removeObject(shot);
                }
                shot.speedY -= 10;
                shot.speedX += shot.lifeTimer;
            }
        }
    }

    /**
     * Runs the spawners made by events below 100: hitRadius counts down the steps to the next
     * spawn, spec[2] picks what is made, and lastX holds how many spawns remain.
     */
    public static void updateSpawners() {
        short limit = poolCounts[7];
        int found = 0;
        for (int i = 0; i < objectPools[7].length && found < limit; i++) {
            Actor spawner = objectPools[7][i];
            if (!spawner.idle) {
                found++;
                if (spawner.hitRadius == 0) {
                    short spawnType = spawner.spec[2];
                    // The spawn routines read spawnOwner, so it is set before each call.
                    spawnOwner = spawner.spawnEvent;
                    // Types 0 to 4 make family 100 variants 1 to 5, 10 family 800, 20 a free
                    // turret, 21 and 22 fixed turrets, 31 and 32 families 500 and 400, 40 variant
                    // 6 of family 100, 41 family 900, 51 to 55 the family 200 types, 60 an item,
                    // 70 scenery and 80 family 700.
                    switch (spawner.spec[2]) {
                        case 0:
                            spawnFromTable(10100, spawner.spec);
                            break;
                        case 1:
                            spawnFromTable(20100, spawner.spec);
                            break;
                        case 2:
                            spawnFromTable(30100, spawner.spec);
                            break;
                        case 3:
                            spawnFromTable(40100, spawner.spec);
                            break;
                        case 4:
                            spawnFromTable(50100, spawner.spec);
                            break;
                        case 10:
                            spawnFromTable(800, spawner.spec);
                            break;
                        case 20:
                            spawnChild(null, (short) 0, (short) 0, spawner.spec);
                            break;
                        case 21:
                            spawnEnemy3(spawner.spec);
                            break;
                        case 22:
                            spawnEnemy4(spawner.spec);
                            break;
                        case 31:
                            spawnFromTable(500, spawner.spec);
                            break;
                        case 32:
                            spawnFromTable(400, spawner.spec);
                            break;
                        case 40:
                            spawnFromTable(60100, spawner.spec);
                            break;
                        case 41:
                            spawnFromTable(900, spawner.spec);
                            break;
                        case 51:
                            spawnFromTable(10200, spawner.spec);
                            break;
                        case 52:
                            spawnFromTable(20200, spawner.spec);
                            break;
                        case 53:
                            spawnFromTable(30200, spawner.spec);
                            break;
                        case 54:
                            spawnFromTable(40200, spawner.spec);
                            break;
                        case 55:
                            spawnFromTable(50200, spawner.spec);
                            break;
                        case 60:
                            {
                                short itemKind = spawner.spec[4];
                                int itemType = 0;
                                // spec[4] picks the item: 0 a weapon level (401), 1 a life (101),
                                // 2 wingmen (301), 3 a bomb (201), 4 score (501).
                                switch (itemKind) {
                                    case 0:
                                        itemType = 401;
                                        break;
                                    case 1:
                                        itemType = 101;
                                        break;
                                    case 2:
                                        itemType = 301;
                                        break;
                                    case 3:
                                        itemType = 201;
                                        break;
                                    case 4:
                                        itemType = 501;
                                        break;
                                    default:
                                        break;
                                }
                                spawnItem(itemType, spawner.spec[6], spawner.spec[7], spawner.spec[9]);
                                break;
                            }
                        case 70:
                            spawnFromTable(600, spawner.spec);
                            break;
                        case 80:
                            spawnFromTable(700, spawner.spec);
                            break;
                        default:
                            break;
                    }
                    // A count of 1 or less still spawns once before the spawner is removed; the
                    // interval reset after that is not used, since this loop skips idle spawners.
                    spawner.lastX--;
                    if (spawner.lastX <= 0) {
                        removeObject(spawner);
                    }
                    spawner.hitRadius = spawner.spec[10];
                } else {
                    spawner.hitRadius--;
                }
            }
        }
    }

    /**
     * Steps every pool-0 actor: its family update, off-screen removal, contact with the ship, hits
     * from shots and the beam, then scoring and destruction.
     */
    public static void updateProjectiles() {
        short limit = poolCounts[0];
        int found = 0;
        for (int i = 0; i < objectPools[0].length && found < limit; i++) {
            Actor enemy = objectPools[0][i];
            if (!enemy.idle) {
                found++;
                // graceTimer keeps a new actor from being removed as off-screen while it enters.
                if (enemy.graceTimer > 0) {
                    enemy.graceTimer--;
                }
                short family = (short) (enemy.procType % 10000);
                if (family == 100) {
                    updateShotKind(enemy);
                } else if (family == 300) {
                    updateEnemyAi(enemy);
                } else if (family == 400) {
                    updateWalker(enemy);
                } else if (family == 500) {
                    updateShooter(enemy);
                } else if (family == 800) {
                    updateJumper(enemy);
                } else if (family == 600) {
                    enemy.speedY += scrollDelta;
                } else if (family == 900) {
                    updateFloat(enemy);
                } else if (family == 700) {
                    updateBouncer(enemy);
                } else if (family == 200) {
                    if (enemy.procType == 10200) {
                        updateGunner(enemy);
                    }
                    if (enemy.procType == 20200) {
                        updateBoss2(enemy);
                    }
                    if (enemy.procType == 30200) {
                        updateBoss3(enemy);
                    }
                    if (enemy.procType == 40200) {
                        GameScreen.stepBomberAi(enemy);
                    }
                    if (enemy.procType == 50200) {
                        GameScreen.stepGunnerAi(enemy);
                    }
                }
                // The margins are the sprite's width and height in angle and direction, so an
                // actor goes only once it is wholly outside.
                if (enemy.removeOffscreen && enemy.graceTimer <= 0 && (enemy.speedX > 160 + enemy.angle
                        || enemy.speedY > 160 + enemy.direction || enemy.speedX < -enemy.angle
                        || enemy.speedY < -enemy.direction)) {
                    removeObject(enemy);
                }
                // Contact hurts only for kinds above 1 and not for family 700; on stage 8, from
                // event 55 on, contact while the ship is above y 22 is ignored. Each contact adds
                // a hit unless the hit count is negative.
                if (player.mode == 1 && invincibleTimer <= 0 && collides(enemy, player) && enemy.kind > 1
                        && enemy.procType != 700 && (stageIndex != 8 || eventIndex < 55 || player.speedY >= 22)) {
                    triggerBlast((player.speedX + enemy.speedX) / 2, (player.speedY + enemy.speedY) / 2);
                    if (player.lastX >= 0) {
                        player.lastX++;
                    }
                    if (enemy.destroyOnContact) {
                        removeObject(enemy);
                    }
                }
                // Only hittable (moving) actors inside the screen take damage. Each shot subtracts
                // its frameCount, 1 for ship shots, from the hit points and is tested as a point
                // against the actor's box; one blast is shown per actor per step however many
                // shots hit.
                int blasted = 0;
                if (!enemy.idle && enemy.moving && enemy.speedX >= 0 && enemy.speedX <= 160 && enemy.speedY >= 0
                        && enemy.speedY <= 160) {
                    short shotLimit = poolCounts[5];
                    int shotsFound = 0;
                    for (int j = 0; j < objectPools[5].length && shotsFound < shotLimit; j++) {
                        Actor shot = objectPools[5][j];
                        if (!shot.idle) {
                            if (enemy.speedY + enemy.height >= shot.speedY && shot.speedY >= enemy.speedY - enemy.height
                                    && enemy.speedX + enemy.width >= shot.speedX
                                    && shot.speedX >= enemy.speedX - enemy.width) {
                                enemy.frameCount -= shot.frameCount;
                                int midX = (shot.speedX + enemy.speedX) / 2;
                                int midY = (shot.speedY + enemy.speedY) / 2;
                                if (blasted == 0) {
                                    triggerBlast(midX, midY);
                                }
                                blasted = 1;
                                removeObject(shot);
                            }
                            shotsFound++;
                        }
                    }
                    // the charged beam hits everything in its column
                    if (chargeFrames > 0) {
                        // The beam hits across its whole column: half-width chargeLevel / 4, at
                        // most 4 pixels at 18, taking 2 hit points a step with no y test.
                        int beamHalf = chargeLevel / 2 / 2;
                        if (enemy.speedX + enemy.width >= player.speedX - beamHalf
                                && player.speedX + beamHalf >= enemy.speedX - enemy.width) {
                            if (blasted == 0) {
                                triggerBlast(enemy.speedX, enemy.speedY);
                            }
                            enemy.frameCount -= 2;
                        }
                    }
                }
                // Score is given once, as scoreValue is zeroed after it is added, so kills also
                // counts each actor once.
                if (enemy.frameCount <= 0 && enemy.scoreValue > 0) {
                    score += enemy.scoreValue;
                    enemy.scoreValue = 0;
                    kills++;
                }
                // Only alive actors explode, drop and are removed here; children, turrets, bosses
                // and family 500 keep alive false and finish in their own updates. Scenery (600)
                // drops a weapon item and the rest roll dropPowerup.
                if (enemy.frameCount <= 0 && enemy.alive) {
                    short deathX = enemy.speedX;
                    short deathY = enemy.speedY;
                    if (enemy.procType == 600) {
                        spawnItem(401, deathX, deathY, 0);
                    } else {
                        dropPowerup(deathX, deathY);
                    }
                    spawnExplosion(enemy.speedX, enemy.speedY);
                    removeObject(enemy);
                }
            }
        }
    }

    /**
     * Boss 10200: with hit points left it bounces in x 53 to 106 and y 32 to 60 and can be hit
     * only once lastX, its live child count, is 0. Every health + 1 steps the next of its three
     * children fires one aimed shot and stays open for health * 2 steps. At 0 hit points it rises
     * through a 50-step explosion that holds the ship in mode 3, then sends the ship to mode 2 and
     * removes itself with its children.
     */
    public static void updateGunner(Actor gunner) {
        gunner.moving = false;
        switch (gunner.mode) {
            case 0:
                if (gunner.frameCount > 0) {
                    if (gunner.lastX == 0) {
                        gunner.moving = true;
                    } else if (gunner.ammo <= 0) {
                        // A destroyed child is skipped, but the rotation still moves on to the
                        // next one.
                        if (!gunner.children[gunner.hitRadius].idle) {
                            gunner.children[gunner.hitRadius].ammo = -1;
                            gunner.children[gunner.hitRadius].burstCount = (short) (gunner.health * 2);
                            gunner.children[gunner.hitRadius].lastX = -1;
                        }
                        gunner.hitRadius++;
                        if (gunner.hitRadius > 2) {
                            gunner.hitRadius = 0;
                        }
                        gunner.ammo = gunner.health;
                    } else {
                        gunner.ammo--;
                    }
                    gunner.speedX += gunner.lifeTimer;
                    gunner.speedY += gunner.fireDelay;
                    if (gunner.speedY > 60 && gunner.fireDelay > 0) {
                        gunner.fireDelay *= -1;
                    } else if (gunner.speedY < 32 && gunner.fireDelay < 0) {
                        gunner.fireDelay *= -1;
                    }
                    if (gunner.speedX > 106 && gunner.lifeTimer > 0) {
                        gunner.lifeTimer *= -1;
                        break;
                    }
                    if (gunner.speedX < 53 && gunner.lifeTimer < 0) {
                        gunner.lifeTimer *= -1;
                    }
                    break;
                }
                gunner.fireDelay = 0;
                gunner.mode = 10;
                break;
            case 10:
                gunner.moving = false;
                gunner.speedY--;
                gunner.fireDelay += 2;
                triggerBlast(gunner.speedX + randomInt(-24, 24), gunner.speedY + randomInt(-24, 24));
                triggerBlast(gunner.speedX + randomInt(-48, 48), gunner.speedY + randomInt(-48, 48));
                // The ship is pulled up one pixel a step against mode 3's glide.
                player.speedY--;
                if (gunner.fireDelay > 99) {
                    player.mode = 2;
                    removeObject(gunner);
                    break;
                }
                player.mode = 3;
                break;
            default:
                break;
        }
    }

    /**
     * Boss 20200: mode 0 fires pairs of its ten children while lastX, its live child count, is
     * above 2; mode 1 moves to the centre and sweeps fire from its two satellites; mode 9, with
     * every child gone, makes the body hittable; mode 10 is the death sequence.
     */
    public static void updateBoss2(Actor boss) {
        switch (boss.mode) {
            case 0:
                // Children 2k and 2k + 1 fire together, k cycling 0 to 4, every reloadTime + 1
                // steps.
                if (boss.lastX > 2) {
                    if (boss.volume <= 0) {
                        boss.children[boss.hitRadius * 2].burstCount = 20;
                        boss.children[boss.hitRadius * 2].lastX = -1;
                        boss.children[boss.hitRadius * 2 + 1].burstCount = 20;
                        boss.children[boss.hitRadius * 2 + 1].lastX = -1;
                        boss.hitRadius++;
                        if (boss.hitRadius > 4) {
                            boss.hitRadius = 0;
                        }
                        boss.volume = boss.reloadTime;
                    } else {
                        boss.volume--;
                    }
                    if (boss.speedY > 60 && boss.fireDelay > 0) {
                        boss.fireDelay *= -1;
                    } else if (boss.speedY < 29 && boss.fireDelay < 0) {
                        boss.fireDelay *= -1;
                    }
                    if (boss.speedX > 100 && boss.lifeTimer > 0) {
                        boss.lifeTimer *= -1;
                    } else if (boss.speedX < 45 && boss.lifeTimer < 0) {
                        boss.lifeTimer *= -1;
                    }
                    // Motion is eased over 30: (30x + v + 15) / 30 moves by v / 30 rounded, so
                    // from x 80 with v 16 it gives 81.
                    boss.speedX = (short) ((boss.speedX * 30 + boss.lifeTimer + 15) / 30);
                    boss.speedY = (short) ((boss.speedY * 30 + boss.fireDelay + 15) / 30);
                    break;
                }
                boss.reloadTime = 160;
                boss.volume = 5;
                boss.hitRadius = 0;
                boss.lifeTimer = 1;
                boss.fireDelay = 1;
                boss.ammo = 0;
                boss.mode++;
                break;
            case 1:
                // Children 10 and 11 are the satellites added last by spawnFromTable, and they
                // take turns. Each turn restarts the timer at 192 and arms the satellite with
                // rotation step 3, start index 16 and a burst of reloadTime (160).
                if (boss.lastX > 0) {
                    if (boss.ammo == -1) {
                        if (boss.volume <= 0) {
                            if (boss.hitRadius != 10) {
                                boss.hitRadius = 10;
                            } else {
                                boss.hitRadius = 11;
                            }
                            boss.children[boss.hitRadius].hitRadius = 3;
                            boss.children[boss.hitRadius].ammo = 16;
                            boss.children[boss.hitRadius].burstCount = boss.reloadTime;
                            boss.children[boss.hitRadius].lastX = -1;
                            boss.volume = 192;
                        } else {
                            // While the active satellite's flags are below 4 its ammo advances
                            // each step and every 5 steps it is made to fire again; otherwise the
                            // turn timer is halved.
                            if (boss.children[boss.hitRadius].flags < 4) {
                                boss.children[boss.hitRadius].ammo++;
                                if (boss.volume % 5 == 0) {
                                    boss.children[boss.hitRadius].burstCount--;
                                    boss.children[boss.hitRadius].lastX = -1;
                                }
                            } else {
                                boss.volume /= 2;
                            }
                            boss.volume--;
                        }
                        if (boss.speedY > 58 && boss.fireDelay > 0) {
                            boss.fireDelay = -1;
                        } else if (boss.speedY < 52 && boss.fireDelay < 0) {
                            boss.fireDelay = 1;
                        }
                        if (boss.speedX > 86 && boss.lifeTimer > 0) {
                            boss.lifeTimer = -2;
                        } else if (boss.speedX < 74 && boss.lifeTimer < 0) {
                            boss.lifeTimer = 2;
                        }
                        // During play the boss drifts against the ship's steering, by a thirtieth
                        // of the ship's x velocity.
                        if (player.mode == 1) {
                            boss.speedX = (short) ((boss.speedX * 30 + boss.lifeTimer - player.lifeTimer + 15) / 30);
                        } else {
                            boss.speedX = (short) ((boss.speedX * 30 + boss.lifeTimer + 15) / 30);
                        }
                        boss.speedY += boss.fireDelay;
                        break;
                    }
                    // move to the centre before the sweep starts
                    if (boss.speedY < 60) {
                        boss.speedY++;
                    } else {
                        boss.fireDelay = 0;
                    }
                    if (boss.speedX > 80) {
                        boss.speedX--;
                    } else if (boss.speedX < 80) {
                        boss.speedX++;
                    } else {
                        boss.lifeTimer = 0;
                    }
                    if (boss.lifeTimer == 0 && boss.fireDelay == 0) {
                        boss.lifeTimer = 1;
                        boss.fireDelay = 1;
                        boss.ammo = -1;
                    }
                    break;
                }
                boss.fireDelay = 0;
                boss.mode = 9;
                boss.moving = true;
                break;
            case 9:
                // Vertical speed grows by 1 a step within moveLimits and reverses at y 60 going
                // down and at -9 going up; x sweeps between 58 and 102 at 1 pixel a step.
                if (boss.frameCount > 0) {
                    boss.fireDelay++;
                    boss.fireDelay = (short) clamp(boss.fireDelay, moveLimits[difficulty][2], moveLimits[difficulty][3]);
                    boss.speedY = (short) ((boss.speedY * 3 + boss.fireDelay + 1) / 3);
                    if (boss.speedY > 60 && boss.fireDelay > 0) {
                        boss.fireDelay *= -1;
                    } else if (boss.speedY < -9 && boss.fireDelay < 0) {
                        boss.fireDelay *= -1;
                    }
                    if (boss.speedX > 102 && boss.lifeTimer > 0) {
                        boss.lifeTimer = -1;
                    } else if (boss.speedX < 58 && boss.lifeTimer < 0) {
                        boss.lifeTimer = 1;
                    }
                    boss.speedX += boss.lifeTimer;
                    break;
                }
                boss.fireDelay = 0;
                boss.mode = 10;
                boss.moving = false;
                break;
            case 10:
                // Same death sequence as boss 10200: 50 steps of rising and blasts, then fly-out
                // and removal.
                boss.speedY--;
                boss.fireDelay += 2;
                triggerBlast(boss.speedX + randomInt(-24, 24), boss.speedY + randomInt(-24, 24));
                triggerBlast(boss.speedX + randomInt(-48, 48), boss.speedY + randomInt(-48, 48));
                player.speedY--;
                if (boss.fireDelay > 99) {
                    player.mode = 2;
                    removeObject(boss);
                    break;
                }
                player.mode = 3;
                break;
            default:
                break;
        }
    }

    /**
     * Boss 30200: bounces in x 53 to 106 and y 10 to 80, drifting against the ship's steering, and
     * is hittable once its seven children are gone. While climbing, at each y that is a multiple
     * of 11, children 0 to 6 - y / 18 with flags below 9 fire for 60 steps; y 22 arms children 0
     * to 5.
     */
    public static void updateBoss3(Actor boss) {
        switch (boss.mode) {
            case 0:
                if (boss.frameCount > 0) {
                    if (player.mode == 1) {
                        boss.speedX += boss.lifeTimer - player.lifeTimer / 8;
                    } else {
                        boss.speedX += boss.lifeTimer;
                    }
                    boss.speedY += boss.fireDelay;
                    if (boss.lastX == 0) {
                        boss.moving = true;
                    } else {
                        boss.moving = false;
                    }
                    if (boss.fireDelay < 0 && boss.speedY % 11 == 0) {
                        for (int k = 0; k < 7 - boss.speedY / 18; k++) {
                            if (boss.children[k].flags < 9) {
                                boss.children[k].burstCount = 60;
                                boss.children[k].lastX = -1;
                            }
                        }
                    }
                    if (boss.speedY > 80 && boss.fireDelay > 0) {
                        boss.fireDelay *= -1;
                    } else if (boss.speedY < 10 && boss.fireDelay < 0) {
                        boss.fireDelay *= -1;
                    }
                    if (boss.speedX > 106 && boss.lifeTimer > 0) {
                        boss.lifeTimer *= -1;
                        break;
                    }
                    if (boss.speedX < 53 && boss.lifeTimer < 0) {
                        boss.lifeTimer *= -1;
                    }
                    break;
                }
                boss.fireDelay = 0;
                boss.mode = 10;
                break;
            // Rises out of the top while the ship is held in mode 3; above y -70 the ship leaves
            // in mode 2, and updateProjectiles removes the boss once it is above -80, its
            // direction value.
            case 10:
                boss.moving = false;
                triggerBlast(boss.speedX + randomInt(-24, 24), boss.speedY + randomInt(-24, 24));
                triggerBlast(boss.speedX + randomInt(-48, 48), boss.speedY + randomInt(-48, 48));
                player.speedY--;
                if (boss.speedY < -70) {
                    player.mode = 2;
                } else {
                    player.mode = 3;
                }
                boss.speedY--;
                break;
            default:
                break;
        }
    }

    /**
     * Family 700 objects in mode 1 drift with pushes stored in ammo (x, within 32 either way) and
     * health (y, within 48); each push adds a seventeenth of itself to the position and fades by 1
     * a step. Once on screen it trades pushes with family 400 units, other moving bouncers, the
     * first touching shot and the ship.
     */
    public static void updateBouncer(Actor bouncer) {
        switch (bouncer.mode) {
            case 1:
                {
                    bouncer.ammo = (short) clamp(bouncer.ammo, -32, 32);
                    bouncer.health = (short) clamp(bouncer.health, -48, 48);
                    // Example: ammo 17 adds 1 pixel. lifeTimer and fireDelay add a twelfth and a
                    // fifth of themselves, and the scroll step is added as well.
                    bouncer.speedX = (short) ((bouncer.speedX * 12 + bouncer.lifeTimer + 6) / 12 + bouncer.ammo / 17);
                    bouncer.speedY = (short) ((bouncer.speedY * 5 + bouncer.fireDelay) / 5 + bouncer.health / 17
                            + scrollDelta);
                    boolean hasMotion;
                    if (bouncer.ammo == 0 && bouncer.health == 0) {
                        hasMotion = false;
                    } else {
                        hasMotion = true;
                        if (bouncer.ammo > 0) {
                            bouncer.ammo--;
                        }
                        if (bouncer.ammo < 0) {
                            bouncer.ammo++;
                        }
                        if (bouncer.health > 0) {
                            bouncer.health--;
                        }
                        if (bouncer.health < 0) {
                            bouncer.health++;
                        }
                    }
                    if (bouncer.speedY + bouncer.direction / 2 > 0) {
                        short enemyLimit = poolCounts[0];
                        int enemiesFound = 0;
                        for (int i = 0; i < objectPools[0].length && enemiesFound < enemyLimit; i++) {
                            Actor other = objectPools[0][i];
                            if (!other.idle) {
                                if (bouncer != other) {
                                    // A family 400 unit loses a hit point and shoves the bouncer 9
                                    // sideways and 6 up or 8 down, away from the contact.
                                    if (other.procType == 400 && collides(bouncer, other)) {
                                        int midX = (other.speedX + bouncer.speedX) / 2;
                                        int midY = (other.speedY + bouncer.speedY) / 2;
                                        other.frameCount--;
                                        if (midX > bouncer.speedX) {
                                            bouncer.ammo -= 9;
                                        } else {
                                            bouncer.ammo += 9;
                                        }
                                        if (midY > bouncer.speedY) {
                                            bouncer.health -= 6;
                                        } else {
                                            bouncer.health += 8;
                                        }
                                    } else if (hasMotion && other.procType == 700 && other.mode == 1
                                            && collides(bouncer, other)) {
                                        other.ammo += bouncer.ammo;
                                        other.health += bouncer.health;
                                        if (other.speedX > bouncer.speedX) {
                                            if (bouncer.ammo > 0) {
                                                bouncer.ammo *= -1;
                                            }
                                            bouncer.ammo -= 5;
                                            if (other.ammo < 0) {
                                                other.ammo *= -1;
                                            }
                                            other.ammo++;
                                        } else {
                                            if (bouncer.ammo < 0) {
                                                bouncer.ammo *= -1;
                                            }
                                            bouncer.ammo += 5;
                                            if (other.ammo > 0) {
                                                other.ammo *= -1;
                                            }
                                            other.ammo--;
                                        }
                                        if (other.speedY > bouncer.speedY) {
                                            if (bouncer.health > 0) {
                                                bouncer.health *= -1;
                                            }
                                            bouncer.health -= 5;
                                            if (other.health < 0) {
                                                other.health *= -1;
                                            }
                                            other.health++;
                                        } else {
                                            if (bouncer.health < 0) {
                                                bouncer.health *= -1;
                                            }
                                            bouncer.health += 5;
                                            if (other.health > 0) {
                                                other.health *= -1;
                                            }
                                            other.health--;
                                        }
                                        hasMotion = false;
                                    }
                                }
                                enemiesFound++;
                            }
                        }
                        short shotLimit = poolCounts[5];
                        int index = 0;
                        int shotsFound = 0;
                        while (true) {
                            // only the first shot that hits is handled
                            if (index < objectPools[5].length && shotsFound < shotLimit) {
                                Actor shot = objectPools[5][index];
                                if (shot.idle) {
                                    index++;
                                    continue;
                                }
                                if (!collides(bouncer, shot)) {
                                    shotsFound++;
                                    index++;
                                    continue;
                                }
                                triggerBlast((shot.speedX + bouncer.speedX) / 2, (shot.speedY + bouncer.speedY) / 2);
                                if (shot.speedX < bouncer.speedX) {
                                    bouncer.ammo += 9;
                                } else {
                                    bouncer.ammo -= 9;
                                }
                                if (shot.speedY > bouncer.speedY) {
                                    bouncer.health -= 9;
                                } else {
                                    bouncer.health += 9;
                                }
                            }
                            // Touching the ship counts a hit, sets knockback to 6 away from the
                            // bouncer, changes the ship's y velocity by 40 (clamped later by
                            // moveLimits) and shoves the bouncer the other way.
                            if (player.mode == 1 && invincibleTimer <= 0 && collides(player, bouncer)) {
                                if (player.lastX >= 0) {
                                    player.lastX++;
                                }
                                if (player.speedX > bouncer.speedX) {
                                    if (bouncer.ammo > 0) {
                                        bouncer.ammo *= -1;
                                    }
                                    bouncer.ammo -= 6;
                                    knockback = 6;
                                } else {
                                    if (bouncer.ammo < 0) {
                                        bouncer.ammo *= -1;
                                    }
                                    bouncer.ammo += 6;
                                    knockback = -6;
                                }
                                if (player.speedY > bouncer.speedY) {
                                    if (bouncer.health > 0) {
                                        bouncer.health *= -1;
                                    }
                                    bouncer.health -= 6;
                                    player.fireDelay += 40;
                                    break;
                                }
                                if (bouncer.health < 0) {
                                    bouncer.health *= -1;
                                }
                                bouncer.health += 6;
                                player.fireDelay -= 40;
                            }
                            break;
                        }
                    }
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Moves family 100 enemies by variant: 10100 flies straight; 20100 flies to row lastX, then
     * homes on the ship's x or veers away; 30100 turns in eighth-turn steps; 40100 stops at a row,
     * charges and leaves upward; 50100 slows sideways, travels counter pixels, then steers to
     * posX; 60100 drops, homes and fires spreads. Each sets hitRadius as its frame, turned into
     * targetX at the end except for 60100.
     */
    public static void updateShotKind(Actor shot) {
        switch (shot.procType) {
            case 10100:
                shot.speedX += shot.lifeTimer;
                shot.speedY += shot.fireDelay;
                // The frame is the dirOffsets index of the velocity, looked up through
                // directionTable.
                shot.hitRadius = (short) directionTable[signOf(shot.fireDelay)][signOf(shot.lifeTimer)];
                break;
            case 20100:
                // Reaching row lastX from either side sets it to 0, which starts the sideways
                // phase; a lastX of 0 from the spec starts it at once.
                if (shot.fireDelay < 0 && shot.speedY <= shot.lastX || shot.fireDelay > 0 && shot.speedY >= shot.lastX) {
                    shot.lastX = 0;
                }
                if (shot.lastX == 0) {
                    if (shot.sync) {
                        // With sync it moves towards the ship's x by at most lifeTimer a step, and
                        // flags holds +1, 0 or -1 as the tilt added to the frame.
                        int aim = clamp(player.speedX - shot.speedX, -shot.lifeTimer, shot.lifeTimer);
                        shot.flags = (byte) (1 - signOf(aim));
                        shot.speedX += aim;
                    } else {
                        // Without sync the sideways speed grows by 1 a step in the direction it
                        // already has.
                        shot.speedX += shot.lifeTimer;
                        if (shot.lifeTimer > 0) {
                            shot.flags = 1;
                            shot.lifeTimer++;
                        } else if (shot.lifeTimer < 0) {
                            shot.flags = -1;
                            shot.lifeTimer--;
                        } else {
                            shot.flags = 0;
                        }
                    }
                }
                shot.speedY += shot.fireDelay;
                if (shot.fireDelay > 0) {
                    shot.hitRadius = 12;
                } else {
                    shot.hitRadius = 9;
                }
                shot.hitRadius += shot.flags;
                break;
            case 30100:
                // flags counts half-directions 0 to 15; every turnInterval + 1 steps it adds delay
                // * 2, one whole direction per unit, wrapping. Example: flags 14 with delay 1
                // gives 16, wrapped to 0.
                if (shot.lastX > shot.turnInterval) {
                    shot.flags += shot.delay * 2;
                    if (shot.flags < 0) {
                        shot.flags += 16;
                    }
                    if (shot.flags > 15) {
                        shot.flags -= 16;
                    }
                    shot.lastX = 0;
                } else {
                    shot.lastX++;
                }
                shot.speedX += shot.lifeTimer * dirOffsets[shot.flags / 2][0];
                shot.speedY += shot.fireDelay * dirOffsets[shot.flags / 2][1];
                shot.hitRadius = (short) (shot.flags / 2);
                break;
            case 40100:
                if (shot.mode == 0) {
                    if (shot.lastX == 0) {
                        // After arriving it drifts with twice the scroll and raises flags every
                        // dropDelay + 1 steps; at 3 a unit whose ammo is -1 fires one bullet
                        // straight down, and mode 1 then flies it back up.
                        shot.speedY += scrollDelta * 2;
                        if (shot.burstCount == 0) {
                            shot.flags++;
                            shot.burstCount = shot.dropDelay;
                        } else {
                            shot.burstCount--;
                        }
                        if (shot.flags == 3) {
                            if (shot.ammo < 0) {
                                spawnProjectile(shot.speedX, shot.speedY, 0, 1, 0);
                            }
                            shot.mode++;
                        }
                    } else {
                        shot.speedX += shot.lifeTimer;
                        short target;
                        // A target row of -1 follows the ship's current y; any other row also sets
                        // ammo to -1, marking a unit that fires.
                        if (shot.lastX == -1) {
                            target = player.speedY;
                        } else {
                            target = shot.lastX;
                            shot.ammo = -1;
                        }
                        if (shot.speedY >= target) {
                            shot.lastX = 0;
                        }
                        shot.speedY += shot.fireDelay;
                    }
                } else {
                    shot.speedX += shot.lifeTimer;
                    shot.speedY -= shot.fireDelay;
                }
                // Frame 12 until it starts charging, then 13 + flags.
                if (shot.flags == 0) {
                    shot.hitRadius = 12;
                    break;
                }
                shot.hitRadius = (short) (13 + shot.flags);
                break;
            case 50100:
                switch (shot.mode) {
                    case 0:
                        // Mode 0 brakes the sideways speed by 1 a step; mode 1 travels counter
                        // pixels vertically; mode 2 steers the sideways speed towards posX by 1 a
                        // step and adds the vertical speed twice.
                        if (shot.lifeTimer != 0) {
                            shot.speedX += shot.lifeTimer;
                            if (shot.lifeTimer > 0) {
                                shot.lifeTimer--;
                            } else {
                                shot.lifeTimer++;
                            }
                        } else {
                            shot.mode++;
                        }
                        shot.speedY += shot.fireDelay;
                        break;
                    case 1:
                        shot.speedY += shot.fireDelay;
                        if (shot.fireDelay > 0) {
                            shot.counter -= shot.fireDelay;
                        } else {
                            shot.counter += shot.fireDelay;
                        }
                        if (shot.counter <= 0) {
                            shot.mode++;
                        }
                        break;
                    case 2:
                        shot.speedX += shot.lifeTimer;
                        shot.speedY += shot.fireDelay;
                        if (shot.lifeTimer < shot.posX) {
                            shot.lifeTimer++;
                        } else if (shot.lifeTimer > shot.posX) {
                            shot.lifeTimer--;
                        }
                        shot.speedY += shot.fireDelay;
                        break;
                    default:
                        break;
                }
                // Frame 9 when moving up and 12 when moving down, shifted by 1 towards the
                // sideways direction outside mode 1.
                if (shot.fireDelay < 0) {
                    shot.hitRadius = 9;
                    if (shot.mode != 1) {
                        if (shot.lifeTimer > 0) {
                            shot.hitRadius++;
                            break;
                        }
                        if (shot.lifeTimer < 0) {
                            shot.hitRadius--;
                        }
                    }
                    break;
                }
                shot.hitRadius = 12;
                if (shot.mode != 1) {
                    if (shot.lifeTimer > 0) {
                        shot.hitRadius++;
                        break;
                    }
                    if (shot.lifeTimer < 0) {
                        shot.hitRadius--;
                    }
                }
                break;
            case 60100:
                switch (shot.mode) {
                    case 0:
                        // Before its row it falls by fireDelay / 6 plus scroll as fireDelay grows;
                        // after it, fireDelay shrinks by 1 a step, so it slows and then rises.
                        if (shot.fireDelay < 0 && shot.speedY <= shot.lastX
                                || shot.fireDelay > 0 && shot.speedY >= shot.lastX) {
                            shot.lastX = 0;
                        }
                        if (shot.lastX == 0) {
                            shot.speedY += shot.fireDelay / 5 + scrollDelta;
                            shot.fireDelay--;
                            if (shot.sync) {
                                shot.speedX += clamp(player.speedX - shot.speedX, -shot.lifeTimer, shot.lifeTimer);
                            } else {
                                if (shot.lifeTimer > 0) {
                                    shot.lifeTimer++;
                                } else if (shot.lifeTimer < 0) {
                                    shot.lifeTimer--;
                                }
                                shot.speedX += shot.lifeTimer;
                            }
                        } else {
                            shot.speedY += shot.fireDelay / 6 + scrollDelta;
                            shot.fireDelay++;
                        }
                        // Every burstCount + 1 steps it fires three bullets spread sideways by -1,
                        // 0 and 1, upward if the ship is above it and downward otherwise.
                        if (shot.ammo <= 0) {
                            if (player.speedY < shot.speedY) {
                                short dropX = (short) (shot.speedX + shot.lifeTimer);
                                short dropY = (short) (shot.speedY + shot.fireDelay / 5 + scrollDelta);
                                spawnProjectile(dropX, dropY, -1, -2, -2);
                                spawnProjectile(dropX, dropY, 0, -2, -2);
                                spawnProjectile(dropX, dropY, 1, -2, -2);
                            } else {
                                short dropX = (short) (shot.speedX + shot.lifeTimer);
                                short dropY = (short) (shot.speedY + shot.fireDelay / 5 + scrollDelta);
                                spawnProjectile(dropX, dropY, -1, 2, -2);
                                spawnProjectile(dropX, dropY, 0, 2, -2);
                                spawnProjectile(dropX, dropY, 1, 2, -2);
                            }
                            shot.ammo = shot.burstCount;
                            break;
                        }
                        shot.ammo--;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // 60100 keeps the targetX of 0 set when it was spawned.
        if (shot.procType != 60100) {
            shot.targetX = (short) (shot.hitRadius * shot.angle);
        }
    }

    /**
     * Family 900 drifts by fireDelay plus the scroll and can be hit only once lastX, its attached
     * child count, is 0.
     */
    public static void updateFloat(Actor floater) {
        if (floater.burstCount < 0) {
            floater.burstCount = 0;
        }
        floater.speedY += (short) (floater.fireDelay + scrollDelta);
        if (floater.lastX == 0) {
            floater.moving = true;
        } else {
            floater.moving = false;
        }
    }

    /**
     * Family 300 turrets and children mostly share one cycle: with hit points left they aim with
     * directionFrom and fire every burstCount + 1 steps counted down in lastX; once destroyed they
     * tell their parent once by lowering its lastX, then alternate two wreck frames.
     */
    public static void updateEnemyAi(Actor enemy) {
        // 10300 is the turret of a family 400 or 500 unit; lifeTimer and fireDelay are its offset
        // from the parent.
        if (enemy.procType == 10300) {
            enemy.speedX = (short) (enemy.parent.speedX + enemy.lifeTimer);
            enemy.speedY = (short) (enemy.parent.speedY + enemy.fireDelay);
            if (enemy.frameCount > 0) {
                enemy.flags = directionFrom(player.speedX - enemy.speedX, player.speedY - enemy.speedY);
                if (enemy.lastX < 0) {
                    spawnProjectile(enemy.speedX + dirOffsets[enemy.flags][0] * enemy.width,
                            enemy.speedY + dirOffsets[enemy.flags][1] * enemy.height, 0, 0, -2);
                    enemy.lastX = enemy.burstCount;
                } else {
                    enemy.lastX--;
                }
            } else if (enemy.flags < 8) {
                enemy.parent.lastX--;
                enemy.parent.burstCount = -1;
                enemy.flags = 8;
            } else if (enemy.flags == 8) {
                enemy.flags = 9;
            } else {
                enemy.flags = 8;
            }
        } else if (enemy.procType == 20300) {
            switch (enemy.mode) {
                case 0:
                    enemy.speedY += scrollDelta;
                    if (enemy.frameCount > 0) {
                        if (enemy.hitRadius == 0) {
                            // With no velocity of its own it aims at the ship; with one it fires
                            // along that velocity.
                            if (enemy.lifeTimer == 0 && enemy.fireDelay == 0) {
                                enemy.flags = directionFrom((player.speedX - enemy.speedX) * 8,
                                        (player.speedY - enemy.speedY) * 8);
                            }
                            if (enemy.activeTime > 0) {
                                if (enemy.ammo < enemy.activeTime) {
                                    enemy.ammo++;
                                } else {
                                    enemy.ammo = 0;
                                    enemy.hitRadius = 8;
                                }
                            }
                            if (enemy.lastX <= 0) {
                                if (enemy.lifeTimer == 0 && enemy.fireDelay == 0) {
                                    spawnProjectile(enemy.speedX + dirOffsets[enemy.flags][0] * enemy.width,
                                            enemy.speedY + dirOffsets[enemy.flags][1] * enemy.height, 0, 0, 1);
                                } else {
                                    spawnProjectile(enemy.speedX + dirOffsets[enemy.flags][0] * enemy.width,
                                            enemy.speedY + dirOffsets[enemy.flags][1] * enemy.height, enemy.lifeTimer,
                                            enemy.fireDelay, 1);
                                }
                                enemy.lastX = enemy.burstCount;
                            } else {
                                enemy.lastX--;
                            }
                            enemy.level = 56;
                            enemy.moving = true;
                            break;
                        }
                        if (enemy.ammo < enemy.pauseTime) {
                            enemy.ammo++;
                            enemy.hitRadius = (short) (8 - enemy.flags);
                        } else {
                            enemy.ammo = 0;
                            enemy.hitRadius = 0;
                        }
                        enemy.level = -1;
                        enemy.moving = false;
                        break;
                    }
                    enemy.moving = false;
                    if (enemy.flags == 10) {
                        enemy.flags = 9;
                        break;
                    }
                    enemy.flags = 10;
                    break;
                // Mode 100 is a boss child at an offset from its parent, which sets burstCount:
                // while that counts down the child is open, and each time the parent sets lastX to
                // -1 it fires one shot, aimed if ammo is -1, else along circleOffsets[ammo].
                case 100:
                    if (enemy.parent != null) {
                        enemy.speedX = (short) (enemy.parent.speedX + enemy.lifeTimer);
                        enemy.speedY = (short) (enemy.parent.speedY + enemy.fireDelay);
                    }
                    if (enemy.frameCount > 0) {
                        if (enemy.burstCount > 0) {
                            if (enemy.ammo == -1) {
                                enemy.flags = directionFrom(player.speedX - enemy.speedX, player.speedY - enemy.speedY);
                            } else if (enemy.ammo <= 16) {
                                enemy.flags = (byte) (enemy.ammo / 4);
                            } else {
                                enemy.flags = (byte) ((enemy.ammo + 2) / 4);
                            }
                            if (enemy.lastX < 0) {
                                if (enemy.ammo == -1) {
                                    spawnProjectile(enemy.speedX + dirOffsets[enemy.flags][0] * enemy.width,
                                            enemy.speedY + dirOffsets[enemy.flags][1] * enemy.height, 0, 0, -2);
                                } else {
                                    spawnProjectile(enemy.speedX + dirOffsets[enemy.flags][0] * enemy.width,
                                            enemy.speedY + dirOffsets[enemy.flags][1] * enemy.height,
                                            circleOffsets[enemy.ammo][0], circleOffsets[enemy.ammo][1], -2);
                                }
                                enemy.lastX = 1;
                            }
                            enemy.burstCount--;
                            enemy.moving = true;
                            break;
                        }
                        enemy.flags = 8;
                        enemy.moving = false;
                        break;
                    }
                    // A child destroyed while open lowers its parent's lastX once; moving is
                    // cleared so it is not counted again.
                    if (enemy.moving) {
                        enemy.parent.lastX--;
                        enemy.moving = false;
                    }
                    if (enemy.flags == 10) {
                        enemy.flags = 9;
                        break;
                    }
                    enemy.flags = 10;
                    break;
                default:
                    break;
            }
        } else if (enemy.procType == 30300) {
            enemy.speedY += scrollDelta;
            if (enemy.frameCount > 0) {
                enemy.flags = directionFrom(player.speedX - enemy.speedX, player.speedY - enemy.speedY);
                if (enemy.lastX <= 0) {
                    spawnProjectile(enemy.speedX + dirOffsets[enemy.flags][0] * enemy.width,
                            enemy.speedY + dirOffsets[enemy.flags][1] * enemy.height, 0, 0, -2);
                    enemy.lastX = enemy.burstCount;
                } else {
                    enemy.lastX--;
                }
            } else if (enemy.moving && frameDeltaMs > 500L) {
                removeObject(enemy);
            } else {
                enemy.moving = false;
                if (enemy.flags == 9) {
                    enemy.flags = 8;
                } else {
                    enemy.flags = 9;
                }
            }
        } else if (enemy.procType == 40300) {
            enemy.speedY += scrollDelta;
            if (enemy.frameCount > 0) {
                enemy.flags = directionFrom(player.speedX - enemy.speedX, player.speedY - enemy.speedY);
                if (enemy.lastX <= 0) {
                    spawnProjectile(enemy.speedX + dirOffsets[enemy.flags][0] * enemy.width,
                            enemy.speedY + dirOffsets[enemy.flags][1] * enemy.height, 0, 0, -2);
                    enemy.lastX = enemy.burstCount;
                } else {
                    enemy.lastX--;
                }
            } else if (enemy.moving && frameDeltaMs > 500L) {
                removeObject(enemy);
            } else {
                enemy.moving = false;
                if (enemy.flags == 8) {
                    enemy.flags = 9;
                } else {
                    enemy.flags = 8;
                }
            }
        } else if (enemy.procType == 50300) {
            switch (enemy.mode) {
                case 0:
                case 1:
                    if (enemy.frameCount > 0) {
                        if (enemy.parent != null) {
                            enemy.speedX = (short) (enemy.parent.speedX + enemy.lifeTimer);
                            enemy.speedY = (short) (enemy.parent.speedY + enemy.fireDelay);
                        } else {
                            enemy.speedY += scrollDelta;
                        }
                        if (enemy.hitRadius > 0) {
                            if (enemy.lastX <= 0) {
                                enemy.ammo += enemy.health;
                                while (enemy.ammo > 24) {
                                    enemy.ammo -= 24;
                                }
                                spawnProjectile(enemy.speedX + dirOffsets[enemy.ammo / 4][0] * enemy.width,
                                        enemy.speedY + dirOffsets[enemy.ammo / 4][1] * enemy.height,
                                        circleOffsets[enemy.ammo][0], circleOffsets[enemy.ammo][1], -2);
                                enemy.lastX = enemy.burstCount;
                            } else {
                                enemy.lastX--;
                            }
                            if (enemy.hitRadius > enemy.activeTime) {
                                enemy.hitRadius = (short) -enemy.pauseTime;
                            } else {
                                enemy.hitRadius++;
                            }
                            enemy.flags++;
                            if (enemy.flags == 4) {
                                enemy.flags = 2;
                            }
                            enemy.moving = true;
                            break;
                        }
                        enemy.moving = false;
                        if (enemy.flags > 0) {
                            enemy.flags--;
                        }
                        enemy.hitRadius++;
                        break;
                    }
                    if (enemy.flags < 4) {
                        enemy.parent.lastX--;
                        enemy.parent.burstCount = -1;
                        enemy.moving = false;
                        enemy.level = -1;
                        enemy.flags = 4;
                    }
                    break;
                // Mode 100 is a boss satellite: idle while burstCount is below 0; once armed, each
                // lastX of -1 fires along circleOffsets[ammo / hitRadius], so hitRadius 3 turns
                // the spray one point every three shots, wrapping after 32 * hitRadius.
                case 100:
                    if (enemy.frameCount > 0) {
                        enemy.speedX = (short) (enemy.parent.speedX + enemy.lifeTimer);
                        enemy.speedY = (short) (enemy.parent.speedY + enemy.fireDelay);
                        if (enemy.burstCount >= 0) {
                            enemy.moving = true;
                            if (enemy.lastX < 0) {
                                enemy.ammo++;
                                if (enemy.ammo >= 32 * enemy.hitRadius) {
                                    enemy.ammo = 0;
                                }
                                spawnProjectile(enemy.speedX + dirOffsets[enemy.ammo / enemy.hitRadius / 4][0] * enemy.width,
                                        enemy.speedY + dirOffsets[enemy.ammo / enemy.hitRadius / 4][1] * enemy.height,
                                        circleOffsets[enemy.ammo / enemy.hitRadius][0],
                                        circleOffsets[enemy.ammo / enemy.hitRadius][1], -2);
                                enemy.lastX = 1;
                            }
                            enemy.burstCount--;
                            enemy.flags++;
                            if (enemy.flags == 4) {
                                enemy.flags = 2;
                            }
                            break;
                        }
                        enemy.moving = false;
                        if (enemy.flags > 0) {
                            enemy.flags--;
                        }
                        break;
                    }
                    if (enemy.parent != null && enemy.flags < 4) {
                        enemy.parent.lastX--;
                        enemy.level = -1;
                        enemy.flags = 4;
                        enemy.moving = false;
                    }
                    break;
                default:
                    break;
            }
        }
        // The frame offset is flags times the frame width in angle.
        enemy.targetX = (short) (enemy.angle * enemy.flags);
    }

    /**
     * Family 400 moves along dirOffsets[flags] at lifeTimer and fireDelay for turnInterval + 1
     * steps, then turns by delay eighths and starts again. With invulnerable set it turns once
     * only if spawned is set, then stops with just the scroll moving it. It can be hit once its
     * turret is gone.
     */
    public static void updateWalker(Actor walker) {
        // A destroyed turret sets its parent's burstCount to -1; it is clamped back to 0 here.
        if (walker.burstCount < 0) {
            walker.burstCount = 0;
        }
        if (walker.frameCount > 0) {
            if (walker.hitRadius > walker.turnInterval) {
                if (walker.delay != 0 && (walker.invulnerable && walker.spawned || !walker.invulnerable)) {
                    walker.flags += walker.delay;
                    if (walker.flags < 0) {
                        walker.flags += 8;
                    }
                    if (walker.flags > 7) {
                        walker.flags -= 8;
                    }
                }
                if (!walker.invulnerable) {
                    walker.hitRadius = 0;
                } else {
                    walker.delay = 0;
                }
            } else {
                walker.hitRadius++;
            }
            if (walker.hitRadius <= walker.turnInterval) {
                walker.speedX += walker.lifeTimer * dirOffsets[walker.flags][0];
                walker.speedY += walker.fireDelay * dirOffsets[walker.flags][1] + scrollDelta;
            } else {
                walker.speedY += scrollDelta;
            }
            if (walker.lastX <= 0) {
                walker.moving = true;
            }
        }
        walker.targetX = (short) (walker.flags * walker.angle);
    }

    /**
     * Family 800 falls at fireDelay / 2 until its y reaches lastX, showing frame 2; from there it
     * chases the ship's x with acceleration 5 up to speedStepLimit, moving a third of that, falls
     * faster up to gravityLimit, and alternates frames 0 and 1.
     */
    public static void updateJumper(Actor jumper) {
        if (jumper.speedY >= jumper.lastX) {
            if (jumper.speedX > player.speedX) {
                jumper.lifeTimer -= 5;
            } else if (jumper.speedX < player.speedX) {
                jumper.lifeTimer += 5;
            }
            if (jumper.lifeTimer > jumper.speedStepLimit) {
                jumper.lifeTimer = jumper.speedStepLimit;
            } else if (jumper.lifeTimer < -jumper.speedStepLimit) {
                jumper.lifeTimer = (short) -jumper.speedStepLimit;
            }
            jumper.speedX += jumper.lifeTimer / 3;
            jumper.fireDelay++;
            if (jumper.fireDelay > jumper.gravityLimit) {
                jumper.fireDelay = jumper.gravityLimit;
            }
            jumper.speedY += jumper.fireDelay / 2;
            jumper.hitRadius = (short) (1 - jumper.hitRadius);
            if (jumper.flags == 0) {
                jumper.flags = 1;
            } else {
                jumper.flags = 0;
            }
        } else {
            jumper.flags = 2;
            jumper.speedY += jumper.fireDelay / 2;
        }
        jumper.targetX = (short) (jumper.angle * jumper.flags);
    }

    /**
     * Family 500 moves like family 400 but handles its own destruction, since it is spawned with
     * alive false: destroyed while hittable, it stops, hides its turret, drops an item once and
     * then scrolls on as a wreck.
     */
    public static void updateShooter(Actor shooter) {
        if (shooter.burstCount < 0) {
            shooter.burstCount = 0;
        }
        if (shooter.frameCount > 0) {
            if (shooter.hitRadius > shooter.turnInterval) {
                if (shooter.delay != 0 && (shooter.invulnerable && shooter.spawned || !shooter.invulnerable)) {
                    shooter.flags += shooter.delay;
                    if (shooter.flags < 0) {
                        shooter.flags += 8;
                    }
                    if (shooter.flags > 7) {
                        shooter.flags -= 8;
                    }
                }
                if (!shooter.invulnerable) {
                    shooter.hitRadius = 0;
                } else {
                    shooter.delay = 0;
                }
            } else {
                shooter.hitRadius++;
            }
            if (shooter.hitRadius <= shooter.turnInterval) {
                shooter.speedX += shooter.lifeTimer * dirOffsets[shooter.flags][0];
                shooter.speedY += shooter.fireDelay * dirOffsets[shooter.flags][1] + scrollDelta;
            } else {
                shooter.speedY += scrollDelta;
            }
            if (shooter.lastX <= 0) {
                shooter.moving = true;
            }
            // the turret's aim follows the body direction
            Actor turret = shooter.children[0];
            switch (shooter.flags) {
                case 0:
                    turret.lifeTimer = 0;
                    turret.fireDelay = -5;
                    break;
                case 1:
                    turret.lifeTimer = -1;
                    turret.fireDelay = -5;
                    break;
                case 2:
                    turret.lifeTimer = 0;
                    turret.fireDelay = -5;
                    break;
                case 3:
                    turret.lifeTimer = 2;
                    turret.fireDelay = -3;
                    break;
                case 4:
                    turret.lifeTimer = 0;
                    turret.fireDelay = -1;
                    break;
                case 5:
                    turret.lifeTimer = -2;
                    turret.fireDelay = -3;
                    break;
                case 6:
                    turret.lifeTimer = 0;
                    turret.fireDelay = -5;
                    break;
                case 7:
                    turret.lifeTimer = 1;
                    turret.fireDelay = -5;
                    break;
                default:
                    break;
            }
        } else {
            // moving is cleared here, so the drop happens only once.
            if (shooter.moving) {
                shooter.moving = false;
                shooter.children[0].level = -1;
                shooter.children[0].moving = false;
                dropPowerup(shooter.speedX, shooter.speedY);
                if (frameDeltaMs > 500L) {
                    removeObject(shooter);
                }
            }
            shooter.speedY += scrollDelta;
            if (shooter.flags == 8) {
                shooter.flags = 9;
            } else {
                shooter.flags = 8;
            }
        }
        shooter.targetX = (short) (shooter.angle * shooter.flags);
    }

    /**
     * Pool 4 bullets: one touching the playing ship is removed, counts a hit and shoves the ship's
     * velocity by four times the gap plus four times its own whole-pixel step; the others move in
     * fixed point and go once past a screen edge.
     */
    public static void updateEnemyBullets() {
        short limit = poolCounts[4];
        int found = 0;
        for (int i = 0; i < objectPools[4].length && found < limit; i++) {
            Actor bullet = objectPools[4][i];
            if (!bullet.idle) {
                found++;
                if (player.mode == 1 && invincibleTimer <= 0 && collides(bullet, player)) {
                    player.lifeTimer += (player.speedX - bullet.speedX) * 4;
                    player.fireDelay += (player.speedY - bullet.speedY) * 4;
                    player.lifeTimer += bullet.lifeTimer * 4;
                    player.fireDelay += bullet.fireDelay * 4;
                    removeObject(bullet);
                    if (player.lastX >= 0) {
                        player.lastX++;
                    }
                } else {
                    // positions are kept in 1/42 pixel steps
                    bullet.fixedX += bullet.stepX;
                    bullet.fixedY += bullet.stepY;
                    // Bullets fired with mode -2 ignore scrolling; modes 0 and 1 drift with it.
                    if (bullet.hitRadius > -2) {
                        bullet.fixedY += scrollDelta * 42;
                    }
                    // Rounds to the nearest pixel: fixedX 3381 gives (3381 + 21) / 42 = 81.
                    bullet.speedX = (short) ((bullet.fixedX + 21) / 42);
                    bullet.speedY = (short) ((bullet.fixedY + 21) / 42);
                    if (bullet.speedY < 0 || bullet.speedY > 160 || bullet.speedX < 0 || bullet.speedX > 160) {
                        removeObject(bullet);
                    }
                    // targetX alternates between 0 and angle each step, a two-frame flicker.
                    if (bullet.targetX == 0) {
                        bullet.targetX = bullet.angle;
                    } else {
                        bullet.targetX = 0;
                    }
                }
            }
        }
    }

    /**
     * Pool 6 effects advance one frame a step starting from -1; a non-looping one is removed on
     * reaching frame health, so 6 frames show 0 to 5. Attached ones follow their parent at the
     * pivot offset, and any off screen is removed.
     */
    public static void updateEffects() {
        short limit = poolCounts[6];
        int found = 0;
        for (int i = 0; i < objectPools[6].length && found < limit; i++) {
            Actor effect = objectPools[6][i];
            if (!effect.idle) {
                found++;
                effect.hitRadius++;
                if (effect.hitRadius == effect.health && !effect.looping) {
                    removeObject(effect);
                } else {
                    if (effect.parent != null) {
                        effect.speedX = (short) (effect.pivotX + effect.parent.speedX);
                        effect.speedY = (short) (effect.pivotY + effect.parent.speedY);
                    }
                    effect.hitRadius %= effect.health;
                    if (effect.speedX <= 160 + effect.angle && effect.speedY <= 160 + effect.direction
                            && effect.speedX >= -effect.angle && effect.speedY >= -effect.direction) {
                        effect.targetX = (short) (effect.hitRadius * effect.angle);
                    } else {
                        removeObject(effect);
                    }
                }
            }
        }
    }

    /**
     * Pool 1 items fall with the scroll plus fireDelay until the ship touches one; lastX then
     * becomes 1 and it flies with lifeTimer and fireDelay in 1/128 pixel steps. Lives and bombs
     * are capped at 4.
     */
    public static void updateGuns() {
        short limit = poolCounts[1];
        int found = 0;
        for (int i = 0; i < objectPools[1].length && found < limit; i++) {
            Actor item = objectPools[1][i];
            if (!item.idle) {
                found++;
                // Blinks between the even base set from the item type and base + 1.
                if (item.hitRadius % 2 == 0) {
                    item.hitRadius++;
                } else {
                    item.hitRadius--;
                }
                item.targetX = (short) (item.hitRadius * item.angle);
                if (item.lastX == 1) {
                    item.speedX += item.lifeTimer / 128;
                    item.speedY += item.fireDelay / 128;
                } else {
                    item.speedY += scrollDelta + item.fireDelay;
                    if (item.lastX != 1 && player.mode == 1 && collides(item, player)) {
                        // collected items fly towards their HUD counter
                        switch (item.procType) {
                            case 101:
                                // Aimed to reach (100, 0) in five steps: from x 60 the speed is 40
                                // * 128 / 5 = 1024, 8 pixels a step. Left of x 100 it flies off
                                // and the life is given when it leaves the screen; otherwise it is
                                // given at once.
                                item.lifeTimer = (short) ((100 - item.speedX) * 128 / 5);
                                item.fireDelay = (short) ((0 - item.speedY) * 128 / 5);
                                if (lives >= 4) {
                                    removeObject(item);
                                    break;
                                }
                                if (item.lifeTimer > 0 && item.fireDelay < 0 || lives >= 4) {
                                    break;
                                }
                                lives++;
                                firstFrame = true;
                                removeObject(item);
                                break;
                            case 201:
                                // Bombs fly towards (140, 160) the same way; one is given at once
                                // only if the item is at or right of x 140, or at or below y 160.
                                item.lifeTimer = (short) ((140 - item.speedX) * 128 / 5);
                                item.fireDelay = (short) ((160 - item.speedY) * 128 / 5);
                                if (bombCount >= 4) {
                                    removeObject(item);
                                    break;
                                }
                                if (item.lifeTimer > 0 && item.fireDelay > 0 || bombCount >= 4) {
                                    break;
                                }
                                bombCount++;
                                firstFrame = true;
                                removeObject(item);
                                break;
                            case 301:
                                if (!bossActive) {
                                    spawnSide(true);
                                    spawnSide(false);
                                }
                                removeObject(item);
                                break;
                            case 401:
                                if (weaponLevel < 2) {
                                    weaponLevel++;
                                }
                                removeObject(item);
                                break;
                            case 501:
                                // Score items fly up and left at 10 pixels a step and are removed
                                // by the edge check below.
                                item.lifeTimer = -1280;
                                item.fireDelay = -1280;
                                score += 100;
                                medalCount++;
                                break;
                            default:
                                break;
                        }
                        item.lastX = 1;
                        playSound(0);
                    }
                }
                // A collected life or bomb that flew off is granted here as it leaves, if still
                // under the cap.
                if (!item.idle && (item.speedY > 160 + item.direction || item.speedY < -item.direction
                        || item.speedX > 160 + item.angle || item.speedX < -item.angle)) {
                    if (item.lastX == 1) {
                        switch (item.procType) {
                            case 101:
                                if (lives < 4) {
                                    lives++;
                                    firstFrame = true;
                                }
                                break;
                            case 201:
                                if (bombCount < 4) {
                                    bombCount++;
                                    firstFrame = true;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    removeObject(item);
                }
            }
        }
    }

    /**
     * Returns an actor to its pool, frees its draw slot and removes its children. A child whose
     * parent is still live is refused with error state 3; removing the parent first makes each
     * child's check pass. An actor that is already idle is left alone, so a second removal in the
     * same step does nothing.
     */
    public static void removeObject(Actor obj) {
        if (obj.parent != null && !obj.parent.idle) {
            gameState = 3;
            errorMessage = "free_process";
        } else if (!obj.idle) {
            obj.idle = true;
            poolCounts[obj.procType % 100]--;
            if (obj.kind != -1) {
                depthPools[obj.kind][obj.depthSlot] = null;
                poolActive[obj.kind]--;
            }
            for (int k = 0; k < obj.childCount; k++) {
                removeObject(obj.children[k]);
            }
        }
    }

    /**
     * Takes the first idle slot of pool type % 100 and resets only the shared fields; every other
     * field keeps the value left by the slot's previous actor, so each spawn routine must set what
     * its update reads. A full pool is error state 3, except type 106, which just gets null.
     */
    public static Actor allocObject(int type) {
        Actor found = null;
        short poolIndex = (short) (type % 100);
        for (int i = 0; i < objectPools[poolIndex].length && found == null; i++) {
            if (objectPools[poolIndex][i].idle) {
                found = objectPools[poolIndex][i];
            }
        }
        if (found == null) {
            if (type != 106) {
                gameState = 3;
                errorMessage = "proc " + type;
            }
            return null;
        }
        // enemyTotal counts every pool-0 spawn, children and scenery included.
        if (poolIndex == 0) {
            enemyTotal++;
        }
        found.spawnEvent = -1;
        found.objectId = nextObjectId++;
        found.idle = false;
        found.procType = type;
        found.parent = null;
        found.childCount = 0;
        found.kind = -1;
        found.graceTimer = 0;
        found.scoreValue = 0;
        poolCounts[poolIndex]++;
        return found;
    }

    /**
     * The actor's kind must be 0 to 8 before this call; its slot is kept in depthSlot so
     * removeObject can clear it directly. All 80 slots taken is error state 3.
     */
    public static void addToDepthPool(Actor obj) {
        int slot;
        for (slot = 0; slot < depthPools[obj.kind].length && depthPools[obj.kind][slot] != null; slot++) {}
        if (slot == depthPools[obj.kind].length) {
            gameState = 3;
            errorMessage = "no more depth proc for " + obj.kind;
            return;
        }
        depthPools[obj.kind][slot] = obj;
        obj.depthSlot = (byte) slot;
        poolActive[obj.kind]++;
    }

    public static void spawnPlayer(int type) {
        Actor p = allocObject(type);
        p.level = 6;
        p.hitRadius = -1;
        p.targetY = 0;
        p.angle = 32;
        p.direction = 32;
        p.width = 8;
        p.height = 10;
        p.mode = 0;
        p.kind = 7;
        addToDepthPool(p);
    }

    /**
     * A ship shot in pool 5 at the parent's position plus the offset; velX is its sideways speed
     * and frameCount 1 its damage. velY is stored, while updateEnemyShots moves it up by a fixed
     * 10.
     */
    public static void spawnSpark(Actor parent, int offsetX, int offsetY, int velX, int velY) {
        Actor spark = allocObject(5);
        spark.speedX = (short) (offsetX + parent.speedX);
        spark.speedY = (short) (offsetY + parent.speedY);
        spark.lifeTimer = (short) velX;
        spark.fireDelay = (short) velY;
        spark.level = 22;
        spark.frameCount = 1;
        spark.width = 1;
        spark.height = 1;
        spark.targetX = 0;
        spark.targetY = 0;
        spark.angle = 5;
        spark.direction = 12;
        spark.kind = 8;
        addToDepthPool(spark);
    }

    /**
     * Creates a pool-0 actor from an event row: hit points from column 5, position from 6 and 7,
     * velocity from 8 and 9. The family then sets sprite, size, draw kind and extras; the kind
     * must be final before addToDepthPool at the end, and a boss's kind must be set before its
     * children, which take kind 5 only under a kind-4 parent.
     */
    public static void spawnFromTable(int type, short[] spec) {
        Actor p = allocObject(type);
        p.spawnEvent = spawnOwner;
        short variant = (short) (type % 10000);
        p.moving = true;
        p.alive = true;
        p.removeOffscreen = true;
        p.destroyOnContact = true;
        p.speedX = spec[6];
        p.speedY = spec[7];
        p.lifeTimer = spec[8];
        p.fireDelay = spec[9];
        p.frameCount = spec[5];
        if (variant == 100) {
            p.kind = 3;
            p.level = 2;
            p.spec = spec;
            p.angle = 32;
            p.direction = 32;
            p.width = 17;
            p.height = 17;
            p.flags = 0;
            p.moving = true;
            p.graceTimer = 10;
            p.scoreValue = 10;
            p.hitRadius = 0;
            p.lastX = 0;
            p.mode = 0;
            // Columns 11 to 14 mean different things per variant, matching the fields
            // updateShotKind reads.
            switch (type) {
                case 20100:
                    p.lastX = spec[11];
                    p.sync = spec[12] != 0;
                    break;
                case 30100:
                    p.turnInterval = spec[11];
                    p.delay = spec[12];
                    p.flags = (byte) (spec[13] * 2);
                    p.spawnedFlag = spec[14] != 0;
                    p.lastX = 0;
                    break;
                case 40100:
                    p.lastX = spec[11];
                    p.dropDelay = spec[12];
                    p.burstCount = p.dropDelay;
                    // A target row of 0 or less becomes -1, which updateShotKind treats as the
                    // ship's current y.
                    if (p.lastX <= 0) {
                        p.lastX = -1;
                    }
                    p.mode = 0;
                    p.ammo = 0;
                    break;
                case 50100:
                    p.counter = spec[11];
                    p.posX = spec[12];
                    p.spawnedFlag = spec[13] != 0;
                    break;
                case 60100:
                    p.scoreValue = 100;
                    p.lastX = spec[11];
                    p.sync = spec[12] != 0;
                    p.burstCount = spec[13];
                    // A burst interval of 0 becomes 20.
                    if (p.burstCount == 0) {
                        p.burstCount = 20;
                    }
                    p.ammo = p.burstCount;
                    p.level = 5;
                    p.mode = 0;
                    p.targetX = 0;
                    p.targetY = 0;
                    p.angle = 64;
                    p.direction = 50;
                    p.width = 8;
                    p.height = 12;
                    p.destroyOnContact = false;
                    break;
                default:
                    break;
            }
        } else if (variant != 400 && variant != 500) {
            if (variant == 600) {
                short sceneIndex = spec[4];
                p.scoreValue = 40;
                // An index past the scene tables gives a 256 by 96 piece with targetY 100.
                if (sceneIndex >= sceneAnimIds.length) {
                    p.level = 6;
                    p.targetX = 0;
                    p.targetY = 100;
                    p.angle = 256;
                    p.direction = 96;
                    p.kind = 0;
                } else {
                    p.graceTimer = 15;
                    p.level = sceneAnimIds[sceneIndex];
                    // Sprite 21 on stage 8 from event 40 on goes into draw kind 6 instead of 0.
                    if (p.level == 21 && stageIndex == 8 && eventIndex >= 40) {
                        p.kind = 6;
                    } else {
                        p.kind = 0;
                    }
                    p.angle = sceneWidths[sceneIndex];
                    p.direction = sceneHeights[sceneIndex];
                    p.targetX = 0;
                    p.targetY = 0;
                }
                p.destroyOnContact = false;
                p.width = (short) (p.angle / 2);
                p.height = (short) (p.direction / 2);
            } else if (variant == 800) {
                p.scoreValue = 50;
                p.speedX = spec[6];
                p.speedY = spec[7];
                p.lifeTimer = 0;
                p.fireDelay = (short) (scrollDelta * 2);
                p.lastX = spec[10];
                p.speedStepLimit = 30;
                p.gravityLimit = 30;
                p.frameCount = spec[5];
                p.level = 47;
                p.targetY = 0;
                p.angle = 16;
                p.direction = 48;
                p.width = 6;
                p.height = 12;
                p.kind = 7;
            } else if (variant == 900) {
                p.scoreValue = 70;
                p.speedX = spec[6];
                p.speedY = spec[7];
                p.lifeTimer = spec[8];
                p.fireDelay = spec[9];
                p.lastX = 0;
                spawnDetached(p, (short) -1, (short) -1, spec);
                p.frameCount = 20;
                p.targetX = 0;
                p.targetY = 0;
                p.angle = 32;
                p.direction = 64;
                p.level = 58;
                p.width = 13;
                p.height = 29;
                p.moving = false;
                p.kind = 0;
            } else if (variant == 700) {
                p.graceTimer = 15;
                // Column 4 of 0 makes a moving bouncer (mode 1); any other value makes a fixed
                // piece drawn with that sprite id at its full size, which its update leaves alone.
                if (spec[4] == 0) {
                    p.level = 32;
                    p.ammo = 0;
                    p.health = 0;
                    p.mode = 1;
                    p.kind = 2;
                    p.angle = 32;
                    p.direction = 32;
                } else {
                    p.level = spec[4];
                    p.kind = 0;
                    p.mode = 0;
                    p.angle = (short) sprites[p.level].getWidth();
                    p.direction = (short) sprites[p.level].getHeight();
                }
                p.targetX = 0;
                p.targetY = 0;
                p.width = 12;
                p.height = 12;
                p.alive = false;
                p.moving = false;
            } else if (variant == 200) {
                p.kind = 4;
                p.alive = false;
                p.destroyOnContact = false;
                // Three children, whose order is the index updateGunner cycles through.
                if (type == 10200) {
                    p.scoreValue = 1000;
                    p.hitRadius = 0;
                    p.targetX = 0;
                    p.targetY = 0;
                    p.health = 5;
                    p.ammo = 5;
                    p.width = 26;
                    p.height = 40;
                    p.frameCount = 40;
                    p.level = 4;
                    p.angle = 120;
                    p.direction = 78;
                    p.lastX = 0;
                    p.childCount = 0;
                    spawnChild(p, (short) 0, (short) 8, null);
                    spawnChild(p, (short) 40, (short) -10, null);
                    spawnChild(p, (short) -40, (short) -10, null);
                } else if (type == 20200) {
                    p.kind = 0;
                    p.scoreValue = 1500;
                    p.speedX = 80;
                    p.speedY = spec[7];
                    p.hitRadius = 0;
                    p.lifeTimer = 16;
                    p.fireDelay = 16;
                    p.ammo = 1;
                    p.frameCount = 40;
                    p.reloadTime = 7;
                    p.volume = p.reloadTime;
                    p.level = 18;
                    p.targetX = 0;
                    p.targetY = 0;
                    p.angle = 88;
                    p.direction = 129;
                    p.mode = 0;
                    p.lastX = 0;
                    // Ten children at indices 0 to 9 fire in pairs; the two satellites land at 10
                    // and 11, the indices that mode 1 of updateBoss2 alternates, and lastX ends at
                    // 12.
                    spawnChild(p, (short) -24, (short) -34, null);
                    spawnChild(p, (short) 24, (short) -34, null);
                    spawnChild(p, (short) -30, (short) -22, null);
                    spawnChild(p, (short) 30, (short) -22, null);
                    spawnChild(p, (short) -24, (short) -10, null);
                    spawnChild(p, (short) 24, (short) -10, null);
                    spawnChild(p, (short) -30, (short) 2, null);
                    spawnChild(p, (short) 30, (short) 2, null);
                    spawnChild(p, (short) -24, (short) 13, null);
                    spawnChild(p, (short) 24, (short) 13, null);
                    spawnSatellite(p, (short) 0, (short) 0);
                    spawnSatellite(p, (short) 0, (short) 26);
                    p.width = 26;
                    p.height = 40;
                    p.moving = false;
                } else if (type == 30200) {
                    p.scoreValue = 2000;
                    p.speedX = spec[6];
                    p.speedY = spec[7];
                    p.lifeTimer = spec[8];
                    p.fireDelay = spec[9];
                    p.targetX = 0;
                    p.targetY = 0;
                    p.angle = 120;
                    p.direction = 80;
                    p.width = 20;
                    p.height = 29;
                    p.mode = 0;
                    p.frameCount = 40;
                    p.level = 3;
                    p.lastX = 0;
                    spawnChild(p, (short) 24, (short) 28, null);
                    spawnChild(p, (short) -24, (short) 28, null);
                    spawnChild(p, (short) 16, (short) 4, null);
                    spawnChild(p, (short) -16, (short) 4, null);
                    spawnChild(p, (short) 50, (short) -18, null);
                    spawnChild(p, (short) -50, (short) -18, null);
                    spawnChild(p, (short) 0, (short) -18, null);
                    // Starting circle indices: 16 is straight down, 14 leans right and 18 leans
                    // left.
                    p.children[0].ammo = 16;
                    p.children[1].ammo = 16;
                    p.children[2].ammo = 14;
                    p.children[3].ammo = 18;
                    p.children[4].ammo = 18;
                    p.children[5].ammo = 14;
                    p.children[6].ammo = 16;
                    p.moving = false;
                } else if (type == 40200) {
                    p.kind = 0;
                    p.speedX = 80;
                    p.speedY = spec[7];
                    p.scoreValue = 2500;
                    p.fireDelay = 16;
                    p.ammo = 1;
                    p.frameCount = 40;
                    p.reloadTime = 7;
                    p.volume = p.reloadTime;
                    p.level = 15;
                    p.targetX = 0;
                    p.targetY = 0;
                    p.angle = 88;
                    p.direction = 95;
                    p.lastX = 0;
                    spawnChild(p, (short) -24, (short) -41, null);
                    spawnChild(p, (short) 24, (short) -41, null);
                    spawnChild(p, (short) -30, (short) -29, null);
                    spawnChild(p, (short) 30, (short) -29, null);
                    spawnChild(p, (short) -24, (short) -17, null);
                    spawnChild(p, (short) 24, (short) -17, null);
                    spawnChild(p, (short) -30, (short) -5, null);
                    spawnChild(p, (short) 30, (short) -5, null);
                    spawnChild(p, (short) -24, (short) 6, null);
                    spawnChild(p, (short) 24, (short) 6, null);
                    spawnSatellite(p, (short) 0, (short) -8);
                    spawnSatellite(p, (short) 0, (short) 18);
                    p.mode = 0;
                    p.width = 20;
                    p.height = 29;
                    p.moving = false;
                } else if (type == 50200) {
                    // Sixteen children and two satellites, eighteen in all; this boss is never
                    // removed as off-screen.
                    p.speedX = 80;
                    p.speedY = spec[7];
                    p.kind = 0;
                    p.scoreValue = 3000;
                    p.lifeTimer = 0;
                    p.health = 14;
                    p.ammo = p.health;
                    p.hitRadius = 0;
                    p.frameCount = 80;
                    p.level = 20;
                    p.lastX = 0;
                    p.mode = 0;
                    spawnChild(p, (short) -60, (short) -25, null);
                    spawnChild(p, (short) 60, (short) -25, null);
                    spawnChild(p, (short) -48, (short) -25, null);
                    spawnChild(p, (short) 48, (short) -25, null);
                    spawnChild(p, (short) -64, (short) -13, null);
                    spawnChild(p, (short) 64, (short) -13, null);
                    spawnChild(p, (short) -52, (short) -13, null);
                    spawnChild(p, (short) 52, (short) -13, null);
                    spawnChild(p, (short) -60, (short) -1, null);
                    spawnChild(p, (short) 60, (short) -1, null);
                    spawnChild(p, (short) -48, (short) -1, null);
                    spawnChild(p, (short) 48, (short) -1, null);
                    spawnChild(p, (short) -64, (short) 11, null);
                    spawnChild(p, (short) 64, (short) 11, null);
                    spawnChild(p, (short) -52, (short) 11, null);
                    spawnChild(p, (short) 52, (short) 11, null);
                    spawnSatellite(p, (short) -32, (short) 22);
                    spawnSatellite(p, (short) 32, (short) 22);
                    p.targetX = 0;
                    p.targetY = 0;
                    p.angle = 32;
                    p.direction = 32;
                    p.width = 16;
                    p.height = 16;
                    p.moving = false;
                    p.removeOffscreen = false;
                }
            }
        } else {
            // Families 400 and 500: a ground unit with one linked turret. The turret takes the hit
            // points from column 5 and the fire interval from column 14, and the body gets half
            // the hit points: 10 gives the body 5.
            p.scoreValue = 10;
            p.kind = 0;
            p.moving = false;
            p.spawned = spec[4] != 0;
            p.turnInterval = spec[11];
            p.delay = spec[12];
            p.flags = (byte) spec[13];
            p.invulnerable = spec[15] == 1;
            p.lastX = 0;
            p.hitRadius = 0;
            Actor turret = spawnLinked(p);
            turret.burstCount = spec[14];
            turret.frameCount = spec[5];
            p.frameCount = (short) (turret.frameCount / 2);
            p.targetY = 0;
            if (variant == 500) {
                p.level = 11;
                p.angle = 30;
                p.direction = 30;
                p.alive = false;
            } else {
                p.level = 14;
                p.angle = 32;
                p.direction = 32;
            }
            p.width = (short) (p.angle / 2);
            p.height = (short) (p.direction / 2);
        }
        addToDepthPool(p);
    }

    /**
     * Creates a family 300 variant 2 turret. Without a parent it is free, filled from spec with
     * lastX at burstCount so its first shot waits a full interval; with one it is a boss child at
     * the given offset, with 12 hit points, closed until armed and counted in its parent's lastX.
     */
    public static void spawnChild(Actor parent, short offsetX, short offsetY, short[] spec) {
        Actor child = allocObject(20300);
        if (parent == null) {
            child.spawnEvent = spawnOwner;
            child.speedX = spec[6];
            child.speedY = spec[7];
            child.lifeTimer = spec[8];
            child.fireDelay = spec[9];
            child.frameCount = spec[5];
            child.burstCount = spec[10];
            child.pauseTime = spec[11];
            child.activeTime = spec[12];
            child.flags = (byte) spec[13];
            child.hitRadius = 0;
            child.ammo = 0;
            child.lastX = child.burstCount;
            // point the velocity towards the facing direction
            if ((child.flags > 6 || child.flags < 2) && child.fireDelay > 0) {
                child.fireDelay *= -1;
            }
            if (child.flags > 2 && child.flags < 6 && child.fireDelay < 0) {
                child.fireDelay *= -1;
            }
            if (child.flags < 4 && child.lifeTimer < 0) {
                child.lifeTimer *= -1;
            }
            if (child.flags > 4 && child.lifeTimer > 0) {
                child.lifeTimer *= -1;
            }
            child.mode = 0;
            child.kind = 1;
        } else {
            attachChild(parent, child);
            child.lifeTimer = offsetX;
            child.fireDelay = offsetY;
            parent.lastX++;
            child.alive = false;
            child.removeOffscreen = false;
            child.mode = 100;
            child.lastX = 1;
            child.burstCount = -1;
            child.frameCount = 12;
            if (parent.kind == 4) {
                child.kind = 5;
            } else {
                child.kind = 1;
            }
            child.hitRadius = 1;
            child.ammo = 16;
        }
        child.destroyOnContact = false;
        child.scoreValue = 10;
        child.level = 56;
        child.targetY = 0;
        child.angle = 10;
        child.direction = 10;
        child.width = 9;
        child.height = 9;
        addToDepthPool(child);
    }

    /**
     * A fixed aimed turret, family 300 variant 3, firing every burstCount + 1 steps with the first
     * shot after a full wait.
     */
    public static void spawnEnemy3(short[] spec) {
        Actor enemy = allocObject(30300);
        enemy.spawnEvent = spawnOwner;
        enemy.scoreValue = 20;
        enemy.speedX = spec[6];
        enemy.speedY = spec[7];
        enemy.frameCount = spec[5];
        enemy.burstCount = spec[10];
        enemy.lastX = enemy.burstCount;
        enemy.level = 30;
        enemy.targetY = 0;
        enemy.angle = 32;
        enemy.direction = 32;
        enemy.width = (short) (enemy.angle / 2);
        enemy.height = (short) (enemy.direction / 2);
        enemy.moving = true;
        enemy.removeOffscreen = true;
        enemy.alive = false;
        enemy.kind = 1;
        addToDepthPool(enemy);
    }

    /**
     * Same as spawnEnemy3, with the variant 4 type and a smaller sprite.
     */
    public static void spawnEnemy4(short[] spec) {
        Actor enemy = allocObject(40300);
        enemy.spawnEvent = spawnOwner;
        enemy.scoreValue = 20;
        enemy.speedX = spec[6];
        enemy.speedY = spec[7];
        enemy.frameCount = spec[5];
        enemy.burstCount = spec[10];
        enemy.lastX = enemy.burstCount;
        enemy.level = 57;
        enemy.targetY = 0;
        enemy.angle = 20;
        enemy.direction = 20;
        enemy.width = (short) (enemy.angle / 2);
        enemy.height = (short) (enemy.direction / 2);
        enemy.moving = true;
        enemy.removeOffscreen = true;
        enemy.alive = false;
        enemy.kind = 1;
        addToDepthPool(enemy);
    }

    /**
     * The firing child of a family 900 floater. It starts with a pause of pauseTime steps, turns
     * its circle index by health per shot, 2 when column 14 is 0 or less, and sits at its parent
     * plus the given offset, -1 and -1 from spawnFromTable.
     */
    public static void spawnDetached(Actor parent, short offsetX, short offsetY, short[] spec) {
        Actor child = allocObject(50300);
        attachChild(parent, child);
        child.scoreValue = 20;
        parent.lastX++;
        child.level = 55;
        child.targetY = 0;
        child.angle = 20;
        child.direction = 20;
        child.width = (short) (child.angle / 2);
        child.height = (short) (child.direction / 2);
        child.moving = false;
        child.removeOffscreen = false;
        child.alive = false;
        child.frameCount = spec[5];
        child.burstCount = spec[10];
        child.pauseTime = spec[11];
        child.activeTime = spec[12];
        child.ammo = spec[13];
        child.health = spec[14];
        if (child.health <= 0) {
            child.health = 2;
        }
        child.lastX = child.burstCount;
        child.hitRadius = (short) -child.pauseTime;
        child.speedX = parent.speedX;
        child.speedY = parent.speedY;
        child.lifeTimer = offsetX;
        child.fireDelay = offsetY;
        child.mode = 0;
        child.kind = 1;
        addToDepthPool(child);
    }

    /**
     * A boss satellite that stays idle until its parent gives it a burstCount; ammo -1 makes its
     * first shot use index 0.
     */
    public static void spawnSatellite(Actor parent, short offsetX, short offsetY) {
        Actor satellite = allocObject(50300);
        attachChild(parent, satellite);
        parent.lastX++;
        satellite.scoreValue = 20;
        satellite.level = 55;
        satellite.targetY = 0;
        satellite.angle = 20;
        satellite.direction = 20;
        satellite.width = (short) (satellite.angle / 2);
        satellite.height = (short) (satellite.direction / 2);
        satellite.moving = false;
        satellite.removeOffscreen = false;
        satellite.alive = false;
        satellite.lastX = 0;
        satellite.lifeTimer = offsetX;
        satellite.fireDelay = offsetY;
        satellite.hitRadius = 1;
        satellite.frameCount = 22;
        satellite.ammo = -1;
        satellite.burstCount = -1;
        satellite.mode = 100;
        satellite.kind = 1;
        addToDepthPool(satellite);
    }

    /**
     * The turret riding a ground unit, returned so the caller can set its fire interval and hit
     * points. Its offset starts at 0; updateShooter changes it as the body turns.
     */
    public static Actor spawnLinked(Actor parent) {
        Actor linked = allocObject(10300);
        attachChild(parent, linked);
        parent.lastX++;
        linked.scoreValue = 10;
        linked.speedX = parent.speedX;
        linked.speedY = parent.speedY;
        linked.lifeTimer = 0;
        linked.fireDelay = 0;
        linked.lastX = 0;
        linked.level = 57;
        linked.angle = 20;
        linked.direction = 20;
        linked.width = (short) (linked.angle / 2);
        linked.height = (short) (linked.direction / 2);
        linked.alive = false;
        linked.moving = true;
        linked.removeOffscreen = false;
        linked.graceTimer = 10;
        linked.kind = 1;
        addToDepthPool(linked);
        return linked;
    }

    public static void triggerBlast(int x, int y) {
        spawnExplosion(x, y);
    }

    /**
     * Plays sound 3 when no other sound is playing and shows a six-frame explosion; with the
     * 20-slot effect pool full the effect is dropped without an error.
     */
    public static void spawnExplosion(int x, int y) {
        playSound(3);
        spawnAt(106, x, y, null, false);
    }

    /**
     * With a parent, x and y are an offset kept in pivotX and pivotY; without one they are the
     * position. angle is one frame's width, the sprite width divided by health: a 96-pixel strip
     * of 6 frames gives 16.
     */
    public static void spawnAt(int type, int x, int y, Actor parent, boolean looping) {
        Actor spawned = allocObject(type);
        if (spawned == null) {
            return;
        }
        if (type == 106) {
            spawned.health = 6;
            spawned.level = 26;
        }
        spawned.parent = parent;
        spawned.looping = looping;
        if (parent != null) {
            spawned.pivotX = (short) x;
            spawned.pivotY = (short) y;
        } else {
            spawned.speedX = (short) x;
            spawned.speedY = (short) y;
        }
        spawned.hitRadius = -1;
        spawned.targetY = 0;
        spawned.angle = (short) (sprites[spawned.level].getWidth() / spawned.health);
        spawned.direction = (short) sprites[spawned.level].getHeight();
        spawned.kind = 8;
        addToDepthPool(spawned);
    }

    /**
     * Creates an enemy bullet whose mode, kept in hitRadius, decides whether it scrolls, -2
     * meaning it does not. A zero direction aims at the ship, and the direction is scaled so the
     * longer axis moves speedBase + stageIndex in 1/42 pixels a step.
     */
    public static void spawnProjectile(int x, int y, int dirX, int dirY, int mode) {
        Actor proj = allocObject(4);
        if (proj == null) {
            return;
        }
        proj.speedX = (short) x;
        proj.speedY = (short) y;
        proj.hitRadius = (short) mode;
        // a zero direction aims at the player
        if (dirX == 0 && dirY == 0) {
            proj.stepX = objectPools[3][0].speedX - proj.speedX;
            proj.stepY = objectPools[3][0].speedY - proj.speedY;
        } else {
            proj.stepX = dirX;
            proj.stepY = dirY;
        }
        // Example at stage 0 with direction (3, -4): length 4, so stepX = (210 + 2) / 4 = 53 and
        // stepY = (-280 + 2) / 4 = -69, about 1.26 and -1.64 pixels a step.
        int length = Math.abs(proj.stepX);
        if (length < Math.abs(proj.stepY)) {
            length = Math.abs(proj.stepY);
        }
        int half = length / 2;
        if (length > 0) {
            proj.stepX = (proj.stepX * (speedBase + stageIndex) + half) / length;
            proj.stepY = (proj.stepY * (speedBase + stageIndex) + half) / length;
            proj.lifeTimer = (short) (proj.stepX / 42);
            proj.fireDelay = (short) (proj.stepY / 42);
            proj.fixedX = proj.speedX * 42;
            proj.fixedY = proj.speedY * 42;
            proj.width = 2;
            proj.height = 2;
        }
        proj.level = 27;
        proj.targetX = 0;
        proj.targetY = 0;
        proj.angle = 6;
        proj.direction = 6;
        proj.kind = 8;
        addToDepthPool(proj);
    }

    /**
     * Creates a spawner from an event row with spec[3] spawns to make; hitRadius 0 makes its first
     * spawn happen in this step's updateSpawners. spawnEvent is eventIndex + 1, the value
     * eventIndex takes once handleInput moves past this row. It has no draw kind and is never
     * listed.
     */
    public static void spawnPickup(short[] spec) {
        Actor spawner = allocObject(7);
        spawner.spec = spec;
        spawner.hitRadius = 0;
        spawner.lastX = spec[3];
        spawner.spawnEvent = (short) (eventIndex + 1);
    }

    /**
     * Rolls randomInt(low, high) against dropThresholds. Each missing resource (no spare lives,
     * weapon level 0, no bombs) raises low by 40 / 3, giving 0, 13, 26 or 40, and weapon level 0
     * also lowers high to 95. With the default thresholds a roll below 70 drops nothing, and 70,
     * 75, 80, 85 and 90 start weapon, life, wingmen, bomb and score items.
     */
    public static void dropPowerup(int x, int y) {
        int roll = 0;
        int span = 100;
        if (lives == 0) {
            roll++;
        }
        if (weaponLevel == 0) {
            roll++;
            span -= 5;
        }
        if (bombCount == 0) {
            roll++;
        }
        int rolled = randomInt(roll * 40 / 3, span);
        int itemType = -1;
        if (rolled >= dropThresholds[0]) {
            if (rolled >= dropThresholds[4]) {
                itemType = 501;
            } else if (rolled >= dropThresholds[3]) {
                itemType = 201;
            } else if (rolled >= dropThresholds[2]) {
                itemType = 301;
            } else if (rolled >= dropThresholds[1]) {
                itemType = 101;
            } else {
                itemType = 401;
            }
        }
        if (itemType != -1) {
            // Items fall faster on later stages, stageIndex / 3 + 1 pixels a step: 2 from stage 3.
            spawnItem(itemType, x, y, stageIndex / 3 + 1);
        }
    }

    /**
     * Creates an item after swapping unusable types for score items, clamped to 8 to 152 so the
     * 16-pixel sprite stays on screen; velY is its falling speed, and hitRadius (type / 100 - 1) *
     * 2 gives frames 0, 2, 4, 6 and 8 for 101 to 501.
     */
    public static void spawnItem(int type, int x, int y, int velY) {
        int itemType = type;
        // items that cannot be used any more turn into score items
        if (itemType == 401 && weaponLevel == 2) {
            itemType = 501;
        }
        if (itemType == 101 && lives >= 4) {
            itemType = 501;
        }
        if (itemType == 201 && bombCount >= 4) {
            itemType = 501;
        }
        if (itemType == 301 && bossActive) {
            itemType = 501;
        }
        Actor item = allocObject(itemType);
        if (x < 8) {
            x = 8;
        } else if (x > 152) {
            x = 152;
        }
        if (y < 8) {
            y = 8;
        } else if (y > 152) {
            y = 152;
        }
        item.speedX = (short) x;
        item.speedY = (short) y;
        item.level = 17;
        item.targetY = 0;
        item.angle = 16;
        item.direction = 16;
        item.width = 8;
        item.height = 8;
        item.lastX = 0;
        item.fireDelay = (short) velY;
        item.hitRadius = (short) ((itemType / 100 - 1) * 2);
        item.kind = 6;
        addToDepthPool(item);
    }

    /**
     * A wingman entering at the bottom corner of one side; it follows the ship at pivotX, +32 for
     * the one entering from the left and -32 for the right, and 8 below. skin picks a moveLimits
     * row and frame row other than the difficulty's, and ammo is the sideways speed of its shots.
     */
    public static void spawnSide(boolean fromLeft) {
        Actor side = allocObject(2);
        side.level = 6;
        side.lastX = 11;
        if (!fromLeft) {
            side.speedX = (short) (160 + player.angle / 2);
            side.speedY = (short) (160 + player.direction / 2);
            side.pivotX = (short) -player.angle;
            side.ammo = -1;
            side.skin = (byte) ((difficulty + 1) % 3);
        } else {
            side.speedX = -12;
            side.speedY = (short) (160 + player.direction / 2);
            side.pivotX = player.angle;
            side.ammo = 1;
            side.skin = (byte) ((difficulty + 2) % 3);
        }
        side.mode = 0;
        side.pivotY = 8;
        side.angle = player.angle;
        side.direction = player.direction;
        side.targetY = (short) (player.direction * side.skin);
        side.removeOffscreen = false;
        bossActive = true;
        pendingCount++;
        side.kind = 7;
        addToDepthPool(side);
    }

    /**
     * Appends the child to its parent; with more than 18 children already it sets error state 3
     * but still stores the child.
     */
    public static void attachChild(Actor parent, Actor child) {
        if (parent.childCount > 18) {
            gameState = 3;
            errorMessage = "Trop de member dans un " + parent.procType + " pour un " + child.procType;
        }
        child.removeOffscreen = false;
        child.parent = parent;
        parent.children[parent.childCount] = child;
        parent.childCount++;
    }

    public void repaintScreen() {
        repaint();
        serviceRepaints();
    }

    /**
     * Loads every image but the last, once; a file that fails leaves its entry null. Progress is a
     * percentage of the files tried: with 61 names, the 30th file reports 50.
     */
    public static void loadImages() {
        if (!imagesLoaded) {
            for (int k = 0; k < GameData.imageFileNames.length - 1; k++) {
                if (sprites[k] == null) {
                    try {
                        sprites[k] = Image.createImage("/" + GameData.imageFileNames[k]);
                    } catch (Exception ex) {
                        // a missing image stays null
                    }
                }
                loadProgress = (k + 1) * 100 / (GameData.imageFileNames.length - 1);
                Sib_2.canvas.repaintScreen();
            }
            imagesLoaded = true;
        }
    }

    /**
     * Mode 0 loads one image if it is missing, a failure going to error state 3 with the message
     * prefixed "lim: "; mode 1 drops the reference so the image can be reclaimed.
     */
    public static void loadImage(int index, int mode) {
        if (sprites == null) {
            sprites = new Image[GameData.imageFileNames.length];
        }
        switch (mode) {
            case 0:
                if (sprites[index] == null) {
                    try {
                        sprites[index] = Image.createImage("/" + GameData.imageFileNames[index]);
                    } catch (Exception ex) {
                        gameState = 3;
                        errorMessage = "lim: " + ex.getMessage();
                        debugText = "" + index;
                    }
                }
                break;
            case 1:
                sprites[index] = null;
                break;
            default:
                break;
        }
    }
}
