/*
 * Offers hint actions in a dialog and forwards the chosen button's id to a TooltipsDialogListener.
 * newInstance puts only the hide-redundant flag in the arguments Bundle and hands the listener to
 * the instance through setListener. onCreate reads the flag back, and setViews uses it to enable
 * or disable the hide-redundant button. onClick always dismisses, then calls the listener when one
 * is set.
 */
package info.talmetor.rebus.dialogFragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import info.talmetor.rebus.R;
import info.talmetor.rebus.core.exception.Dbg;

public class TooltipsDialogFragment extends DialogFragment implements View.OnClickListener {

    public interface TooltipsDialogListener {
        void onTooltipsDialogBtnClick(int btnId);
    }

    public static final String TAG = "info.talmetor.rebus.rebusukraine.completeDialogFragment";

    private static final String TAG_IS_HIDE_REDUNDAND_VISIBLE = "isHideRedundandVisible";

    private boolean isHideRedundandVisible;
    /**
     * The listener is held in a plain field, not in the Bundle; setRetainInstance keeps this
     * object, and so this field, across configuration changes.
     */
    private TooltipsDialogListener listener;

    @NonNull
    public static TooltipsDialogFragment newInstance(TooltipsDialogListener listener, boolean isHideRedundandVisible) {
        Dbg.add('+', null);

        TooltipsDialogFragment tooltipsDialogFragment = new TooltipsDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean(TAG_IS_HIDE_REDUNDAND_VISIBLE, isHideRedundandVisible);
        tooltipsDialogFragment.setArguments(args);
        tooltipsDialogFragment.setListener(listener);

        Dbg.add('-', null);
        return tooltipsDialogFragment;
    }

    public void setListener(TooltipsDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Dbg.add('+', null);

        super.onCreate(savedInstanceState);

        this.setRetainInstance(true);

        final Bundle args = getArguments();
        if (args != null) {
            isHideRedundandVisible = args.getBoolean(TAG_IS_HIDE_REDUNDAND_VISIBLE);
        }

        Dbg.add('-', null);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        Dbg.add('+', null);

        @SuppressLint("InflateParams")
        final View view = inflater.inflate(R.layout.dialog_fragment_tooltips, container, false);
        final Dialog dialog = getDialog();
        final Window window = dialog.getWindow();
        // requestFeature must precede the dialog's content view, which is set only after
        // onCreateView returns.
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }

        setViews(view);

        Dbg.add('-', null);
        return view;
    }

    @Override
    public void onDestroyView() {
        Dbg.add('+', null);

        // Keep a retained dialog from being dismissed along with its view
        if ((this.getDialog() != null) && this.getRetainInstance()) {
            this.getDialog().setDismissMessage(null);
        }

        super.onDestroyView();

        Dbg.add('-', null);
    }

    private void setViews(View view) {
        Dbg.add('+', null);

        final View btnHideRedundand = view.findViewById(R.id.btnHideRedundand_TooltipsDialogFragment);
        // When the flag is false, the button is disabled and gets no click handler, so it never
        // reaches onClick.
        if (isHideRedundandVisible) {
            btnHideRedundand.setEnabled(true);
            btnHideRedundand.setOnClickListener(this);
        } else {
            btnHideRedundand.setEnabled(false);
        }

        final View btnShowWord = view.findViewById(R.id.btnShowWord_TooltipsDialogFragment);
        btnShowWord.setOnClickListener(this);

        final View btnBack = view.findViewById(R.id.btnBack_TooltipsDialogFragment);
        btnBack.setOnClickListener(this);

        Dbg.add('-', null);
    }

    @Override
    public void onClick(View view) {
        Dbg.add('+', null);

        dismiss();

        // The id is that of btnHideRedundand, btnShowWord or btnBack. A null listener or a clicked
        // view that is not a Button only dismisses the dialog.
        if (listener != null && view instanceof Button) {
            listener.onTooltipsDialogBtnClick(view.getId());
        }

        Dbg.add('-', null);
    }

}
