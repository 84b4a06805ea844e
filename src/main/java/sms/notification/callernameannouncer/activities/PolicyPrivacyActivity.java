/*
 * Shows the policy screen: three text views filled from HTML string resources and rendered as
 * styled text, with the back icon finishing the activity through BaseActivity.
 */
package sms.notification.callernameannouncer.activities;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.widget.TextView;

import sms.notification.callernameannouncer.R;

public class PolicyPrivacyActivity extends BaseActivity {
    TextView tvGraphicsContent1;
    TextView tvGraphicsContent2;
    TextView tvGraphicsContent3;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_policy_privacy);
        tvGraphicsContent1 = findViewById(R.id.tvGraphicsContent1);
        // Called after setContentView so that ivBack exists in the inflated view tree.
        onAddBackListener();
        // Android N and later take the mode flag, and the compact mode is used. Earlier releases
        // use the one-argument fromHtml. The pattern repeats for each of the three text views.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvGraphicsContent1.setText(Html.fromHtml(getResources().getString(R.string.graphics_content),
                    Html.FROM_HTML_MODE_COMPACT));
        } else {
            tvGraphicsContent1.setText(Html.fromHtml(getResources().getString(R.string.graphics_content)));
        }
        tvGraphicsContent2 = findViewById(R.id.tvGraphicsContent2);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvGraphicsContent2.setText(Html.fromHtml(getResources().getString(R.string.graphics_content2),
                    Html.FROM_HTML_MODE_COMPACT));
        } else {
            tvGraphicsContent2.setText(Html.fromHtml(getResources().getString(R.string.graphics_content2)));
        }
        tvGraphicsContent3 = findViewById(R.id.tvGraphicsContent3);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvGraphicsContent3.setText(Html.fromHtml(getResources().getString(R.string.graphics_content3),
                    Html.FROM_HTML_MODE_COMPACT));
        } else {
            tvGraphicsContent3.setText(Html.fromHtml(getResources().getString(R.string.graphics_content3)));
        }
    }
}
