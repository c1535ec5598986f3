/* Stand-in for the Baidu search SDK's PoiInfo (not served by any registry): one place found. */
package com.baidu.mapapi.search.core;

public class PoiInfo {
    public String name;
}
