package com.melvivik.tell.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The app's button as the layouts name it.
 */
public class MagicTextButton extends Button {

    public MagicTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
