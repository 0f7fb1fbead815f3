// Stand-in for the Tencent web-net SDK's pre-billing answer (com.tencent.webnet.PreSMSReturn).
package com.tencent.webnet;

public class PreSMSReturn {
	/** Text describing the billing point, for the confirm dialog. */
	public String m_contents;
}
