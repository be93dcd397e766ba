/*
 * Sends mail through MailManager to a GreenMail SMTP server on a free local port and checks what
 * arrived. The cases are recipient lists with filters, attachments from a stream and from a file
 * path, asynchronous sending, sending without credentials, and a malformed sender. The server and
 * one authenticated manager start once for all tests. Every mailbox is emptied before each test so
 * message counts start from zero.
 */
package services.mail;

import static org.junit.jupiter.api.Assertions.*;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.AddressException;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import services.mail.MailManager.EMAIL_CONTENT_TYPE;

/**
 * Job 14: mail through a local GreenMail SMTP server, shared by all tests as JavaMail keeps one default session
 */
class MailManagerTest {

    private static GreenMail greenMail;
    private static MailManager mailManager;

    @BeforeAll
    static void startServer() throws IOException {
        int port;
        // Closing the probe socket before start leaves the port free for GreenMail.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // GreenMail reads what it receives through JavaMail's default session; MailManager's sessions are its own
        Session.getDefaultInstance(new Properties());
        greenMail = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        // The account the authenticated manager logs in with.
        greenMail.setUser("sender@localhost", "sender", "secret");
        greenMail.start();
        mailManager = new MailManager(null, "127.0.0.1", null, String.valueOf(port), "sender", "secret");
    }

    @AfterAll
    static void stopServer() {
        greenMail.stop();
    }

    @BeforeEach
    void purge() throws Exception {
        greenMail.purgeEmailFromAllMailboxes();
    }

    @Test
    void sendWithRecipientListsFiltersAndAttachments() throws Exception {
        File file = File.createTempFile("report", ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), "file content".getBytes());
        Map<String, Object> attachments = new LinkedHashMap<String, Object>();
        // A LinkedHashMap keeps attachment order, so the stream becomes body part 1 and the file
        // becomes part 2.
        attachments.put("data.bin", new ByteArrayInputStream(new byte[]{1, 2, 3}));
        // Both key and value are the file path, yet the part is expected to carry only the file's
        // name.
        attachments.put(file.getPath(), file.getPath());

        // The filter [ab]@.* keeps a and b from the semicolon-separated TO list and drops skip.
        mailManager.sendEmail("subject", "<b>hi</b>", "sender@localhost", "a@to.test;b@to.test;skip@skip.test", "[ab]@.*",
                "c@cc.test", null, "d@bcc.test", null, EMAIL_CONTENT_TYPE.TEXT_HTML, attachments);

        MimeMessage[] received = greenMail.getReceivedMessages();
        assertEquals(4, received.length); // a, b, c and the BCC d
        // The address the filter dropped receives nothing.
        assertEquals(0, greenMail.getReceivedMessagesForDomain("skip.test").length);
        MimeMessage message = received[0];
        assertEquals(2, message.getRecipients(Message.RecipientType.TO).length);
        assertEquals("c@cc.test", message.getRecipients(Message.RecipientType.CC)[0].toString());
        // BCC recipients get the mail, but they do not appear in its headers.
        assertNull(message.getRecipients(Message.RecipientType.BCC));
        MimeMultipart multipart = (MimeMultipart) message.getContent();
        // The HTML text plus the two attachments.
        assertEquals(3, multipart.getCount());
        assertTrue(multipart.getBodyPart(0).getContentType().startsWith("text/html"));
        assertEquals("data.bin", multipart.getBodyPart(1).getFileName());
        assertEquals(file.getName(), multipart.getBodyPart(2).getFileName());
    }

    @Test
    void sendAsyncArrives() throws Exception {
        mailManager.sendEmailAsync("async", "plain text", "sender@localhost", "e@localhost", EMAIL_CONTENT_TYPE.TEXT_PLAIN,
                (Map<String, Object>) null);
        // Sending runs apart from the caller, so the test waits up to five seconds for one
        // message.
        assertTrue(greenMail.waitForIncomingEmail(5000, 1));
        // Trimmed before comparing, so trailing line breaks do not matter.
        assertEquals("plain text", ((String) greenMail.getReceivedMessages()[0].getContent()).trim());
    }

    @Test
    void unauthenticatedManagerSendsToItsOwnServer() throws Exception {
        // Built without user and password, this manager must still deliver to the same server.
        new MailManager(null, "127.0.0.1", null, String.valueOf(greenMail.getSmtp().getPort()))
                .sendEmail("s", "c", "sender@localhost", "f@localhost", EMAIL_CONTENT_TYPE.TEXT_PLAIN, null);
        assertEquals(1, greenMail.getReceivedMessages().length);
    }

    @Test
    void malformedSenderFails() {
        assertThrows(AddressException.class,
                () -> mailManager.sendEmail("s", "c", "not an address@@", "a@localhost", EMAIL_CONTENT_TYPE.TEXT_PLAIN, null));
    }
}
