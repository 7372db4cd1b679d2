/*
 * Stand-in for an ePassport chip (ICAO 9303) on an external reader (a device, absent here): the reader callback of the
 * example and the tests. Its files are made with jmrtd's LDS classes from the MRZ fields and a JPEG face: EF.COM, DG1
 * (the MRZ), DG2 (the face), DG15 (its own RSA key for Active Authentication) and EF.SOD (the SHA-256 hashes of the DGs,
 * signed by a document-signer key of its own in a self-signed certificate); files are kept by short file id.
 * It answers SELECT of the applet, GET CHALLENGE and BAC's MUTUAL AUTHENTICATE with the keys of the document number,
 * birth and expiry (another key is answered 6300), then under 3DES secure messaging (SSC, DO87/DO97/DO99/DO8E; a
 * wrong MAC is answered 6988) SELECT file, READ BINARY (by the selected file or a short file id) and INTERNAL
 * AUTHENTICATE (the challenge signed with the DG15 key, ISO 9796-2).
 */
package com.veltefen.server;

import com.veltefen.idocr.sdk.listener.VelteFenReadCardCallBack;

import net.sf.scuba.data.Gender;
import net.sf.scuba.smartcards.CommandAPDU;
import net.sf.scuba.tlv.TLVInputStream;
import net.sf.scuba.tlv.TLVUtil;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.jmrtd.BACKey;
import org.jmrtd.Util;
import org.jmrtd.lds.LDSFile;
import org.jmrtd.lds.SODFile;
import org.jmrtd.lds.icao.COMFile;
import org.jmrtd.lds.icao.DG15File;
import org.jmrtd.lds.icao.DG1File;
import org.jmrtd.lds.icao.DG2File;
import org.jmrtd.lds.icao.MRZInfo;
import org.jmrtd.lds.iso19794.FaceImageInfo;
import org.jmrtd.lds.iso19794.FaceInfo;
import org.jmrtd.protocol.BACProtocol;
import org.jmrtd.protocol.DESedeSecureMessagingWrapper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.imageio.ImageIO;

public class TravelChip implements VelteFenReadCardCallBack {
    private static final byte[] OK = {(byte) 0x90, 0};
    public final Map<Integer, byte[]> files = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final KeyPair aa;
    private final SecretKey kEnc, kMac;
    private SecretKey ksEnc, ksMac;
    private byte[] challenge;
    private long ssc;
    private int selected;

    /** A document of type P; sex M, F or &lt;; birth and expiry yyMMdd; face a JPEG. */
    public TravelChip(String number, String surname, String givenNames, String nationality, String sex, String birth,
                      String expiry, byte[] face) throws Exception {
        byte[] seed = BACProtocol.computeKeySeedForBAC(new BACKey(number, birth, expiry));
        kEnc = Util.deriveKey(seed, Util.ENC_MODE);
        kMac = Util.deriveKey(seed, Util.MAC_MODE);
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
        rsa.initialize(1024);
        aa = rsa.generateKeyPair();
        Gender gender = sex.equals("M") ? Gender.MALE : sex.equals("F") ? Gender.FEMALE : Gender.UNSPECIFIED;
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(face));
        FaceImageInfo faceImage = new FaceImageInfo(gender, FaceImageInfo.EyeColor.UNSPECIFIED, 0, 0, 0, new int[3], new int[3],
                FaceImageInfo.FACE_IMAGE_TYPE_FULL_FRONTAL, FaceImageInfo.IMAGE_COLOR_SPACE_RGB24, 0, 0, 0, new FaceImageInfo.FeaturePoint[0],
                image.getWidth(), image.getHeight(), new ByteArrayInputStream(face), face.length, FaceImageInfo.IMAGE_DATA_TYPE_JPEG);
        files.put(0x1E, new COMFile("1.7", "4.0.0", new int[]{LDSFile.EF_DG1_TAG, LDSFile.EF_DG2_TAG, LDSFile.EF_DG15_TAG}).getEncoded());
        files.put(1, new DG1File(MRZInfo.createTD3MRZInfo("P", nationality, surname, givenNames, number, nationality, birth, gender, expiry, "")).getEncoded());
        files.put(2, new DG2File(List.of(new FaceInfo(List.of(faceImage)))).getEncoded());
        files.put(15, new DG15File(aa.getPublic()).getEncoded());
        Map<Integer, byte[]> hashes = new HashMap<>();
        for (int dg : new int[]{1, 2, 15}) {
            hashes.put(dg, MessageDigest.getInstance("SHA-256").digest(files.get(dg)));
        }
        KeyPair signer = rsa.generateKeyPair();
        X500Name name = new X500Name("CN=Document Signer " + nationality);
        X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name, BigInteger.ONE,
                new Date(), new Date(System.currentTimeMillis() + 10 * 365 * 86400000L), name, signer.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(signer.getPrivate())));
        files.put(0x1D, new SODFile("SHA-256", "SHA256withRSA", hashes, signer.getPrivate(), certificate).getEncoded());
    }

    @Override
    public byte[] transceiveTypeB(byte[] apdu) {
        try {
            CommandAPDU command = new CommandAPDU(apdu);
            if (ksEnc != null && (command.getCLA() & 0x0C) == 0x0C) {
                return secure(apdu);
            }
            switch (command.getINS()) {
                case 0xA4:
                    ksEnc = null;
                    // Any SELECT with P1 4 is accepted whatever AID it carries, while a real eMRTD
                    // chip answers only for its own applet's AID.
                    return command.getP1() == 4 ? OK : new byte[]{0x69, (byte) 0x82};
                case 0x84:
                    challenge = new byte[8];
                    random.nextBytes(challenge);
                    return concat(challenge, OK);
                case 0x82:
                    return authenticate(command.getData());
                default:
                    return new byte[]{0x6D, 0};
            }
        } catch (Exception e) {
            return new byte[]{0x6F, 0};
        }
    }

    /** BAC: checks the terminal's MAC and its echo of the challenge, answers its own half and makes the session keys. */
    private byte[] authenticate(byte[] data) throws Exception {
        byte[] sent = Arrays.copyOf(data, 32);
        if (challenge == null || data.length != 40 || !Arrays.equals(mac(kMac, sent), Arrays.copyOfRange(data, 32, 40))) {
            return new byte[]{0x63, 0};
        }
        byte[] plain = cipher(Cipher.DECRYPT_MODE, kEnc, sent);
        if (!Arrays.equals(challenge, Arrays.copyOfRange(plain, 8, 16))) {
            return new byte[]{0x63, 0};
        }
        byte[] keyIc = new byte[16];
        random.nextBytes(keyIc);
        byte[] answer = cipher(Cipher.ENCRYPT_MODE, kEnc, concat(challenge, Arrays.copyOf(plain, 8), keyIc));
        byte[] seed = new byte[16];
        for (int i = 0; i < 16; i++) {
            seed[i] = (byte) (plain[16 + i] ^ keyIc[i]);
        }
        ksEnc = Util.deriveKey(seed, Util.ENC_MODE);
        ksMac = Util.deriveKey(seed, Util.MAC_MODE);
        ssc = BACProtocol.computeSendSequenceCounter(challenge, Arrays.copyOf(plain, 8));
        challenge = null;
        return concat(answer, mac(kMac, answer), OK);
    }

    /** A command under secure messaging: its MAC checked, DO87 deciphered, DO97 its Le; the answer wrapped likewise. */
    private byte[] secure(byte[] apdu) throws Exception {
        byte[] body = Arrays.copyOfRange(apdu, 5, 5 + (apdu[4] & 255));
        byte[] macced = Arrays.copyOf(body, body.length - 10);
        if (!Arrays.equals(mac(ksMac, concat(counter(), Util.pad(Arrays.copyOf(apdu, 4), 8), macced)), Arrays.copyOfRange(body, body.length - 8, body.length))) {
            ksEnc = null;
            return new byte[]{0x69, (byte) 0x88};
        }
        byte[] data = new byte[0];
        int le = 0;
        TLVInputStream in = new TLVInputStream(new ByteArrayInputStream(macced));
        while (in.available() > 0) {
            int tag = in.readTag();
            in.readLength();
            byte[] value = in.readValue();
            if (tag == 0x87) {
                data = Util.unpad(cipher(Cipher.DECRYPT_MODE, ksEnc, Arrays.copyOfRange(value, 1, value.length)));
            } else if (tag == 0x97) {
                le = value[0] == 0 ? 256 : value[0] & 255;
            }
        }
        byte[] answer = new byte[0];
        int status = 0x9000;
        int p1 = apdu[2] & 255, p2 = apdu[3] & 255;
        if (apdu[1] == (byte) 0xA4) {
            // A file is picked by the low five bits of the second id byte alone: 011E gives 0x1E,
            // but so would 021E. A chip matches the whole two-byte file id.
            selected = data.length == 2 ? data[1] & 0x1F : -1;
        } else if (apdu[1] == (byte) 0xB0) {
            selected = (p1 & 0x80) != 0 ? p1 & 0x1F : selected;
        } else if (apdu[1] == (byte) 0x88) {
            Signature signature = Signature.getInstance("SHA1withRSA/ISO9796-2", Util.getBouncyCastleProvider());
            signature.initSign(aa.getPrivate());
            signature.update(data);
            answer = signature.sign();
        } else {
            status = 0x6D00;
        }
        byte[] file = files.get(selected);
        int offset = (p1 & 0x80) != 0 ? p2 : p1 << 8 | p2;
        if ((apdu[1] == (byte) 0xA4 || apdu[1] == (byte) 0xB0) && file == null) {
            status = 0x6A82;
        } else if (apdu[1] == (byte) 0xB0 && offset > file.length) {
            status = 0x6B00;
        } else if (apdu[1] == (byte) 0xB0) {
            answer = Arrays.copyOfRange(file, offset, Math.min(file.length, offset + le));
        }
        byte[] sw = {(byte) (status >> 8), (byte) status};
        byte[] objects = concat(answer.length == 0 ? new byte[0] : TLVUtil.wrapDO(0x87, concat(new byte[]{1},
                cipher(Cipher.ENCRYPT_MODE, ksEnc, Util.pad(answer, 8)))), TLVUtil.wrapDO(0x99, sw));
        return concat(objects, TLVUtil.wrapDO(0x8E, mac(ksMac, concat(counter(), objects))), sw);
    }

    /** The send sequence counter, stepped once for each message. */
    private byte[] counter() {
        return ByteBuffer.allocate(8).putLong(++ssc).array();
    }

    private static byte[] mac(Key key, byte[] data) throws Exception {
        return Util.getMac("ISO9797Alg3Mac", key).doFinal(Util.pad(data, 8));
    }

    private static byte[] cipher(int mode, Key key, byte[] data) throws Exception {
        Cipher cipher = Util.getCipher("DESede/CBC/NoPadding");
        cipher.init(mode, key, DESedeSecureMessagingWrapper.ZERO_IV_PARAM_SPEC);
        return cipher.doFinal(data);
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.writeBytes(part);
        }
        return out.toByteArray();
    }
}
