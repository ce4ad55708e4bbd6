/*
 * Immutable set of a layout id and view ids, created only through the nested Builder. The layout
 * id is required by the Builder's constructor. The other ids are optional chained setters that
 * default to 0, which VideoAdRenderer treats as absent for the cover and time views.
 */
package com.tormevex.etool.video;

/**
 * 视频行的布局及其中各 view 的 id: 视频 (MediaView), 封面, 时长.
 */
public class ViewBinder {

	/**
	 * Package-private so VideoAdRenderer, in the same package, can read these fields directly.
	 */
	final int layoutId;
	final int videoId;
	final int mainImageId;
	final int timeId;

	/**
	 * Private, so build() is the only way in. It copies the builder's current values, so later
	 * builder calls leave an already built binder unchanged.
	 */
	private ViewBinder(Builder builder) {
		layoutId = builder.layoutId;
		videoId = builder.videoId;
		mainImageId = builder.mainImageId;
		timeId = builder.timeId;
	}

	public static class Builder {
		private int layoutId;
		private int videoId;
		private int mainImageId;
		private int timeId;

		public Builder(int layoutId) {
			this.layoutId = layoutId;
		}

		public Builder videoId(int id) {
			videoId = id;
			return this;
		}

		public Builder mainImageId(int id) {
			mainImageId = id;
			return this;
		}

		public Builder timeId(int id) {
			timeId = id;
			return this;
		}

		public ViewBinder build() {
			return new ViewBinder(this);
		}
	}
}
