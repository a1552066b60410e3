/*
 * Holds one DuerDevice for the whole process in a single, eagerly created instance. The device
 * starts null, callers set and read it, and nothing here synchronizes access.
 */
package com.galsaza.view.pagesmsccontent.easylink.baidu_link.manager.holder;

import com.baidu.duer.smartmate.out.DuerDevice;

/** The DuerOS device the app is linked to. */
public class BaiduLinkHolder {
    private static final BaiduLinkHolder instance = new BaiduLinkHolder();
    private DuerDevice currentDevice;

    public static BaiduLinkHolder getInstance() {
        return instance;
    }

    public void setCurrentDevice(DuerDevice device) {
        currentDevice = device;
    }

    public DuerDevice getCurrentDevice() {
        return currentDevice;
    }
}
