// Stand-in for the camview library's ZXing decoder: decodes the centre of a camera frame
// (luminance plane first, as in NV21) with ZXing's MultiFormatReader.
package eu.branebex.labs.android.camview.scanner.decoder.zxing;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

public class ZXDecoder {
    private final MultiFormatReader reader = new MultiFormatReader();
    private double scanAreaPercent = 1.0;

    /** The share of each side, centred in the frame, that is searched for a code (0..1]. */
    public void setScanAreaPercent(double scanAreaPercent) {
        this.scanAreaPercent = Math.max(0.01, Math.min(1.0, scanAreaPercent));
    }

    /** Returns the text of the code found in the scan area, or null when there is none. */
    public synchronized String decode(byte[] image, int width, int height) {
        int areaWidth = Math.max(1, (int) Math.round(width * scanAreaPercent));
        int areaHeight = Math.max(1, (int) Math.round(height * scanAreaPercent));
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image, width, height,
                (width - areaWidth) / 2, (height - areaHeight) / 2, areaWidth, areaHeight, false);
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }
}
