package c.c.f.n;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import c.c.f.n.b.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

import java.util.Map;

/**
 * This object renders a QR Code as a 2D bit matrix.
 *
 */
public final class QrCodeWriter implements Writer {

	/**
	 * Scales the code grid by the largest whole factor that fits both axes and centres it. The
	 * output is never smaller than the grid plus the quiet zone on each side.
	 */
	private static BitMatrix renderResult(QRCode code, int width, int height, int quietZone) {
		com.google.zxing.qrcode.encoder.ByteMatrix input = code.getMatrix();
		// Thrown when the encoded result carries no module grid to render.
		if (input == null) {
			throw new IllegalStateException();
		}
		int inputWidth = input.getWidth();
		int inputHeight = input.getHeight();
		// The quiet zone is added on both sides, so the default of 4 adds 8 modules per axis.
		int qrWidth = inputWidth + (quietZone << 1);
		int qrHeight = inputHeight + (quietZone << 1);
		int outputWidth = Math.max(width, qrWidth);
		int outputHeight = Math.max(height, qrHeight);

		int multiple = Math.min(outputWidth / qrWidth, outputHeight / qrHeight);
		// Padding includes both the quiet zone and the extra white pixels to accommodate the requested
		// dimensions. For example, if input is 25x25 the QR will be 33x33
		// including the quiet zone. If the requested size is 200x160, the multiple
		// will be 4, for a QR of 132x132. These will handle all the padding from
		// 100x100 (the actual QR) up to 200x160.
		int leftPadding   = (outputWidth - inputWidth * multiple) / 2;
		// For the 200x160 example above, leftPadding is 50 and topPadding is 30. An odd leftover
		// pixel goes to the right or bottom edge.
		int topPadding    = (outputHeight - inputHeight * multiple) / 2;

		BitMatrix output = new BitMatrix(outputWidth, outputHeight);

		// Only cells equal to 1 are written, each at a step of multiple pixels. All other cells
		// stay as the output was created.
		for (int inputY = 0, outputY = topPadding; inputY < inputHeight; inputY++, outputY += multiple) {
			// Write the contents of this row of the barcode
			for (int inputX = 0, outputX = leftPadding; inputX < inputWidth; inputX++, outputX += multiple) {
				if (input.get(inputX, inputY) == 1) {
					output.setRegion(outputX, outputY, multiple, multiple);
				}
			}
		}
		return output;

	}

	@Override
	public BitMatrix encode(String contents,
												   BarcodeFormat format,
												   int width,
												   int height,
												   Map<EncodeHintType,?> hints) throws WriterException {

		// A null contents throws NullPointerException here, before any other check.
		if (contents.isEmpty()) {
			throw new IllegalArgumentException("Found empty contents");
		}

		if (format != BarcodeFormat.QR_CODE) {
			throw new IllegalArgumentException("Can only encode QR_CODE, but got " + format);
		}

		// Zero is accepted: the output then grows to the grid plus quiet zone at a multiple of 1.
		if (width < 0 || height < 0) {
			throw new IllegalArgumentException("Requested dimensions are too small: " + width + 'x' + height);
		}

		ErrorCorrectionLevel errorCorrectionLevel = ErrorCorrectionLevel.L;
		// Default quiet zone, in modules
		int quietZone = 4;
		if (hints != null) {
			if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
				// Reads the hint's toString, so either a level or its name works. Any other text
				// makes valueOf throw IllegalArgumentException.
				errorCorrectionLevel = ErrorCorrectionLevel.valueOf(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
			}
			if (hints.containsKey(EncodeHintType.MARGIN)) {
				// A margin hint that is not an integer throws NumberFormatException.
				quietZone = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
			}
		}

		QRCode code = Encoder.encode(contents, com.google.zxing.qrcode.decoder.ErrorCorrectionLevel.forBits(errorCorrectionLevel.getBits()), hints);
		return renderResult(code, width, height, quietZone);
	}

	@Override
	public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) throws WriterException {
		return encode(contents, format, width, height, null);
	}

}
