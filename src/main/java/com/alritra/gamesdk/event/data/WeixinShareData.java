/*
 * Holds the fields of two WeChat share requests, a web page and a single image, in public fields
 * that start as null or 0.
 */
package com.alritra.gamesdk.event.data;

/**
 * 微信分享事件携带的数据。type 为 0 发到朋友圈，其他值发给朋友。
 */
public class WeixinShareData {

    /** 网页分享；picRes 为 0 时缩略图取自 picResPath。 */
    public static class UrlData {
        public String title;
        public String des;
        public int picRes;
        public String url;
        public int type;
        public String picResPath;

        public UrlData() {
        }
    }

    /** 单张图片分享。 */
    public static class PicData {
        public String path;
        public int type;

        public PicData() {
        }
    }
}
