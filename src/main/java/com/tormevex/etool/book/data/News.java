/*
 * A Serializable model of one feed item, filled from JSON by Gson and otherwise read and written
 * through getters and setters. Fields marked @Expose are the ones Gson maps when it is built to
 * exclude unannotated fields. The style checks compare style, and ctType for video, against the
 * constants ignoring case, so a null style makes every check false.
 */
package com.tormevex.etool.book.data;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * Declares no serialVersionUID, so the JVM computes one from the class shape, and changing the
 * fields breaks reading of earlier serialized instances.
 */
public class News implements Serializable {
	/**
	 * These are the style values the isStyle checks compare against; DEFAULT_IMAGE counts as a
	 * large image.
	 */
	public final static String NO_IMAGE = "no-image";
	public final static String LARGE_IMAGE = "large-image";
	public final static String MINI_IMAGE = "mini-image";
	public final static String DEFAULT_IMAGE = "default";

	public final static String CONTENT_TYPE_NEWS = "news";
	/**
	 * ctType= "video"
	 */
	public final static String CONTENT_TYPE_VIDEO = "video";

	@Expose
	private String ctType; //内容类型
	@Expose
	private String videoUrl; //视频地址
	@Expose
	private String desc;

	/**
	 * Boxed, so it can be absent from the JSON; getTime turns null into 0.
	 */
	@Expose
	private Long time;
	@Expose
	private Long id;

	@Expose
	private String title;

	@Expose
	private String source;

	@Expose
	private String mainImage;

	@Expose
	private String anotationTitle;

	@Expose
	private String landPage;

	@Expose
	private String style;

	@Expose
	private Integer version;

	@Expose
	private String srcHost;

	@Expose
	private String srcUrl;

	@Expose
	private Integer viewTimes;

	@Expose
	private List<String> labels;

	@Expose
	private List<String> types;

	@Expose
	private String level;

	private String query;

	private long imprTime;

	private boolean isRecorded;

	private Integer grade;

	private String label;

	private Integer refreshType;

	/**
	 * Read by getIsLabel and written by setIsLabel.
	 */
	private boolean isIsLabel;

	private String type;

	private String category;
	
	/**
	 * A primitive, so a missing value reads as 0.
	 */
	@Expose
	private long duration;

	@Expose
	private String curl;
	@Expose
	private String iurl;
	private boolean useCache; // 是否取之缓存
	/**
	 * Separate from query; only setQ and getQ touch it.
	 */
	private String q;

	public String getCtType() {
		return ctType;
	}

	public void setCtType(String ctType) {
		this.ctType = ctType;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public boolean isUseCache() {
		return useCache;
	}

	public void setUseCache(boolean useCache) {
		this.useCache = useCache;
	}

	public void setQ(String q) {
		this.q = q;
	}

	public String getQ() {
		return q;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public long getImprTime() {
		return imprTime;
	}

	public void setImprTime(long imprTime) {
		this.imprTime = imprTime;
	}

	public boolean isRecorded() {
		return isRecorded;
	}

	public void setRecorded(boolean isRecorded) {
		this.isRecorded = isRecorded;
	}

	public Integer getGrade() {
		return grade;
	}

	public void setGrade(Integer grades) {
		this.grade = grades;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public Integer getRefreshType() {
		return refreshType;
	}

	public void setRefreshType(Integer refreshType) {
		this.refreshType = refreshType;
	}

	public boolean getIsLabel() {
		return this.isIsLabel;
	}

	public void setIsLabel(boolean isIsLabel) {
		this.isIsLabel = isIsLabel;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * True only when style is no-image, ignoring case.
	 */
	public boolean isStyleText() {
		return NO_IMAGE.equalsIgnoreCase(style);
	}

	public boolean isStyleMiniImage() {
		return MINI_IMAGE.equalsIgnoreCase(style);
	}

	/**
	 * 视频并且为大图样式
	 */
	public boolean isVideoLargeImage() {
		// Both conditions must hold: ctType is video and style is large-image. A video with style
		// default does not match here, although isStyleLargeImage accepts it.
		return CONTENT_TYPE_VIDEO.equalsIgnoreCase(ctType) &&
				LARGE_IMAGE.equalsIgnoreCase(style);
	}
	
	/**
	 * Accepts large-image or default in any case, so style Default also counts as a large image.
	 */
	public boolean isStyleLargeImage() {
		return LARGE_IMAGE.equalsIgnoreCase(style)
				|| DEFAULT_IMAGE.equalsIgnoreCase(style);
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getIurl() {
		return iurl;
	}

	public void setIurl(String iurl) {
		this.iurl = iurl;
	}

	public String getCurl() {
		return curl;
	}

	public void setCurl(String curl) {
		this.curl = curl;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getMainImage() {
		return mainImage;
	}

	public void setMainImage(String mainImage) {
		this.mainImage = mainImage;
	}

	public String getAnotationTitle() {
		return anotationTitle;
	}

	public void setAnotationTitle(String anotationTitle) {
		this.anotationTitle = anotationTitle;
	}

	public String getLandPage() {
		return landPage;
	}

	public void setLandPage(String landPage) {
		this.landPage = landPage;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

	public String getSrcHost() {
		return srcHost;
	}

	public void setSrcHost(String srcHost) {
		this.srcHost = srcHost;
	}

	public String getSrcUrl() {
		return srcUrl;
	}

	public void setSrcUrl(String srcUrl) {
		this.srcUrl = srcUrl;
	}

	public Integer getViewTimes() {
		return viewTimes;
	}

	public void setViewTimes(Integer viewTimes) {
		this.viewTimes = viewTimes;
	}

	public Long getTime() {
		// Unboxes a missing time as 0, so callers never get null.
		return time == null ? 0l : time;
	}

	public void setTime(Long time) {
		this.time = time;
	}

	public void setTypes(List<String> types) {
		this.types = types;
	}

	public List<String> getLabels() {
		return labels;
	}

	public void setLabels(List<String> labels) {
		this.labels = labels;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	/**
	 * Returns 0 when the JSON had no duration.
	 */
	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}
}
