/*
 * Pager adapter whose pages are fragments that stay in the FragmentManager. Leaving a page
 * detaches its fragment, returning reattaches the fragment found by its tag, and subclasses only
 * create new pages in getItem. The add, attach and detach calls of one pager update share one
 * transaction, which finishUpdate commits and runs at once. setPrimaryItem turns on visibility and
 * the menu for the current page's fragment only, and a position map keeps the last fragment handed
 * out for each position.
 */
package jp.ne.telriro.ccice.norikae.ui;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import java.util.HashMap;

public abstract class TabFragmentPagerAdapter extends PagerAdapter {

    public final FragmentManager fragmentManager;
    /**
     * Opened by the first instantiateItem or destroyItem of an update, and set back to null once
     * finishUpdate commits it.
     */
    public FragmentTransaction currentTransaction = null;
    public Fragment currentFragment = null;

    /**
     * Entries are never removed, so getFragment can return a detached fragment, or null for a
     * position not yet shown.
     */
    public final HashMap<Integer, Fragment> fragments;

    public TabFragmentPagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        this.fragments = new HashMap<>();
    }

    public abstract Fragment getItem(int position);

    public Fragment getFragment(int position){
        return fragments.get(position);
    }

    @Override
    public void startUpdate(@NonNull ViewGroup container) {

    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }

        // The tag joins the container id and the position; for example, container 7 and page 2
        // give "android:switcher:7:2", so a detached page is found again when the pager returns to
        // it.
        final long itemId = position;

        // Do we already have this fragment?
        String name = "android:switcher:" + container.getId() + ":" + itemId;
        Fragment fragment = fragmentManager.findFragmentByTag(name);
        if (fragment != null) {
            currentTransaction.attach(fragment);
        } else {
            fragment = getItem(position);
            // The tag is built again here with the same text as name.
            currentTransaction.add(container.getId(), fragment,
                    "android:switcher:" + container.getId() + ":" + itemId);
        }
        // A new or reattached page starts hidden with its menu off, and setPrimaryItem turns it on
        // once it becomes current.
        if (fragment != currentFragment) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        this.fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        // Detach, not remove, keeps the fragment and its state in the manager, so instantiateItem
        // can reattach it by tag.
        currentTransaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != currentFragment) {
            if (currentFragment != null) {
                currentFragment.setMenuVisibility(false);
                currentFragment.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            currentFragment = fragment;
        }
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        if (currentTransaction != null) {
            // commitAllowingStateLoss lets the commit go through even after state has been saved.
            // executePendingTransactions then runs it at once, so the page fragments have their
            // views before the pager matches views to items.
            currentTransaction.commitAllowingStateLoss();
            currentTransaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // A page's view is its fragment's root view, so this match holds only after the fragment
        // has created that view.
        return ((Fragment) object).getView() == view;
    }

    @Nullable
    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void restoreState(@Nullable Parcelable state, @Nullable ClassLoader loader) {
    }
}
