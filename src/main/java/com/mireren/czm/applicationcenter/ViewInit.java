/*
 * Wraps the main body view for MainActivity. It casts the root to a RelativeLayout and looks up
 * the three tab buttons by id so the activity can attach listeners and change their backgrounds.
 * getBodyView returns a new ChildBodyView as a FactoryBodyView.
 */
package com.mireren.czm.applicationcenter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mireren.czm.ChildView.ChildBodyView;
import com.mireren.czm.FatherView.FactoryBodyView;

public class ViewInit {
      public  RelativeLayout relativeLayout =null;
      /**
       * Not assigned in this class, so it stays null.
       */
      public  TextView mNetError =null;
      public Button localbtn;
      public Button onlinebtn;
      public Button setbtn;


     public  ViewInit(View view){
          init(view);
     }

    private   void  init(View view){
        relativeLayout = (RelativeLayout)view;
        localbtn =(Button) view.findViewById(R.id.bt1);
        onlinebtn =(Button) view.findViewById(R.id.bt2);
        setbtn =(Button) view.findViewById(R.id.bt3);
    }
    public FactoryBodyView getBodyView(Context context){
        return  new ChildBodyView(context);
    }


}
