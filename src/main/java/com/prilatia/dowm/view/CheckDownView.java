/*
 * Runs an update screen built around a list, two progress dialogs and a broadcast receiver. The
 * constructor starts a background scan when the network is up. Scan broadcasts then advance a
 * horizontal progress dialog and add one row per available update. Tapping a row's download button
 * fetches the package into a hidden folder on external storage, then opens the system installer
 * or, for one system-update package, installs it through a root shell after confirmation. A second
 * flow in dialog posts device and software identifiers, downloads the returned URL, decrypts it
 * and passes the result to the Oninstall callback. Starting another download before one finishes
 * overwrites the shared fields oldID, size and downloadpath, and the owner must call unBroadcast
 * when the view is discarded.
 */
package com.prilatia.dowm.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnetra.file.SavePackgeFile;
import com.prilatia.update.view.ItemInfo;
import com.prilatia.update.view.ListViewItemAdapter;
import com.example.autolistview.widget.AutoListView;
import com.http.HttpUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.solvefen.InitSoftID;
import com.solvefen.jni.UpdateClient;
import com.minonex.downserver.AppInfo;
import com.minonex.downserver.ConstName;
import com.minonex.downserver.GetALLApps;
import com.minonex.downserver.ScanRtspDialog;
import com.minonex.downserver.ToastDialog;
import com.mireren.all.language.ideal.R;
import com.mireren.commtools.HeadView;
import com.mireren.czm.applicationcenter.MainALLActivity;
import com.mireren.czm.applicationcenter.OnlineFragment;
import com.mireren.tools.RoundProgressBar;
import com.mireren.tools.UpateInfor;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Acts as the adapter's download-button listener and as the list's pull-to-refresh and load-more
 * listener.
 */
public class CheckDownView implements ListViewItemAdapter.DownButtonClick, AutoListView.OnRefreshListener,
		AutoListView.OnLoadListener {
	private View view;
	private AutoListView listView;
	public ListViewItemAdapter listViewAdapter;
	private ProgressDialog m_pDialog;
	private AsyncHttpClient asyncHttpClient;
	private Context context;
	private RoundProgressBar bar;
	private ImageView stop;
	private boolean isdown = true;
	private Dialog dialog;
	public ScanRtspDialog scanRtspDialog;
	private ToastDialog toastDialog;
	private Oninstall oninstall;
	private TextView notCheckUpdataFile;
	private String sysName = "";
	/**
	 * Set by the Stop button and reset by onRefresh; while it is 1 the receiver ignores every scan
	 * progress broadcast.
	 */
	private int checkUpdateScanFlag = 0; // 0无人点击取消按钮.1表示点击了取消按钮
	/**
	 * Id of the item requested in dialog; it also names the downloaded file under DownPaht and is
	 * passed to decryption.
	 */
	public String oldID = "";
	private String fileNmae = "";
	private RequestHandle requestHandle;
	/**
	 * Folder for downloads started from downClic; onDownFile creates it on demand.
	 */
	public static final String apkPath = "/mnt/sdcard/.ipcUpdate";
	/**
	 * Broadcast that reports an installed package; the receiver drops matching rows and refreshes
	 * cached versions.
	 */
	private static final String actionAdd = "com.mireren.action.pa.install.action";

	public CheckDownView(Context c, Oninstall oninstall) {
		this.context = c;
		this.oninstall = oninstall;
		view = LayoutInflater.from(context).inflate(com.mireren.czm.applicationcenter.R.layout.check_updata_view, null);
		toastDialog = new ToastDialog();
		scanRtspDialog = new ScanRtspDialog(context);
		initID();
		initScanDialog();
		// A result of -1 means no connection; otherwise the scan service starts and the scan
		// dialog waits for the receiver to advance it.
		if (HeadView.isConnectingToInternet(context) != -1) {
			OnlineFragment.startDownServer(context);
			m_pDialog.show();
		} else {
			notCheckUpdataFile.setVisibility(View.VISIBLE);
			toastDialog.dialogShow(context, context.getString(R.string.network_error));
		}

		checkUpdateReceiver = new CheckUpdateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.prilatia.update.yes");
		filter.addAction(actionAdd);
		// Registered here and removed only in unBroadcast, so the receiver and this context stay
		// referenced until that call.
		context.registerReceiver(checkUpdateReceiver, filter);

	}

	public void unBroadcast() {
		try {
			// Unregistering a receiver that is not registered throws, and swallowing it makes
			// repeated calls harmless.
			context.unregisterReceiver(checkUpdateReceiver);
		} catch (Exception e) {
		}
	}

	private void initID() {
		notCheckUpdataFile = (TextView) view.findViewById(com.mireren.czm.applicationcenter.R.id.warning_text);
		listView = (AutoListView) view.findViewById(com.mireren.czm.applicationcenter.R.id.listView1);
		listView.setOnRefreshListener(this);
		listView.setOnLoadListener(this);
		// Load-more is off, so only pull-to-refresh reaches onRefresh.
		listView.setLoadEnable(false);
		listViewAdapter = new ListViewItemAdapter(context);
		listViewAdapter.setDownButtonClick(this);
		listView.setAdapter(listViewAdapter);
		listView.onLoadComplete();
		listView.onRefreshComplete();
	}

	/**
	 * Confirms with the user, then posts the item's identifiers. Response code 9 recomputes HardSi
	 * from the returned mask and calls dialog again for the same position with an empty message,
	 * so the user confirms a retry. Code 0 goes on to checkUpdateSet. Any other code, a parse
	 * error or a transport failure closes the progress dialog and shows a failure toast.
	 */
	protected void dialog(String text, final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_DARK);
		builder.setMessage(text);
		builder.setTitle(context.getResources().getString(R.string.prompt));
		builder.setPositiveButton(context.getResources().getString(R.string.sure),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (!m_pDialog.isShowing())
							m_pDialog.show();
						// Resets the range to 0..100 percent because a scan may have set max to
						// the number of apps.
						m_pDialog.setMax(100);
						m_pDialog.setProgress(0);
						m_pDialog.setMessage(context.getString(R.string.down_ing));
						asyncHttpClient = HttpUtil.getClient(context);
						// Stored before the post so the download handler knows which id and file
						// name to use.
						oldID = listViewAdapter.arrayList.get(position).getId();
						asyncHttpClient.post("http://updates.example/services/update.json",
								setRequestParams(listViewAdapter.arrayList.get(position).getId()),
								new AsyncHttpResponseHandler() {
									@Override
									public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
										String result = new String(responseBody);
										System.out.println(result + "  下载");
										try {
											JSONObject jsonObject = new JSONObject(result);
											if (jsonObject.get("code").toString().equals("9")) {
												System.out.println("获取mask " + Integer
														.parseInt(jsonObject.get("mask").toString()) + "  "
														+ InitSoftID.DeviceId);
												// HardSi is static and read by setRequestParams, so
												// the retry request carries the new value.
												InitSoftID.HardSi = UpdateClient.myGetCpuId(context,
														Integer.parseInt(jsonObject.get("mask").toString()),
														InitSoftID.DeviceId, InitSoftID.MaskId);
												dialog("", position);
											} else if (jsonObject.get("code").toString().equals("0")) {
												checkUpdateSet(listViewAdapter.arrayList.get(position).getId(), result);
											} else {
												m_pDialog.cancel();
												toastDialog.dialogShow(context, context.getString(R.string.down_fail));
											}

										} catch (Exception e) {
											m_pDialog.cancel();
											toastDialog.dialogShow(context, context.getString(R.string.down_fail));
										}
									}

									@Override
									public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
											Throwable error) {
										m_pDialog.cancel();
										toastDialog.dialogShow(context, context.getString(R.string.down_fail));
									}
								});
					}
				});
		builder.setNegativeButton(context.getResources().getString(R.string.cancel),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();

	}

	private void initScanDialog() {
		// Shared by scanning and by the dialog flow; it cannot be cancelled by back or outside
		// touch, so Stop is the user's only way to close it.
		m_pDialog = new ProgressDialog(context, AlertDialog.THEME_HOLO_DARK);
		m_pDialog.setCanceledOnTouchOutside(false);
		m_pDialog.setCancelable(false);
		m_pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		m_pDialog.setTitle(context.getString(R.string.prompt));
		m_pDialog.setMessage(context.getString(R.string.scan_ing));
		m_pDialog.setIcon(com.mireren.czm.applicationcenter.R.drawable.icon1);
		m_pDialog.setProgress(0);
		m_pDialog.setIndeterminate(false);
		m_pDialog.setButton(context.getString(R.string.stop), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Shutting down the connection manager aborts requests in flight on that client,
				// and HttpUtil.client is replaced with a newly built client.
				if (asyncHttpClient != null)
					asyncHttpClient.getHttpClient().getConnectionManager().shutdown();
				HttpUtil.client = HttpUtil.newClient(context);
				// Stops later scan broadcasts from reopening or advancing the dialog.
				checkUpdateScanFlag = 1;
				if (m_pDialog.isShowing())
					m_pDialog.cancel();
				if (listViewAdapter.arrayList.size() <= 0)
					notCheckUpdataFile.setVisibility(View.VISIBLE);

			}
		});
	}

	public View getView() {
		return view;
	}

	/**
	 * Prefers the generic name; when it is null, lang 1 selects the Chinese name and any other
	 * value the English one.
	 */
	private String getAppName(String id, int lang) {
		return InitSoftID.ID_HAP.get(id).getAppName() == null
				? (lang == 1 ? InitSoftID.ID_HAP.get(id).getAppNameCh() : InitSoftID.ID_HAP.get(id).getAppNameEn())
				: InitSoftID.ID_HAP.get(id).getAppName();
	}

	/**
	 * Sends one form field whose value is a JSON object with the device id, hardware signature,
	 * system version, and the app's software id and version looked up in ID_HAP by id.
	 */
	private RequestParams setRequestParams(String id) {
		RequestParams params = new RequestParams();
		params.put("updateinfo",
				"{\"DeviceId\":\"" + InitSoftID.DeviceId + "\", \"HardSi\":\"" + InitSoftID.HardSi
						+ "\", \"SystemVs\":\"" + InitSoftID.SystemVs
						+ "\", \"SoftID\":\"" + InitSoftID.ID_HAP.get(id).getSoftID() + "\", \"SoftVs\":\""
						+ InitSoftID.ID_HAP.get(id).getSoftVs() + "\" }");
		System.out.println("updateinfo:" + params);
		return params;
	}

	private void checkUpdateSet(String id, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			// The code is stored on the app record for every response that parses, including ones
			// that start no download.
			InitSoftID.ID_HAP.get(id).setUpdateCode(Integer.parseInt(jsonObject.get("code").toString()));
			System.out.println(jsonObject.get("code") + "    code");
			if (jsonObject.get("code").toString().equals("0")) {

				InitSoftID.ID_HAP.get(id).setUndateURL(jsonObject.get("updateURL").toString());
				System.out.println(jsonObject.get("updateURL").toString() + " 下载地址");
				// Reuses the client from dialog; the file's bytes arrive in
				// asyncHttpResponseHandler.
				asyncHttpClient.get(jsonObject.get("updateURL").toString(), asyncHttpResponseHandler);
			}
		} catch (Exception e) {
			m_pDialog.cancel();
			toastDialog.dialogShow(context, context.getString(R.string.down_fail));
		}

	}

	/**
	 * Completes the dialog flow: it writes the body to DownPaht/oldID, decrypts it on a worker
	 * thread and hands the decrypted path to oninstall.
	 */
	private AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			System.out.println("download........");
			// After Stop the dialog is no longer showing, so a late response is dropped without
			// writing anything.
			if (m_pDialog.isShowing()) {
				// Removes any earlier copy through the root shell; shellQuote keeps a path with
				// spaces or quotes as one argument.
				MainALLActivity.rootCmd("rm " + shellQuote(ConstName.DownPaht + oldID));
				File file_name = new File(ConstName.DownPaht, oldID);
				try {
					FileOutputStream fos = new FileOutputStream(file_name);
					fos.write(responseBody);
					fos.flush();
					fos.close();
					scanRtspDialog.showScanRtspDialog();
					// Decryption and saving run off the UI thread; only the install callback and
					// closing the scan dialog are posted back, which requires context to be an
					// Activity.
					new Thread(new Runnable() {
						@Override
						public void run() {
							System.out.println(oldID + "  路径");
							fileNmae = OnlineFragment.decryptFile(oldID);
							new SavePackgeFile(context, ConstName.DecryptPath + fileNmae, oldID);
							((Activity) context).runOnUiThread(new Runnable() {

								@Override
								public void run() {
									oninstall.install(ConstName.DecryptPath + fileNmae);
									// For id "000" the scan dialog is left open after the install
									// callback.
									if (!oldID.equals("000")) {
										scanRtspDialog.closeScanRtspDialog();
									}

								}
							});

						}
					}).start();

				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs right after the thread starts, so the progress dialog closes while
				// decryption continues under the scan dialog.
				m_pDialog.cancel();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

			MainALLActivity.rootCmd("rm " + shellQuote(ConstName.DownPaht + oldID));
			m_pDialog.cancel();
			toastDialog.dialogShow(context, context.getString(R.string.down_fail));
		}

		@Override
		public void onProgress(int bytesWritten, int totalSize) {
			// Converts bytes to percent; for example 512 of 2048 bytes gives 25.
			m_pDialog.setProgress((int) (((float) bytesWritten / (float) totalSize) * 100));
		}

		@Override
		public void onCancel() {
			System.out.println("cancel");
		}

		@Override
		public void onFinish() {
			System.out.println("onFinish");
		}

	};

	@Override
	public void downClic(int position) {
		if (HeadView.isConnectingToInternet(context) != -1) {
			listViewAdapter.cur_pos = position;
			sysName = listViewAdapter.arrayList.get(position).packName;
			onDownFile(listViewAdapter.arrayList.get(position).getIndexpath(),
					listViewAdapter.arrayList.get(position).getFileSize());
			listViewAdapter.notifyDataSetChanged();
		} else {
			toastDialog.dialogShow(context, context.getString(R.string.network_error));
		}

	}

	/**
	 * Builds a new non-cancelable round-progress dialog on each call; its window is 130x130 when
	 * screenSize is 320 and 430x330 otherwise.
	 */
	public void openDialog() {
		View v = LayoutInflater.from(context).inflate(com.mireren.czm.applicationcenter.R.layout.dialog1, null);
		v.getBackground().setAlpha(80);
		dialog = new Dialog(context, com.mireren.czm.applicationcenter.R.style.CustomDialog1);
		dialog.setCancelable(false);
		dialog.setContentView(v);
		bar = (RoundProgressBar) v.findViewById(com.mireren.czm.applicationcenter.R.id.roundProgressBar1);
		stop = (ImageView) v.findViewById(com.mireren.czm.applicationcenter.R.id.stop);
		stop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("stop---停止下载");
				// Cancels the request that onDownFile started and stored in requestHandle.
				requestHandle.cancel(true);
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
		bar.setMax(100);
		dialog.show();
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		if (MainALLActivity.screenSize == 320) {
			lp.width = 130;
			lp.height = 130;
		} else {
			lp.width = 430;
			lp.height = 330;
		}

		dialog.getWindow().setAttributes(lp);
	}

	/**
	 * Starts only when both the index path and the size string are non-empty. A size of 0 becomes
	 * 1 so the percent math in onProgress never divides by zero. A non-numeric size throws before
	 * the dialog opens and is caught below.
	 */
	private void onDownFile(String _id, String filesize) {
		try {
			if (_id != null && _id.length() > 0 && filesize != null && filesize.length() > 0) {
				size = Long.parseLong(filesize);
				if (size == 0)
					size = 1;

				openDialog();
				downUrl = ConstName.DownAppsUrl + _id;
				File file = new File(apkPath);
				downloadpath = apkPath + java.io.File.separator + _id;
				System.out.println("url-----------" + downUrl);
				File mfile = new File(downloadpath);
				// mkdir creates only the last folder, so the parent directory must already exist.
				if (!file.exists()) {
					file.mkdir();
				}
				// Removes an old copy before the new request starts.
				if (mfile.exists()) {
					mfile.delete();
				}
				requestHandle = HttpUtil.getClient(context).get(downUrl, null, asyDownLoadHandler);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (dialog != null)
				dialog.cancel();
		}
	}

	private String downloadpath = "";
	private String downUrl = "";

	/**
	 * Completes the downClic flow: it saves the body to downloadpath and installs it only if the
	 * length matches.
	 */
	private AsyncHttpResponseHandler asyDownLoadHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onRetry(int retryNo) {
			System.out.println("retryNo:" + retryNo);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			System.out.println("下载失败");
			if (dialog != null) {
				dialog.cancel();
			}
			toastDialog.dialogShow(context, context.getString(R.string.down_fail));
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			System.out.println("down success:");
			try {
				// The whole body is held in memory and written in one call.
				FileOutputStream out = new FileOutputStream(downloadpath);
				out.write(responseBody);
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (dialog != null) {
				dialog.cancel();
			}

			try {
				File file = new File(downloadpath);
				System.out.println("file:----->" + file.length());
				// Installs only when the saved length equals the advertised size; for example a
				// size of "1048576" needs exactly 1048576 bytes. Any mismatch returns silently
				// after the dialog has closed.
				if (!file.exists() || file.length() != size)
					return;
				System.out.println("sysName:" + sysName);
				// One package name goes to the root system-update flow; every other package opens
				// the standard installer through ACTION_VIEW with the package-archive MIME type.
				if ("com.mireren.system.update".equals(sysName)) {
					uPdateSystem(file.getPath());
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// Required to start an activity from a context that may lack its own task.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
					context.startActivity(intent);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onProgress(int bytesWritten, int totalSize) {
			// Measured against the advertised size rather than totalSize; for example 300 bytes of
			// a 1200-byte size gives 25.
			int process = (int) (((float) bytesWritten / (float) size) * 100);
			if (bar != null)
				bar.setProgress(process);
		}
	};
	private long size = 1;

	/**
	 * On confirmation it runs pm install -r to replace the installed package through the root
	 * shell, then opens the update app with IsSystemUpdate set to 1.
	 */
	private void uPdateSystem(final String apkPath) {
		new android.app.AlertDialog.Builder(context).setTitle(R.string.system_update_text).setMessage(R.string.updatesys)
				.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MainALLActivity.rootCmd("pm install -r " + shellQuote(apkPath) + "\n");
						startSystemUpdat2();
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	/**
	 * Wraps the argument in single quotes and rewrites each embedded quote as '\''; for example
	 * a'b becomes 'a'\''b'.
	 */
	private static String shellQuote(String arg) {
		return "'" + arg.replace("'", "'\\''") + "'";
	}

	private void startSystemUpdat2() {
		try {
			Intent intent = new Intent();
			intent.setClassName("com.mireren.system.update", "com.mireren.system.update.MainActivity");
			intent.putExtra("IsSystemUpdate", 1);
			context.startActivity(intent);
		} catch (Exception e) {
			// Reached when the update app cannot be started, for example when it is not installed.
			Toast.makeText(context, context.getResources().getString(R.string.uninstall_text), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onLoad() {
		System.out.println("上");

	}

	@Override
	public void onRefresh() {
		System.out.println("下");
		// The pull header closes at once; from here the scan dialog shows progress.
		listView.onRefreshComplete();
		if (HeadView.isConnectingToInternet(context) != -1) {
			if (listView.getFirstVisiblePosition() == 0) {
				listViewAdapter.arrayList.clear();
				listViewAdapter.notifyDataSetChanged();
				checkUpdateScanFlag = 0;
				OnlineFragment.startDownServer(context);
				notCheckUpdataFile.setVisibility(View.GONE);
				m_pDialog.show();
				m_pDialog.setProgress(0);
			}
		} else {
			notCheckUpdataFile.setVisibility(View.VISIBLE);
			toastDialog.dialogShow(context, context.getString(R.string.network_error));
		}

	}

	public CheckUpdateReceiver checkUpdateReceiver;

	/**
	 * Handles two actions: scan progress, which only applies while checkUpdateScanFlag is 0, and
	 * package-installed notices, which are always processed.
	 */
	class CheckUpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context receiverContext, Intent intent) {
			System.out.println("progress = " + intent.getIntExtra("progress", -1));
			if (intent.getAction().equals("com.prilatia.update.yes")) {
				if (checkUpdateScanFlag == 0) {
					// Codes: 0 advances one step, 1 advances and may add a row, 3 ends the scan, 4
					// sets the maximum, and 5 to 8 end the scan with a specific message. A missing
					// extra reads as -1 and is ignored.
					switch (intent.getIntExtra("progress", -1)) {
					case 0:
						System.out.println("进度：" + m_pDialog.getProgress());
						m_pDialog.setProgress(m_pDialog.getProgress() + 1);
						break;
					case 1:
						m_pDialog.setProgress(m_pDialog.getProgress() + 1);
						UpateInfor infor = intent.getParcelableExtra("_update");
						System.out.println("infor:" + (infor == null ? null : infor.size));
						if (infor != null) {
							// CN or TW locales get the Chinese name and texts; every other locale
							// gets the English ones.
							if (context.getResources().getConfiguration().locale.getCountry().equals("CN")
									|| context.getResources().getConfiguration().locale.getCountry().equals("TW")) {
								listViewAdapter.arrayList
										.add(new ItemInfo("0", infor.appNameCh, infor._beforVersion,
												GetALLApps.newInstance().getAppIcon(infor.packName, context),
												infor.appUpdataCh, infor.appInfoCh, infor.verSion,
												infor.updateTime,
												infor.size,
												infor.IndexPath, infor.packName));
							} else {
								listViewAdapter.arrayList.add(new ItemInfo("0", infor.appNameEn, infor._beforVersion,
										GetALLApps.newInstance().getAppIcon(infor.packName, context),
										infor.appUpdataEn, infor.appInfoEn, infor.verSion,
										infor.updateTime,
										infor.size,
										infor.IndexPath, infor.packName));
							}
							listViewAdapter.notifyDataSetChanged();
							if (listViewAdapter.arrayList.size() <= 0)
								notCheckUpdataFile.setVisibility(View.GONE);
						}
						break;
					case 3:
						m_pDialog.cancel();
						if (listViewAdapter.arrayList.size() <= 0)
							notCheckUpdataFile.setVisibility(View.VISIBLE);
						break;
					case 4:
						// Falls back to ID_HAP_SIZE when the broadcast has no updateNum extra.
						m_pDialog.setMax(intent.getIntExtra("updateNum", InitSoftID.ID_HAP_SIZE));
						break;
					case 5:
						m_pDialog.cancel();
						if (listViewAdapter.arrayList.size() <= 0)
							notCheckUpdataFile.setVisibility(View.VISIBLE);
						toastDialog.dialogShow(context, context.getString(R.string.pirate_text));
						break;
					case 6:
						m_pDialog.cancel();
						if (listViewAdapter.arrayList.size() <= 0)
							notCheckUpdataFile.setVisibility(View.VISIBLE);
						toastDialog.dialogShow(context, context.getString(R.string.illegal_request_text));
						break;
					case 7:// 超时
						System.out.println("请求超时!");
						m_pDialog.cancel();
						if (listViewAdapter.arrayList.size() <= 0)
							notCheckUpdataFile.setVisibility(View.VISIBLE);
						toastDialog.dialogShow(context, context.getString(R.string.request_time_text));
						break;
					case 8:// 没有CPUID
						m_pDialog.cancel();
						if (listViewAdapter.arrayList.size() <= 0)
							notCheckUpdataFile.setVisibility(View.VISIBLE);
						toastDialog.dialogShow(context, context.getString(R.string.not_hard_id));
						break;
					default:
						break;
					}
				}
			}
			// 安装了apk
			try {
				// Runs for scan broadcasts too, but acts only on the install action with a
				// packName extra.
				if (intent.getAction().equals(actionAdd) && intent.getStringExtra("packName") != null) {
					String packName = intent.getStringExtra("packName");
					if (listViewAdapter != null && listViewAdapter.arrayList.size() > 0) {
						for (int i = 0; i < listViewAdapter.arrayList.size(); i++) {
							// The installed package no longer needs an update row.
							if (listViewAdapter.arrayList.get(i).packName.equals(packName)) {
								listViewAdapter.arrayList.remove(i);
								listViewAdapter.notifyDataSetChanged();
							}
						}
					}
					// Refreshes the cached version of the installed package, or appends a new
					// entry when the package is not cached and its name has the prefix checked
					// below.
					if (InitSoftID.appInfos != null) {
						boolean found = false;
						for (AppInfo ap : InitSoftID.appInfos) {
							System.out.println("NNN:" + ap.packageName);
							if (ap.packageName.equals(packName)) {
								ap.versionName = GetALLApps.newInstance().getCurrentVersion(context, packName);
								found = true;
								break;
							}
						}

						if (!found && packName.startsWith("com.mireren")) {
							AppInfo appinfor = new AppInfo();
							appinfor.packageName = packName;
							appinfor.versionName = GetALLApps.newInstance().getCurrentVersion(context, packName);
							InitSoftID.appInfos.add(appinfor);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Receives the decrypted package path from the dialog flow, always on the UI thread.
	 */
	public interface Oninstall {
		public void install(String packPath);
	}

}
