/*
 * Plain holder for six optional string fields with no logic of its own. Every field is null until
 * its setter runs, setters store values as given without checks, and getters return what was last
 * set.
 */
package com.mellebex.client.model;

/**
 * 下载附加信息
 */
public final class DownloadExtras {
	private String label;
	private String source;
	private String note;
	private String channel;
	private String flag;
	private String category;

	public final String getLabel() {
		return label;
	}

	public final void setLabel(String label) {
		this.label = label;
	}

	public final String getNote() {
		return note;
	}

	public final void setNote(String note) {
		this.note = note;
	}

	public final String getChannel() {
		return channel;
	}

	public final void setChannel(String channel) {
		this.channel = channel;
	}

	public final String getFlag() {
		return flag;
	}

	public final void setFlag(String flag) {
		this.flag = flag;
	}

	public final String getCategory() {
		return category;
	}

	public final void setCategory(String category) {
		this.category = category;
	}

	public final String getSource() {
		return source;
	}

	public final void setSource(String source) {
		this.source = source;
	}
}
