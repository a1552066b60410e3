/*
 * An image view drawn inside a circle, with a looping rotation animator. roatateStart starts or
 * resumes the turn, roatatePause stops it where it is, and roatateCancel and resetRoatate stop it
 * and turn the view back to 0. The rotating flag follows these calls and answers isRotating,
 * instead of asking the animator.
 */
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
    private boolean rotating;

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
        // Animates the view's own rotation property from 0 to 360. Linear timing keeps the speed
        // even, so the jump from 360 back to 0 doesn't show.
        rotation = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f);
        // 20000 ms per turn, repeated without end.
        rotation.setDuration(20000);
        rotation.setRepeatCount(ValueAnimator.INFINITE);
        rotation.setInterpolator(new LinearInterpolator());
    }

    /** Frames per second of the turn; 0 leaves the default. */
    public void setSmoothness(int framesPerSecond) {
        if (framesPerSecond > 0) {
            // setFrameDelay is static, so it changes the frame delay for every animator in the
            // process. The delay is whole milliseconds: 30 gives 33 ms, and anything above 1000
            // gives 0.
            ValueAnimator.setFrameDelay(1000 / framesPerSecond);
        }
    }

    public void roatateStart() {
        rotating = true;
        // A paused turn resumes from its angle. It only starts when it was never started or was
        // cancelled, so repeated calls don't restart it.
        if (rotation.isPaused()) {
            rotation.resume();
        } else if (!rotation.isStarted()) {
            rotation.start();
        }
    }

    public void roatatePause() {
        rotating = false;
        rotation.pause();
    }

    /** Stops and turns back to the start. */
    public void roatateCancel() {
        rotating = false;
        rotation.cancel();
        // cancel leaves the view at its current angle, so the angle is set back to 0 here.
        setRotation(0f);
    }

    public void resetRoatate() {
        roatateCancel();
    }

    /** Between roatateStart and a pause, cancel or reset. */
    public boolean isRotating() {
        return rotating;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clip.reset();
        // Rebuilt on every draw, so the circle follows size changes. The radius is half the
        // shorter side: a 200 by 100 view gives radius 50 centred at (100, 50).
        clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // The clip is set before super draws, so nothing outside the circle is ever drawn.
        canvas.clipPath(clip);
        super.onDraw(canvas);
    }
}
