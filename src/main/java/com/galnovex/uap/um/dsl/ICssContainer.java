package com.galnovex.uap.um.dsl;

import com.galnovex.uap.um.dsl.core.UNode;

public interface ICssContainer {
	void addRefCss(UNode arg0);

	UNode getRefCss(String arg0);
}
