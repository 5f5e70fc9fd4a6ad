package com.galnovex.uap.um.royalblue;

import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.royalblue.base.IRBFunction;
import com.galnovex.uap.um.royalblue.base.IRBOrder;
import com.galnovex.uap.um.royalblue.base.MnemonicSymbol;
import com.galnovex.uap.um.royalblue.base.RBFunction;
import com.galnovex.uap.um.royalblue.base.RBOrder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads royal-blue scripts (UTF-8): orders end with ";" or a line break (the page fetchers hand
 * the fetched lines on joined, so a page ends each order with ";"), each a mnemonic (create, move,
 * add, return, event, action, function_begin, function_end; any case) and its operands separated
 * by blanks. Empty orders and orders starting with "//" are skipped. A script file is an asset of
 * the app.
 */
public class RoyalBlueAccessor {

	public static IRBFunction loadScript(UMActivity activity, String path, boolean isRun) throws IOException {
		InputStream in = activity.getAssets().open(path);
		try {
			return loadScript(in, isRun);
		} finally {
			in.close();
		}
	}

	/** @param isRun not used by the parser: every order is read the same way. */
	public static IRBFunction loadScript(InputStream in, boolean isRun) throws IOException {
		RBFunction function = new RBFunction();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		StringBuilder text = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null) {
			text.append(line).append('\n');
		}
		for (String script : text.toString().split("[;\n]")) {
			script = script.trim();
			if (script.length() == 0 || script.startsWith("//")) {
				continue;
			}
			String[] parts = script.split("\\s+");
			IRBOrder order = RBOrder.createOrder(MnemonicSymbol.valueOf(parts[0].toUpperCase()));
			for (int i = 1; i < parts.length; i++) {
				order.addOperand(parts[i]);
			}
			function.addOrder(order);
		}
		return function;
	}
}
