// Stand-in for the Baidu map SDK's OverlayOptions: the base of MarkerOptions. Written from the app's calls only.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
