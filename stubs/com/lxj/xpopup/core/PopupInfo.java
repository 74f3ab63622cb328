// Stand-in for the XPopup library (com.lxj.xpopup; not served by any registry): a small working replacement.
// The settings XPopup.Builder gives a popup.
package com.lxj.xpopup.core;

public class PopupInfo {
    public boolean isDestroyOnDismiss = false;
    public boolean isDismissOnTouchOutside = true;
    public boolean isDismissOnBackPressed = true;
    public boolean hasShadowBg = true;
    public boolean enableDrag = true;
    public boolean isViewMode = false;
}
