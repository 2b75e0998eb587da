/**
 * Device settings for the host the game runs on: MicroEmulator with a full-screen 240x320 canvas,
 * soft keys -6 (left) and -7 (right), MMAPI players that report their state.
 */
final class PLATFORM {
    /** Draw sprites through lcdui; the Nokia path needs ASprite.nokia_flags, which nothing fills. */
    static final boolean bUseNokiaUI = false;
    static final boolean bStreamReadBug = false;
    /**
     * False keeps -6 as the left soft key and -7 as the right, as this host sends them.
     */
    static final boolean bInverseSoftkeys = false;

    /**
     * With mMaxUpdatesPerFrame at 3 and 66 ms updates, one rendered frame advances the game at
     * most 198 ms.
     */
    static final boolean bUseCountDown = true;
    static final boolean bUse2DCountDown = false;
    static final boolean bUse3DSky = false;
    static final boolean bUseSmoke = true;
    static final boolean bUseObjectShadows = true;
    static final boolean bDoubleViewDistance = false;
    static final boolean bClearBackground = true;
    static final boolean bClearBackgroundMenu = true;
    static final boolean bUseExplicitTriangleStrip = true;
    static final boolean bUseMipmap = false;
    static final boolean bUseBilinearTexture = false;
    static final boolean bMenuCarTextureChangeSet = true;

    static final boolean bPrefetchAllSounds = false;
    static final boolean bOnlyOnePrefetchedSound = true;
    static final boolean bDeallocateOnStop = true;
    /**
     * The host's MMAPI players report their state, so their getState is used.
     */
    static final boolean bUseGetState = true;

    /** Game units per M3G unit. */
    static final float mCoord2JsrDivider = 100.0f;
    /** Fixed 66 ms updates run at most this many times per rendered frame. */
    static final int mMaxUpdatesPerFrame = 3;
    /** Step of the collision move-out loop, which ends past an offset of 500. */
    static final int mCollisionCheckStep = 50;
    /** Music longer than this (ms) is rebuilt once after s_sndRecreateBigSounds is set. */
    static final int mRecreateSoundsBiggerThanThis = 40000;
    /** Objects of a road layer above this get no mesh; 255 keeps them all. */
    static final int mRoadMaxLayer = 255;
    /** VolumeControl level, 0..100. */
    static final int mSoundVolume = 80;
    /** Loop count of the free-run music; 0 plays it endlessly. */
    static final int s_ingameSoundLoop = 0;
}
