package com.qf.mybf.utils;

/**
 * 定义权限请求码
 *
 */
public class Permission {
	
	/** 存储卡写入与电话状态读取 */
	public static final int WRITE_EXTERNAL_AND_READ_PHONE = 12;
}
