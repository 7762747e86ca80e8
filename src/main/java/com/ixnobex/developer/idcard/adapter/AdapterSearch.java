/*
 * Lists discount shops, one row per Discounts entry, showing shop name, distance, category, logo
 * and a divider. Positions map straight onto the list, and every row uses the same inflated
 * layout. The distance unit follows the convert_distance preference, read at bind time. Taps
 * report the holder's current adapter position to the callbacks set through setRecyclerCallBacks.
 */
package com.ixnobex.developer.idcard.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ixnobex.developer.idcard.R;
import com.ixnobex.developer.idcard.app.IdCard;
import com.ixnobex.developer.idcard.interfaces.RecyclerCallBacks;
import com.ixnobex.developer.idcard.model.Discounts;

import java.util.ArrayList;

public class AdapterSearch extends RecyclerView.Adapter<AdapterSearch.DiscountsViewHolder> {

    /**
     * Compared against Holderid. Because getItemViewType always returns 0, no holder is created
     * with this type.
     */
    private static final int TYPE_FOOTER = 2;
    RecyclerCallBacks callbacks;

    private ArrayList<Discounts> allDiscounts;
    DisplayImageOptions options;
    Context mContext;


    public AdapterSearch(ArrayList<Discounts> data, Context mContext) {

        this.allDiscounts = data;
        // Shows the placeholder while loading and for an empty URL, and caches images on disk.
        options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.empty_photo)
                .showImageForEmptyUri(R.drawable.empty_photo)
                .build();
        this.mContext = mContext;
        try {
            // Initialises the shared image loader with the default configuration for the given
            // context.
            IdCard.imageLoader.init(ImageLoaderConfiguration.createDefault(this.mContext));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }


    }

    @Override
    public DiscountsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.inflate_discounts_row, parent, false);
        return new DiscountsViewHolder(view, viewType);
    }


    @Override
    public void onBindViewHolder(final DiscountsViewHolder holder, final int position) {
        try {
            Discounts item = allDiscounts.get(position);
            // Built before the sign check, but used only when the distance is not negative.
            String distance = String.valueOf(item.getDistance());
            if (holder.Holderid == TYPE_FOOTER) {

            } else {


                holder.tvShopName.setText(item.getShopName());

                // A negative distance shows as 0.0 in the chosen unit, so -1 shows 0.0 while 3.5
                // shows 3.5. A true preference selects kilometres; otherwise the label is miles.
                if (item.getDistance() >= 0) {
                    if (IdCard.getpreferenceBoolean("convert_distance")) {
                        holder.tvDistance.setText(distance + " " + mContext.getString(R.string.kilometer));
                    } else {
                        holder.tvDistance.setText(distance + " " + mContext.getString(R.string.miles_));
                    }
                } else {
                    if (IdCard.getpreferenceBoolean("convert_distance")) {

                        holder.tvDistance.setText(String.valueOf("0.0" + " " + mContext.getString(R.string.kilometer)));
                    } else {
                        holder.tvDistance.setText(String.valueOf("0.0" + " " + mContext.getString(R.string.miles_)));
                    }
                }

                // "null" here is the literal word, not a Java null. A category with that text is
                // not shown, and the row's category is left empty.
                if (!("null".equals(item.getCategorys()))) {
                    holder.tvType.setText(item.getCategorys());
                } else {
                    holder.tvType.setText("");
                }

                IdCard.imageLoader.displayImage(item.getLogo_url(), holder.imgShop, options);

                // The divider is hidden only under the final row: with 4 discounts, that is
                // position 3.
                if (position == allDiscounts.size() - 1) {
                    holder.divider.setVisibility(View.GONE);
                } else {
                    holder.divider.setVisibility(View.VISIBLE);
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition is read at click time, so the reported index follows
                        // later inserts or removals. The callbacks must be set before a row is
                        // tapped.
                        callbacks.recyclerOnItemClicked(holder.getAdapterPosition());
                    }
                });
            }
        } catch (ArrayIndexOutOfBoundsException | NullPointerException e) {
        }
    }

    @Override
    public int getItemCount() {
        return allDiscounts.size();
    }

    /**
     * Associate the {@link RecyclerCallBacks} with this adapter to serve click callbacks.
     *
     * @param recyclerCallBacks Callbacks associated with this adapter.
     */
    public void setRecyclerCallBacks(RecyclerCallBacks recyclerCallBacks) {

        this.callbacks = recyclerCallBacks;
    }

    @Override
    public int getItemViewType(int position) {

        // Every position is type 0, so onCreateViewHolder passes 0 and each holder takes the row
        // branch.
        return 0;
    }

    public static class DiscountsViewHolder extends RecyclerView.ViewHolder {

        View divider;
        int Holderid;
        TextView tvShopName, tvDistance, tvType;
        ImageView imgShop;


        public DiscountsViewHolder(View v, int viewType) {
            super(v);
            if (viewType == TYPE_FOOTER) {
                Holderid = TYPE_FOOTER;
            } else {
                Holderid = 0;
                tvShopName = (TextView) v.findViewById(R.id.textShopName);
                tvDistance = (TextView) v.findViewById(R.id.textDistance);
                tvType = (TextView) v.findViewById(R.id.textShopType);
                imgShop = (ImageView) v.findViewById(R.id.shopImage);
                divider = v.findViewById(R.id.divider);
            }

        }

    }
}
