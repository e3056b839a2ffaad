// Part of the stand-in for the AMap search service: the small fixed list of places in 杭州 that
// PoiSearch searches instead of the online service. Coordinates are approximate.
package com.amap.api.services.poisearch;

final class Places {

    /** City every place below belongs to. */
    static final String CITY = "杭州";

    /** Each row: name, latitude, longitude. */
    static final String[][] HANGZHOU = {
            {"西湖文化广场", "30.277870", "120.163540"},
            {"武林广场", "30.272310", "120.163640"},
            {"武林广场地下停车场", "30.271850", "120.163210"},
            {"湖滨银泰in77", "30.257420", "120.164980"},
            {"湖滨银泰地下停车场", "30.256880", "120.165520"},
            {"杭州东站", "30.290580", "120.212690"},
            {"杭州火车站", "30.243690", "120.182160"},
            {"杭州市民中心", "30.245420", "120.211480"},
            {"黄龙体育中心", "30.268640", "120.130650"},
            {"西溪国家湿地公园", "30.270580", "120.062870"},
            {"河坊街", "30.242390", "120.168630"},
            {"断桥残雪", "30.258920", "120.151330"},
    };

    private Places() {
    }
}
