package com.synezo.olympics;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A popup shown at an anchor's bounds in the window, listing the added items side by side, each
 * with its icon above its title. A tap on an item calls its listener; the popup stays open unless
 * the listener dismisses it or the user touches outside.
 */
public class QuickActionWindow extends PopupWindow {
    private final Context context;
    private final View anchor;
    private final Rect anchorRect;
    private final LinearLayout items;

    public QuickActionWindow(Context context, View anchor, Rect anchorRect) {
        super(context);
        this.context = context;
        this.anchor = anchor;
        this.anchorRect = anchorRect;
        this.items = new LinearLayout(context);
        this.items.setOrientation(LinearLayout.HORIZONTAL);
        setContentView(this.items);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0xFFEEEEEE));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void addItem(Drawable icon, int titleResId, View.OnClickListener listener) {
        TextView item = new TextView(this.context);
        item.setText(titleResId);
        item.setTextColor(0xFF000000);
        item.setGravity(Gravity.CENTER);
        item.setPadding(10, 10, 10, 10);
        item.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
        item.setOnClickListener(listener);
        this.items.addView(item);
    }

    /**
     * Shows the items just below the anchor's bounds.
     */
    public void show() {
        showAtLocation(this.anchor, Gravity.NO_GRAVITY, this.anchorRect.left, this.anchorRect.bottom);
    }
}
