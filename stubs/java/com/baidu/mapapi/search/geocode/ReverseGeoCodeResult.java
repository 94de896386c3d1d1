// Stand-in for the Baidu reverse geocode result: an address made from the coordinates asked for.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
    private final String address;

    ReverseGeoCodeResult(String address) {
        this.address = address;
        error = ERRORNO.NO_ERROR;
    }

    public String getAddress() {
        return address;
    }
}
