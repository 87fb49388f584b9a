/*
 * Renders the wallpaper and its settings screen to PNG files for a person to look at, and asserts
 * nothing. setUpDevice and sendBattery fake the storage, running apps and battery that the
 * wallpaper shows. They run before the engine starts so that its first frame already shows them;
 * LukaWallServiceTest reuses both for its checks.
 */
package net.zenronor.livewallpaper.lukalivewallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Environment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the wallpaper and its settings screen in Robolectric, the host here, and writes both
 * screens as PNG files under target/. Run it with: mvn test -Dtest=LukaWallExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LukaWallExample {

	@Test
	public void start() throws Exception {
		setUpDevice();
		sendBattery(75, 100, BatteryManager.BATTERY_STATUS_CHARGING);
		LukaWallService.LukaWallEngine engine = BitmapSurfaceHolder.start(720, 1280);
		write(((BitmapSurfaceHolder) engine.getSurfaceHolder()).frame, "luka-wallpaper.png");

		Activity settings = Robolectric.buildActivity(LivewallPreference.class).setup().get();
		View screen = settings.getWindow().getDecorView();
		// Measuring and laying out with exact 720x1280 specs gives the decor view the bitmap's
		// size before it is drawn.
		screen.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 720, 1280);
		Bitmap settingsImage = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(settingsImage));
		write(settingsImage, "luka-settings.png");
	}

	/**
	 * The system's storage and processes: 32GB inside with 12GB free, a mounted 16GB card with
	 * 4GB free, and three running apps (this one, org.example.mail and org.example.music).
	 */
	static void setUpDevice() {
		// With the shadow's 4096-byte blocks, 8388608 blocks is 32GB and 3145728 free blocks is
		// 12GB.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 8388608, 3145728, 3145728);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File card = new File(Environment.getExternalStorageDirectory(), "ext_sd");
		// mkdirs makes the ext_sd directory really exist before its stats are registered.
		card.mkdirs();
		// 4194304 blocks of 4096 bytes is 16GB, and 1048576 free blocks is 4GB.
		ShadowStatFs.registerStats(card, 4194304, 1048576, 1048576);

		Application app = RuntimeEnvironment.getApplication();
		List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<ActivityManager.RunningAppProcessInfo>();
		// This app's own package is one of the three, so it counts among the active apps.
		for (String name : new String[] { app.getPackageName(), "org.example.mail",
				"org.example.music" }) {
			PackageInfo pkg = new PackageInfo();
			pkg.packageName = name;
			// Each process name is also installed as a package, since CommonTest shows that
			// processes of uninstalled packages are not counted.
			shadowOf(app.getPackageManager()).installPackage(pkg);
			ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
			process.processName = name;
			processes.add(process);
		}
		ActivityManager actMng = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(actMng).setProcesses(processes);
	}

	/**
	 * The system's sticky battery broadcast, delivered to the receivers that are registered.
	 */
	static void sendBattery(int level, int scale, int status) {
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
		battery.putExtra(BatteryManager.EXTRA_LEVEL, level);
		battery.putExtra(BatteryManager.EXTRA_SCALE, scale);
		battery.putExtra(BatteryManager.EXTRA_STATUS, status);
		// Being sticky, the intent also reaches receivers registered later, so the battery can be
		// sent before the engine starts.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(battery);
		// Delivers the broadcast to the receivers already registered before returning.
		ShadowLooper.idleMainLooper();
	}

	private static void write(Bitmap image, String name) throws Exception {
		// The path is relative to the working directory, so target/ must already exist, as it does
		// in a Maven build.
		File file = new File("target", name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			image.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote " + file.getAbsolutePath());
	}
}
