package com.quasaza.community.gloabe;

import android.content.Context;
import android.webkit.JavascriptInterface;

/**
 * Bridge whose public methods the page's JavaScript calls. Each method forwards to a listener and
 * does nothing if that listener is null.
 */
public class JsInterface {
    private Context context;
    private CheckVersionInterface checkVersionInterface;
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
    public void toCharge(String stationNo, String chipNo,String titleName) {
        if (commentInterface != null) {
            commentInterface.toCharge(stationNo, chipNo,titleName);
        }
    }

    @JavascriptInterface
    public void toOpenDoor(String doorId, String communityId) {
        if (commentInterface != null) {
            commentInterface.toOpenDoor(doorId, communityId);
        }
    }

    @JavascriptInterface
    public void toAppAddDetail(String id, String shortName, String fullName, String url) {
        if (commentInterface != null) {
            commentInterface.toAppAddDetail(id, shortName, fullName, url);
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
    public void toAppPublishGoods(String goodsInfo) {
        if (commentInterface != null) {
            commentInterface.toAppPublishGoods(goodsInfo);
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
     * @params:_token 用户登陆信息
     */
    @JavascriptInterface
    public void jsiUserLoginWithId(String userId,String _token){
        if (commentInterface != null) {
            commentInterface.jsiUserLoginWithId(userId,_token);
        }
    }

    //js调用扫码充电（自运营扫码）
    @JavascriptInterface
    public void router2ScanQRCode() {
        if (commentInterface != null) {
            commentInterface.router2ScanQRCode();
        }
    }


    public interface CommentInterface {
        void router2ScanQRCode();

        void jsiUserLogin();

        void jsiUserLoginWithId(String userId,String _token);

        void cleanLink();

        void setCanOpenDoor(boolean canOpen);

        void showImg(String[] imgArr, int index);

        void toAppPublishGoods(String goodsInfo);

        /**
         * Parameter names here differ from the bridge method; only the argument order links them.
         */
        void toCharge(String chpId, String devId, String chpNo);

        void toOpenDoor(String doorId, String communityId);

        void toAppAddDetail(String id, String shortName, String fullName, String url);

        void saveCommunityId(String cid);
    }

    public interface CheckVersionInterface {
        void checkVersion();
    }
}
