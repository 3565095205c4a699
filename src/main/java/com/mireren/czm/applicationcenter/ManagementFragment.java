/*
 * Shows a grid of installed non-system apps, each with open and uninstall buttons, and supports
 * swipe-to-refresh. The view is inflated once and reused on later onCreateView calls. On first
 * creation and on each refresh, the list is cleared and an AsyFoundApp task scans the installed
 * packages off the UI thread, posting each app to the adapter on the UI thread. Uninstall starts
 * the system delete screen with request code 1000, and the activity answers that by calling
 * onRreflush here.
 */
package com.mireren.czm.applicationcenter;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mireren.czm.Tools.AppInfor;
import com.mireren.czm.Tools.ConTools;

import java.util.ArrayList;
import java.util.List;

public class ManagementFragment extends FatherFragemnt {
    private View  view=null;
    private SwipeRefreshLayout     mSwipeRefreshLayout=null;
    private GridView    mGridView =null;
    private   Adapter gridAdapter =null;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Keeping the inflated view means the grid and its loaded list survive the fragment being
        // hidden and re-shown, and the initial scan runs only once.
        if (view ==null){
            view =inflater.inflate(R.layout.manapp,null);

            mSwipeRefreshLayout= (SwipeRefreshLayout) view.findViewById(R.id.gswipeLayout);
            mGridView= (GridView) view.findViewById(R.id.gridview);

            mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
            mSwipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
            mSwipeRefreshLayout.setProgressBackgroundColor(R.color.colorCrile);
            mSwipeRefreshLayout.setProgressViewEndTarget(true, 200);

            gridAdapter =new Adapter();
            mGridView.setAdapter(gridAdapter);


            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The list is emptied before rescanning because AsyFoundApp only appends;
                    // without this, every app would appear twice.
                    gridAdapter.getList().clear();
                    gridAdapter.notifyDataSetChanged();
                    new AsyFoundApp().execute("");
                }
            });
            new AsyFoundApp().execute("");
        }
        return view;
    }

    /**
     * The view and adapter exist only after onCreateView. A refresh requested before then is
     * ignored, and the first scan happens when the view is created.
     */
    public  void  onRreflush(){
        super.onRreflush();
        if (gridAdapter !=null &&mSwipeRefreshLayout !=null){
            mSwipeRefreshLayout.setRefreshing(true);
            gridAdapter.getList().clear();
            gridAdapter.notifyDataSetChanged();
            new AsyFoundApp().execute("");
        }
    }


    class  Adapter  extends BaseAdapter{
        private  ArrayList<AppInfor> list =new ArrayList<>();

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public  void  addItem(AppInfor  appInfor){
            list.add(appInfor);
        }

        public  ArrayList<AppInfor>  getList(){
            return  list;
        }

        /**
         * Shared across rows and reassigned on each getView call, either freshly filled or taken
         * from a recycled view's tag.
         */
        private ViewHolder   holder =null;
        @Override
        public View getView(final int pos, View view, ViewGroup parent) {
            // A null view means no recycled row is available, so item3 is inflated and its child
            // views are looked up once and cached in the tag.
            if (view ==null){
            view =LayoutInflater.from(getActivity()).inflate(R.layout.item3,null);
                holder =new ViewHolder();
                holder.logo= (ImageView) view.findViewById(R.id.logo);
                holder.tn= (TextView) view.findViewById(R.id.tn);
                holder.tv= (TextView) view.findViewById(R.id.tv);

                holder.uninstall= (Button)view.findViewById(R.id.uninstall);
                holder.open= (Button)view.findViewById(R.id.open);
                view.setTag(holder);
            }else {
                holder = (ViewHolder) view.getTag();
            }
            holder.logo.setImageDrawable(list.get(pos).mLogo);
            holder.tn.setText(list.get(pos).mAppName);
            holder.tv.setText(list.get(pos).mSysVersion);

            // The listeners are set again on every bind, so a recycled row acts on the app now at
            // pos rather than the one it first showed.
            holder.uninstall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri packageUri=Uri.fromParts("package",list.get(pos).mPackName,null);
                    Intent intent = new Intent(Intent.ACTION_DELETE,packageUri);
                    intent.putExtra("WLT.UNINSTALL", "true");
                    // Started through the activity, not the fragment, so the result reaches
                    // MainActivity.onActivityResult with code 1000.
                    getActivity().startActivityForResult(intent,1000);
                }
            });

            holder.open.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent   intent =new Intent();
                    PackageManager packageManager =getActivity().getPackageManager();
                    intent = packageManager.getLaunchIntentForPackage(list.get(pos).mPackName);
                    // apps without a launcher activity have no launch intent
                    if (intent != null) {
                        getActivity().startActivity(intent);
                    }
                }
            });


            return  view;
        }

        class  ViewHolder{
            ImageView  logo;
            TextView   tn;
            TextView   tv;
            Button     uninstall;
            Button     open;
        }
    }

    class AsyFoundApp  extends AsyncTask<String,String,String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs on a worker thread and reaches the activity through getActivity(), so it relies
            // on the fragment still being attached during the scan.
            PackageManager pm =getActivity().getPackageManager();
            List<PackageInfo> packages =pm.getInstalledPackages(0);
            for (int i =0;i <packages.size();i++){
                PackageInfo  info  =packages.get(i);
                // Apps with FLAG_SYSTEM set are skipped, leaving only user-installed ones.
                if((info.applicationInfo.flags& ApplicationInfo.FLAG_SYSTEM)==0){
                    final AppInfor   appInfor =new AppInfor();
                    appInfor.mPackName =info.packageName;
                    // The package manager's label is used only when ConTools.getName returns true.
                    // Otherwise appInfor keeps whatever getName put there.
                    if (ConTools.init().getName(appInfor.mPackName,getActivity(),appInfor)){
                        appInfor.mAppName=info.applicationInfo.loadLabel(pm).toString();
                    }
                    appInfor.mSysVersion =info.versionName;
                    // As with the name, the system icon is loaded only when ConTools.getDrawable
                    // returns true.
                    if (ConTools.init().getDrawable(appInfor.mPackName,getActivity(),appInfor)){
                        appInfor.mLogo =pm.getApplicationIcon(info.applicationInfo);
                    }
                    // the launcher, the settings app and this app itself are not listed
                    if (appInfor.mPackName.equals("com.mireren.czm.mainlaunch2") ||
                            appInfor.mPackName.equals(getActivity().getPackageName()) ||appInfor.mPackName.equals("com.mireren.sys.setting")){
                        continue;
                    }


                    // The adapter's list is changed on the UI thread because the grid reads it
                    // there. Each app appears as soon as it is found, rather than only when the
                    // scan ends.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            gridAdapter.addItem(appInfor);
                            gridAdapter.notifyDataSetChanged();
                        }
                    });

                }

            }
            return null;
        }


        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Stops the refresh spinner once the scan has finished, whether the scan came from a
            // swipe or from onRreflush.
            mSwipeRefreshLayout.setRefreshing(false);
            gridAdapter.notifyDataSetChanged();
        }
    }
}
