package com.tormevex.publish.view;

/**
 * 图片菜单: 拍照, 相册, 删除已选图片.
 */
public interface IImageSelectorActionListener {

	void onPhotoTake();

	void onImageSelect();

	void onImageCancel();
}
