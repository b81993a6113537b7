/*
 * Result callback for the SDK methods: success carries a Bundle, failure a code and a message.
 */
package com.xy.common.callback;

import android.os.Bundle;

public interface XYCallback {
    void onSuccess(Bundle data);

    void onFail(int code, String msg);
}
