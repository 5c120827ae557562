/*
 * Swaps BaseFragment pages into a container through one FragmentManager, taken from the
 * BaseActivity that is current when the singleton is built. Each class's full name serves as both
 * its fragment tag and its back-stack name. showFragment replaces the container's content without
 * a back-stack entry and reuses a fragment of that class that is already attached. addFragment
 * replaces and pushes a back-stack entry, so Back returns to the earlier page. Both record the
 * shown fragment as current; the next showFragment hides it and removeFragment clears it. Call
 * release() when that activity goes, so the next getInstance() binds to the activity current then.
 */
package cn.ixdemex.datarecovery.helper;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.ixdemex.datarecovery.base.BaseActivity;
import cn.ixdemex.datarecovery.base.BaseFragment;

/**
 * 管理Fragment的跳转
 */
public class FragmentNavigator {

    public static FragmentNavigator instance;
    private FragmentManager fragmentManager;

    private BaseFragment currentFragment;


    /**
     * The manager is captured once here and is not updated when the activity changes; only
     * release() followed by getInstance() picks up a new one.
     */
    private FragmentNavigator() {
        fragmentManager = BaseActivity.getCurrent().getSupportFragmentManager();
    }

    public BaseFragment getCurrentFragment() {
        return currentFragment;
    }


    public static FragmentNavigator getInstance() {
        if (instance == null) {
            instance = new FragmentNavigator();
        }
        return instance;
    }

    public void release() {
        instance = null;
    }

    /**
     * 判断 fragment 是否存在 BackStack
     */
    private boolean hasBackStackEntry(Class<? extends BaseFragment> cls) {
        // Back-stack names are the tags given in addFragmentToStack, so this finds entries pushed
        // by addFragment; showFragment never adds to the back stack, so its pages are not found
        // here.
        int count = fragmentManager.getBackStackEntryCount();
        String tag = getFragmentTag(cls);
        for (int i = 0; i < count; i++) {
            FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(i);
            String name = entry.getName();
            if (name.equals(tag)) return true;
        }
        return false;
    }

    /**
     * 页面跳转方法
     */
    public void showFragment(int containerId, Class<? extends BaseFragment> cls, Bundle data) {
        // If a fragment with this class's tag is already in the manager, that same instance is
        // replaced in and keeps its state; otherwise a new one is built with the no-argument
        // constructor.
        BaseFragment fragment = findFragment(cls);
        if (fragment == null) {
            try {
                fragment = cls.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Arguments are replaced here, not merged as in createFragment, so a reused fragment loses
        // its old arguments; null data becomes an empty Bundle.
        fragment.setArguments(data != null ? data : new Bundle());
        FragmentTransaction transaction = fragmentManager
                .beginTransaction()
                .replace(containerId, fragment, cls.getName());
        // The previous current fragment is hidden only when a different one is shown; showing the
        // same instance twice leaves it visible.
        if (currentFragment != null && currentFragment != fragment) {
            transaction.hide(currentFragment);
        }
        // commitAllowingStateLoss lets the switch go through even after the activity has saved its
        // state, but the change can then be lost on restore; commits run asynchronously, so a
        // lookup right after may not see it yet.
        transaction.commitAllowingStateLoss();
        setCurrentFragment(fragment);
    }


    /**
     * 添加Fragment并加入Fragment栈
     */
    public BaseFragment addFragment(int containerId, Class<? extends BaseFragment> cls, Bundle data) {
        // Unlike showFragment, an existing fragment keeps its arguments with data merged in, and
        // the transaction goes on the back stack under the class name.
        String tag = getFragmentTag(cls);
        BaseFragment fragment = createFragment(cls, data);
        addFragmentToStack(containerId, tag, fragment, data);
        setCurrentFragment(fragment);
        return fragment;
    }

    private void setCurrentFragment(BaseFragment fragment) {
        this.currentFragment = fragment;
    }

    /**
     * 移除 fragment
     */
    public void removeFragment(BaseFragment fragment) {
        if (fragment == null) {
            return;
        }
        try {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(fragment);
            transaction.commitAllowingStateLoss();
            // Current is cleared whichever fragment was removed, even one that was not the current
            // fragment.
            currentFragment = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 移除 fragment
     */
    public void removeFragmentByClass(Class<? extends BaseFragment> cls) {
        // findFragment returns null when no fragment with this tag is attached, and removeFragment
        // then does nothing.
        removeFragment(findFragment(cls));
    }

    /**
     * 获取fragment
     */
    private BaseFragment findFragment(Class<? extends BaseFragment> cls) {
        String tag = getFragmentTag(cls);
        return (BaseFragment) fragmentManager.findFragmentByTag(tag);
    }


    private BaseFragment createFragment(Class<? extends BaseFragment> cls, Bundle data) {
        String tag = getFragmentTag(cls);
        // Merge example: existing arguments {a=1} and data {a=2, b=3} give {a=2, b=3}; a found
        // fragment whose arguments are null gets none of data.
        BaseFragment fragment = (BaseFragment) fragmentManager.findFragmentByTag(tag);
        if (data == null) {
            data = new Bundle();
        }
        if (fragment == null) {
            try {
                fragment = cls.newInstance();
                fragment.setArguments(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (fragment.getArguments() != null) {
                fragment.getArguments().putAll(data);
            }
        }
        return fragment;
    }

    /**
     * 加入栈
     */
    private void addFragmentToStack(int containerId, String tag, BaseFragment fragment, Bundle data) {

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(containerId, fragment, tag);
        // Popping this entry, for example with Back, restores whatever the container held before
        // the replace.
        transaction.addToBackStack(tag);
        transaction.commitAllowingStateLoss();

    }

    private String getFragmentTag(Class<? extends BaseFragment> cls) {
        String tag = null;
        // The tag is the fully qualified class name, so all instances of one class share a tag and
        // findFragment sees only one of them.
        if (cls != null) {
            tag = cls.getName();
        }
        return tag;
    }
}
