/*
 * A bottom-anchored, full-width dialog with one text field and a send button. The constructor
 * inflates the layout and wires the button to the listener. The listener receives the dialog
 * itself, reads the text through getContent, and decides whether to dismiss it. setContent can
 * prefill or clear the field.
 */
package app.vip.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import cmhb.vip.R;

/**
 * Bottom input bar for a comment; the send button hands the dialog to the listener, which reads
 * the text and dismisses it.
 */
public class CommentDialog extends Dialog {
    private EditText contentEdit;

    public CommentDialog(Context context, final CommentDialogListener listener) {
        super(context, R.style.dialog_no_title);
        // The view is inflated without a parent; its width and height come from the window layout
        // set below.
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_comment, null);
        contentEdit = contentView.findViewById(R.id.et_comment);
        contentView.findViewById(R.id.tv_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener the send button does nothing. The dialog never closes
                // itself on send.
                if (listener != null) {
                    listener.onSend(CommentDialog.this, v);
                }
            }
        });
        setCancelable(true);
        setContentView(contentView);
        // The window sits at the bottom at full width, and the soft keyboard is asked to show
        // whenever the dialog gains focus.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    public String getContent() {
        return contentEdit.getText().toString();
    }

    public void setContent(String content) {
        contentEdit.setText(content);
    }

    public interface CommentDialogListener {
        void onSend(CommentDialog dialog, View view);
    }
}
