/*
 * Lists sponsors that have messages, one card each showing logo, name and last-message time, and
 * passes card taps and delete taps to a listener. Either constructor fills messagesModelList and
 * prepares the image options, and onBindViewHolder reads every row from that list. setViewEditable
 * decides whether the delete icon shows, and while it shows, the card's own tap is switched off.
 * removeItem and clearAdaptor change the same list, so callers work with adapter positions into
 * it.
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ixnobex.developer.idcard.R;
import com.ixnobex.developer.idcard.app.IdCard;
import com.ixnobex.developer.idcard.model.Messages;
import com.ixnobex.developer.idcard.model.Sponsors;
import com.ixnobex.developer.idcard.util.Tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AdaptorMessages extends RecyclerView.Adapter<AdaptorMessages.MessagesViewHolder> {

    /**
     * These are the rows shown. With the List constructor this is the caller's own list, so
     * removing an item here removes it there too.
     */
    List<Sponsors> messagesModelList = Collections.emptyList();
    private Context mContext;
    private iSponsorMessage iSponsorMessage;
    /**
     * Only stored; the rows come from the copy held in messagesModelList.
     */
    private Sponsors[] sponsorses;

    LayoutInflater inflater;
    DisplayImageOptions options;
    /**
     * Read at bind time, so a change shows once the rows are bound again.
     */
    private boolean isEditable;

    public AdaptorMessages(Context context, List<Sponsors> sponsorses) {

        this.mContext = context;
        inflater = LayoutInflater.from(mContext);
        this.messagesModelList = sponsorses;
        // Downloaded logos are cached on disk, and a placeholder shows while a logo loads or when
        // its URL is empty.
        options = new DisplayImageOptions.Builder().cacheOnDisk(true)
                .showImageOnLoading(R.drawable.empty_photo).showImageForEmptyUri(R.drawable.empty_photo)
                .build();
        // The shared loader is initialised here, before any bind asks it to display a logo.
        IdCard.imageLoader.init(ImageLoaderConfiguration.createDefault(context));
    }

    /**
     * Shows the array's sponsors from a list of its own, so clearAdaptor and removeItem leave the
     * array as it is.
     */
    public AdaptorMessages(Context context, Sponsors[] sponsorses) {

        this.mContext = context;
        inflater = LayoutInflater.from(mContext);
        this.sponsorses = sponsorses;
        this.messagesModelList = new ArrayList<>(Arrays.asList(sponsorses));
        options = new DisplayImageOptions.Builder().cacheOnDisk(true)
                .showImageOnLoading(R.drawable.empty_photo).showImageForEmptyUri(R.drawable.empty_photo)
                .build();
        IdCard.imageLoader.init(ImageLoaderConfiguration.createDefault(context));
    }

    public void setViewEditable(boolean editable) {
        isEditable = editable;
    }

    @Override
	public MessagesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.inflate_sponsor_messages_list, parent, false);
        return new MessagesViewHolder(view);
	}

    @Override
    public void onBindViewHolder(final MessagesViewHolder holder, int position) {

        final Sponsors sponsors = messagesModelList.get(position);
        holder.sponsorNameView.setText(""+sponsors.getSponsor_name());
        // Converts the stored 24-hour stamp into month, day and two-digit year with 12-hour time,
        // through Tools.formatDate.
        holder.messageTimeView.setText(""+Tools.formatDate(sponsors.getLast_message_time(),"yyyy-MM-dd HH:mm:ss","MM/dd/yy h:mm a"));
        IdCard.imageLoader.displayImage(sponsors.getSponsor_logo(), holder.sponsorImage, options);

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (iSponsorMessage != null){
                    // The sponsor is looked up by the adapter position at tap time, so the id,
                    // name and messages match the row even after earlier removals shifted it.
                    iSponsorMessage.onSponsorMessageClick(messagesModelList.get(holder.getAdapterPosition()).getSponsor_id(),messagesModelList.get(holder.getAdapterPosition()).getSponsor_name(),messagesModelList.get(holder.getAdapterPosition()).getMessages());
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (iSponsorMessage != null){
                    // With a listener set, the long press is marked as handled, but no callback is
                    // made.
                    return true;
                }
                return false;
            }
        });

        if (isEditable){
            holder.deleteImage.setVisibility(View.VISIBLE);
        } else {
            holder.deleteImage.setVisibility(View.GONE);
        }

        holder.deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (iSponsorMessage != null){
                    // Passes the current adapter position and the sponsor bound to this row; the
                    // tap itself does not change the list.
                    iSponsorMessage.removed(holder.getAdapterPosition(),sponsors.getSponsor_id());
                }
            }
        });

        // This must come after setOnClickListener, because setting a click listener makes a view
        // clickable again. In edit mode the card stops answering taps while the delete icon shows.
        if (holder.deleteImage.getVisibility() == View.VISIBLE){
            holder.cardView.setClickable(false);
        }else {
            holder.cardView.setClickable(true);
        }

        // Only the last row hides its divider. Every bind sets the divider either way, because a
        // recycled view may carry either state.
        if (position == messagesModelList.size()-1){
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

    }

	@Override
	public int getItemCount() {
		return messagesModelList.size();
	}

    public void clearAdaptor(){
        // Empties the list without notifying the RecyclerView, so the caller has to request the
        // redraw.
        if (messagesModelList.size() > 0){
            messagesModelList.clear();
        }
    }

    public class MessagesViewHolder extends RecyclerView.ViewHolder {

        protected ImageView sponsorImage,deleteImage;
        protected TextView sponsorNameView,messageTimeView;
        protected View divider;
        protected CardView cardView;

		public MessagesViewHolder(View view) {
			super(view);
            sponsorImage = (ImageView) view.findViewById(R.id.sponsorMessageImage);
            sponsorNameView = (TextView) view.findViewById(R.id.textSponsorName);
            messageTimeView = (TextView) view.findViewById(R.id.textSponsorTime);
            divider = view.findViewById(R.id.divider);
            deleteImage = (ImageView) view.findViewById(R.id.deleteImage);
            cardView = (CardView) view.findViewById(R.id.card_view_text);

		}
	}

    public void setOnSponsorClick(iSponsorMessage sponsorMessage){
        this.iSponsorMessage = sponsorMessage;
    }

    public void removeItem(int position) {
        messagesModelList.remove(position);
        // A full refresh is used rather than a single-item removal, so every row binds again and
        // the new last row hides its divider.
        notifyDataSetChanged();
    }

    public interface iSponsorMessage {
        void onSponsorMessageClick(String sponsorId,String sponsorName, Messages[] messages);
        void removed(int position, String sponsorId);
        void onSponsorLongMessageClick(String sponsorId, int position);
    }
}
