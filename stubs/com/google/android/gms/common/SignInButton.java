package com.google.android.gms.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Stand-in for Google Sign-In's SignInButton: a plain button reading "Sign in", usable in a layout;
 * COLOR_LIGHT gives dark text on white, any other scheme white text on blue.
 */
public class SignInButton extends Button {

    public static final int COLOR_LIGHT = 1;

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Sign in");
        setColorScheme(COLOR_LIGHT);
    }

    public void setColorScheme(int colorScheme) {
        boolean light = colorScheme == COLOR_LIGHT;
        setBackgroundColor(light ? Color.WHITE : Color.rgb(66, 133, 244));
        setTextColor(light ? Color.DKGRAY : Color.WHITE);
    }
}
