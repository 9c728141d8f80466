/*
 * Inflates the rate layout and wires its two buttons. Rate stores the flag, tries the store app's
 * market link, falls back to the web store page when nothing handles it, then closes the dialog.
 */
package com.belterex.flashnotification.dialog;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.belterex.flashnotifications.R;

/**
 * Asks the user to rate the app. Rate opens the store page and remembers "RATE", which
 * MainActivity reads on back; Later only closes it.
 */
public class DialogRate extends DialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_rate, container, false);
        view.findViewById(R.id.rate_bt_rate).setOnClickListener(v -> {
            // Written before leaving, so even a failed store launch still counts as rated; apply()
            // saves in the background.
            PreferenceManager.getDefaultSharedPreferences(requireContext()).edit().putBoolean("RATE", true).apply();
            String packageName = requireContext().getPackageName();
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
            }
            dismiss();
        });
        view.findViewById(R.id.rate_bt_later).setOnClickListener(v -> dismiss());
        return view;
    }
}
