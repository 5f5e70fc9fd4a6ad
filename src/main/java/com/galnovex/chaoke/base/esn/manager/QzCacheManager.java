/*
 * Keeps one user's circle list, loaded from the cache store, and answers per-circle attribute
 * questions from it. getInstance rebuilds the instance whenever the current user's key differs
 * from the key it was built with. The constructor reads the cache twice: once to build the id map
 * and once as the list, which is then flattened. cacheQzList compares a new list with the cached
 * one. If they differ, it rewrites the cache and drops the instance so the next getInstance
 * reloads. Lookups for an unknown id return false, 0, "" or an unmarked bean.
 */
package com.galnovex.chaoke.base.esn.manager;

import com.google.gson.reflect.TypeToken;
import com.galnovex.chaoke.base.esn.contants.UrlConsts;
import com.galnovex.chaoke.base.esn.data.FeedMarkerBean;
import com.galnovex.chaoke.base.esn.http.CacheFileUtil;
import com.galnovex.chaoke.base.esn.http.CacheManager;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.vo.Quanzi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds the cached circle list for one user, read from CacheManager under that user's cache key.
 * Lookups by id use quanziMap, which covers top-level circles and their direct children only.
 * mAllQzList flattens every depth.
 */
public class QzCacheManager {

    /**
     * Read once into a local in getInstance and written only while holding the class lock, so
     * other threads see a fully built instance.
     */
    private static volatile QzCacheManager instance;

    /**
     * Fixed at construction, for example "42_" plus the list URL for user 42. getInstance compares
     * it with the current key to notice a user switch.
     */
    private final String mCacheKey;
    private HashMap<Integer, Quanzi> quanziMap;
    private List<Quanzi> cacheQzList;
    private List<Quanzi> mAllQzList;

    private QzCacheManager() {
        mCacheKey = currentCacheKey();
        quanziMap = getQzMap();
        // A null map comes back when no list was parsed from the cache, so lookups fall back to an
        // empty map instead.
        if (null == quanziMap) {
            quanziMap = new HashMap<Integer, Quanzi>();
        }
        cacheQzList = getCacheQzListFromFile();
        // expandQzList gives null for a null or empty list, so mAllQzList can be null. getQzCount
        // and callers of getAllQzList must allow for that.
        mAllQzList = expandQzList(cacheQzList);
    }

    public static QzCacheManager getInstance() {
        String key = currentCacheKey();
        QzCacheManager local = instance;
        // This unlocked check skips the lock on the common path. A rebuild happens when there is
        // no instance or the user id part of the key has changed.
        if (null == local || !key.equals(local.mCacheKey)) {
            synchronized (QzCacheManager.class) {
                local = instance;
                // The check is repeated under the lock so that two threads racing past the first
                // check build only one instance.
                if (null == local || !key.equals(local.mCacheKey)) {
                    local = new QzCacheManager();
                    instance = local;
                }
            }
        }
        return local;
    }

    private static String currentCacheKey() {
        return UserInfoManager.getInstance().getMuserId() + "_" + UrlConsts.URL_GET_QZ_LIST;
    }

    /**
     * A null list is ignored. The comparison is order-insensitive and relies on Quanzi.equals, so
     * [a, b] against [b, a] counts as unchanged and nothing is written. Duplicate counts are not
     * compared.
     */
    public void cacheQzList(List<Quanzi> qzs) {
        if (null != qzs) {
            boolean isChange = false;
            // When the in-memory list is null or empty, this re-reads the file, so the comparison
            // is made against what is stored.
            List<Quanzi> cacheQzs = getCacheQzList();
            if (null == cacheQzs) {
                isChange = true;
            } else {
                if (null != cacheQzs) {
                    if (!qzs.containsAll(cacheQzs) || !cacheQzs.containsAll(qzs)) {
                        isChange = true;
                    }
                }
            }
            if (isChange) {
                // Written and dropped under the lock getInstance builds under, so an instance read
                // from the old file can't be stored after the drop; the next getInstance reads the
                // new list.
                synchronized (QzCacheManager.class) {
                    CacheFileUtil.writeToCache(mCacheKey, GsonUtils.toJson(qzs));
                    QzCacheManager.instance = null;
                }
            }
        }
    }

    /**
     * Returns "" rather than null when the id is not in the map.
     */
    public String getQzName(int qzId) {
        String qzName = "";
        if (null == quanziMap) {
            return qzName;
        }

        Quanzi qz = quanziMap.get(qzId);
        if (null != qz) {
            qzName = qz.getShortName();
        }

        return qzName;
    }

    public Quanzi getQz(int qzId) {
        if (null == quanziMap) return null;
        return quanziMap.get(qzId);
    }

    /**
     * 获取圈子的水印
     */
    public FeedMarkerBean getFeedMark(int qzId) {
        // The bean starts unmarked and is returned unchanged when the id is unknown.
        FeedMarkerBean markerBean = new FeedMarkerBean(false);
        if (null == quanziMap) {
            return markerBean;
        }
        Quanzi quanzi = quanziMap.get(qzId);
        if (null != quanzi) {
            markerBean.setFeedMarkerText(quanzi.getFeedMarkerText());
            markerBean.setIsMarker(quanzi.isMarker());
        }

        return markerBean;
    }

    public boolean isQzOnCloudAccount(int qzId) {
        boolean isCloudAccount = false;
        if (null != quanziMap) {
            Quanzi quanzi = quanziMap.get(qzId);
            if (null != quanzi) {
                isCloudAccount = quanzi.isOnCloudAccount();
            }
        }
        return isCloudAccount;
    }

    /**
     * 判断改圈子是否是管理员
     */
    public boolean isQzAdmin(int qzId) {
        boolean isAdmin = false;
        if (null != quanziMap) {
            Quanzi quanzi = quanziMap.get(qzId);
            if (null != quanzi) {
                isAdmin = quanzi.isAdmin();
            }
        }
        return isAdmin;
    }

    public boolean isShowWaterMark(int qzId) {
        if (null == quanziMap) {
            return false;
        }
        Quanzi quanzi = quanziMap.get(qzId);
        if (null != quanzi) {
            return quanzi.isShowWaterMark();
        }
        return false;
    }

    public boolean isFeedType(int qzId) {
        if (null == quanziMap) {
            return false;
        }
        Quanzi quanzi = quanziMap.get(qzId);
        if (null != quanzi) {
            return quanzi.isFeedType();
        }
        return false;
    }

    public boolean isSaleSpace(int qzId) {
        if (null == quanziMap) {
            return false;
        }
        Quanzi quanzi = quanziMap.get(qzId);
        if (null != quanzi) {
            return quanzi.isSaleSpace();
        }
        return false;
    }

    public boolean isOrgSub(int qzId) {
        if (null == quanziMap) {
            return false;
        }
        Quanzi quanzi = quanziMap.get(qzId);
        if (null != quanzi) {
            return quanzi.isOrgSub();
        }
        return false;
    }

    /**
     * An empty or missing in-memory list is not replaced: each call re-reads and re-parses the
     * cache file and returns that result without storing it.
     */
    public List<Quanzi> getCacheQzList() {
        if (null == cacheQzList || cacheQzList.size() == 0) {
            return getCacheQzListFromFile();
        }
        return cacheQzList;
    }

    public List<Quanzi> getAllQzList() {
        return mAllQzList;
    }

    /**
     * Flattens the tree depth-first, placing each parent before its descendants. For example, A
     * with child B, B with child C, then D, gives [A, B, C, D]. Null entries are skipped. An empty
     * or null level yields null, which the caller skips.
     */
    private List<Quanzi> expandQzList(List<Quanzi> qzs) {
        if (null != qzs && qzs.size() > 0) {
            List<Quanzi> allQzs = new ArrayList<Quanzi>();
            for (Quanzi qz : qzs) {
                if (null == qz) continue;
                allQzs.add(qz);
                List<Quanzi> childQz = expandQzList(qz.getSubChildren());
                if (null != childQz) {
                    allQzs.addAll(childQz);
                }
            }
            return allQzs;
        }
        return null;
    }

    public int getQzCount() {
        return mAllQzList == null ? 0 : mAllQzList.size();
    }

    private HashMap<Integer, Quanzi> getQzMap() {
        List<Quanzi> cacheQzs = (List<Quanzi>) GsonUtils.toObject(
                CacheManager.readCache(mCacheKey),
                new TypeToken<List<Quanzi>>() {
                }.getType());
        return convertListToMap(cacheQzs);
    }

    private List<Quanzi> getCacheQzListFromFile() {
        return (List<Quanzi>) GsonUtils.toObject(
                CacheManager.readCache(mCacheKey),
                new TypeToken<List<Quanzi>>() {
                }.getType());
    }

    /**
     * Each id maps to its last occurrence. Only the given list and each entry's direct children
     * are added, so a grandchild such as C above cannot be looked up by id.
     */
    private HashMap<Integer, Quanzi> convertListToMap(List<Quanzi> mList) {
        if (null == mList) {
            return null;
        }
        HashMap<Integer, Quanzi> qzMap = new HashMap<Integer, Quanzi>();
        for (Quanzi qz : mList) {
            qzMap.put(qz.getQzId(), qz);
            List<Quanzi> subList = qz.getSubChildren();
            if (null == subList) continue;
            for (Quanzi subQz : subList) {
                qzMap.put(subQz.getQzId(), subQz);
            }
        }

        return qzMap;
    }


    /**
     * Returns 0 when the map is missing or the id is unknown.
     */
    public int getSpaceType(int qzId) {
        if (null == quanziMap) {
            return 0;
        }
        Quanzi quanzi = quanziMap.get(qzId);
        if (null != quanzi) {
            return quanzi.getDiworkType();
        }
        return 0;
    }

    /**
     * Only the in-memory object changes and nothing here writes it back. An instance rebuilt from
     * the cache therefore shows the stored value again.
     */
    public void setSpaceType(int qzId, int diworkType) {
        if (null == quanziMap) {
            return;
        }
        Quanzi quanzi = quanziMap.get(qzId);
        if (null != quanzi) {
            quanzi.setDiworkType(diworkType);
        }
    }
}
