/*
 * Click handler that opens ProfileActivity for one fixed username. Each tap packs that username
 * into a new Bundle under the key "username" and hands it to ActivityUtil.startActivity with the
 * stored Activity.
 */
package ir.jalnolin.app.api.listener;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import ir.jalnolin.app.activity.ProfileActivity;
import ir.ellarix.util.ActivityUtil;

public class AvatarClickListener implements View.OnClickListener {

    private Activity mActivity;
    private String username;

    public AvatarClickListener(Activity activity, String username) {
        mActivity = activity;
        this.username = username;
    }

    @Override
    public void onClick(View v) {
        Bundle b = new Bundle();
        b.putString("username", username);
        ActivityUtil.startActivity(mActivity, b, ProfileActivity.class);
    }
}
