/*
 * Holds one article of the listening feed as Gson-exposed fields and derives its display text from
 * the type string. The type checks compare case-insensitively against the constants, and a null
 * type matches none of them. toTypeStr and toViewTimesStr pick a label or a count suffix from that
 * type, and for encyclopedia items the loosely typed target is converted by reflection to tell
 * video entries apart.
 */
package com.tormevex.etool.etata;

import com.google.gson.annotations.Expose;
import com.tormevex.etool.baike.BaikeActicle;
import com.tormevex.etool.util.ReflectionUtil;

import java.io.Serializable;
import java.util.Map;

public class TataActicle implements Serializable {
	public static final String TYPE_LISTEN = "listen";
	public static final String TYPE_RADIO = "radio";
	public static final String TYPE_READ = "read";
	public static final String TYPE_BOOK = "book";
	public static final String TYPE_BAIKE = "baike";
	@Expose
    private long id;
    @Expose
    private String title;
    @Expose
    private String subtitle;
    @Expose
    private String imgUrl;
    @Expose
    private long createTime;
    @Expose
    private String typeName;
    @Expose
    private String type;
    @Expose
    private Object target;
    @Expose
    private Integer viewTimes;

    public boolean isListen(){
    	return TYPE_LISTEN.equalsIgnoreCase(this.type);
    }
    
    public boolean isRadio(){
    	return TYPE_RADIO.equalsIgnoreCase(this.type);
    }
    
    public boolean isRead(){
    	return TYPE_READ.equalsIgnoreCase(this.type);
    }
    
    public boolean isBook(){
    	return TYPE_BOOK.equalsIgnoreCase(this.type);
    }
    public boolean isBaike(){
    	return TYPE_BAIKE.equalsIgnoreCase(this.type);
    }
    
    public String toTypeStr(){
    	// Checks run in a fixed order; unknown types fall through to typeName, which may be null.
    	if(isListen()){
    		return "音频";
    	}else if(isRadio()){
    		return "电台";
    	}else if(isRead()){
    		return "阅读";
    	}else if(isBaike()){
    		// A target that is not a map or fails to fill is treated as a plain encyclopedia item
    		// rather than an error.
    		try {
				BaikeActicle ba = ReflectionUtil.fillObjectByReflect(BaikeActicle.class, (Map<String, Object>) this.target);
				if(ba.isVideoType()){
					return "视频";
				}
			} catch (Exception e) {
			}
    		return "百科";
    	}else if(isBook()){
    		return "图书";
    	}
    	return this.getTypeName();
    }
    
    public String toViewTimesStr(){
    	// A missing count returns a bare "0" with no type suffix.
    	if(viewTimes == null){
    		return "0";
    	}
    	String r = String.valueOf(viewTimes);
    	// Only listen and radio items get their own suffixes; every other type, known or not, gets
    	// the reading suffix. Example: viewTimes 12 with type "LISTEN" matches case-insensitively
    	// and returns "12" followed by the download suffix.
    	if(isListen()){
    		return r+"次下载";
    	}else if(isRead()){
    		return r+"次阅读";
    	}else if(isRadio()){
    		return r+"次收听";
    	}else if(isBook()){
    		return r+"次阅读";
    	}else if(isBaike()){
    		return r+"次阅读";
    	}
    	return r+"次阅读";
    }

    public Integer getViewTimes() {
        return viewTimes;
    }

    public void setViewTimes(Integer viewTimes) {
        this.viewTimes = viewTimes;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        // Book items show their typeName in the subtitle slot instead of the stored subtitle.
        return isBook() ? getTypeName() : subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Object getTarget() {
		return target;
	}

	public void setTarget(Object target) {
		this.target = target;
	}
}
