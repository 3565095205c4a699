/*
 * Draws a floating overlay window that lists pushed ads read from disk and opens the tapped ad's
 * file in Chrome. getPushView keeps a single instance whose constructor inflates the layout and
 * attaches it to the window manager. showAdView loads items through ReadPushItem and shows one
 * randomly chosen ad; tapping it expands the list to all ads, and tapping a row of the expanded
 * list opens that ad and closes the overlay. closeAdView empties the rows and hides the window
 * without detaching it, while removeAdView detaches it.
 */
package com.ad.push;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;

import com.db.DbData;
import com.minonex.adview.DownAdFile;
import com.minonex.downserver.ToastDialog;
import com.mireren.czm.applicationcenter.R;

import java.io.File;
import java.util.ArrayList;

public class PushView implements OnClickListener
{
	
	private static PushView pushView;
	private WindowManager windowManager;
	private LayoutParams smallWindowParams;
	private View view;
	private ListView listView;
	private PushListviewAdapter pushListviewAdapter;
	private int startY;
	private int moveY;
	/**
	 * Index in data of the ad shown first; initData sets it and the expand step skips it so that
	 * ad is not listed twice.
	 */
	private int chosen;
	private ArrayList<PushItem> data;
	private ImageView closePushButton;
	private Context mContext;
	
	private PushView(Context context)
	{
		try
		{
			if (view == null || view.getVisibility() != View.VISIBLE)
			{
				mContext = context;
				windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
				System.out.println("context:" + context);
				view = LayoutInflater.from(context).inflate(R.layout.push_view, null);
				closePushButton = (ImageView) view.findViewById(R.id.closePushButton);
				closePushButton.setOnClickListener(this);
				listView = (ListView) view.findViewById(R.id.listView1);
				pushListviewAdapter = new PushListviewAdapter(context);
				listView.setAdapter(pushListviewAdapter);
				
				smallWindowParams = new LayoutParams();
				// Attaches the overlay to the window manager; later calls only change its
				// visibility or layout.
				creatWindow(context);
				listView.setOnItemClickListener(new OnItemClickListener()
				{
					
					public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
					{
						System.out.println("点击的位置：" + position);
						if (position >= 0 && position < pushListviewAdapter.mArrayList.size())
						{
							
							System.out.println("data.size()11 = " + data.size());
							// With several ads and only the single teaser row shown, the first tap
							// expands the list: for example, data of 3 items with chosen 1 adds
							// items 0 and 2, giving 3 rows, and reveals the close button.
							if (data.size() > 1 && pushListviewAdapter.mArrayList.size() <= 1)
							{
								for (int i = 0; i < data.size(); i++)
								{
									if (!(i == chosen))
									{
										pushListviewAdapter.mArrayList.add(data.get(i).getText());
									}
								}
								System.out.println("pushListviewAdapter.mArrayList.size() = "
										+ pushListviewAdapter.mArrayList.size());
								pushListviewAdapter.notifyDataSetChanged();
								closePushButton.setVisibility(View.VISIBLE);
								
							}
							else
							{
								final String url;
								int num = -1;
								String str = "";
								// Finds the first item whose text equals the tapped row, so with
								// duplicate texts the earliest item wins; num stays -1 if nothing
								// matches.
								for (int i = 0; i < data.size(); i++)
								{
									if (data.get(i).getText().equals(pushListviewAdapter.mArrayList.get(position)))
									{
										str = DownAdFile.adImagePath + data.get(i).getId() + File.separator
												+ data.get(i).getUrl();
										num = i;
										break;
									}
								}
								url = str;
								
								if (num >= 0 && num < data.size())
								{
									
									try
									{
										System.out.println("url:" + url);
										// Builds a file URI from the ad folder, the item id as
										// subfolder and the url field as file name, then asks
										// Chrome's main activity to view it.
										Uri uri = Uri.parse("file://" + url);
										Intent intent = new Intent(Intent.ACTION_VIEW, uri);
										// Starting an activity from a context that is not an
										// activity, such as the receiver's, needs
										// FLAG_ACTIVITY_NEW_TASK.
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										intent.setClassName("com.android.chrome", "com.google.android.apps.chrome.Main");
										mContext.startActivity(intent);
										// The ad id is recorded only after startActivity returns;
										// if it throws, this step is skipped and a toast is shown
										// instead.
										DbData.saveAdData(data.get(num).getId(), mContext);
									}
									catch (Exception e)
									{
										ToastDialog toastDialog = new ToastDialog();
										toastDialog.dialogShow(mContext,
												mContext.getString(com.mireren.all.language.ideal.R.string.updata_web));
									}
								}
								closePushButton.performClick();
							}
						}
					}
				});
				// Tracks vertical travel between the down and up events; returning false lets the
				// list still handle each event itself.
				listView.setOnTouchListener(new OnTouchListener()
				{
					
					public boolean onTouch(View v, MotionEvent event)
					{
						switch (event.getAction())
						{
							case MotionEvent.ACTION_DOWN:
								startY = (int) event.getY();
								break;
							case MotionEvent.ACTION_MOVE:
								moveY = (int) (event.getY() - startY);
								break;
							case MotionEvent.ACTION_UP:
								// a short vertical movement counts as a tap
								if (Math.abs(moveY) < 5)
								{
									listView.performItemClick(v,
											listView.pointToPosition((int) event.getX(), (int) event.getY()),
											-1L);
									
								}
								break;
							
							default:
								break;
						}
						return false;
					}
				});
			}
		}
		catch (Exception e)
		{
			
		}
		
	}
	
	public static PushView getPushView(Context context)
	{
		// Only the first caller's context is used; contexts passed in later calls are ignored.
		if (pushView == null)
		{
			pushView = new PushView(context);
		}
		return pushView;
	}
	
	private void initData()
	{
		data = new ArrayList<PushItem>();
		new ReadPushItem(data);
		System.out.println("data.size() = " + data.size());
		if (data.size() > 0)
		{
			// Picks a uniform index from 0 to size-1; for example, 4 items and a random value of
			// 0.6 give chosen 2.
			chosen = (int) (Math.random() * data.size());

			pushListviewAdapter.mArrayList.add(data.get(chosen).getText());

			if (pushListviewAdapter != null)
			{
				pushListviewAdapter.notifyDataSetChanged();
			}
		}
	}
	
	private void creatWindow(Context context)
	{
		WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		System.out.println("screenWidth = " + outMetrics.heightPixels);
		
		// Only a display exactly 1200 px tall gets a fixed width of 1024 px; every other height
		// wraps the content.
		switch (outMetrics.heightPixels)
		{
		
			case 1200:
				smallWindowParams.width = 1024;
				break;
			
			default:
				smallWindowParams.width = LayoutParams.WRAP_CONTENT;
				break;
		}
		smallWindowParams.height = LayoutParams.WRAP_CONTENT;
		// TYPE_PHONE places the view above app windows; NOT_FOCUSABLE together with
		// NOT_TOUCH_MODAL lets touches and keys outside the overlay reach the windows behind it.
		smallWindowParams.type = LayoutParams.TYPE_PHONE;
		smallWindowParams.format = PixelFormat.RGBA_8888;
		smallWindowParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL;
		smallWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
		
		this.windowManager.addView(view, smallWindowParams);
	}
	
	public void setAdViewPosition(int x, int y, int w, int h)
	{
		// Centers on (x, y) using the width and height set before this call; for example, width
		// 1024 and x 600 give a left edge at 88.
		smallWindowParams.x = x - smallWindowParams.width / 2;
		smallWindowParams.y = y - smallWindowParams.height / 2;
		
		switch (w)
		{
			case LayoutParams.WRAP_CONTENT:
				smallWindowParams.width = LayoutParams.WRAP_CONTENT;
				break;
			case LayoutParams.MATCH_PARENT:
				smallWindowParams.width = LayoutParams.MATCH_PARENT;
				break;
			default:
				smallWindowParams.width = w;
				break;
		}
		
		switch (h)
		{
			case LayoutParams.WRAP_CONTENT:
				smallWindowParams.height = LayoutParams.WRAP_CONTENT;
				break;
			case LayoutParams.MATCH_PARENT:
				smallWindowParams.height = LayoutParams.MATCH_PARENT;
				break;
			default:
				smallWindowParams.height = h;
				break;
		}
		windowManager.updateViewLayout(view, smallWindowParams);
	}
	
	public void showAdView(String text)
	{
		
		// Reloads the ads from disk on each call and appends the chosen row, so showing again
		// without a close in between adds a second teaser row.
		initData();
		view.setVisibility(View.VISIBLE);
		
	}
	
	public void closeAdView()
	{
		System.out.println("关闭广告");
		if (data != null)
		{
			data.clear();
		}
		if (pushListviewAdapter != null)
		{
			pushListviewAdapter.mArrayList.clear();
			pushListviewAdapter.notifyDataSetChanged();
		}
		closePushButton.setVisibility(View.GONE);
		// Only hides the overlay; it stays attached, so showAdView can reuse it without adding it
		// again.
		view.setVisibility(View.GONE);
	}
	
	public void removeAdView()
	{
		System.out.println("删除广告");
		windowManager.removeView(view);
	}
	
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.closePushButton:
				closeAdView();
				break;
			
			default:
				break;
		}
		
	}
}
