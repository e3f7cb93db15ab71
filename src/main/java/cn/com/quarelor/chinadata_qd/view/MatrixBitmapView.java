/*
 * Shows one bitmap that a Matrix scales and moves, with one-finger drag and two-finger pinch zoom.
 * Construction fits the image to the UtilHelper screen size and centres it. Lifting the finger
 * clamps the scale between the fit scale and 4 and pulls the image back onto the screen. Each
 * touch event posts an UPDATE message whose handler invalidates the view, so onDraw repaints with
 * the current matrix.
 */
package cn.com.quarelor.chinadata_qd.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;

import cn.com.quarelor.chinadata_qd.util.UtilHelper;

public class MatrixBitmapView extends View {

	private Context context;
	private Bitmap bmp;
	private int bitmapWidth;
	private int bitmapHeight;
	private int scaleWidth;
	private int scaleHeight;
	private Bitmap bitmap;
	/**
	 * True while a drag is being ignored because the image sits at the fit scale; it is reset on
	 * every finger lift.
	 */
	public boolean move_next;
	private Matrix matrix; // 移动矩阵
	private PointF start;// 移动时和双点缩放时用的点
	private PointF mid;// 双点触摸的中点
	private float oldDist = 1f;// 上一次的距离
	/**
	 * X scale of matrix, refreshed after each pinch step and in checkView; it is compared with
	 * minScale to decide whether dragging is allowed.
	 */
	private float changeScale; // 改变后的缩放值
	private final int NONE = 0;
	private final int DRAG = 1;
	private final int ZOOM = 2;
	private int mode = NONE; // 屏幕触摸模式标记:无(NONE),拖动(DRAG) , 缩放(ZOOM)
	private float MAX_SCALE = 4f; // 设置图片最大的放大率
	/**
	 * Scale at which the whole bitmap fits the screen; it is set only in minZoom.
	 */
	private float minScale;
	/**
	 * Scratch copy of matrix, used to map the bitmap bounds without changing matrix itself.
	 */
	private Matrix m = new Matrix();
	private final boolean initialized;
	public final int UPDATE = 0;
	

	public MatrixBitmapView(Context context, Bitmap bitmap) {
		super(context);
		initialized = false;
		matrix = new Matrix();
		start = new PointF();
		mid = new PointF();
		this.context = context;
		this.bmp = bitmap;
		bitmapWidth = bmp.getWidth();
		bitmapHeight = bmp.getHeight();
		// UtilHelper.displayWidth and displayHeight must already be set, because the fit scale and
		// the centring both read them.
		draw();
	}

	/**
	 * 绘制图片
	 */
	public void draw() {
		minZoom();
		center();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.TRANSPARENT);
		// 显示当前视图所在位置
		canvas.drawBitmap(bmp, matrix, null);
	}

	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mode = DRAG;
			start.set(event.getX(), event.getY());

			break;
		// Zoom starts only when the fingers are more than 10 px apart, so the later ratio
		// newDist/oldDist never divides by a near-zero distance.
		case MotionEvent.ACTION_POINTER_2_DOWN:
			oldDist = spacing(event);
			if (oldDist > 10f) {
				midPoint(mid, event);
				mode = ZOOM;
				move_next = false;
			}
			break;
		case MotionEvent.ACTION_UP:

			// When the drag was blocked at fit scale (move_next), the view is not re-centred.
			// Otherwise checkView clamps the scale and pulls the image back into place.
			if (!move_next) {
				checkView();
			}

			move_next = false;
			break;
		case MotionEvent.ACTION_MOVE:

			if (mode == DRAG) {

				// The exact float comparison blocks dragging only while the scale has not moved
				// off the fit scale, or has been clamped back to it.
				move_next = judgeState();

				if (!move_next) {
					// The move is applied as the offset since the previous event, and start is
					// then reset, so each event adds only its own step.
					matrix.postTranslate(event.getX() - start.x, event.getY()
							- start.y);
					start.set(event.getX(), event.getY());

				}
			} else {
				float newDist = spacing(event);
				if (newDist > 10f) {
					// For example, oldDist 200 and newDist 220 give a step of 1.1 around the
					// midpoint. Because oldDist is updated each time, the steps multiply to the
					// total finger-distance ratio.
					float scale = newDist / oldDist;
					oldDist = newDist;
					matrix.postScale(scale, scale, mid.x, mid.y);

					float[] values = new float[9];
					matrix.getValues(values);
					changeScale = values[Matrix.MSCALE_X];

				}
			}
			break;

		}
		// Every action, including ignored ones, posts a redraw through viewHandler.
		Message msg = new Message();
		msg.what = UPDATE;
		viewHandler.sendMessage(msg);
		return true;
	}
	
	Handler viewHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE:
				invalidate();
				break;

			}
			super.handleMessage(msg);
		}
	};

	private boolean judgeState() {
		if (changeScale == minScale) {
			return true;
		}
		return false;

	}

	/**
	 * 当放大缩小之后判断当前view的位置是否合理，如果不合理就进行位移回到合理位置
	 */
	private void checkView() {
		float[] values = new float[9];
		matrix.getValues(values);
		changeScale = values[Matrix.MSCALE_X];
		// Scale is clamped only after a pinch. setScale also clears any translation, so the
		// centring afterwards positions the image again.
		if (mode == ZOOM) {
			if (changeScale < minScale) {
				matrix.setScale(minScale, minScale);
				changeScale = minScale;
			}
			if (changeScale > MAX_SCALE) {
				matrix.setScale(MAX_SCALE, MAX_SCALE);
				changeScale = MAX_SCALE;
				// For example, a 1000x800 bitmap on a 1080-wide screen is 4000 wide at scale 4,
				// giving deltaX = -((4000-1080)/2 + 0) = -1460. This puts the image's middle at
				// the screen's middle.
				zoomcenter(true, true);
			}

		}
		center();
	}

	/**
	 * 图片伸缩到合适的大小 防止太大或太小
	 */
	private void minZoom() {
		// For example, a 1000x800 bitmap on a 1080x1920 screen gives min(1.08, 2.4) = 1.08, so the
		// width fills the screen.
		minScale = Math.min(
				(float) UtilHelper.displayWidth / (float) bmp.getWidth(),
				(float) UtilHelper.displayHeight / (float) bmp.getHeight());
		matrix.postScale(minScale, minScale);
		changeScale = minScale;
	}

	/**
	 * 图片居中显示
	 */
	private void center() {
		center(true, true);
	}

	/**
	 * 图片居中平移的判断
	 * 
	 * @param horizontal
	 * @param vertical
	 */
	protected void center(boolean horizontal, boolean vertical) {

		m.set(matrix);
		RectF rect = new RectF(0, 0, bmp.getWidth(), bmp.getHeight());
		m.mapRect(rect);

		float height = rect.height();
		float width = rect.width();

		float deltaX = 0, deltaY = 0;

		if (vertical) {

			int screenHeight = UtilHelper.displayHeight;
			if (height < screenHeight) {
				deltaY = (screenHeight - height) / 2 - rect.top;
			} else if (rect.top > 0) {
				deltaY = -rect.top;
			} else if (rect.bottom < screenHeight) {
				deltaY = screenHeight - rect.bottom;
			}
		}

		if (horizontal) {
			int screenWidth = UtilHelper.displayWidth;
			if (width < screenWidth) {
				deltaX = (screenWidth - width) / 2 - rect.left;
			} else if (rect.left > 0) {
				deltaX = -rect.left;
			} else if (rect.right < screenWidth) {
				deltaX = screenWidth - rect.right;
			}
		}
		matrix.postTranslate(deltaX, deltaY);
	}

	/**
	 * 图片居中平移
	 * 
	 * @param horizontal
	 * @param vertical
	 */
	protected void zoomcenter(boolean horizontal, boolean vertical) {
		m.set(matrix);
		RectF rect = new RectF(0, 0, bmp.getWidth(), bmp.getHeight());
		m.mapRect(rect);

		float height = rect.height();
		float width = rect.width();

		float deltaX = 0, deltaY = 0;
		if (vertical) {

			int screenHeight = UtilHelper.displayHeight;
			if (height < screenHeight) {
				deltaY = (screenHeight - height) / 2 - rect.top;
			} else {
				// Unlike center, this also centres an image larger than the screen, by moving its
				// midpoint to the screen midpoint.
				deltaY = -((rect.bottom - rect.top - screenHeight) / 2 + rect.top);
			}
		}
		if (horizontal) {
			int screenWidth = UtilHelper.displayWidth;
			if (width < screenWidth) {
				deltaX = (screenWidth - width) / 2 - rect.left;
			} else {
				deltaX = -((rect.right - rect.left - screenWidth) / 2 + rect.left);
			}
		}
		matrix.postTranslate(deltaX, deltaY);
	}

	/**
	 * 触碰两点间的距离
	 * 
	 * @param event
	 * @return
	 */
	private float spacing(MotionEvent event) {
		float x = 0;
		float y = 0;
		// With fewer than two pointers the result is 0, which fails the 10 px checks in
		// onTouchEvent.
		if (event.getPointerCount() >= 2) {
			x = event.getX(0) - event.getX(1);
			y = event.getY(0) - event.getY(1);
		}
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * 取触碰两点的中点
	 * 
	 * @param point
	 * @param event
	 */
	private void midPoint(PointF point, MotionEvent event) {
		// Reads pointers 0 and 1, so it is called only after the spacing check confirmed two
		// pointers.
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

}
