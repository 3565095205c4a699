/*
 * Shows which system update packages apply to this device and installs them as root. On first view
 * it reads the installed manifest /system/etc/sysUpdate.xml for its version, starts onRun to
 * unpack and check a bundled local package, and posts the device identifiers to the update server.
 * The reply is parsed by getXml and filtered by onCheckUpdate into nowlist, which SysInforAdater
 * displays; pull-to-refresh resends the same request. Tapping an entry downloads its archive, and
 * AsyUpdate extracts it, applies each file with reCopy or cpUpdate, rewrites the manifest and
 * offers a reboot; the local package row runs the same steps. A file is applied only where one of
 * its Device entries matches Build.BRAND, Build.USER and a date window checked by isCheckTime.
 */
package com.mireren.czm.applicationcenter;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.autolistview.widget.AutoListView;
import com.http.HttpUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.syvolio.ContsName;
import com.minonex.downserver.Down;
import com.mireren.commtools.CommonUtil;
import com.mireren.commtools.CopyFileFromAssets;
import com.mireren.commtools.HeadView;
import com.mireren.tools.ContansTools;
import com.mireren.tools.HttpDownLoad;
import com.mireren.tools.ParamsInfo;
import com.mireren.tools.SysInfoInner;
import com.mireren.tools.SysInfor;
import com.mireren.tools.Unzip;
import com.mireren.update.code.CodeStatus;
import com.mireren.update.code.ZipCode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import cz.msebera.android.httpclient.Header;
import org.xmlpull.v1.XmlPullParser;

/**
 * 系统升级
 */
public class SystemUpdateFragment extends Fragment implements AutoListView.OnRefreshListener,
		AutoListView.OnLoadListener {

	private View view;

	/**
	 * Directory of the bundled local package: onCreateView picks a base by brand, then narrows it
	 * to an entry whose name contains "UpdateData", which onRun unpacks.
	 */
	private String sysPath = "";

	/**
	 * With ".xml" appended this is the staging manifest path; onCreateSysUpdate clears it before
	 * copying the asset, and AsyUpdate moves the file found there over /system/etc/sysUpdate.xml.
	 */
	private String sysSd = "/mnt/sdcard/sysUpdate";

	private ProgressDialog mProgressDiglog = null;

	/**
	 * SystemVs, DeviceId and HardSi are read in onCreateView before init embeds them in the
	 * request.
	 */
	private String SystemVs;

	private String DeviceId;

	private String HardSi;

	private AutoListView listView;
	
	//本地的的版本号信息
	private ArrayList<ParamsInfo> list = new ArrayList<ParamsInfo>();
	
	//服务器可以更新的版本
	private ArrayList<ParamsInfo> nowlist = new ArrayList<ParamsInfo>();
	
	//服务器的版本号信息
	private ArrayList<ParamsInfo> savelist = new ArrayList<ParamsInfo>();
	
	//新的服务器版本号
	private ArrayList<ParamsInfo> newlist = new ArrayList<ParamsInfo>();
	
	

	private SysInforAdater adapter;
	
	/**
	 * Filled once by init and reused by every pull-to-refresh in onRefresh, so the request keeps
	 * the values from creation.
	 */
	private RequestParams params = new RequestParams();

	private String updateTime = "0";

	/**
	 * Taken from NumOfFile in the installed manifest and passed with xmlversion to
	 * HttpDownLoad.onCreateXML when an update is recorded.
	 */
	private String numOffile = "2";

	/**
	 * Installed manifest version: getVersion sets it before init sends it, and AsyUpdate replaces
	 * it with xmlServerVersion once the last offered online update is applied.
	 */
	private String xmlversion = "1";
	
	private TextView waringText;
	
	/**
	 * Set only when getXml parses the server response (bytes, no file), from the systemconfig
	 * element's XmlVersion attribute.
	 */
	private String xmlServerVersion;
	
	/**
	 * Last check failure, written by onRun and onCheckSystemVersion: 1 when no extraction code is
	 * obtained, 2 when the package lists no entries, 3 when it is not accepted as newer, 4 when
	 * type or platform is null, 5 when the brand lacks the platform, 6 when no user piece matches.
	 */
	private int mSysError = -1;
	
	/**
	 * Parses the year-month-day strings that isCheckTime builds from five-character codes.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd"); 
	
	/**
	 * First Info entry of the bundled package, set by onRun with mNewPath pointing at its unpack
	 * directory; AsyUpdate's local mode applies its files.
	 */
	private ParamsInfo localParams;
	
	private RelativeLayout localRela;
	
	private TextView textName,textValues;
	
	private com.minonex.downserver.ToastDialog toastDialog;

	/**
	 * Written by onRun on its worker thread and read on the UI thread when the result dialog is
	 * built.
	 */
	boolean isCanUpdate;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is cached, so all setup below runs only on the first call; later calls
		// return the same view.
		if (view == null) {
			view = inflater.inflate(R.layout.systemupdate, null);
			// Brands starting with "Wlt-K" look for the local package under one constant
			// directory, all others under another.
			if(Build.BRAND.startsWith("Wlt-K"))
				sysPath = ContsName.FilesysA;
			else
				sysPath = ContsName.FilesysB;
			ContansTools.init().onCmdRootCopyToSystem();
			waringText = (TextView) view.findViewById(R.id.warning_text);
			localRela = (RelativeLayout) view.findViewById(R.id.topreal);
			File sysDir = new File(sysPath);
			try {
				// If several entries contain "UpdateData", the last in listing order wins; when
				// listFiles returns null the exception is only printed and sysPath stays the base
				// directory.
				File[] files = sysDir.listFiles();
				for (File f : files) {
					if (f.getName().contains("UpdateData")) {
						sysPath = f.getPath();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			toastDialog = new com.minonex.downserver.ToastDialog();
			// getVersion must run before init, because init copies xmlversion into the request.
			getVersion();
			// onRun unpacks and checks the local package on a worker thread while the server
			// request is sent.
			new Thread(new onRun()).start();
			if(HeadView.isConnectingToInternet(getActivity())==-1){
				toastDialog.dialogShow(getActivity(), getActivity().getString(R.string.network_error));
				waringText.setVisibility(View.VISIBLE);
			}
			// The hardware id comes from the "hardSiCfg" preferences, falling back to
			// Down.getSysID when none is stored.
			HardSi 					= getActivity().getSharedPreferences("hardSiCfg",
					Context.MODE_PRIVATE).getString("hardSi", Down.getSysID(getActivity()));
			DeviceId 				= Down.getSi(getActivity());
			SystemVs 				= Down.getSystemV();
			openDiglog();
			// The post completes asynchronously; its handler uses listView and adapter, which are
			// assigned on the following lines.
			init();
			listView = (AutoListView) view.findViewById(R.id.listView1);
			listView.setOnRefreshListener(this);
			listView.setOnItemClickListener(new onItem());
			adapter = new SysInforAdater();
			listView.setAdapter(adapter);
			listView.setOnLoadListener(this);
			// Paging is switched off; onLoad only logs.
			listView.setLoadEnable(false);
		}
		// A reused view may still be attached to its previous container and has to be detached
		// before it is returned again.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	private void init() {
		// The payload is JSON text built by concatenation and sent as the single form field
		// "updateinfo".
		params.put("updateinfo", "{\"DeviceId\":\"" + DeviceId
				+ "\", \"HardSi\":\"" + HardSi + "\", \"SystemVs\":\""
				+ SystemVs + "\", \"XmlVersion\":\"" + xmlversion + "\" }");
		System.out.println("params:" + params.toString());
		// asyncHttpResponseHandler receives the reply, parses it and rebuilds nowlist.
		HttpUtil.getClient(getActivity()).post(
				"http://www.update-server.example/services/sysUpdate.xml", params,
				asyncHttpResponseHandler);
	}

	class onItem implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View itemView, final int position,
				long id) {
			// List positions are one ahead of nowlist indices, so every lookup uses position - 1;
			// that index is captured at click time and passed to AsyUpdate as text.
			new AlertDialog.Builder(getActivity())
			.setTitle(nowlist.get(position-1).mName)
			.setMessage(R.string.updatesys)
			.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// After confirmation the archive is downloaded under mfileName, and
							// onReBack hands the local path to AsyUpdate in "onLine" mode.
							HttpDownLoad.getInstance()
									.onDownLoad(
											getActivity(),
											nowlist.get(position-1).mPath,
											nowlist.get(position-1).mfileName,
											new HttpDownLoad.onJaxZip() {

												@Override
												public void onReBack(String url) {
													new AsyUpdate().execute(url, ""+(position - 1), "onLine");
												}
											});

						}
					}).setNegativeButton(android.R.string.cancel, null).show();
		}
	}

	private void openDiglog() {
		// A dialog still showing is cancelled first, so at most one spinner is on screen; the new
		// one cannot be dismissed by the user and stays until the HTTP handler or
		// AsyUpdate.onPostExecute dismisses it.
		if (mProgressDiglog != null) {
			mProgressDiglog.cancel();
			mProgressDiglog = null;
		}
		if (mProgressDiglog == null) {
			mProgressDiglog = new ProgressDialog(getActivity(),
					R.style.CustomProgressDialog);
			mProgressDiglog
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDiglog.setCancelable(false);
			mProgressDiglog.show();
		}
	}

	/**
	 * 重新拷贝对应的分区
	 * 
	 * @param tpath
	 */
	private void reCopy(String tpath, SysInfor sys, String ver) {
		// Used for entries of type "partition": the extracted file is written byte for byte to
		// DestPlace itself, with no file name appended and without the MD5 comparison cpUpdate
		// makes.
		File sourceFile = new File(tpath + "/"
				+ sys.SourceFileName);
		if (sourceFile.exists()) {
			// Only the first Device entry matching brand, user and date window triggers the copy,
			// after which the method returns, so the target is written at most once.
			for (SysInfoInner inner : sys.list) {
				if (Build.BRAND.contains(inner.version)) {
					// A Device matches when its Version is a substring of Build.BRAND and its User
					// equals Build.USER or is "all".
					if (Build.USER.equals(inner.user) || "all".equals(inner.user)) {
						//可以更新
						if (isCheckTime(ver, inner.timebe, inner.timeed)) {
							// 进行更新
							System.out.println("can be partitions...");
							File destFile = new File(sys.DestPlace);
							byte[] buffer = new byte[1024];
							try {
								FileOutputStream outStream = new FileOutputStream(
										destFile);
								FileInputStream inStream = new FileInputStream(
										sourceFile);
								int count = 0;
								while ((count = inStream.read(buffer)) != -1) {
									outStream.write(buffer, 0, count);
								}
								inStream.close();
								outStream.close();
							} catch (Exception e) {
								e.printStackTrace();
								// A copy failure is rethrown unchecked; doInBackground catches it,
								// so the remaining files of that update are not applied.
								throw new RuntimeException(e);
							}
							return;
						}
					}
				}
			}
		}
	}

	private void cpUpdate(String tpath, SysInfor sys, String ver) {
		File sourceFile = new File(tpath + "/"
				+ sys.SourceFileName);
		// DestPlace is treated as a directory; the slash is added to the shared SysInfor object
		// itself, so a later call finds it present.
		if(!sys.DestPlace.endsWith("/"))
			sys.DestPlace = sys.DestPlace + "/";
		if (sourceFile.exists()) {
			String md5b = getMD5(sourceFile.getPath());
			String md5e = getMD5(sys.DestPlace
					+ sys.SourceFileName);
			System.out.println("md5b:" + md5b + "  md5e:" + md5e);
			// A file whose MD5 equals that of the installed copy is skipped entirely, including
			// its ownership, mode and command steps.
			if (!md5b.equals(md5e)){
				for (SysInfoInner inner : sys.list) {
					System.out.println("inn:" + inner.version);
					if (Build.BRAND.contains(inner.version)) {
						if (Build.USER.equals(inner.user) || "all".equals(inner.user)) {
							System.out.println("user is ok ");
							if (isCheckTime(ver, inner.timebe, inner.timeed)) {
								// 进行更新
								System.out.println("can be update...");
								// The copy and the later permission changes run as root shell
								// commands through MainALLActivity.rootCmd.
								MainALLActivity.rootCmd("cp "
										+ sourceFile.getPath() + " "
										+ sys.DestPlace + sys.SourceFileName);
								// Entries flagged "true" are also placed in /system/preinstall
								// with mode 644 and root ownership.
								if ("true".equals(sys.NeedToPreinstall)) {
									MainALLActivity.rootCmd("cp "
											+ sourceFile.getPath()
											+ " /system/preinstall/"
											+ sys.SourceFileName);
									MainALLActivity
											.rootCmd("chmod 644 /system/preinstall/"
													+ sys.SourceFileName);
									MainALLActivity
											.rootCmd("chown root:root /system/preinstall/"
											+ sys.SourceFileName);
								}
								// Own and Right are optional; null or "none" leaves owner or mode
								// as the copy left them.
								if (sys.Own != null && !sys.Own.equals("none"))
									MainALLActivity.rootCmd("chown " + sys.Own
											+ " " + sys.DestPlace
											+ sys.SourceFileName);
								if (sys.Right != null
										&& !sys.Right.equals("none"))
									MainALLActivity.rootCmd("chmod "
											+ sys.Right + " " + sys.DestPlace
											+ sys.SourceFileName);
								// A SourceFileDetail such as "cmd:sync" runs "sync" as root; only
								// the text between the first and second colon is used, so
								// "cmd:a:b" runs "a".
								if (sys.SourceFileDetail != null && sys.SourceFileDetail.startsWith("cmd")){
									String[] cmd = sys.SourceFileDetail.split(":");
									if(cmd.length>1)
										MainALLActivity.rootCmd(cmd[1]);
								}
								return;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Reads the file when one is given, otherwise the bytes; the installed manifest, package
	 * manifests and the server reply all pass through here.
	 */
	private ArrayList<ParamsInfo> getXml(File xmlFlie, byte[] content) {
		ArrayList<ParamsInfo> list = new ArrayList<ParamsInfo>();
		FileInputStream fis = null;
		InputStream in = null;
		// 创建一个xml解析的工厂
		try {
			XmlPullParser parser = Xml.newPullParser();
			// 获得xml解析类的引用
			if (xmlFlie != null) {
				fis = new FileInputStream(xmlFlie);
				// 设置xml文件的编码为utf-8
				parser.setInput(fis, "utf-8");
			} else {
				in = new ByteArrayInputStream(content);
				parser.setInput(in, "utf-8");
			}
			// 获得事件的类型
			int eventType;
			// 获得此事件的名称
			for (eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser
					.next()) {
				String tagName = parser.getName();
				switch (eventType) {
				case XmlPullParser.END_TAG:
					break;
				case XmlPullParser.START_TAG:
					// File elements attach to the most recent Info; a File appearing before any
					// Info is dropped.
					if (tagName.equals("File")) {
						SysInfor sysinfor = new SysInfor();
						sysinfor.SourceFileName = parser.getAttributeValue("",
								"SourceFileName");
						sysinfor.SourceFileDetail = parser.getAttributeValue(
								"", "SourceFileDetail");
						sysinfor.type = parser.getAttributeValue("", "Type");
						sysinfor.DestPlace = parser.getAttributeValue("",
								"DestPlace");
						sysinfor.Right = parser.getAttributeValue(
								"", "Right");
						sysinfor.Own = parser.getAttributeValue("", "Own");
						sysinfor.NeedToPreinstall = parser.getAttributeValue("", "NeedToPreinstall");
						int size = list.size();
						if (size > 0) {
							list.get(size - 1).sysList.add(sysinfor);
						}
					} else if (tagName.equals("Device")) {
						// Device elements attach to the last File of the last Info, so they must
						// follow their File; a Device with no preceding File is dropped.
						if (list.size() > 0
								&& list.get(list.size() - 1).sysList.size() > 0) {
							SysInfoInner sysinner = new SysInfoInner();
							sysinner.version = parser.getAttributeValue("",
									"Version");
							sysinner.user = parser.getAttributeValue("", "User");
							sysinner.timebe = parser.getAttributeValue("",
									"CanUseStartDate");
							sysinner.timeed = parser.getAttributeValue("",
									"CanUseEndDate");
							int number = list.get(list.size() - 1).sysList
									.size() - 1;
							list.get(list.size() - 1).sysList.get(number).list
									.add(sysinner);
						}
					} else if (tagName.equals("Info")) {
						ParamsInfo params = new ParamsInfo();
						params.mName = parser.getAttributeValue("", "Name");
						params.mVersion = parser.getAttributeValue("", "Version");
						params.mDetailCN = parser.getAttributeValue("", "DetailCn");
						params.mDetailEN = parser.getAttributeValue("", "DetailEn");
						params.mType = parser.getAttributeValue("", "Type");
						params.mPlatform = parser.getAttributeValue("", "Platform");
						params.mSerialNumber = parser.getAttributeValue("", "SerialNumber");
						// The shown detail follows the device language: "zh" selects DetailCn, any
						// other language DetailEn.
						String lan = Locale.getDefault().getLanguage();
						if("zh".equals(lan))
							params.mDetail = params.mDetailCN;
						else
							params.mDetail = params.mDetailEN;
						params.mPath = parser.getAttributeValue("", "path");
						if (params.mPath != null){
							// mfileName is the last path segment, e.g. "a/b/pkg.zip" gives
							// "pkg.zip".
							String[] parts = params.mPath.split("/");
							params.mfileName = parts[parts.length - 1];
						}
						String size = parser.getAttributeValue("", "size");
						// A missing or non-numeric size becomes 0, which the list shows as
						// "0.00M".
						try {
							params.mSize = Integer.parseInt(size);
						} catch (Exception e) {
							params.mSize = 0;
							e.printStackTrace();
						}
						list.add(params);
					} else if (tagName.equals("systemconfig")) {
						//有关服务器版本信息的xml解析
						if (xmlFlie == null)
							xmlServerVersion = parser.getAttributeValue("",
									"XmlVersion");
					}
					break;
				}
			}
		} catch (Exception e) {
			// A parse error ends reading early; the entries gathered up to that point are still
			// returned.
			e.printStackTrace();
		}
		if (fis != null) {
			try {
				fis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (in != null) {
			try {
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Only the first systemconfig element is read, and the method returns right after it;
	 * onCreateView ignores the return value and relies on the fields it sets.
	 */
	private String getVersion() {
		xmlversion = "";
		FileInputStream fis = null;
		try {
			File xmlFile = new File("/system/etc/sysUpdate.xml");
			// 创建一个xml解析的工厂
			XmlPullParser parser = Xml.newPullParser();
			// With no manifest this returns "0" while xmlversion keeps the value just assigned,
			// and updateTime and numOffile keep their defaults.
			if (!xmlFile.exists()) {
				return "0";
			}
			// 获得xml解析类的引用
			fis = new FileInputStream(xmlFile);
			// 设置xml文件的编码为utf-8
			parser.setInput(fis, "utf-8");
			// 获得事件的类型
			int eventType = parser.getEventType();
			// 获得此事件的名称
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String tagName = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (tagName.equals("systemconfig")) {
						xmlversion = parser.getAttributeValue("", "XmlVersion");
						updateTime = parser.getAttributeValue("", "UpdateTime");
						numOffile = parser.getAttributeValue("", "NumOfFile");
						fis.close();
						return xmlversion;
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A read or parse error falls back to fixed values: version "1", file count "2" and a
			// preset UpdateTime.
			xmlversion = "1";
			updateTime = "20170823145956";
			numOffile = "2";
		}
		if (fis != null) {
			try {
				fis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return xmlversion;
	}

	private AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			// A non-empty body is taken as the server manifest: the installed manifest is created
			// if missing, reloaded into list, and compared against the parsed reply.
			if (responseBody.length > 0) {
				onCreateSysUpdate();
				list = getXml(new File("/system/etc/sysUpdate.xml"), null);
				onCheckUpdate(getXml(null, responseBody),list);
				// The same warning text marks both "nothing to update" and a failed check.
				if(nowlist.size()>0){
					waringText.setVisibility(View.GONE);
				}else{
					waringText.setVisibility(View.VISIBLE);
				}
			} else {
				waringText.setVisibility(View.VISIBLE);
			}
			if (mProgressDiglog != null)
				mProgressDiglog.dismiss();
			// Both outcomes end the refresh indicator and dismiss the spinner from openDiglog.
			listView.onRefreshComplete();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			System.out.println("检查更新失败");
			listView.onRefreshComplete();
			waringText.setVisibility(View.VISIBLE);
			if (mProgressDiglog != null){
				mProgressDiglog.dismiss();
			}
		}
	};
	
	/**
	 * buildCode is the last '-' segment of Build.BRAND; all three codes must be exactly five
	 * characters long, otherwise the result is false.
	 */
	private boolean isCheckTime(String buildCode, String startCode, String endCode) {
		boolean inWindow = false;
		System.out.println("data:" + buildCode + " data1:" + startCode + " date2:"
				+ endCode);
		if (buildCode != null && buildCode.length() == 5 && startCode != null
				&& startCode.length() == 5 && endCode != null && endCode.length() == 5) {
			Integer[] buildParts = getTime(buildCode);
			Integer[] startParts = getTime(startCode);
			Integer[] endParts = getTime(endCode);
			//数组位数相同
			String buildTime = "20"+buildParts[0]+"-"+buildParts[2]+"-"+buildParts[1];
			String startTime = "20"+startParts[0]+"-"+startParts[2]+"-"+startParts[1];
			String endTime = "20"+endParts[0]+"-"+endParts[2]+"-"+endParts[1];
			Date buildDate;
			try {
				buildDate = dateFormat.parse(buildTime);
				Date startDate = dateFormat.parse(startTime);
				Date endDate = dateFormat.parse(endTime);
				// The build must lie strictly between start and end: a build equal to either
				// bound, or a string that fails to parse, gives false.
				int startOrder = startDate.compareTo(buildDate);
				int endOrder = endDate.compareTo(buildDate);
				if (startOrder == -1) {
					if (endOrder == 1) {
						inWindow = true;
					}
				}
			} catch (Exception e) {
				// 日期无法解析时视为不可用
			}
		}
		return inWindow;
	}
	
	/**
	 * The first two characters are the year with its digits in reverse order, the next two the
	 * day, the fifth a month letter A to L for 1 to 12; e.g. "5214C" gives {25, 14, 3}.
	 */
	private Integer[] getTime(String code) {
		String yearOnes = code.charAt(0) + "";
		String yearTens = code.charAt(1) + "";
		String dayTens = code.charAt(2) + "";
		String dayOnes = code.charAt(3) + "";
		String month = code.charAt(4) + "";
		// Any other fifth character is parsed as it stands, so a digit "7" stays month 7.
		if ("A".equals(month)) {
			month = "1";
		} else if ("B".equals(month)) {
			month = "2";
		} else if ("C".equals(month)) {
			month = "3";
		} else if ("D".equals(month)) {
			month = "4";
		} else if ("E".equals(month)) {
			month = "5";
		} else if ("F".equals(month)) {
			month = "6";
		} else if ("G".equals(month)) {
			month = "7";
		} else if ("H".equals(month)) {
			month = "8";
		} else if ("I".equals(month)) {
			month = "9";
		} else if ("J".equals(month)) {
			month = "10";
		} else if ("K".equals(month)) {
			month = "11";
		} else if ("L".equals(month)) {
			month = "12";
		}
		Integer[] time = { Integer.parseInt(yearTens + yearOnes), Integer.parseInt(dayTens + dayOnes),
				Integer.parseInt(month)};
		return time;
	}
	
	private void onCheckUpdate(ArrayList<ParamsInfo> serverList, ArrayList<ParamsInfo> localList) {

		nowlist.clear();
		savelist.clear();
		newlist.clear();
		
		String ID = Build.BRAND;
		// For example a brand "A-B-C" gives "C"; a brand with no '-' yields the whole brand.
		String ver = ID.split("-")[ID.split("-").length - 1];
		
		for (int i = 0; i < serverList.size(); i++) {
			try {
				//比较服务器和本地数据
				boolean found = false;
				// A server entry applies when it has no serial number, one of at most one
				// character, or exactly this device's id.
				if (serverList.get(i).mSerialNumber == null || serverList.get(i).mSerialNumber.length()<=1 || serverList.get(i).mSerialNumber.equals(DeviceId)) {
					//匹配对应的流水号
					//比较版本号
					if (onCheckSystemVersion(serverList.get(i).mType, serverList.get(i).mPlatform)) {
						for (int j = 0; j < localList.size(); j++) {
							// 文件名一致才比较
							if (serverList.get(i).mName
									.equals(localList.get(j).mName)) {
								found = true;
								// 若服务器端版本号比本地端版本号大
								int ver1 = Integer
										.parseInt(serverList.get(i).mVersion);
								int ver2 = Integer
										.parseInt(localList.get(j).mVersion);
								// 大于向服务器请求对应的数据解压端
								if (ver1 > ver2) {
									savelist.add(serverList.get(i));
									// The offered copy keeps only the fields set here plus the
									// File entries with at least one matching Device; if none
									// match, it is not offered.
									ParamsInfo infor = new ParamsInfo();
									infor.mName = serverList.get(i).mName;
									infor.mDetail = serverList.get(i).mDetail;
									infor.mVersion = serverList.get(i).mVersion;
									infor.mPath = serverList.get(i).mPath;
									infor.mSize = serverList.get(i).mSize;
									infor.mDetailCN = serverList.get(i).mDetailCN;
									infor.mDetailEN = serverList.get(i).mDetailEN;
									String[] parts = infor.mPath.split("/");
									infor.mfileName = parts[parts.length - 1];
									for (SysInfor sysinfor : serverList.get(i).sysList) {
										for (SysInfoInner inner : sysinfor.list) {
											if (Build.BRAND.contains(inner.version)) {
												if (Build.USER.equals(inner.user) || "all".equals(inner.user)) {
													if (isCheckTime(ver, inner.timebe, inner.timeed)) {
														infor.sysList.add(sysinfor);
														break;
													}
												}
											}
										}
									}
									if (infor.sysList.size() > 0)
										nowlist.add(infor);
								}
							}
						}
						System.out.println("isxc:" + found);
						// A package unknown locally is offered whole, with all its File entries,
						// provided any File has a matching Device.
						if (!found) {
							// 没有找到相同的升级文件
							boolean isOut = false;
							for (SysInfor sysinfor : serverList.get(i).sysList) {
								for (SysInfoInner inner : sysinfor.list) {
									if (Build.BRAND.contains(inner.version)) {
										if (Build.USER.equals(inner.user)
												|| "all".equals(inner.user)) {
											if (isCheckTime(ver, inner.timebe,
													inner.timeed)) {
												isOut = true;
												break;
											}
										}
									}
								}
								if (isOut) {
									break;
								}
							}
							if (isOut) {
								newlist.add(serverList.get(i));
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Packages not installed at all are listed ahead of upgrades.
		if (newlist.size() > 0) {
			nowlist.addAll(0, newlist);
		}
		System.out.println("nowlis:" + nowlist.size());
		adapter.notifyDataSetChanged();
	}

	/**
	 * Reads nowlist directly, so each change to nowlist must be followed by notifyDataSetChanged.
	 */
	class SysInforAdater extends BaseAdapter {

		@Override
		public int getCount() {
			return nowlist.size();
		}

		@Override
		public Object getItem(int position) {
			return nowlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private ViewHolder holder;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.listview_item2, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.textView1);
				holder.detail = (TextView) convertView.findViewById(R.id.textView2);
				holder.img = (ImageView) convertView
						.findViewById(R.id.imageView1);
				holder.size = (TextView) convertView.findViewById(R.id.size);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			// A missing name or detail falls back to "none" or "update".
			String sname = nowlist.get(position).mName;
			if (sname == null)
				sname = "none";

			holder.name.setText(sname);

			String sdetall = nowlist.get(position).mDetail;
			if (sdetall == null)
				sdetall = "update";

			holder.detail.setText(sdetall);
			holder.img.setImageResource(R.drawable.so);

			holder.size.setText(getSize(nowlist.get(position).mSize));

			return convertView;
		}

		class ViewHolder {
			TextView name;
			TextView detail;
			ImageView img;
			TextView size;
		}

	}
	
	/**
	 * Resends the request built once in init; the same handler then rebuilds nowlist.
	 */
	@Override
	public void onRefresh() {
		System.out.println("下");
		HttpUtil.getClient(getActivity()).post(
				"http://www.update-server.example/services/sysUpdate.xml", params,
				asyncHttpResponseHandler);
	}

	DecimalFormat fnum = new DecimalFormat("#0.00");
	/**
	 * Converts bytes to megabytes with two decimals, e.g. 1572864 gives "1.50M".
	 */
	private String getSize(long size) {
		return fnum.format((float) size / 1024/ 1024) + "M";
	}

	@Override
	public void onLoad() {
		System.out.println("up");
	}
	
	/**
	 * Arguments are the archive path, the nowlist index as text and the mode, "onLine" or anything
	 * else for the local package; in local mode the path only has to be non-null.
	 */
	class AsyUpdate extends AsyncTask<String, String, String> {

		protected void onPreExecute() {
			super.onPreExecute();
			openDiglog();
		}

		@Override
		protected String doInBackground(String... params) {
			String ID = Build.BRAND;
			String ver = ID.split("-")[ID.split("-").length - 1];
			ContansTools.init().onCmdRootCopyToSystem();
			if (params[0] == null) {
				return null;
			} else {
				try {
					int pos = Integer.parseInt(params[1]);
					File f = new File(params[0]);
					if ("onLine".equals(params[2])) {
						// Each online archive is extracted into its own directory named after the
						// archive without ".zip".
						String tpath = "/mnt/sdcard/.ipcUpdate/" + f.getName().replace(".zip", "");
						System.out.println("tpath:"+tpath);
						new File(tpath).mkdirs();
						ZipCode mZipCode = new ZipCode();
						// ZipCode supplies the code for update.xml, and each listed file is then
						// extracted with its own code from GetFileCode; if the first code is not
						// obtained, nothing is extracted or applied.
						CodeStatus cStatues = mZipCode.GetXmlCode(f.getName());
						if (cStatues.GetStatus() == CodeStatus.Status.SUSCCEED) {
							// unzip的直接解压
							Unzip.Unzip(f.getPath(), tpath, "update.xml", cStatues.GetCode());
							ArrayList<ParamsInfo> onlineList = getXml(new File(tpath + File.separator + "update.xml"), null);
							for (int i = 0; i < onlineList.size(); i++) {
								for (int j = 0; j < onlineList.get(i).sysList.size(); j++) {
									String name = onlineList.get(i).sysList.get(j).SourceFileName;
									Unzip.Unzip(f.getPath(), tpath, name, mZipCode.GetFileCode(f.getName(), onlineList.get(i).mName, name).GetCode());
								}
							}
							// An index outside nowlist applies nothing.
							if (pos >= 0 && pos < nowlist.size()) {
								for (SysInfor sys : nowlist.get(pos).sysList) {
									// "partition" entries go through reCopy, all other types
									// through cpUpdate.
									if ("partition".equals(sys.type))
										reCopy(tpath, sys, ver);
									else
										cpUpdate(tpath, sys, ver);
								}
								// The server's manifest version is adopted only when this is the
								// last offered package, so the recorded version does not advance
								// while other updates are still listed.
								if (nowlist.size() <= 1) {
									xmlversion = xmlServerVersion;
								}
								// 记录已经下载和解压过的且非空间进行删除的
								HttpDownLoad.onCreateXML(list, nowlist.get(pos), xmlversion, numOffile);
								// The applied entry is removed so the list refreshed in
								// onPostExecute no longer shows it.
								if(nowlist.size()>0)
									nowlist.remove(pos);
								ContansTools.init().onCmdRootCopyToSystem();
								// The manifest staged at sysSd + ".xml" is moved over
								// /system/etc/sysUpdate.xml as root.
								MainALLActivity.rootCmd("busybox mv " + sysSd
										+ ".xml /system/etc/sysUpdate.xml");
							}
						}
					} else {
						// Local mode uses localParams from onRun; when onRun has not set it,
						// nothing is applied and null is returned.
						if (localParams != null){
							for (SysInfor sys : localParams.sysList) {
								if ("partition".equals(sys.type))
									reCopy(localParams.mNewPath, sys, ver);
								else
									cpUpdate(localParams.mNewPath, sys, ver);
							}
							HttpDownLoad.onCreateXML(list, localParams, xmlversion, numOffile);
							ContansTools.init().onCmdRootCopyToSystem();
							MainALLActivity.rootCmd("busybox mv " + sysSd
									+ ".xml /system/etc/sysUpdate.xml");
							// Only this branch returns "success"; the online branch returns null
							// even after applying files.
							return "success";
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// "success" hides the local package row; the reboot prompt below appears whatever the
			// result.
			if(result!=null){
				if(result.equals("success"))
					localRela.setVisibility(View.GONE);
			}
			if (mProgressDiglog != null)
				mProgressDiglog.dismiss();
			if(adapter!=null)
				adapter.notifyDataSetChanged();
			new AlertDialog.Builder(getActivity())
			.setMessage(R.string.reboot_dialog_text)
			.setPositiveButton(android.R.string.ok,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					MainALLActivity.rootCmd("reboot");
				}
			}).setNegativeButton(android.R.string.cancel, null).show();
		}

	}

	private String getMD5(String file) {
		return CommonUtil.getInstance().getMD5(file);
	}

	/**
	 * Runs on a worker thread; its dialogs and the local row are posted to the UI thread with
	 * runOnUiThread.
	 */
	class onRun implements Runnable {
		@Override
		public void run() {//获取本地的
			// The local package is extracted below DecryptPath + "UpdateData", in a directory
			// named after the archive without ".zip".
			String unzipDir = ContsName.DecryptPath + "UpdateData";
			try {
				System.out.println("sysPath:" + sysPath);
				File cfile = new File(sysPath);
				unzipDir = unzipDir + "/" + cfile.getName().replace(".zip", "");
				ZipCode mZipCode = new ZipCode();
				CodeStatus cStatues = mZipCode.GetXmlCode(cfile.getName());
				if (cStatues.GetStatus() == CodeStatus.Status.SUSCCEED) {
					// unzip的直接解压
					Unzip.Unzip(cfile.getPath(), unzipDir, "update.xml", cStatues.GetCode());
					ArrayList<ParamsInfo> locallist = getXml(new File(unzipDir+File.separator+"update.xml"), null);
					for (int i = 0; i < locallist.size(); i++) {
						for (int j = 0; j < locallist.get(i).sysList.size(); j++) {
							String name = locallist.get(i).sysList.get(j).SourceFileName;
							Unzip.Unzip(cfile.getPath(), unzipDir, name, mZipCode.GetFileCode(cfile.getName(), locallist.get(i).mName, name).GetCode());
						}
					}
					onCreateSysUpdate();
					// list is also reassigned by the HTTP handler; whichever runs last leaves its
					// copy.
					list = getXml(new File("/system/etc/sysUpdate.xml"), null);
					if(locallist!=null && locallist.size()>0){
						// 进行比较是否可以进行升级
						localParams = locallist.get(0);
						localParams.mNewPath = unzipDir;
						isCanUpdate = false;
						if(list.size()!=0){
							boolean found = false;
							// The package counts as newer when its version exceeds that of the
							// manifest entry with the same name, or when no such entry exists or
							// the manifest is empty; a non-numeric version counts as not newer and
							// the search goes on.
							for(int i=0;i<list.size();i++){
								if(localParams.mName.equals(list.get(i).mName)){
									found = true;
									try {  
										int verlocal  = Integer.parseInt(localParams.mVersion);
										int versys = Integer.parseInt(list.get(i).mVersion);
										System.out.println("verlocal:"+verlocal+"  versys:"+versys);
										if(verlocal > versys){
											isCanUpdate  = true;
										}else{
											isCanUpdate  = false;
										}
										break;
									} catch (Exception e) {
										e.printStackTrace();
										isCanUpdate  = false;
									}
								}
							}
							if(!found){
								isCanUpdate = true;
							}
						}else{
							isCanUpdate = true;
						}
						System.out.println("isCanUpdate:"+isCanUpdate);
						//进行版本信息的比较
						if(!isCanUpdate)
							mSysError = 3;
						// The row is shown only when both the type/platform check and the version
						// check pass; otherwise a dialog shows either the not-newer message or the
						// code in mSysError.
						if(onCheckSystemVersion(localParams.mType, localParams.mPlatform) && isCanUpdate){
							System.out.println("local   xxc ");
							getActivity().runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									localRela.setVisibility(View.VISIBLE);
									textName = (TextView) view.findViewById(R.id.textView1);
									textValues = (TextView) view.findViewById(R.id.textView2);
									textName.setText(localParams.mName);
									textValues.setText(localParams.mDetail);
									localRela.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											new AlertDialog.Builder(getActivity())
											.setTitle(R.string.toast_title)
											.setMessage(R.string.important_pdate_text)
											.setPositiveButton(android.R.string.ok,
													new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,
														int which) {
													// Local mode reads localParams, so the path and
													// index given here only need to pass AsyUpdate's
													// checks; the index must still be numeric.
													new AsyUpdate().execute( "/file", "0","local");
												}
											}).setNegativeButton(android.R.string.cancel, null)
											.show();
											
										}
									});
								}
							});
						}else{
							getActivity().runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									String errortext = "Error Code: " + mSysError;
									if(!isCanUpdate)
										errortext = getActivity().getString(R.string.update_toast);
									new AlertDialog.Builder(getActivity())
									.setTitle(R.string.toast_title)
									.setMessage(errortext)
									.setPositiveButton(android.R.string.ok, null)
									.show();
								}
							});
						}
					}else{
						localRela.setVisibility(View.GONE);
						mSysError = 2;
					}
				} else {
					mSysError = 1;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Platform must be a substring of Build.BRAND; the user list matches when it contains "all" or
	 * "ALL", or when any comma-separated piece is a substring of Build.USER, e.g. "dev,build"
	 * matches the user "builder". A failure records its code without clearing an earlier one.
	 */
	private boolean onCheckSystemVersion(String user,String Platform) {
		boolean matched = false;
		System.out.println("user:" + user + "   x:" + Platform);
		if (user != null && Platform != null) {
			if(!Build.BRAND.contains(Platform)){
				mSysError = 5;
			}else{
				if (user.contains("all") || user.contains("ALL"))
					matched = true;
				else {
					String[] str = user.split(",");
					for (int i = 0; i < str.length; i++) {
						if (Build.USER.contains(str[i])) {
							matched = true;
							break;
						}
					}
					if(!matched)
						mSysError = 6;
				}
			}
		} else{
			mSysError = 4;
		}
		return matched;
	}

	/**
	 * Creates the installed manifest from the bundled asset only when it is absent: a stale
	 * staging file is deleted, the asset is copied to /mnt/sdcard/sysUpdate.xml, the same path as
	 * sysSd + ".xml", then moved into /system/etc as root and given mode 666.
	 */
	private void onCreateSysUpdate() {
		File file = new File("/system/etc/sysUpdate.xml");
		if (!file.exists()) {
			try {
				ContansTools.init().onCmdRootCopyToSystem();
				File fs =new File(sysSd+".xml");
				if(fs.exists())
					fs.delete();
				CopyFileFromAssets.copy(getActivity(), "sysUpdate.xml",
			        						"/mnt/sdcard", "sysUpdate.xml");
				MainALLActivity.rootCmd("busybox mv /mnt/sdcard/sysUpdate.xml /system/etc/sysUpdate.xml");
				MainALLActivity.rootCmd("chmod 666 /system/etc/sysUpdate.xml");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
