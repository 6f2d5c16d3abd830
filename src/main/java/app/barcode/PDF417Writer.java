/*
 * Renders text as a PDF417 barcode BitMatrix through the ZXing PDF417 encoder. The hinted encode
 * checks the format and applies the hints to the encoder. encodeToMatrix then builds the symbol,
 * turns it to the requested orientation and picks a whole-number scale, and toBitMatrix copies the
 * result into a BitMatrix with a margin.
 */
package app.barcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;

import java.lang.reflect.Array;
import java.nio.charset.Charset;
import java.util.Map;

import com.google.zxing.common.BitMatrix;

import com.google.zxing.pdf417.encoder.Compaction;
import com.google.zxing.pdf417.encoder.Dimensions;
import com.google.zxing.pdf417.encoder.PDF417;

public final class PDF417Writer implements Writer {

  @Override
  public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) throws WriterException {
    return encode(contents, format, width, height, null);
  }

  @Override
  public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map hints) throws WriterException {

    if (format != BarcodeFormat.PDF_417) {
      throw new IllegalArgumentException("Can only encode PDF_417, but got " + format);
    }

    PDF417 encoder = new PDF417();
    // With no hints, the error-correction level is 2 and 30 cells of margin are added on each
    // side.
    int errorCorrectionLevel = 2; // default value
    int margin = 30;

    if (hints != null) {
      // Each hint value is read through toString, so a String or a typed value both work. For
      // compact, anything other than "true" in any case gives false. An unknown compaction name, a
      // non-numeric margin or level, or an unknown charset makes valueOf, parseInt or forName
      // throw.
      if (hints.containsKey(EncodeHintType.PDF417_COMPACT)) {
        boolean compact = Boolean.valueOf(hints.get(EncodeHintType.PDF417_COMPACT).toString());
        encoder.setCompact(compact);
      }
      if (hints.containsKey(EncodeHintType.PDF417_COMPACTION)) {
        String value = hints.get(EncodeHintType.PDF417_COMPACTION).toString();
        Compaction compaction = Compaction.valueOf(value);
        encoder.setCompaction(compaction);
      }
      if (hints.containsKey(EncodeHintType.PDF417_DIMENSIONS)) {
        // This hint must be a Dimensions object; a string is not accepted.
        Dimensions dimensions = (Dimensions) hints.get(EncodeHintType.PDF417_DIMENSIONS);
        encoder.setDimensions(dimensions.getMaxCols(),
            dimensions.getMinCols(),
            dimensions.getMaxRows(),
            dimensions.getMinRows());
      }
      if (hints.containsKey(EncodeHintType.MARGIN)) {
        margin = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
      }
      if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
        errorCorrectionLevel = Integer.parseInt(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
      }
      if (hints.containsKey(EncodeHintType.CHARACTER_SET)) {
        Charset encoding = Charset.forName(hints.get(EncodeHintType.CHARACTER_SET).toString());
        encoder.setEncoding(encoding);
      }
    }

    return encodeToMatrix(encoder, contents, errorCorrectionLevel, width, height, margin);
  }

  private static BitMatrix encodeToMatrix(PDF417 encoder,
      String contents, int errorCorrectionLevel, int width, int height, int margin) throws WriterException {

    encoder.generateBarcodeLogic(contents, errorCorrectionLevel);
    // The unit-scale matrix has each row stretched four times vertically, and the larger scale
    // below keeps this 1:4 ratio.
    byte[][] originalScale = encoder.getBarcodeMatrix().getScaledMatrix(1, 4);
    boolean rotated = false;
    // Rotates when the requested orientation (portrait if height exceeds width) differs from the
    // symbol's (portrait if it has fewer columns than rows). For example, a 100-wide, 40-tall
    // symbol asked for at 200×400 becomes 40 wide and 100 tall.
    if ((height > width) != (originalScale[0].length < originalScale.length)) {
      originalScale = rotate90(originalScale);
      rotated = true;
    }

    int scaleX = width / originalScale[0].length;
    int scaleY = height / originalScale.length;
    // This is the largest whole factor that fits both axes: for 40×100 at 200×400, scaleX 5 and
    // scaleY 4 give 4. A result of 0 or 1 keeps the unit matrix, so the output can be larger than
    // requested.
    int scale = Math.min(scaleX, scaleY);

    if (scale > 1) {
      // The matrix is rescaled from the encoder's unrotated matrix, so the same rotation must be
      // applied again.
      byte[][] scaledMatrix =
          encoder.getBarcodeMatrix().getScaledMatrix(scale, scale * 4);
      if (rotated) {
        scaledMatrix = rotate90(scaledMatrix);
      }
      return toBitMatrix(scaledMatrix, margin);
    }
    return toBitMatrix(originalScale, margin);
  }

  // Cells equal to 1 in the input are set in the output; the output gets a margin on every side.
  private static BitMatrix toBitMatrix(byte[][] input, int margin) {
    int width = input[0].length + 2 * margin;
    int height = input.length + 2 * margin;
    BitMatrix output = new BitMatrix(width, height);
    output.clear();
    // Input row 0 lands on the bottom row inside the margin, so the image is flipped vertically as
    // it is copied.
    for (int y = 0, yOutput = output.getHeight() - margin - 1; y < input.length; y++, yOutput--) {
      byte[] inputY = input[y];
      for (int x = 0; x < input[0].length; x++) {
        // Zero is white in the byte matrix
        if (inputY[x] == 1) {
          output.set(x + margin, yOutput);
        }
      }
    }
    return output;
  }

  /**
   * Rotates clockwise into a new columns-by-rows array, so the input's top row becomes the
   * rightmost column. For example, cell (0,0) of a 2×3 input moves to (0,1).
   */
  private static byte[][] rotate90(byte[][] input) {
    byte[][] result =
        (byte[][]) Array.newInstance(byte.class, input[0].length, input.length);
    for (int r = 0; r < input.length; r++) {
      for (int c = 0; c < input[0].length; c++) {
        result[c][input.length - r - 1] = input[r][c];
      }
    }
    return result;
  }

}
