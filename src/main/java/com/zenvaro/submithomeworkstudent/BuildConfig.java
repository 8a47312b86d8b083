package com.zenvaro.submithomeworkstudent;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
