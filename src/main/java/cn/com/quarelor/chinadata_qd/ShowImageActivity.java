/*
 * Builds a swipeable picture viewer from the shared URL lists in `Constants`. It uses
 * `now_img_src_list`, or the single `now_img_src` when that list is empty. Each picture is taken
 * from the SD cache, or shown as a placeholder while a background thread downloads and caches it.
 * The download then hands the bitmap to `updateHandler`, which swaps it into the matching
 * `ViewFlipper` child. `Constants.now_bitmap_list`, the `imageExist` flags and the flipper
 * children share one index. `show_num` tracks the shown child, and the download and forward
 * buttons act only on entries whose flag is true.
 */
package cn.com.quarelor.chinadata_qd;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.com.quarelor.chinadata_qd.model.Constants;
import cn.com.quarelor.chinadata_qd.util.UtilHelper;
import cn.com.quarelor.chinadata_qd.view.MatrixBitmapView;
import cn.com.quarelor.chinadata_qd.weibo.ImagePopup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Full-screen viewer over Constants.now_bitmap_list, with one MatrixBitmapView per entry. Two taps
 * within 200 ms close it; a sideways fling at the fitted size moves between the pictures.
 */
public class ShowImageActivity extends Activity implements
		GestureDetector.OnGestureListener {

	/** 全局上下文 **/
	private Context context;
	
	/**viewFlipper**/
	private ViewFlipper viewFlipper;
	/** 动画 **/
	private Animation rInAnim;// 从右边进入动画
	private Animation rOutAnim;// 到右边退出动画
	private Animation lInAnim;// 从左边进入动画
	private Animation lOutAnim;// 到左边退出动画
	
	/**关闭按钮**/
	private ImageButton but_close;
	/**下载按钮**/
	private ImageButton but_download;
	/**转发按钮**/
	private ImageButton but_transmit;
	
	private final boolean enabled = true;
	
	/** 手势 **/
	private GestureDetector gestureDetector = null;
	/** 索取components **/
	private LayoutInflater inflate = null;
	/**正在加载的图片**/
	private Bitmap image_loading = null;
	/**所有图片的状态**/
	private List<Boolean> imageExist = Collections.synchronizedList(new ArrayList<Boolean>());
	
	/**当前显示第几张图**/
	private int show_num = 0;
	/**图片总共拥有的数量**/
	private int image_num = 0;

	// 按下时图片的 move_next 状态
	public boolean move_next_down = false;
	// 抬起时图片的 move_next 状态
	public boolean move_next_up = false;

	// 记录触摸第一时间
	private int first;
	// 记录触摸第二时间
	private int second = 0;
	// 单点击的次数
	private int count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_image);
		context = this;
		
		// Stores the screen size, less 50 pixels of height, in static `UtilHelper` fields;
		// `updateHandler` later sizes replacement views with them.
		getWH();
		
		inflate = LayoutInflater.from(context);

		// The activity itself is the gesture listener; `setTouch` feeds it each picture's events
		// through `onTouchEvent`.
		gestureDetector = new GestureDetector(this);

		getAllView();
		getAllData();
		setAllView();
	}

	/**
	 * 获取窗口的宽和高
	 */
	private void getWH() {
		// 获取屏幕分辨率
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		UtilHelper.displayWidth = dm.widthPixels;
		UtilHelper.displayHeight = dm.heightPixels - 50;
	}
	
	/**
	 * 依据View的Id获取控件
	 */
	private void getAllView() {
		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		
		but_close = (ImageButton) findViewById(R.id.but_close);
		but_download = (ImageButton) findViewById(R.id.but_download);
		but_transmit = (ImageButton) findViewById(R.id.but_transmit);
		
		but_close.setOnClickListener(onClickListener);
		but_download.setOnClickListener(onClickListener);
		but_transmit.setOnClickListener(onClickListener);
	}

	private void getAllData() {
		rInAnim = AnimationUtils.loadAnimation(context, R.anim.push_right_in);
		rOutAnim = AnimationUtils.loadAnimation(context, R.anim.push_right_out);
		lInAnim = AnimationUtils.loadAnimation(context, R.anim.push_left_in);
		lOutAnim = AnimationUtils.loadAnimation(context, R.anim.push_left_out);
		
		// One placeholder bitmap is shared by every entry still being downloaded.
		if (image_loading == null) {// 初始化加载图片
			image_loading = ((BitmapDrawable) getResources().getDrawable(
					R.drawable.image_loading)).getBitmap();
		}
		
		getAllBitmap();

	}
	
	/**获取图片的bitmap**/
	private void getAllBitmap(){
		
		// Rebuilt from scratch in source order, so entry `a` always belongs to URL `a`, the index
		// the download threads and `updateHandler` use.
		Constants.now_bitmap_list.clear();
		
		int src_size = Constants.now_img_src_list.size();
		// An empty list means single-picture mode, with the lone URL at position 0.
		if(src_size == 0){
			loadAllImage(0, Constants.now_img_src);
		}else{
			for(int a = 0;a < src_size;a++){
				loadAllImage(a, Constants.now_img_src_list.get(a));
			}
		}
	}
	
	/**
	 * 加载图片
	 * @param nowSeat 图片的位置
	 * @param nowImageUrl 图片的地址
	 */
	private void loadAllImage(final int nowSeat, final String nowImageUrl) {

		Bitmap save_bitmap = UtilHelper.getBitmapBySrcFormSD(nowImageUrl,
				Constants.imgPath);
		// A cached copy is used at once and marked as present; no download starts for it.
		if (save_bitmap != null) {
			Constants.now_bitmap_list.add(save_bitmap);
			imageExist.add(true);
		} else {
			// The placeholder reserves slot `nowSeat` synchronously, so the thread's later
			// `set(nowSeat, …)` has an entry to replace.
			Constants.now_bitmap_list.add(image_loading);
			imageExist.add(false);

			// Without a network the placeholder stays and its flag stays false, so download and
			// forward ignore that picture.
			if (UtilHelper.isNetworkAvailable(context)) {
				new Thread() {
					public void run() {
						Bitmap bitmap = UtilHelper.loadBitmapFromUrl(nowImageUrl);
						if (bitmap != null) {

							String fileName = UtilHelper
									.getNameByUrl(nowImageUrl);

							try {
								// A failed save is only logged; the downloaded bitmap is still
								// shown.
								UtilHelper.saveFile(bitmap, fileName,
										Constants.imgPath);
							} catch (IOException e) {
								e.printStackTrace();
							}

							// save
							Constants.now_bitmap_list.set(nowSeat, bitmap);
							
							imageExist.set(nowSeat, true);

							Message msg = new Message();
							msg.what = UPDATE;
							msg.arg1 = nowSeat;
							msg.obj = bitmap;
							// Handled on the main thread only after `onCreate` returns, by which
							// time `setAllView` has added every child.
							updateHandler.sendMessage(msg);
						}
					}
				}.start();
			}
		}
	}

	/**给页面显示的控件布置空间**/
	@SuppressWarnings("deprecation")
	private void setAllView() {
		// Fixes the picture count that `onFling` uses as its upper bound.
		image_num = Constants.now_bitmap_list.size();
		for (int i = 0; i < image_num; i++) {
			final MatrixBitmapView matrixBitmapView = new MatrixBitmapView(this,
					Constants.now_bitmap_list.get(i));
			setTouch(matrixBitmapView);
			// The child index equals the list index, and updateHandler relies on this through
			// msg.arg1. Added without an index, so the displayed child stays 0 as switchLayoutStateTo
			// expects.
			viewFlipper.addView(matrixBitmapView);
		}

		// 切换到点击的图片
		switchLayoutStateTo(Constants.click_image_num);
	}

	/**
	 * A picture's touch handling, also given to the views that updateHandler puts in: a double tap
	 * closes the viewer, and move_next is kept at down (move_next_down) and up (move_next_up, read
	 * by onFling).
	 */
	private void setTouch(final MatrixBitmapView matrixBitmapView) {
		matrixBitmapView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Example: two downs 150 ms apart keep `count`, reach `count == 2` with a gap of
				// 150 and close the viewer; downs 300 ms apart first reset the counters, so the
				// second becomes a new first tap.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// 按下时记录图片的 move_next 状态
					move_next_down = matrixBitmapView.move_next;
					
					if (event.getPointerCount() == 1) {
						int movingTime = (int) System.currentTimeMillis()
								- first;

						if (movingTime > 200) {
							count = 0;
							first = 0;
							second = 0;
						}

						// 如果单点击
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							count++;
							// 记录当时的时间
							if (count == 1) {
								first = (int) System.currentTimeMillis();
							} else if (count == 2) {
								second = (int) System.currentTimeMillis();

								// 如果两次单点击时间小于200毫秒，则判断为双击事件
								int time = second - first;
								if (time <= 200) {
									count = 0;
									first = 0;
									second = 0;

									finish();
								}
							}
						}
					}
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					move_next_up = matrixBitmapView.move_next;
				}
				
				// Returning false lets the picture view still handle the event itself after the
				// gesture detector has seen it.
				onTouchEvent(event);
				return false;
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes with the right-push animation and still passes the key on to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 保存当前图片到手机
	 * 
	 * @param now_seat
	 *            当前显示的图片位置
	 */
	private void saveImageToPhone(int now_seat) {
		
		int src_size = Constants.now_img_src_list.size();
		if(src_size == 0){
			// Single-picture mode saves entry `now_seat` under the name taken from `now_img_src`.
			loadAllImage(0, Constants.now_img_src);
			try {
				UtilHelper.saveFile(Constants.now_bitmap_list.get(now_seat), UtilHelper.getNameByUrl(Constants.now_img_src), Constants.imgDownLoadPath);
				Toast.makeText(context, "下载图片成功", Toast.LENGTH_LONG).show();
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(context, "下载图片失败", Toast.LENGTH_LONG).show();
			}
		}else{
			try {
				// The file is named from the current URL and written to `imgDownLoadPath`; success
				// or failure is shown as a toast.
				UtilHelper.saveFile(Constants.now_bitmap_list.get(now_seat), UtilHelper.getNameByUrl(Constants.now_img_src_list.get(now_seat)), Constants.imgDownLoadPath);
				Toast.makeText(context, "下载图片成功", Toast.LENGTH_LONG).show();
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(context, "下载图片失败", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * 切换到指定的图片
	 */
	public void switchLayoutStateTo(int switchTo) {
		// Moves one child at a time so `show_num` stays equal to the flipper's shown child; going
		// from 0 to 3 calls `showNext` three times.
		while (show_num != switchTo) {
			if (show_num > switchTo) {
				show_num--;
				this.viewFlipper.showPrevious();

			} else {
				show_num++;
				this.viewFlipper.showNext();
			}
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return this.gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Only a picture whose drag was refused at the fitted size (move_next_up) turns: a sideways
		// fling to the left shows the next one, to the right the previous one, none past either end.
		if (!move_next_up || Math.abs(velocityX) <= Math.abs(velocityY)) {
			return false;
		}
		// With 3 pictures and `show_num` at 2, a left fling changes nothing but still returns
		// true.
		if (velocityX < 0 && show_num < image_num - 1) {
			viewFlipper.setInAnimation(lInAnim);
			viewFlipper.setOutAnimation(lOutAnim);
			switchLayoutStateTo(show_num + 1);
		} else if (velocityX > 0 && show_num > 0) {
			viewFlipper.setInAnimation(rInAnim);
			viewFlipper.setOutAnimation(rOutAnim);
			switchLayoutStateTo(show_num - 1);
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.but_close:
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				break;
				
			case R.id.but_download:
				// Placeholder entries have a false flag, so their placeholder is never saved as a
				// picture.
				if(imageExist.get(show_num)){
					saveImageToPhone(show_num);
				}
				break;
			case R.id.but_transmit:
				if(imageExist.get(show_num)){
					
					String nowPath;
					
					int src_size = Constants.now_img_src_list.size();
					// Picks the URL for the current picture in the same way as `getAllBitmap`.
					if(src_size == 0){
						nowPath = Constants.now_img_src;
					}else{
						nowPath = Constants.now_img_src_list.get(show_num);
					}
					
					String filename = UtilHelper.getNameByUrl(nowPath);
					int pop_length = 288;
					// Points the popup at the cached copy under `imgPath`, where `loadAllImage`
					// saved the file; the popup has a fixed width of 288.
					ImagePopup iPopup = new ImagePopup(context,ShowImageActivity.this,Constants.imgPath + filename,ShowImageActivity.this.getLayoutInflater().inflate(R.layout.popup_transmit, null),pop_length,ViewGroup.LayoutParams.WRAP_CONTENT);
					
				    //获得位置  
				    int[] location = new int[2]; 
				    
				    //按钮View的getLocationOnScreen方法会得到按钮的位置  
				    v.getLocationOnScreen(location);  
				    //showAtLocation的方法是将popuwindow显示在整个界面的某个位置，第2,3个参数表示x和y的坐标。  
				    iPopup.showAtLocation(v, Gravity.NO_GRAVITY, location[0],   
				              location[1] - but_transmit.getHeight() * 2);  
				}
				break;
			default:
				break;
			}
		}
	};
	
	// handler相应更新UI，动态加载图片
	public final int UPDATE = 0;
	/**
	 * Replaces the view for a downloaded picture; this runs on the main thread.
	 */
	Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE:

				int src_size = Constants.now_img_src_list.size();
				// In single-picture mode the flipper is emptied and gets just the new view.
				if (src_size == 0) {
					viewFlipper.removeAllViews();
					Bitmap bitmap = (Bitmap) msg.obj;// 直接从msg中拿到bitmap，这样消耗资源更少
					MatrixBitmapView matrixBitmapView = new MatrixBitmapView(context,
							bitmap);
					setTouch(matrixBitmapView);
					viewFlipper.addView(matrixBitmapView);

				} else {
					if (viewFlipper != null) {

						Bitmap bitmap = (Bitmap) msg.obj;// 直接从msg中拿到bitmap，这样消耗资源更少
						MatrixBitmapView matrixBitmapView = new MatrixBitmapView(
								context, bitmap);
						setTouch(matrixBitmapView);

						// Sized from the screen dimensions stored by `getWH`.
						ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
								UtilHelper.displayWidth,UtilHelper.displayHeight);
						// The new view takes the place of child msg.arg1; the shown child stays.
						viewFlipper.removeViewAt(msg.arg1);
						viewFlipper.addView(matrixBitmapView, msg.arg1, params);
						viewFlipper.setDisplayedChild(show_num);
					}
				}
				break;
			}
			// The superclass handler runs after the update for every message.
			super.handleMessage(msg);
		}

	};
}
