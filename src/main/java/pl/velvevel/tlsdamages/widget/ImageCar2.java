package pl.velvevel.tlsdamages.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Picture map of the car seen from its right side (front to the right), used by
 * ImageCarActivity2. A tap on an area tells the handlers that area's id; getAreaValue gives the
 * area's element value.
 */
public class ImageCar2 extends ImageView {

	/**
	 * The areas, in fractions of the picture; values are element dictionary values.
	 */
	private static final CarArea[] AREAS = {
		new CarArea(1, "22", 0.00f, 0.45f, 0.12f, 0.90f),	// rear bumper
		new CarArea(2, "21", 0.12f, 0.30f, 0.28f, 0.50f),	// boot lid
		new CarArea(3, "19", 0.12f, 0.50f, 0.28f, 0.90f),	// rear right wing
		new CarArea(4, "17", 0.28f, 0.30f, 0.48f, 0.90f),	// rear right door
		new CarArea(5, "15", 0.48f, 0.30f, 0.68f, 0.90f),	// front right door
		new CarArea(6, "11", 0.68f, 0.30f, 0.88f, 0.50f),	// bonnet
		new CarArea(7, "13", 0.68f, 0.50f, 0.88f, 0.90f),	// front right wing
		new CarArea(8, "10", 0.88f, 0.45f, 1.00f, 0.90f),	// front bumper
		new CarArea(9, "20", 0.25f, 0.05f, 0.70f, 0.30f),	// roof
		new CarArea(10, "100", 0.00f, 0.00f, 0.20f, 0.20f)	// equipment
	};

	public interface OnImageMapClickedHandler {
		void onImageMapClicked(int id, ImageCar2 imageMap);

		void onBubbleClicked(int id);
	}

	private final List<OnImageMapClickedHandler> handlers = new ArrayList<OnImageMapClickedHandler>();

	public ImageCar2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addOnImageMapClickedHandler(OnImageMapClickedHandler handler) {
		handlers.add(handler);
	}

	/**
	 * The element value of the area with this id, or "" when there is none.
	 */
	public String getAreaValue(int id) {
		return CarArea.valueOf(AREAS, id);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			CarArea area = CarArea.find(this, AREAS, event.getX(), event.getY());
			if (area != null) {
				for (OnImageMapClickedHandler handler : handlers) {
					handler.onImageMapClicked(area.id, this);
				}
			}
			performClick();
		}
		return true;
	}
}
