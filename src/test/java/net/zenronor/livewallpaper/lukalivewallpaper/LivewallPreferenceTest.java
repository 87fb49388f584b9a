/*
 * Checks the settings activity from outside and from inside. The wallpaper picker's query must
 * find the one service guarded by BIND_WALLPAPER whose metadata names LivewallPreference. Opening
 * that activity must show the two lists with titles and entries from resources for the current
 * locale, and with values read from config.cfg. openLists is shared with LukaWallServiceTest,
 * which changes the lists' values to drive a running engine.
 */
package net.zenronor.livewallpaper.lukalivewallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperInfo;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.service.wallpaper.WallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The settings screen's two lists, in English and under Locale.JAPAN, and the way the wallpaper
 * picker finds it.
 */
@RunWith(RobolectricTestRunner.class)
public class LivewallPreferenceTest {

	@Test
	public void wallpaperPickerFindsTheServiceAndItsSettings() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		List<ResolveInfo> found = app.getPackageManager().queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
		// Exactly one service must answer the wallpaper intent.
		assertEquals(1, found.size());
		assertEquals(Manifest.permission.BIND_WALLPAPER, found.get(0).serviceInfo.permission);
		// GET_META_DATA above is needed here: WallpaperInfo reads the service's wallpaper
		// metadata, which names the settings activity.
		WallpaperInfo info = new WallpaperInfo(app, found.get(0));
		assertEquals(LukaWallService.class.getName(), info.getServiceName());
		assertEquals(LivewallPreference.class.getName(), info.getSettingsActivity());
	}

	@Test
	public void englishListsTakeTheirDefaultsFromConfig() {
		Application app = RuntimeEnvironment.getApplication();
		// Saved before the activity is built, so the lists must take their starting values from
		// the config file: color type "2" and character "3".
		Common.SaveConfig(app, "2", "3");
		ListPreference[] lists = openLists();
		ListPreference colorTypeList = lists[0];
		ListPreference characterList = lists[1];

		assertEquals("Settings", ((Activity) colorTypeList.getContext()).getTitle());
		assertEquals("Color Type", colorTypeList.getTitle());
		assertArrayEquals(new String[] { "Color", "Silet" }, colorTypeList.getEntries());
		assertEquals("2", colorTypeList.getValue());
		assertEquals("Character", characterList.getTitle());
		assertArrayEquals(new String[] { "Megurine Luka", "Hatsune Miku", "Kagamine Rin",
				"Megurine Luka 2" }, characterList.getEntries());
		assertEquals("3", characterList.getValue());
	}

	@Test
	@Config(qualifiers = "ja-rJP")
	public void japaneseListsUnderLocaleJapan() {
		ListPreference[] lists = openLists();
		ListPreference colorTypeList = lists[0];
		ListPreference characterList = lists[1];

		assertEquals("設定", ((Activity) colorTypeList.getContext()).getTitle());
		assertEquals("表示形式", colorTypeList.getTitle());
		// No config is saved in this test, so both lists start at "1".
		assertEquals("1", colorTypeList.getValue());
		assertEquals("キャラクター", characterList.getTitle());
		assertArrayEquals(new String[] { "巡音ルカ", "初音ミク", "鏡音リン", "巡音ルカ2" },
				characterList.getEntries());
		assertEquals("1", characterList.getValue());
	}

	/**
	 * Opens the settings screen, as the wallpaper picker does.
	 *
	 * @return its two lists: color type, then character
	 */
	static ListPreference[] openLists() {
		// setup() takes the activity through create, start and resume, so its preferences exist
		// before findPreference runs.
		PreferenceActivity settings = Robolectric.buildActivity(LivewallPreference.class).setup()
				.get();
		// Both casts need the keys to name ListPreferences, and callers rely on this order when
		// they index the array.
		return new ListPreference[] {
				(ListPreference) settings.findPreference(LukaWallEnvironment.colorTypeKey),
				(ListPreference) settings.findPreference(LukaWallEnvironment.characterTypeKey) };
	}
}
