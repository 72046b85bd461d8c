/*
 * Keeps the bookkeeping shared by the image loaders: which url each ImageView shows, which views
 * wait on each url, and the last state for each url, all guarded by syncObj. load(url, view)
 * rebinds the view, reuses a valid state or records a NotStarted one, then calls the subclass hook
 * load(url) outside the lock. Workers report through onStateChanged, which records the state and
 * posts it to every bound view on the Handler's thread. A posted state is applied only if the view
 * is still bound to that url. An invalid state, or one whose application throws, triggers a new
 * load for that view.
 */
package com.elrevo.lib.images;

import android.os.Handler;
import android.widget.ImageView;

import com.elrevo.lib.images.retrieve.IImageRetriever;
import com.elrevo.lib.images.state.IImageStatefactory;
import com.elrevo.lib.images.state.ImageState;
import com.elrevo.lib.images.state.NotStartedImageState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseImageLoader implements IImageLoader, ImageLoadingWorker.Listener {
    protected Logger log = LoggerFactory.getLogger(getClass().getSimpleName());

    /**
     * Last reported state for each url. An invalid entry makes the next load for that url start
     * over from NotStarted.
     */
    protected Map<String, ImageState> url2state = new HashMap<String, ImageState>();
    /**
     * The current url of each view. A view is bound to at most one url, and this map decides
     * whether a posted state is still wanted.
     */
    protected Map<ImageView, String> imageView2url = new HashMap<ImageView, String>();
    /**
     * Reverse index used to send a url's state to its views. load keeps it in step with
     * imageView2url by taking the view out of its previous url's list.
     */
    protected Map<String, List<ImageView>> url2imageViewList = new HashMap<String, List<ImageView>>();

    /**
     * Guards the three maps. Subclasses take this lock too.
     */
    protected Object syncObj = new Object();
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so the loader must
     * be built on a thread with a Looper. Every state is applied on that thread.
     */
    protected Handler handler = new Handler();
    protected IImageStatefactory imageStateFactory;
    protected IImageRetriever imageRetriever;
    private IImageStateListener stateListener;

    public BaseImageLoader(IImageRetriever imageRetriever, IImageStatefactory imageStateFactory) {
        this.imageStateFactory = imageStateFactory;
        this.imageRetriever = imageRetriever;
    }

    public IImageStateListener getStateListener() {
        return stateListener;
    }

    public void setStateListener(IImageStateListener stateListener) {
        this.stateListener = stateListener;
    }

    public void onStateChanged(String url, ImageState state) {
        synchronized(syncObj){
            url2state.put(url, state);
            applyStateToImageViewsForUrl(url, state);
        }
    }

    /**
     * The caller must hold syncObj, since this reads url2imageViewList. Both callers in this code
     * do.
     */
    protected void applyStateToImageViewsForUrl(String url, ImageState state){
        List<ImageView> imageViewsList = url2imageViewList.get(url);
        if(imageViewsList != null){
            for(ImageView eachImageView : imageViewsList){
                applyStateToImageView(url, eachImageView, state);
            }
        }
    }

    protected void applyStateToImageView(final String url, final ImageView imageView, final ImageState state){
        log.debug("Applying state {} to imageView {}", state, imageView);
        // post returns false when the Handler's Looper is quitting. The state is then lost and
        // only logged.
        if(!handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized(syncObj){
                    String currentUrl = imageView2url.get(imageView);
                    // The view may have been bound to another url since the post. A stale state is
                    // dropped so it cannot overwrite the newer image.
                    if (currentUrl != null && currentUrl.equals(url)){
                        log.debug("Set {} (state {}, valid={}) into {}", url, state, state.isValid(), imageView);

                        if(!state.isValid()){
                            // A new load for the same url and view finds the state invalid. It
                            // records a fresh NotStarted state and asks the subclass to fetch
                            // again.
                            postReload(url, imageView);
                        }else {
                            try {
                                if(stateListener != null){
                                    stateListener.onBeforeApplyState(imageView, state);
                                }
                                state.applyState(imageView);
                                if(stateListener != null){
                                    stateListener.onAfterApplyState(imageView, state);
                                }
                                imageView.invalidate();
                            }
                            catch (RuntimeException e){
                                log.error("!!! image settings problem", e);
                                postReload(url, imageView);
                            }
                        }
                    } else {
                        log.debug("Not set {} into {} as it's associated now with {}", url, imageView, currentUrl);
                    }
                }
            }
        })){
            log.error("*** Not enqueued setting image!!! ***");
        }
    }

    /**
     * Posting instead of calling load directly makes the reload run after the current runnable has
     * left its syncObj block, so load(url) is reached outside the lock.
     */
    private void postReload(final String url, final ImageView imageView) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                load(url, imageView);
            }
        });
    }

    public void load(final String url, ImageView imageView) {
        log.debug(">    Start load {} into {}", url, imageView);

        synchronized (syncObj){
            // When a view is already bound to this url with a valid state past NotStarted, that
            // state is simply applied again and no fetch starts.
            if(isExistingLoading(url, imageView)){
                ImageState state = url2state.get(url);
                applyStateToImageView(url, imageView, state);
                return;
            }

            // Unlinks the view from the url it showed before, so later states for that url no
            // longer reach it.
            String prevImageUrl = this.imageView2url.get(imageView);
            if(prevImageUrl != null){
                List<ImageView> imageViewList = url2imageViewList.get(prevImageUrl);
                if(imageViewList != null){
                    imageViewList.remove(imageView);
                }
            }

            imageView2url.put(imageView, url);

            List<ImageView> imageViewList = url2imageViewList.get(url);
            if(imageViewList == null){
                imageViewList = new ArrayList<ImageView>();
            }
            // When the view was already on this url, the removal above keeps this add from making
            // a duplicate entry.
            imageViewList.add(imageView);
            url2imageViewList.put(url, imageViewList);

            ImageState state = url2state.get(url);
            // A valid recorded state of any kind is shown without starting another fetch, whereas
            // isExistingLoading accepted only states past NotStarted.
            if(state != null && state.isValid()){
                applyStateToImageView(url, imageView, state);
                return;
            }

            // Otherwise the url gets a new NotStarted state, which is shown at once, before the
            // subclass is asked to fetch it.
            state = imageStateFactory.buildNotStarted();
            url2state.put(url, state);

            applyStateToImageView(url, imageView, state);
        }

        // Called outside syncObj. Subclasses take their own locks here, and worker threads call
        // back into onStateChanged, which takes syncObj.
        load(url);
    }

    private boolean isExistingLoading(String url, ImageView imageView) {
        String currentUrl = this.imageView2url.get(imageView);

        boolean bRes = (currentUrl != null && currentUrl.equals(url)
                && (!(url2state.get(url) instanceof NotStartedImageState)) && url2state.get(url).isValid());
        if(bRes)log.debug("! Existing loading {} into {} in state {}", url, imageView, url2state.get(url));
        return bRes;
    }

    protected abstract void load(String url);

}
