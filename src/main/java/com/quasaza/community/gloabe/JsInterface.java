/*
 * Exposes native actions to the page's script: each annotated method takes the arguments
 * JavaScript supplies and hands them unchanged to one of two listeners fixed when the bridge is
 * built. CommentInterface receives every action except the version check, which goes to
 * CheckVersionInterface. No setters exist, so the listeners an instance will use must be passed to
 * its constructor.
 */
package com.quasaza.community.gloabe;

import android.content.Context;
import android.webkit.JavascriptInterface;

/**
 * Bridge whose public methods the page's JavaScript calls. Each method forwards to a listener and
 * does nothing if that listener is null.
 */
public class JsInterface {
    private Context context;
    /**
     * Assigned only by the three-argument constructor; checkVersion is the only method that reads
     * it.
     */
    private CheckVersionInterface checkVersionInterface;
    /**
     * Assigned by both constructors and read by every bridge method except checkVersion.
     */
    private CommentInterface commentInterface;
    public JsInterface(Context context, CommentInterface commentInterface) {
        this.context = context;
        this.commentInterface = commentInterface;
    }
    /**
     * The two-argument constructor leaves checkVersionInterface null, which makes checkVersion a
     * no-op for those instances.
     */
    public JsInterface(Context context, CommentInterface commentInterface, CheckVersionInterface checkVersionInterface) {
        this.context = context;
        this.commentInterface = commentInterface;
        this.checkVersionInterface = checkVersionInterface;
    }

    /**
     * Methods with this annotation are the only ones the page can call, and WebView runs them on
     * its own background thread, not the UI thread.
     */
    @JavascriptInterface
    public void checkVersion() {
        if (checkVersionInterface != null) {
            checkVersionInterface.checkVersion();
        }
    }

    @JavascriptInterface
    public void toCharge(String mobile, String nickName, String baseUrl) {
        if (commentInterface != null) {
            commentInterface.toCharge(mobile, nickName, baseUrl);
        }
    }

    @JavascriptInterface
    public void toOpenDoor(String mobile, String u) {
        if (commentInterface != null) {
            commentInterface.toOpenDoor(mobile, u);
        }
    }

    @JavascriptInterface
    public void toAppAddDetail(String token, String description, String imgStr, String audioStr) {
        if (commentInterface != null) {
            commentInterface.toAppAddDetail(token, description, imgStr, audioStr);
        }
    }
    @JavascriptInterface
    public void saveCommunityId(String cid) {
        if (commentInterface != null) {
            commentInterface.saveCommunityId(cid);
        }
    }

    //需要购买到闲置易货
    @JavascriptInterface
    public void toAppPublishGoods(String token) {
        if (commentInterface != null) {
            commentInterface.toAppPublishGoods(token);
        }
    }

    //展示大图
    @JavascriptInterface
    public void showImg(String[] imgArr, int index) {
        if (commentInterface != null) {
            commentInterface.showImg(imgArr, index);
        }
    }

    //设置是否可以开柜
    @JavascriptInterface
    public void setCanOpenDoor(boolean canOpen) {
        if (commentInterface != null) {
            commentInterface.setCanOpenDoor(canOpen);
        }
    }

    //清除app_link
    @JavascriptInterface
    public void cleanLink() {
        if (commentInterface != null) {
            commentInterface.cleanLink();
        }
    }

    //js调用用户登录
    @JavascriptInterface
    public void jsiUserLogin() {
        if (commentInterface != null) {
            commentInterface.jsiUserLogin();
        }
    }

    /**
     * @abstract: js调用用户登录
     * @params: userId 用户id
     * @params: storeId 门店id
     */
    @JavascriptInterface
    public void jsiUserLoginWithId(String userId,String storeId){
        if (commentInterface != null) {
            commentInterface.jsiUserLoginWithId(userId,storeId);
        }
    }

    //js调用扫码充电（自运营扫码）
    @JavascriptInterface
    public void router2ScanQRCode() {
        if (commentInterface != null) {
            commentInterface.router2ScanQRCode();
        }
    }


    /**
     * Each method mirrors one bridge method by name and parameters. Calls arrive on the WebView's
     * background thread, so implementations that touch views must switch to the UI thread first.
     */
    public interface CommentInterface {
        void router2ScanQRCode();

        void jsiUserLogin();

        void jsiUserLoginWithId(String userId,String storeId);

        void cleanLink();

        void setCanOpenDoor(boolean canOpen);

        void showImg(String[] imgArr, int index);

        void toAppPublishGoods(String token);

        void toCharge(String mobile, String nickName, String baseUrl);

        void toOpenDoor(String mobile, String u);

        void toAppAddDetail(String token, String description, String imgStr, String audioStr);

        void saveCommunityId(String cid);
    }

    /**
     * Kept separate from CommentInterface so that callers using the two-argument constructor need
     * not implement version checking.
     */
    public interface CheckVersionInterface {
        void checkVersion();
    }
}
