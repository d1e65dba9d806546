/*
 * Renders text as a PDF417 barcode through ZXing's Writer interface. encode turns the format and
 * hints into a configured Pdf417Encoder, a margin and an error-correction level. encodeToMatrix
 * then encodes the text, picks an orientation matching the requested width and height, and chooses
 * the largest whole scale that fits. buildBitMatrix copies the resulting module array into a
 * BitMatrix surrounded by the margin. rotateMatrix turns an array a quarter turn whenever the
 * barcode's orientation differs from the requested one.
 */
package barcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.pdf417.encoder.Compaction;

import matrix.BitMatrix;

import java.nio.charset.Charset;
import java.util.Map;

import pdf417.Dimensions;
import pdf417.Pdf417Encoder;

public final class Pdf417Writer implements Writer {

    /**
     * The margin is added on every side, so the matrix is 2*margin wider and taller than the
     * input: a 100x40 array with margin 30 gives 160x100. Input rows are written in reverse
     * vertical order, the first at e() minus margin minus one and each following row one step
     * lower. Only cells equal to 1 are passed to g.
     */
    private static BitMatrix buildBitMatrix(final byte[][] input, final int margin) {
        byte[][] inputArray = input;
        final int moduleSize = margin * 2;
        final BitMatrix bitMatrix = new BitMatrix(inputArray[0].length + moduleSize, inputArray.length + moduleSize);
        bitMatrix.b();
        for (int row = 0, rowYAxisCoord = bitMatrix.e() - margin - 1;
             row < inputArray.length; row++, rowYAxisCoord--) {
            byte[] row2 = inputArray[row];
            for (int column = 0; column < inputArray[0].length; column++) {
                if (row2[column] == 1) {
                    bitMatrix.g(column + margin, rowYAxisCoord);
                }
            }
        }
        return bitMatrix;
    }

    private static BitMatrix encodeToMatrix(final Pdf417Encoder bc,
                                            final String contents,
                                            final int errorCorrectionLevel,
                                            final int width,
                                            final int height,
                                            final int marginSize) throws WriterException {
        bc.encode(contents, errorCorrectionLevel);
        // The base array is scaled by 1 horizontally and 4 vertically. It serves both for the
        // orientation test and as the result when no larger scale fits.
        byte[][] originalScale = bc.getBarcodeMatrix().getScaledMatrix(1, 4);
        boolean rotated = false;
        // Rotate when exactly one of these holds: the requested area is taller than wide, or the
        // array is taller than wide. A 100x300 request with a 200x40 array meets only the first,
        // so the array is turned to 40x200.
        if ((height > width) ^ (originalScale[0].length < originalScale.length)) {
            originalScale = rotateMatrix(originalScale);
            rotated = true;
        }

        // Integer division gives the largest whole multiple that fits each way, and taking the
        // smaller keeps the aspect. For a 400x100 request and a 100x20 array, scaleX 4 and scaleY
        // 5 give scale 4.
        int scaleX = width / originalScale[0].length;
        int scaleY = height / originalScale.length;
        int scale = Math.min(scaleX, scaleY);

        // The larger array is rebuilt from the encoder with the same 1:4 ratio (scale 4 gives 4
        // and 16). It comes back unrotated, so it is rotated again when the base array was.
        if (scale > 1) {
            byte[][] scaledMatrix =
                    bc.getBarcodeMatrix()
                            .getScaledMatrix(
                                    scale,
                                    scale << 2);
            return buildBitMatrix(
                    rotated
                            ? rotateMatrix(scaledMatrix)
                            : scaledMatrix, marginSize);
        } else {
            return buildBitMatrix(originalScale, marginSize);
        }
    }

    /**
     * Quarter turn clockwise: element (y, x) moves to row x, column rows-1-y. The top row becomes
     * the rightmost column, and a 2x3 array becomes 3x2.
     */
    private static byte[][] rotateMatrix(byte[][] matrix) {
        byte[][] rotatedMatrix = new byte[matrix[0].length][matrix.length];
        for (int y = 0; y < matrix.length; y++) {
            int newX = matrix.length - y - 1;
            for (int x = 0; x < matrix[0].length; x++) {
                rotatedMatrix[x][newX] = matrix[y][x];
            }
        }
        return rotatedMatrix;
    }

    @Override
    public BitMatrix encode(String contents,
                                                          BarcodeFormat format,
                                                          int width,
                                                          int height,
                                                          Map<EncodeHintType, ?> hints)
            throws WriterException {

        // Any format other than PDF_417 is refused with IllegalArgumentException before any
        // encoding.
        if (format != BarcodeFormat.PDF_417) {
            throw new IllegalArgumentException("Can only encode PDF_417, but got " + format);
        }

        Pdf417Encoder encoder = new Pdf417Encoder();
        // Defaults when no hint overrides them: a margin of 30 and error-correction level 2.
        int margin = 30;
        int errorCorrectionLevel = 2;

        if (hints != null) {
            // Hint values are read through toString, so both strings and boxed values work. An
            // unparsable number, an unknown compaction name or an unsupported charset name throws
            // from parseInt, valueOf or forName.
            if (hints.containsKey(EncodeHintType.PDF417_COMPACT)) {
                encoder.setCompact(Boolean.valueOf(hints.get(
                        EncodeHintType.PDF417_COMPACT).toString()));
            }
            if (hints.containsKey(EncodeHintType.PDF417_COMPACTION)) {
                encoder.setCompaction(Compaction.valueOf(hints.get(
                        EncodeHintType.PDF417_COMPACTION).toString()));
            }
            if (hints.containsKey(EncodeHintType.PDF417_DIMENSIONS)) {
                // This hint must hold a pdf417.Dimensions object, or the cast throws
                // ClassCastException.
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
                errorCorrectionLevel =
                        Integer.parseInt(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
            }
            if (hints.containsKey(EncodeHintType.CHARACTER_SET)) {
                encoder.setEncoding(Charset.forName(hints.get(EncodeHintType.CHARACTER_SET).toString()));
            }
        }

        return encodeToMatrix(encoder, contents, errorCorrectionLevel, width, height, margin);
    }
}
