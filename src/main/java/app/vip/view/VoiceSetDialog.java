/*
 * Collects a line of text in a cancelable dialog and reports it through OnVoiceSetListener when
 * the dialog closes. Confirm and cancel both dismiss, after recording in confirmed which of the
 * two was pressed. A dismiss wrapper installed during setup then passes the text if confirmed, or
 * null for cancel, back or any other way of closing. show clears confirmed so a reused dialog
 * starts unconfirmed.
 */
package app.vip.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import cmhb.vip.R;
import app.vip.utils.TextFilterUtil;

public class VoiceSetDialog extends Dialog {
    private EditText voiceContentView;
    /**
     * Set by a button click just before dismiss; while it is false the wrapper reports null.
     */
    private boolean confirmed = false;
    private OnVoiceSetListener listener;

    public VoiceSetDialog(Context context, OnVoiceSetListener listener) {
        super(context, R.style.dialog_no_title);
        this.listener = listener;
        setupView(context);
    }

    private void setupView(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_red_packet_set_voice,null);
        voiceContentView = contentView.findViewById(R.id.et_content);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Evaluated before dismiss so the wrapper sees which button closed the dialog.
                confirmed = v.getId() == R.id.tv_confirm;
                dismiss();
            }
        };
        // The filter is attached before the dialog is shown, so it is in place for all typing.
        TextFilterUtil.addNoSpecialCharFilter(voiceContentView);
        contentView.findViewById(R.id.tv_confirm).setOnClickListener(listener);
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(listener);
        // installs the wrapper that reports the result to the listener
        setOnDismissListener(null);
        setCancelable(true);
        setContentView(contentView);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Returns the text whether or not the dialog was confirmed; turning a cancel into null happens
     * only in the dismiss wrapper.
     */
    public String getContent(){
        if (voiceContentView != null) {
            return voiceContentView.getText().toString();
        }
        return null;
    }

    @Override
    public void setOnDismissListener(final OnDismissListener dismissListener) {
        super.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onVoiceSet(VoiceSetDialog.this, confirmed ? getContent() : null);
                }
                if (dismissListener != null) {
                    dismissListener.onDismiss(dialog);
                }
            }
        });
    }

    @Override
    public void show() {
        // Clears an earlier confirmation before each show.
        confirmed = false;
        super.show();
    }

    public interface OnVoiceSetListener {
        void onVoiceSet(VoiceSetDialog dialog, String code);
    }
}
