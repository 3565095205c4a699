/*
 * Builds the download-progress view for the floating update window and starts an HTTP GET of the
 * update package from inside its constructor. Progress callbacks drive the bar and the size and
 * percentage texts. On success, a background thread writes the bytes to a file named "temp" under
 * ConstName.DownPaht and passes that name to OnlineFragment.decryptFile. It then opens the
 * resulting file with a package-install intent. Results from that thread reach the UI through the
 * handler: message 3 clicks the stop button, whose listener the caller supplies, and message 4
 * shows the failure state.
 */
package com.solvefen.myself;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.minonex.downserver.ConstName;
import com.mireren.czm.applicationcenter.MainALLActivity;
import com.mireren.czm.applicationcenter.OnlineFragment;
import com.mireren.czm.applicationcenter.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;

import cz.msebera.android.httpclient.Header;

public class DowmUpdateDialogView {

	private Context context;
	private View view;

	private ProgressBar progressBar;
	private TextView progressText, sizeText;
	private TextView downTextTips;
	private Button stopButton1;
	private ImageView iconImage;

	private DecimalFormat fnum;
	/**
	 * Created with no Looper argument, so it binds to the thread that builds this object; the
	 * writer thread uses it to get back to that thread for view work.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 3:
				stopButton1.performClick();
				break;
			case 4:
				downFail();
				break;
			}
		};
	};

	private AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			System.out.println("下载成功");
			downSuccess();
			// downSuccess has already switched the texts to the installing state before this
			// thread writes or decrypts anything.
			new Thread(new Runnable() {
				@Override
				public void run() {
					String temp = "temp";
					// Deletes any earlier temp file through the root shell helper before the new
					// bytes are written.
					MainALLActivity.rootCmd("rm " + ConstName.DownPaht + temp);
					File tempFile = new File(ConstName.DownPaht, temp);
					try (FileOutputStream oStream = new FileOutputStream(tempFile)) {
						oStream.write(responseBody);
						oStream.flush();
					} catch (Exception e) {
						// A write failure ends the thread here, so decryption and the install
						// intent are skipped and only the failure texts appear.
						handler.sendEmptyMessage(4);
						return;
					}
					// The name returned by decryptFile is appended to ConstName.DecryptPath to
					// form the file URI given to the installer.
					String decryptedName = OnlineFragment.decryptFile(temp);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// NEW_TASK lets startActivity work when context is not an Activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.parse("file:/" + ConstName.DecryptPath + decryptedName), "application/vnd.android.package-archive");
					context.startActivity(intent);
					// Clicking the stop button after the install intent starts hands control to
					// the caller's listener, which closes the window.
					handler.sendEmptyMessage(3);
				}
			}).start();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			System.out.println("下载失败");
			downFail();
		}

		@Override
		public void onProgress(long current, long contentLength) {
			// When the length is unknown or too small, the maximum is raised to the bytes
			// received; for example, current 5000 with length -1 gives a maximum of 5000 and 100%.
			if (current > contentLength)
				contentLength = current;
			progressBar.setMax((int) contentLength);
			progressBar.setProgress((int) current);
			// Shows megabytes with two decimals, and the replace turns a locale comma into a dot;
			// 5242880 bytes gives "5.00 M".
			sizeText.setText(fnum.format(contentLength / 1024.0 / 1024.0).replace(',', '.') + " M");
			// The float division is cast to int, which truncates; 2 of 3 bytes shows 66%.
			progressText.setText((int) ((float) current / contentLength * 100) + "%");
		}
	};
	private AsyncHttpClient asyncHttpClient;

	public DowmUpdateDialogView(Context context, View.OnClickListener onClick, String downUrl, AsyncHttpClient asyncHttpClient, Drawable drawable) {
		this.context = context;
		view = LayoutInflater.from(this.context).inflate(R.layout.dowm_update_dialog, null);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
		progressText = (TextView) view.findViewById(R.id.progressText);
		sizeText = (TextView) view.findViewById(R.id.sizeText);
		downTextTips = (TextView) view.findViewById(R.id.downTextTips);
		stopButton1 = (Button) view.findViewById(R.id.stopButton1);
		iconImage = (ImageView) view.findViewById(R.id.imageView1);

		iconImage.setImageDrawable(drawable);
		stopButton1.setOnClickListener(onClick);

		fnum = new DecimalFormat("#0.00");
		this.asyncHttpClient = asyncHttpClient;
		
		System.out.println("下载地址：  " + downUrl);
		// The request starts only after every field the callbacks use has been assigned, which is
		// why it is the last step.
		asyncHttpClient.get(downUrl, asyncHttpResponseHandler);
	}

	public View getView() {
		return view;
	}

	/**
	 * Both end states relabel the stop button with the close text, so the same button cancels
	 * during the download and dismisses afterwards.
	 */
	private void downFail() {
		downTextTips.setTextColor(Color.RED);
		downTextTips.setText(context.getString(com.mireren.all.language.ideal.R.string.down_fail));
		stopButton1.setText(context.getString(com.mireren.all.language.ideal.R.string.close_text));
	}

	private void downSuccess() {
		downTextTips.setTextColor(Color.RED);
		downTextTips.setText(context.getString(com.mireren.all.language.ideal.R.string.install_ing));
		stopButton1.setText(context.getString(com.mireren.all.language.ideal.R.string.close_text));
	}

}
