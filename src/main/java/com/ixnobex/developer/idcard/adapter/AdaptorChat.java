/*
 * Shows a conversation from an array of Messages, one row per entry in array order. Every row uses
 * the same layout. Binding turns the message's HTML into plain text and reformats its timestamp.
 * It then uses the message type, "to" or "from", to choose which side spacer is visible and which
 * bubble background to apply.
 */
package com.ixnobex.developer.idcard.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnobex.developer.idcard.R;
import com.ixnobex.developer.idcard.model.Messages;
import com.ixnobex.developer.idcard.util.Tools;

public class AdaptorChat extends RecyclerView.Adapter<AdaptorChat.ChatViewHolder> {
    private Messages[] messages;
    private Context mContext;
    /**
     * Bubble backgrounds loaded in onCreateViewHolder; binding applies whichever pair was loaded
     * last.
     */
    private Drawable toMessageContainer;
    private Drawable fromMessageContainer;


    public AdaptorChat(Context mContext, Messages[] messages) {
        this.mContext = mContext;
        this.messages = messages;

    }

    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.inflate_from_message_receive, parent, false);

        // The fields are reloaded each time a holder is created, so every bind applies the most
        // recently loaded drawables.
        toMessageContainer = mContext.getResources().getDrawable(R.drawable.to_message_container);
        fromMessageContainer = mContext.getResources().getDrawable(R.drawable.from_message_container);

        return new ChatViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ChatViewHolder holder, int position) {

        Messages message = messages[position];

        String strMessageText = message.getMessage();

        String strDateTime = message.getDate_time();

        // Html.fromHtml removes markup and decodes entities, so the view shows text only.
        strMessageText = Html.fromHtml(strMessageText).toString();
        // The input must match yyyy-MM-dd HH:mm:ss. The output is month/day/two-digit year with a
        // 12-hour clock and an AM/PM marker.
        strDateTime = Tools.formatDate(strDateTime, "yyyy-MM-dd HH:mm:ss", "MM/dd/yy h:mm a");

        // The type is compared ignoring case. A "to" message shows the left spacer and hides the
        // right one; a "from" message does the reverse.
        if (message.getType().equalsIgnoreCase("to")) {

            holder.messageView.setText(strMessageText + "");
            holder.timeView.setText(strDateTime + "");
            holder.leftSpace.setVisibility(View.VISIBLE);
            holder.rightSpace.setVisibility(View.GONE);

            // setBackground exists from API 16 (Jelly Bean), so older devices use
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                holder.chatMessageContainer.setBackground(toMessageContainer);
            } else {
                holder.chatMessageContainer.setBackgroundDrawable(toMessageContainer);
            }
        } else if (message.getType().equalsIgnoreCase("from")) {
            holder.messageView.setText(strMessageText + "");
            holder.timeView.setText(strDateTime + "");
            holder.leftSpace.setVisibility(View.GONE);
            holder.rightSpace.setVisibility(View.VISIBLE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                holder.chatMessageContainer.setBackground(fromMessageContainer);
            } else {
                holder.chatMessageContainer.setBackgroundDrawable(fromMessageContainer);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null array is treated as an empty conversation.
        if (messages != null) {

            return messages.length;
        } else {
            return 0;
        }
    }

    class ChatViewHolder extends RecyclerView.ViewHolder {
        LinearLayout chatMessageContainer;
        TextView messageView, timeView;
        View rightSpace, leftSpace;

        ChatViewHolder(View itemView) {
            super(itemView);
            chatMessageContainer = (LinearLayout) itemView.findViewById(R.id.layout_for_chat_message);
            messageView = (TextView) itemView.findViewById(R.id.text_to_message);
            timeView = (TextView) itemView.findViewById(R.id.text_to_message_time);
            rightSpace = itemView.findViewById(R.id.right_space_view);
            leftSpace = itemView.findViewById(R.id.left_space_view);
        }
    }
}
