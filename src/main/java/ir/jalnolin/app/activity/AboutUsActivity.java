package ir.jalnolin.app.activity;

import android.os.Bundle;

import ir.jalnolin.app.R;
import ir.jalnolin.app.ui.custom.NTextView;
import ir.jalnolin.app.ui.view.ActionbarView;
import ir.jalnolin.app.util.Font;
import ir.ellarix.JustifiedTextView;
import ir.ellarix.util.AppUtil;
import ir.ellarix.util.SizeUtil;

public class AboutUsActivity extends BaseFragmentActivity {

	private JustifiedTextView mTvText;
	private NTextView mTvVersionNo;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		initViews();
		
		// Concatenating with "" gives a String even when the version name is null; a null name
		// shows as "null".
		mTvVersionNo.setText(AppUtil.getAppVersionName(mContext)+"");
		mActionbarView.setTitle(mRes.getString(R.string.menu_about_us));
	}

	private void initViews() {
		mTvVersionNo = (NTextView) findViewById(R.id.activity_about_us_tv_version_value);
		mTvText = (JustifiedTextView) findViewById(R.id.activity_about_us_tv_text);
		// 6 dp is converted to pixels, so line spacing scales with screen density.
		mTvText.setLineSpacing(SizeUtil.getInstance(mContext)
				.getRootPxFromDp(6));
		mActionbarView = new ActionbarView(this);
		// set font
		mTvText.setTypeFace(Font.getDefault(mContext));
	}

}
