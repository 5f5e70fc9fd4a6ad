/*
 * Signs API request parameters and URLs, and applies a reversible byte shift to files. The sorting
 * methods add an "et" timestamp in seconds and order parameters by name through a TreeMap. They
 * then append an "ek" value, which getMd5EncryptStr builds as an MD5 of the concatenated
 * name=value text plus ESNUrlConstants.API_SALT and, when requested, the login sn. getParams and
 * getUrlPrefix split a URL into its path and a name-sorted, URL-decoded parameter map, which
 * sortUrlWithKT and the pair-list builders reuse. encrypt adds 1 to every byte modulo 256 and
 * decrypt subtracts it again.
 */
package com.galnovex.chaoke.base.esn.util;

import android.text.TextUtils;

import com.galnovex.chaoke.base.esn.contants.ESNUrlConstants;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.ExtraNameValuePair;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class EncryptUtil
{

    public static void main(String[] args)
    {
    }

	/**
	 * Sorts the array in place by name. Pairs with the same name collapse to the last value, so
	 * the array slots past the number of distinct names keep their original entries.
	 */
	public static void sortNameValuePair(NameValuePair[] array) {
		TreeMap<String, String> tree = new TreeMap<String, String>();

		for (NameValuePair nvp : array) {
			tree.put(nvp.getName(), nvp.getValue());
		}

		Set<String> keys = tree.keySet();

		// Writes the sorted pairs back over the start of the same array, so callers see the result
		// without any return value.
		int number = 0;
		for (String key : keys) {
			array[number++] = new BasicNameValuePair(key, tree.get(key));
		}

	}

	/**
	 * Appends "et", rebuilds the list sorted by name, then appends "ek" last. Because "ek" is
	 * added after sorting, it is not itself part of the signed text.
	 */
	@SuppressWarnings("unchecked")
	public static void sortNameValuePairWithKT(List<NameValuePair> list) {
		// If the caller already put an "et" in the list, this later value replaces it when the
		// TreeMap is filled.
		list.add(new BasicNameValuePair("et", String.valueOf(System
				.currentTimeMillis() / 1000)));

		TreeMap<String, String> tree = new TreeMap<String, String>();

		for (NameValuePair nvp : list) {
			tree.put(nvp.getName(), nvp.getValue());
		}

		Set<String> keys = tree.keySet();

		int number = 0;

		// Clearing before refilling lets the caller's own list object carry the sorted result.
		list.clear();

		for (String key : keys) {
			NameValuePair pair = new BasicNameValuePair(key, tree.get(key));
			list.add(number++, pair);
		}

		// The signature covers every sorted pair, including the new "et", apart from the excluded
		// keys.
		list.add(new BasicNameValuePair("ek", getNameParamEncryptStr(list)));
	}

	/**
	 * 对文件上传、头像上传先排序，在作MD5快速散列
	 */
	public static void sortTreeMapWithKT(List<ExtraNameValuePair> list) {
		// Unlike the NameValuePair version, a caller-supplied "et" wins here, because later
		// duplicates are diverted to randomList instead of overwriting the map.
		list.add(new ExtraNameValuePair("et", String.valueOf(System
				.currentTimeMillis() / 1000)));
		TreeMap<String, ExtraNameValuePair> tree = new TreeMap<String, ExtraNameValuePair>();
		List<ExtraNameValuePair> randomList = new ArrayList<ExtraNameValuePair>();

		// The first occurrence of each name goes into the sorted map, and every repeat (for
		// example, several "file" parts) is kept in randomList so that no upload entry is lost.
		for (ExtraNameValuePair nvp : list) {
			if (tree.keySet().contains(nvp.getName())) {
				randomList.add(nvp);
			} else {
				tree.put(nvp.getName(), nvp);
			}
		}

		Set<String> keys = tree.keySet();

		list.clear();

		// Duplicates go first, in their original order, and the sorted unique entries follow. The
		// signature below reads the list in this same order.
		list.addAll(randomList);

		for (String key : keys) {
			list.add(tree.get(key));
		}

		// "ek" is computed over the list as rebuilt, then appended at the end.
		list.add(new ExtraNameValuePair("ek", getExtraParamEncryptStr(list)));

	}

/**
	 * 对头像上传先排序，在作MD5快速散列
	 */
	public static Map<String, String> sortTreeMapWithKT(Map<String, String> params) {

        Map<String, String> tree = new TreeMap<String, String>();

        // A null map or null keys are skipped rather than copied, since a naturally ordered
        // TreeMap cannot hold a null key.
        if(params!=null && params.entrySet() != null){
            Iterator<Map.Entry<String, String>> entries = params.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry<String, String> entry = entries.next();
                if(entry!=null && entry.getKey()!=null){
                    tree.put(entry.getKey(), entry.getValue());
                }
            }
        }

        // Any incoming "et" is replaced by the current time in seconds.
        tree.put("et", String.valueOf(System.currentTimeMillis() / 1000));
        // The digest is taken while "ek" is still absent, and only then is "ek" stored in the
        // returned TreeMap.
        tree.put("ek", getExtraParamEncryptStr(tree));

        return tree;
	}

	/**
	 * 对URL排序防止URL参数乱序导致验证失败
	 */
	public static String sortUrlWithKT(String url, boolean isEncry) {
	    // 对url进行处理
        Long time = System.currentTimeMillis() / 1000;
        // Assumes url already has a query. getUrlPrefix throws StringIndexOutOfBoundsException
        // when there is no '?'.
        url = url + "&et="+time;
        
        // 获取并且排序
		String urlPrefix = getUrlPrefix(url);
		TreeMap<String, String> params = getParams(url);
		Set<String> keys = params.keySet();

		StringBuilder sb = new StringBuilder();
		// 验证串
		StringBuilder ekSb = new StringBuilder();
		// Example: "h?b=2&a=x y" becomes "h?a=x+y&b=2&et=T&ek=…". Values are URL-encoded in the
		// URL but signed raw, giving the signed text "a=x yb=2et=T".
		sb.append(urlPrefix).append("?");

		int number = 0;
		try {
			for (String key : keys) {
				if (number != 0) {
					sb.append("&");
				}
				sb.append(key).append("=")
						.append(URLEncoder.encode(params.get(key), "utf-8"));

				number++;

				// Array-style keys such as "ids[]" stay in the URL but are left out of the signed
				// text.
				if(!key.contains("[")) {
					//非数组直接拼接K、V
					ekSb.append(key).append("=").append(params.get(key));
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// isEncry decides whether the login sn is mixed into the digest.
		sb.append("&").append("ek").append("=")
				.append(getMd5EncryptStr(ekSb, isEncry));

		return sb.toString();

	}

	// 将URL中的参数解析成按key排序的NameValuePair
	public static List<NameValuePair> getNameValuePairs(String urlPrefix) {
		TreeMap<String, String> params = getParams(urlPrefix);
		Set<String> keys = params.keySet();

		List<NameValuePair> array = new ArrayList<NameValuePair>();
		for (String key : keys) {
			array.add(new BasicNameValuePair(key, params.get(key)));
		}
		return array;
	}

	// 将URL中的参数解析成按key排序的ExtraNameValuePair
	public static List<ExtraNameValuePair> getExtraNameValuePairs(
			String urlPrefix) {
		TreeMap<String, String> params = getParams(urlPrefix);
		Set<String> keys = params.keySet();

		List<ExtraNameValuePair> array = new ArrayList<ExtraNameValuePair>();
		for (String key : keys) {
			array.add(new ExtraNameValuePair(key, params.get(key)));
		}
		return array;
	}

	/**
	 * 对可带文件上传的参数作加密 业务不予加密(文件上传、头像上传)
	 */
	private static String getExtraParamEncryptStr(List<ExtraNameValuePair> list) {
		StringBuilder sb = new StringBuilder();
		for (ExtraNameValuePair nvp : list) {
            //这里是需要做签名验证的参数
			String key = nvp.getName();
            // Upload fields, "v" and array keys are not signed. The same exclusion list appears in
            // each of the three signing helpers and must be kept identical in all of them.
            if(!key.contains("[") && !"file".equals(key) && !"attachment_image".equals(key)
                    && !"attachment_file".equals(key) && !"file_upload".equals(key)
                    && !"v".equals(key) && !"avatar".equals(key)) {
                sb.append(key).append("=").append(nvp.getValue());
            }
		}
		return getMd5EncryptStr(sb, true);
	}

	/**
	 * 对可带文件上传的参数作加密 业务不予加密(文件上传、头像上传)
	 */
    private static String getExtraParamEncryptStr(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        Set<String> keys = map.keySet();
        for (String key : keys) {
            //这里是需要做签名验证的参数
            if(!key.contains("[") && !"file".equals(key) && !"attachment_image".equals(key)
                    && !"attachment_file".equals(key) && !"file_upload".equals(key)
                    && !"v".equals(key) && !"avatar".equals(key)) {
                sb.append(key).append("=").append(map.get(key));
            }
        }
        return getMd5EncryptStr(sb, true);
    }

	/**
	 * 对可带文件上传的参数作加密 业务不予加密(文件上传、头像上传)
	 */
	private static String getNameParamEncryptStr(List<NameValuePair> list) {
		StringBuilder sb = new StringBuilder();
		for (NameValuePair nvp : list) {
            //这里是需要做签名验证的参数
            String key = nvp.getName();
            if(!key.contains("[") && !"file".equals(key) && !"attachment_image".equals(key)
                    && !"attachment_file".equals(key) && !"file_upload".equals(key)
                    && !"v".equals(key) && !"avatar".equals(key)) {
                sb.append(key).append("=").append(nvp.getValue());
            }
		}
		return getMd5EncryptStr(sb, true);
	}

	/**
	 * Returns the MD5 of the concatenated text, then API_SALT, then the sn when isEncry is true.
	 */
	private static String getMd5EncryptStr(StringBuilder sb, boolean isEncry) {
		String str = sb.toString();

		// 是否要通过加密的
		if (ESNUrlConstants.API_ENCRYPT) {

			// Example: with text "a=1" and sn "S", the input is "a=1" + API_SALT + "S".
			return MD5Util2.getMd5Str(str + ESNUrlConstants.API_SALT
					+ ((isEncry) ? getSn() : ""));
		} else {
			// With API_ENCRYPT off, every "ek" value is an empty string.
			return "";
		}
	}

	public static String getSn() {
		// Falls back to an empty sn when there is no manager instance or no login info, so signing
		// still works before login.
		return (UserInfoManager.getInstance() != null)
				&& (UserInfoManager.getInstance().getLoginInfo() != null) ? UserInfoManager
				.getInstance().getLoginInfo().getSn() : "";
	}

	public static TreeMap<String, String> getParams(String string) {
		TreeMap<String, String> map = new TreeMap<String, String>();

		// An empty or null input yields an empty map.
		if (!TextUtils.isEmpty(string)) {
			// When there is no '?', indexOf returns -1 and the whole string is parsed as the
			// query.
			String subStr = string.substring(string.indexOf('?') + 1);
			String[] kvArray = subStr.split("&");
			String[] kvPair;
			try {
				for (String kv : kvArray) {
					kvPair = kv.split("=");
					// Only the first occurrence of a key is kept. A part with more than one '='
					// splits into three or more pieces and is dropped. A bare key such as "flag"
					// or "a=" is stored with an empty value, except a bare "ek" or a piece that
					// starts with a scheme.
					if (kvPair.length == 2 && !map.containsKey(kvPair[0])) {
						map.put(URLDecoder.decode(kvPair[0], "utf-8"),
								URLDecoder.decode(kvPair[1], "utf-8"));
					} else if (kvPair.length == 1
                            && !map.containsKey(kvPair[0])
                            && !"ek".equals(kvPair[0])
                            && !kvPair[0].startsWith("http://")
                            && !kvPair[0].startsWith("https://")) {
                        map.put(URLDecoder.decode(kvPair[0], "utf-8"), "");
                    }
				}
			} catch (UnsupportedEncodingException e) {
				MLog.e(EncryptUtil.class.getSimpleName(),
						"doPost called URLEncoder.encode() method");
			}
		}
		return map;
	}

    /**
     * Returns everything before the first '?'.
     */
    public static String getUrlPrefix(String url){
		return url.substring(0, url.indexOf("?"));
	}

	// 由API_SALT的SHA512摘要片段与短信流水号拼接后取MD5
	public static String getMsgCodeEncry(String msgCode) {
		// Uses fixed character ranges of the SHA-512 string: 12 chars, then 10, then msgCode, then
		// 10. The digest text must be at least 122 characters long.
		String step1 = SHAUtil.SHA512(ESNUrlConstants.API_SALT);

		StringBuilder step2 = new StringBuilder();

		step2.append(step1.substring(110, 122));
		step2.append(step1.substring(5, 15));
		step2.append(msgCode);
		step2.append(step1.substring(50, 60));

		String step3 = step2.toString();

		return MD5Util2.getMd5Str(step3);
	}

    /**
     * Opens des for writing. When that fails, the already opened source is closed before the error
     * is thrown on.
     */
    private static OutputStream openOutput(File desFile, InputStream is) throws IOException {
        try {
            // FileNotFoundException is an IOException, so a destination that cannot be opened also
            // closes the source.
            return new FileOutputStream(desFile);
        } catch (IOException e) {
            is.close();
            throw e;
        }
    }

    /**
     * 加密
     */
    public static void encrypt(String src, String des) throws Exception {
        File srcFile = new File(src);
        File desFile = new File(des);

        InputStream is = new FileInputStream(srcFile);
        OutputStream os = openOutput(desFile, is);
        try {
            byte[] buff = new byte[1024]; // 每次加密或解密的单位
            byte[] temp = new byte[1024];
            int len = 0;
            // Each chunk read is transformed and written at once, so memory use stays at two 1 KB
            // buffers whatever the file size.
            while ((len = is.read(buff)) > 0) {
                // 加密或解密算法 将每个字节+1
                for (int i = 0; i < len; i++) {
                    // Adds 1 with wraparound, for example 0x41 to 0x42 and 0xff to 0x00. decrypt
                    // undoes this exactly.
                    temp[i] = (buff[i]==(byte)(0xff))?(0):(byte)(buff[i] + 0x01);
                }
                os.write(temp, 0, len);
                os.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }finally{
            try {
                if(is!=null)
                    is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if(os!=null)
                    os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 解密
     */
    public static void decrypt(String src, String des) throws Exception {
        File srcFile = new File(src);
        File desFile = new File(des);
        
        InputStream is = new FileInputStream(srcFile);
        OutputStream os = openOutput(desFile, is);
        try {
            byte[] buff = new byte[1024]; // 每次加密或解密的单位
            byte[] temp = new byte[1024];
            int len = 0;
            // The chunk count comes from the file length. For example, 2500 bytes gives 2500>>10 =
            // 2 full chunks plus a 452-byte remainder, which makes 3 chunks.
            long i_lLengh = srcFile.length();
            int i_iLenghUnit = (int) (i_lLengh%1024);
            
            int i_iTime = (int) (i_lLengh>>10);
            
            if(i_iLenghUnit!=0)
                i_iTime++;
            
            for(int i_iCount=1; i_iCount<=i_iTime; i_iCount++){
                len = is.read(buff);
                if(len <= 0){
                    break;
                }
                
                // On the last chunk the length is capped to the remainder (452 in the example
                // above).
                if(i_iLenghUnit != 0 && i_iCount == i_iTime){
                    len = i_iLenghUnit;
                }
                
                // 将每个字节-1
                for (int i = 0; i < len; i++) {
                    // Subtracts 1 with wraparound, so 0x00 becomes 0xff. An empty source runs zero
                    // chunks and produces an empty file.
                    temp[i] = (buff[i]==(byte)(0x00))?((byte)0xff):(byte)(buff[i] - 0x01);
                }
                
                os.write(temp, 0, len);
            }
                
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }finally{
            try {
                if(is!=null)
                    is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if(os!=null)
                    os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
