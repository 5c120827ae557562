/*
 * Displays a picture that can be pinch-zoomed and dragged, all through one Matrix applied with the
 * MATRIX scale type. fit resets that matrix whenever the drawable or the view size changes. The
 * scale detector changes the zoom within 1 to maxZoom around the fingers' focus point, and
 * one-finger moves translate the picture only while it is zoomed in. After every scale or drag,
 * keepInside maps the picture's bounds through the matrix and shifts it back so no gap opens at an
 * edge.
 */
package cn.ixdemex.datarecovery.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * An ImageView (and Glide target) that shows the whole picture centred, lets two fingers zoom it
 * up to setMaxZoom times that size and one finger move the zoomed picture, never past its edges.
 */
public class TouchImageView extends AppCompatImageView {

    private Matrix matrix;
    private ScaleGestureDetector scaleDetector;
    private float maxZoom = 3f;
    /** The zoom relative to the fitted picture: 1 when fitted. */
    private float zoom = 1f;
    /**
     * Last pointer position, used to turn each move event into a drag distance.
     */
    private float lastX;
    private float lastY;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        matrix = new Matrix();
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the new zoom first, then scales by its ratio to the old one: zoom 2.5
                // with factor 1.5 and maxZoom 3 gives next 3, so the matrix scales by 1.2, not
                // 1.5.
                float next = Math.max(1f, Math.min(maxZoom, zoom * detector.getScaleFactor()));
                matrix.postScale(next / zoom, next / zoom, detector.getFocusX(), detector.getFocusY());
                zoom = next;
                keepInside();
                return true;
            }
        });
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    /** Shows the whole picture centred in the view, at zoom 1. */
    private void fit() {
        Drawable d = getDrawable();
        // setImageDrawable also runs from the super constructor, before the matrix exists.
        if (matrix == null || d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0
                || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // The smaller ratio fits the whole picture: a 1000x500 picture in a 500x500 view gets
        // scale 0.5, becoming 500x250 and moved 125 px down to centre it.
        float scale = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - d.getIntrinsicWidth() * scale) / 2, (getHeight() - d.getIntrinsicHeight() * scale) / 2);
        zoom = 1f;
        setImageMatrix(matrix);
    }

    /** Centres the picture along a side where it is smaller than the view, else closes any gap at its edges. */
    private void keepInside() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(rect);
        matrix.postTranslate(shift(rect.left, rect.right, getWidth()), shift(rect.top, rect.bottom, getHeight()));
        setImageMatrix(matrix);
    }

    private static float shift(float start, float end, int size) {
        if (end - start <= size) {
            // When the picture fits along an axis, this moves its centre to the view's centre:
            // start 100, end 300 in size 500 gives 50, placing it at 150 to 350. Otherwise a gap
            // before the start or after the end is closed, and no gap means no shift.
            return (size - end - start) / 2;
        }
        return start > 0 ? -start : end < size ? size - end : 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event first, so a pinch updates the matrix before the drag
        // logic below runs.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Drags only with one finger, outside a pinch and when zoomed past the fit. The
                // last position is updated even when not dragging, so a drag that begins after a
                // pinch does not jump.
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress() && zoom > 1f) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepInside();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays goes on from where it is, not from the one that left.
                int other = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(other);
                lastY = event.getY(other);
                break;
            default:
                break;
        }
        // Always consumes the event, so the rest of the gesture keeps arriving here.
        return true;
    }
}
