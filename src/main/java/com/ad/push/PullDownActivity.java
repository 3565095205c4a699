/*
 * Shows the ad_big_view layout and ends the whole process when its adBigLayout area is tapped.
 */
package com.ad.push;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.mireren.czm.applicationcenter.R;

public class PullDownActivity extends Activity
{
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ad_big_view);
		
		
		System.out.println("ad_big_view顶顶顶顶顶顶顶顶顶顶顶顶顶g");
		
		findViewById(R.id.adBigLayout).setOnClickListener(new OnClickListener()
		{
			
			public void onClick(View v)
			{
				// Exits the whole process, not just this activity, so every component of the app
				// stops.
				System.exit(0);
				
				
				
				
			}
		});
		
		
		
	};
	
	
	
}
