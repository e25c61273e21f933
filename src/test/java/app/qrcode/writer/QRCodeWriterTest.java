/*
 * Checks QRCodeWriter.encode on a URL. The matrix matches the requested size with a blank corner
 * and some set pixels. A request smaller than the symbol needs falls back to the symbol's own
 * minimum size, and the highest error-correction level makes that minimum grow. Empty text, or any
 * format other than QR_CODE, is rejected with IllegalArgumentException.
 */
package app.qrcode.writer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;

import org.junit.Test;

import java.util.Collections;

public class QRCodeWriterTest {
    private static final String TEXT = "https://example.com/hijinks";

    @Test
    public void encodesToTheRequestedSizeGrowingSmallSizesAndHonouringErrorCorrection() throws Exception {
        QRCodeWriter writer = new QRCodeWriter();
        BitMatrix code = writer.encode(TEXT, BarcodeFormat.QR_CODE, 200, 200);
        assertEquals(200, code.getWidth());
        assertEquals(200, code.getHeight());
        // The top-left pixel lies in the blank margin around the symbol, so it must be unset.
        assertFalse(code.get(0, 0));
        int set = 0;
        // Counts the set pixels over the whole 200 by 200 matrix; at least one proves the symbol
        // was drawn.
        for (int y = 0; y < 200; y++) for (int x = 0; x < 200; x++) if (code.get(x, y)) set++;
        assertTrue(set > 0);

        // Sizes 0 and 10 are both below what this text needs, so both come back at the same
        // minimum width, which must exceed 10.
        BitMatrix smallest = writer.encode(TEXT, BarcodeFormat.QR_CODE, 0, 0);
        BitMatrix tooSmall = writer.encode(TEXT, BarcodeFormat.QR_CODE, 10, 10);
        assertEquals(smallest.getWidth(), tooSmall.getWidth());
        assertTrue(smallest.getWidth() > 10);

        // Level "H" adds the most recovery data, so its minimum width must exceed the one given
        // with no hint.
        BitMatrix high = writer.encode(TEXT, BarcodeFormat.QR_CODE, 0, 0,
                Collections.singletonMap(EncodeHintType.ERROR_CORRECTION, "H"));
        assertTrue(high.getWidth() > smallest.getWidth());
    }

    @Test
    public void emptyTextAndOtherFormatsAreRejected() throws Exception {
        QRCodeWriter writer = new QRCodeWriter();
        try {
            // Each call must throw before fail() is reached; the empty catch blocks accept the
            // expected exception.
            writer.encode("", BarcodeFormat.QR_CODE, 100, 100);
            fail();
        } catch (IllegalArgumentException expected) { }
        try {
            writer.encode(TEXT, BarcodeFormat.EAN_13, 100, 100);
            fail();
        } catch (IllegalArgumentException expected) { }
    }
}
