package pl.velvevel.tlsdamages.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Picture map of the car seen from its left side (front to the left), used by ImageCarActivity1.
 * A tap on an area tells the handlers that area's id; getAreaValue gives the area's element value.
 */
public class ImageCar1 extends ImageView {

	/**
	 * The areas, in fractions of the picture; values are element dictionary values.
	 */
	private static final CarArea[] AREAS = {
		new CarArea(1, "10", 0.00f, 0.45f, 0.12f, 0.90f),	// front bumper
		new CarArea(2, "11", 0.12f, 0.30f, 0.32f, 0.50f),	// bonnet
		new CarArea(3, "12", 0.12f, 0.50f, 0.32f, 0.90f),	// front left wing
		new CarArea(4, "14", 0.32f, 0.30f, 0.52f, 0.90f),	// front left door
		new CarArea(5, "16", 0.52f, 0.30f, 0.72f, 0.90f),	// rear left door
		new CarArea(6, "18", 0.72f, 0.30f, 0.88f, 0.90f),	// rear left wing
		new CarArea(7, "22", 0.88f, 0.45f, 1.00f, 0.90f),	// rear bumper
		new CarArea(8, "20", 0.30f, 0.05f, 0.75f, 0.30f),	// roof
		new CarArea(9, "100", 0.80f, 0.00f, 1.00f, 0.20f)	// equipment
	};

	public interface OnImageMapClickedHandler {
		void onImageMapClicked(int id, ImageCar1 imageMap);

		void onBubbleClicked(int id);
	}

	private final List<OnImageMapClickedHandler> handlers = new ArrayList<OnImageMapClickedHandler>();

	public ImageCar1(Context context, AttributeSet attrs) {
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
