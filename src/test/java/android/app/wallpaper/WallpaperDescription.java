// Stand-in for android.app.wallpaper.WallpaperDescription (API 36): Robolectric 4.18.1's ShadowWallpaperManager
// names it, and the SDK 35 android-all jar lacks it, so WallpaperManager could not load without it.
package android.app.wallpaper;

/**
 * Declares no members: the class only has to resolve for WallpaperManager to load.
 */
public final class WallpaperDescription {
}
