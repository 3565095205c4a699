/*
 * Subclass of FactoryBodyView that only passes its Context to the parent.
 */
package com.mireren.czm.ChildView;

import android.content.Context;

import com.mireren.czm.FatherView.FactoryBodyView;

public class ChildBodyView extends FactoryBodyView {

	public ChildBodyView(Context context) {
		super(context);
	}
}
