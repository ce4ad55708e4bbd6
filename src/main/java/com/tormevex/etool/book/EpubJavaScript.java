/*
 * Builds the CSS that lays web content out as side-by-side column pages with centred, page-capped
 * images.
 */
package com.tormevex.etool.book;

import android.app.Activity;

public class EpubJavaScript {

    /**
     * Example: width 400, height 800, margin 20 gives padding 20px 0px 20px 20px, height 760px,
     * column gap 20px and column width and width 380px.
     */
    public static String getWebCss(int width, int height, int marginSpace, Activity activity) {
        return " html {  padding: " + marginSpace + "px 0px " + marginSpace + "px " + marginSpace + "px; height: " + (height - marginSpace * 2) + "px;  -webkit-column-gap: " + marginSpace + "px;  -webkit-column-width: " + (width - marginSpace) + "px; width : " + (width - marginSpace) + "px;} img { display: block; margin-left: auto; margin-right: auto; max-height: 100% !important; max-width: 100% !important; height : auto !important;}";
    }

}
