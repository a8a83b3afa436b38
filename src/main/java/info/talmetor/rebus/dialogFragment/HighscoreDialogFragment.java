/*
 * Shows the stored best results in a dialog that has a back button. It keeps no state of its own.
 * Each time the view is built, setViews reads two integer settings, a speed record and a count
 * record, through SettingsWrapper and prints them, so recreating the view shows the current
 * values.
 */
package info.talmetor.rebus.dialogFragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import info.talmetor.rebus.R;
import info.talmetor.rebus.core.SettingsWrapper;
import info.talmetor.rebus.core.exception.Dbg;

public class HighscoreDialogFragment extends DialogFragment {

    public static final String TAG = "info.talmetor.rebus.rebusukraine.highscoreDialogFragment";

    @NonNull
    public static HighscoreDialogFragment newInstance() {
        return new HighscoreDialogFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Dbg.add('+', null);

        super.onCreate(savedInstanceState);

        // The retain flag is what onDestroyView checks, so the dialog stays open while its view is
        // rebuilt after a configuration change.
        this.setRetainInstance(true);

        Dbg.add('-', null);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        Dbg.add('+', null);

        @SuppressLint("InflateParams")
        final View view = inflater.inflate(R.layout.dialog_fragment_highscores, container, false);
        final Dialog dialog = getDialog();
        // requestFeature has to come before the dialog gets its content, and that happens after
        // onCreateView returns.
        final Window window = dialog.getWindow();
        if (window != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        setViews(view);

        Dbg.add('-', null);
        return view;
    }

    @Override
    public void onDestroyView() {
        Dbg.add('+', null);

        // Keep a retained dialog from being dismissed along with its view
        if ((this.getDialog() != null) && this.getRetainInstance())
            this.getDialog().setDismissMessage(null);

        super.onDestroyView();

        Dbg.add('-', null);
    }

    private void setViews(View view) {
        Dbg.add('+', null);

        final View btnBack = view.findViewById(R.id.btnBack_HighscoresDialogFragment);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back only dismisses the dialog; nothing is reported to the host.
                dismiss();
            }
        });

        final TextView tvSpeed = view.findViewById(R.id.tvSpeed_HighscoreDialogFragment);
        final TextView tvCount = view.findViewById(R.id.tvCount_HighscoreDialogFragment);

        SettingsWrapper settings = new SettingsWrapper(getContext().getApplicationContext());
        // A setting that was never written shows as 0 through the default argument. For example, a
        // stored 37 is displayed as the text "37".
        tvSpeed.setText(String.valueOf(settings.getInt("info.talmetor.rebus.rebusukraine.highscoreSpeed", 0)));
        tvCount.setText(String.valueOf(settings.getInt("info.talmetor.rebus.rebusukraine.highscoreCount", 0)));

        Dbg.add('-', null);
    }

}
