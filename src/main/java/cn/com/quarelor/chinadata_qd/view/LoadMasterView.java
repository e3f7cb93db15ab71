/*
 * Circular progress view. onDraw fits a ring inside the view with a stroke one tenth of the width,
 * draws a light grey full circle, then a blue arc clockwise from the top over progress percent of
 * 360 degrees, and writes the number in the middle. Nothing here calls invalidate, so a caller
 * that changes the public progress field must request the redraw.
 */
package cn.com.quarelor.chinadata_qd.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the page's loading progress (0-100) as a filling ring with the percentage inside.
 */
public class LoadMasterView extends View {

	public int progress;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();

	public LoadMasterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float stroke = getWidth() / 10f;
		// Inset by the stroke width so the thick line stays inside the view: a width of 100 gives
		// stroke 10 and an oval from 10 to 90.
		oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.LTGRAY);
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(Color.rgb(0x1e, 0x78, 0xd2));
		// -90 degrees is twelve o'clock; progress 25 sweeps 90 degrees.
		canvas.drawArc(oval, -90, 360 * progress / 100f, false, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(getHeight() / 4f);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(Color.DKGRAY);
		// Adding a third of the text size lowers the baseline so the digits sit about the vertical
		// centre.
		canvas.drawText(progress + "%", getWidth() / 2f, getHeight() / 2f + paint.getTextSize() / 3, paint);
	}
}
