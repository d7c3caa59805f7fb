/*
 * An AppCompatTextView that can be inflated from layout XML and adds no behaviour of its own.
 */
package com.lordelor.mainmatka;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
