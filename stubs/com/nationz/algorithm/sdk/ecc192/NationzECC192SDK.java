/*
 * STAND-IN for the Nationz ECC-192 algorithm SDK (package com.nationz.algorithm.sdk.ecc192, a
 * vendor library that cannot be had). It does the same job with BouncyCastle (bcprov): ECDSA on a
 * 192-bit curve. Keys are 48 bytes (X || Y, big-endian, 24 bytes each), signatures 48 bytes
 * (r || s); the "hash" given to verify is used as the ECDSA message digest (its leftmost 192 bits
 * count, as ECDSA defines for a longer digest).
 * The curve is secp192k1: the fixed vendor key the app checks certificates against
 * (DeviceCertifiedUtil.PUBLIC_KEY) is a point of secp192k1 and not of secp192r1 (P-192).
 */
package com.nationz.algorithm.sdk.ecc192;

import org.bouncycastle.asn1.sec.SECNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.signers.ECDSASigner;
import org.bouncycastle.math.ec.ECPoint;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;

public class NationzECC192SDK {

    /** Result code of a call that worked. */
    public static final long SUCCESS = 0;
    /** Result code when a key pair could not be made. */
    public static final long ERROR_GENERATE_KEY = 1;

    private static final int FIELD_LENGTH = 24;
    /** Name of the curve (see the note at the top). */
    public static final String CURVE_NAME = "secp192k1";
    private static final X9ECParameters CURVE = SECNamedCurves.getByName(CURVE_NAME);
    private static final ECDomainParameters DOMAIN = new ECDomainParameters(
            CURVE.getCurve(), CURVE.getG(), CURVE.getN(), CURVE.getH());

    private final SecureRandom random = new SecureRandom();
    private byte[] privateKey;
    private byte[] publicKey;

    /**
     * Makes a fresh key pair for this instance (the vendor SDK's set-up call); 0 on success.
     */
    public long genKeyPair() {
        try {
            ECKeyPairGenerator generator = new ECKeyPairGenerator();
            generator.init(new ECKeyGenerationParameters(DOMAIN, random));
            AsymmetricCipherKeyPair pair = generator.generateKeyPair();
            BigInteger d = ((ECPrivateKeyParameters) pair.getPrivate()).getD();
            ECPoint q = ((ECPublicKeyParameters) pair.getPublic()).getQ().normalize();
            privateKey = toFixed(d);
            publicKey = concat(toFixed(q.getAffineXCoord().toBigInteger()), toFixed(q.getAffineYCoord().toBigInteger()));
            return SUCCESS;
        } catch (RuntimeException e) {
            privateKey = null;
            publicKey = null;
            return ERROR_GENERATE_KEY;
        }
    }

    /**
     * True only when sign (r || s) is a valid ECDSA signature of hash under publicKey (X || Y).
     * Malformed input (wrong lengths, a point not on the curve, r or s out of range) gives false.
     */
    public boolean verify(byte[] publicKey, byte[] hash, byte[] sign) {
        if (publicKey == null || publicKey.length != 2 * FIELD_LENGTH
                || sign == null || sign.length != 2 * FIELD_LENGTH
                || hash == null || hash.length == 0) {
            return false;
        }
        try {
            BigInteger x = new BigInteger(1, Arrays.copyOfRange(publicKey, 0, FIELD_LENGTH));
            BigInteger y = new BigInteger(1, Arrays.copyOfRange(publicKey, FIELD_LENGTH, 2 * FIELD_LENGTH));
            ECPoint q = CURVE.getCurve().validatePoint(x, y);
            BigInteger r = new BigInteger(1, Arrays.copyOfRange(sign, 0, FIELD_LENGTH));
            BigInteger s = new BigInteger(1, Arrays.copyOfRange(sign, FIELD_LENGTH, 2 * FIELD_LENGTH));
            ECDSASigner signer = new ECDSASigner();
            signer.init(false, new ECPublicKeyParameters(q, DOMAIN));
            return signer.verifySignature(hash, r, s);
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * length random bytes from a SecureRandom (the challenge sent to the toy).
     */
    public byte[] getRnd(int length) {
        byte[] bytes = new byte[Math.max(0, length)];
        random.nextBytes(bytes);
        return bytes;
    }

    private static byte[] toFixed(BigInteger value) {
        byte[] raw = value.toByteArray();
        byte[] out = new byte[FIELD_LENGTH];
        if (raw.length >= FIELD_LENGTH) {
            System.arraycopy(raw, raw.length - FIELD_LENGTH, out, 0, FIELD_LENGTH);
        } else {
            System.arraycopy(raw, 0, out, FIELD_LENGTH - raw.length, raw.length);
        }
        return out;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = new byte[a.length + b.length];
        System.arraycopy(a, 0, out, 0, a.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }
}
