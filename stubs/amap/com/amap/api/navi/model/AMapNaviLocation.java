// Stand-in for the AMap SDK's AMapNaviLocation, the navigation engine's matched position:
// only the type that AMapNaviListener's methods name. The stand-in engine never sends one.
package com.amap.api.navi.model;

public class AMapNaviLocation {
}
