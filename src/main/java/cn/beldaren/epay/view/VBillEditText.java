package cn.beldaren.epay.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

import java.math.BigDecimal;

/**
 * Amount field driven by the bill keypad. It always holds a plain amount: digits and "." build
 * it, "+" and "=" add amounts as a pocket calculator does.
 */
public class VBillEditText extends EditText {

    /**
     * Sum of the amounts added with "+", null when no addition is pending.
     */
    private BigDecimal sum = null;

    /**
     * True while the field shows a result of "+" or "=". The next digit starts a new amount.
     */
    private boolean result = false;

    public VBillEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The keypad types into the field, so no soft keyboard.
        setInputType(InputType.TYPE_NULL);
    }

    /**
     * Applies one keypad key: "0"-"9", ".", "+" or "=". A key that would make no amount (a second
     * dot, a third decimal, a leading zero) is ignored.
     */
    public void append(String key) {
        String text = getText().toString();
        if ("+".equals(key) || "=".equals(key)) {
            BigDecimal amount = text.isEmpty() ? BigDecimal.ZERO : new BigDecimal(text);
            // Right after "+" the field shows the sum itself, so it is not added twice.
            if (sum != null && !result) {
                amount = sum.add(amount);
            }
            show(amount.stripTrailingZeros().toPlainString());
            sum = "+".equals(key) ? amount : null;
            result = true;
            return;
        }
        if (result) {
            text = "";
        }
        String next;
        if (".".equals(key)) {
            next = text.isEmpty() ? "0." : text + ".";
        } else {
            next = "0".equals(text) ? key : text + key;
        }
        if (!next.matches("(0|[1-9][0-9]*)(\\.[0-9]{0,2})?")) {
            return;
        }
        show(next);
        result = false;
    }

    /**
     * Drops the last character. What is left counts as the amount being typed.
     */
    public void deleteLast() {
        String text = getText().toString();
        if (!text.isEmpty()) {
            show(text.substring(0, text.length() - 1));
        }
        result = false;
    }

    /**
     * Clears the field and the pending sum.
     */
    public void reset() {
        show("");
        sum = null;
        result = false;
    }

    private void show(String text) {
        setText(text);
        setSelection(text.length());
    }
}
