/* Stand-in for the Baidu map SDK's CoordType (not served by any registry): the coordinate systems the SDK knows. */
package com.baidu.mapapi;

public enum CoordType {
    BD09LL, GCJ02
}
