/*
 * Sets the button's typeface when it is built from a layout, loading the font file named by the
 * fontTypeface string resource from the app's assets.
 */
package it.dt.elnetia.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class CustomButton extends Button {

	public CustomButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Imposto il typeface del pulsante
		applyFontTypeface();
	}

	private void applyFontTypeface() {
		Typeface myTypeface = null;
		myTypeface = Typeface.createFromAsset(getContext().getAssets(), getResources().getString(R.string.fontTypeface));
		this.setTypeface(myTypeface);
	}

}
