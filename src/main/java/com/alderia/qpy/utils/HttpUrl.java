/*
 * Collects the server endpoint addresses as string constants, most of them built by appending a
 * path to BASE_URL. It also offers real(), which MyHttpUtils applies before each request or image
 * load, so that a qpy.server system property can point the fixed server prefix at another host.
 * Image addresses on either port are covered by the same rewrite.
 */
package com.alderia.qpy.utils;

/**
 * 网络请求路径
 */
public  class HttpUrl {

    //获取登陆验证码
    public static final String CHECK_PHONE = HttpUrl.BASE_URL
            + "/UserAction/getRandomCode";


    //APP首页的广告界面
    public static final String ADVERTISING = "http://203.0.113.1:8088/eca_api/app/eca/AdvertisementAction/AdvertisementList";


    //    	广告的详细内容

    public static final String ANNOUNCEMENT_DETAILS = "http://203.0.113.1:8088/eca_api/app/eca/SystemAction/DescAnnouncement";

    //更改密码的接口
    public static final String CHANGE_PASSWORD = HttpUrl.BASE_URL + "/api/user/set_password";

    //首页消息列表
    public static final String ANNOUNCEMENT_LIST = HttpUrl.BASE_URL + "/SystemAction/Announcementlist";


    /**
     * Declared after the fields that use it. This still works because a static final String with a
     * literal value is a compile-time constant and is inlined; if it were computed at run time
     * instead, the earlier fields would be built from null.
     */
    public static final String BASE_URL = "http://203.0.113.1:8088/eca_api/app/eca";

    // 设了系统属性 qpy.server（如 http://127.0.0.1:8088）时，代码里固定的服务器地址都指向它
    public static String real(String url) {
        // Read on every call, so a property set later affects later calls.
        String server = System.getProperty("qpy.server");
        return server == null || url == null ? url
                : url.replaceFirst("^http://203\\.0\\.113\\.10?:80(88|80)", server);
    }

    // 头像和广告业图片
    public static final String IMG = "http://203.0.113.1:8080/eca_server";

    /**
     * Unlike IMG this uses port 8088; real() rewrites both, since its pattern accepts either port.
     */
    public static final String USER_IMG = "http://203.0.113.1:8088/eca_api";

    //    //注册界面  验证重复接口
    public static final String CHECK_USER_NAME = HttpUrl.BASE_URL + "/UserAction/VerificationNickName";

    //注册 
    public static final String REGISTERED = HttpUrl.BASE_URL + "/UserAction/save";

    //忘记密码

    public static final String FORGOT_PASSWORD = HttpUrl.BASE_URL + "/UserAction/changePassward";


    //完善用户信息 
    public static final String USER_INFORMATION = HttpUrl.BASE_URL + "/UserAction/update";


    //修改头像
    public static final String MODIFY_PICTURE = HttpUrl.BASE_URL + "/UserAction/updateHeadUrl";

    //用户登陆
    public static final String SIGN_IN = HttpUrl.BASE_URL + "/UserAction/loginUser";

    //用户注销

    public static final String CANCELLATION = HttpUrl.BASE_URL + "/UserAction/SignOut";


    //绑定推荐人
    public static final String RECOMMENDED_CODE = HttpUrl.BASE_URL + "/UserAction/addRecommendCode";



    //认证Token

    public static final String TOKEN_VALIDATION = HttpUrl.BASE_URL + "/UserAction/VerificationToken";


    /**
     * 查找商家信息
     */
    //商家列表信息
    public static final String MERCHANT_LIST = HttpUrl.BASE_URL + "/CarSystemAction/CarSystemList";
    //     头部状态
    public static final String TOPPED_LIST = HttpUrl.BASE_URL + "/CarSystemAction/allCarSystem";


    //    //商家详细
    public static final String MERCHANT_INTRODUCE = HttpUrl.BASE_URL + "/SellerAction/DescSeller";

    /**
     * 联系商家
     */
    //点赞
    public static final String SOME_PRAISE = HttpUrl.BASE_URL + "/SellerAction/getPraise";
    //
    //    //收藏
    public static final String COLLECTION = HttpUrl.BASE_URL + "/SellerAction/getCollect";
    //
    //    //取消收藏
    public static final String CANCEL_COLLECTION = HttpUrl.BASE_URL + "/SellerAction/CancelCollect";


    //收藏列表
    public static final String COLLECTION_LIST = HttpUrl.BASE_URL + "/SellerAction/getCollectList";


    //帮助和关于
    public static final String HELP = HttpUrl.BASE_URL + "/SystemAction/HelpCenter";

    //    //把版本信息发到后台
    public static final String UPLOAD = HttpUrl.BASE_URL + "/VersionAction/Version";

    public static final String FEEDBACK = HttpUrl.BASE_URL + "/SystemAction/FeedBackList";


    //查找各类省份的
    public static final String CITY_LIST = HttpUrl.BASE_URL + "/SystemAction/CityList";


    //消息由未读改为已读
    public static final String READ_ANNOUNCEMENT = HttpUrl.BASE_URL + "/SystemAction/ChangeAnnouncementlist";

    //搜索接口
    public static final String SEARCH = HttpUrl.BASE_URL + "/SystemAction/Search";
    //
    //    //升级数据统计
    public static final String STATISTICAL = HttpUrl.BASE_URL + "/VersionAction/Statistics";
    public static final String STATISTICAL_SEARCH = HttpUrl.BASE_URL + "/VersionAction/StatisticsSearch";

    //浏览记录的浏览和清空
    public static final String BROWSE = HttpUrl.BASE_URL + "/SystemAction/BrowserecordList";
    public static final String CLEAR_HISTORY = HttpUrl.BASE_URL + "/SystemAction/ClearBrowserecordList";

}
