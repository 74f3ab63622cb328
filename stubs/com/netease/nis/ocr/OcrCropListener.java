// Stand-in for the NetEase Yidun ID-card OCR SDK (native and cloud, not served by any registry it can reach):
// the scan callbacks.
package com.netease.nis.ocr;

public interface OcrCropListener {
    void onSuccess(String picturePath);

    void onError(int code, String msg);

    void onOverTime();
}
