/*
 * Holds the game's images in public fields of one shared object, loaded from PNG resources under
 * /res in groups: logo, menu, per-stage and in-game. Each group has a load method and a release
 * method that sets its fields to null, so the images can be reclaimed once nothing else refers to
 * them. Callers get the object through getInstance, call a group's load method before drawing with
 * its fields, and call the matching release when leaving that part of the game. Each method
 * catches its own load failures, so a missing resource leaves later fields of that group unset
 * instead of stopping the caller.
 */
import javax.microedition.lcdui.Image;

public final class GameImages {
	/**
	 * Created lazily by getInstance; the private constructor keeps this the only instance.
	 */
	private static GameImages instance;

	public Image logoImage;
	public Image waitImage;
	public Image smallLogoImage;
	/**
	 * Nine icons, filled by both loadMenuImages and loadGameImages in the same order: back, menu,
	 * no, ok, options, pause, restart, resume, yes.
	 */
	public Image[] subMenuIcons;
	public Image stageBackground;
	public Image stageOverlay;
	/**
	 * Sparse array indexed by enemy number; only the slots that loadStageImages assigns hold
	 * images, and every other slot is null.
	 */
	public Image[] enemySprites;
	public Image supporterImage;
	public Image attackIcon;
	public Image enemy13Image;
	public Image speakerImage;
	public Image bombImage;
	public Image stageLayerA;
	public Image stageLayerB;
	public Image stageLayerC;
	public Image stageDecorImage;
	public Image stage3LayerA;
	public Image stage3LayerB;
	public Image stage5LayerA;
	public Image stage5LayerB;
	public Image stage7Layer;
	public Image stageFrame;
	public Image stageFrame2;
	public Image itemImage;
	public Image redShipImage;
	public Image blueShipImage;
	/**
	 * Never loaded itself; loadGameImages points it at redShipImage or blueShipImage, so it shares
	 * that image object.
	 */
	public Image currentShipImage;
	public Image muzzleFlashImage;
	public Image bulletImage;
	public Image playerNumberImage;
	public Image numberFontImage;
	public Image lifeIconImage;
	public Image explosionImage;
	public Image fireImage;
	public Image stage1LayerA;
	public Image stage1LayerB;
	public Image stage2Layer;
	public Image stage4LayerA;
	public Image stage4LayerB;
	public Image shieldImage;

	private GameImages() {
	}

	/**
	 * Builds the instance on the first call and returns the same object on every later call.
	 */
	public static GameImages getInstance() {
		if (instance == null) {
			instance = new GameImages();
		}
		return instance;
	}

	// ==================== LOGO ====================

	public final void loadLogo() {
		// Exceptions are swallowed without output; if one file fails, the images before it are set
		// and the rest keep their previous values.
		try {
			logoImage = Image.createImage("/res/ui/01_bluette_logo.png");
			waitImage = Image.createImage("/res/ui/01_wait4u.png");
			smallLogoImage = Image.createImage("/res/ui/01_Small-Logo.png");
		} catch (Exception ex) {
		}
	}

	public final void clearLogo() {
		logoImage = null;
		waitImage = null;
		smallLogoImage = null;
	}

	// ==================== TITLE ====================

	public final void loadTitle() {
		try {
			Image.createImage("/res/ui/01_main_title.png");
			// loadMenuImages catches its own failures, so this catch only sees a failure of the
			// title image, and in that case the menu images are not loaded at all.
			loadMenuImages();
		} catch (Exception ex) {
		}
	}

	// ==================== MENU ====================

	public final void releaseMenuImages() {
		stageBackground = null;
		stageOverlay = null;
		redShipImage = null;
		blueShipImage = null;
		// There is no null check here, so subMenuIcons has to be loaded by loadMenuImages or
		// loadGameImages first, and a second call in a row throws NullPointerException.
		for (int i = 0; i < subMenuIcons.length; i++) {
			subMenuIcons[i] = null;
		}
		subMenuIcons = null;
	}

	public final void loadMenuImages() {
		try {
			stageOverlay = Image.createImage("/res/s1/03_s1_2.png");
			redShipImage = Image.createImage("/res/c/03_red.png");
			blueShipImage = Image.createImage("/res/c/03_blue.png");
			// A new array replaces any earlier one, so icons from a previous load are dropped
			// rather than reused.
			subMenuIcons = new Image[9];
			subMenuIcons[0] = Image.createImage("/res/c/01_sub_back.png");
			subMenuIcons[1] = Image.createImage("/res/c/01_sub_menu.png");
			subMenuIcons[2] = Image.createImage("/res/c/01_sub_no.png");
			subMenuIcons[3] = Image.createImage("/res/c/01_sub_ok.png");
			subMenuIcons[4] = Image.createImage("/res/c/01_sub_options.png");
			subMenuIcons[5] = Image.createImage("/res/c/01_sub_pause.png");
			subMenuIcons[6] = Image.createImage("/res/c/01_sub_restart.png");
			subMenuIcons[7] = Image.createImage("/res/c/01_sub_resume.png");
			subMenuIcons[8] = Image.createImage("/res/c/01_sub_yes.png");
			this.stageBackground = Image
					.createImage("/res/s1/1.png");
		} catch (Exception e) {
			// The failure is only printed; fields after the failing file keep their earlier
			// values, and subMenuIcons may hold nulls in its later slots.
			e.printStackTrace();
		}
	}

	// ==================== STAGE ====================

	public final void releaseStageImages() {
		stageBackground = null;
		stageOverlay = null;
		// Guarded because enemySprites is null until loadStageImages first runs, and again after a
		// previous release.
		if (enemySprites != null) {
			for (int i = 0; i < enemySprites.length; i++) {
				enemySprites[i] = null;
			}
			enemySprites = null;
		}
		stage1LayerA = null;
		stage1LayerB = null;
		stage2Layer = null;
		stage3LayerA = null;
		stage3LayerB = null;
		stage4LayerA = null;
		stage4LayerB = null;
		stage5LayerA = null;
		stage5LayerB = null;
		stageLayerA = null;
		stageLayerB = null;
		stage7Layer = null;
		stageLayerC = null;
		stageDecorImage = null;
		stageFrame = null;
		stageFrame2 = null;
		// Ship, menu-icon and in-game images are left alone here; releaseMenuImages and
		// releaseGameImages clear those.
		speakerImage = null;
	}

	/**
	 * i selects the stage from 0 to 7; any other value loads only the shared enemy sprites. Only
	 * the chosen stage's fields are assigned, so fields set for an earlier stage stay set unless
	 * releaseStageImages ran first.
	 */
	public final void loadStageImages(int i) {
		try {
			// Two hundred slots let numbers such as 101 index directly. A fresh array on each call
			// drops sprites that only the previous stage loaded, such as slot 11 from stage index
			// 2.
			enemySprites = new Image[200];
			enemySprites[1] = Image.createImage("/res/c/03_enemy1.png");
			enemySprites[31] = Image.createImage("/res/c/03_enemy3-1.png");
			enemySprites[4] = Image.createImage("/res/c/03_enemy4.png");
			enemySprites[5] = Image.createImage("/res/c/03_enemy5.png");
			enemySprites[6] = Image.createImage("/res/c/03_enemy6.png");
			enemySprites[8] = Image.createImage("/res/c/03_enemy8.png");
			enemySprites[10] = Image.createImage("/res/c/03_enemy10.png");
			enemySprites[101] = Image.createImage("/res/c/03_enemy10-1.png");
			enemySprites[12] = Image.createImage("/res/c/03_enemy12.png");
			enemySprites[13] = Image.createImage("/res/c/03_2l.png");
			if (i == 0) {
				stageOverlay = Image
						.createImage("/res/s1/03_s1_2.png");
				stage1LayerA = Image
						.createImage("/res/s1/03_s1_b1.png");
				stage1LayerB = Image
						.createImage("/res/s1/03_s1_b2.png");
				this.stageBackground = Image
						.createImage("/res/s1/1.png");
			} else if (i == 1) {
				speakerImage = Image.createImage("/res/c/03_spk.png");
				stage2Layer = Image.createImage("/res/s2/03_s2_b.png");
				this.stageBackground = Image
						.createImage("/res/s2/1.png");
			} else if (i == 2) {
				stageFrame = Image
						.createImage("/res/s3/03_s3_2.png");
				stage3LayerA = Image
						.createImage("/res/s3/03_s3_b1.png");
				stage3LayerB = Image
						.createImage("/res/s3/03_s3_b2.png");
				enemySprites[11] = Image
						.createImage("/res/s3/03_enemy11.png");
				// Stage index 2 reuses the background from /res/s2, the same file stage index 1
				// loads.
				this.stageBackground = Image
						.createImage("/res/s2/1.png");
			} else if (i == 3) {
				stage4LayerA = Image
						.createImage("/res/s4/03_s4_9.png");
				stage4LayerB = Image
						.createImage("/res/s4/03_s4_b.png");
				stageFrame = Image
						.createImage("/res/s4/03_s4_2.png");
				this.stageBackground = Image
						.createImage("/res/s4/1.png");
			} else if (i == 4) {
				// Slot 7 is filled only for stage index 4, slot 11 only for index 2 and slot 41
				// only for index 6.
				enemySprites[7] = Image
						.createImage("/res/s5/03_enemy7.png");
				stageFrame = Image
						.createImage("/res/s5/03_s5_2.png");
				this.stageBackground = Image
						.createImage("/res/s5/03_s5_1.png");
				stage5LayerA = Image
						.createImage("/res/s5/03_s5_b_1.png");
				stage5LayerB = Image
						.createImage("/res/s5/03_s5_b_2.png");
			} else if (i == 5) {
				stageLayerA = Image
						.createImage("/res/s6/03_s6_b1.png");
				stageLayerB = Image
						.createImage("/res/s6/03_s6_b2.png");
				stageFrame = Image
						.createImage("/res/s6/03_s6_2.png");
				this.stageBackground = Image
						.createImage("/res/s6/1.png");
			} else if (i == 6) {
				enemySprites[41] = Image
						.createImage("/res/s7/03_enemy4-1.png");
				stage7Layer = Image
						.createImage("/res/s7/03_s7_b.png");
				this.stageBackground = Image
						.createImage("/res/s7/03_s7_1.png");
				stageFrame = Image
						.createImage("/res/s7/03_s7_3.png");
				stageFrame2 = Image
						.createImage("/res/s7/03_s7_2.png");
				// Stage indices 1 and 6 are the only ones that load speakerImage.
				speakerImage = Image
						.createImage("/res/c/03_spk.png");
			} else if (i == 7) {
				stageLayerC = Image
						.createImage("/res/s8/03_s8_b.png");
				stageDecorImage = Image
						.createImage("/res/s8/03_s8_7.png");
				stageFrame = Image
						.createImage("/res/s8/03_s8_2.png");
				this.stageBackground = Image
						.createImage("/res/s8/1.png");
			}
		} catch (Exception e) {
			// A failed file leaves the rest of the stage unloaded; the enemySprites array already
			// exists at that point, so its remaining slots stay null.
			e.printStackTrace();
		}
	}

	// ==================== GAME ====================

	public final void releaseGameImages() {
		// redShipImage and blueShipImage are not cleared here; releaseMenuImages clears them.
		currentShipImage = null;
		attackIcon = null;
		enemy13Image = null;
		muzzleFlashImage = null;
		shieldImage = null;
		bulletImage = null;
		itemImage = null;
		supporterImage = null;
		playerNumberImage = null;
		numberFontImage = null;
		lifeIconImage = null;
		explosionImage = null;
		fireImage = null;
		// The null check lets this run after releaseMenuImages has already cleared the icons.
		if (subMenuIcons != null) {
			for (int i = 0; i < subMenuIcons.length; i++) {
				subMenuIcons[i] = null;
			}
			subMenuIcons = null;
		}
		bombImage = null;
	}

	public final void loadGameImages(int shipType) {
		try {
			// Both ship images are reloaded on every call and replace any that loadMenuImages
			// loaded.
			redShipImage = Image.createImage("/res/c/03_red.png");
			blueShipImage = Image.createImage("/res/c/03_blue.png");
			// 0 selects the red ship; any other value selects blue.
			if (shipType == 0) {
				currentShipImage = redShipImage;
			} else {
				currentShipImage = blueShipImage;
			}
			attackIcon = Image.createImage("/res/c/03_a.png");
			enemy13Image = Image.createImage("/res/c/03_e13m.png");
			muzzleFlashImage = Image.createImage("/res/c/03_mu.png");
			shieldImage = Image.createImage("/res/c/03_shl.png");
			bulletImage = Image.createImage("/res/c/03_bul.png");
			itemImage = Image.createImage("/res/c/03_it.png");
			supporterImage = Image.createImage("/res/c/03_supporter.png");
			playerNumberImage = Image.createImage("/res/c/01_1p2p.png");
			numberFontImage = Image.createImage("/res/c/01_num.png");
			lifeIconImage = Image.createImage("/res/c/01_life.png");
			explosionImage = Image.createImage("/res/c/03_explosion.png");
			fireImage = Image.createImage("/res/c/03_fire.png");
			subMenuIcons = new Image[9];
			subMenuIcons[0] = Image.createImage("/res/c/01_sub_back.png");
			subMenuIcons[1] = Image.createImage("/res/c/01_sub_menu.png");
			subMenuIcons[2] = Image.createImage("/res/c/01_sub_no.png");
			subMenuIcons[3] = Image.createImage("/res/c/01_sub_ok.png");
			subMenuIcons[4] = Image.createImage("/res/c/01_sub_options.png");
			subMenuIcons[5] = Image.createImage("/res/c/01_sub_pause.png");
			subMenuIcons[6] = Image.createImage("/res/c/01_sub_restart.png");
			subMenuIcons[7] = Image.createImage("/res/c/01_sub_resume.png");
			subMenuIcons[8] = Image.createImage("/res/c/01_sub_yes.png");
            // bombImage is loaded only when the base width is not 240; otherwise it keeps its
            // previous value, which is null after releaseGameImages.
            if(GameCanvas.baseWidth!=240)
            	bombImage = Image.createImage("/res/c/03_bomb.png");
            if(GameCanvas.screenHeight==320)
            	Image.createImage("/res/c/03_minimap.png");
		} catch (Exception e) {
			// As in loadStageImages, a failure stops the remaining loads and is only printed.
			e.printStackTrace();
		}
	}
}
