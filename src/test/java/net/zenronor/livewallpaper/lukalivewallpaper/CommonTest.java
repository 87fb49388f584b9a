/*
 * Checks Common's helpers against Robolectric's fake system: byte counts turned into display
 * strings, the two-value config file and its defaults, character lookup by number, the merge of
 * running processes and services into installed apps, and that every image name in
 * LukaWallEnvironment's tables loads from resources.
 */
package net.zenronor.livewallpaper.lukalivewallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rules in Common that the wallpaper's jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonTest {

	@Test
	public void byteStringsUseBinaryUnits() {
		// Below 1024 the count stays in bytes with a thousands separator; 1536 is 1.5 times 1024,
		// expected with two decimals as 1.50KB.
		assertEquals("1,023Bytes", Common.getByteString(1023));
		assertEquals("1.50KB", Common.getByteString(1536));
		// 15000000 bytes is about 14.3 times 1048576, yet the expected text is a whole number with
		// a leading space.
		assertEquals(" 14MB", Common.getByteString(15000000));
		assertEquals("9.50GB", Common.getByteString(9L * 1073741824 + 536870912));
		// 2048 times 1073741824 stays in GB with a separator, so GB is the largest unit expected.
		assertEquals("2,048GB", Common.getByteString(2048L * 1073741824));
	}

	@Test
	public void configDefaultsToOneForEachMissingValue() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// With no config.cfg written, both values, color type then character, come back as "1".
		assertArrayEquals(new String[] { "1", "1" }, Common.LoadConfig(app));

		try (FileOutputStream out = app.openFileOutput("config.cfg", Context.MODE_PRIVATE)) {
			// A file with only one line: the missing second value still defaults to "1".
			out.write("2\n".getBytes());
		}
		assertArrayEquals(new String[] { "2", "1" }, Common.LoadConfig(app));
	}

	@Test
	public void unknownCharacterTypeTakesTheFirstCharacter() {
		CharacterInfo rin = Common.CreateCharacterInfo("3");
		assertEquals("Kagamine Rin", rin.name_eng);
		assertEquals("rineko", rin.neko_img);

		CharacterInfo unknown = Common.CreateCharacterInfo("9");
		// An unknown number keeps its id but takes the first character's names and images.
		assertEquals(9, unknown.id);
		assertEquals("Megurine Luka", unknown.name_eng);
		assertEquals("luka1", unknown.color_img);
		// The text is parsed as a number, so non-digits throw instead of falling back.
		assertThrows(NumberFormatException.class, () -> Common.CreateCharacterInfo("x"));
	}

	@Test
	public void activeApplicationsCountEachInstalledPackageOnce() {
		Application app = RuntimeEnvironment.getApplication();
		for (String name : new String[] { "org.example.mail", "org.example.sync" }) {
			PackageInfo pkg = new PackageInfo();
			pkg.packageName = name;
			shadowOf(app.getPackageManager()).installPackage(pkg);
		}
		List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<ActivityManager.RunningAppProcessInfo>();
		// mail runs twice, not.installed is no installed package, and sync only runs as a service.
		for (String name : new String[] { "org.example.mail", "org.example.mail", "not.installed" }) {
			ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
			process.processName = name;
			processes.add(process);
		}
		List<ActivityManager.RunningServiceInfo> services = new ArrayList<ActivityManager.RunningServiceInfo>();
		for (String name : new String[] { "org.example.mail", "org.example.sync" }) {
			ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
			service.process = name;
			services.add(service);
		}
		ActivityManager actMng = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(actMng).setProcesses(processes);
		shadowOf(actMng).setServices(services);

		ArrayList<ProcessInfo> active = Common.getActiveApplication(app);
		// Two entries: mail once as App despite its second process and its service, sync as
		// Service, and not.installed dropped.
		assertEquals(2, active.size());
		assertEquals("org.example.mail", active.get(0).packageName);
		assertEquals("App", active.get(0).type);
		assertEquals("org.example.sync", active.get(1).packageName);
		assertEquals("Service", active.get(1).type);
	}

	@Test
	public void everyImageTheTablesNameOpens() {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		List<String> names = new ArrayList<String>();
		names.addAll(Arrays.asList(LukaWallEnvironment.characterColorImg));
		names.addAll(Arrays.asList(LukaWallEnvironment.characterSiletImg));
		names.addAll(Arrays.asList(LukaWallEnvironment.characterBackImg));
		names.addAll(Arrays.asList(LukaWallEnvironment.characterLogoImg));
		for (String neko : LukaWallEnvironment.characterNekoImg) {
			// Each cat name stands for five images, numbered 1 to 5 after the name.
			for (int i = 1; i <= 5; i++) {
				names.add(neko + i);
			}
		}
		for (String name : names) {
			assertNotNull(name, Common.loadImageFile(name, res));
		}
		// An unknown name gives null rather than an exception.
		assertNull(Common.loadImageFile("missing", res));
	}
}
