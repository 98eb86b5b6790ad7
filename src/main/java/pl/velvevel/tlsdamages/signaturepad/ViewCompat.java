package pl.velvevel.tlsdamages.signaturepad;

import android.os.Build;
import android.view.View;

public class ViewCompat {

	  /**
	   * Check to see if a view has been laid out. From KITKAT on the view is
	   * always treated as laid out.
	   * @param v The view to check if layed out.
	   * @return True if the view has been layed out.
	   */
	  public static boolean isLaidOut(View v) {
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	      return true;
	    }

	    return v.getWidth() > 0 && v.getHeight() > 0;
	  }
}
