/*
 * Shows the notification list inside a sliding menu panel and keeps the notification count on the
 * action bar in step with it. The constructor inflates the layout, registers itself as the menu's
 * open listener and binds the adapter to the list. Opening the menu, tapping refresh or tapping
 * mark-as-read then lead to downloadNotifList or setAllNotifAsRead. Both rewrite the same adapter
 * and the count on MainActivity's action bar view.
 */
package ir.jalnolin.app.ui.layout;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import ir.jalnolin.app.R;
import ir.jalnolin.app.activity.MainActivity;
import ir.jalnolin.app.adapter.NotifesListAdapter;
import ir.jalnolin.app.api.listener.ResultListener;
import ir.jalnolin.app.api.model.Notif;
import ir.ellarix.util.Logg;

import java.util.List;

public class NotifesLayout extends BaseLayout implements SlidingMenu.OnOpenedListener, View.OnClickListener {
    private SlidingMenu mSlidingMenu;
    private MainActivity mMainActivityInstance;
    private NotifesListAdapter mAdapter;

    private ListView mListNotifes;
    private ImageView mImgRefresh;
    private ImageView mImgSetAsRead;
    private Animation mAnimRefresh;

    public NotifesLayout(Context context, SlidingMenu slidingMenu, MainActivity mainActivityInstance) {
        super(context);
        mInflater.inflate(R.layout.layout_notifes, this);
        mSlidingMenu = slidingMenu;
        mMainActivityInstance = mainActivityInstance;
        mSlidingMenu.setOnOpenedListener(this);
        initViews();
        // The adapter is given the same activity and menu objects held here.
        mAdapter = new NotifesListAdapter(mContext, mMainActivityInstance, mSlidingMenu);
        mListNotifes.setAdapter(mAdapter);
    }

    private void initViews() {
        mListNotifes = (ListView) findViewById(R.id.layout_notifes_lst);
        mImgRefresh = (ImageView) findViewById(R.id.layout_notifes_img_refresh);
        mImgSetAsRead = (ImageView) findViewById(R.id.layout_notifes_img_set_seen);
        mAnimRefresh = AnimationUtils.loadAnimation(mContext, R.anim.notifes_ic_refresh_rotate);
        mImgRefresh.setOnClickListener(this);
        mImgSetAsRead.setOnClickListener(this);

    }

    @Override
    public void onOpened() {
        Logg.i("MENUOPEN");
        // The download is skipped only when both the primary and the secondary menu report
        // showing; any other combination fetches a fresh list.
        if (!mSlidingMenu.isMenuShowing() || !mSlidingMenu.isSecondaryMenuShowing())
            downloadNotifList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_notifes_img_refresh:
                refreshNotifList();
                break;
            case R.id.layout_notifes_img_set_seen:
                setAllNotifAsRead();
                break;

            default:
                break;
        }

    }

    private void setAllNotifAsRead() {
        Notif.setAllNotifesAsRead(mContext);
        // The call takes no listener, so the list and the count are cleared at once whatever the
        // outcome of the request.
        mAdapter.clear();
        mMainActivityInstance.getActionBarView().setNotifCount(0);
    }

    private void refreshNotifList() {
        animateRefreshIcon();
        // Clearing first leaves the list empty while the request runs; if the request fails, the
        // list stays empty.
        mAdapter.clear();
        downloadNotifList();
    }

    private void animateRefreshIcon() {
        mImgRefresh.startAnimation(mAnimRefresh);

    }

    private void downloadNotifList() {
        Notif.getNotifList(mContext, new ResultListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(List<?> list) {
                super.onSuccess(list);
                // Clearing again here means overlapping downloads, such as a menu open followed by
                // a refresh, replace the list instead of adding the items twice.
                mAdapter.clear();
                List<Notif> listNotifs = (List<Notif>) list;
                for (Notif n : listNotifs)
                    mAdapter.add(n);

                // The count is the number of items received, so a list of 3 sets the count to 3.
                mMainActivityInstance.getActionBarView().setNotifCount(listNotifs.size());
            }

            @Override
            public void onFaild(String error) {
                // On failure the adapter and the count are left as they were.
                super.onFaild(error);
            }

        });
    }

}
