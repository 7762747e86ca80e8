/*
 * Binds a list of Category items to a RecyclerView of category rows. Each row has a title, a white
 * arrow and a divider, and footer rows come from a separate layout that receives no data. The
 * footer flag drives both the view type and whether onBindViewHolder fills the row. A tapped row's
 * current adapter position goes to the callback set through setCallBacks.
 */
package com.ixnobex.developer.idcard.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnobex.developer.idcard.R;
import com.ixnobex.developer.idcard.interfaces.RecyclerCallBacks;
import com.ixnobex.developer.idcard.model.Category;

import java.util.ArrayList;

public class AdapterHomeCategory extends RecyclerView.Adapter<AdapterHomeCategory.Categoryies> {
    Context context;
    RecyclerCallBacks mCallBack;
    ArrayList<Category> allCategorys;

    public AdapterHomeCategory(ArrayList<Category> allCategorys, Context context) {
        this.allCategorys = allCategorys;
        this.context = context;
    }

    public void setCallBacks(RecyclerCallBacks callBacks) {
        this.mCallBack = callBacks;
    }

    @Override
    public int getItemViewType(int position) {
        // Footer entries map to type 2 and all others to type 1, which onCreateViewHolder uses to
        // choose between the footer layout and the category layout.
        if (allCategorys.get(position).getIsFooter())
            return VIEW_TYPES.Footer;
        else
            return VIEW_TYPES.Normal;
    }

    @Override
    public Categoryies onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == VIEW_TYPES.Normal) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.inflate_category_row, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.inflate_footer_row, parent, false);
        }

        return new Categoryies(view);
    }

    @Override
    public void onBindViewHolder(final Categoryies holder, int position) {

        Category category = allCategorys.get(position);
        if (!category.getIsFooter()) {
            // The arrow drawable is tinted white with SRC_ATOP, which recolours its opaque pixels
            // and leaves transparent pixels clear.
            Drawable drawable = context.getResources().getDrawable(R.drawable.arrow);
            holder.arrow.setImageDrawable(drawable);
            drawable.setColorFilter(context.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            // An id of -1 or a location count of zero shows the bare title. Any other count is
            // appended, e.g. a title "Food" with 12 locations shows "Food (12)".
            if (category.getId() == -1) {
                holder.tvTitle.setText(category.getTitle());
            } else {
                if (category.getLocationCount() == 0) {
                    holder.tvTitle.setText(category.getTitle());
                } else {
                    holder.tvTitle.setText(category.getTitle() + " (" + category.getLocationCount() + ")");
                }
            }
            // The final row hides its divider. Both branches run because holders are reused across
            // positions.
            if (position == allCategorys.size() - 1)
                holder.divider.setVisibility(View.GONE);
            else
                holder.divider.setVisibility(View.VISIBLE);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // setCallBacks must be called before the user can tap a row, because the
                    // callback is used here without a null check.
                    mCallBack.recyclerOnItemClicked(holder.getAdapterPosition());
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return allCategorys.size();
    }

    /**
     * Holds the title, arrow and divider views, which are looked up once when the holder is
     * created.
     */
    public static class Categoryies extends RecyclerView.ViewHolder {

        TextView tvTitle;

        ImageView arrow;
        View divider;


        public Categoryies(View itemView) {
            super(itemView);

            tvTitle = (TextView) itemView.findViewById(R.id.tvCategoryTitle);
            divider = itemView.findViewById(R.id.divider);
            arrow = (ImageView) itemView.findViewById(R.id.arrow);

        }
    }

    private class VIEW_TYPES {
        public static final int Normal = 1;
        public static final int Footer = 2;
    }
}
