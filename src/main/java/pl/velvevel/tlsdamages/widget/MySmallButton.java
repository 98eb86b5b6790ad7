/*
 * Compound view like MyButton but with only an icon text view, inflated from its own small layout.
 * The constructors used from XML and the plain one apply the icon typeface through FontManager.
 * The constructor that takes a CharSequence fills the icon text directly instead. Clicks are
 * routed to the icon view alone, and icon text can also be set later from a string resource.
 */
package pl.velvevel.tlsdamages.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pl.velvevel.tlsdamages.R;
import pl.velvevel.tlsdamages.awesome.FontManager;

public class MySmallButton extends RelativeLayout {

	private TextView imageView;
	
	public MySmallButton(final Context context) {
		super(context);
		
		LayoutInflater layoutInflater =
				(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // Attaching to this layout lets findViewById locate the icon view right after inflation.
	    layoutInflater.inflate(R.layout.my_small_button, this, true);
		imageView = (TextView) findViewById(R.id.imageView);
		Typeface iconFont = FontManager.getTypeface(context.getApplicationContext(), "20190328170719465076.ttf");
		FontManager.markAsIconContainer(imageView, iconFont);   

	}
	
	public MySmallButton(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater layoutInflater =
				(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    layoutInflater.inflate(R.layout.my_small_button, this, true);
		imageView = (TextView) findViewById(R.id.imageView);
		Typeface iconFont = FontManager.getTypeface(context.getApplicationContext(), "20190328170719465076.ttf");
		FontManager.markAsIconContainer(imageView, iconFont);   

	}

	/**
	 * Takes the icon text as a ready CharSequence and sets it at once; this path makes no
	 * FontManager calls.
	 */
	public MySmallButton(Context context, int buttonTextResId, CharSequence imageText) {
		super(context);
		
		LayoutInflater layoutInflater =
				(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    layoutInflater.inflate(R.layout.my_small_button, this, true);
		imageView = (TextView) findViewById(R.id.imageView);
		imageView.setText(imageText);
	}

	/**
	 * Used when the view is inflated with a style attribute; the setup matches the other XML
	 * constructor.
	 */
	public MySmallButton(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);

		LayoutInflater layoutInflater =
				(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    layoutInflater.inflate(R.layout.my_small_button, this, true);
		imageView = (TextView) findViewById(R.id.imageView);
		Typeface iconFont = FontManager.getTypeface(context.getApplicationContext(), "20190328170719465076.ttf");
		FontManager.markAsIconContainer(imageView, iconFont);
	}
	
	public void setButtonText(final int buttonTextResId) {
	}
	
	public final void setImageText(final int imageTextResId) {
		imageView.setText(getResources().getText(imageTextResId));
	}
	
	/**
	 * Only the icon view receives the listener because this layout has no button child.
	 */
	@Override
	public void setOnClickListener(final View.OnClickListener clickListener) {
		imageView.setOnClickListener(clickListener);

	}
}
