package com.views.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

/** An image clipped to a circle that can turn like a record (one turn per 20 s, smoothness steps). */
public class CircleImageView extends ImageView {
    private final Path clip = new Path();
    private final ObjectAnimator rotation;

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
        rotation = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f);
        rotation.setDuration(20000);
        rotation.setRepeatCount(ValueAnimator.INFINITE);
        rotation.setInterpolator(new LinearInterpolator());
    }

    /** Frames per second of the turn; 0 leaves the default. */
    public void setSmoothness(int framesPerSecond) {
        if (framesPerSecond > 0) {
            ValueAnimator.setFrameDelay(1000 / framesPerSecond);
        }
    }

    public void roatateStart() {
        if (rotation.isPaused()) {
            rotation.resume();
        } else if (!rotation.isStarted()) {
            rotation.start();
        }
    }

    public void roatatePause() {
        rotation.pause();
    }

    /** Stops and turns back to the start. */
    public void roatateCancel() {
        rotation.cancel();
        setRotation(0f);
    }

    public void resetRoatate() {
        roatateCancel();
    }

    public boolean isRotating() {
        return rotation.isStarted() && !rotation.isPaused();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clip.reset();
        clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.clipPath(clip);
        super.onDraw(canvas);
    }
}
