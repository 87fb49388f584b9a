/*
 * Lets tests run the real wallpaper engine against an in-memory surface. start builds the service
 * and engine, plants this holder in the engine by reflection and makes the lifecycle calls the
 * system would. Every lockCanvas returns a canvas over the shared frame bitmap, so the engine's
 * drawing lands there, while frames and texts record how many frames were drawn and which strings
 * the newest one held. resize must run before the first frame, since it is the only place frame is
 * made.
 */
package net.zenronor.livewallpaper.lukalivewallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.service.wallpaper.WallpaperService;

import com.android.internal.view.BaseSurfaceHolder;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the window that the system gives a wallpaper.
 *
 * Robolectric attaches no window to a wallpaper engine, so its lockCanvas would give null. This
 * surface draws each frame into a Bitmap instead, counts the frames and keeps the texts of the
 * last one.
 */
class BitmapSurfaceHolder extends BaseSurfaceHolder {

	// 最後に描画した画面
	Bitmap frame;
	// 描画した画面の数
	int frames;
	// 最後の画面に描画した文字列
	final List<String> texts = new ArrayList<String>();

	/**
	 * Starts the wallpaper as the system does: creates the service, takes its engine, hands it
	 * this surface, gives the surface a size and makes it visible.
	 *
	 * @param width
	 * @param height
	 * @return
	 */
	static LukaWallService.LukaWallEngine start(int width, int height) throws Exception {
		LukaWallService service = Robolectric.setupService(LukaWallService.class);
		LukaWallService.LukaWallEngine engine = (LukaWallService.LukaWallEngine) service
				.onCreateEngine();
		BitmapSurfaceHolder holder = new BitmapSurfaceHolder();
		// mSurfaceHolder is the framework Engine's own private field; setting it makes
		// engine.getSurfaceHolder() return this holder, which the tests cast back to
		// BitmapSurfaceHolder.
		Field surfaceHolder = WallpaperService.Engine.class.getDeclaredField("mSurfaceHolder");
		surfaceHolder.setAccessible(true);
		surfaceHolder.set(engine, holder);

		engine.onCreate(holder);
		// Runs the work that onCreate posted to the main looper before the surface gets its size.
		ShadowLooper.idleMainLooper();
		holder.resize(engine, width, height);
		engine.onVisibilityChanged(true);
		return engine;
	}

	/**
	 * Gives the surface a new size, as a rotation does.
	 *
	 * @param engine
	 * @param width
	 * @param height
	 */
	void resize(WallpaperService.Engine engine, int width, int height) {
		// The new bitmap is made before onSurfaceChanged, so frames drawn in reaction to it
		// already have the new size.
		frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		setSurfaceFrameSize(width, height);
		engine.onSurfaceChanged(this, PixelFormat.RGBA_8888, width, height);
	}

	@Override
	public Canvas lockCanvas() {
		frames++;
		texts.clear();
		return new Canvas(frame) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
				super.drawText(text, x, y, paint);
			}

			@Override
			public void drawTextOnPath(String text, Path path, float hOffset, float vOffset,
					Paint paint) {
				texts.add(text);
				super.drawTextOnPath(text, path, hOffset, vOffset, paint);
			}
		};
	}

	/**
	 * Nothing to post: the canvas drew straight into frame.
	 */
	@Override
	public void unlockCanvasAndPost(Canvas canvas) {
	}

	@Override
	public boolean isCreating() {
		return false;
	}

	@Override
	public void setKeepScreenOn(boolean screenOn) {
	}

	@Override
	public void onUpdateSurface() {
	}

	@Override
	public void onRelayoutContainer() {
	}

	@Override
	public boolean onAllowLockCanvas() {
		return true;
	}
}
