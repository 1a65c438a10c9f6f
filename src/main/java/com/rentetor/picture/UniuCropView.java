package com.rentetor.picture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap at its own size with a square selection that the finger drags. The selection
 * may be dragged off the picture; getCroppedImage then gives null.
 */
public class UniuCropView extends View {
    private Bitmap bitmap;
    private final Rect selection = new Rect();
    private final Paint maskPaint = new Paint();
    private final Paint framePaint = new Paint();
    private float lastX;
    private float lastY;

    public UniuCropView(Context context) {
        this(context, null);
    }

    public UniuCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3);
    }

    /**
     * Shows bitmap, with a selection of two thirds of its shorter side in the middle.
     */
    public void setBmpPath(Bitmap bitmap) {
        this.bitmap = bitmap;
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight()) * 2 / 3;
        int left = (bitmap.getWidth() - side) / 2;
        int top = (bitmap.getHeight() - side) / 2;
        selection.set(left, top, left + side, top + side);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, 0, 0, null);
        // Dim everything, then draw the selected part again at full brightness.
        canvas.drawRect(0, 0, getWidth(), getHeight(), maskPaint);
        canvas.drawBitmap(bitmap, selection, selection, null);
        canvas.drawRect(selection, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                int dx = Math.round(event.getX() - lastX);
                int dy = Math.round(event.getY() - lastY);
                selection.offset(dx, dy);
                lastX += dx;
                lastY += dy;
                invalidate();
                break;
        }
        return true;
    }

    /**
     * The selected square of the bitmap, or null when the selection is not wholly on it.
     */
    public Bitmap getCroppedImage() {
        if (bitmap == null || selection.left < 0 || selection.top < 0
                || selection.right > bitmap.getWidth() || selection.bottom > bitmap.getHeight()) {
            return null;
        }
        return Bitmap.createBitmap(bitmap, selection.left, selection.top, selection.width(), selection.height());
    }
}
