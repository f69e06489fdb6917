/*
 * Clips its drawing to a rounded rectangle whose corner radius is given in dp. With radius 0, the
 * default for the XML constructors, it draws as a plain ImageView.
 */
package com.telvovex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.telvovex.common.Utils;

public class RoundCornerImageView extends ImageView {

	private float roundcorner = 0f;
	
	public RoundCornerImageView(Context context ,float roundConner) {
		super(context);
		setRoundCorner(roundConner);
	}

	public RoundCornerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundCornerImageView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setRoundCorner(float roundConner){
		// Stored in pixels; for example, 8 dp at density 2 gives 16.
		this.roundcorner =  Utils.dip2px(getContext(), roundConner);
	}

	// 按圆角路径裁剪后再绘制
	@Override
	protected void onDraw(Canvas canvas) {
		if(roundcorner > 0){
			int w = getWidth();
			int h = getHeight();

			Path clipPath = new Path();
			clipPath.addRoundRect(new RectF(0, 0, w, h), roundcorner, roundcorner, Path.Direction.CW);

			// Clipping before super.onDraw keeps everything ImageView draws inside the corners;
			// the path is rebuilt on each draw, so it follows the current size.
			canvas.clipPath(clipPath);
		}
		super.onDraw(canvas);
	}
	
}
