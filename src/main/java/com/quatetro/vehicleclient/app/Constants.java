/*
 * Holds the server endpoints, each built once, when the class loads, by passing a relative path to
 * HttpSender.getTargetV1URL. The endpoints fall into groups: app settings and device binding, the
 * shop and its cart, and ordering, payment and recharge. COMMON_IMG_URL removes the
 * "member/api/rest/v1/" segment from the base address, giving the server root that relative image
 * paths are appended to. For example, "<root>member/api/rest/v1/" becomes "<root>". Because every
 * value is computed in the static initializer, HttpSender must be able to build URLs before
 * anything first reads this class.
 */
package com.quatetro.vehicleclient.app;

import com.quatetro.vehicleclient.control.helper.HttpSender;

public class Constants {

    /**
     * All fields are static finals, so the addresses are fixed for the life of the process once
     * the class is initialized.
     */
    public static final class Url {
        // 图片根地址(与接口同一服务器),图片路径为相对路径
        public static final String COMMON_IMG_URL = HttpSender.getTargetV1URL("").replace("member/api/rest/v1/", "");

        public static final String URL_GET_APP_SETTING = HttpSender.getTargetV1URL("appSetting");
        public static final String URL_BIND_DEVICE = HttpSender.getTargetV1URL("bindDevice");
        public static final String URL_GETMainTain_Image = HttpSender.getTargetV1URL("maintainImages");

        // 商城
        public static final String URL_RETAIL_PLANS = HttpSender.getTargetV1URL("retailPlans");
        /**
         * The cart endpoints that follow take a path under "cart/", apart from the shopping-order
         * ones, which go under "shoppingOrder/".
         */
        public static final String URL_RETAIL_PLAN = HttpSender.getTargetV1URL("retailPlan");
        public static final String URL_RETAIL_Feed = HttpSender.getTargetV1URL("retailPlanFeedbacks");
        public static final String URL_GETMarketCar_Up = HttpSender.getTargetV1URL("cart/up");
        public static final String URL_GETMarketCar_Down = HttpSender.getTargetV1URL("cart/down");
        public static final String URL_GETMarketCar_Clear = HttpSender.getTargetV1URL("cart/clear");
        public static final String URL_GETMarketCar_ClearAll = HttpSender.getTargetV1URL("cart/clearAll");
        public static final String URL_GETMarketCar_Get = HttpSender.getTargetV1URL("cart/list");
        public static final String URL_GETMarketCar_GetCount = HttpSender.getTargetV1URL("cart/count");
        public static final String URL_GETMarketCar_GetOrderId = HttpSender.getTargetV1URL("cart/placeOrder");
        public static final String URL_GETMarketCar_Pay = HttpSender.getTargetV1URL("shoppingOrder/pay");
        public static final String URL_GETMarket_Order = HttpSender.getTargetV1URL("shoppingOrder/list");

        // 下单与支付
        public static final String URL_ORDER_ONEKEYBOOK = HttpSender.getTargetV1URL("oneKeyBook");
        /**
         * The next four endpoints pay an already placed order, each through a different payment
         * channel.
         */
        public static final String URL_Pay_Type_YU = HttpSender.getTargetV1URL("payOrder");
        public static final String URL_Pay_Type_ZFB = HttpSender.getTargetV1URL("alipay/prepayOrder");
        public static final String URL_PAY_TYPE_WX = HttpSender.getTargetV1URL("weixin/prepayOrder");
        public static final String URL_PAY_TYPE_UNION = HttpSender.getTargetV1URL("unionpay/prepayOrder");
        /**
         * Unlike the order payments above, these two paths sit under "pay/" and prepare an account
         * recharge, not an order payment.
         */
        public static final String URL_RECHARGE_WX = HttpSender.getTargetV1URL("pay/weixin/prepay");
        public static final String URL_RECHARGE_YL = HttpSender.getTargetV1URL("pay/unionpay/prepay");
    }
}
