/*
 * Event with a message and a type code. post builds one and sends it on the default EventBus,
 * which delivers it to subscribers registered there. isTypeOne and isTypeTwo test for type 1 or
 * type 2.
 */
package app.data.model;

import de.greenrobot.event.EventBus;

public class StatusEvent {
    public int type;
    public String message;

    public boolean isTypeTwo() {
        return type == 2;
    }

    public boolean isTypeOne() {
        return type == 1;
    }

    public static void post(String message, int type) {
        StatusEvent event = new StatusEvent();
        event.message = message;
        event.type = type;
        EventBus.getDefault().post(event);
    }
}
