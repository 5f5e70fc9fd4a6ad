/*
 * A CREATE order builds a control from its type name and registers it under an id, both on the
 * activity and in the script context. Type names are resolved through a map from lower-cased tag
 * to class info. The map is filled once from the assets file configure/controls.xml. Each control
 * is built through its constructor that takes a Context. When construction fails a toast is shown
 * and nothing is put into the context, while a type missing from the map raises an Error.
 */
package com.galnovex.uap.um.royalblue.order;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.galnovex.uap.um.base.UMThirdControl;
import com.galnovex.uap.um.common.Common;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.dsl.core.UNode;
import com.galnovex.uap.um.dsl.exception.TemplateLoaderException;
import com.galnovex.uap.um.dsl.loader.ILoader;
import com.galnovex.uap.um.dsl.loader.TemplateLoader;
import com.galnovex.uap.um.royalblue.base.MnemonicSymbol;
import com.galnovex.uap.um.royalblue.base.RBOrder;
import com.galnovex.uap.um.royalblue.base.RoyalBlueContext;
import com.galnovex.uap.um.royalblue.exception.RoyalBlueException;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

public class CRTOrder extends RBOrder
{
	private static final String CONFIGURE_FILE = null;
	/**
	 * Shared by all instances and filled on the first lookup. Its keys are lower-case tag names.
	 */
	private static HashMap<String, CRTClassInfo> controlList = null;

	public CRTOrder(String... args)
	{
		super(MnemonicSymbol.CREATE, args);
	}

	public void run(RoyalBlueContext context) throws RoyalBlueException
	{
		String type = this.getOperand(0);
		String id = this.getOperand(1);
		// Operand 0 is the type name and operand 1 is the id.
		UMThirdControl vt = createControl(context.getActivity(), type, id);

		// A null result means creation failed, which has already been reported by a toast.
		if (vt == null)
			return;

		context.putSymbol(id, type, vt);
	}

	public static UMThirdControl createControl(UMActivity activity, String type,String id) throws RoyalBlueException
	{
		CRTClassInfo cls = getClassInfo(activity, type);
		UMThirdControl instance = null;

		try
		{
			if(type.equalsIgnoreCase("RosterListView"))
			{
				type = "RosterListView";
			}
			// The configured class must have a public constructor that takes a single Context, and
			// the activity is passed as that Context.
			instance = (UMThirdControl) Class
					.forName(cls.getCls())
					.getConstructor(new Class[] { Context.class })
					.newInstance(new Object[] { activity });
			
			if (instance != null)
				activity.registerControl(id,(View) instance);
			else
				Toast.makeText(activity, "create control failed - " + type, Toast.LENGTH_LONG).show();
		} catch (Exception e)
		{
			Toast.makeText(activity, "create control failed - " + type, Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}

		return instance;
	}

	public static CRTClassInfo getClassInfo(Context context, String tag)
	{
		// Lower-casing makes lookups case-insensitive, so "UMButton" and "umbutton" find the same
		// entry.
		tag = tag.toLowerCase();
		// The map is assigned before loading, so if loading fails the map stays empty and is not
		// loaded again. Every later lookup then raises the Error below.
		if (controlList == null)
		{
			controlList = new HashMap();

			synchronized (controlList)
			{
				try
				{
					loadConfigure(context);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}

		}
		// Error is not caught by the catch (Exception) blocks in RoyalBlueRunner, so an
		// unconfigured tag propagates without being wrapped.
		if (!controlList.containsKey(tag))
			throw new Error("未配置的Tag - " + tag);

		return controlList.get(tag);
	}

	private static void loadConfigure(Context context) throws IOException,
			TemplateLoaderException
	{
		ILoader loader = TemplateLoader.getLoader();
		InputStream input = context.getAssets().open(
				"configure/controls.xml");
		UNode root = loader.load(input);
		input.close();
		// The default-package and default-binder attributes on the root element give the packages
		// used for short class names.
		String defaultControlPackage = root.getAttributeValue(
				"default-package",
				"com.galnovex.uap.um.control");
		String defaultBinderPackage = root.getAttributeValue(
                "default-binder",
                "com.galnovex.uap.um.binder");

		// Each child element describes one control: its element name is the tag, "class" names the
		// control class, and an optional "binder" names the binder class.
		Iterable<UNode> list = root.getChilds();
		for (UNode i : list)
		{
			String name = i.getName().toLowerCase();
			CRTClassInfo info = new CRTClassInfo(name);

			String classFullName = getFullName(
					i.getAttributeValue("class", ""),
					defaultControlPackage);

			// An element without a class attribute is skipped, so its tag stays unconfigured.
			if (Common.isEmpty(classFullName))
				continue;
			info.setCls(classFullName);

			String binderFullName = getFullName(
                    i.getAttributeValue("binder", ""),
                    defaultBinderPackage);

            if (!Common.isEmpty(binderFullName))
                info.setBinder(binderFullName);

			// lookups in getClassInfo use the lower-cased tag
			controlList.put(name, info);
		}
	}

	/**
	 * A name without a dot gets the default package, for example "UMButton" becomes
	 * "com.galnovex.uap.um.control.UMButton"; "a.b.C" is kept. An empty name returns "".
	 */
	private static String getFullName(String name, String defaultPackage)
	{
		if (Common.isEmpty(name))
			name = "";
		else
		{
			int ix = name.indexOf('.');
			// A leading dot also counts as a short name, because ix is 0 in that case.
			if (ix <= 0)
			{
				name = defaultPackage + "." + name;
			}
		}
		return name;
	}
}
