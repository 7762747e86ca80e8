/*
 * Shows promo plans as a single-choice list of radio rows and reports the chosen plan to a
 * listener. onBindViewHolder fills each row from its PromoPlans and wires both the row and its
 * button so that a tap ends in radioButtonSelection. When a code is applied, the row shows a
 * struck-through original price beside the new price. The adapter keeps the checked position and
 * that row's button, which binding and selection both read and write, so that only one button
 * stays checked as views are recycled.
 */
package com.ixnobex.developer.idcard.adapter;

import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixnobex.developer.idcard.R;
import com.ixnobex.developer.idcard.app.IdCard;
import com.ixnobex.developer.idcard.model.PromoPlans;

import java.util.ArrayList;
import java.util.List;

public class AdaptorInflatePlans extends RecyclerView.Adapter<AdaptorInflatePlans.PlansViewHolder> {

    /**
     * Held by reference from the constructor, so clearAdaptor empties the caller's list as well.
     */
    private List<PromoPlans> plansList = new ArrayList<>();

    private iCodeAppliedListener codeAppliedPlanListener;

    /**
     * Stays null until some row is checked, either by a tap or by binding the checked position.
     */
    private RadioButton currentRadioButton;

    /**
     * -1 means no plan is checked; otherwise it is the adapter position of the checked plan.
     */
    private int currentCheckedRadioPosition = -1;

    public AdaptorInflatePlans() {
    }

    public AdaptorInflatePlans(List<PromoPlans> plansList) {
        this.plansList = plansList;
    }

    /**
     * Looks up the button and both price views once per inflated row, so binding only sets their
     * content.
     */
    class PlansViewHolder extends RecyclerView.ViewHolder {
        RadioButton planRadioButton;
        TextView planNewPriceTextView, planCrossedPriceTextView;

        PlansViewHolder(View itemView) {
            super(itemView);
            planRadioButton = (RadioButton) itemView.findViewById(R.id.radio_button_plan_name);
            planNewPriceTextView = (TextView) itemView.findViewById(R.id.promo_code_applied_new_price);
            planCrossedPriceTextView = (TextView) itemView.findViewById(R.id.promo_code_original_price);
            itemView.setClickable(true);
        }
    }

    @Override
    public PlansViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.inflate_promo_plans_row, parent, false);
            return new PlansViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final PlansViewHolder holder, int position) {

        final PromoPlans plans = plansList.get(position);

        // Colors and strike-through are written only when a code is applied. Otherwise the row
        // shows the name and the original price alone.
        if (plans.isCodeApplied()){
            // Prices get a leading dollar sign. The "" + on the name turns a null name into the
            // text null instead of throwing.
            holder.planCrossedPriceTextView.setText("$"+plans.getOriginal_price());
            holder.planNewPriceTextView.setText("$"+plans.getNew_price());
            holder.planRadioButton.setText(""+plans.getName());
            holder.planNewPriceTextView.setTextColor(IdCard.AppInstance.getResources().getColor(R.color.price_color));
            holder.planRadioButton.setTextColor(IdCard.AppInstance.getResources().getColor(R.color.material_blue_gray_500));
            holder.planCrossedPriceTextView.setTextColor(IdCard.AppInstance.getResources().getColor(R.color.material_blue_gray_500));
            holder.planCrossedPriceTextView.setPaintFlags(holder.planCrossedPriceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            holder.planCrossedPriceTextView.setText("");
            holder.planNewPriceTextView.setText("$"+plans.getOriginal_price());
            holder.planRadioButton.setText(""+plans.getName());
        }

        // A recycled row shows whether its own position is the checked one, and the checked
        // position's button is the one a later tap unchecks.
        holder.planRadioButton.setChecked(position == currentCheckedRadioPosition);
        if (position == currentCheckedRadioPosition) currentRadioButton = holder.planRadioButton;

        // A tap anywhere on the row is forwarded to the button, so both kinds of tap go through
        // the button's own listener.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.planRadioButton.performClick();
            }
        });

        holder.planRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at tap time from getAdapterPosition rather than taken from
                // the bind, so it stays correct after items move.
                radioButtonSelection(holder.getAdapterPosition(),view,holder,plans);
            }
        });

        // While no row is checked, binding the last row tells the listener -1, empty strings and
        // false, meaning no plan is chosen.
        if (codeAppliedPlanListener != null && currentCheckedRadioPosition == -1 && plansList.size() > 0 && position == plansList.size()-1){
            codeAppliedPlanListener.OnCodeAppliedListener(-1,"","","","",false);
        }
    }

    /**
     * Worked case: rows 0 to 2, with row 0 checked. Tapping row 2 unchecks row 0's remembered
     * button, stores position 2 and the tapped button, checks it, and reports plan 2 with
     * isApplied true. Tapping row 0 again skips the uncheck and reports the same plan once more.
     * While no listener is set, a tap changes nothing here.
     */
    private void radioButtonSelection(int position, View view, PlansViewHolder holder,PromoPlans plans){
        if (codeAppliedPlanListener != null){
            if (position != currentCheckedRadioPosition){
                if (currentRadioButton != null){
                    currentRadioButton.setChecked(false);
                }
            }
            currentCheckedRadioPosition = position;
            currentRadioButton = (RadioButton) view;

            if (currentCheckedRadioPosition != position){
                holder.planRadioButton.setChecked(false);
            } else {
                holder.planRadioButton.setChecked(true);
                if (currentRadioButton != null){
                    if (holder.planRadioButton !=  currentRadioButton){
                        currentRadioButton = holder.planRadioButton;
                    }
                }
                // Passes the plan's id, name, description, new price and original price, in that
                // order.
                codeAppliedPlanListener.OnCodeAppliedListener(plans.getId(),plans.getName(),plans.getDescription(),plans.getNew_price(),plans.getOriginal_price(),true);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return plansList != null ? plansList.size() : 0;
    }

    public void setOnPlanClick(iCodeAppliedListener codeAppliedListener) {
        codeAppliedPlanListener = codeAppliedListener;
    }

    public interface iCodeAppliedListener{
        void OnCodeAppliedListener(int plan_id, String name, String description, String codeNewPrice, String codeOriginalPrice, boolean isApplied);
    }

    /**
     * Does nothing when the list is null or already empty, which avoids a needless redraw. The
     * checked position is left unchanged.
     */
    public void clearAdaptor(){
        if (plansList != null && plansList.size() > 0) {
            plansList.clear();
            notifyDataSetChanged();
        }
    }

}
