/*
 * Static helpers for the DSL compiler: reading template text from files or the classpath through a
 * per-path cache, merging node attributes, converting UNode trees into ProgramNode trees, and
 * literal string replacement used to encode and decode markup entities. The cache and the random
 * generator are class-wide, so every caller sees the same cached text for a given path.
 */
package com.galnovex.uap.um.dsl.core;

import com.galnovex.uap.um.dsl.exception.TemplateException;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

/**
 * 编译核心基本类
 * 
 */
public class CoreBase {
	public final static boolean DEBUG = false;
	private final static Charset UTF8 = Charset.forName("UTF-8");
	private static HashMap<String, String> mTpls = new HashMap<String, String>();
	private static Random rand = new Random();

	/**
	 * Returns a random non-negative int; a negative draw i maps to -(i + 1), so -1 becomes 0 and
	 * Integer.MIN_VALUE becomes Integer.MAX_VALUE without overflow.
	 */
	public synchronized static int getSequence() {
		int i = rand.nextInt();
		if (i < 0) {
			i = -(i + 1);
		}
		return i;
	}

	public static boolean isEmpty(String src) {
		return (src == null) || (src.isEmpty());
	}

	public static String getFileUrlPath(String strpath) {
		URL resUrl = CoreBase.class.getResource(strpath);
		return resUrl.getPath();
	}

	/**
	 * 
	 * 合并属性
	 * @param target
	 * @param src
	 * @param overwrite
	 * @return
	 */
	public static UNode mergeAttribute(UNode target, UNode src,
			boolean overwrite) {
		// Copies the attributes of src into target, skipping keys target already has unless
		// overwrite is set; a null src leaves target as it is, and the same target instance is
		// returned either way.
		if (src != null) {
			Iterator iter = src.getAttributes().keySet().iterator();
			while (iter.hasNext()) {
				String key = (String) iter.next();
				if (!target.getAttributes().containsKey(key) || (overwrite)) {
					target.addAttribute(src.getAttribute(key));
				}
			}
			return target;
		} else {
			return target;
		}
	}

	/**
	 * 
	 * 合并属性
	 * @param target
	 * @param src
	 * @return
	 */
	public static UNode mergeAttribute(UNode target, UNode src) {
		return mergeAttribute(target, src, false);
	}

	/**
	 * 
	 * 读配置文件
	 * @param url
	 * @return
	 * @throws IOException
	 */
	public static String readFile(String url) throws IOException {

		StringBuffer result = new StringBuffer();
		String line = "";
		BufferedReader in = new BufferedReader(new InputStreamReader(
				new FileInputStream(url), UTF8));
		// readLine drops line endings and each line gets a \n, so CRLF files come back with LF
		// endings and non-empty text always ends in a newline.
		while ((line = in.readLine()) != null)
			result.append(line + "\n");
		in.close();
		return result.toString();
	}

	/**
	 * 
	 * 从jar文件中读取配置文件
	 * @param resourcepath
	 * @return
	 * @throws IOException
	 */
	public static String readFileFromClass(String resourcepath)
			throws IOException {

		InputStream res = CoreBase.class.getResourceAsStream(resourcepath);
		// A missing resource yields an empty string rather than an exception.
		if (res != null) {
			StringBuffer result = new StringBuffer();
			String line = "";
			BufferedReader in = new BufferedReader(new InputStreamReader(res,
					UTF8));
			while ((line = in.readLine()) != null)
				result.append(line + "\n");
			in.close();
			return result.toString();
		}
		return "";
	}

	/**
	 * 
	 * 得到配置文件
	 * @param uri
	 * @return
	 * @throws IOException
	 */
	public static String loadFileFromResource(String uri) throws IOException {
		String result = "";
		// Each path is read once and then served from mTpls for the life of the class. A missing
		// classpath resource is cached as an empty string, while a file read error throws and
		// caches nothing.
		if (mTpls.containsKey(uri)) {
			result = mTpls.get(uri);
		} else {
			// Paths starting with /resource are looked up on the classpath; all others are read as
			// file system paths.
			if (uri.startsWith("/resource")) {
				mTpls.put(uri, CoreBase.readFileFromClass(uri));
			} else {
				mTpls.put(uri, CoreBase.readFile(uri));
			}
			result = mTpls.get(uri);
		}
		return result;
	}

	public static String UpOne(String src) {
		// Upper-cases only the first character, e.g. name becomes Name; strings of length 0 or 1
		// are upper-cased whole.
		if (src.length() <= 1) {
			return src.toUpperCase();
		} else {
			return src.substring(0, 1).toUpperCase() + src.substring(1);
		}
	}

	public static ProgramNode convertProgramNode(UNode n) throws TemplateException
	{
		return convertProgramNode(n,true);
	}
	/**
	 * 将UNode转换为ProgramNode
	 * @param n
	 * @return
	 * @throws TemplateException 
	 */
	public static ProgramNode convertProgramNode(UNode n,boolean isChildren) throws TemplateException {
		ProgramNode temp;
		// A node that is already a ProgramNode comes back as the same instance, with its children
		// left unconverted.
		if (n instanceof ProgramNode)
		{
			return (ProgramNode)n;
		}
		if (n instanceof ProgramNode) {
			temp = (ProgramNode) n.clone(false);
		} else {
			// Other nodes become a new ProgramNode of the same name; copyTo is called with false
			// so the children are handled below.
			temp = new ProgramNode(n.getName());
			n.copyTo(temp, false);
		}
		if(isChildren)
		{
			UNodeCollection childs = new UNodeCollection();
			for (int i = 0; i < n.getChilds().length(); i++) {
				// Children are converted recursively and reparented to the new node, which
				// ProgramNode.merge relies on, since it casts every child to ProgramNode.
				ProgramNode node = convertProgramNode(n.getChild(i),true);
				node.setParent(temp);
				childs.add(node);
			}
			temp.setChilds(childs);
		} else
		{
			// Without conversion, the original child collection is given to the new node as it is.
			temp.setChilds(n.getChilds());
		}
		return temp;
	}

	/**
	 * 
	 * 替换字符串中所有出现的子串(按字面匹配)
	 * @param source
	 * @param oldString
	 * @param newString
	 * @return
	 */
	public static String replaceString(String source, String oldString,
			String newString) {
		if (source == null) {
			return null;
		}
		String str = source;
		int i = str.indexOf(oldString);
		String ret = "";
		// Walks the string one match at a time, e.g. replacing - with + in a-b-c builds a+, then
		// a+b+, and finally appends c; with no match, the source object itself is returned.
		if (i >= 0) {
			while (i >= 0) {
				ret += str.substring(0, i) + newString;
				i = i + oldString.length();
				str = str.substring(i);
				i = str.indexOf(oldString);
			}
			ret += str;
			return ret;
		}
		return source;
	}

	/**
	 * 编码html代码
	 * @param src
	 * @return
	 */
	public static String dslEncoding(String src) {
		if (src == null) {
			return "";
		}

		String result = src;
		// "&" must be encoded first, or the ampersands of later entities would become "&amp;lt;".
		result = replaceString(result, "&", "&amp;");
		result = replaceString(result, "<", "&lt;");
		result = replaceString(result, ">", "&gt;");
		result = replaceString(result, "'", "&apos;");
		result = replaceString(result, "\"", "&quot;");

		return result;
	}
	/**
	 * 解码html代码
	 * @param src
	 * @return
	 */
	public static String dslDecoding(String src) {
		String result = src;
		// "&amp;" must be decoded last, so "&amp;lt;" becomes "&lt;" and not "<". A null src
		// returns null here, while encoding returns "".
		result = replaceString(result, "&quot;", "\"");
		result = replaceString(result, "&apos;", "'");
		result = replaceString(result, "&gt;", ">");
		result = replaceString(result, "&lt;", "<");
		result = replaceString(result, "&amp;", "&");
		return result;
	}

}
