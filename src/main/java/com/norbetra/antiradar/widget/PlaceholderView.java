package com.norbetra.antiradar.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The text shown in place of a list while the list is empty.
 */
public class PlaceholderView extends AppCompatTextView {

    public PlaceholderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
