/*
 * The layout stacks vertically and the constructor adds the hint TextView first. Children declared
 * in XML are added after construction, so the field sits below the hint.
 */
package com.norbetra.antiradar.widget.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A text field with its hint shown above it: the layout's android:hint, changed by setHint.
 */
public class CustomTextInput extends LinearLayout {
    private final TextView hintView;

    public CustomTextInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        hintView = new TextView(context);
        // When android:hint is missing, getText(0) returns null and the hint stays empty. The
        // array is recycled as soon as it has been read.
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.hint});
        hintView.setText(array.getText(0));
        array.recycle();
        addView(hintView);
    }

    public void setHint(CharSequence hint) {
        hintView.setText(hint);
    }
}
