/*
 * Builds a title-less dialog with a transparent window that collects an e-mail address and hands
 * it to a listener the caller supplies. The constructor is protected, so callers configure a
 * Builder, call build, then show the result. The submit view's click handler only checks that the
 * field is not empty and shows a toast otherwise. It never dismisses the dialog, so the listener
 * receives the dialog and must close it.
 */
package com.renritia.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renritia.R;

/**
 * The AlertDialog with an e-mail input box and a submit button.
 *
 */
public class SubmitEmailDialog extends AlertDialog {


    //----------------------------------------------------------------------------------------------
    //  Constructors
    //----------------------------------------------------------------------------------------------

    protected SubmitEmailDialog(@NonNull Context context) {
        super(context);
    }


    //----------------------------------------------------------------------------------------------
    //  The Interface Callback Listener Mechanism
    //----------------------------------------------------------------------------------------------

    public interface OkClickListener {
        /**
         * Receives the dialog and the typed text unchanged. Dismissing the dialog is left to the
         * implementer.
         */
        void onOkClicked(SubmitEmailDialog dialog, String email);
    }


    //----------------------------------------------------------------------------------------------
    //  The builder class for the SubmitEmailDialog
    //----------------------------------------------------------------------------------------------

    public static class Builder {

        private final Context context;
        /**
         * Read when submit is clicked, not at build time, so setting it after build still takes
         * effect. If it is null, a valid submit does nothing.
         */
        private OkClickListener okClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public SubmitEmailDialog build() {
            final SubmitEmailDialog result = new SubmitEmailDialog(getContext());
            // Both window changes happen in build, before the view is set and before show. The
            // transparent background leaves only the inflated layout's own drawing visible.
            result.requestWindowFeature(Window.FEATURE_NO_TITLE);
            result.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            View view = initViews(result);
            result.setView(view);
            return result;
        }

        private View initViews(final SubmitEmailDialog dialog) {
            final View result = View.inflate(context, R.layout.dialog_submit_email, null);
            final TextView submitTV = (TextView) result.findViewById(R.id.dialog_email_submit_button);
            final EditText emailET = (EditText) result.findViewById(R.id.dialog_email_et);

            submitTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the length is checked, so input such as a single space passes and is
                    // delivered as typed.
                    if (emailET.getText().length() > 0 ) {
                        if (okClickListener != null) {
                            okClickListener.onOkClicked(dialog, emailET.getText().toString());
                        }
                    } else {
                        Toast.makeText(context, getContext().getString(R.string.missing_fields), Toast.LENGTH_SHORT).show();
                    }

                }
            });
            return result;
        }

        public Builder setOkClickListener(OkClickListener listener) {
            okClickListener = listener;
            return this;
        }

        private Context getContext() {
            return context;
        }
    }
}
