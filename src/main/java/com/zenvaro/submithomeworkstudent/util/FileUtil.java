package com.zenvaro.submithomeworkstudent.util;

import java.io.File;

/**
 * 文件工具类
 */
public class FileUtil {

	/** 删除文件，目录连同其中内容一起删除 */
	public static void deleteFile(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		file.delete();
	}

	/** 清空语音缓存目录里下载的临时语音文件 */
	public static void deleteTmpRadioFile(String dirPath) {
		File[] files = new File(dirPath).listFiles();
		if (files != null) {
			for (File file : files) {
				deleteFile(file);
			}
		}
	}
}
