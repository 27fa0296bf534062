package embedding;

import android.app.Activity;
import android.os.Bundle;

import pluginmessaging.Messenger;

/**
 * Stand-in for the Flutter embedding's activity (no Flutter engine and no Dart here): a plain
 * activity that makes the messenger when it is created and hands it to the configuration hook.
 */
public class BaseActivity extends Activity {
    private Messenger messenger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messenger = new Messenger();
        // The hook's empty default registers nothing, unlike FlutterActivity, whose default
        // registers the generated plugins.
        configureFlutterEngine(messenger);
    }

    /** Where the app registers its channels on the messenger. */
    public void configureFlutterEngine(Messenger messenger) {
    }

    public Messenger getMessenger() {
        return messenger;
    }
}
