// Stand-in for the Tencent web-net SDK's event callback (com.tencent.webnet.WebNetEvent).
package com.tencent.webnet;

public interface WebNetEvent {
	boolean SyncMicBlogCB(int code, String extra);

	boolean SendSMSCB(int code, String extra);
}
