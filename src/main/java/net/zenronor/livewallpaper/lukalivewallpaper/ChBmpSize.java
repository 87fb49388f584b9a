/*
 * A View holding one bitmap that it scales into each canvas it draws on, smoothed by a filtering
 * Paint, so the bitmap's aspect ratio is lost when the canvas has a different shape.
 */
package net.zenronor.livewallpaper.lukalivewallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * Bitmapサイズ変更用
 *
 * Draws its source bitmap stretched over the whole canvas that it is drawn on.
 */
class ChBmpSize extends View {

	// 元画像
	private Bitmap srcImage;
	// 拡大縮小時の補間用
	private Paint filterPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public ChBmpSize(Context con, Bitmap src) {
		super(con);
		srcImage = src;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A null source rectangle takes the whole bitmap, and a new destination Rect is made on
		// every draw.
		canvas.drawBitmap(srcImage, null,
				new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), filterPaint);
	}
}
