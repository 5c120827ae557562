/*
 * Checks that pinching the TouchImageView of TestAc stops at ten times the scale it was fitted at.
 * Hand-made MotionEvents go straight to onTouchEvent, and the X scale is read from the view's
 * image matrix before and after the pinch.
 */
package cn.ixdemex.datarecovery.widget;

import static org.junit.Assert.assertEquals;

import android.graphics.Matrix;
import android.view.MotionEvent;

import cn.ixdemex.datarecovery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TouchImageViewTest {
    /**
     * Each event is stamped 20 ms after the previous one, so event times only grow within a test.
     */
    private long time;

    @Test
    public void testAcPictureZoomsNoFurtherThanTen() {
        TestAc activity = Robolectric.buildActivity(TestAc.class).setup().get();
        TouchImageView view = activity.findViewById(R.id.touch_img);
        float fitted = scale(view);

        // Going from 300 px to 6000 px is a twenty-fold spread, well past ten, so the result shows
        // the cap.
        pinch(view, 6000);

        assertEquals(fitted * 10, scale(view), 0.001f);
    }

    /** Two fingers 100 px apart spread to 300 px (starts the gesture), then to spread px. */
    private void pinch(TouchImageView view, float spread) {
        view.onTouchEvent(event(MotionEvent.ACTION_DOWN, 150));
        // The new pointer's index, 1, goes into the action's pointer-index bits.
        view.onTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150, 250));
        view.onTouchEvent(event(MotionEvent.ACTION_MOVE, 50, 350));
        // The centre stays at 200; for a spread of 6000 the pointers land at -2800 and 3200.
        view.onTouchEvent(event(MotionEvent.ACTION_MOVE, 200 - spread / 2, 200 + spread / 2));
    }

    private static float scale(TouchImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private MotionEvent event(int action, float... xs) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 200;
        }
        time += 20;
        return MotionEvent.obtain(0, time, action, xs.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
