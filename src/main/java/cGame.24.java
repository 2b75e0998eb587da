import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;

public final class cGame extends Canvas implements Runnable, DISPLAY
{

	// kit status: 0=locked, 1=unlocked
	// [0] car model id - [1] unlock cost - [3] name string id
	static final int[][] k_car_list;
	/* buffer to store state of unlocked cars */
	static byte[] _carStatus;
	/* buffer to store state of unlocked kits for engine */
	static byte[] _tuningKitEngineStatus;
	/* buffer to store state of unlocked kits for suspensions */
	static byte[] _tuningKitSuspensionStatus;
	/* variable for storing the maximum total cash reached */
	static int s_maxTotalCash;
	/* graphics resource used for 2d rendering */
	static Graphics s_g;
	/* graphics resource used for 3D rendering */
	static Graphics3D s_g3d;
	/* camera resource used for 3D rendering */
	static Camera s_camera;
	/** Player car mesh. */
	static cCar s_playerCar;
	/* Array with enemy cars. */
	static cCar[] s_enemyCar;
	/* Sprite for font */
	static ASprite font_normal;
	/* width of 2d rendering view ( screen size ) */
	static int s_screenWidth;
	/* height of 2d rendering view ( screen size ) */
	static int s_screenHeight;
	/* car id used in game */
	static int s_selectedMenuCar;
	/* menu selected preview sprite */
	static ASprite s_menuSplashSelection;
	/* tuning kit icons */
	static ASprite s_tuning_kits;
	/* data of the last loaded file */
	static byte[] _file_data;

	static final int[][] k_car_color;

	/* state of cars in garage */
	static int[][] car_garage;
	/* init state of cars in garage */
	static int[][] car_garage_init;

	/* car paint id */
	static int _car_palette;
	/* car id used */
	static int _car_current;
	/**Engine tuning kit parameters */
	static short[][] s_tuningKitEngine;
	/**Suspension tuning kit parameters */
	static short[][] s_tuningKitSuspension;


	/*a number representing the items counter*/
	static int s_unlockItemsCounter;
	/*a number representing the page number*/
	static int s_pageNumber;
	/*sprite which show the unlocked car*/
	static ASprite s_unlockedCar;
	/*index of last loaded unlocked car sprite*/
	static byte s_lastUnlockedCarSpriteIdx;

	public static int s_camNearView;
	public static int s_camW;
	public static int s_camH;
	public static int s_camViewportW;
	public static int s_camViewportH;

	/** Rotation angle for player mesh yaw. */
	static int s_meshYaw;

	/*variable for storing last selected car palette when changing from car*/
	static byte[] s_lastPlayerPalette;
	/** Sprite for the garage car body */
	static ASprite s_garageSpriteCar;
	/** Sprite for the garage car wheels */
	static ASprite s_garageSpriteWheel;
	/** Sprites for enemy car textures */
	static ASprite[] s_garageSpriteEnemyCar;

	/**
	 * Counts kits that are still locked but affordable and resets paging to page 1. The condition
	 * must match paintUnlockKits and saveUnlockedItems, or the page count will not match what is
	 * drawn.
	 */
	private static boolean itemUnlocked()
	{
		s_unlockItemsCounter = 0;
		s_pageNumber = 1;
		for (int i = 0; i < s_tuningKitEngine.length; ++i)
		{
			// Kit costs are stored in thousands, so a stored cost of 15 needs a maximum cash of
			// 15000; car costs are compared unscaled.
			if (_tuningKitEngineStatus[i] == 0 && s_maxTotalCash >= (s_tuningKitEngine[i][1] * 1000))
			{
				++s_unlockItemsCounter;
			}	
		}
		for (int i = 0; i < s_tuningKitSuspension.length; ++i)
		{
			if (_tuningKitSuspensionStatus[i] == 0 && s_maxTotalCash >= (s_tuningKitSuspension[i][1] * 1000))
			{
				++s_unlockItemsCounter;
			}
		}
		if (s_unlockItemsCounter > 0)
		{
			return true;
		}
		return false;
	}

	private static boolean carsUnlocked()
	{
		s_unlockItemsCounter = 0;
		s_pageNumber = 1;
		for (int i = 0; i < k_car_list.length; ++i)
		{
			if (_carStatus[i] == 0 && s_maxTotalCash >= k_car_list[i][1])
			{
				++s_unlockItemsCounter;
			}
		}
		if (s_unlockItemsCounter > 0)
		{
			return true;
		}
		return false;
	}

	private static void paintUnlockCar()
	{
		int itemsToDrawMax = 1;
		// With one item per page, page 3 starts at the third eligible car, index 2.
		int firstDisplayedItem = (s_pageNumber - 1) * itemsToDrawMax;
		int currentItem = 0;
		byte[] unlockMsg;
		s_g.setClip(0, 0, s_screenWidth, s_screenHeight);
		s_g.setColor(0x0);

		s_menuSplashSelection.PaintFrame(s_g, 0, s_screenWidth, s_menuSplashSelection.GetFrameHeight(0) >> 1, Graphics.HCENTER);
		font_normal.SetCurrentPalette(0);
		font_normal.DrawString(s_g, 183, s_screenWidth >> 1, s_menuSplashSelection.GetFrameHeight(0) >> 1, Graphics.HCENTER | Graphics.VCENTER);
		
		// For a screen height of 320, the panel spans from y 80 with height 188 and ends at 268.
		// The footer below is drawn two font heights above that edge.
		drawTransparentRect(0, s_screenHeight >> 2, s_screenWidth, (s_screenHeight >> 1) + 28, 0x403c47, 0xffffff);
		int y = (s_screenHeight >> 2) + font_normal.GetFontHeight() + 8;

		String unlockCarStr = getString(239);
		unlockMsg = font_normal.Str_fitToFixedWidth(unlockCarStr.getBytes(), s_screenWidth - 10);
		font_normal.SetCurrentPalette(0);
		font_normal.DrawString(s_g, unlockMsg, s_screenWidth >> 1, y, Graphics.HCENTER | Graphics.VCENTER);

		y += 2 * font_normal.GetFontHeight();
		for (int i = 0; i < k_car_list.length; ++i)
		{
			if (_carStatus[i] == 0 && s_maxTotalCash >= k_car_list[i][1])
			{
				// Every eligible item advances currentItem, even when it is off the current page,
				// so paging stays consistent between pages.
				if (currentItem >= firstDisplayedItem && ((currentItem - firstDisplayedItem) < itemsToDrawMax))
				{
					font_normal.SetCurrentPalette(2);
					font_normal.DrawString(s_g, k_car_list[i][3], s_screenWidth >> 1, y, Graphics.HCENTER | Graphics.VCENTER);
					
					
					loadUnlockedCarSprite(i);
					
					s_unlockedCar.PaintFrame(s_g, 0, s_screenWidth >> 1, (s_screenHeight >> 2) + ((s_screenHeight >> 1) + 28 >> 1), 0);
				}
				++currentItem;
			}
		}

		y = (s_screenHeight >> 2) + ((s_screenHeight >> 1) + 28) - (font_normal.GetFontHeight() << 1);
		font_normal.SetCurrentPalette(0);
		unlockMsg = font_normal.Str_fitToFixedWidth(getString(51).getBytes(), s_screenWidth - 10);
		font_normal.DrawString(s_g, unlockMsg, s_screenWidth >> 1, y, Graphics.HCENTER | Graphics.VCENTER);
	}

	private static void loadUnlockedCarSprite(int idx)
	{
		// This runs on every paint, so the sprite is reloaded only when the car index changes. The
		// resource id in "/misc" is 3 plus the car index.
		if (s_lastUnlockedCarSpriteIdx == idx)
		{
			return;
		}
		s_lastUnlockedCarSpriteIdx = (byte) idx;
		Lib_Open("/misc", true);
		s_unlockedCar.unload();
		s_unlockedCar.Load(Lib_GetData(3 + idx, false), 0);
		Lib_Close();
	}

	private static void paintUnlockKits()
	{
		int itemsToDrawMax = 2;
		// With two items per page, page 2 starts at the third eligible kit, index 2.
		int firstDisplayedItem = (s_pageNumber - 1) * itemsToDrawMax;
		int currentItem = 0;
		byte[] unlockMsg;
		s_g.setClip(0, 0, s_screenWidth, s_screenHeight);
		s_g.setColor(0x0);

		s_menuSplashSelection.PaintFrame(s_g, 0, s_screenWidth, s_menuSplashSelection.GetFrameHeight(0) >> 1, Graphics.HCENTER);
		font_normal.SetCurrentPalette(0);
		font_normal.DrawString(s_g, 183, s_screenWidth >> 1, s_menuSplashSelection.GetFrameHeight(0) >> 1, Graphics.HCENTER | Graphics.VCENTER);
		
		drawTransparentRect(0, s_screenHeight >> 2, s_screenWidth, (s_screenHeight >> 1) + 16, 0x403c47, 0xffffff);
		int y = (s_screenHeight >> 2) + (font_normal.GetFontHeight() << 1);

		unlockMsg = font_normal.Str_fitToFixedWidth(getString(240).getBytes(), s_screenWidth - 10);
		font_normal.SetCurrentPalette(0);
		font_normal.DrawString(s_g, unlockMsg, s_screenWidth >> 1, y, Graphics.HCENTER | Graphics.VCENTER);

		y += 3 * font_normal.GetFontHeight();
		for (int i = 0; i < s_tuningKitEngine.length; ++i)
		{
			if (_tuningKitEngineStatus[i] == 0 && s_maxTotalCash >= (s_tuningKitEngine[i][1] * 1000))
			{
				if (currentItem >= firstDisplayedItem && ((currentItem - firstDisplayedItem) < itemsToDrawMax))
				{
					s_tuning_kits.SetCurrentPalette(0);
					// Engine kit icons use frames from 0 and suspension icons start at frame 10,
					// so engine kits must stay within frames 0 to 9.
					s_tuning_kits.PaintFrame(s_g, i + 0, 16, y, 0);
					int temp = s_tuning_kits.GetFrameWidth(i + 0);
					byte[] tempStrX = font_normal.Str_fitToFixedWidth(getString(s_tuningKitEngine[i][0]).getBytes(), s_screenWidth - temp - 12);
					font_normal.SetCurrentPalette(2);
					font_normal.DrawString(s_g, tempStrX, temp + 16, y, Graphics.VCENTER | Graphics.LEFT);
					y += s_tuning_kits.GetFrameHeight(i + 0) + 10;
				}
				++currentItem;
			}
		}
		for (int i = 0; i < s_tuningKitSuspension.length; ++i)
		{
			if (_tuningKitSuspensionStatus[i] == 0 && s_maxTotalCash >= (s_tuningKitSuspension[i][1] * 1000))
			{
				if (currentItem >= firstDisplayedItem && ((currentItem - firstDisplayedItem) < itemsToDrawMax))
				{
					s_tuning_kits.SetCurrentPalette(0);
					s_tuning_kits.PaintFrame(s_g, i + 10, 16, y, 0);
					int temp = s_tuning_kits.GetFrameWidth(i + 10);
					byte[] tempStrX = font_normal.Str_fitToFixedWidth(getString(s_tuningKitSuspension[i][0]).getBytes(), s_screenWidth - temp - 10);
					font_normal.SetCurrentPalette(2);
					font_normal.DrawString(s_g, tempStrX, temp + 16, y, Graphics.VCENTER | Graphics.LEFT);
					y += s_tuning_kits.GetFrameHeight(i + 10) + 10;
				}
				++currentItem;
			}
		}
		y = (s_screenHeight >> 2) + ((s_screenHeight >> 1) + 16) - (font_normal.GetFontHeight() << 1);
		font_normal.SetCurrentPalette(0);
		unlockMsg = font_normal.Str_fitToFixedWidth(getString(52).getBytes(), s_screenWidth - 10);
		font_normal.DrawString(s_g, unlockMsg, s_screenWidth >> 1, y, Graphics.HCENTER | Graphics.VCENTER);
	}

	/**
	 * Marks every affordable locked car and kit as unlocked, so carsUnlocked and itemUnlocked then
	 * return false for the same cash. If the kit tables are not loaded, cars are not updated
	 * either.
	 */
	private static void saveUnlockedItems() 
	{
		if (s_tuningKitEngine == null)
		{
			return;
		}
		for (int i = 0; i < k_car_list.length; ++i)
		{
			if (_carStatus[i] == 0 && s_maxTotalCash >= k_car_list[i][1])
			{
				_carStatus[i] = 1;
			}
		}
		for (int i = 0; i < s_tuningKitEngine.length; ++i)
		{
			if (_tuningKitEngineStatus[i] == 0 && s_maxTotalCash >= (s_tuningKitEngine[i][1] * 1000))
			{
				_tuningKitEngineStatus[i] = 1;
			}
		}
		for (int i = 0; i < s_tuningKitSuspension.length; ++i)
		{
			if (_tuningKitSuspensionStatus[i] == 0 && s_maxTotalCash >= (s_tuningKitSuspension[i][1] * 1000))
			{
				_tuningKitSuspensionStatus[i] = 1;
			}
		}
	}

	/**
	 * Paint menu car.
	 */
	private static void Paint_Menu_Car(int xPoz, int yPoz, int width, int height, int zPoz, int scrPoz)
	{
		// Defaults to a 4:3 aspect. These values set the camera aspect only, not the pixel size of
		// the viewport.
		Paint_Menu_Car(xPoz, yPoz, width, height, zPoz, 4, 3, scrPoz);
	}

	/**
	 * Paint menu car.
	 */
	private static void Paint_Menu_Car(int xPoz, int yPoz, int width, int height, int zPoz, int aspectW, int aspectH, int scrPoz)
	{
		// set clip
		s_g.setClip(xPoz, yPoz, width, height);
		// animate mesh yaw
		s_meshYaw = cMath.normAngle(cMath.addAngle(s_meshYaw, 11));
		//
		// Render car mesh
		//
		{
			// The camera is set up again on every call because the aspect may differ between
			// callers.
			setupMenuCamera(aspectW, aspectH);
			drawMenuCar(xPoz, yPoz, width, height, zPoz, -275, s_meshYaw, 0, true);
		}

		// reset clip
		s_g.setClip(0, 0, s_screenWidth, s_screenHeight);
	}

	/**
	 * Setup 3D camera for car display on menu.
	 * @param viewPW Width of the viewport to draw the car to.
	 * @param viewPH Height of the viewport to draw the car to.
	 */
	private static void setupMenuCamera(int viewPW, int viewPH)
	{
		s_camera.setPerspective(60.0f, (float)viewPW / (float)viewPH, 10.0f / PLATFORM.mCoord2JsrDivider, 5000.0f / PLATFORM.mCoord2JsrDivider);
		s_camNearView = 10;
		s_camViewportW = viewPW;
		s_camViewportH = viewPH;
		// Precedence gives ((sin * near * 2) << 7) / cos. The sin/cos ratio cancels cMath's
		// fixed-point scale, so the result is 2 * near * tan(341) scaled by 128.
		s_camH = (cMath.sin(341) * s_camNearView * 2 << 7) / cMath.cos(341);
		// Keeps the viewport aspect; for 4:3, camW is camH * 4 / 3.
		s_camW = (int)((float)(s_camH * s_camViewportW) / (float)s_camViewportH);
	}

	/**
	 * Draw menu car.
	 * @param vX Viewport X.
	 * @param vY Viewport Y.
	 * @param vW Viewport width.
	 * @param vH Viewport height.
	 * @param camLever Camera lever.
	 * @param camPitch Camera pitch.
	 * @param meshYaw Player car mesh yaw.
	 * @param camXTranslate Camera X translate.
	 * @param paintCar If true car automaticaly painted.
	 */
	private static void drawMenuCar(int vX, int vY, int vW, int vH, int camLever, int camPitch, int meshYaw, int camXTranslate, boolean paintCar)
	{
		// set clip
		s_g.setClip(vX, vY, vW, vH);
		int camX = 0 + camXTranslate;
		// The shift by 12 removes the fixed-point scale from the trig product.
		int camY = (-500 - cMath.cos(camPitch) * camLever) >> 12;
		int camZ = (0 - cMath.sin(camPitch) * camLever) >> 12;
		// begin 3D rendering
		begin3D(s_g, vX, vY, vW, vH, 0);
		setCamera(1024, -275, 0, camX, camY, camZ);
		// The shared player car is placed at a fixed pose with zero speed, overwriting whatever
		// state it held.
		s_playerCar.mX = 0;
		s_playerCar.mY = 0;
		s_playerCar.mZ = -5;
		s_playerCar.mYaw = meshYaw;
		s_playerCar.mSpeed = 0;
		s_playerCar.mPitch = 0;
		//
		// Render player mesh
		//
		if (paintCar)
		{
			s_playerCar.render(s_g3d);
			// The neon effect is drawn only for unlocked cars.
			if (_carStatus[_car_current] != 0)
			{
				cNeon.render(s_g3d, s_playerCar.mX, s_playerCar.mY, s_playerCar.mZ, s_playerCar.mYaw, s_playerCar.mCarWidth, s_playerCar.mCarLength);
			}
		}
		// end 3D rendering
		end3D();
		// reset clip
		s_g.setClip(0, 0, s_screenWidth, s_screenHeight);
	}

	/*function used for setting current player car palette*/
	private static void setPlayerPalette(int id)
	{
		/* load texture data from file */
		LoadFileDataBuffer();

		// Textures load only while the garage sprites are null. loadPlayerCar nulls them, so the
		// first call after a car change loads that car's textures.
		if (s_garageSpriteCar == null)
		{
			int meshIdx = cCar.s_mCarProperties[k_car_list[_car_current][0]][0];
			int textureIdx = cMesh.s_mMeshProperties[meshIdx][0];
			s_garageSpriteCar = new ASprite();
			LoadFile("/res/" + cTexture.s_textureFiles[textureIdx] + ".tex");
			s_garageSpriteCar.Load(_file_data, 0);
			s_playerCar.mMesh.mTexture.mSprite = s_garageSpriteCar;
			Lib_Close();
		}

		if (s_garageSpriteWheel == null)
		{
			int meshIdx = cCar.s_mCarProperties[k_car_list[_car_current][0]][1];
			int textureIdx = cMesh.s_mMeshProperties[meshIdx][0];
			s_garageSpriteWheel = new ASprite();
			LoadFile("/res/" + cTexture.s_textureFiles[textureIdx] + ".tex");
			s_garageSpriteWheel.Load(_file_data, 0);
			s_playerCar.mWheels.mTexture.mSprite = s_garageSpriteWheel;
			Lib_Close();
		}

		s_lastPlayerPalette[_car_current] = (byte)id;
		_car_palette = id;
		s_playerCar.mMesh.mTexture.setPalette(id);
		s_playerCar.mMesh.mTexture.buildTexture();
		// Wheels use palette 1 only when id equals the number of colours for the current car;
		// otherwise they use palette 0.
		s_playerCar.mWheels.mTexture.setPalette(id != k_car_color[_car_current].length ? 0 : 1);
		s_playerCar.mWheels.mTexture.buildTexture();

		/* free texture data */
		UnloadFileDataBuffer();

		// Requests a collection after the file buffer is released.
		Call_System_GC(false);
	}

	/**Load player car mesh and textures.
	 * @param direction Offset added to the current car index; wraps around the car list.
	 * @param index Car palette index, or -1 to leave the palette unchanged.
	 */
	private static void loadPlayerCar(int direction, int index)
	{
		if (s_playerCar.mMesh != null)
		{
			s_playerCar.mMesh.unload();
			s_playerCar.mMesh = null;
		}
		if (s_playerCar.mWheels != null)
		{
			s_playerCar.mWheels.unload();
			s_playerCar.mWheels = null;
		}

		// Wraps to the opposite end rather than taking a modulo, so only steps of -1, 0 or +1 keep
		// their offset. For example, -1 from car 0 gives the last car.
		_car_current += direction;
		if (_car_current < 0)
		{
			_car_current = k_car_list.length - 1;
		}
		if (_car_current >= k_car_list.length)
		{
			_car_current = 0;
		}
		
		// update car model in case we changed menu
		s_selectedMenuCar = k_car_list[_car_current][0];
		if (s_garageSpriteCar != null)
		{
			s_garageSpriteCar.unload();
			s_garageSpriteCar = null;
		}

		if (s_garageSpriteWheel != null)
		{
			s_garageSpriteWheel.unload();
			s_garageSpriteWheel = null;
		}

		s_playerCar.mModelType = s_selectedMenuCar;

		Lib_Open(cMesh.getLib(cCar.s_mCarProperties[s_selectedMenuCar][0]), true);
		s_playerCar.InitCarMesh();
		Lib_Close();

		Lib_Open("/meshprop", true);
		s_playerCar.InitCarAnchors();
		Lib_Close();


		// With -1 no texture is rebuilt here; the garage sprites stay null until setPlayerPalette
		// runs.
		if (index != -1)
		{
			_car_palette = index;
			s_lastPlayerPalette[_car_current] = (byte)(index - 1);
			setPlayerPalette(index);
		}

		//update car dimensions
		s_playerCar.mCarWidth = car_garage_init[_car_current][7];
		s_playerCar.mCarLength = car_garage_init[_car_current][8];
	}

	/** Load enemy car meshes and textures. */
	private static void loadEnemies()
	{
		// Does nothing without an enemy array. The loops below require at least five enemy cars
		// and two enemy sprites.
		if (s_enemyCar == null)
		{
			return;
		}
		for (int i = 0; i < 2; ++i)
		{
			if (s_garageSpriteEnemyCar[i] != null)
			{
				s_garageSpriteEnemyCar[i].unload();
				s_garageSpriteEnemyCar[i] = null;
			}
			if (s_enemyCar[i].mMesh != null)
			{
				s_enemyCar[i].mMesh.unload();
				s_enemyCar[i].mMesh = null;
			}
			if (s_enemyCar[i].mWheels != null)
			{
				s_enemyCar[i].mWheels.unload();
				s_enemyCar[i].mWheels = null;
			}
		}
		int carModel;
		// init enemy cars
		for (int i = 0; i < 2; ++i)
		{
			// Both loaded enemies use the model currently selected in the menu.
			carModel = s_selectedMenuCar;
			s_enemyCar[i].mModelType = carModel;
			Lib_Open(cMesh.getLib(cCar.s_mCarProperties[carModel][0]), true);
			s_enemyCar[i].InitCarMesh(i);
			Lib_Close();

			Lib_Open("/meshprop", true);
			s_enemyCar[i].InitCarAnchors();
			Lib_Close();
		}

		// remaining enemies share the meshes of the first two
		for (int i = 2; i < 5; ++i)
		{
			// With i & 1, enemies 2 and 4 share the objects of enemy 0 and enemy 3 shares those of
			// enemy 1. Unloading a shared mesh affects every car using it, which is why only
			// enemies 0 and 1 are unloaded above.
			s_enemyCar[i].mMesh = s_enemyCar[i & 1].mMesh;
			s_enemyCar[i].mMeshLod = s_enemyCar[i & 1].mMeshLod;
			s_enemyCar[i].mWheels = s_enemyCar[i & 1].mWheels;
		}

		LoadFileDataBuffer();

		for (int i = 0; i < 2; ++i)
		{
			if (s_garageSpriteEnemyCar[i] == null)
			{
				// The texture comes from the current car's mesh, matching the model loaded above.
				int meshIdx = cCar.s_mCarProperties[k_car_list[_car_current][0]][0];
				int textureIdx = cMesh.s_mMeshProperties[meshIdx][0];
				s_garageSpriteEnemyCar[i] = new ASprite();
				LoadFile("/res/" + cTexture.s_textureFiles[textureIdx] + ".tex");
				s_garageSpriteEnemyCar[i].Load(_file_data, 0);
				Lib_Close();
			}
			s_enemyCar[i].mMesh.mTexture.mSprite = s_garageSpriteEnemyCar[i];
			s_enemyCar[i].mMesh.mTexture.buildTexture();
		}

		// Player tuning is applied only to enemies 2 to 4.
		for (int i = 2; i < 5; ++i)
		{
			s_enemyCar[i].updatePlayerTuning(car_garage[_car_current]);
		}

		/* free texture data */
		UnloadFileDataBuffer();
	}

	/**
	 * Returns the first index in k_car_list whose model matches, or -1 when none does.
	 */
	static int getCarID(int carModel)
	{
		for (int i = 0; i < k_car_list.length; ++i)
		{
			if (k_car_list[i][0] == carModel)
			{
				return i;
			}
		}
		return -1;
	}

}
