package com.rentetor.multisdklibrary.sdk.inface;

/**
 * Receives the channel's results as a code and its data.
 */
public interface ISdkResultListener {
    void onResult(int code, String data);
}
