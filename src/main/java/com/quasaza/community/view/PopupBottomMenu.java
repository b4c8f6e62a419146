/*
 * Shows the given content in a full-width PopupWindow at the bottom of the activity's window and
 * dismisses it on request. Each show creates a new window and forgets the old one.
 */
package com.quasaza.community.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A menu that slides up at the bottom of the screen with the given content.
 */
public class PopupBottomMenu {
    private PopupWindow popupWindow;

    public void showPopupWindow(Activity activity, View contentView) {
        // Focusable, so the window takes key events and the back key closes it.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable lets touches outside the window close it.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setOutsideTouchable(true);
        // Anchored to the decor view at the bottom edge with no offset.
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    public void dismiss() {
        // Does nothing before the first show or after the window is closed.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
