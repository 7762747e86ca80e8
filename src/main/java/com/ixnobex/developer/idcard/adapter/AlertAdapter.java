/*
 * Shows alerts through an ArrayAdapter, styling each row by its read state and showing a delete
 * icon while the adapter is editable. getView reuses recycled rows through a tagged ViewHolder and
 * formats each alert's update time as a locale date. It also routes row taps and delete taps to
 * the OnClickListener. The list passed in is shared with ArrayAdapter, which takes the row count
 * from it.
 */
package com.ixnobex.developer.idcard.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnobex.developer.idcard.R;
import com.ixnobex.developer.idcard.model.AlertModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class AlertAdapter extends ArrayAdapter<AlertModel> {

    private Context context;
    /**
     * This is the same list the superclass counts, so the two stay in step.
     */
    private ArrayList<AlertModel> list;
    private boolean editable;
    /**
     * Set through setOnItemClicListener. Both tap handlers call it directly, so it has to be set
     * before any row is tapped.
     */
    private OnClickListener listener;

    public AlertAdapter(Context context, ArrayList<AlertModel> list) {
        super(context, R.layout.inflate_alert_row, list);
        this.context = context;
        this.list = list;
    }

    /**
     * isEditable and setEditable read and write the editable flag, which takes effect on the next getView.
     */
    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setOnItemClicListener(OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        View rowView = convertView;

        // View lookups are inflated and cached only for a new row; a recycled row gets its holder
        // back from the tag.
        if (rowView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.inflate_alert_row, parent, false);
            viewHolder.titleTextView = (TextView) rowView.findViewById(R.id.titleTextView);
            viewHolder.dateTextView = (TextView) rowView.findViewById(R.id.dateTextView);
            viewHolder.deleteImage = (ImageView) rowView.findViewById(R.id.deleteImage);
            rowView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        final AlertModel alertModel = list.get(position);
        int whiteColor = context.getResources().getColor(R.color.white);
        int grayColor = context.getResources().getColor(R.color.material_blue_gray_500);
        // Both branches set the title text, the typeface and the colour of both texts, so a
        // recycled row never keeps the other state's look.
        if (alertModel.isRead()) {
            viewHolder.titleTextView.setTypeface(null, Typeface.NORMAL);
            viewHolder.titleTextView.setTextColor(whiteColor);
            viewHolder.dateTextView.setTextColor(whiteColor);
            viewHolder.titleTextView.setText(alertModel.getTitle());
        } else {
            // Unread titles are upper-cased in the default locale.
            viewHolder.titleTextView.setText(alertModel.getTitle().toUpperCase(Locale.getDefault()));
            viewHolder.titleTextView.setTypeface(null, Typeface.BOLD);
            viewHolder.titleTextView.setTextColor(grayColor);
            viewHolder.dateTextView.setTextColor(grayColor);
        }

        if (editable) {
            viewHolder.deleteImage.setVisibility(View.VISIBLE);
        } else {
            viewHolder.deleteImage.setVisibility(View.GONE);
        }

        String date = getFormattedDate(alertModel.getUpdated());

        viewHolder.dateTextView.setText(date);

        // The listeners are replaced on every getView, so the captured position and alert always
        // belong to the row's current data.
        viewHolder.deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.removed(position, alertModel.getId());
            }
        });

        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(position, alertModel.getId(), alertModel.getMessage());
            }
        });

        return rowView;
    }

    private String getFormattedDate(String time) {
        String date = "";
        // The suffix .000Z is matched as literal text, so the input must end that way and is read
        // in the device's time zone. Any other input throws ParseException, and the row then shows
        // an empty date.
        SimpleDateFormat inputPattern = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.000Z'", Locale.getDefault());
        try {
            Date inDate = inputPattern.parse(time);
            // Formats the date only, with no time, in the user's short date setting.
            date = DateFormat.getDateFormat(context.getApplicationContext()).format(inDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public interface OnClickListener {
        void onClick(int position, int id, String message);

        void removed(int position, int id);
    }

    private static class ViewHolder {
        TextView titleTextView;
        TextView dateTextView;
        ImageView deleteImage;
    }
}
