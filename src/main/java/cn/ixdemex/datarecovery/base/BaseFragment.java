/*
 * Gives each fragment a fixed set-up order. onAttach stores the host as context. onCreateView
 * inflates the layout into rootView without attaching it, then runs initView, initData and
 * loadData before returning the view. Lookups go through rootView, so they already work inside
 * initView, before the framework attaches the view.
 */
package cn.ixdemex.datarecovery.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the app's fragments: inflates getLayoutId(), then calls initView, initData and loadData.
 * findViewById and findView look only inside this fragment's own root, since several fragment
 * layouts reuse ids such as recycler_view.
 */
public abstract class BaseFragment extends Fragment {
    /** The activity this fragment is attached to. */
    protected Context context;
    private View rootView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        initView(savedInstanceState);
        initData();
        loadData();
        return rootView;
    }

    public abstract int getLayoutId();

    public abstract void initView(Bundle savedInstanceState);

    public void initData() {
    }

    public void loadData() {
    }

    /** Called by a fragment before it looks up its views; the base layout needs nothing here. */
    protected void initLayout() {
    }

    public View findViewById(int id) {
        // Returns null before onCreateView has run instead of failing.
        return rootView == null ? null : rootView.findViewById(id);
    }

    public View findView(int id) {
        return findViewById(id);
    }
}
