/*
 * Lets the user build a PostFilter from spinners and checkboxes and returns it through the dismiss
 * listener on submit. The constructor loads the layout, fills the category spinner from the saved
 * UserProfile, then creates a default link or twitt filter and copies its two flags into the
 * checkboxes. On submit, spinner positions become values by indexing parallel lists and resource
 * arrays.
 */
package ir.jalnolin.app.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import ir.jalnolin.app.R;
import ir.jalnolin.app.api.model.PairValue;
import ir.jalnolin.app.api.model.PostFilter;
import ir.jalnolin.app.api.model.UserProfile;

import java.util.ArrayList;
import java.util.List;

public class FilterDialog extends BaseDialog {
	private Button					mBtnSubmit;
	private Spinner					mSpinCategory;
	private Spinner					mSpinPeriod;
	private Spinner					mSpinSort;
	private CheckBox					mChkDescSort;
	private CheckBox					mChkTop;

	private List<PairValue>			listCategories	= new ArrayList<PairValue>();
	private View.OnClickListener	mOnSubmitClickListener	= new View.OnClickListener() {

															@Override
															public void onClick(View v) {
																// Dismissing first still works: the views keep their
																// selections, which are read into the same
																// PostFilter instance that the listener then
																// receives.
																dismiss();
																mPostFilter.setCategory(getCategoryValue());
																mPostFilter.setInterval(getPeriod());
																mPostFilter.setSortType(getSortType());
																mPostFilter.setHot(mChkTop.isChecked());
																mPostFilter.setSortDescMode(mChkDescSort.isChecked());

																if (mDismissListener != null) {
																	mDismissListener.onDismiss(mPostFilter);
																}
															}
														};
														
	private PostFilter mPostFilter;

	public FilterDialog(Context context,PostFilter.FilterType type) {
		super(context);
		setContentView(R.layout.dialog_filter);
		initViews();
		setCategoriesList();
		// For the twitt filter the category spinner is hidden, but submit still reads it into the
		// filter.
		if(type == PostFilter.FilterType.LINK_FILTER)
		mPostFilter = PostFilter.genNewLinkFilter(mContext);
		else
		{
			mPostFilter = PostFilter.genNewTwittFilter(mContext);
			mSpinCategory.setVisibility(View.GONE);
		}
		
		
		mChkTop.setChecked(mPostFilter.isHot());
		mChkDescSort.setChecked(mPostFilter.isSortDescMode());
		mBtnSubmit.setOnClickListener(mOnSubmitClickListener);
	}

	/**
	 * Inserts an "all" entry with a null id at position 0 so spinner position and listCategories
	 * index stay equal; with no saved profile the list stays empty and no adapter is set here.
	 */
	private void setCategoriesList() {
		UserProfile p = UserProfile.load(mContext);
		if (p != null) {
			listCategories = new ArrayList<PairValue>(p.getCategoriesList());
			ArrayList<String> list = new ArrayList<String>();
			PairValue catAll = new PairValue();
			catAll.setId(null);
			catAll.setTitle(mRes.getString(R.string.filter_all_category));
			listCategories.add(0, catAll);
			for (PairValue cat : listCategories) {
				list.add(cat.getTitle());
			}
			ArrayAdapter<String> snprAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, list);
			mSpinCategory.setAdapter(snprAdapter);
		}
	}

	/**
	 * With categories loaded, the selected position indexes listCategories, so position 0 yields
	 * the null id of the "all" entry; otherwise it indexes filter_category_values, e.g. position 2
	 * gives that array's third value as a string.
	 */
	private String getCategoryValue() {
		String id;
		if (listCategories.size() > 0) {
			id = listCategories.get(mSpinCategory.getSelectedItemPosition()).getId();
		} else {
			int catId = mRes.getIntArray(R.array.filter_category_values)[mSpinCategory.getSelectedItemPosition()];
			id = String.valueOf(catId);
		}
		return id;
	}

	/**
	 * The spinner's entries must be in the same order as filter_period_values, and the selected
	 * position must be a valid index into it; getSortType keeps the same rule with
	 * filter_sort_values.
	 */
	protected int getPeriod() {
		return mRes.getIntArray(R.array.filter_period_values)[mSpinPeriod.getSelectedItemPosition()];
	}

	protected String getSortType() {
		return mRes.getStringArray(R.array.filter_sort_values)[mSpinSort.getSelectedItemPosition()];
	}

	private void initViews() {
		mSpinCategory = (Spinner) findViewById(R.id.dialog_filter_spin_category);
		mSpinPeriod = (Spinner) findViewById(R.id.dialog_filter_spin_period);
		mSpinSort = (Spinner) findViewById(R.id.dialog_filter_spin_sort);
		mChkDescSort = (CheckBox) findViewById(R.id.dialog_filter_chk_desc);
		mChkTop = (CheckBox) findViewById(R.id.dialog_filter_chk_top);
		mBtnSubmit = (Button) findViewById(R.id.dialog_filter_btn_submit);
	}
}
