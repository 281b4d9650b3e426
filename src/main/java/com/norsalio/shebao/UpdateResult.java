/*
 * Holds the server's version code and download path, compared in UpdateService.checkVersion.
 */
package com.norsalio.shebao;

public class UpdateResult {
	public int serverVersion;
	public String downUrl;
}
