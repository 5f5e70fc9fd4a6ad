package com.galnovex.chaoke.base.esn.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a web page to share it: its title, a summary and a picture.
 */
public class UrlDocmentParseUtils {

    private static final int TIMEOUT_MS = 10000;
    private static final int MAX_BYTES = 512 * 1024;

    private static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern META = Pattern.compile("<meta\\s[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern IMG = Pattern.compile("<img\\s[^>]*src\\s*=\\s*[\"']([^\"']+)[\"']",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern CHARSET = Pattern.compile("charset\\s*=\\s*[\"']?([\\w.:+-]+)",
            Pattern.CASE_INSENSITIVE);

    /**
     * What a page offers for sharing.
     */
    public static class ShareModle {
        private String title;
        private String content;
        private String imgUrl;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getImgUrl() {
            return imgUrl;
        }
    }

    /**
     * Fetches url and reads its title, its description meta (or og:description) and its og:image
     * (or first picture). Null when the page cannot be fetched.
     */
    public static ShareModle parse(String url) {
        String html = fetch(url);
        if (html == null) {
            return null;
        }
        ShareModle model = new ShareModle();
        Matcher title = TITLE.matcher(html);
        if (title.find()) {
            model.title = title.group(1).trim();
        }
        Matcher meta = META.matcher(html);
        while (meta.find()) {
            String tag = meta.group();
            String name = attr(tag, "name");
            String property = attr(tag, "property");
            String content = attr(tag, "content");
            if (content == null) {
                continue;
            }
            if (model.content == null && ("description".equalsIgnoreCase(name)
                    || "og:description".equalsIgnoreCase(property))) {
                model.content = content;
            } else if ("og:image".equalsIgnoreCase(property)) {
                model.imgUrl = resolve(url, content);
            } else if (model.title == null && "og:title".equalsIgnoreCase(property)) {
                model.title = content;
            }
        }
        if (model.imgUrl == null) {
            Matcher img = IMG.matcher(html);
            if (img.find()) {
                model.imgUrl = resolve(url, img.group(1));
            }
        }
        return model;
    }

    private static String attr(String tag, String name) {
        Matcher m = Pattern.compile("\\b" + name + "\\s*=\\s*[\"']([^\"']*)[\"']", Pattern.CASE_INSENSITIVE)
                .matcher(tag);
        return m.find() ? m.group(1) : null;
    }

    private static String charset(String contentType, byte[] body) {
        String head = new String(body, 0, Math.min(body.length, 4096), Charset.forName("ISO-8859-1"));
        for (String source : new String[] {contentType, head}) {
            Matcher m = source == null ? null : CHARSET.matcher(source);
            if (m != null && m.find()) {
                try {
                    if (Charset.isSupported(m.group(1))) {
                        return m.group(1);
                    }
                } catch (IllegalArgumentException e) {
                    // unknown name: look further
                }
            }
        }
        return "UTF-8";
    }

    private static String resolve(String base, String link) {
        try {
            return new URL(new URL(base), link).toString();
        } catch (Exception e) {
            return link;
        }
    }

    private static String fetch(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (connection.getResponseCode() / 100 != 2) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1 && out.size() < MAX_BYTES) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString(charset(connection.getContentType(), out.toByteArray()));
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
