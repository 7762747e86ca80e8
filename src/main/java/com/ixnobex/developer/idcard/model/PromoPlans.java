package com.ixnobex.developer.idcard.model;

import java.util.Locale;

/**
 * A plan offered with a promo code. The fields are filled directly from the server's answer; the
 * prices are handed on as dot-decimal text with two places, e.g. "19.99".
 */
public class PromoPlans {
    public int id;
    public String name;
    public String description;
    public double original_price;
    public double new_price;
    private boolean codeApplied;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getOriginal_price() {
        return String.format(Locale.US, "%.2f", original_price);
    }

    public String getNew_price() {
        return String.format(Locale.US, "%.2f", new_price);
    }

    public boolean isCodeApplied() {
        return codeApplied;
    }

    public void setCodeApplied(boolean codeApplied) {
        this.codeApplied = codeApplied;
    }
}
