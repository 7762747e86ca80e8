/*
 * Lists deals with a live countdown to each one's expiry and refreshes every bound row once a
 * second. A Timer posts updateRemainingTime to a Handler, and that runnable walks holderList, the
 * holders recorded in onBindViewHolder. Each holder then recomputes its remaining time from its
 * deal's expiry and the current UTC time. When a countdown reaches zero, the row shows the expired
 * text and the listener's OnIdealCompleteListener is told; tapping a row that is not expired calls
 * OnIdealClickListener. holderList is shared by binding, the tick and clearAdaptor, and
 * stopUpdateTimer ends the ticks.
 */
package com.ixnobex.developer.idcard.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ixnobex.developer.idcard.R;
import com.ixnobex.developer.idcard.app.IdCard;
import com.ixnobex.developer.idcard.model.IDeals;
import com.ixnobex.developer.idcard.util.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AdaptoriDeals extends RecyclerView.Adapter<AdaptoriDeals.IDealsViewHolder> {

    private Context mContext;
    private DisplayImageOptions options;
    private IdealsListener idealsListener;
    private List<IDeals> iDealsModelList = Collections.emptyList();

    /**
     * Holds every holder bound so far. It is locked while the tick walks it and while a bind adds
     * to it, and a holder is added again each time it is bound.
     */
    private final List<IDealsViewHolder> holderList;
    /**
     * Created on the thread that builds the adapter, so posted ticks run on that thread's looper.
     */
    private Handler timerHandler = new Handler();
    private Timer tmr;
    private Runnable updateRemainingTime = new Runnable() {
        @Override
        public void run() {
            synchronized (holderList) {
                for (IDealsViewHolder holder : holderList) {
                    holder.updateTimeRemaining(getCurrentDateInUTC());
                }
            }
        }
    };

    class IDealsViewHolder extends RecyclerView.ViewHolder {

        TextView shopNameView, shopDistance, shopTimerView,textTimerBackgroundView;
        ImageView shopLogoView;
        protected View divider;
        /**
         * The deal this holder last received through setData; every tick reads its expiry.
         */
        private IDeals iDealsModel;

        IDealsViewHolder(View itemView) {
            super(itemView);
            shopNameView = (TextView) itemView.findViewById(R.id.textShopName);
            shopDistance = (TextView) itemView.findViewById(R.id.textDistance);
            shopTimerView = (TextView) itemView.findViewById(R.id.textTimer);
            shopLogoView = (ImageView) itemView.findViewById(R.id.shopImage);
            shopTimerView.setTypeface(IdCard.getDigitalFontStyle());
            textTimerBackgroundView = (TextView) itemView.findViewById(R.id.textTimerDefault);
            divider = itemView.findViewById(R.id.divider);
        }

        public void setData(IDeals iDealModel) {
            this.iDealsModel = iDealModel;
            // The sponsor name is shown in upper case.
            shopNameView.setText(String.valueOf(this.iDealsModel.getSponsor_name().toUpperCase()));
            shopDistance.setText(iDealModel.getConvertedDistance());
            updateTimeRemaining(getCurrentDateInUTC());
        }

        void updateTimeRemaining(long currentTime) {
            // Tools.getConvertedTimeString returns the difference between expiry and now, along
            // with its display text.
            Tools.TimerClass timerClass = Tools.getConvertedTimeString(iDealsModel.getExpiryLong(), currentTime);
            long diffTime = timerClass.timeDifference;
            if (diffTime > 0) {
                // The default timer view gets the raw difference as a number, and the timer view
                // gets the formatted text.
                textTimerBackgroundView.setText(String.valueOf(diffTime));
                shopTimerView.setText(timerClass.convertedTime);
            } else {
                // At zero or below, the row shows the expired string and checks whether to report
                // it, so each tick that finds the deal expired reports it again.
                shopTimerView.setText(mContext.getString(R.string.expired));
                checkExpired();
            }
        }

        void checkExpired() {
            // getAdapterPosition is NO_POSITION when the holder is not in a layout. The size test
            // skips holders whose old position lies past the end, for example position 2 after the
            // list was cleared to zero rows.
            int position = getAdapterPosition();
            String expiredText = shopTimerView.getText().toString();
            // Reads the text back rather than the time, so only a row already showing the expired
            // string is reported.
            if (expiredText.equals(mContext.getString(R.string.expired))) {
                if (idealsListener != null) {
                    if (position != RecyclerView.NO_POSITION && iDealsModelList.size() > position) {
                        idealsListener.OnIdealCompleteListener(position,expiredText);
                        Log.e("AdaptorIDeals", "Discount Expired at position " + position);
                    }
                }
            }
        }
    }

    public AdaptoriDeals(Context context, List<IDeals> list) {
        this.mContext = context;
        iDealsModelList = list;
        holderList = new ArrayList<>();
        // Downloaded logos are cached on disk, and a placeholder shows while a logo loads or when
        // its URL is empty.
        options = new DisplayImageOptions.Builder().cacheOnDisk(true)
                .showImageOnLoading(R.drawable.empty_photo).showImageForEmptyUri(R.drawable.empty_photo)
                .build();
        IdCard.imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        startUpdateTimer();
    }

    private long getCurrentDateInUTC() {
        return Tools.getTimeInMillis(Tools.getCurrentDateToUTC());
    }

    // Refreshes the countdown of every bound row once per second on the main thread
    private void startUpdateTimer() {
        // Runs on a Timer thread and only posts to the handler. The first tick comes after one
        // second. removeHandlerRunnable drops only posts already queued, while the Timer keeps
        // posting until stopUpdateTimer cancels it.
        tmr = new Timer();
        tmr.schedule(new TimerTask() {
            @Override
            public void run() {
                if (timerHandler != null){
                    timerHandler.post(updateRemainingTime);
                }
            }
        }, 1000, 1000);
    }

    @Override
    public IDealsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.inflate_ideals_row, parent, false);
            return new IDealsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final IDealsViewHolder holder, int position) {
        // setData also draws the first countdown, so the row is right before the next tick
        // arrives.
        holder.setData(iDealsModelList.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Rows showing the expired text ignore taps. If the position read at tap time
                    // is NO_POSITION, the list lookup throws, and the exception is logged to
                    // Crashlytics instead of crashing.
                    if (idealsListener != null && !holder.shopTimerView.getText().toString().equals(mContext.getString(R.string.expired))) {
                        idealsListener.OnIdealClickListener(holder.getAdapterPosition(),iDealsModelList.get(holder.getAdapterPosition()).getExpiryLong());
                    }
                }catch (Exception e){
                    Crashlytics.logException(e);
                }
            }
        });

        IdCard.imageLoader.displayImage(iDealsModelList.get(position).getSponsor_logo(), holder.shopLogoView, options);
        // Only the last row hides its divider; the others show it again, since a recycled view may
        // have hidden it.
        if (position == iDealsModelList.size()-1){
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        // Uses the same lock as updateRemainingTime, so the tick never walks the list while a bind
        // adds to it.
        synchronized (holderList) {
            holderList.add(holder);
        }
        holder.updateTimeRemaining(getCurrentDateInUTC());
    }

    @Override
    public int getItemCount() {
        return iDealsModelList != null ? iDealsModelList.size() : 0;
    }

    public void clearAdaptor(){
        // Emptying holderList means later ticks walk no rows of the old data, and ticks already
        // posted are dropped. The Timer keeps running and posts again each second.
        if (iDealsModelList != null && iDealsModelList.size() > 0) {
            iDealsModelList.clear();
            if (holderList != null){
                holderList.clear();
            }
            removeHandlerRunnable();
            notifyDataSetChanged();
        }
    }

    public void setRecyclerCallbacks(IdealsListener listener) {
        this.idealsListener = listener;
    }

    public interface IdealsListener {
        void OnIdealClickListener(int position,long expiry);
        void OnIdealCompleteListener(int position,String expireText);
    }

    private void removeHandlerRunnable(){
        if (timerHandler != null){
            timerHandler.removeCallbacks(updateRemainingTime);
        }
    }

    /**
     * Ends the one-second tick for good. The screen calls it when the list's view goes away.
     */
    public void stopUpdateTimer(){
        // A cancelled Timer cannot be scheduled again, and startUpdateTimer runs only from the
        // constructor, so this adapter will not tick again.
        tmr.cancel();
        removeHandlerRunnable();
    }
}
