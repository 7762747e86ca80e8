/*
 * Binds a list of Discounts as favorite shop rows in a single layout. A mode string switches
 * between normal browsing and delete mode. In delete mode each row shows a delete icon whose taps
 * go to RecyclerlongClick with the row position, and the row itself stops taking taps. In normal
 * mode, row taps go to RecyclerCallBacks. getItem and removeItem let the screen read or drop the
 * entry at a tapped position.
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
import com.ixnobex.developer.idcard.util.Const;

import java.util.ArrayList;

public class AdapterFavorites_old extends RecyclerView.Adapter<AdapterFavorites_old.DiscountsViewHolder> {

    RecyclerCallBacks callbacks;
    RecyclerlongClick recyclerlongClick;
    Context context;
    DisplayImageOptions options;
    String mode;
    private ArrayList<Discounts> allDiscounts;

    /**
     * mode is compared with "delete" on every bind, so it must not be null. Any other value means
     * normal mode.
     */
    public AdapterFavorites_old(ArrayList<Discounts> allDiscounts, Context context, String mode) {
        this.allDiscounts = allDiscounts;
        options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.empty_photo)
                .showImageForEmptyUri(R.drawable.empty_photo)
                .build();

        IdCard.imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        this.context = context;
        this.mode = mode;
    }

    public void setRecyclerCallBacks(RecyclerCallBacks callbacks) {
        this.callbacks = callbacks;
    }

    public void setonRecyclerlongClick(RecyclerlongClick recyclerlongClick) {
        this.recyclerlongClick = recyclerlongClick;
    }

    @Override
    public DiscountsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.inflate_favorite_row, parent, false);

        return new DiscountsViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(final DiscountsViewHolder holder, int position) {
        Discounts discounts = allDiscounts.get(position);
        // The distance is shown without rounding, e.g. 3.456 becomes "3.456" followed by a space
        // and the unit string.
        String dis = String.valueOf(discounts.getDistance());
        try {
            if (mode.equals("delete")) {
                holder.imgDelete.setVisibility(View.VISIBLE);
            } else {
                holder.imgDelete.setVisibility(View.GONE);
            }


            holder.tvShopName.setText(discounts.getShopName());
            // When Const.canGetLocation is false the distance text is cleared, which also wipes
            // text left over in a reused holder.
            if (Const.canGetLocation()) {

                if (IdCard.getpreferenceBoolean("convert_distance")) {

                    holder.tvDistance.setText(dis + " " + context.getString(R.string.kilometer));

                } else {
                    holder.tvDistance.setText(dis + " " + context.getString(R.string.miles_));
                }

            } else {
                holder.tvDistance.setText("");
            }
            holder.tvType.setText(discounts.getCategorys());
            IdCard.imageLoader.displayImage(discounts.getLogo_url(), holder.imgShop, options);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callbacks != null) {
                        callbacks.recyclerOnItemClicked(holder.getAdapterPosition());
                    }
                }
            });

            holder.imgDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The delete icon reports through OnLongClicked on a plain tap, not a long
                    // press. The position is read at tap time, so it matches the list after
                    // earlier removals.
                    if (recyclerlongClick != null)
                        recyclerlongClick.OnLongClicked(holder.getAdapterPosition());
                }
            });
            // This must come after setOnClickListener, which makes the view clickable again. In
            // delete mode the row then ignores taps and only the icon responds.
            if (holder.imgDelete.getVisibility() == View.VISIBLE) {
                holder.itemView.setClickable(false);
            } else {
                holder.itemView.setClickable(true);
            }
        } catch (ArrayIndexOutOfBoundsException | NullPointerException e) {

        }
    }

    @Override
    public int getItemCount() {
        return allDiscounts.size();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list.
     */
    public Discounts getItem(int i) {
        return allDiscounts.get(i);
    }

    /**
     * Removes the entry from the same list the caller passed in, since the adapter keeps that
     * reference. It then rebinds every row so positions and click targets stay in step.
     */
    public void removeItem(int postion) {
        allDiscounts.remove(postion);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {


        // Every row uses the same layout, so a single view type is enough.
        return 0;
    }

    static class DiscountsViewHolder extends RecyclerView.ViewHolder {

        int Holderid = 0;
        TextView tvShopName, tvDistance, tvType;
        ImageView imgShop, imgDelete;

        DiscountsViewHolder(View itemView, int ViewType) {
            super(itemView);
            tvShopName = (TextView) itemView.findViewById(R.id.textShopName);
            tvDistance = (TextView) itemView.findViewById(R.id.textDistance);
            tvType = (TextView) itemView.findViewById(R.id.textShopType);
            imgShop = (ImageView) itemView.findViewById(R.id.shopImage);
            imgDelete = (ImageView) itemView.findViewById(R.id.deleteImage);


        }


    }

    public interface RecyclerlongClick {

        void OnLongClicked(int position);
    }
}
