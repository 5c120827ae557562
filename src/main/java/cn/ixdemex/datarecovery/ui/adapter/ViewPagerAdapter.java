/*
 * PagerAdapter over a fixed list of prebuilt views: instantiateItem attaches the view for a
 * position to the pager and returns that view as the page's key, and destroyItem detaches it
 * again.
 */
package cn.ixdemex.datarecovery.ui.adapter;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager pages that are ready-made views: each page is the view at its position.
 */
public class ViewPagerAdapter extends PagerAdapter {

    private List<View> views;

    public ViewPagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // This holds because instantiateItem returns the view itself as the key.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removing the view lets a later instantiateItem add the same view again; a view that
        // still has a parent cannot be added a second time.
        container.removeView((View) object);
    }
}
