/*
 * A TextView whose setTypeface override always applies Font.getDefault instead of the typeface it
 * is given.
 */
package ir.jalnolin.app.ui.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import ir.jalnolin.app.util.Font;

public class NTextView extends TextView {

    public NTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NTextView(Context context) {
        super(context);
    }

    @Override
    public void setTypeface(Typeface tf) {
        // The tf argument is discarded, so callers can't change the font, even for a bold or
        // italic variant.
        super.setTypeface(Font.getDefault(getContext()));
    }
}
