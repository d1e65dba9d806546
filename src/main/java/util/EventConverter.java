package util;

import com.talriza.chat.data.count.Event1Min;

/**
 * The copy of an event that EventReporter hands to the Firebase log, so the queued original is not touched; null for
 * no event.
 */
public final class EventConverter {

    private EventConverter() {
    }

    public static Event1Min convert(Event1Min event, boolean copy) {
        if (event == null) {
            return null;
        }
        return copy ? event.clone() : event;
    }
}
