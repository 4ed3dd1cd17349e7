/*
 * Dialog click handler that, whichever button was pressed, starts an ACTION_VIEW intent for the
 * URL held in the about_webpage_url string resource, so the system opens that page.
 */
package com.obvizo.dumeter;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class AboutClickListener2 implements DialogInterface.OnClickListener {
    private DuMeterMainActivity activity;

    AboutClickListener2(DuMeterMainActivity duMeterMainActivity) {
        this.activity = duMeterMainActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(this.activity.getString(R.string.about_webpage_url))));
    }
}
