/*
 * Loads images with a fixed pool of workers and queues urls while every worker is busy. load hands
 * a url to a free worker or appends it to the queue. A worker's onStarted callback takes it off
 * the free list, and onFinished puts it back and drains the queue until the worker is busy again.
 * In onFinished and clearQueue the free-list lock is taken before syncObj, the lock that guards
 * the base class maps. stop flags every worker, then clearQueue drops the queued urls together
 * with NotStarted entries and their view links.
 */
package com.elrevo.lib.images;

import android.widget.ImageView;

import com.elrevo.lib.images.retrieve.IImageRetriever;
import com.elrevo.lib.images.state.IImageStatefactory;
import com.elrevo.lib.images.state.ImageState;
import com.elrevo.lib.images.state.NotStartedImageState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class BackgroundImageLoader extends BaseImageLoader {
    /**
     * Urls waiting for a free worker. Here they are read and written only while the freeWorkers
     * lock is held.
     */
    private Queue<String> urlsQueue = new ConcurrentLinkedQueue<String>();
    /**
     * Workers not running now, used as the lock for the queue as well. A worker leaves this list
     * in onStarted and comes back in onFinished.
     */
    private List<ImageLoadingWorker> freeWorkers = new ArrayList<ImageLoadingWorker>();
    /**
     * Every worker created, so stop can also reach the busy ones that are not on the free list.
     */
    private ImageLoadingWorker[] workers;

    public BackgroundImageLoader(IImageRetriever retriever, IImageStatefactory imageStateFactory, int workersCount){
        super(retriever, imageStateFactory);

        workers = new ImageLoadingWorker[workersCount];
        for(int i = 0;i < workers.length;i++){
            ImageLoadingWorker worker = new ImageLoadingWorker(this, imageRetriever, imageStateFactory);
            workers[i] = worker;
            freeWorkers.add(worker);
        }
    }

    @Override
    public void onStarted(ImageLoadingWorker worker) {
        synchronized (freeWorkers){
            log.debug("Started working {} for {}", worker, worker.getUrl());
            this.freeWorkers.remove(worker);
        }
    }

    @Override
    public void onFinished(ImageLoadingWorker worker) {
        synchronized (freeWorkers){
            log.debug("Finished working {} for {}", worker, worker.getUrl());
            this.freeWorkers.add(worker);
            // Goes on through the queue until a url starts this worker, which takes it off the
            // free list.
            while(freeWorkers.contains(worker) && urlsQueue.size() > 0){
                String url = urlsQueue.poll();

                synchronized(syncObj){
                    ImageState state = url2state.get(url);
                    // A url that already has a valid Started, Downloaded or Error state is not
                    // fetched again. Its state is pushed to its views and the next url is taken.
                    if(state != null && !state.getClass().equals(NotStartedImageState.class)&& state.isValid()){
                        log.debug("Applying state {} to all imageViews for url {}", state, url);
                        applyStateToImageViewsForUrl(url, state);
                    }else{
                        log.debug("Starting from the queue {}", url);
                        worker.start(url);
                    }
                }
            }
        }
    }

    @Override
    protected void load(String url) {
        synchronized (freeWorkers){
            if(freeWorkers.size() > 0){
                log.debug("Have {} free workers", freeWorkers.size());
                // The worker is not removed here. start calls onStarted on this same thread, and
                // onStarted removes it under the same reentrant lock, so the next load no longer
                // sees it as free.
                ImageLoadingWorker freeWorker = freeWorkers.get(0);
                log.debug("Start loading {} with free worker", url);
                freeWorker.start(url);
            }else{
                log.debug("Enqueue {}", url);
                urlsQueue.add(url);
                log.debug("Queue size = {}", urlsQueue.size());
            }
        }
    }

    @Override
    public void stop() {
        synchronized(syncObj){
            for(ImageLoadingWorker worker : workers){
                // This only sets the worker's stop flag. Its thread checks the flag between steps
                // and returns without reporting any further state.
                worker.stop();
            }
        }
        clearQueue();
    }

    /**
     * Rebuilds url2state instead of removing entries while iterating over it. A url still in the
     * NotStarted state loses all its views from both view maps and its state entry, while urls in
     * any other state are kept.
     */
    public void clearQueue(){
        synchronized (freeWorkers){
            log.debug("Clearing queue");
            urlsQueue.clear();

            synchronized(syncObj){
                Map<String, ImageState> clearedUrl2state = new HashMap<String, ImageState>();
                for(Map.Entry<String, ImageState> entry : url2state.entrySet()){
                    String url = entry.getKey();
                    // For example, a url waiting in the queue still has its NotStarted state, so
                    // its views are unbound here. A later load for one of those views registers
                    // the url afresh and starts it again.
                    if(entry.getValue() instanceof NotStartedImageState){
                        List<ImageView> imageViewList = url2imageViewList.get(url);
                        if(imageViewList != null){
                            for(ImageView eachImageView : imageViewList){
                                imageView2url.remove(eachImageView);
                            }
                        }

                        url2imageViewList.remove(url);
                    }else{
                        clearedUrl2state.put(url, entry.getValue());
                    }
                }

                // The map object is replaced, so code must read url2state through the field under
                // syncObj rather than keep a reference to an old map.
                url2state = clearedUrl2state;
            }
        }
    }
}
