/*
 * A settings screen whose actions are going back and logging out.
 */
package com.product.shop.ui.settings;

import android.content.Intent;

import com.product.shop.MainActivity_;
import com.product.shop.MyApp;
import com.product.shop.R;
import com.product.shop.common.ui.BackActivity;
import com.product.shop.entity.MyInfo;
import com.product.shop.entity.SessionInfo;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_settings)
public class SettingsActivity extends BackActivity {
    @Click
    void navBack() {
        onBackPressed();
    }

    @Click
    void loginOut() {
        // Clears the saved login and replaces the in-memory session with an empty SessionInfo. It
        // then restarts MainActivity in a new task with CLEAR_TASK, so no screen opened while
        // logged in stays on the back stack.
        MyInfo.loginOut(this);
        MyApp.sSession = new SessionInfo();
        Intent intent = new Intent(this, MainActivity_.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
