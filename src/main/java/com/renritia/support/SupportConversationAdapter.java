/*
 * Lays out a ticket conversation for a RecyclerView as a header row with ticket details, one row
 * per article, and a reply footer for tickets whose status is not closed. Positions and types
 * follow from the article count n alone: position 0 is the header, positions 1 to n map to article
 * index position minus 1, and position n+1 is the footer. Every bind reads the ticket object given
 * to the constructor, so the owner must notify the adapter after changing its article list. Footer
 * submissions go out through ConversationAdapterListener.
 */
package com.renritia.support;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renritia.CoreApplication;
import com.renritia.R;
import com.renritia.data.OtrsTicket;

public class SupportConversationAdapter extends RecyclerView.Adapter {
    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_ARTICLE = 2;
    private static final int TYPE_FOOTER = 3;

    Context mContext;
    ConversationAdapterListener mListener;
    OtrsTicket mTicket;

    /**
     * Background drawables for the current user's messages and for every other sender, fixed in
     * the constructor.
     */
    private int userMsgResId, supportMsgResId;

    /**
     * Implemented by the hosting activity to send a reply. The footer always passes the ticket
     * title as the subject.
     */
    public interface ConversationAdapterListener {
        void OnSendClicked(String subject, String body);
    }

    public void setConversationAdapterListener(ConversationAdapterListener l) {
        mListener = l;
    }

    public SupportConversationAdapter(Context context, OtrsTicket ticket) {
        mContext = context;
        mTicket = ticket;

        userMsgResId = R.drawable.white_bg_blue_stroke_rounded;
        supportMsgResId = R.drawable.blue_bg_rounded;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Left null for any type other than the three constants, but getItemViewType produces only
        // those three.
        RecyclerView.ViewHolder vh = null;
        View view;
        switch (viewType) {
            case TYPE_HEADER:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_conversation_header, parent, false);
                vh = new HeaderViewHolder(view);
                break;
            case TYPE_ARTICLE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_conversation_article, parent, false);
                vh = new ArticleViewHolder(view);
                break;
            case TYPE_FOOTER:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_conversation_footer, parent, false);
                vh = new FooterViewHolder(view);
                break;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's class, not the position, decides which branch binds.
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder h = (HeaderViewHolder) holder;
            h.titleTV.setText(mTicket.getTitle());
            h.typeTV.setText(mTicket.getType());
            h.dateTV.setText(mTicket.getCreationDate());
            h.ticketNoTV.setText(mTicket.getTicketNumber());
        } else if (holder instanceof ArticleViewHolder) {
            ArticleViewHolder h = (ArticleViewHolder) holder;
            // Article rows are offset by one for the header, so position 1 shows article 0.
            h.subjectTV.setText(mTicket.getArticles().get(position - 1).getSubject());
            // Semicolons become line breaks, which splits a body built by NewTicketActivity into
            // its fields, one per line.
            h.bodyTV.setText(mTicket.getArticles().get(position - 1).getBody().replace(";", "\n"));

            // Messages sent by the current user are right-aligned
            if (mTicket.getArticles().get(position - 1).getFrom().equalsIgnoreCase(CoreApplication.getInstance().getUserEmail())) {
                // The sender is compared case-insensitively with the stored email. Both branches
                // set gravity, background, text colours and sender visibility, because a recycled
                // holder keeps whatever the previous row set.
                h.container.setGravity(Gravity.END);
                ((LinearLayout) h.itemView).setGravity(Gravity.END);

                h.container.setBackgroundResource(userMsgResId);
                h.subjectTV.setTextColor(mContext.getResources().getColor(R.color.blue));
                h.bodyTV.setTextColor(mContext.getResources().getColor(R.color.blue));

                h.fromTV.setVisibility(View.GONE);
            } else {
                h.container.setGravity(Gravity.START);
                ((LinearLayout) h.itemView).setGravity(Gravity.START);

                h.container.setBackgroundResource(supportMsgResId);
                h.subjectTV.setTextColor(mContext.getResources().getColor(R.color.white));
                h.bodyTV.setTextColor(mContext.getResources().getColor(R.color.white));

                h.fromTV.setVisibility(View.VISIBLE);
            }
        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder h = (FooterViewHolder) holder;
            // A new listener replaces the old one each time the footer is bound. Only the body is
            // required; the subject field is cleared after sending but its text is not passed on.
            // With no listener set, the click does nothing and the typed text stays.
            h.submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (h.bodyET.getText().length() > 0) {
                        if (mListener != null) {
                            mListener.OnSendClicked(mTicket.getTitle(), h.bodyET.getText().toString());
                            h.subjectET.setText("");
                            h.bodyET.setText("");
                            h.subjectET.clearFocus();
                            h.bodyET.clearFocus();
                        }
                    } else {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.reply_subj_body_check), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // For example, an open ticket with 3 articles gives 5 rows, with the footer at position 4.
        // A closed one gives 4 rows, so position 4 is never requested.
        int count = mTicket.getArticles().size();

        // Closed tickets show no reply footer
        if (mTicket.getStatus().equalsIgnoreCase("closed")) return count + 1;
        else return count + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer position is the article count plus one whatever the status; for closed
        // tickets getItemCount stops before it.
        if (position == 0) return TYPE_HEADER;
        else if (position == mTicket.getArticles().size() + 1) return TYPE_FOOTER;
        return TYPE_ARTICLE;
    }

    /**
     * The label views are held, but onBindViewHolder fills only the four value views.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView titleLabelTV, typeLabelTV, dateLabelTV, ticketNoLabelTV;
        TextView titleTV, typeTV, dateTV, ticketNoTV;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            titleLabelTV = (TextView) itemView.findViewById(R.id.conv_header_title_label);
            typeLabelTV = (TextView) itemView.findViewById(R.id.conv_header_type_label);
            dateLabelTV = (TextView) itemView.findViewById(R.id.conv_header_date_label);
            ticketNoLabelTV = (TextView) itemView.findViewById(R.id.conv_header_ticket_no_label);
            titleTV = (TextView) itemView.findViewById(R.id.conv_header_title);
            typeTV = (TextView) itemView.findViewById(R.id.conv_header_type);
            dateTV = (TextView) itemView.findViewById(R.id.conv_header_date);
            ticketNoTV = (TextView) itemView.findViewById(R.id.conv_header_ticket_no);
        }
    }

    /**
     * container carries the bubble background and alignment, and fromTV is hidden for the current
     * user's own messages.
     */
    class ArticleViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;

        TextView subjectTV, bodyTV, fromTV;

        public ArticleViewHolder(View itemView) {
            super(itemView);

            container = (LinearLayout) itemView.findViewById(R.id.conv_article_container);
            subjectTV = (TextView) itemView.findViewById(R.id.conv_article_subject);
            bodyTV = (TextView) itemView.findViewById(R.id.conv_article_body);
            fromTV = (TextView) itemView.findViewById(R.id.conv_article_from);
        }
    }

    /**
     * Holds the reply fields and the send button whose listener is set in onBindViewHolder.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {
        EditText subjectET, bodyET;
        TextView submitButton;

        public FooterViewHolder(View itemView) {
            super(itemView);
            subjectET = (EditText) itemView.findViewById(R.id.conv_footer_subject);
            bodyET = (EditText) itemView.findViewById(R.id.conv_footer_body);
            submitButton = (TextView) itemView.findViewById(R.id.conv_footer_submit);
        }
    }
}
