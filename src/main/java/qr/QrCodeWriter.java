package qr;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

import java.util.Map;

public final class QrCodeWriter implements Writer {

    /**
     * Scales the module grid by the largest whole factor that fits and centres it. The output is
     * never smaller than the grid plus the quiet zone on each side.
     */
    private static BitMatrix renderResult(QRCode code, int width, int height, int quietZone) {
        ByteMatrix input = code.getMatrix();
        // Rendering needs a non-null result from code.getMatrix(); without one, this throws with no
        // message.
        if (input == null) {
            throw new IllegalStateException();
        }
        int inputWidth = input.getWidth();
        int inputHeight = input.getHeight();
        // The quiet zone is added on both sides, so a 25-module grid with a margin of 4 needs 25 +
        // 8 = 33.
        int qrWidth = inputWidth + (quietZone << 1);
        int qrHeight = inputHeight + (quietZone << 1);
        // A width or height of 0 is accepted and gives the minimal size, qrWidth x qrHeight.
        int outputWidth = Math.max(width, qrWidth);
        int outputHeight = Math.max(height, qrHeight);

        int multiple = Math.min(outputWidth / qrWidth, outputHeight / qrHeight);
        // Padding includes both the quiet zone and the extra white pixels to accommodate the requested
        // dimensions. For example, if input is 25x25 the QR will be 33x33 including the quiet zone.
        // If the requested size is 200x160, the multiple will be 4, for a QR of 132x132. These will
        // handle all the padding from 100x100 (the actual QR) up to 200x160.
        int leftPadding = (outputWidth - (inputWidth * multiple)) / 2;
        // Padding is measured from the grid without its margin, so the quiet zone sits inside it.
        // For 200x160 with multiple 4, left is (200 - 100) / 2 = 50 and top is (160 - 100) / 2 =
        // 30.
        int topPadding = (outputHeight - (inputHeight * multiple)) / 2;

        BitMatrix output = new BitMatrix(outputWidth, outputHeight);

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
	public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) throws WriterException {
		return encode(contents, format, width, height, null);
	}

	@Override
	public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map hints) throws WriterException {

	    // Empty contents are rejected before the format is checked.
	    if (contents.isEmpty()) {
	      throw new IllegalArgumentException("Found empty contents");
	    }

	    if (format != BarcodeFormat.QR_CODE) {
	      throw new IllegalArgumentException("Can only encode QR_CODE, but got " + format);
	    }

	    if (width < 0 || height < 0) {
	      throw new IllegalArgumentException("Requested dimensions are too small: " + width + 'x' + height);
	    }

	    ErrorCorrectionLevel errorCorrectionLevel = ErrorCorrectionLevel.L;
	    int quietZone = 4;
	    if (hints != null) {
	      if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
	        // Hint values are read through toString(), so a key mapped to null throws
	        // NullPointerException.
	        errorCorrectionLevel = ErrorCorrectionLevel.valueOf(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
	      }
	      if (hints.containsKey(EncodeHintType.MARGIN)) {
	        // A margin whose text is not an integer throws NumberFormatException.
	        quietZone = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
	      }
	    }

	    QRCode code = Encoder.encode(contents, errorCorrectionLevel, hints);
	    return renderResult(code, width, height, quietZone);
	}
}
