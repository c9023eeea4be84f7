package com.velmetia.norskradio.dao;

/**
 * One entry of a channel's "formats" list: the format name and its high and low quality urls.
 */
public class StreamFormat {
	private String name;
	private String high;
	private String low;

	public String getName() {
		return name;
	}
	public String getHigh() {
		return high;
	}
	public String getLow() {
		return low;
	}
}
