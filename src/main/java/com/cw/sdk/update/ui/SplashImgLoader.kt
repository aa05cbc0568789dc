/*
 * Banner image loader that loads each path with Glide, showing R.drawable.bg while loading and on
 * failure, cropped to fill the ImageView.
 */
package com.cw.sdk.update.ui

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.cw.sdk.R
import com.youth.banner.loader.ImageLoader

class SplashImgLoader : ImageLoader() {
    override fun displayImage(context: Context, path: Any, imageView: ImageView) {
        val options = RequestOptions()
            .placeholder(R.drawable.bg)
            .error(R.drawable.bg)
            .centerCrop()
        Glide.with(context)
            .load(path)
            .apply(options)
            .into(imageView)
    }
}
