/*
 * Keeps one lazily created instance that holds the current task module and a list of earlier ones.
 * ApplicationManager.go reads it with getCurrent and updates it with setCurrent.
 */
package com.aldalia.songli;

import java.util.ArrayList;
import java.util.List;

/**
 * @description TASK堆栈管理
 */
public class BackStackManager {
	/**返回时显示的前一个对象*/
	private TaskModule prev;
	/**当前显示的对象*/
	private TaskModule current;

	/**对象堆栈*/
	private List<TaskModule> history = new ArrayList<TaskModule>();

	private static BackStackManager s_instance;

	public static BackStackManager getInstance() {
		if (s_instance == null) {
			s_instance = new BackStackManager();
		}
		return s_instance;
	}

	public void push(TaskModule task) {
		history.add(task);
	}

	/**
	 * 设置当期显示的页面，但不执行显示
	 * 
	 * @param current
	 */
	public void setCurrent(TaskModule current) {
		// The outgoing module can be pushed twice. If A, with isAddToHistory true, is current and
		// B, with isAddPrevToHistory true, arrives, A is added once by each check.
		prev = this.current;
		if (this.current != null && this.current.isAddToHistory()) {
			push(this.current);
		}
		if (current.isAddPrevToHistory() && prev != null) {
			// 往回弹
			push(prev);
		}
		this.current = current;
	}

	/**
	 * 清空堆栈
	 */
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
