/*
 * A GridView that only passes its constructors through; they are package-private, so code outside
 * this package can't call them directly.
 */
package ir.jalnolin.app.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class NGridView extends GridView {

    NGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    NGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    NGridView(Context context) {
        super(context);

    }
}
