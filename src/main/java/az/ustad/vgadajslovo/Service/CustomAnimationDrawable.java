/*
 * Plays an AnimationDrawable and calls the subclass's onAnimationFinish once the sum of its frame
 * durations has passed, using a Handler on the calling thread.
 */
package az.ustad.vgadajslovo.Service;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.Log;

public abstract class CustomAnimationDrawable {

    AnimationDrawable animationDrawable;
    Handler mAnimationHandler;

    public CustomAnimationDrawable(AnimationDrawable aniDrawable) {
        animationDrawable = aniDrawable;
    }

    public void start() {
        try {
            animationDrawable.start();
            mAnimationHandler = new Handler();
            mAnimationHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onAnimationFinish();
                }
            }, getTotalDuration());
        } catch (Exception e) {
            Log.e("animationDrawable e", e.toString());
        }
    }

    /**
     * Example: three frames of 100 ms give 300 ms; the delay covers one pass even if the drawable
     * loops.
     */
    public int getTotalDuration() {
        int iDuration = 0;
        for (int i = 0; i < animationDrawable.getNumberOfFrames(); i++) {
            iDuration += animationDrawable.getDuration(i);
        }
        return iDuration;
    }

    public abstract void onAnimationFinish();
}
