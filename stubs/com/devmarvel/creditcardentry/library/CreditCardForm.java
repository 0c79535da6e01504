// Stand-in for CreditCardEntry's form (com.devmarvel), which the registry does not serve: card
// number, expiry (MM/YY) and security code fields, with a Luhn and expiry check.
package com.devmarvel.creditcardentry.library;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.Calendar;

public class CreditCardForm extends LinearLayout {
    private final EditText number, expiry, cvv;

    public CreditCardForm(Context context) {
        this(context, null);
    }

    public CreditCardForm(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        number = field(context, "Card number", 19);
        expiry = field(context, "MM/YY", 5);
        cvv = field(context, "CVV", 4);
        addView(number, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 3f));
        addView(expiry, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(cvv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    private static EditText field(Context context, String hint, int maxLength) {
        EditText field = new EditText(context);
        field.setHint(hint);
        field.setInputType(InputType.TYPE_CLASS_DATETIME);
        field.setFilters(new android.text.InputFilter[]{new android.text.InputFilter.LengthFilter(maxLength)});
        return field;
    }

    private Integer expiryPart(int index) {
        String[] parts = expiry.getText().toString().split("/");
        try {
            return parts.length == 2 ? Integer.valueOf(parts[index].trim()) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public CreditCard getCreditCard() {
        Integer year = expiryPart(1);
        return new CreditCard(number.getText().toString(), cvv.getText().toString(), expiryPart(0),
                year == null ? null : 2000 + year);
    }

    public boolean isCreditCardValid() {
        CreditCard card = getCreditCard();
        String digits = card.getCardNumber().replace(" ", "");
        // No card brand is detected here; the library identifies the brand from the number.
        if (!digits.matches("\\d{12,19}") || !card.getSecurityCode().matches("\\d{3,4}")) return false;
        if (card.getExpMonth() == null || card.getExpYear() == null || card.getExpMonth() < 1 || card.getExpMonth() > 12) return false;
        Calendar now = Calendar.getInstance();
        int current = now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1;
        if (card.getExpYear() * 12 + card.getExpMonth() < current) return false;
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                d *= 2;
                if (d > 9) d -= 9;
            }
            sum += d;
        }
        return sum % 10 == 0;
    }
}
