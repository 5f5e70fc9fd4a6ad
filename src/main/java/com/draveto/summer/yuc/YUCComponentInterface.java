package com.draveto.summer.yuc;

/**
 * A YUC component named in the YUC configuration: opened, closed or given a task by a message.
 */
public interface YUCComponentInterface {
	void setComponentId(String componentId);

	void open(YUCMessage message);

	void close(YUCMessage message);

	void doTask(YUCMessage message);
}
