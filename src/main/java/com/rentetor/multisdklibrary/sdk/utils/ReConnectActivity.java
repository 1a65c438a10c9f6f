package com.rentetor.multisdklibrary.sdk.utils;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.rentetor.multisdklibrary.sdk.MultiSDK;

/**
 * Dialog opened by the back key when the channel has no exit of its own: its button ends the
 * game's task, Back closes the dialog and the game goes on.
 */
public class ReConnectActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResources().getIdentifier("custom_dialog", "layout", getPackageName()));
        findViewById(getResources().getIdentifier("dialog_button", "id", getPackageName()))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                        MultiSDK.getInstance().getContext().finishAffinity();
                    }
                });
    }
}
