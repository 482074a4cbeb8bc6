/*
 * Adapts Glide to the preview library's IZoomMediaLoader. Still images are decoded as bitmaps into
 * a target that sets the ImageView itself. GIFs load straight into the view with a listener
 * attached. Both paths report success or failure to the library's MySimpleTarget. Every request is
 * bound through Glide.with(fragment), so it follows that fragment's lifecycle. onStop pauses a
 * fragment's requests and clearMemory empties Glide's memory cache.
 */
package com.galbevex.cqptimchatplugin.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.previewlibrary.loader.IZoomMediaLoader;
import com.previewlibrary.loader.MySimpleTarget;

public class CQPImageLoader implements IZoomMediaLoader {
    /**
     * 显示普通图片
     *
     * @param fragment fragment
     * @param path     url或本地地址
     * @param imageView     加载到指定view
     * @param simpleTarget  加载状况监听
     */
    @Override
    public void displayImage(Fragment fragment, String path, ImageView imageView, final MySimpleTarget simpleTarget) {
        // asBitmap means an animated file shows only a still frame. The target notifies the
        // listener before it puts the bitmap into the view.
        Glide.with(fragment).
                asBitmap().
                load(path)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        simpleTarget.onResourceReady();
                        imageView.setImageBitmap(resource);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        // The listener always receives null here, so Glide's error drawable is not
                        // passed on.
                        simpleTarget.onLoadFailed(null);
                    }
                });
    }

    /**
     * 显示GIF图片
     *
     * @param fragment fragment
     * @param path     url或本地地址
     * @param imageView     加载到指定view
     * @param simpleTarget  加载状况监听
     */
    @Override
    public void displayGifImage(Fragment fragment, String path, ImageView imageView, final MySimpleTarget simpleTarget) {
        Glide.with(fragment)
                .asGif()
                .load(path)
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE).dontAnimate())
                .listener(new RequestListener<GifDrawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                        simpleTarget.onLoadFailed(null);
                        // Returning false from either callback lets Glide go on with its normal
                        // handling, so the listener only observes and into(imageView) still sets
                        // the result or error.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                        simpleTarget.onResourceReady();
                        return false;
                    }
                })
                .into(imageView);
    }

    /**
     * activity onStop时Glide 暂停加载
     *
     * @param fragment
     */
    @Override
    public void onStop(Fragment fragment) {
        // Pauses the requests that Glide tracks for this fragment.
        Glide.with(fragment).onStop();
    }

    /**
     * 清除内存缓存
     *
     * @param context 上下文
     */
    @Override
    public void clearMemory(Context context) {
        // Glide requires clearMemory to run on the main thread.
        Glide.get(context).clearMemory();
    }
}
