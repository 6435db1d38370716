/*
 * Collects finger strokes into one Path, drawn in 6 px black over an optional background bitmap.
 * Touch-down starts a subpath and each move extends it. Lifting the finger tells the
 * DrawingCallback to enable its confirm button. clear discards the strokes and tells the callback
 * to disable the button.
 */
package com.cyvenia.mintegrate.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class DrawView extends View {

    private final float strokeWidth = 6;

    private Paint paint = new Paint();
    private Path path = new Path();
    private Bitmap bitmap;
    private DrawingCallback callback;

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void clear() {
        path = new Path();

        if (bitmap != null) {
            Bitmap.Config conf = Bitmap.Config.ARGB_8888;
            
            // A blank bitmap of the same size replaces the old one, so the cleared view shows no
            // image.
            bitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), conf);
        }
        
        // setDrawingCallback must have been called first; the callback is used here and on
        // ACTION_UP without a null check.
        callback.disableConfirmButton();

        invalidate();
    }

    public void drawBitmap(Bitmap b) {
        bitmap = b;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }

        canvas.drawPath(path, paint);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float eventX = event.getX();
        float eventY = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(eventX, eventY);
                // Returning true on down is what makes the view receive the following move and up
                // events; no redraw is needed until the path has a segment.
                return true;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(eventX, eventY);
                break;
            case MotionEvent.ACTION_UP:
                if (!callback.isConfirmButtonEnabled()) {
                    callback.enableConfirmButton();
                }
                break;

            default:
                // Other actions, such as cancel, are left unhandled and cause no redraw.
                return false;
        }

        invalidate();

        return true;
    }
    
    public void setDrawingCallback(DrawingCallback c) {
        callback = c;
    }
    
    public interface DrawingCallback {
        void enableConfirmButton();
        void disableConfirmButton();
        boolean isConfirmButtonEnabled();
    }
}
