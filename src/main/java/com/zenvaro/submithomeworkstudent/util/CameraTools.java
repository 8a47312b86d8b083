package com.zenvaro.submithomeworkstudent.util;

/**
 * 拍照工具（ActivitySupport 只声明了这个类型的字段，没有调用任何方法）
 */
public class CameraTools {
}
