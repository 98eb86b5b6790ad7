/*
 * Compound view that inflates a layout with an icon text view and a button into itself. It gives
 * the icon view the icon typeface through FontManager and routes one click listener to both
 * children, so a tap on either part runs the same code. The three constructors repeat the same
 * setup, so the view works whether it is built in code or from XML, with or without a style. Text
 * for both parts is set later from string resources.
 */
package pl.velvevel.tlsdamages.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pl.velvevel.tlsdamages.R;
import pl.velvevel.tlsdamages.awesome.FontManager;

public class MyButton extends RelativeLayout {

	private Button button;
	private TextView imageView;
	
	public MyButton(final Context context) {
		super(context);
		
		LayoutInflater layoutInflater =
				(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // With attachToRoot true the layout's views become children of this RelativeLayout, so the
	    // findViewById calls right after can find them.
	    layoutInflater.inflate(R.layout.my_button, this, true);
		imageView = (TextView) findViewById(R.id.imageView);
		button = (Button) findViewById(R.id.button);
		Typeface iconFont = FontManager.getTypeface(context.getApplicationContext(), "20190328170719465076.ttf");
		FontManager.markAsIconContainer(imageView, iconFont);   

	}
	
	public MyButton(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater layoutInflater =
				(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    layoutInflater.inflate(R.layout.my_button, this, true);
		imageView = (TextView) findViewById(R.id.imageView);
		button = (Button) findViewById(R.id.button);
		Typeface iconFont = FontManager.getTypeface(context.getApplicationContext(), "20190328170719465076.ttf");
		FontManager.markAsIconContainer(imageView, iconFont);   

	}

	public MyButton(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);

		LayoutInflater layoutInflater =
				(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    layoutInflater.inflate(R.layout.my_button, this, true);
		imageView = (TextView) findViewById(R.id.imageView);
		button = (Button) findViewById(R.id.button);
		Typeface iconFont = FontManager.getTypeface(context.getApplicationContext(), "20190328170719465076.ttf");
		FontManager.markAsIconContainer(imageView, iconFont);
	}
	
	/**
	 * Resolves the text from a string resource id; passing an id that isn't a string resource
	 * throws at lookup.
	 */
	public void setButtonText(final int buttonTextResId) {
		button.setText(getResources().getText(buttonTextResId));
	}
	
	public final void setImageText(final int imageTextResId) {
		imageView.setText(getResources().getText(imageTextResId));
	}
	
	/**
	 * The listener is set on both child views instead of on this layout, so the layout's own
	 * listener stays unset.
	 */
	@Override
	public void setOnClickListener(final View.OnClickListener clickListener) {
		imageView.setOnClickListener(clickListener);
		button.setOnClickListener(clickListener);
	}
}
