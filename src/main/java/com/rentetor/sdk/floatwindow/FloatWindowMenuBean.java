package com.rentetor.sdk.floatwindow;

import android.view.View;

/**
 * One entry of the float window's menu: text, icon and what a tap does.
 */
public class FloatWindowMenuBean {
    private String text;
    private int iconId;
    private View.OnClickListener onclick;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public View.OnClickListener getOnclick() {
        return onclick;
    }

    public void setOnclick(View.OnClickListener onclick) {
        this.onclick = onclick;
    }
}
