/*
 * Binds a list of Discounts to a RecyclerView. Each shop row shows a name, category, logo and
 * distance, and entries flagged as footers use a separate footer layout that receives no data.
 * getItemViewType reads the footer flag so onCreateViewHolder can pick the layout, and
 * onBindViewHolder fills only the non-footer rows. Taps go to whichever listener the screen has
 * set, RecyclerCallBacks or RecyclerCall, with the row's current adapter position.
 */
package com.ixnobex.developer.idcard.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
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
import com.ixnobex.developer.idcard.interfaces.RecyclerCallBacks;
import com.ixnobex.developer.idcard.model.Discounts;

import java.util.ArrayList;
import java.util.Locale;

public class AdapterDiscounts extends RecyclerView.Adapter<AdapterDiscounts.DiscountsViewHolder> {
    RecyclerCallBacks callbacks;
    RecyclerCall call;
    Context context;
    DisplayImageOptions options;
    private ArrayList<Discounts> allDiscounts;

    /**
     * Logos load through the shared IdCard image loader, which is initialised here with a default
     * configuration for this context. The options cache images on disk and show the empty photo
     * while loading or when the logo URL is empty.
     */
    public AdapterDiscounts(ArrayList<Discounts> allDiscounts, Context context) {
        this.allDiscounts = allDiscounts;
        options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.empty_photo)
                .showImageForEmptyUri(R.drawable.empty_photo)
                .build();

        IdCard.imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        this.context = context;
    }

    public void setRecyclerCall(RecyclerCall call) {
        this.call = call;
    }

    public void setRecyclerCallBacks(RecyclerCallBacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public int getItemViewType(int position) {
        // Footer entries map to type 2 and all others to type 1, which onCreateViewHolder matches
        // against VIEW_TYPES.Normal.
        if (allDiscounts.get(position).getIsFooter())
            return VIEW_TYPES.Footer;
        else
            return VIEW_TYPES.Normal;
    }

    @Override
    public DiscountsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == VIEW_TYPES.Normal) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.inflate_discounts_row, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.inflate_footer_row, parent, false);
        }

        return new DiscountsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final DiscountsViewHolder holder, int position) {
        Discounts discounts = allDiscounts.get(position);
        // distance with one decimal place
        String dis = String.format(Locale.getDefault(), "%.1f", discounts.getDistance());
        try {
            if (!discounts.getIsFooter()) {
                holder.tvShopName.setText(discounts.getShopName());
                // A negative distance skips the distance text. Otherwise the convert_distance
                // preference picks the kilometer suffix when true and the miles suffix when false,
                // with no space added, e.g. "3.5" followed directly by the kilometer string.
                if (discounts.getDistance() >= 0) {
                    if (IdCard.getpreferenceBoolean("convert_distance")) {

                        holder.tvDistance.setText(dis + context.getString(R.string.kilometer));

                    } else {
                        holder.tvDistance.setText(dis + context.getString(R.string.miles_));
                    }
                }
                holder.tvType.setText(discounts.getCategorys());

                IdCard.imageLoader.displayImage(discounts.getLogo_url(), holder.imgShop, options);
                // Only the last position hides its divider, so rows are separated but the final
                // row has no line under it. Both branches are set because holders are reused
                // across positions.
                if (position == allDiscounts.size() - 1)
                    holder.divider.setVisibility(View.GONE);
                else
                    holder.divider.setVisibility(View.VISIBLE);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // One tap reaches one callback, the item-click callbacks first, so a
                        // screen that sets both opens its page once.
                        if (callbacks != null) {

                            // getAdapterPosition is read at tap time, so the position reflects
                            // inserts or removals made since binding. It can be
                            // RecyclerView.NO_POSITION while a removal is waiting for layout.
                            callbacks.recyclerOnItemClicked(holder.getAdapterPosition());

                        } else if (call != null) {
                            call.setOnClick(holder.getAdapterPosition());
                        }

                    }
                });
            }
        } catch (ArrayIndexOutOfBoundsException | NullPointerException e) {
            // Missing views or bad indexes during binding are logged to Crashlytics. The row keeps
            // whatever content was already set before the failure.
            Crashlytics.logException(e);

        }

    }

    @Override
    public int getItemCount() {
        return allDiscounts.size();
    }

    /**
     * Receives the adapter position of the tapped row when no RecyclerCallBacks is set.
     */
    public interface RecyclerCall {
        void setOnClick(int pos);

    }

    /**
     * Looks up the row's views once per holder so that each bind only has to set content.
     */
    public static class DiscountsViewHolder extends RecyclerView.ViewHolder {


        TextView tvShopName, tvDistance, tvType;
        ImageView imgShop;
        View divider;

        public DiscountsViewHolder(View itemView) {
            super(itemView);

            tvShopName = (TextView) itemView.findViewById(R.id.textShopName);
            tvDistance = (TextView) itemView.findViewById(R.id.textDistance);
            tvType = (TextView) itemView.findViewById(R.id.textShopType);
            imgShop = (ImageView) itemView.findViewById(R.id.shopImage);
            divider = itemView.findViewById(R.id.divider);
        }
    }

    private class VIEW_TYPES {
        public static final int Normal = 1;
        public static final int Footer = 2;
    }


}
