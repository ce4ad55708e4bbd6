/*
 * Applies the application's shared light typeface to a TextView in normal style. It does nothing
 * when either the typeface or the view is null.
 */
package com.tormevex.etool.util;

import android.graphics.Typeface;
import android.widget.TextView;

import com.tormevex.etool.EToolApplication;

public class FontUtils {

	public static void populateRobotLight(final TextView textView) {
		Typeface robotLight = EToolApplication.getRobotTypeFace();
		
		if(robotLight!=null && textView!=null)
		textView.setTypeface(
				robotLight,Typeface.NORMAL);
	}

}
