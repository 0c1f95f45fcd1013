// Stand-in for the outside library kr4lib (class com.kr4.kr4lib.views.TouchImageView), which no
// registry serves. Written for this project from its callers: they use only ImageView's own members.
package com.kr4.kr4lib.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TouchImageView extends ImageView {

    public TouchImageView(Context context) {
        super(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
