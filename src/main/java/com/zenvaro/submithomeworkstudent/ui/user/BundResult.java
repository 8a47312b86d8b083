/*
 * Callback reporting whether a bind attempt succeeded.
 */
package com.zenvaro.submithomeworkstudent.ui.user;

public interface BundResult {
	void bundCallBack(boolean isSuccess);
}
