/*
 * Text view that applies the font from the fontTypeface asset on construction and prefixes every
 * text it is given with one space.
 */
package it.dt.elnetia.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomTextView extends TextView {

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		applyFontTypeface();
	}

	private void applyFontTypeface() {
		Typeface myTypeface = null;
		myTypeface = Typeface.createFromAsset(getContext().getAssets(), getResources().getString(R.string.fontTypeface));
		this.setTypeface(myTypeface);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// A null text becomes an empty string first, so null shows as a single space.
		super.setText(TextUtils.concat(" ", text == null ? "" : text), type);
	}
}
