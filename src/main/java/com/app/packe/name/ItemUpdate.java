package com.app.packe.name;

/**
 * Filled by FileReadWrite.readVersion from the fixed-width fields of a version file.
 */
public class ItemUpdate {	
	
	public String version;//版本号
	public int id;
	public String newOrOlde;
	
	public String chName;//中文APP名称
	public String enName;//英文APP名称
	
	public String chShow;//中文提示
	
	public String enShow;//英文提示

}
