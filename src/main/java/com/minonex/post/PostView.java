/*
 * Manages one overlay window that shows a text notice. The first getPstView call inflates the
 * layout and adds it to the WindowManager right away, hidden. After that, showing and closing only
 * toggle visibility, while removePostView detaches the view. Position and size are kept in
 * smallWindowParams, which the getters read and setPostViewPosition rewrites and applies.
 */
package com.minonex.post;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.mireren.czm.applicationcenter.R;

public class PostView {

	private View view;
	private TextView postTextView;
	private Context context;
	private WindowManager windowManager;
	private WindowManager.LayoutParams smallWindowParams;
	/**
	 * Built on the first getPstView call with that call's Context. Later calls return the same
	 * object whatever Context they pass.
	 */
	private static PostView pstView;

	public static PostView getPstView(Context c)
	{
		if (pstView==null)
		{
			pstView=new PostView(c);
		}
		return pstView;
	}

	@SuppressLint("ResourceAsColor")
	private PostView(Context c)
	{
		context=c;
		windowManager=(WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		view=LayoutInflater.from(context).inflate(R.layout.post_view,null);
		postTextView=(TextView) view.findViewById(R.id.postTextview);
		smallWindowParams=new LayoutParams();
		creatWindow(context);
		// creatWindow has already attached the view, so it starts inside the window but invisible.
		view.setVisibility(View.GONE);
	}

	public TextView getPostTextView()
	{
		return postTextView;
	}

	private void creatWindow(Context c) {
		// The fixed width is 800 pixels and the height follows the content. With bottom and
		// centre-horizontal gravity, x and y act as offsets from that anchor.
		smallWindowParams.width=800;
		smallWindowParams.height=LayoutParams.WRAP_CONTENT;
		smallWindowParams.type=LayoutParams.TYPE_PHONE;
		smallWindowParams.format=PixelFormat.RGBA_8888;
		smallWindowParams.flags=LayoutParams.FLAG_NOT_FOCUSABLE;
		smallWindowParams.gravity=Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
		smallWindowParams.x=1500;
		smallWindowParams.y=280;
		windowManager.addView(view,smallWindowParams);
	}
	
	public void showPostView()
	{
		view.setVisibility(View.VISIBLE);
	}
	
	public void closePostView()
	{
		view.setVisibility(View.GONE);
	}
	
	/**
	 * The singleton still holds the detached view afterwards, and showPostView and closePostView
	 * only change its visibility.
	 */
	public void removePostView()
	{
		windowManager.removeView(view);
	}

	
	public boolean isPostViewShow()
	{
		return view.isShown();
	}
	
	
	/**
	 * 设置位置，长宽
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 */
	public void setPostViewPosition(int x,int y,int w,int h)
	{
		// The offsets subtract half of the current width and height before w and h are stored, so
		// the centring uses the old size. With width 800, x=1000 gives 600. With WRAP_CONTENT
		// (-2), x=1000 gives 1001.
		smallWindowParams.x=x-getWidth()/2;
		smallWindowParams.y=y-getHeight()/2;
		// Both named cases store the same value the default would, so w and h are always stored as
		// given.
		switch(w)
		{
		case LayoutParams.WRAP_CONTENT:
			smallWindowParams.width=LayoutParams.WRAP_CONTENT;
			break;
		case LayoutParams.MATCH_PARENT:
			smallWindowParams.width=LayoutParams.MATCH_PARENT;
			break;
		default :
			smallWindowParams.width=w;
			break;
		}
		switch(h)
		{
		case LayoutParams.WRAP_CONTENT:
			smallWindowParams.height=LayoutParams.WRAP_CONTENT;
			break;
		case LayoutParams.MATCH_PARENT:
			smallWindowParams.height=LayoutParams.MATCH_PARENT;
			break;
		default :
			smallWindowParams.height=h;
			break;
		}
		windowManager.updateViewLayout(view, smallWindowParams);	
	}
	
	
	public int getX()
	{
		return smallWindowParams.x;
	}
	
	public int getY()
	{
		return smallWindowParams.y;
	}
	
	public int getWidth()
	{
		return smallWindowParams.width;
	}
	
	public int getHeight()
	{
		return smallWindowParams.height;
	}
}
