/*
 * Pairs an AppInfo with an UpateInfor; add overwrites both and returns this, so new
 * ALLInfor().add(a, u) chains.
 */
package com.mireren.tools;

import com.minonex.downserver.AppInfo;

public class ALLInfor {

	private AppInfo _appinfor;
	private UpateInfor _upateinfor;
	public ALLInfor add(AppInfo _appinfor, UpateInfor _upateinfor) {
		this._appinfor = _appinfor;
		this._upateinfor = _upateinfor;
		return this;
	}
	public AppInfo getAppinfor() {
		return _appinfor;
	}
	public UpateInfor getUpdateInfor() {
		return _upateinfor;
	}

}
