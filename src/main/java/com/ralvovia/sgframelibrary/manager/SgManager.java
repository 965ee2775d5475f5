/*
 * Keeps a process-wide registry of named managers, each holding its own map of named controllers.
 * getManager returns the manager already registered under a name or creates and registers one, and
 * removeManager unregisters a manager and empties its controllers. The static methods lock on the
 * class and the instance methods lock on the manager. removeManager takes the class lock and then
 * the manager lock, so a controller call on that manager cannot interleave with the clearing.
 * getManagerToken hands out sequential token strings and does not touch the registry.
 */
package com.ralvovia.sgframelibrary.manager;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 控制管理器
 */
public class SgManager {
    public static final String ManagerTokenNameKey = "MangerToken";
    public static final String ControllerNameKey = "ControllerName";

    private static int s_managerIndex = 0;

    /**
     * 获取 s_managerIndex 标记。
     * @return String
     */
    synchronized public static String getManagerToken() {
        // The post-increment runs under the class lock, so each caller gets a distinct token: the
        // first call yields mt_0 and the next yields mt_1.
        String token = String.format("mt_%d", s_managerIndex++);
        return token;
    }

    /**
     * Registry keyed by manager name; the code here touches it only inside static synchronized
     * methods.
     */
    static Map<String, SgManager> s_managerList = new HashMap<>();

    private String mName;

    private SgManager(String name) {
        mName = name;
    }

    /**
     * 获取管理器。如果不存在则创建。
     * @param name  标记
     * @return  管理器对象
     */
    synchronized public static SgManager getManager(String name) {
        SgManager pdManager = null;
        if (!s_managerList.isEmpty()) {
            pdManager = s_managerList.get(name);
        }
        // On a miss the new manager is registered at once, so later calls with the same name
        // return the same instance.
        if (pdManager == null) {
            pdManager = new SgManager(name);
            s_managerList.put(name, pdManager);
        }
        return pdManager;
    }

    /**
     * 删除指定标识的管理器。
     * @param name 管理器标识
     */
    synchronized public static void removeManager(String name) {
        if (s_managerList != null) {
            SgManager pdManager = s_managerList.remove(name);
            if (pdManager != null) {
                // Locking the manager blocks its synchronized controller methods while the map is
                // being cleared.
                synchronized (pdManager) {
                    if (pdManager.mControllerList != null) {
                        pdManager.mControllerList.clear();
                    }
                    // Once removed, the manager has a null map: getController returns null, and
                    // addController on a kept reference starts a fresh map on a manager the
                    // registry no longer holds.
                    pdManager.mControllerList = null;
                }
            }
        }
    }

    /**
     * Controller map; addController creates it on first use and removeManager sets it back to
     * null.
     */
    private Map<String, ISgController> mControllerList;

    /**
     * 获取管理器标识
     * @return 管理器标识
     */
    public String getName() {
        return mName;
    }

    /**
     * 将Controller加入管理器
     * @param name Controller标识
     * @param mc Controller对象
     */
    synchronized public void addController(String name, ISgController mc) {
        // An empty or null name and a null controller are ignored without error; adding a name
        // that is already present replaces the earlier controller.
        if (TextUtils.isEmpty(name) || mc == null) {
            return;
        }
        if (mControllerList == null) {
            mControllerList = new HashMap<>(4);
        }
        mControllerList.put(name, mc);
    }

    /**
     * 在管理器中获取Controller对象
     * @param name Controller标识
     * @return Controller对象
     */
    synchronized public ISgController getController(String name) {
        if (TextUtils.isEmpty(name) || mControllerList == null) {
            return null;
        }

        return mControllerList.get(name);
    }

    /**
     * 将Controller从管理器中删除
     * @param name Controller标识
     */
    synchronized public void removeController(String name) {
        if (TextUtils.isEmpty(name) || mControllerList == null) {
            return;
        }
        mControllerList.remove(name);
    }
}
