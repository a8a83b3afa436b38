/*
 * Collects free-text feedback in a title-less dialog and hands it to ResponseSender for upload.
 * Send refuses blank or whitespace-only text with a toast and keeps the dialog open; otherwise it
 * dismisses the dialog and starts the sender on a background task. Back only dismisses, discarding
 * the text.
 */
package info.talmetor.rebus.core.rate;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import info.talmetor.rebus.R;
import info.talmetor.rebus.core.exception.Dbg;

/**
 * Dialog fragment to send user response.
 ***********************************************************************************************************************************/


public class ResponseDialogFragment extends DialogFragment {

    public static final String TAG = ResponseDialogFragment.class.getName();

    /**
     * Set in initViews, so it is usable only after onCreateView; onBtnSendClick reads it.
     */
    private EditText etResponse;


    public ResponseDialogFragment() {
    }


    public static ResponseDialogFragment getInstance() {
        return new ResponseDialogFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Dbg.add('+', null);

        View view = inflater.inflate(R.layout.dialog_fragment_response, container, false);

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

        etResponse = view.findViewById(R.id.etResponse_ResponseDialogFragment);
        view.findViewById(R.id.btnSend_ResponseDialogFragment).setOnClickListener(v -> onBtnSendClick(v));
        view.findViewById(R.id.btnBack_ResponseDialogFragment).setOnClickListener(v -> onBtnBackClick(v));

        Dbg.add('-', null);
    }


    private void onBtnBackClick(View v) {

        Dbg.add('+', null);

        dismiss();
        Dbg.add('-', null);
    }


    private void onBtnSendClick(View v) {

        Dbg.add('+', null);

        // ----- Check
        if ("".equals(etResponse.getText().toString().trim()))
        {
            // Trimming only affects the check: text such as "  hi " passes and is sent untrimmed,
            // while "   " stops here and leaves the dialog open.
            Toast.makeText(getActivity().getApplicationContext(), R.string.type_few_words, Toast.LENGTH_SHORT).show();
            Dbg.add('-', null);
            return;
        }

        // The dialog closes without waiting for the network result, so the user never sees whether
        // sending worked.
        dismiss();

        // The task runs on its own thread and outlives the dismissed dialog.
        new ResponseSender(etResponse.getText().toString()).execute();

        Dbg.add('-', null);
    }

}
