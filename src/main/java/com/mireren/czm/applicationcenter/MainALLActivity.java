/*
 * Main screen that switches among three fragments: local, online and system update. A HeadView
 * header supplies an update count that drives a badge on the online button. The fragments are
 * created once in init and kept in fragmentList at fixed indices, and other methods cast them by
 * index. Leaving goes through the exit button's handler, which the back key and a clock tap also
 * reach. It unregisters receivers, deletes two working directories through rootCmd, and finishes.
 * getProp and rootCmd write commands to a shell process's stdin.
 */
package com.mireren.czm.applicationcenter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.org.wlt.appsphoto.Tools;
import com.readystatesoftware.viewbadger.BadgeView;
import com.minonex.desck.data.GetDeskDate;
import com.minonex.downserver.ConstName;
import com.mireren.commtools.HeadView;
import com.mireren.commtools.HeapActivity;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class MainALLActivity extends HeapActivity {

	private int update;
	private Button localbtn, onlinebtn,sysUpdatebtn;
	/**
	 * onCreate replaces this with the display height in pixels, so 564 holds only until then.
	 */
	public static int screenSize=564;
	private HeadView title;
	private ImageButton exitButton;
	private FragmentManager fragmentManager;
	private ArrayList<Fragment> fragmentList;
	private BadgeView badgeView;
	public static String NEWUPATE = "com.mireren.new.update.date.infor";
	public static boolean IsRun=false;
	public static boolean isPressImportant = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenSize=dm.heightPixels;
		localbtn = (Button) findViewById(R.id.local);
		onlinebtn = (Button) findViewById(R.id.online);
		sysUpdatebtn = (Button) findViewById(R.id.sysupdate);

		LinearLayout rela = (LinearLayout)findViewById(R.id.rela);
		// An alpha of 80 out of 255 leaves these two backgrounds mostly transparent.
		rela.getBackground().setAlpha(80);
		FrameLayout content = (FrameLayout)findViewById(R.id.content);
		content.getBackground().setAlpha(80);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
			Tools.getInstance().setBround(findViewById(android.R.id.content),
					getContentResolver(), this);
		}

		title = new HeadView(this, findViewById(R.id.toview),new HeadView.onTitleBn() {

			@Override
			public void onclick() {
			}
		});
		title.setOnUpdate(new HeadView.OnUpate() {

			@Override
			public void updateCount(int count) {
				// This callback can fire before init creates badgeView. Any exception is
				// swallowed, but update is already stored, and init then uses it for the badge.
				try {
					update = count;
					if(update >0){
						badgeView.setText(String.valueOf(update));
						badgeView.setVisibility(View.VISIBLE);
					}else {
						badgeView.hide();
					}
				} catch (Exception e) {
				}

			}

			@Override
			public void onConnectState(int state) {
			}
		});
		title.setTitle(R.drawable.update1, R.string.localnew);
		exitButton = title.outButton;
		exitButton.setOnClickListener(new onBtnClick());
		title.now_time.setOnClickListener(new onBtnClick());
		localbtn.setOnClickListener(new onBtnClick());
		onlinebtn.setOnClickListener(new onBtnClick());
		sysUpdatebtn.setOnClickListener(new onBtnClick());
		this.init();

		// getProp returns "" on failure, so the online button stays visible unless the property
		// reads exactly "true" or Build.USER is "LTS".
		if (getProp("wlt.decode.version").equals("true") || Build.USER.equals("LTS")) {
			onlinebtn.setVisibility(View.GONE);
		}
	}

	private void init() {

		fragmentManager = getFragmentManager();
		fragmentList = new ArrayList<Fragment>();

		// The order matters because showFragment, the exit handler and onActivityResult treat
		// index 0 as LocalFragment2 and index 1 as OnlineFragment.
		fragmentList.add(new LocalFragment2(this));
		fragmentList.add(new OnlineFragment());
		fragmentList.add(new SystemUpdateFragment());
		// For this brand and host pair only the local fragment is reachable, since both other
		// buttons are hidden. Otherwise a "checkupdate" extra opens the online fragment first.
		if (Build.BRAND.startsWith("Wlt-A6") && "wlt_mouse".equals(Build.HOST)) {
			showFragment(0);
			onlinebtn.setVisibility(View.GONE);
			sysUpdatebtn.setVisibility(View.GONE);
		}else if (getIntent().getBooleanExtra("checkupdate", false)) {
			showFragment(1);
		}else {
			showFragment(0);
		}

		// update is 0 here unless the HeadView callback has already fired, so the badge usually
		// starts hidden.
		badgeView = new BadgeView(this, onlinebtn);
		badgeView.setText(String.valueOf(update));
		badgeView.setTextColor(Color.WHITE);
		badgeView.setBadgeBackgroundColor(Color.RED);
		badgeView.setTextSize(15);
		if(update >0){
			badgeView.show();
		}
		else {
			badgeView.hide();
		}
	}

	private void showFragment(int k) {

		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Each fragment is added only the first time it is shown and is only hidden and shown
		// after that, so its state survives switching.
		if (!fragmentList.get(k).isAdded()) {
			transaction.add(R.id.content, fragmentList.get(k));
		}
		// Everything is hidden, including k, and k is then shown in the same transaction, which
		// leaves only k visible.
		onHide(transaction);
		transaction.show(fragmentList.get(k));
		transaction.commit();
	}

	private void onHide(FragmentTransaction transaction) {

		for (int i = 0; i < fragmentList.size(); i++) {
			transaction.hide(fragmentList.get(i));
		}
	}

	/**
	 * @param key 需要读取的属性名
	 * 
	 * @return 返回读取对应属性的结果
	 */
	public static String getProp(String key) {
		Process p = null;
		Runtime runtime = Runtime.getRuntime();
		StringBuilder sb = new StringBuilder();
		try {
			if (android.os.Build.TYPE.equals("user"))
				p = runtime.exec("deadbeef");
			else
				p = runtime.exec("su");
			DataOutputStream os = new DataOutputStream(p.getOutputStream());
			// The shell reads the command from stdin, and "exit" ends it so that the read loop
			// below reaches end of stream.
			os.writeBytes("getprop " + key + "\n");
			os.writeBytes("exit\n");
			os.flush();
			InputStream ins = p.getInputStream();
			BufferedReader in = new BufferedReader(new InputStreamReader(ins));				
			while(true) {
				String line = in.readLine();
				if(line == null) break;
				// Lines are joined with no separator, so a one-line value such as "true" comes
				// back unchanged.
				sb.append(line);
			}
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (p != null)
			p.destroy();
		// The result is an empty string when the process fails to start or prints nothing.
		return sb.toString();
	}
	
	class onBtnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.exitBtn) {
				// The null checks skip receivers that HeadView or the local fragment never
				// created.
				if (title.sdCARDBroadcastReceive != null)
					unregisterReceiver(title.sdCARDBroadcastReceive);
				if (title.mReceiver != null)
					unregisterReceiver(title.mReceiver);
				if (title.broadcastReceiver != null)
					unregisterReceiver(title.broadcastReceiver);
				if (title.netWork2BroadcastReceiver != null)
					unregisterReceiver(title.netWork2BroadcastReceiver);
				if(fragmentList.get(0) != null){
					if (((LocalFragment2) fragmentList.get(0)).broadcastReceiver!=null) {
						unregisterReceiver(((LocalFragment2) fragmentList
								.get(0)).broadcastReceiver);
					}
				}
				// rootCmd waits for the shell, so each removal has ended before the activity
				// finishes.
				rootCmd("rm -r "+ConstName.DecryptPath);
				rootCmd("rm -r /mnt/sdcard/.ipcUpdate");
				if (fragmentList!=null&&fragmentList.size()>1) {
					OnlineFragment onlineFragment = (OnlineFragment) fragmentList
							.get(1);
					onlineFragment.unBrocast();
				}
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoomout);
				finish();
			} else if (v.getId() == R.id.now_time) {
				// Tapping the clock in the header leaves the screen the same way the exit button
				// does.
				exitButton.performClick();
			} else if (v.getId() == R.id.local) {
				showFragment(0);
			} else if (v.getId() == R.id.online) {
				showFragment(1);
			} else if (v.getId() == R.id.sysupdate) {
				showFragment(2);
			}
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			exitButton.performClick();
			break;

		default:
			break;
		}
		// Returning true marks every key-up as handled here, and back leads into the exit path.
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("request:" + requestCode);
		try {
			OnlineFragment onlinefragment = (OnlineFragment) fragmentList.get(1);
			// Only request code 2 with a result other than 1 counts as success. Any other request
			// code also reaches onError, and exceptions, such as a fragment of another type, are
			// ignored.
			if (requestCode == 2 && resultCode != 1) {
				onlinefragment.onSuccess();
			} else {
				onlinefragment.onError();
			}
		} catch (Exception e) {
		}

	}
	  public static int getSiId(Context c)
		{
			try
			{
				// Desk data item 3 is read as the serial. An empty value or one that is not a
				// number gives -1.
				String serial=GetDeskDate.getDeskDate(c, 3);
				if (!"".equals(serial))
				{
					return Integer.parseInt(serial);
				}
			} catch (Exception e)
			{
				System.out.println("读取序列号 出错");
			}

			return -1;
		}
	/**
	 * The command is written to the shell's stdin followed by "exit". The method waits for the
	 * process to finish, so callers can rely on it having completed.
	 */
	public static void rootCmd(String cmd)
	  {
		  System.out.println("cmd:"+cmd);
		    DataOutputStream dos=null;
			Process p = null;
			Runtime runtime = Runtime.getRuntime();
			try
			{
				// The shell command is chosen by Build.TYPE, with "su" on builds other than
				// "user". Failures are only printed, so callers get no signal.
				if (Build.TYPE.equals("user"))
					p = runtime.exec("deadbeef");
				else
					p = runtime.exec("su");
				dos = new DataOutputStream(p.getOutputStream());
				dos.writeBytes(cmd + "\n");
				dos.writeBytes("exit\n");
				dos.flush();
				// Closing stdin after "exit" lets the shell end, so waitFor does not block waiting
				// for more input.
				dos.close();
				p.waitFor();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
	  }
}
