// Replacement for the Banner library's Banner view: shows the images one at a time in an ImageView
// through the ImageLoader, moving to the next one every delay (main-thread Handler) until
// releaseBanner(); a tap reports the current index.
package com.youth.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {

    private final ImageView imageView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Object> images = new ArrayList<>();
    private ImageLoader imageLoader;
    private int delayTime = 2000;
    private int currentIndex;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            show((currentIndex + 1) % images.size());
            handler.postDelayed(this, delayTime);
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public Banner setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public Banner setDelayTime(int delayTime) {
        this.delayTime = delayTime;
        return this;
    }

    public Banner setImages(List<?> imageUrls) {
        images.clear();
        if (imageUrls != null) {
            images.addAll(imageUrls);
        }
        return this;
    }

    public Banner setOnBannerListener(final OnBannerListener listener) {
        imageView.setOnClickListener(listener == null ? null : new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.OnBannerClick(currentIndex);
            }
        });
        return this;
    }

    /** Shows the first image and starts moving on every delay (when there is more than one). */
    public Banner start() {
        handler.removeCallbacks(next);
        if (images.isEmpty()) {
            return this;
        }
        show(0);
        if (images.size() > 1) {
            handler.postDelayed(next, delayTime);
        }
        return this;
    }

    public void releaseBanner() {
        handler.removeCallbacksAndMessages(null);
    }

    /** Index of the image shown now. */
    public int getCurrentIndex() {
        return currentIndex;
    }

    private void show(int index) {
        currentIndex = index;
        if (imageLoader != null) {
            imageLoader.displayImage(getContext(), images.get(index), imageView);
        }
    }
}
