/*
 * Static helpers that build alpha fades and start them on a view, doing nothing for a null view.
 */
package az.ustad.vgadajslovo.Service;

import android.view.View;
import android.view.animation.AlphaAnimation;

public class AnimationHelper {
    public static void StartBasicAlphaAnimation(View view, float fromAlpha, float toAlpha, int duration, int startoffset) {
        if (view != null) {
            AlphaAnimation animation = SetAlphaAnimation(fromAlpha, toAlpha, duration, startoffset);
            view.startAnimation(animation);
        }
    }

    /**
     * Fades back and forth between the two alphas 10000 times in REVERSE mode; fill-after is
     * turned off so the view returns to its own alpha when it ends.
     */
    public static void StartBasicAlphaAnimationInfinite(View view, float fromAlpha, float toAlpha, int duration, int startoffset) {
        if (view != null) {
            AlphaAnimation animation = SetAlphaAnimation(fromAlpha, toAlpha, duration, startoffset);
            animation.setFillAfter(false);
            animation.setRepeatCount(10000);
            animation.setRepeatMode(android.view.animation.Animation.REVERSE);
            view.startAnimation(animation);
        }
    }

    /**
     * Builds a one-pass fade that keeps its final alpha once done; duration and start offset are
     * in milliseconds.
     */
    public static AlphaAnimation SetAlphaAnimation(float fromAlpha, float toAlpha, int duration, int startoffset) {
        AlphaAnimation animation = new AlphaAnimation(fromAlpha, toAlpha);
        animation.setDuration(duration);
        animation.setStartOffset(startoffset);
        animation.setFillAfter(true);
        return animation;
    }

    /**
     * Same fade with REVERSE repeats: repeat 1 runs from fromAlpha to toAlpha and back once, and
     * the alpha at the end is kept.
     */
    public static AlphaAnimation SetAlphaAnimation(float fromAlpha, float toAlpha, int duration, int startoffset, int repeat) {
        AlphaAnimation animation = new AlphaAnimation(fromAlpha, toAlpha);
        animation.setDuration(duration);
        animation.setStartOffset(startoffset);
        animation.setFillAfter(true);
        animation.setRepeatMode(android.view.animation.Animation.REVERSE);
        animation.setRepeatCount(repeat);
        return animation;
    }
}
