/*
 * Shared constants: string status codes, user-facing failure notices, the cache directory name and
 * cache keys, plus one mutable static user slot.
 */
package com.alderia.qpy.cache;

import com.alderia.qpy.bean.UserModel;

public class Contants {
    public static final String HTTP_FAIL_CODE = "100";//失败代码
    public static final String HTTP_SUCCESS_CODE = "200";// 成功代码
    public static final String HTTP_FAIL_INFORMATION = "400";

    public static final String HTTP_FAIL_NOTICE = "系统繁忙";//失败提示
    public static final String HTTP_FAIL_NOTICE_2 = "网络异常";//断网提示

    public static final String CACHE_DIR="qpy";//缓存自定义目录
    /**
     * Starts null and any code may reassign it, so check it before use.
     */
    public static UserModel user=null;


    //缓存键
    public static final String ACACHE_ANNO="anno";
    public static final String ACACHE_USER="user";
    public static final String ACACHE_VERSION="version";


}
