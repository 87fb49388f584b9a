/*
 * Runs a live wallpaper whose engine paints a background, a character image, a logo, a ring-shaped
 * battery gauge, a clock made of arcs with date and time text, two vertical storage bars and an
 * active-app count. Battery broadcasts, surface changes, offset changes, visibility, preference
 * changes and touches set drawFlg, refresh the cached status strings through loadMobileStatus and
 * call drawImage. drawImage paints only when drawFlg is set and the surface size is known. While
 * the wallpaper is visible, drawImage reschedules itself through the handler every second, so the
 * clock text changes when the minute changes. Bitmaps are loaded on the first paint after
 * clearImages, and a null Luka1Image marks that the whole set must be reloaded.
 */
package net.zenronor.livewallpaper.lukalivewallpaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

public class LukaWallService extends WallpaperService {
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public Engine onCreateEngine() {
		// Each engine gets the application context and the service resources, which it keeps for
		// loading config, listing processes, loading images and scaling bitmaps.
		return new LukaWallEngine(getApplicationContext(), getResources());
	}

	/**
	 * Draws the character, clock, battery and storage status to the canvas of the wallpaper
	 */
	class LukaWallEngine extends Engine implements
			OnSharedPreferenceChangeListener {
		/**
		 * The Handler is bound to the thread that builds the engine, and drawThread is posted to
		 * it for the one-second redraw loop.
		 */
		private final Handler handler = new Handler();

		/** キャラクター関連の変数 */
		private String colorType = "1";
		/**
		 * drawImage paints Luka1Image when colorType is "1" and Luka2Image for any other value;
		 * characterType is passed to Common.CreateCharacterInfo.
		 */
		private String characterType = "1";
		private Resources resources;
		private Context context;

		/** 描画指示用変数 */
		private boolean visible;
		/**
		 * Every event that needs a repaint sets this, and so does loadMobileStatus when the minute
		 * changes; drawImage clears it, so a tick with no change paints nothing.
		 */
		private boolean drawFlg;
		private int displayWidth;
		private int displayHeight;
		private int circleCenterX;
		private int circleCenterY;
		/**
		 * Half the shorter side of the surface, and 0 until onSurfaceChanged runs; drawImage
		 * returns at once while it is 0.
		 */
		private int circleSize;

		/** 描画に関する変数 */
		private String dateStr = "";
		private String dayStr = "";
		private String timeStr = "";
		/**
		 * minute doubles as the last-seen minute that loadMobileStatus compares against to decide
		 * whether to refresh.
		 */
		private int hour = 0;
		private int minute = 0;
		private String batteryPercentStr = "";
		private String batteryRemainStr = "";
		private String batteryStatusStr = "";
		private String activeAppCntStr = "";

		private int largeTextSize;
		private int middleTextSize;
		private int smallTextSize;

		private Paint largeTextPaint;
		private Paint middleTextPaint;
		private Paint smallTextPaint;
		private Paint.FontMetrics largeTextMetrics;
		private Paint.FontMetrics middleTextMetrics;
		private Paint.FontMetrics smallTextMetrics;

		/**
		 * Each height is |ascent| + |descent| + 2 and is used to stack text lines around the gauge
		 * centres.
		 */
		private int largeTextHeight;
		private int middleTextHeight;
		private int smallTextHeight;

		/**
		 * Sizes come from Common, and the used size is always total minus available.
		 */
		private long totalInternalSize = 0;
		private long voidInternalSize = 0;
		private long useInternalSize = 0;

		private String totalInternalSizeStr = "";
		private String voidInternalSizeStr = "";
		private String useInternalSizeStr = "";

		private long totalExternalSize = 0;
		private long voidExternalSize = 0;
		private long useExternalSize = 0;

		private String totalExternalSizeStr = "";
		private String voidExternalSizeStr = "";
		private String useExternalSizeStr = "";

		/** 色に関する変数 */
		private Paint darkPinkLineBrush;
		private Paint thinPinkLineBrush;
		private Paint darkPinkFillBrush;
		private Paint thinPinkFillBrush;
		private Paint blackFillBrush;
		private Paint whiteFillBrush;
		private Paint whiteLineBrush;

		private BroadcastReceiver receiver;
		/**
		 * Stays null until the first battery broadcast; loadMobileStatus and drawImage fall back
		 * to empty text and a 216-degree arc while it is null.
		 */
		private BatteryStatus battery;

		/** メインとなる絵 */
		private Bitmap Luka1Image = null;
		/**
		 * These three are only valid while Luka1Image is non-null, because clearImages recycles
		 * all four but nulls only Luka1Image.
		 */
		private Bitmap Luka2Image;
		private Bitmap LogoImage;
		private Bitmap BackgroundImage;

		/**
		 * 0 means nothing is requested, 1 means a touch asked for the image, and 2 means it was
		 * painted once. drawThread turns 2 back into 0 and forces a repaint, so the image stays on
		 * screen for about one tick. If loading fails the flag stays 1 and each later paint
		 * retries.
		 */
		private int drawNekoFlg;

		/**
		 * Builds the fixed brushes, loads the saved config and syncs it with the default
		 * preferences. Each sync call also reaches drawImage, which returns early here because
		 * circleSize is still 0.
		 */
		public LukaWallEngine(Context con, Resources res) {
			resources = res;
			context = con;

			darkPinkFillBrush = new Paint();
			darkPinkFillBrush.setColor(LukaWallEnvironment.darkPink);
			darkPinkFillBrush.setStyle(Style.FILL);

			thinPinkFillBrush = new Paint();
			thinPinkFillBrush.setColor(LukaWallEnvironment.thinPink);
			thinPinkFillBrush.setStyle(Style.FILL);

			darkPinkLineBrush = new Paint();
			darkPinkLineBrush.setColor(LukaWallEnvironment.darkPink);
			darkPinkLineBrush.setStyle(Style.STROKE);

			thinPinkLineBrush = new Paint();
			thinPinkLineBrush.setColor(LukaWallEnvironment.thinPink);
			thinPinkLineBrush.setStyle(Style.STROKE);

			blackFillBrush = new Paint();
			blackFillBrush.setColor(Color.BLACK);
			blackFillBrush.setStyle(Style.FILL);

			whiteFillBrush = new Paint();
			whiteFillBrush.setColor(Color.WHITE);
			whiteFillBrush.setStyle(Style.FILL);

			whiteLineBrush = new Paint();
			whiteLineBrush.setColor(Color.WHITE);
			whiteLineBrush.setStyle(Style.STROKE);

			// Index 0 holds the colour type and index 1 holds the character type.
			String[] settingsStr = Common.LoadConfig(context);
			colorType = settingsStr[0];
			characterType = settingsStr[1];
			LukaWallEnvironment.currentCharacter = Common
					.CreateCharacterInfo(characterType);

			// The listener is registered on the application's default preferences and removed
			// again in onDestroy.
			final SharedPreferences setting = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
			setting.registerOnSharedPreferenceChangeListener(this);

			// Running the handler once per key lets the stored preference values override the
			// loaded config and saves the result back.
			onSharedPreferenceChanged(setting, LukaWallEnvironment.colorTypeKey);
			onSharedPreferenceChanged(setting, LukaWallEnvironment.characterTypeKey);

			this.drawNekoFlg = 0;
			/** Receiving battery information broadcasts by BroadcastReceiver */
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// Only ACTION_BATTERY_CHANGED is added to the filter in onCreate; the receiver
					// itself is created here but registered there.
					if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
						battery = new BatteryStatus();
						battery.status = intent.getIntExtra("status", 0);
						battery.health = intent.getIntExtra("health", 0);
						battery.present = intent.getBooleanExtra("present",
								false);
						// Level is converted to a percentage of scale, multiplying by 100 before the
						// double division so a whole percentage such as 57 of 100 is not cut to 56.
						// For example, level 45 with scale 50 gives 90.
						battery.level = (int) (intent.getIntExtra(
								"level", 0) * 100.0 / intent.getIntExtra("scale", 0));
						// scale is kept raw, while level already holds the percentage computed
						// above.
						battery.scale = intent.getIntExtra("scale", 0);
						battery.icon_id = intent.getIntExtra("icon-small", 0);
						battery.plugged = intent.getIntExtra("plugged", 0);
						battery.voltage = intent.getIntExtra("voltage", 0);
						battery.temperature = intent.getIntExtra("temperature",
								0);
						battery.technology = intent.getStringExtra("technology");

						// Forcing the flag makes the gauge repaint even when the minute has not
						// changed.
						drawFlg = true;
						loadMobileStatus();
						drawImage();
					}

				}
			};
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			// Touch events are needed for the tap on the battery circle handled in onTouchEvent.
			setTouchEventsEnabled(true);

			try {
				final IntentFilter filter = new IntentFilter();
				filter.addAction(Intent.ACTION_BATTERY_CHANGED);
				// ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the last
				// battery state right away and the gauge fills without waiting for a change.
				LukaWallService.this.registerReceiver(receiver, filter);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			if(this.receiver != null){
				// The receiver is assigned in the constructor, so it is non-null here.
				LukaWallService.this.unregisterReceiver(receiver);
			}
			PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
					.unregisterOnSharedPreferenceChangeListener(this);
			// Removing the pending tick stops drawThread from running after the engine is gone.
			handler.removeCallbacks(drawThread);
			clearImages(); // This allows the garbage collector to clean
							// unwanted resources
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			super.onTouchEvent(event);
			
			int touchX = (int) event.getX();
			int touchY = (int) event.getY();
			
			// This repeats drawImage's centre formula and hit-tests the circle's square bounding
			// box. For a 1080x1920 surface, circleSize 540 gives centre (540, 1230) and the box x
			// 270..810, y 960..1500.
			circleCenterX = displayWidth / 2;
			if( displayWidth < displayHeight){
				circleCenterY = displayHeight / 2 + circleSize / 2;
			} else {
				circleCenterY = displayHeight - circleSize / 2;
			}
			if( circleCenterX - circleSize / 2 <= touchX && touchX <= circleCenterX + circleSize / 2){
				if( circleCenterY - circleSize / 2 <= touchY && touchY <= circleCenterY + circleSize / 2){
					// Only the initial press counts; moves and releases inside the box do nothing.
					if( event.getAction() == MotionEvent.ACTION_DOWN){
						drawNekoFlg = 1;
						drawFlg = true;
						drawImage();
					}
				}
			}
		}
		
				
		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {
			super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep,
					xPixelOffset, yPixelOffset);
			// The offset values are ignored; a scroll only forces a fresh status load and repaint.
			drawFlg = true;
			loadMobileStatus();
			drawImage();
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			displayHeight = height;
			displayWidth = width;

			// For example, 1080x1920 gives circleSize 540, then text sizes 108, 54 and 33 (540 /
			// 16 truncated).
			circleSize = 0;
			if( displayWidth < displayHeight){
				circleSize = displayWidth / 2;
			} else {
				circleSize = displayHeight / 2;
			}
			largeTextSize = circleSize / 5;
			middleTextSize = circleSize / 10;
			smallTextSize = circleSize / 16;

			// New paints are created on each size change; drawImage later overwrites their colour
			// with the current character's dark colour.
			largeTextPaint = new Paint();
			middleTextPaint = new Paint();
			smallTextPaint = new Paint();

			largeTextPaint.setTextSize(largeTextSize);
			largeTextPaint.setColor(LukaWallEnvironment.darkPink);
			largeTextPaint.setStyle(Style.FILL);

			middleTextPaint.setTextSize(middleTextSize);
			middleTextPaint.setColor(LukaWallEnvironment.darkPink);
			middleTextPaint.setStyle(Style.FILL);

			smallTextPaint.setTextSize(smallTextSize);
			smallTextPaint.setColor(LukaWallEnvironment.darkPink);
			smallTextPaint.setStyle(Style.FILL);

			largeTextMetrics = largeTextPaint.getFontMetrics();
			middleTextMetrics = middleTextPaint.getFontMetrics();
			smallTextMetrics = smallTextPaint.getFontMetrics();

			largeTextHeight = (int) (Math.abs(largeTextMetrics.ascent) + Math
					.abs(largeTextMetrics.descent)) + 2;
			middleTextHeight = (int) (Math.abs(middleTextMetrics.ascent) + Math
					.abs(middleTextMetrics.descent)) + 2;
			smallTextHeight = (int) (Math.abs(smallTextMetrics.ascent) + Math
					.abs(smallTextMetrics.descent)) + 2;

			// The cached bitmaps were scaled for the old size, so they are dropped here and the
			// next paint reloads them at the new size.
			if (Luka1Image != null) {
				clearImages(); // This allows the garbage collector to clean
								// unwanted resources
				Luka1Image = null;
			}

			drawFlg = true;
			loadMobileStatus();
			drawImage();
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			// Marking the engine as not visible stops drawImage from posting another tick.
			visible = false;
			handler.removeCallbacks(drawThread);
			clearImages(); // This allows the garbage collector to clean
							// unwanted resources
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			this.visible = visible;
			if (visible) {
				drawFlg = true;
				loadMobileStatus();
				drawImage();
			} else {
				// Once hidden, the loop stops; it restarts when a later visible event calls
				// drawImage.
				handler.removeCallbacks(drawThread);
			}
		}

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
			// Keys other than the two types leave both values unchanged, but the config is still
			// saved and the wallpaper still redrawn.
			if (key.equals(LukaWallEnvironment.colorTypeKey)) {
				colorType = sp.getString(key, "1");
			} else if (key.equals(LukaWallEnvironment.characterTypeKey)) {
				characterType = sp.getString(key, "1");
			}
			// The character info is rebuilt and the images are cleared so the next paint loads the
			// new character's bitmaps and colours.
			Common.SaveConfig(context, colorType, characterType);
			LukaWallEnvironment.currentCharacter = Common
					.CreateCharacterInfo(characterType);
			drawFlg = true;
			clearImages();
			loadMobileStatus();
			drawImage();
		}

		/**
		 * Luka1Image guards the recycle because it is the only field nulled; a null Luka1Image
		 * makes drawImage reload all four images.
		 */
		private void clearImages() {
			if (Luka1Image != null) {
				Luka1Image.recycle();
				Luka2Image.recycle();
				BackgroundImage.recycle();
				LogoImage.recycle();
				Luka1Image = null;
			}
		}

		/**
		 * Refreshes the date, time, battery, app count and storage strings only when a repaint is
		 * already requested or the minute has changed. It sets drawFlg so the following drawImage
		 * paints.
		 */
		public void loadMobileStatus() {
			Calendar cal1 = Calendar.getInstance();

			int year = cal1.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based, so 1 is added for display.
			int month = cal1.get(Calendar.MONTH) + 1;
			int day = cal1.get(Calendar.DAY_OF_MONTH);
			int tmpMinute = cal1.get(Calendar.MINUTE);

			if (drawFlg || tmpMinute != this.minute) {
				hour = cal1.get(Calendar.HOUR_OF_DAY);
				minute = cal1.get(Calendar.MINUTE);

				String dow = "";
				switch (cal1.get(Calendar.DAY_OF_WEEK)) {
				case Calendar.SUNDAY:
					dow = "Sun";
					break;
				case Calendar.MONDAY:
					dow = "Mon";
					break;
				case Calendar.TUESDAY:
					dow = "Tue";
					break;
				case Calendar.WEDNESDAY:
					dow = "Wed";
					break;
				case Calendar.THURSDAY:
					dow = "Thu";
					break;
				case Calendar.FRIDAY:
					dow = "Fri";
					break;
				case Calendar.SATURDAY:
					dow = "Sat";
					break;
				}

				// Gives a four-digit year, two-digit month and day, and the weekday abbreviation
				// in parentheses; timeStr is a zero-padded 24-hour "HH:MM".
				dateStr = String.format("%04d-%02d-%02d (%s)", year, month,
						day, dow);
				dayStr = String.format("(%s)", dow);
				timeStr = String.format("%02d:%02d", hour, minute);

				// The battery strings stay empty until a broadcast has filled battery.
				batteryPercentStr = "";
				batteryRemainStr = "";
				batteryStatusStr = "";
				if (this.battery != null) {
					batteryPercentStr = String.format("%d%%", battery.level);
					batteryStatusStr = String.format("%s",
							this.battery.statusString());
				}

				ArrayList<ProcessInfo> appList = Common
						.getActiveApplication(context);
				// Only the size of the returned list is shown.
				activeAppCntStr = String.format("%d", appList.size());

				totalInternalSize = Common.getInternalMemorySize();
				voidInternalSize = Common.getInternalMemoryAvailableSize();
				// For example, a total of 64 with 16 available gives a used size of 48.
				useInternalSize = totalInternalSize - voidInternalSize;

				totalInternalSizeStr = Common.getByteString(totalInternalSize);
				voidInternalSizeStr = Common.getByteString(voidInternalSize);
				useInternalSizeStr = Common.getByteString(useInternalSize);

				if (Common.canUseExternalMemory()) {
					totalExternalSize = Common.getExternalMemorySize();
					voidExternalSize = Common
							.getExternalMemoryAvailableSize();
					useExternalSize = totalExternalSize - voidExternalSize;

					totalExternalSizeStr = Common
							.getByteString(totalExternalSize);
					voidExternalSizeStr = Common
							.getByteString(voidExternalSize);
					useExternalSizeStr = Common.getByteString(useExternalSize);
				} else {
					// When external storage cannot be used, the totals become 0 and the strings
					// empty; drawImage then skips the external usage text.
					totalExternalSize = 0;
					voidExternalSize = 0;
					useExternalSize = 0;
					totalExternalSizeStr = "";
					voidExternalSizeStr = "";
					useExternalSizeStr = "";
				}

				// Setting the flag here guarantees that the caller's drawImage paints the
				// refreshed values.
				drawFlg = true;
			}
		}

		public void drawImage() {
			// dateTimeHeight is the top offset for the clock and the character image; dateTimeLeft
			// is the clock's left offset.
			int dateTimeHeight = 40;
			int dateTimeLeft = 5;
			if (circleSize == 0) {
				return;
			}
			// The flag is cleared before locking, so it stays false even if painting throws.
			if (drawFlg) {
				SurfaceHolder holder = null;
				Canvas c = null;
				try {
					drawFlg = false;
					holder = getSurfaceHolder();
					// lockCanvas can return null when the surface is not ready; nothing is painted
					// then, and the finally block skips unlocking.
					c = holder.lockCanvas();
					if (c != null) {
						if (Luka1Image == null) {// Initialize the first time
							Luka1Image = Common
									.loadImageFile(
											LukaWallEnvironment.currentCharacter.color_img,
											this.resources);
							Luka2Image = Common
									.loadImageFile(
											LukaWallEnvironment.currentCharacter.silet_img,
											this.resources);
							LogoImage = Common
									.loadImageFile(
											LukaWallEnvironment.currentCharacter.logo_img,
											this.resources);
							BackgroundImage = Common
									.loadImageFile(
											LukaWallEnvironment.currentCharacter.back_img,
											this.resources);
							// The logo is scaled to width circleSize and keeps its aspect ratio; a
							// 400x100 logo with circleSize 540 becomes 540x135.
							LogoImage = Common
									.ChangeBitmapSize(
											this.context,
											LogoImage,
											circleSize,
											(int) (LogoImage.getHeight() * ((double) circleSize / LogoImage
													.getWidth())));

							int LukaImageWidth, LukaImageHeight;
							// In landscape the character is circleSize wide. In portrait it fills
							// the height minus a third of circleSize and the top offset; on a
							// 1920-high surface with circleSize 540 that is 1920 - 180 - 40 =
							// 1700, with the width scaled to match.
							if( displayWidth > displayHeight){
								LukaImageWidth = circleSize;
								LukaImageHeight = (int) (Luka1Image.getHeight() * ((double) circleSize / Luka1Image
										.getWidth()));
							}else{
								LukaImageHeight = displayHeight - circleSize / 3 - dateTimeHeight;
								LukaImageWidth = (int) (Luka1Image.getWidth() * ((double)LukaImageHeight / Luka1Image.getHeight()));
							}
							Luka1Image = Common.ChangeBitmapSize(this.context,
									Luka1Image, LukaImageWidth, LukaImageHeight);
							Luka2Image = Common.ChangeBitmapSize(this.context,
									Luka2Image, LukaImageWidth, LukaImageHeight);
							// The background is stretched to the full surface without keeping its
							// aspect ratio.
							BackgroundImage = Common.ChangeBitmapSize(
									this.context, BackgroundImage,
									displayWidth, displayHeight);
						}
						// Brush colours are reapplied from the current character on every frame,
						// so a character change shows without rebuilding the paints.
						c.drawColor(Color.BLACK);
						darkPinkFillBrush
								.setColor(LukaWallEnvironment.currentCharacter.darkColor);
						darkPinkLineBrush
								.setColor(LukaWallEnvironment.currentCharacter.darkColor);
						thinPinkFillBrush
								.setColor(LukaWallEnvironment.currentCharacter.thinColor);
						thinPinkLineBrush
								.setColor(LukaWallEnvironment.currentCharacter.thinColor);
						largeTextPaint
								.setColor(LukaWallEnvironment.currentCharacter.darkColor);
						middleTextPaint
								.setColor(LukaWallEnvironment.currentCharacter.darkColor);
						smallTextPaint
								.setColor(LukaWallEnvironment.currentCharacter.darkColor);

						c.drawBitmap(BackgroundImage, 0, 0, null);
						// Both character bitmaps were scaled to the same requested size; the
						// chosen one is right-aligned at the top offset.
						if (this.colorType.equals("1")) {
							c.drawBitmap(Luka1Image, displayWidth
									- Luka2Image.getWidth(), dateTimeHeight,
									null);
						} else {
							c.drawBitmap(Luka2Image, displayWidth
									- Luka1Image.getWidth(), dateTimeHeight,
									null);
						}
						// The logo sits in the bottom-right corner with a 5-pixel margin.
						c.drawBitmap(LogoImage, displayWidth
								- LogoImage.getWidth() - 5, displayHeight
								- LogoImage.getHeight() - 5, null);
						
						// In portrait the circle's top edge sits at mid-height; in landscape the
						// circle rests on the bottom edge.
						circleCenterX = displayWidth / 2;
						if( displayWidth < displayHeight){
							circleCenterY = displayHeight / 2 + circleSize / 2;
						} else {
							circleCenterY = displayHeight - circleSize / 2;
						}
						
						c.drawCircle(circleCenterX, circleCenterY, circleSize / 2,
								this.darkPinkLineBrush);

						// Multiplying by 3.6 maps a percentage to degrees, so 57% gives 205.
						// Without battery data the default of 216 degrees equals 60%.
						int batteryDeg = 216;
						if (battery != null) {
							batteryDeg = (int) (battery.level * 3.6);
						}
						// The pie's box is inset 5 pixels on each side, so its diameter is
						// circleSize - 10.
						int left = circleCenterX - circleSize / 2 + 5;
						int top = circleCenterY - circleSize / 2 + 5;
						RectF oval1 = new RectF(left, top, circleSize + left
								- 10, circleSize + top - 10);
						// The sweep starts at -90 degrees (twelve o'clock) and runs clockwise;
						// useCenter makes it a filled wedge.
						c.drawArc(oval1, -90, batteryDeg, true,
								thinPinkFillBrush);
						// Later circles cover earlier ones. The thin disc of radius circleSize*3/8
						// leaves the battery wedge visible only as a band out to the edge (202 to
						// 265 for circleSize 540). The black disc of radius circleSize/4 then gets
						// an outline ring and a fill inset 5 and 10 pixels.
						c.drawCircle(circleCenterX, circleCenterY, circleSize / 4
								+ circleSize / 16, whiteFillBrush);
						c.drawCircle(circleCenterX, circleCenterY, circleSize * 3 / 8,
								thinPinkFillBrush);

						c.drawCircle(circleCenterX, circleCenterY, circleSize / 4,
								blackFillBrush);
						c.drawCircle(circleCenterX, circleCenterY, circleSize / 4 - 5,
								darkPinkLineBrush);
						c.drawCircle(circleCenterX, circleCenterY, circleSize / 4 - 10,
								thinPinkFillBrush);

						int batteryPercentStrWidth = (int) middleTextPaint
								.measureText(batteryPercentStr);
						int batteryStatusStrWidth = (int) smallTextPaint
								.measureText(batteryStatusStr);

						// Text is centred by subtracting half its measured width. The percentage
						// baseline sits half a middle line below centre, "power" half a line
						// above, and the status one small line further down.
						c.drawText(batteryPercentStr, circleCenterX
								- batteryPercentStrWidth / 2, circleCenterY
								+ (this.middleTextHeight / 2), middleTextPaint);
						c.drawText("power",
								circleCenterX
										- ((int) smallTextPaint
												.measureText("power") / 2),
								circleCenterY - (this.middleTextHeight / 2),
								smallTextPaint);
						c.drawText(batteryStatusStr, circleCenterX
								- batteryStatusStrWidth / 2, circleCenterY
								+ (this.middleTextHeight / 2 + this.smallTextHeight),
								smallTextPaint);
						// These two lines frame the percentage: one runs from left of the circle
						// to just right of centre above the text, and the other runs from left of
						// centre out to the right below it.
						c.drawLine(
								circleCenterX - circleSize,
								circleCenterY
										- (this.middleTextHeight / 2 + this.smallTextHeight),
								circleCenterX + batteryPercentStrWidth,
								circleCenterY
										- (this.middleTextHeight / 2 + this.smallTextHeight),
								this.thinPinkFillBrush);

						c.drawLine(circleCenterX - batteryPercentStrWidth,
								circleCenterY + (this.middleTextHeight / 2),
								circleCenterX + circleSize, circleCenterY
										+ (this.middleTextHeight / 2),
								this.thinPinkFillBrush);

						// 15:00 gives (15 % 12) / 12 of 360 = 90 degrees; minute 45 gives 270
						// degrees.
						int hourDeg = (int) (360 * ((hour % 12.0) / 12.0));
						int minuteDeg = (int) (360 * (minute / 60.0));

						// The clock's outer circle has radius two thirds of circleSize and is
						// centred that far from the left and top offsets, so it touches both. For
						// circleSize 540 that is radius 360 at (365, 400).
						int timeCircleSize = circleSize * 2 / 3;
						int timeCircleX = dateTimeLeft + timeCircleSize;
						int timeCircleY = dateTimeHeight + timeCircleSize;
						RectF ovalHour = new RectF(
								timeCircleSize / 2 + dateTimeLeft - 10,
								timeCircleSize / 2 + dateTimeHeight - 10,
								timeCircleSize * 3 / 2 + dateTimeLeft + 10,
								timeCircleSize * 3 / 2 + dateTimeHeight + 10);
						RectF ovalHour2 = new RectF(
								timeCircleSize / 2 + dateTimeLeft - 20,
								timeCircleSize / 2 + dateTimeHeight - 20,
								timeCircleSize * 3 / 2 + dateTimeLeft + 20,
								timeCircleSize * 3 / 2 + dateTimeHeight + 20);
						// The fixed 15 and 50 equal the offsets plus 10, so this box is centred on
						// the clock with radius timeCircleSize - 10; for 360 the box spans 15..715
						// by 50..750.
						RectF ovalMinute = new RectF(15,
								50,
								timeCircleSize * 2 + dateTimeLeft - 10,
								timeCircleSize * 2 + dateTimeHeight - 10);

						// The wedge starts at the current minute's angle and sweeps the rest of
						// the circle, filling the part of the hour not yet elapsed; minute 45
						// starts at 180 and sweeps 90.
						c.drawArc(ovalMinute, minuteDeg - 90,
								360 - minuteDeg, true, thinPinkFillBrush);
						c.drawCircle(timeCircleX, timeCircleY, timeCircleSize,
								this.darkPinkLineBrush);
						c.drawCircle(timeCircleX, timeCircleY,
								timeCircleSize / 2 + 10, this.darkPinkLineBrush);

						// The hour wedge is filled at radius timeCircleSize/2 + 10 and outlined at
						// +20. The inner disc drawn next at -10 leaves only a band showing.
						c.drawArc(ovalHour, -90, hourDeg, true,
								this.thinPinkFillBrush);
						c.drawArc(ovalHour2, -90, hourDeg, true,
								this.darkPinkLineBrush);
						c.drawCircle(timeCircleX, timeCircleY,
								timeCircleSize / 2 - 10, this.thinPinkFillBrush);

						// The text is painted in white, but it is measured with the pink paints of
						// the same size so the centring matches.
						this.whiteFillBrush.setTextSize(middleTextSize);
						c.drawText(dateStr,
								timeCircleX
										- (this.middleTextPaint
												.measureText(dateStr) / 2),
								timeCircleY - largeTextHeight, whiteFillBrush);

						this.whiteFillBrush.setTextSize(largeTextSize);
						c.drawText(timeStr,
								timeCircleX
										- (this.largeTextPaint
												.measureText(timeStr) / 2),
								timeCircleY, whiteFillBrush);

						// The storage bars start a third of the way down and are half the height
						// tall; for a 1920-high surface that is top 640 and height 960, and
						// circleSize 540 gives a bar width of 54.
						int storageLeft = 0;
						int storageTop = displayHeight / 3;
						int storageHeight = displayHeight / 2;
						int storageWidth = circleSize / 10;

						Path path = new Path();
						c.drawLine(storageLeft, storageTop - 2, storageLeft,
								storageTop + storageHeight + 2,
								this.darkPinkLineBrush);
						c.drawLine(0, storageTop + storageHeight + 2, displayWidth / 2, storageTop
								+ storageHeight + 2, this.darkPinkLineBrush);

						storageLeft += 5;
						c.drawRect(storageLeft, storageTop, storageWidth + 5,
								storageTop + storageHeight,
								this.thinPinkLineBrush);

						storageLeft = storageWidth / 2 + 5;
						// The fill's top is pushed down by the available fraction, so the filled
						// height shows the used share; 16 available of 64 starts the fill 240
						// below the top, leaving 720 (75%) filled.
						c.drawRect(storageLeft, storageTop
								+ storageHeight
								* ((float) voidInternalSize / totalInternalSize),
								storageLeft + storageWidth, storageTop
										+ storageHeight, this.thinPinkFillBrush);
						path.reset();
						path.moveTo(storageLeft, storageTop + storageHeight - 5);
						path.lineTo(storageLeft, 0);
						c.drawTextOnPath(
								String.format("InternalStorage %s",
										totalInternalSizeStr), path, 0, 0,
								smallTextPaint);
						path.reset();
						// Each label runs on a path from near the bar's bottom up to the top of
						// the screen, so the text reads upward; the usage label is shifted right
						// by one small line height.
						path.moveTo(smallTextHeight + storageLeft, storageTop
								+ storageHeight - 5);
						path.lineTo(smallTextHeight + storageLeft, 0);
						c.drawTextOnPath(
								String.format("storage usage %s (%.2f%%)",
										useInternalSizeStr,
										100.0 * ((double) useInternalSize / totalInternalSize)), path, 0, 0,
								smallTextPaint);

						// The external bar is placed one and a half bar widths further right, and
						// its fill is offset another half width, as for the internal bar.
						storageLeft += storageWidth * 3 / 2;
						c.drawRect(storageLeft, storageTop, storageLeft
								+ storageWidth, storageTop + storageHeight,
								this.thinPinkLineBrush);

						storageLeft += storageWidth / 2;
						c.drawRect(storageLeft, storageTop
								+ storageHeight
								* ((float) voidExternalSize / totalExternalSize),
								storageLeft + storageWidth, storageTop
										+ storageHeight, this.thinPinkFillBrush);
						path.reset();
						path.moveTo(storageLeft, storageTop + storageHeight - 5);
						path.lineTo(storageLeft, 0);
						c.drawTextOnPath(
								String.format("ExternalStorage %s",
										totalExternalSizeStr), path, 0, 0,
								smallTextPaint);
						path.reset();
						path.moveTo(smallTextHeight + storageLeft, storageTop
								+ storageHeight - 5);
						path.lineTo(smallTextHeight + storageLeft, 0);
						// The usage text is skipped when the external total is 0, which also
						// avoids dividing by zero in the percentage.
						if( totalExternalSize > 0){
							c.drawTextOnPath(
									String.format("storage usage %s (%.2f%%)",
											useExternalSizeStr,
											100.0 * ((double) useExternalSize / totalExternalSize)), path, 0, 0,
									smallTextPaint);
						}
						
						// The small circle's centre lies on the battery circle's edge at 30
						// degrees above horizontal, on the right. y is subtracted because screen y
						// grows downward; a radius of 270 gives offsets of 233 and 135.
						int appCircleCenterX = circleCenterX + (int)(Math.cos(Math.toRadians(30)) * (circleSize / 2));
						int appCircleCenterY = circleCenterY - (int)(Math.sin(Math.toRadians(30)) * (circleSize / 2));
						int appCircleSize = circleSize / 8;
						
						c.drawCircle(appCircleCenterX, appCircleCenterY, appCircleSize, this.darkPinkLineBrush);
						c.drawCircle(appCircleCenterX, appCircleCenterY, appCircleSize - 5, this.thinPinkFillBrush);
						c.drawCircle(appCircleCenterX, appCircleCenterY, appCircleSize / 2, this.thinPinkFillBrush);
						
						// The label sits half a middle line above the small circle's centre, and
						// the count half a line below it.
						c.drawText("Active Apps",
								appCircleCenterX - (int) smallTextPaint.measureText("Active Apps") / 2, appCircleCenterY - middleTextHeight / 2,
								smallTextPaint);
						c.drawText(activeAppCntStr,
								appCircleCenterX - (int) smallTextPaint.measureText(activeAppCntStr) / 2, middleTextHeight / 2 + appCircleCenterY,
								middleTextPaint);

						// A random suffix from 1 to 5 is appended to the character's image name.
						// The bitmap is recycled right after drawing because it is painted only
						// once, and the flag moves to 2 only when loading succeeded.
						if( this.drawNekoFlg == 1){
							Random rnd = new Random();
							int fileNo = rnd.nextInt(5) + 1;
							Bitmap nekoImg = Common.loadImageFile(
									String.format("%s%d",
										LukaWallEnvironment.currentCharacter.neko_img, fileNo), this.resources);
							if (nekoImg != null) {
								this.drawNekoFlg = 2;
								c.drawBitmap(nekoImg, circleCenterX - (nekoImg.getWidth() / 2), circleCenterY - (nekoImg.getHeight() / 2), null);
								nekoImg.recycle();
							}
						}		
					}
				} catch (Exception ex) {
					// Errors are only printed; the finally block still posts any locked canvas, so
					// the surface is not left locked.
					ex.printStackTrace();
				} finally {
					if (c != null) {
						holder.unlockCanvasAndPost(c);
					}
				}
			}
			// Removing before posting keeps at most one pending tick, even when several events
			// call drawImage in a row.
			handler.removeCallbacks(drawThread);
			if (this.visible) {
				handler.postDelayed(drawThread, 1000);
			}
		}

		/**
		 * Each tick refreshes the status, which requests a paint only on a minute change. A shown
		 * touch image also forces one repaint that clears it.
		 */
		private final Runnable drawThread = new Runnable() {
			@Override
			public void run() {
				loadMobileStatus();
				if( drawNekoFlg == 2 ){
					drawNekoFlg = 0;
					drawFlg = true;
				}
				drawImage();
			}
		};
	}
}
