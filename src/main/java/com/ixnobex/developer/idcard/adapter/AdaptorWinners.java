/*
 * Shows a read-only list of winners, one row per Winners item, with name, prize and date as text.
 * The list given to the constructor is used as it is, and clearAdaptor empties it and redraws.
 */
package com.ixnobex.developer.idcard.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnobex.developer.idcard.R;
import com.ixnobex.developer.idcard.model.Winners;

import java.util.Collections;
import java.util.List;

public class AdaptorWinners extends RecyclerView.Adapter<AdaptorWinners.WinnersViewHolder> {

    private List<Winners> winnersList = Collections.emptyList();

    /**
     * Keeps the caller's list by reference, so clearAdaptor empties that same list.
     */
    public AdaptorWinners(List<Winners> winners) {
        this.winnersList = winners;
    }

    @Override
    public WinnersViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.winner_inflate_roiw, parent, false);
        return new WinnersViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final WinnersViewHolder holder, int position) {

        final Winners winners = winnersList.get(position);
        // The "" + turns a null value into the text null rather than throwing.
        holder.winnerName.setText(""+winners.getWinnerName());
        holder.winnerPrize.setText(""+winners.getwinnerPrize());
        holder.winnerDate.setText(""+winners.getWinnerDate());
    }

    @Override
    public int getItemCount() {
        return winnersList.size();
    }

    /**
     * Looks up the three text views once per inflated row, so each bind only sets text.
     */
    class WinnersViewHolder extends RecyclerView.ViewHolder {
        TextView winnerName,winnerPrize,winnerDate;

        WinnersViewHolder(View itemView) {
            super(itemView);
            winnerName = (TextView) itemView.findViewById(R.id.winner_name);
            winnerPrize = (TextView) itemView.findViewById(R.id.winner_prize);
            winnerDate = (TextView) itemView.findViewById(R.id.winner_date);
        }
    }


    public void clearAdaptor(){
        // Skipped when the list is null or already empty, so there is no needless redraw.
        if (winnersList != null && winnersList.size() > 0) {
            winnersList.clear();
            notifyDataSetChanged();
        }
    }

}
