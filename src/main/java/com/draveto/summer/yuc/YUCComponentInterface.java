package com.draveto.summer.yuc;

public interface YUCComponentInterface {
	void open(YUCMessage arg0);

	void close(YUCMessage arg0);

	void doTask(YUCMessage arg0);

	void setComponentId(String arg0);
}
