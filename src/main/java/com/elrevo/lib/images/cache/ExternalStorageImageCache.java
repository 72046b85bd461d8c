/*
 * Stores bitmaps as PNG files in one directory, naming each file by the decimal hash code of its
 * url, and keeps an in-memory set of those ids that decides what contains, get and clear see. A
 * file is only found if its id is in the set. saveState and restoreState carry that set through a
 * Bundle, so a recreated cache can recognise files written before. Every access to the set except
 * state save and restore is synchronized on the set itself.
 */
package com.elrevo.lib.images.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExternalStorageImageCache implements IImageCache {
    private Logger log = LoggerFactory.getLogger(getClass().getSimpleName());
    private Set<Integer> ids;
    private String path;


    /**
     * Creates the directory, with any missing parents, so later file writes have somewhere to go.
     */
    public ExternalStorageImageCache(String path) {
        ids = new HashSet<Integer>();
        this.path = path;
        File cacheDir = new File(path);
        if (!cacheDir.exists()) { cacheDir.mkdirs(); }
    }

    @Override
    public void clear() {
        // Deletes only files whose ids are in the set, so other files in the directory stay on
        // disk.
        synchronized (ids) {
            for (Integer eachId : ids) {
                File file = new File(path, String.valueOf(eachId));
                file.delete();
            }
            ids.clear();
        }
    }

    /**
     * File names and set entries are both derived here, so an override changes both together.
     */
    protected Integer getUrlId(String url) {
        return url.hashCode();
    }

    @Override
    public void put(String url, Bitmap image) {
        Integer id = getUrlId(url);
        File file = new File(path, String.valueOf(id));

        try {

            // Any previous file for the id is removed first, so the new PNG replaces it rather
            // than being appended to it.
            if (file.exists()) {
                log.debug("delete existing file {} for {}", file.getAbsolutePath(), url);
                file.delete();
            }

            file.createNewFile();
            FileOutputStream out = new FileOutputStream(file);
            BufferedOutputStream bout = new BufferedOutputStream(out);
            try {
                // PNG is lossless, so the quality argument of 100 does not change the output.
                image.compress(Bitmap.CompressFormat.PNG, 100, bout);
                bout.flush();
            } finally {
                bout.close();
            }

            // The id is recorded only after the write and flush succeed, so a failed write of a
            // new url leaves contains false.
            synchronized (ids) {
                ids.add(id);
                log.debug("ids add {} (id {}), size {}", url, id, ids.size());
            }
        } catch (Exception e) {
            log.error("Failed to save bitmap " + url, e);
        }
    }

    @Override
    public void putIfAbsent(String url, Bitmap image) {
        put(url, image);
    }

    @Override
    public Bitmap get(String url) {
        // A file present on disk but absent from the set is treated as missing and yields null.
        if (!contains(url)) { return null; }
        Integer id = getUrlId(url);

        File file = new File(path, String.valueOf(id));
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    @Override
    public boolean contains(String url) {
        synchronized (ids) {
            Integer id = getUrlId(url);
            boolean contains = ids.contains(id);
            log.debug("check contains for {} => {}, ids size is {}", url, id, ids.size());
            if (!contains) { log.debug("Not containing url {}: all {}", url, ids.toString()); }
            return contains;
        }
    }

    @Override
    public void restoreState(String key, Bundle bundle) {
        // The set is replaced only when the key is present; otherwise the current ids are kept.
        if (bundle.containsKey(key)) {
            ids = (Set<Integer>)bundle.getSerializable(key);
        }
    }

    @Override
    public void saveState(String key, Bundle bundle) {
        bundle.putSerializable(key, (Serializable)ids);
    }
}
