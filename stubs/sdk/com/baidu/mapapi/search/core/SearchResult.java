// Stand-in for the Baidu map SDK (SearchResult): what every search answers, with its error
// (NO_ERROR, or RESULT_NOT_FOUND when the stand-in can give no result).
package com.baidu.mapapi.search.core;

public class SearchResult {
	/**
	 * Only two errors here; the real ERRORNO has more.
	 */
	public enum ERRORNO {
		NO_ERROR, RESULT_NOT_FOUND
	}

	public ERRORNO error = ERRORNO.RESULT_NOT_FOUND;
}
