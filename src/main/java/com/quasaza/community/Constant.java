/*
 * Shared constants: two identifier strings, activity request codes, media choice values, base
 * addresses with page paths, and external link prefixes.
 */
package com.quasaza.community;

public class Constant {
    public static final String SERVICE_UUID = "0000ffe1-0000-1000-8000-00805f9b34fb";
    public static final String CHARACTERISTIC_UUID = "0000ffe3-0000-1000-8000-00805f9b34fb";
    public static final String APP_NAME = "yjsq";
    /**
     * The request codes 11001 to 11003 are distinct, so a result handler can tell the three
     * requests apart.
     */
    public static final int REQ_TO_JAR = 11001;
    public static final int REQ_QR_CODE = 11002;//请求扫码
    public static final int REQ_QR_CODE_AND_OPEN = 11003;//充电柜扫码开柜
    /**
     * The choice values run from 0 to 2. MAX_CHOOSE_IMG_SIZE, set to 6, is a separate count and
     * not one of them.
     */
    public static final int CHOOSE_NONE = 0;
    public static final int CHOOSE_VIDEO = 1;
    public static final int CHOOSE_PIC = 2;
    public static final int MAX_CHOOSE_IMG_SIZE = 6;

        public static final String BASE_URL = "https://community.example/";
        public static final String BASE_FUNC_URL = "https://203.0.113.10/";
        public static final String HOME_PAGE = BASE_URL;
        /**
         * Page paths carry no leading slash because BASE_URL already ends with one, as this
         * concatenation shows.
         */
        public static final String MEMBER_PAGE = BASE_URL+"member/index";
    public static final String INTENT_EXTRA_KEY_QR_SCAN = "qr_scan_result";

    //外部链接处理校验
    public static final String CHECK_URL1="https://openapp.avicare.cn";
    public static final String CHECK_URL2="https://mall.zuifuli.com";
    public static final String CHECK_URL3_CONTAIN="www.wenjuan.com";

    public static final String POST_PAY = "payment/post_pay_";
    public static final String MEMBER_SERVICEORDERS = "member/serviceOrders";
    public static final String MEMBER_ORDER = "member/order";
    public static final String ORDER_PAYMENT = "order/payment";
    public static final String LOGOUT = "member/logout";


}
