// Stand-in for the AMap SDK's AMapNaviInfo, the navigation engine's guidance summary:
// only the type that AMapNaviListener's methods name. The stand-in engine never sends one.
package com.amap.api.navi.model;

public class AMapNaviInfo {
}
