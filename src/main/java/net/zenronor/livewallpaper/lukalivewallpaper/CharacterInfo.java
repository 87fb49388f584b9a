package net.zenronor.livewallpaper.lukalivewallpaper;

/**
 * One character's names, image asset names and text colors, copied from the LukaWallEnvironment
 * tables.
 */
class CharacterInfo {

	// キャラクターID
	int id;
	// キャラクター日本語名
	String name_jp;
	// キャラクター英語名
	String name_eng;
	// キャラクター背景画像
	String back_img;
	// キャラクターロゴ画像
	String logo_img;
	// キャラクター画像（カラー）
	String color_img;
	// キャラクター画像（シレット）
	String silet_img;
	// メモリ表示テキスト色（濃い）
	int darkColor;
	// メモリ表示テキスト色（薄い）
	int thinColor;
	// 猫画像
	String neko_img;
}
