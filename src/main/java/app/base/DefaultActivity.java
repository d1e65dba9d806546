package app.base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Root of the app's activities: the AndroidX activity that the page base classes build on.
 */
public abstract class DefaultActivity extends AppCompatActivity {
}
