package cn.com.quarelor.chinadata_qd.adpter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base adapter over dataList: getView reuses a row or builds one with newView, then fills it with
 * bindView. A null dataList counts as empty.
 */
public abstract class EnhancedAdapter<T> extends BaseAdapter {

	protected Context mContext;

	protected List<T> dataList = new ArrayList<T>();

	public EnhancedAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public T getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView == null ? newView(mContext, position, parent) : convertView;
		bindView(view, mContext, position);
		return view;
	}

	public void clear() {
		if (dataList != null) {
			dataList.clear();
		}
		notifyDataSetChanged();
	}

	protected abstract View newView(Context context, int position, ViewGroup parent);

	protected abstract void bindView(View view, Context context, int position);
}
