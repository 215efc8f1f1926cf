/*
 * Builds a title-less, transparent-window dialog for changing a password, with fields for the
 * current, new and repeated new password. The submit click runs its checks in a fixed order
 * against the password held by CoreApplication. It shows a toast for the first failed check. Only
 * when every check passes does it give the new password to the listener. Dismissal is left to the
 * listener, which receives the dialog.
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

import com.renritia.CoreApplication;
import com.renritia.R;

/**
 * The AlertDialog with password input boxes and a submit button.
 *
 */
public class UpdatePasswordDialog extends AlertDialog {


    //----------------------------------------------------------------------------------------------
    //  Constructors
    //----------------------------------------------------------------------------------------------

    protected UpdatePasswordDialog(@NonNull Context context) {
        super(context);
    }


    //----------------------------------------------------------------------------------------------
    //  The Interface Callback Listener Mechanism
    //----------------------------------------------------------------------------------------------

    public interface OkClickListener {
        /**
         * Called only after all three checks pass, with the new password as typed.
         */
        void onOkClicked(UpdatePasswordDialog dialog, String password);
    }


    //----------------------------------------------------------------------------------------------
    //  The builder class for the UpdatePasswordDialog
    //----------------------------------------------------------------------------------------------

    public static class Builder {

        private final Context context;
        /**
         * Read when submit is clicked, so it can be set after build. If it is null, a fully valid
         * submit has no effect.
         */
        private OkClickListener okClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public UpdatePasswordDialog build() {
            final UpdatePasswordDialog result = new UpdatePasswordDialog(getContext());
            result.requestWindowFeature(Window.FEATURE_NO_TITLE);
            result.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            View view = initViews(result);
            result.setView(view);
            return result;
        }

        private View initViews(final UpdatePasswordDialog dialog) {
            final View result = View.inflate(context, R.layout.dialog_update_password, null);
            final TextView submitTV = (TextView) result.findViewById(R.id.update_pw_submit_button);
            final EditText currentPwEt = (EditText) result.findViewById(R.id.update_pw_current_et);
            final EditText newPwEt = (EditText) result.findViewById(R.id.update_pw_new_et);
            final EditText confirmPwEt = (EditText) result.findViewById(R.id.update_pw_new_confirm_et);

            // The checks stop at the first failure. A wrong current password is reported even when
            // the new entries are also invalid.
            submitTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Check if the password is correct
                    if (!currentPwEt.getText().toString().equals(CoreApplication.getInstance().getUserPassword())) {
                        // If CoreApplication holds a null password, String.equals returns false
                        // here, so every attempt lands in this branch.
                        Toast.makeText(context, context.getString(R.string.incorrect_password), Toast.LENGTH_SHORT).show();


                    } else if (newPwEt.getText().length() < 6) {
                        // Reached when the new password has fewer than six characters: 'abc12' (5)
                        // fails while 'abc123' (6) passes. The confirm field has not been compared
                        // yet.
                        Toast.makeText(context, context.getString(R.string.password_too_short), Toast.LENGTH_SHORT).show();

                    } else if (!newPwEt.getText().toString().equals(confirmPwEt.getText().toString())) {
                        // Compares exact text, so a trailing space in only one field fails this
                        // check.
                        Toast.makeText(context, context.getString(R.string.password_not_match), Toast.LENGTH_SHORT).show();

                    } else {
                        if (okClickListener != null) {
                            // Passes the new field's text. The confirm field holds the same text
                            // at this point.
                            okClickListener.onOkClicked(dialog, newPwEt.getText().toString());
                        }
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
