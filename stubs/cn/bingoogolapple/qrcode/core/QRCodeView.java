package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for BGAQRCode's camera scanner view (the library is not served, and the camera is a device): it
 * holds the scan box and the delegate; starting and stopping only switch its state, and a decoded text reaches
 * the app through {@link Delegate#onScanQRCodeSuccess}. Field and method names are the ones the app calls:
 * b() start scanning, c() stop the camera, d the delegate, c_3 the scan box.
 */
public class QRCodeView extends FrameLayout {

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onScanQRCodeOpenCameraError();

        void onCameraAmbientBrightnessChanged(boolean isDark);
    }

    /** The scan frame drawn over the preview. */
    public static class ScanBoxView extends View {
        private int rectWidth;

        public ScanBoxView(Context context) {
            super(context);
        }

        public void setRectWidth(int rectWidth) {
            this.rectWidth = rectWidth;
        }

        public int getRectWidth() {
            return rectWidth;
        }
    }

    public Delegate d;
    public final ScanBoxView c_3;
    private boolean scanning;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        c_3 = new ScanBoxView(context);
        addView(c_3);
    }

    public ScanBoxView getScanBoxView() {
        return c_3;
    }

    public void setDelegate(Delegate delegate) {
        d = delegate;
    }

    public void b() {
        scanning = true;
    }

    public void c() {
        scanning = false;
    }

    public boolean isScanning() {
        return scanning;
    }
}
