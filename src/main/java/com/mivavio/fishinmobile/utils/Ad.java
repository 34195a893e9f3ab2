package com.mivavio.fishinmobile.utils;

/**
 * One row of the banners table: the banner's name, its image, the page it links to and the page
 * type it is shown on (e.g. "mobile_home_page").
 */
public class Ad {
	public String name;
	public String img_url;
	public String site_url;
	public String b_type;
}
