/*
 * Draws every game screen from one per-frame entry, paintFrame, which reads the keys and
 * dispatches on SibGameCanvas.gameState, and on menu screens on nextState. Screens hand over by
 * setting those two fields plus the counters the next screen checks on its first frame. Gameplay
 * frames run handleInput and drawScrollingTerrain, then compose the ring-buffered terrain, nine
 * actor layers and the HUD. stepBomberAi and stepGunnerAi each advance one boss actor by one tick
 * and steer its child actors by writing ammo, burstCount and lastX. All state is static and shared
 * with SibGameCanvas, and loadScores and saveScores move the rank table and two settings through
 * one 74-byte RecordStore record.
 */
package Sib;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Frame painting, boss behaviour, menus and score persistence.
 */
public class GameScreen {

	/** Key masks of the options-screen key sequence that toggles the log flag. */
	static final int[] pwrs = new int[] {
	      SibGameCanvas.key1, SibGameCanvas.key9, SibGameCanvas.key8, SibGameCanvas.key4
	   };

	/**
	 * Number of pwrs masks matched so far, 0 to 3. It reaches 4 only on the frame that completes
	 * the sequence and is reset at once. A wrong key does not reset it; only 1000 ms without the
	 * next expected mask does.
	 */
	static int combo;
	/**
	 * Flash countdown for the options screen, set to 10 when the key sequence completes. It drops
	 * by one per frame and odd values paint the screen black, so 9, 7, 5, 3 and 1 give five black
	 * frames with normal frames between them.
	 */
	static int iOptionBoum;
	/**
	 * Clock time in ms of the last matched sequence key, compared with the current time for the
	 * 1000 ms timeout.
	 */
	static long lastComboDown;
	static int attackCounter;
	public static boolean scoresLoaded = false;
	/**
	 * Clock timestamp in ms. It is set when the boot frame finishes, and the loading art appears
	 * 2000 ms later. It is set again when the ending text has fully scrolled, and the auto-exit
	 * follows 5000 ms later.
	 */
	public static long elapsedTime;
	/**
	 * Frames left before the title menu accepts keys. Screens that return to the title set it to 1
	 * or 3, so the key that closed them is not also read as a title selection. The title
	 * decrements it every frame, so it goes negative and input stays open.
	 */
	public static int transitionTimer = 0;
	/**
	 * Kept by drawScrollingTerrain: it grows by scrollDelta per call, loses 160 once it has
	 * reached 160, and is set to the rows just drawn when the buffer wraps.
	 */
	public static int scrollOffset = 0;
	/**
	 * Frame counter for the high-score and name-entry screens. Frame 0 redraws their background,
	 * and later frames drive the slide-in and the blinking. Name entry sets it to -1, so the
	 * following increment hands the table a 0.
	 */
	public static int screenFrames = 0;
	/**
	 * Set when the fade sequence ends and control returns to the menu states.
	 */
	public static boolean levelCleared = false;
	/**
	 * Counts passes through nextState 6, each of which moves straight on to the stage summary.
	 */
	public static int iNumCase = 0;
	static final int RAMP_LENGTH = 19;
	/**
	 * Height cuts indexed -9..9 around the beam centre as iImgRampe[l + 9], subtracted from each
	 * beam column so the outer columns stop short of the player. The values are largest at both
	 * ends and zero in the middle, so the beam end is rounded. Its length must stay RAMP_LENGTH.
	 */
	static final int[] iImgRampe = new int[] {
	      6, 4, 3, 2, 1, 1, 0, 0, 0, 0,
	      0, 0, 0, 1, 1, 2, 3, 4, 6
	   };
	/**
	 * Options cursor, 0 to 5: 0 is OK, 1 back, 2/3 vibrate on/off and 4/5 sound on/off. Besides
	 * placing the cursor, its value on rows 2 to 5 sets the pending option on every frame.
	 */
	static int iMenuToggle = 0;
	static final int shipww = 180;
	static final int shiphh = 152;
	/**
	 * Credits scroll in pixels, one per frame. The value 0 marks the first frame, when the tiled
	 * background is cached.
	 */
	public static int creditsScroll = 0;
	/**
	 * Off-screen copy of the whole 176 x 208 screen. Gameplay draws into it while hudState is set,
	 * so the pause menu has a frozen backdrop. The options, credits and high-score screens draw
	 * their static part into it once and copy it every frame.
	 */
	static Image backgroundBuffer = Image.createImage( 176, 208 );
	/**
	 * Row of image 46 used as the briefing portrait, 18 pixels per row.
	 */
	public static int portraitFrame;
	/**
	 * Index 0..7 of the entry just inserted into the rank table, or -1 when there is no new entry.
	 * That row blinks on the high-score screen.
	 */
	public static int newRank = 0;
	/**
	 * Name-entry cursor over finalName, 0 to 2. It reaches 3 only on the confirming key, which
	 * saves and leaves the screen.
	 */
	public static int currentName;
	/**
	 * The three initials being edited. Each letter cycles A to Z with wrap in both directions, and
	 * the array is copied into rankNames[newRank] on every name-entry frame.
	 */
	public static char[] finalName = new char[3];
	/**
	 * Ending scroll in pixels, one per frame. It becomes -1 once the last line is on screen, which
	 * stops the drawing and starts the 5000 ms auto-exit.
	 */
	public static int iYVictory = 0;
	/**
	 * Index of the first ending line on screen. It moves up one each time iYVictory reaches a
	 * multiple of 12, the line spacing.
	 */
	public static int iScanVic = 0;
	/**
	 * Frames since the ending started. Each frame moves the two ending sprites 2 pixels toward
	 * each other.
	 */
	public static int iVictoryFlashCounter;
	public static long victoryStartTime = 0L;
	/**
	 * Frames spent on the options screen. The value 0 marks the first frame, when the key sequence
	 * is reset and the page is drawn into backgroundBuffer.
	 */
	public static int optionsFrame = 0;
	/**
	 * Phase of the sound-bar animation. It grows by 6 per frame and is read modulo 16, so it steps
	 * 0, 6, 12, 2, 8, 14, 4, 10 and repeats after 8 frames.
	 */
	public static int iSoundNumber = 0;
	/**
	 * Pending options, copied from SibGameCanvas.vibrateOff and soundOn when the screen opens and
	 * written back only by OK. new_vibrate has the sense of vibrateOff, so true highlights OFF.
	 */
	public static boolean new_vibrate;
	public static boolean new_sound;
	/**
	 * Frames in play. On every 8th frame (remainder 0 or 8 of 16) the HUD is forced to redraw.
	 */
	public static int hudFrame = 0;
	/**
	 * Background map of 22 x 26 cells of 8 pixels, 572 entries covering the full 176 x 208 screen,
	 * stored row by row. Cell i sits at x = i % 22 * 8, y = i / 22 * 8, and its value picks the 8
	 * x 8 piece at x = 8 * value in image 28.
	 */
	public static byte[] tileMap = {0, 1, 2, 3, 4, 2, 3, 4, 2, 3, 4, 2, 3, 4, 2, 3, 4, 2, 3, 4, 4, 5, 6, 7, 15, 16, 14, 15,
	        16, 14, 15, 16, 14, 15, 16, 14, 15, 16, 14, 15, 16, 14, 15, 19, 20, 8, 9, 10, 8, 9, 10, 8, 9, 10, 8, 9, 10,
	        8, 9, 10, 8, 9, 10, 8, 9, 21, 22, 11, 12, 13, 11, 12, 13, 11, 12, 13, 11, 12, 13, 11, 12, 13, 11, 12, 13,
	        11, 12, 17, 18, 14, 15, 16, 14, 15, 16, 14, 15, 16, 14, 15, 16, 14, 15, 16, 14, 15, 16, 14, 15, 19, 20, 8,
	        9, 10, 8, 9, 10, 8, 9, 10, 8, 9, 10, 8, 9, 10, 8, 9, 10, 8, 9, 21, 22, 11, 12, 13, 11, 12, 13, 11, 12, 13,
	        11, 12, 13, 11, 12, 13, 11, 12, 13, 11, 12, 17, 18, 14, 15, 16, 14, 15, 16, 14, 15, 16, 14, 15, 16, 14, 15,
	        16, 14, 15, 16, 14, 15, 19, 20, 8, 9, 10, 8, 9, 10, 8, 9, 10, 8, 9, 10, 8, 9, 10, 8, 9, 10, 8, 9, 21, 22,
	        11, 12, 13, 11, 12, 13, 11, 12, 13, 11, 12, 13, 11, 12, 13, 11, 12, 13, 11, 12, 17, 18, 14, 15, 16, 14, 15,
	        16, 14, 15, 16, 14, 15, 16, 14, 15, 16, 14, 15, 16, 14, 15, 19, 20, 8, 9, 10, 8, 9, 10, 8, 9, 10, 8, 9, 10,
	        8, 9, 10, 8, 9, 10, 8, 9, 21, 22, 11, 12, 13, 11, 12, 13, 11, 12, 13, 11, 12, 13, 11, 12, 13, 11, 12, 13,
	        11, 12, 17, 18, 14, 15, 16, 14, 15, 16, 14, 15, 16, 14, 15, 16, 14, 15, 16, 14, 15, 16, 14, 15, 19, 20, 8,
	        9, 10, 8, 9, 10, 8, 9, 10, 8, 9, 10, 8, 9, 10, 8, 9, 10, 8, 9, 21, 22, 11, 12, 13, 11, 12, 13, 11, 12, 13,
	        11, 12, 13, 11, 12, 13, 11, 12, 13, 11, 12, 17, 18, 14, 15, 16, 14, 15, 16, 14, 15, 16, 14, 15, 16, 14, 15,
	        16, 14, 15, 16, 14, 15, 19, 20, 8, 9, 10, 8, 9, 10, 8, 9, 10, 8, 9, 10, 8, 9, 10, 8, 9, 10, 8, 9, 21, 22,
	        11, 12, 13, 11, 12, 13, 11, 12, 13, 11, 12, 13, 11, 12, 13, 11, 12, 13, 11, 12, 17, 18, 14, 15, 16, 14, 15,
	        16, 14, 15, 16, 14, 15, 16, 14, 15, 16, 14, 15, 16, 14, 15, 19, 20, 8, 9, 10, 8, 9, 10, 8, 9, 10, 8, 9, 10,
	        8, 9, 10, 8, 9, 10, 8, 9, 21, 22, 11, 12, 13, 11, 12, 13, 11, 12, 13, 11, 12, 13, 11, 12, 13, 11, 12, 13,
	        11, 12, 17, 18, 14, 15, 16, 14, 15, 16, 14, 15, 16, 14, 15, 16, 14, 15, 16, 14, 15, 16, 14, 15, 19, 20, 8,
	        9, 10, 8, 9, 10, 8, 9, 10, 8, 9, 10, 8, 9, 10, 8, 9, 10, 8, 9, 21, 22, 11, 12, 13, 11, 12, 13, 11, 12, 13,
	        11, 12, 13, 11, 12, 13, 11, 12, 13, 11, 23, 24, 25, 26, 27, 28, 26, 27, 28, 26, 27, 28, 26, 27, 28, 26, 27,
	        28, 26, 27, 28, 26, 29, 30};
	/**
	 * Briefing lines per stageIndex, shown two per page in the HUD strip. A stage with an empty
	 * array has no briefing.
	 */
	static final String[][] briefings = {new String[0],
	        {"I've detected a", "huge bomber in", "front of you", "Try to shoot the", "M-guns first!"}, new String[0],
	        {"The russian navy", "has a", "secret U-boat!", "try to stay away", "from its turrets ..."},
	        {"We're now in an ice", "canyon ...", "avoid the icebergs", "and don't crash", "your plane !"},
	        new String[0], {"Beware! a big", "bomber approaches ...", "his offensive power", "is really huge!"},
	        new String[0], {"This is the entrance", "to their secret base", "We must now destroy", "the guardian!"},
	        new String[0], {"The final fight", "awaits ! I know this", "boss has a weak", "point! ...Good luck!"}};
	/**
	 * Ending lines drawn 12 pixels apart. The runs of empty strings delay the text's arrival and
	 * space its blocks apart.
	 */
	static final String[] endingText = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "Congratulations!!", "",
	        "", "You've destroyed the", "Russian army's secret base,", "and the battle is won!!", "You're A1, pilot!",
	        "You're top of the tree!", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "*** CREDITS ***",
	        "", "Nokia 7650 Version:", "", "Code", "Alex Martin", "", "Game Design", "Sam Rivers", "",
	        "Art Direction", "Chris Lane", "", "Sound Design", "Jordan Blake", "", "Project Manager",
	        "Morgan Price", "", "", "Original Palm Team:", "", "Code", "Taylor Brooks", "", "Game Design",
	        "Sam Rivers", "", "Graphic Design", "Chris Lane", "", "Sound Design", "Jordan Blake", "",
	        "Project Manager", "Chris Lane", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
	        "*** THE END ***", "", "", "", "", "", "", "", "", ""};
	/** Pixel widths of the bitmap font glyphs, starting at the space character. */
	static final int[] charWidths = {4, 5, 5, 7, 7, 8, 7, 4, 5, 5, 7, 7, 4, 5, 3, 6, 7, 4, 7, 7, 7, 7, 7, 7, 7, 7, 3, 4, 7, 5, 7,
	        6, 8, 7, 7, 7, 7, 7, 7, 7, 7, 5, 6, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 4, 6, 4, 7, 8, 4, 7, 7,
	        7, 7, 7, 6, 7, 7, 3, 4, 7, 3, 7, 7, 7, 7, 7, 7, 7, 5, 7, 7, 7, 7, 7, 7, 5, 8, 5, 6, 8};
	// source x offsets and widths of the text labels in the label strips
	static final int TXT_RESUME_X = 0;
	static final int TXT_RESUME_W = 38;
	/**
	 * The TITLE_SLOT labels are picked by menuItem on the title screen, slot n for item n, with
	 * TXT_EXIT used for item 5.
	 */
	static final int TITLE_SLOT1_X = 38;
	static final int TITLE_SLOT1_W = 42;
	static final int TXT_QUIT_X = 80;
	static final int TXT_QUIT_W = 71;
	static final int TXT_EXIT_X = 151;
	static final int TXT_EXIT_W = 52;
	static final int TXT_ON_X = 203;
	static final int TXT_ON_W = 14;
	static final int TXT_OFF_X = 217;
	static final int TXT_OFF_W = 18;
	static final int TITLE_SLOT0_X = 387;
	static final int TITLE_SLOT0_W = 33;
	static final int TITLE_SLOT3_X = 420;
	static final int TITLE_SLOT3_W = 46;
	static final int TITLE_SLOT4_X = 466;
	static final int TITLE_SLOT4_W = 41;
	static final int TXT_VIBRA_X = 507;
	static final int TXT_VIBRA_W = 32;
	static final int TXT_SOUND_X = 235;
	static final int TXT_SOUND_W = 46;
	static final int TXT_SPARE_X = 539;
	static final int TXT_SPARE_W = 43;
	static final int TXT_OK_X = 281;
	static final int TXT_OK_W = 70;
	static final int TXT_BACK_X = 351;
	static final int TXT_BACK_W = 36;
	static final int TXT_SOUND_ALT_X = 235;
	static final int TXT_SOUND_ALT_W = 46;
	static final int TITLE_SLOT2_X = 582;
	static final int TITLE_SLOT2_W = 51;
	/**
	 * The offsets from here down are read from the GameData.IMG_TYPOB strip, and the ones above
	 * from the IMG_MENU and IMG_MENU_SEL strips. That is why their x ranges can overlap, as with
	 * TXT_A at 54 inside TITLE_SLOT1's range.
	 */
	static final int TXT_HELP_X = 410;
	static final int TXT_HELP_W = 58;
	static final int TXT_OPTIONS_X = 285;
	static final int TXT_OPTIONS_W = 47;
	/**
	 * Digits sit side by side from DIGIT_X, so digit n starts at DIGIT_X + DIGIT_W * (n - 1).
	 * Level 3 reads 9 pixels from x 18.
	 */
	static final int DIGIT_X = 0;
	static final int DIGIT_W = 9;
	static final int TXT_STAGE_BANNER_X = 214;
	static final int TXT_STAGE_BANNER_W = 71;
	static final int TXT_A_X = 54;
	static final int TXT_A_W = 14;
	static final int TXT_B_X = 68;
	static final int TXT_B_W = 15;
	static final int TXT_LEVEL_X = 83;
	static final int TXT_LEVEL_W = 35;
	static final int TXT_PAUSE_X = 179;
	static final int TXT_PAUSE_W = 35;
	static final int TXT_END_X = 118;
	static final int TXT_END_W = 61;
	static final int TXT_SCORES_X = 332;
	static final int TXT_SCORES_W = 78;
	/**
	 * Scrolled on the credits screen and indexed modulo its length, so the list repeats.
	 */
	static final String[] credits = {"Nokia 7650 Version:", "", "Code", "Alex Martin", "", "Game Design",
	        "Sam Rivers", "", "Art Direction", "Chris Lane", "", "Sound Design", "Jordan Blake", "",
	        "Project Manager", "Morgan Price", "", "", "Original Palm Team:", "", "Code", "Taylor Brooks", "",
	        "Game Design", "Sam Rivers", "", "Graphic Design", "Chris Lane", "", "Sound Design",
	        "Jordan Blake", "", "Project Manager", "Chris Lane", "", "", "", ""};
	/**
	 * Shown in the debug overlay. It is set to 100 at boot, 200 on every loading frame, and 0 when
	 * stored scores are read.
	 */
	static int iAvance = -1;
	static int traceIndex = -1;
	static int traceCount = -1;

	/**
	 * Boss state machine keyed by mode. 0: rise until speedY is 80. 1: missile phase. 2: move
	 * to y 60. 3: guns and laser. 4: move to y 80. 5: four guns and a second laser. 9: vulnerable
	 * final dodge. 10: explode and remove.
	 */
	public static void stepBomberAi(final Actor p) {
	      // Runs once per tick, with speedY serving as the vertical position. p.lastX, compared
	      // against 8, 5 and 0, ends each attack phase. A child is used only while its flags are
	      // below 9, or below 4 for the laser children.
	      switch (p.mode) {
	         case 0:
	            // Enters from above at one pixel per tick. At y 80 the salvo period is set to 40
	            // ticks.
	            if (p.speedY < 80) {
	               p.speedY++;
	            } else {
	               p.mode++;
	               p.reloadTime = 40;
	            }

	            return;
	         case 1:
	            // The missile phase ends once lastX drops to 8 or below.
	            if (p.lastX <= 8) {
	               p.mode++;
	               return;
	            }

	            // volume counts down between salvos. It is reloaded from reloadTime (40) after each
	            // launch, and every 8th tick it retriggers the missile paths of the launchers
	            // still alive.
	            if (p.volume <= 0) {
	               // missiles launch!
	               if (p.children[4].flags < 9) { // left out
	                  // Outer launchers get ammo 16 and burstCount 9. Inner ones get burstCount 17
	                  // with ammo 12 and 20. A launcher whose flags reached 9 is skipped.
	                  p.children[4].ammo = 16;
	                  p.children[4].burstCount = 9;
	               }

	               if (p.children[5].flags < 9) { // right out
	                  p.children[5].ammo = 16;
	                  p.children[5].burstCount = 9;
	               }

	               if (p.children[8].flags < 9) { // left inside
	                  p.children[8].ammo = 12;
	                  p.children[8].burstCount = 17;
	               }

	               if (p.children[9].flags < 9) { // right inside
	                  p.children[9].ammo = 20;
	                  p.children[9].burstCount = 17;
	               }

	               // Worked cycle with reloadTime 40: the salvo sets volume to 40, path triggers
	               // follow at 40, 32, 24, 16 and 8, and the next salvo comes at 0, 41 ticks after
	               // this one.
	               p.volume = p.reloadTime;
	            } else {
	               // between two missiles, trigger missile paths
	               if (p.volume % 8 == 0) {
	                  if (p.children[4].flags < 9) {
	                     p.children[4].lastX = -1;
	                  }

	                  if (p.children[5].flags < 9) {
	                     p.children[5].lastX = -1;
	                  }

	                  if (p.children[8].flags < 9) {
	                     p.children[8].lastX = -1;
	                  }

	                  if (p.children[9].flags < 9) {
	                     p.children[9].lastX = -1;
	                  }
	               }

	               p.volume--;
	            }

	            // fireDelay acts as a signed vertical velocity. It turns upward past y 74 and
	            // downward below y 40, so the boss sways inside that band.
	            if (p.speedY > 74 && p.fireDelay > 0) {
	               p.fireDelay *= -1;
	            } else if (p.speedY < 40 && p.fireDelay < 0) {
	               p.fireDelay *= -1;
	            }

	            // smooth by adding inertia
	            p.speedY = (short)((p.speedY * 30 + p.fireDelay + 15) / 30);
	            return;
	         case 2:
	            // Glides to y 60 at one pixel per tick. It then arms phase two with volume 0, so
	            // the first tick of that phase fires.
	            if (p.speedY < 60) {
	               p.speedY++;
	            } else if (p.speedY > 60) {
	               p.speedY--;
	            } else {
	               p.mode++;
	               p.volume = 0;
	            }

	            return;
	         case 3:
	            // second phase
	            if (p.lastX <= 5) {
	               p.mode++;
	               return;
	            }

	            // First tick of the phase: it arms laser child 10 (hitRadius 2, ammo 16,
	            // burstCount 99) and sets both guns' burstCount to 12, so they fire from the next
	            // trigger.
	            if (p.volume == 0) {
	               if (p.children[10].flags < 4) {
	                  p.children[10].hitRadius = 2;
	                  p.children[10].ammo = 16;
	                  p.children[10].burstCount = 99;
	                  p.children[10].lastX = -1;
	               }

	               if (p.children[6].flags < 9) {
	                  p.children[6].ammo = -1;
	                  p.children[6].burstCount = 12;
	               }

	               if (p.children[7].flags < 9) {
	                  p.children[7].ammo = -1;
	                  p.children[7].burstCount = 12;
	               }

	               p.volume++;
	            } else {
	               if (p.volume % 5 == 0) { // triggers gun
	                  if (p.children[6].flags < 9) {
	                     // Each gun's burstCount counts 12 down to -6 and then resets. It fires only
	                     // while the burstCount is positive, which gives bursts and pauses.
	                     if (p.children[6].burstCount < -6) {
	                        p.children[6].burstCount = 12;
	                     }

	                     if (p.children[6].burstCount > 0) {
	                        p.children[6].lastX = -1;
	                     }

	                     // Per cycle of 19 triggers, or 95 ticks at one trigger per 5 ticks, a gun
	                     // fires on 12 of them. burstCount runs from 12 down to 1, stays silent
	                     // through 0..-6, and is reset from -7.
	                     p.children[6].burstCount--;
	                  }

	                  if (p.children[7].flags < 9) {
	                     if (p.children[7].burstCount < -6) {
	                        p.children[7].burstCount = 12;
	                     }

	                     if (p.children[7].burstCount > 0) {
	                        p.children[7].lastX = -1;
	                     }

	                     p.children[7].burstCount--;
	                  }
	               }

	               // triggers laser
	               if (p.children[10].flags < 4) {
	                  // The laser's ammo climbs by one every tick, and its burst is renewed
	                  // whenever volume is a multiple of 9.
	                  p.children[10].ammo++;
	                  if (p.volume % 9 == 0) {
	                     p.children[10].burstCount = 99;
	                     p.children[10].lastX = -1;
	                  }
	               }

	               // volume only grows in this phase. It counts ticks since the phase began for
	               // the %5 and %9 schedules.
	               p.volume++;
	            }

	            return;
	         case 4:
	            // Glides to y 80 at one pixel per tick, then arms phase three with volume 0.
	            if (p.speedY < 80) {
	               p.speedY++;
	            } else if (p.speedY > 80) {
	               p.speedY--;
	            } else {
	               p.mode++;
	               p.volume = 0;
	            }

	            return;
	         case 5:
	            // third phase
	            if (p.lastX <= 0) {
	               // Phase three ends when lastX reaches 0. fireDelay 13 then starts the dodge in
	               // mode 9.
	               p.fireDelay = 13;
	               p.mode = 9;
	               return;
	            }

	            if (p.volume == 0) {
	               // Same scheme as phase two, using laser child 11 and four guns, children 0 to
	               // 3.
	               if (p.children[11].flags < 4) {
	                  p.children[11].hitRadius = 2;
	                  p.children[11].ammo = 16;
	                  p.children[11].burstCount = 99;
	                  p.children[11].lastX = -1;
	               }

	               if (p.children[0].flags < 9) {
	                  p.children[0].ammo = -1;
	                  p.children[0].burstCount = 12;
	               }

	               if (p.children[1].flags < 9) {
	                  p.children[1].ammo = -1;
	                  p.children[1].burstCount = 12;
	               }

	               if (p.children[2].flags < 9) {
	                  p.children[2].ammo = -1;
	                  p.children[2].burstCount = 12;
	               }

	               if (p.children[3].flags < 9) {
	                  p.children[3].ammo = -1;
	                  p.children[3].burstCount = 12;
	               }

	               p.volume++;
	            } else {
	               if (p.volume % 5 == 0) { // gun trigger
	                  if (p.children[0].flags < 9) {
	                     if (p.children[0].burstCount < -6) {
	                        p.children[0].burstCount = 12;
	                     }

	                     if (p.children[0].burstCount > 0) {
	                        p.children[0].lastX = -1;
	                     }

	                     p.children[0].burstCount--;
	                  }

	                  if (p.children[1].flags < 9) {
	                     if (p.children[1].burstCount < -6) {
	                        p.children[1].burstCount = 12;
	                     }

	                     if (p.children[1].burstCount > 0) {
	                        p.children[1].lastX = -1;
	                     }

	                     p.children[1].burstCount--;
	                  }

	                  if (p.children[2].flags < 9) {
	                     if (p.children[2].burstCount < -6) {
	                        p.children[2].burstCount = 12;
	                     }

	                     if (p.children[2].burstCount > 0) {
	                        p.children[2].lastX = -1;
	                     }

	                     p.children[2].burstCount--;
	                  }

	                  if (p.children[3].flags < 9) {
	                     if (p.children[3].burstCount < -6) {
	                        p.children[3].burstCount = 12;
	                     }

	                     if (p.children[3].burstCount > 0) {
	                        p.children[3].lastX = -1;
	                     }

	                     p.children[3].burstCount--;
	                  }
	               }

	               // shoot laser
	               if (p.children[11].flags < 4) {
	                  // Same schedule as laser 10: ammo grows by one per tick, and the burst is
	                  // renewed when volume is a multiple of 9.
	                  p.children[11].ammo++;
	                  if (p.volume % 9 == 0) {
	                     p.children[11].burstCount = 99;
	                     p.children[11].lastX = -1;
	                  }
	               }

	               p.volume++;
	            }

	            return;
	         case 9:
	            // Runs while frameCount stays positive. When it is no longer positive the boss
	            // zeroes fireDelay, which the explosion then uses as its timer.
	            if (p.frameCount > 0) {
	               p.moving = true;
	               p.fireDelay++;
	               // fireDelay grows by one per tick and is held between moveLimits[difficulty][2]
	               // and [3], so the dodge speed depends on difficulty.
	               p.fireDelay = (short)SibGameCanvas.clamp( p.fireDelay, SibGameCanvas.moveLimits[SibGameCanvas.difficulty][2], SibGameCanvas.moveLimits[SibGameCanvas.difficulty][3] );
	               // The dodge band is 45..74, with reversal as in phase one. The position then
	               // moves by about fireDelay/3 per tick, ten times the phase-one rate. From 60
	               // with fireDelay 14, the result is (180 + 15) / 3 = 65.
	               if (p.speedY > 74 && p.fireDelay > 0) {
	                  p.fireDelay *= -1;
	               } else if (p.speedY < 45 && p.fireDelay < 0) {
	                  p.fireDelay *= -1;
	               }

	               // smooth by adding inertia
	               p.speedY = (short)((p.speedY * 3 + p.fireDelay + 1) / 3);
	            } else {
	               p.fireDelay = 0;
	               p.mode = 10;
	            }

	            return;
	         case 10: // explosion
	            // fireDelay counts up by 2 per tick, so the explosion lasts 50 ticks (2 * 50 = 100
	            // > 99). Each tick places two random blasts, up to 24 and up to 48 pixels from the
	            // boss centre.
	            p.fireDelay += 2;
	            p.moving = false;
	            SibGameCanvas.triggerBlast( p.speedX + SibGameCanvas.randomInt( -24, 24 ), p.speedY + SibGameCanvas.randomInt( -24, 24 ) );
	            SibGameCanvas.triggerBlast( p.speedX + SibGameCanvas.randomInt( -48, 48 ), p.speedY + SibGameCanvas.randomInt( -48, 48 ) );
	            // The player drifts up one pixel per tick and is held in mode 3 while the
	            // explosion runs. Mode 2 is set on the tick the boss is removed.
	            SibGameCanvas.player.speedY--;
	            if (p.fireDelay > 99) {
	               SibGameCanvas.player.mode = 2;
	               SibGameCanvas.removeObject( p );
	            } else {
	               SibGameCanvas.player.mode = 3;
	            }
	      }
	   }

	/**
	 * Boss state machine keyed by mode. 0: gun sweep. 1: missile pulses. 2: laser, the only
	 * vulnerable phase. 9: explode. It sinks to y 36 first.
	 */
	public static void stepGunnerAi(final Actor p) {
	      // Sinks by scrollDelta per tick until y 36 and is then pinned there. An overshoot is cut
	      // back to 36 on the next tick.
	      if (p.speedY < 36) {
	         p.speedY += SibGameCanvas.scrollDelta;
	      } else {
	         p.speedY = 36;
	      }

	      // Reset every tick to not moving and sprite 20; the laser phase sets moving and sprite
	      // 19 again on each of its ticks. level indexes SibGameCanvas.sprites in paintFrame, and
	      // -1 hides the actor.
	      p.moving = false;
	      p.level = 20;
	      switch (p.mode) {
	         // shoot gun
	         case 0:
	            // In modes 0 to 2, a frameCount that is no longer positive switches to mode 9 with
	            // fireDelay 0, the explosion timer.
	            if (p.frameCount > 0) {
	               if (p.hitRadius >= 0) {
	                  // One gun fires on three of every four ticks. hitRadius walks through
	                  // children 0..15 and then ends the sweep at -1.
	                  if (p.ammo % 4 != 0) { // gun delays
	                     // A gun whose flags reached 9 is skipped but still uses up its slot, so
	                     // the sweep takes the same number of ticks.
	                     if (p.children[p.hitRadius].flags < 9) {
	                        p.children[p.hitRadius].ammo = -1;
	                        p.children[p.hitRadius].burstCount = 16;
	                        p.children[p.hitRadius].lastX = -1;
	                     }

	                     p.hitRadius++;
	                     if (p.hitRadius > 15) {
	                        p.hitRadius = -1;
	                     }
	                  }

	                  // ammo decrements every tick, so ammo % 4 picks which ticks skip a gun.
	                  // Java's remainder of a negative value is zero or negative, so the skips
	                  // stay one in four after ammo drops below zero.
	                  p.ammo--;
	               } else {
	                  // The sweep is over, and hitRadius now becomes a 64-tick budget for the
	                  // missile phase.
	                  p.mode = 1;
	                  p.hitRadius = 64;
	               }
	            } else {
	               p.fireDelay = 0;
	               p.mode = 9;
	            }

	            return;
	         case 1:
	            // shoot missile
	            if (p.frameCount > 0) {
	               // If children 0 and 1 are both down (flags above 8), the missile phase ends on
	               // this tick. The block below still runs once, then hitRadius drops below 0 and
	               // mode 2 starts with ammo reset to health.
	               if (p.children[0].flags > 8 && p.children[1].flags > 8) {
	                  p.hitRadius = 0;
	                  p.mode = 2;
	                  p.ammo = p.health;
	               }

	               if (p.hitRadius >= 0) {
	                  // ammo counts down the ticks to the next launch pair and is refilled from
	                  // health, so launches come health + 1 ticks apart.
	                  if (p.ammo <= 0) {
	                     if (p.children[16].flags < 9) { // left
	                        p.children[16].hitRadius = 1;
	                        p.children[16].ammo = 0;
	                        p.children[16].burstCount = 32;
	                        p.children[16].lastX = -1;
	                     }

	                     if (p.children[17].flags < 9) { // right
	                        p.children[17].hitRadius = 1;
	                        p.children[17].ammo = 0;
	                        p.children[17].burstCount = 32;
	                        p.children[17].lastX = -1;
	                     }

	                     p.ammo = p.health;
	                  } else {
	                     // between two pulses triggers missile path
	                     if (p.children[16].flags < 9) { // left
	                        p.children[16].ammo++;
	                        // A new pulse starts whenever ammo is a multiple of 3, which is every
	                        // third tick between launches.
	                        if (p.ammo % 3 == 0) { // new pulse
	                           p.children[16].burstCount = 32;
	                           p.children[16].lastX = -1;
	                        }
	                     }

	                     if (p.children[17].flags < 9) { // right
	                        p.children[17].ammo++;
	                        if (p.ammo % 3 == 0) {
	                           p.children[17].burstCount = 32;
	                           p.children[17].lastX = -1;
	                        }
	                     }

	                     p.ammo--;
	                  }

	                  // After 64 ticks of this phase (hitRadius from 64 to 0) the laser phase
	                  // starts, with ammo = health as its warm-up count.
	                  p.hitRadius--;
	                  if (p.hitRadius <= 0) {
	                     p.hitRadius = 0;
	                     p.mode = 2;
	                     p.ammo = p.health;
	                  }
	               }
	            } else {
	               p.fireDelay = 0;
	               p.mode = 9;
	            }

	            return;
	         case 2:
	            // laser beam phase
	            if (p.frameCount > 0) {
	               p.moving = true;
	               p.heightBonus = 1;
	               p.level = 19;
	               // ammo drives three steps. Warm-up runs while ammo > 0, one per tick. The beam
	               // widens while ammo > -health, 4 per tick, with the hit test active. Cool-down
	               // runs one per tick until ammo < -health, then the gun sweep returns. With
	               // health 20 that is 20 warm-up ticks, 5 wide ticks and 1 cool-down tick.
	               if (p.ammo > 0) {
	                  p.fireDelay = 1;
	                  p.ammo--;
	               } else if (p.ammo > -p.health) {
	                  p.ammo -= 4;
	                  p.fireDelay = 1;
	                  // The beam covers 80 + ammo < x < 80 - ammo below the boss, so at ammo -12
	                  // it hits players with x from 69 to 91. A hit raises the player's lastX by
	                  // one only when lastX is at least 0, invincibleTimer has run out and the
	                  // player is in mode 1.
	                  if (SibGameCanvas.player.speedY > p.speedY && SibGameCanvas.player.speedX > 80 + p.ammo && SibGameCanvas.player.speedX < 80 - p.ammo) {
	                     if (SibGameCanvas.player.lastX >= 0 && SibGameCanvas.invincibleTimer <= 0 && SibGameCanvas.player.mode == 1) {
	                        SibGameCanvas.player.lastX++;
	                     }

	                     // Knockback pushes the player away from the beam centre at x 80: leftward
	                     // when the player is left of it, rightward otherwise.
	                     if (SibGameCanvas.player.speedX < 80) {
	                        SibGameCanvas.knockback = -8;
	                     } else {
	                        SibGameCanvas.knockback = 8;
	                     }
	                  }
	               } else {
	                  p.fireDelay = 0;
	                  p.ammo--;
	                  if (p.ammo < -p.health) {
	                     // Clearing heightBonus and returning to mode 0 restarts the gun sweep at
	                     // child 0, because hitRadius was set to 0 when the laser phase began.
	                     p.heightBonus = 0;
	                     p.mode = 0;
	                  }
	               }
	            } else {
	               p.moving = false;
	               p.fireDelay = 0;
	               p.mode = 9;
	            }

	            return;
	         case 9:
	            // explodes
	            if (p.frameCount > 0) {
	               p.moving = true;
	            } else {
	               // Explosion: the sprite is hidden (level -1) and fireDelay counts up by 2. That
	               // gives 50 ticks of random blasts over the 160 x 160 playfield, while the
	               // player drifts up 2 pixels per tick and is held in mode 3.
	               p.level = -1;
	               p.moving = false;
	               p.fireDelay += 2;
	               SibGameCanvas.triggerBlast( SibGameCanvas.randomInt( 0, 160 ), SibGameCanvas.randomInt( 0, 160 ) );
	               SibGameCanvas.player.speedY -= 2;
	               if (p.fireDelay > 99) {
	                  SibGameCanvas.player.mode = 2;
	                  p.alive = true;
	               } else {
	                  SibGameCanvas.player.mode = 3;
	               }
	            }
	      }
	   }

	/**
	 * Draws the loading progress bar.
	 */
	public static void drawPowerBar(final Graphics g) {
	      // Draws the label from image 41, then 4-pixel segments from x 33 on row y 177.
	      SibGameCanvas.drawFrame( g, 41, 71, 168, 0, 0, 34, 9 );
	      // 109 pixel wide
	      final int yPos = 177;
	      // Bar length scales loadProgress 0..100 onto 109 pixels. For example, 50 gives 54, drawn
	      // as 14 segments at i = 0, 4, ..., 52.
	      final int powerLen = 109 * SibGameCanvas.loadProgress / 100;
	      g.setClip( 0, 0, 176, 208 );
	      for (int i = 0; i < powerLen; i += 4) {
	         // Red fades from 255 toward 65 along the bar. The division only runs inside the loop,
	         // so a powerLen of 0 never divides by zero.
	         g.setColor( 255 - 190 * i / powerLen, 0, 0 );
	         g.fillRect( i + 33, yPos, 4, 5 );
	      }
	   }

	/**
	 * Draws the pause menu and handles its keys.
	 */
	public static void drawMainMenu(final Graphics g) {
	      // draw the background
	      for (int i = 0; i < 8; ++i) {
	         for (int j = 0; j < 8; ++j) {
	            // Fills the 160 x 160 playfield with an 8 x 8 grid of 20-pixel tiles from sprite
	            // 31, clipping each draw to its own cell.
	            g.setClip( SibGameCanvas.scrollStep + i * 20, j * 20 + SibGameCanvas.hudOffset, 20, 20 );
	            g.drawImage( SibGameCanvas.sprites[31], SibGameCanvas.scrollStep + i * 20, j * 20 + SibGameCanvas.hudOffset, 0 );
	         }
	      }

	      SibGameCanvas.drawFrame( g, GameData.IMG_TYPOB, SibGameCanvas.scrollStep + 62, 15 + SibGameCanvas.hudOffset, TXT_PAUSE_X, 0, TXT_PAUSE_W, 13 );
	      // Rows 0 to 3 are resume, sound, quit and exit, 12 pixels apart from y 48. The selected
	      // row is drawn from IMG_MENU_SEL.
	      int labelX = 0;
	      int labelW = 0;
	      for (int i = 0; i < 4; ++i) {
	         switch (i) {
	            case 0:
	               labelX = TXT_RESUME_X;
	               labelW = TXT_RESUME_W;
	               break;
	            case 1:
	               labelX = TXT_SOUND_X;
	               labelW = TXT_SOUND_W;
	               break;
	            case 2:
	               labelX = TXT_QUIT_X;
	               labelW = TXT_QUIT_W;
	               break;
	            case 3:
	               labelX = TXT_EXIT_X;
	               labelW = TXT_EXIT_W;
	               break;
	         }

	         if (i == 1) {
	            int onOffX;
	            int onOffW;
	            if (SibGameCanvas.soundOn) {
	               onOffX = TXT_ON_X;
	               onOffW = TXT_ON_W;
	            } else {
	               onOffX = TXT_OFF_X;
	               onOffW = TXT_OFF_W;
	            }

	            // The sound row centres the label, an 8-pixel gap and ON/OFF as one group. That
	            // gives (160 - (46 + 14 + 8)) / 2 = 46 with ON and 44 with OFF.
	            final int left = (160 - (labelW + onOffW + 8)) / 2;
	            if (i == SibGameCanvas.menuItem) {
	               SibGameCanvas.drawFrame( g, GameData.IMG_MENU_SEL, SibGameCanvas.scrollStep + left + labelW + 8, 48 + i * 12 + SibGameCanvas.hudOffset, onOffX, 0, onOffW, 11 );
	               SibGameCanvas.drawFrame( g, GameData.IMG_MENU_SEL, SibGameCanvas.scrollStep + left, 48 + i * 12 + SibGameCanvas.hudOffset, TXT_SOUND_X, 0, TXT_SOUND_W, 11 );
	            } else {
	               SibGameCanvas.drawFrame( g, GameData.IMG_MENU, SibGameCanvas.scrollStep + left + labelW + 8, 48 + i * 12 + SibGameCanvas.hudOffset, onOffX, 0, onOffW, 11 );
	               SibGameCanvas.drawFrame( g, GameData.IMG_MENU, SibGameCanvas.scrollStep + left, 48 + i * 12 + SibGameCanvas.hudOffset, labelX, 0, labelW, 11 );
	            }
	         } else {
	            if (i == SibGameCanvas.menuItem) {
	               // Other rows are centred alone. Resume, 38 pixels wide, starts at (160 - 38) /
	               // 2 = 61.
	               SibGameCanvas.drawFrame( g, GameData.IMG_MENU_SEL, SibGameCanvas.scrollStep + (160 - labelW) / 2, 48 + i * 12 + SibGameCanvas.hudOffset, labelX, 0, labelW, 11 );
	            } else {
	               SibGameCanvas.drawFrame( g, GameData.IMG_MENU, SibGameCanvas.scrollStep + (160 - labelW) / 2, 48 + i * 12 + SibGameCanvas.hudOffset, labelX, 0, labelW, 11 );
	            }
	         }
	      }

	      // Input is handled after drawing, so a move shows on the next frame. Masks 2 or 32768
	      // step down, 1 or 512 step up, and any other key acts on the current row. The index then
	      // wraps within 0..3.
	      if ((SibGameCanvas.keysPressed & 2L) == 0L && (SibGameCanvas.keysPressed & 32768L) == 0L) {
	         if ((SibGameCanvas.keysPressed & 1L) == 0L && (SibGameCanvas.keysPressed & 512L) == 0L) {
	            if (SibGameCanvas.keysPressed != 0L) {
	               switch (SibGameCanvas.menuItem) {
	                  case 0:
	                     // Resume saves scores and settings, clears frameDeltaMs and returns to
	                     // play.
	                     SibGameCanvas.gameState = 1;
	                     saveScores();
	                     SibGameCanvas.frameDeltaMs = 0L;
	                     break;
	                  case 1:
	                     // Sound toggles at once here, unlike the options screen, where changes
	                     // wait for OK.
	                     SibGameCanvas.soundOn = !SibGameCanvas.soundOn;
	                     // autoFireOption always follows the sound flag when it is toggled from this
	                     // menu.
	                     SibGameCanvas.autoFireOption = SibGameCanvas.soundOn;
	                     break;
	                  case 2: // back to the title menu
	                     // Quit to the title: the title state starts with a 3-frame key delay, the
	                     // stage is reset through initStage, and the scores are saved.
	                     SibGameCanvas.gameState = 5;
	                     SibGameCanvas.nextState = 0;
	                     GameScreen.transitionTimer = 3;
	                     SibGameCanvas.menuItem = 0;
	                     for (int k = 0; k < GameData.imageFileNames.length - 1; ++k) {
	                     }

	                     System.gc();
	                     SibGameCanvas.initStage();
	                     saveScores();
	                     break;
	                  case 3:
	                     // Exit saves first, then sets gameState 2.
	                     SibGameCanvas.gameState = 2;
	                     saveScores();
	                     break;
	               }
	               if (SibGameCanvas.menuItem != 1) {
	               }
	            }
	         } else {
	            SibGameCanvas.menuItem--;
	         }
	      } else {
	         SibGameCanvas.menuItem++;
	      }

	      if (SibGameCanvas.menuItem >= 4) {
	         SibGameCanvas.menuItem = 0;
	      }

	      if (SibGameCanvas.menuItem < 0) {
	         SibGameCanvas.menuItem = 3;
	      }
	   }

	/** Scrolls the terrain by drawing new tile rows into {@code frameBuffer}. */
	public static void drawScrollingTerrain() {
	      // Stages 3 and 4 draw nothing here, and nothing is drawn on a tick without scroll.
	      if (SibGameCanvas.stageIndex != 3 && SibGameCanvas.stageIndex != 4) {
	         if (SibGameCanvas.scrollDelta == 0) {
	            return;
	         }

	         if (SibGameCanvas.usesLevelGrid) {
	            // screen is the map screen feeding the current rows, one past stageColumn. It is
	            // clamped into 0..stageCodeCount-1 when used.
	            int screen = SibGameCanvas.stageColumn + 1;
	            // bufferRow is the frameBuffer row being written. Rows are filled from there, wrapping
	            // at 160, and each wrap moves one map row back (screen--).
	            int bufferRow = (160 - SibGameCanvas.scrollAccum / 8) % 160;
	            // scrollOffset wraps at 160 before this tick's scroll is added.
	            if (GameScreen.scrollOffset >= 160) {
	               GameScreen.scrollOffset -= 160;
	            }

	            GameScreen.scrollOffset += SibGameCanvas.scrollDelta;
	            int drawn = 0;
	            final Graphics g = SibGameCanvas.frameBuffer.getGraphics();
	            final Image img = SibGameCanvas.sprites[SibGameCanvas.stageImage];
	            // Each pass draws up to the next tile boundary, at most scrollDelta rows and never
	            // past row 160. The loop repeats until scrollDelta rows in total have been drawn.
	            while (drawn < SibGameCanvas.scrollDelta) {
	               final int code = SibGameCanvas.clamp( screen, 0, SibGameCanvas.stageCodeCount - 1 );
	               // stageCodes maps the screen to a code, and stageGroup maps the code to a group
	               // that selects the tile sizes, tile grid and sheet image.
	               final int what = SibGameCanvas.stageGroup[SibGameCanvas.stageCodes[code]];
	               SibGameCanvas.viewCols = SibGameCanvas.tileCols[what];
	               SibGameCanvas.viewRows = SibGameCanvas.tileRows[what];
	               SibGameCanvas.activeTiles = SibGameCanvas.levelTiles[what];
	               SibGameCanvas.stageImage = SibGameCanvas.stageImageIds[what];
	               // gridScreen turns the code into a screen index inside that group's tile grid,
	               // counted in screens of 160/tileH tile rows. tileRow then adds valY.
	               final int gridScreen = SibGameCanvas.viewRows / (160 / SibGameCanvas.tileH) - 1 - SibGameCanvas.stageCodes[code] + SibGameCanvas.stageRowStart[what];
	               final int valY = bufferRow / SibGameCanvas.tileH;
	               // j is this slice's row count. With tileH 16, bufferRow 150 and scrollDelta 4,
	               // valY is 9 and the boundary leaves 10 rows, capped to 4 (rows 150..153). With
	               // bufferRow 158 only 2 rows fit, and the next slice continues at row 0.
	               int j = (valY + 1) * SibGameCanvas.tileH - bufferRow;
	               if (j > SibGameCanvas.scrollDelta) {
	                  j = SibGameCanvas.scrollDelta;
	               }

	               if (j + bufferRow > 160) {
	                  j = 160 - bufferRow;
	               }

	               final int tileRow = valY + gridScreen * (160 / SibGameCanvas.tileH);
	               if (tileRow >= 0 && tileRow >= SibGameCanvas.viewRows) {
	               }

	               for (int m = 0; m < SibGameCanvas.viewCols; ++m) {
	                  final short tile = SibGameCanvas.activeTiles[tileRow][m];
	                  // Converts a tile index to its sheet position: with 10 tiles per row and
	                  // 16-pixel tiles, tile 23 sits at x 48, y 32. The image is offset so that
	                  // tile lands on column m's cell, and the clip keeps only this slice's j
	                  // rows.
	                  final int miniX = tile % SibGameCanvas.tilesPerRow * SibGameCanvas.tileW;
	                  final int miniY = tile / SibGameCanvas.tilesPerRow * SibGameCanvas.tileH;
	                  g.setClip( m * SibGameCanvas.tileW, bufferRow, SibGameCanvas.tileW, j );
	                  g.drawImage( img, m * SibGameCanvas.tileW - miniX, valY * SibGameCanvas.tileH - miniY, 0 );
	               }

	               drawn += j;
	               bufferRow += j;
	               // On a wrap the rows continue at buffer row 0 from the previous map screen.
	               if (bufferRow >= 160) {
	                  bufferRow -= 160;
	                  screen--;
	                  GameScreen.scrollOffset = j;
	               }
	            }

	            return;
	         }

	         if (SibGameCanvas.stageColumn == 3 && SibGameCanvas.stageIndex == 10) {
	            // mirrored terrain: left half flipped, right half as is
	            final int i3 = 160 - SibGameCanvas.scrollAccum / 8;
	            final int i = SibGameCanvas.scrollDelta;
	            final Graphics g = SibGameCanvas.frameBuffer.getGraphics();
	            final DirectGraphics dg = DirectUtils.getDirectGraphics( g );
	            g.setClip( 0, i3, 80, i );
	            dg.drawImage( SibGameCanvas.sprites[1], 0, 0, 0, DirectGraphics.FLIP_HORIZONTAL );
	            g.setClip( 80, i3, 80, i );
	            dg.drawImage( SibGameCanvas.sprites[1], 0, 0, 0, 0 );
	         }
	      }
	   }

	/**
	 * Pixel width of text in the bitmap font: it sums charWidths[c - 32] per character and counts
	 * characters outside the table as 0 wide, so a single space is 4. Callers centre with (176 -
	 * width) / 2, so a 60-pixel string starts at x 58.
	 */
	static int GetStringPix(final String text) {
	      final int length = text.length();
	      int width = 0;
	      for (int i = 0; i < length; ++i) {
	         final int glyph = text.charAt( i ) - 32;
	         if (glyph >= 0 && glyph < charWidths.length) {
	            width += charWidths[glyph];
	         }
	      }

	      return width;
	   }

	/** Draws the options screen. */
	public static void drawOptionsMenu(final Graphics g) {
	      // Paints the whole options page. It is drawn into backgroundBuffer on the first frame
	      // and whenever the cursor moves, and copied from there on each frame.
	      drawBackgroundTiles( g );
	      SibGameCanvas.drawFrame( g, GameData.IMG_TYPOB, 64, 11, TXT_OPTIONS_X, 0, TXT_OPTIONS_W, 13 );
	      SibGameCanvas.drawFrame( g, GameData.IMG_MENU, 21, 39, TXT_SOUND_X, 0, TXT_SOUND_W, 13 );
	      // The highlighted ON or OFF shows the pending value, not the live setting.
	      if (GameScreen.new_sound) {
	         SibGameCanvas.drawFrame( g, GameData.IMG_MENU_SEL, 20, 68, TXT_ON_X, 0, TXT_ON_W, 13 );
	         SibGameCanvas.drawFrame( g, GameData.IMG_MENU, 59, 68, TXT_OFF_X, 0, TXT_OFF_W, 13 );
	      } else {
	         SibGameCanvas.drawFrame( g, GameData.IMG_MENU, 20, 68, TXT_ON_X, 0, TXT_ON_W, 13 );
	         SibGameCanvas.drawFrame( g, GameData.IMG_MENU_SEL, 59, 68, TXT_OFF_X, 0, TXT_OFF_W, 13 );
	      }

	      SibGameCanvas.drawFrame( g, GameData.IMG_MENU, 21, 125, TXT_VIBRA_X, 0, TXT_VIBRA_W, 13 );
	      // new_vibrate follows vibrateOff, so false highlights ON.
	      if (!GameScreen.new_vibrate) {
	         SibGameCanvas.drawFrame( g, GameData.IMG_MENU_SEL, 88, 125, TXT_ON_X, 0, TXT_ON_W, 13 );
	         SibGameCanvas.drawFrame( g, GameData.IMG_MENU, 127, 125, TXT_OFF_X, 0, TXT_OFF_W, 13 );
	      } else {
	         SibGameCanvas.drawFrame( g, GameData.IMG_MENU, 88, 125, TXT_ON_X, 0, TXT_ON_W, 13 );
	         SibGameCanvas.drawFrame( g, GameData.IMG_MENU_SEL, 127, 125, TXT_OFF_X, 0, TXT_OFF_W, 13 );
	      }

	      SibGameCanvas.drawFrame( g, 7, 85, 146, 0, 0, 20, 14 );
	      SibGameCanvas.drawFrame( g, 7, 124, 143, 0, 14, 20, 18 );
	      if (GameScreen.iMenuToggle == 0) {
	         SibGameCanvas.drawFrame( g, GameData.IMG_MENU_SEL, 21, 183, TXT_OK_X, 0, TXT_OK_W, 13 );
	      } else {
	         SibGameCanvas.drawFrame( g, GameData.IMG_MENU, 21, 183, TXT_OK_X, 0, TXT_OK_W, 13 );
	      }

	      if (GameScreen.iMenuToggle == 1) {
	         SibGameCanvas.drawFrame( g, GameData.IMG_MENU_SEL, 117, 183, TXT_BACK_X, 0, TXT_BACK_W, 13 );
	      } else {
	         SibGameCanvas.drawFrame( g, GameData.IMG_MENU, 117, 183, TXT_BACK_X, 0, TXT_BACK_W, 13 );
	      }

	      // cursor position
	      int i = 0;
	      int j = 0;
	      // The cursor, the 7-pixel frame at x 7 of image 13, sits 9 pixels left of the item it
	      // points at. ON at 20 gets x 11, and OK at 21 gets x 12.
	      switch (GameScreen.iMenuToggle) {
	         case 0:
	            i = 12;
	            j = 183;
	            break;
	         case 1:
	            i = 108;
	            j = 183;
	            break;
	         case 2:
	            i = 79;
	            j = 125;
	            break;
	         case 3:
	            i = 118;
	            j = 125;
	            break;
	         case 4:
	            i = 11;
	            j = 68;
	            break;
	         case 5:
	            i = 50;
	            j = 68;
	            break;
	      }

	      SibGameCanvas.drawFrame( g, 13, i, j, 7, 0, 7, 11 );
	   }

	/**
	 * Covers the whole 176 x 208 screen with the tileMap cells, one 8 x 8 draw per cell. Cell 23,
	 * for example, lands at x 8, y 8 (column 1 of row 1).
	 */
	public static void drawBackgroundTiles(final Graphics g) {
	      g.setClip( 0, 0, 176, 208 );
	      for (int i = 0; i < 572; ++i) {
	         SibGameCanvas.drawFrame( g, 28, i % 22 * 8, i / 22 * 8, 8 * GameScreen.tileMap[i], 0, 8, 8 );
	      }
	   }

	/**
	 * Repaints are dropped while a previous paint is still running. painting acts as the
	 * reentrancy flag here and must be cleared on every exit path, including the early returns
	 * inside the gameplay loop.
	 */
	public static void paintFrame(final Graphics screen) {
	      if (SibGameCanvas.painting) {
	         return;
	      }

	      SibGameCanvas.painting = true;
	      // updateKeys runs before any handler below reads keysPressed, once per painted frame.
	      SibGameCanvas.updateKeys();
	      Graphics g = screen;
	      // While hudState is set, the frame is drawn into backgroundBuffer instead. The pause
	      // menu (state 6) then uses that frozen frame as its backdrop.
	      if (SibGameCanvas.hudState > 0) {
	         g = GameScreen.backgroundBuffer.getGraphics();
	      }

	      // Dispatch on gameState: 0 boot, 1 play, 3 error text, 5 menu screens chosen by
	      // nextState, 6 pause menu, 7 fade and ranking, 8 loading.
	      switch (SibGameCanvas.gameState) {
	         case 0:
	            // Boot frame: loads four images, shows image 29 on white, then moves to the
	            // loading state with the clock started for its 2000 ms delay.
	            SibGameCanvas.loadImage( 29, 0 );
	            SibGameCanvas.loadImage( 41, 0 );
	            SibGameCanvas.loadImage( 37, 0 );
	            SibGameCanvas.loadImage( 0, 2 );
	            g.setColor( 255, 255, 255 );
	            g.setClip( 0, 0, 176, 208 );
	            g.fillRect( 0, 0, 176, 208 );
	            SibGameCanvas.drawFrame( g, 29, 0, 88, 0, 0, 176, 31 );
	            SibGameCanvas.gameState = 8;
	            GameScreen.elapsedTime = System.currentTimeMillis();
	            GameScreen.iAvance = 100;
	            break;
	         case 1:
	            // The HUD frame is redrawn only when flagged or when the score changed. The border
	            // is left untouched on other frames.
	            if (SibGameCanvas.firstFrame || SibGameCanvas.shownScore != SibGameCanvas.score) {
	               SibGameCanvas.shownScore = SibGameCanvas.score;

	               String scoreText = "";
	               int value = SibGameCanvas.score;
	               // Builds five zero-padded digits: 1234 becomes 01234, and a score of 123456
	               // shows only 23456.
	               for (int i = 0; i < 5; ++i) {
	                  scoreText = String.valueOf( value % 10 ) + scoreText;
	                  value /= 10;
	               }

	               // HUD border: 24-pixel bars at top and bottom from image 34, and 8-pixel side
	               // strips from image 35 at x 0 and 168.
	               SibGameCanvas.drawFrame( g, 34, 0, 0, 0, 0, 176, 24 );
	               SibGameCanvas.drawFrame( g, 34, 0, 184, 0, 24, 176, 24 );
	               SibGameCanvas.drawFrame( g, 35, 0, 24, 0, 0, 8, 160 );
	               SibGameCanvas.drawFrame( g, 35, 168, 24, 8, 0, 8, 160 );
	               // Difficulty badge: difficulty * 54 / 3 equals difficulty * 18, one 18-pixel
	               // row per level.
	               SibGameCanvas.drawFrame( g, 46, 7, 188, 0, SibGameCanvas.difficulty * 54 / 3, 66, 18 );
	               SibGameCanvas.drawText( g, scoreText, 28, 9, 0 );

	               // lives
	               int livesShown = SibGameCanvas.lives;
	               // At most four life icons are drawn, right to left from x 157 in 12-pixel
	               // steps. Bombs are drawn the same way from x 155 in 10-pixel steps.
	               if (SibGameCanvas.lives > 4) {
	                  livesShown = 4;
	               }

	               for (int i = 0; i < livesShown; ++i) {
	                  SibGameCanvas.drawFrame( g, 44, 157 - i * 12, 8, 0, 0, 12, 9 );
	               }

	               // bombs
	               int bombsShown = SibGameCanvas.bombCount;
	               if (SibGameCanvas.bombCount > 4) {
	                  bombsShown = 4;
	               }

	               for (int i = 0; i < bombsShown; ++i) {
	                  SibGameCanvas.drawFrame( g, 45, 155 - i * 10, 192, 0, 0, 10, 9 );
	               }

	               SibGameCanvas.drawFrame( g, 0, 10, 9, 0, 0, 12, 8 );
	               SibGameCanvas.firstFrame = false;
	            }

	            GameScreen.hudFrame++;
	            // Forcing firstFrame on frames 8, 16, 24, and so on makes the HUD redraw at least
	            // every 8 frames, so life and bomb changes appear even when the score is
	            // unchanged.
	            if (GameScreen.hudFrame % 16 == 0 || GameScreen.hudFrame % 16 == 8) {
	               SibGameCanvas.firstFrame = true;
	            }

	            g.setClip( SibGameCanvas.scrollStep, SibGameCanvas.hudOffset, 160, 160 );
	            if (SibGameCanvas.gameState != 6) {
	               // During a bomb, even values of bombTimer run two logic steps in this frame,
	               // each reading input and scrolling the terrain.
	               int steps = 1;
	               if (SibGameCanvas.bombTimer > 0 && SibGameCanvas.bombTimer % 2 == 0) {
	                  steps = 2;
	               }

	               try {
	                  final int stateBefore = SibGameCanvas.gameState;
	                  for (int k = 0; k < steps; ++k) {
	                     SibGameCanvas.handleInput();
	                     // When a step switches to gameState 5 with nextState 6, or the state
	                     // changes, or a save is running, the frame ends at once. painting is
	                     // cleared first so the next frame is not dropped.
	                     if (SibGameCanvas.nextState == 6 && SibGameCanvas.gameState == 5) {
	                        SibGameCanvas.painting = false;
	                        return;
	                     }

	                     drawScrollingTerrain();
	                     if (stateBefore != SibGameCanvas.gameState || SibGameCanvas.saving) {
	                        SibGameCanvas.painting = false;
	                        return;
	                     }
	                  }
	               } catch (final Exception e) {
	                  // An exception in a step is printed, and the frame still draws.
	                  e.printStackTrace();
	               }
	            }

	            try {
	               if (SibGameCanvas.bombTimer > 0) {
	                  // screen shake: draw the terrain in 2-pixel lines shifted sideways
	                  final int i = 160 - SibGameCanvas.scrollAccum / 8 % 160;
	                  // iRegard starts at bombTimer / 2 and advances one cosTable entry per
	                  // 2-pixel line, wrapping at the table's end. Lines above 160 - i take the
	                  // first buffer copy and the rest take the second.
	                  int iRegard = SibGameCanvas.bombTimer / 2;
	                  for (int i1 = 0; i1 < 160; i1 += 2) {
	                     int iTestY;
	                     if (i1 < 160 - i) {
	                        iTestY = SibGameCanvas.hudOffset - i;
	                     } else {
	                        iTestY = SibGameCanvas.hudOffset - i + 160;
	                     }

	                     iRegard = (iRegard + 1) % SibGameCanvas.cosTable.length;
	                     // Each 2-pixel line is shifted sideways by a cosine term scaled by
	                     // bombTimer/10. The part that slides off one edge is redrawn from the other
	                     // edge so no gap appears.
	                     final int iVal = SibGameCanvas.cosTable[iRegard] * SibGameCanvas.bombTimer / 10;
	                     g.setClip( SibGameCanvas.scrollStep, i1 + SibGameCanvas.hudOffset, 160, 2 );
	                     g.drawImage( SibGameCanvas.frameBuffer, SibGameCanvas.scrollStep + iVal, iTestY, 0 );
	                     // With iVal 5, the line is drawn 5 pixels right and its first 5 columns
	                     // are filled from a copy placed 160 pixels further left. A negative shift
	                     // fills the right end the same way.
	                     if (iVal > 0) {
	                        g.setClip( SibGameCanvas.scrollStep, i1 + SibGameCanvas.hudOffset, iVal, 2 );
	                        g.drawImage( SibGameCanvas.frameBuffer, SibGameCanvas.scrollStep + iVal - 160, iTestY, 0 );
	                     } else {
	                        g.setClip( SibGameCanvas.scrollStep + iVal + 160, i1 + SibGameCanvas.hudOffset, -iVal, 2 );
	                        g.drawImage( SibGameCanvas.frameBuffer, SibGameCanvas.scrollStep + iVal + 160, iTestY, 0 );
	                     }
	                  }
	               } else {
	                  // frameBuffer is a 160-row ring. With scrollAccum / 8 = 40, i is 120, so
	                  // buffer rows 120..159 fill the top 40 playfield rows and rows 0..119 fill
	                  // the rest. drawScrollingTerrain writes new rows at that same top row.
	                  final int i = 160 - SibGameCanvas.scrollAccum / 8 % 160;
	                  g.drawImage( SibGameCanvas.frameBuffer, SibGameCanvas.scrollStep, SibGameCanvas.hudOffset - i, 0 );
	                  g.drawImage( SibGameCanvas.frameBuffer, SibGameCanvas.scrollStep, SibGameCanvas.hudOffset - i + 160, 0 );
	               }

	               // The nine depth pools are drawn in order, so later pools cover earlier ones.
	               // poolActive[j] is the number of non-null entries to visit; hidden actors
	               // (level -1) count too, and the scan stops once that many have been seen.
	               for (int j = 0; j < 9; ++j) {
	                  int k = 0;
	                  for (int i1 = 0; i1 < SibGameCanvas.depthPools[j].length; ++i1) {
	                     if (k >= SibGameCanvas.poolActive[j]) {
	                        break;
	                     }

	                     if (SibGameCanvas.depthPools[j][i1] != null) {
	                        final Actor p = SibGameCanvas.depthPools[j][i1];
	                        if (p.level != -1) {
	                           // Actors of procType 50200 in mode 2 also draw a laser beam, under
	                           // their sprite.
	                           if (p.procType == 50200 && p.mode == 2) {
	                              // laser beam
	                              g.setClip( SibGameCanvas.scrollStep, SibGameCanvas.hudOffset, 160, 160 );
	                              // With negative ammo, 4-pixel stripes span ammo*3/4 to -ammo*3/4
	                              // around speedX, dimming toward the edges; ammo -20 gives eight
	                              // stripes, l = -15 to 13. Otherwise two 1-pixel lines sit at
	                              // speedX ± (ammo - 7), closing in as ammo counts down to 7 and
	                              // opening again below it.
	                              if (p.ammo < 0) {
	                                 final int iVal = p.ammo * 3 / 4;
	                                 for (int l = iVal; l < -iVal; l += 4) {
	                                    g.setColor( 255 - Math.abs( l ) * 200 / 16, 0, 0 );
	                                    g.fillRect( SibGameCanvas.scrollStep + l + p.speedX, p.speedY + SibGameCanvas.hudOffset, 4, 160 + SibGameCanvas.hudOffset - p.speedY );
	                                 }
	                              } else {
	                                 g.setColor( 255, 0, 0 );
	                                 final int iVal1 = SibGameCanvas.scrollStep + p.speedX + (7 - p.ammo);
	                                 g.drawLine( iVal1, p.speedY + SibGameCanvas.hudOffset, iVal1, SibGameCanvas.hudOffset + 160 );
	                                 final int iVal2 = SibGameCanvas.scrollStep + p.speedX + (p.ammo - 7);
	                                 g.drawLine( iVal2, p.speedY + SibGameCanvas.hudOffset, iVal2, SibGameCanvas.hudOffset + 160 );
	                              }
	                           }

	                           final Image image = SibGameCanvas.sprites[p.level];
	                           // A missing sprite records its index in errorMessage. drawImage
	                           // then throws NullPointerException, which is caught below and moves
	                           // to the error screen that prints errorMessage.
	                           if (image == null) {
	                              SibGameCanvas.errorMessage = "bitmap = " + p.level;
	                           }

	                           // Here angle serves as the sprite width and direction as its
	                           // height, centred on speedX, speedY. The clip is cut to the
	                           // 160-pixel playfield: speedX 10 with angle 32 gives iX -6, so the
	                           // clip starts at x 0 with width 26.
	                           final int iX = p.speedX - p.angle / 2;
	                           final int iY = p.speedY - p.direction / 2;
	                           int yClip;
	                           int wClip;
	                           int xClip;
	                           int hClip;
	                           if (iY < 0) {
	                              wClip = p.direction + iY;
	                              yClip = 0;
	                           } else if (iY + p.direction > 160) {
	                              yClip = iY;
	                              wClip = 160 - iY;
	                           } else {
	                              yClip = iY;
	                              wClip = p.direction;
	                           }

	                           if (iX < 0) {
	                              hClip = p.angle + iX;
	                              xClip = 0;
	                           } else if (iX + p.angle > 160) {
	                              xClip = iX;
	                              hClip = 160 - iX;
	                           } else {
	                              xClip = iX;
	                              hClip = p.angle;
	                           }

	                           g.setClip( xClip + SibGameCanvas.scrollStep, yClip + SibGameCanvas.hudOffset, hClip, wClip );
	                           // targetX and targetY shift the sprite image so that the wanted
	                           // frame's top-left corner lands at iX, iY inside the clip.
	                           g.drawImage( image, SibGameCanvas.scrollStep + iX - p.targetX, iY - p.targetY + SibGameCanvas.hudOffset, 0 );
	                        }

	                        ++k;
	                     }
	                  }

	                  // On stage 8 from event 55, part of frameBuffer is drawn again at the top of
	                  // the playfield after pool 5. It covers actors of pools 0 to 5 while pools 6
	                  // to 8 stay above it.
	                  if (SibGameCanvas.stageIndex == 8 && SibGameCanvas.eventIndex >= 55 && j == 5) {
	                     SibGameCanvas.drawImageFrame( g, SibGameCanvas.frameBuffer, SibGameCanvas.scrollStep + 35, SibGameCanvas.hudOffset, 35, 0, 90, 36 );
	                  }
	               }
	            } catch (final Exception e) {
	               // Any exception while composing the scene switches to the error screen.
	               SibGameCanvas.gameState = 3;
	            }

	            // Debug overlay: each visible actor's spawnEvent is printed on both sides of it.
	            if (SibGameCanvas.debugOverlay) {
	               g.setClip( 0, 0, 120, 160 );
	               for (int i = 0; i < 9; ++i) {
	                  int k = 0;
	                  for (int i1 = 0; i1 < SibGameCanvas.depthPools[i].length; ++i1) {
	                     if (k >= SibGameCanvas.poolActive[i]) {
	                        break;
	                     }

	                     if (SibGameCanvas.depthPools[i][i1] != null) {
	                        final Actor p = SibGameCanvas.depthPools[i][i1];
	                        if (p.level != -1 && p.spawnEvent != -1) {
	                           g.setColor( 0, 0, 0 );
	                           g.drawString( "" + p.spawnEvent, SibGameCanvas.scrollStep + p.speedX - p.angle / 2 - 16, p.speedY + SibGameCanvas.hudOffset, 0 );
	                           g.drawString( "" + p.spawnEvent, SibGameCanvas.scrollStep + p.speedX + p.angle / 2, p.speedY + SibGameCanvas.hudOffset, 0 );
	                        }

	                        ++k;
	                     }
	                  }
	               }
	            }

	            // The charge gauge shows when stepCounter is 2 or at least 4, so it blinks as
	            // charging starts and is hidden at 1 and 3.
	            if ((SibGameCanvas.stepCounter > 0 && SibGameCanvas.stepCounter < 4 && SibGameCanvas.stepCounter % 2 == 0) || SibGameCanvas.stepCounter >= 4) {
	               // charge gauge
	               final int charge = SibGameCanvas.clamp( SibGameCanvas.stepCounter, 0, 18 );
	               g.setClip( SibGameCanvas.scrollStep, SibGameCanvas.hudOffset, 160, 160 );
	               g.setColor( 0, 0, 0 );
	               g.fillRect( SibGameCanvas.scrollStep + 3, SibGameCanvas.hudOffset + 160 - 10, 20, 5 );
	               g.setColor( 0, 0, 0 );
	               // charge is at most 18, so the gauge spans up to 18 pixels, drawn in 2-pixel
	               // steps that shade from yellow toward red.
	               final int gauge = charge * 18 / 18;
	               // A charge of 18 gives 9 segments at l = 0, 2, ..., 16, with green falling from
	               // 255 to 255 - 255*16/18 = 29.
	               for (int l = 0; l < gauge; l += 2) {
	                  g.setColor( 255, 255 - 255 * l / 18, 0 );
	                  g.fillRect( SibGameCanvas.scrollStep + 4 + l, SibGameCanvas.hudOffset + 160 - 9, 2, 3 );
	               }
	            }

	            if (SibGameCanvas.chargeFrames > 0) {
	               g.setClip( SibGameCanvas.scrollStep, SibGameCanvas.hudOffset, 160, 160 );
	               // The beam is drawn only when the player is more than 16 pixels below the
	               // playfield top. It runs from the top down to 16 pixels above the player's
	               // speedY.
	               if (SibGameCanvas.player.speedY > 16) {
	                  // iImgRampe has 19 entries, indexed as l+9 with l from -iRange to iRange.
	                  // This needs iRange between 1 and 9, so chargeLevel must be in 2..19.
	                  final int iRange = SibGameCanvas.chargeLevel / 2;
	                  for (int l = -iRange; l <= iRange; ++l) {
	                     final int iAbsolut = Math.abs( l );
	                     // Colour per column is white in the centre, fading to (255, 169, 0) at
	                     // the edges. chargeLevel 10 gives iRange 5 and 11 columns.
	                     g.setColor( 255, 255 - iAbsolut * 86 / iRange, 255 - iAbsolut * 255 / iRange );
	                     g.fillRect( SibGameCanvas.scrollStep + SibGameCanvas.player.speedX + l, SibGameCanvas.hudOffset, 1, SibGameCanvas.player.speedY - 16 - iImgRampe[l + 9] );
	                  }
	               }

	               // chargeFrames drops by 4 per frame and stops at 0.
	               SibGameCanvas.chargeFrames -= 4;
	               if (SibGameCanvas.chargeFrames < 0) {
	                  SibGameCanvas.chargeFrames = 0;
	               }
	            } else if (SibGameCanvas.stepCounter > 0) {
	               // Otherwise a 16-pixel-wide animation from image 24 is drawn above the player.
	               // Its frame x, (3 - stepCounter % 4) * 16, cycles 48, 32, 16, 0, and it is cut
	               // short at the playfield top.
	               final int ix = 16;
	               int col = 16;
	               int iY = SibGameCanvas.player.speedY - SibGameCanvas.player.angle;
	               if (iY < 0) {
	                  col += iY;
	                  iY = 0;
	               }

	               SibGameCanvas.drawFrame( g, 24, SibGameCanvas.scrollStep + SibGameCanvas.player.speedX - ix / 2, iY + SibGameCanvas.hudOffset, (3 - SibGameCanvas.stepCounter % 4) * ix, 0, ix, col );
	            }

	            if (SibGameCanvas.debugOverlay) {
	               g.setColor( 255, 0, 0 );
	               g.setClip( 0, 0, 176, 208 );
	               g.drawString( "" + SibGameCanvas.frameDeltaMs, 20, 50, 0 );
	               g.drawString( "" + GameScreen.iAvance, 20, 65, 0 );
	            }

	            if (SibGameCanvas.briefingShown) {
	               // briefing text, two lines at a time
	               final int fPos = (GameScreen.briefings[SibGameCanvas.stageIndex].length + 1) / 2;
	               final int segments = SibGameCanvas.briefingLength / fPos;
	               // A new page is drawn into hudBar when briefingScroll is back at 0 or above and
	               // lines remain. It then drops by segments and climbs by scrollDelta each frame,
	               // so with segments 100 the page changes every 100 units of scroll.
	               if (SibGameCanvas.briefingScroll >= 0 && SibGameCanvas.briefingLine < GameScreen.briefings[SibGameCanvas.stageIndex].length) {
	                  SibGameCanvas.briefingScroll -= segments;
	                  final Graphics hud = SibGameCanvas.hudBar.getGraphics();
	                  hud.setColor( 0, 0, 0 );
	                  hud.setClip( 0, 0, SibGameCanvas.hudBar.getWidth(), SibGameCanvas.hudBar.getHeight() );
	                  hud.fillRect( 0, 0, SibGameCanvas.hudBar.getWidth(), SibGameCanvas.hudBar.getHeight() );
	                  SibGameCanvas.drawFrame( hud, 46, 5, 2, 0, 18 * GameScreen.portraitFrame, 26, 18 );
	                  SibGameCanvas.drawText( hud, GameScreen.briefings[SibGameCanvas.stageIndex][SibGameCanvas.briefingLine], 35, 0, 1 );
	                  if (SibGameCanvas.briefingLine + 1 < GameScreen.briefings[SibGameCanvas.stageIndex].length) {
	                     SibGameCanvas.drawText( hud, GameScreen.briefings[SibGameCanvas.stageIndex][SibGameCanvas.briefingLine + 1], 35, 12, 1 );
	                  }

	                  // briefingLine advances by two lines per page. The last page of an odd-length
	                  // briefing shows a single line.
	                  SibGameCanvas.briefingLine += 2;
	               }

	               // hudBar is shown every frame while briefingShown is set, 40 pixels below the
	               // playfield top.
	               g.setClip( SibGameCanvas.scrollStep, SibGameCanvas.hudOffset, 160, 160 );
	               SibGameCanvas.drawImageFrame( g, SibGameCanvas.hudBar, SibGameCanvas.scrollStep, SibGameCanvas.hudOffset + 40, 0, 0, 160, 160 );
	               SibGameCanvas.briefingScroll += SibGameCanvas.scrollDelta;
	            }

	            if (SibGameCanvas.bannerShown) {
	               // stage banner with level number and optional A/B suffix
	               final int variant = SibGameCanvas.tileCoords[SibGameCanvas.stageIndex][1];
	               int width = 53;
	               if (variant != 0) {
	                  width += 14;
	               }

	               int xPos = (160 - width) / 2;
	               final int yPos = SibGameCanvas.hudOffset + 80;
	               SibGameCanvas.drawFrame( g, GameData.IMG_TYPOB, SibGameCanvas.scrollStep + 44, yPos - 16, TXT_STAGE_BANNER_X, 0, TXT_STAGE_BANNER_W, 13 );
	               SibGameCanvas.drawFrame( g, GameData.IMG_TYPOB, SibGameCanvas.scrollStep + xPos, yPos, TXT_LEVEL_X, 0, TXT_LEVEL_W, 13 );
	               xPos += 44;
	               SibGameCanvas.drawFrame( g, GameData.IMG_TYPOB, SibGameCanvas.scrollStep + xPos, yPos, DIGIT_X + DIGIT_W * (SibGameCanvas.tileCoords[SibGameCanvas.stageIndex][0] - 1), 0, DIGIT_W, 13 );
	               xPos += 9;
	               if (variant != 0) {
	                  if (variant == 1) {
	                     SibGameCanvas.drawFrame( g, GameData.IMG_TYPOB, SibGameCanvas.scrollStep + xPos, yPos, TXT_A_X, 0, TXT_A_W, 13 );
	                  } else {
	                     SibGameCanvas.drawFrame( g, GameData.IMG_TYPOB, SibGameCanvas.scrollStep + xPos, yPos, TXT_B_X, 0, TXT_B_W, 13 );
	                  }
	               }
	            }

	            // hudState counts down: 2 becomes 1 on one frame, and 1 switches to the pause
	            // menu on the next, once the frozen frame has been drawn into backgroundBuffer.
	            if (SibGameCanvas.hudState == 1) {
	               SibGameCanvas.gameState = 6;
	               SibGameCanvas.hudState = 0;
	               break;
	            }

	            if (SibGameCanvas.hudState == 2) {
	               SibGameCanvas.hudState = 1;
	            }
	            break;
	         case 3:
	            // Error screen: a white fill with errorMessage and debugText, when set, in the
	            // system font.
	            g.setClip( 0, 0, 176, 208 );
	            g.setColor( 255, 255, 255 );
	            g.fillRect( 0, 0, 176, 208 );
	            g.setColor( 0, 0, 0 );
	            if (SibGameCanvas.errorMessage != null) {
	               g.drawString( SibGameCanvas.errorMessage, 0, SibGameCanvas.hudOffset, 0 );
	            }

	            if (SibGameCanvas.debugText != null) {
	               g.drawString( SibGameCanvas.debugText, 0, SibGameCanvas.hudOffset + 20, 0 );
	            }
	            break;
	         case 5:
	            switch (SibGameCanvas.nextState) {
	               case 0: {
	                  // title menu
	                  final int labelY = 170;
	                  final int arrowX = 43;
	                  // Title screen: the two arrows move apart by arrowBounce / 2, 0 to 5 pixels,
	                  // over an 11-frame cycle.
	                  SibGameCanvas.drawFrame( g, 37, 0, 0, 0, 0, 176, 208 );
	                  SibGameCanvas.drawFrame( g, 13, arrowX - SibGameCanvas.arrowBounce / 2, labelY, 0, 0, 7, 11 );
	                  SibGameCanvas.drawFrame( g, 13, 176 - arrowX - 7 + SibGameCanvas.arrowBounce / 2, labelY, 7, 0, 7, 11 );
	                  SibGameCanvas.arrowBounce++;
	                  if (SibGameCanvas.arrowBounce > 10) {
	                     SibGameCanvas.arrowBounce = 0;
	                  }

	                  // After each move, blurTimer shows image 16 in place of the label for 4
	                  // frames.
	                  if (SibGameCanvas.blurTimer > 0) {
	                     SibGameCanvas.drawFrame( g, 16, 63, labelY, 0, 0, 50, 12 );
	                     SibGameCanvas.blurTimer--;
	                  } else {
	                     int labelW = 0;
	                     int labelX = 0;
	                     // Picks the label for each title item: slots 0 to 4, then exit for item
	                     // 5. Any other menuItem leaves a zero-width label.
	                     switch (SibGameCanvas.menuItem) {
	                        case 0:
	                           labelX = TITLE_SLOT0_X;
	                           labelW = TITLE_SLOT0_W;
	                           break;
	                        case 1:
	                           labelX = TITLE_SLOT1_X;
	                           labelW = TITLE_SLOT1_W;
	                           break;
	                        case 2:
	                           labelX = TITLE_SLOT2_X;
	                           labelW = TITLE_SLOT2_W;
	                           break;
	                        case 3:
	                           labelX = TITLE_SLOT3_X;
	                           labelW = TITLE_SLOT3_W;
	                           break;
	                        case 4:
	                           labelX = TITLE_SLOT4_X;
	                           labelW = TITLE_SLOT4_W;
	                           break;
	                        case 5:
	                           labelX = TXT_EXIT_X;
	                           labelW = TXT_EXIT_W;
	                           break;
	                     }

	                     SibGameCanvas.drawFrame( g, GameData.IMG_MENU, (176 - labelW) / 2, labelY, labelX, 0, labelW, 11 );
	                  }

	                  // Keys are ignored until transitionTimer has run out. It keeps counting down
	                  // below 0.
	                  if (GameScreen.transitionTimer <= 0) {
	                     // Masks 8 or 8192 step forward and 4 or 2048 step back, both wrapping
	                     // over menuCount. Any other key opens menuTargets[menuItem].
	                     if ((SibGameCanvas.keysPressed & 8L) != 8L && (SibGameCanvas.keysPressed & 8192L) != 8192L) {
	                        if ((SibGameCanvas.keysPressed & 4L) != 4L && (SibGameCanvas.keysPressed & 2048L) != 2048L) {
	                           if (SibGameCanvas.keysPressed != 0L) {
	                              SibGameCanvas.nextState = SibGameCanvas.menuTargets[SibGameCanvas.menuItem];
	                              SibGameCanvas.blurTimer = 0;
	                              SibGameCanvas.menuItem = 0;
	                              // Each target gets its first-frame setup here. Difficulty select
	                              // starts on item 1, the middle ship. The score table starts its
	                              // slide-in with no row blinking. Options copy the live settings
	                              // into the pending ones with the cursor on OK. Credits restart,
	                              // and target -1 sets gameState 2.
	                              if (SibGameCanvas.nextState == 1) {
	                                 SibGameCanvas.menuItem = 1;
	                              } else if (SibGameCanvas.nextState == 4) {
	                                 GameScreen.screenFrames = 0;
	                                 GameScreen.newRank = -1;
	                              } else if (SibGameCanvas.nextState == 2) {
	                                 GameScreen.optionsFrame = 0;
	                                 GameScreen.new_vibrate = SibGameCanvas.vibrateOff;
	                                 GameScreen.new_sound = SibGameCanvas.soundOn;
	                                 GameScreen.iMenuToggle = 0;
	                              } else if (SibGameCanvas.nextState == -1) {
	                                 SibGameCanvas.gameState = 2;
	                              } else if (SibGameCanvas.nextState == 3) {
	                                 GameScreen.creditsScroll = 0;
	                              } else if (SibGameCanvas.nextState == 10) {
	                              }
	                           }
	                        } else {
	                           --SibGameCanvas.menuItem;
	                           if (SibGameCanvas.menuItem < 0) {
	                              SibGameCanvas.menuItem = SibGameCanvas.menuCount - 1;
	                           }

	                           SibGameCanvas.blurTimer = 4;
	                        }
	                     } else {
	                        ++SibGameCanvas.menuItem;
	                        SibGameCanvas.blurTimer = 4;
	                        if (SibGameCanvas.menuItem == SibGameCanvas.menuCount) {
	                           SibGameCanvas.menuItem = 0;
	                        }
	                     }
	                  }

	                  GameScreen.transitionTimer--;
	                  break;
	               }
	               case 1: {
	                  // difficulty selection
	                  SibGameCanvas.drawFrame( g, 49, 0, 0, 0, 0, 176, 22 );
	                  SibGameCanvas.drawFrame( g, 48, 0, 202, 0, 0, 176, 6 );
	                  // Difficulty screen: three 60-pixel rows from y 22. The selected ship's
	                  // frame is blinkTimer % 16 / 4 - 1, giving -1, 0, 1, 2 with 2 mapped to 0,
	                  // plus 3. That yields frames 2, 3, 4, 3 and a sway of -3, 0, +3, 0 pixels.
	                  // Its row image flips between 9 and 8 every 2 frames.
	                  for (int ship = 0; ship < 3; ++ship) {
	                     int frame;
	                     if (ship == SibGameCanvas.menuItem) {
	                        frame = SibGameCanvas.blinkTimer % 16 / 4 - 1;
	                        if (frame == 2) {
	                           frame = 0;
	                        }

	                        frame += 3;
	                     } else {
	                        frame = 3;
	                     }

	                     final int blockImage = (ship == SibGameCanvas.menuItem && SibGameCanvas.blinkTimer % 4 < 2) ? 9 : 8;
	                     SibGameCanvas.drawFrame( g, blockImage, 0, 22 + 60 * ship, 0, 0, 176, 60 );
	                     SibGameCanvas.drawFrame( g, 6, 60 + (frame - 3) * 3, 40 + 60 * ship, frame * 32, 32 * ship, 32, 32 );
	                  }

	                  SibGameCanvas.drawFrame( g, 10, 0, 0, 0, 0, 176, 208 );
	                  SibGameCanvas.blinkTimer++;
	                  // Up and down stop at the ends instead of wrapping. Any other key starts a
	                  // new game on the chosen difficulty.
	                  if ((SibGameCanvas.keysPressed & 2L) == 2L || (SibGameCanvas.keysPressed & 32768L) == 32768L) {
	                     if (SibGameCanvas.menuItem < 2) {
	                        SibGameCanvas.menuItem++;
	                     }
	                  } else if ((SibGameCanvas.keysPressed & 1L) == 1L || (SibGameCanvas.keysPressed & 512L) == 512L) {
	                     if (SibGameCanvas.menuItem > 0) {
	                        SibGameCanvas.menuItem--;
	                     }
	                  } else if (SibGameCanvas.keysPressed != 0L) {
	                     // New game: three lives, one bomb, cleared score and medals, stageIndex
	                     // 5, and a load request, after which the screen waits in sub-state 5.
	                     SibGameCanvas.difficulty = (byte)SibGameCanvas.menuItem;
	                     SibGameCanvas.nextState = 5;
	                     SibGameCanvas.loadRequested = true;
	                     SibGameCanvas.pendingLoad = true;
	                     SibGameCanvas.lives = 3;
	                     SibGameCanvas.bombCount = 1;
	                     SibGameCanvas.medalTotal = 0;
	                     SibGameCanvas.medalCount = 0;
	                     SibGameCanvas.aimX = 0;
	                     SibGameCanvas.score = 0;
	                     SibGameCanvas.loadProgress = 0;
	                     SibGameCanvas.stageIndex = 5;
	                     System.gc();
	                  }

	                  break;
	               }
	               case 2: {
	                  // options
	                  if (GameScreen.iOptionBoum > 0) {
	                     GameScreen.iOptionBoum--;
	                  }

	                  if (GameScreen.iOptionBoum % 2 == 1) {
	                     g.setColor( 0, 0, 0 );
	                     g.setClip( 0, 0, 176, 208 );
	                     g.fillRect( 0, 0, 176, 208 );
	                     break;
	                  }

	                  // On the first frame the key sequence starts over.
	                  if (GameScreen.optionsFrame == 0) {
	                     GameScreen.combo = 0;
	                     GameScreen.lastComboDown = 0L;
	                     GameScreen.iOptionBoum = 0;
	                  }

	                  // The sequence advances when this frame holds the next expected mask. A
	                  // different key leaves it unchanged, and 1000 ms with no match resets it.
	                  // Keys are not consumed, so the sequence keys also reach the navigation
	                  // below.
	                  if ((SibGameCanvas.keysPressed & pwrs[GameScreen.combo]) != 0L) {
	                     ++GameScreen.combo;
	                     GameScreen.lastComboDown = System.currentTimeMillis();
	                  } else if (System.currentTimeMillis() - GameScreen.lastComboDown > 1000L) {
	                     GameScreen.combo = 0;
	                  }

	                  if (GameScreen.combo == 4) {
	                     // Completing all four masks flips SibGameCanvas.menuOpen and starts the
	                     // 10-frame flash.
	                     SibGameCanvas.menuOpen = !SibGameCanvas.menuOpen;
	                     GameScreen.combo = 0;
	                     GameScreen.iOptionBoum = 10;
	                  }

	                  if (GameScreen.optionsFrame == 0) {
	                     drawOptionsMenu( backgroundBuffer.getGraphics() );
	                  }

	                  // The cached page is copied every frame, and the animated parts go on top:
	                  // sound bars only while the pending sound is on, plus a ship frame from
	                  // image 6.
	                  SibGameCanvas.drawImageFrame( g, backgroundBuffer, 0, 0, 0, 0, 176, 208 );
	                  if (GameScreen.new_sound) {
	                     // Bars start at y 12 and 28, offset by 15 - iSoundNumber % 16, in two
	                     // 5-pixel columns at x 127 and 132.
	                     for (int i = 12; i < 44; i += 16) {
	                        SibGameCanvas.drawFrame( g, 22, 127, i + (15 - GameScreen.iSoundNumber % 16), 0, 0, 5, 12 );
	                        SibGameCanvas.drawFrame( g, 22, 132, i + (15 - GameScreen.iSoundNumber % 16), 0, 0, 5, 12 );
	                     }

	                     GameScreen.iSoundNumber += 6;
	                  }

	                  SibGameCanvas.drawFrame( g, 6, 116, 60, 96, 32, 32, 32 );
	                  final int previousToggle = GameScreen.iMenuToggle;
	                  // iMenuToggle layout: 0/1 are the OK/back buttons, 2/3 are vibrate on/off,
	                  // 4/5 are sound on/off. Left and right flip the low bit; up and down move
	                  // between rows.
	                  if ((SibGameCanvas.keysPressed & 10252L) != 0L) {
	                     // Masks 8, 4, 2048 and 8192 (together 10252) flip the low bit: between OK
	                     // and back, or between on and off within a row.
	                     GameScreen.iMenuToggle ^= 1;
	                  } else if ((SibGameCanvas.keysPressed & 513L) != 0L) {
	                     // Masks 1 and 512 (together 513) move up a row, landing on the value
	                     // already chosen so the move changes nothing. Moves go from OK/back to
	                     // vibrate, and from vibrate to sound; the sound row is the top.
	                     if (GameScreen.iMenuToggle < 4) {
	                        if (GameScreen.iMenuToggle < 2) {
	                           if (GameScreen.new_vibrate) {
	                              GameScreen.iMenuToggle = 3;
	                           } else {
	                              GameScreen.iMenuToggle = 2;
	                           }
	                        } else if (GameScreen.new_sound) {
	                           GameScreen.iMenuToggle = 4;
	                        } else {
	                           GameScreen.iMenuToggle = 5;
	                        }
	                     }
	                  } else if ((SibGameCanvas.keysPressed & 32770L) != 0L) {
	                     // Masks 2 and 32768 (together 32770) move down. From sound the cursor
	                     // goes to the chosen vibrate entry, and from vibrate 2/3 it goes to
	                     // OK/back 0/1 by subtracting 2.
	                     if (GameScreen.iMenuToggle > 1) {
	                        if (GameScreen.iMenuToggle > 3) {
	                           if (GameScreen.new_vibrate) {
	                              GameScreen.iMenuToggle = 3;
	                           } else {
	                              GameScreen.iMenuToggle = 2;
	                           }
	                        } else {
	                           GameScreen.iMenuToggle -= 2;
	                        }
	                     }
	                  } else if (SibGameCanvas.keysPressed != 0L) {
	                     // Any other key acts only on OK, which commits, saves and returns to the
	                     // title, and on back, which discards. On the option rows it does nothing.
	                     switch (GameScreen.iMenuToggle) {
	                        case 0:
	                           SibGameCanvas.nextState = 0;
	                           GameScreen.transitionTimer = 1;
	                           SibGameCanvas.menuItem = 0;
	                           SibGameCanvas.soundOn = GameScreen.new_sound;
	                           SibGameCanvas.vibrateOff = GameScreen.new_vibrate;
	                           saveScores();
	                           break;
	                        case 1:
	                           SibGameCanvas.nextState = 0;
	                           SibGameCanvas.menuItem = 0;
	                           GameScreen.transitionTimer = 1;
	                           break;
	                     }
	                  }

	                  // On an option row the cursor position is the pending value, so flipping
	                  // on/off takes effect at once.
	                  switch (GameScreen.iMenuToggle) {
	                     case 2:
	                        GameScreen.new_vibrate = false;
	                        break;
	                     case 3:
	                        GameScreen.new_vibrate = true;
	                        break;
	                     case 4:
	                        GameScreen.new_sound = true;
	                        break;
	                     case 5:
	                        GameScreen.new_sound = false;
	                        break;
	                  }

	                  // The cached page is redrawn only when the cursor moved this frame.
	                  if (previousToggle != GameScreen.iMenuToggle) {
	                     drawOptionsMenu( backgroundBuffer.getGraphics() );
	                  }

	                  GameScreen.optionsFrame++;
	                  break;
	               }
	               case 3: {
	                  // credits
	                  if (GameScreen.creditsScroll == 0) {
	                     // Credits: the tiled background is cached on the first frame.
	                     drawBackgroundTiles( backgroundBuffer.getGraphics() );
	                  }

	                  SibGameCanvas.drawImageFrame( g, backgroundBuffer, 0, 0, 0, 0, 176, 208 );
	                  // line starts 15 rows behind the scroll, so the list enters from an empty
	                  // screen. It wraps with a modulo, so the credits repeat.
	                  int line = GameScreen.creditsScroll / 12 - 15;
	                  // Rows are 12 pixels apart and move up one pixel per frame. Row r shows line
	                  // creditsScroll / 12 - 15 + r, so at creditsScroll 12 the first line enters
	                  // on row 14, the bottom one.
	                  for (int row = 0; row < 15; row++) {
	                     if (line >= 0) {
	                        line = line % GameScreen.credits.length;
	                        SibGameCanvas.drawText( g, GameScreen.credits[line], (176 - GetStringPix( GameScreen.credits[line] )) / 2, 12 + row * 12 + (11 - GameScreen.creditsScroll % 12), 1 );
	                     }

	                     line++;
	                  }

	                  // Any key returns to the title with a 3-frame key delay.
	                  if (SibGameCanvas.keysPressed != 0L) {
	                     SibGameCanvas.menuItem = 0;
	                     SibGameCanvas.nextState = 0;
	                     GameScreen.transitionTimer = 3;
	                  }

	                  GameScreen.creditsScroll++;
	                  break;
	               }
	               case 4: {
	                  // high scores
	                  if (GameScreen.screenFrames == 0) {
	                     drawBackgroundTiles( backgroundBuffer.getGraphics() );
	                  }

	                  SibGameCanvas.drawImageFrame( g, backgroundBuffer, 0, 0, 0, 0, 176, 208 );
	                  // The scores title slides up 2 pixels per frame from y 176 and stops at y 16
	                  // after 80 frames.
	                  int iIR0 = 16 + (160 - GameScreen.screenFrames * 2);
	                  if (iIR0 < 16) {
	                     iIR0 = 16;
	                  }

	                  SibGameCanvas.drawFrame( g, GameData.IMG_TYPOB, 49, iIR0, TXT_SCORES_X, 0, TXT_SCORES_W, 13 );
	                  iIR0 += 22;
	                  // Rows follow 22 pixels under the title, 20 apart, and only those above y
	                  // 188 are drawn, so rows appear as the table rises. At rest they sit at y 38
	                  // to 178.
	                  for (int sLike = 0; sLike < 8 && iIR0 < 188; iIR0 += 20, sLike++) {
	                     int jX = 14;
	                     // The row icon comes from image 46, in 18-pixel rows chosen by
	                     // rankStages, the difficulty stored with the entry.
	                     SibGameCanvas.drawFrame( g, 46, jX, iIR0 - 4, 0, SibGameCanvas.rankStages[sLike] * 18, 26, 18 );
	                     String cutString = "";
	                     int value = SibGameCanvas.rankScores[sLike];
	                     for (int i = 0; i < 5; ++i) {
	                        cutString = String.valueOf( value % 10 ) + cutString;
	                        value /= 10;
	                     }

	                     jX += 33;
	                     // the new entry blinks
	                     if ((sLike == GameScreen.newRank && GameScreen.screenFrames % 2 == 0) || sLike != GameScreen.newRank) {
	                        // rankLevels holds the stage index, and tileCoords turns it into the
	                        // level number plus A or B, as in lv3A.
	                        String iNr = "lv" + SibGameCanvas.tileCoords[SibGameCanvas.rankLevels[sLike]][0];
	                        if (SibGameCanvas.tileCoords[SibGameCanvas.rankLevels[sLike]][1] == 1) {
	                           iNr += "A";
	                        } else if (SibGameCanvas.tileCoords[SibGameCanvas.rankLevels[sLike]][1] == 2) {
	                           iNr += "B";
	                        }

	                        // Name, level and score are drawn in columns at x 47, 87 and 127.
	                        SibGameCanvas.drawText( g, "" + SibGameCanvas.rankNames[sLike], jX, iIR0, 1 );
	                        jX += 40;
	                        SibGameCanvas.drawText( g, iNr, jX, iIR0, 1 );
	                        jX += 40;
	                        SibGameCanvas.drawText( g, cutString, jX, iIR0, 1 );
	                     }
	                  }

	                  GameScreen.screenFrames++;
	                  if (SibGameCanvas.keysPressed != 0L) {
	                     SibGameCanvas.nextState = 0;
	                     GameScreen.transitionTimer = 3;
	                     SibGameCanvas.menuItem = 0;
	                  }

	                  break;
	               }
	               case 5:
	                  // Waits until needsRedraw is clear, then starts play with a full HUD redraw.
	                  if (!SibGameCanvas.needsRedraw) {
	                     SibGameCanvas.gameState = 1;
	                     SibGameCanvas.firstFrame = true;
	                  }
	                  break;
	               case 6:
	                  if (GameScreen.iNumCase == 0) {
	                  }

	                  // Passes straight on to the stage summary.
	                  SibGameCanvas.nextState = 7;
	                  GameScreen.iNumCase++;
	                  break;
	               case 7: {
	                  // stage clear summary
	                  drawBackgroundTiles( g );
	                  final int top = 16;
	                  final int lineH = 14;
	                  final int medalStep = 12;
	                  final int medalSize = 16;
	                  final int margin = 16;
	                  SibGameCanvas.drawText( g, GameData.STAGE_CLEAR_TEXT, (176 - GetStringPix( GameData.STAGE_CLEAR_TEXT )) / 2, top, 1 );
	                  int y = top + lineH;
	                  SibGameCanvas.drawText( g, GameData.CONGRATULATIONS_TEXT, (176 - GetStringPix( GameData.CONGRATULATIONS_TEXT )) / 2, y, 1 );
	                  y += lineH * 2;
	                  SibGameCanvas.drawText( g, "* " + GameData.SHOT_DOWN_LABEL, margin, y, 1 );
	                  final String shot = "" + SibGameCanvas.kills;
	                  SibGameCanvas.drawText( g, shot, 176 - margin - GetStringPix( shot ), y, 1 );
	                  y += lineH;
	                  // The kill rate appears only when enemyTotal is positive, as a truncated
	                  // percentage: 37 kills of 50 give 74%.
	                  if (SibGameCanvas.enemyTotal > 0) {
	                     SibGameCanvas.drawText( g, "* " + GameData.KILL_RATE_LABEL, margin, y, 1 );
	                     String rate;
	                     if (SibGameCanvas.enemyTotal == 0) {
	                        rate = "0%";
	                     } else {
	                        rate = SibGameCanvas.kills * 100 / SibGameCanvas.enemyTotal + "%";
	                     }

	                     SibGameCanvas.drawText( g, rate, 176 - margin - GetStringPix( rate ), y, 1 );
	                     y += lineH;
	                  }

	                  SibGameCanvas.drawText( g, "* " + GameData.SCORE_LABEL, margin, y, 1 );
	                  final String score = "" + SibGameCanvas.score;
	                  SibGameCanvas.drawText( g, score, 176 - margin - GetStringPix( score ), y, 1 );
	                  y += lineH;
	                  SibGameCanvas.drawText( g, "* " + GameData.RANK_LABEL, margin, y, 1 );
	                  int rankBase = 0;
	                  int rank;
	                  // The rank title comes from medalTotal in steps of 50: 0..49 gives
	                  // RANK_NAMES[0], 50..99 gives [1], and so on up to 200 and above, which
	                  // gives [4].
	                  if (SibGameCanvas.medalTotal < 50) {
	                     rank = 0;
	                  } else if (SibGameCanvas.medalTotal < 100) {
	                     rank = 1;
	                  } else if (SibGameCanvas.medalTotal < 150) {
	                     rank = 2;
	                  } else if (SibGameCanvas.medalTotal < 200) {
	                     rank = 3;
	                  } else {
	                     rank = 4;
	                  }

	                  final String title = GameData.RANK_NAMES[rank];
	                  SibGameCanvas.drawText( g, title, 176 - margin - GetStringPix( title ), y, 1 );
	                  y += lineH;
	                  SibGameCanvas.drawText( g, "* " + GameData.MEDALS_LABEL, margin, y, 1 );
	                  final String medalText = "" + SibGameCanvas.medalCount;
	                  SibGameCanvas.drawText( g, medalText, 176 - margin - GetStringPix( medalText ), y, 1 );
	                  y += lineH + lineH / 6;
	                  // Medal grid: (176 - 32) / 12 = 12 per row, at most 4 rows (48 medals), rows
	                  // 17 pixels apart. It is centred by startX = (176 - (11 * 12 + 16)) / 2 =
	                  // 14.
	                  final int perRow = (176 - margin * 2) / medalStep;
	                  int medals = SibGameCanvas.medalCount;
	                  if (medals > perRow * 4) {
	                     medals = perRow * 4;
	                  }

	                  final int startX = (176 - ((perRow - 1) * medalStep + medalSize)) / 2;
	                  for (int m = 0; m < medals; m++) {
	                     SibGameCanvas.drawFrame( g, 17, startX + m % perRow * medalStep, y + m / perRow * 17, 8 * medalSize, 0, medalSize, medalSize );
	                  }

	                  if (SibGameCanvas.keysPressed != 0L) {
	                     // On any key, a stage below 11 requests the next load. From stage 11 the
	                     // ending starts with its counters reset.
	                     if (SibGameCanvas.stageIndex < 11) {
	                        SibGameCanvas.nextState = 5;
	                        SibGameCanvas.loadRequested = true;
	                        SibGameCanvas.loadProgress = 0;
	                        SibGameCanvas.pendingLoad = true;
	                        SibGameCanvas.needsRedraw = true;
	                        System.gc();
	                     } else {
	                        SibGameCanvas.nextState = 9;
	                        GameScreen.iYVictory = 0;
	                        GameScreen.iScanVic = 0;
	                        GameScreen.iVictoryFlashCounter = 0;
	                     }
	                  }

	                  break;
	               }
	               case 8: {
	                  // name entry for a new high score
	                  final int top = 16;
	                  final int lineH = 15;
	                  final int nameRowY = lineH * 8 + top + 20;
	                  int y = top;
	                  final int eraseX = 76;
	                  int nameY;
	                  // Name entry. The first frame draws the whole page, and its layout ends with
	                  // nameY = 141 + 15 = 156. That equals nameRowY (15 * 8 + 16 + 20), so later
	                  // frames reuse the same row.
	                  if (GameScreen.screenFrames == 0) {
	                     drawBackgroundTiles( g );
	                     SibGameCanvas.drawFrame( g, GameData.IMG_TYPOB, 49, y, TXT_SCORES_X, 0, TXT_SCORES_W, 13 );
	                     y += 3 * lineH;
	                     SibGameCanvas.drawText( g, GameData.CONGRATULATIONS_TEXT, (176 - GetStringPix( GameData.CONGRATULATIONS_TEXT )) / 2, y, 1 );
	                     y += lineH;
	                     SibGameCanvas.drawText( g, GameData.YOUR_SCORE_IN_TEXT, (176 - GetStringPix( GameData.YOUR_SCORE_IN_TEXT )) / 2, y, 1 );
	                     y += lineH;
	                     final String position = "" + (GameScreen.newRank + 1);
	                     SibGameCanvas.drawText( g, position, (176 - GetStringPix( position )) / 2, y, 1 );
	                     y += lineH;
	                     SibGameCanvas.drawText( g, GameData.POSITION_TEXT, (176 - GetStringPix( GameData.POSITION_TEXT )) / 2, y, 1 );
	                     y += lineH;
	                     SibGameCanvas.drawFrame( g, 46, 77, y, 0, SibGameCanvas.difficulty * 18, 26, 18 );
	                     y += 20;
	                     nameY = y + lineH;
	                  } else {
	                     nameY = nameRowY;
	                  }

	                  final int nameTileRow = nameY / 8;
	                  // restore the background behind the name
	                  for (int col = eraseX / 8; col < (eraseX + 56) / 8; col++) {
	                     for (int row = nameY / 8; row < nameY / 8 + 2; row++) {
	                        SibGameCanvas.drawFrame( g, 28, col * 8, row * 8, 8 * GameScreen.tileMap[row * 22 + col], 0, 8, 8 );
	                     }
	                  }

	                  SibGameCanvas.drawText( g, GameData.YOUR_NAME_LABEL, (176 - GetStringPix( GameData.YOUR_NAME_LABEL )) / 2, nameY - 12, 1 );
	                  int x = 60;
	                  SibGameCanvas.drawText( g, "* ", x, nameY, 1 );
	                  SibGameCanvas.drawText( g, " ", x + 8, nameY, 1 );
	                  x += 16;
	                  final String name = new String( GameScreen.finalName, 0, GameScreen.finalName.length );
	                  for (int c = 0; c < 3; c++) {
	                     // The letter under the cursor blinks and is hidden when screenFrames % 8
	                     // is 4 to 7. Letters sit at x 76, 84 and 92.
	                     if (c != GameScreen.currentName || GameScreen.screenFrames % 8 < 4) {
	                        SibGameCanvas.drawText( g, name.substring( c, c + 1 ), x, nameY, 1 );
	                     }

	                     x += 8;
	                  }

	                  SibGameCanvas.drawText( g, " ", x, nameY, 1 );
	                  SibGameCanvas.drawText( g, "*", x + 8, nameY, 1 );
	                  // Masks 4|2048 and 8|8192 move the cursor within 0..2 without wrapping.
	                  // Masks 1|512 and 2|32768 step the letter forward or back, wrapping between
	                  // A and Z. Any other key confirms the letter.
	                  if ((SibGameCanvas.keysPressed & 2052L) != 0L) {
	                     if (GameScreen.currentName > 0) {
	                        GameScreen.currentName--;
	                     }
	                  } else if ((SibGameCanvas.keysPressed & 8200L) != 0L && GameScreen.currentName < 2) {
	                     GameScreen.currentName++;
	                  } else if ((SibGameCanvas.keysPressed & 513L) != 0L) {
	                     if (GameScreen.finalName[GameScreen.currentName] == 'Z') {
	                        GameScreen.finalName[GameScreen.currentName] = 'A';
	                     } else {
	                        GameScreen.finalName[GameScreen.currentName]++;
	                     }
	                  } else if ((SibGameCanvas.keysPressed & 32770L) != 0L) {
	                     if (GameScreen.finalName[GameScreen.currentName] == 'A') {
	                        GameScreen.finalName[GameScreen.currentName] = 'Z';
	                     } else {
	                        GameScreen.finalName[GameScreen.currentName]--;
	                     }
	                  } else if (SibGameCanvas.keysPressed != 0L) {
	                     GameScreen.currentName++;
	                     if (GameScreen.currentName == 3) {
	                        // After the third letter the scores are saved and the score table
	                        // follows with screenFrames -1. The increment below makes that 0, so
	                        // the table runs its first-frame setup.
	                        saveScores();
	                        SibGameCanvas.nextState = 4;
	                        GameScreen.screenFrames = -1;
	                     }
	                  }

	                  // Runs every frame, so rankNames already holds the edited name when the
	                  // confirming key saves. That key does not change the letters.
	                  SibGameCanvas.rankNames[GameScreen.newRank] = new String( GameScreen.finalName );
	                  GameScreen.screenFrames++;
	                  break;
	               }
	               case 9: {
	                  // ending text scroll
	                  if (GameScreen.iYVictory >= 0) {
	                     g.setColor( 0, 0, 0 );
	                     g.setClip( 0, 0, 176, 208 );
	                     g.fillRect( 0, 0, 176, 208 );
	                     SibGameCanvas.drawFrame( g, 2, 20, GameScreen.iVictoryFlashCounter * 2 - 32, 128, 0, 32, 32 );
	                     SibGameCanvas.drawFrame( g, 2, 124, 208 - GameScreen.iVictoryFlashCounter * 2, 0, 0, 32, 32 );
	                     GameScreen.iVictoryFlashCounter++;
	                     int line = GameScreen.iScanVic;
	                     int y = -(GameScreen.iYVictory % 12);
	                     int linesDrawn = 0;
	                     while (y < 208 && line < GameScreen.endingText.length) {
	                        SibGameCanvas.drawText( g, GameScreen.endingText[line], (176 - GetStringPix( GameScreen.endingText[line] )) / 2, y, 1 );
	                        line++;
	                        y += 12;
	                        linesDrawn++;
	                     }

	                     // Once the last line has been drawn, iYVictory becomes -1, drawing stops,
	                     // and the timestamp starts the 5000 ms auto-exit.
	                     if (line == GameScreen.endingText.length) {
	                        GameScreen.iYVictory = -1;
	                        GameScreen.elapsedTime = System.currentTimeMillis();
	                     } else {
	                        GameScreen.iYVictory++;
	                        if (GameScreen.iYVictory % 12 == 0) {
	                           GameScreen.iScanVic++;
	                        }
	                     }
	                  }

	                  // A key leaves once the scroll has passed 10 pixels or finished; otherwise
	                  // the screen leaves 5000 ms after the end. deathTimer 10000 is above 60, so
	                  // the fade state goes straight to the ranking on its next frame.
	                  if (SibGameCanvas.keysPressed != 0L && (GameScreen.iYVictory > 10 || GameScreen.iYVictory == -1) || GameScreen.iYVictory == -1 && System.currentTimeMillis() - GameScreen.elapsedTime > 5000L) {
	                     SibGameCanvas.deathTimer = 10000;
	                     SibGameCanvas.gameState = 7;
	                     SibGameCanvas.stageIndex = 10;
	                  }

	                  break;
	               }
	               case 10:
	                  // help screen
	                  drawBackgroundTiles( g );
	                  // Help: a header from IMG_TYPOB and a 152 x 166 page from image 25. Any key
	                  // returns to the title.
	                  SibGameCanvas.drawFrame( g, GameData.IMG_TYPOB, 59, 12, TXT_HELP_X, 0, TXT_HELP_W, 13 );
	                  SibGameCanvas.drawFrame( g, 25, 12, 29, 0, 0, 152, 166 );
	                  if (SibGameCanvas.keysPressed != 0L) {
	                     SibGameCanvas.nextState = 0;
	                     GameScreen.transitionTimer = 3;
	                  }

	                  break;
	            }
	            break;
	         case 6:
	            // Pause: the frozen gameplay frame from backgroundBuffer sits under the pause
	            // menu.
	            SibGameCanvas.drawImageFrame( g, backgroundBuffer, 0, 0, 0, 0, 176, 208 );
	            drawMainMenu( g );
	            break;
	         case 7: // fade sequence
	            // Fade: a white square centred at (80, 80) of the playfield grows 4 pixels wider
	            // per frame, with half-size deathTimer * 2, until deathTimer 40, with the end
	            // label on it. The fade runs up to deathTimer 60, and a key pressed after
	            // deathTimer 30 cuts it short.
	            if (SibGameCanvas.deathTimer <= 60 && (SibGameCanvas.keysPressed == 0L || SibGameCanvas.deathTimer <= 30)) {
	               final int rTimer = SibGameCanvas.deathTimer * 2;
	               final int centre = 80;
	               if (rTimer <= centre) {
	                  g.setColor( 255, 255, 255 );
	                  g.setClip( SibGameCanvas.scrollStep + centre - rTimer, centre - rTimer + SibGameCanvas.hudOffset, rTimer * 2, rTimer * 2 );
	                  g.fillRect( SibGameCanvas.scrollStep + centre - rTimer, centre - rTimer + SibGameCanvas.hudOffset, rTimer * 2, rTimer * 2 );
	                  SibGameCanvas.drawFrame( g, GameData.IMG_TYPOB, 57, SibGameCanvas.hudOffset + 80 - 6, TXT_END_X, 0, TXT_END_W, 13 );
	               }
	            } else {
	               GameScreen.levelCleared = true;
	               SibGameCanvas.gameState = 5;
	               int rank;
	               // rank stops at the first entry with a lower score, so ties go below existing
	               // entries. With scores 5000, 4000, 3000, a new 4000 gets rank 2.
	               for (rank = 0; rank < 8 && SibGameCanvas.score <= SibGameCanvas.rankScores[rank]; rank++) {
	               }

	               if (rank < 8) {
	                  SibGameCanvas.nextState = 8;
	                  GameScreen.newRank = rank;
	                  // Shifts ranks down from index 6, dropping the old 8th entry to make room at
	                  // rank.
	                  for (int i = 6; i >= rank; --i) {
	                     SibGameCanvas.rankNames[i + 1] = SibGameCanvas.rankNames[i];
	                     SibGameCanvas.rankLevels[i + 1] = SibGameCanvas.rankLevels[i];
	                     SibGameCanvas.rankStages[i + 1] = SibGameCanvas.rankStages[i];
	                     SibGameCanvas.rankScores[i + 1] = SibGameCanvas.rankScores[i];
	                  }

	                  // After the shift, rankNames[rank] still holds the displaced entry's name,
	                  // now also at rank + 1, and its first three characters seed the initials.
	                  // rankStages gets the difficulty and rankLevels the stage index.
	                  SibGameCanvas.rankNames[rank] = new String( SibGameCanvas.rankNames[rank] );
	                  SibGameCanvas.rankStages[rank] = SibGameCanvas.difficulty;
	                  SibGameCanvas.rankScores[rank] = SibGameCanvas.score;
	                  SibGameCanvas.rankLevels[rank] = SibGameCanvas.stageIndex;
	                  GameScreen.currentName = 0;
	                  GameScreen.finalName[0] = SibGameCanvas.rankNames[rank].charAt( 0 );
	                  GameScreen.finalName[1] = SibGameCanvas.rankNames[rank].charAt( 1 );
	                  GameScreen.finalName[2] = SibGameCanvas.rankNames[rank].charAt( 2 );
	               } else {
	                  GameScreen.newRank = -1;
	                  SibGameCanvas.nextState = 4;
	               }

	               // Either way, the next screen starts at its first frame.
	               GameScreen.screenFrames = 0;
	            }

	            // deathTimer advances on every frame of this state.
	            SibGameCanvas.deathTimer++;
	            break;
	         case 8:
	            // loading screen
	            if (System.currentTimeMillis() - GameScreen.elapsedTime > 2000L) {
	               SibGameCanvas.drawFrame( g, 37, 0, 0, 0, 0, 176, 208 );
	               SibGameCanvas.drawFrame( g, 41, 71, 168, 0, 0, 34, 9 );
	               final int yPos = 177;
	               final int powerLen = 109 * SibGameCanvas.loadProgress / 100;
	               g.setClip( 0, 0, 176, 208 );
	               for (int i = 0; i < powerLen; i += 4) {
	                  g.setColor( 255 - 190 * i / powerLen, 0, 0 );
	                  g.fillRect( i + 33, yPos, 4, 5 );
	               }
	            }

	            GameScreen.iAvance = 200;
	            break;
	      }

	      // The normal exit clears the reentrancy flag; the early returns above clear it
	      // themselves.
	      SibGameCanvas.painting = false;
	   }

	/** Reads persisted scores/options from the RecordStore; writes the default table when the store is empty. */
	public static void loadScores() {
	      RecordStore rsOptions = null;
	      try {
	         // Opens the store named scoreStorePrefix, creating it when absent.
	         rsOptions = RecordStore.openRecordStore( SibGameCanvas.scoreStorePrefix, true );
	         if (rsOptions.getNumRecords() > 0) {
	            final int firstRecordId = 1;
	            GameScreen.iAvance = 0;
	            // Record ID 1 is the first record ever added to a RecordStore, which is the one
	            // written below and by saveScores.
	            final byte[] data = rsOptions.getRecord( firstRecordId );
	            int ECA = 0;
	            for (int i = 0; i < 8; i++) {
	               // Layout: 9 bytes per rank for 8 ranks. Each holds the score as 4 bytes low
	               // byte first (1234 is D2 04 00 00), 3 name bytes, then the stage index and the
	               // difficulty as unsigned bytes. Two flag bytes follow, sound on and vibrateOff,
	               // with 1 meaning true: 72 + 2 = 74 bytes.
	               SibGameCanvas.rankScores[i] = (data[ECA] & 0xFF) | ((data[ECA + 1] & 0xFF) << 8) | ((data[ECA + 2] & 0xFF) << 16) | ((data[ECA + 3] & 0xFF) << 24);
	               ECA += 4;
	               // The three name bytes become a String through the platform's default character
	               // encoding.
	               SibGameCanvas.rankNames[i] = new String( data, ECA, 3 );
	               ECA += 3;
	               SibGameCanvas.rankLevels[i] = data[ECA] & 0xFF;
	               ECA++;
	               SibGameCanvas.rankStages[i] = data[ECA] & 0xFF;
	               ECA++;
	            }

	            SibGameCanvas.soundOn = data[ECA] == 1;
	            SibGameCanvas.vibrateOff = data[++ECA] == 1;
	            ++ECA;
	         } else {
	            // Empty store: the table is filled from the highScore defaults with sound on and
	            // vibration not off, and written at once as the first record in the same layout.
	            for (int iIi = 0; iIi < 8; iIi++) {
	               SibGameCanvas.rankScores[iIi] = SibGameCanvas.highScoreValues[iIi];
	               SibGameCanvas.rankLevels[iIi] = SibGameCanvas.highScoreStages[iIi];
	               SibGameCanvas.rankNames[iIi] = SibGameCanvas.highScoreInitials[iIi];
	               SibGameCanvas.rankStages[iIi] = SibGameCanvas.highScoreRanks[iIi];
	            }

	            SibGameCanvas.soundOn = true;
	            SibGameCanvas.vibrateOff = false;
	            final byte[] buff = new byte[74];
	            int ECA = 0;
	            for (int i = 0; i < 8; i++) {
	               final int value = SibGameCanvas.rankScores[i];
	               buff[ECA] = (byte)(value & 0xFF);
	               buff[ECA + 1] = (byte)((value >> 8) & 0xFF);
	               buff[ECA + 2] = (byte)((value >> 16) & 0xFF);
	               buff[ECA + 3] = (byte)((value >> 24) & 0xFF);
	               ECA += 4;
	               // Each name needs at least 3 characters, or charAt throws and the catch below
	               // takes over. The (byte) cast keeps the low 8 bits of each character.
	               buff[ECA] = (byte)SibGameCanvas.rankNames[i].charAt( 0 );
	               buff[ECA + 1] = (byte)SibGameCanvas.rankNames[i].charAt( 1 );
	               buff[ECA + 2] = (byte)SibGameCanvas.rankNames[i].charAt( 2 );
	               ECA += 3;
	               buff[ECA] = (byte)SibGameCanvas.rankLevels[i];
	               ++ECA;
	               buff[ECA] = (byte)SibGameCanvas.rankStages[i];
	               ++ECA;
	            }

	            if (SibGameCanvas.soundOn) {
	               buff[ECA] = 1;
	            } else {
	               buff[ECA] = 0;
	            }
	            ++ECA;

	            if (SibGameCanvas.vibrateOff) {
	               buff[ECA] = 1;
	            } else {
	               buff[ECA] = 0;
	            }
	            ++ECA;

	            rsOptions.addRecord( buff, 0, buff.length );
	         }

	         rsOptions.closeRecordStore();
	      } catch (Exception e) {
	         // Any failure, such as a record too short for the reads above, closes and deletes the
	         // store and falls back to the default table, so the next load finds an empty store
	         // and writes it again. soundOn and vibrateOff keep their current values.
	         if (rsOptions != null) {
	            try {
	               rsOptions.closeRecordStore();
	               RecordStore.deleteRecordStore( SibGameCanvas.scoreStorePrefix );
	            } catch (Exception ex) {
	            }
	         }

	         for (int i = 0; i < 8; i++) {
	            SibGameCanvas.rankScores[i] = SibGameCanvas.highScoreValues[i];
	            SibGameCanvas.rankLevels[i] = SibGameCanvas.highScoreStages[i];
	            SibGameCanvas.rankNames[i] = SibGameCanvas.highScoreInitials[i];
	            SibGameCanvas.rankStages[i] = SibGameCanvas.highScoreRanks[i];
	         }
	      }
	   }

	/** Persists scores/options. */
	public static void saveScores() {
	      RecordStore rsOptions = null;
	      try {
	         rsOptions = RecordStore.openRecordStore( SibGameCanvas.scoreStorePrefix, true );
	         // Uses the same 74-byte layout that loadScores reads.
	         final byte[] buff = new byte[74];
	         int ECA = 0;
	         for (int i = 0; i < 8; i++) {
	            final int value = SibGameCanvas.rankScores[i];
	            buff[ECA] = (byte)(value & 0xFF);
	            buff[ECA + 1] = (byte)((value >> 8) & 0xFF);
	            buff[ECA + 2] = (byte)((value >> 16) & 0xFF);
	            buff[ECA + 3] = (byte)((value >> 24) & 0xFF);
	            ECA += 4;
	            buff[ECA] = (byte)SibGameCanvas.rankNames[i].charAt( 0 );
	            buff[ECA + 1] = (byte)SibGameCanvas.rankNames[i].charAt( 1 );
	            buff[ECA + 2] = (byte)SibGameCanvas.rankNames[i].charAt( 2 );
	            ECA += 3;
	            buff[ECA] = (byte)SibGameCanvas.rankLevels[i];
	            ++ECA;
	            buff[ECA] = (byte)SibGameCanvas.rankStages[i];
	            ++ECA;
	         }

	         if (SibGameCanvas.soundOn) {
	            buff[ECA] = 1;
	         } else {
	            buff[ECA] = 0;
	         }
	         ++ECA;

	         if (SibGameCanvas.vibrateOff) {
	            buff[ECA] = 1;
	         } else {
	            buff[ECA] = 0;
	         }
	         ++ECA;

	         // Record 1 is overwritten when the store has any record; otherwise the buffer is
	         // added as a new record.
	         if (rsOptions.getNumRecords() > 0) {
	            rsOptions.setRecord( 1, buff, 0, buff.length );
	         } else {
	            rsOptions.addRecord( buff, 0, buff.length );
	         }

	         rsOptions.closeRecordStore();
	      } catch (Exception ERS) {
	         // Failures are dropped after closing the store, and the in-memory table stays as it
	         // is.
	         if (rsOptions != null) {
	            try {
	               rsOptions.closeRecordStore();
	            } catch (Exception ex) {
	            }
	         }
	      }
	   }

}
