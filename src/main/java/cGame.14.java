import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class cGame extends Canvas implements Runnable, DISPLAY {

	static int[] s_interfaceFlashingCopAnims;

	static cCar s_copCar;

	static ASprite s_hudInterface;
	static ASprite s_interface; 
	static ASprite[] s_minimapSprite; 
	static ASprite[] s_minimapSpriteSky;
	static final int k_cityCount;

	static byte s_copChaseInterfaceBlink;	
	
	static boolean s_bIsInstantPlay; // Mode course rapide

	static int s_scrollOffset;
	static int s_minimapScaleFactor;
	static int s_minimapOffsetX;
	static int s_minimapOffsetY;
	static int s_currentTrack;
	static int s_currentSelectedTrack;
	static byte s_currentSelectedRace;

	static int s_currentRace;
	static byte s_arrowOffset;
	static byte s_lastUnlockedTrack;
	static short[][] s_missionsTime;

    static int s_screenWidth;
    static int s_screenHeight;
    
    static int s_LSK;
    static int s_RSK;
    
    static ASprite font_normal;
    static ASprite font_small;

	static int[][] s_infoRaceName;
	static byte[][] s_infoRaceType;
	static int[][] s_infoRaceX;
	static int[][] s_infoRaceY;
	
	static int[] s_infoTrackNames;

	static Graphics s_g;
	
	static cCar s_playerCar;

	static int s_game_currentFrameNB;
	static boolean s_game_refreshAll;

	static int s_gameState;
	static int s_gameSubState;
	
	/**
	 * Full-screen track map with title, mission info and soft keys. The static layout is painted
	 * only when s_game_refreshAll is set; the scroll text, arrows and mission icon repaint every
	 * frame, each restoring its own background under a local clip.
	 */
	private static final void paintMinimapFullScreen()
	{
		// Frame aster le scintillement du triangle
		if (s_game_currentFrameNB % 12 < 6 )
		{
				// Advances only on the first 6 of every 12 frames, then wraps modulo 8.
				s_arrowOffset = (byte) (++s_arrowOffset % 8);
		}
		
		// On affiche le nom de la carte
		if (s_game_refreshAll) 
		{
			s_minimapSpriteSky[s_currentSelectedTrack].PaintFrame(s_g, 0, 0, 0, 0);
					
			font_normal.SetCurrentPalette(0);
			font_normal.DrawString(s_g, s_infoTrackNames[s_currentSelectedTrack], s_screenWidth >> 1, 20, 3);
		
			// On affiche le trait de délimitation du nom de la piste
			drawGradientLine(s_g,0, s_screenWidth ,0  + s_minimapSpriteSky[s_currentSelectedTrack].GetFrameHeight(0), 0xFF0000,0XFFFFFF);

			// Keeps the splash and the map below the title bar and its separator line.
			s_g.setClip(0, 0 + s_minimapSpriteSky[s_currentSelectedTrack].GetFrameHeight(0) + 1, s_screenWidth, s_screenHeight );
						
			Menu_paintMenuSplash(s_g,0);
			
			font_normal.SetCurrentPalette(0);
			if (s_currentRace == -1)
			{
				// Mode selection de mission
				font_normal.DrawString(s_g, s_infoRaceName[s_currentSelectedTrack][s_currentSelectedRace],  s_screenWidth >> 1, 0 + s_minimapSpriteSky[s_currentSelectedTrack].GetFrameHeight(0) + 1 + s_hudInterface.GetFrameHeight(52) + 8 , 3);
			}
			else if ( s_infoRaceType[s_currentTrack][s_currentRace] != 7 )
			{
				// Mode course (on affiche le nom de la mission en horizontal en haut de la minimap)
				font_normal.DrawString(s_g, s_infoRaceName[s_currentSelectedTrack][s_currentRace],  s_screenWidth >> 1, 0 + s_minimapSpriteSky[s_currentSelectedTrack].GetFrameHeight(0) + 1 + s_hudInterface.GetFrameHeight(52) + 8 , 3);
			}
						
			drawGradientLine(s_g,0, s_screenWidth ,s_screenHeight - font_normal.GetFontHeight() - s_minimapSprite[s_currentSelectedTrack].GetFrameHeight(0) - 6 - 1, 0xFF0000,0XFFFFFF);
			
			s_minimapSprite[s_currentSelectedTrack].PaintFrame(s_g, 0, 0, s_screenHeight - font_normal.GetFontHeight() - s_minimapSprite[s_currentSelectedTrack].GetFrameHeight(0) - 6, 0);
			
			drawGradientLine(s_g,0, s_screenWidth ,s_screenHeight - font_normal.GetFontHeight() - s_minimapSprite[s_currentSelectedTrack].GetFrameHeight(0) - 6 +  s_minimapSprite[s_currentSelectedTrack].GetFrameHeight(0), 0xFF0000,0XFFFFFF);
	
			drawPath(s_minimapOffsetX,s_minimapOffsetY);
			drawEventsPosition(s_minimapOffsetX,s_minimapOffsetY);
			drawCheckPoints(s_minimapOffsetX,s_minimapOffsetY);
			drawEnemies(s_minimapOffsetX,s_minimapOffsetY);
			
			// Left soft-key label id depends on whether state 33 is active.
			s_LSK=  (s_gameState == 33 ? 264 : 270);
			s_RSK = 265 ;
			// Software Keys
			s_g.setClip(0, 0, s_screenWidth, s_screenHeight);
			font_small.SetCurrentPalette(0);
							
			if (PLATFORM.bInverseSoftkeys == false)
			{

				if (s_missionsTime[s_currentSelectedTrack][s_currentSelectedRace]!=-2 && s_currentRace == -1) // Pas de restart si mission pas encore faite en career mode
				{
					font_small.DrawString(s_g, s_LSK, 2, s_screenHeight - 2, 36);
				}
				font_small.DrawString(s_g, s_RSK, s_screenWidth - 2, s_screenHeight - 2, 40);
			}
			else
			{
				font_small.DrawString(s_g, s_RSK, 2, s_screenHeight - 2, 36);
				if (s_missionsTime[s_currentSelectedTrack][s_currentSelectedRace]!=-2  && s_currentRace == -1) // Pas de restart si mission pas encore faite en career mode
				{
					font_small.DrawString(s_g, s_LSK, s_screenWidth - 2,  s_screenHeight - 2, 40);
				}
			}
		}

		drawEvents(0 + s_minimapSpriteSky[s_currentSelectedTrack].GetFrameHeight(0) + 1);

		{	
			s_g.setClip(0, 0, s_screenWidth, s_screenHeight);
			
			if ( s_infoRaceType[s_currentSelectedTrack][s_currentSelectedRace] == 6 ) //Scroll text of mission
			{
				// A band two font heights tall around the scroll line. Repainting the splash only
				// inside it erases last frame's text without touching the static layout.
				s_g.setClip(0, 0 + s_minimapSpriteSky[s_currentSelectedTrack].GetFrameHeight(0) + 1 + s_hudInterface.GetFrameHeight(52) + 8 + font_normal.GetFontHeight() + font_normal.GetLineSpacing() - (font_normal.GetFontHeight()  >> 1) , s_screenWidth, font_normal.GetFontHeight() << 1 );	
				Menu_paintMenuSplash(s_g,0);
                font_normal.SetCurrentPalette(1);
				font_normal.DrawString(s_g, 271, s_scrollOffset, 0 + s_minimapSpriteSky[s_currentSelectedTrack].GetFrameHeight(0) + 1 + s_hudInterface.GetFrameHeight(52) + 8 + font_normal.GetFontHeight() + font_normal.GetLineSpacing() + (font_normal.GetFontHeight()  >> 1),  6);
				// The scroll runs at 3 pixels per frame, to the left.
				s_scrollOffset -= 3;
				// Called after drawing the same string id, before the wrap test below reads
				// ASprite._text_w.
				font_normal.UpdateStringSize(271);
			}
			else
			if ( s_infoRaceType[s_currentSelectedTrack][s_currentSelectedRace] == 5 && s_missionsTime[s_currentSelectedTrack][s_currentSelectedRace] == -2 )
			{
				if ( s_gameState == 33)
				{
					font_normal.SetCurrentPalette(2);
					font_normal.DrawString(s_g,180,  s_screenWidth >> 1, 0 + s_minimapSpriteSky[s_currentSelectedTrack].GetFrameHeight(0) + 1 + s_hudInterface.GetFrameHeight(52) + 8 + font_normal.GetFontHeight() + font_normal.GetLineSpacing() + (font_normal.GetFontHeight()  >> 1),  3);
				}
				else
				{
					s_g.setClip(0, 0 + s_minimapSpriteSky[s_currentSelectedTrack].GetFrameHeight(0) + 1 + s_hudInterface.GetFrameHeight(52) + 8 + font_normal.GetFontHeight() + font_normal.GetLineSpacing() - (font_normal.GetFontHeight()  >> 1) , s_screenWidth, font_normal.GetFontHeight() << 1 );	
					Menu_paintMenuSplash(s_g,0);
					font_normal.SetCurrentPalette(2);

					// The last city shows its own scrolling message, 272; every other city shows
					// 273.
					if ( s_currentSelectedTrack == k_cityCount - 1 )
					{
						font_normal.DrawString(s_g, 272, s_scrollOffset, 0 + s_minimapSpriteSky[s_currentSelectedTrack].GetFrameHeight(0) + 1 + s_hudInterface.GetFrameHeight(52) + 8 + font_normal.GetFontHeight() + font_normal.GetLineSpacing() + (font_normal.GetFontHeight()  >> 1),  6);
						font_normal.UpdateStringSize(272);
					}
					else
					{
						font_normal.DrawString(s_g, 273, s_scrollOffset, 0 + s_minimapSpriteSky[s_currentSelectedTrack].GetFrameHeight(0) + 1 + s_hudInterface.GetFrameHeight(52) + 8 + font_normal.GetFontHeight() + font_normal.GetLineSpacing() + (font_normal.GetFontHeight()  >> 1),  6);
						font_normal.UpdateStringSize(273);
					}
					s_scrollOffset -= 3;
				}
			}
			else
			{
				if ( isRaceCompleted(s_currentSelectedTrack,s_currentSelectedRace) == false && s_game_refreshAll == true && s_infoRaceType[s_currentSelectedTrack][s_currentSelectedRace] != 7
				&& !s_bIsInstantPlay)
				{	
					font_normal.SetCurrentPalette(2);
	
					font_normal.DrawString(s_g, 179, s_screenWidth >> 1, 0 + s_minimapSpriteSky[s_currentSelectedTrack].GetFrameHeight(0) + 1 + s_hudInterface.GetFrameHeight(52) + 8 + font_normal.GetFontHeight() + font_normal.GetLineSpacing() + (font_normal.GetFontHeight()  >> 1), 3);
				}
				else if ( s_game_refreshAll == true && s_infoRaceType[s_currentSelectedTrack][s_currentSelectedRace] != 7 && !s_bIsInstantPlay)
				{
					font_normal.SetCurrentPalette(1);					
					font_normal.DrawString(s_g, 178, s_screenWidth >> 1, 0 + s_minimapSpriteSky[s_currentSelectedTrack].GetFrameHeight(0) + 1 + s_hudInterface.GetFrameHeight(52) + 8 + font_normal.GetFontHeight() + font_normal.GetLineSpacing(), 3);
										
					// Display best time
					int min = s_missionsTime[s_currentSelectedTrack][s_currentSelectedRace] / 60;
					int sec = s_missionsTime[s_currentSelectedTrack][s_currentSelectedRace] % 60;
					
					// The stored time is in seconds; 125 gives min 2, sec 5, shown as 2'05 with
					// the zero padding.
					String bestTime = min+ "'" + (sec < 10 ? "0" : "")+ sec;
												
					font_normal.DrawString(s_g, getString(274) + bestTime, s_screenWidth >> 1, 0 + s_minimapSpriteSky[s_currentSelectedTrack].GetFrameHeight(0) + 1 + s_hudInterface.GetFrameHeight(52) + 8 + font_normal.GetFontHeight() + font_normal.GetLineSpacing() + font_normal.GetFontHeight(), 3);

				}
			}
			
			if (s_gameState == 33 ) 
			{
				// Resetting to the screen width while -2 keeps the offset ready, so the text
				// starts at the right edge once a time exists.
				if ( s_missionsTime[s_currentSelectedTrack][s_currentSelectedRace]!=-2)
				{	
					s_g.setClip(0, 0 + s_minimapSpriteSky[s_currentSelectedTrack].GetFrameHeight(0) + 1 + s_hudInterface.GetFrameHeight(52) + 8 + font_normal.GetFontHeight() + font_normal.GetLineSpacing() - (font_normal.GetFontHeight()  >> 1) , s_screenWidth, font_normal.GetFontHeight() << 1 );
					Menu_paintMenuSplash(s_g,0);
					font_normal.SetCurrentPalette(1);

					font_normal.DrawString(s_g, 297, s_scrollOffset,0 + s_minimapSpriteSky[s_currentSelectedTrack].GetFrameHeight(0) + 1 + s_hudInterface.GetFrameHeight(52) + 8 + font_normal.GetFontHeight() + font_normal.GetLineSpacing() + (font_normal.GetFontHeight()  >> 1),  6  );
					s_scrollOffset -= 3;
					font_normal.UpdateStringSize(297);

				}
				else
					s_scrollOffset = s_screenWidth;
			}
		}									
		
		// Bouucle infini du text , le temps que tous les chars soient visibles
		if (s_scrollOffset < -ASprite._text_w )
		{
			// Once the text has moved fully past the left edge, it restarts from the right edge,
			// so the scroll loops forever.
			s_scrollOffset = s_screenWidth;
		}		

		// Cleared every frame, so the block above repaints the full static layout once per refresh
		// request.
		s_game_refreshAll = false;
		// On clignote l'arrow si pas de mission choisie en force si besoin de mettre à jour tous les elts du menu (entrée dans le menu par exemple)
		if (s_currentRace == -1 && (s_game_currentFrameNB % 12 < 6 || s_game_refreshAll) && s_lastUnlockedTrack > 0)
		{
			// Turns the 0..7 counter into a bounce of 0,1,2,3,3,2,1,0, so the arrows move out and
			// back; offset 5 gives 8 - 5 - 1 = 2.
			int varA = (s_arrowOffset < 4 ? s_arrowOffset : 8 - s_arrowOffset - 1);

			// On affiche la flèche au dessus du texte
			int yClip = 20 - (font_normal.GetFontHeight() >> 1) - 2;
			
			s_g.setClip(
			(s_screenWidth >> 1) - (s_hudInterface.GetFrameHeight(38) >> 1)  - 3 , 
			yClip -  (s_hudInterface.GetFrameWidth(38)) - 4 , 
			s_hudInterface.GetFrameHeight(38) + 2,
			s_hudInterface.GetFrameWidth(38) + 4 + 2);
			
			// The sky frame is repainted inside the arrow clip to erase the arrow's previous
			// position before it is drawn at the new offset.
			s_minimapSpriteSky[ s_currentSelectedTrack ].PaintFrame(s_g, 0, 0, 0, 0);
			s_hudInterface.PaintFrame(s_g,38, s_screenWidth >> 1, yClip - varA,  5);
			
			// On affiche la flèche en dessous du texte
			yClip = 20 + (font_normal.GetFontHeight() >> 1);		
			
			s_g.setClip(
			(s_screenWidth >> 1) - (s_hudInterface.GetFrameHeight(38) >> 1)  - 3 , 
			yClip , 
			s_hudInterface.GetFrameHeight(38) + 2,
			s_hudInterface.GetFrameWidth(38) + 4 + 2);
			
			s_minimapSpriteSky[ s_currentSelectedTrack ].PaintFrame(s_g, 0, 0, 0, 0);
			s_hudInterface.PaintFrame(s_g,38, (s_screenWidth >> 1)  - (s_hudInterface.GetFrameHeight(38) >> 1) - 2, yClip + 8 + varA,  4);
		}

		// Selected mission icon, blinking on the minimap
		if (s_currentRace == -1)
		{
			s_g.setClip(0,0,s_screenWidth,s_screenHeight);
			// Same projection as the player marker: world units divided by the scale, then shifted
			// by the map offset. Y is negated because world Y grows upward and screen Y downward.
			int x = s_infoRaceX[s_currentSelectedTrack][s_currentSelectedRace] / s_minimapScaleFactor + s_minimapOffsetX;
			int y = -s_infoRaceY[s_currentSelectedTrack][s_currentSelectedRace] / s_minimapScaleFactor + s_minimapOffsetY;
			int type = s_infoRaceType[s_currentSelectedTrack][s_currentSelectedRace];
			int selFrameNo;
			int frameNo;
			switch (type)
			{
				case 0:
					selFrameNo = 27;
					frameNo = 20;
					break;
				case 1:
					selFrameNo = 26;
					frameNo = 19;
					break;
				case 2:
					selFrameNo = 28;
					frameNo = 21;
					break;
				case 3:
					selFrameNo = 29;
					frameNo = 22;
					break;
				case 4:
					selFrameNo = 25;
					frameNo = 18;
					break;
				case 5:
					if (s_missionsTime[s_currentSelectedTrack][s_currentSelectedRace] == -2)
					{
						selFrameNo = 25;
						frameNo = 51;
					}
					else
					{
						selFrameNo = 30;
						frameNo = 23;
					}
					break;
				case 6:
					selFrameNo = 24;
					frameNo = 17;
					break;
				default:
					selFrameNo = 24;
					frameNo = 18;
					break;
			}

			// Blinks with a 12-frame period: the selected frame for 6 frames, the plain frame for
			// the next 6.
			if (s_game_currentFrameNB % 12 < 6)
			{
				s_hudInterface.PaintFrame(s_g, selFrameNo, x, y, 0);
			}
			else
			{
				// Restore the minimap under the icon before drawing the unselected frame
				s_g.setClip(
				x - (s_hudInterface.GetFrameWidth(selFrameNo) >> 1) - 1,
				y - (s_hudInterface.GetFrameHeight(selFrameNo) >> 1) - 1,
				s_hudInterface.GetFrameWidth(selFrameNo) + 2,
				s_hudInterface.GetFrameHeight(selFrameNo) + 2);
				// Repaints the minimap under the icon's bounds plus a 1-pixel margin, because the
				// larger selected frame would otherwise stay visible behind the plain one.
				s_minimapSprite[s_currentSelectedTrack].PaintFrame(s_g, 0, 0, s_screenHeight - font_normal.GetFontHeight() - s_minimapSprite[s_currentSelectedTrack].GetFrameHeight(0) - 6, 0);
				s_hudInterface.PaintFrame(s_g, frameNo, x, y, 0);
				// The completion mark is added only in sub-state 9 and never for types 6 and 7.
				if (isRaceCompleted(s_currentSelectedTrack,s_currentSelectedRace) && s_gameSubState == 9 && type != 6 && type != 7)
				{
					s_hudInterface.PaintFrame(s_g, 50, x, y, 0);
				}
			}
			s_g.setClip(0,0,s_screenWidth,s_screenHeight);	
		}

		drawPlayer(s_playerCar.mX / s_minimapScaleFactor + s_minimapOffsetX, -s_playerCar.mY / s_minimapScaleFactor + s_minimapOffsetY);
	}
	
	/**
	 * HUD minimap centred on the player. The map scrolls under a fixed window, and the player
	 * marker is always drawn at the window centre.
	 */
	private final static void paintMinimap()
	{
		final int scrPosX = s_interface.GetFrameModuleX(2, 0);
		final int scrPosY = s_interface.GetFrameModuleY(2, 0);

		// Fills the window inset by 2 pixels, then narrows the clip to 5 pixels in, so map content
		// stays inside the border that frame 2 paints on top afterwards.
		s_g.setClip( scrPosX + 2, scrPosY + 2, s_interface.GetFrameWidth(2) - 4, s_interface.GetFrameHeight(2) - 4 );
		s_g.setColor( 0x001F34 );
		s_g.fillRect( scrPosX + 2, scrPosY + 2, s_interface.GetFrameWidth(2) - 4, s_interface.GetFrameHeight(2) - 4 );
		s_g.setClip( scrPosX + 4 + 1, scrPosY + 4 + 1, s_interface.GetFrameWidth(2) - 8, s_interface.GetFrameHeight(2) - 8 );

		// Get the minimap offset in the minimap frame
		final int playerPosX = ( s_playerCar.mX - cRoad.s_mapWorldMinX[s_currentSelectedTrack] ) / s_minimapScaleFactor;
		// Player position relative to the map's top-left in minimap pixels. Y is measured down
		// from the world maximum, so it is negated.
		final int playerPosY = -( s_playerCar.mY - cRoad.s_mapWorldMaxY[s_currentSelectedTrack] ) / s_minimapScaleFactor;

        // Subtracting half the window size puts the player at the window centre; the frame's first
        // module position aligns the sprite origin with the map data.
        int minimapOffsetX = playerPosX - ( s_interface.GetFrameWidth(2) >> 1 ) + s_minimapSprite[s_currentSelectedTrack].GetFrameModuleX(0, 0);
        int minimapOffsetY = playerPosY - ( s_interface.GetFrameHeight(2) >> 1 ) + s_minimapSprite[s_currentSelectedTrack].GetFrameModuleY(0, 0);

		s_minimapSprite[s_currentSelectedTrack].PaintFrame(s_g, 0, scrPosX - minimapOffsetX, 4 - minimapOffsetY , 0 );

		// Draw stuff in the minimap
		final int positionOffsetX = scrPosX - minimapOffsetX - cRoad.s_mapWorldMinX[s_currentSelectedTrack] / s_minimapScaleFactor + s_minimapSprite[s_currentSelectedTrack].GetFrameModuleX(0, 0);
		final int positionOffsetY = 2 - minimapOffsetY + cRoad.s_mapWorldMaxY[s_currentSelectedTrack] / s_minimapScaleFactor + s_minimapSprite[s_currentSelectedTrack].GetFrameModuleY(0, 0);

		drawPath(positionOffsetX,positionOffsetY);
		drawEventsPosition(positionOffsetX,positionOffsetY);
		drawCheckPoints(positionOffsetX,positionOffsetY);
		drawEnemies(positionOffsetX,positionOffsetY);
		drawCop(positionOffsetX,positionOffsetY);
		// This matches the centre point the offsets above were computed for.
		drawPlayer(scrPosX + ( s_interface.GetFrameWidth(2) >> 1 ), 4 + ( s_interface.GetFrameHeight(2) >> 1 ));

		// Draw minimap interface, overdraw minimap borders
		s_g.setClip( scrPosX, scrPosY, s_interface.GetFrameWidth(2), s_interface.GetFrameHeight(2) );
		// Painted after the content so the window frame covers anything drawn past its inner edge.
		s_interface.PaintFrame(s_g, 2, scrPosX, scrPosY, 0);

		if ( ( s_copCar.mCopState == 1 || s_copCar.mCopState == 2 ) && ( s_gameSubState == 6 || s_gameSubState == 0 ) && ( s_currentRace == -1 || s_currentTrack >= 3 ) )
		{
			// Draw blinking sirens
			if ( s_interfaceFlashingCopAnims[ s_copChaseInterfaceBlink ] != -1)
				s_hudInterface.PaintFrame(s_g, s_interfaceFlashingCopAnims[ s_copChaseInterfaceBlink ], scrPosX, scrPosY, 0);
			
			// Advances even when the current entry is -1, so those entries act as dark frames in
			// the blink cycle; the array must not be empty for the modulo.
			s_copChaseInterfaceBlink = (byte) (++s_copChaseInterfaceBlink  % s_interfaceFlashingCopAnims.length);
		}

		s_g.setClip( 0, 0, s_screenWidth, s_screenHeight );
	}
	
}
