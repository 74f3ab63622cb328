// Stand-in for the Shuzilm trusted-device-ID SDK (native and cloud; not served by any registry): the callback of
// an asynchronous query.
package cn.shuzilm.core;

public interface Listener {
    void handler(String id);
}
