/*
 * Offers rate now, later and never, and records the choice in the rateAskTime setting. Rate now
 * opens the store's details page for this app's package and stores 0; never stores 0; later, and
 * also closing the dialog without pressing a button, stores a time two days ahead. isBtnClicked
 * links the click handler to onDestroy: a click sets it, so onDestroy does not replace the chosen
 * value with the later timestamp.
 */
package info.talmetor.rebus.core.rate;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import info.talmetor.rebus.R;
import info.talmetor.rebus.core.SettingsWrapper;
import info.talmetor.rebus.core.exception.Dbg;

/**
 * Dialog fragment to rate application. Actually redirects user to Google Play market.
 ***********************************************************************************************************************************/


public class RateDialogFragment extends DialogFragment {

    public static final String TAG = RateDialogFragment.class.getName();

    private boolean isBtnClicked = false; // set when ANY button in this dialog clicked


    public static RateDialogFragment getInstance() {
        return new RateDialogFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Dbg.add('+', null);

        View view = inflater.inflate(R.layout.dialog_fragment_rate, container, false);

        Window window = getDialog().getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }

        initViews(view);
        Dbg.add('-', null);
        return view;
    }


    @Override
    public void onDestroyView() {

        Dbg.add('+', null);

        // While the instance is retained, the dialog's dismiss message is cleared before the view
        // is torn down.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);

        super.onDestroyView();
        Dbg.add('-', null);
    }


    @Override
    public void onDestroy() {

        Dbg.add('+', null);

        // onBtnRateLaterClicked checks for a null activity itself and then stores nothing.
        super.onDestroy();

        // Set ask timeout in case of taking no action
        if (isBtnClicked == false) {
            onBtnRateLaterClicked();
        }

        Dbg.add('-', null);
    }


    private void initViews(View view) {

        Dbg.add('+', null);

        // All three buttons share onBtnClick, which tells them apart by view id.
        view.findViewById(R.id.btnRateNow_RateDialogFragment).setOnClickListener(this::onBtnClick);
        view.findViewById(R.id.btnRateLater_RateDialogFragment).setOnClickListener(this::onBtnClick);
        view.findViewById(R.id.btnRateNever_RateDialogFragment).setOnClickListener(this::onBtnClick);

        Dbg.add('-', null);
    }


    public void onBtnClick(View v) {

        Dbg.add('+', null);
        // Set before dismiss, so the onDestroy that follows sees the click and keeps this choice.
        isBtnClicked = true;
        dismiss();

        if (getActivity() == null) {
            Dbg.add('-', "ERROR. getActivity == null");
            return;
        }

        SettingsWrapper settingsWrapper = new SettingsWrapper(getActivity().getApplicationContext());

        int btnId = v.getId();

        if (btnId == R.id.btnRateNow_RateDialogFragment) {

            // A market URI needs an installed store app; with none, startActivity throws
            // ActivityNotFoundException, handled below.
            Uri uri = Uri.parse("market://details?id=" + getActivity().getApplicationContext().getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

            try {
                startActivity(goToMarket);

                // Clear ask time
                settingsWrapper.setLong("rateAskTime", 0);
            } catch (ActivityNotFoundException e) {

                // Ask later
                onBtnRateLaterClicked();

                // By this point the ask time is already two days ahead; the toast only tells the
                // user the store could not be opened.
                Toast.makeText(getContext().getApplicationContext(), getString(R.string.error_opening_google_play), Toast.LENGTH_SHORT).show();
            }
        }
        else if (btnId == R.id.btnRateLater_RateDialogFragment) {

            // Ask later
            onBtnRateLaterClicked();
        }
        else if (btnId == R.id.btnRateNever_RateDialogFragment) {

            // Clear ask time
            settingsWrapper.setLong("rateAskTime", 0);
        }

        Dbg.add('-', null);
    }


    private void onBtnRateLaterClicked() {

        Dbg.add('+', null);

        if (getActivity() == null) {
            Dbg.add('-', "ERROR. getActivity == null");
            return;
        }

        // Ask again in two days
        long rateAskTimeout = System.currentTimeMillis() + 172800000L;
        // 172800000 ms is 2 × 24 × 60 × 60 × 1000; a press at epoch time T stores T + 172800000,
        // an absolute time rather than a duration.
        new SettingsWrapper(getActivity().getApplicationContext()).setLong("rateAskTime", rateAskTimeout);

        Dbg.add('-', null);
    }

}
