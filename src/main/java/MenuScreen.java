import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * Drives the menu screens on its own thread. Each frame runs the update for the current state,
 * then asks the canvas to repaint. paint() draws from the same state field.
 */
public final class MenuScreen implements Runnable, Screen
{
	private GameCanvas input;
   
    /** instance of graphics object to handle rendering to the screen */
    private Graphics graphics;

    private Display display;
    
    /** contains actual game state */
    private int state;
    
    /** keeps the menu thread running */
    private boolean running;
    /** color of text */
    private int textColor = 0x000000;
    
    /** whether the exit confirmation dialog is shown */
    private boolean confirmVisible;
    /**
     * Counts 0..10 for the press-start blink: text is shown for 5 frames, then hidden for 5.
     */
    private int blinkTimer;
    
    /** count of total ticks */
    private int tick;

    /** frame counter of the init state */
    private int stateTime;
    
    /** index of the currently selected item in the main menu */
    private int menuIndex;
    
    /** current stage */
    private int stageIndex;

    /** index of the currently selected ship */
    private int shipIndex;

    /**
     * Frame counter for the ship-select streaks and sprite flicker. It is set to 50 when ship
     * select is entered.
     */
    private int animTime;
    
    /**
     * 0 selects the music toggle, 1 the sound toggle. It wraps within optionCount.
     */
    private int optionIndex;
    
    private int optionCount = 2;
    
    /**
     * Help page number. It indexes both StringTable.hintLabels and StringTable.pageLabels, so
     * those arrays must have the same length.
     */
    private int helpIndex;
    
    /**
     * Cycles 0..10 and picks the wide or narrow arrows around the help header.
     */
    private int arrowPhase;
    
    // Menu states
    private static final int GAME_MENU = 0;
    /**
     * Besides these named states, 7 reloads the menu images, 8 is the loading screen, and any
     * other value (updateLoading uses -1) is the press-start screen.
     */
    private static final int GAME_START = 1;
    private static final int GAME_STAGESELECT = 2;
    private static final int GAME_HELP = 3;
    private static final int GAME_HIGHSCORES = 4;
    private static final int GAME_OPTIONS = 5;
    private static final int GAME_CREDITS = 6;

    public MenuScreen()
    {        
		// GalaxyOdyssey.canvas and GalaxyOdyssey.instance must already be set when this is
		// constructed.
		input = GalaxyOdyssey.canvas;
    	display = Display.getDisplay(GalaxyOdyssey.instance);
    }
    
    /**
     * Shows the menu canvas and starts the menu thread.
     * 
     * @param firstStart whether the game data has to be loaded first
     */
    public final void start(boolean firstStart) 
    {
		// The canvas is made current before the thread starts, so the first refresh has something
		// to paint on. Back from a game it is current already, and setting it again would hide it.
		if (display.getCurrent() != input)
			display.setCurrent(input);
		
		if (firstStart)
		{
			// Loaded here, before the thread exists, because the first frame of state 8 paints
			// drawLoading.
			GameImages.getInstance().loadLogo();

			// zero out the stateTime
			stateTime = 0;
			
			// go to the init state so that the loading screen
			// is painted before the data is loaded
			state = 8;
		}
		else
			state = 7;
	
		// running is set before the thread starts, so the while loop in run() does not exit on its
		// first check.
		running = true;
		new Thread(this).start();
	}
    
    /**
     * Draws the colored bands and the scrolling layers behind the menus.
     */
    private void drawBackground()
    {
	    int tempMask;
	    int maskDist;
	    
		// Four bands of 4 units each, from the top down to clipTop + 16 units.
		graphics.setColor(0x2971bf); 
		graphics.fillRect(0, 0, GameCanvas.baseWidth, GameCanvas.clipTop + (GameCanvas.unit * 4));
		graphics.setColor(0x2971bf); 
		graphics.fillRect(0, GameCanvas.clipTop + (GameCanvas.unit * 4), GameCanvas.baseWidth, GameCanvas.unit * 4);
		graphics.setColor(0x2971bf); 
		graphics.fillRect(0, GameCanvas.clipTop + (GameCanvas.unit * 8), GameCanvas.baseWidth, GameCanvas.unit * 4);
		graphics.setColor(0x2971bf); 
		graphics.fillRect(0, GameCanvas.clipTop + (GameCanvas.unit * 12), GameCanvas.baseWidth, GameCanvas.unit * 4);
		
		// draw the tiling background image
		tempMask = GameImages.getInstance().stageBackground.getWidth();
		
		// draw the slowest layer
	    maskDist = -((tick << 1) % GameImages.getInstance().stageOverlay.getWidth());
	    
	    // All scrolling layers tile the overlay image, so each tile is advanced by the overlay
	    // width.
	    tempMask = GameImages.getInstance().stageOverlay.getWidth();
	    
	    // The remainder keeps the offset in (-width, 0]. With width 64 and tick 40: 80 % 64 = 16,
	    // so the first tile starts at x = -16. Eight tiles then cover at least 7 widths. The
	    // layers move 2, 4, 8, 12 and 16 px per tick.
	    for (int i = 0; i < 8; i++)
	    {
			// anchored at the bottom left
			graphics.drawImage(GameImages.getInstance().stageOverlay, maskDist,
							   (GameCanvas.clipBottom - (GameCanvas.unit + (GameCanvas.unit >> 1))) - 5, Graphics.BOTTOM | Graphics.LEFT);
			
			maskDist += tempMask;
	    }
	    
	    // draw the second layer
	    maskDist = -((tick << 2) % GameImages.getInstance().stageOverlay.getWidth());
	    
	    for (int i = 0; i < 8; i++)
	    {
			// anchored at the bottom left
			graphics.drawImage(GameImages.getInstance().stageOverlay, maskDist,
							   GameCanvas.clipBottom - GameCanvas.unit, Graphics.BOTTOM | Graphics.LEFT);
			
			maskDist += tempMask;
	    }

	    // draw the third layer
	    maskDist = -((tick << 3) % GameImages.getInstance().stageOverlay.getWidth());
	    
	    for (int i = 0; i < 8; i++)
	    {
			// anchored at the bottom left
			graphics.drawImage(GameImages.getInstance().stageOverlay, maskDist,
							   GameCanvas.clipBottom, Graphics.BOTTOM | Graphics.LEFT);
			
			maskDist += tempMask;
	    }

	    // check if a bottom band exists
	    if (GameCanvas.clipBottom != GameCanvas.screenHeight)
	    {
	    	// draw the fourth layer
		    maskDist = -((tick * 12) % GameImages.getInstance().stageOverlay.getWidth());
		    
		    for (int i = 0; i < 6; i++)
		    {
				// anchored at the bottom left
				graphics.drawImage(GameImages.getInstance().stageOverlay, maskDist,
								   GameCanvas.screenHeight - GameCanvas.unit, Graphics.BOTTOM | Graphics.LEFT);
		    	maskDist += tempMask;
		    }
		    
		    // draw the fastest layer
		    maskDist = -((tick << 4) % GameImages.getInstance().stageOverlay.getWidth());
		    
		    for (int i = 0; i < 6; i++)
		    {
				// anchored at the bottom left
				graphics.drawImage(GameImages.getInstance().stageOverlay, maskDist,
								   GameCanvas.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
		    	maskDist += tempMask;
		    }
	    }
	}

    /**
     * Leaves the press-start screen on any key.
     */
    private void handleAnyKey()
    {
    	int keyState = input.pollKey();
    	
    	// Any nonzero key state leaves the press-start screen for the main menu.
    	if (keyState != 0)
    	{
    		state = GAME_MENU;
    		return;
    	}
    }
    
    /**
     * Draws the logo and the blinking footer text.
     */
    private void drawPressStart()
    {
    	graphics.drawImage(GameImages.getInstance().smallLogoImage, GameCanvas.halfWidth, GameCanvas.screenHeight, Graphics.BOTTOM | Graphics.HCENTER);
    	
    	// check if the blink timer is less or equal to 5
    	if (blinkTimer <= 5)
    	{
			graphics.setColor(0xffffff);
			graphics.setFont(GameCanvas.largeFont);
			graphics.drawString(StringTable.footer, GameCanvas.halfWidth, GameCanvas.screenHeight - (GameCanvas.unit << 2), Graphics.BOTTOM | Graphics.HCENTER);
    	}
    	else
    	{
	    	// make a check to reset the counter
	    	if (blinkTimer == 10)
	    		blinkTimer = 0;
    	}

    	blinkTimer++;
    }
    
    /**
     * Frame loop targeting 70 ms per frame. Any exception ends the loop, and with it the menu
     * thread.
     */
    public final void run()
    {
		try
		{
		    long mSecond;
		    
		    while (running)
		    {
		    	// While the canvas is paused, no update, tick or repaint happens.
		    	if (!input.paused)
		    	{
		    		// Get the system time
		            mSecond = System.currentTimeMillis();
		            
		            updateState();
		            
		        	this.tick++;
	
			        // Rechecked because the update may have stopped the menu. A stopped menu is
			        // not repainted.
			        if (running)
			        {
			        	input.refresh();

			            // Evaluate the time elapsed for this frame
			            // if less than frame threshold, suspend thread
			            mSecond = (System.currentTimeMillis() - mSecond);
			            
			            // With a 20 ms update, the thread waits 50 ms. At 70 ms or more, it only
			            // yields.
			            if (mSecond < 70)
			            {			            	
			                // wait() needs this object's monitor. Without the synchronized block
			                // it throws IllegalMonitorStateException.
			                synchronized (this) 
			                {
			                    wait(70 - mSecond);	
			                }
			            }
			            else
			            {
			            	// Suspend the current thread to allow other processes a time slice
			                Thread.yield();
			            }
			        }
		    	}
		    }
		}
	    catch (Exception ex)
	    {
	        ex.printStackTrace();
	    }
    }
    
    /**
     * Loads the game data on the second frame of the init state.
     */
    private void updateLoading()
    {
    	{
    		// only load on the second frame, after the first has been painted
			if (stateTime == 1)
			{
				// Frame 0 only counts, so the loading screen is painted once before these blocking
				// loads. The loads run exactly once, at stateTime 1.
				GameImages.getInstance().loadTitle();
				// Initialize the recordstore
				GameSaveData.initRecordStore();
				
				// Load the records from the RecordStore
				GameSaveData.loadAll();

				// Load the sound assets
				SoundManager.getInstance().loadSounds();
				
				StringTable.loadStrings();

				// show the press-start screen
				state = -1;
				
				confirmVisible = false;
				
				// Start the game music
				if (GameSaveData.musicOn == true)
					SoundManager.getInstance().play(0);
			}
			
			stateTime++;
    	}
    }

    /**
     * Handles the ship selection before a game starts.
     */
    private void updateShipSelect()
    {
    	// menuIndex still holds the main-menu choice here. It decides where left soft goes back to
    	// and which title drawShipSelect shows.
    	int keyState = input.pollKey();
    	
		// if left soft
		if (((keyState & 0x40) != 0))
		{
		    if (menuIndex == 0)
		    {
		    	// return to the previous index
				state = GAME_MENU;
				    	
				return;
		    }
		    else if (menuIndex == 1)
		    {
		    	// return to the previous index
				state = GAME_STAGESELECT;
		    }
		    else
		    {
				// exit out to the previous state
				return;
		    }
		}
		else
		{
	        // if up or 2
			if (((keyState & 0x2) != 0)
			|| ((keyState & 0x400) != 0))
			{
				if (shipIndex > 0)
				    shipIndex--;
			}
			// if down or 8
			if (((keyState & 0x4) != 0)
			|| ((keyState & 0x10000) != 0))
			{
				// Two ships, so shipIndex stays in 0..1.
				if (shipIndex < 1)
				    shipIndex++;
			}
			
		    // if select
			if (((keyState & 0x20) != 0)
			|| ((keyState & 0x2000) != 0)
			|| ((keyState & 0x80) != 0))
			{
				// start the game with the selected ship and stage
				GalaxyOdyssey.instance.startGame(shipIndex, stageIndex);
			}
			
			// animTime advances only on frames without left soft.
			animTime++;
		}
    }
    
    /**
     * Draws the ship selection screen.
     */
    private void drawShipSelect()
    {
		// Skipped once stop() has cleared running; stop() also releases the menu images.
		if (running)
		{
			drawBackground();
			
			// draw the title
		    graphics.setFont(GameCanvas.smallFont);
		    graphics.setColor(0xffffff);
		    
		    if (menuIndex == 0)
		    {
		    	graphics.drawString(StringTable.menuLabels[0], GameCanvas.halfWidth, 3, Graphics.HCENTER | Graphics.TOP);
		    }
		    else if (menuIndex == 1)
		    {
		    	graphics.drawString(StringTable.menuLabels[1], GameCanvas.halfWidth, 3, Graphics.HCENTER | Graphics.TOP);
		    }

			graphics.setColor(0x000000);
	
		    // fill the background of the selected ship
	    	if (shipIndex == 0)
	    	{
				// The band highlights the row of the selected ship. Ship 0 sits 2 units above the
				// centre, ship 1 sits 2 units below. The band is as tall as redShipImage.
				graphics.fillRect(0, GameCanvas.halfHeight - (GameCanvas.unit << 1) - (GameImages.getInstance().redShipImage.getHeight() >> 1), GameCanvas.screenWidth, GameImages.getInstance().redShipImage.getHeight());

				// draw the background streak
				graphics.setColor(0xffffff);
				
				// draw the moving dots at different speeds
				graphics.drawLine(GameCanvas.baseWidth - (((animTime * 3)) % GameCanvas.baseWidth),
						                  GameCanvas.halfHeight - (GameCanvas.unit << 1) - (GameImages.getInstance().redShipImage.getHeight() >> 1) + 1,
						          GameCanvas.baseWidth - (((animTime * 3)) % GameCanvas.baseWidth),
						          GameCanvas.halfHeight - (GameCanvas.unit << 1) - (GameImages.getInstance().redShipImage.getHeight() >> 1) + 1);
				
				graphics.drawLine(GameCanvas.baseWidth - (((animTime * 2)) % GameCanvas.baseWidth),
						          GameCanvas.halfHeight - (GameCanvas.unit << 1) - (GameImages.getInstance().redShipImage.getHeight() >> 1) + (GameImages.getInstance().redShipImage.getHeight() / 2),
						          GameCanvas.baseWidth - (((animTime * 2)) % GameCanvas.baseWidth),
						          GameCanvas.halfHeight - (GameCanvas.unit << 1) - (GameImages.getInstance().redShipImage.getHeight() >> 1) + (GameImages.getInstance().redShipImage.getHeight() / 2));
				
				graphics.drawLine(GameCanvas.baseWidth - ((animTime) % GameCanvas.baseWidth),
						          GameCanvas.halfHeight - (GameCanvas.unit << 1) - (GameImages.getInstance().redShipImage.getHeight() >> 1) + (GameImages.getInstance().redShipImage.getHeight() / 3),
						          GameCanvas.baseWidth - ((animTime) % GameCanvas.baseWidth),
						          GameCanvas.halfHeight - (GameCanvas.unit << 1) - (GameImages.getInstance().redShipImage.getHeight() >> 1) + (GameImages.getInstance().redShipImage.getHeight() / 3));
				
				graphics.drawLine(GameCanvas.baseWidth - (((animTime * 5)) % GameCanvas.baseWidth),
						          GameCanvas.halfHeight - (GameCanvas.unit << 1) - (GameImages.getInstance().redShipImage.getHeight() >> 1) + (GameImages.getInstance().redShipImage.getHeight() - 3),
						          GameCanvas.baseWidth - (((animTime * 5)) % GameCanvas.baseWidth),
						          GameCanvas.halfHeight - (GameCanvas.unit << 1) - (GameImages.getInstance().redShipImage.getHeight() >> 1) + (GameImages.getInstance().redShipImage.getHeight() - 3));
	    	}
	    	else
	    	{
				graphics.fillRect(0, GameCanvas.halfHeight + (GameCanvas.unit << 1) - (GameImages.getInstance().redShipImage.getHeight() >> 1), GameCanvas.screenWidth, GameImages.getInstance().redShipImage.getHeight());

				// draw the background streak
				graphics.setColor(0xffffff);
				
				// draw the moving dots at different speeds
				graphics.drawLine(GameCanvas.baseWidth - (((animTime * 3)) % GameCanvas.baseWidth),
						                  GameCanvas.halfHeight + (GameCanvas.unit << 1) - (GameImages.getInstance().redShipImage.getHeight() >> 1) + 1,
						          GameCanvas.baseWidth - (((animTime * 3)) % GameCanvas.baseWidth),
						          GameCanvas.halfHeight + (GameCanvas.unit << 1) - (GameImages.getInstance().redShipImage.getHeight() >> 1) + 1);
				
				graphics.drawLine(GameCanvas.baseWidth - (((animTime * 2)) % GameCanvas.baseWidth),
						          GameCanvas.halfHeight + (GameCanvas.unit << 1) - (GameImages.getInstance().redShipImage.getHeight() >> 1) + (GameImages.getInstance().redShipImage.getHeight() / 2),
						          GameCanvas.baseWidth - (((animTime * 2)) % GameCanvas.baseWidth),
						          GameCanvas.halfHeight + (GameCanvas.unit << 1) - (GameImages.getInstance().redShipImage.getHeight() >> 1) + (GameImages.getInstance().redShipImage.getHeight() / 2));
				
				graphics.drawLine(GameCanvas.baseWidth - ((animTime) % GameCanvas.baseWidth),
						          GameCanvas.halfHeight + (GameCanvas.unit << 1) - (GameImages.getInstance().redShipImage.getHeight() >> 1) + (GameImages.getInstance().redShipImage.getHeight() / 3),
						          GameCanvas.baseWidth - ((animTime) % GameCanvas.baseWidth),
						          GameCanvas.halfHeight + (GameCanvas.unit << 1) - (GameImages.getInstance().redShipImage.getHeight() >> 1) + (GameImages.getInstance().redShipImage.getHeight() / 3));
				
				graphics.drawLine(GameCanvas.baseWidth - (((animTime * 5)) % GameCanvas.baseWidth),
						          GameCanvas.halfHeight + (GameCanvas.unit << 1) - (GameImages.getInstance().redShipImage.getHeight() >> 1) + (GameImages.getInstance().redShipImage.getHeight() - 3),
						          GameCanvas.baseWidth - (((animTime * 5)) % GameCanvas.baseWidth),
						          GameCanvas.halfHeight + (GameCanvas.unit << 1) - (GameImages.getInstance().redShipImage.getHeight() >> 1) + (GameImages.getInstance().redShipImage.getHeight() - 3));
	    	}
			
			// begin drawing the animated ships
			if (((animTime % 2 == 0) 
			&& (shipIndex == 0)))
			{
				// divide it up by one fifth
				GameCanvas.drawClipped(graphics, GameImages.getInstance().redShipImage, 0, 0, 
										GameImages.getInstance().redShipImage.getWidth() / 5, 
										GameImages.getInstance().redShipImage.getHeight(), 
										GameCanvas.halfWidth - (GameImages.getInstance().redShipImage.getWidth() >> 3), 
										GameCanvas.halfHeight - (GameCanvas.unit << 1) - (GameImages.getInstance().redShipImage.getHeight() >> 1));
			}
			else
			{
				// divide it up by one fifth
				GameCanvas.drawClipped(graphics, GameImages.getInstance().redShipImage, 
								GameImages.getInstance().redShipImage.getWidth() / 5, 0, 
								GameImages.getInstance().redShipImage.getWidth() / 5, 
								GameImages.getInstance().redShipImage.getHeight(), 
								GameCanvas.halfWidth - (GameImages.getInstance().redShipImage.getWidth() >> 3), 
								GameCanvas.halfHeight - (GameCanvas.unit << 1) - (GameImages.getInstance().redShipImage.getHeight() >> 1));
			}

    		if (((animTime % 2 == 0) 
    		&& (shipIndex == 1)))
			{
				// divide it up by one fifth
				GameCanvas.drawClipped(graphics, GameImages.getInstance().blueShipImage, 0, 0, 
										GameImages.getInstance().blueShipImage.getWidth() / 5, 
										GameImages.getInstance().blueShipImage.getHeight(), 
										GameCanvas.halfWidth - (GameImages.getInstance().blueShipImage.getWidth() >> 3), 
										GameCanvas.halfHeight + (GameCanvas.unit << 1) - (GameImages.getInstance().blueShipImage.getHeight() >> 1));
			}
			else
			{
				// divide it up by one fifth
				GameCanvas.drawClipped(graphics, GameImages.getInstance().blueShipImage, 
								GameImages.getInstance().blueShipImage.getWidth() / 5, 0, 
								GameImages.getInstance().blueShipImage.getWidth() / 5, 
								GameImages.getInstance().blueShipImage.getHeight(), 
								GameCanvas.halfWidth - (GameImages.getInstance().blueShipImage.getWidth() >> 3), 
								GameCanvas.halfHeight + (GameCanvas.unit << 1) - (GameImages.getInstance().blueShipImage.getHeight() >> 1));
			}

			drawSoftKeys(0, 0x3);
		}
    }

    /**
     * Handles the stage selection.
     */
    private void updateStageSelect()
    {
    	int keyState = input.pollKey();
    	
		// if left soft
		if (((keyState & 0x40) != 0))
		{
			// return to the previous index
			state = GAME_MENU;
				    	
			return;
		}
		else
		{
	        // if up or 2
			if (((keyState & 0x2) != 0)
			|| ((keyState & 0x400) != 0))
			{
				// stageIndex wraps within 0..GameSaveData.furthestStage inclusive, matching the rows
				// drawStageSelect lists.
				stageIndex--;
				
				if (stageIndex < 0)
				    stageIndex = GameSaveData.furthestStage;
			}
			// if down or 8
			if (((keyState & 0x4) != 0)
			|| ((keyState & 0x10000) != 0))
			{
				stageIndex++;
				
				if (stageIndex > GameSaveData.furthestStage)
				    stageIndex = 0;
			}
			
		    // if select
			if (((keyState & 0x20) != 0)
			|| ((keyState & 0x2000) != 0) 
			|| ((keyState & 0x80) != 0))
			{
				// go on to the ship selection
				shipIndex = 0;
				
				// Same setup as main-menu item 0, except stageIndex keeps the chosen stage.
				animTime = 50;
				
				state = GAME_START;
			}
		}
    }
    
    /**
     * Draws the stage selection screen.
     */
    private void drawStageSelect()
    {
		if (running)
		{    	
			drawBackground();
			
			graphics.setFont(GameCanvas.smallFont);
		    graphics.setColor(0xffffff);
		    graphics.drawString(StringTable.menuLabels[1], GameCanvas.halfWidth, 3, Graphics.HCENTER | Graphics.TOP);
			
			graphics.setFont(GameCanvas.largeFont);
			int nextIndex = 56;
			
			// loop through the unlocked stages for output
			for (int i = 0; i <= GameSaveData.furthestStage; i++)
			{
		        // highlight the current row
				if (i == stageIndex)
					graphics.setColor(0xff0000);
				else
					graphics.setColor(textColor);
				    
				graphics.drawString("STAGE "
								  + (i + 1), GameCanvas.halfWidth, nextIndex, Graphics.TOP | Graphics.HCENTER);

				// increment the needed positions
				nextIndex += 17;
			}

			drawSoftKeys(0x0, 0x3);
		}
    }
    
    /**
     * Handles the main menu and the exit confirmation.
     */
    private void updateMainMenu()
    {
		GameImages.getInstance().clearLogo();
    	
    	if (confirmVisible)
    	{
        	int keyState = input.pollKey();

            // if left soft
    		if (((keyState & 0x40) != 0))
    		{
    			GalaxyOdyssey.instance.destroyApp(true);
    		}
            // if right soft
    		if (((keyState & 0x80) != 0))
    		{
    			confirmVisible = false;
    			
        		return;
    		}    		
    	}
    	else
    	{    	
        	int keyState = input.pollKey();
			
			// if up or 2
			if (((keyState & 0x2) != 0)
			|| ((keyState & 0x400) != 0))
			{
				menuIndex--;
				
				// menuIndex wraps over StringTable.menuLabels. The switch below expects items 0..6
				// in that order.
				if (menuIndex < 0)
				    menuIndex = StringTable.menuLabels.length - 1;
			}
			// if down or 8
			if (((keyState & 0x4) != 0)
			|| ((keyState & 0x10000) != 0))
			{
				menuIndex++;
				
				if (menuIndex > (StringTable.menuLabels.length - 1))
				    menuIndex = 0;
			}
		    // if select
			if (((keyState & 0x20) != 0)
			|| ((keyState & 0x2000) != 0) 
			|| ((keyState & 0x80) != 0))
			{
			    // the next state depends on the highlighted menu item
			    switch (menuIndex)
			    {
					case 0:
						// initialize the variables needed for the 
						// start menu
						shipIndex = 0;
						
						animTime = 50;

						// Starting from item 0 always plays stage 0. menuIndex 0 makes left soft
						// on ship select return to this menu.
						stageIndex = 0;
						
						state = GAME_START;
						break;
						
					case 1:
						// menuIndex stays 1, so left soft on ship select returns to stage select.
						stageIndex = 0;
						
						state = GAME_STAGESELECT;
						break;
						
					case 2:
						// Set to the first page
						helpIndex = 0;
						
						state = GAME_HELP;
						break;
			     	
					case 3:
						state = GAME_HIGHSCORES;
						break;
						
					case 4:
						// initialize the variables needed for the 
						// options menu
						optionIndex = 0;
						
						state = GAME_OPTIONS;
						break;
						
					case 5:
						state = GAME_CREDITS;
						break;
						
					case 6:
						// ask for confirmation before exiting
						confirmVisible = true;
						
						break;
			    }
			}
    	}
    }

    /**
     * Draws the main menu and the exit confirmation dialog.
     */
    private void drawMainMenu()
    {
		drawBackground();
		
		graphics.setFont(GameCanvas.smallFont);
	    graphics.setColor(0xffffff);
	    graphics.drawString(StringTable.header, GameCanvas.halfWidth, 3, Graphics.TOP | Graphics.HCENTER);
		
		graphics.setFont(GameCanvas.largeFont);
		// Rows 18 px apart, starting at y = 59.
		int nextIndex = 59;
		
		// loop through the menu strings for output
		for (int i = 0; i < StringTable.menuLabels.length; i++)
		{
		    // highlight the current row
			if (i == menuIndex)
				graphics.setColor(0xff0000);
			else
				graphics.setColor(textColor);
			
			graphics.drawString(StringTable.menuLabels[i], GameCanvas.halfWidth, nextIndex, Graphics.TOP | Graphics.HCENTER);

			// increment the needed positions
			nextIndex += 18;
		}
 
		// Draw out confirmation Dialog if visible
		if (confirmVisible)
		{
			// Box four large-font lines tall, centred on halfHeight. Each fill is inset one more
			// pixel on every side, giving a black edge, then a white edge, then the body.
			int boxHeight = (GameCanvas.largeFont.getHeight() << 2);
		
			// draw the dialog border
			graphics.setColor(0x000000);
			graphics.fillRect(4, GameCanvas.halfHeight - (boxHeight >> 1), GameCanvas.screenWidth - 8, boxHeight);
			
			graphics.setColor(0xffffff);
			graphics.fillRect(5, GameCanvas.halfHeight - (boxHeight >> 1) + 1, GameCanvas.screenWidth - 10, boxHeight - 2);

			graphics.setColor(0x655e77);
			graphics.fillRect(6, GameCanvas.halfHeight - (boxHeight >> 1) + 2, GameCanvas.screenWidth - 12, boxHeight - 4);
			
			// draw text
			graphics.setColor(0xffffff);
			graphics.drawString(StringTable.message, GameCanvas.centerX, GameCanvas.halfHeight - 5, Graphics.BOTTOM | Graphics.HCENTER);
			graphics.drawString(StringTable.notice, GameCanvas.centerX, GameCanvas.halfHeight + 5, Graphics.TOP | Graphics.HCENTER);
			
			drawSoftKeys(0x8, 0x2);
		}
		else
			drawSoftKeys(-0x1, 0x3);
	}

    /**
     * Handles the options menu.
     */
    private void updateOptions()
    {
    	int keyState = input.pollKey();
		
		// if up or 2
		if (((keyState & 0x2) != 0)
		|| ((keyState & 0x400) != 0))
		{
			optionIndex--;
			
			if (optionIndex < 0)
			    optionIndex = optionCount - 1;
		}
		// if down or 8
		if (((keyState & 0x4) != 0)
		|| ((keyState & 0x10000) != 0))
		{
			optionIndex++;
			
			if (optionIndex > (optionCount - 1))
			    optionIndex = 0;
		}
	    // if select
		if (((keyState & 0x20) != 0)
		|| ((keyState & 0x2000) != 0) 
		|| ((keyState & 0x80) != 0))
		{
		    // toggle the target variable
		    switch (optionIndex)
		    {
				case 0:
					// Toggle the current music setting
					GameSaveData.fullscreen = false;
					GameSaveData.musicOn = !GameSaveData.musicOn;

					break;
					
				case 1:
					// Toggle the current sound setting
					GameSaveData.soundOn = !GameSaveData.soundOn;

					break;
		    }
		    
			// save the toggles
			GameSaveData.saveToggles();
		}

		// if left soft
		if (((keyState & 0x40) != 0))
		{
			// return to the previous index
			state = GAME_MENU;
			
			return;
		}
    }
    
    /**
     * A negative index skips that icon. The left icon is anchored BOTTOM | LEFT at the
     * bottom-left corner, the right one BOTTOM | RIGHT at the bottom-right.
     */
    private void drawSoftKeys(int leftIcon, int rightIcon)
    {
		graphics.setColor(0x000000);
		graphics.setFont(GameCanvas.largeFont);
		
		if (leftIcon >= 0)
		{
			graphics.drawImage(GameImages.getInstance().subMenuIcons[leftIcon], 0, GameCanvas.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
		}

		if (rightIcon >= 0)
		{
			graphics.drawImage(GameImages.getInstance().subMenuIcons[rightIcon], GameCanvas.screenWidth, GameCanvas.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
		}
    }
    
    /**
     * Draws the options menu.
     */
    private void drawOptions()
    {
    	drawBackground();
    	
    	graphics.setFont(GameCanvas.smallFont);
        graphics.setColor(0xffffff);
		graphics.drawString(StringTable.menuLabels[4], GameCanvas.halfWidth, 3, Graphics.TOP | Graphics.HCENTER);
		
        graphics.setFont(GameCanvas.largeFont);
		int nextIndex = 70;
		
		// loop through the options for output
		for (int i = 0; i < optionCount; i++)
		{
		    // highlight the current row
			if (i == optionIndex)
				graphics.setColor(0xff0000);
			else
				graphics.setColor(textColor);
			    
			// draw the first option
			if (i == 0)
			{
				// Music uses optionLabels 0 and 1, sound uses 4 and 5.
				if (GameSaveData.musicOn != false)
					graphics.drawString(StringTable.optionLabels[0], GameCanvas.halfWidth, nextIndex, Graphics.TOP | Graphics.HCENTER);
				else
					graphics.drawString(StringTable.optionLabels[1], GameCanvas.halfWidth, nextIndex, Graphics.TOP | Graphics.HCENTER);
			}
			else if (i == 1)
			{
				if (GameSaveData.soundOn != false)
					graphics.drawString(StringTable.optionLabels[4], GameCanvas.halfWidth, nextIndex, Graphics.TOP | Graphics.HCENTER);
				else
					graphics.drawString(StringTable.optionLabels[5], GameCanvas.halfWidth, nextIndex, Graphics.TOP | Graphics.HCENTER);
			}

			// Option rows are 30 px apart, starting at y = 70.
			nextIndex += 30;
		}

		drawSoftKeys(0x0, 0x3);
    }
    
    /**
     * Handles the high score screen.
     */
    private void updateHighScores()
    {
    	int keyState = input.pollKey();
    	
		// if left soft
		if (((keyState & 0x40) != 0))
		{
			// return to the previous index
			state = GAME_MENU;
					
			return;
		}
    }

    /**
     * Draws the high score list.
     */
    private void drawHighScores()
    {
		drawBackground();
		
		graphics.setFont(GameCanvas.smallFont);
	    graphics.setColor(0xffffff);
	    graphics.drawString(StringTable.menuLabels[3], GameCanvas.halfWidth, 3, Graphics.TOP | Graphics.HCENTER);
		
	    // reset to the larger font
		graphics.setFont(GameCanvas.largeFont);
		graphics.setColor(textColor);

		int nextIndex = 54;
		
		// The row count comes from highScoreScores. highScoreNames must be at least as long. Ranks
		// shown start at 1.
		for (int i = 0; i < GameSaveData.highScoreScores.length; i++)
		{
			graphics.drawString((i + 1) + ". " + GameSaveData.highScoreNames[i] + " - " + GameSaveData.highScoreScores[i], GameCanvas.halfWidth, nextIndex, Graphics.TOP | Graphics.HCENTER);
		
			nextIndex += 19;
		}
		
		drawSoftKeys(0x0, -1);
	}
    
    /**
     * Handles the credits screen.
     */
    private void updateCredits()
    {
    	int keyState = input.pollKey();
    	
		// if left soft
		if (((keyState & 0x40) != 0))
		{
			// return to the previous index
			state = GAME_MENU;
					
			return;
		}
    }
    
    /**
     * Draws the credits.
     */
    private void drawCredits()
    {
		drawBackground();
		
		graphics.setFont(GameCanvas.smallFont);
	    graphics.setColor(0xffffff);
	    
	    graphics.drawString(StringTable.menuLabels[5], GameCanvas.halfWidth, 5, Graphics.HCENTER | Graphics.TOP);
		
	    // reset to the larger font
		graphics.setFont(GameCanvas.largeFont);
		graphics.setColor(textColor);

		int nextIndex = 48;
		
		for (int i = 0; i < StringTable.creditLines.length; i++)
		{
			graphics.drawString(StringTable.creditLines[i], GameCanvas.halfWidth, nextIndex, Graphics.HCENTER | Graphics.TOP);
		
			// Credit lines are 13 px apart, starting at y = 48.
			nextIndex += 13;
		}
		
		drawSoftKeys(0x0, -1);
	}

    /**
     * Draws the loading screen.
     */
    private void drawLoading()
    {
    	// draw the loading screen
	 	graphics.setColor(0xffffff);
	    // White fill with the logo just above centre and the wait image just below it.
	    graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    	
	    // Draw the icons and messages
    	graphics.drawImage(GameImages.getInstance().logoImage, GameCanvas.halfWidth, GameCanvas.halfHeight - GameCanvas.unit,
						   Graphics.BOTTOM | Graphics.HCENTER);
    	
    	// print waiting message
		graphics.drawImage(GameImages.getInstance().waitImage, GameCanvas.halfWidth, GameCanvas.halfHeight + GameCanvas.unit,
						   Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Runs the update of the current state.
     */
    private void updateState()
    {
		// handle update actions
		switch (this.state)
		{
			// main menu state
			case GAME_MENU:
				updateMainMenu();
				break;
				
			case GAME_START:
				updateShipSelect();
				break;
				
			case GAME_STAGESELECT:
				updateStageSelect();
				break;
				
			case GAME_HELP:
				updateHelp();
				break;
				
			// highscore state
			case GAME_HIGHSCORES:
				updateHighScores();
				break;
				
			// customize options state
			case GAME_OPTIONS:
				updateOptions();
				break;
							
			case GAME_CREDITS:
				updateCredits();
				break;
				
			// return to the menu
			case 7:
				// Reloads the menu images and then shows the main menu. While in this state,
				// paint() shows drawMessage.
				resetToTitle();
				break;
							
			case 8:
				// check if the state timer is one to init the game data
				updateLoading();
				break;
				
			// anykey menu state
			default:
				handleAnyKey();
				break;
		}
    }
    
    /**
     * Loads the menu images and returns to the main menu.
     */
    private void resetToTitle()
    {
		GameImages.getInstance().loadMenuImages();
		
		// set the next state to be the main menu
		state = GAME_MENU;

		// Cleared so an exit dialog left open earlier does not come back.
		confirmVisible = false;
    }

    /**
     * Draws the message screen.
     */
    private void drawMessage()
    {
	 	graphics.setColor(0x000000);
	 	graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		
		graphics.setFont(GameCanvas.largeFont);

		graphics.drawString(GameText.readyText, GameCanvas.halfWidth, GameCanvas.halfHeight - (GameCanvas.largeFont.getHeight() >> 1), Graphics.BOTTOM | Graphics.HCENTER);
    }

    /**
     * Renders the current state.
     * 
     * @param g graphics to draw to
     */
    public final void paint(Graphics g)
    {
		// supply the graphics instance to the class
		this.graphics = g;
		// Resets any clip left by earlier drawing, so every screen can paint the whole display.
		this.graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		
		// call the current rendering state
		switch (state)
		{
			case GAME_MENU:
				drawMainMenu();
				break;
				
			case GAME_START:
				drawShipSelect();
				break;
				
			case GAME_STAGESELECT:
				drawStageSelect();
				break;
							
			case GAME_HIGHSCORES:
				drawHighScores();
				break;
				
			case GAME_OPTIONS:
				drawOptions();
				break;
							
			case GAME_CREDITS:
				drawCredits();
				break;
				
			case GAME_HELP:
				drawHelp();
				break;
				
			case 7:
				drawMessage();
				break;
								
			case 8:
				drawLoading();
				break;
				
			// press-start screen
			default:
				drawPressStart();
		}
    }

    /**
     * Handles paging through the help pages.
     */
    private void updateHelp()
    {
        // handle input and drop to appropriate state
    	int keyState = input.pollKey();

		// if left soft
		if (((keyState & 0x40) != 0))
		{
			// return to the previous index
			state = GAME_MENU;
		}

		// if left or 4
		if (((keyState & 0x8) != 0)
		|| ((keyState & 0x1000) != 0))
		{
			helpIndex--;
			
			// helpIndex wraps over StringTable.hintLabels.
			if (helpIndex < 0)
			    helpIndex = StringTable.hintLabels.length - 1;
		}
		// if right or 6
		if (((keyState & 0x10) != 0)
		|| ((keyState & 0x4000) != 0))
		{
			helpIndex++;
			
			if (helpIndex > (StringTable.hintLabels.length - 1))
			    helpIndex = 0;
		}	
		
		animTime++;
		
		// Together with the increment in drawArrowLabel, arrowPhase can advance twice per frame.
		if (arrowPhase < 10)
			arrowPhase++;
		else
			arrowPhase = 0;
    }
    
    /**
     * Draws the current help page.
     */
    private void drawHelp()
    {
		drawBackground();
		
		// Draw the help title
		graphics.setFont(GameCanvas.smallFont);
	    graphics.setColor(0xffffff);
	    graphics.drawString(StringTable.menuLabels[2], GameCanvas.halfWidth, 5, Graphics.HCENTER | Graphics.TOP);
		
		// set the vertical position
		int tempY = 40;
	
		// draw the page header
		graphics.setFont(GameCanvas.largeFont);
		graphics.setColor(textColor);
		
		// The header shows the page as, for example, "(1/3)" for index 0 of 3 pages. It sits at y
		// = 40, and the body lines start at y = 60, 15 px apart.
		drawArrowLabel(graphics, StringTable.hintLabels[helpIndex] 
		 			   			 + "(" + (helpIndex + 1) + "/" + StringTable.hintLabels.length + ")", tempY);
	
		// the body starts below the header
		tempY += 20;
		
		for (int i = 0; i < StringTable.pageLabels[helpIndex].length; i++)
		{
			graphics.drawString(StringTable.pageLabels[helpIndex][i], GameCanvas.halfWidth, tempY, Graphics.HCENTER | Graphics.TOP);
		
			tempY += 15; 
		}
		
		drawSoftKeys(0x0, 0x3);
	}

    /**
     * Stops the menu thread and releases the menu images.
     */
    public final void stop()
    {
        // Cleared before the images are released, so the loop and the running-guarded draws stop
        // first.
        running = false;
        
        GameImages.getInstance().releaseMenuImages();
    }

    private void drawArrowLabel(Graphics graphics, String label, int y)
    {
    	// Phases 0..4 draw wide arrows and later phases narrow ones, which makes the arrows pulse.
    	if (arrowPhase < 5)
    	{
			graphics.drawString("<  " + label + "  >", GameCanvas.halfWidth, y, Graphics.TOP | Graphics.HCENTER);
    	}
    	else
    	{
    		graphics.drawString("< " + label + " >", GameCanvas.halfWidth, y, Graphics.TOP | Graphics.HCENTER);
    	}
    	
		arrowPhase++;
    }
}
