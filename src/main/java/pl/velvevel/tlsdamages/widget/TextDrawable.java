package pl.velvevel.tlsdamages.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

/**
 * Drawable that draws a text, used to show icon font glyphs on buttons, tabs and menu items. The
 * text may be plain or a Spanned (for example coloured through Html.fromHtml); spans are drawn.
 * Its intrinsic size is the size of the laid out text, and the text is centred in the bounds.
 */
public class TextDrawable extends Drawable {

	private final Context context;
	private final TextPaint textPaint;
	private CharSequence text = "";
	private Layout.Alignment textAlignment = Layout.Alignment.ALIGN_NORMAL;
	private StaticLayout textLayout;

	/**
	 * The text colour starts as the theme's primary text colour; a coloured Spanned overrides it.
	 */
	public TextDrawable(Context context) {
		this.context = context;
		textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		textPaint.density = context.getResources().getDisplayMetrics().density;
		TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
		textPaint.setColor(a.getColor(0, 0xFF000000));
		a.recycle();
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
				context.getResources().getDisplayMetrics()));
		measure();
	}

	/**
	 * Size in the given TypedValue unit, e.g. TypedValue.COMPLEX_UNIT_DIP.
	 */
	public void setTextSize(int unit, float size) {
		textPaint.setTextSize(TypedValue.applyDimension(unit, size,
				context.getResources().getDisplayMetrics()));
		measure();
	}

	public void setTextAlign(Layout.Alignment align) {
		textAlignment = align;
		measure();
	}

	public void setTypeface(Typeface typeface) {
		textPaint.setTypeface(typeface);
		measure();
	}

	public void setText(CharSequence text) {
		this.text = (text == null) ? "" : text;
		measure();
	}

	/**
	 * Lays the text out at its own width and takes that size as the intrinsic size.
	 */
	private void measure() {
		int width = (int) Math.ceil(Layout.getDesiredWidth(text, textPaint));
		textLayout = new StaticLayout(text, textPaint, width, textAlignment, 1.0f, 0.0f, false);
		setBounds(0, 0, textLayout.getWidth(), textLayout.getHeight());
		invalidateSelf();
	}

	@Override
	public int getIntrinsicWidth() {
		return textLayout.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return textLayout.getHeight();
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		canvas.save();
		canvas.translate(bounds.left + (bounds.width() - textLayout.getWidth()) / 2f,
				bounds.top + (bounds.height() - textLayout.getHeight()) / 2f);
		textLayout.draw(canvas);
		canvas.restore();
	}

	@Override
	public void setAlpha(int alpha) {
		textPaint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		textPaint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
