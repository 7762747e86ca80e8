/*
 * Binds the navigation menu list to a RecyclerView. It shows badges for unread alerts and
 * messages, and one row has a drop-down that adds or removes a commission row beneath it. Each
 * bind reads the unread count from ChekingDb and the message count from the msgs_count preference.
 * The drop-down edits menuList in place and notifies the adapter, and a row tap reports the item's
 * menu id rather than its position.
 */
package com.ixnobex.developer.idcard.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnobex.developer.idcard.R;
import com.ixnobex.developer.idcard.app.IdCard;
import com.ixnobex.developer.idcard.db.ChekingDb;
import com.ixnobex.developer.idcard.interfaces.RecyclerCallBacks;
import com.ixnobex.developer.idcard.model.Menu;

import java.util.ArrayList;

public class AdapterMenu extends RecyclerView.Adapter<AdapterMenu.MenuItem> {

    /**
     * This is the position of the free iD card row. The commission row it toggles sits at the next
     * index, 7.
     */
    private final int _free_id_position = 6;
    private ArrayList<Menu> menuList;
    private Context context;
    private String _COMMISSION_TAG;
    private RecyclerCallBacks callbacks;
    private ChekingDb chekingDb;

    public AdapterMenu(ArrayList<Menu> menuList, Context context, RecyclerCallBacks callbacks) {
        this.menuList = menuList;
        this.context = context;
        this.chekingDb = new ChekingDb(context);
        this._COMMISSION_TAG = this.context.getString(R.string.commission);
        this.callbacks = callbacks;
    }

    public void setRecyclerCallBacks(RecyclerCallBacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public MenuItem onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MenuItem(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.inflate_menu_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MenuItem holder, int position) {

        final Menu menu = menuList.get(position);

        final String menuTitle = menu.getMenus();


        holder.tvMenuItem.setText(menuTitle);


        // Show the unread alerts count as a badge on the alerts item
        int unreadCount = chekingDb.getUnreadCount();
        // The alerts check runs first and hides the badge on every row it does not match, so the
        // messages check below only needs to turn the badge back on. For example, 3 unread
        // messages shows "3" on the messages row.
        if (unreadCount > 0 && menuTitle.equalsIgnoreCase(context.getString(R.string.alerts))) {
            holder.badgeTextView.setVisibility(View.VISIBLE);
            holder.badgeTextView.setText("" + unreadCount);
        } else {
            holder.badgeTextView.setVisibility(View.GONE);
        }

        int msgsCount = IdCard.getpreferenceInt("msgs_count");
        if (msgsCount > 0 && menuTitle.equalsIgnoreCase(context.getString(R.string.messages))) {
            holder.badgeTextView.setVisibility(View.VISIBLE);
            holder.badgeTextView.setText("" + msgsCount);
        }

        // The free iD card row carries the drop-down that shows or hides the commission row under it.
        holder.dropDown.setVisibility(position == _free_id_position ? View.VISIBLE : View.GONE);
        holder.dropDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(holder.dropDown);
            }
        });

        // The commission row gets the divider colour and a three-space indent. Other rows are
        // reset to white because holders are reused.
        if (menuTitle.equalsIgnoreCase(_COMMISSION_TAG)) {
            holder.cardView.setBackgroundColor(context.getResources().getColor(R.color.divider_color));
            holder.tvMenuItem.setText("   " + menuTitle);
            holder.itemView.setVisibility(View.VISIBLE);

        } else {
            holder.cardView.setBackgroundColor(context.getResources().getColor(R.color.white));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callbacks != null) {
                    // Callers act on the menu id, e.g. 11 for the inserted commission row, so a
                    // shift in row positions does not change what a tap opens.
                    callbacks.recyclerOnItemClicked(menu.getMenuId());
                }
            }
        });

    }

    /**
     * If index 7 holds the commission row it is removed; otherwise a new commission row with id 11
     * is inserted there. For example, a ten-row list grows to eleven and a second tap shrinks it
     * back. Index 7 is read whenever the list is not empty, so the list needs at least eight rows.
     * notifyItemRangeChanged rebinds all rows so the position-based drop-down and badges stay
     * correct.
     */
    private void setVisibility(ImageView dropDown) {
        if (menuList != null && menuList.size() > 0) {
            if (menuList.get(7).getMenus().equalsIgnoreCase(_COMMISSION_TAG)) {
                menuList.remove(7);
                notifyItemRemoved(7);
                notifyItemRangeChanged(0, menuList.size());
            } else {
                menuList.add(7, new Menu(_COMMISSION_TAG, 11));
                notifyItemInserted(7);
                notifyItemRangeChanged(0, menuList.size());
            }
        }

    }

    @Override
    public int getItemCount() {
        return (menuList != null ? menuList.size() : 0);
    }

    class MenuItem extends RecyclerView.ViewHolder {

        TextView tvMenuItem, badgeTextView;
        CardView cardView;
        ImageView dropDown;

        MenuItem(View itemView) {
            super(itemView);
            tvMenuItem = (TextView) itemView.findViewById(R.id.tvMenuItem);
            badgeTextView = (TextView) itemView.findViewById(R.id.badgeTextview);
            cardView = (CardView) itemView.findViewById(R.id.card_view_text);
            dropDown = (ImageView) itemView.findViewById(R.id.drop_down);
        }

    }

}
