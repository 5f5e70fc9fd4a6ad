// Stand-in for the native emailauth4j library: the native methods of com.velrolor.EmailAuth that the QR mail login calls, as a Robolectric shadow (robolectric.properties instruments the class, so its System.loadLibrary is passed over).
package emailauth4j;

import com.velrolor.EmailAuth;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The library's settings (auth server, error message file) are kept as given; the setters answer 1
 * (success). Its state on the device is the mailboxes: addSignCard gives a mailbox a sign card,
 * registerUser then registers it with the user's mobile. startVerify answers 1 for a registered
 * mailbox and 5531 (no CA card yet, with the auth server as its string) for another; loadPrivate
 * answers 1 for a registered mailbox and -2002 (no key for that user on the device) otherwise. No key
 * is made: a registration is the mailbox and the mobile. getErrorMsgData reads a code's text from
 * the error message file (ch-zn for language 0, en for another). The mailboxes are reset after each
 * test, as a new device's; the settings stay for the process, which makes them once (ScanResult).
 */
@Implements(EmailAuth.class)
public class ShadowEmailAuth {

	private static String authServer;
	private static String errorMsgFile;
	private static final Map<String, Integer> signCards = new HashMap<String, Integer>();
	private static final Map<String, String> registered = new HashMap<String, String>();

	@Resetter
	public static void reset() {
		signCards.clear();
		registered.clear();
	}

	private static String key(String mailBox) {
		return mailBox == null ? "" : mailBox.trim().toLowerCase();
	}

	@Implementation
	protected int setAuthServer(String strAddr, String sAppID, int nTimeOut, int nPort, int nSSLPort) {
		if (strAddr == null || strAddr.length() == 0) {
			return -3003;
		}
		authServer = strAddr;
		return 1;
	}

	@Implementation
	protected int setAuthData(Object key, String strPwd) {
		return key == null ? -3003 : 1;
	}

	@Implementation
	protected int setErrorMsgFileName(String sFileName) {
		if (sFileName == null || !new File(sFileName).isFile()) {
			return -3003;
		}
		errorMsgFile = sFileName;
		return 1;
	}

	@Implementation
	protected int initAuthenticationEx(int engineID) {
		return engineID == 0 ? -3007 : 1;
	}

	@Implementation
	protected String startVerify(String strMailBox, int dwMode, int[] checkCode) {
		String mail = key(strMailBox);
		if (mail.length() == 0) {
			checkCode[0] = -2002;
			return null;
		}
		if (registered.containsKey(mail)) {
			checkCode[0] = 1;
			return null;
		}
		checkCode[0] = 5531;
		return authServer;
	}

	@Implementation
	protected int addSignCard(String strMailBox) {
		String mail = key(strMailBox);
		if (mail.length() == 0) {
			return -2002;
		}
		Integer cards = signCards.get(mail);
		signCards.put(mail, cards == null ? 1 : cards + 1);
		return 1;
	}

	@Implementation
	protected int registerUser(String mobile, String strMailBox, String osType) {
		String mail = key(strMailBox);
		if (!signCards.containsKey(mail) || mobile == null || mobile.length() == 0) {
			return -2002;
		}
		registered.put(mail, mobile);
		return 1;
	}

	@Implementation
	protected int loadPrivate(String path) {
		return registered.containsKey(key(path)) ? 1 : -2002;
	}

	@Implementation
	protected String getErrorMsgData(int iLanguageType, int nErrCode) {
		if (errorMsgFile == null) {
			return "";
		}
		try {
			NodeList errors = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new File(errorMsgFile)).getElementsByTagName("Error");
			for (int i = 0; i < errors.getLength(); i++) {
				Element error = (Element) errors.item(i);
				if (String.valueOf(nErrCode).equals(text(error, "item"))) {
					return text(error, iLanguageType == 0 ? "ch-zn" : "en");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	private static String text(Element parent, String tag) {
		NodeList nodes = parent.getElementsByTagName(tag);
		return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
	}
}
