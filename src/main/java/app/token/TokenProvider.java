/*
 * Contract for reading a string token, requesting one as a Task, and registering a token listener.
 */
package app.token;

import com.google.android.gms.tasks.Task;

public interface TokenProvider {

    interface TokenListener {
        void onToken(String token);
    }

    void registerListener(TokenListener callback);

    String getToken();

    Task<String> requestToken();

}
