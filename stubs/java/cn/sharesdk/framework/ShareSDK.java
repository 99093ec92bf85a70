// Stand-in for ShareSDK (cn.sharesdk.framework) ShareSDK, written from the app's calls.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;

public final class ShareSDK {
    private static final HashMap<String, Platform> PLATFORMS = new HashMap<>();

    private ShareSDK() {}

    /** Registers the known platforms (QQ, Wechat); calling it again does nothing. */
    public static synchronized void initSDK(Context context) {
        if (!PLATFORMS.isEmpty()) return;
        for (Platform p : new Platform[] {new QQ(), new Wechat()}) PLATFORMS.put(p.getName(), p);
    }

    /** The platform with this name, or null if unknown. */
    public static synchronized Platform getPlatform(String name) {
        initSDK(null);
        return PLATFORMS.get(name);
    }
}
