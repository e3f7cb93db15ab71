/*
 * Shows ColumnObj items as rows with a title and a network image, loaded through the Universal
 * Image Loader singleton. The constructor initialises the loader and builds display options that
 * cache in memory and on disc and fade images in. newView inflates item_news_photo and stores a
 * ViewHolder in the tag, which bindView reads back. addItems appends to the inherited list and
 * refreshes, and the first successful load of each image URI plays an extra fade-in.
 */
package cn.com.quarelor.chinadata_qd.adpter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.chinadata_qd.R;
import cn.com.quarelor.chinadata_qd.model.ColumnObj;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class PhotoNewsAdapter extends EnhancedAdapter<ColumnObj> {
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private DisplayImageOptions options;

	/**
	 * 用列表填充Adapter
	 * 
	 * @param context
	 */
	public PhotoNewsAdapter(Context context) {
		super(context);
		// The loader is a process-wide singleton that must be initialised before displayImage is
		// used; each new adapter calls init with a default configuration built from the context.
		imageLoader.init(new ImageLoaderConfiguration.Builder(context).build());
		//从网络加载图片配置
        options = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading()
		.cacheInMemory()
		.cacheOnDisc()
		.displayer(new FadeInBitmapDisplayer(200))
		.build();
	}

	public void addItems(List<ColumnObj> models) {
		// Null or empty input returns early, so no refresh is triggered when there is nothing to
		// add.
		if (models == null || models.isEmpty()) {
			return;
		}

		dataList.addAll(models);
		notifyDataSetChanged();
	}

	/**
	 * 绑定视图
	 */
	@Override
	protected void bindView(View view, Context context, final int position) {
		final ColumnObj item = getItem(position);
		final ViewHolder holder = (ViewHolder) view.getTag();
		holder.newsTitle.setText(item.getColumn_Title());
		// resetViewBeforeLoading clears a recycled row's old image while the new one loads, and
		// the listener adds the first-time fade.
		imageLoader.displayImage(item.getColumn_img(), holder.newsImage,options, animateFirstListener);
	}

	/**
	 * 构建View
	 */
	@Override
	protected View newView(Context context, int position, ViewGroup parent) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.item_news_photo, null);
		ViewHolder holder = new ViewHolder();
		holder.newsTitle = (TextView) view.findViewById(R.id.item_news_title);
		holder.newsImage = (ImageView) view.findViewById(R.id.item_news_image);
		view.setTag(holder);
		return view;
	}

	/**
	 * 声明控件
	 * 
	 */
	static class ViewHolder {
		TextView newsTitle;
		ImageView newsImage;
	}
	
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static, so a URI shown by any instance counts as seen; the list only grows, and contains
		 * scans it item by item.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
