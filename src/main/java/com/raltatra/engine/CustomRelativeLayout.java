/*
 * A RelativeLayout that adds no behaviour; its constructors pass their arguments straight to
 * RelativeLayout, so it works from code or from XML.
 */
package com.raltatra.engine;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CustomRelativeLayout extends RelativeLayout
{
    public CustomRelativeLayout(Context context)
    {
        super(context);
    }

    public CustomRelativeLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CustomRelativeLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
}
