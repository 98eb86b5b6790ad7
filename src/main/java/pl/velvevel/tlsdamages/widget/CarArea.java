package pl.velvevel.tlsdamages.widget;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * One clickable area of a car picture: a rectangle given in fractions (0 to 1) of the picture's
 * own width and height, so it follows the picture however the view scales it. Its value is the
 * value of an entry of the element dictionary (FormConst.DIC_NAME_ELEMENT).
 */
final class CarArea {

	final int id;
	final String value;
	private final float left;
	private final float top;
	private final float right;
	private final float bottom;

	CarArea(int id, String value, float left, float top, float right, float bottom) {
		this.id = id;
		this.value = value;
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	/**
	 * The area under the view point (x, y), or null when the point is on no area or the view
	 * shows no picture. The point is taken back through the view's padding and image matrix into
	 * the picture.
	 */
	static CarArea find(ImageView view, CarArea[] areas, float x, float y) {
		Drawable picture = view.getDrawable();
		if (picture == null || picture.getBounds().width() <= 0 || picture.getBounds().height() <= 0)
			return null;
		float[] point = {x - view.getPaddingLeft(), y - view.getPaddingTop()};
		Matrix inverse = new Matrix();
		if (!view.getImageMatrix().invert(inverse))
			return null;
		inverse.mapPoints(point);
		float fx = (point[0] - picture.getBounds().left) / picture.getBounds().width();
		float fy = (point[1] - picture.getBounds().top) / picture.getBounds().height();
		for (CarArea area : areas) {
			if (fx >= area.left && fx < area.right && fy >= area.top && fy < area.bottom)
				return area;
		}
		return null;
	}

	/**
	 * The value of the area with this id, or "" when there is none.
	 */
	static String valueOf(CarArea[] areas, int id) {
		for (CarArea area : areas) {
			if (area.id == id)
				return area.value;
		}
		return "";
	}
}
