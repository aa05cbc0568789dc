// Replacement for the Banner library's OnBannerListener: a tap on the banner's current image.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
