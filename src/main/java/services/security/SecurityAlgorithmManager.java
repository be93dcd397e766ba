/*
 * Hashes, encrypts and decrypts data with the JCA classes and turns results into hex strings, all
 * through static methods with no shared state. Hash calls go through hashValueBytes, which looks
 * up a MessageDigest by name and yields null when the name is unknown; hashValue and
 * hashValueFromFile then hex-encode that result. Encryption uses a SecretKey that is either
 * generated, built from raw bytes, or read back from a file that createKeyFile wrote with Java
 * serialization. encryptString produces lowercase hex ciphertext, which decryptString parses back
 * to bytes, so the two must be given the same algorithm string, key and IV. Most failures are
 * logged through SLF4J and come back as null rather than as exceptions.
 */
package services.security;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.LoggerFactory;

public class SecurityAlgorithmManager {

    /**
     * Constants name JCA algorithms; each constant's toString() is the string passed to
     * getInstance, so the SHA-2 constants override it to give the hyphenated digest names.
     */
    public static enum AlgorithmType {

        MD5, SHA1, SHA256 {
            @Override
            public String toString() {
                return "SHA-256";
            }
        }, SHA384 {
            @Override
            public String toString() {
                return "SHA-384";
            }
        }, SHA512 {
            @Override
            public String toString() {
                return "SHA-512";
            }
        },
        /**
         * These constants keep the default toString(), so the name passed on is the constant name
         * itself, for example "DESede" or "HmacSHA256".
         */
        AES, DES, DESede, HmacSHA1, HmacSHA256

    }

    public static String hashValue(String message, SecurityAlgorithmManager.AlgorithmType type) throws UnsupportedEncodingException {
        // The message is taken as UTF-8 bytes, so equal text always hashes the same whatever the
        // platform charset.
        return hashValue(message.getBytes("UTF-8"), type.toString());
    }

    public static String hashValue(String message, String type) throws UnsupportedEncodingException {
        return hashValue(message.getBytes("UTF-8"), type);
    }

    public static String hashValue(byte[] bytesToBeHashed, String hashFunction) {

        byte[] raw = hashValueBytes(bytesToBeHashed, hashFunction);

        // A null digest, meaning the algorithm name was not found, passes through as null instead
        // of being hex-encoded.
        return raw == null ? null : hexEncode(raw);
    }

    public static byte[] hashValueBytes(byte[] bytesToBeHashed, String hashFunction) {
        byte[] raw;
        try {

            // An unknown name throws NoSuchAlgorithmException, which is logged and turned into a
            // null return instead of being thrown.
            MessageDigest md = MessageDigest.getInstance(hashFunction);
            md.update(bytesToBeHashed);

            raw = md.digest();

        } catch (NoSuchAlgorithmException ex) {
            LoggerFactory.getLogger(SecurityAlgorithmManager.class).error("hashValue", ex);
            return null;
        }
        return raw;
    }

    public static String hashValueFromFile(String filePathName, SecurityAlgorithmManager.AlgorithmType algoType) throws IOException {

        File file = new File(filePathName);

        return hashValueFromFile(file, algoType.toString());
    }

    public static String hashValueFromFile(String filePathName, String algoType) throws IOException {

        File file = new File(filePathName);

        return hashValueFromFile(file, algoType);
    }

    public static String hashValueFromFile(File file, SecurityAlgorithmManager.AlgorithmType algoType) throws IOException {

        return hashValueFromFile(file, algoType.toString());
    }

    public static String hashValueFromFile(File file, String algoType) throws IOException {

        // The whole file is read into memory first, so getBytesFromFile's size limit and read
        // checks also apply here.
        byte[] fileData = getBytesFromFile(file);

        byte[] raw = hashValueBytes(fileData, algoType);

        return raw == null ? null : hexEncode(raw);
    }

    public static SecretKey createKey(AlgorithmType algorithmType, int bitLength) {
        return createKey(algorithmType.toString(), bitLength);
    }

    /**
     *
     * @param algorithmType e.g. AES, DES, ...
     */
    public static SecretKey createKey(String algorithmType, int bitLength) {

        SecretKey skey = null;
        KeyGenerator kgen;
        try {
            // An unknown algorithm is logged and leaves skey null, so callers must check for null.
            kgen = KeyGenerator.getInstance(algorithmType);
            // A key size the generator does not accept throws an unchecked exception, which is not
            // caught here.
            kgen.init(bitLength);
            skey = kgen.generateKey();
        } catch (NoSuchAlgorithmException ex) {
            LoggerFactory.getLogger(SecurityAlgorithmManager.class).error("createKey", ex);
        }

        return skey;
    }

    public static SecretKey createKey(byte[] byteValue, String algorithmType) {

        // The bytes are used as given, with no length check against the algorithm; SecretKeySpec
        // itself rejects null or empty arrays with IllegalArgumentException.
        return new SecretKeySpec(byteValue, algorithmType);
    }

    public static File createKeyFile(AlgorithmType algorithmType, int bitLength, String filePath, boolean ifnotExistsCreateIt) throws IOException {

        File file = new File(filePath);

        // createNewFile runs only when the file is missing and the flag is set; in every case the
        // key is written next.
        if (!file.exists() && ifnotExistsCreateIt) {
            // create File
            file.createNewFile();
        }

        createKeyFile(algorithmType, bitLength, file);

        return file;
    }

    public static void createKeyFile(AlgorithmType algorithmType, int bitLength, File file) throws IOException {

        // If key generation fails, skey is null and the serialized null is what lands in the file.
        SecretKey skey = createKey(algorithmType, bitLength);

        createKeyFile(algorithmType, bitLength, file, skey);
    }

    public static void createKeyFile(AlgorithmType algorithmType, int bitLength, File file, SecretKey skey) throws IOException {

        OutputStream outputStream = null;
        ObjectOutputStream oout = null;

        try {

            outputStream = new FileOutputStream(file);
            oout = new ObjectOutputStream(outputStream);
            // Java serialization stores the key, so only getEncryptionKey's readObject can read
            // the file back.
            oout.writeObject(skey);

        } catch (IOException ex) {
            LoggerFactory.getLogger(SecurityAlgorithmManager.class).error("createKeyFile", ex);
            // The failure is logged and rethrown, while errors during closing in the finally block
            // are only logged.
            throw ex;
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException ex) {
                LoggerFactory.getLogger(SecurityAlgorithmManager.class).error("createKeyFile", ex);
            }
            try {
                if (oout != null) {
                    oout.close();
                }
            } catch (IOException ex) {
                LoggerFactory.getLogger(SecurityAlgorithmManager.class).error("createKeyFile", ex);
            }
        }
    }

    public static String decryptString(String encryptedValue, AlgorithmType algorithmType, File keyFile) {
        return decryptString(encryptedValue, algorithmType.toString(), keyFile);
    }

    public static String decryptString(String encryptedValue, String algorithmType, File keyFile) {

        SecretKey skey = SecurityAlgorithmManager.getEncryptionKey(keyFile);

        return decryptString(encryptedValue, algorithmType, skey);
    }

    public static String decryptString(String encryptedValue, SecurityAlgorithmManager.AlgorithmType algType, SecretKey skey) {

        return decryptString(encryptedValue, algType.toString(), skey, null);
    }

    public static String decryptString(String message, String algType, SecretKey key) {

        // algType is already a String, so toString() gives back the same value; no IV is used.
        return decryptString(message, algType.toString(), key, null);
    }

    /**
     * Without a key the method returns null without trying to parse or decrypt.
     */
    public static String decryptString(String encryptedValue, String algorithmType, SecretKey skey, byte[] initVector) {
            if (skey != null) {
                try {

                    // hex string to bytes
                    byte[] message = new byte[encryptedValue.length() / 2];
                    for (int i = 0; i < message.length; i++) {
                        // Each pair of hex digits becomes one byte, so "0aff" gives 0x0a then 0xff
                        // (stored as -1); an odd trailing digit is ignored, and any non-hex pair
                        // throws NumberFormatException, which ends in null.
                        message[i] = (byte) Long.parseLong(encryptedValue.substring(2 * i, (2 * i) + 2), 16);
                    }

                    Cipher cipher = Cipher.getInstance(algorithmType);

                    // An IV must be given exactly when the cipher mode needs one, and it must
                    // match the IV used to encrypt.
                    if (initVector != null) {
                        IvParameterSpec ivspec = new IvParameterSpec(initVector);
                        cipher.init(Cipher.DECRYPT_MODE, skey, ivspec);
                    } else {
                        cipher.init(Cipher.DECRYPT_MODE, skey);
                    }

                    // Plaintext bytes are read as UTF-8, matching how encryptString turned the
                    // text into bytes.
                    return new String(cipher.doFinal(message), "UTF-8");

                } catch (NumberFormatException ex) {
                    LoggerFactory.getLogger(SecurityAlgorithmManager.class).error("decryptString", ex);
                    return null;
                } catch (NoSuchAlgorithmException ex) {
                    LoggerFactory.getLogger(SecurityAlgorithmManager.class).error("decryptString", ex);
                    return null;
                } catch (NoSuchPaddingException ex) {
                    LoggerFactory.getLogger(SecurityAlgorithmManager.class).error("decryptString", ex);
                    return null;
                } catch (InvalidKeyException ex) {
                    LoggerFactory.getLogger(SecurityAlgorithmManager.class).error("decryptString", ex);
                    return null;
                } catch (IllegalBlockSizeException ex) {
                    LoggerFactory.getLogger(SecurityAlgorithmManager.class).error("decryptString", ex);
                    return null;
                } catch (BadPaddingException ex) {
                    LoggerFactory.getLogger(SecurityAlgorithmManager.class).error("decryptString", ex);
                    return null;
                } catch (UnsupportedEncodingException ex) {
                    LoggerFactory.getLogger(SecurityAlgorithmManager.class).error("decryptString", ex);
                    return null;
                } catch (InvalidAlgorithmParameterException ex) {
                    LoggerFactory.getLogger(SecurityAlgorithmManager.class).error("decryptString", ex);
                    return null;
                }
            }
            return null;
        }

    public static String encryptString(String value, AlgorithmType algorithmType, File keyFile) {
        return encryptString(value, algorithmType.toString(), keyFile);
    }

    public static String encryptString(String value, String algorithmType, File keyFile) {

        SecretKey skey = SecurityAlgorithmManager.getEncryptionKey(keyFile);

        return encryptString(value, algorithmType, skey, null);
    }

    public static String encryptString(String value, String algorithmType, SecretKey key) {

        return encryptString(value, algorithmType, key, null);
    }

    public static String encryptString(String value, String algorithmType, SecretKey skey, byte[] initVector) {
        try {

            // The cipher is looked up before the key check, so an unknown transformation is logged
            // even when the key is null.
            Cipher cipher = Cipher.getInstance(algorithmType);
            if (skey == null) {
                return null;
            }

            if (initVector != null) {
                IvParameterSpec ivspec = new IvParameterSpec(initVector);
                cipher.init(Cipher.ENCRYPT_MODE, skey, ivspec);
            } else {
                cipher.init(Cipher.ENCRYPT_MODE, skey);
            }

            // The text is encrypted as UTF-8 bytes, and the result is written as two lowercase hex
            // digits per byte, for example 16 cipher bytes give 32 characters.
            byte[] encrypted = cipher.doFinal(value.getBytes("UTF-8"));

            String encryptedString = asHex(encrypted);

            // a zero-padded copy is built, but the unpadded hex string is returned
            String paddedString = asHex(encrypted);
            while (paddedString.length() % 16 != 0) {
                paddedString = "0" + paddedString;
            }
            return encryptedString;
        } catch (Exception ex) {
            LoggerFactory.getLogger(SecurityAlgorithmManager.class).error("encryptString", ex);
            return null;
        }
    }

    public static SecretKey getEncryptionKey(File keyFile) {

        InputStream inputStream = null;
        ObjectInputStream oin = null;

        try {

            inputStream = new FileInputStream(keyFile);
            oin = new ObjectInputStream(inputStream);
            // The object is cast to SecretKey, so a file holding another serialized type ends in
            // ClassCastException, which the catches here do not handle.
            return (SecretKey) oin.readObject();
        } catch (ClassNotFoundException ex) {
            LoggerFactory.getLogger(SecurityAlgorithmManager.class).error("getEncryptionKey", ex);
        } catch (IOException ex) {
            LoggerFactory.getLogger(SecurityAlgorithmManager.class).error("getEncryptionKey", ex);
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException ex) {
                LoggerFactory.getLogger(SecurityAlgorithmManager.class).error("getEncryptionKey", ex);
            }
            try {
                if (oin != null) {
                    oin.close();
                }
            } catch (IOException ex) {
                LoggerFactory.getLogger(SecurityAlgorithmManager.class).error("getEncryptionKey", ex);
            }
        }
        // Reached only after a logged ClassNotFoundException or IOException.
        return null;
    }

    // Returns the contents of the file in a byte array.
    public static byte[] getBytesFromFile(File file) throws IOException {
        InputStream is = new FileInputStream(file);

        // Get the size of the file
        long length = file.length();

        // You cannot create an array using a long type.
        // It needs to be an int type.
        // Before converting to an int type, check
        // to ensure that file is not larger than Integer.MAX_VALUE.
        if (length > Integer.MAX_VALUE) {
            // File is too large
            throw new RuntimeException("File length too large:" + file.length());
        }

        // Create the byte array to hold the data
        byte[] bytes = new byte[(int) length];

        // Read in the bytes
        int offset = 0;
        // read may return fewer bytes than asked for, so the loop moves offset forward until the
        // array is full or read reports end of stream with -1.
        int numRead = 0;
        while (offset < bytes.length
                && (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
            offset += numRead;
        }

        // Ensure all the bytes have been read in
        if (offset < bytes.length) {
            // Reached when the stream ended before file.length() bytes arrived, for example if the
            // file shrank after its length was read.
            throw new RuntimeException("Did not read file completely" + file.getName());
        }

        // Close the input stream and return bytes
        is.close();
        return bytes;
    }

    public static String hexEncode(byte[] aInput) {
        StringBuilder result = new StringBuilder();
        char[] digits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        for (int idx = 0; idx < aInput.length; ++idx) {
            byte b = aInput[idx];
            // The byte is sign-extended to int, but the 0xf0 mask keeps only the high nibble, so
            // 0xff gives index 15 and 'f' with no negative index.
            result.append(digits[(b & 0xf0) >> 4]);
            result.append(digits[b & 0x0f]);
        }
        return result.toString();
    }

    /**
     * bytes to hexString
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder result = new StringBuilder();
        for (byte byt : bytes) {
            // Adding 0x100 forces three hex digits and substring(1) drops the leading 1, so byte
            // 0x05 becomes "105" and then "05".
            result.append(Integer.toString((byt & 0xff) + 0x100, 16).substring(1));
        }
        return result.toString();
    }

    /**
     * hexString to bytes
     */
    public static byte[] hexStringToBytes(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        // The input must have an even length; with an odd length charAt(i + 1) throws
        // StringIndexOutOfBoundsException. Character.digit gives -1 for a non-hex character and is
        // not checked.
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    public static String asHex(byte buf[]) {
        StringBuilder strbuf = new StringBuilder(buf.length * 2);
        int i;

        for (i = 0; i < buf.length; i++) {
            // Values below 0x10 have one hex digit, so a "0" is added first; 0x0a becomes "0a",
            // giving the same output as hexEncode and bytesToHex.
            if (((int) buf[i] & 0xff) < 0x10) {
                strbuf.append("0");
            }

            strbuf.append(Long.toString((int) buf[i] & 0xff, 16));
        }

        return strbuf.toString();
    }

    // 16-block length
    public static String padString(String source, char padChar) {
        int multiple = 16;
        // At least one pad character is always added: length 10 gets 6 to reach 16, but length 16
        // gets 16 more to reach 32, and an empty string becomes 16 pad characters.
        int padLength = multiple - source.length() % multiple;

        for (int i = 0; i < padLength; i++) {
            source += padChar;
        }
        return source;
    }

    public static void main(String[] args) throws UnsupportedEncodingException {  
        
        String s = "aaaabbbb"; 
        String res = "e5c1edb50ff8b4fcc3ead3a845ffbe1ad51c9dae5d44335a5c333b57ac8df062";
        // Prints true when the SHA-256 hex digest of the sample string matches the expected
        // lowercase hex value.
        System.out.println(hashValue(s, SecurityAlgorithmManager.AlgorithmType.SHA256).equals(res));
        
        System.out.println("md5:    " + hashValue(s, SecurityAlgorithmManager.AlgorithmType.MD5));
        // "SHA" is passed as a plain string rather than an enum constant, so it goes straight to
        // MessageDigest.getInstance.
        System.out.println("sha:    " + hashValue(s, "SHA"));
        System.out.println("sha1:   " + hashValue(s, SecurityAlgorithmManager.AlgorithmType.SHA1));
        System.out.println("sha256: " + hashValue(s, SecurityAlgorithmManager.AlgorithmType.SHA256));
        System.out.println("sha384: " + hashValue(s, SecurityAlgorithmManager.AlgorithmType.SHA384));
        System.out.println("sha512: " + hashValue(s, SecurityAlgorithmManager.AlgorithmType.SHA512));
        
    }
}
