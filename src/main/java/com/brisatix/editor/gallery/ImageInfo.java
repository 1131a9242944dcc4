/*
 * Holds one image's two URLs and its view, like and download counts, plus a downloaded flag.
 */
package com.brisatix.editor.gallery;

class ImageInfo {

    /**
     * Starts false; setIsDownload can only set it to true.
     */
    private boolean isDownloaded;
    private String webFormatURL;
    private String orgImageURL;
    private int viewsNum;
    private int likesNum;
    private int downloadsNum;

    /**
     * Everything except the downloaded flag is fixed here, and no setters exist for those fields.
     */
    ImageInfo(String webFormatURL, String orgImageURL, int viewsNum, int likesNum, int downloadsNum ) {
        this.webFormatURL = webFormatURL;
        this.likesNum = likesNum;
        this.viewsNum = viewsNum;
        this.orgImageURL = orgImageURL;
        this.downloadsNum = downloadsNum;
    }

    boolean getIsDownload() {
        return isDownloaded;
    }

    void setIsDownload() {
        this.isDownloaded = true;
    }
    String getWebFormatURL() {
        return webFormatURL;
    }

    String getOrgImageURL() {
        return orgImageURL;
    }

    int getViewsNum() {
        return viewsNum;
    }

    int getLikesNum() {
        return likesNum;
    }

    int getDownloadsNum() {
        return downloadsNum;
    }
}
