package report;

/**
 * A push-float event posted on EventBus (PushFloatManager posts type "0" when the float is tapped);
 * PushFloatController hands its type to the current PushResultCallback.
 */
public class DotEvent {
    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
