// Stand-in for the XInstall SDK (install attribution through XInstall's cloud; not served by any registry): an
// error of a query.
package com.xinstall.model;

public class XAppError {
    private final String errorMsg;

    public XAppError(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
