/*
 * Rotates a view about the X or Y axis through a 3D camera while moving it along the depth axis,
 * so two instances can form a flip. initialize creates the camera and, for the reverse one, delays
 * its start by its own duration; applyTransformation then builds each frame's matrix.
 */
package com.es.common;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FlipAnimation extends Animation {
    private final float fromDegrees;
    private final float toDegrees;
    private final float maxDepth = 100;
    private float pivotX;
    private float pivotY;
    private Camera camera;
    private boolean reverse;
    private boolean rotateX;

    public FlipAnimation(float fromDegrees, float toDegrees, float pivotX,
            float pivotY, boolean reverse,boolean rotateX) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.reverse = reverse;
        this.rotateX = rotateX;

    }

    protected void applyTransformation(float interpolatedTime, Transformation t) {

        // Linear interpolation: for example, going from 0 to 90 at time 0.5 gives 45 degrees.
        float degrees = fromDegrees
                + ((toDegrees - fromDegrees) * interpolatedTime);
        float px = pivotX;
        float py = pivotY;

        final Camera camera = this.camera;

        final Matrix matrix = t.getMatrix();

        camera.save();
        // Reverse starts at depth 100 and returns to 0 (time 0.25 gives 75), while forward recedes
        // from 0 to 100.
        if (this.reverse) {
            camera.translate(0, 0, maxDepth * (1-interpolatedTime));
        } else {
                camera.translate(0, 0, maxDepth * interpolatedTime);
        }
        if(rotateX) {
            camera.rotateX(degrees);
        } else {
            camera.rotateY(degrees);
        }

        camera.getMatrix(matrix);
        camera.restore();

        // Moving the pivot to the origin before the camera matrix and back after it makes the
        // rotation turn about (pivotX, pivotY) rather than the view's top-left corner.
        matrix.preTranslate(-px, -py);
        matrix.postTranslate(px, py);

    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
        if (this.reverse) {
            // A reverse animation with a duration of 300 starts at 300, right after a forward one
            // of the same length ends.
            if(getDuration()>0){
                setStartOffset(getDuration());
            }
        }
    }

}
