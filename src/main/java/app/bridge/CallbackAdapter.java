/*
 * Adapts a one-argument callback by kind. Kind 0 unpacks an Outcome and answers a PendingResult
 * with a copied map on success or the error code alipay_pay_failed on failure. Kind 1 wraps the
 * Outcome's raw value in a ResultWrapper for another Function1, and any other kind renders a value
 * as text for collection printing.
 */
package app.bridge;

import channelresults.PendingResult;

import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import results.Outcome;

import webviewbridge.ResultWrapper;

public final class CallbackAdapter implements Function1 {
    public final int kind;
    public final Object target;

    public CallbackAdapter(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0: {
                Outcome outcome = (Outcome) obj;
                Object value = outcome.value;
                Throwable error = Outcome.exceptionOf(value);
                PendingResult callback = (PendingResult) target;
                // exceptionOf yields null for a successful value, which is then treated as a Map.
                if (error == null) {
                    Map map = (Map) value;
                    callback.success(new HashMap(map));
                } else {
                    callback.error("alipay_pay_failed", error.getMessage(), null);
                }
                return Unit.INSTANCE;
            }
            case 1: {
                Outcome outcome = (Outcome) obj;
                ((Function1) target).invoke(new ResultWrapper(outcome.value));
                return Unit.INSTANCE;
            }
            default:
                // Avoids infinite recursion when a collection contains itself.
                return obj == target ? "(this Collection)" : String.valueOf(obj);
        }
    }
}
