/*
 * Contract for showing an image url in an ImageView and for halting loads.
 */
package com.elrevo.lib.images;

import android.widget.ImageView;

public interface IImageLoader {
    public void load(String url, ImageView imageView);
    public void stop();
}
