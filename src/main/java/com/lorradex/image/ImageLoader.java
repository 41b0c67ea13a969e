package com.lorradex.image;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/** Loads an ad image (URL, file or resource) into an ImageView, through Glide. */
public class ImageLoader {
    private final Object source;

    private ImageLoader(Object source) {
        this.source = source;
    }

    public static ImageLoader load(Object source) {
        return new ImageLoader(source);
    }

    public void into(ImageView view) {
        Glide.with(view).load(source).into(view);
    }
}
