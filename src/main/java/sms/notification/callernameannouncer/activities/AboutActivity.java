/*
 * Shows a static screen of three text blocks whose string resources contain HTML, rendered as
 * styled text; the back icon closes it through BaseActivity.
 */
package sms.notification.callernameannouncer.activities;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.widget.TextView;

import sms.notification.callernameannouncer.R;

public class AboutActivity extends BaseActivity {
    TextView tvGraphicsContent1;
    TextView tvGraphicsContent2;
    TextView tvGraphicsContent3;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        tvGraphicsContent1 = findViewById(R.id.tvGraphicsContent1);
        // Must run after setContentView, because it looks up ivBack in the inflated layout.
        onAddBackListener();
        // From Android N, fromHtml takes a mode flag and the compact mode is used. Older releases
        // get the one-argument form. The same branch is repeated for each of the three views.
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
