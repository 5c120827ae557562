/*
 * Glide bitmap transformation that centre-crops to the requested size and then rounds the corners.
 * The radius is converted from dp to px once, at construction. A key built from the class name,
 * radius and corner type feeds the disk cache key, equals and hashCode, so instances with the same
 * settings share cached results.
 */
package cn.ixdemex.datarecovery.widget;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide transformation for the thumbnail grids: crops the picture to the target size, then rounds
 * its corners with the given radius in dp.
 */
public class WWGlideRoundTransform extends BitmapTransformation {

    public enum CornerType {
        ALL
    }

    private final int radius;
    private final CornerType cornerType;

    public WWGlideRoundTransform(float radiusDp, CornerType cornerType) {
        // Resources.getSystem gives the device density without a Context: 8 dp on a density-2
        // screen becomes 16 px.
        this.radius = Math.round(radiusDp * Resources.getSystem().getDisplayMetrics().density);
        this.cornerType = cornerType;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        return TransformationUtils.roundedCorners(pool, cropped, radius);
    }

    private String key() {
        // Two instances with equal radius and corner type produce the same key, so Glide treats
        // them as one transformation when caching.
        return WWGlideRoundTransform.class.getName() + radius + cornerType;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(key().getBytes(Charset.forName("UTF-8")));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof WWGlideRoundTransform && key().equals(((WWGlideRoundTransform) o).key());
    }

    @Override
    public int hashCode() {
        return key().hashCode();
    }
}
