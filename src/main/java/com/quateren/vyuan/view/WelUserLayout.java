/*
 * RelativeLayout that only adds a boolean isLeft, true by default, exposed through a getter and a
 * setter; nothing in the class acts on it.
 */
package com.quateren.vyuan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class WelUserLayout extends RelativeLayout {
    private boolean isLeft = true;
    private boolean isAnimed = false;
    private Context ctx;

    public WelUserLayout(Context context) {
        super(context);
        ctx = context;
    }

    public WelUserLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ctx = context;
    }
    
    public WelUserLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ctx = context;
    }

    public boolean isLeft() {
        return isLeft;
    }

    public void setLeft(boolean isLeft) {
        this.isLeft = isLeft;
    }
}
