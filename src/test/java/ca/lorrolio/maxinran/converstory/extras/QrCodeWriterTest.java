/*
 * Checks QrCodeWriter by reading its output back with ZXing's QRCodeReader, so a pass means a real
 * decoder gets back the text and the error-correction level. Exact size and placement checks cover
 * the quiet zone and scaling, and a loop of bad requests checks that each one is rejected.
 */
package ca.lorrolio.maxinran.converstory.extras;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import c.c.f.n.QrCodeWriter;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.EncodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;

import java.util.EnumMap;
import java.util.Map;

public class QrCodeWriterTest {
    /**
     * Renders the matrix as opaque ARGB pixels, black where a bit is set and white elsewhere,
     * stored row by row at index y*w+x. It then binarizes and decodes them; decode throws if no
     * code is found.
     */
    private static Result scan(BitMatrix matrix) throws Exception {
        int w = matrix.getWidth(), h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) pixels[y * w + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))));
    }

    // The public call draws a scannable code of the requested size.
    @Test
    public void encodesScannableQrCode() throws Exception {
        BitMatrix matrix = new QrCodeWriter().encode("https://example.com/story?id=42", BarcodeFormat.QR_CODE, 240, 240);
        assertEquals(240, matrix.getWidth());
        assertEquals("https://example.com/story?id=42", scan(matrix).getText());
    }

    // Hints: each error-correction level (as level or name), the charset, the margin and the scaling/centring.
    @Test
    public void hintsSetLevelCharsetAndMargin() throws Exception {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        // Each level is passed by name, and the reader reports the level back as the same name, so
        // the two strings compare equal.
        for (String level : new String[]{"L", "M", "Q", "H"}) {
            hints.put(EncodeHintType.ERROR_CORRECTION, level);
            Result result = scan(new QrCodeWriter().encode("level " + level, BarcodeFormat.QR_CODE, 200, 200, hints));
            assertEquals(level, result.getResultMetadata().get(ResultMetadataType.ERROR_CORRECTION_LEVEL));
        }
        // The enum form of the level is accepted as well; the UTF-8 charset lets the umlauts, the
        // ß and the check mark survive the round trip.
        hints.put(EncodeHintType.ERROR_CORRECTION, com.google.zxing.qrcode.decoder.ErrorCorrectionLevel.Q);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        assertEquals("Grüße ✓", scan(new QrCodeWriter().encode("Grüße ✓", BarcodeFormat.QR_CODE, 200, 200, hints)).getText());

        // "hello" is a 21-module code: 4 quiet modules a side by default, none with margin 0;
        // 200x160 fits a multiple of 5 (29 * 5 <= 160), centred at (47, 27).
        assertEquals(29, new QrCodeWriter().encode("hello", BarcodeFormat.QR_CODE, 0, 0).getWidth());
        // For 200x160: 160/29 gives a scale of 5, so the code is 145 px. Left is (200-145)/2 = 27
        // plus 4*5 quiet pixels, which gives 47; top is (160-145)/2 = 7 plus 20, which gives 27.
        // The 21 modules span 21*5 = 105 px.
        assertArrayEquals(new int[]{47, 27, 105, 105}, new QrCodeWriter().encode("hello", BarcodeFormat.QR_CODE, 200, 160).getEnclosingRectangle());
        hints.clear();
        hints.put(EncodeHintType.MARGIN, 0);
        // With a margin of 0 the minimal code is just the 21 modules, with no quiet zone.
        assertEquals(21, new QrCodeWriter().encode("hello", BarcodeFormat.QR_CODE, 0, 0, hints).getHeight());
    }

    // Errors: empty contents, another format, a negative size.
    @Test
    public void rejectsBadRequests() throws Exception {
        // Each row holds the contents, the format and the height; the width is always 10, so only
        // the third row asks for a negative size.
        Object[][] bad = {{"", BarcodeFormat.QR_CODE, 10}, {"x", BarcodeFormat.EAN_13, 10}, {"x", BarcodeFormat.QR_CODE, -1}};
        for (Object[] request : bad) {
            try {
                new QrCodeWriter().encode((String) request[0], (BarcodeFormat) request[1], 10, (Integer) request[2]);
                // The AssertionError thrown by fail is not an IllegalArgumentException, so it
                // passes the catch and fails the test.
                fail("accepted " + request[0] + " " + request[1] + " " + request[2]);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
