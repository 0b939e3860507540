/*
 * Value holder that pairs an integer task id with its parameter map. The map is kept by reference,
 * so its contents can still change after construction.
 */
package com.telnevan.newsclient.asynctask;

import java.util.Map;

/**
 * MainService 的任务：任务id + 参数
 */
public class Task {
	private int taskId;
	private Map<String, Object> taskParams;

	public Task(int taskId, Map<String, Object> taskParams) {
		this.taskId = taskId;
		this.taskParams = taskParams;
	}

	public int getTaskId() {
		return taskId;
	}

	public Map<String, Object> getTaskParams() {
		return taskParams;
	}
}
