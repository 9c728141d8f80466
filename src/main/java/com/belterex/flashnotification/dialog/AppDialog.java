/*
 * Builds the dialog's text from the arguments set by newInstance, so title and description come
 * back with a recreated fragment. The InstallEvent listener is a plain field, so after recreation
 * it is null and Install only dismisses.
 */
package com.belterex.flashnotification.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.belterex.flashnotification.listener.InstallEvent;
import com.belterex.flashnotifications.R;

/**
 * Promotes another app with a title and a description; Install hands over to the listener.
 */
public class AppDialog extends DialogFragment {
    private static final String ARG_TITLE = "title";
    private static final String ARG_DES = "des";

    private InstallEvent listener;

    public static AppDialog newInstance(String title, String des) {
        AppDialog dialog = new AppDialog();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_DES, des);
        // Arguments rather than fields, because the framework recreates a fragment through its
        // no-argument constructor and hands back only the arguments.
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(InstallEvent listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_app, container, false);
        ((TextView) view.findViewById(R.id.app_dialog_title)).setText(requireArguments().getString(ARG_TITLE));
        ((TextView) view.findViewById(R.id.app_dialog_des)).setText(requireArguments().getString(ARG_DES));
        view.findViewById(R.id.app_dialog_bt_install).setOnClickListener(v -> {
            // Dismisses before calling the listener; a null listener leaves Install acting like
            // Cancel.
            dismiss();
            if (listener != null) {
                listener.install();
            }
        });
        view.findViewById(R.id.app_dialog_bt_cancel).setOnClickListener(v -> dismiss());
        return view;
    }
}
