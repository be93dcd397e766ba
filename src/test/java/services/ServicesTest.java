/*
 * Runs several service utilities against expected values fixed in the test: hashing and symmetric
 * encryption round trips, hex and padding helpers, logger lookup by registered type, property
 * files, named events and CRUD permission bits. Each test builds its own inputs and puts files
 * under a JUnit temporary directory. The logging test attaches one handler to two global loggers,
 * removes it at the end, and puts the type registration back as it found it.
 */
package services;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.crypto.SecretKey;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import services.authoriz.CRUDPermissionable;
import services.events.EventManager;
import services.logging.LogFinder;
import services.logging.Loggable;
import services.logging.impl.DefaultLogger;
import services.logging.tests.LogFinderTester;
import services.logging.tests.SampleEntity;
import services.properties.PropertiesManager;
import services.security.SecurityAlgorithmManager;
import services.security.SecurityAlgorithmManager.AlgorithmType;

/**
 * Jobs 16-20: security, logging, properties, events and permissions
 */
class ServicesTest {

    /**
     * The expected SHA-256 digest, in lowercase hex, of the text hashed below. The string form and
     * the file form must both match it.
     */
    private static final String SHA256_OF_AAAABBBB = "e5c1edb50ff8b4fcc3ead3a845ffbe1ad51c9dae5d44335a5c333b57ac8df062";

    @TempDir
    File dir;

    @Test
    void hashes() throws Exception {
        assertEquals(SHA256_OF_AAAABBBB, SecurityAlgorithmManager.hashValue("aaaabbbb", AlgorithmType.SHA256));
        assertEquals(SHA256_OF_AAAABBBB, SecurityAlgorithmManager.hashValue("aaaabbbb", "SHA-256"));
        File file = new File(dir, "data.txt");
        // Writes the same eight characters as UTF-8, so hashing the file must give the same digest
        // as hashing the string.
        Files.write(file.toPath(), "aaaabbbb".getBytes("UTF-8"));
        assertEquals(SHA256_OF_AAAABBBB, SecurityAlgorithmManager.hashValueFromFile(file.getPath(), AlgorithmType.SHA256));
        assertEquals(SecurityAlgorithmManager.hashValue("aaaabbbb", "MD5"), SecurityAlgorithmManager.hashValueFromFile(file, "MD5"));
        // An algorithm name that the platform lacks is expected to give null rather than an
        // exception.
        assertNull(SecurityAlgorithmManager.hashValueBytes(new byte[]{1}, "NO-SUCH-HASH"));

        // Standard output is swapped for a buffer so main's printout can be checked. It is
        // restored in finally so later tests print normally even if main throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            SecurityAlgorithmManager.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().startsWith("true"));
    }

    @Test
    void keysAndCiphers() throws Exception {
        // A 128-bit AES key serves the plain, CBC and rebuilt-key round trips below.
        SecretKey aes = SecurityAlgorithmManager.createKey(AlgorithmType.AES, 128);
        String encrypted = SecurityAlgorithmManager.encryptString("secret text", "AES", aes);
        assertNotEquals("secret text", encrypted);
        assertEquals("secret text", SecurityAlgorithmManager.decryptString(encrypted, AlgorithmType.AES, aes));

        // Writes a 168-bit triple-DES key to a file. Reading the file back must give a key whose
        // algorithm is DESede, and the same file serves both to encrypt and to decrypt.
        File keyFile = SecurityAlgorithmManager.createKeyFile(AlgorithmType.DESede, 168, new File(dir, "key").getPath(), true);
        assertEquals("DESede", SecurityAlgorithmManager.getEncryptionKey(keyFile).getAlgorithm());
        String byFile = SecurityAlgorithmManager.encryptString("other text", AlgorithmType.DESede, keyFile);
        assertEquals("other text", SecurityAlgorithmManager.decryptString(byFile, AlgorithmType.DESede, keyFile));

        // CBC with AES needs a 16-byte IV, and encryption and decryption must be given the same
        // one.
        byte[] iv = new byte[16];
        String withIv = SecurityAlgorithmManager.encryptString("iv text", "AES/CBC/PKCS5Padding", aes, iv);
        assertEquals("iv text", SecurityAlgorithmManager.decryptString(withIv, "AES/CBC/PKCS5Padding", aes, iv));
        // A key rebuilt from the encoded bytes must decrypt what the original key encrypted.
        SecretKey sameKey = SecurityAlgorithmManager.createKey(aes.getEncoded(), "AES");
        assertEquals("secret text", SecurityAlgorithmManager.decryptString(encrypted, "AES", sameKey));

        // Each failure case is expected to return null: an unknown algorithm, a null key, text
        // that is not ciphertext, and a key file that does not exist.
        assertNull(SecurityAlgorithmManager.createKey("NO-SUCH-CIPHER", 128));
        assertNull(SecurityAlgorithmManager.encryptString("x", "AES", (SecretKey) null));
        assertNull(SecurityAlgorithmManager.decryptString("zz", "AES", aes));
        assertNull(SecurityAlgorithmManager.getEncryptionKey(new File(dir, "missing")));
        // A key file path inside a directory that does not exist, with the last flag false, must
        // raise IOException instead of returning null.
        assertThrows(IOException.class, () -> SecurityAlgorithmManager.createKeyFile(AlgorithmType.AES, 128, new File(dir, "no/key").getPath(), false));
    }

    @Test
    void hexAndPadding() {
        // Negative bytes are read as unsigned, so 0, 15, -1 and 16 become 00, 0f, ff and 10. All
        // three hex methods must agree.
        byte[] bytes = {0, 15, -1, 16};
        assertEquals("000fff10", SecurityAlgorithmManager.bytesToHex(bytes));
        assertEquals("000fff10", SecurityAlgorithmManager.asHex(bytes));
        assertEquals("000fff10", SecurityAlgorithmManager.hexEncode(bytes));
        assertArrayEquals(bytes, SecurityAlgorithmManager.hexStringToBytes("000fff10"));
        // Three characters get 13 stars to reach 16. A 16-character input is expected to grow to
        // 32, a whole extra block rather than none.
        assertEquals("abc*************", SecurityAlgorithmManager.padString("abc", '*'));
        assertEquals(32, SecurityAlgorithmManager.padString("0123456789abcdef", '*').length());
    }

    @Test
    void logFinder() {
        List<String> messages = new ArrayList<String>();
        // Collects each record as the logger name, a colon and the message, so the assertions can
        // tell which logger a message went through.
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                messages.add(record.getLoggerName() + ": " + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        // The handler goes on the system and model loggers only, so messages on the view logger
        // are never collected.
        Logger.getLogger(Loggable.SYSTEM_LOGGER_KEY).addHandler(handler);
        Logger.getLogger(Loggable.MODEL_LOGGER_KEY).addHandler(handler);
        try {
            LogFinderTester.main(new String[0]);
            assertTrue(messages.contains(Loggable.MODEL_LOGGER_KEY + ": success"), messages.toString());
            new DefaultLogger().log("plain message");
            assertTrue(messages.contains(Loggable.SYSTEM_LOGGER_KEY + ": plain message"), messages.toString());

            String ancestor = "services.logging.tests.SampleEntityAncestor";
            // A sample entity resolves to the model logger, and a string, whose type is not
            // registered, falls back to the system logger.
            assertEquals(Loggable.MODEL_LOGGER_KEY, LogFinder.find(new SampleEntity()).getName());
            assertEquals(Loggable.SYSTEM_LOGGER_KEY, LogFinder.find("unregistered").getName());
            // Registering the ancestor type again for another logger must fail and keep the model
            // mapping. A null type is rejected.
            LogFinder.registerLoggableTypeToLogger(ancestor, Loggable.VIEW_LOGGER_KEY);
            assertEquals(Loggable.MODEL_LOGGER_KEY, LogFinder.find(new SampleEntity()).getName());
            LogFinder.registerLoggableTypeToLogger(null, Loggable.VIEW_LOGGER_KEY);
            // After unregistering, the entity falls back to the system logger. Unregistering
            // twice, or unregistering null, only logs a message.
            LogFinder.unregisterLoggableType(ancestor);
            assertEquals(Loggable.SYSTEM_LOGGER_KEY, LogFinder.find(new SampleEntity()).getName());
            LogFinder.unregisterLoggableType(ancestor);
            LogFinder.unregisterLoggableType(null);
            // Restores the model mapping so later code finds the registry as before.
            LogFinder.registerLoggableTypeToLogger(ancestor, Loggable.MODEL_LOGGER_KEY);
            assertEquals(Loggable.MODEL_LOGGER_KEY, LogFinder.find(new SampleEntity()).getName());
            String system = Loggable.SYSTEM_LOGGER_KEY + ": ";
            // Each rejected call above must have logged its reason on the system logger.
            assertTrue(messages.containsAll(Arrays.asList(
                    system + "Unable to register type. Type is already registered for logger '" + Loggable.MODEL_LOGGER_KEY + "'",
                    system + "Unable to register type. Invalid arguments.",
                    system + "Type '" + ancestor + "' is not registered. Ignoring.",
                    system + "Unable to un-register type. Invalid arguments.")), messages.toString());
        } finally {
            // Removing the handler stops it from collecting messages logged by other tests.
            Logger.getLogger(Loggable.SYSTEM_LOGGER_KEY).removeHandler(handler);
            Logger.getLogger(Loggable.MODEL_LOGGER_KEY).removeHandler(handler);
        }
    }

    @Test
    void properties() {
        // A key with no value reads as an empty string, an absent key reads as null, and a
        // properties file that cannot be found raises a RuntimeException.
        assertEquals("hello", new PropertiesManager("framework.properties").getPropertyValue("greeting"));
        assertEquals("", PropertiesManager.getPropertyValue("empty", "framework.properties"));
        assertNull(PropertiesManager.getPropertyValue("missing", "framework.properties"));
        assertThrows(RuntimeException.class, () -> PropertiesManager.getPropertyValue("greeting", "missing.properties"));
    }

    @Test
    void events() {
        EventManager events = new EventManager();
        List<Object> received = new ArrayList<Object>();
        // The listener receives the fired arguments as an array and keeps them in order.
        events.addEventListener("saved", objects -> received.addAll(Arrays.asList(objects)));
        events.fireEvent("saved", "a", 1);
        // No listener is registered for this id, so nothing arrives.
        events.fireEvent("other", "b");
        assertEquals(Arrays.asList("a", 1), received);
        events.removeEventId("saved");
        // Once the id is removed, firing it adds nothing, so only the two earlier values remain.
        events.fireEvent("saved", "c");
        assertEquals(2, received.size());
        assertTrue(events.getEventIds().isEmpty());
    }

    @Test
    void crudPermissions() {
        CRUDPermissionable perms = new CRUDPermissionable();
        // A new object starts with all four permissions.
        assertTrue(perms.hasPermissionCreate() && perms.hasPermissionRead() && perms.hasPermissionUpdate() && perms.hasPermissionDelete());
        // 5 is binary 0101: only create and update are expected to hold, read and delete not.
        perms.setAllowedPermsValue(5);
        assertTrue(perms.hasPermissionCreate());
        assertFalse(perms.hasPermissionRead());
        assertTrue(perms.hasPermissionUpdate());
        assertFalse(perms.hasPermissionDelete());
        // A value beyond the four bits is expected to read back as 15, all permissions, and
        // permission index 3 as the bit value 8.
        perms.setAllowedPermsValue(99);
        assertEquals(15, perms.getAllowedPermsValue());
        assertEquals(8, perms.findPermisionValue(3));
    }
}
