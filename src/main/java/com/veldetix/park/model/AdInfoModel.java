/*
 * Serializable ad record holding a click link and an image address, and compared by value so that
 * two lists of ads can be checked for change.
 */
package com.veldetix.park.model;

import java.io.Serializable;

/**
 * 首页广告：Url 为点击后打开的链接，ImgUrl 为广告图片
 */
public class AdInfoModel implements Serializable {
    private String Url;
    private String ImgUrl;

    public String getUrl() {
        return Url;
    }

    public String getImgUrl() {
        return ImgUrl;
    }

    /**
     * 链接和图片都相同即视为同一条广告，首页据此判断广告列表是否变化
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AdInfoModel)) {
            return false;
        }
        AdInfoModel model = (AdInfoModel) o;
        return same(Url, model.Url) && same(ImgUrl, model.ImgUrl);
    }

    @Override
    public int hashCode() {
        // Matches equals: both fields feed the hash, and a null field counts as 0.
        return 31 * (Url == null ? 0 : Url.hashCode()) + (ImgUrl == null ? 0 : ImgUrl.hashCode());
    }

    /**
     * Null-safe string equality, in which two nulls are equal.
     */
    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
