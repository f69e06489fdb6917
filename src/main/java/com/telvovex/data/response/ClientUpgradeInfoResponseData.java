/*
 * Holds client version info and whether an invite code is required.
 */
package com.telvovex.data.response;

import com.telvovex.data.ClientVersionInfoData;

public class ClientUpgradeInfoResponseData {
	public ClientVersionInfoData client;
	public boolean need_invite_code;	
}
