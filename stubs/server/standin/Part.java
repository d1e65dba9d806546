/* Stand-in server (see StandIn): a file part of a multipart request body. */
package standin;

public final class Part {
    private final String filename;
    private final String contentType;
    private final byte[] bytes;

    Part(String filename, String contentType, byte[] bytes) {
        this.filename = filename;
        this.contentType = contentType;
        this.bytes = bytes;
    }

    public String filename() { return filename; }
    public String contentType() { return contentType; }
    public byte[] bytes() { return bytes; }
}
