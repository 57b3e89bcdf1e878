/*
 * Assigns GridActivity's views, its click handler and its resource values to the activity's
 * package-visible fields. The constructor looks up required views by id and attaches a debouncing
 * click listener to the empty view, which calls onEmptyViewClick. It then reads the boolean,
 * dimension, integer and string resources. unbind clears the view fields and the listener and can
 * run only once; a second call throws.
 */
package com.telvano.ui;

import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ViewAnimator;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telvano.R;

public class GridActivity_ViewBinding<T extends GridActivity> implements Unbinder {
    protected T target;

    private View emptyView;

    @UiThread
    public GridActivity_ViewBinding(final T target, View source) {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.viewAnimator = Utils.findRequiredViewAsType(source, R.id.view_animator, "field 'viewAnimator'", ViewAnimator.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        // The description string goes into the exception that is thrown when the view is missing.
        emptyView = Utils.findRequiredView(source, R.id.empty, "method 'onEmptyViewClick'");
        // DebouncingOnClickListener collapses rapid repeated clicks into a single onEmptyViewClick
        // call.
        emptyView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onEmptyViewClick();
            }
        });
        Resources res = source.getResources();
        target.adsEnabled = res.getBoolean(R.bool.gridAdsEnabled);
        // getDimensionPixelSize converts the dimension to whole pixels.
        target.spacing = res.getDimensionPixelSize(R.dimen.grid_spacing);
        target.spanCount = res.getInteger(R.integer.grid_span_count);
        target.authority = res.getString(R.string.content_provider_authority);
        target.accountName = res.getString(R.string.app_name);
        target.accountType = res.getString(R.string.account_type);
    }

    @CallSuper
    @Override
    public void unbind() {
        // Only the views and the listener are released; resource fields keep their assigned
        // values.
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.toolbar = null;
        target.viewAnimator = null;
        target.recyclerView = null;

        emptyView.setOnClickListener(null);
        emptyView = null;

        this.target = null;
    }
}
