/*
 * Holds the image URL, link URL and title text for one item. Every accessor is synchronized on the
 * instance, so each read sees the latest write from any thread.
 */
package cn.com.quarelor.chinadata_qd.model;

/**
 * 滚动imagebean
 */
public class ImageItem {

	private String imageUrl;

	private String linkUrl;

	private String titleName;

	public synchronized String getTitleName() {
		return titleName;
	}

	public synchronized void setTitleName(String titleName) {
		this.titleName = titleName;
	}

	public synchronized String getImageUrl() {
		return imageUrl;
	}

	public synchronized void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public synchronized String getLinkUrl() {
		return linkUrl;
	}

	public synchronized void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}
}
