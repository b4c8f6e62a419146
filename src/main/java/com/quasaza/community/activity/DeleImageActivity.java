/*
 * Shows a swipeable full-screen gallery of the image URLs passed in the launching Intent, and lets
 * the user delete the image on screen. onCreate reads the start index, a flag that can hide the
 * delete icon, and the URL list. It then installs a ViewPager adapter that loads each page into a
 * PhotoView with Glide. The toolbar title follows the page-change listener as "current/total". A
 * confirmed delete posts a MessageEvent with the index on the default EventBus. It then closes the
 * screen if one image was left, or else removes that entry from the shared mUrls list and
 * refreshes the pager.
 */
package com.quasaza.community.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bm.library.PhotoView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.quasaza.community.Constant;
import com.quasaza.community.R;
import com.quasaza.community.bean.MessageEvent;
import com.quasaza.community.view.LoadingDialog;
import com.quasaza.community.view.PopupBottomMenu;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DeleImageActivity extends AppCompatActivity {

    @BindView(R.id.toolbar_left_iv)
    ImageView toolbarLeftIv;
    @BindView(R.id.toolbar_title_tv)
    TextView toolbarTitleTv;
    @BindView(R.id.toolbar_right_iv)
    ImageView toolbarRightIv;
    @BindView(R.id.id_toolbar)
    RelativeLayout idToolbar;

    @BindView(R.id.dele_viewPager)
    ViewPager deleViewPager;

    /**
     * Shared by the activity and the adapter; deleteItem removes from this list in place, so
     * getCount and the title both follow it.
     */
    private List<String> mUrls;
    /**
     * Zero-based index of the page on screen, set from the intent extra and then by
     * onPageSelected.
     */
    private int mPosition=0;
    private boolean hasDelete=true;

    private DeleteImagePager deleteImagePager;
    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yulan_pic);
        ButterKnife.bind(this);

        // The extra keys are read exactly as spelled here; a caller using other keys gets the
        // defaults, index 0 and delete enabled.
        mPosition = this.getIntent().getIntExtra("positon",0);
        hasDelete = this.getIntent().getBooleanExtra("hasDelte",true);
        mUrls = this.getIntent().getStringArrayListExtra("urls");
        toolbarRightIv.setImageResource(R.drawable.selector_delete);
        toolbarRightIv.setVisibility(View.VISIBLE);
        // With no list there is nothing to page through, so the screen closes before the title or
        // adapter touch mUrls.
        if(mUrls==null){
            finish();
            return;
        }
        if(!hasDelete) {
            toolbarRightIv.setVisibility(View.GONE);
        }
        // The title is set here rather than only in onPageSelected, so the first page already
        // shows its count.
        chgTitle();
        initEvent();
        // Dismissed by the Glide listener in instantiateItem when a page load succeeds or fails.
        LoadingDialog.showDialogForLoading(DeleImageActivity.this);
    }

    private void initEvent() {
        deleteImagePager = new DeleteImagePager();
        deleViewPager.setAdapter(deleteImagePager);

        deleViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                mPosition = i;
                chgTitle();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Called after setAdapter so the pager already has pages to move to.
        deleViewPager.setCurrentItem(mPosition);
    }

    private void chgTitle() {
        // With mPosition 2 and five URLs the title reads "3/5".
        toolbarTitleTv.setText((mPosition+1)+"/"+mUrls.size());
    }

    @OnClick({R.id.toolbar_left_iv, R.id.toolbar_right_iv})
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.toolbar_left_iv:
                finish();
                break;
            case R.id.toolbar_right_iv:
                final PopupBottomMenu popupBottomMenu=new PopupBottomMenu();
                View popupView = LayoutInflater.from(this).inflate(R.layout.pop_bottom, null);
                Button deleteButton = popupView.findViewById(R.id.btn1);
                Button cancel = popupView.findViewById(R.id.cancel);
                deleteButton.setText("删除图片");
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popupBottomMenu.dismiss();
                        // The event is posted before the local list changes, so its position is
                        // the index the receiver's list still uses.
                        MessageEvent messageEvent=new MessageEvent();
                        messageEvent.setmFileType(Constant.CHOOSE_PIC);
                        messageEvent.setDelete(true);

                        messageEvent.setPosition(mPosition);
                        EventBus.getDefault().post(messageEvent);
                        // With one image left, deleting closes the screen instead of leaving an
                        // empty pager.
                        if(mUrls.size()==1){
                            finish();
                        }else {
                            deleteImagePager.deleteItem(mPosition);
                        }
                    }
                });
                popupBottomMenu.showPopupWindow(this,popupView);
                break;

            default:
                break;
        }
    }

    class DeleteImagePager extends PagerAdapter {
        public DeleteImagePager(){

        }



        /**
         * Out-of-range positions are ignored. After removing index 1 of three URLs, mPosition
         * stays 1 and the title becomes "2/2".
         */
        public void deleteItem(int position){
            if(position<mUrls.size()){
                mUrls.remove(position);
                chgTitle();
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return mUrls.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            // Each page object is the PhotoView itself, as returned by instantiateItem.
            return view == o;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // A new view is built for each page, so nothing is reused between positions.
            PhotoView photoView = new PhotoView(DeleImageActivity.this);
            photoView.enable();
            Glide.with(DeleImageActivity.this)
                    .load(mUrls.get(position))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            LoadingDialog.cancelDialogForLoading();
                            // Returning false lets Glide go on and set the result or error on the
                            // view; the listener only closes the loading dialog.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            LoadingDialog.cancelDialogForLoading();
                            return false;
                        }
                    })
                    .into(photoView);
            container.addView(photoView);
            return photoView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the same view that instantiateItem added.
            container.removeView((View) object);
        }



        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged,
            // so pages after a deleted index reload with their shifted URLs.
            return POSITION_NONE;
        }

    }

}
