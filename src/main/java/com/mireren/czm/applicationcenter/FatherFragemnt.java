/*
 * Base fragment whose empty onRreflush hook subclasses override to refresh themselves.
 */
package com.mireren.czm.applicationcenter;

import android.app.Fragment;

public class FatherFragemnt extends Fragment {

    public void onRreflush(){

    }

}
