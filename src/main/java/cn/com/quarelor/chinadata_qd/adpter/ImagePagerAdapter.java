/*
 * Backs the home image pager, with one page per ColumnObj showing its title and picture; a tap
 * starts LinkActivity with that item's link. Pictures come from one ImageLoader shared by all
 * pages, which either returns a bitmap at once or calls back later. initItem replaces the whole
 * list, and getCount reads the current list's size.
 */
package cn.com.quarelor.chinadata_qd.adpter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.chinadata_qd.LinkActivity;
import cn.com.quarelor.chinadata_qd.R;
import cn.com.quarelor.chinadata_qd.model.ColumnObj;
import cn.com.quarelor.chinadata_qd.model.Constants;
import cn.com.quarelor.chinadata_qd.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The home carousel: one page per image news, its picture and title; a tap opens the news link.
 */
public class ImagePagerAdapter extends PagerAdapter {

	private Context context;
	private List<ColumnObj> items = new ArrayList<ColumnObj>();
	private ImageLoader imageLoader = new ImageLoader();

	public ImagePagerAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Only stores the list: it is called off the UI thread, and the pager is reset afterwards.
	 */
	public void initItem(List<ColumnObj> list) {
		// The list is stored as the caller's own object, not a copy.
		items = list;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// final so the click listener below can capture the item.
		final ColumnObj item = items.get(position);
		View view = LayoutInflater.from(context).inflate(R.layout.item_pager_image, container, false);
		final ImageView image = (ImageView) view.findViewById(R.id.image);
		((TextView) view.findViewById(R.id.title)).setText(item.getColumn_Title());
		// A non-null return is shown at once. Otherwise the callback later sets the bitmap on this
		// page's own ImageView.
		Bitmap bitmap = imageLoader.loadBitmap(item.getColumn_img(), new ImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Bitmap bitmap) {
				image.setImageBitmap(bitmap);
			}
		});
		if (bitmap != null) {
			image.setImageBitmap(bitmap);
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, LinkActivity.class);
				// The link goes in KEY_LINK, unlike the news detail screen, which relies on
				// Constants.selected_new.
				intent.putExtra(Constants.KEY_LINK, item.getColumn_link());
				context.startActivity(intent);
			}
		});
		// The page is added here and the same view is returned as its key: isViewFromObject
		// compares by identity, and destroyItem removes that view.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
