/*
 * A Service base that returns no binder from onBind and keeps at most one partial wake lock.
 * Subclasses share that lock through acquireWakeLock and releaseWakeLock.
 */
package com.zenvaro.submithomeworkstudent.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

/**
 * 基类 service，提供唤醒锁的获取与释放
 */
@SuppressLint("NewApi")
public class BaseService extends Service {

	protected Context context = this;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	PowerManager.WakeLock mWakeLock;

	protected void acquireWakeLock() {
		// Repeated acquires while a lock is held do nothing, so a single release balances any
		// number of acquires.
		if (mWakeLock == null) {
			PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
			mWakeLock = powerManager.newWakeLock(PowerManager.ON_AFTER_RELEASE | PowerManager.PARTIAL_WAKE_LOCK, "");
			if (mWakeLock != null) {
				mWakeLock.acquire();
			}
		}
	}

	protected void releaseWakeLock() {
		if (mWakeLock != null) {
			mWakeLock.release();
			// Cleared so that a later acquire creates a fresh lock; releasing when no lock is held
			// does nothing.
			mWakeLock = null;
		}
	}

}
