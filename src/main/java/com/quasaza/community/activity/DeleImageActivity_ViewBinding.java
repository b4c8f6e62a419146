/*
 * Connects DeleImageActivity's annotated fields to views in its layout by id, and sends clicks on
 * the two toolbar icons to its onClick through debouncing listeners. Construction must happen
 * after the layout is set, or the required-view lookups fail. The clickable views are kept in
 * fields so unbind can detach their listeners. unbind nulls the activity's view fields and may be
 * called only once.
 */
package com.quasaza.community.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quasaza.community.R;

public class DeleImageActivity_ViewBinding implements Unbinder {
  private DeleImageActivity target;

  private View view7f0901f5;

  private View view7f0901f6;

  @UiThread
  public DeleImageActivity_ViewBinding(DeleImageActivity target) {
    // Uses the window's decor view as the root for every id lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DeleImageActivity_ViewBinding(final DeleImageActivity target, View source) {
    this.target = target;

    View view;
    // Fails with an exception naming the field and method if the layout has no view with this id.
    view = Utils.findRequiredView(source, R.id.toolbar_left_iv, "field 'toolbarLeftIv' and method 'onClick'");
    target.toolbarLeftIv = Utils.castView(view, R.id.toolbar_left_iv, "field 'toolbarLeftIv'", ImageView.class);
    view7f0901f5 = view;
    // The debouncing listener suppresses rapid repeat clicks before forwarding to the activity's
    // onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.toolbarTitleTv = Utils.findRequiredViewAsType(source, R.id.toolbar_title_tv, "field 'toolbarTitleTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.toolbar_right_iv, "field 'toolbarRightIv' and method 'onClick'");
    target.toolbarRightIv = Utils.castView(view, R.id.toolbar_right_iv, "field 'toolbarRightIv'", ImageView.class);
    view7f0901f6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.idToolbar = Utils.findRequiredViewAsType(source, R.id.id_toolbar, "field 'idToolbar'", RelativeLayout.class);
    target.deleViewPager = Utils.findRequiredViewAsType(source, R.id.dele_viewPager, "field 'deleViewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeleImageActivity target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbarLeftIv = null;
    target.toolbarTitleTv = null;
    target.toolbarRightIv = null;
    target.idToolbar = null;
    target.deleViewPager = null;

    // Removing the listeners stops the views from keeping a reference to the activity.
    view7f0901f5.setOnClickListener(null);
    view7f0901f5 = null;
    view7f0901f6.setOnClickListener(null);
    view7f0901f6 = null;
  }
}
