import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class cGame extends Canvas implements Runnable, DISPLAY
{

	// Main state
	static int s_gameState;
	static int s_gameSubState;

	/** Resources destinated to be painted in screen backbuffer */
	static Graphics s_g;

	static ASprite s_menuSplashSelection;
	static ASprite s_tuning_kits;
	static ASprite s_menuHandSprite;
	static ASprite menuArrows;
	static ASprite font_normal;
	static ASprite font_small;
	static ASprite s_hudInterface;

	// Keep track of the current frame for aSprite painting
	static int s_game_currentFrameNB;
	static boolean s_game_refreshAll;

	static int s_screenWidth;
	static int s_screenHeight;

	static int s_singleRaceState;

	/**
	 *  Keys pressed since the last update
	 */
	static int _keysPressed;

	/**
	 *  Keys currently held down
	 */
	static int _keysCurrent;

	/** Selectable body colours for each car */
	static final int[][] k_car_color;

	static int[][] car_garage;

	static int s_buyCost;

	/** Highest cash amount reached, used to unlock kits */
	static int s_maxTotalCash;

	/** Currently selected car on garage */
	static int _car_current;

	static int _car_palette;

	/** Kit pack being selected at garage */
	static int _current_kit_pack;

	/** Kit currently selected at the garage */
	static int _current_kit;

	/** Engine kit fitted before entering the kit selection */
	static int _previous_kit_engine;

	/** Suspension kit fitted before entering the kit selection */
	static int _previous_kit_suspension;

	/** Engine kit fitted on each car */
	static byte[] _tuningKitEngine;
	static byte[] _tuningKitEngineStatus;

	/** Suspension kit fitted on each car */
	static byte[] _tuningKitSuspension;
	static byte[] _tuningKitSuspensionStatus;

	/**
	 * String ids of the tuning categories
	 */
	static final int[] k_tuning_kit_packs_names;

	/** Number of kits available in the current category */
	static short s_tuningKitCount;

	/** Total amount of engine kits */
	static short s_tuningKitEngineCount;
	/** Engine kits */
	static short[][] s_tuningKitEngine;

	/** Total amount of suspension kits */
	static short s_tuningKitSuspensionCount;
	/** Suspension kits */
	static short[][] s_tuningKitSuspension;

	/** Neon color selected. RGB values */
	static short[] s_neonColor;

	/** Current neon color used for kit selection (index of 's_neonColor') */
	static byte s_currentNeonSelection;

	/** Neon color before entering the neon selection. RGB values */
	static short[] s_prevNeonColor;

	/** Colour palette of the car before entering the colour selection */
	static int s_prevPalette;

	static byte[] s_lastPlayerPalette;


	private static void paintTuning_SelectKit()
	{
		// Both animations must have at least one frame, because the frame counter is taken modulo
		// these counts.
		int nFrames = s_menuHandSprite.GetAFrames(2);
		int nFrames_new = menuArrows.GetAFrames(0);

		short[][] tuningKit = null;
		byte[] carsTuningKit = null;
		byte[] carsTuningKitStatus = null;

		// Select the kit buffer for this category
		switch (k_tuning_kit_packs_names[_current_kit_pack])
		{
			case 216: // engine
				tuningKit = s_tuningKitEngine;
				carsTuningKit = _tuningKitEngine;
				carsTuningKitStatus = _tuningKitEngineStatus;
				break;

			case 217: // suspension
				tuningKit = s_tuningKitSuspension;
				carsTuningKit = _tuningKitSuspension;
				carsTuningKitStatus = _tuningKitSuspensionStatus;
				break;
			
			default:
				break;
		}

		// Draw common Garage section
		paintGarage_Common(207);

		int posY = 0;
		s_menuSplashSelection.PaintFrame(s_g, 0, (s_screenWidth) , 144, 1);

		font_normal.SetCurrentPalette(1);
		font_normal.DrawString(s_g, k_tuning_kit_packs_names[_current_kit_pack], Garage.k_category_kit_x , 144, Graphics.HCENTER | Graphics.VCENTER );

		int i, posX = 0;


		// tuningKit is set only for 216 and 217 by the switch above, and this block dereferences
		// it.
		if(k_tuning_kit_packs_names[_current_kit_pack] != 218 &&
		   k_tuning_kit_packs_names[_current_kit_pack] != 209 )
		{

			// Draw the currently being tuned Kit
			font_small.DrawString(s_g, tuningKit[_current_kit][0], (s_screenWidth >> 1), 174, Graphics.HCENTER | Graphics.VCENTER );
			
			// Compute text length && paint arrows
			posX = ASprite._text_w;
			// i is the left edge of the centred name; the two hands sit 17 px outside each end.
			i = (Garage.k_category_kit_x) - posX / 2;
			
			s_menuHandSprite.PaintAFrame(s_g, 2,
					(int)(s_game_currentFrameNB % nFrames),
					i + 17 + posX,
					174, 0);
			
			s_menuHandSprite.PaintAFrame(s_g, 2,
					(int)(s_game_currentFrameNB % nFrames),
					i - 17,
					174, 1);
			
			// When no kit name line is drawn, the area below starts lower (189).
			posY = 182;
		} else {
			posY = 189;
		}
		
		// The center Kit
		// and draw a selection box around selected item
		int startX = 0;
		int sX = 0;
		int kitOffsX = 0;
		int kitOffsY = 0;

		// Offset for making kit icon image starting at 0
		int kitIconOffs = (k_tuning_kit_packs_names[_current_kit_pack] == 216) ? 0 : 10;


		s_tuning_kits.SetCurrentPalette(0);

		switch(k_tuning_kit_packs_names[_current_kit_pack]){
			case 217:
			case 216:
				sX = startX = s_screenWidth >> 1;
				
				// First print the Kits icons
				for(i = 0; i < 10; i ++)
				{
					kitOffsY = posY + 16;
					kitOffsX = sX - _current_kit * 32;
					
					// Wrap icons that fall off the screen
					if(kitOffsX >= s_screenWidth)
						kitOffsX = startX - _current_kit * 32 - (10 - i) * 32;
					else
						if(kitOffsX < 0)
							kitOffsX = startX + (10 - _current_kit) * 32 + i * 32;

					// Kits not available
					if(i >= s_tuningKitCount)
					{
						// Palette 1 is switched on once, at the first index past the count, and
						// stays on for the rest of the loop. Line 187 sets palette 0 again on each
						// paint.
						if(i == s_tuningKitCount)
							s_tuning_kits.SetCurrentPalette(1);

						s_tuning_kits.PaintFrame(s_g, i + kitIconOffs, kitOffsX, kitOffsY, 0);
					}
					else
					{
						// Print normal kit
						s_tuning_kits.PaintFrame(s_g, i + kitIconOffs, kitOffsX, kitOffsY, 0);
						
						// Kit actually not bought
						if(carsTuningKitStatus[i] == 1)
						{
							menuArrows.PaintAFrame(s_g, 0, (int)(s_game_currentFrameNB % nFrames_new), kitOffsX, kitOffsY + 7, 0);
							// Draw kit cost
							font_normal.SetCurrentPalette(1);
							// The cost of the current kit is column 2 times 100; for example, 25
							// shows "2500$".
							font_normal.DrawString(s_g, (tuningKit[_current_kit][2] * 100) + "$", s_screenWidth, 34, Graphics.TOP | Graphics.RIGHT );
						}

						// Mark the kit fitted on the car
						if(carsTuningKit[_car_current] == i)
						{
							// The bottom of the marker lines up with the bottom of the 32 px box
							// that starts at posY.
							s_hudInterface.PaintFrame(s_g, 50, kitOffsX, posY + 32 - s_hudInterface.GetFrameHeight(50), 0);
						}
					}

					// To the next column!!
					sX += 32;
				}

				s_g.setColor(0x55FF00);
				// The box is centred on startX, where the current kit is always drawn.
				s_g.drawRect(startX - 16, posY, 32, 32);

				// Draw kit effect
				Tuning_drawEngineAndSuspension$34a261c(true, tuningKit, 0);

				// Do not update text after action has been chosen
	           	if(s_gameSubState == 13){
	           		return;
	           	}

				font_small.SetCurrentPalette(0);
				// Soft key text depends on whether the kit still has to be bought
				font_small.DrawString(s_g,
						 (carsTuningKitStatus[_current_kit] == 1) ? 268 : 270,
						 4, s_screenHeight - 4, Graphics.BOTTOM | Graphics.LEFT);

			break;
			
			// Color pallettes
			case 218:
				
				// Draw arrows
				i = (k_car_color[_car_current].length * 32 + 32) >> 1;
				
				s_menuHandSprite.PaintAFrame(s_g, 0,
						(int)(s_game_currentFrameNB % nFrames),
						(s_screenWidth >> 1) + i,
						posY, 0);
				
				s_menuHandSprite.PaintAFrame(s_g, 0,
						(int)(s_game_currentFrameNB % nFrames),
						(s_screenWidth >> 1) - i,
						posY, 1);

				// Draw colour pallette
				sX = (s_screenWidth - k_car_color[_car_current].length * 32) >> 1; // starting X

				for(i = 0; i < k_car_color[_car_current].length; i ++)
				{
					s_g.setColor(k_car_color[_car_current][i]);
					s_g.fillRect(sX + i * 32, posY - 16, 32, 32);
				}
				
				s_g.setColor(0x55FF00);
				s_g.drawRect(sX + _car_palette * 32 , posY - 16 , 32, 32);

				// On the colour screen the kit effect and soft keys are drawn only on frames where
				// s_game_refreshAll is set, and the flag is cleared here. The other categories
				// draw them every frame.
				if(s_game_refreshAll == false)
					return;
				
				s_game_refreshAll = false;
				
				// Draw kit effect
				Tuning_drawEngineAndSuspension$34a261c(false, tuningKit, 0);
				
				// Do not update text after action has been chosen
	           	if(s_gameSubState == 13)
	           		return;

	           	font_small.SetCurrentPalette(0);
				font_small.DrawString(s_g, 270, 4, s_screenHeight - 4, Graphics.BOTTOM | Graphics.LEFT);

				break;
				
			// Neon
			case 209:
				
				int x, y;
				
				byte totalNeonColorOptions = 3;
				
				s_g.setClip(0, 0, s_screenWidth, s_screenHeight);
				
				// Draw rectangle frame
				s_g.setColor(0x00ff00);
				// The frame follows the selected channel row; rows are 26 px apart, starting at
				// posY.
				y = posY + s_currentNeonSelection * 26 - 4 - 4;
				s_g.drawRect(((s_screenWidth - (s_screenWidth >> 1)) >> 1) - 4,
							 y,
							 (s_screenWidth >> 1) + 8,
							 22);
				
				// Ypos for arrows
				y = posY - 26;

				// Top arrows
				s_menuHandSprite.PaintAFrame(s_g, 1,
						(int)(s_game_currentFrameNB % nFrames),
						(s_screenWidth >> 1),
						y, 0);
				// Bottom arrows
				y = posY + 26 * totalNeonColorOptions + 6;
				
				s_menuHandSprite.PaintAFrame(s_g, 1,
						(int)(s_game_currentFrameNB % nFrames),
						(s_screenWidth >> 1),
						y, 2);
				
				// Draw pick left/right arrows
				y = posY + s_currentNeonSelection * 26 + 2 + 1;
				s_hudInterface.PaintAFrame(s_g, 0,
										   (int)(s_game_currentFrameNB % s_hudInterface.GetAFrames(0)),
										   ((s_screenWidth - (s_screenWidth >> 1)) >> 1) - 8 - s_hudInterface.GetFrameWidth(38),
										   y, 1);
				
				s_hudInterface.PaintAFrame(s_g, 0,
										   (int)(s_game_currentFrameNB % s_hudInterface.GetAFrames(0)),
										   ((s_screenWidth - (s_screenWidth >> 1)) >> 1) + (s_screenWidth >> 1) + 8 + s_hudInterface.GetFrameWidth(38),
										   y, 0);
				
				// Red bar
				drawGradientLine(s_g, ((s_screenWidth - (s_screenWidth >> 1)) >> 1),
						             ((s_screenWidth - (s_screenWidth >> 1)) >> 1) + (s_screenWidth >> 1),
						             posY, 6, 0xFF0000, 0x400000);
				
				s_g.setColor(0xFFFFFF);
				// Channels run 128..255 and map onto the half-width bar. Example: width 176 gives
				// a bar from 44 to 132; 128 gives x 44 and 255 gives 44 + 127 * 88 / 128 = 131.
				x = ((s_screenWidth - (s_screenWidth >> 1)) >> 1) + ((s_neonColor[0] - 128) * (s_screenWidth >> 1) / 128);
				s_g.fillRect(x, posY - 4, 3, 14);
				
				posY += 26;
				// Green bar
				drawGradientLine(s_g, ((s_screenWidth - (s_screenWidth >> 1)) >> 1),
						             ((s_screenWidth - (s_screenWidth >> 1)) >> 1) + (s_screenWidth >> 1),
						             posY, 6, 0x00ff00, 0x004000);
				
				s_g.setColor(0xFFFFFF);
				x = ((s_screenWidth - (s_screenWidth >> 1)) >> 1) + ((s_neonColor[1] - 128) * (s_screenWidth >> 1) / 128);
				s_g.fillRect(x, posY - 4, 3, 14);

				posY += 26;
				// Blue bar
				drawGradientLine(s_g, ((s_screenWidth - (s_screenWidth >> 1)) >> 1),
						             ((s_screenWidth - (s_screenWidth >> 1)) >> 1) + (s_screenWidth >> 1),
				                     posY, 6, 0x0000ff, 0x000040);
				
				s_g.setColor(0xFFFFFF);
				x = ((s_screenWidth - (s_screenWidth >> 1)) >> 1) + ((s_neonColor[2] - 128) * (s_screenWidth >> 1) / 128);
				s_g.fillRect(x, posY - 4, 3, 14);
				
				font_small.DrawString(s_g, 270, 4, (s_screenHeight) - 4, Graphics.BOTTOM | Graphics.LEFT );
				break;
				
			default:
				return;
		}
		
		// Reached only when a case breaks. The default case and the early returns skip this soft
		// key.
		font_small.DrawString(s_g, 265, s_screenWidth - 4, (s_screenHeight) - 4, Graphics.BOTTOM | Graphics.RIGHT );

	}
	
	/**
	 * Prepares the engine kit list for the current car
	 */
	private static void setKitPackEngine(){
		
		s_tuningKitCount = 0;
		for(int i = 0; i < s_tuningKitEngineCount; i ++){
			// Kit must be affordable
			if(s_tuningKitEngine[i][1] * 1000 <= s_maxTotalCash){
				// The count is used as a prefix. Indices below it are treated as available and the
				// rest are drawn with palette 1, so it only matches the affordable kits when
				// entries are ordered by column 1. Example: a column 1 value of 5 needs
				// s_maxTotalCash of at least 5000.
				s_tuningKitCount ++;
			}
		}
		
		// No engine available
		if(s_tuningKitCount == 0){
			// With no affordable kit, the car and _current_kit are left untouched and the category
			// screen does not open the kit list.
			return;
		}
		
		// Reset current car status !
		Tuning_resetCar(_car_current);
		
		// Start from the kit fitted on the current car
		_current_kit = _tuningKitEngine[_car_current];
		_previous_kit_engine = _tuningKitEngine[_car_current];
		
		// Remove any engine tuning upgrade for the current car
		_tuningKitEngine[_car_current] = -1;
		
		// addCarUpgrade runs while the engine entry is -1, so the car's upgrades are applied
		// without its engine kit. The saved kit is written back right after, so the fitted kit
		// itself does not change.
		addCarUpgrade(car_garage[_car_current], _car_current);
		
		// Restore current engine
		_tuningKitEngine[_car_current] = (byte)_previous_kit_engine;
		
		// Go to first kit when the car has none fitted
		if(_current_kit < 0)
			_current_kit = 0;
	}
	
	/**
	 * Prepares the suspension kit list for the current car
	 */
	private static void setKitPackSuspension(){
		
		s_tuningKitCount = 0;
		for(int i = 0; i < s_tuningKitSuspensionCount; i ++){
			// Kit must be affordable
			if(s_tuningKitSuspension[i][1] * 1000 <= s_maxTotalCash){
				s_tuningKitCount ++;
			}
		}
		
		// No suspension available
		if(s_tuningKitCount == 0){
			return;
		}

		// Reset current car status !
		Tuning_resetCar(_car_current);
		
		// Start from the kit fitted on the current car
		_current_kit = _tuningKitSuspension[_car_current];
		_previous_kit_suspension = _tuningKitSuspension[_car_current];
		
		_tuningKitSuspension[_car_current] = -1;
		
		// addCarUpgrade runs while the suspension entry is -1, so the upgrades are applied without
		// the fitted suspension. The saved value is restored right after.
		addCarUpgrade(car_garage[_car_current], _car_current);
		
		// Restore current suspension
		_tuningKitSuspension[_car_current] = (byte)_previous_kit_suspension;
		
		// Go to first kit when the car has none fitted
		if(_current_kit < 0)
			_current_kit = 0;
	}
	
	private static void updateTuning_SelectCategory() {
		
		if((_keysPressed & 0xc020) != 0)
		{
			// Reinitialize subset of kits management
			s_game_refreshAll = true;
			
			// The index is reset here before setKitPackEngine or setKitPackSuspension replace it
			// with the fitted kit.
			_current_kit = 0;
			
			switch(k_tuning_kit_packs_names[_current_kit_pack]){
			case 209:
				
				// Memorize current neon color
				for(int i = 0; i < s_neonColor.length; i ++){
					s_prevNeonColor[i] = s_neonColor[i]; 
				}
				
				s_currentNeonSelection = 0;
				// :NOTE: No break command here
				
			case 218:
				// Neon falls through to this line, so entering either neon or colour records the
				// car's palette in s_prevPalette.
				s_prevPalette = s_lastPlayerPalette[_car_current];
				break;
				
			case 216:
				setKitPackEngine();
				break;

			case 217:
				setKitPackSuspension();
				break;
			
			default:
				break;
			}

			// Colour and neon are always selectable, other categories need an available kit
    		if(k_tuning_kit_packs_names[_current_kit_pack] == 218 ||
    		   k_tuning_kit_packs_names[_current_kit_pack] == 209    ||
    		   ((k_tuning_kit_packs_names[_current_kit_pack] != 218 &&
				 k_tuning_kit_packs_names[_current_kit_pack] != 209  ) &&
				 s_tuningKitCount > 0)
			) {
    			setSubState(16);
    		}
		}
		else
    	if((_keysPressed & 0x10000) != 0)
    	{
    		s_game_refreshAll = true;
    		
    		if(s_gameState == 33)
    		{
    			s_singleRaceState = 0;
			}
    		else
    		{
    			setSubState(11);
			}
    	}
    	else   	
		if( ( _keysPressed & 0x1010 ) != 0)
    	{
    		// Reinitialize subset of kits management
    		s_game_refreshAll = true;
    		
			// The category index wraps around both ends of k_tuning_kit_packs_names.
			if(--_current_kit_pack < 0)
					_current_kit_pack = k_tuning_kit_packs_names.length - 1;
    	}
    	else
    	if( ( _keysPressed & 0x2040 ) != 0)
    	{
    		// Reinitialize subset of kits management
    		s_game_refreshAll = true;
    		
			if(++_current_kit_pack >= k_tuning_kit_packs_names.length)
					_current_kit_pack = 0;
    	}
	}
	
	private static void updateTuning_SelectKit_Engine() {

		if((_keysPressed & 0xc020) != 0)
		{
	           // See if requires to pay for kit
				if( _tuningKitEngineStatus[_current_kit] == 1)
				{
					// The cost is column 2 times 100. Nothing is fitted in this branch.
					s_buyCost = s_tuningKitEngine[_current_kit][2] * 100;
					initAskQuestion((byte) 4, getString(295) + '\n' + ASprite.AUTO_PALETTE_CHANGE[1] + s_buyCost + "$ ?");
				}// Not required to pay for the kit
				else
				{

					// Engine kit available to pick up ?
					if( _tuningKitEngineStatus[_current_kit] == 2)
						_tuningKitEngine[_car_current] = (byte)_current_kit;
					
					s_game_refreshAll = true;
					
					// Reset the current car status
					Tuning_resetCar(_car_current);
					// Add all car upgrades
					addCarUpgrade(car_garage[_car_current], _car_current);
					
					// Back to the categories
		    		setSubState(15);
				}
		}
		else
		if((_keysPressed & 0x10000) != 0)
		{
			s_game_refreshAll = true;

			// Reset current car status !
			Tuning_resetCar(_car_current);
			
			// Cancel writes back the kit saved by setKitPackEngine. The int holds a byte value, so
			// the cast loses nothing.
			_tuningKitEngine[_car_current] = (byte) _previous_kit_engine;
			
			addCarUpgrade(car_garage[_car_current], _car_current);

    		if(s_gameState == 33)
    			s_singleRaceState = 2;
    		else
    			setSubState(15);
    	}
		else
		if((_keysPressed & 0x1010 ) != 0)
		{
    		s_game_refreshAll = true;
    		if(--_current_kit < 0)
    			_current_kit = s_tuningKitCount - 1;
    		
    		if(_current_kit >= 0)
		   		return;
		}
	    else
		if((_keysPressed & 0x2040 ) != 0)
		{
    		s_game_refreshAll = true;
    		
    		if(++_current_kit < s_tuningKitCount)
    			return;
		}
		else
			return;

		// Every branch that does not return ends here, so confirming or cancelling also leaves
		// _current_kit at 0. Stepping right past the last kit wraps to 0, and stepping left with
		// no kits (count 0 gives -1) lands on 0 as well.
		_current_kit = 0;
	}
	
	private static void updateTuning_SelectKit_Suspension() {

		if((_keysPressed & 0xc020) != 0)
		{
	           // See if requires to pay for kit
				if( _tuningKitSuspensionStatus[_current_kit] == 1)
				{
					s_buyCost = s_tuningKitSuspension[_current_kit][2] * 100;
					initAskQuestion((byte) 4, getString(295) + '\n' + ASprite.AUTO_PALETTE_CHANGE[1] + s_buyCost + "$ ?");
				}// Not required to pay for the kit
				else
				{

					// Suspension kit available to pick up ?
					if( _tuningKitSuspensionStatus[_current_kit] == 2)
						_tuningKitSuspension[_car_current] = (byte)_current_kit;
					
					s_game_refreshAll = true;
					
					// Reset the current car status
					Tuning_resetCar(_car_current);
					// Add all car upgrades
					addCarUpgrade(car_garage[_car_current], _car_current);
					
					// Back to the categories
		    		setSubState(15);
				}
		}
		else
		if((_keysPressed & 0x10000) != 0)
		{
			s_game_refreshAll = true;

			// Reset current car status !
			Tuning_resetCar(_car_current);
			
			_tuningKitSuspension[_car_current] = (byte) _previous_kit_suspension;
			
			addCarUpgrade(car_garage[_car_current], _car_current);

    		if(s_gameState == 33)
    			s_singleRaceState = 2;
    		else
    			setSubState(15);
    	}
		else
		if((_keysPressed & 0x1010 ) != 0)
		{
    		s_game_refreshAll = true;
    		if(--_current_kit < 0)
    			_current_kit = s_tuningKitCount - 1;
    		
    		if(_current_kit >= 0)
		   		return;
		}
	    else
		if((_keysPressed & 0x2040 ) != 0)
		{
    		s_game_refreshAll = true;
    		
    		if(++_current_kit < s_tuningKitCount)
    			return;
		}
		else
			return;

		// Same exit as the engine screen: confirm, cancel, wrap past the end and an empty list all
		// leave _current_kit at 0.
		_current_kit = 0;
	}

	private static void updateTuning_SelectKit_Neon() {

		if((_keysPressed & 0xc020) != 0)
		{
    		if(s_gameState == 33)
    			s_singleRaceState = 2;
    		else
    			setSubState(15);
		}
		else
		if((_keysPressed & 0x10000) != 0)
		{
			// Restore previous neon values
			for(int i = 0; i < s_neonColor.length; i ++){
				s_neonColor[i] = s_prevNeonColor[i];
			}

    		if(s_gameState == 33)
    			s_singleRaceState = 2;
    		else
    			setSubState(15);
    	}
    	else
    	if((_keysPressed & 0x404) != 0)
    	{
    		s_game_refreshAll = true;
    		
    		// The selection wraps over the three channel rows, 0..2.
    		if(--s_currentNeonSelection < 0)
    			s_currentNeonSelection = 2;
    	}
    	else
    	if((_keysPressed & 0x900) != 0)
    	{
    		s_game_refreshAll = true;
    		
    		if(++s_currentNeonSelection >= 3)
    			s_currentNeonSelection = 0;
    	}
    	else
    	if((_keysCurrent & 0x1010) != 0)
    	{
    		s_game_refreshAll = true;
    		
    		// Held keys (_keysCurrent) move the channel by 2 per update, clamped to 128..255. The
    		// cast below turns 128..255 into byte values -128..-1.
    		s_neonColor[s_currentNeonSelection] -= 2;
    		
    		if(s_neonColor[s_currentNeonSelection] < 128)
    			s_neonColor[s_currentNeonSelection] = 128;
    		
    		// Memorize neon color into neon effect
    		cNeon.SetColor((byte)s_neonColor[0], (byte)s_neonColor[1], (byte)s_neonColor[2]);
    	}
    	else
    	if((_keysCurrent & 0x2040) != 0)
    	{
    		s_game_refreshAll = true;
    		
    		s_neonColor[s_currentNeonSelection] += 2;
    		
    		if(s_neonColor[s_currentNeonSelection] > 255)
    			s_neonColor[s_currentNeonSelection] = 255;

    		// Memorize neon color into neon effect
    		cNeon.SetColor((byte)s_neonColor[0], (byte)s_neonColor[1], (byte)s_neonColor[2]);
    	}
	}


	private static void updateTuning_SelectKit_Color() {

		if((_keysPressed & 0xc020) != 0)
		{
    		if(s_gameState == 33)
    			s_singleRaceState = 2;
    		else
    			setSubState(15);
		}
		else
		if((_keysPressed & 0x10000) != 0)
		{
			// Cancel reloads the car with the palette saved when the category was entered.
			loadPlayerCar(0 , s_prevPalette);

    		if(s_gameState == 33)
    			s_singleRaceState = 2;
    		else
    			setSubState(15);
    	}
    	else
    	if( ( _keysPressed & 0x1010 ) != 0)
    	{
    		s_game_refreshAll = true;
    		
			// Select current color palette index
			--_car_palette;
			// The palette index wraps over the colours of the current car, and each step repaints
			// the car straight away.
			if(_car_palette < 0)
				_car_palette = k_car_color[_car_current].length - 1;
				
			// Repaint car with new color
			setPlayerPalette(_car_palette);
    	}
    	else
    	if( ( _keysPressed & 0x2040 ) != 0)
    	{
    		s_game_refreshAll = true;
    		
			// Select current color palette index
			++_car_palette;
			if(_car_palette >= k_car_color[_car_current].length)
				_car_palette = 0;
				
			// Repaint car with new color
			setPlayerPalette(_car_palette);
    	}
	}
	
	// Manages all the defined kit packs
	private static void updateTuning_SelectKit(){
		
		switch(k_tuning_kit_packs_names[_current_kit_pack]){
		case 209: // neon
			updateTuning_SelectKit_Neon();
			break;
			
		case 216: // engine
			updateTuning_SelectKit_Engine();
			break;
			
		case 217: // suspension
			updateTuning_SelectKit_Suspension();
			break;
			
		case 218: // colours
			updateTuning_SelectKit_Color();
			break;
			
		default:
			break;
		}
		
	}

}
