/*
 * Collects a title, a description and either up to 8 images or one video, then posts them as a
 * multipart form to the publish endpoint. The picker result arrives through onActivityResult under
 * code 188, which sets mFileType and fills the adapter. The preview screens post MessageEvents
 * that onHandleData uses to delete or replace media. submit validates the form and branches on
 * mFileType. Images and unflagged media are uploaded at once. A video flagged as compressed first
 * goes through VideoCompressAsyncTask, whose onPostExecute calls upLoad. Each request carries the
 * token extra and the cookie saved by NotifyMsgActivity in App.CookieStr.
 */
package com.quasaza.community.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quasaza.community.Constant;
import com.quasaza.community.R;
import com.quasaza.community.adapter.PicAdapter;
import com.quasaza.community.bean.MessageEvent;
import com.quasaza.community.gloabe.App;
import com.quasaza.community.utils.DensityUtil;
import com.quasaza.community.utils.GlideEngine;
import com.quasaza.community.view.LoadingDialog;
import com.quasaza.community.view.PopupBottomMenu;
import com.quasaza.community.view.SpacesItemDecoration;
import com.iceteck.silicompressorr.SiliCompressor;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;
import com.mabeijianxi.smallvideorecord2.MediaRecorderActivity;
import com.mabeijianxi.smallvideorecord2.model.MediaRecorderConfig;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishGoodsActivity extends AppCompatActivity implements PicAdapter.OnItemClickListener {
    @BindView(R.id.toolbar_left_iv)
    ImageView toolbarLeftIv;
    @BindView(R.id.toolbar_title_tv)
    TextView toolbarTitleTv;
    @BindView(R.id.toolbar_right_tv)
    TextView toolbarRightTv;
    @BindView(R.id.id_toolbar)
    RelativeLayout idToolbar;
    @BindView(R.id.titleEt)
    EditText titleEt;
    @BindView(R.id.contentEt)
    EditText contentEt;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    private PicAdapter adapter;
    /**
     * CHOOSE_NONE means nothing is picked, CHOOSE_VIDEO one video and CHOOSE_PIC images. Every
     * click, submit and delete branches on this value.
     */
    private int mFileType = Constant.CHOOSE_NONE;
    /**
     * Read once from the "token" extra and sent as the X-Csrf-Token header of every upload.
     */
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_goods);
        ButterKnife.bind(this);
        token = getIntent().getStringExtra("token");

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        // The grid has three columns, and the two spacings of 10 dp and 20 dp are converted to
        // pixels for the current screen density.
        SpacesItemDecoration decoration = new SpacesItemDecoration(DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 20));
        recyclerView.addItemDecoration(decoration);
        adapter = new PicAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);

        toolbarTitleTv.setText("编辑内容");
        toolbarRightTv.setVisibility(View.VISIBLE);
        toolbarRightTv.setText("发布");

        toolbarLeftIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        toolbarRightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
        // This registration pairs with unregister in onDestroy; between the two, onHandleData
        // receives the MessageEvents posted by the preview screens.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread, so the adapter can be changed and redrawn directly. In image mode
     * only delete events act, removing the entry at the event's position. In any other mode a
     * delete clears the pick, and any other event replaces the content with one video.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHandleData(MessageEvent message) {
        //表示删除的是图片
        if (mFileType == Constant.CHOOSE_PIC) {
            //如果message中的isDelete是true则表示删除
            if (message.isDelete()) {
                adapter.getData().remove(message.getPosition());
                adapter.notifyDataSetChanged();
            }
        } else {
            //删除的是视频
            if (message.isDelete()) {
                // Dropping back to CHOOSE_NONE makes the next tile tap open the picker popup
                // again.
                mFileType = Constant.CHOOSE_NONE;
                adapter.setNone();
                adapter.notifyDataSetChanged();
            } else {
                //视频改变了,修改adapter中视频路径
                mFileType = Constant.CHOOSE_VIDEO;
                // A bare LocalMedia holding only the event's path stands in for the changed video,
                // and the adapter is cleared before it is set.
                LocalMedia localMedia = new LocalMedia();
                localMedia.setPath(message.getPath());
                List<LocalMedia> localMediaList = new ArrayList<>();
                localMediaList.add(localMedia);
                adapter.setNone();
                adapter.setList(localMediaList, mFileType);
                adapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * 发布按钮
     */
    private void submit() {
        // The checks run in order (title, description, media), and each stops with a toast, so an
        // empty title is reported before anything else.
        if (TextUtils.isEmpty(titleEt.getText().toString())) {
            Toast.makeText(this, "请输入标题", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(contentEt.getText().toString())) {
            Toast.makeText(this, "请输入描述", Toast.LENGTH_SHORT).show();
            return;
        }

        List<LocalMedia> localMediaList = adapter.getData();
        // An empty adapter ends here, so the text-only CHOOSE_NONE branch below runs only if the
        // adapter holds items while the type is still none.
        if (localMediaList.size() == 0) {
            Toast.makeText(this, "必须设置图片", Toast.LENGTH_SHORT).show();
            return;
        }
        List<File> fileList = new ArrayList<>();
        if (mFileType == Constant.CHOOSE_NONE) {
            //说明一张图片和视频都没, 只限上传文本信息

            upLoad(null);
        } else if (mFileType == Constant.CHOOSE_PIC) {
            //说明勾选了图片, 循环遍历把图片全部添加到files中
            for (int i = 0; i < localMediaList.size(); i++) {
                // Only entries with a compressed path are sent. If none has one, the upload still
                // goes out with an empty file list.
                if (localMediaList.get(i).getCompressPath() != null) {
                    fileList.add(new File(localMediaList.get(i).getCompressPath()));
                }

            }

            upLoad(fileList);
        } else {
            //说明选择了一条视频,此时只能选1条
            if (localMediaList.size() > 0 && localMediaList.get(0).getPath() != null) {

                // onActivityResult flags every picked video as compressed, so such a video goes
                // through mediaCompress and is uploaded from onPostExecute. Unflagged items are
                // sent from their original path.
                if (localMediaList.get(0).isCompressed()) {
                    String path = localMediaList.get(0).getPath();
                    mediaCompress(path);
                } else {
                    fileList.add(new File(localMediaList.get(0).getPath()));
                    upLoad(fileList);
                }
            } else {
                Toast.makeText(this, "请选择图片或者视频上传", Toast.LENGTH_SHORT).show();
            }


        }

    }


    /**
     * Sends the title, the description and the files under the "files" key as one POST, with the
     * CSRF token and the stored cookie as headers.
     */
    public void upLoad(List<File> fileList) {
        //图片和视频不能同时上传

        PostRequest<String> params = OkGo.<String>post("https://shop.example/member/busInfo/publish")
                .headers("X-Csrf-Token", token)
                .headers("Cookie", App.CookieStr)
                .params("title", titleEt.getText().toString())
                .params("content", contentEt.getText().toString())
                .addFileParams("files", fileList);
        params.execute(new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                // Cancelling the loading dialog cancels every OkGo request, not only this one.
                LoadingDialog.setCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        OkGo.getInstance().cancelAll();
                    }
                });
            }

            @Override
            public void onError(Response<String> response) {
                LoadingDialog.cancelDialogForLoading();
            }

            @Override
            public void onSuccess(Response<String> response) {
                LoadingDialog.cancelDialogForLoading();
                // Success is judged by the JSON "message" field equalling the server's success
                // text. Only that case shows the toast and closes the screen. Any other message
                // leaves the screen open, and a body that is not JSON or lacks the field just
                // prints the stack trace.
                if (response.body()!=null){
                    Log.e("onSuccess",response.body());
                   try {
                       JSONObject jsonObject=new JSONObject(response.body());
                      String message=jsonObject.getString("message");
                       if (("操作成功").equals(message)) {
                           Toast.makeText(PublishGoodsActivity.this, "发布成功，等待审核", Toast.LENGTH_LONG).show();
                           finish();
                       }
                   } catch (JSONException e) {
                       e.printStackTrace();
                   }

                }

            }
        });

    }

    /**
     * 点击图片和视频事件处理
     * 只能选择一个视频
     *
     * @param position
     */
    @Override
    public void onItemClick(int position) {
        // Hides the keyboard of whichever text field has focus, so the next screen or popup is not
        // covered by it.
        InputMethodManager inputMethodManager=(InputMethodManager)this.getSystemService(INPUT_METHOD_SERVICE);
        if(inputMethodManager.isActive()){
            if (titleEt.isFocused()) {
                inputMethodManager.hideSoftInputFromWindow(titleEt.getWindowToken(),0);
            } else if (contentEt.isFocused()) {
                inputMethodManager.hideSoftInputFromWindow(contentEt.getWindowToken(), 0);
            }
        }

        if (mFileType == Constant.CHOOSE_PIC) {
            //选择的是图片
            //在这里还要判断一下, 当点击的时候, 此时的图片是新选择的还是手机照相的?
            //如果是新选择的, 则getCompressPath 是null ,如果是手机照的则有值

            if (adapter.getItem(position).getCompressPath() != null) {
                //说明是手机照相的, 则从此处进入预览模式
                Intent i = new Intent(this, DeleImageActivity.class);
                //把点击图片的位置传给DeleImageActivity
                i.putExtra("positon", position);

                // The paths of all items are passed, not just the tapped one, so the preview can
                // page through them starting at "positon".
                ArrayList<String> urlList = new ArrayList<>();
                List<LocalMedia> data = adapter.getData();
                for (LocalMedia media : data) {
                    urlList.add(media.getPath());
                }
                //把图片路径传递给
                i.putStringArrayListExtra("urls", urlList);
                startActivity(i);
            } else {
                //说明是通过第三方选择的
                //显示弹窗
                showPop();
            }
        } else if (mFileType == Constant.CHOOSE_VIDEO) {
            //选择的是视频, 则播放视频
            Intent i = new Intent(this, VideoPlayerActivity.class);
            // In video mode item 0 is played, whatever position was tapped.
            i.putExtra("video_uri", adapter.getItem(0).getPath());
            startActivity(i);
        } else {

            //点击后弹窗
            showPop();

        }
    }

    /**
     * 调用第三方选择图片/视频
     */
    public void choosePic(int chooseMode) {
        int selectMode;
        int maxSelectNum;

        // CHOOSE_VIDEO opens the video gallery with room for one pick. Any other value opens images
        // with room for 8 minus those already chosen, so 3 chosen leaves 5 and 8 chosen leaves 0.
        if (chooseMode == Constant.CHOOSE_VIDEO) {
            //说明选择视频
            selectMode = PictureMimeType.ofVideo();
            maxSelectNum = 1;
        } else {
            //说明选择图片
            selectMode = PictureMimeType.ofImage();
            //剩余可选张数
            maxSelectNum = 8 - adapter.getData().size();
        }
        // Request code 188 must match the case in onActivityResult, which reads the picked media.
        PictureSelector.create(this)
                .openGallery(selectMode)//全部显示的Mode
                .imageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
                .maxSelectNum(maxSelectNum)// 最大图片选择数量
                .imageSpanCount(4)// 每行显示个数
                .selectionMode(2)//多选
                .previewImage(true)// 是否可预览图片
                .previewVideo(true)// 是否可预览视频
                .isCamera(true)// 是否显示拍照按钮
                .isZoomAnim(true)// 图片列表点击 缩放效果
                .sizeMultiplier(0.5f)
                .setOutputCameraPath("/CustomPath")// 自定义拍照保存路径
                .enableCrop(false)// 是否裁剪
                .compress(true)// 是否压缩
                .previewEggs(true)// 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .synOrAsy(true)//同步true或异步false 压缩
                .videoQuality(0)// 视频录制质量 0 or 1
                .videoMaxSecond(9301)// 显示多少秒以内的视频or音频也可适用
                .videoMinSecond(3)// 显示多少秒以内的视频or音频也可适用
                .recordVideoSecond(60)//视频秒数录制
                .isDragFrame(false)
                .forResult(188);//结果回调onActivityResult code
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick leaves the current list and type untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 188:
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    //判断返回的是图片还视频
                    boolean isHasImage = PictureMimeType.isHasImage(selectList.get(0).getMimeType());
                    if (isHasImage) {
                        mFileType = Constant.CHOOSE_PIC;
                    } else {
                        mFileType = Constant.CHOOSE_VIDEO;
                        // This flag is what routes the video through compression in submit.
                        selectList.get(0).setCompressed(true);
                    }
                    // mFileType is already updated at this point, so later taps and submit branch
                    // on the new mode.
                    adapter.setList(selectList, mFileType);
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    /**
     * 底部弹窗
     */
    private void showPop() {

        //调用弹窗
        PopupBottomMenu popupWindowHelper = new PopupBottomMenu();

        View contentView = LayoutInflater.from(PublishGoodsActivity.this).inflate(
                R.layout.add_video_pic, null);
        Button btn1 = contentView.findViewById(R.id.btn1);
        Button btn2 = contentView.findViewById(R.id.btn2);
        RelativeLayout itemLl4 = contentView.findViewById(R.id.itemLl4);
        Button cancel = contentView.findViewById(R.id.cancel);

        btn2.setText("相机/相册");

        // The first button only closes the popup. The second opens the image picker, so this popup
        // offers images only.
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindowHelper.dismiss();
            }
        });
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                choosePic(Constant.CHOOSE_PIC);
                popupWindowHelper.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindowHelper.dismiss();
            }
        });


        popupWindowHelper.showPopupWindow(PublishGoodsActivity.this, contentView);
    }

    /**
     * 进行拍摄
     */
    public void record() {

        // Records full screen at the device's width and height for between 5 and 30 seconds (the
        // values are in milliseconds), at up to 15 frames per second and 1.2 Mbit/s.
        MediaRecorderConfig config = new MediaRecorderConfig.Buidler()
                .fullScreen(true)
                .smallVideoWidth(DensityUtil.getWidth(this))
                .smallVideoHeight(DensityUtil.getHeight(this))
                .recordTimeMax(30 * 1000)
                .recordTimeMin(5 * 1000)
                .maxFrameRate(15)
                .videoBitrate(1200000)
                .captureThumbnailsTime(1)
                .build();

        MediaRecorderActivity.goSmallVideoRecorder(this, VideoPlayerActivity.class.getName(), config);
    }


    public void mediaCompress(String path) {
        // The output directory is <external storage>/<package name>/media/videos.
        String videoPath = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/" + getPackageName() + "/media/videos";
        File destDir = new File(videoPath);
        // mkdirs returns true only when it creates the directory, and isDirectory covers one that
        // already exists. If neither holds, no compression or upload happens and no message is
        // shown.
        if (destDir.mkdirs() || destDir.isDirectory()) {
            new VideoCompressAsyncTask(this).execute(path, destDir.getPath());
        }
    }


    /**
     * Declared as an inner class so its callbacks can use the activity's dialog, toasts and
     * upLoad. It takes the source path and the output directory as its two string parameters.
     */
    class VideoCompressAsyncTask extends AsyncTask<String, String, String> {
        Context mContext;

        public VideoCompressAsyncTask(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog appears before the background work starts and is closed in onPostExecute.
            LoadingDialog.showDialogForLoading(PublishGoodsActivity.this, "压缩视频中...", true);
        }

        @Override
        protected String doInBackground(String... paths) {
            String filePath = null;
            try {
                // 压缩成功后调用onPostExecute()
                // 大小 width:1280 bitrate:8000000

                filePath = SiliCompressor.with(mContext).compressVideo(paths[0], paths[1],
                        1280, 720, 8000000);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            // Returns null after a URISyntaxException, which onPostExecute treats as a failed
            // compression.
            return filePath;

        }

        @Override
        protected void onPostExecute(String compressedFilePath) {
            super.onPostExecute(compressedFilePath);
            LoadingDialog.cancelDialogForLoading();
            if (compressedFilePath == null) {
                Toast.makeText(PublishGoodsActivity.this, "视频压缩失败", Toast.LENGTH_SHORT).show();
                return;
            }
            List<File> fileList = new ArrayList<>();
            fileList.add(new File(compressedFilePath));
            // The upload goes through upLoad, whose callbacks close the loading dialog again when
            // the request ends.
            upLoad(fileList);
        }
    }


}
