package com.solvevik.zalroza.ritto.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds the left menu (first child) under the call screen (second child). Open means the call
 * screen covers the menu; closed slides the call screen right by the menu's width so the menu
 * shows. A tap on the uncovered call screen opens again.
 */
public class SlideMenu extends FrameLayout {

    public interface OnStateChangeListener {
        /**
         * The user tapped the call screen beside the shown menu.
         */
        void onMenuAction();

        void onMenuOpenChanged(boolean isOpen);
    }

    public OnStateChangeListener listener;
    public boolean open = true;

    public SlideMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    public boolean isOpen() {
        return open;
    }

    /**
     * The slide is not animated, so it is never caught midway.
     */
    public boolean isSliding() {
        return false;
    }

    public void open() {
        setOpen(true);
    }

    public void close() {
        setOpen(false);
    }

    /**
     * Back to the call screen, as after a hang-up.
     */
    public void reset() {
        setOpen(true);
    }

    /**
     * Lays the call screen out again at the current state, after its views changed.
     */
    public void refresh() {
        View content = getContent();
        if (content != null) {
            content.setTranslationX(open ? 0 : getMenuWidth());
        }
    }

    public final void setOpen(boolean open) {
        boolean changed = this.open != open;
        this.open = open;
        refresh();
        if (changed && listener != null) {
            listener.onMenuOpenChanged(open);
        }
    }

    public final View getContent() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    public final int getMenuWidth() {
        return getChildCount() > 0 ? getChildAt(0).getWidth() : 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !open && ev.getX() > getMenuWidth();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!open && ev.getActionMasked() == MotionEvent.ACTION_UP) {
            open();
            if (listener != null) {
                listener.onMenuAction();
            }
        }
        return !open || super.onTouchEvent(ev);
    }
}
