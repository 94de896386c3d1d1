// Stand-in for the Baidu search result base: the error code of an answer.
package com.baidu.mapapi.search.core;

public class SearchResult {
    public enum ERRORNO { NO_ERROR }

    public ERRORNO error;
}
