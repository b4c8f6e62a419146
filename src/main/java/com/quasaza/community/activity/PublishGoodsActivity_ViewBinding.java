/*
 * Finds the seven views that PublishGoodsActivity marks with @BindView in a view tree and assigns
 * them to its fields; unbind clears the same fields again. ButterKnife.bind(this) in onCreate is
 * the call that reaches this class.
 */
package com.quasaza.community.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quasaza.community.R;

public class PublishGoodsActivity_ViewBinding implements Unbinder {
  private PublishGoodsActivity target;

  public PublishGoodsActivity_ViewBinding(PublishGoodsActivity target) {
    // Uses the window's decor view as the root, so the views must already exist, that is, after
    // setContentView.
    this(target, target.getWindow().getDecorView());
  }

  public PublishGoodsActivity_ViewBinding(PublishGoodsActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws an exception naming the field if the id is absent or the view
    // has a different type.
    target.toolbarLeftIv = Utils.findRequiredViewAsType(source, R.id.toolbar_left_iv, "field 'toolbarLeftIv'", ImageView.class);
    target.toolbarTitleTv = Utils.findRequiredViewAsType(source, R.id.toolbar_title_tv, "field 'toolbarTitleTv'", TextView.class);
    target.toolbarRightTv = Utils.findRequiredViewAsType(source, R.id.toolbar_right_tv, "field 'toolbarRightTv'", TextView.class);
    target.idToolbar = Utils.findRequiredViewAsType(source, R.id.id_toolbar, "field 'idToolbar'", RelativeLayout.class);
    target.titleEt = Utils.findRequiredViewAsType(source, R.id.titleEt, "field 'titleEt'", EditText.class);
    target.contentEt = Utils.findRequiredViewAsType(source, R.id.contentEt, "field 'contentEt'", EditText.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    PublishGoodsActivity target = this.target;
    // A second unbind throws because the first one nulled target, which also drops this binding's
    // reference to the activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbarLeftIv = null;
    target.toolbarTitleTv = null;
    target.toolbarRightTv = null;
    target.idToolbar = null;
    target.titleEt = null;
    target.contentEt = null;
    target.recyclerView = null;
  }
}
