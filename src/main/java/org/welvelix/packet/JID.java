package org.welvelix.packet;

import com.galnovex.uap.sns.protocol.util.LRUCache;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * <p>
 * Represents a XMPP JID (Jabber Identifier) according to RFC 6122.
 * </p>
 * <p>
 * A JID follows either the format <b>[ node "@" ] domain [ "/" resource ]</b> or
 * <b>username "." appId "." etpId [ "/" resource ]</b> Formally, <ul> <li>node - The entity being identified (maximum
 * 1023 bytes); optional for JIDs, but MUST NOT be included for a server.</li> <li>domain - The name of the network
 * host to which XML streams may be addressed for the purpose of communicating with the entity being identified; this is
 * the only REQUIRED attribute of a JID.</li> <li>resource - A specific session, connection (e.g., a device or location)
 * or object (e.g., a participant in a multi-user chat room) belonging to the entity being identified; optional for JIDs
 * and MUST NOT be included for a server.</li> </ul>
 * </p>
 * <p>
 * Example JID formats: <ol> <li>example.com</li> <li>node@example.com</li> <li>example.com/resource</li>
 * <li>node@example.com/resource</li> </ol>
 * </p>
 * N.B. etpId means the tenant id, the appId means the user app range from IM client.
 * <p>
 * Once a JID has been created its contents cannot be changed.
 * </p>
 */
public class JID implements Serializable, Comparable<JID> {

    /**
     * Must stay unchanged for stored serialized JIDs to be read back.
     */
    private static final long serialVersionUID = 8135170608402192877L;

    public static final String DEFAULT_DOMAIN = "im.example";
    public static final char NODE_SPLIT = '.';
    public static final String RESOURCE_SPLIT = "/";
    public static final String VERSION_SPLIT = "-v";
    public static final String DOMAIN_SPLIT = "@";
    public static final String STREAMID_SPLIT = "#";
    public static final Charset CHARSET_UTF8 = Charset.forName("UTF-8");
    /**
     * Stored in streamID once getStreamID found none; every reader treats it as absent.
     */
    private static final String NULL_STRING = "___NULL___";
    @Deprecated
    public static final String SPLIT = ".";

    private String node;
    private String domain;
    private String resource;
    private String streamID;
    /**
     * Fields from here on are derived and transient; only node, domain, resource and stream id are
     * serialized, and the rest are recomputed after deserialization.
     */
    private transient float version;
    private transient String appId;
    private transient String etpId;
    private transient Device device;
    private transient String jidStr;
    private transient String fullJIDStr;
    private transient String bareJIDStr;

    /**
     * Shared by every JID and keyed by the lower-cased address string, which never includes the
     * stream id; entries are added only by toString(). 50000 is passed as its size.
     */
    private static final Map<String, JID> cache = new LRUCache<String, JID>(50000);

    private JID() {
    }

    /**
     * Constructs a new JID from its string representation.
     *
     * @param jid
     *            the string representation of a JID.
     */
    private JID(String jid) {
        this(getParts(jid));
    }

    /**
     * Constructs a new JID from its parts: node, domain, resource and stream id.
     *
     * @param parts
     *            the parts of the JID.
     */
    private JID(String[] parts) {
        this(parts[0], parts[1], parts[2], parts[3]);
    }

    /**
     * Constructors a new JID that is composed of the specified node and domain. JID created may be a bare JID of a full
     * JID.
     * <p/>
     * <p>
     * In order to create a bare JID, the resource value must be empty or null.
     * </p>
     * 
     * @param node
     *            the node portion of the JID (e.g. node in node@domain/resource).
     * @param domain
     *            the domain portion of the JID (e.g. domain in node@domain/resource).
     * @param resource
     *            the resource portion of the JID (e.g. resource in node@domain/resource).
     * @throws NullPointerException
     *             if the domain is null.
     * @throws IllegalArgumentException
     *             if the node, domain or resource are larger that 1023 bytes.
     */
    private JID(String node, String domain, String resource) {
        this(node, domain, resource, null);
    }

    /**
     * Constructors a new JID that is composed of the specified node and domain. JID created may be a bare JID of a full
     * JID.
     * <p/>
     * <p>
     * In order to create a bare JID, the resource value must be empty or null.
     * </p>
     *
     * @param node
     *            the node portion of the JID (e.g. node in node@domain/resource).
     * @param domain
     *            the domain portion of the JID (e.g. domain in node@domain/resource).
     * @param resource
     *            the resource portion of the JID (e.g. resource in node@domain/resource).
     * @param streamID
     *            the stream id of the JID; if null, a stream id given after "#" in the resource is used.
     * @throws NullPointerException
     *             if the domain is null.
     * @throws IllegalArgumentException
     *             if the node, domain or resource are larger that 1023 bytes.
     */
    private JID(String node, String domain, String resource, String streamID) {
        // Domain is mandatory; a null node gives a JID without node. Node and domain are stored
        // lower-cased.
        if (domain == null) {
            throw new NullPointerException("Domain cannot be null");
        }
        if (node != null) {
            validate(node);
            this.node = node.toLowerCase();
        }
        else {
            this.node = null;
        }
        this.domain = domain.toLowerCase();
        validate(this.domain);

        if (resource != null) {
            this.resource = resource.toLowerCase();
            // Only the first "#" splits: "android-v2.7#s1" leaves the resource "android-v2.7" and
            // the stream id "s1". The byte limit is checked on the part before "#".
            if (this.resource.contains(STREAMID_SPLIT)) {// the stream ID follows "#" in the resource
                int index = resource.indexOf(STREAMID_SPLIT);
                this.resource = resource.substring(0, index).toLowerCase();
                this.streamID = resource.substring(index + 1);
            }
            validate(this.resource);
        }
        else {
            this.resource = null;
        }
        // A non-null streamID argument replaces any stream id taken from the resource.
        this.streamID = streamID == null ? this.streamID : streamID;
    }

    /**
     * Load from cache.
     *
     * @param jidStr
     *            the jid str
     * @return the JID
     */
    private static JID loadFromCache(String jidStr) {
        return cache.get(jidStr);
    }

    /**
     * Creates a new JID with the specified string representation. The string MUST conform to:
     * <p>
     * [ node "@" ] domain [ "/" resource ]
     * </p>
     *
     * @param jid
     *            the string representation of a JID.
     * @return a new JID.
     * @throws IllegalArgumentException
     *             if the node, domain and resource are larger than 1023 bytes.
     */
    public static JID newInstance(String jid) {
        // The key is the lower-cased input, so an input carrying "#" and a stream id never matches
        // a stored key. On a miss a new JID is built, but it is cached only once its toString()
        // runs. A null jid throws NullPointerException here.
        JID jidResult = loadFromCache(jid.toLowerCase());
        return (jidResult == null) ? new JID(jid) : jidResult;
    }

    /**
     * Creates a new JID composed of the specified node and domain. Typically, the resource will be null in order to
     * create a bare JID. However, if a resource is passed in then a full JID will be created.
     *
     * @param node
     *            the node portion of the JID (e.g. node in node@domain/resource).
     * @param domain
     *            the domain portion of the JID (e.g. domain in node@domain/resource).
     * @param resource
     *            the resource portion of the JID (e.g. resource in node@domain/resource); optional.
     * @return a new JID.
     * @throws IllegalArgumentException
     *             if the node, domain or resource are larger that 1023 bytes.
     */
    public static JID newInstance(String node, String domain, String resource) {
        JID jidResult = loadFromCache(toString(node, domain, resource));
        return (jidResult == null) ? new JID(node, domain, resource) : jidResult;
    }

    /**
     * Creates a new JID composed of the specified node and domain. Typically, the resource will be null in order to
     * create a bare JID. However, if a resource is passed in then a full JID will be created.
     *
     * @param username
     *            the node portion of the JID (e.g. node in node@domain/resource).
     * @param etpId
     *            the tenant id.
     * @param appId
     *            the user app range from IM client.
     * @param domain
     *            the domain portion of the JID (e.g. domain in node@domain/resource).
     * @param resource
     *            the resource portion of the JID (e.g. resource in node@domain/resource); optional.
     * @return a new JID.
     * @throws IllegalArgumentException
     *             if username, etpId or appId is null, or the node, domain or resource are larger that 1023 bytes.
     */
    public static JID newInstance(String username, String etpId, String appId, String domain, String resource) {
        if (username == null) {
            throw new IllegalArgumentException("username can no be null");
        }
        if (etpId == null) {
            throw new IllegalArgumentException("etpId can no be null");
        }
        if (appId == null) {
            throw new IllegalArgumentException("appId can no be null");
        }
        // Node layout is username.appId.etpId, e.g. "u", "etp", "app" gives "u.app.etp". getEtpId
        // reads the text after the last "." and getAppId the text between the first and last ".",
        // so appId reads back unchanged only when username has no ".".
        String node = new StringBuilder(username).append(NODE_SPLIT).append(appId).append(NODE_SPLIT).append(etpId).toString();
        node = node.toLowerCase();
        JID jidResult = loadFromCache(toString(node, domain, resource));
        return (jidResult == null) ? new JID(node, domain, resource) : jidResult;
    }

    /**
     * Creates a new JID composed of the specified node and domain. Typically, the resource will be null in order to
     * create a bare JID. However, if a resource is passed in then a full JID will be created.
     *
     * @param node
     *            the node portion of the JID (e.g. node in node@domain/resource).
     * @param domain
     *            the domain portion of the JID (e.g. domain in node@domain/resource).
     * @param device
     *            the resource identifier.
     * @param version
     *            the resource portion of the JID (e.g. version in node@domain/resource); optional.
     * @return a new JID.
     * @throws IllegalArgumentException if device is null or version is negative.
     */
    public static JID newInstance(String node, String domain, Device device, float version) {
        if (device == null || version < 0) {
            throw new IllegalArgumentException("device or version can no be null");
        }
        StringBuilder resource = new StringBuilder();
        // The resource is the device name, "-v" and the version, e.g. ios with 3.0f gives
        // "ios-v3.0".
        resource.append(device).append(VERSION_SPLIT).append(asStringVersion(version));
        JID jidResult = loadFromCache(toString(node, domain, resource.toString()));
        return (jidResult == null) ? new JID(node, domain, resource.toString()) : jidResult;
    }

    /**
     * Creates a new JID composed of the specified node and domain. Typically, the resource will be null in order to
     * create a bare JID. However, if a resource is passed in then a full JID will be created.
     *
     * @param username
     *            the node portion of the JID (e.g. node in node@domain/resource).
     * @param etpId
     *            the tenant id.
     * @param appId
     *            the user app range from IM client.
     * @param domain
     *            the domain portion of the JID (e.g. domain in node@domain/resource).
     * @param device
     *            the resource identifier.
     * @param version
     *            the resource portion of the JID (e.g. version in node@domain/resource); optional.
     * @return a new JID.
     * @throws IllegalArgumentException if etpId, appId or device is null, or version is negative.
     */
    public static JID newInstance(String username, String etpId, String appId, String domain, Device device, float version) {
        if (etpId == null) {
            throw new IllegalArgumentException("etpId can no be null");
        }
        if (appId == null) {
            throw new IllegalArgumentException("appId can no be null");
        }
        // Same node layout as the five-argument form, lower-cased so the cache key matches.
        String node = username + NODE_SPLIT + appId + NODE_SPLIT + etpId;
        return newInstance(node.toLowerCase(), domain, device, version);
    }

    /**
     * Returns the parts of a JID or null for node, domain, resource and stream id that are not present in the JID. The
     * parts are returned in this order: node, domain, resource and stream id.
     *
     * @param jid
     *            the JID to retrieve its parts.
     * @return the parts of a JID or null for the parts that are not present in the JID.
     */
    private static String[] getParts(String jid) {
        String node = null;
        String domain = null;
        String resource = null;
        String streamID = null;
        String[] answer = new String[4];
        // A null jid is invalid.
        if (jid == null) {
            // Leave values as null.
        }
        else {
            // Check if jid has a node
            int atIndex = jid.indexOf(DOMAIN_SPLIT);
            // Check if jid has a resource
            int slashIndex = jid.indexOf(RESOURCE_SPLIT);
            // has a streamid
            int streamIDIndex = jid.indexOf(STREAMID_SPLIT);
            try {
                // An "@" at index 0 leaves the node null, while the domain still starts after it.
                if (atIndex > 0) {
                    // Get the node
                    node = jid.substring(0, atIndex);
                }
                // Get the domain
                if (atIndex + 1 > jid.length()) {
                    throw new IllegalArgumentException("JID with empty domain not valid");
                }
                if (atIndex < 0) {
                    // Node is null
                    if (slashIndex > 0) {
                        domain = jid.substring(0, slashIndex);
                    }
                    else {
                        domain = jid;
                    }
                }
                else {
                    // A "/" before the "@", as in "a/b@c", makes substring throw; the catch below
                    // turns that into IllegalArgumentException.
                    if (slashIndex > 0) {
                        domain = jid.substring(atIndex + 1, slashIndex);
                    }
                    else {
                        domain = jid.substring(atIndex + 1);
                    }
                }
                // Get the resource
                if (slashIndex + 1 > jid.length() || slashIndex < 0) {
                    resource = null;
                }
                else {
                    // The resource ends at the first "#"; a "#" before the "/" makes substring
                    // throw in the same way. "d/" yields an empty resource, not null.
                    if (streamIDIndex > 0) {
                        resource = jid.substring(slashIndex + 1, streamIDIndex);
                    }
                    else {
                        resource = jid.substring(slashIndex + 1);
                    }
                }
                // The stream id is the text after the first "#" anywhere in the string, even when
                // there is no resource.
                if (streamIDIndex + 1 > jid.length() || streamIDIndex < 0) {
                    streamID = null;
                }
                else {
                    streamID = jid.substring(streamIDIndex + 1);
                }
            }
            catch (StringIndexOutOfBoundsException e) {
                throw new IllegalArgumentException("invalid jid " + jid, e);
            }
        }
        answer[0] = node;
        answer[1] = domain;
        answer[2] = resource;
        answer[3] = streamID;
        return answer;
    }

    /**
     * Returns a lower-case string representation of the address specified by the node, domain, and resource.
     * <p/>
     *
     * @param node
     *            The node string if not null.
     * @param domain
     *            The domain string (always expected, but may be null).
     * @param resource
     *            The resource string if not null.
     * @return The address
     */
    private static String toString(String node, String domain, String resource) {
        StringBuilder stringBuilder = new StringBuilder();
        // A blank node or resource is left out, so null, "" and "  " give the same key. The whole
        // result is lower-cased to match the cache lookups in newInstance.
        if (node != null && node.trim().length() > 0) {
            stringBuilder.append(node).append("@");
        }
        stringBuilder.append(domain);
        if (resource != null && resource.trim().length() > 0) {
            stringBuilder.append("/").append(resource);
        }
        return stringBuilder.toString().toLowerCase();
    }

    public static String getCompatibleResource(String resource) {
        if (resource == null || resource.length() == 0) return resource;
        if (resource.contains("#")) {
            resource = resource.substring(0, resource.indexOf("#"));
        }
        return resource;
    }

    private static String asStringVersion(float version) {
        String str = String.valueOf(version);
        // Keeps one digit after the point without rounding: 2.75f gives "2.7".
        return str.substring(0, str.indexOf('.') + 2);
    }

    /**
     * Validates that the node, domain and resource are each less than 1024 bytes.
     *
     * @param part
     *            the node, domain or resource string to validate.
     * @throws IllegalArgumentException
     *             if the any of the values is larger than 1023 bytes.
     */
    private void validate(String part) {
        // The limit counts UTF-8 bytes: 512 two-byte characters make 1024 bytes and are rejected.
        // Null passes.
        if (part != null && part.getBytes(CHARSET_UTF8).length > 1023) {
            throw new IllegalArgumentException("chars cannot be larger than " + "1023 bytes (after resourceprepping). "
                    + "Size is " + part.getBytes(CHARSET_UTF8).length + " bytes. Offending value: '" + part + "'");
        }
    }

    /**
     * Returns a bare JID, which is a JID without a resource value. If this JID is already bare then this same object
     * is returned. Bare JIDs are useful for determining the identity of users (e.g. a presence subscription
     * happens between bare JIDs).
     * <p/>
     * <p>
     * To determine if a JID is already bare, use the following code:
     * <p/>
     *
     * <pre>
     * if (jid.asBareJID() == jid) {...}
     * </pre>
     *
     * @return a bare JID, which is a JID without a resource value.
     */
    public JID asBareJID() {
        // A bare JID returns itself, which the identity check in the doc comment relies on.
        if (resource == null) {
            return this;
        }
        else {
            // A cached bare JID is reused; otherwise a new one is built. The stream id is not
            // carried over.
            JID bareJID = loadFromCache(toBareJID());
            return bareJID != null ? bareJID : new JID(node, domain, null);
        }
    }

    /**
     * Returns the node portion of the JID (e.g. node in node@domain/resource). For global response messages it is okay
     * for the node to be <tt>null</tt>
     *
     * @return the node portion of the JID, or <tt>null</tt> if not set.
     */
    public String getNode() {
        return node;
    }

    /**
     * Returns the domain portion of the JID (e.g. domain in node@domain/resource).
     *
     * @return the domain portion of the JID.
     */
    public String getDomain() {
        return domain;
    }

    /**
     * Returns the resource portion of the JID (e.g. resource in node@domain/resource).
     *
     * @return the resource portion of the JID.
     */
    public String getResource() {
        return resource;
    }

    /**
     * Returns whether this JID is a full JID (e.g. node@domain/resource).
     *
     * @return true when this JID is a full JID (e.g. node@domain/resource).
     */
    public boolean isFullJID() {
        return resource != null && resource.length() != 0;
    }

    /**
     * A bare JID is a JID that has no resource component, e.g., <tt>node@domain</tt>. The bare JID String will be
     * calculated once and used for subsequent calls to this method.
     *
     * @return the bare JID String.
     */
    public String toBareJID() {
        if (bareJIDStr == null) {
            bareJIDStr = toString(node, domain, null);
        }
        return bareJIDStr;
    }

    /**
     * A full JID is a JID with a resource component, e.g., <tt>node@domain/resource</tt>. If the JID has no resource
     * component, then this method will throw an IllegalStateException.
     *
     * @return the full JID String.
     * @throws IllegalStateException
     *             when the JID has no resource component.
     */
    public String toFullJID() {
        // Memoized; an empty resource passes the null check and yields "domain/".
        if (fullJIDStr == null) {
            // Throw an exception if someone calls toFullJID() on a JID that
            // is not a full JID.
            if (resource == null) {
                throw new IllegalStateException("This JID was instantiated without a resource "
                        + "identifier. A full JID representation is not available for: " + this.toString());
            }
            StringBuilder builder = new StringBuilder();
            if (node != null) {
                builder.append(node).append("@");
            }
            builder.append(domain);
            if (resource != null) {
                builder.append("/").append(resource);
            }
            fullJIDStr = builder.toString();
        }
        return fullJIDStr;
    }

    /**
     * Returns a String representation of the address. The String will be the JID with no stream id portion even though
     * it contains one. A JID without a stream id whose resource is null or contains a version is put into the cache.
     * <p/>
     * <p>
     * Relationship between JID parts and string representation: <ul> <li>If the JID contains a null <tt>node</tt> and
     * a <tt>domain</tt> value with a null resource value then <tt>domain</tt> is returned.</li> <li>If the JID contains a
     * <tt>node</tt> and <tt>domain</tt> value with a null resource value then <tt>bare JID</tt> is returned.</li>
     * <li>If the JID contains a null <tt>node</tt> and a <tt>domain</tt> value with a <tt>resource</tt> value then
     * <tt>domain/resourc</tt> is returned.</li> <li>Otherwise <tt>node@domain/resource</tt> is returned.</li> </ul>
     *
     * @return the String representation of the address.
     */
    @Override
    public String toString() {
        if (jidStr == null) {
            jidStr = toString(node, domain, resource);
            // Only addresses with no resource or a version-tagged resource, and with no stream id,
            // are put in the cache, under the lower-cased string without stream id. Once
            // getStreamID has found no stream id, the field holds the sentinel rather than null,
            // so that JID is not cached here.
            if ((resource == null || resource.contains(VERSION_SPLIT)) && streamID == null) {
                cache.put(jidStr, this);
            }
        }
        return jidStr;
    }

    public String toStringWithStreamID() {
        // The sentinel left by getStreamID counts as no stream id.
        return streamID == null || streamID.length() == 0 || NULL_STRING.equals(streamID) ? toString() : toString(node, domain,
                resource) + STREAMID_SPLIT + streamID;
    }

    /**
     * Return compatible IMID for old MobileSoft.
     * 
     * @return the address whose resource has no stream id part.
     */
    public String toCompatibleString() {
        // The resource is cut before its first "#" only when it contains one.
        return resource == null || resource.trim().length() == 0 || !resource.contains(STREAMID_SPLIT) ? toString()
                : toString(node, domain, getCompatibleResource());
    }

    /**
     * Returns the hashcode for the JID. The hash code is based on the String representation of the JID without its
     * stream id.
     *
     * @return the hashcode for the JID.
     */
    @Override
    public int hashCode() {
        // The hash never covers the stream id, so JIDs that equals treats as equal share a hash.
        return this.toString().hashCode();
    }

    /**
     * Compares this JID to another and returns true if they are equal. Another object is equal when it's a JID and all
     * the parts of the JID match; stream ids are compared only when both JIDs have one.
     *
     * @param object
     *            the object to compare.
     * @return true if this JID is equal to another.
     */
    @Override
    public boolean equals(Object object) {
        if (object instanceof JID) {
            if (this == object) {
                return true;
            }
            // Stream ids are compared only when both sides hold one; the sentinel counts as
            // absent. Otherwise the addresses are compared without stream id.
            if ((streamID != null && !NULL_STRING.equals(streamID))
                    && (((JID) object).streamID != null && !NULL_STRING.equals(((JID) object).streamID))) {
                String thisAddress = this.toStringWithStreamID();
                String otherAddress = ((JID) object).toStringWithStreamID();
                return thisAddress.equals(otherAddress);
            }
            String thisAddress = this.toString();
            String otherAddress = object.toString();
            return thisAddress.equals(otherAddress);
        }
        return false;
    }

    /**
     * Compares another JID with this JID for order. Return the difference between the domain, node and resource. If the
     * domain is different, then the result will be a value different than 0. If the domain is the same but the node is
     * different, then the result will be a value different than 0. If the domain and node are the same but the resource
     * is different, then the result will be a value different than 0. If none of the above requirements is true, then 0
     * is returned.
     *
     * @param jid
     *            the JID this JID will now be compared to.
     * @return the difference between the domain, node and resource or 0 if they are equal.
     */
    @Override
    public int compareTo(JID jid) {
        // get comparison of domain
        int answer = domain.compareTo(jid.domain);
        // A null node or resource sorts as the empty string; the stream id takes no part in the
        // order.
        if (answer == 0) {
            // If domain is the same, compare node
            String thisNode = node != null ? node : "";
            String anotherNode = jid.node != null ? jid.node : "";
            answer = thisNode.compareTo(anotherNode);
        }
        // If domain and node are the same, compare resource
        return answer == 0 ? (resource != null ? resource : "").compareTo(jid.resource != null ? jid.resource : "")
                : answer;
    }

    public String getEtpId() {
        if (etpId != null)
            return this.etpId;
        if (node == null)
            throw new IllegalArgumentException();
        String node = this.node;
        if (node.contains(DOMAIN_SPLIT)) {
            node = node.substring(0, node.indexOf("@"));
        }
        // Text after the last "."; a node without "." is returned whole. Any part from "@" on is
        // dropped first, and the result is memoized. A null node throws.
        this.etpId = node.substring(node.lastIndexOf(SPLIT) + 1);
        return this.etpId;
    }

    public String getAppId() {
        if (appId != null)
            return this.appId;
        if (node == null)
            throw new IllegalArgumentException();
        String node = this.node;
        if (node.contains(DOMAIN_SPLIT)) {
            node = node.substring(0, node.indexOf("@"));
        }
        int index = node.indexOf(NODE_SPLIT);
        if (index == -1) {
            throw new IllegalArgumentException("Illegal node with resource " + node);
        }

        // "u.app.etp" gives "app"; a node with a single "." such as "app.etp" gives the text
        // before it, "app". A node without "." throws above.
        if (index != node.lastIndexOf(NODE_SPLIT) || index == 0) {
            this.appId = node.substring(index + 1, node.lastIndexOf(NODE_SPLIT));
        }
        else {
            this.appId = node.substring(0, index);
        }
        return appId;
    }

    public Device getDevice() {
        if (device != null)
            return this.device;
        String resource = getResource();
        if (resource == null)
            throw new IllegalArgumentException();
        // A resource that holds an address is parsed, and that address's own resource is used.
        if (resource.contains(DOMAIN_SPLIT)) {
            JID jid = newInstance(resource);
            resource = jid.getResource();
        }
        // The device name is the text before the first "-": "android-v2.7" gives android. An
        // unknown or differently cased name makes Device.valueOf throw IllegalArgumentException.
        return Device.valueOf(resource.split("-")[0]);
    }

    public String getCompatibleResource() {
        return getCompatibleResource(resource);
    }

    /**
     * get the streamID if exist.
     *
     * @return the String streamID, if not exist, return null.
     */
    public String getStreamID() {
        if (streamID == null) {
            // A resource ending in "#" counts as having no stream id. The sentinel records that
            // the lookup found none.
            if (resource != null && resource.contains(STREAMID_SPLIT) && !resource.endsWith("#")) {
                streamID = resource.substring(resource.indexOf(STREAMID_SPLIT) + 1);
            }
            else {
                streamID = NULL_STRING;
                return null;
            }
        }
        return NULL_STRING.equals(streamID) ? null : streamID;
    }

    /**
     * Gets the version.
     *
     * @return the version
     */
    public float getVersion() {
        // 0 means not yet parsed, so a version of 0 is parsed again on every call.
        if (version > 0) {
            return this.version;
        }
        String resource = getResource();
        if (resource == null) {
            throw new IllegalArgumentException();
        }
        if (resource.contains(DOMAIN_SPLIT)) {
            JID jid = newInstance(resource);
            resource = jid.getResource();
        }

        // The version is the text after the first "-v", up to any later "-v", with any "#" part
        // dropped: "android-v2.7#s1" gives 2.7.
        String[] strs = resource.split(VERSION_SPLIT);
        if (strs.length < 2) throw new IllegalArgumentException("invalid jid no version found, " + this);
        String strVersion = strs[1];
        if (strVersion.contains(STREAMID_SPLIT)) {
            strVersion = strVersion.substring(0, strVersion.indexOf(STREAMID_SPLIT));
        }
        try {
            version = Float.parseFloat(strVersion);
        }
        catch (Exception e) {
            throw new IllegalArgumentException("Invalid Resouce Identifier with resource " + resource, e);
        }
        return version;
    }

    /**
     * The Enum Device.
     */
    public enum Device {
        /**
         * getDevice parses these names from resources, so renaming one breaks existing resources.
         * Numeric values are set explicitly and do not follow declaration order.
         */
        android(0), ios(1), web(2), pc(3), pad(4);

        private int value;

        private Device(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
