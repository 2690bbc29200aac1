/*
 * Holds the game's constant data as static fields: the path of the grid resource and the byte
 * offsets that split it into blocks, an index plus pixel width and height for each image, the
 * file-name table those indices select from, and fixed English strings and rank titles. Nothing
 * here runs any logic, so the values stay correct only if the image indices, their sizes and the
 * name array are kept in step by hand.
 */
package Sib;

public class GameData {

	/**
	 * The leading slash marks the path as absolute from the classpath root when resolved through
	 * Class.getResourceAsStream, rather than relative to the Sib package.
	 */
	public static final String gridDataPath = "/grid.dat";
	/**
	 * Byte offset of each grid block in grid.dat, starting at 0; the last entry is the file's
	 * length.
	 */
	public static final int[] gridOffsets = {0, 1035, 2582, 6177, 6700, 8247};

	/**
	 * Five is one less than gridOffsets.length, because block i runs from gridOffsets[i] up to but
	 * not including gridOffsets[i + 1]; block 2, for example, spans bytes 2582 to 6177, which is
	 * 3595 bytes. The field is not final, so any code can reassign it, and adding a block means
	 * adding an offset as well as raising this count.
	 */
	public static int gridCount = 5;

	// Image indices into imageFileNames, each followed by the image's width and height
	public final static int IMG_1P = 0;
	public final static int IMG_1P_W = 12;
	public final static int IMG_1P_H = 8;
	/**
	 * Indices run from 0 to 60 without gaps, and each one equals the position of its file in
	 * imageFileNames; inserting an image anywhere but the end means shifting every later index and
	 * the name array together.
	 */
	public final static int IMG_ARSENAL = 1;
	public final static int IMG_ARSENAL_W = 160;
	public final static int IMG_ARSENAL_H = 160;
	public final static int IMG_AVION_MIG = 2;
	/**
	 * 544 by 32 is the size of the whole file; these constants give no frame size, so nothing here
	 * says how a strip like this is cut into pieces.
	 */
	public final static int IMG_AVION_MIG_W = 544;
	public final static int IMG_AVION_MIG_H = 32;
	public final static int IMG_AVION_BOSSFORET = 3;
	public final static int IMG_AVION_BOSSFORET_W = 120;
	public final static int IMG_AVION_BOSSFORET_H = 80;
	public final static int IMG_AVION_TUPLOEV = 4;
	public final static int IMG_AVION_TUPLOEV_W = 120;
	public final static int IMG_AVION_TUPLOEV_H = 78;
	public final static int IMG_AVIONS_GROS = 5;
	public final static int IMG_AVIONS_GROS_W = 64;
	public final static int IMG_AVIONS_GROS_H = 50;
	public final static int IMG_AVIONS_JOUEURS = 6;
	public final static int IMG_AVIONS_JOUEURS_W = 256;
	public final static int IMG_AVIONS_JOUEURS_H = 96;
	public final static int IMG_HPONOFF = 7;
	public final static int IMG_HPONOFF_W = 20;
	public final static int IMG_HPONOFF_H = 32;
	public final static int IMG_SELECTION_BLOC = 8;
	public final static int IMG_SELECTION_BLOC_W = 176;
	public final static int IMG_SELECTION_BLOC_H = 60;
	/**
	 * IMG_SELECTION_BLOC and IMG_SELECTION_BLOC_BLANC share the size 176 by 60, so either one fits
	 * the same rectangle without any change of coordinates.
	 */
	public final static int IMG_SELECTION_BLOC_BLANC = 9;
	public final static int IMG_SELECTION_BLOC_BLANC_W = 176;
	public final static int IMG_SELECTION_BLOC_BLANC_H = 60;
	public final static int IMG_SELECTION_PERSOS = 10;
	public final static int IMG_SELECTION_PERSOS_W = 176;
	public final static int IMG_SELECTION_PERSOS_H = 208;
	public final static int IMG_TANK = 11;
	/**
	 * The sizes are fixed here rather than read from the loaded file, so replacing a PNG with one
	 * of another size leaves these numbers stale until they are edited by hand.
	 */
	public final static int IMG_TANK_W = 300;
	public final static int IMG_TANK_H = 30;
	public final static int IMG_TYPO_SIBERIAN = 12;
	public final static int IMG_TYPO_SIBERIAN_W = 8;
	public final static int IMG_TYPO_SIBERIAN_H = 1152;
	public final static int IMG_ARROW = 13;
	public final static int IMG_ARROW_W = 14;
	public final static int IMG_ARROW_H = 11;
	public final static int IMG_BATO = 14;
	public final static int IMG_BATO_W = 256;
	public final static int IMG_BATO_H = 32;
	public final static int IMG_BIGTANK = 15;
	public final static int IMG_BIGTANK_W = 88;
	public final static int IMG_BIGTANK_H = 95;
	public final static int IMG_BLUR = 16;
	public final static int IMG_BLUR_W = 50;
	public final static int IMG_BLUR_H = 12;
	public final static int IMG_BONUS = 17;
	public final static int IMG_BONUS_W = 176;
	public final static int IMG_BONUS_H = 16;
	public final static int IMG_BOSS2 = 18;
	public final static int IMG_BOSS2_W = 88;
	public final static int IMG_BOSS2_H = 129;
	public final static int IMG_BOSS5 = 19;
	public final static int IMG_BOSS5_W = 32;
	public final static int IMG_BOSS5_H = 20;
	/**
	 * IMG_BOSS5_NORMAL is 32 by 32 while IMG_BOSS5 is 32 by 20, so despite the shared name each
	 * entry keeps its own height.
	 */
	public final static int IMG_BOSS5_NORMAL = 20;
	public final static int IMG_BOSS5_NORMAL_W = 32;
	public final static int IMG_BOSS5_NORMAL_H = 32;
	public final static int IMG_BULBE = 21;
	public final static int IMG_BULBE_W = 32;
	public final static int IMG_BULBE_H = 32;
	public final static int IMG_BULLET = 22;
	public final static int IMG_BULLET_W = 5;
	public final static int IMG_BULLET_H = 12;
	public final static int IMG_CABINBIGBOAT = 23;
	public final static int IMG_CABINBIGBOAT_W = 32;
	public final static int IMG_CABINBIGBOAT_H = 32;
	public final static int IMG_CHARGE_BEAM = 24;
	public final static int IMG_CHARGE_BEAM_W = 48;
	public final static int IMG_CHARGE_BEAM_H = 16;
	public final static int IMG_CONTROLS1 = 25;
	public final static int IMG_CONTROLS1_W = 152;
	public final static int IMG_CONTROLS1_H = 166;
	public final static int IMG_EXPLOSION = 26;
	public final static int IMG_EXPLOSION_W = 192;
	public final static int IMG_EXPLOSION_H = 32;
	public final static int IMG_FIREALIEN = 27;
	public final static int IMG_FIREALIEN_W = 12;
	public final static int IMG_FIREALIEN_H = 6;
	public final static int IMG_FONDMETAL = 28;
	public final static int IMG_FONDMETAL_W = 256;
	public final static int IMG_FONDMETAL_H = 8;
	public final static int IMG_LOGO = 29;
	public final static int IMG_LOGO_W = 176;
	public final static int IMG_LOGO_H = 31;
	public final static int IMG_GRANDE_TOURELLE = 30;
	public final static int IMG_GRANDE_TOURELLE_W = 320;
	public final static int IMG_GRANDE_TOURELLE_H = 32;
	public final static int IMG_GRILLE = 31;
	public final static int IMG_GRILLE_W = 20;
	public final static int IMG_GRILLE_H = 20;
	public final static int IMG_ICEBLOCK = 32;
	public final static int IMG_ICEBLOCK_W = 32;
	public final static int IMG_ICEBLOCK_H = 32;
	public final static int IMG_ICON = 33;
	public final static int IMG_ICON_W = 24;
	public final static int IMG_ICON_H = 24;
	public final static int IMG_INTERFACE = 34;
	public final static int IMG_INTERFACE_W = 176;
	public final static int IMG_INTERFACE_H = 48;
	public final static int IMG_INTERFACE2 = 35;
	public final static int IMG_INTERFACE2_W = 16;
	public final static int IMG_INTERFACE2_H = 160;
	/**
	 * The five intro screens at indices 36 to 40 all measure 176 by 208, the same as
	 * IMG_SELECTION_PERSOS, so these full images all cover an area of one size.
	 */
	public final static int IMG_INTRO_1 = 36;
	public final static int IMG_INTRO_1_W = 176;
	public final static int IMG_INTRO_1_H = 208;
	public final static int IMG_INTRO_2 = 37;
	public final static int IMG_INTRO_2_W = 176;
	public final static int IMG_INTRO_2_H = 208;
	public final static int IMG_INTRO_3 = 38;
	public final static int IMG_INTRO_3_W = 176;
	public final static int IMG_INTRO_3_H = 208;
	public final static int IMG_INTRO_DEMO = 39;
	public final static int IMG_INTRO_DEMO_W = 176;
	public final static int IMG_INTRO_DEMO_H = 208;
	public final static int IMG_INTRO_FULL = 40;
	public final static int IMG_INTRO_FULL_W = 176;
	public final static int IMG_INTRO_FULL_H = 208;
	public final static int IMG_LOADING = 41;
	public final static int IMG_LOADING_W = 34;
	public final static int IMG_LOADING_H = 9;
	public final static int IMG_MENU = 42;
	/**
	 * Both menu images are 11 pixels high but differ in width, 632 against 387, so neither is a
	 * same-size copy of the other.
	 */
	public final static int IMG_MENU_W = 632;
	public final static int IMG_MENU_H = 11;
	public final static int IMG_MENU_SEL = 43;
	public final static int IMG_MENU_SEL_W = 387;
	public final static int IMG_MENU_SEL_H = 11;
	public final static int IMG_MINI_1UP = 44;
	public final static int IMG_MINI_1UP_W = 12;
	public final static int IMG_MINI_1UP_H = 9;
	public final static int IMG_MINI_BOMB = 45;
	public final static int IMG_MINI_BOMB_W = 10;
	public final static int IMG_MINI_BOMB_H = 9;
	public final static int IMG_PERSO = 46;
	public final static int IMG_PERSO_W = 66;
	public final static int IMG_PERSO_H = 54;
	public final static int IMG_ROCKET = 47;
	public final static int IMG_ROCKET_W = 48;
	public final static int IMG_ROCKET_H = 48;
	public final static int IMG_SELECTION_BLOCBAS = 48;
	public final static int IMG_SELECTION_BLOCBAS_W = 176;
	public final static int IMG_SELECTION_BLOCBAS_H = 6;
	public final static int IMG_SELECTION_BLOCHAUT = 49;
	public final static int IMG_SELECTION_BLOCHAUT_W = 176;
	public final static int IMG_SELECTION_BLOCHAUT_H = 22;
	public final static int IMG_SIBERIAN_CIEL = 50;
	/**
	 * The five background images at indices 50 to 54 are all 320 pixels wide, with heights of 140,
	 * 240, 60, 140 and 40.
	 */
	public final static int IMG_SIBERIAN_CIEL_W = 320;
	public final static int IMG_SIBERIAN_CIEL_H = 140;
	public final static int IMG_SIBERIAN_FORET_NEIGE = 51;
	public final static int IMG_SIBERIAN_FORET_NEIGE_W = 320;
	public final static int IMG_SIBERIAN_FORET_NEIGE_H = 240;
	public final static int IMG_SIBERIAN_SEA = 52;
	public final static int IMG_SIBERIAN_SEA_W = 320;
	public final static int IMG_SIBERIAN_SEA_H = 60;
	public final static int IMG_SIBERIAN_TRAIN = 53;
	public final static int IMG_SIBERIAN_TRAIN_W = 320;
	public final static int IMG_SIBERIAN_TRAIN_H = 140;
	public final static int IMG_SIBERIAN_TRAIN_DEBUT = 54;
	public final static int IMG_SIBERIAN_TRAIN_DEBUT_W = 320;
	public final static int IMG_SIBERIAN_TRAIN_DEBUT_H = 40;
	public final static int IMG_TOURELLE4 = 55;
	public final static int IMG_TOURELLE4_W = 80;
	public final static int IMG_TOURELLE4_H = 20;
	public final static int IMG_TOURELLE_AVION = 56;
	public final static int IMG_TOURELLE_AVION_W = 110;
	public final static int IMG_TOURELLE_AVION_H = 10;
	public final static int IMG_TOURELLE_TANKBATO = 57;
	public final static int IMG_TOURELLE_TANKBATO_W = 200;
	public final static int IMG_TOURELLE_TANKBATO_H = 20;
	public final static int IMG_TRAIN = 58;
	public final static int IMG_TRAIN_W = 32;
	public final static int IMG_TRAIN_H = 64;
	public final static int IMG_TYPOB = 59;
	public final static int IMG_TYPOB_W = 468;
	public final static int IMG_TYPOB_H = 13;
	/**
	 * Index 60 is the highest image index, matching the last real name in imageFileNames.
	 */
	public final static int IMG_TYPO_ALPHA_SCORE = 60;
	public final static int IMG_TYPO_ALPHA_SCORE_W = 8;
	public final static int IMG_TYPO_ALPHA_SCORE_H = 80;

	/**
	 * Entry i is the file for image index i, so the order here must match the IMG_ constants
	 * exactly; for example, index 46, IMG_PERSO, selects "perso.png". The array has 62 entries: 61
	 * for indices 0 to 60, plus a final empty string at index 61 that no constant names, so
	 * imageFileNames.length is one more than the number of images.
	 */
	public static final String imageFileNames[] = {"1p.png", "Arsenal.png", "Avion_Mig_T.png", "Avion_bossforet_T.png",
			"Avion_tuploev_T.png", "Avions_gros_T.png", "Avions_joueurs_T.png", "HPonoff.png",
			"Selection_bloc_05.png", "Selection_bloc_blanc_07.png", "Selection_persos_T_07.png", "Tank_T_04.png",
			"Typo_siberian.png", "arrow.png", "bato_T_03.png", "bigtank.png", "blur.png", "bonus.png", "boss2.png",
			"boss5.png", "boss5_normal.png", "bulbe.png", "bullet.png", "cabinbigboat.png", "charge_beam.png",
			"controls1.png", "explosion.png", "firealien.png", "fondmetal.png", "gameloft.png", "grande_tourelle.png",
			"grille.png", "iceblock.png", "icon.png", "interface.png", "interface2.png", "intro_1.png", "intro_2.png",
			"intro_3.png", "intro_demo.png", "intro_full.png", "loading.png", "menu.png", "menu_sel.png",
			"mini_1up.png", "mini_bomb.png", "perso.png", "rocket.png", "selection_blocbas_05.png",
			"selection_blochaut_05.png", "siberian_ciel.png", "siberian_foret_neige.png", "siberian_sea.png",
			"siberian_train.png", "siberian_train_debut.png", "tourelle4.png", "tourelle_avion_T.png",
			"tourelle_tankbato_T_01.png", "train.png", "typoB.png", "typo_alpha_score_T_07.png", ""};

	/**
	 * These are fixed English display strings, and this class holds no text in any other language.
	 */
	public final static String HALL_OF_FAME_TITLE = "Hall of fame";
	public final static String CONGRATULATIONS_TEXT = "Congratulations !";
	public final static String STAGE_CLEAR_TEXT = "Stage clear !";
	/**
	 * The colon on each label is part of the string itself.
	 */
	public final static String SHOT_DOWN_LABEL = "Shot Down:";
	public final static String KILL_RATE_LABEL = "Kill Rate:";
	public final static String SCORE_LABEL = "Score:";
	public final static String RANK_LABEL = "Rank:";
	public final static String MEDALS_LABEL = "Medals:";
	/**
	 * YOUR_SCORE_IN_TEXT has no trailing space and POSITION_TEXT has no leading space, so any text
	 * joined to either one has to supply its own spacing.
	 */
	public final static String YOUR_SCORE_IN_TEXT = "Your score in";
	public final static String POSITION_TEXT = "position !";
	public final static String YOUR_NAME_LABEL = "Your name:";
	/**
	 * There are five titles, at indices 0 to 4, listed from Sergeant up to General; any index used
	 * on this array must stay within that range, or the lookup throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public final static String[] RANK_NAMES = {"Sergeant", "Captain", "Major", "Colonel", "General"};
}
