/*
 * Runs one image fetch per start call on a new thread and reports its progress to a Listener.
 * start records the url and calls onStarted on the caller's thread. The new thread then reports a
 * Started state, then a Downloaded or Error state from the retriever, and finally calls
 * onFinished. stop sets a flag that the thread checks between these steps; once it is set, the
 * thread returns without any further callback. BackgroundImageLoader reuses one worker for many
 * starts, so url and the flag belong to its latest run.
 */
package com.elrevo.lib.images;

import android.graphics.Bitmap;

import com.elrevo.lib.images.retrieve.IImageRetriever;
import com.elrevo.lib.images.state.IImageStatefactory;
import com.elrevo.lib.images.state.ImageState;

import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageLoadingWorker {
    private Logger log = LoggerFactory.getLogger(getClass());

    private IImageRetriever retriever;
    private String url;
    private Listener listener;
    private AtomicBoolean shouldStop = new AtomicBoolean(false);
    private IImageStatefactory imageStateFactory;

    public ImageLoadingWorker(Listener listener,
                              IImageRetriever retriever,
                              IImageStatefactory imageStateFactory){
        this.retriever = retriever;
        this.listener = listener;
        this.imageStateFactory = imageStateFactory;
    }

    public String getUrl() {
        return url;
    }

    public interface Listener{
        public void onStateChanged(String url, ImageState state);

        public void onStarted(ImageLoadingWorker worker);

        public void onFinished(ImageLoadingWorker worker);

    };

    private void setState(ImageState state){
        log.debug("Set state {} for url {}", state, url);
        if(listener != null){
            listener.onStateChanged(url, state);
        }

    }

    public void start(String url) {
        this.url = url;

        if(listener != null){
            listener.onStarted(this);
        }

        // The flag is reset after onStarted so a worker stopped earlier can run again. A stop made
        // before this line therefore has no effect on this run.
        shouldStop.set(false);

        new Thread(new Runnable() {
            @Override
            public void run() {
                if(shouldStop.get()) return;

                setState(imageStateFactory.buildStarted());

                try {
                    if(shouldStop.get()) return;
                    // The url is read from the field when it is used, not captured when start is
                    // called.
                    Bitmap bmp = retriever.retrieve(ImageLoadingWorker.this.url);

                    if(shouldStop.get()) return;
                    setState(imageStateFactory.buildDownloaded(bmp));
                } catch (RetrieveException error) {
                    if(shouldStop.get()) return;
                    setState(imageStateFactory.buildError(error));
                }

                if(shouldStop.get()) return;
                if(listener != null){
                    listener.onFinished(ImageLoadingWorker.this);
                }
            }
        }).start();
    }

    public void stop(){
        shouldStop.set(true);
    }

}
