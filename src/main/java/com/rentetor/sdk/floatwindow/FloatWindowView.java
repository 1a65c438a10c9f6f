package com.rentetor.sdk.floatwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.PopupWindow;

import com.rentetor.sdk.util.ResourceUtil;

/**
 * The float button. A tap calls the click listener; a drag moves it and sends MESSAGE_MOVE, and on
 * release it docks to the nearer side of the screen and sends MESSAGE_TO_LEFT or MESSAGE_TO_RIGHT.
 */
public class FloatWindowView extends PopupWindow {
    /**
     * The window's top-left position on the screen.
     */
    public Point point = new Point();
    private final View content;
    private final int touchSlop;
    private Handler handler;
    private View.OnClickListener onClickListener;
    private float downX;
    private float downY;
    private int startX;
    private int startY;
    private boolean dragging;

    public FloatWindowView(Context context) {
        super(context);
        content = new View(context);
        content.setBackgroundResource(ResourceUtil.getMipmapId(context, "ddl_float_window_in_foreign"));
        setContentView(content);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onTouchEvent(event);
            }
        });
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.onClickListener = listener;
    }

    public void setBackgroundResource(int resId) {
        content.setBackgroundResource(resId);
    }

    private boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                startX = point.x;
                startY = point.y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int dx = (int) (event.getRawX() - downX);
                int dy = (int) (event.getRawY() - downY);
                if (!dragging && Math.abs(dx) <= touchSlop && Math.abs(dy) <= touchSlop) {
                    break;
                }
                dragging = true;
                point.x = startX + dx;
                point.y = startY + dy;
                update(point.x, point.y, -1, -1);
                sendMessage(FloatWindowManager.MESSAGE_MOVE);
                break;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    onClickListener.onClick(content);
                    break;
                }
                int screenWidth = content.getResources().getDisplayMetrics().widthPixels;
                if (point.x + getWidth() / 2 < screenWidth / 2) {
                    point.x = 0;
                    sendMessage(FloatWindowManager.MESSAGE_TO_LEFT);
                } else {
                    point.x = screenWidth - getWidth();
                    sendMessage(FloatWindowManager.MESSAGE_TO_RIGHT);
                }
                update(point.x, point.y, -1, -1);
                break;
            default:
                break;
        }
        return true;
    }

    private void sendMessage(int what) {
        handler.sendEmptyMessage(what);
    }
}
