/*
 * Base for the app's screens that provides a shared back button. A subclass calls
 * onAddBackListener after setting its layout, and a click on ivBack then finishes the activity.
 */
package sms.notification.callernameannouncer.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import sms.notification.callernameannouncer.R;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    public static final String DEVICE_TEST_ID_1 = "TEST_DEVICE_ID_1";
    public static final String DEVICE_TEST_ID_2 = "TEST_DEVICE_ID_2";
    public static final String DEVICE_TEST_ID_3 = "TEST_DEVICE_ID_3";
    public static final String DEVICE_TEST_ID_4 = "TEST_DEVICE_ID_4";
    public static final String DEVICE_TEST_ID_5 = "TEST_DEVICE_ID_5";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The null check lets layouts without an ivBack view call this without a NullPointerException.
     */
    void onAddBackListener() {
        if (findViewById(R.id.ivBack) != null) {
            findViewById(R.id.ivBack).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the ivBack click is handled here; clicks on any other view routed to this listener
        // do nothing.
        if (view.getId() == R.id.ivBack) {
            finish();
            return;
        }
    }

}
