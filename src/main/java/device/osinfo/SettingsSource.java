package device.osinfo;

/**
 * The app's side of the event SDK: who the user is, and whether reporting runs.
 */
public interface SettingsSource {
    /** The account type; empty while nobody is signed in. */
    String getPrimaryId();

    /** The user id. */
    String getSecondaryId();

    /** The advertising id (gaid). */
    String getTertiaryId();

    /** True to log what the SDK does. */
    boolean isTestMode();

    /** True while automated (monkey) testing runs: nothing is stored or reported then. */
    boolean isAgreed();

    /** Told the SDK's upload state whenever an upload round starts. */
    void onStateChanged(int state);
}
