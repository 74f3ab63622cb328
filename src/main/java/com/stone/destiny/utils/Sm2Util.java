/*
 * SM2 public-key encryption helpers built on Bouncy Castle. encryptString Base64-encodes the UTF-8
 * text and decodes the hex public key. It then encrypts through encrypt and returns the ciphertext
 * as hex. encrypt takes its curve from the named sm2p256v1 parameters. The static fields build a
 * separate domain from explicit hex constants. Bad hex input and failures in processBlock come
 * back as null instead of throwing.
 */
package com.stone.destiny.utils;

import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Base64;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.encoders.DecoderException;
import org.bouncycastle.util.encoders.Hex;

public class Sm2Util {
    /**
     * Order, prime, coefficients and generator coordinates of a prime-field curve, parsed as
     * radix-16 text.
     */
    private static final BigInteger curveOrder = new BigInteger("FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFF7203DF6B21C6052B53BBF40939D54123", 16);

    private static final BigInteger curvePrime = new BigInteger("FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF00000000FFFFFFFFFFFFFFFF", 16);

    private static final BigInteger curveA = new BigInteger("FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF00000000FFFFFFFFFFFFFFFC", 16);

    private static final BigInteger curveB = new BigInteger("28E9FA9E9D9F5E344D5A9E4BCF6509A7F39789F515AB8F92DDBCBD414D940E93", 16);

    private static final BigInteger generatorX = new BigInteger("32C4AE2C1F1981195F9904466A39C9948FE30BBFF2660BE1715A4589334C74C7", 16);

    private static final BigInteger generatorY = new BigInteger("BC3736A2F4F6779C59BDCEE36B692153D0A9877CC62A474002DF32E52139F0A0", 16);

    private static final ECCurve.Fp curve = new ECCurve.Fp(curvePrime, curveA, curveB);

    /**
     * Domain built from the explicit constants above; encrypt builds its own domain from the named
     * curve instead.
     */
    private static final ECDomainParameters domainParams = new ECDomainParameters(curve, curve.createPoint(generatorX, generatorY), curveOrder);

    public static String defaultPublicKey = "04cbdec2d1d20d48b85141df0809d5375cb54f82b0154ffcdac9b59ab856d68828b9bb18d2a57dd658b2b64ca5298dda3366f77926e1cb90117d97de01b1f87956";

    /**
     * @param sourceData     编码后的字节数组
     * @param publicKeyBytes 公钥
     */
    public static byte[] encrypt(byte[] sourceData, byte[] publicKeyBytes) {
        // Looks up the named curve on every call and takes the base point G and order N from it.
        X9ECParameters x9ECParameters = GMNamedCurves.getByName("sm2p256v1");
        ECDomainParameters ecDomainParameters = new ECDomainParameters(x9ECParameters.getCurve(), x9ECParameters.getG(), x9ECParameters.getN());
        // publicKeyBytes must encode a point on this curve; otherwise decodePoint throws, and that
        // happens outside the try below.
        ECPoint ecPoint = x9ECParameters.getCurve().decodePoint(publicKeyBytes);
        ECPublicKeyParameters ecPublicKeyParameters = new ECPublicKeyParameters(ecPoint, ecDomainParameters);
        //SM2 公钥加密
        SM2Engine sm2Engine = new SM2Engine();
        // true selects encryption. The fresh SecureRandom supplies the random value for each call,
        // so the same input encrypted twice gives different ciphertexts.
        sm2Engine.init(true, new ParametersWithRandom(ecPublicKeyParameters, new SecureRandom()));
        try {
            // The whole array is processed as one block; on failure the stack trace is printed and
            // null is returned.
            return sm2Engine.processBlock(sourceData, 0, sourceData.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String encryptString(String source, String publicKey) {
        byte[] bytes = new byte[0];
        // java.util.Base64 仅在 API 26 及以上可用，低版本时加密空数据
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                // Encrypts the Base64 text, not the raw bytes; for example, "ab" becomes the four
                // ASCII bytes of "YWI=".
                bytes = Base64.getEncoder().encode(source.getBytes("utf-8"));
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is always available on the Java platform, so this rethrow only wraps the
                // checked exception.
                throw new RuntimeException(e);
            }
        }

        // Decodes the hex key, encrypts, and turns the ciphertext back into lowercase hex.
        return bytesToHex(encrypt(bytes, hexToBytes(publicKey)));
    }

    /**
     * 十六进制字符串转byte数组
     */
    public static byte[] hexToBytes(String hex) {
        byte[] bytes = null;
        try {
            // Invalid hex makes decode throw; the exception is swallowed and null is returned.
            bytes = Hex.decode(hex);
        } catch (DecoderException e) {
        }
        return bytes;
    }

    /**
     * 二进制数组转十六进制字符串
     */
    public static String bytesToHex(byte[] bytes) {
        // Two lowercase hex digits per byte, so {0x0A, 0xFF} gives "0aff".
        return Hex.toHexString(bytes);
    }

    /**
     * 判断字节数组是否为null 或者 长度为0
     */
    public static boolean isEmpty(byte[] arry) {
        if (arry == null) {
            return true;
        }
        // Array.getLength reads the length reflectively; for a byte[] it equals arry.length.
        if (Array.getLength(arry) == 0) {
            return true;
        }
        return false;
    }
}
