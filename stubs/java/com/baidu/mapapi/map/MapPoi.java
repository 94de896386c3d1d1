// Stand-in for a Baidu map point of interest: the stand-in map has none, so it is never passed.
package com.baidu.mapapi.map;

public class MapPoi {
}
