// Stand-in for the Baidu map SDK's ReverseGeoCodeResult: the answer type of a reverse geocoding
// request; the app only names it in its listener, and no reverse request is ever made.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
}
