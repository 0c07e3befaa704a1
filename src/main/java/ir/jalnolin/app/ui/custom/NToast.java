/*
 * A centred toast with a custom layout, shared through one static instance. The first call to show
 * creates it with that call's context. Later calls reuse it, change its text and show it again, so
 * a new message replaces the old text instead of stacking another toast.
 */
package ir.jalnolin.app.ui.custom;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import ir.jalnolin.app.R;

public class NToast extends Toast {
    /**
     * Created lazily by getInstance and kept for the life of the process, along with the context
     * it was built from.
     */
    private static NToast toast = null;
    private View view;
    private LayoutInflater inflater;

    private NTextView mTvText;

    public NToast(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        view = inflater.inflate(R.layout.toast_custom, null);
        setView(view);
        setGravity(Gravity.CENTER, 0, 0);
        initViews();
    }

    private static NToast getInstance(Context context) {
        if (toast == null)
            toast = new NToast(context);
        return toast;
    }

    private void initViews() {
        mTvText = (NTextView) view.findViewById(R.id.toast_custom_tv_text);
        // Text is 17 scaled pixels, so it follows the user's font-size setting.
        mTvText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f);
    }

    public static void show(Context context, String text) {
        getInstance(context).setText(text);
        getInstance(context).show();
    }

    public static void show(Context context, int textResId) {
        // The resource id is resolved with the caller's context before the shared toast is used.
        show(context, context.getResources().getString(textResId));
    }

    public void setText(String text) {
        mTvText.setText(text);
    }
}
