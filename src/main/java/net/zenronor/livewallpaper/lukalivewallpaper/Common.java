/*
 * Static helpers for the wallpaper: they load PNG assets into mutable bitmaps and redraw them at a
 * new size, measure internal and external storage, and list running apps and services. They also
 * keep the two settings in the private file config.cfg, build a CharacterInfo from
 * LukaWallEnvironment's parallel arrays, and turn battery codes and byte counts into display text.
 * SaveConfig and LoadConfig share one line format, "color,character", so a change to one must be
 * matched in the other. The class keeps no fields; the storage size methods return -1 for
 * unavailable storage and 0 for a failed query.
 */
package net.zenronor.livewallpaper.lukalivewallpaper;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * 共通関数用
 *
 */
public class Common {

	/**
	 * 画像ファイルを読み込み、Bitmap形式を返す
	 *
	 * @param filename
	 * @param res
	 * @return
	 */
	public static Bitmap loadImageFile(String filename, Resources res) {
		Bitmap ret = null;

		try {
			AssetManager as = res.getAssets();
			// Appends ".png" to filename and opens that asset; any failure to open or decode
			// leaves ret null, so the method returns null instead of throwing.
			InputStream is = as.open(String.format("%s.png", filename));

			ret = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		Bitmap ret2 = null;
		if (ret != null) {
			// decodeStream returns an immutable bitmap by default, so it is copied into a mutable
			// ARGB_8888 bitmap that can be drawn on, and the decoded original is recycled at once
			// to free its pixels.
			ret2 = ret.copy(Bitmap.Config.ARGB_8888, true);
			ret.recycle();
		}
		return ret2;

	}

	/**
	 * Bitmapサイズを変更する
	 *
	 * @param con
	 * @param src
	 * @param width
	 * @param height
	 * @return
	 */
	public static Bitmap ChangeBitmapSize(Context con, Bitmap src, int width,
			int height) {
		// A null source returns null before any bitmap is allocated.
		if (src == null) {
			return null;
		}

		// The target is a blank bitmap of exactly width by height; ChBmpSize is given the source
		// and draws onto a canvas over that target.
		Bitmap ret = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(ret);
		ChBmpSize cbs = new ChBmpSize(con, src);
		cbs.draw(c);
		// The source is recycled here, so callers must drop their reference to src and use only
		// the returned bitmap.
		src.recycle();

		return ret;
	}

	/**
	 * 外部メモリが利用できるか返す。
	 *
	 * @return
	 */
	public static boolean canUseExternalMemory() {
		String state = android.os.Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts as usable; read-only or removed states return false.
		return state.equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * 外部メモリーのパスを返します。
	 *
	 * @return
	 */
	public static File getExternalMemoryMountedPath() {
		if (canUseExternalMemory()) {
			return Environment.getExternalStorageDirectory();
		} else {
			return null;
		}
	}

	/**
	 * 外部メモリー(システムによって外部メモリが複数ある場合は、SDCARDの位置を探す)
	 *
	 * @return
	 */
	public static String getExternalStoragePath() {
		String ret = "";

		// Environment variables are checked in a fixed order and the first one that is set wins,
		// so EXTERNAL_STORAGE2, EXTERNAL_ALT_STORAGE or SECOND_VOLUME_STORAGE take priority over
		// EXTERNAL_STORAGE.
		ret = System.getenv("EXTERNAL_STORAGE2");
		if (ret == null) {
			ret = System.getenv("EXTERNAL_ALT_STORAGE");
			if (ret == null) {
				ret = System.getenv("SECOND_VOLUME_STORAGE");
				if (ret == null) {
					ret = System.getenv("EXTERNAL_STORAGE");
					if (ret == null) {
						// With none of the variables set, the fallback is an ext_sd folder under
						// the primary storage directory, or an empty string if that folder does
						// not exist.
						ret = Environment.getExternalStorageDirectory()
								.getPath();
						File fi = new File(ret + "/ext_sd");

						if (fi.exists()) {
							ret = fi.getPath();
						} else {
							ret = "";
						}
					}
				}
			}
		}

		return ret;
	}

	/**
	 * Get a storage available size of External
	 *
	 * @return
	 */
	public static long getExternalMemoryAvailableSize() {
		// Returns -1 when external storage is not mounted, 0 if the StatFs query throws, and
		// otherwise block size times free blocks, for example 4096 × 250000 = 1,024,000,000 bytes;
		// both factors are long, so the product is computed in long range.
		long ret = -1;
		try {
			if (canUseExternalMemory()) {
				File exmemPath = new File(getExternalStoragePath());
				if (exmemPath != null) {
					StatFs fs = new StatFs(exmemPath.getPath());
					long bkSize = fs.getBlockSize();
					long avaBlocks = fs.getAvailableBlocks();

					ret = bkSize * avaBlocks;
				}
			}
		} catch (Exception e) {
			ret = 0;
		}

		return ret;
	}

	/**
	 * Get a storage size of External
	 *
	 * @return
	 */
	public static long getExternalMemorySize() {
		// Same scheme as getExternalMemoryAvailableSize, but it uses the total block count, so the
		// result is the capacity of the volume rather than its free space.
		long ret = -1;
		try {
			if (canUseExternalMemory()) {
				File exmemPath = new File(getExternalStoragePath());
				if (exmemPath != null) {
					StatFs fs = new StatFs(exmemPath.getPath());
					long bkSize = fs.getBlockSize();
					long bkCount = fs.getBlockCount();

					ret = bkSize * bkCount;
				}
			}
		} catch (Exception e) {
			ret = 0;
		}

		return ret;
	}

	/**
	 * Get a storage available size of Internal
	 *
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static long getInternalMemoryAvailableSize() {
		// Measures the data partition from Environment.getDataDirectory with the same -1 and 0
		// conventions; free bytes are block size times available blocks.
		long ret = -1;
		try {
			File internalMemPath = Environment.getDataDirectory();
			if (internalMemPath != null) {
				StatFs fs = new StatFs(internalMemPath.getPath());
				long blockSize = fs.getBlockSize();
				long availableBlockSize = fs.getAvailableBlocks();
				ret = blockSize * availableBlockSize;
			}
		} catch (Exception e) {
			ret = 0;
		}

		return ret;
	}

	/**
	 * Get a storage size of Internal
	 *
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static long getInternalMemorySize() {
		// Total size of the data partition is block size times block count, or 0 if StatFs throws.
		long ret = -1;
		try {
			File internalMemPath = Environment.getDataDirectory();
			if (internalMemPath != null) {
				StatFs fs = new StatFs(internalMemPath.getPath());
				long bkSize = fs.getBlockSize();
				long bkCount = fs.getBlockCount();

				ret = bkSize * bkCount;
			}
		} catch (Exception e) {
			ret = 0;
		}

		return ret;
	}

	/**
	 * 現在アクティブになっているアプリをリストにして返します
	 *
	 * @param context
	 * @return
	 */
	public static ArrayList<ProcessInfo> getActiveApplication(Context context) {
		// Running processes are added first, then up to 100 running services, each mapped to its
		// package and added only once; because processes come first, a package found in both keeps
		// the type "App".
		ArrayList<ProcessInfo> returnList = new ArrayList<ProcessInfo>();

		ActivityManager actMng = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		PackageManager pckMng = context.getPackageManager();

		List<ActivityManager.RunningAppProcessInfo> processInfo = actMng
				.getRunningAppProcesses();

		if (processInfo != null) {
			for (ActivityManager.RunningAppProcessInfo info : processInfo) {
				try {
					// A process name that is not an installed package name, such as a package name
					// followed by ":remote", makes getApplicationInfo throw, and the catch below
					// skips that entry without ending the loop.
					ApplicationInfo appInfo = pckMng.getApplicationInfo(
							info.processName, 0);

					ProcessInfo pi = new ProcessInfo();
					// Linear duplicate check by package name; a match sets pi to null, which the
					// following test uses as the signal to skip.
					for (int i = 0; i < returnList.size(); i++) {
						if (returnList.get(i).packageName
								.equals(appInfo.packageName)) {
							pi = null;
							break;
						}
					}

					if (pi != null) {

						pi.aplName = (String) pckMng
								.getApplicationLabel(appInfo);
						pi.icon = pckMng.getApplicationIcon(appInfo);
						pi.packageName = appInfo.packageName;
						pi.type = "App";
						returnList.add(pi);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// The argument 100 caps how many services are returned; each service gets the same lookup
		// and duplicate check as above, with type "Service".
		List<ActivityManager.RunningServiceInfo> serviceInfo = actMng
				.getRunningServices(100);

		if (serviceInfo != null) {
			for (ActivityManager.RunningServiceInfo procInfo : serviceInfo) {
				try {
					ApplicationInfo appInfo = pckMng.getApplicationInfo(procInfo.process, 0);

					ProcessInfo pi = new ProcessInfo();
					for (int i = 0; i < returnList.size(); i++) {
						if (returnList.get(i).packageName.equals(appInfo.packageName)) {
							pi = null;
							break;
						}
					}

					if (pi != null) {
						pi.aplName = (String) pckMng
								.getApplicationLabel(appInfo);
						pi.icon = pckMng.getApplicationIcon(appInfo);
						pi.packageName = appInfo.packageName;
						pi.type = "Service";
						returnList.add(pi);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return returnList;
	}

	/**
	 * コンフィグファイルからコンフィグ情報を読み込む
	 *
	 * @return
	 */
	public static String[] LoadConfig(Context context) {
		BufferedReader br = null;
		// Both values default to "1" and are returned unchanged when the file is absent,
		// unreadable or has too few fields.
		String[] ret = new String[] { "1", "1" };

		try {
			boolean file_exists = false;
			// Scans the app's private file names for config.cfg so that openFileInput is only
			// called when the file exists.
			for (int i = 0; i < context.fileList().length; i++) {
				if ("config.cfg".equals(context.fileList()[i])) {
					file_exists = true;
				}
			}

			if (file_exists) {
				try {
					br = new BufferedReader(
							new InputStreamReader(
							context.openFileInput("config.cfg")));

					// Only the first line is read and split on commas: "2,3" gives {"2","3"} and
					// "2" gives {"2","1"}; an empty file makes readLine return null, the split
					// then throws, and the catch keeps both defaults.
					String temp = br.readLine();
					String[] tmp = temp.split(",");
					ret[0] = tmp.length >= 1 ? tmp[0] : "1";
					ret[1] = tmp.length >= 2 ? tmp[1] : "1";
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		} finally {
			// The reader is closed in finally, so the file is released even when parsing fails.
			if (br != null)
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}

		return ret;
	}

	/**
	 * コンフィグファイルにコンフィグ情報セーブ
	 *
	 * @param context
	 */
	public static void SaveConfig(Context context, String colorType, String characterType) {
		// ファイル書き込み
		BufferedWriter bw = null;
		try {
			try {
				// openFileOutput without append mode replaces any existing config.cfg, so each
				// save leaves a single line.
				bw = new BufferedWriter(
						new OutputStreamWriter(context.openFileOutput(
								"config.cfg", Context.MODE_WORLD_READABLE)));
				// Writes "color,character" followed by a newline, the exact shape LoadConfig
				// splits; neither value is checked, so a comma inside one would shift the fields
				// on reading.
				String outline = String.format("%s,%s",
						colorType, characterType);
				bw.write(outline);
				bw.newLine();
				bw.flush();

			} catch (Exception e) {
				e.printStackTrace();
			}
		} finally {
			if (bw != null)
				try {
					bw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}

	/**
	 * キャラクタ情報を作成する
	 *
	 * @param characterType
	 * @return
	 */
	public static CharacterInfo CreateCharacterInfo(String characterType) {
		int index = -1;

		// Finds the position of characterType in characterTypeVal; every other character array in
		// LukaWallEnvironment is read at that same index, so those arrays must keep the same
		// length and order.
		for (int i = 0; i < LukaWallEnvironment.characterTypeVal.length; i++) {
			if (LukaWallEnvironment.characterTypeVal[i].equals(characterType)) {
				index = i;
				break;
			}
		}

		// A type not in the table falls back to index 0, the first character.
		if (index < 0) {
			index = 0;
		}

		CharacterInfo ret = new CharacterInfo();
		// id comes from characterType itself, not from the matched index, so "9" gives id 9 with
		// index 0's names and images, and a null or non-numeric string makes parseInt throw
		// NumberFormatException.
		ret.id = Integer.parseInt(characterType);
		ret.name_jp = LukaWallEnvironment.characterTypeJp[index];
		ret.name_eng = LukaWallEnvironment.characterTypeEng[index];
		ret.color_img = LukaWallEnvironment.characterColorImg[index];
		ret.silet_img = LukaWallEnvironment.characterSiletImg[index];
		ret.back_img = LukaWallEnvironment.characterBackImg[index];
		ret.logo_img = LukaWallEnvironment.characterLogoImg[index];
		ret.darkColor = LukaWallEnvironment.characterDarkColor[index];
		ret.thinColor = LukaWallEnvironment.characterThinColor[index];
		ret.neko_img = LukaWallEnvironment.characterNekoImg[index];

		return ret;
	}

	/**
	 * status:バッテリー充電の可否を返します
	 *
	 * @param valStatus
	 * @return
	 */
	public static String getBatteryStatusString(int valStatus) {
		String ret = "";
		// Maps BatteryManager status codes to names; a code outside these five cases returns an
		// empty string.
		switch (valStatus) {
		case BatteryManager.BATTERY_STATUS_UNKNOWN:
			ret = "UNKNOWN";
			break;
		case BatteryManager.BATTERY_STATUS_CHARGING:
			ret = "CHARGING";
			break;
		case BatteryManager.BATTERY_STATUS_DISCHARGING:
			ret = "DISCHARGING";
			break;
		case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
			ret = "NOT_CHARGING";
			break;
		case BatteryManager.BATTERY_STATUS_FULL:
			ret = "FULL";
			break;

		}
		return ret;
	}

	/**
	 * health Returns battery health
	 *
	 * @param valHealth
	 * @return
	 */
	public static String getBatteryHealthString(int valHealth) {
		String ret = "";
		// Health codes outside the six listed cases, such as BATTERY_HEALTH_COLD, return an empty
		// string.
		switch (valHealth) {
		case BatteryManager.BATTERY_HEALTH_UNKNOWN:
			ret = "UNKNOWN";
			break;
		case BatteryManager.BATTERY_HEALTH_GOOD:
			ret = "GOOD";
			break;
		case BatteryManager.BATTERY_HEALTH_OVERHEAT:
			ret = "OVERHEAT";
			break;
		case BatteryManager.BATTERY_HEALTH_DEAD:
			ret = "DEAD";
			break;
		case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
			ret = "VOLTAGE";
			break;
		case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
			ret = "UNSPECIFIED_FAILUR";
			break;
		}
		return ret;
	}

	/**
	 * Plugged Returns battery charging source
	 *
	 * @param valPlugged
	 * @return
	 */
	public static String getBatteryPluggedString(int valPlugged) {
		String ret = "";
		// Only AC and USB sources are named; any other value, including 0 when nothing is plugged
		// in, returns an empty string.
		switch (valPlugged) {
		case BatteryManager.BATTERY_PLUGGED_AC:
			ret = "AC Adaptor";
			break;
		case BatteryManager.BATTERY_PLUGGED_USB:
			ret = "USB";
			break;
		}
		return ret;
	}

	/**
	 * バイトデータを文字列に変換（単位付）
	 *
	 * @param val
	 * @return
	 */
	public static String getByteString(long val) {
		String ret = "";
		// Picks the largest 1024-based unit the value reaches, using the limits in
		// LukaWallEnvironment; values under 10 units keep two decimals and larger ones are cut to
		// whole units, so 500 gives "500Bytes", 1536 gives "1.50KB" and 20480 gives " 20KB",
		// because the minimum width of 3 pads with a space.
		if (val < LukaWallEnvironment.kilo) {
			ret = String.format("%1$,3dBytes", val);
		} else if (val < LukaWallEnvironment.mega) {
			double tmp = val / (double) LukaWallEnvironment.kilo;
			if (tmp < 10) {
				ret = String.format("%1$,3.2fKB", tmp);
			} else {
				ret = String.format("%1$,3dKB", (long) tmp);
			}
		} else if (val < LukaWallEnvironment.giga) {
			double tmp = val / (double) LukaWallEnvironment.mega;
			if (tmp < 10) {
				ret = String.format("%1$,3.2fMB", tmp);
			} else {
				ret = String.format("%1$,3dMB", (long) tmp);
			}
		} else {
			double tmp = val / (double) LukaWallEnvironment.giga;
			if (tmp < 10) {
				ret = String.format("%1$,3.2fGB", tmp);
			} else {
				ret = String.format("%1$,3dGB", (long) tmp);
			}
		}
		return ret;
	}
}
