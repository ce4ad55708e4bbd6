/*
 * Builds FootPrint records stamped with the current time in milliseconds, each factory method
 * setting its own fixed type code. The four object methods also store an object id and image URL;
 * the two word methods store the word as title and its meanings as description.
 */
package com.tormevex.etool.user;

public class FootPrintFactory {

    public static FootPrint createRadioFootPrint(Long radioId,String title,String desc,String imgUrl){
        FootPrint fp = new FootPrint();
        // The six methods use the codes 5, 0, 1, 2, 4 and 3, one each, so no two kinds of
        // footprint share a type value.
        fp.setType(5);
        fp.setObjId(radioId);
        fp.setImgUrl(imgUrl);
        fp.setTime(System.currentTimeMillis());
        fp.setTitle(title);
        fp.setDesc(desc);
        return fp;
    }

    public static FootPrint createListenFootPrint(Long listenId,String title,String desc,String imgUrl){
        FootPrint fp = new FootPrint();
        fp.setType(0);
        fp.setObjId(listenId);
        fp.setImgUrl(imgUrl);
        fp.setTime(System.currentTimeMillis());
        fp.setTitle(title);
        fp.setDesc(desc);
        return fp;
    }

    public static FootPrint createSaveListenFootPrint(Long listenId,String title,String desc,String imgUrl){
        FootPrint fp = new FootPrint();
        fp.setType(1);
        fp.setObjId(listenId);
        fp.setImgUrl(imgUrl);
        fp.setTime(System.currentTimeMillis());
        fp.setTitle(title);
        fp.setDesc(desc);
        return fp;
    }

    public static FootPrint createDownloadListenFootPrint(Long listenId,String title,String desc,String imgUrl){
        FootPrint fp = new FootPrint();
        fp.setType(2);
        fp.setObjId(listenId);
        fp.setImgUrl(imgUrl);
        fp.setTime(System.currentTimeMillis());
        fp.setTitle(title);
        fp.setDesc(desc);
        return fp;
    }

    /**
     * No object id or image URL is set here, so both keep whatever FootPrint starts with.
     */
    public static FootPrint createSaveWordFootPrint(String word,String means){
        FootPrint fp = new FootPrint();
        fp.setType(4);
        fp.setTime(System.currentTimeMillis());
        fp.setTitle(word);
        fp.setDesc(means);
        return fp;
    }

    public static FootPrint createLookupWordFootPrint(String word,String means){
        FootPrint fp = new FootPrint();
        fp.setType(3);
        fp.setTime(System.currentTimeMillis());
        fp.setTitle(word);
        fp.setDesc(means);
        return fp;
    }

}
