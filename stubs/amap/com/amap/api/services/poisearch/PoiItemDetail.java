// Stand-in for the AMap search service's place details: only the type that
// OnPoiSearchListener.onPoiItemDetailSearched names. The stand-in search never sends one.
package com.amap.api.services.poisearch;

public class PoiItemDetail {
}
