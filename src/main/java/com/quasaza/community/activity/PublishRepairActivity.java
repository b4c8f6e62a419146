/*
 * Lets the user compose a request description from text, picked images and a short press-and-hold
 * voice recording, then hands the result back through EventBus as a DescriptionBean. Intent extras
 * seed the screen with a token, earlier text, a JSON list of already uploaded images and an audio
 * string holding a remote URL and a local path joined by a comma. On submit, new local images
 * upload first, and a new recording uploads only after them, from the image callback. The last
 * upload to succeed posts the bean and finishes. The fields filePath, audioStr and descriptionBean
 * are shared by the recording, playback and upload code.
 */
package com.quasaza.community.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.czt.mp3recorder.MP3Recorder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quasaza.community.Constant;
import com.quasaza.community.R;
import com.quasaza.community.adapter.PicAdapter;
import com.quasaza.community.bean.DescriptionBean;
import com.quasaza.community.bean.ImgBean;
import com.quasaza.community.bean.MessageEvent;
import com.quasaza.community.gloabe.App;
import com.quasaza.community.utils.DensityUtil;
import com.quasaza.community.utils.GlideEngine;
import com.quasaza.community.utils.MyCountDownTimer;
import com.quasaza.community.view.LoadingDialog;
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
import com.shuyu.waveview.AudioPlayer;
import com.shuyu.waveview.AudioWaveView;
import com.shuyu.waveview.FileUtils;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishRepairActivity extends AppCompatActivity implements PicAdapter.OnItemClickListener, View.OnTouchListener {
    @BindView(R.id.id_toolbar)
    RelativeLayout idToolbar;
    @BindView(R.id.toolbar_left_iv)
    ImageView toolbarLeftIv;
    @BindView(R.id.toolbar_title_tv)
    TextView toolbarTitleTv;
    @BindView(R.id.toolbar_right_tv)
    TextView toolbarRightTv;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    /**
     * Backs the image grid. Its data list is what submit scans for files to upload, what
     * onItemClick opens by position and what delete events shrink by position.
     */
    private PicAdapter adapter;
    @BindView(R.id.titleEt)
    EditText titleEt;
    /**
     * Sent as the X-Csrf-Token header on both upload requests.
     */
    private String token;
    private MyCountDownTimer countDownTimer;
    @BindView(R.id.secondTv)
    TextView secondTv;
    /**
     * Whole seconds elapsed in the current recording, set by the countdown; on release, a value
     * below 2 discards the clip.
     */
    private int recordTime;
    @BindView(R.id.record)
    ImageView record;
    @BindView(R.id.audioWave)
    AudioWaveView audioWave;
    @BindView(R.id.recordLl)
    LinearLayout recordLl;
    @BindView(R.id.play)
    ImageView play;
    @BindView(R.id.playLl)
    LinearLayout playLl;
    @BindView(R.id.reset)
    ImageView reset;
    @BindView(R.id.resetLl)
    LinearLayout resetLl;

    /**
     * Created anew for each press in resolveRecord; stopped in onDestroy if it is still recording.
     */
    MP3Recorder mRecorder;
    boolean mIsRecord = false;
    AudioPlayer audioPlayer;
    /**
     * Kept up to date by the player's handler in onCreate together with curPosition.
     */
    int duration;
    int curPosition;
    boolean mIsPlay = false;
    /**
     * Local path of the current recording, or empty when there is none. Submit compares it with
     * the local half of audioStr to decide whether the recording is new and must be uploaded.
     */
    String filePath;
    private String description;
    private String imgStr;
    /**
     * Posted through EventBus as the result; its image list and audio string are filled from the
     * intent extras and then from the upload responses.
     */
    private DescriptionBean descriptionBean;
    /**
     * Set by submit when new images are uploading, so the audio upload waits for the image
     * callback instead of starting alongside it.
     */
    private boolean hasImg;
    /**
     * Earlier audio as remote URL, comma, local path; onCreate uses it only when it contains a
     * comma.
     */
    private String audioStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publish_program);
        ButterKnife.bind(this);
        descriptionBean = new DescriptionBean();
        // Three columns, with item spacings of 10 dp and 20 dp converted to pixels.
        GridLayoutManager gmanager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(gmanager);
        SpacesItemDecoration decoration = new SpacesItemDecoration(DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 20));
        recyclerView.addItemDecoration(decoration);
        adapter = new PicAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        token = getIntent().getStringExtra("token");
        description = getIntent().getStringExtra("description");
        imgStr = getIntent().getStringExtra("imgStr");
        audioStr = getIntent().getStringExtra("audioStr");
        titleEt.setText(description);
        if (!TextUtils.isEmpty(imgStr)) {
            // imgStr is a JSON list of ImgBean. Each source becomes a compress path, so submit can
            // tell these entries apart from newly picked local files, and the path the viewer opens.
            ArrayList<ImgBean> imgBeans = new Gson().fromJson(imgStr, new TypeToken<List<ImgBean>>() {
            }.getType());
            descriptionBean.setSourceImg(imgBeans);
            ArrayList<LocalMedia> localMedias = new ArrayList<>();
            for (ImgBean bean : imgBeans) {
                LocalMedia localMedia = new LocalMedia();
                localMedia.setCompressPath(bean.getSource());
                localMedia.setPath(bean.getSource());
                localMedias.add(localMedia);
            }
            adapter.setList(localMedias, Constant.CHOOSE_PIC);
        }
        // The comma check guards split(",")[1], which reads the local path. A restored recording
        // shows the play and reset controls and hides the record control.
        if (!TextUtils.isEmpty(audioStr) && audioStr.contains(",")) {
            descriptionBean.setAudio(audioStr);
            filePath = audioStr.split(",")[1];
            resetLl.setVisibility(View.VISIBLE);
            playLl.setVisibility(View.VISIBLE);
            recordLl.setVisibility(View.GONE);
        }
        toolbarTitleTv.setText("需求描述");
        toolbarRightTv.setVisibility(View.VISIBLE);
        toolbarRightTv.setText("提交");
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
        EventBus.getDefault().register(this);
        // Keeps curPosition, duration and mIsPlay in step with the player; code -28 clears the
        // recording entirely through resolveResetPlay.
        audioPlayer = new AudioPlayer(PublishRepairActivity.this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1://更新已播放的时长
                        curPosition = (int) msg.obj;
                        break;
                    case 0://播放完毕
                        mIsPlay = false;
                        break;

                    case 2://初始化结束
                        duration = (int) msg.obj;
                        break;
                    case -28://重置
                        resolveResetPlay();
                        break;
                }
            }
        });
        record.setOnTouchListener(this);
        // Asks for microphone permission at startup; a denial only shows a hint and the screen
        // stays usable for text and images.
        AndPermission.with(this)
                .runtime()
                .permission("android.permission.RECORD_AUDIO")
                .onGranted(permissions -> {
                }).onDenied(permissions -> Toast.makeText(getApplicationContext(), "建议授与录音权限,否则部分功能无法使用", Toast.LENGTH_SHORT).show()).start();
    }

    /**
     * Pressing starts a recording and a 30 second countdown; lifting or cancelling stops it.
     * Returning true on ACTION_DOWN keeps the later up and cancel events coming to this view.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (!mIsRecord) {
                resolveRecord();
                countDownTimer = new MyCountDownTimer(30000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Rounds the remaining time up to whole seconds before subtracting. With
                        // 29500 ms left, (29500 + 999) / 1000 = 30, so 0 seconds have passed; with
                        // 28000 ms left, 28999 / 1000 = 28, so 2 have passed.
                        recordTime = (int) (30 - (millisUntilFinished + 999) / 1000);
                        secondTv.setText(recordTime + "");
                    }

                    @Override
                    public void onFinish() {
                        secondTv.setText("30");
                        recordTime=30;
                        playLl.setVisibility(View.VISIBLE);
                        resetLl.setVisibility(View.VISIBLE);
                        recordLl.setVisibility(View.GONE);
                    }
                };
                // mIsRecord is true only when resolveRecord actually started the recorder, so a
                // failed start leaves no countdown running.
                if (mIsRecord)
                    countDownTimer.start();
            }
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (mIsRecord) {
                resolveStopRecord();
                countDownTimer.cancel();
                // A clip shorter than 2 seconds goes through resolveResetPlay, which empties
                // filePath so submit ignores it.
                if (recordTime >= 2) {
                    playLl.setVisibility(View.VISIBLE);
                    resetLl.setVisibility(View.VISIBLE);
                    recordLl.setVisibility(View.GONE);
                } else {
                    secondTv.setText("");
                    resolveResetPlay();
                    Toast.makeText(PublishRepairActivity.this, "录音时间太短,请重新录制", Toast.LENGTH_SHORT).show();
                }
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (audioPlayer != null) {
            audioPlayer.stop();
            audioPlayer = null;
        }
        if (mRecorder != null) {
            if (mRecorder.isRecording()) {
                mRecorder.stop();
            }
            mRecorder = null;
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread because it edits the adapter. For a delete event, the matching
     * sourceImg entry is removed only when the position falls inside that list. onCreate built
     * sourceImg and the first adapter items from the same imgBeans in the same order, so equal
     * indexes point to the same server image.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHandleData(MessageEvent messageEvent) {
        if (messageEvent.isDelete()) {
            if (descriptionBean.getSourceImg() != null && messageEvent.getPosition() < descriptionBean.getSourceImg().size()) {
                descriptionBean.getSourceImg().remove(messageEvent.getPosition());
            }
            adapter.getData().remove(messageEvent.getPosition());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Stores the text and then picks one of three paths. For example, two restored server images
     * plus one newly picked photo and a new recording give one file: upLoad starts, the recording
     * is held back, and upLoad's success callback uploads it. With nothing new to send, the bean
     * is posted at once and the screen closes.
     */
    private void submit() {
        descriptionBean.setTextDescribe(titleEt.getText().toString());
        hasImg = false;
        List<LocalMedia> mediaList = adapter.getData();
        List<File> files = new ArrayList<>();
        for (int i = 0; i < mediaList.size(); i++) {
            // Entries whose compress path contains "http:" or "https:" count as already uploaded and
            // are not sent again. Entries with a null path are skipped.
            if (mediaList.get(i).getCompressPath() != null && !mediaList.get(i).getCompressPath().contains("http:")
                    && !mediaList.get(i).getCompressPath().contains("https:")) {
                files.add(new File(mediaList.get(i).getCompressPath()));
            }
        }
        if (files.size() > 0) {
            hasImg = true;
            upLoad(files);
        }
        List<File> audios = new ArrayList<>();
        if (!TextUtils.isEmpty(filePath)) {
            // A recording whose path equals the local half of audioStr is the restored one, so the
            // old audio string is kept and nothing is uploaded.
            if (!TextUtils.isEmpty(audioStr)) {
                if (filePath.equals(audioStr.split(",")[1])) {
                    descriptionBean.setAudio(audioStr);
                } else {
                    audios.add(new File(filePath));
                    if (!hasImg)
                        upLoadAudio(audios);
                }
            } else {
                audios.add(new File(filePath));
                if (!hasImg)
                    upLoadAudio(audios);
            }
        }
        // The dialog stays up until an upload callback dismisses it. Its cancel listener, set in
        // each request's onStart, cancels all OkGo requests.
        if (files.size() > 0 || audios.size() > 0) {
            LoadingDialog.showDialogForLoading(this);
        } else {
            EventBus.getDefault().post(descriptionBean);
            finish();
        }
    }

    /**
     * Sends the recording as multipart "files" with the token and the stored cookie. The reply
     * must be a JSON object with a non-empty "url". The bean's audio then becomes that URL, a
     * comma and the local path, the same form onCreate reads back from audioStr. A missing "url"
     * throws JSONException, which is only printed, and on a request error the dialog closes. In
     * both cases the screen stays open, so the user can submit again.
     */
    public void upLoadAudio(List<File> files) {
        OkGo.<String>post("https://upload.example/upload_media")
                .headers("X-Csrf-Token", token)
                .headers("Cookie", App.CookieStr)
                .addFileParams("files", files)
                .execute(new StringCallback() {
                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        LoadingDialog.setCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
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
                        if (response.body() != null) {
                            Log.e("onSuccess", response.body());
                            try {
                                JSONObject jsonObject = new JSONObject(response.body());
                                if (!TextUtils.isEmpty(jsonObject.get("url").toString())) {
                                    descriptionBean.setAudio(jsonObject.get("url").toString() + "," + filePath);
                                    EventBus.getDefault().post(descriptionBean);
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
     * Sends the new images as multipart "files" with the same headers. The reply must parse as a
     * JSON array of ImgBean. After merging it, the method repeats submit's audio decision. No
     * recording, or the unchanged restored one, posts the bean and finishes; a new recording
     * chains into upLoadAudio.
     */
    public void upLoad(List<File> files) {
        OkGo.<String>post("https://upload.example/upload_multipart_image")
                .headers("X-Csrf-Token", token)
                .headers("Cookie", App.CookieStr)
                .addFileParams("files", files)
                .execute(new StringCallback() {
                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        LoadingDialog.setCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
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
                        if (response.body() != null) {
                            String str = response.body();
                            Log.e("onSuccess", str);
                            try {
                                ArrayList<ImgBean> imgs = new Gson().fromJson(str, new TypeToken<List<ImgBean>>() {
                                }.getType());
                                // Appending keeps the restored server images ahead of the new
                                // ones, matching the order in which they sit in the adapter.
                                if (descriptionBean.getSourceImg() != null && descriptionBean.getSourceImg().size() > 0) {
                                    descriptionBean.getSourceImg().addAll(imgs);
                                } else {
                                    descriptionBean.setSourceImg(imgs);
                                }
                                // Images are uploaded first; a new recording is uploaded afterwards
                                List<File> audios = new ArrayList<>();
                                if (!TextUtils.isEmpty(filePath)) {
                                    if (!TextUtils.isEmpty(audioStr)) {
                                        if (filePath.equals(audioStr.split(",")[1])) {
                                            descriptionBean.setAudio(audioStr);
                                            EventBus.getDefault().post(descriptionBean);
                                            finish();
                                        } else {
                                            audios.add(new File(filePath));
                                            upLoadAudio(audios);
                                        }
                                    } else {
                                        audios.add(new File(filePath));
                                        upLoadAudio(audios);
                                    }
                                } else {
                                    EventBus.getDefault().post(descriptionBean);
                                    finish();
                                }
                            } catch (Exception e) {
                                // Catching Exception also covers Gson's unchecked parse errors; in
                                // that case nothing is posted and the screen stays open.
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    @Override
    public void onItemClick(int position) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm.isActive() && titleEt.isFocused()) {
            imm.hideSoftInputFromWindow(titleEt.getWindowToken(), 0);
        }
        if (adapter.getItem(position).getCompressPath() != null) {
            Intent intent = new Intent(PublishRepairActivity.this, DeleImageActivity.class);
            intent.putExtra("positon", position);
            ArrayList<String> strings = new ArrayList<>();
            for (LocalMedia localMedia : adapter.getData()) {
                strings.add(localMedia.getPath());
            }
            intent.putStringArrayListExtra("urls", strings);
            startActivity(intent);
        } else {
            choosePic(Constant.CHOOSE_PIC);
        }
    }

    @OnClick({R.id.play, R.id.reset})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.play:
                resolvePlayRecord();
                break;
            case R.id.reset:
                resolveResetPlay();
                resetLl.setVisibility(View.GONE);
                playLl.setVisibility(View.GONE);
                recordLl.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * For images, the limit is what remains of Constant.MAX_CHOOSE_IMG_SIZE after the items
     * already shown: with three shown, the picker allows that maximum minus three. Request code
     * 188 routes the result to onActivityResult.
     */
    public void choosePic(int chooseType) {
        int mimeType;
        int maxSelectNum;
        if (chooseType == Constant.CHOOSE_VIDEO) {
            mimeType = PictureMimeType.ofVideo();
            maxSelectNum = 1;
        } else {
            mimeType = PictureMimeType.ofImage();
            maxSelectNum = Constant.MAX_CHOOSE_IMG_SIZE - adapter.getData().size();
        }
        PictureSelector.create(PublishRepairActivity.this)
                .openGallery(mimeType)
                .imageEngine(GlideEngine.createGlideEngine())
                .maxSelectNum(maxSelectNum)
                .imageSpanCount(4)
                .selectionMode(2)
                .isPreviewImage(true)
                .isPreviewVideo(true)
                .isCamera(true)
                .isZoomAnim(true)
                .sizeMultiplier(0.5f)
                .setOutputCameraPath("/CustomPath")
                .enableCrop(false)
                .compress(true)
                .previewEggs(true)
                .minimumCompressSize(100)
                .synOrAsy(true)
                .videoQuality(0)
                .videoMaxSecond(301)
                .videoMinSecond(3)
                .recordVideoSecond(60)
                .isDragFrame(false)
                .forResult(188);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with request code 188 is handled; the picked media go to the adapter's
        // setList and the grid is redrawn.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 188:
                        List<LocalMedia> localMedias = PictureSelector.obtainMultipleResult(data);
                        adapter.setList(localMedias, Constant.CHOOSE_PIC);
                        adapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Makes sure the app directory exists before anything else, and returns without recording if
     * it cannot be created.
     */
    private void resolveRecord() {
        filePath = FileUtils.getAppPath();
        File file = new File(filePath);
        if (!file.exists() && !file.mkdirs()) {
            Toast.makeText(this, "创建文件失败", Toast.LENGTH_SHORT).show();
            return;
        }

        // dataCount is the screen width divided by the pixel size of one dp. For example, 1080 px
        // at 3 px per dp gives 360 wave samples.
        int multiple = dip2px(this, 1);
        int dataCount = PublishRepairActivity.getScreenWidth(this) / multiple;

        // A new random name for each recording leaves earlier files intact and makes filePath
        // differ from the local half of audioStr, so submit treats the clip as new.
        filePath = FileUtils.getAppPath() + UUID.randomUUID().toString() + ".mp3";
        mRecorder = new MP3Recorder(new File(filePath));
        mRecorder.setDataList(audioWave.getRecList(), dataCount);
        mRecorder.setErrorHandler(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // 22: recorder error, usually a missing microphone permission
                if (msg.what == 22) {
                    Toast.makeText(PublishRepairActivity.this, "没有麦克风权限", Toast.LENGTH_SHORT).show();
                    resolveError();
                }
            }
        });

        // If start throws, mIsRecord stays false, which onTouch checks before it starts the
        // countdown.
        try {
            mRecorder.start();
            audioWave.startView();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "录音出现异常", Toast.LENGTH_SHORT).show();
            resolveError();
            return;
        }
        resolveRecordUI();
        mIsRecord = true;
    }

    /**
     * Clears mIsRecord even when the recorder had already stopped, so the next press starts a
     * fresh recording.
     */
    private void resolveStopRecord() {
        resolveStopUI();
        if (mRecorder != null && mRecorder.isRecording()) {
            mRecorder.setPause(false);
            mRecorder.stop();
            audioWave.stopView();
        }
        mIsRecord = false;
    }

    /**
     * Deletes the partial file and empties filePath, so neither playback nor submit will use it.
     */
    private void resolveError() {
        resolveNormalUI();
        FileUtils.deleteFile(filePath);
        filePath = "";

        if (mRecorder != null && mRecorder.isRecording()) {
            mRecorder.stop();
            audioWave.stopView();
        }
    }

    /**
     * Plays from the local file only. A restored recording whose local file no longer exists shows
     * a toast instead.
     */
    private void resolvePlayRecord() {
        if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
            Toast.makeText(this, "文件不存在", Toast.LENGTH_SHORT).show();
        } else {
            mIsPlay = true;
            audioPlayer.playUrl(filePath);
            resolvePlayUI();
        }
    }

    private void resolvePlayWaveRecord() {
        if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
            Toast.makeText(this, "文件不存在", Toast.LENGTH_SHORT).show();
        } else {
            resolvePlayUI();
        }
    }

    /**
     * Empties filePath and the bean's audio, so submit neither uploads a clip nor keeps any
     * earlier one; playback is paused if it is running.
     */
    private void resolveResetPlay() {
        filePath = "";
        secondTv.setText("");
        if (mIsPlay) {
            mIsPlay = false;
            audioPlayer.pause();
        }

        resolveNormalUI();
        descriptionBean.setAudio("");
    }


    /**
     * Pauses or resumes the recorder and the waveform together; does nothing while no recording is
     * running.
     */
    private void resolvePause() {
        if (!mIsRecord) {
            return;
        }

        resolvePauseUI();
        if (mRecorder.isPause()) {
            resolveRecordUI();
            audioWave.setPause(false);
            mRecorder.setPause(false);
        } else {
            audioWave.setPause(true);
            mRecorder.setPause(true);
        }
    }


    /**
     * Compresses a video off the main thread while a loading dialog is shown. The first string
     * argument is the source video and the second goes to compressVideo as the destination.
     */
    class VideoCompressAsyncTask extends AsyncTask<String, String, String> {
        Context mContext;

        public VideoCompressAsyncTask(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LoadingDialog.showDialogForLoading(PublishRepairActivity.this, "压缩视频中...", true);
        }

        @Override
        protected String doInBackground(String... paths) {
            // Holds the path returned by compressVideo, or stays null when it throws
            // URISyntaxException.
            String filePath = null;
            try {
                filePath = SiliCompressor.with(mContext).compressVideo(paths[0], paths[1], 1280, 720, 8000000);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            return filePath;
        }


        @Override
        protected void onPostExecute(String compressedFilePath) {
            super.onPostExecute(compressedFilePath);
            LoadingDialog.cancelDialogForLoading();
            List<File> files = new ArrayList<>();
            files.add(new File(compressedFilePath));
        }
    }

    private String toTime(long time) {
        SimpleDateFormat format = new SimpleDateFormat("mm:ss");
        return format.format(time);
    }

    private void resolveNormalUI() {
    }

    private void resolveRecordUI() {
    }


    private void resolvePauseUI() {
    }

    private void resolvePlayUI() {
    }

    private void resolveStopUI() {
    }

    /**
     * Reads the default display's width in pixels; resolveRecord divides it to size the waveform
     * data.
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    /**
     * Reads the default display's height in pixels, the same way as getScreenWidth.
     */
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    /**
     * Delegates to DensityUtil, giving resolveRecord a static helper on this class.
     */
    public static int dip2px(Context context, float dpValue) {
        return DensityUtil.dip2px(context, dpValue);
    }
}
