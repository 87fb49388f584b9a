package net.zenronor.livewallpaper.lukalivewallpaper;

import android.graphics.Color;

/**
 * 環境固定設定
 *
 */
public class LukaWallEnvironment {

	/**
	 * カラータイプ設定キー
	 */
	public static final String colorTypeKey = "color_type";

	/**
	 * キャラクタータイプ設定キー
	 */
	public static final String characterTypeKey = "character_type";

	// 現在読み込んでいるキャラクターの設定内容
	public static CharacterInfo currentCharacter;

	// キロ単位
	public static final int kilo = 1024;
	// メガ単位
	public static final int mega = 1048576;
	// ギガ単位
	public static final int giga = 1073741824;
	// メモリ表示テキスト色（濃い）
	public static final int darkPink = Color.argb(170, 255, 27, 140);
	// メモリ表示テキスト色（薄い）
	public static final int thinPink = Color.argb(119, 255, 114, 184);

	// カラータイプ
	public static final String[] colorType = { "Color", "Silet" };
	// カラータイプ識別値
	public static final String[] colorTypeVal = { "1", "2" };

	// キャラクター種別
	public static final String[] characterTypeVal = { "1", "2", "3", "4" };
	// キャラクター名称
	public static final String[] characterTypeJp = {
			"巡音ルカ",
			"初音ミク",
			"鏡音リン",
			"巡音ルカ2"
	};
	// キャラクター名称
	public static final String[] characterTypeEng = {
			"Megurine Luka",
			"Hatsune Miku",
			"Kagamine Rin",
			"Megurine Luka 2"
	};
	// キャラクター画像（カラー）
	public static final String[] characterColorImg = {
			"luka1",
			"miku1",
			"rin1",
			"luka2.1"
	};
	// キャラクター画像（シレット）
	public static final String[] characterSiletImg = {
			"luka2",
			"miku2",
			"rin2",
			"luka2.2"
	};
	// キャラクター背景画像
	public static final String[] characterBackImg = {
			"luka_back",
			"miku_back",
			"rin_back",
			"luka_back"
	};
	// キャラクターロゴ画像
	public static final String[] characterLogoImg = {
			"luka_logo",
			"miku_logo",
			"rin_logo",
			"luka_logo"
	};

	// メモリ表示テキスト色（濃い）
	public static final int[] characterDarkColor = {
			Color.argb(170, 255, 27, 140),
			Color.argb(170, 77, 255, 244),
			Color.argb(170, 255, 226, 67),
			Color.argb(170, 255, 27, 140),
	};
	// メモリ表示テキスト色（薄い）
	public static final int[] characterThinColor = {
			Color.argb(119, 255, 114, 184),
			Color.argb(119, 125, 241, 255),
			Color.argb(119, 255, 246, 199),
			Color.argb(119, 255, 114, 184),
	};
	// 猫画像
	public static final String[] characterNekoImg = {
			"megurineko",
			"hatsuneko",
			"rineko",
			"megurineko"
	};
}
