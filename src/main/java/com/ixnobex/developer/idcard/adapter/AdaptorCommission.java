/*
 * Lists commission records, one row per Commission, showing the person's full name, the earned
 * amount with a dollar sign, the formatted join date and a status label. The list passed in is
 * kept by reference, so clearAdaptor empties the caller's list as well and then refreshes the
 * view.
 */
package com.ixnobex.developer.idcard.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnobex.developer.idcard.R;
import com.ixnobex.developer.idcard.model.Commission;

import java.util.Collections;
import java.util.List;

public class AdaptorCommission extends RecyclerView.Adapter<AdaptorCommission.CommissionViewHolder> {

    /**
     * Replaced by the constructor argument. A null argument is handled by getItemCount and
     * clearAdaptor.
     */
    private List<Commission> commissionList = Collections.emptyList();
    private Context context;

    public AdaptorCommission(List<Commission> commissionList, Context context) {
        this.commissionList = commissionList;
        this.context = context;
    }

    @Override
    public CommissionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new CommissionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.inflate_commission_row, parent, false));
    }

    @Override
    public void onBindViewHolder(CommissionViewHolder holder, int position) {

        Commission commission = commissionList.get(position);

        holder.commissionName.setText(commission.getFirst_name() + " " + commission.getLast_name());
        // The amount is shown as returned with a prefix, so an amount that prints as 12.50 becomes
        // $12.50.
        holder.commissionAmount.setText("$" + commission.getCommission_earned());
        holder.commissionDate.setText(commission.getFormattedJoinedOn());
        // The divider colour is set in code on every bind, replacing whatever background the
        // layout gave it.
        holder.divider.setBackgroundColor(Color.parseColor("#8DB9E6"));

        // Status codes are single letters matched ignoring case: T, M, Y and E map to the
        // temporary, monthly, yearly and expired strings. Any other code leaves the label blank,
        // and getStatus must not return null.
        if (commission.getStatus().equalsIgnoreCase("T")) {

            holder.commissionStatus.setText(context.getString(R.string.temproary_status));
        } else if (commission.getStatus().equalsIgnoreCase("M")) {

            holder.commissionStatus.setText(context.getString(R.string.montly_status));
        } else if (commission.getStatus().equalsIgnoreCase("Y")) {

            holder.commissionStatus.setText(context.getString(R.string.yearly_status));
        } else if (commission.getStatus().equalsIgnoreCase("E")) {

            holder.commissionStatus.setText(context.getString(R.string.expired_status));
        } else {
            holder.commissionStatus.setText("");
        }
    }

    @Override
    public int getItemCount() {
        if (commissionList != null) {
            return commissionList.size();
        } else {
            return 0;
        }
    }


    public void clearAdaptor() {

        // Clears and notifies only when there is something to remove. The list must support
        // clear().
        if (commissionList != null && commissionList.size() > 0) {
            commissionList.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * ViewHolder holding the views of a commission row
     */
    class CommissionViewHolder extends RecyclerView.ViewHolder {

        TextView commissionName, commissionAmount, commissionDate, commissionStatus, divider;

        CommissionViewHolder(View itemView) {
            super(itemView);

            commissionName = (TextView) itemView.findViewById(R.id.commission_name);
            commissionAmount = (TextView) itemView.findViewById(R.id.commission_price);
            commissionDate = (TextView) itemView.findViewById(R.id.commission_date);
            commissionStatus = (TextView) itemView.findViewById(R.id.status);
            divider = (TextView) itemView.findViewById(R.id.divider);
        }
    }
}
