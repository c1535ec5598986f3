/*
 * Shows a cancelable dialog where the user types a password into one edit field, and each typed
 * character is mirrored into its own box, four boxes in all. The confirm and cancel buttons both
 * dismiss the dialog, and each first records in the confirmed flag which of the two was pressed. A
 * dismiss wrapper installed during setup then gives OnPasswordSetListener the typed text when
 * confirmed is set, or null otherwise. The listener is therefore called once per dismissal,
 * however the dialog was closed. show clears the flag, so a reused dialog starts unconfirmed.
 */
package app.vip.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import cmhb.vip.R;

import java.util.ArrayList;
import java.util.List;

public class PasswordSetDialog extends Dialog {
    private EditText passwordView;
    /**
     * Set by a button click just before dismiss and read by the dismiss wrapper; while it is false
     * the result is reported as null.
     */
    private boolean confirmed = false;
    private OnPasswordSetListener listener;

    public PasswordSetDialog(Context context, OnPasswordSetListener listener) {
        super(context, R.style.dialog_no_title);
        this.listener = listener;
        setupView(context);
    }

    private void setupView(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_red_packet_set_password,null);
        // Same view as et below; getPassword reads the text through this field.
        passwordView = contentView.findViewById(R.id.et);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Evaluated before dismiss so that the dismiss wrapper already knows which button
                // closed the dialog.
                confirmed = v.getId() == R.id.tv_confirm;
                dismiss();
            }
        };
        contentView.findViewById(R.id.tv_confirm).setOnClickListener(listener);
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(listener);
        // installs the wrapper that reports the result to the listener
        setOnDismissListener(null);

        final TextView tv1 = contentView.findViewById(R.id.tv_password1);
        final TextView tv2 = contentView.findViewById(R.id.tv_password2);
        final TextView tv3 = contentView.findViewById(R.id.tv_password3);
        final TextView tv4 = contentView.findViewById(R.id.tv_password4);
        final List<TextView> views = new ArrayList<>();
        views.add(tv1);
        views.add(tv2);
        views.add(tv3);
        views.add(tv4);
        final EditText et = contentView.findViewById(R.id.et);
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                char[] chars = editable.toString().toCharArray();
                // Clears all four boxes, then writes character j into box j, so deleting text also
                // empties the trailing boxes; e.g. the text "12" fills boxes one and two and
                // leaves three and four blank.
                for (TextView tv : views) {
                    tv.setText("");
                }
                for (int j = 0; j < chars.length; j++) {
                    views.get(j).setText(String.valueOf(chars[j]));
                }
                // Keeps the caret at the end so further typing appends.
                et.setSelection(editable.length());
            }
        });
        et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Moves the caret to the end on any focus change, gained or lost.
                et.setSelection(et.getText().length());
            }
        });

        setCancelable(true);
        setContentView(contentView);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Returns the current text even if the dialog was cancelled; turning a cancel into null
     * happens only in the dismiss wrapper.
     */
    public String getPassword(){
        if (passwordView != null) {
            return passwordView.getText().toString();
        }
        return null;
    }

    @Override
    public void setOnDismissListener(final OnDismissListener dismissListener) {
        super.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onPasswordSet(PasswordSetDialog.this, confirmed ? getPassword() : null);
                }
                if (dismissListener != null) {
                    dismissListener.onDismiss(dialog);
                }
            }
        });
    }

    @Override
    public void show() {
        // Reset before showing, so a dialog that was confirmed earlier and is shown again reports
        // null unless confirm is pressed again.
        confirmed = false;
        super.show();
    }

    public interface OnPasswordSetListener {
        void onPasswordSet(PasswordSetDialog dialog, String password);
    }
}
