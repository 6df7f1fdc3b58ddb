package com.dorromex.activity;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * In a full-screen window the soft keyboard does not resize the content (Android issue 5497):
 * this shrinks the content view to the visible height while the keyboard is up.
 */
public class AndroidBug5497Workaround {

    public static void assistActivity(Activity activity) {
        // The listener registered in the constructor keeps this instance alive.
        new AndroidBug5497Workaround(activity);
    }

    private final View content;
    private final FrameLayout.LayoutParams layoutParams;
    private int usableHeightPrevious;

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout frame = (FrameLayout) activity.findViewById(android.R.id.content);
        // Must run after setContentView: it takes the first child of the content frame.
        content = frame.getChildAt(0);
        layoutParams = (FrameLayout.LayoutParams) content.getLayoutParams();
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                resize();
            }
        });
    }

    private void resize() {
        Rect visible = new Rect();
        content.getWindowVisibleDisplayFrame(visible);
        int usableHeight = visible.bottom - visible.top;
        // A height already handled is skipped, so its own layout pass does not start another
        // resize.
        if (usableHeight == usableHeightPrevious)
            return;
        // Example: root 1920 px, visible 1100 px: 820 > 480, so the content is 1100 px high;
        // visible 1850 px gives the full 1920.
        int fullHeight = content.getRootView().getHeight();
        // The keyboard is up when it takes more than a quarter of the screen.
        layoutParams.height = fullHeight - usableHeight > fullHeight / 4 ? usableHeight : fullHeight;
        content.requestLayout();
        usableHeightPrevious = usableHeight;
    }
}
