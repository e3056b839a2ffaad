// Stand-in for the AMap SDK's NaviInfo, the navigation engine's current-step details:
// only the type that AMapNaviListener's methods name. The stand-in engine never sends one.
package com.amap.api.navi.model;

public class NaviInfo {
}
