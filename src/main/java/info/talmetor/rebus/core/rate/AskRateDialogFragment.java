/*
 * Shows the first rating prompt as a title-less dialog with yes and no buttons. Yes opens
 * RateDialogFragment, which leads to the store page; no opens ResponseDialogFragment for written
 * feedback and clears the stored rateAskTime. Either way this dialog dismisses itself after
 * showing the next one through the same fragment manager. Each method brackets its work with Dbg
 * '+' and '-' records, so a crash report shows the path taken.
 */
package info.talmetor.rebus.core.rate;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import info.talmetor.rebus.R;
import info.talmetor.rebus.core.SettingsWrapper;
import info.talmetor.rebus.core.exception.Dbg;

/**
 * Dialog fragment to ask "do you love it" question.
 ***********************************************************************************************************************************/


public class AskRateDialogFragment extends DialogFragment {

    public static final String TAG = AskRateDialogFragment.class.getName();

    private final boolean isBtnClicked;


    public AskRateDialogFragment() {
        isBtnClicked = false;
    }


    /**
     * Returns a fresh instance on each call; the fragment takes no arguments.
     */
    public static AskRateDialogFragment getInstance() {
        return new AskRateDialogFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Dbg.add('+', null);

        View view = inflater.inflate(R.layout.dialog_fragment_ask_rate, container, false);

        // requestFeature has to run before the dialog window's content is set, which is why it
        // happens while the view is being created.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }

        initViews(view);
        Dbg.add('-', null);
        return view;
    }


    private void initViews(View view) {

        Dbg.add('+', null);
        view.findViewById(R.id.btnYes_AskRateDialogFragment).setOnClickListener(v -> onBtnYesClick(v));
        view.findViewById(R.id.btnNo_AskRateDialogFragment).setOnClickListener(v -> onBtnNoClick(v));

        Dbg.add('-', null);
    }


    private void onBtnYesClick(View v) {

        Dbg.add('+', null);

        // When the fragment is no longer attached there is no manager, so no follow-up dialog
        // appears, but this one is still dismissed.
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            RateDialogFragment rateDialogFragment = RateDialogFragment.getInstance();
            rateDialogFragment.show(fragmentManager, RateDialogFragment.TAG);
        }

        dismiss();
        Dbg.add('-', null);
    }


    private void onBtnNoClick(View v) {

        Dbg.add('+', null);

        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null)
        {
            ResponseDialogFragment responseDialogFragment = ResponseDialogFragment.getInstance();
            responseDialogFragment.show(fragmentManager, ResponseDialogFragment.TAG);
        }

        dismiss();

        // Clear ask time
        new SettingsWrapper(getActivity().getApplicationContext()).setLong("rateAskTime", 0);

        Dbg.add('-', null);
    }

}
