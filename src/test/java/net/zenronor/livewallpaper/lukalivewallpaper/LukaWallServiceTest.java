/*
 * Runs the real engine on a BitmapSurfaceHolder and checks its frames by content. Strings are
 * checked in drawing order through holder.texts, and images through counts of pixels with each
 * asset's exact colour. Each test fakes the device first, then starts the engine and acts on it.
 * It advances the main looper's clock to let timed redraws run or to prove that none run.
 */
package net.zenronor.livewallpaper.lukalivewallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * The wallpaper's jobs, started in its host as LukaWallExample starts it: a 480x800 surface, so
 * the battery circle is 240 across with its centre at (240, 520).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LukaWallServiceTest {

	@Test
	public void drawsClockRingStorageAndApps() throws Exception {
		LukaWallExample.setUpDevice();
		LukaWallExample.sendBattery(75, 100, BatteryManager.BATTERY_STATUS_CHARGING);
		// The time is read on both sides of start, so the check still passes if the minute changes
		// in between; substring(11) is the HH:mm part, substring(0, 10) the date.
		String before = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		LukaWallService.LukaWallEngine engine = BitmapSurfaceHolder.start(480, 800);
		String after = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		BitmapSurfaceHolder holder = (BitmapSurfaceHolder) engine.getSurfaceHolder();

		String shown = String.join("|", holder.texts);
		assertTrue(shown, shown.contains(before.substring(11)) || shown.contains(after.substring(11)));
		assertTrue(shown, shown.contains(before.substring(0, 10)) || shown.contains(after.substring(0, 10)));
		assertTrue(shown, shown.startsWith("75%|power|CHARGING|"));
		// 32GB with 12GB free is 20GB used, and 20 / 32 = 62.50%; the card's 16GB with 4GB free is
		// 12GB used, 75.00%.
		assertTrue(shown, shown.contains("|InternalStorage  32GB|storage usage  20GB (62.50%)|"));
		assertTrue(shown, shown.contains("|ExternalStorage  16GB|storage usage  12GB (75.00%)|"));
		// Three running installed apps, this one included, and their count is the last text of the
		// frame.
		assertTrue(shown, shown.endsWith("|Active Apps|3"));
		// luka1 is the first character's color image; more than 10000 matching pixels means it was
		// drawn.
		assertTrue(count(holder.frame, "luka1") > 10000);

		// A new surface size reloads the images at that size: the background fills it all.
		holder.resize(engine, 800, 480);
		// (790, 10) is near the top right corner of the 800x480 frame, beyond the 480 width of the
		// old frame.
		assertEquals(assetColor("luka_back"), holder.frame.getPixel(790, 10));

		// Destroyed, it draws no more, even for a battery broadcast.
		engine.onDestroy();
		int frames = holder.frames;
		LukaWallExample.sendBattery(50, 100, BatteryManager.BATTERY_STATUS_CHARGING);
		// Two seconds of looper time let any timed redraw run; none may add a frame.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(frames, holder.frames);
	}

	@Test
	public void batteryBroadcastChangesTheRing() throws Exception {
		LukaWallExample.sendBattery(25, 100, BatteryManager.BATTERY_STATUS_DISCHARGING);
		// The broadcast sent before start is sticky, so the engine's first frame already shows 25%
		// and DISCHARGING.
		LukaWallService.LukaWallEngine engine = BitmapSurfaceHolder.start(480, 800);
		BitmapSurfaceHolder holder = (BitmapSurfaceHolder) engine.getSurfaceHolder();
		assertTrue(holder.texts.contains("25%"));
		assertTrue(holder.texts.contains("DISCHARGING"));
		// At nine o'clock on the ring: outside a 25% arc, inside a 90% one.
		int empty = holder.frame.getPixel(135, 520);

		// Level 45 of scale 50 is 90%, so the percentage comes from level / scale and not from the
		// level alone.
		LukaWallExample.sendBattery(45, 50, BatteryManager.BATTERY_STATUS_FULL);
		assertTrue(holder.texts.contains("90%"));
		assertTrue(holder.texts.contains("FULL"));
		assertNotEquals(empty, holder.frame.getPixel(135, 520));
	}

	@Test
	public void touchOnTheBatteryCircleShowsACatForASecond() throws Exception {
		LukaWallService.LukaWallEngine engine = BitmapSurfaceHolder.start(480, 800);
		BitmapSurfaceHolder holder = (BitmapSurfaceHolder) engine.getSurfaceHolder();
		int cat = assetColor("megurineko1");
		int frames = holder.frames;

		// (20, 20) is far outside the circle of radius 120 around (240, 520), so no frame is drawn
		// in the next second.
		engine.onTouchEvent(touch(20, 20));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(frames, holder.frames);

		// (300, 600) is 60 right of and 80 below the centre, 100 away, so it is inside the radius
		// of 120.
		engine.onTouchEvent(touch(300, 600));
		assertEquals(cat, holder.frame.getPixel(240, 520));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertNotEquals(cat, holder.frame.getPixel(240, 520));

		// Hidden, the wallpaper stops redrawing: the cat stays until it is shown again.
		engine.onVisibilityChanged(false);
		engine.onTouchEvent(touch(240, 520));
		// The count is taken after the touch, so a frame drawn by that touch is allowed; the next
		// three seconds must add none.
		frames = holder.frames;
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(frames, holder.frames);
		assertEquals(cat, holder.frame.getPixel(240, 520));
	}

	@Test
	public void changedSettingReachesTheEngine() throws Exception {
		LukaWallService.LukaWallEngine engine = BitmapSurfaceHolder.start(480, 800);
		BitmapSurfaceHolder holder = (BitmapSurfaceHolder) engine.getSurfaceHolder();
		ListPreference[] lists = LivewallPreferenceTest.openLists();
		ListPreference colorTypeList = lists[0];
		ListPreference characterList = lists[1];

		for (int i = 0; i < LukaWallEnvironment.characterTypeVal.length; i++) {
			// The arrays are indexed together, so entry i of each must belong to the same
			// character.
			String character = LukaWallEnvironment.characterTypeVal[i];
			String color = LukaWallEnvironment.characterColorImg[i];
			String silet = LukaWallEnvironment.characterSiletImg[i];

			characterList.setValue(character);
			// Setting a list value writes it to config.cfg and redraws the engine with no looper
			// idling in between, as the checks right after show.
			colorTypeList.setValue("1");
			assertArrayEquals(new String[] { "1", character },
					Common.LoadConfig(RuntimeEnvironment.getApplication()));
			assertTrue(color, count(holder.frame, color) > 10000);
			assertEquals(color, 0, count(holder.frame, silet));
			assertTrue(count(holder.frame, LukaWallEnvironment.characterBackImg[i]) > 10000);
			assertTrue(count(holder.frame, LukaWallEnvironment.characterLogoImg[i]) > 1000);

			colorTypeList.setValue("2");
			assertArrayEquals(new String[] { "2", character },
					Common.LoadConfig(RuntimeEnvironment.getApplication()));
			assertTrue(silet, count(holder.frame, silet) > 10000);
			assertEquals(silet, 0, count(holder.frame, color));
		}
	}

	private static MotionEvent touch(int x, int y) {
		long now = SystemClock.uptimeMillis();
		// ACTION_DOWN alone, with equal down and event times and no meta state, is the whole touch
		// the engine gets.
		return MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
	}

	/** The colour at the centre of an asset: the colour of its one shape. */
	private static int assetColor(String name) {
		Bitmap image = Common.loadImageFile(name, RuntimeEnvironment.getApplication().getResources());
		return image.getPixel(image.getWidth() / 2, image.getHeight() / 2);
	}

	/** How many pixels of the frame have the colour of the asset's shape. */
	private static int count(Bitmap frame, String name) {
		int color = assetColor(name);
		int[] pixels = new int[frame.getWidth() * frame.getHeight()];
		frame.getPixels(pixels, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
		int n = 0;
		for (int pixel : pixels) {
			// Pixels must match exactly, so blended edges do not count, and the thresholds in the
			// tests are lower bounds.
			if (pixel == color) {
				n++;
			}
		}
		return n;
	}
}
