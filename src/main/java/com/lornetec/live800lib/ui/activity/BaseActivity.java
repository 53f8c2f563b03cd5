package com.lornetec.live800lib.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import com.lornetec.live800lib.ui.data.ChatData;

/**
 * Base of the SDK screens. Each screen is kept in ChatData's list while it lives, so
 * cleanActivityList and cleanchatTopActivity can close them.
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ChatData.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ChatData.getInstance().removeActivity(this);
    }
}
