package com.zenneren.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.makeramen.roundedimageview.RoundedImageView;

/**
 * The round avatar used in list rows: a RoundedImageView cut to an oval, so the rows that read it
 * as a RoundedImageView find one too.
 */
public class CustomCircleImageView extends RoundedImageView {

    public CustomCircleImageView(Context context) {
        super(context);
        setOval(true);
    }

    public CustomCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOval(true);
    }

    public CustomCircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOval(true);
    }
}
