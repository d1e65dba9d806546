/*
 * Abstract result listener that leaves result delivery and request binding to subclasses and
 * carries a cancel-enable flag, which starts true and can be read and changed.
 */
package com.talriza.chat.net;

import com.androidnetworking.common.ANRequest;

import networking.ResultListener;

public abstract class AfHttpResultCancelListener implements ResultListener {
	private boolean cancelEnable = true;
	
	@Override
	public abstract void AfOnResult(int reqId, int reqTime, String content, Object ext1, Object ext2);

	protected abstract void setResult(ANRequest req);
	
	public boolean isCancelEnable() {
		return cancelEnable;
	}

	public void setCancelEnable(boolean cancelEnable) {
		this.cancelEnable = cancelEnable;
	}
		
}
