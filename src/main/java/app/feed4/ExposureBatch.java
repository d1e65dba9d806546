/*
 * Holds a batch of video ids, their positions and a total size, all public. Each constructor fills
 * only the fields it receives and leaves the others null.
 */
package app.feed4;

public class ExposureBatch {
    public String[] ids;
    public int[] positions;
    public int size;

    /**
     * Only a size: ids and positions stay null.
     */
    public ExposureBatch(int total_length) {
        size = total_length;
    }

    /**
     * positions stays null here.
     */
    public ExposureBatch(String[] video_ids, int total_length) {
        ids = video_ids;
        size = total_length;
    }

    public ExposureBatch(String[] video_ids, int[] contet_pos, int total_length) {
        ids = video_ids;
        positions = contet_pos;
        size = total_length;
    }
}
