/*
 * Draws a bordered outline and places one button in its top-left corner. Both constructors clear
 * the will-not-draw flag and then call init, so the button is added once and onDraw runs for this
 * layout. All sizes are fixed pixel values, so the outline is laid out for an area of about 1920
 * by 1080.
 */
package com.mireren.czm.FatherView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.mireren.all.language.R;

public class BackControlView extends RelativeLayout{
	
	public BackControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// RelativeLayout skips onDraw by default, so without this the outline would never appear.
		this.setWillNotDraw(false);
		init();
	}
	public BackControlView(Context context) {
		super(context);
		this.setWillNotDraw(false);
		init();
	}

	private void init(){
		Button addBut=new Button(getContext());
		addBut.setText(R.string.app_name_update);
		addBut.setTextColor(Color.WHITE);
		addBut.setTextSize(25f);
		addBut.setBackgroundResource(com.mireren.czm.applicationcenter.R.drawable.border_line_while);
		addBut.setGravity(Gravity.CENTER);
		
		// The 380 by 180 button, with margins of 20 and 10, sits inside the notch that onDraw
		// outlines from (20,10) to (400,200).
		LayoutParams params=new LayoutParams(380, 180);
		params.leftMargin=20;
		params.topMargin=10;
		
		this.addView(addBut, params);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Path path = new Path(),path_width=new Path();
		Paint paint = new Paint(),p2=new Paint(),p3=new Paint();
		paint.setColor(Color.rgb(92, 172, 238));
		paint.setStrokeWidth(5f);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE); 
		
		p2.setColor(Color.WHITE);
    	p2.setTextSize(45f);
    	p2.setStrokeWidth(5f);
    	p2.setAntiAlias(true);
    	p2.setStyle(Paint.Style.STROKE); 
    	
    	p3.setColor(Color.WHITE);
    	p3.setTextSize(45f);
    	p3.setStrokeWidth(1f);
    	
		path.moveTo(20f,10f);
		path.lineTo(1900, 10f);
		path.lineTo(1900, 1050);
		path.lineTo(400f, 1050f);
		path.lineTo(400f, 200f);
		path.lineTo(20f, 200f);
		path.lineTo(20f, 10f);
		
		canvas.drawPath(path, paint);
		
		
		// A white stroke runs from the notch's lower-left corner down to (20,400), then across to
		// x 400.
		path_width.moveTo(20f, 200f);
		path_width.lineTo(20f, 400f);
		path_width.lineTo(400f,400f);
		canvas.drawPath(path_width, p2);
	}
}
