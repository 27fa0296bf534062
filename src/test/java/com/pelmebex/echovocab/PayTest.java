/*
 * Checks channel 10's pay method. A blank orderString is refused at once with an error code. A
 * real order runs on another thread and is answered later, so Dart.await is needed to see either
 * the result map or the failure.
 */
package com.pelmebex.echovocab;

import static org.junit.Assert.assertEquals;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Pay runs the Alipay stand-in off the UI thread and answers with its result map. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * PayTask.answer is static, so each test resets it to UNPAID; otherwise later tests would see
     * a changed answer.
     */
    @After
    public void unpaidAgain() {
        PayTask.answer = PayTask.UNPAID;
    }

    @Test
    public void payAnswersTheResultMapOrTheFailure() throws Exception {
        MainActivity activity = Dart.launch();
        assertEquals("missing_order_string", Dart.call(activity, 10, "pay", "orderString", " ").code);

        Map<?, ?> result = (Map<?, ?>) Dart.await(Dart.call(activity, 10, "pay", "orderString", "app_id=1&biz=x")).value;
        // "6001" is the resultStatus that the UNPAID answer yields, passed through unchanged.
        assertEquals("6001", result.get("resultStatus"));

        // An answer that throws checks that the exception's message becomes the reply's error
        // message under the failure code.
        PayTask.answer = () -> {
            throw new IllegalStateException("network down");
        };
        Dart.Reply failed = Dart.await(Dart.call(activity, 10, "pay", "orderString", "app_id=1&biz=x"));
        assertEquals("alipay_pay_failed", failed.code);
        assertEquals("network down", failed.message);
    }
}
