package com.galnovex.uap.um.dsl.loader;

import com.galnovex.uap.um.dsl.core.UNode;
import java.io.InputStream;

public interface ILoader {
	UNode load(InputStream arg0);
}
