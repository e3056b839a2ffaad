// Stand-in for the AMap search service's place search. Instead of the online service it searches a
// small fixed list of places in 杭州 (Places): a place matches when its name contains the keyword
// and the query's city is empty or names 杭州. searchPOIAsyn answers on the main looper with
// onPoiSearched(result, 0), the result holding the asked page (page numbers from 0) of the matches,
// possibly empty; an empty keyword is answered with onPoiSearched(null, ERROR_INVALID_PARAMETER).
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

public class PoiSearch {

    /** Result code of a search that went through. */
    private static final int CODE_SUCCESS = 0;
    /** Result code of a query without a keyword. */
    private static final int ERROR_INVALID_PARAMETER = 1;

    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        final PoiResult result = search();
        final int code = result != null ? CODE_SUCCESS : ERROR_INVALID_PARAMETER;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPoiSearched(result, code);
                }
            }
        });
    }

    private PoiResult search() {
        if (query == null || query.keyword == null || query.keyword.trim().length() == 0) {
            return null;
        }
        ArrayList<PoiItem> matches = new ArrayList<PoiItem>();
        boolean cityMatches = query.city == null || query.city.length() == 0
                || query.city.contains(Places.CITY) || Places.CITY.contains(query.city);
        if (cityMatches) {
            String keyword = query.keyword.trim();
            for (String[] place : Places.HANGZHOU) {
                if (place[0].contains(keyword)) {
                    matches.add(new PoiItem(new LatLonPoint(Double.parseDouble(place[1]),
                            Double.parseDouble(place[2])), place[0]));
                }
            }
        }
        int from = Math.min(matches.size(), query.pageNum * query.pageSize);
        int to = Math.min(matches.size(), from + query.pageSize);
        return new PoiResult(new ArrayList<PoiItem>(matches.subList(from, to)));
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
    }

    /** What to search for: a keyword, an optional category and the city to search in. */
    public static class Query {

        final String keyword;
        final String category;
        final String city;
        int pageSize = 20;
        int pageNum = 0;

        public Query(String keyword, String category, String city) {
            this.keyword = keyword;
            this.category = category;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = Math.max(1, pageSize);
        }

        /** Page numbers start at 0. */
        public void setPageNum(int pageNum) {
            this.pageNum = Math.max(0, pageNum);
        }
    }
}
