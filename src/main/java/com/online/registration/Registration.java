/*
 * Registers the device with a remote service as soon as an instance is constructed. It builds a
 * JSON string from device values read through Tools.getDeskDate and Down.getSystemV and sends it
 * as the single form field "deviceRegister" in an asynchronous POST through the client from
 * HttpUtil. The reply must be a JSON object whose "code" field selects the toast to show, and
 * codes 1 and 2 also call Heartbeat.sendSI. A network failure and an unparsable reply both end in
 * the generic online_error toast.
 */
package com.online.registration;

import android.content.Context;
import android.widget.Toast;

import com.http.HttpUtil;
import com.http.heartbeat.Heartbeat;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.org.wlt.appsphoto.Tools;
import com.minonex.downserver.Down;
import com.mireren.all.language.ideal.R;

import cz.msebera.android.httpclient.Header;
import org.json.JSONObject;



public class Registration {
	
	
	public Registration(final Context c){
		
		RequestParams paramss =new RequestParams();
		// Each getDeskDate selector fills the JSON key it is concatenated under; the keys must
		// match what the server reads.
		String jsondata= "{\"DeviceId\":\""+ Tools.getDeskDate(c, 4) 
				+ "\",\"HardSi\":\""+Tools.getDeskDate(c, 5) 
				+ "\",\"HardVs\":\""+Tools.getDeskDate(c, 3) 
				+ "\",\"SystemVs\":\""+Down.getSystemV()+"\",\"Manufacturer\":\""+Tools.getDeskDate(c, 6)+"\"}";

		
		paramss.put("deviceRegister",jsondata);
		System.out.println("http://www.device-registry.example/services/deviceRegister.json   " + paramss);
		HttpUtil.getClient(c).post("http://www.device-registry.example/services/deviceRegister.json",paramss,
			new AsyncHttpResponseHandler() {
				

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					try {
					 String str = new String(responseBody);
					 System.out.println("在线注册成功："+str);
					 JSONObject o = new JSONObject(str);
					 // The code is read through toString before parsing, so both {"code":3} and
					 // {"code":"3"} give 3 and show the SystemVs message. A missing key or
					 // non-numeric value throws and falls into the catch, and codes outside 0 to 7
					 // show nothing.
					 int error= Integer.parseInt(o.get("code").toString());
					  switch(error){
					  case 0:
						  // A duration of 0 equals Toast.LENGTH_SHORT, as in every toast here.
						  Toast.makeText(c,c.getString(R.string.online_succeed), 0).show();
					      break;
					  case 1:
						  Toast.makeText(c,c.getString(R.string.online_DeviceId_error), 0).show();
						  // Only codes 1 and 2 follow the toast with Heartbeat.sendSI.
						  Heartbeat.sendSI(c);
					      break;
					  case 2:
						  System.out.println("fffffffff:2");
						  Toast.makeText(c,c.getString(R.string.online_HardSi_error), 0).show();
						  System.out.println("error::");
						  Heartbeat.sendSI(c);
								break;
				      case 3:
							  
						  Toast.makeText(c,c.getString(R.string.online_SystemVs_error), 0).show();
					      break;
				      case 4:
						  Toast.makeText(c,c.getString(R.string.online_Manufacturer_error), 0).show();
					      break;
				      case 5:
						  Toast.makeText(c,c.getString(R.string.online_d_h_error), 0).show();
						  break;
				      case 6:
						  
						  Toast.makeText(c,c.getString(R.string.online_close), 0).show();
					      break;
				      case 7:
						  Toast.makeText(c,c.getString(R.string.online_no_error), 0).show();
					      break;
					  }


					 } catch (Exception e) {
						 // Falls back to the generic error toast; if even that throws, the stack
						 // trace of the first exception is printed.
						 try {
							System.out.println("c:"+c);
							System.out.println("getString:"+c.getResources().getString(R.string.online_error));
							if(c!=null&&c.getString(R.string.online_error)!=null){
							Toast.makeText(c,c.getString(R.string.online_error), 0).show();}
						 } catch (Exception e2) {
							 e.printStackTrace();
						}
						
					  
					}
				}
					

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					System.out.println("在线注册失败！");
					
					Toast.makeText(c,c.getString(R.string.online_error), 0).show();
				}
				
			});
	}		
		
}
