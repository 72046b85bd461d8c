/*
 * Fetches each url passed to load on a new worker, with no limit on how many run at once. Running
 * workers stay in a list between onStarted and onFinished so that stop can flag all of them. A
 * stopped worker skips onFinished, so stop clears the list itself.
 */
package com.elrevo.lib.images;

import com.elrevo.lib.images.retrieve.IImageRetriever;
import com.elrevo.lib.images.state.IImageStatefactory;

import java.util.ArrayList;
import java.util.List;

public class ConcurrentImageLoader extends BaseImageLoader {
    private List<ImageLoadingWorker> workers = new ArrayList<ImageLoadingWorker>();

    public ConcurrentImageLoader(IImageRetriever retriever, IImageStatefactory imageStateFactory) {
        super(retriever, imageStateFactory);
    }


    @Override
    protected void load(final String url) {
        // The worker registers itself through onStarted inside start, before its thread does any
        // work.
        new ImageLoadingWorker(this, imageRetriever, imageStateFactory).start(url);
    }

    @Override
    public void onStarted(ImageLoadingWorker worker) {
        synchronized(workers){
            this.workers.add(worker);
        }
    }

    @Override
    public void onFinished(ImageLoadingWorker worker) {
        synchronized(workers){
            this.workers.remove(worker);
        }
    }

    @Override
    public void stop() {
        synchronized(workers){
            for(ImageLoadingWorker worker : workers){
                worker.stop();
            }
            workers.clear();
        }
    }
}
