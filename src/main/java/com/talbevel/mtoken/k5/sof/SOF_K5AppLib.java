/*
 * Wraps a BleLib connection for one application on a token, identified by appId, and exposes
 * SOF_-prefixed operations for PIN login and change, containers, key pairs and certificates,
 * signing and verification, symmetric and public-key encryption, digests and token files. Most
 * methods check their arguments, then run one or more BleLib calls in order inside a
 * do/while(false) block that stops at the first failing step, returning 0 on success or a small
 * code naming the step that failed. Argument failures record an error through BLE_SetLastError,
 * and device failures replace the device's return value with the step code. Container handles are
 * opened on first use and cached in one concurrent map shared by all container operations. Digest,
 * cipher, file and import payloads are sent in 1024-byte pieces, with the remainder or an empty
 * piece sent as the closing step.
 */
package com.talbevel.mtoken.k5.sof;

import android.text.TextUtils;

import com.talbevel.mtoken.k5.ble.BleLib;
import com.talbevel.mtoken.k5.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SOF_K5AppLib {
    private static final String TAG = SOF_K5AppLib.class.getSimpleName();

    private String appName;

    /**
     * Application id given to the app-scoped BleLib calls (login, PIN, container, file and key
     * operations); set once at construction and never changed.
     */
    private int appId;

    /**
     * Device connection shared by every operation; besides the transport it holds the last-error
     * value and the APDU mode that the symmetric cipher methods switch and restore.
     */
    private BleLib ble;

    /**
     * Handles of containers opened on the device, keyed by container name. A handle is stored on
     * first use by any container operation and reused after that. An entry is removed when its
     * container is deleted; nothing in this class closes a container.
     */
    private Map<String,Integer> Containers = new ConcurrentHashMap<String,Integer>();

    /**
     * Leaves every field unset, so any usable instance must come from the protected constructor
     * with a BleLib, name and id.
     */
    private SOF_K5AppLib() {}

    /**
     * Only stores the three references; no device traffic happens here, so a wrong appId shows up
     * only when the first operation fails.
     */
    protected SOF_K5AppLib(BleLib ble,String appName,int appId) {
        LogUtil.d(TAG,"SOF_K5AppLib - create");

        this.ble = ble;
        this.appId = appId;
        this.appName = appName;
    }

    public String SOF_GetAppName() {
        LogUtil.d(TAG,"SOF_GetAppName()");

        return this.appName;
    }

    /**
     *  用户登录
     */
    public int SOF_Login(String pin,int[] nCountRetry){
        LogUtil.d(TAG,"SOF_Login()");

        // Delegates with user type 1 and returns that overload's codes unchanged.
        return SOF_Login(1,pin,nCountRetry);
    }

    /**
     * 用户登录
     */
    public int SOF_Login(int nUserType,String pucPin,int[] nCountRetry){
        LogUtil.d(TAG,"SOF_Login()");

        int lRet = 0;

        // Argument checks run before any device traffic; each failure records -6 and returns its
        // own code (1 for an empty PIN, 2 for a missing or empty retry-count array).
        if(TextUtils.isEmpty(pucPin)) {
            ble.BLE_SetLastError(-6);
            return 1;
        }
        if(nCountRetry==null || nCountRetry.length <= 0){
            ble.BLE_SetLastError(-6);
            return 2;
        }

        do{
            // A fresh 8-byte random value is fetched from the device on every login and handed to
            // BLE_Login with the PIN; if BLE_GenRandom fails the login is not attempted and 3 is
            // returned.
            byte[] nServerRand = new byte[8];

            lRet = ble.BLE_GenRandom(8, nServerRand);
            if(lRet!= 0) {
                lRet = 3;
                break;
            }

            // The PIN is turned into bytes with String.getBytes(), which uses the platform default
            // charset, so non-ASCII PINs depend on that charset matching what the token stored.
            // Any nonzero device result becomes 4.
            lRet = ble.BLE_Login(appId, nUserType, nServerRand,pucPin.getBytes(), nCountRetry);
            if(lRet!= 0) {
                lRet = 4;
                break;
            }

            // Reached only when both device steps returned 0; the break paths skip it and keep the
            // step code.
            lRet = 0;
        }while (false);

        return lRet;
    }

    /**
     * 用户登出
     */
    public int SOF_Logout(){
        LogUtil.d(TAG,"SOF_Logout()");

        // Passes the BLE_ClearSecureState result straight through with no step-code mapping, so
        // the caller sees the device value itself.
        return 	ble.BLE_ClearSecureState(appId);
    }

    /**
     * 修改用户密码
     */
    public int SOF_ChanegPassWd(String oldPin,String newPin,int[] nCountRetry){
        LogUtil.d(TAG,"SOF_ChanegPassWd()");

        // Delegates with user type 1, the same default as the short SOF_Login overload.
        return SOF_ChanegPassWd(1, oldPin,newPin,nCountRetry);
    }

    /**
     * 修改用户密码
     */
    public int SOF_ChanegPassWd(int nUserType,String oldPin,String newPin,int[] nCountRetry){
        LogUtil.d(TAG,"SOF_ChanegPassWd()");

        int lRet = 0;

        // Codes 1 to 3 cover empty old PIN, empty new PIN and a missing or empty retry-count
        // array, each recording -6.
        if(TextUtils.isEmpty(oldPin)) {
            ble.BLE_SetLastError(-6);
            return 1;
        }

        if(TextUtils.isEmpty(newPin)) {
            ble.BLE_SetLastError(-6);
            return 2;
        }

        if(nCountRetry==null || nCountRetry.length <= 0){
            ble.BLE_SetLastError(-6);
            return 3;
        }

        do{
            byte[] nServerRand = new byte[8];

            // As in login, a new 8-byte random value is fetched first; failure here returns 4
            // before the PIN change is sent.
            lRet = ble.BLE_GenRandom(8, nServerRand);
            if(lRet!= 0) {
                lRet = 4;
                break;
            }

            // Both PINs go through String.getBytes() with the platform default charset; a device
            // failure returns 5.
            lRet = ble.BLE_ChangePin(appId, nUserType, nServerRand,
                    oldPin.getBytes(), newPin.getBytes(), nCountRetry);
            if(lRet!= 0) {
                lRet = 5;
                break;
            }

            lRet = 0;
        }while (false);

        return lRet;
    }

    /**
     * 枚举容器
     */
    public int SOF_EnumContainers(List<String> containerName){
        LogUtil.d(TAG,"SOF_EnumContainers()");

        int lRet = 0;
        // Only null is rejected; a non-empty list is passed on as is, without being cleared first.
        if(containerName==null) {
            ble.BLE_SetLastError(-6);
            return 1;
        }
        do{
            // The caller's list is passed to BLE_EnumContainers; a device failure returns 2.
            lRet = ble.BLE_EnumContainers(appId, containerName);
            if(lRet!= 0) {
                lRet = 2;
                break;
            }

            lRet = 0;
        }while (false);
        return lRet;
    }

    /**
     * 获取容器信息
     */
    public int SOF_GetContainerInfo(String containerName,int[] containerType,
                                    int[] nSignKeyBits,int[] nExchKeyBits,int[] nSignCertCount,int[] nExchCertCount){
        LogUtil.d(TAG,"SOF_GetContainerInfo() - containerName:"+containerName);

        int lRet = 0;
        if(TextUtils.isEmpty(containerName)) {
            ble.BLE_SetLastError(-6);
            return 1;
        }
        // Each of the five output arrays must have at least one element, checked in parameter
        // order so the returned code (2 to 6) names the first bad one.
        if(containerType==null||containerType.length<=0) {
            ble.BLE_SetLastError(-6);
            return 2;
        }
        if(nSignKeyBits==null||nSignKeyBits.length<=0) {
            ble.BLE_SetLastError(-6);
            return 3;
        }
        if(nExchKeyBits==null||nExchKeyBits.length<=0) {
            ble.BLE_SetLastError(-6);
            return 4;
        }
        if(nSignCertCount==null||nSignCertCount.length<=0) {
            ble.BLE_SetLastError(-6);
            return 5;
        }
        if(nExchCertCount==null||nExchCertCount.length<=0) {
            ble.BLE_SetLastError(-6);
            return 6;
        }
        do{
            // Addresses the container by name rather than by handle, so this method neither opens
            // a container nor touches the handle cache.
            lRet = ble.BLE_GetContainerType(appId, containerName.getBytes(), containerType,
                    nSignKeyBits,nExchKeyBits, nSignCertCount, nExchCertCount);
            if(lRet!= 0) {
                lRet = 7;
                break;
            }

            lRet = 0;
        }while (false);
        return lRet;
    }

    /**
     * Fetches the signing or exchange certificate of a container, choosing it by nSignFlag;
     * returns 4 if the container cannot be opened and 5 if the export fails.
     */
    public int SOF_ExportUserCert(String containerName,
                                  int nSignFlag,
                                  byte[] cert,
                                  int[] nCertLen){
        LogUtil.d(TAG,"SOF_ExportUserCert() - containerName:"+containerName+" signFlag:"+nSignFlag);

        int lRet = 0;
        int lContainerHandle = -1;
        if(TextUtils.isEmpty(containerName)){
            ble.BLE_SetLastError(-6);
            return 1;
        }
        if(cert==null || cert.length<=0){
            ble.BLE_SetLastError(-6);
            return 2;
        }
        if(nCertLen==null || nCertLen.length<=0){
            ble.BLE_SetLastError(-6);
            return 3;
        }
        do{
            // Reuses a cached handle when the name is already known; on a miss the container is
            // opened and its handle cached, so later calls on the same name skip
            // BLE_OpenContainer. A failed open caches nothing.
            Integer handle = Containers.get(containerName);
            if(handle==null){
                int tmpHandle[] = new int[1];
                lRet = ble.BLE_OpenContainer(appId, containerName.getBytes(), tmpHandle);
                if(lRet!=0) {
                    lRet = 4;
                    break;
                }

                lContainerHandle = tmpHandle[0];

                Containers.put(containerName,lContainerHandle);
            } else {
                lContainerHandle = handle.intValue();
            }

            // The caller's buffer and length array go straight to the device call; this method
            // does not compare the buffer size with the certificate size.
            lRet = ble.BLE_ExportCertificate(appId, lContainerHandle,
                    nSignFlag, cert, nCertLen);
            if(lRet!=0){
                lRet = 5;
                break;
            }

            lRet = 0;
        }while (false);

        return lRet;
    }

    /**
     * Exports the public key of the chosen key in a container, picking the RSA or ECC export call
     * from the container type reported by the device.
     */
    public int SOF_ExportPublicKeyBlob(String containerName,
                                       int nSignFlag,
                                       byte[] pBlob,
                                       int[] pBlobLen){
        LogUtil.d(TAG,"SOF_ExportPublicKeyBlob() - containerName:"+containerName+" signFlag:"+nSignFlag);

        int lRet = 0;
        int lContainerHandle = -1;
        if(TextUtils.isEmpty(containerName)){
            ble.BLE_SetLastError(-6);
            return 1;
        }
        if(pBlob==null || pBlob.length<=0){
            ble.BLE_SetLastError(-6);
            return 2;
        }
        if(pBlobLen==null || pBlobLen.length<=0){
            ble.BLE_SetLastError(-6);
            return 3;
        }
        do{
            Integer handle = Containers.get(containerName);
            if(handle==null){
                int tmpHandle[] = new int[1];
                lRet = ble.BLE_OpenContainer(appId, containerName.getBytes(), tmpHandle);
                if(lRet!=0) {
                    lRet = 4;
                    break;
                }

                lContainerHandle = tmpHandle[0];

                Containers.put(containerName,lContainerHandle);
            } else {
                lContainerHandle = handle.intValue();
            }

            int nContainerType[] = new int[1];
            int nSignKeyBits[] = new int[1];
            int nExchKeyBits[] = new int[1];
            int nSignCertCount[] = new int[1];
            int nExchCertCount[] = new int[1];
            // Type and key sizes are read by container name after the handle is already known;
            // only nContainerType is used here, and a read failure returns 5.
            lRet = ble.BLE_GetContainerType(appId, containerName.getBytes(), nContainerType,
                    nSignKeyBits,nExchKeyBits,nSignCertCount,nExchCertCount);
            if(lRet!=0){
                lRet = 5;
                break;
            }

            // container type: 0 = undefined, 1 = RSA, 2 = ECC
            switch (nContainerType[0]){
                // An undefined container records -17 and returns 6 without any export.
                case 0:{
                    ble.BLE_SetLastError(-17);
                    return 6;
                }
                case 1:{
                    lRet = ble.BLE_RSAExportPublicKey(appId, lContainerHandle, nSignFlag, pBlob, pBlobLen);
                    if(lRet!=0) {
                        return 7;
                    }
                }
                break;
                case 2:{
                    lRet = ble.BLE_ECCExportPublicKey(appId,lContainerHandle, nSignFlag,pBlob,pBlobLen);
                    if(lRet!=0){
                        return 8;
                    }
                }
                break;
                // Any type value other than 0, 1 or 2 records -6 and returns 9.
                default:{
                    ble.BLE_SetLastError(-6);
                    return 9;
                }
            }

            lRet = 0;
        }while (false);

        return lRet;
    }

    /**
     * Signs a caller-supplied hash with a container's signing or exchange private key; the
     * container must exist, hold a defined key type and have a nonzero key size for the chosen
     * flag before any signing call is made.
     */
    public int SOF_SignData(String containerName,
                            int nSignFlag,
                            int nHashAlg,
                            byte[] pHashData,
                            int nHashLen,
                            byte[] pSignature,
                            int[] nSigLen){
        LogUtil.d(TAG,"SOF_SignData() - containerName:"+containerName+" signFlag:"+nSignFlag
                +" hashAlgo:"+nHashAlg);

        int lRet = 0;
        int lContainerHandle = -1;
        if(TextUtils.isEmpty(containerName)){
            ble.BLE_SetLastError(-6);
            return 1;
        }
        // The hash buffer must hold at least nHashLen bytes; for example a 32-byte array with
        // nHashLen 20 passes, while a 20-byte array with nHashLen 32 returns 2.
        if(pHashData==null || pHashData.length<nHashLen){
            ble.BLE_SetLastError(-6);
            return 2;
        }
        if(pSignature==null || pSignature.length<=0){
            ble.BLE_SetLastError(-6);
            return 3;
        }
        if(nSigLen==null || nSigLen.length<=0){
            ble.BLE_SetLastError(-6);
            return 4;
        }
        do{
            Integer handle = Containers.get(containerName);
            if(handle==null){
                int tmpHandle[] = new int[1];
                lRet = ble.BLE_OpenContainer(appId, containerName.getBytes(), tmpHandle);
                if(lRet!=0) {
                    lRet = 5;
                    break;
                }

                lContainerHandle = tmpHandle[0];

                Containers.put(containerName,lContainerHandle);
            } else {
                lContainerHandle = handle.intValue();
            }

            int nContainerType[] = new int[1];
            int nSignKeyBits[] = new int[1];
            int nExchKeyBits[] = new int[1];
            int nSignCertCount[] = new int[1];
            int nExchCertCount[] = new int[1];
            lRet = ble.BLE_GetContainerType(appId, containerName.getBytes(), nContainerType,
                    nSignKeyBits,nExchKeyBits,nSignCertCount,nExchCertCount);
            if(lRet!=0){
                lRet = 6;
                break;
            }
            // Type 0 stops here with -17 and code 7, before the key-size checks below.
            if(nContainerType[0] == 0){
                ble.BLE_SetLastError(-17);
                lRet = 7;
                break;
            }

            // sign flag: 0 = exchange key, 1 = signing key
            switch (nSignFlag) {
                // A key size of 0 for the requested key records -17; for example nSignFlag 1 with
                // nSignKeyBits[0] equal to 0 returns 9. Flags other than 0 or 1 record -18 and
                // return 10.
                case 0:
                    if(nExchKeyBits[0]==0){
                        ble.BLE_SetLastError(-17);
                        return 8;
                    }
                    break;
                case 1:
                    if(nSignKeyBits[0]==0){
                        ble.BLE_SetLastError(-17);
                        return 9;
                    }
                    break;
                default:{
                    ble.BLE_SetLastError(-18);
                    return 10;
                }
            }

            // RSA containers sign with the caller's hash algorithm; ECC containers take the
            // separate path below with its own checks.
            switch (nContainerType[0]) {
                case 1:
                {
                    try {
                        lRet = ble.BLE_RSASignData(appId, lContainerHandle,
                                nSignFlag, nHashAlg, pHashData, nHashLen,
                                pSignature, nSigLen);
                        if (lRet != 0) {
                            return 11;
                        }
                    }catch (NoSuchAlgorithmException ex){
                        // A NoSuchAlgorithmException from the RSA call is logged and returns 12
                        // rather than propagating.
                        LogUtil.e(TAG,"BLE_RSASignData()",ex);
                        return 12;
                    }
                }
                break;
                case 2:
                {
                    // The ECC path accepts only hash algorithm 1; any other value returns 15
                    // before the device is contacted.
                    if(nHashAlg!=1)
                    {
                        return 15;
                    }

                    int nAlgId = 0;
                    // The algorithm id sent to BLE_ECCSignData depends only on the hash length:
                    // nHashLen 32 gives 2, and any other length, such as 20, gives 1.
                    if (nHashLen == 32) {
                        nAlgId = 2;
                    } else {
                        nAlgId = 1;
                    }

                    // An empty id array is passed as the signer id.
                    byte[] btID = new byte[0];

                    lRet = ble.BLE_ECCSignData(appId, lContainerHandle,
                            nAlgId, nSignFlag, btID,
                            pHashData, nHashLen,
                            pSignature, nSigLen);
                    if(lRet != 0)
                    {
                        return 13;
                    }
                }
                break;
                // A container type other than 1 or 2 (0 was already rejected) records -11 and
                // returns 14.
                default:
                    ble.BLE_SetLastError(-11);
                    return 14;
            }

            lRet = 0;
        }while (false);

        return lRet;
    }

    /**
     * Verifies a signature with a public key supplied by the caller, so no container or login is
     * involved; fSgdAlg selects RSA or ECC verification.
     */
    public int SOF_VerifySignedData(byte[] pPublicKey,
                                    int   nPubKeyLen,
                                    int  fSgdAlg,
                                    int   nSignFlag,
                                    byte[] pData,
                                    int   nDataLen,
                                    byte[] pSignature,
                                    int   nSignatureLen) {
        LogUtil.d(TAG,"SOF_VerifySignedData()");

        int lRet = 0;
        // Each buffer must hold at least the length passed with it; a negative length would pass
        // these checks unchanged.
        if(pPublicKey==null || pPublicKey.length<nPubKeyLen){
            ble.BLE_SetLastError(-6);
            return 1;
        }
        if(pData==null || pData.length<nDataLen){
            ble.BLE_SetLastError(-6);
            return 2;
        }
        if(pSignature==null || pSignature.length<nSignatureLen){
            ble.BLE_SetLastError(-6);
            return 3;
        }
        do{
            // 65536 routes to BLE_ExtRSAVerify, which also receives nSignFlag; the three ECC
            // values route to BLE_ECCVerify, which does not. Other values record -18 and return 7.
            switch (fSgdAlg){
                case 65536:{
                    try {
                        lRet = ble.BLE_ExtRSAVerify(pPublicKey, nPubKeyLen,
                                nSignFlag, pData, nDataLen,
                                pSignature, nSignatureLen);
                        if (lRet != 0) {
                            return 4;
                        }
                    } catch (NoSuchAlgorithmException e) {
                        // The algorithm exception is logged and recorded as -11, returning 5; a
                        // plain verify failure returns 4 with no extra error set here.
                        LogUtil.e(TAG, "",e);
                        ble.BLE_SetLastError(-11);
                        return 5;
                    }
                }
                break;
                case 131328:
                case 131584:
                case 132096:
                {
                    lRet = ble.BLE_ECCVerify(pPublicKey,nPubKeyLen,
                            pData,nDataLen,pSignature,nSignatureLen);
                    if (lRet != 0) {
                        return 6;
                    }
                }
                break;
                default:{
                    ble.BLE_SetLastError(-18);
                    return 7;
                }
            }
            lRet = 0;
        }while (false);
        return lRet;
    }

    /**
     * Hashes pData on the device with the algorithm fSgdAlg, feeding it in 1024-byte blocks
     * between BLE_DigestInit and BLE_DigestFinal; the final call writes the digest into pDigest
     * and its length into nDigestLen.
     */
    public int SOF_DigestData(int fSgdAlg,
                              byte[]  pData,
                              int    nDataLen,
                              byte[]  pDigest,
                              int[] nDigestLen){
        LogUtil.d(TAG,"SOF_DigestData() - algoId:"+fSgdAlg);

        int lRet = 0;
        if(pData==null || pData.length<nDataLen){
            ble.BLE_SetLastError(-6);
            return 1;
        }
        if(pDigest==null || pDigest.length<=0){
            ble.BLE_SetLastError(-6);
            return 2;
        }
        if(nDigestLen==null || nDigestLen.length<=0){
            ble.BLE_SetLastError(-6);
            return 3;
        }
        do{
            // Init must succeed before any update is sent; failure returns 4 and nothing else is
            // sent.
            lRet = ble.BLE_DigestInit(fSgdAlg);
            if(lRet!=0){
                lRet = 4;
                break;
            }

            // Example: nDataLen 2500 gives 2 full blocks sent as updates (bytes 0 to 2047) and a
            // remainder of 452 bytes sent with the final call. nDataLen 2048 gives 2 blocks and
            // remainder 0.
            int nBlockLen = 1024;
            int nBlockCnt = nDataLen/nBlockLen;
            int lRemain = nDataLen%nBlockLen;
            byte[] pBlockData = null;

            for(int i=0;i<nBlockCnt;i++){
                pBlockData = new byte[nBlockLen];
                System.arraycopy(pData,i*nBlockLen,pBlockData,0,nBlockLen);

                lRet = ble.BLE_DigestUpdate(pBlockData,nBlockLen);
                if(lRet!=0){
                    lRet = 5;
                    break;
                }
            }
            // Carries an update failure (code 5) out of the enclosing do/while, since the inner
            // break only leaves the for loop.
            if(lRet!=0) break;

            if(lRemain>0){
                pBlockData = new byte[lRemain];
                System.arraycopy(pData,nBlockCnt*nBlockLen,pBlockData,0,lRemain);
            } else {
                // With no remainder the final call gets an empty array; zero-length input (no
                // blocks and no remainder) records -6 and returns 8 after BLE_DigestInit has
                // already run.
                if (nBlockCnt > 0)
                    pBlockData = new byte[0];
                else {
                    ble.BLE_SetLastError(-6);
                    lRet = 8;
                    break;
                }
            }
            lRet = ble.BLE_DigestFinal(pBlockData,lRemain,pDigest,nDigestLen);
            if(lRet!=0){
                // The failure code tells which kind of final was sent: 6 when it carried remainder
                // bytes, 7 when it was empty.
                lRet = lRemain > 0 ? 6 : 7;
                break;
            }

            lRet = 0;
        }while (false);
        return lRet;
    }

    /**
     * Encrypts pData with a caller-supplied symmetric key loaded onto the device for this call
     * only; output is gathered in memory and copied into pEncData only after every block has
     * succeeded.
     */
    public int SOF_EncryptData(int fSdgAlg,
                               byte[] pKey,
                               int  nKeyLen,
                               int  nMode,
                               byte[] pIv,
                               int  nIvLen,
                               byte[] pData,
                               int  nDataLen,
                               byte[] pEncData,
                               int[] nEncDataLen){
        LogUtil.d(TAG,"SOF_EncryptData() - algoId:"+fSdgAlg);

        int lRet = 0;
        if(pKey==null || pKey.length<nKeyLen){
            ble.BLE_SetLastError(-6);
            return 1;
        }
        if(pData==null || pData.length<nDataLen){
            ble.BLE_SetLastError(-6);
            return 2;
        }
        if(pEncData==null || pEncData.length<=0){
            ble.BLE_SetLastError(-6);
            return 3;
        }
        if(nEncDataLen==null || nEncDataLen.length<=0){
            ble.BLE_SetLastError(-6);
            return 4;
        }

        // APDU mode 0 while transferring; the previous mode is restored afterwards
        int apduMode = ble.getApduMode();
        ble.setApduMode(0);

        // bKeySet tracks whether the device holds a key handle that the finally block must still
        // destroy; it is true from a successful key load until the explicit destroy on the success
        // path.
        int lSymKeyHandle[] = new int[1];
        boolean bKeySet = false;

        try{
            do{
                int nSymKeyLen = nKeyLen;

                // The key is loaded with the fixed value 0xFFFF in the second argument, the same
                // value passed to every cipher call below; a load failure returns 5 and leaves
                // nothing to destroy.
                lRet = ble.BLE_SetSymtricKey(appId, 0xFFFF, fSdgAlg,
                        pKey, nSymKeyLen, lSymKeyHandle);
                if(lRet!=0){
                    lRet = 5;
                    break;
                }
                bKeySet = true;

                lRet = ble.BLE_EncryptInit(appId, 0xFFFF,
                        lSymKeyHandle[0], pIv, nIvLen, nMode);
                if(lRet!=0){
                    lRet = 6;
                    break;
                }

                // Example: nDataLen 3000 gives 2 blocks of 1024 sent through BLE_EncryptUpdate and
                // 952 bytes sent with BLE_EncryptFinal; each call's output length, not the block
                // size, decides how many bytes are appended.
                int nBlockLen = 1024;
                int nBlockCnt = nDataLen/nBlockLen;
                int nRemain = nDataLen%nBlockLen;

                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                byte pDatablock[] ;
                byte pEncBlock[] ;
                int lEncBlockLen[] = new int[1];
                for(int i=0;i<nBlockCnt;i++){
                    pDatablock = new byte[nBlockLen];
                    // Each output buffer is twice the block size, 2048 bytes, so a call may return
                    // more bytes than it was given.
                    pEncBlock = new byte[nBlockLen*2];

                    System.arraycopy(pData,i*nBlockLen,pDatablock,0,nBlockLen);
                    lRet = ble.BLE_EncryptUpdate(appId, 0xFFFF,lSymKeyHandle[0],
                            pDatablock,nBlockLen,pEncBlock,lEncBlockLen);
                    if(lRet!=0){
                        lRet = 7;
                        break;
                    }

                    baos.write(pEncBlock,0,lEncBlockLen[0]);
                }
                if(lRet!=0) break;

                // Empty input (no blocks, no remainder) records -6 and returns 10; the key is
                // still destroyed by the finally block because bKeySet is true.
                pEncBlock = new byte[nBlockLen*2];
                if(nRemain>0){
                    pDatablock = new byte[nRemain];
                    System.arraycopy(pData,nBlockCnt*nBlockLen,pDatablock,0,nRemain);

                    lRet = ble.BLE_EncryptFinal(appId,0xFFFF,lSymKeyHandle[0],
                            pDatablock,nRemain,pEncBlock,lEncBlockLen);
                    if(lRet!=0){
                        lRet = 8;
                        break;
                    }
                    baos.write(pEncBlock,0,lEncBlockLen[0]);
                } else {
                    if (nBlockCnt <= 0) {
                        ble.BLE_SetLastError(-6);
                        lRet = 10;
                        break;
                    }
                    lRet = ble.BLE_EncryptFinal(appId,0xFFFF,lSymKeyHandle[0],
                            new byte[0],0,pEncBlock,lEncBlockLen);
                    if(lRet!=0){
                        lRet = 9;
                        break;
                    }
                    baos.write(pEncBlock,0,lEncBlockLen[0]);
                }

                // The gathered ciphertext must fit the caller's buffer; if it does not, 28161 is
                // recorded, 11 is returned and pEncData is left unchanged.
                if(pEncData.length<baos.size()){
                    ble.BLE_SetLastError(28161);
                    lRet = 11;
                    break;
                }

                nEncDataLen[0] = baos.size();
                System.arraycopy(baos.toByteArray(),0,pEncData,0,baos.size());

                // The flag is cleared before the explicit destroy so the finally block does not
                // destroy the same handle a second time, even if this call fails and returns 12,
                // by which point the output has already been copied.
                bKeySet = false;
                lRet = ble.BLE_DestroySymtricKey(appId, 0xFFFF,lSymKeyHandle[0]);
                if(lRet!=0){
                    lRet = 12;
                    break;
                }

                lRet = 0;
            }while (false);
        }finally {
            try{
                // Only failure paths after a successful key load reach this destroy; its own
                // result is ignored and the earlier last-error value is put back.
                if(bKeySet){
                    // The failed step's last error is kept for the caller.
                    int lastError = ble.BLE_GetLastError();
                    ble.BLE_DestroySymtricKey(appId, 0xFFFF,lSymKeyHandle[0]);
                    ble.BLE_SetLastError(lastError);
                }
            }finally {
                // The nested finally restores the saved APDU mode even if the key cleanup throws.
                ble.setApduMode(apduMode);
            }
        }

        return lRet;
    }

    /**
     * Mirrors SOF_EncryptData for decryption: a temporary key, 1024-byte input blocks, 2048-byte
     * output buffers, output copied into pData only after every step succeeds, and the key
     * destroyed on all paths once loaded.
     */
    public int SOF_DecryptData(int fSgdAlg,
                               byte[] pKey,
                               int  nKeyLen,
                               int  nMode,
                               byte[] pIv,
                               int  nIvLen,
                               byte[] pEncData,
                               int  nEncDataLen,
                               byte[] pData,
                               int[] nDataLen){
        LogUtil.d(TAG,"SOF_DecryptData() - algoId:"+fSgdAlg);

        int lRet = 0;
        if(pKey==null || pKey.length<nKeyLen){
            ble.BLE_SetLastError(-6);
            return 1;
        }
        if(pEncData==null || pEncData.length<nEncDataLen){
            ble.BLE_SetLastError(-6);
            return 2;
        }
        if(pData==null || pData.length<=0){
            ble.BLE_SetLastError(-6);
            return 3;
        }
        if(nDataLen==null || nDataLen.length<=0){
            ble.BLE_SetLastError(-6);
            return 4;
        }

        // APDU mode 0 while transferring; the previous mode is restored afterwards
        int apduMode = ble.getApduMode();
        ble.setApduMode(0);

        int lSymKeyHandle[] = new int[1];
        boolean bKeySet = false;

        try{
            do{
                int nSymKeyLen = nKeyLen;

                lRet = ble.BLE_SetSymtricKey(appId, 0xFFFF, fSgdAlg,
                        pKey, nSymKeyLen, lSymKeyHandle);
                if(lRet!=0) {
                    lRet = 5;
                    break;
                }
                bKeySet = true;

                lRet = ble.BLE_DecryptInit(appId, 0xFFFF,lSymKeyHandle[0],
                        pIv,nIvLen,nMode);
                if(lRet!=0) {
                    lRet = 6;
                    break;
                }

                int nBlockLen = 1024;
                // Blocks follow nEncDataLen, the caller's stated ciphertext length, not the array
                // length; for example 1100 bytes gives 1 update of 1024 and a final call with 76.
                int nBlockCnt = nEncDataLen/nBlockLen;
                int nRemain = nEncDataLen%nBlockLen;

                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                byte pEncBlock[] ;
                byte pBlock[] ;
                int nBlockLenRet[] = new int[1];
                for(int i=0;i<nBlockCnt;i++){
                    pEncBlock = new byte[nBlockLen];
                    pBlock = new byte[nBlockLen*2];

                    System.arraycopy(pEncData,i*nBlockLen,pEncBlock,0,nBlockLen);
                    lRet = ble.BLE_DecryptUpdate(appId, 0xFFFF,lSymKeyHandle[0],
                            pEncBlock,nBlockLen,pBlock,nBlockLenRet);
                    if(lRet!=0){
                        lRet = 7;
                        break;
                    }
                    baos.write(pBlock,0,nBlockLenRet[0]);
                }
                if(lRet!=0) break;

                pBlock = new byte[nBlockLen*2];
                if(nRemain>0) {
                    pEncBlock = new byte[nRemain];
                    System.arraycopy(pEncData,nBlockCnt*nBlockLen,pEncBlock,0,nRemain);

                    lRet = ble.BLE_DecryptFinal(appId,0xFFFF,lSymKeyHandle[0],
                            pEncBlock,nRemain,pBlock,nBlockLenRet);
                    if(lRet!=0){
                        lRet = 8;
                        break;
                    }
                    baos.write(pBlock,0,nBlockLenRet[0]);
                } else {
                    // Empty ciphertext records -18 and returns 10, unlike the encrypt side, which
                    // records -6 for the same case.
                    if(nBlockCnt <= 0) {
                        ble.BLE_SetLastError(-18);
                        lRet = 10;
                        break;
                    }
                    lRet = ble.BLE_DecryptFinal(appId,0xFFFF,lSymKeyHandle[0],
                            new byte[0],0,pBlock,nBlockLenRet);
                    if(lRet!=0){
                        lRet = 9;
                        break;
                    }
                    baos.write(pBlock,0,nBlockLenRet[0]);
                }

                // Plaintext larger than pData records 28161 and returns 11, leaving pData
                // unchanged.
                if(pData.length<baos.size()){
                    ble.BLE_SetLastError(28161);
                    lRet = 11;
                    break;
                }

                nDataLen[0] = baos.size();
                System.arraycopy(baos.toByteArray(),0,pData,0,baos.size());

                bKeySet = false;
                lRet = ble.BLE_DestroySymtricKey(appId,0xFFFF,lSymKeyHandle[0]);
                if(lRet!=0) {
                    lRet = 12;
                    break;
                }

                lRet = 0;
            }while (false);
        }finally {
            try{
                if(bKeySet){
                    // The failed step's last error is kept for the caller.
                    int lastError = ble.BLE_GetLastError();
                    ble.BLE_DestroySymtricKey(appId,0xFFFF,lSymKeyHandle[0]);
                    ble.BLE_SetLastError(lastError);
                }
            }finally {
                ble.setApduMode(apduMode);
            }
        }

        return lRet;
    }

    /**
     * Lists the application's files into the caller's list; only null is rejected and a device
     * failure returns 2.
     */
    public int SOF_EnumFiles(List<String> pFileList){
        LogUtil.d(TAG,"SOF_EnumFiles()");

        int lRet = 0;
        if(pFileList==null){
            ble.BLE_SetLastError(-6);
            return 1;
        }
        do{
            lRet = ble.BLE_EnumFiles(appId, pFileList);
            if(lRet!=0) {
                lRet = 2;
                break;
            }

            lRet = 0;
        }while (false);

        return lRet;
    }

    /**
     * Reads size and read and write rights of a named file into the first element of each output
     * array.
     */
    public int SOF_GetFileInfo(String fileName,
                               int[] fileSize,
                               int[] fReadRight,
                               int[] fWriteRight){
        LogUtil.d(TAG,"SOF_GetFileInfo() - fileName:"+fileName);

        int lRet = 0;
        if(TextUtils.isEmpty(fileName)){
            ble.BLE_SetLastError(-6);
            return 1;
        }
        if(fileSize==null || fileSize.length<=0){
            ble.BLE_SetLastError(-6);
            return 2;
        }
        if(fReadRight==null || fReadRight.length<=0){
            ble.BLE_SetLastError(-6);
            return 3;
        }
        if(fWriteRight==null || fWriteRight.length<=0){
            ble.BLE_SetLastError(-6);
            return 4;
        }
        do{
            lRet = ble.BLE_GetFileInfo(appId,fileName.getBytes(),
                    fileSize,fReadRight,fWriteRight);
            if(lRet!=0) {
                lRet = 5;
                break;
            }

            lRet = 0;
        }while (false);

        return lRet;
    }

    /**
     * Reads nSize bytes starting at nOffset in 1024-byte requests and copies them into content
     * only after every read succeeds; on failure content is left unchanged.
     */
    public int SOF_ReadFile(String fileName,
                            int nOffset,
                            int nSize,
                            byte[] content){
        LogUtil.d(TAG,"SOF_ReadFile() - fileName:"+fileName);

        int lRet = 0;
        if(TextUtils.isEmpty(fileName)){
            ble.BLE_SetLastError(-6);
            return 1;
        }
        if(content==null || content.length<nSize){
            ble.BLE_SetLastError(-6);
            return 2;
        }

        // Example: nOffset 100 and nSize 1500 give one read of 1024 at offset 100 and one read of
        // 476 at offset 1124. nSize 0 sends no reads and returns 0.
        int nBlockLen = 1024;
        int nBlockCnt = nSize/nBlockLen;
        int nRemain = nSize%nBlockLen;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        for(int i=0;i<nBlockCnt;i++){
            byte pData[] = new byte[nBlockLen*2];
            int lRetLen[] = new int[1];

            // Each read uses a 2048-byte buffer, and the returned length, not the requested one,
            // decides how many bytes are kept.
            lRet = ble.BLE_ReadFile(appId,fileName.getBytes(),i*nBlockLen + nOffset,
                    nBlockLen,pData,lRetLen);
            if(lRet!=0) {
                return 3;
            }
            baos.write(pData,0,lRetLen[0]);
        }
        if(nRemain>0) {
            byte pData[] = new byte[nBlockLen*2];
            int lRetLen[] = new int[1];

            lRet = ble.BLE_ReadFile(appId,fileName.getBytes(),nBlockCnt*nBlockLen+nOffset,
                    nRemain,pData,lRetLen);
            if(lRet!=0) {
                return 4;
            }
            baos.write(pData,0,lRetLen[0]);
        }
        // Copies everything gathered into the start of content, whose length was checked only
        // against nSize.
        System.arraycopy(baos.toByteArray(),0,content,0,baos.size());

        return 0;
    }

    /**
     * Writes nSize bytes from content to the file at nOffset in 1024-byte pieces, with offsets
     * computed as in SOF_ReadFile.
     */
    public int SOF_WriteFile(String fileName,
                             int nOffset,
                             byte[] content,
                             int nSize){
        LogUtil.d(TAG,"SOF_WriteFile() - fileName:"+fileName + " length:"+nSize);

        int lRet = 0;
        if(TextUtils.isEmpty(fileName)){
            ble.BLE_SetLastError(-6);
            return 1;
        }
        if(content==null || content.length<nSize){
            ble.BLE_SetLastError(-6);
            return 2;
        }

        int nBlockLen = 1024;
        int nBlockCnt = nSize/nBlockLen;
        int nRemain = nSize%nBlockLen;

        // Pieces are written in order with no rollback, so a failure part way (code 3 or 4) leaves
        // the earlier pieces already written on the device.
        for(int i=0;i<nBlockCnt;i++){
            byte pData[] = new byte[nBlockLen];
            System.arraycopy(content,i*nBlockLen,pData,0,nBlockLen);

            lRet = ble.BLE_WriteFile(appId, fileName.getBytes(), i * nBlockLen + nOffset,
                    pData, nBlockLen);
            if(lRet!=0){
                return 3;
            }
        }
        if(nRemain>0){
            byte pData[] = new byte[nRemain];
            System.arraycopy(content,nBlockCnt*nBlockLen,pData,0,nRemain);

            lRet = ble.BLE_WriteFile(appId, fileName.getBytes(), nBlockCnt * nBlockLen + nOffset,
                    pData, nRemain);
            if(lRet!=0){
                return 4;
            }
        }
        return 0;
    }

    /**
     * Encrypts with a caller-supplied public key, so no container is used; nSignGlag picks the
     * algorithm using the same values as SOF_VerifySignedData.
     */
    public int SOF_ExtPublicEncrypt(byte[] pucPublicKey,
                                    int   ucPubKeyLength,
                                    int  nSignGlag,
                                    byte[] pData,
                                    int   nDataLen,
                                    byte[] pEncData,
                                    int[] pEncDataLen){
        LogUtil.d(TAG,"SOF_ExtPublicEncrypt()");

        int lRet = 0;
        if(pucPublicKey==null || pucPublicKey.length<ucPubKeyLength){
            ble.BLE_SetLastError(-6);
            return 1;
        }
        if(pData==null || pData.length<nDataLen){
            ble.BLE_SetLastError(-6);
            return 2;
        }
        if(pEncData==null || pEncData.length<=0){
            ble.BLE_SetLastError(-6);
            return 3;
        }
        if(pEncDataLen==null || pEncDataLen.length<=0){
            ble.BLE_SetLastError(-6);
            return 4;
        }
        do{
            // 65536 routes to BLE_ExtRSAEncrypt and the three ECC values to BLE_ExtECCEncrypt; any
            // other value records -18 and returns 7.
            switch (nSignGlag){
                case 65536:{
                    lRet = ble.BLE_ExtRSAEncrypt(pucPublicKey,ucPubKeyLength,pData, nDataLen,
                            pEncData,pEncDataLen);
                    if(lRet!=0) {
                        return 5;
                    }
                }
                break;
                case 131328:
                case 131584:
                case 132096:
                {
                    lRet = ble.BLE_ExtECCEncrypt(pucPublicKey,ucPubKeyLength,pData,
                            nDataLen,pEncData,pEncDataLen);
                    if(lRet!=0){
                        return 6;
                    }
                }
                break;
                default:{
                    ble.BLE_SetLastError(-18);
                    return 7;
                }
            }

            lRet = 0;
        }while (false);

        return lRet;
    }

    /**
     * Encrypts with the public key of a container's signing or exchange key pair, checking
     * container type and key size first in the same order as SOF_SignData.
     */
    public int SOF_PublicEncrypt(String containName,
                                 int nSign,
                                 byte[] pData,
                                 int nDataLen,
                                 byte[] pEncData,
                                 int[] pEncDataLen){
        LogUtil.d(TAG,"SOF_PrivateDecrypt() - containerName:"+ containName);

        if(TextUtils.isEmpty(containName)) {
            ble.BLE_SetLastError(-6);
            return 1;
        }
        if(pData==null || pData.length<nDataLen){
            ble.BLE_SetLastError(-6);
            return 2;
        }
        if(pEncData==null || pEncData.length<=0){
            ble.BLE_SetLastError(-6);
            return 3;
        }
        if(pEncDataLen==null || pEncDataLen.length<=0){
            ble.BLE_SetLastError(-6);
            return 4;
        }

        int lRet = 0;
        int lContainerHandle = -1;

        do{
            Integer handle = Containers.get(containName);
            if(handle==null){
                int tmpHandle[] = new int[1];
                lRet = ble.BLE_OpenContainer(appId, containName.getBytes(), tmpHandle);
                if(lRet!=0) {
                    lRet = 5;
                    break;
                }

                lContainerHandle = tmpHandle[0];

                Containers.put(containName,lContainerHandle);
            } else {
                lContainerHandle = handle.intValue();
            }

            int nContainerType[] = new int[1];
            int nSignKeyBits[] = new int[1];
            int nExchKeyBits[] = new int[1];
            int nSignCertCount[] = new int[1];
            int nExchCertCount[] = new int[1];
            lRet = ble.BLE_GetContainerType(appId, containName.getBytes(), nContainerType,
                    nSignKeyBits,nExchKeyBits,nSignCertCount,nExchCertCount);
            if(lRet!=0){
                lRet = 6;
                break;
            }
            if(nContainerType[0] == 0){
                ble.BLE_SetLastError(-17);
                lRet = 7;
                break;
            }

            // A zero key size for the chosen flag records -17; a flag other than 0 or 1 records
            // -11 and returns 10.
            switch (nSign) {
                case 0:
                    if(nExchKeyBits[0]==0){
                        ble.BLE_SetLastError(-17);
                        return 8;
                    }
                    break;
                case 1:
                    if(nSignKeyBits[0]==0){
                        ble.BLE_SetLastError(-17);
                        return 9;
                    }
                    break;
                default:{
                    ble.BLE_SetLastError(-11);
                    return 10;
                }
            }

            // RSA containers encrypt on the device with the container handle; ECC containers take
            // the two-step path below.
            switch (nContainerType[0]){
                case 1:{
                    lRet =  ble.BLE_RSAEncrypt(appId, lContainerHandle, nSign,
                            pData, nDataLen, pEncData, pEncDataLen);
                    if(lRet!=0)
                    {
                        return 11;
                    }
                }
                break;
                case 2:{
                    // The ECC public key is first exported into a 1024-byte buffer (failure
                    // returns 12), then used for external encryption (failure returns 13) with the
                    // reported key length.
                    byte pPublicKey[] = new byte[1024];
                    int lPublicKeyLen[] = new int[1];
                    lRet = ble.BLE_ECCExportPublicKey(appId, lContainerHandle,
                            nSign, pPublicKey, lPublicKeyLen);
                    if(lRet!=0)
                    {
                        return 12;
                    }

                    lRet =  ble.BLE_ExtECCEncrypt(pPublicKey, lPublicKeyLen[0], pData,
                            nDataLen, pEncData, pEncDataLen);
                    if(lRet!=0)
                    {
                        return 13;
                    }
                }
                break;
                default:
                    ble.BLE_SetLastError(-11);
                    return 14;
            }

            lRet = 0;
        }while (false);
        return lRet;
    }

    /**
     * Decrypts with a container's private key, using the same container, type and key-size checks
     * and codes 5 to 10 as SOF_PublicEncrypt.
     */
    public int SOF_PrivateDecrypt(String containName,
                                  int nSign,
                                  byte[] pEncData,
                                  int nEncDataLen,
                                  byte[] pData,
                                  int[] nDataLen) {
        LogUtil.d(TAG,"SOF_PrivateDecrypt() - containerName:"+containName);

        if(TextUtils.isEmpty(containName)) {
            ble.BLE_SetLastError(-6);
            return 1;
        }
        if(pEncData==null || pEncData.length<nEncDataLen){
            ble.BLE_SetLastError(-6);
            return 2;
        }
        if(pData==null || pData.length<=0){
            ble.BLE_SetLastError(-6);
            return 3;
        }
        if(nDataLen==null || nDataLen.length<=0){
            ble.BLE_SetLastError(-6);
            return 4;
        }

        int lRet = 0;
        int lContainerHandle = -1;

        do{
            Integer handle = Containers.get(containName);
            if(handle==null){
                int tmpHandle[] = new int[1];
                lRet = ble.BLE_OpenContainer(appId, containName.getBytes(), tmpHandle);
                if(lRet!=0){
                    lRet = 5;
                    break;
                }
                lContainerHandle = tmpHandle[0];

                Containers.put(containName,lContainerHandle);
            } else {
                lContainerHandle = handle.intValue();
            }

            int nContainerType[] = new int[1];
            int nSignKeyBits[] = new int[1];
            int nExchKeyBits[] = new int[1];
            int nSignCertCount[] = new int[1];
            int nExchCertCount[] = new int[1];
            lRet = ble.BLE_GetContainerType(appId, containName.getBytes(), nContainerType,
                    nSignKeyBits,nExchKeyBits,nSignCertCount,nExchCertCount);
            if(lRet!=0){
                lRet = 6;
                break;
            }
            if(nContainerType[0] == 0){
                ble.BLE_SetLastError(-17);
                lRet = 7;
                break;
            }

            switch (nSign) {
                case 0:
                    if(nExchKeyBits[0]==0){
                        ble.BLE_SetLastError(-17);
                        return 8;
                    }
                    break;
                case 1:
                    if(nSignKeyBits[0]==0){
                        ble.BLE_SetLastError(-17);
                        return 9;
                    }
                    break;
                default:{
                    ble.BLE_SetLastError(-11);
                    return 10;
                }
            }

            // RSA and ECC containers call different device decrypt functions, returning 11 or 12
            // on failure; other types record -11 and return 13.
            switch (nContainerType[0]) {
                case 1:
                {
                    lRet = ble.BLE_RSADecrypt(appId, lContainerHandle,
                            nSign, pEncData, nEncDataLen, pData, nDataLen);
                    if (lRet != 0) {
                        return 11;
                    }
                }
                break;
                case 2:
                {
                    lRet = ble.BLE_ECCPrivateDecrypt(appId, lContainerHandle,
                            nSign, pEncData, nEncDataLen, pData, nDataLen);
                    if (lRet != 0) {
                        return 12;
                    }
                }
                break;
                default:
                    ble.BLE_SetLastError(-11);
                    return 13;
            }

            lRet = 0;
        }while (false);

        return lRet;
    }

    /**
     * Creates a file of the given size with the given read and write rights; only the name is
     * checked here.
     */
    public int SOF_CreaterFile(String fileName,
                               int size,
                               int readRight,
                               int writeRight) {
        LogUtil.d(TAG,"SOF_CreaterFile() - fileName:"+fileName);

        int lRet = 0;
        if(TextUtils.isEmpty(fileName)){
            ble.BLE_SetLastError(-6);
            return 1;
        }
        do{
            // A device failure returns 2; on success lRet is already 0 from the call, so no reset
            // is needed.
            lRet = ble.BLE_CreaterFile(appId, fileName.getBytes(), size, readRight, writeRight);
            if(lRet!=0) {
                lRet = 2;
                break;
            }
        }while (false);
        return lRet;
    }

    /**
     * Deletes a named file; an empty name records -6 and returns 1, and a device failure returns
     * 2.
     */
    public int SOF_DeleteFile(String fileName) {
        LogUtil.d(TAG,"SOF_DeleteFile() - fileName:"+fileName);

        int lRet = 0;
        if(TextUtils.isEmpty(fileName)){
            ble.BLE_SetLastError(-6);
            return 1;
        }
        do{
            lRet = ble.BLE_DeleteFile(appId,fileName.getBytes());
            if(lRet!=0) {
                lRet = 2;
                break;
            }
        }while (false);
        return lRet;
    }

    /**
     * Passes arguments and result straight through to BLE_GetPINInfo, with no argument checks and
     * no step-code mapping.
     */
    public int SOF_GetPINInfo(int userType, int[] maxRetryCount, int[] remainRetryCount, int[] hasDefaultPIN) {
        LogUtil.d(TAG,"SOF_GetPINInfo()");

        return ble.BLE_GetPINInfo(appId, userType, maxRetryCount, remainRetryCount, hasDefaultPIN);
    }

    /**
     * Unblocks the user PIN with the admin PIN and sets a new user PIN; codes 1 to 3 cover the
     * argument checks, each recording -6.
     */
    public int SOF_UnblockPIN(String adminPIN, String newUserPIN, int[] remainRetry){
        LogUtil.d(TAG,"SOF_UnblockPIN()");

        int lRet = 0;
        if(TextUtils.isEmpty(adminPIN)){
            ble.BLE_SetLastError(-6);
            return 1;
        }
        if(TextUtils.isEmpty(newUserPIN)){
            ble.BLE_SetLastError(-6);
            return 2;
        }
        if(remainRetry==null || remainRetry.length<=0){
            ble.BLE_SetLastError(-6);
            return 3;
        }

        do{
            byte[] btServerRand = new byte[8];

            // A fresh 8-byte random value is fetched first, as in SOF_Login, and its failure
            // returns 4 before the unblock is sent.
            lRet = ble.BLE_GenRandom(8,btServerRand);
            if(lRet!=0) {
                lRet = 4;
                break;
            }

            lRet = ble.BLE_UnblockPIN(appId,btServerRand,
                    adminPIN.getBytes(),newUserPIN.getBytes(),remainRetry);
            if(lRet!=0) {
                lRet = 5;
                break;
            }
        }while (false);
        return lRet;
    }

    /**
     * Creates a container; the handle returned by the device is not cached, so the first later
     * operation on this name opens the container again through BLE_OpenContainer.
     */
    public int SOF_CreateContainer(String containerName) {
        LogUtil.d(TAG,"SOF_CreateContainer() - containerName:"+containerName);

        int lRet = 0;
        int handle[] = new int[1];
        if(TextUtils.isEmpty(containerName)){
            ble.BLE_SetLastError(-6);
            return 1;
        }
        do{
            lRet = ble.BLE_CreateContainer(appId,containerName.getBytes(),handle);
            if(lRet!=0) {
                lRet = 2;
                break;
            }
        }while (false);
        return lRet;
    }

    /**
     * Deletes a container on the device and, only after that succeeds, drops its cached handle.
     */
    public int SOF_DeleteContainer(String containerName) {
        LogUtil.d(TAG,"SOF_DeleteContainer() - containerName:"+containerName);

        int lRet = 0;
        if(TextUtils.isEmpty(containerName)){
            ble.BLE_SetLastError(-6);
            return 1;
        }
        do{
            lRet = ble.BLE_DeleteContainer(appId,containerName.getBytes());
            if(lRet!=0) {
                lRet = 2;
                break;
            }
            // Removing the entry makes a later container of the same name get a fresh handle
            // instead of the deleted one.
            Containers.remove(containerName);
        }while (false);
        return lRet;
    }

    /**
     * Imports a certificate into a container's signing or exchange slot as a first packet followed
     * by 1024-byte packets and a last packet.
     */
    public int SOF_ImportCertificate(String containerName,
                                     int nSignFlag,
                                     byte[] cert,
                                     int nCertLen) {
        LogUtil.d(TAG,"SOF_ImportCertificate() - containerName:"+containerName);
        int lRet = 0;
        if(TextUtils.isEmpty(containerName)){
            ble.BLE_SetLastError(-6);
            return 1;
        }
        if(cert==null || cert.length<=0){
            ble.BLE_SetLastError(-6);
            return 2;
        }
        // Checked after the empty-array check, so a non-empty certificate shorter than nCertLen
        // returns 3.
        if(cert.length<nCertLen){
            ble.BLE_SetLastError(-6);
            return 3;
        }
        do{
            int lContainerHandle = -1;
            Integer handle = Containers.get(containerName);
            if(handle==null){
                int tmpHandle[] = new int[1];
                lRet = ble.BLE_OpenContainer(appId, containerName.getBytes(), tmpHandle);
                if(lRet!=0) {
                    lRet = 4;
                    break;
                }

                lContainerHandle = tmpHandle[0];

                Containers.put(containerName,lContainerHandle);
            } else {
                lContainerHandle = handle.intValue();
            }

            // packet type: 0 = first, 1 = middle, 2 = last
            lRet = ble.BLE_ImportCertificate(appId,lContainerHandle,nSignFlag,
                    0,cert,nCertLen);
            if(lRet!=0) {
                lRet = 5;
                break;
            }

            // Example: nCertLen 1500 gives the first packet with the full buffer, one middle
            // packet of 1024 bytes and a last packet of 476 bytes; nCertLen 2048 gives two middle
            // packets and an empty last packet.
            int nPacketSize = 1024;
            int nPacketCnt = nCertLen/nPacketSize;
            int nRemain = nCertLen%nPacketSize;

            for(int i=0;i<nPacketCnt;i++){
                byte pData[] = new byte[nPacketSize];
                System.arraycopy(cert,i*nPacketSize,pData,0,nPacketSize);

                lRet = ble.BLE_ImportCertificate(appId,lContainerHandle,nSignFlag,
                        1,pData,nPacketSize);
                if(lRet!=0) {
                    lRet = 6;
                    break;
                }
            }
            if(lRet!=0) break;

            if(nRemain>0){
                byte pData[] = new byte[nRemain];
                System.arraycopy(cert,nPacketCnt*nPacketSize,pData,0,nRemain);

                lRet = ble.BLE_ImportCertificate(appId,lContainerHandle,nSignFlag,
                        2,pData,nRemain);
                if(lRet!=0) {
                    lRet = 7;
                    break;
                }
            } else {
                // When the length is an exact multiple of 1024 an empty last packet closes the
                // import; nCertLen 0 records -6 and returns 9, after the first packet has already
                // been sent.
                if(nPacketCnt>0) {
                    lRet = ble.BLE_ImportCertificate(appId,lContainerHandle,nSignFlag,
                            2,new byte[0],0);
                    if(lRet!=0){
                        lRet = 8;
                        break;
                    }
                }
                else{
                    ble.BLE_SetLastError(-6);
                    lRet = 9;
                    break;
                }
            }
        }while (false);
        return lRet;
    }

    /**
     * Generates a key pair in a container and writes its public key into the caller's buffer;
     * nIndex is passed through to the device unchanged.
     */
    public int SOF_GenKeyPair(String containerName,
                              int nKeyBitLen,
                              int nKeyAlgorithm,
                              int nIndex,
                              byte[] pucPublicKey,
                              int[] ucPubKeyLength) {
        LogUtil.d(TAG,"SOF_GenRSAKeyPair() - containerName:"+containerName);

        int lRet = 0;
        if(TextUtils.isEmpty(containerName)){
            ble.BLE_SetLastError(-6);
            return 1;
        }
        do{
            int lContainerHandle = -1;
            Integer handle = Containers.get(containerName);
            if(handle==null){
                int tmpHandle[] = new int[1];
                lRet = ble.BLE_OpenContainer(appId, containerName.getBytes(), tmpHandle);
                if(lRet!=0) {
                    lRet = 2;
                    break;
                }

                lContainerHandle = tmpHandle[0];

                Containers.put(containerName,lContainerHandle);
            } else {
                lContainerHandle = handle.intValue();
            }

            // 65536 calls RSA generation (failure returns 3) and 131328 calls ECC generation
            // (failure returns 4); any other value records -18 and returns 5.
            switch (nKeyAlgorithm)
            {
                case 65536:
                {
                    lRet = ble.BLE_GenRSAKeyPair(appId, lContainerHandle, nKeyBitLen,
                            nIndex, pucPublicKey, ucPubKeyLength);
                    if(lRet!=0) {
                        return 3;
                    }
                }
                break;
                case 131328:
                {
                    lRet = ble.BLE_GenECCKeyPair(appId,lContainerHandle,nKeyBitLen,
                            nIndex,pucPublicKey,ucPubKeyLength);
                    if(lRet!=0) {
                        return 4;
                    }
                }
                break;
                default:
                {
                    ble.BLE_SetLastError(-18);
                    return 5;
                }
            }
            lRet = 0;
        }while (false);
        return lRet;
    }

    /**
     * Imports an RSA key pair into a container from the caller's exponent buffers, passing 0 as
     * the fourth argument; a device failure returns 3.
     */
    public int SOF_ImportRSAKeyPair(String containerName, int nKeyFlag, int nModulusLen,
                                    byte[] pubExponent, int publicExponentLen, byte[] priExponent, int privateExponentLen) {
        LogUtil.d(TAG,"SOF_ImportRSAKeyPair() - containerName:"+containerName);

        int lRet = 0;
        if(TextUtils.isEmpty(containerName)){
            ble.BLE_SetLastError(-6);
            return 1;
        }
        do{
            int lContainerHandle = -1;
            Integer handle = Containers.get(containerName);
            if(handle==null){
                int tmpHandle[] = new int[1];
                lRet = ble.BLE_OpenContainer(appId, containerName.getBytes(), tmpHandle);
                if(lRet!=0) {
                    lRet = 2;
                    break;
                }

                lContainerHandle = tmpHandle[0];

                Containers.put(containerName,lContainerHandle);
            } else {
                lContainerHandle = handle.intValue();
            }

            lRet = ble.BLE_ImportRSAKeyPair(appId,lContainerHandle,nKeyFlag,0,
                    nModulusLen,pubExponent,publicExponentLen,priExponent,privateExponentLen);
            if(lRet!=0) {
                lRet = 3;
                break;
            }
        }while (false);
        return lRet;
    }

    /**
     * Imports an ECC key pair blob into a container in one call; blob and length are not checked
     * here and a device failure returns 3.
     */
    public int SOF_ImportECCKeyPair(String containerName, byte[] EccBlob, int nEccBlobLen){
        LogUtil.d(TAG,"SOF_ImportECCKeyPair() - containerName:"+containerName);

        int lRet = 0;
        if(TextUtils.isEmpty(containerName)){
            ble.BLE_SetLastError(-6);
            return 1;
        }
        do{
            int lContainerHandle = -1;
            Integer handle = Containers.get(containerName);
            if(handle==null){
                int tmpHandle[] = new int[1];
                lRet = ble.BLE_OpenContainer(appId, containerName.getBytes(), tmpHandle);
                if(lRet!=0) {
                    lRet = 2;
                    break;
                }

                lContainerHandle = tmpHandle[0];

                Containers.put(containerName,lContainerHandle);
            } else {
                lContainerHandle = handle.intValue();
            }

            lRet = ble.BLE_ImportECCKeyPair(appId,lContainerHandle,EccBlob,nEccBlobLen);
            if(lRet!=0){
                lRet = 3;
                break;
            }
        }while (false);
        return lRet;
    }

    /**
     * Imports an external RSA key the same way SOF_ImportCertificate imports a certificate: a
     * first packet with the full buffer, 1024-byte middle packets and a last packet.
     */
    public int SOF_ImportExtRSAKeyPair(String containerName,
                                       int nKeyFlag,
                                       byte[] rsaKey,
                                       int nRsaKeyLen) {
        LogUtil.d(TAG,"SOF_ImportExtRSAKeyPair() - containerName:"+containerName);

        int lRet = 0;
        if(TextUtils.isEmpty(containerName)){
            ble.BLE_SetLastError(-6);
            return 1;
        }
        do{
            int lContainerHandle = -1;
            Integer handle = Containers.get(containerName);
            if(handle==null){
                int tmpHandle[] = new int[1];
                lRet = ble.BLE_OpenContainer(appId, containerName.getBytes(), tmpHandle);
                if(lRet!=0) {
                    lRet = 2;
                    break;
                }

                lContainerHandle = tmpHandle[0];

                Containers.put(containerName,lContainerHandle);
            } else {
                lContainerHandle = handle.intValue();
            }

            // packet type: 0 = first, 1 = middle, 2 = last
            lRet = ble.BLE_ImportExtRSAKeyPair(appId,lContainerHandle,nKeyFlag,
                    0,rsaKey,nRsaKeyLen);
            if(lRet!=0){
                lRet = 3;
                break;
            }

            // Example: nRsaKeyLen 1200 gives one middle packet of 1024 and a last packet of 176;
            // 1024 gives one middle packet and an empty last packet; 0 records -6 and returns 9.
            int nPacketSize = 1024;

            int nPacketCnt = nRsaKeyLen/nPacketSize;
            int nRemain = nRsaKeyLen%nPacketSize;

            for(int i=0;i<nPacketCnt;i++){
                byte pData[] = new byte[nPacketSize];
                System.arraycopy(rsaKey,i*nPacketSize,pData,0,nPacketSize);

                lRet = ble.BLE_ImportExtRSAKeyPair(appId,lContainerHandle,nKeyFlag,
                        1,pData,nPacketSize);
                if(lRet!=0){
                    lRet = 6;
                    break;
                }
            }
            if(lRet!=0) break;

            if(nRemain>0){
                byte pData[] = new byte[nRemain];
                System.arraycopy(rsaKey,nPacketCnt*nPacketSize,pData,0,nRemain);

                lRet = ble.BLE_ImportExtRSAKeyPair(appId,lContainerHandle,nKeyFlag,
                        2,pData,nRemain);
                if(lRet!=0){
                    lRet = 7;
                    break;
                }
            } else {
                if(nPacketCnt>0) {
                    lRet = ble.BLE_ImportExtRSAKeyPair(appId,lContainerHandle,nKeyFlag,
                            2,new byte[0],0);
                    if(lRet!=0){
                        lRet = 8;
                        break;
                    }
                }
                else {
                    ble.BLE_SetLastError(-6);
                    lRet = 9;
                    break;
                }
            }
        }while (false);
        return lRet;
    }

    /**
     * Passes straight to BLE_SM3Digest without argument checks or the 1024-byte block splitting
     * used by SOF_DigestData.
     */
    public int SOF_SM3Digest(byte[] Data, int DataLen, byte[] DigestData, int[] DigestDataLen){
        return ble.BLE_SM3Digest(Data, DataLen, DigestData, DigestDataLen);
    }
}
