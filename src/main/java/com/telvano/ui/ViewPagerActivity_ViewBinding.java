/*
 * Connects ViewPagerActivity's view pager and toolbar fields to views found by id, and its
 * adsEnabled flag to a boolean resource. As a Butter Knife Unbinder, it clears the view fields
 * again.
 */
package com.telvano.ui;

import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telvano.R;

public class ViewPagerActivity_ViewBinding<T extends ViewPagerActivity> implements Unbinder {
    protected T target;

    @UiThread
    public ViewPagerActivity_ViewBinding(T target, View source) {
        this.target = target;

        // A missing view, or one of another type, throws, and the message names the field.
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        Resources res = source.getResources();
        target.adsEnabled = res.getBoolean(R.bool.viewPagerAdsEnabled);
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws, since target is cleared after the first one.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.viewPager = null;
        target.toolbar = null;

        this.target = null;
    }
}
