/*
 * Lists category titles. newView inflates item_publicinfo and stores its tv_firsttype TextView as
 * the row's tag. bindView reads that tag back to set the title for the row's position, so recycled
 * rows need no view lookup.
 */
package cn.com.quarelor.chinadata_qd.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.quarelor.chinadata_qd.R;
import cn.com.quarelor.chinadata_qd.model.CategoryObj;

import java.util.List;

/**
 * One title row per CategoryObj, using the item_publicinfo layout.
 */
public class CategoryAdapter extends EnhancedAdapter<CategoryObj> {

	public CategoryAdapter(Context context, List<CategoryObj> list) {
		super(context);
		// Assigned, not copied, so later changes to the caller's list show after
		// notifyDataSetChanged.
		dataList = list;
	}

	@Override
	protected void bindView(View view, Context context, int position) {
		TextView title = (TextView) view.getTag();
		title.setText(getItem(position).getCategory_Title());
	}

	@Override
	protected View newView(Context context, int position, ViewGroup parent) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_publicinfo, null);
		view.setTag(view.findViewById(R.id.tv_firsttype));
		return view;
	}
}
