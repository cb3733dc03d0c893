package android.app.wallpaper;

/**
 * Host stand-in: Robolectric 4.18.1's ShadowWallpaperManager names this SDK 36 class in two method
 * signatures, so on SDK 35 (android-all lacks it) WallpaperManager cannot even initialise. Only its
 * name is needed; nothing here is called.
 */
public final class WallpaperDescription {
}
