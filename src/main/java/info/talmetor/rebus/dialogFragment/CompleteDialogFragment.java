/*
 * Shows a dialog with a message and one to three buttons, then reports to the host activity how it
 * was closed. newInstance packs every text, drawable id, the finish flag and the item id into the
 * arguments Bundle, and onCreate copies them back into fields that setViews uses to fill the
 * layout. The host gets at most one onCompleteDialogClose call. onClick sends the clicked button's
 * view id and suppresses the later notice; otherwise onDestroy sends -1. The listener is the
 * attached activity, if it implements CompleteDialogListener.
 */
package info.talmetor.rebus.dialogFragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import info.talmetor.rebus.R;
import info.talmetor.rebus.core.exception.Dbg;

/**
 * Диалог завершения игры
 */
public class CompleteDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * buttonId is the clicked view's R.id, or -1 when the dialog closed without a button. isFinish
     * and itemId come back unchanged from newInstance.
     */
    public interface CompleteDialogListener {
        void onCompleteDialogClose(int buttonId, boolean isFinish, int itemId);
    }

    public static final String TAG = "info.talmetor.rebus.rebusukraine.completeDialogFragment";

    private static final String TAG_MESSAGE_TEXT = "messageText";
    private static final String TAG_BUTTON0_TEXT = "button0Text";
    private static final String TAG_BUTTON1_TEXT = "button1Text";
    private static final String TAG_BUTTON2_TEXT = "button2Text";
    private static final String TAG_BUTTON0_DRAWABLE = "btn0Drawable";
    private static final String TAG_BUTTON1_DRAWABLE = "btn1Drawable";
    private static final String TAG_BUTTON2_DRAWABLE = "btn2Drawable";
    private static final String TAG_IS_FINISH = "isFinish";
    private static final String TAG_ITEM_ID = "itemId";

    /**
     * These defaults stay only when there is no arguments Bundle; otherwise onCreate overwrites
     * every one of them.
     */
    private String messageText = "";
    private String button0Text = "";
    private String button1Text = "";
    private String button2Text = "";
    private int btn0Drawable = -1;
    private int btn1Drawable = -1;
    private int btn2Drawable = -1;
    private boolean isFinish;
    private CompleteDialogListener listener;
    private int itemId = -1;
    /**
     * onClick clears this so that onDestroy does not send a second, button-less notice after a
     * button was already reported.
     */
    private boolean isNeedNotifyListener = true;

    /**
     * A button whose text is empty is hidden, so button 0 is the only one always shown. Each
     * drawable id is drawn on the left side of its button, and setViews loads it for every visible
     * button.
     */
    @NonNull
    public static CompleteDialogFragment newInstance(
            String messageText,
            String button0Text, String button1Text, String button2Text,
            int btn0Drawable, int btn1Drawable, int btn2Drawable,
            boolean isFinish,
            int itemId) {
        CompleteDialogFragment completeDialogFragment = new CompleteDialogFragment();
        Bundle args = new Bundle();
        args.putString(TAG_MESSAGE_TEXT, messageText);
        args.putString(TAG_BUTTON0_TEXT, button0Text);
        args.putString(TAG_BUTTON1_TEXT, button1Text);
        args.putInt(TAG_BUTTON2_DRAWABLE, btn2Drawable);
        args.putInt(TAG_BUTTON0_DRAWABLE, btn0Drawable);
        args.putInt(TAG_BUTTON1_DRAWABLE, btn1Drawable);
        args.putString(TAG_BUTTON2_TEXT, button2Text);
        args.putBoolean(TAG_IS_FINISH, isFinish);
        args.putInt(TAG_ITEM_ID, itemId);
        completeDialogFragment.setArguments(args);
        return completeDialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Dbg.add('+', null);

        super.onCreate(savedInstanceState);

        // Because the instance is retained, onDestroy, and with it the -1 notice, does not run on
        // a configuration change such as rotation.
        this.setRetainInstance(true);

        final Bundle args = getArguments();
        if (args != null) {
            messageText = args.getString(TAG_MESSAGE_TEXT);
            button0Text = args.getString(TAG_BUTTON0_TEXT);
            button1Text = args.getString(TAG_BUTTON1_TEXT);
            button2Text = args.getString(TAG_BUTTON2_TEXT);
            btn0Drawable = args.getInt(TAG_BUTTON0_DRAWABLE);
            btn1Drawable = args.getInt(TAG_BUTTON1_DRAWABLE);
            btn2Drawable = args.getInt(TAG_BUTTON2_DRAWABLE);
            isFinish = args.getBoolean(TAG_IS_FINISH);
            itemId = args.getInt(TAG_ITEM_ID);
        }

        Dbg.add('-', null);
    }

    @Override
    public void onAttach(Context context) {
        Dbg.add('+', null);

        super.onAttach(context);

        // If the host does not implement CompleteDialogListener, listener stays null and every
        // notification is skipped.
        if (context != null) {
            if (context instanceof CompleteDialogListener) {
                listener = (CompleteDialogListener) context;
            }
        }

        Dbg.add('-', null);
    }

    @Override
    public void onDetach() {
        Dbg.add('+', null);

        super.onDetach();

        // Dropping the reference means a retained fragment does not keep a destroyed activity
        // alive until the next onAttach.
        listener = null;

        Dbg.add('-', null);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        Dbg.add('+', null);

        @SuppressLint("InflateParams")
        final View view = inflater.inflate(R.layout.dialog_fragment_complete, container, false);
        final Dialog dialog = getDialog();
        // requestFeature must run before the dialog receives its content view, which
        // DialogFragment sets after onCreateView returns.
        final Window window = dialog.getWindow();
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
        if ((this.getDialog() != null) && this.getRetainInstance())
            this.getDialog().setDismissMessage(null);

        super.onDestroyView();

        Dbg.add('-', null);
    }

    private void setViews(View view) {
        Dbg.add('+', null);

        final TextView message = view.findViewById(R.id.tvText_CompleteDialogFragment);
        final Button btn0 = view.findViewById(R.id.btnOk_CompleteDialogFragment);
        final Button btn1 = view.findViewById(R.id.btn1_CompleteDialogFragment);
        final Button btn2 = view.findViewById(R.id.btn2_CompleteDialogFragment);

        message.setText(messageText);

        btn0.setText(button0Text);
        btn0.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext().getApplicationContext(), btn0Drawable), null, null, null);
        // With no transformation method, the button style's all-caps rendering is off, so the
        // texts show exactly as passed in.
        btn0.setTransformationMethod(null);

        btn1.setTransformationMethod(null);
        btn2.setTransformationMethod(null);

        btn0.setOnClickListener(this);

        // An empty text marks an unused button. It is removed from the layout with GONE, gets no
        // click handler, and its drawable id is never loaded.
        if (!"".equals(button1Text)){
            btn1.setText(button1Text);
            btn1.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext().getApplicationContext(), btn1Drawable), null, null, null);

            btn1.setVisibility(View.VISIBLE);
            btn1.setOnClickListener(this);
        } else {
            btn1.setVisibility(View.GONE);
        }

        if (!"".equals(button2Text)){
            btn2.setText(button2Text);
            btn2.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext().getApplicationContext(), btn2Drawable), null, null, null);

            btn2.setVisibility(View.VISIBLE);
            btn2.setOnClickListener(this);
        } else {
            btn2.setVisibility(View.GONE);
        }

        Dbg.add('-', null);
    }

    @Override
    public void onClick(View view) {
        Dbg.add('+', null);

        // This flag has to be cleared before dismiss, because dismissing leads on to onDestroy,
        // which checks it.
        isNeedNotifyListener = false;
        // The host is called only after dismiss has been requested. The id it gets is that of
        // btnOk, btn1 or btn2.
        dismiss();

        if (listener != null) {
            listener.onCompleteDialogClose(view.getId(), isFinish, itemId);
        }

        Dbg.add('-', null);
    }

    @Override
    public void onDestroy() {
        Dbg.add('+', null);

        super.onDestroy();

        // This is reached when the dialog closes by any route other than a button, such as back
        // press or touching outside. The host then gets buttonId -1.
        if (isNeedNotifyListener) {
            if (listener != null) {
                listener.onCompleteDialogClose(-1, isFinish, itemId);
            }
        }

        Dbg.add('-', null);
    }

}
