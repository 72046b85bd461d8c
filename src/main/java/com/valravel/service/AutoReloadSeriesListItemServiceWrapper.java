/*
 * Passes browse calls to a SeriesListItemServiceCachingWrapper and empties that cache when the
 * device locale changes, so the next browse fetches series again instead of reusing a list built
 * for the old locale. The constructor registers the receiver on the given Context straight away.
 */
package com.valravel.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.valravel.dto.BaseSeriesListItem;

import java.util.List;

public class AutoReloadSeriesListItemServiceWrapper implements ISeriesListItemService {

    private SeriesListItemServiceCachingWrapper cachingService;

    private BroadcastReceiver receiver;

    public AutoReloadSeriesListItemServiceWrapper(Context context, SeriesListItemServiceCachingWrapper service) {
        this.cachingService = service;
        subscribe(context);
    }

    private void subscribe(final Context context) {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                // Runs on each locale-change broadcast; it only drops the cache and does not
                // reload it.
                cachingService.clear();
            }
        };
        context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
    }

    @Override
    public List<BaseSeriesListItem> browse(String lang) {
        return cachingService.browse(lang);
    }

}
