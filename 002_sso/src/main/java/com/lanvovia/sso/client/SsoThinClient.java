/*
 * Singleton subclass of BaseClient that adds no members; getInstance returns its one shared
 * instance.
 */
package com.lanvovia.sso.client;

import com.lanvovia.sso.client.base.BaseClient;

public class SsoThinClient extends BaseClient {
	private static final SsoThinClient ssoClient = new SsoThinClient();

	private SsoThinClient() {
	}

	public static SsoThinClient getInstance() {
		return ssoClient;
	}

}
