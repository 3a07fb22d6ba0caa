package com.bilibili.bbq.baseui.widget.viewpage;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pager adapter contract whose optional hooks do nothing by default.
 */
public abstract class BasePagerAdapter {
    private final DataSetObservable observable = new DataSetObservable();
    private DataSetObserver observer;

    public abstract int getCount();

    public abstract boolean isViewFromObject(View view, Object object);

    public void startUpdate(ViewGroup container) {
        // Forwards to startUpdateView so subclasses that still override only that method keep
        // working.
        startUpdateView(container);
    }

    @Deprecated
    public void startUpdateView(View container) {

    }

    public Object instantiateItem(ViewGroup container, int position) {
        return null;
    }

    public void destroyItem(ViewGroup container, int position, Object object) {

    }

    public void setPrimaryItem(ViewGroup container, int position, Object object) {

    }

    public void finishUpdate(ViewGroup container) {

    }

    public Parcelable saveState() {
        return null;
    }

    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    public int getItemPosition(Object object) {
        return -1;
    }

    public void notifyDataSetChanged() {
        // The single pager observer is read under the lock and notified before the observers
        // registered on the observable.
        synchronized (this) {
            if (observer != null) {
                observer.onChanged();
            }
        }
        observable.notifyChanged();
    }

    void setDataSetObserver(DataSetObserver observer) {
        synchronized (this) {
            this.observer = observer;
        }
    }

    public float getPageWidth(int position) {
        // 1.0 means each page takes the full width of the pager.
        return 1.f;
    }

    public CharSequence getPageTitle(int position) {
        return null;
    }
}
