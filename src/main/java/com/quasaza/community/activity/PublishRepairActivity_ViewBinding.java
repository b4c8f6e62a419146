/*
 * Looks up each view of the repair publishing screen by id and stores it in the matching field of
 * the activity. A missing required view fails at once, and the message names the field. The play
 * and reset image views also get debounced click listeners that pass the clicked view to the
 * activity's onViewClicked, so that one method must tell the two apart by id. unbind reverses the
 * work: it clears every field and detaches both listeners, and it may run only once for each
 * binding.
 */
package com.quasaza.community.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quasaza.community.R;
import com.shuyu.waveview.AudioWaveView;

/**
 * Binds the views of PublishRepairActivity and routes the play and reset clicks to its
 * onViewClicked.
 */
public class PublishRepairActivity_ViewBinding implements Unbinder {
  /**
   * Set from construction until unbind; unbind treats null as the sign that the bindings were
   * already cleared.
   */
  private PublishRepairActivity target;

  /**
   * Kept so unbind can still detach the play listener after the activity's play field has been set
   * to null.
   */
  private View viewPlay;

  private View viewReset;

  /**
   * Binds against the activity's window decor view, so setContentView must already have run, or
   * the required lookups fail.
   */
  public PublishRepairActivity_ViewBinding(PublishRepairActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PublishRepairActivity_ViewBinding(final PublishRepairActivity target, View source) {
    this.target = target;

    View view;
    target.idToolbar = Utils.findRequiredViewAsType(source, R.id.id_toolbar, "field 'idToolbar'", RelativeLayout.class);
    target.toolbarLeftIv = Utils.findRequiredViewAsType(source, R.id.toolbar_left_iv, "field 'toolbarLeftIv'", ImageView.class);
    target.toolbarTitleTv = Utils.findRequiredViewAsType(source, R.id.toolbar_title_tv, "field 'toolbarTitleTv'", TextView.class);
    target.toolbarRightTv = Utils.findRequiredViewAsType(source, R.id.toolbar_right_tv, "field 'toolbarRightTv'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.titleEt = Utils.findRequiredViewAsType(source, R.id.titleEt, "field 'titleEt'", EditText.class);
    target.secondTv = Utils.findRequiredViewAsType(source, R.id.secondTv, "field 'secondTv'", TextView.class);
    target.record = Utils.findRequiredViewAsType(source, R.id.record, "field 'record'", ImageView.class);
    target.audioWave = Utils.findRequiredViewAsType(source, R.id.audioWave, "field 'audioWave'", AudioWaveView.class);
    target.recordLl = Utils.findRequiredViewAsType(source, R.id.recordLl, "field 'recordLl'", LinearLayout.class);
    // The play view is found as a plain View first, so the same reference can be cast into the
    // field and also receive the click listener. The description names both uses so that a missing
    // view reports both.
    view = Utils.findRequiredView(source, R.id.play, "field 'play' and method 'onViewClicked'");
    target.play = Utils.castView(view, R.id.play, "field 'play'", ImageView.class);
    viewPlay = view;
    // Debounced, so a rapid double tap reaches onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.playLl = Utils.findRequiredViewAsType(source, R.id.playLl, "field 'playLl'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.reset, "field 'reset' and method 'onViewClicked'");
    target.reset = Utils.castView(view, R.id.reset, "field 'reset'", ImageView.class);
    viewReset = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.resetLl = Utils.findRequiredViewAsType(source, R.id.resetLl, "field 'resetLl'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    PublishRepairActivity target = this.target;
    // A second unbind throws instead of doing nothing, because target is set to null just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.idToolbar = null;
    target.toolbarLeftIv = null;
    target.toolbarTitleTv = null;
    target.toolbarRightTv = null;
    target.recyclerView = null;
    target.titleEt = null;
    target.secondTv = null;
    target.record = null;
    target.audioWave = null;
    target.recordLl = null;
    target.play = null;
    target.playLl = null;
    target.reset = null;
    target.resetLl = null;

    // The listeners are removed through the saved references, because the target's play and reset
    // fields are already null at this point.
    viewPlay.setOnClickListener(null);
    viewPlay = null;
    viewReset.setOnClickListener(null);
    viewReset = null;
  }
}
