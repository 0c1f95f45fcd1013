// Stand-in for the outside library kr4lib (class com.kr4.kr4lib.views.ExtendedViewPager), which no
// registry serves. Written for this project from its callers: they use only ViewPager's own members.
package com.kr4.kr4lib.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class ExtendedViewPager extends ViewPager {

    public ExtendedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
