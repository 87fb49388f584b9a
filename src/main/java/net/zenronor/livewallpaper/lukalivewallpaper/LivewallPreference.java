/*
 * Builds the live wallpaper's settings screen in code with two list preferences, one for color
 * type and one for character, whose keys, entries and stored values come from LukaWallEnvironment.
 * Titles and character names follow the device locale, and the initial selections come from the
 * config file read by Common.LoadConfig.
 */
package net.zenronor.livewallpaper.lukalivewallpaper;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import java.util.Locale;

public class LivewallPreference extends PreferenceActivity {

	// カラー設定プリファレンス
	private ListPreference colorTypeList;
	// キャラクター設定プリファレンス
	private ListPreference characterList;
	// メイン画面スクリーン
	private PreferenceScreen mainScreen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mainScreen = getPreferenceManager().createPreferenceScreen(this);
		setPreferenceScreen(mainScreen);

		colorTypeList = new ListPreference(this);
		characterList = new ListPreference(this);

		// 日本の場合は日本語メッセージを呈示
		boolean jpFlg = Locale.JAPAN.equals(Locale.getDefault());

		if (jpFlg) {
			// タイトル
			this.setTitle("設定");
			// カラーリスト設定
			colorTypeList.setTitle("表示形式");
			colorTypeList.setSummary("キャラクターの表示色");
			// Both branches use the same keys and entry values, so a stored selection stays valid
			// when the device language changes.
			colorTypeList.setKey(LukaWallEnvironment.colorTypeKey);
			colorTypeList.setEntries(LukaWallEnvironment.colorType);
			colorTypeList.setEntryValues(LukaWallEnvironment.colorTypeVal);

			// キャラクターリスト設定
			characterList.setTitle("キャラクター");
			characterList.setSummary("表示するキャラクター");
			characterList.setKey(LukaWallEnvironment.characterTypeKey);
			characterList.setEntries(LukaWallEnvironment.characterTypeJp);
			characterList.setEntryValues(LukaWallEnvironment.characterTypeVal);
		} else {
			// タイトル
			this.setTitle("Settings");
			// カラーリスト設定
			colorTypeList.setTitle("Color Type");
			colorTypeList.setSummary("Select character color");
			colorTypeList.setKey(LukaWallEnvironment.colorTypeKey);
			colorTypeList.setEntries(LukaWallEnvironment.colorType);
			colorTypeList.setEntryValues(LukaWallEnvironment.colorTypeVal);

			// キャラクターリスト設定
			characterList.setTitle("Character");
			characterList.setSummary("Select display character");
			characterList.setKey(LukaWallEnvironment.characterTypeKey);
			characterList.setEntries(LukaWallEnvironment.characterTypeEng);
			characterList.setEntryValues(LukaWallEnvironment.characterTypeVal);
		}

		String[] settingsStr = Common.LoadConfig(this);
		// A default value applies only while nothing is stored under the key; it is set before
		// addPreference because the initial value is read when the preference is attached to the
		// screen.
		colorTypeList.setDefaultValue(settingsStr[0]);
		characterList.setDefaultValue(settingsStr[1]);

		mainScreen.addPreference(colorTypeList);
		mainScreen.addPreference(characterList);
	}

}
