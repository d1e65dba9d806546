/*
 * Encodes a string as an Aztec barcode using ZXing and scales it into a BitMatrix of the requested
 * size. encode reads optional hints for charset, error-correction percentage and layer count.
 * encodeAztec rejects any format other than AZTEC and converts the text to bytes for the ZXing
 * Encoder. renderMatrix then enlarges the resulting module grid by a whole-number factor and
 * centers it.
 */
package app.barcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.aztec.encoder.AztecCode;
import com.google.zxing.aztec.encoder.Encoder;

import com.google.zxing.common.BitMatrix;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class AztecWriter implements Writer {

    private static BitMatrix encodeAztec(String contents,
                                         BarcodeFormat format,
                                         int width,
                                         int height,
                                         Charset charset,
                                         int eccPercent,
                                         int layers) {
        if (format != BarcodeFormat.AZTEC) {
            throw new IllegalArgumentException("Can only encode AZTEC, but got " + format);
        }
        // The format check runs before any encoding. The charset decides the bytes, so characters
        // it cannot represent are replaced by String.getBytes's substitution bytes.
        return renderMatrix(Encoder.encode(contents.getBytes(charset), eccPercent, layers), width, height);
    }

    private static BitMatrix renderMatrix(AztecCode aztec, int width, int height) {
        BitMatrix matrix = aztec.getMatrix();
        if (matrix == null) {
            throw new IllegalStateException();
        }
        int matrixWidth = matrix.getWidth();
        int matrixHeight = matrix.getHeight();

        // The output is never smaller than the code itself, so a requested size below the matrix
        // size yields scale 1 with no padding.
        int outputWidth = Math.max(width, matrixWidth);
        int outputHeight = Math.max(height, matrixHeight);

        // Worked example: a 15 by 15 code requested at 100 by 60 gives scale min(6, 4) = 4. The
        // code then covers 60 by 60, with left padding (100 - 60) / 2 = 20 and top padding 0.
        int scale = Math.min(outputWidth / matrixWidth, outputHeight / matrixHeight);

        int leftPadding = (outputWidth - (matrixWidth * scale)) / 2;
        int topPadding = (outputHeight - (matrixHeight * scale)) / 2;

        BitMatrix output = new BitMatrix(outputWidth, outputHeight);

        // Each set module becomes a scale by scale square; unset modules stay clear in the new
        // matrix.
        for (int i = 0, yOutput = topPadding; i < matrixHeight; i++, yOutput += scale) {
            for (int j = 0, xOutput = leftPadding; j < matrixWidth; j++, xOutput += scale) {
                if (matrix.get(j, i)) {
                    output.setRegion(xOutput, yOutput, scale, scale);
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
                            Map<EncodeHintType, ?> hints) {
        Charset charset = StandardCharsets.ISO_8859_1;
        // default error correction percentage and automatic layer count
        int eccPercent = 33;
        int layers = 0;
        if (hints != null) {
            // Hint values are read through toString, so an Integer or a numeric String both work.
            // A non-numeric value throws NumberFormatException, and an unknown charset name makes
            // Charset.forName throw.
            if (hints.containsKey(EncodeHintType.CHARACTER_SET)) {
                charset = Charset.forName(hints.get(EncodeHintType.CHARACTER_SET).toString());
            }
            if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
                eccPercent = Integer.parseInt(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
            }
            if (hints.containsKey(EncodeHintType.AZTEC_LAYERS)) {
                layers = Integer.parseInt(hints.get(EncodeHintType.AZTEC_LAYERS).toString());
            }
        }
        return encodeAztec(contents, format, width, height, charset, eccPercent, layers);
    }

}
