package com.fenveria.jas.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.fenveria.jas.R;

/**
 * An ImageView drawn as a circle, with an optional ring of border_width in border_color.
 */
public class CircleImg extends ImageView {

	private int borderColor;
	private int borderWidth;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleImg(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
		borderColor = a.getColor(R.styleable.CircleImageView_border_color, Color.WHITE);
		borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int w = getWidth();
		int h = getHeight();
		if (drawable == null || w == 0 || h == 0) {
			return;
		}
		// The image is scaled to the view, then clipped to the largest circle inside it.
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(new Canvas(bitmap));
		float radius = Math.min(w, h) / 2f;
		paint.setStyle(Paint.Style.FILL);
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		canvas.drawCircle(w / 2f, h / 2f, radius - borderWidth, paint);
		if (borderWidth > 0) {
			paint.setShader(null);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(borderWidth);
			paint.setColor(borderColor);
			canvas.drawCircle(w / 2f, h / 2f, radius - borderWidth / 2f, paint);
		}
	}
}
