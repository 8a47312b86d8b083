package com.zenvaro.submithomeworkstudent.xutils.bitmap;

/**
 * 图片显示配置：应用不单独设置，加载回调中传入 BitmapUtils 的默认配置
 */
public class BitmapDisplayConfig {
}
