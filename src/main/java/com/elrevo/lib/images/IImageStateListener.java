/*
 * Hooks around each state application. BaseImageLoader calls them on its Handler thread, one
 * before and one after the state is applied.
 */
package com.elrevo.lib.images;

import android.widget.ImageView;

import com.elrevo.lib.images.state.ImageState;

public interface IImageStateListener {
    public void onBeforeApplyState(ImageView imageView, ImageState imageState);
    public void onAfterApplyState(ImageView imageView, ImageState imageState);
}
