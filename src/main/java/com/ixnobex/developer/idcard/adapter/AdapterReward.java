/*
 * Shows a reward list framed by a header and a footer: row 0 is a header with the total points and
 * a horizontal strip built from the points list, rows 1 through the reward count show one reward
 * each, and the last row is a footer layout with no bound data. getItemViewType picks the type
 * from the position, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills
 * it, shifting positions down by one to index the rewards. Touches on a reward row are tracked
 * through touchPosition, and clicks go to the callbacks set with setRecyclerCallBacks, which may
 * be left unset.
 */
package com.ixnobex.developer.idcard.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ixnobex.developer.idcard.R;
import com.ixnobex.developer.idcard.app.IdCard;
import com.ixnobex.developer.idcard.interfaces.RecyclerCallBacks;
import com.ixnobex.developer.idcard.model.Reward;
import com.ixnobex.developer.idcard.model.RewardPoints;

import java.util.List;

public class AdapterReward extends RecyclerView.Adapter<AdapterReward.ViewHolder> {

    /**
     * View types. ViewHolder copies the chosen one into Holderid, so binding branches on the
     * holder rather than recomputing it from the position.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;
    /**
     * Total shown as text in the header. It is fixed at construction.
     */
    int point;
    /**
     * Items that will be displayed in the list
     */
    private List<Reward> mData;
    /**
     * Each entry becomes one view in the header's horizontal strip, in list order.
     */
    private List<RewardPoints> points;
    private RecyclerCallBacks mNavigationDrawerCallbacks;
    /**
     * Position currently held down, or -1 when none. touchPosition updates it and refreshes both
     * the old and the new row.
     */
    private int mTouchedPosition = -1;
    private int mSelectedPosition;
    Context context;
    DisplayImageOptions options;


    /**
     * The lists are kept by reference, not copied. The image options show the placeholder while
     * loading and for an empty URL, and cache in memory and on disk. The shared image loader is
     * initialised with the default configuration for this context each time an adapter is built.
     */
    public AdapterReward(List<Reward> rewardList, List<RewardPoints> listRewardPoints, int totalPoints, Context context) {
        this.mData = rewardList;
        this.points = listRewardPoints;
        this.point = totalPoints;
        this.context = context;
        options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.empty_photo)
                .cacheInMemory(true)
                .showImageForEmptyUri(R.drawable.empty_photo)
                .build();

        IdCard.imageLoader.init(ImageLoaderConfiguration.createDefault(context));


    }

    /**
     * Associate the {@link RecyclerCallBacks} with this adapter to serve click callbacks.
     *
     * @param recyclerCallBacks Callbacks associated with this adapter.
     */
    public void setRecyclerCallBacks(RecyclerCallBacks recyclerCallBacks) {
        mNavigationDrawerCallbacks = recyclerCallBacks;
    }


    @Override

    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        // Stays null only for a type other than the three constants, which getItemViewType never
        // returns.
        ViewHolder vh = null;
        if (viewType == TYPE_ITEM) {
            // Create a new view.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.inflate_reward_row, parent, false);
            vh = new ViewHolder(v, viewType);


        } else if (viewType == TYPE_FOOTER) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.rwrd_footer_layout, parent, false);
            vh = new ViewHolder(v, viewType);
        } else if (viewType == TYPE_HEADER) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_reward_header, parent, false);
            vh = new ViewHolder(v, viewType);
        }

        return vh;

    }


    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // Populate ViewHolder with data that corresponds to the position in the list
        // which we are told to load

        if (holder.Holderid == TYPE_ITEM) {

            // Item positions start at 1 because row 0 is the header, so position 1 reads mData
            // index 0.
            holder.name.setText(mData.get(position - 1).getName());
            holder.points.setText(mData.get(position - 1).getPoints() + " " + context.getString(R.string.points));
            holder.inventoryTextView.setText(mData.get(position - 1).getInventory() + " " + context.getString(R.string.invenntory));
            IdCard.imageLoader.displayImage(mData.get(position - 1).getPhoto_url(), holder.imagLogo, options);
            // The last reward sits at position mData.size(). With 5 rewards that is position 5,
            // and its divider is hidden so no line appears above the footer.
            if (position == mData.size()) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
        }

        if (holder.Holderid == TYPE_HEADER) {
            try {
                holder.totalPoint.setText(point + "");
                // The strip is rebuilt from scratch on every bind. Without removeAllViews, each
                // rebind would append another full set of point views.
                holder.l_horizontal.removeAllViews();
                for (int i = 0; i < points.size(); i++) {

                    LayoutInflater inflater = LayoutInflater.from(holder.l_horizontal.getContext());

                    // Inflated with no parent, so its layout params are supplied when it is added
                    // below: wrap-content width and full strip height.
                    View view = inflater.inflate(R.layout.view_reward_leader, null, false);
                    TextView pointText = (TextView) view.findViewById(R.id.txt_leaderboard_points1);
                    TextView pointTitle = (TextView) view.findViewById(R.id.txt_leaderboard_points_text1);
                    pointText.setText(String.valueOf(points.get(i).getEachAvailablePoints()));
                    pointTitle.setText(String.valueOf(points.get(i).getNickname()));


                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);


                    holder.l_horizontal.addView(view, params);
                }


            } catch (Exception e) {

            }
        }

        if (holder.Holderid == TYPE_ITEM) {

            // ACTION_DOWN records this row, and ACTION_UP and ACTION_CANCEL clear it. The listed
            // actions return false so the tap still reaches the click listener, while any other
            // action returns true and is consumed.
            holder.itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            touchPosition(-1);
                            return false;
                        case MotionEvent.ACTION_MOVE:
                            return false;
                        case MotionEvent.ACTION_CANCEL:
                            touchPosition(-1);
                            return false;
                        case MotionEvent.ACTION_DOWN:
                            touchPosition(position);
                            return false;
                    }
                    return true;
                }

            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mNavigationDrawerCallbacks != null) {
                        // Reports the reward index, not the adapter position: tapping position 3
                        // reports index 2. The position is the one captured at bind time.
                        mNavigationDrawerCallbacks.recyclerOnItemClicked(position - 1);
                    }
                }
            });

        }

    }

    @Override
    public int getItemViewType(int position) {

        // With 5 rewards, 0 is the header, 6 (size + 1) is the footer, and 1 to 5 are items.
        if (isPositionHeader(position))
            return TYPE_HEADER;
        else if (position == mData.size() + 1)
            return TYPE_FOOTER;
        else
            return TYPE_ITEM;

    }

    /**
     * Rebinds the previously touched row, if any, and then the new one. A value of -1 on either
     * side skips that notify.
     */
    private void touchPosition(int position) {
        int lastPosition = mTouchedPosition;
        mTouchedPosition = position;
        if (lastPosition >= 0)
            notifyItemChanged(lastPosition);
        if (position >= 0)
            notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        // Two extra rows for the header and footer. A null reward list shows nothing at all, not
        // even the header.
        return mData != null ? mData.size() + 2 : 0;
    }

    /**
     * ViewHolder for each item in the list
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView name, points;

        ImageView imagLogo;
        View divider;
        int Holderid;
        TextView totalPoint, inventoryTextView;
        LinearLayout l_horizontal;


        /**
         * TYPE_ITEM looks up the row views and TYPE_FOOTER looks up nothing. Any other value looks
         * up the header views. Holderid repeats the type so binding can branch on it.
         */
        public ViewHolder(View v, int viewType) {

            super(v);
            if (viewType == TYPE_ITEM) {
                name = (TextView) v.findViewById(R.id.textShopName);
                points = (TextView) v.findViewById(R.id.textPoints);
                imagLogo = (ImageView) v.findViewById(R.id.shopImage);
                divider = v.findViewById(R.id.divider);
                inventoryTextView = (TextView) v.findViewById(R.id.inventoryTextView);
                Holderid = TYPE_ITEM;
            } else if (viewType == TYPE_FOOTER) {
                Holderid = TYPE_FOOTER;

            } else {
                totalPoint = (TextView) v.findViewById(R.id.txt_rewards_points);
                l_horizontal = (LinearLayout) v.findViewById(R.id.l_horizontal);
                Holderid = TYPE_HEADER;

            }

        }
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }
}
