/*
 * Binds a caller-owned ticket list to rows, each in one of three states. A ticket flagged failed
 * shows a retry message, and a placeholder without a ticket number shows a loading indicator. A
 * loaded ticket shows its subject, number, date and status. Row taps go to the
 * TicketsAdapterListener, which requests a retry or opens the ticket. The caller changes the list
 * and calls the notify methods.
 */
package com.renritia.support;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renritia.R;
import com.renritia.data.OtrsTicket;

import java.util.ArrayList;

public class SupportTicketsAdapter extends RecyclerView.Adapter{

    Context mContext;
    /**
     * Kept by reference and not copied, so the activity's edits to its list show up here once it
     * notifies.
     */
    ArrayList<OtrsTicket> mItems;
    TicketsAdapterListener mListener;

    public SupportTicketsAdapter(Context context, ArrayList<OtrsTicket> items) {
        mContext = context;
        mItems = items;
    }

    public void setTicketsAdapterListener(TicketsAdapterListener listener) {
        mListener = listener;
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        return new TicketViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_otrs_ticket_list, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final TicketViewHolder h = (TicketViewHolder) holder;
        // The failed flag is checked before the ticket number, so a failed placeholder shows the
        // retry view rather than the loading indicator.
        if(mItems.get(position).hasFailed()) {
            h.content.setVisibility(View.GONE);
            h.retryTV.setVisibility(View.VISIBLE);
            h.loadingIndicator.setVisibility(View.GONE);
            // The listener reads h.getAdapterPosition() at click time rather than the bound
            // position, so it stays correct if rows were inserted above since binding.
            h.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListener!=null) {
                        // Retry clears the failed flag and rebinds, so the row switches to the
                        // loading view while the request runs. Nothing happens when no listener is
                        // set.
                        mListener.OnRetry(mItems.get(h.getAdapterPosition()).getId());
                        mItems.get(h.getAdapterPosition()).setFailed(false);
                        notifyItemChanged(h.getAdapterPosition());
                    }
                }
            });
        } else {
            // A ticket without a number has not been loaded yet
            if (mItems.get(position).getTicketNumber() == null) {
                h.content.setVisibility(View.GONE);
                h.retryTV.setVisibility(View.GONE);
                h.loadingIndicator.setVisibility(View.VISIBLE);
                // Clears any listener left from an earlier binding of this recycled holder, so
                // taps on a loading row do nothing.
                h.itemView.setOnClickListener(null);
            } else {
                h.content.setVisibility(View.VISIBLE);
                h.retryTV.setVisibility(View.GONE);
                h.loadingIndicator.setVisibility(View.GONE);

                h.ticketTitleTV.setText(String.format(mContext.getString(R.string.subject_), mItems.get(position).getTitle()));
                h.ticketNumberTV.setText(String.format(mContext.getString(R.string.ticket_id), mItems.get(position).getTicketNumber()));
                h.dateTV.setText(String.format(mContext.getString(R.string.date_), mItems.get(position).getCreationDate()));
                h.statusTV.setText(mItems.get(position).getStatus());
                // A status of "closed", matched in any letter case, is shown in red, and every
                // other status in green.
                if (mItems.get(position).getStatus().equalsIgnoreCase("closed")) {
                    h.statusTV.setTextColor(mContext.getResources().getColor(R.color.red));
                } else {
                    h.statusTV.setTextColor(mContext.getResources().getColor(R.color.green));
                }
                h.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mListener!=null) {
                            mListener.OnTicketClicked(mItems.get(h.getAdapterPosition()));
                        }
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    class TicketViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout content;
        ProgressBar loadingIndicator;
        TextView retryTV, ticketTitleTV, ticketNumberTV, statusTV, dateTV;

        public TicketViewHolder(View itemView) {
            super(itemView);
            content = (RelativeLayout) itemView.findViewById(R.id.ticket_content);
            loadingIndicator = (ProgressBar) itemView.findViewById(R.id.ticket_loading_indicator);
            retryTV = (TextView) itemView.findViewById(R.id.ticket_retry_tv);
            ticketTitleTV = (TextView) itemView.findViewById(R.id.ticket_title);
            ticketNumberTV = (TextView) itemView.findViewById(R.id.ticket_number);
            statusTV = (TextView) itemView.findViewById(R.id.ticket_status);
            dateTV = (TextView) itemView.findViewById(R.id.ticket_date);
        }
    }

    /**
     * Implemented by the activity. OnRetry receives only the ticket id, while OnTicketClicked
     * receives the list entry itself.
     */
    public interface TicketsAdapterListener {
        void OnTicketClicked(OtrsTicket ticket);
        void OnRetry(int ticketId);
    }
}
