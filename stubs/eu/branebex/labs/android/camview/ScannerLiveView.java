// Stand-in for the camview library's ScannerLiveView: the camera is a device, so this is a plain
// FrameLayout; frames are handed in through onFrame, decoded while the scanner runs, and each
// code found goes to the listener's onCodeScanned.
package eu.branebex.labs.android.camview;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import eu.branebex.labs.android.camview.scanner.decoder.zxing.ZXDecoder;

public class ScannerLiveView extends FrameLayout {

    public interface ScannerViewEventListener {
        void onScannerStarted(ScannerLiveView scanner);

        void onScannerStopped(ScannerLiveView scanner);

        void onScannerError(Throwable err);

        void onCodeScanned(String data);
    }

    private final CameraLiveView camera = new CameraLiveView();
    private ScannerViewEventListener listener;
    private ZXDecoder decoder;
    private boolean scanning;

    public ScannerLiveView(Context context) {
        super(context);
    }

    public ScannerLiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScannerViewEventListener(ScannerViewEventListener listener) {
        this.listener = listener;
    }

    public void setDecoder(ZXDecoder decoder) {
        this.decoder = decoder;
    }

    public CameraLiveView getCamera() {
        return camera;
    }

    public boolean isScanning() {
        return scanning;
    }

    public void startScanner() {
        if (decoder == null) {
            if (listener != null) {
                listener.onScannerError(new IllegalStateException("No decoder set"));
            }
            return;
        }
        scanning = true;
        if (listener != null) {
            listener.onScannerStarted(this);
        }
    }

    public void stopScanner() {
        if (scanning) {
            scanning = false;
            if (listener != null) {
                listener.onScannerStopped(this);
            }
        }
    }

    /**
     * Hands one camera frame (luminance plane first, as in NV21) to the decoder. Frames are
     * ignored while the scanner is stopped. The listener is called on the main thread.
     */
    public void onFrame(byte[] yuv, int width, int height) {
        if (!scanning || decoder == null) {
            return;
        }
        final String code;
        try {
            code = decoder.decode(yuv, width, height);
        } catch (final RuntimeException e) {
            deliver(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onScannerError(e);
                    }
                }
            });
            return;
        }
        if (code != null) {
            deliver(new Runnable() {
                @Override
                public void run() {
                    if (scanning && listener != null) {
                        listener.onCodeScanned(code);
                    }
                }
            });
        }
    }

    private void deliver(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            post(runnable);
        }
    }

    /** The camera preview; only its controller is used. */
    public static class CameraLiveView {
        private final CameraController controller = new CameraController();

        public CameraController getController() {
            return controller;
        }
    }

    /** Camera switches; there is no camera, so they do nothing. */
    public static class CameraController {
        public void switchFlashlight(boolean on) {
        }
    }
}
