package com.valmera.gold_valley_zavod;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * The loading image of Prog_dialog. A GIF resource shows its first frame; an animated drawable
 * (animation-list, animated-vector) is started when it is set.
 */
public class PlayGifView extends AppCompatImageView {

    public PlayGifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (getDrawable() instanceof Animatable) {
            ((Animatable) getDrawable()).start();
        }
    }
}
