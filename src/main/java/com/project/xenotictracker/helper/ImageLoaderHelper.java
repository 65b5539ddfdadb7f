/*
 * Wraps Glide for two jobs: loading an image path into an ImageView, and configuring Glide's
 * memory and disk caches once. The load path center-crops the image, caches the source data on
 * disk, and can set an error drawable and a request listener. The one-argument-short overload just
 * passes neither.
 */
package com.project.xenotictracker.helper;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.MemoryCategory;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;

public class ImageLoaderHelper {

    /**
     * The error drawable is set only when emptyImage is non-null. With DiskCacheStrategy.SOURCE
     * the original data is cached on disk, not the resized result.
     */
    public static void displayImageFromLocal(Context context, ImageView img, String path, Integer emptyImage, RequestListener<String, GlideDrawable> requestListener) {

        DrawableRequestBuilder<String> requestBuilder = Glide.with(context)
                .load(path)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .listener(requestListener);
        if (emptyImage != null) {
            requestBuilder.error(emptyImage);
        }
        requestBuilder
                .into(img);
    }

    public static void displayImageLocal(Context context, ImageView img, String path) {
        displayImageFromLocal(context, img, path, null, null);
    }

    /**
     * Both sizes are in bytes as Glide reads them.
     */
    private static final int GLIDE_MEMORY_CACHE_SIZE = 10000;
    private static final int GLIDE_DISK_CACHE_SIZE = 20000;

    /**
     * Glide.setup builds the shared Glide instance from this builder, so this must run once and
     * before any other Glide use in the process. The LOW memory category then scales the memory
     * limits down further.
     */
    public static void globalConfiguration(Context context) {
        GlideBuilder glideBuilder = new GlideBuilder(context);
        glideBuilder.setMemoryCache(new LruResourceCache(GLIDE_MEMORY_CACHE_SIZE));
        glideBuilder.setDiskCache(new InternalCacheDiskCacheFactory(context, GLIDE_DISK_CACHE_SIZE));
        Glide.setup(glideBuilder);
        Glide.get(context).setMemoryCategory(MemoryCategory.LOW);
    }

}
