/*
 * Classifies and builds JIDs for one server: user, app, MUC, public-account and org addresses are
 * told apart by their domain, which is either the server domain or a prefixed subdomain of it, and
 * app addresses also by a node with exactly one dot. The domain getters compute each subdomain
 * lazily from getServerDomain and cache it in a static field, and the is* and as* methods compare
 * against those cached values. The node helpers split nodes of the form userId.appId.etpId or
 * appId.etpId, and asRealUserName and asRealJID build the lower-cased three-part user node. The
 * resource helpers parse a resource string of the form device-vVersion.
 */
package com.galnovex.uap.sns.protocol;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.welvelix.packet.JID;

public class JIDUtil {
    private static final Logger logger = LoggerFactory.getLogger(JIDUtil.class);

    public static final String ORG_DOMAIN_PREFIX = "org.";

    public static final String PUBACCOUNT_DOMAIN_PREFIX = "pubaccount.";

    public static final String MUC_DOMAIN_PREFIX = "conference.";

    /**
     * Cached domains, each null until its getter first runs; each of the three subdomains is its
     * prefix constant followed by the server domain.
     */
    private static String ORG_DOMAIN;

    private static String PUBACCOUNT_DOMAIN;

    private static String MUC_DOMAIN;

    private static String DOMAIN;

    public static final String DEFAULT_ETP_VALUE = "etp";

    public static final String DEFAULT_APP_VALUE = "app";

    public static final String ANONYMOUS = "ANONYMOUS";

    private JIDUtil() {
    }

    /**
     * Returns the fixed server domain and stores it in DOMAIN on the first call; every subdomain
     * getter below derives from this value.
     */
    public static String getServerDomain() {
        if (DOMAIN == null) {
            DOMAIN = "im.company.example";
        }

        return DOMAIN;
    }

    /**
     * With server domain S, this returns "pubaccount." + S; getMUCDomain and getOrgDomain follow
     * the same pattern with their own prefixes.
     */
    public static String getPubaccountDomain() {
        if (PUBACCOUNT_DOMAIN == null) {
            PUBACCOUNT_DOMAIN = PUBACCOUNT_DOMAIN_PREFIX + getServerDomain();
        }
        return PUBACCOUNT_DOMAIN;
    }

    public static String getMUCDomain() {
        if (MUC_DOMAIN == null) {
            MUC_DOMAIN = MUC_DOMAIN_PREFIX + getServerDomain();
        }
        return MUC_DOMAIN;
    }

    public static String getOrgDomain() {
        if (ORG_DOMAIN == null) {
            ORG_DOMAIN = ORG_DOMAIN_PREFIX + getServerDomain();
        }
        return ORG_DOMAIN;
    }


    /**
     * Null, empty and whitespace-only strings all count as empty, so "  " is empty.
     */
    public static boolean isEmpty(String value) {
        return ((value == null) || (value.trim().length() == 0));
    }

    /**
     * A string containing '@' is parsed as a JID and only its node is checked, so the domain does
     * not matter; otherwise the string itself must contain exactly one dot. For example
     * "myapp.corp" is an app JID, while "alice.myapp.corp" (two dots) and "alice" (no dot) are
     * not.
     */
    public static boolean isAppJID(String nodeOrJid) {
        boolean ret = false;
        if (!isEmpty(nodeOrJid)) {
            if (nodeOrJid.contains("@"))
                return isAppJID(JID.newInstance(nodeOrJid).getNode());
            else if (nodeOrJid.indexOf('.') != -1 && nodeOrJid.indexOf('.') == nodeOrJid.lastIndexOf('.')) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Applies the same one-dot rule to the node; a JID without a node is never an app JID.
     */
    public static boolean isAppJID(JID jid) {
        String node = jid.getNode();
        return (node != null && node.indexOf('.') != -1 && node.indexOf('.') == node.lastIndexOf('.'));
    }

    /**
     * Only the domain is compared here, so an app JID on the server domain also passes, unlike the
     * JID overload, which excludes app nodes; a string without '@' gives false.
     */
    public static boolean isUserJID(String userJID) {

        return !isEmpty(userJID) && userJID.contains("@")
                && isUserDomain(JID.newInstance(userJID).getDomain());
    }

    public static boolean isUserJID(JID userJID) {

        return isUserDomain(userJID.getDomain()) && !isAppJID(userJID);
    }

    public static boolean isUserDomain(String userJIDDomain) {
        return getServerDomain().equals(userJIDDomain);
    }

    /**
     * Matches only when the domain equals the MUC subdomain exactly; an empty string gives false
     * without being parsed.
     */
    public static boolean isMUCJID(String mucJIDStr) {
        return !isEmpty(mucJIDStr) && isMUCJID(JID.newInstance(mucJIDStr));
    }

    public static boolean isMUCJID(JID mucJID) {
        return isMUCDomain(mucJID.getDomain());
    }

    public static boolean isMUCDomain(String mucJIDDomain) {
        return getMUCDomain().equals(mucJIDDomain);
    }

    /**
     * The domain must equal "pubaccount." plus the server domain; the node is not examined.
     */
    public static boolean isPubAccountJID(String pubJIDStr) {
        return isPubAccountJID(JID.newInstance(pubJIDStr));
    }

    public static boolean isPubAccountJID(JID pubJID) {
        return isPubAccountDomain(pubJID.getDomain());
    }

    public static boolean isPubAccountDomain(String pubJIDDomain) {
        return getPubaccountDomain().equals(pubJIDDomain);
    }

    public static boolean isOrgJID(String orgJidStr) {
        return !isEmpty(orgJidStr) && isOrgJID(JID.newInstance(orgJidStr));
    }

    /**
     * A null JID gives false rather than an exception.
     */
    public static boolean isOrgJID(JID orgJid) {
        return orgJid != null && getOrgDomain().equals(orgJid.getDomain());
    }

    /**
     * Either argument may be a full JID or a bare node. After the domain is stripped, the two are
     * compared by etpId, which is the text after the last dot, and then by appId. For example
     * "alice.myapp.corp@S" and "myapp.corp" both yield etp "corp" and app "myapp", so the result
     * is true.
     */
    public static boolean isSameApp(String jid1, String jid2) {
        if (jid1.contains("@"))
            jid1 = JID.newInstance(jid1).getNode();

        if (jid2.contains("@"))
            jid2 = JID.newInstance(jid2).getNode();

        String etp1 = getEtpIdFromNode(jid1);
        String etp2 = getEtpIdFromNode(jid2);
        if (!etp1.equals(etp2))
            return false;
        return getAppIdFromNode(jid1).equals(getAppIdFromNode(jid2));
    }

    /**
     * Accepts only the one-dot app form. A bare node is placed on the server domain with no
     * resource, so "myapp.corp" becomes myapp.corp@S. A full JID is returned as parsed, including
     * its resource.
     */
    public static JID asAppJID(String nodeOrJid) {
        if (nodeOrJid == null) {
            throw new IllegalArgumentException("nodeOrJid can not be null");
        }

        if (!isAppJID(nodeOrJid))
            throw new IllegalArgumentException("Invalid Pubaccount JID with resource " + nodeOrJid);

        JID sjid = null;

        if (nodeOrJid.contains("@")) {
            sjid = JID.newInstance(nodeOrJid);
        } else {

            sjid = JID.newInstance(nodeOrJid, getServerDomain(), null);
        }
        return sjid;
    }

    /**
     * A full JID must already be on the public-account subdomain and keeps its resource; a bare
     * node is put on that subdomain without a resource. asMUCJID, asUserJID and asOrgJID below
     * follow the same two paths, each with its own domain check.
     */
    public static JID asPubaccountJID(String nodeOrJid) {
        if (nodeOrJid == null) {
            throw new IllegalArgumentException("nodeOrJid can not be null");
        }

        JID sjid = null;

        if (nodeOrJid.contains("@")) {

            if (!isPubAccountJID(nodeOrJid))
                throw new IllegalArgumentException("Invalid Pubaccount JID with resource " + nodeOrJid);

            sjid = JID.newInstance(nodeOrJid);
        } else {

            sjid = JID.newInstance(nodeOrJid, getPubaccountDomain(), null);
        }
        return sjid;
    }

    public static JID asMUCJID(String nodeOrJid) {
        if (nodeOrJid == null) {
            throw new IllegalArgumentException("username can not be null");
        }

        JID sjid = null;

        if (nodeOrJid.contains("@")) {

            if (!isMUCJID(nodeOrJid))
                throw new IllegalArgumentException("Invalid MUC JID with resource " + nodeOrJid);

            sjid = JID.newInstance(nodeOrJid);
        } else {

            sjid = JID.newInstance(nodeOrJid, getMUCDomain(), null);
        }
        return sjid;
    }

    public static JID asUserJID(String nodeOrJid) {
        if (nodeOrJid == null) {
            throw new IllegalArgumentException("username can not be null");
        }

        JID sjid = null;

        if (nodeOrJid.contains("@")) {

            if (!isUserJID(nodeOrJid))
                throw new IllegalArgumentException("Invalid User JID with resource " + nodeOrJid);

            sjid = JID.newInstance(nodeOrJid);
        } else {

            sjid = JID.newInstance(nodeOrJid, getServerDomain(), null);
        }
        return sjid;
    }

    public static JID asOrgJID(String nodeOrJid) {
        if (nodeOrJid == null) {
            throw new IllegalArgumentException("nodeOrJid can not be null");
        }

        JID sjid = null;

        if (nodeOrJid.contains("@")) {

            if (!isOrgJID(nodeOrJid))
                throw new IllegalArgumentException("Invalid Pubaccount JID with resource " + nodeOrJid);

            sjid = JID.newInstance(nodeOrJid);
        } else {

            sjid = JID.newInstance(nodeOrJid, getOrgDomain(), null);
        }
        return sjid;
    }

    /**
     * Reorders the trailing parts of the node into appId.etpId, so "alice.myapp.corp" gives
     * "myapp.corp". A node with no dot makes getAppIdFromNode throw.
     */
    public static String getAppKeyFromNode(String node) {
        return getAppIdFromNode(node) + "." + getEtpIdFromNode(node);

    }

    /**
     * Builds the same appId.etpId order as getAppKeyFromNode even though etpId is the first
     * parameter, so asAppKey("corp", "myapp") gives "myapp.corp".
     */
    public static String asAppKey(String etpId, String appId) {
        return appId + "." + etpId;

    }

    /**
     * Keeps the text before the first dot, so "alice.myapp.corp" gives "alice"; a node without a
     * dot is returned unchanged.
     */
    public static String getNameWithoutAppKeyFromNode(String node) {
        return node.indexOf('.') != -1 ? node.substring(0, node.indexOf('.')) : node;

    }

    @Deprecated
    public static String getNameFromNodeWithAppKey(String node) {
        return getNameWithoutAppKeyFromNode(node);

    }

    /**
     * Any '@' suffix is cut off before parsing, and a node with no dot is logged and rejected.
     */
    public static String getAppIdFromNode(String node) {
        String nodePart = node;
        if (node.contains("@")) {
            nodePart = node.substring(0, node.indexOf("@"));
        }

        int i = nodePart.indexOf('.');

        if (i == -1) {
            logger.warn("illegal node {} when try to extract appId", nodePart);
            throw new IllegalArgumentException("Illegal node with resource " + node);
        }
        // "appId.etpId" has a single dot; otherwise the appId sits between the first and last dot
        String appId = null;
        // A leading dot also takes the middle branch, so ".myapp.corp" gives "myapp".
        if (i != nodePart.lastIndexOf('.') || i == 0) {
            appId = nodePart.substring(i + 1, nodePart.lastIndexOf('.'));
        } else {
            appId = nodePart.substring(0, i);
        }
        return appId;
    }

    /**
     * Returns everything after the last dot of the node part, so "alice.myapp.corp@S" gives
     * "corp". With no dot, lastIndexOf is -1 and the whole node part is returned.
     */
    public static String getEtpIdFromNode(String node) {
        String nodePart = node;
        if (node.contains("@")) {
            nodePart = node.substring(0, node.indexOf("@"));
        }
        int i = nodePart.lastIndexOf('.');

        return nodePart.substring(i + 1);
    }

    /**
     * Suffix used to test whether a name already carries the app key, so ("MyApp", "Corp") gives
     * ".myapp.corp".
     */
    private static String toNodeSuffix(String appId, String etpId) {
        return (String.valueOf('.') + appId + '.' + etpId).toLowerCase();
    }

    /**
     * Joins and lower-cases the three parts, so ("Alice", "MyApp", "Corp") gives
     * "alice.myapp.corp".
     */
    private static String toNode(String userId, String appId, String etpId) {
        return (userId + '.' + appId + '.' + etpId).toLowerCase();
    }

    /**
     * A bare userId goes through asRealUserName and lands on the server domain without a resource.
     * A full JID whose node already ends with ".appid.etpid" is returned as parsed. Otherwise its
     * node must contain no dot and is expanded, keeping the original domain and resource:
     * alice@D/r with appId "myapp" and etpId "corp" becomes alice.myapp.corp@D/r.
     */
    public static JID asRealJID(String etpId, String appId, String userId) {
        JID jid = null;

        if (userId == null || userId.trim().length() == 0)
            throw new IllegalArgumentException("username [" + userId + "] can not be empty when build JID.");

        if (!userId.contains("@")) {
            String node = asRealUserName(etpId, appId, userId);

            jid = JID.newInstance(node, getServerDomain(), null);
        } else {
            jid = JID.newInstance(userId);
            String node = toNodeSuffix(appId, etpId).toLowerCase();

            if (jid.getNode() == null || !jid.getNode().endsWith(node)) {
                if (jid.getNode() == null || jid.getNode().indexOf('.') != -1)
                    throw new IllegalArgumentException("invalid character found in userid [" + userId
                            + "] when build JID" + jid.getNode());
                String fullNode = asRealUserName(etpId, appId, jid.getNode());
                jid = JID.newInstance(fullNode, jid.getDomain(), jid.getResource());

            }

        }

        return jid;

    }

    /**
     * The name is trimmed, lower-cased and cut at any '@'. A name that splits into more than three
     * dot-separated parts, such as "a.b.c.d", is rejected first. A name already ending with
     * ".appid.etpid" is kept, any other dotted name is rejected, and a plain name gets the suffix,
     * so "Alice" with appId "MyApp" and etpId "Corp" gives "alice.myapp.corp".
     */
    public static String asRealUserName(String etpId, String appId, String userId) {
        if (userId == null || userId.isEmpty()) {
            throw new IllegalArgumentException("invalid username " + userId + " appId " + appId + " etpId " + etpId);
        }

        String name = userId.trim().toLowerCase();
        if (userId.contains("@")) {
            name = name.substring(0, name.indexOf("@"));
        }
        String etpIdLower = etpId != null ? etpId.toLowerCase() : etpId;
        String appIdLower = appId != null ? appId.toLowerCase() : appId;

        String[] splits = name.split("[.]");

        if (splits.length > 3) {
            throw new IllegalArgumentException("invalid parameter name  " + userId);
        }
        if (name.endsWith(toNodeSuffix(appIdLower, etpIdLower))) {
            name = name.toLowerCase();
        } else if (name.indexOf('.') != -1) {
            throw new IllegalArgumentException("invalid username " + userId + " etpId " + etpId + " appId " + appId);
        } else {
            name = toNode(name, appIdLower, etpIdLower).toLowerCase();

        }

        return name;

    }

    /**
     * A full JID string is reduced to its resource first. The resource is split on '-' and the
     * first character of the second part is dropped before parsing, so "phone-v3.5" yields 3.5.
     * Fewer than two parts, or a number that cannot be parsed, raise IllegalArgumentException.
     */
    public static float versionFromResouce(String resource) {
        if (isEmpty(resource))
            throw new IllegalArgumentException("invalid resource " + resource);
        if (resource.contains("@"))
            return versionFromResouce(JID.newInstance(resource).getResource());

        String[] splits = resource.split("-");

        if (splits.length < 2)
            throw new IllegalArgumentException("Invalid Resouce Identifier, need device version,  with resource "
                    + resource);
        String vstr = splits[1].substring(1);
        try {
            return Float.parseFloat(vstr);

        } catch (Exception e) {
            throw new IllegalArgumentException("Invalid Resouce Identifier with resource " + resource);
        }

    }

    /**
     * A full JID string is reduced to its resource first. The text before the first '-' must match
     * a JID.Device constant name exactly, because valueOf is case-sensitive; an unknown name is
     * logged and the IllegalArgumentException is rethrown.
     */
    public static JID.Device deviceFromResource(String resource) {
        if (isEmpty(resource))
            throw new IllegalArgumentException();
        if (resource.contains("@"))
            return deviceFromResource(JID.newInstance(resource).getResource());

        String[] splits = resource.split("-");

        // split drops trailing empty strings, so a resource made only of '-' characters gives an
        // empty array here.
        if (splits.length == 0)
            throw new IllegalArgumentException("Invalid Resouce Identifier, need device,  with resource " + resource);
        String device = splits[0];
        try {
            JID.Device d = JID.Device.valueOf(device);

            return d;

        } catch (IllegalArgumentException e) {
            logger.warn("invalid device type {}", device);
            throw e;
        }

    }

}
