// Stand-in for the Smooch chat SDK's message input field.
package io.smooch.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class BackEventEditText extends AppCompatEditText {
    public BackEventEditText(Context context) {
        super(context);
    }

    public BackEventEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
