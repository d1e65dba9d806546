/*
 * Adapts a ByteBuffer-based GIF decoder so that it takes an InputStream. decode reads the whole
 * stream into one byte array, wraps it and hands it to the wrapped decoder with the same size and
 * options. handles accepts a stream only when animation is not disabled and the header parsers
 * identify it as a GIF.
 */
package app.gif;

import android.util.Log;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.ImageHeaderParserUtils;
import com.bumptech.glide.load.engine.Resource;

import decoding.DecodeOptions;
import decoding.Decoder;
import pool.ByteArrayPool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public class StreamGifDecoder implements Decoder<InputStream, GifImage> {

    private final List<ImageHeaderParser> parsers;
    private final Decoder<ByteBuffer, GifImage> gifDecoder;
    private final ByteArrayPool bitmapPool;

    public StreamGifDecoder(final List<ImageHeaderParser> parsers,
                     final Decoder<ByteBuffer, GifImage> gifDecoder,
                     final ByteArrayPool bitmapPool) {
        this.parsers = parsers;
        this.gifDecoder = gifDecoder;
        this.bitmapPool = bitmapPool;
    }

    private static byte[] inputStreamToBytes(InputStream is) {
        // Reads in 16 KiB chunks until -1, so the whole stream is held in memory at once; the
        // output buffer starts at the same size and grows as needed.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(16384);

        try {
            byte[] data = new byte[16384];
            int nRead;

            while ((nRead = is.read(data, 0, data.length)) != -1) {
                buffer.write(data, 0, nRead);
            }

            buffer.flush();
        } catch (IOException e) {
            if (Log.isLoggable("StreamGifDecoder", Log.WARN)) {
                Log.w("StreamGifDecoder", "Error reading data from stream", e);
            }

            return null;
        }

        return buffer.toByteArray();
    }

    @Override
    public Resource<GifImage> decode(InputStream source, int width, int height, DecodeOptions options) throws IOException {
        byte[] data = inputStreamToBytes(source);
        // A read error is logged and turned into a null result rather than an exception.
        if (data == null) {
            return null;
        }
        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        return gifDecoder.decode(byteBuffer, width, height, options);
    }

    @Override
    public boolean handles(InputStream source, DecodeOptions options) throws IOException {
        // && short-circuits: with animation disabled the parsers never read the stream.
        boolean canDecode = !options.get(GifDecodeOptions.DISABLE_ANIMATION).booleanValue()
                && ImageHeaderParserUtils.getType(parsers, source, bitmapPool) == ImageHeaderParser.ImageType.GIF;
        return canDecode;
    }
}
