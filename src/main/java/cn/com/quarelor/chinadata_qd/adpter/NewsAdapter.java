/*
 * Shows a list of ColumnObj items as plain text rows. Each row is inflated from item_news_small
 * with a ViewHolder cached in the view's tag, and binding reads that holder back to write the
 * item's title into its TextView.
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

public class NewsAdapter extends EnhancedAdapter<ColumnObj> {

	/**
	 * 用列表填充Adapter
	 * 
	 * @param context
	 */
	public NewsAdapter(Context context, List<ColumnObj> list) {
		super(context);
		// Keeps the caller's list object as the inherited dataList rather than copying it, so the
		// adapter reads that same list.
		dataList = list;
	}

	/**
	 * 绑定视图
	 */
	@Override
	protected void bindView(View view, Context context, final int position) {
		final ColumnObj item = getItem(position);
		final ViewHolder holder = (ViewHolder) view.getTag();
		holder.tv_new.setText(item.getColumn_Title());
	}

	/**
	 * 构建View
	 */
	@Override
	protected View newView(Context context, int position, ViewGroup parent) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.item_news_small, null);
		ViewHolder holder = new ViewHolder();
		holder.tv_new = (TextView) view.findViewById(R.id.tv_news);
		view.setTag(holder);
		return view;
	}

	/**
	 * 声明控件
	 * 
	 */
	class ViewHolder {
		TextView tv_new;
	}
}
