/*
 * Text field that swallows Enter key-down events and hands every other key to the normal EditText
 * handling.
 */
package it.dt.elnetia.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class CustomEditTextNoEnterKey extends EditText{

	public CustomEditTextNoEnterKey(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true marks Enter as consumed, so super never inserts a line break.
		if(keyCode == KeyEvent.KEYCODE_ENTER)
			return true;
		else
			return super.onKeyDown(keyCode, event);
    }
}
