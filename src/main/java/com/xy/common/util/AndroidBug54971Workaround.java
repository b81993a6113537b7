/*
 * Registers a global layout listener that sets the content's first child height to the bottom of
 * the visible window frame whenever that bottom changes; the view tree observer holds the
 * listener, which keeps the instance alive without a caller reference.
 */
package com.xy.common.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * In full screen, adjustResize does not resize the content when the soft keyboard opens.
 * This resizes the content view's child to the visible frame instead.
 */
public class AndroidBug54971Workaround {

    public static void assistActivity(Activity activity, View content) {
        new AndroidBug54971Workaround(content);
    }

    private final View child;
    private int usableHeightPrevious;

    private AndroidBug54971Workaround(View content) {
        // Falls back to the content view itself when it is not a ViewGroup or has no children.
        child = content instanceof ViewGroup && ((ViewGroup) content).getChildCount() > 0
                ? ((ViewGroup) content).getChildAt(0) : content;
        child.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        Rect frame = new Rect();
        child.getWindowVisibleDisplayFrame(frame);
        int usableHeight = frame.bottom;
        // Resizing only on change stops requestLayout, which fires another global layout, from
        // looping: a keyboard moving the bottom from 2340 to 1400 sets height 1400 once, and the
        // next pass sees no change.
        if (usableHeight != usableHeightPrevious && child.getLayoutParams() != null) {
            child.getLayoutParams().height = usableHeight;
            child.requestLayout();
            usableHeightPrevious = usableHeight;
        }
    }
}
