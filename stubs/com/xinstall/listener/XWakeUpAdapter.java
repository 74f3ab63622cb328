// Stand-in for the XInstall SDK (install attribution through XInstall's cloud; not served by any registry): the
// wake-up-parameter callback.
package com.xinstall.listener;

import com.xinstall.model.XAppData;
import com.xinstall.model.XAppError;

public abstract class XWakeUpAdapter {
    public abstract void onWakeUpFinish(XAppData data, XAppError error);
}
