package com.talbevel.mtoken.k5.skf.ndk;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.digests.SM3Digest;

/**
 * Host-side SM2/SM3 helpers of the token command packer.
 */
public class SKF_BleCMDPackerService {
    /**
     * Computes the SM2 user hash Z = SM3(ENTL || ID || a || b || xG || yG || xA || yA) for a
     * public key (64 bytes x||y, or 65 with a leading 04) and user id; returns its length (32),
     * or -1 for a bad key.
     */
    public int SM3_GetZ(byte[] pubKey, byte[] name) {
        if (pubKey == null || name == null || (pubKey.length != 64 && pubKey.length != 65)) {
            return -1;
        }
        int off = pubKey.length == 65 ? 1 : 0;
        X9ECParameters p = GMNamedCurves.getByName("sm2p256v1");
        SM3Digest d = new SM3Digest();
        int entl = name.length * 8;
        d.update((byte) (entl >> 8));
        d.update((byte) entl);
        d.update(name, 0, name.length);
        update32(d, p.getCurve().getA().getEncoded());
        update32(d, p.getCurve().getB().getEncoded());
        update32(d, p.getG().getAffineXCoord().getEncoded());
        update32(d, p.getG().getAffineYCoord().getEncoded());
        d.update(pubKey, off, 64);
        byte[] z = new byte[d.getDigestSize()];
        d.doFinal(z, 0);
        return z.length;
    }

    private static void update32(SM3Digest d, byte[] b) {
        d.update(b, b.length - 32, 32);
    }
}
