/*
 * Lazily created singleton that holds the current page module and a history list of earlier ones;
 * ApplicationManager.go drives it through setCurrent.
 */
package com.calrevel.calrevel;

import java.util.ArrayList;
import java.util.List;

/**
 * 返回栈
 */
public class BackStackManager {

    private List<TaskModule> history = new ArrayList<TaskModule>();
    private TaskModule current;
    private TaskModule prev;
    private static BackStackManager s_instance;

    public static BackStackManager getInstance() {
        if (s_instance == null) {
            s_instance = new BackStackManager();
        }
        return s_instance;
    }

    public void push(TaskModule module) {
        history.add(module);
    }

    /**
     * The outgoing module is pushed only if it is enabled, and it is pushed again if the incoming
     * module is finished. So an enabled A replaced by a finished B is pushed twice.
     */
    public void setCurrent(TaskModule module) {
        this.prev = this.current;
        if (this.current != null && this.current.isEnabled()) {
            push(this.current);
        }
        if (module.isFinished() && this.prev != null) {
            push(this.prev);
        }
        this.current = module;
    }

    public void clear() {
        history.clear();
    }

    public int size() {
        return history.size();
    }

    public TaskModule getCurrent() {
        return current;
    }
}
