/*
 * Lists news titles from ColumnObj rows. Each inflated item_news view carries its tv_news TextView
 * as its tag, so bindView sets the title without searching the view again when
 * EnhancedAdapter.getView passes a recycled row.
 */
package cn.com.quarelor.chinadata_qd.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.quarelor.chinadata_qd.R;
import cn.com.quarelor.chinadata_qd.model.ColumnObj;

import java.util.List;

/**
 * One title row per ColumnObj, using the item_news layout. The caller's list is held as-is.
 */
public class ColumnAdapter extends EnhancedAdapter<ColumnObj> {

	public ColumnAdapter(Context context, List<ColumnObj> list) {
		super(context);
		dataList = list;
	}

	@Override
	protected void bindView(View view, Context context, int position) {
		TextView title = (TextView) view.getTag();
		// getItem indexes dataList directly, so position must be below getCount.
		title.setText(getItem(position).getColumn_Title());
	}

	@Override
	protected View newView(Context context, int position, ViewGroup parent) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_news, null);
		view.setTag(view.findViewById(R.id.tv_news));
		return view;
	}
}
