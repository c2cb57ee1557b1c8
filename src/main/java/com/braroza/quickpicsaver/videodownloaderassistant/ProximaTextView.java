/*
 * TextView for XML layouts that sets the shared typeface from ProximaTypeface when constructed.
 */
package com.braroza.quickpicsaver.videodownloaderassistant;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ProximaTextView extends TextView {

    public ProximaTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(ProximaTypeface.getInstance(context));
    }
}
