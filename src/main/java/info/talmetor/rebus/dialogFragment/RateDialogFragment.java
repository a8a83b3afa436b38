/*
 * Asks the user to rate the app and records the answer in one long setting, rateTime. Each button
 * click sets isBtnClicked, dismisses the dialog and writes rateTime. It writes 0 after the store
 * page opens or for never, and a time two days ahead for later. Closing without a button counts as
 * later through onDestroy. A failed store launch also falls back to later and shows a toast.
 */
package info.talmetor.rebus.dialogFragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import info.talmetor.rebus.R;
import info.talmetor.rebus.core.SettingsWrapper;
import info.talmetor.rebus.core.exception.Dbg;

public class RateDialogFragment extends DialogFragment implements View.OnClickListener {

    public static final String TAG = "info.talmetor.rebus.rebusukraine.rateDialogFragment";

    /**
     * Tells onDestroy that a button already wrote rateTime, so that choice is not overwritten with
     * the later time.
     */
    private boolean isBtnClicked = false;

    @NonNull
    public static RateDialogFragment newInstance() {
        return new RateDialogFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Because the instance is retained, onDestroy runs only when the dialog is really
        // finished, so a rotation is not counted as rate later.
        this.setRetainInstance(true);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        Dbg.add('+', null);

        @SuppressLint("InflateParams")
        final View view = inflater.inflate(R.layout.dialog_fragment_rate, container, false);
        final Dialog dialog = getDialog();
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

    @Override
    public void onDestroy() {
        Dbg.add('+', null);

        super.onDestroy();

        if (!isBtnClicked) {
            onBtnRateLaterClicked();
        }

        Dbg.add('-', null);
    }

    private void setViews(View view) {
        Dbg.add('+', null);

        final View btnRateNow = view.findViewById(R.id.btnRateNow_RateDialogFragment);
        final View btnRateLater = view.findViewById(R.id.btnRateLater_RateDialogFragment);
        final View btnRateNever = view.findViewById(R.id.btnRateNever_RateDialogFragment);
        btnRateNow.setOnClickListener(this);
        btnRateLater.setOnClickListener(this);
        btnRateNever.setOnClickListener(this);

        Dbg.add('-', null);
    }

    @Override
    public void onClick(View view) {
        Dbg.add('+', null);

        isBtnClicked = true;
        dismiss();

        SettingsWrapper settings = new SettingsWrapper(getContext().getApplicationContext());

        final int id = view.getId();
        if (id == R.id.btnRateNow_RateDialogFragment) {
            // The market URI points at this app's own package. If no installed app handles it,
            // startActivity throws ActivityNotFoundException.
            Uri uri = Uri.parse("market://details?id=" + this.getActivity().getApplicationContext().getPackageName());
            Intent intentGp = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intentGp);
                // This is written only if startActivity returned without throwing; a failed launch
                // takes the later path instead.
                settings.setLong("info.talmetor.rebus.rebusukraine.rateTime", 0);
            } catch (ActivityNotFoundException ex) {
                onBtnRateLaterClicked();
                Toast.makeText(
                        getContext().getApplicationContext(),
                        getString(R.string.error_opening_playmarket),
                        Toast.LENGTH_SHORT
                ).show();
            }
        } else if (id == R.id.btnRateLater_RateDialogFragment) {
            onBtnRateLaterClicked();
        } else if (id == R.id.btnRateNever_RateDialogFragment) {
            settings.setLong("info.talmetor.rebus.rebusukraine.rateTime", 0);
        }

        Dbg.add('-', null);
    }

    /**
     * Stores the current time plus 172800000 ms, that is 2 × 24 × 3600 × 1000. For example, a
     * click at 1000000000000 ms stores 1000172800000. It is called from the later button, from a
     * failed store launch and from onDestroy.
     */
    private void onBtnRateLaterClicked() {
        Dbg.add('+', null);

        // ask again in two days
        long rateTime = System.currentTimeMillis() + 172800000L;
        SettingsWrapper settings = new SettingsWrapper(getContext().getApplicationContext());
        settings.setLong("info.talmetor.rebus.rebusukraine.rateTime", rateTime);

        Dbg.add('-', null);
    }

}
