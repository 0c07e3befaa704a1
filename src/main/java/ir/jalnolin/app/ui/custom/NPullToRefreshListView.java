/*
 * A pull-to-refresh list view from the handmark library, styled for this app. Each of the four
 * constructors runs the superclass constructor first and then initListView. initListView sets the
 * loading indicator's font, its pull, release and refreshing labels, and its refresh icon from app
 * resources.
 */
package ir.jalnolin.app.ui.custom;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import ir.jalnolin.app.R;
import ir.jalnolin.app.util.Font;

public class NPullToRefreshListView extends PullToRefreshListView {

    public NPullToRefreshListView(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.AnimationStyle style) {
        super(context, mode, style);
        initListView(context);
    }

    public NPullToRefreshListView(Context context, PullToRefreshBase.Mode mode) {
        super(context, mode);
        initListView(context);
    }

    public NPullToRefreshListView(Context context) {
        super(context);
        initListView(context);
    }

    public NPullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListView(context);
    }

    /**
     * Runs after super() so that the loading layouts already exist. Every change goes through the
     * library's loading-layout proxy rather than a single header view.
     */
    private void initListView(Context context) {
        // Uses the same Font.getDefault typeface that NTextView forces, so the refresh labels
        // match the app's text.
        this.getLoadingLayoutProxy().setTextTypeface(Font.getDefault(context));
        this.getLoadingLayoutProxy().setReleaseLabel(
                context.getResources().getString(
                        R.string.pull_to_refresh_release));
        this.getLoadingLayoutProxy().setPullLabel(
                context.getResources().getString(
                        R.string.pull_to_refresh_pull_list));
        this.getLoadingLayoutProxy().setRefreshingLabel(
                context.getResources().getString(
                        R.string.pull_to_refresh_refresh));
        this.getLoadingLayoutProxy().setLoadingDrawable(
                context.getResources().getDrawable(R.drawable.ic_refresh_black));
    }

}
