/*
 * Serializable value holder of twelve string fields, set together through the full constructor and
 * read back only through getters, since the class has no setters.
 */
package com.pelrelia.common.model;

import java.io.Serializable;

public class AreaModel implements Serializable {
	
	/**
	 * Fixed version tag for Java serialization; keeping it at 1 after changing the fields lets
	 * older serialized instances load, with any new fields left null.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String classname;
	private String province;
	private String city;
	private String area;
	private String classadd;
	private String jwdu;
	private String glid;
	private String shuliang;
	private String hao;
	private String shengyu;
	private String kong;
	
	/**
	 * Leaves every field null, and with no setters it stays that way.
	 */
	public AreaModel() {
		
	}
	
	/**
	 * Arguments map one-to-one to fields in declaration order; all are strings, so swapping two
	 * still compiles.
	 */
	public AreaModel(String id, String classname, String province, String city, String area, 
					 String classadd, String jwdu, String glid, String shuliang, String hao, 
					 String shengyu, String kong) {
		this.id = id;
		this.classname = classname;
		this.province = province;
		this.city = city;
		this.area = area;
		this.classadd = classadd;
		this.jwdu = jwdu;
		this.glid = glid;
		this.shuliang = shuliang;
		this.hao = hao;
		this.shengyu = shengyu;
		this.kong = kong;
	}
	
	public String getId() {
		return id;
	}
	
	public String getClassName() {
		return classname;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getArea() {
		return area;
	}

	public String getClassAdd() {
		return classadd;
	}

	public String getJwdu() {
		return jwdu;
	}

	public String getGlid() {
		return glid;
	}

	public String getShuLiang() {
		return shuliang;
	}

	public String getHao() {
		return hao;
	}

	public String getShengYu() {
		return shengyu;
	}
	
	public String getKong() {
		return kong;
	}
}
