package com.galnovex.uap.um.core;

import java.util.Map;

/**
 * A page that takes parameters in (plugin) and hands values out (plugout).
 */
public interface IPlugable {
	Map<String, String> getPlugin(String moduleName);

	Map<String, String> getPlugout(String moduleName);
}
