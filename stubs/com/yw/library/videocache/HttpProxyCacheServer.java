// Stand-in for the video cache proxy library (com.yw.library.videocache, an AndroidVideoCache fork; not served by
// any registry): a small working replacement. It runs no local proxy and caches nothing: getProxyUrl hands back the
// original URL, which plays the same file straight from the network. The cache limits are accepted and unused.
package com.yw.library.videocache;

import android.content.Context;

public class HttpProxyCacheServer {
    private HttpProxyCacheServer() {
    }

    public String getProxyUrl(String url) {
        return url;
    }

    public static final class Builder {
        public Builder(Context context) {
        }

        public Builder maxCacheSize(long maxSize) {
            return this;
        }

        public Builder maxCacheFilesCount(int count) {
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer();
        }
    }
}
