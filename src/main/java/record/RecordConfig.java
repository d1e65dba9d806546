package record;

import java.util.List;

/**
 * The recorder page's settings: the record mode (0 = video recording) and the segment lengths the
 * bottom menu offers (fixTimeList) and that the recorded clips took (clipDurationList), in ms.
 */
public class RecordConfig {
    public int mode;
    public List<Integer> fixTimeList;
    public List<Integer> clipDurationList;

    public RecordConfig() {
    }
}
