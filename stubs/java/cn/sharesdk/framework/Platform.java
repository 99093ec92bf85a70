// Stand-in for ShareSDK (cn.sharesdk.framework) Platform, written from the app's calls.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/** A share target. No sharing service is reachable, so share() reports the shared values back as the result. */
public abstract class Platform {
    public static final int ACTION_SHARE = 9;

    private final String name;
    private PlatformActionListener listener;

    protected Platform(String name) { this.name = name; }

    public String getName() { return name; }

    public void setPlatformActionListener(PlatformActionListener l) { listener = l; }

    /** Calls the listener's onComplete on the main thread with a copy of the shared params. */
    public void share(ShareParams params) {
        final PlatformActionListener l = listener;
        if (l == null) return;
        final HashMap<String, Object> res = params == null ? new HashMap<String, Object>() : new HashMap<>(params.values);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() { l.onComplete(Platform.this, ACTION_SHARE, res); }
        });
    }

    /** The values to share, kept in a map under the setter names (title, text, url, ...). */
    public static class ShareParams {
        private final HashMap<String, Object> values = new HashMap<>();

        public void setTitle(String title) { values.put("title", title); }

        public void setTitleUrl(String titleUrl) { values.put("titleUrl", titleUrl); }

        public void setText(String text) { values.put("text", text); }

        public void setImageUrl(String imageUrl) { values.put("imageUrl", imageUrl); }

        public void setSite(String site) { values.put("site", site); }

        public void setSiteUrl(String siteUrl) { values.put("siteUrl", siteUrl); }

        public void setUrl(String url) { values.put("url", url); }

        public void setShareType(int shareType) { values.put("shareType", shareType); }
    }
}
