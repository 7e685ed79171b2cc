/*
 * Runs one game session on its own thread. run steps a state machine about every 100 ms: 0 loads a
 * stage, 1 plays it, 2 shows the stage results, 3 shows the ending and 4 takes a high-score name.
 * paint draws the screen that matches the current state. During play, enemies and items spawn from
 * a per-stage wave script read from resources. Each frame updates the shared GameWorld singleton,
 * resolves collisions and scoring, and advances the boss and bomb timers. Every stage change goes
 * back through state 0, which reloads images, the world and the waves one step per frame.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class GameLoop implements Runnable, Screen
{
	
	  /**
	   * Taken from GalaxyOdyssey.canvas at construction. Its key bits from pollKey and
	   * takeKeyState, and its paused flag, drive every update here.
	   */
	  private GameCanvas input;
	
		/**
		 * The last Graphics passed to paint. The draw helpers use this field instead of taking a
		 * parameter.
		 */
		private Graphics graphics;
	
		/**
		 * The ship chosen in start. It is passed to image loading and world.init, and drawHud uses
		 * 1 - shipType to pick a half of the life icon, so it is expected to be 0 or 1.
		 */
		private int shipType;

			/**
			 * Zero-based stage number, 0 to 7 in the switches here. Screens show stage + 1, and
			 * loadWaves opens the resource "/sb" followed by stage + 1.
			 */
			private int stage;
	
		/**
		 * The world singleton fetched in start. It holds the player, enemies, items and boss that
		 * every update and draw uses.
		 */
		private GameWorld world;
	
	  /**
	   * Cleared by stop to end run's loop. The draw methods also check it before drawing.
	   */
	  private boolean running;
	
		/**
		 * Picks both the update that run calls and the screen that paint draws. A value outside 0
		 * to 4 does nothing in either.
		 */
		private int state;
	
	  /**
	   * Frame counter, advanced by run after each update while neither paused nor menuOpen is set.
	   * It drives scrolling, blinking and the bonus item type.
	   */
	  private int stageLoop;
	  
	  /**
	   * Set by the pause bit during play, or by run while the canvas is paused and no menu is
	   * open. Cleared by bit 0x80 in updateGame and on entering the results, ending and name-entry
	   * screens.
	   */
	  private boolean paused;
	
    /**
     * Points still needed before a bonus item spawns. Kills subtract their points, and it
     * restarts at 150 once it reaches zero or below.
     */
    public int bonusCountdown;
	
	  /**
	   * Width in pixels of the filled part of the loading bar. Each setup step sets it.
	   */
	  private int loadProgress;
	
	  /**
	   * The three characters being entered, built by checkHighScore. Blinking writes into it too,
	   * so it only holds the final name at the moment it is committed.
	   */
	  private StringBuffer nameBuffer;
	  
	  /**
	   * Position 0 to 2 in nameBuffer. Confirming past 2 commits the name.
	   */
	  private int nameCursor;
			
	  /**
	   * The letter chosen at the cursor. The blink uses it to put the letter back after showing
	   * the blank.
	   */
	  private String currentLetter;
	  
	  /**
	   * Index into GameText.letters, wrapping at both ends. It is not reset when the cursor moves,
	   * so the next position starts from the letter just chosen.
	   */
	  private int letterIndex;
	  
	  /**
	   * Highlighted menu entry, 0 to menuItemCount - 1, wrapping at both ends.
	   */
	  private int menuSelection;
	  
	  /**
	   * Six entries, matching cases 0 to 5 in updateMenu and drawMenu. Raising it without adding
	   * cases leaves entries that do nothing and draw nothing.
	   */
	  private int menuItemCount = 6;
	
	/**
	 * While set, the help pages replace the menu list in both update and draw.
	 */
	private boolean showHelp;

	  /**
	   * Quit confirmation drawn over the menu. In updateMenu, 0x40 ends the app and 0x80 closes
	   * the box.
	   */
	  private boolean confirmOpen;

	/**
	 * Index into both StringTable.hintLabels and StringTable.pageLabels. It wraps using the
	 * hintLabels length, so both arrays need the same length.
	 */
	private int helpPage;
	
	  /**
	   * Chooses the arrow spacing in drawMenuItem. Each draw call adds one, and the help branch of
	   * updateMenu adds one and resets it once it reaches 10.
	   */
	  private int arrowBlink;
	
	/**
	 * In-game menu. While set, updateGame runs only updateMenu, paintGame draws only drawMenu, and
	 * stageLoop stops.
	 */
	private boolean menuOpen;
	
	  /**
	   * The score when the current stage began. The results screen subtracts it to show the
	   * stage's own points, and step 3 of loading writes it into the new player.
	   */
	  private int stageStartScore;
	
	  /**
	   * Next step of updateStageSetup. nextStage and resetRun set it back to 0. After step 6 it
	   * passes the last case, so a further call would only sleep.
	   */
	  private int setupStep;
	
	  /**
	   * Grid for stages 2 and 3 only. It is null on every other stage, so drawTileGrid must not
	   * run there.
	   */
	  private int[][] tileMap;
	  
	  /** How far drawTileGrid has scrolled the grid left, in pixels. */
	  private int gridShift;
	  
	  /**
	   * Pixels the scenery moves per frame. runWaveScript also feeds it into item and enemy
	   * speeds, so changing it mid-stage changes later spawns too.
	   */
	  private int scrollOffset;
	
	  /**
	   * Width of one tile in the stage sheet, set by loadTerrain for stages 2 and 3. The stage 3
	   * boss border in drawBackground uses it too.
	   */
	  private int tileWidth;
	
	  /**
	   * Height of one tile in the stage sheet, set with tileWidth.
	   */
	  private int tileHeight;
	
	  /**
	   * Next row of waveScript to fire. Every row before it has already fired.
	   */
	  private int waveIndex;
	
	  /**
	   * One row per scripted event, 12 ints each. Column 0 is the waveTimer value that fires the
	   * row, column 1 the kind (0 enemy, 1 item, 3 boss), and the rest depend on the kind.
	   */
	  private int[][] waveScript;
	
	  /**
	   * Counts frames from the boss row. At 30 the boss phase is set, and above 30 the boss
	   * updates. It then stays at 31, because the branch for values above 30 never increments it.
	   */
	  private int bossTimer;
	
	  /**
	   * Frames since the boss's health reached zero. The stage clears at 200.
	   */
	  private int bossDefeatTimer;
	
	  /**
	   * Set by a kind-3 wave row. It stops the wave script and switches updateGame to the boss
	   * sequence until the stage clears.
	   */
	  private boolean bossActive;
	
	  /**
	   * Shows the "STAGE n" title. paintGame clears it after 31 paint calls.
	   */
	  private boolean showStageIntro;
	
	  /**
	   * True for the frames after a bomb. It blocks another bomb and flashes the play area on even
	   * cooldown values.
	   */
	  private boolean bombFlash;
	
	  /**
	   * Counts 0 to 5 after a bomb, and a bomb needs it at 5. Each stage starts it at 5, so a bomb
	   * can go off on the first frame.
	   */
	  private int bombCooldown;
	
	  /**
	   * Play frames counted without a boss. It is matched against column 0 of waveScript.
	   */
	  private int waveTimer;
	
	  /**
	   * Counts paint calls, not updates, for the stage title.
	   */
	  private int introTimer;
	
	  /**
	   * General animation counter. It starts at 70 each stage, drives the stage 1 stars and
	   * advances once per play frame and results frame.
	   */
	  private int animTick;
	
	  /**
	   * Frames the results box has been shown. Keys are ignored until it reaches 50.
	   */
	  private int resultsDelay;
	
	  /**
	   * Set once the results are confirmed. The player then flies off screen before the next stage
	   * or the ending.
	   */
	  private boolean leavingStage;
	
	  /**
	   * Pixels the player moves per frame while leaving. It starts at 2 and grows by 1 each frame.
	   */
	  private int exitSpeed;
	
	  /**
	   * y of the first credits line. It starts at clipBottom and drops as the credits scroll.
	   */
	  private int creditsY;
	
	  /**
	   * Table slot that checkHighScore gave to the new score. drawHighScores shows the live
	   * nameBuffer in that row.
	   */
	  private int newScoreRank;
	
	  /**
	   * Items of frame 10 or 11 collected this stage. It is reset in setup step 1 and sets the
	   * end-of-stage reward and rank.
	   */
	  private int bonusCount;
	
	  /**
	   * Starts stageStartScore at 0, so the first stage's results count the whole score. The
	   * Display lookup result is not stored.
	   */
	  public GameLoop()
	  {
	    this.input = GalaxyOdyssey.canvas;
	    Display.getDisplay(GalaxyOdyssey.instance);
	    this.stageStartScore = 0;
	    GameText.init();
	  }
	
	  /**
	   * Sets the stage and ship, then starts a new thread that runs run. State 0 makes that thread
	   * begin loading. setupStep and loadProgress keep their values, which are 0 on a new
	   * GameLoop.
	   */
	  public final void start(int shipType, int stage)
	  {
		    this.stage = stage;
	
		    this.shipType = shipType;
		    
		    this.world = GameWorld.getInstance();
	
		    this.state = 0;
	
	    this.running = true;
	    
	    new Thread(this).start();
	    
	    // Runs on the calling thread after the update thread has started, so the two may overlap.
	    SoundManager.getInstance().stopPlayback();
	  }
	  
	  public final void run()
	  {
	    try
	    {
	      while (this.running)
	      {
	        // While the canvas reports paused, the loop spins without updating, painting or
	        // counting frames. paused is latched so play is still paused when the canvas resumes,
	        // unless the in-game menu is open.
	        if (this.input.paused)
	        {
	          if (!this.menuOpen) {
	            this.paused = true;
	          }
	          continue;
	        }
	        // Start of the frame, so the update time can be subtracted from the 100 ms budget.
	        long startTime = System.currentTimeMillis();
	        switch (this.state)
	        {
	        case 0: 
	          updateStageSetup();
	          break;
	        case 1: 
	          updateGame();
	          break;
	        case 2: 
	          updateStageClear();
	          break;
	        case 3: 
	          updateEnding();
	          break;
	        case 4: 
	          updateNameEntry();
	          break;
	        default:
	          break;
	        }
	        // Skipped once stop has cleared running, so a finished session neither refreshes the
	        // canvas nor waits.
	        if (this.running)
	        {
	          this.input.refresh();
	          if ((!this.paused) && (!this.menuOpen)) {
	            // stageLoop advances only after the update, so every update in one frame sees the
	            // same value.
	            this.stageLoop += 1;
	          }
	          long elapsed;
	          // keep each frame at least 100 ms long
	          if ((elapsed = System.currentTimeMillis() - startTime) < 100L) {
	            synchronized (this)
	            {
	              // wait needs the monitor of this object, hence the synchronized block, and
	              // continue skips the yield. Example: an update that took 30 ms waits 70 ms. An
	              // update of 100 ms or more only yields.
	              wait(100L - elapsed);
	              continue;
	            }
	          }
	          Thread.yield();
	        }
	      }
	    }
	    catch (Exception exception)
	    {
	      // Any exception ends the loop, and the session then stops updating.
	      exception.printStackTrace();
	    }
	  }
	  
	  public final void paint(Graphics graphics)
	  {
	    // Kept for the draw helpers, and for updateEnding, which resets the clip from the update
	    // thread using the last Graphics stored here.
	    this.graphics = graphics;
	    // Each state has its own screen. Other values leave the screen as it was.
	    switch (this.state)
	    {
	    case 0: 
	      drawProgressBar();
	      break;
	    case 1: 
	      paintGame();
	      break;
	    case 2: 
	      drawStageResults();
	      break;
	    case 3: 
	      drawEnding();
	      break;
	    case 4: 
	      drawHighScores();
	      break;
	    default:
	      break;
	    }
	  }
	  
	  private void nextStage()
	  {
	    // Advances only while stage is 6 or less, so 7 is the last stage. updateStageClear sends
	    // stage 7 to the ending instead of calling this.
	    if (this.stage <= 6)
	    {
	        this.stage += 1;
	
	      // Zeroing the bar, the step and the state restarts the step-by-step loader for the new
	      // stage. Step 0 then saves the running score.
	      this.loadProgress = 0;
	      this.setupStep = 0;
	      this.state = 0;
	      SoundManager.getInstance().stopPlayback();
	    }
	  }
	  
	  private void updateNameEntry()
	  {
	    this.paused = false;
	    if (GameSaveData.musicOn) {
	      SoundManager.getInstance();
	    }
	    int i;
	    // Bits 0x2 or 0x400 step the letter back, wrapping from the first letter to the last. Only
	    // the first char of each letters string goes into the buffer.
	    if (((i = this.input.pollKey()) & 0x2) != 0 || (i & 0x400) != 0)
	    {
	      this.letterIndex -= 1;
	      if (this.letterIndex < 0) {
	        this.letterIndex = (GameText.letters.length - 1);
	      }
	      this.nameBuffer.setCharAt(this.nameCursor, GameText.letters[this.letterIndex].toCharArray()[0]);
	      this.currentLetter = GameText.letters[this.letterIndex];
	    }
	    // Bits 0x4 or 0x10000 step the letter forward, wrapping from the last letter to the first.
	    if (((i & 0x4) != 0) || ((i & 0x10000) != 0))
	    {
	      this.letterIndex += 1;
	      if (this.letterIndex > GameText.letters.length - 1) {
	        this.letterIndex = 0;
	      }
	      this.nameBuffer.setCharAt(this.nameCursor, GameText.letters[this.letterIndex].toCharArray()[0]);
	      this.currentLetter = GameText.letters[this.letterIndex];
	    }
	    // Bits 0x20, 0x2000 or 0x80 write the chosen letter, which may be blanked by the blink,
	    // and move the cursor.
	    if (((i & 0x20) != 0) || ((i & 0x2000) != 0) || ((i & 0x80) != 0))
	    {
	      this.nameBuffer.setCharAt(this.nameCursor, GameText.letters[this.letterIndex].toCharArray()[0]);
	      
	      this.nameCursor += 1;
	      // After the third letter, the name goes into the slot that checkHighScore picked, the
	      // table is saved and the menu is shown. The return skips the blink so the stored name
	      // holds no blank.
	      if (this.nameCursor > 2)
	      {
	        GalaxyOdyssey.instance.showMenu(false);
	        GameSaveData.highScoreNames[this.newScoreRank] = this.nameBuffer.toString();
	        GameSaveData.saveHighScores();
	        return;
	      }
	    }
	    // blink the letter under the cursor
	    if (this.stageLoop % 5 == 0) {
	      // Every fifth frame the char under the cursor flips. If it is currently the blank it
	      // becomes currentLetter, otherwise the blank. A fresh position holds the blank, so it
	      // shows the letter first.
	      if (String.valueOf(this.nameBuffer.charAt(this.nameCursor)).equals(GameText.blank)) {
	        this.nameBuffer.setCharAt(this.nameCursor, this.currentLetter.toCharArray()[0]);
	      } else {
	        this.nameBuffer.setCharAt(this.nameCursor, GameText.blank.toCharArray()[0]);
	      }
	    }
	  }
	  
	  private void drawHighScores()
	  {
	    if (this.running)
	    {
	      // Full-screen clip, then a framed panel: three fills, each one pixel further in, form a
	      // two-tone border. Anchor 17 (HCENTER | TOP) centres each line on halfWidth.
	      this.graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
	      
	      this.graphics.setColor(0);
	      this.graphics.fillRect(-2, 0, GameCanvas.screenWidth + 4, GameCanvas.screenHeight);
	      
	      this.graphics.setColor(16777215);
	      this.graphics.fillRect(-1, 1, GameCanvas.screenWidth + 2, GameCanvas.screenHeight - 2);
	      this.graphics.setColor(6643319);
	      this.graphics.fillRect(0, 2, GameCanvas.screenWidth, GameCanvas.screenHeight - 4);
	      
	      this.graphics.setFont(GameCanvas.smallFont);
	      this.graphics.setColor(16777215);
	      this.graphics.drawString(StringTable.menuLabels[3], GameCanvas.halfWidth, 6, 17);
	      this.graphics.setFont(GameCanvas.largeFont);
	      this.graphics.setColor(16777215);
	      
	      // Rows start at y 54 and sit 19 px apart, one per table entry.
	      int i = 54;
	      for (int j = 0; j < GameSaveData.highScoreScores.length; j++)
	      {
	        // The new entry's row shows nameBuffer live, with its blinking letter. The stored name
	        // is still the empty string until it is committed.
	        if (this.newScoreRank == j) {
	          this.graphics.drawString(new StringBuffer(String.valueOf(j + 1)).append(". ").append(this.nameBuffer.toString()).append(" - ").append(GameSaveData.highScoreScores[j]).toString(), GameCanvas.halfWidth, i, 17);
	        } else {
	          this.graphics.drawString(new StringBuffer(String.valueOf(j + 1)).append(". ").append(GameSaveData.highScoreNames[j]).append(" - ").append(GameSaveData.highScoreScores[j]).toString(), GameCanvas.halfWidth, i, 17);
	        }
	        i += 19;
	      }
	      // Only the right soft key icon is drawn, because a negative index skips the left one.
	      drawSoftKeys(-1, 3);
	    }
	  }
	  
	  private void resetRun()
	  {
	    // Retry after game over. stage is unchanged, so loading restarts the same stage from step
	    // 0, and step 3 calls world.init after this reset.
	    this.loadProgress = 0;
	    this.setupStep = 0;
	    this.state = 0;
	    this.world.reset();
	  }
	  
	  private void drawMenuItem(Graphics graphics, String text, int y)
	  {
	    // arrowBlink values below 5 give the wider arrows and the rest the narrow ones, so the
	    // arrows pulse as the counter cycles.
	    if (this.arrowBlink < 5) {
	      graphics.drawString(new StringBuffer("<  ").append(text).append("  >").toString(), GameCanvas.halfWidth, y, 17);
	    } else {
	      graphics.drawString(new StringBuffer("< ").append(text).append(" >").toString(), GameCanvas.halfWidth, y, 17);
	    }
	    this.arrowBlink += 1;
	  }
	  
	  private void updateMenu()
	  {
	    int i;
	    // Three modes are checked in order, quit confirmation, help, then the main list, and each
	    // polls the keys once.
	    if (this.confirmOpen)
	    {
	      // 0x40 ends the MIDlet through destroyApp(true). 0x80 closes the box and returns to the
	      // list.
	      if (((i = this.input.pollKey()) & 0x40) != 0) {
	        GalaxyOdyssey.instance.destroyApp(true);
	      }
	      if ((i & 0x80) != 0)
	      {
	        this.confirmOpen = false;
	        return;
	      }
	    }
	    else
	    {
	      if (this.showHelp)
	      {
	        // 0x40 leaves help and clears the keys. 0x8 or 0x1000 goes back a page and 0x10 or
	        // 0x4000 goes forward, both wrapping.
	        if (((i = this.input.pollKey()) & 0x40) != 0)
	        {
	          this.showHelp = false;
	          this.input.resetKeys();
	        }
	        if (((i & 0x8) != 0) || ((i & 0x1000) != 0))
	        {
	          this.helpPage -= 1;
	          if (this.helpPage < 0) {
	            this.helpPage = (StringTable.hintLabels.length - 1);
	          }
	        }
	        if (((i & 0x10) != 0) || ((i & 0x4000) != 0))
	        {
	          this.helpPage += 1;
	          if (this.helpPage > StringTable.hintLabels.length - 1) {
	            this.helpPage = 0;
	          }
	        }
	        // In help, arrowBlink is reset here once it reaches 10, so the arrows keep cycling
	        // while drawMenuItem also advances it.
	        this.animTick += 1;
	        if (this.arrowBlink < 10)
	        {
	          this.arrowBlink += 1;
	          return;
	        }
	        this.arrowBlink = 0;
	        return;
	      }
	      // The same bits as name entry move the selection up and down, wrapping.
	      if (((i = this.input.pollKey()) & 0x2) != 0 || (i & 0x400) != 0)
	      {
	        this.menuSelection -= 1;
	        if (this.menuSelection < 0) {
	          this.menuSelection = (this.menuItemCount - 1);
	        }
	      }
	      if (((i & 0x4) != 0) || ((i & 0x10000) != 0))
	      {
	        this.menuSelection += 1;
	        if (this.menuSelection > this.menuItemCount - 1) {
	          this.menuSelection = 0;
	        }
	      }
	      if (((i & 0x20) != 0) || ((i & 0x2000) != 0) || ((i & 0x80) != 0))
	      {
	        // 0 closes the menu and resumes the music if enabled. 1 opens help. 2 turns fullscreen
	        // off, toggles music and stops playback. 3 toggles soundOn, which updateGame also
	        // checks before the player fires. 4 shows the main menu. 5 opens the quit box.
	        switch (this.menuSelection)
	        {
	        case 0: 
	          this.menuOpen = false;
	          if (GameSaveData.musicOn) {
	            SoundManager.getInstance().play(1);
	          }
	          break;
	        case 1: 
	          this.showHelp = true;
	          break;
	        case 2: 
	          GameSaveData.fullscreen = false;
	          GameSaveData.musicOn = (!GameSaveData.musicOn);
	          SoundManager.getInstance().stopPlayback();
	          break;
	        case 3: 
	          GameSaveData.soundOn = (!GameSaveData.soundOn);
	          break;
	        case 4: 
	          GalaxyOdyssey.instance.showMenu(false);
	          return;
	        case 5: 
	          this.confirmOpen = true;
	          break;
	        default:
	          break;
	        }
	        // Runs after every confirmed entry except 4, which returns first. The toggles are
	        // saved and the canvas keys reset.
	        GameSaveData.saveToggles();
	        this.input.resetKeys();
	      }
	    }
	  }
	  
	  private void drawMenu()
	  {
	    if (this.running) {
	      // Both views use the same framed panel as drawHighScores.
	      if (this.showHelp)
	      {
	        this.graphics.setColor(0);
	        this.graphics.fillRect(-2, 0, GameCanvas.screenWidth + 4, GameCanvas.screenHeight);
	        this.graphics.setColor(16777215);
	        this.graphics.fillRect(-1, 1, GameCanvas.screenWidth + 2, GameCanvas.screenHeight - 2);
	        this.graphics.setColor(6643319);
	        this.graphics.fillRect(0, 2, GameCanvas.screenWidth, GameCanvas.screenHeight - 4);
	        
	        this.graphics.setFont(GameCanvas.smallFont);
	        this.graphics.setColor(16777215);
	        this.graphics.drawString(StringTable.menuLabels[2], GameCanvas.halfWidth, 5, 17);
	        
	        int k = 40;
	        
	        this.graphics.setFont(GameCanvas.largeFont);
	        this.graphics.setColor(16777215);
	        
	        // The page title shows "(n/total)" through drawMenuItem at y 40, so it gets the
	        // pulsing arrows.
	        drawMenuItem(this.graphics, new StringBuffer(String.valueOf(StringTable.hintLabels[this.helpPage])).append("(").append(this.helpPage + 1).append("/").append(StringTable.hintLabels.length).append(")").toString(), 40);
	        
	        k += 20;
	        // The page body lines start at y 60, 15 px apart.
	        for (int i = 0; i < StringTable.pageLabels[this.helpPage].length; i++)
	        {
	          this.graphics.drawString(StringTable.pageLabels[this.helpPage][i], GameCanvas.halfWidth, k, 17);
	          k += 15;
	        }
	        drawSoftKeys(0, -1);
	      }
	      else
	      {
	        this.graphics.setColor(0);
	        this.graphics.fillRect(-2, 0, GameCanvas.screenWidth + 4, GameCanvas.screenHeight);
	        
	        this.graphics.setColor(16777215);
	        this.graphics.fillRect(-1, 1, GameCanvas.screenWidth + 2, GameCanvas.screenHeight - 2);
	        this.graphics.setColor(6643319);
	        this.graphics.fillRect(0, 2, GameCanvas.screenWidth, GameCanvas.screenHeight - 4);
	        
	        this.graphics.setFont(GameCanvas.largeFont);
	        
	        int k = 54;
	        
	        // Six entries, 18 px apart from y 54. The selected entry gets its own colour.
	        for (int i = 0; i < this.menuItemCount; i++)
	        {
	          if (i == this.menuSelection) {
	            this.graphics.setColor(16711680);
	          } else {
	            this.graphics.setColor(16777215);
	          }
	          if (i == 0) {
	            this.graphics.drawString(GameText.startLabel, GameCanvas.halfWidth, k, 17);
	          } else if (i == 1) {
	            this.graphics.drawString(StringTable.menuLabels[2], GameCanvas.halfWidth, k, 17);
	          } else if (i == 2) {
	            // Entries 2 and 3 show the current state of the toggle: optionLabels 0 or 1 for
	            // music, 4 or 5 for soundOn.
	            if (GameSaveData.musicOn) {
	              this.graphics.drawString(StringTable.optionLabels[0], GameCanvas.halfWidth, k, 17);
	            } else {
	              this.graphics.drawString(StringTable.optionLabels[1], GameCanvas.halfWidth, k, 17);
	            }
	          }
	          else if (i == 3) {
	            if (GameSaveData.soundOn) {
	              this.graphics.drawString(StringTable.optionLabels[4], GameCanvas.halfWidth, k, 17);
	            } else {
	              this.graphics.drawString(StringTable.optionLabels[5], GameCanvas.halfWidth, k, 17);
	            }
	          }
	          else if (i == 4) {
	            this.graphics.drawString(GameText.exitLabel, GameCanvas.halfWidth, k, 17);
	          } else if (i == 5) {
	            this.graphics.drawString(StringTable.menuLabels[6], GameCanvas.halfWidth, k, 17);
	          }
	          k += 18;
	        }
	        if (this.confirmOpen)
	        {
	          // The confirm box is four large-font lines tall and centred on halfHeight. Example:
	          // a font height of 15 gives j = 60, so the box spans halfHeight - 30 to halfHeight +
	          // 30.
	          int j = GameCanvas.largeFont.getHeight() << 2;
	          
	          this.graphics.setColor(0);
	          this.graphics.fillRect(4, GameCanvas.halfHeight - (j >> 1), GameCanvas.screenWidth - 8, j);
	          this.graphics.setColor(16777215);
	          this.graphics.fillRect(5, GameCanvas.halfHeight - (j >> 1) + 1, GameCanvas.screenWidth - 10, j - 2);
	          this.graphics.setColor(6643319);
	          this.graphics.fillRect(6, GameCanvas.halfHeight - (j >> 1) + 2, GameCanvas.screenWidth - 12, j - 4);
	          
	          this.graphics.setColor(16777215);
	          
	          // Anchor 33 (HCENTER | BOTTOM) puts the message just above the centre. The notice
	          // below it uses anchor 17, so the two sit 10 px apart.
	          this.graphics.drawString(StringTable.message, GameCanvas.centerX, GameCanvas.halfHeight - 5, 33);
	          this.graphics.drawString(StringTable.notice, GameCanvas.centerX, GameCanvas.halfHeight + 5, 17);
	          drawSoftKeys(8, 2);
	        }
	        else
	        {
	          drawSoftKeys(-1, 3);
	        }
	      }
	    }
	  }
	  
	  // loads the stage one step per call while the progress bar is shown
	  private void updateStageSetup()
	  {
	    // Clears the canvas keys on every loading step.
	    this.input.resetKeys();
	    // Runs one step per frame, then pauses 50 ms, so the progress bar is painted between
	    // steps. The order matters: images are released before reloading, loadTerrain needs the
	    // stage sheet from step 2, and the wave script only uses scrollOffset from step 5 once
	    // play begins.
	    switch (this.setupStep)
	    {
	    case 0: 
	      // The furthest stage is saved only when this stage passes it.
	      if (this.stage > GameSaveData.furthestStage)
	      {
	        GameSaveData.furthestStage = this.stage;
	        GameSaveData.saveFurthestStage();
	      }
	      // Remembers the running score, so the results screen can show this stage's share and
	      // step 3 can carry it into the new world. The player is null before the first stage.
	      if (this.world.player != null) {
	        // Taken before clearFlags and the image release, while the old player still holds its
	        // score.
	        this.stageStartScore = this.world.player.score;
	      }
	      this.world.clearFlags();
	      GameImages.getInstance().releaseStageImages();
	      GameImages.getInstance().releaseGameImages();
	      break;
	    case 1: 
	      // Per-stage counters reset before any image load. animTick starts at 70 and bombCooldown
	      // at 5, which allows a bomb at once.
	      this.bonusCount = 0;
	      this.bonusCountdown = 150;
	      this.bossActive = false;
	      this.bossDefeatTimer = 0;
	      this.bossTimer = 0;
	      this.world.enemyIndex = 0;
	      this.world.itemIndex = 0;
	      this.waveIndex = 0;
	      this.showStageIntro = true;
	      this.bombFlash = false;
	      this.animTick = 70;
	      this.bombCooldown = 5;
	      this.introTimer = 0;
	      
	      // Ship images come first, because shipType picks them. The bar then fills to 20 px.
	      GameImages.getInstance().loadGameImages(this.shipType);
	      this.loadProgress = 20;
	      break;
	    case 2: 
	      GameImages.getInstance().loadStageImages(this.stage);
	      this.loadProgress = 50;
	      break;
	    case 3: 
	      this.world.init(this.shipType);
	      // world.init builds the player afresh, so the saved score is put back after it.
	      this.world.player.score = this.stageStartScore;
	      this.world.player.restartLevel();
	      this.loadProgress = 60;
	      break;
	    case 4: 
	      // waveTimer restarts before the new script loads, so rows fire by time from the start of
	      // play.
	      this.waveTimer = 0;
	      loadWaves();
	      this.loadProgress = 70;
	      break;
	    case 5: 
	      // Runs last because loadTerrain reads the stage sheet loaded in step 2.
	      loadTerrain();
	      // Fills the bar to its inner width. Example: screenWidth 176 and unit 8 give 158, which
	      // ends one pixel inside the outline drawn by drawProgressBar.
	      this.loadProgress = (GameCanvas.screenWidth - (GameCanvas.unit << 1) - 2);
	      break;
	    case 6: 
	      if (GameSaveData.musicOn) {
	        SoundManager.getInstance().play(1);
	      }
	      // Play begins on the next frame. stageLoop becomes 0 from run's increment after this
	      // frame, so the first play frame sees 0.
	      this.state = 1;
	      this.stageLoop = -1;
	      break;
	    default:
	      break;
	    }
	    try
	    {
	      // The 50 ms sleep counts toward run's 100 ms frame, so each step still takes at least
	      // 100 ms.
	      Thread.sleep(50L);
	    }
	    catch (Exception exception) {}
	    this.setupStep += 1;
	  }
	  
	  private void loadTerrain()
	  {
	    // tileMap is null unless the stage is 2 or 3, and scrollOffset defaults to unit / 2.
	    // Example with unit 8: the default is 4, stage 2 gets 2 (integer division), stages 3 and 7
	    // get 8, and stage 6 gets 1.
	    this.tileMap = null;
	    this.scrollOffset = (GameCanvas.unit >> 1);
	    if (this.stage == 2)
	    {
	      this.tileMap = GameWorld.getInstance().loadGrid("/m3", 311, 8, 7773);
	      // Stage 2's sheet holds a 3 by 3 tile set and stage 3's a 3 by 2 set. drawTileGrid
	      // takes tiles row by row, three per row.
	      this.tileWidth = (GameImages.getInstance().stageFrame.getWidth() / 3);
	      this.tileHeight = (GameImages.getInstance().stageFrame.getHeight() / 3);
	      this.scrollOffset = (GameCanvas.unit / 3);
	    }
	    else if (this.stage == 3)
	    {
	      this.tileMap = GameWorld.getInstance().loadGrid("/m4", 361, 8, 9023);
	      this.tileWidth = (GameImages.getInstance().stageFrame.getWidth() / 3);
	      this.tileHeight = (GameImages.getInstance().stageFrame.getHeight() / 2);
	      this.scrollOffset = GameCanvas.unit;
	    }
	    else
	    {
	      if (this.stage == 6)
	      {
	        this.scrollOffset = 1;
	        
	        return;
	      }
	      if (this.stage == 7) {
	        this.scrollOffset = GameCanvas.unit;
	      }
	    }
	  }
	  
	  /**
	   * Draws the tile grid scrolled left by stageLoop * scrollOffset and tests each visible tile
	   * against the player's hitbox. Index i is the column and n the row counted from the bottom:
	   * row n is drawn at screen row 7 - n, so the grid is 8 rows tall.
	   * Once scrollOffset is 0, the grid stays where it last stood.
	   */
	  private void drawTileGrid()
	  {
	    // Player hitbox in screen coordinates, as left, top, right and bottom edges.
	    int playerLeft = this.world.player.posX + this.world.player.hitX;
	    int playerTop = this.world.player.posY + this.world.player.hitY;
	    int playerRight = playerLeft + this.world.player.hitW;
	    int playerBottom = playerTop + this.world.player.hitH;
	    // With scrollOffset 2 at frame 100, gridShift is 200, and column i is drawn at i *
	    // tileWidth - 200.
	    if (this.scrollOffset != 0) {
	      this.gridShift = this.stageLoop * this.scrollOffset;
	    }
	    for (int i = 0; i < this.tileMap.length; i++) {
	      for (int n = this.tileMap[i].length - 1; n >= 0; n--)
	      {
	        int tile;
	        // Cells hold the tile number plus one, so 0 is an empty cell that is neither drawn nor
	        // tested.
	        if ((tile = this.tileMap[i][n] - 1) >= 0)
	        {
	          int left = -this.gridShift + i * this.tileWidth;
	          int right = -this.gridShift + i * this.tileWidth + this.tileWidth;
	          int top = GameCanvas.clipTop + (7 - n) * this.tileHeight;
	          int bottom = GameCanvas.clipTop + (7 - n) * this.tileHeight + this.tileHeight;
	          // Columns wholly left of the screen or past clipRight are neither drawn nor tested
	          // for hits.
	          if ((left + this.tileWidth >= 0) && (left <= GameCanvas.clipRight))
	          {
	            // Tiles are picked row-major, three per row. Example: tile 4 is source column 1,
	            // row 1.
	            GameCanvas.drawClipped(this.graphics, GameImages.getInstance().stageFrame, tile % 3 * this.tileWidth, tile / 3 * this.tileHeight, this.tileWidth, this.tileHeight, left, top);
	            // On stage 3, tiles 0, 2, 3 and 5 shrink their hitbox to one quarter. Tile 0 keeps
	            // the bottom-right quarter, 2 the bottom-left, 3 the top-right and 5 the top-left.
	            if (this.stage == 3) {
	              if (tile == 0)
	              {
	                left += (this.tileWidth >> 1);
	                top += (this.tileHeight >> 1);
	              }
	              else if (tile == 2)
	              {
	                right -= (this.tileWidth >> 1);
	                top += (this.tileHeight >> 1);
	              }
	              else if (tile == 3)
	              {
	                left += (this.tileWidth >> 1);
	                bottom -= (this.tileHeight >> 1);
	              }
	              else if (tile == 5)
	              {
	                right -= (this.tileWidth >> 1);
	                bottom -= (this.tileHeight >> 1);
	              }
	            }
	            // Terrain hurts only while there is no boss or the boss still has health, so after
	            // the boss dies the tiles stop hitting.
	            if (((this.bossActive) && (this.world.boss.health > 0) || (!this.bossActive)) && rectsOverlap(left, top, right, bottom, playerLeft, playerTop, playerRight, playerBottom)) {
	              this.world.player.hit();
	            }
	          }
	        }
	      }
	    }
	  }
	  
	  private void drawSoftKeys(int leftIcon, int rightIcon)
	  {
	    this.graphics.setColor(0);
	    this.graphics.setFont(GameCanvas.largeFont);
	    // A negative index skips that key. Anchor 36 (BOTTOM | LEFT) and anchor 40 (BOTTOM |
	    // RIGHT) pin the icons to the bottom corners. The colour and font set here stay in place
	    // for later drawing.
	    if (leftIcon >= 0) {
	      this.graphics.drawImage(GameImages.getInstance().subMenuIcons[leftIcon], 0, GameCanvas.screenHeight, 36);
	    }
	    if (rightIcon >= 0) {
	      this.graphics.drawImage(GameImages.getInstance().subMenuIcons[rightIcon], GameCanvas.screenWidth, GameCanvas.screenHeight, 40);
	    }
	  }
	  
	  private static boolean rectsOverlap(int left1, int top1, int right1, int bottom1, int left2, int top2, int right2, int bottom2)
	  {
	    // Strict comparisons, so rectangles that only share an edge do not overlap. Example:
	    // right1 = 10 and left2 = 10 gives false.
	    if ((left2 < right1) && (top2 < bottom1) && (right2 > left1) && (bottom2 > top1)) {
	      return true;
	    }
	    return false;
	  }
	  
	  private void loadWaves()
	  {
	    // Each stage gets a fixed number that goes as the third argument to both loadLines calls.
	    // A stage outside 0 to 7 passes 0.
	    int i = 0;
	    switch (this.stage)
	    {
	    case 0: 
	      i = 6532;
	      break;
	    case 1: 
	      i = 4187;
	      break;
	    case 2: 
	      i = 8524;
	      break;
	    case 3: 
	      i = 1574;
	      break;
	    case 4: 
	      i = 2544;
	      break;
	    case 5: 
	      i = 3617;
	      break;
	    case 6: 
	      i = 6063;
	      break;
	    case 7: 
	      i = 27;
	      break;
	    default:
	      break;
	    }
	    // The first call reads one line whose integer gives the line count for the second call.
	    int j = Integer.parseInt(GameCanvas.loadLines(new StringBuffer("/sb").append(this.stage + 1).toString(), 1, i)[0]);
	    String[] lines = GameCanvas.loadLines(new StringBuffer("/sb").append(this.stage + 1).toString(), j, i);
	    this.waveScript = new int[lines.length - 1][12];
	    for (int k = 0; k < this.waveScript.length; k++)
	    {
	      int m;
	      // Columns 0 to 10 are each cut at the next '|', and whatever is left becomes column 11.
	      // A non-numeric field throws NumberFormatException, and so does a line with fewer
	      // fields. A line with fewer fields can also throw StringIndexOutOfBoundsException,
	      // because indexOf returns -1. Either exception ends run's loop.
	      for (m = 0; m < this.waveScript[k].length - 1; m++)
	      {
	        int n = lines[(k + 1)].indexOf("|");
	        this.waveScript[k][m] = Integer.parseInt(lines[(k + 1)].substring(0, n));
	        lines[(k + 1)] = lines[(k + 1)].substring(n + 1);
	      }
	      this.waveScript[k][m] = Integer.parseInt(lines[(k + 1)]);
	    }
	  }
	  
	  private void drawProgressBar()
	  {
	    this.graphics.setColor(0);
	    this.graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
	    
	    this.graphics.setColor(16777215);
	    // The outline bar is unit tall and inset unit from each side at halfHeight. Anchor 33 puts
	    // the ready text just above it.
	    this.graphics.fillRect(GameCanvas.unit, GameCanvas.halfHeight, GameCanvas.screenWidth - (GameCanvas.unit << 1), GameCanvas.unit);
	    
	    this.graphics.setFont(GameCanvas.largeFont);
	    
	    this.graphics.drawString(GameText.readyText, GameCanvas.halfWidth, GameCanvas.halfHeight - 1, 33);
	    
	    this.graphics.setColor(8553090);
	    // The fill is inset one pixel on each side, and its width is loadProgress.
	    this.graphics.fillRect(GameCanvas.unit + 1, GameCanvas.halfHeight + 1, this.loadProgress, GameCanvas.unit - 2);
	  }
	  
	  private void runWaveScript()
	  {
	    // Fires every row whose time equals waveTimer, in order, and stops at the first row with
	    // another time. Rows must therefore be sorted by column 0, and a row whose time has
	    // already passed blocks all the rows after it.
	    if (this.waveIndex <= this.waveScript.length - 1) {
	      do
	      {
	        if (this.waveTimer != this.waveScript[this.waveIndex][0]) {
	          return;
	        }
	        // An enemy row passes columns 2 to 11 to init on the world's current enemy slot, then
	        // nextEnemy moves to the next slot.
	        if (this.waveScript[this.waveIndex][1] == 0)
	        {
	          // For these enemy types, column 6 is replaced by the current scroll speed so they
	          // move with the scenery.
	          if ((this.waveScript[this.waveIndex][2] == 10) || (this.waveScript[this.waveIndex][2] == 101) || (this.waveScript[this.waveIndex][2] == 11) || ((this.waveScript[this.waveIndex][2] >= 70) && (this.waveScript[this.waveIndex][2] <= 78)))
	          {
	            this.world.enemies[this.world.enemyIndex].init(this.waveScript[this.waveIndex][2], this.waveScript[this.waveIndex][3], this.waveScript[this.waveIndex][4], this.waveScript[this.waveIndex][5], this.scrollOffset, this.waveScript[this.waveIndex][7], this.waveScript[this.waveIndex][8], this.waveScript[this.waveIndex][9], this.waveScript[this.waveIndex][10], this.waveScript[this.waveIndex][11]);
	          }
	          else
	          {
	            this.world.enemies[this.world.enemyIndex].init(this.waveScript[this.waveIndex][2], this.waveScript[this.waveIndex][3], this.waveScript[this.waveIndex][4], this.waveScript[this.waveIndex][5], this.waveScript[this.waveIndex][6], this.waveScript[this.waveIndex][7], this.waveScript[this.waveIndex][8], this.waveScript[this.waveIndex][9], this.waveScript[this.waveIndex][10], this.waveScript[this.waveIndex][11]);
	          }

	          this.world.nextEnemy();
	        }
	        else if (this.waveScript[this.waveIndex][1] == 1)
	        {
	          // An item row spawns at grid cell (column 4, column 5) in unit steps from the play
	          // area's corner, with scrollOffset plus column 6 as its speed. Example: column 4 =
	          // 10 with unit 8 gives x = clipLeft + 80.
	          this.world.items[this.world.itemIndex].spawn(this.stageLoop, this.waveScript[this.waveIndex][2], this.waveScript[this.waveIndex][3], this.scrollOffset + this.waveScript[this.waveIndex][6], GameCanvas.clipLeft + this.waveScript[this.waveIndex][4] * GameCanvas.unit, GameCanvas.clipTop + this.waveScript[this.waveIndex][5] * GameCanvas.unit);
	          
	          this.world.nextItem();
	        }
	        else if (this.waveScript[this.waveIndex][1] == 3)
	        {
	          // A boss row starts the boss sequence. Rows of any other kind just advance
	          // waveIndex.
	          this.bossActive = true;
	          this.bossTimer = 0;
	        }
	        this.waveIndex += 1;
	      } while (this.waveIndex <= this.waveScript.length - 1);
	    }
	  }
	  
	  /**
	   * One frame of play: input, bomb, player, enemies, items and collisions, then either the
	   * boss sequence or the wave script, then the bonus spawn. While paused, only the resume bit
	   * is read.
	   */
	  private void updateGame()
	  {
	    if (!this.paused)
	    {
	      if (this.menuOpen)
	      {
	        updateMenu();
	        return;
	      }
	      // One key state per frame, shared by the game-over, pause, menu, bomb and move checks
	      // below.
	      int i = this.input.takeKeyState();
	      // player.removed marks game over. Here 0x40 retries the stage and 0x80 goes to the
	      // high-score check.
	      if (this.world.player.removed)
	      {
	        this.bombFlash = false;
	        if ((i & 0x40) != 0)
	        {
	          resetRun();
	          return;
	        }
	        if ((i & 0x80) != 0)
	        {
	          checkHighScore();
	          return;
	        }
	      }
	      else
	      {
	        // 0x40 pauses the game and stops the sound.
	        if ((i & 0x40) != 0)
	        {
	          this.paused = true;
	          this.input.resetKeys();
	          SoundManager.getInstance().stop();
	          return;
	        }
	        // 0x80 opens the menu at its first entry with help and the quit box closed.
	        if ((i & 0x80) != 0)
	        {
	          SoundManager.getInstance().stop();
	          this.menuOpen = true;
	          this.menuSelection = 0;
	          this.showHelp = false;
	          this.confirmOpen = false;
	          this.input.resetKeys();
	          return;
	        }
	        // bomb: clears enemy bullets and damages everything on screen
	        if (((i & 0x8000) != 0) && (this.world.player.bombs > 0) && (!this.bombFlash) && (this.bombCooldown >= 5))
	        {
	          // The bomb resets the cooldown and uses up one bomb from the player's stock.
	          this.bombCooldown = 0;
	          this.bombFlash = true;
	          this.world.player.bombs -= 1;
	          // Bullets of type 35 survive a bomb, just as they survive hitting the player.
	          for (int j = 0; j < this.world.enemies.length; j++)
	          {
	            for (int k = 0; k < this.world.enemies[j].bullets.length; k++) {
	              if (this.world.enemies[j].bullets[k].type != 35) {
	                this.world.enemies[j].bullets[k].active = false;
	              }
	            }
	            // Points are awarded for every enemy that is dying after the blast.
	            this.world.enemies[j].takeDamage(100);
	            if (this.world.enemies[j].dying)
	            {
	              this.world.player.score += this.world.enemies[j].points;
	              this.bonusCountdown -= this.world.enemies[j].points;
	            }
	          }
	          if (this.bossActive)
	          {
	            this.world.boss.damage(100);
	            for (int j = 0; j < this.world.boss.sprites.length; j++) {
	              this.world.boss.sprites[j].active = false;
	            }
	            if (this.stage == 3) {
	              for (int j = 0; j < this.world.boss.segments.length; j++) {
	                if (this.world.boss.segments[j].visible)
	                {
	                  this.world.boss.segments[j].takeDamage(100);
	                  if (this.world.boss.segments[j].dying)
	                  {
	                    this.world.player.score += this.world.boss.segments[j].points;
	                    this.bonusCountdown -= this.world.boss.segments[j].points;
	                  }
	                }
	              }
	            }
	          }
	        }
	        // After a bomb the cooldown climbs 1 to 5 over the next frames. The frame after it
	        // reaches 5 clears bombFlash, so about six frames pass before another bomb.
	        if ((this.bombFlash) && (this.bombCooldown < 5)) {
	          this.bombCooldown += 1;
	        } else {
	          this.bombFlash = false;
	        }
	        this.world.player.update();
	        // The player fires only while GameSaveData.soundOn is set. On stage 3 the player also
	        // needs scrollOffset at most unit / 2, so firing pauses during the fast boss scroll
	        // until drawBackground slows it down.
	        if ((GameSaveData.soundOn) && (
	          (this.stage != 3) || (this.scrollOffset <= (GameCanvas.unit >> 1)))) {
	          this.world.player.fire();
	        }
	        // Moves with this frame's keys after update and fire.
	        this.world.player.move(i);
	      }
	      // Enemies and items keep updating after game over, because only the player block above
	      // is skipped.
	      for (int i2 = 0; i2 < this.world.enemies.length; i2++) {
	        this.world.enemies[i2].update();
	      }
	      for (int i2 = 0; i2 < this.world.items.length; i2++) {
	        this.world.items[i2].update();
	      }
	      checkCollisions();
	      // Boss sequence: bossTimer counts to 30, then setPhase runs and the boss updates every
	      // frame. Once its health is gone, bossDefeatTimer counts to 200 and the stage clears
	      // with a reward of 1000 + 100 * stage. Example: stage 3 gives 1300.
	      if (this.bossActive)
	      {
	        if (this.bossDefeatTimer >= 200)
	        {
	          switch (this.stage)
	          {
	          case 0: 
	            this.world.player.score += 1000;
	            break;
	          case 1: 
	            this.world.player.score += 1100;
	            break;
	          case 2: 
	            this.world.player.score += 1200;
	            break;
	          case 3: 
	            this.world.player.score += 1300;
	            break;
	          case 4: 
	            this.world.player.score += 1400;
	            break;
	          case 5: 
	            this.world.player.score += 1500;
	            break;
	          case 6: 
	            this.world.player.score += 1600;
	            break;
	          case 7: 
	            this.world.player.score += 1700;
	            break;
	          default:
	            break;
	          }
	          if (GameSaveData.musicOn) {
	            SoundManager.getInstance().play(2);
	          }
	          // Switch to the results screen. The boss is deactivated, the player's bullets are
	          // cleared and the results delay restarts.
	          this.state = 2;
	          
	          this.world.boss.active = false;
	          this.resultsDelay = 0;
	          this.leavingStage = false;
	          for (int k = 0; k < this.world.player.bullets.length; k++) {
	            this.world.player.bullets[k].active = false;
	          }
	        }
	        else if (this.bossTimer > 30)
	        {
	          this.world.boss.update();
	          if (this.world.boss.health <= 0)
	          {
	            // On stage 3 the scroll stops as soon as the boss is out of health.
	            if (this.stage == 3) {
	              this.scrollOffset = 0;
	            }
	            this.bossDefeatTimer += 1;
	          }
	        }
	        else if (this.bossTimer == 30)
	        {
	          // The boss is set up for this stage on the frame when bossTimer reaches 30.
	          // bossDefeatTimer restarts there.
	          this.world.boss.setPhase(this.stage);
	          this.bossDefeatTimer = 0;
	          this.bossTimer += 1;
	        }
	        else
	        {
	          this.bossTimer += 1;
	        }
	      }
	      else if (!this.world.player.removed)
	      {
	        // The wave script runs only with no boss and while the player is still in play.
	        // waveTimer advances after it, so a row with time 0 fires on the first play frame.
	        runWaveScript();
	        this.waveTimer += 1;
	      }
	      // Spawns a bonus item at the right edge, vertically centred, with a type from stageLoop
	      // % 4. The countdown restarts at 150 without carrying the overshoot: a 50-point kill
	      // with 20 left spawns one and resets to 150.
	      if (this.bonusCountdown <= 0)
	      {
	        this.world.items[this.world.itemIndex].spawn(this.stageLoop, this.stageLoop % 4, 1, 0, GameCanvas.clipRight, GameCanvas.centerY);
	        
	        this.world.nextItem();
	        this.bonusCountdown = 150;
	      }
	      // animTick advances only on unpaused play frames that were not cut short by a key or the
	      // menu.
	      this.animTick += 1;
	      return;
	    }
	    // While paused, only bit 0x80 resumes, and the stage music with it.
	    if ((this.input.pollKey() & 0x80) != 0)
	    {
	      // Clears the keys so the resume press is not also read as a menu press on the next
	      // frame.
	      this.paused = false;
	      this.input.resetKeys();
	      if (GameSaveData.musicOn) {
	        SoundManager.getInstance().play(1);
	      }
	      return;
	    }
	  }
	  
	  private void checkCollisions()
	  {
	    // Screen-edge walls hurt only while there is no boss or the boss is alive. Stage 4 has a
	    // floor as tall as stageFrame, stage 5 bands of half its height top and bottom, and stage
	    // 7 side walls half its width.
	    if (((this.bossActive) && (this.world.boss.health > 0)) || (!this.bossActive))
	    {
	      if (this.stage == 4)
	      {
	        if (this.world.player.posY + this.world.player.hitY + this.world.player.hitH > GameCanvas.clipBottom - GameImages.getInstance().stageFrame.getHeight())
	        {
	          this.world.player.hit();
	          // If that hit started the explosion, the remaining checks for this frame are
	          // skipped.
	          if (this.world.player.exploding) {
	            return;
	          }
	        }
	      }
	      else if (this.stage == 5)
	      {
	        if ((this.world.player.posY + this.world.player.hitY < GameCanvas.clipTop + (GameImages.getInstance().stageFrame.getHeight() >> 1)) || (this.world.player.posY + this.world.player.hitY + this.world.player.hitH > GameCanvas.clipBottom - (GameImages.getInstance().stageFrame.getHeight() >> 1)))
	        {
	          this.world.player.hit();
	          if (this.world.player.exploding) {
	            return;
	          }
	        }
	      }
	      else if ((this.stage == 7) && ((this.world.player.posX + this.world.player.hitX < GameImages.getInstance().stageFrame.getWidth() >> 1) || (this.world.player.posX + this.world.player.hitX + this.world.player.hitW > GameCanvas.clipRight - (GameImages.getInstance().stageFrame.getWidth() >> 1))))
	      {
	        this.world.player.hit();
	        if (this.world.player.exploding) {
	          return;
	        }
	      }
	    }
	    int i;
	    for (i = 0; i < this.world.items.length; i++) {
	      if (this.world.player.collidesWith(this.world.items[i])) {
	        // Touching an item with frame 3 to 11 gives that reward, and every touched item gets
	        // resetFrame. Frames 10 and 11 add to bonusCount, which sets the end-of-stage reward
	        // and rank.
	        switch (this.world.items[i].frame)
	        {
	        case 3: 
	          this.world.player.advanceWeaponStage();
	          this.world.player.score += 10;
	          break;
	        case 4: 
	          this.world.player.powerUp();
	          this.world.player.score += 10;
	          break;
	        case 5: 
	          this.world.player.addLife();
	          this.world.player.score += 10;
	          break;
	        case 6: 
	          this.world.player.shielded = true;
	          this.world.player.score += 20;
	          break;
	        case 7: 
	          this.world.player.activateSpecial(0);
	          this.world.player.score += 50;
	          break;
	        case 8: 
	          this.world.player.activateSpecial(1);
	          this.world.player.score += 50;
	          break;
	        case 9: 
	          this.world.player.score += 60;
	          this.world.player.crouch();
	          break;
	        case 10: 
	          this.world.player.score += 1000;
	          this.bonusCount += 1;
	          break;
	        case 11: 
	          this.world.player.score += 50;
	          this.bonusCount += 1;
	          break;
	        default:
	          break;
	        }
	        this.world.items[i].resetFrame();
	      }
	    }
	    // Touching the boss body hurts the player. These checks stop only when lives drop below
	    // zero.
	    if (this.world.boss.collidesWithPlayer(this.world.player))
	    {
	      this.world.player.hit();
	      if (this.world.player.lives < 0) {
	        return;
	      }
	    }
	    // Boss sprites that touch the player are removed as well as hurting the player.
	    for (i = 0; i < this.world.boss.sprites.length; i++) {
	      if (this.world.player.collidesWith(this.world.boss.sprites[i]))
	      {
	        this.world.player.hit();
	        this.world.boss.sprites[i].active = false;
	      }
	    }
	    for (i = 0; i < this.world.enemies.length; i++)
	    {
	      // Ramming an enemy hurts the player and deals 100 damage to the enemy, with points
	      // awarded if it is now dying.
	      if (this.world.player.collidesWith(this.world.enemies[i]))
	      {
	        this.world.player.hit();
	        this.world.enemies[i].takeDamage(100);
	        if (this.world.enemies[i].dying)
	        {
	          this.world.player.score += this.world.enemies[i].points;
	          this.bonusCountdown -= this.world.enemies[i].points;
	        }
	      }
	      for (int k = 0; k < this.world.enemies[i].bullets.length; k++) {
	        if (this.world.player.collidesWith(this.world.enemies[i].bullets[k]))
	        {
	          this.world.player.hit();
	          // Type 35 bullets stay active after hitting the player.
	          if (this.world.enemies[i].bullets[k].type != 35) {
	            this.world.enemies[i].bullets[k].active = false;
	          }
	        }
	      }
	    }
	    // On stage 7, segments hurt on contact but take no damage from it. While the player
	    // explodes, enemies of variant 6 take 100 damage.
	    if (this.stage == 7)
	    {
	      for (i = 0; i < this.world.boss.segments.length; i++) {
	        if (this.world.player.collidesWith(this.world.boss.segments[i])) {
	          this.world.player.hit();
	        }
	      }
	      if (this.world.player.exploding) {
	        for (i = 0; i < this.world.enemies.length; i++) {
	          if (this.world.enemies[i].variant == 6) {
	            this.world.enemies[i].takeDamage(100);
	          }
	        }
	      }
	    }
	    else if (this.stage == 3)
	    {
	      // On stage 3, the first six segments are checked, which needs at least six. Segments on
	      // frame 3 neither hurt the player nor take damage.
	      for (i = 0; i < 6; i++) {
	        if ((this.world.player.collidesWith(this.world.boss.segments[i])) && (this.world.boss.segments[i].frame != 3))
	        {
	          this.world.player.hit();
	          this.world.boss.segments[i].takeDamage(100);
	          if (this.world.boss.segments[i].dying)
	          {
	            this.world.player.score += this.world.boss.segments[i].points;
	            this.bonusCountdown -= this.world.boss.segments[i].points;
	          }
	        }
	      }
	    }
	    for (i = 0; i < this.world.player.bullets.length; i++)
	    {
	      if (this.world.boss.collidesWithBullet(this.world.player.bullets[i])) {
	        // A bullet's speed field is used as its damage against the boss, the stage 3 segments
	        // and the enemies.
	        this.world.boss.damage(this.world.player.bullets[i].speed);
	        this.world.player.bullets[i].explode();
	      }
	      if (this.stage == 7)
	      {
	        // On stage 7, segments absorb the player's bullets without taking damage.
	        for (int l = 0; l < this.world.boss.segments.length; l++) {
	          if (this.world.boss.segments[l].collidesWith(this.world.player.bullets[i])) {
	            this.world.player.bullets[i].explode();
	          }
	        }
	      }
	      else if (this.stage == 3)
	      {
	        for (int k = 0; k < 6; k++) {
	          if ((this.world.boss.segments[k].collidesWith(this.world.player.bullets[i])) && (this.world.boss.segments[k].frame != 3))
	          {
	            this.world.player.bullets[i].explode();
	            this.world.boss.segments[k].takeDamage(this.world.player.bullets[i].speed);
	            if (this.world.boss.segments[k].dying)
	            {
	              this.world.player.score += this.world.boss.segments[k].points;
	              this.bonusCountdown -= this.world.boss.segments[k].points;
	            }
	          }
	        }
	      }
	      for (int k = 0; k < this.world.enemies.length; k++) {
	        if (this.world.enemies[k].collidesWith(this.world.player.bullets[i]))
	        {
	          this.world.enemies[k].takeDamage(this.world.player.bullets[i].speed);
	          this.world.player.bullets[i].explode();
	          if (this.world.enemies[k].dying)
	          {
	            this.world.player.score += this.world.enemies[k].points;
	            this.bonusCountdown -= this.world.enemies[k].points;
	          }
	        }
	      }
	    }
	  }
	  
	  /**
	   * Layer order: background, boss, enemies of type 70-75, other enemies, items, player, then
	   * messages, the pause band, the HUD and soft keys.
	   */
	  private void paintGame()
	  {
	    if (this.running) {
	      if (this.menuOpen)
	      {
	        drawMenu();
	      }
	      else
	      {
	        // The background is drawn first. On stages 2 and 3 it also runs the tile collision
	        // test from inside drawing.
	        drawBackground();
	        this.world.boss.render(this.graphics);
	        // enemies of type 70-75 are drawn below the others
	        for (int j = 0; j < this.world.enemies.length; j++) {
	          if ((this.world.enemies[j].type >= 70) && (this.world.enemies[j].type <= 75)) {
	            this.world.enemies[j].draw(this.graphics);
	          }
	        }
	        for (int j = 0; j < this.world.enemies.length; j++) {
	          if ((this.world.enemies[j].type < 70) || (this.world.enemies[j].type > 75)) {
	            this.world.enemies[j].draw(this.graphics);
	          }
	        }
	        for (int j = 0; j < this.world.items.length; j++) {
	          this.world.items[j].render(this.graphics);
	        }
	        this.world.player.paint(this.graphics);
	        
	        int i = this.stage;
	        // The title runs on paint calls through introTimer. It draws 31 times before it hides,
	        // and introTimer is left at 1.
	        if (this.showStageIntro)
	        {
	          this.graphics.setColor(16711680);
	          this.graphics.setFont(GameCanvas.largeFont);
	          this.graphics.drawString(new StringBuffer("STAGE ").append(i + 1).append(GameText.stageStartSuffix).toString(), GameCanvas.centerX, GameCanvas.centerY - (GameCanvas.smallFont.getHeight() >> 1), 17);
	          if (this.introTimer >= 30)
	          {
	            this.introTimer = 0;
	            this.showStageIntro = false;
	          }
	          this.introTimer += 1;
	        }
	        // Before the boss wakes, "WARNING" shows when bossTimer is a multiple of 4. During the
	        // fight bossTimer stays 31, which is never a multiple of 4, so nothing shows. After
	        // the boss's health runs out, the stage message with stageWarnSuffix shows.
	        if ((this.bossActive) && (this.bossDefeatTimer < 300))
	        {
	          if ((this.bossTimer > 30) && (this.bossDefeatTimer > 0))
	          {
	            this.graphics.setColor(16711680);
	            this.graphics.setFont(GameCanvas.largeFont);
	            this.graphics.drawString(new StringBuffer("STAGE ").append(i + 1).append(GameText.stageWarnSuffix).toString(), GameCanvas.centerX, GameCanvas.centerY - (GameCanvas.smallFont.getHeight() >> 1), 17);
	          }
	          else if (this.bossTimer % 4 == 0)
	          {
	            this.graphics.setColor(16711680);
	            this.graphics.setFont(GameCanvas.largeFont);
	            this.graphics.drawString("WARNING", GameCanvas.centerX, GameCanvas.centerY - (GameCanvas.smallFont.getHeight() >> 1), 17);
	          }
	        }
	        // The flash covers the play area on even cooldown values, so it blinks while the
	        // cooldown climbs.
	        if ((this.bombFlash) && (this.bombCooldown % 2 == 0))
	        {
	          this.graphics.setColor(16777215);
	          this.graphics.fillRect(GameCanvas.clipLeft, GameCanvas.clipTop, GameCanvas.baseWidth, GameCanvas.baseHeight);
	        }
	        if (this.world.player.removed)
	        {
	          this.graphics.setColor(16711680);
	          this.graphics.setFont(GameCanvas.largeFont);
	          this.graphics.drawString("GAME OVER", GameCanvas.centerX, GameCanvas.centerY - (GameCanvas.smallFont.getHeight() >> 1), 17);
	        }
	        if (this.paused)
	        {
	          // A 40 px band across the middle of the screen behind "PAUSE".
	          this.graphics.setColor(0);
	          this.graphics.fillRect(0, GameCanvas.halfHeight - 20, GameCanvas.screenWidth, 40);
	          this.graphics.setFont(GameCanvas.smallFont);
	          this.graphics.setColor(16777215);
	          this.graphics.drawString("PAUSE", GameCanvas.halfWidth, GameCanvas.halfHeight - (GameCanvas.smallFont.getHeight() >> 1), 17);
	        }
	        drawHud();
	        // The soft key icons change with the mode: paused, game over or normal play.
	        if (this.paused) {
	          drawSoftKeys(-1, 7);
	        } else if (this.world.player.removed) {
	          drawSoftKeys(6, 1);
	        } else {
	          drawSoftKeys(5, 4);
	        }
	      }
	    }
	  }
	  
	  private void drawHud()
	  {
	    // Black bars over the areas above clipTop and below clipBottom hide anything drawn outside
	    // the play area.
	    this.graphics.setColor(0);
	    this.graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.clipTop);
	    this.graphics.fillRect(0, GameCanvas.clipBottom, GameCanvas.screenWidth, GameCanvas.screenHeight - GameCanvas.clipBottom);
	    
	    // playerNumberImage holds two labels side by side. Its left half goes before the score and
	    // its right half before the best score.
	    int labelWidth = GameImages.getInstance().playerNumberImage.getWidth() >> 1;
	    GameCanvas.drawClipped(this.graphics, GameImages.getInstance().playerNumberImage, 0, 0, labelWidth, GameImages.getInstance().playerNumberImage.getHeight(), 1, 2);
	    
	    int remaining = this.world.player.score;
	    int divisor = 100000;
	    int digitWidth = GameImages.getInstance().numberFontImage.getWidth() / 10;
	    int x = 0;
	    for (int i = 0; i < 6; i++)
	    {
	      // Six digits, most significant first, are taken by dividing by 100000 and down. Example:
	      // 4250 gives 0, 0, 4, 2, 5, 0. The digits are right for scores from 0 to 999999.
	      int digit = remaining / divisor;
	      remaining -= divisor * digit;
	      divisor /= 10;
	      x = 1 + labelWidth + (GameCanvas.unit >> 1) + i * digitWidth;
	      GameCanvas.drawClipped(this.graphics, GameImages.getInstance().numberFontImage, digitWidth * digit, 0, digitWidth, GameImages.getInstance().numberFontImage.getHeight(), x, 2);
	    }
	    
	    int best;
	    // Best is the larger of the top stored score and the current score.
	    if (GameSaveData.highScoreScores[0] > this.world.player.score) {
	      best = GameSaveData.highScoreScores[0];
	    } else {
	      best = this.world.player.score;
	    }
	    // Best is drawn least significant digit first, leftward from clipRight. x ends at the
	    // leftmost digit, so the label after the loop sits just left of it.
	    for (int i = 0; i < 6; i++)
	    {
	      int digit = best % 10;
	      best /= 10;
	      x = GameCanvas.clipRight - 1 - digitWidth - i * digitWidth;
	      GameCanvas.drawClipped(this.graphics, GameImages.getInstance().numberFontImage, digitWidth * digit, 0, digitWidth, GameImages.getInstance().numberFontImage.getHeight(), x, 2);
	    }
	    GameCanvas.drawClipped(this.graphics, GameImages.getInstance().playerNumberImage, labelWidth, 0, labelWidth, GameImages.getInstance().playerNumberImage.getHeight(), x - (GameCanvas.unit >> 1) - labelWidth, 2);
	    int lifeCount;
	    // At most 5 lives are counted, and lives - 1 icons are drawn, so the ship in play gets no
	    // icon.
	    if (this.world.player.lives < 5) {
	      lifeCount = this.world.player.lives;
	    } else {
	      lifeCount = 5;
	    }
	    for (int j = 0; j < lifeCount - 1; j++)
	    {
	      int i6 = (GameCanvas.unit >> 2) + j * (GameImages.getInstance().lifeIconImage.getWidth() >> 1);
	      int i1 = (GameCanvas.unit >> 1) + GameImages.getInstance().playerNumberImage.getHeight() + 1;
	      // The life icon image has two halves. 1 - shipType picks the half for the chosen ship.
	      GameCanvas.drawClipped(this.graphics, GameImages.getInstance().lifeIconImage, (GameImages.getInstance().lifeIconImage.getWidth() >> 1) * (1 - this.shipType), 0, GameImages.getInstance().lifeIconImage.getWidth() >> 1, GameImages.getInstance().lifeIconImage.getHeight(), i6, i1);
	    }
	    int bombCount;
	    // At most 5 bomb icons are drawn, two image widths apart, leftward from clipRight - unit /
	    // 2. Anchor 24 is TOP | RIGHT.
	    if (this.world.player.bombs < 5) {
	      bombCount = this.world.player.bombs;
	    } else {
	      bombCount = 5;
	    }
	    for (int k = 0; k < bombCount; k++)
	    {
	      int m = GameCanvas.clipRight - (GameCanvas.unit >> 1) - k * (GameImages.getInstance().bombImage.getWidth() << 1);
	      int j = (GameCanvas.unit >> 1) + GameImages.getInstance().playerNumberImage.getHeight() + 1;
	      
	      this.graphics.drawImage(GameImages.getInstance().bombImage, m, j, 24);
	    }
	  }
	  
	  private void drawBackground()
	  {
	    // Stage 0 scrolls in layers. The background moves at half a pixel per frame, and three
	    // overlay rows move at 2, 4 and 8 px per frame. Each uses stageLoop modulo the image
	    // width. Example: width 64 at frame 100 puts the background at -(50 % 64) = -50.
	    if (this.stage == 0)
	    {
	      int i = -((this.stageLoop >> 1) % GameImages.getInstance().stageBackground.getWidth());
	      int width = GameImages.getInstance().stageBackground.getWidth();
	      for (int k = 0; k < 9; k++)
	      {
	        this.graphics.drawImage(GameImages.getInstance().stageBackground, i, 0, 20);
	        i += width;
	      }
	      int r1 = -((this.stageLoop << 1) % GameImages.getInstance().stageOverlay.getWidth());
	      int j = GameImages.getInstance().stageOverlay.getWidth();
	      for (int k = 0; k < 8; k++)
	      {
	        this.graphics.drawImage(GameImages.getInstance().stageOverlay, r1, GameCanvas.clipBottom - (GameCanvas.unit + (GameCanvas.unit >> 1)) - 5, 36);
	        r1 += j;
	      }
	      int r2 = -((this.stageLoop << 2) % GameImages.getInstance().stageOverlay.getWidth());
	      for (int k = 0; k < 8; k++)
	      {
	        this.graphics.drawImage(GameImages.getInstance().stageOverlay, r2, GameCanvas.clipBottom - GameCanvas.unit, 36);
	        r2 += j;
	      }
	      int r3 = -((this.stageLoop << 3) % GameImages.getInstance().stageOverlay.getWidth());
	      for (int k = 0; k < 8; k++)
	      {
	        this.graphics.drawImage(GameImages.getInstance().stageOverlay, r3, GameCanvas.clipBottom, 36);
	        r3 += j;
	      }
	    }
	    else if (this.stage == 1)
	    {
	      // A single-pixel drawLine, with both ends the same point, makes one star per row. The
	      // seven rows move at speeds from animTick / 3 to animTick * 3 and wrap modulo baseWidth.
	      this.graphics.setColor(0);
	      this.graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
	      
	      this.graphics.setColor(16777215);
	      this.graphics.drawLine(GameCanvas.baseWidth - this.animTick % GameCanvas.baseWidth, GameCanvas.unit * 2, GameCanvas.baseWidth - this.animTick % GameCanvas.baseWidth, GameCanvas.unit * 2);
	      this.graphics.drawLine(GameCanvas.baseWidth - this.animTick * 3 % GameCanvas.baseWidth, GameCanvas.unit * 3, GameCanvas.baseWidth - this.animTick * 3 % GameCanvas.baseWidth, GameCanvas.unit * 3);
	      this.graphics.drawLine(GameCanvas.baseWidth - this.animTick * 2 % GameCanvas.baseWidth, GameCanvas.unit * 4, GameCanvas.baseWidth - this.animTick * 2 % GameCanvas.baseWidth, GameCanvas.unit * 4);
	      this.graphics.drawLine(GameCanvas.baseWidth - this.animTick % GameCanvas.baseWidth, GameCanvas.unit * 6, GameCanvas.baseWidth - this.animTick % GameCanvas.baseWidth, GameCanvas.unit * 6);
	      this.graphics.drawLine(GameCanvas.baseWidth - this.animTick / 3 % GameCanvas.baseWidth, GameCanvas.unit * 8, GameCanvas.baseWidth - this.animTick / 3 % GameCanvas.baseWidth, GameCanvas.unit * 8);
	      this.graphics.drawLine(GameCanvas.baseWidth - this.animTick / 2 % GameCanvas.baseWidth, GameCanvas.unit * 9, GameCanvas.baseWidth - this.animTick / 2 % GameCanvas.baseWidth, GameCanvas.unit * 9);
	      this.graphics.drawLine(GameCanvas.baseWidth - this.animTick / 3 % GameCanvas.baseWidth, GameCanvas.unit * 10, GameCanvas.baseWidth - this.animTick / 3 % GameCanvas.baseWidth, GameCanvas.unit * 10);
	    }
	    else if (this.stage == 2)
	    {
	      this.graphics.setColor(0);
	      this.graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
	      // Zeroing scrollOffset freezes gridShift, so the grid stops where it was when the boss
	      // arrived.
	      if (this.bossActive) {
	        this.scrollOffset = 0;
	      }
	      drawTileGrid();
	    }
	    else if (this.stage == 3)
	    {
	      this.graphics.setColor(0);
	      this.graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
	      
	      int i9 = GameImages.getInstance().stageBackground.getWidth();
	      // The modulo is taken before the multiply, so the offset grows by scrollOffset / 2 per
	      // frame and snaps back every width frames.
	      int m = -(this.stageLoop % i9 * (this.scrollOffset >> 1));
	      for (int i = 0; i < 18; i++)
	      {
	        this.graphics.drawImage(GameImages.getInstance().stageBackground, m, GameCanvas.clipTop, 20);
	        m += i9;
	      }
	      if (this.bossActive)
	      {
	        // With the boss active, copies of the sheet tile at column 1, row 0 line the top and
	        // bottom edges, scrolling at the full scrollOffset.
	        int n = -(this.stageLoop % this.tileWidth * this.scrollOffset);
	        for (int i = 0; i < 20; i++)
	        {
	          GameCanvas.drawClipped(this.graphics, GameImages.getInstance().stageFrame, this.tileWidth, 0, this.tileWidth, this.tileHeight, n, GameCanvas.clipTop);
	          GameCanvas.drawClipped(this.graphics, GameImages.getInstance().stageFrame, this.tileWidth, 0, this.tileWidth, this.tileHeight, n, GameCanvas.clipBottom - this.tileHeight);
	          n += this.tileWidth;
	        }
	        // slow the scroll down while the boss is active
	        if ((this.stageLoop % 5 == 0) && (this.scrollOffset > (GameCanvas.unit >> 1))) {
	          this.scrollOffset -= 1;
	        }
	        // Returns before drawTileGrid, so during the boss the tile grid is neither drawn nor
	        // tested for hits.
	        return;
	      }
	      drawTileGrid();
	    }
	    else if (this.stage == 4)
	    {
	      this.graphics.setColor(796975);
	      this.graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
	      
	      // The stage 4 background moves at a quarter of scrollOffset and sits above the
	      // stageFrame strip, which moves at full speed along clipBottom.
	      int m = -(this.stageLoop % GameImages.getInstance().stageBackground.getWidth() * (this.scrollOffset >> 2));
	      int i9 = GameImages.getInstance().stageBackground.getWidth();
	      int j = -(this.stageLoop % GameImages.getInstance().stageFrame.getWidth() * this.scrollOffset);
	      int j8 = GameImages.getInstance().stageFrame.getWidth();
	      for (int i = 0; i < 15; i++)
	      {
	        this.graphics.drawImage(GameImages.getInstance().stageBackground, m, GameCanvas.clipBottom - GameImages.getInstance().stageFrame.getHeight(), 36);
	        
	        this.graphics.drawImage(GameImages.getInstance().stageFrame, j, GameCanvas.clipBottom, 36);
	        
	        m += i9;
	        j += j8;
	      }
	    }
	    else if (this.stage == 5)
	    {
	      this.graphics.setColor(0);
	      this.graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
	      
	      int i10 = GameImages.getInstance().stageBackground.getWidth();
	      int j = -(this.stageLoop % i10 * (this.scrollOffset >> 1));
	      for (int i = 0; i < 12; i++)
	      {
	        this.graphics.drawImage(GameImages.getInstance().stageBackground, j, GameCanvas.clipTop, 20);
	        j += i10;
	      }
	      // stageFrame rows at full speed along the top and bottom, each half hidden beyond
	      // clipTop or clipBottom.
	      int k = -(this.stageLoop % GameImages.getInstance().stageFrame.getWidth() * this.scrollOffset);
	      int i11 = GameImages.getInstance().stageFrame.getWidth();
	      for (int i = 0; i < 15; i++)
	      {
	        this.graphics.drawImage(GameImages.getInstance().stageFrame, k, GameCanvas.clipTop - (GameImages.getInstance().stageFrame.getHeight() >> 1), 20);
	        
	        this.graphics.drawImage(GameImages.getInstance().stageFrame, k, GameCanvas.clipBottom + (GameImages.getInstance().stageFrame.getHeight() >> 1), 36);
	        
	        k += i11;
	      }
	    }
	    else if (this.stage == 6)
	    {
	      this.graphics.setColor(0);
	      this.graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
	      
	      int n = -(this.stageLoop % GameImages.getInstance().stageBackground.getWidth() * this.scrollOffset);
	      int m = GameImages.getInstance().stageBackground.getWidth();
	      for (int i = 0; i < 10; i++)
	      {
	        this.graphics.drawImage(GameImages.getInstance().stageBackground, n, GameCanvas.clipTop, 20);
	        n += m;
	      }
	      // A column of five stageFrame copies moves left from the right edge at 3 px per frame
	      // and restarts every halfWidth frames. Example: at frame 10, sheetX is screenWidth - 30.
	      int sheetX = GameCanvas.screenWidth - this.stageLoop % GameCanvas.halfWidth * (this.scrollOffset * 3);
	      int j1 = GameCanvas.clipTop;
	      for (int i = 0; i < 5; i++)
	      {
	        this.graphics.drawImage(GameImages.getInstance().stageFrame, sheetX, j1, 20);
	        j1 += GameImages.getInstance().stageFrame.getHeight();
	      }
	      int frameWidth = GameImages.getInstance().stageFrame2.getWidth();
	      // stageFrame2 repeats every three of its widths at 6 px per frame, two thirds outside
	      // the play area above and below.
	      int frameX = -(this.stageLoop % (frameWidth * 3) * (this.scrollOffset * 6));
	      for (int i = 0; i < 13; i++)
	      {
	        this.graphics.drawImage(GameImages.getInstance().stageFrame2, frameX, GameCanvas.clipTop - GameImages.getInstance().stageFrame2.getHeight() / 3 * 2, 20);
	        
	        this.graphics.drawImage(GameImages.getInstance().stageFrame2, frameX, GameCanvas.clipBottom + GameImages.getInstance().stageFrame2.getHeight() / 3 * 2, 36);
	        
	        frameX += frameWidth * 3;
	      }
	    }
	    else if (this.stage == 7)
	    {
	      this.graphics.setColor(0);
	      this.graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
	      
	      int i11 = GameImages.getInstance().stageBackground.getHeight();
	      // Stage 7 scrolls vertically. Background tiles stack upward from clipBottom and move
	      // down at scrollOffset / 2 per frame.
	      int m = this.stageLoop % i11 * (this.scrollOffset >> 1) + GameCanvas.clipBottom;
	      for (int i = 0; i < 15; i++)
	      {
	        this.graphics.drawImage(GameImages.getInstance().stageBackground, 0, GameCanvas.clipTop + m, 20);
	        
	        m -= i11;
	      }
	      int i12 = GameImages.getInstance().stageFrame.getHeight();
	      // 29 copies of the side walls, half outside each edge. Anchor 20 is TOP | LEFT and
	      // anchor 24 is TOP | RIGHT.
	      int n = this.stageLoop % i12 * this.scrollOffset + GameCanvas.clipBottom;
	      for (int i = 28; i >= 0; i--)
	      {
	        this.graphics.drawImage(GameImages.getInstance().stageFrame, GameCanvas.clipLeft - (GameImages.getInstance().stageFrame.getWidth() >> 1), n, 20);
	        
	        this.graphics.drawImage(GameImages.getInstance().stageFrame, GameCanvas.clipRight + (GameImages.getInstance().stageFrame.getWidth() >> 1), n, 24);
	        
	        n -= i12;
	      }
	    }
	  }
	  
	  private void updateStageClear()
	  {
	    // Two phases: first the results wait for a confirm, then the player flies off. After n
	    // frames of leaving, the player has moved n * (n + 3) / 2 px. Example: 10 frames move it
	    // 65 px.
	    this.paused = false;
	    
	    this.animTick += 1;
	    if (this.leavingStage)
	    {
	      // The keys are read and discarded while the ship flies off.
	      this.input.takeKeyState();
	      // After the last stage the ship flies up, and the ending starts once it passes clipTop.
	      if (this.stage >= 7)
	      {
	        this.world.player.posY -= this.exitSpeed;
	        this.exitSpeed += 1;
	        if (this.world.player.posY < GameCanvas.clipTop)
	        {
	          // Stage 0 images are needed because drawEnding draws the stage 0 background.
	          GameImages.getInstance().loadStageImages(0);
	          this.state = 3;
	        }
	        // Set on every frame of the upward exit, so the credits start at clipBottom when state
	        // 3 begins.
	        this.creditsY = GameCanvas.clipBottom;
	        return;
	      }
	      this.world.player.posX += this.exitSpeed;
	      this.exitSpeed += 1;
	      if (this.world.player.posX > GameCanvas.clipRight)
	      {
	          this.state = 0;
	        // The rewards match the rank shown on the results screen. More than 15 bonuses give a
	        // life, 11 to 15 give powerUp, and each bonus adds 10 points. The score is updated
	        // before nextStage, whose step 0 saves it as the next stageStartScore.
	        if (this.bonusCount > 15) {
	          this.world.player.addLife();
	        } else if (this.bonusCount > 10) {
	          this.world.player.powerUp();
	        }
	        this.world.player.score += this.bonusCount * 10;
	        nextStage();
	        return;
	      }
	    }
	    else
	    {
	      int i = this.input.takeKeyState();
	      // Confirm bits 0x80, 0x2000 or 0x20 are accepted only after 50 frames. Until then each
	      // frame adds one to the delay.
	      if (this.resultsDelay >= 50)
	      {
	        if (((i & 0x80) != 0) || ((i & 0x2000) != 0) || ((i & 0x20) != 0))
	        {
	          this.leavingStage = true;
	          this.exitSpeed = 2;
	          return;
	        }
	      }
	      else {
	        this.resultsDelay += 1;
	      }
	    }
	  }
	  
	  private void checkHighScore()
	  {
	    // i becomes 1 once the score has found a place in the table.
	    int i = 0;
	    for (int j = 0; j < GameSaveData.highScoreScores.length; j++) {
	      // Takes the first slot with a lower score. A tie does not rank above the stored entry.
	      // Example: table 500, 300, 100 with score 300 takes slot 2.
	      if (this.world.player.score > GameSaveData.highScoreScores[j])
	      {
	        // Lower entries move down one slot, and the last entry is dropped.
	        for (int k = GameSaveData.highScoreScores.length - 1; k > j; k--)
	        {
	          GameSaveData.highScoreNames[k] = GameSaveData.highScoreNames[(k - 1)];
	          GameSaveData.highScoreScores[k] = GameSaveData.highScoreScores[(k - 1)];
	        }
	        GameSaveData.highScoreNames[j] = "";
	        GameSaveData.highScoreScores[j] = this.world.player.score;
	        i = 1;
	
	        // The table is saved at once with an empty name. Name entry saves it again when the
	        // name is committed.
	        GameSaveData.saveHighScores();
	        
	        this.newScoreRank = j;
	        this.nameCursor = 0;
	        this.nameBuffer = new StringBuffer();
	        // The name starts as the first letter followed by two blanks, with the cursor on the
	        // first position.
	        this.nameBuffer.append(GameText.letters[0]);
	        this.currentLetter = GameText.letters[0];
	        this.nameBuffer.append(GameText.blank);
	        this.nameBuffer.append(GameText.blank);
	        break;
	      }
	    }
	    // With no place in the table, the menu is shown straight away.
	    if (i != 0) {
	      this.state = 4;
	    } else {
	      GalaxyOdyssey.instance.showMenu(false);
	    }
	  }
	  
	  private void updateEnding()
	  {
	    this.paused = false;
	    if (GameSaveData.musicOn) {
	      SoundManager.getInstance();
	    }
	    int i = this.input.pollKey();
	    // Waits until the credits have scrolled above -(baseHeight + 30), or until 0x80 skips
	    // them.
	    if ((this.creditsY > -(GameCanvas.baseHeight + 30)) && ((i & 0x80) == 0)) {
	      return;
	    }
	    checkHighScore();
	    this.graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
	  }
	  
	/**
	 * Ending screen: the stage 0 background, animated ships, and credits that move up one pixel
	 * every fourth frame. stage is set to 0 so drawBackground picks the stage 0 layers.
	 */
	private void drawEnding()
 {
   this.stage = 0;
   drawBackground();
   
   // Frame x offsets in the ship images. Both stay 0 on even frames and move one frame width on
   // odd frames.
   int redFrameX;
   int blueFrameX;
   // The ship images hold 5 frames across, and the ships alternate between frames 0 and 1.
   if (this.stageLoop % 2 == 0)
   {
     blueFrameX = 0;
     redFrameX = 0;
   }
   else
   {
     redFrameX = GameImages.getInstance().redShipImage.getWidth() / 5;
     blueFrameX = GameImages.getInstance().blueShipImage.getWidth() / 5;
   }
   
   // Clipped to the play area so the ships and credits stay inside it.
   this.graphics.setClip(0, GameCanvas.clipTop, GameCanvas.screenWidth, GameCanvas.baseHeight);
   // Three red ships at unit * 3 and unit * 8 across, around centerY.
   GameCanvas.drawClipped(this.graphics, GameImages.getInstance().redShipImage, redFrameX, 0, GameImages.getInstance().redShipImage.getWidth() / 5, GameImages.getInstance().redShipImage.getHeight(), GameCanvas.unit * 3, GameCanvas.centerY - (GameCanvas.unit << 1) - (GameImages.getInstance().redShipImage.getHeight() >> 1));

   GameCanvas.drawClipped(this.graphics, GameImages.getInstance().redShipImage, redFrameX, 0, GameImages.getInstance().redShipImage.getWidth() / 5, GameImages.getInstance().redShipImage.getHeight(), GameCanvas.unit * 3, GameCanvas.centerY + (GameCanvas.unit << 1) - (GameImages.getInstance().redShipImage.getHeight() >> 1));
   
   GameCanvas.drawClipped(this.graphics, GameImages.getInstance().redShipImage, redFrameX, 0, GameImages.getInstance().redShipImage.getWidth() / 5, GameImages.getInstance().redShipImage.getHeight(), GameCanvas.unit * 8, GameCanvas.centerY - (GameImages.getInstance().redShipImage.getHeight() >> 1));
   
   // Two blue ships at unit * 8 across, one above and one below the red ship there.
   GameCanvas.drawClipped(this.graphics, GameImages.getInstance().blueShipImage, blueFrameX, 0, GameImages.getInstance().blueShipImage.getWidth() / 5, GameImages.getInstance().blueShipImage.getHeight(), GameCanvas.unit * 8, GameCanvas.centerY - GameCanvas.unit * 3 - (GameImages.getInstance().blueShipImage.getHeight() >> 1));

   GameCanvas.drawClipped(this.graphics, GameImages.getInstance().blueShipImage, blueFrameX, 0, GameImages.getInstance().blueShipImage.getWidth() / 5, GameImages.getInstance().blueShipImage.getHeight(), GameCanvas.unit * 8, GameCanvas.halfHeight + GameCanvas.unit * 4 - (GameImages.getInstance().blueShipImage.getHeight() >> 1));
   
   this.graphics.setClip(0, GameCanvas.clipTop, GameCanvas.screenWidth, GameCanvas.baseHeight);
   int j1 = this.creditsY;
   this.graphics.setFont(GameCanvas.largeFont);
   this.graphics.setColor(0);
   // Credit lines are two font heights apart, starting at creditsY.
   for (int i1 = 0; i1 < GameText.titleLines.length; i1++)
   {
     this.graphics.drawString(GameText.titleLines[i1], GameCanvas.centerX, j1, 17);
     
     j1 += (GameCanvas.largeFont.getHeight() << 1);
   }
   if (this.stageLoop % 4 == 0) {
     this.creditsY -= 1;
   }
   // The full clip is restored so the soft key at the screen corner is not cut off.
   this.graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
   
   drawSoftKeys(-1, 1);
}
	
	  private void drawStageResults()
	  {
	    // Nothing is drawn once updateStageClear has moved the state to 0.
	    if ((this.running) && (this.state != 0))
	    {
	      drawBackground();
	      this.world.boss.render(this.graphics);
	      this.world.player.paint(this.graphics);
	      drawHud();
	      // While leaving, only the scene, the HUD and a soft key are drawn, without the box.
	      if (this.leavingStage) {
	        drawSoftKeys(-1, 3);
	        return;
	      }
	      // The box is inset unit / 2 from the sides and four units from the top and bottom of the
	      // play area, with a two-pixel border.
	      this.graphics.setColor(0);
	      this.graphics.drawRect(GameCanvas.unit >> 1, GameCanvas.clipTop + (GameCanvas.unit << 2), GameCanvas.clipRight - (GameCanvas.unit >> 1) * 2, GameCanvas.baseHeight - (GameCanvas.unit << 2) * 2);
	      this.graphics.setColor(16777215);
	      
	      this.graphics.drawRect((GameCanvas.unit >> 1) + 1, GameCanvas.clipTop + (GameCanvas.unit << 2) + 1, GameCanvas.clipRight - (GameCanvas.unit >> 1) * 2 - 2, GameCanvas.baseHeight - (GameCanvas.unit << 2) * 2 - 2);
	      this.graphics.setColor(6643319);
	      
	      this.graphics.fillRect((GameCanvas.unit >> 1) + 2, GameCanvas.clipTop + (GameCanvas.unit << 2) + 2, GameCanvas.clipRight - (GameCanvas.unit >> 1) * 2 - 3, GameCanvas.baseHeight - (GameCanvas.unit << 2) * 2 - 3);
	      this.graphics.setColor(16777215);
	      int j = GameCanvas.clipTop + (GameCanvas.unit << 2) + 6;
	      // Stage points are the score minus stageStartScore.
	      this.graphics.drawString(new StringBuffer(String.valueOf(GameText.scoreLabel)).append(this.world.player.score - this.stageStartScore).toString(), GameCanvas.centerX, j, 17);
	      j += (GameCanvas.largeFont.getHeight() + 1);
	      this.graphics.drawString(new StringBuffer(String.valueOf(GameText.bonusLabel)).append(this.bonusCount).toString(), GameCanvas.centerX, j, 17);
	      j += (GameCanvas.largeFont.getHeight() + 1);
	      // The total adds 10 per bonus, the same amount that leaving adds. Example: 2400 stage
	      // points and 12 bonuses show 2520 and the middle rank.
	      this.graphics.drawString(new StringBuffer(String.valueOf(GameText.totalLabel)).append(this.world.player.score - this.stageStartScore + this.bonusCount * 10).toString(), GameCanvas.centerX, j, 17);
	      j += (GameCanvas.largeFont.getHeight() + 1);
	      this.graphics.drawString(GameText.rankLabel, GameCanvas.centerX, j, 17);
	      j += (GameCanvas.largeFont.getHeight() + 1);
	      // The rank thresholds match the rewards in updateStageClear: above 15, above 10,
	      // otherwise.
	      if (this.bonusCount > 15) {
	        this.graphics.drawString(GameText.rankHighText, GameCanvas.centerX, j, 17);
	      } else if (this.bonusCount > 10) {
	        this.graphics.drawString(GameText.rankMidText, GameCanvas.centerX, j, 17);
	      } else {
	        this.graphics.drawString(GameText.rankLowText, GameCanvas.centerX, j, 17);
	      }
	      // The soft key appears only once keys are accepted.
	      if (this.resultsDelay >= 50) {
	        drawSoftKeys(-1, 3);
	      }
	    }
	  }
	  
	  public final void stop()
	  {
	    // run exits after its current frame, which can include a wait of up to 100 ms.
	    this.running = false;
	    GameImages.getInstance().releaseStageImages();
	    GameImages.getInstance().releaseGameImages();
	    // Released after the images, so the world must not be used again without a new start.
	    this.world.release();
	  }
}
