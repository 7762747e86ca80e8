/*
 * Lists feedback questions, each with a bulleted title and a rating bar, and reports every rating
 * change through the setFeedBackListener registered with feedBackListener. Holders are marked
 * non-recyclable, so each row keeps its own rating bar and listener instead of handing them to
 * another position.
 */
package com.ixnobex.developer.idcard.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ixnobex.developer.idcard.R;
import com.ixnobex.developer.idcard.model.Questions;

import java.util.Collections;
import java.util.List;

public class AdaptorFeedBackQuestions extends RecyclerView.Adapter<AdaptorFeedBackQuestions.FeedbackViewHolder> {
    List<Questions> questionsList = Collections.emptyList();
    setFeedBackListener listener;

    private LayoutInflater inflater;
    private Context mContext;

    public AdaptorFeedBackQuestions(Context context, List<Questions> questions) {

        this.inflater = LayoutInflater.from(context);
        this.mContext = context;
        this.questionsList = questions;
    }

    @Override
    public FeedbackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.inflate_questions_row, parent, false);
        FeedbackViewHolder holder = new FeedbackViewHolder(view);
        // A non-recyclable holder is not reused for another position after it scrolls off. The
        // flag is set again at bind time.
        holder.setIsRecyclable(false);
        return holder;
    }

    @Override

    public void onBindViewHolder(final FeedbackViewHolder holder, final int position) {

        final Questions current = questionsList.get(position);
        holder.setIsRecyclable(false);
        holder.questionView.setText(" \u2022 " + current.getQuestion());
        // The stored rating is applied before the new listener is attached, so a freshly created
        // row does not report it back.
        holder.ratingView.setRating(current.getRating());

        holder.ratingView.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (listener != null) {
                    listener.onFeedBackListener(holder.getAdapterPosition(), rating, current.getQuestionNumber(), current.getQuestion());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return questionsList.size();
    }

    public void feedBackListener(setFeedBackListener callBackListener) {
        this.listener = callBackListener;
    }

    public class FeedbackViewHolder extends RecyclerView.ViewHolder {
        protected TextView questionView;
        protected RatingBar ratingView;

        public FeedbackViewHolder(View itemView) {
            super(itemView);

            questionView = (TextView) itemView.findViewById(R.id.question_title);
            ratingView = (RatingBar) itemView.findViewById(R.id.ratingBar);
        }

    }


    /**
     * Receives the adapter position, the new rating, and the question's number and text for each
     * change.
     */
    public interface setFeedBackListener {

        void onFeedBackListener(int position, float rating, int questionNo, String question);
    }
}
