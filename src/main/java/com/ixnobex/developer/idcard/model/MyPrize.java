/*
 * Holds the current prize and sponsor id in static fields, so every MyPrize instance reads and
 * writes the same shared values. A prize can be set from a JSON object or passed in directly. The
 * sponsor id starts as the string "0" until setSponsorId is called.
 */
package com.ixnobex.developer.idcard.model;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPrize {
    private static PrizeModel prizeModel;
    private static String sponsor_id = "0";

    public PrizeModel getPrize() {
        // Requires an earlier setPrize call, because prizeModel is null until then. A model whose
        // price, name and id are all null counts as no prize and gives null.
        if (prizeModel.getPrice() == null && prizeModel.getName() == null && prizeModel.getId() == null) {
            return null;
        } else {
            return prizeModel;
        }
    }

    public void setPrize(JSONObject object) {
        // The new model replaces the old one before parsing starts. If a key is missing,
        // JSONException stops the copy partway and the partly filled model stays stored.
        prizeModel = new PrizeModel();
        try {
            prizeModel.setId(object.getString("id"));
            prizeModel.setName(object.getString("name"));
            prizeModel.setDescription(object
                    .getString("description"));
            prizeModel.setPrice(object.getString("price"));
            prizeModel
                    .setOdds_of_winning(object
                            .getString("odds_of_winning"));
            prizeModel.setCreated_at(object.getString("created_at"));
            prizeModel.setUpdated_at(object.getString("updated_at"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setPrize(PrizeModel model) {
        prizeModel = model;
    }

    public String getSponsorId() {
        return sponsor_id;
    }

    public void setSponsorId(String id) {
        sponsor_id = id;
    }
}
