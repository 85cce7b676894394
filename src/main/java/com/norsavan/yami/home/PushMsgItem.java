/*
 * Serializable holder for one push message, carrying its URL, alert text, show-alert flag and
 * message type as plain strings; the fields are public and also reachable through matching getters
 * and setters.
 */
package com.norsavan.yami.home;

import java.io.Serializable;

public class PushMsgItem implements Serializable {
	public String url;
	
	public String alertInfo;
	
	public String showAlert;
	
	public String msgType;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

	public String getAlertInfo() {
		return alertInfo;
	}

	public void setAlertInfo(String alertInfo) {
		this.alertInfo = alertInfo;
	}

	public String getShowAlert() {
		return showAlert;
	}

	public void setShowAlert(String showAlert) {
		this.showAlert = showAlert;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}
}
