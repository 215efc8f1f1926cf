/*
 * Builds a dialog with no title bar and a transparent window background. Its content is one
 * inflated layout holding an optional title, an optional message and one inflated button view per
 * supplied label. Callers set the builder's values in any order and then call build. Each button
 * press passes the dialog and that label's position in the array to the builder's listener, if one
 * is set. The button handler does not dismiss the dialog itself.
 */
package com.renritia.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renritia.R;

public class GenericDialog extends AlertDialog {

    /**
     * Construct a {@link GenericDialog} with the default theme.
     *
     * @param context The {@link Context} that will be used to build the dialog.
     */
    public GenericDialog(Context context) {
        super(context);
    }

    public static class Builder {

        private final Context context;
        private String title;
        private String message;
        private String[] buttons;
        private OnClickListener onClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public GenericDialog build() {
            final GenericDialog dialog = new GenericDialog(getContext());
            // Window features must be requested before the dialog's content is installed, so this
            // step comes before setView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            View layout = initViews(dialog);
            dialog.setView(layout);
            return dialog;
        }

        /**
         * Fills the layout from the builder's values as they are when build runs. A null title or
         * message hides its view with GONE, so it takes no space. A null button array adds no
         * buttons.
         */
        private View initViews(final GenericDialog dialog) {
            View layout = View.inflate(context, R.layout.dialog_generic, null);

            LinearLayout container = (LinearLayout) layout.findViewById(R.id.dialog_generic_container);
            TextView titleTV = (TextView) layout.findViewById(R.id.dialog_email_title);
            TextView messageTV = (TextView) layout.findViewById(R.id.dialog_email_message);

            if (title != null) {
                titleTV.setText(title);
            } else {
                titleTV.setVisibility(View.GONE);
            }
            if (message != null) {
                messageTV.setText(message);
            } else {
                messageTV.setVisibility(View.GONE);
            }

            if (buttons != null) {
                for (int i = 0; i < buttons.length; i++) {
                    // Copied to a final local so each anonymous listener reports its own position.
                    // With labels {"OK", "Cancel"}, pressing Cancel reports 1.
                    final int ind = i;
                    View view = View.inflate(context, R.layout.dialog_generic_button, null);
                    TextView button = (TextView) view.findViewById(R.id.dialog_generic_button);
                    button.setText(buttons[i]);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The builder's field is read at press time, not at build time, so a
                            // later setClickListener on the same builder still reaches dialogs it
                            // already built.
                            if (onClickListener != null) {
                                onClickListener.onClick(dialog, ind);
                            }
                        }
                    });
                    container.addView(view);
                }

            }

            return layout;
        }

        public Builder setClickListener(OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String msg) {
            this.message = msg;
            return this;
        }

        public Builder setButtons(String[] btns) {
            this.buttons = btns;
            return this;
        }

        private Context getContext() {
            return context;
        }
    }

    /**
     * Receives the dialog and the zero-based index, in the setButtons array, of the pressed label.
     */
    public interface OnClickListener {

        void onClick(GenericDialog genericDialog, int which);

    }
}
