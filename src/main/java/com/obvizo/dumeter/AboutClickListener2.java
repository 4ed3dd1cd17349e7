package com.obvizo.dumeter;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class AboutClickListener2 implements DialogInterface.OnClickListener {
    private DuMeterMainActivity activity;

    AboutClickListener2(DuMeterMainActivity duMeterMainActivity) {
        this.activity = duMeterMainActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Opens the about_webpage_url string resource in whichever app handles ACTION_VIEW for it.
        this.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(this.activity.getString(R.string.about_webpage_url))));
    }
}
