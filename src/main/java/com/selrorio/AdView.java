package com.selrorio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mireren.czm.applicationcenter.R;

import java.util.ArrayList;

/**
 * Floating ad window added directly to the WindowManager, kept as one process-wide instance.
 */
public class AdView {
	// 传回来的context
	private Context context;
	private WindowManager windowManager;
	private WindowManager.LayoutParams smallWindowParams;

	// layout xml
	private View view;
	private RelativeLayout layout;
	private ImageView adImage1, adImage2;
	private ImageButton exitButton;

	private static AdView adView = null;
	private boolean isShowAdFlag = true;
	private volatile boolean isRun = false;

	
	/**
	 * All field initializers, including adImagePaths, position and handler, run before this body
	 * even though they are declared further down.
	 */
	private AdView(Context context) {
		this.context = context;

		// 获取WindowManager
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		LayoutInflater inflater = LayoutInflater.from(context);

		// 对应整个LAYOUT
		view = inflater.inflate(R.layout.ad_view, null);

		smallWindowParams = new WindowManager.LayoutParams();
		// The view must already be added to the window before setAdViewPosition, because
		// updateViewLayout needs an attached view.
		creatWindow(context);
		view.setVisibility(View.GONE);

		// 初始化广告位置和层次
		System.out.println("layout--------->-2");
		// getWidth() is still WRAP_CONTENT (-2) here, so x = 210 - (-2 / 2) = 211, and y = 221.
		// With CENTER gravity these are offsets from the screen centre.
		setAdViewPosition(210, 220, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);

		// 广告界面LAYOUT
		layout = (RelativeLayout) view.findViewById(R.id.layout_ad);

		// 扫描前期下载好的广告数据
		new ScanAdImagePath(adImagePaths);

		System.out.println(adImagePaths.size() + "  广告图片个数");

		adImage1 = (ImageView) view.findViewById(R.id.imageView1);
		adImage2 = (ImageView) view.findViewById(R.id.imageView2);

		// 初始化广告展示，如果图片数据为空，则广告图片设置布尔型为FALSE，不展示广告
		switch (adImagePaths.size()) {
		// With no images the window stays hidden, because showAdView checks this flag.
		case 0:
			isShowAdFlag = false;
			break;
		default:
			adImage1.setImageURI(Uri.parse(adImagePaths.get(0)));
			// Both slots start on the first image. The handler later advances adImage2 and then
			// copies the same image into adImage1.
			adImage2.setImageURI(Uri.parse(adImagePaths.get(0)));
			break;
		}

		// 关闭按钮设置
		exitButton = (ImageButton) view.findViewById(R.id.exitButton1);
		exitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("关闭广告");
				closeAdView();
			}
		});

		// 广告图片点击监听
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeAdView();
				try {
					Intent intent = new Intent("com.minonex.adview.AdActivity");
					// Needed because the context may not be an Activity. The catch covers the case
					// where no activity handles this action.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} catch (Exception e) {
					System.out.println("启动异常");
				}

			}
		});

	}

	/**
	 * 静态单例，得到实例对象
	 * 
	 * @param context
	 * @return 单例
	 */
	public static AdView getaAdView(Context context) {

		// Only the first context passed is kept, and later calls ignore their argument. The
		// Handler binds to the looper of the thread that first calls this method.
		if (adView == null) {
			adView = new AdView(context);
		}

		return adView;

	}

	/**
	 * 创建window
	 * 
	 * @param context
	 */
	private void creatWindow(Context context) {
		smallWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		smallWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		smallWindowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		smallWindowParams.format = PixelFormat.RGBA_8888;
		// The window never takes key focus, and touches outside it go to the windows behind.
		smallWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

		smallWindowParams.gravity = Gravity.CENTER;// 调整悬浮窗口至中心点;
		System.out.println("oncreate----->");
		windowManager.addView(view, smallWindowParams);
	}

	/**
	 * 广告图片推移动画，从右向左移入
	 * 
	 * @param imageView
	 */
	public void setPicture(ImageView imageView) {

		AnimationSet set = new AnimationSet(true);
		Animation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		set.addAnimation(translateAnimation);
		set.setDuration(1000);
		set.setInterpolator(new DecelerateInterpolator());
		imageView.
		startAnimation(set);
	}

	/**
	 * 广告图片推移动画，向左移出
	 * 
	 * @param imageView
	 */
	public void setPicture1(ImageView imageView) {

		AnimationSet set = new AnimationSet(true);
		Animation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		set.addAnimation(translateAnimation);
		set.setDuration(1000);
		set.setInterpolator(new DecelerateInterpolator());
		imageView.startAnimation(set);

		set.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// After sliding out, adImage1 takes the image now shown in adImage2, so the next
				// cycle slides from the current picture.
				adImage1.setImageURI(Uri.parse(adImagePaths.get(position)));

			}
		});

	}

	/**
	 * 显示系统广告窗口
	 */
	public void showAdView() {
		// 如果从SD中读取不到广告图片数据，就不展示这个广告窗口

		if (isShowAdFlag) {
			view.setVisibility(View.VISIBLE);
			setPicture(adImage1);
			// The guard keeps only one timer thread running. isRun is volatile because the UI
			// thread clears it while the worker reads it.
			if (isRun == false) {
				isRun = true;

				new Thread(new Runnable() {

					@Override
					public void run() {
						int count = 0;

						while (isRun) {

							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

							count++;

							// 41 ticks of 100 ms, so the image changes about every 4.1 s.
							if (count > 40) {
								count = 0;
								handler.sendEmptyMessage(updateAdFlag);
							}

						}
					}
				}).start();

			}

		}

	}

	/**
	 * 关闭系统广告窗口
	 */
	public void closeAdView() {
		// Ends the timer loop after at most one more sleep. A message already sent is still
		// handled.
		isRun = false;
		view.setVisibility(View.GONE);

	}

	public void removeAdView() {

		windowManager.removeView(view);
	}

	/**
	 * 判断广告窗口是否显示
	 * 
	 * @return
	 */
	public boolean isAdViewShow() {
		return view.isShown();
	}

	/**
	 * 内部处理程序，处理图片的切换，1、根据计数器position，计算出下一张显示的图片位置
	 * 。2、最大图片数，就把position置为0，循环播放这些图片
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case updateAdFlag:
				position++;
				// position wraps around. With 3 images it runs 1, 2, 0, 1 and so on.
				if (position >= adImagePaths.size()) {
					position = 0;
				}
				adImage2.setImageURI(Uri.parse(adImagePaths.get(position)));
				setPicture(adImage2);
				setPicture1(adImage1);
				break;

			}
		}

	};

	/**
	 * 设置广告窗口的位置和大小
	 * 
	 * @param x
	 *            X坐标
	 * @param y
	 *            Y坐标
	 * @param width
	 *            宽度
	 * @param height
	 *            高度
	 */
	public void setAdViewPosition(int x, int y, int width, int height) {
		smallWindowParams.x = x - (getWidth() / 2);
		smallWindowParams.y = y - (getHeight() / 2);
		switch (width) {
		case WindowManager.LayoutParams.WRAP_CONTENT:
			smallWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			break;
		case WindowManager.LayoutParams.MATCH_PARENT:
			smallWindowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
			break;
		default:
			smallWindowParams.width = width;
			break;
		}
		switch (height) {
		case WindowManager.LayoutParams.WRAP_CONTENT:
			smallWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			break;
		case WindowManager.LayoutParams.MATCH_PARENT:
			smallWindowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
			break;
		default:
			smallWindowParams.height = height;
			break;
		}

		windowManager.updateViewLayout(view, smallWindowParams);
	}

	// 获取X坐标
	public int getX() {
		return smallWindowParams.x;
	}

	// 获取Y坐标
	public int getY() {
		return smallWindowParams.y;
	}

	// 获取宽度
	public int getWidth() {
		return smallWindowParams.width;
	}

	// 获取高度
	public int getHeight() {
		return smallWindowParams.height;
	}

	// 当前显示的广告图片序号
	private int position = 0;
	private final int updateAdFlag = 1;
	private ArrayList<String> adImagePaths = new ArrayList<String>();

	// ------------------------------------------------------------------------------
	/*
	 * 显示系统对话框
	 */
	private void showSystemDialog() {

		final TextView v = new TextView(context);
		v.setText("TextView");
		v.setTextSize(200);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(v);
		final Dialog d = builder.create();
		d.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		d.show();

		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("ccccccccccccc");
				d.cancel();
			}
		});

		v.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				System.out.println("tttttttttttttt");
				return false;
			}
		});
	}

	private float oldX, oldY;
}
