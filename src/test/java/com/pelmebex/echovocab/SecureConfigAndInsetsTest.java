/*
 * Exercises three helpers through their calls and the state they leave. The first is a value read
 * back from the "secure" shared preferences. The second is a config kept as JSON in the
 * echo_config system property, whose values are encrypted with CipherUtils under
 * CipherUtils.key(). The third is WindowInsetsProvider's insets, compared with the window metrics
 * of a launched activity. The system property is process-wide, so clearProperty removes it after
 * each test.
 */
package com.pelmebex.echovocab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.Environment;
import android.view.WindowManager;

import app.window.WindowInsetsProvider;

import com.alipay.apmobilesecuritysdk.f.a;

import crypto.CipherUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The secure config store and the window insets. */
@RunWith(RobolectricTestRunner.class)
public class SecureConfigAndInsetsTest {
    @After
    public void clearProperty() {
        System.clearProperty("echo_config");
    }

    @Test
    public void storedValuesAreEncryptedAndReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        a.a(context, "secure", "token", "s3cret");
        assertEquals("s3cret", a.a(context, "secure", "token"));
        String stored = context.getSharedPreferences("secure", 0).getString("token", null);
        // The preferences must not hold the plain text.
        assertNotEquals("s3cret", stored);
        assertNull(a.a(context, "secure", "missing"));
        // A stored value that is not cipher text must read back as null rather than throw.
        context.getSharedPreferences("secure", 0).edit().putString("token", "not cipher text").commit();
        assertNull(a.a(context, "secure", "token"));
    }

    @Test
    public void configIsDecryptedAndWritesAreKeptInThePropertyAndTheExternalCopy() throws Exception {
        // The value is encrypted with CipherUtils' own key before going into the JSON, so the
        // property holds no plain device name.
        String json = new JSONObject().put("device", CipherUtils.encrypt(CipherUtils.key(), "phone-42")).toString();
        System.setProperty("echo_config", json);
        assertEquals("phone-42", a.a("echo_config", "device"));
        assertNull(a.a("echo_config", "other"));
        // External storage is marked mounted so the write can also be kept outside the property.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        a.a("echo_config", "device", "phone-43");
        assertEquals("phone-43", a.a("echo_config", "device"));
        // With the property gone the new value still reads back, so it comes from the copy the
        // write kept elsewhere.
        System.clearProperty("echo_config");
        assertEquals("phone-43", a.a("echo_config", "device"));
    }

    @Test
    public void currentInsetsAreThoseOfTheWindow() {
        MainActivity activity = Dart.launch();
        // Compared with equals, so the provider must report the window's current insets.
        assertEquals(activity.getSystemService(WindowManager.class).getCurrentWindowMetrics().getWindowInsets(),
                WindowInsetsProvider.INSTANCE.getCurrentInsets(activity).insets);
    }
}
