/*
 * Runs a sync step that creates a Shenasa client and waits for its callbacks rather than finishing
 * inside sync(). A registration callback stores the device id in a static field shared by all
 * instances and reports the sync as finished; an error callback reports failure wrapped as a
 * NetworkErrorException. A separate notify callback copies update details into UpdatePrefrecene
 * without ending the sync.
 */
package ir.ellarix.util.sync;

import android.accounts.NetworkErrorException;
import android.content.Context;

import ir.ellarix.shenasa.ManagerNotifyItem;
import ir.ellarix.shenasa.Shenasa;
import ir.ellarix.shenasa.interfaces.OnInfoRegisteredListener;
import ir.ellarix.shenasa.interfaces.OnNewManagerNotifyAvailableListener;
import ir.ellarix.util.Logg;
import ir.ellarix.util.Setting;
import ir.ellarix.util.preference.UpdatePrefrecene;

public class ShenasaSync extends SyncableObject implements OnInfoRegisteredListener, OnNewManagerNotifyAvailableListener {

    protected static String mDeviceId;

    public ShenasaSync(Context context) {
        super(context);
    }

    @Override
    protected void sync() {
        // Listeners are attached after construction, and this class ends the sync only from the
        // callbacks below.
        final Shenasa sh = new Shenasa(mContext, Setting.getShenasaAppId(), Setting.isLoadFromLocal());
        sh.setOnInfoRegisteredListener(this);
        sh.setNewManagerNotifyListener(this);
    }

    @Override
    public void onInfoRegisteredListener(String deviceId, String applicationId) {
        mDeviceId = deviceId;
        Logg.i("mAppId=>" + mPackageId + "        mDeviceId=>" + mDeviceId);
        onSyncFinish();

    }

    @Override
    public void onError(String data) {
        onSyncError(new NetworkErrorException(data));
    }

    @Override
    public void onNewManagerNotifyAvailable(ManagerNotifyItem item) {
        UpdatePrefrecene pref = new UpdatePrefrecene(mContext);
        pref.setVersionCode(item.getVersionCode());
        pref.setChangeLog(item.getChangelogs());
        pref.setDownloadLink(item.getDownloadLink());
        pref.setVersionName(item.getVersionName());
        pref.setSystemMessage(item.isSystemMessage());
    }

}
