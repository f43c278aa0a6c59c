/*
 * Describes one menu row: icon and label given as resource names, a view tag, and checked and
 * red-dot flags that the list adapter reads when it draws the row.
 */
package com.lanrato.riversdk.core.facebook.social.model;

public class SocialItemViewParams {
	private String itemIconRes;
	private String itemNameRes;
	private String viewTag;
	
	private boolean checked;
	private boolean showRedpoint;
	
	/**
	 * Both flags start false. The no-argument constructor leaves the three strings null until they
	 * are set.
	 */
	public SocialItemViewParams(String viewTag,String iconRes,String nameIdRes) {
		this.viewTag = viewTag;
		this.itemIconRes = iconRes;
		this.itemNameRes = nameIdRes;
		this.checked = false;
		this.showRedpoint = false;
	}
	
	public SocialItemViewParams() {
	}

	/**
	 * This takes a resource name, not an id. The adapter resolves it by name.
	 */
	public void setItemIconRes(String iconRes){
		this.itemIconRes = iconRes;
	}
	
	public void setItemNameRes(String nameRes){
		this.itemNameRes = nameRes;
	}
	
	public String getItemIconRes() {
		return itemIconRes;
	}
	
	public String getItemNameRes() {
		return itemNameRes;
	}

	public void setViewTag(String viewTag) {
		this.viewTag = viewTag;
	}

	public String getViewTag() {
		return viewTag;
	}

	public void setChecked(boolean itemCheckState) {
		this.checked = itemCheckState;
	}

	public boolean isChecked() {
		return checked;
	}

	public boolean isShowRedpoint() {
		return showRedpoint;
	}

	public void setShowRedpoint(boolean showRedpoint) {
		this.showRedpoint = showRedpoint;
	}

	
	
}
