/*
 * Spins a view one full turn about its own centre. The constructor fixes a linear interpolator,
 * initialize records the centre once the view's size is known, and each frame sets the matrix to
 * the start angle plus that frame's share of 360 degrees.
 */
package cn.ixdemex.datarecovery.widget;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

/**
 * Turns the view one full circle around its own centre over the animation's duration, at an even
 * speed, starting from the given angle in degrees.
 */
public class RotateAnimation extends Animation {

    private final int fromDegrees;
    private float pivotX;
    private float pivotY;

    public RotateAnimation(int fromDegrees) {
        this.fromDegrees = fromDegrees;
        setInterpolator(new LinearInterpolator());
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // The pivot must be set here rather than in the constructor, because the view's width and
        // height are only known when the animation is initialized.
        pivotX = width / 2f;
        pivotY = height / 2f;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // setRotate replaces the whole matrix on every frame, so angles never pile up; with
        // fromDegrees 90, halfway through (0.5) the angle is 270.
        t.getMatrix().setRotate(fromDegrees + 360f * interpolatedTime, pivotX, pivotY);
    }
}
