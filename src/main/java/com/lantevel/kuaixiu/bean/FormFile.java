package com.lantevel.kuaixiu.bean;

import java.io.File;

/**
 * 上传的一个文件：文件名、文件、表单字段名和内容类型
 */
public class FormFile {

	private String filename;
	private File file;
	private String parameterName;
	private String contentType;

	public FormFile(String filename, File file, String parameterName, String contentType) {
		this.filename = filename;
		this.file = file;
		this.parameterName = parameterName;
		this.contentType = contentType;
	}
}
