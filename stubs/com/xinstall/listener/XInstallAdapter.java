// Stand-in for the XInstall SDK (install attribution through XInstall's cloud; not served by any registry): the
// install-parameter callback.
package com.xinstall.listener;

import com.xinstall.model.XAppData;

public abstract class XInstallAdapter {
    public abstract void onInstall(XAppData data);
}
