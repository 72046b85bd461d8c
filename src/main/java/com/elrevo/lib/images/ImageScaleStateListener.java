/*
 * Sets an ImageView's scale type to match the state just applied to it. Each of the four state
 * classes maps to a ScaleType given at construction. Only onAfterApplyState acts, so the scale
 * type is changed after the state has been applied. The two-argument constructor uses its second
 * type for the Started state and its first type for the other three.
 */
package com.elrevo.lib.images;

import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.elrevo.lib.images.state.DownloadedImageState;
import com.elrevo.lib.images.state.ErrorImageState;
import com.elrevo.lib.images.state.ImageState;
import com.elrevo.lib.images.state.NotStartedImageState;
import com.elrevo.lib.images.state.StartedImageState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageScaleStateListener implements IImageStateListener {
    private Logger log = LoggerFactory.getLogger(getClass().getSimpleName());
    private ScaleType notStarted;
    private ScaleType started;
    private ScaleType downloaded;
    private ScaleType error;

    public ImageScaleStateListener(ScaleType notStarted, ScaleType started, ScaleType downloaded, ScaleType error) {
        this.notStarted = notStarted;
        this.started = started;
        this.downloaded = downloaded;
        this.error = error;
    }

    public ImageScaleStateListener(ScaleType imageScaleType, ScaleType animationScaleType) {
        this(imageScaleType,
                animationScaleType,
                imageScaleType,
                imageScaleType);
    }

    private void handle(ImageView imageView, ImageState imageState){
        ScaleType scaleType;
        // The checks use instanceof, so subclasses of these states map the same way. A state of
        // any other class leaves the scale type untouched.
        if(imageState instanceof NotStartedImageState){
            scaleType = this.notStarted;
        }else if(imageState instanceof StartedImageState){
            scaleType = this.started;
        }else if(imageState instanceof DownloadedImageState){
            scaleType = this.downloaded;
        }else if(imageState instanceof ErrorImageState){
            scaleType = this.error;
        }else{

            log.debug("! unknown state {}", imageState);
            return;
        }

        log.debug("Set scaleType {} to {} (state = {})", scaleType, imageView, imageState);
        if(imageView.getScaleType() != scaleType){
            imageView.setScaleType(scaleType);
        }
    }

    @Override
    public void onBeforeApplyState(ImageView imageView, ImageState imageState) {
    }

    @Override
    public void onAfterApplyState(ImageView imageView, ImageState imageState) {
        handle(imageView, imageState);
    }

}
