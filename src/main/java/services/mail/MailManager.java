/*
 * Builds JavaMail session properties once in the constructor, then composes and sends MIME
 * messages from them, either on the calling thread or on a new thread. Each message gets a
 * plain-text or HTML body in UTF-8, plus To, CC and BCC lists parsed from semicolon-separated
 * strings with an optional regex filter. When attachments are given, the body becomes a multipart
 * whose first part is the text. The username and password fields decide whether a session uses
 * SMTP authentication.
 */
package services.mail;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

/**
 * Wrapper around JavaMail to send e-mails, optionally with attachments.
 * 
 */
public class MailManager {

	/**
	 * Each constant carries the MIME type string placed before the charset parameter in the body's
	 * Content-Type.
	 */
	public enum EMAIL_CONTENT_TYPE {
		TEXT_PLAIN("text/plain"), TEXT_HTML("text/html");

		private final String type;

		private EMAIL_CONTENT_TYPE(String type) {
			this.type = type;
		}

		public String getType() {
			return this.type;
		}
	}

	/**
	 * Property names used whenever a caller passes null for the matching name argument; the user
	 * and password names are used unconditionally.
	 */
	public static final String DEFAULT_MAIL_TRANSPORT_PROTOCOL_TYPE = "mail.transport.protocol";
	public static final String DEFAULT_MAIL_HOST_TYPE = "mail.host";
	public static final String DEFAULT_MAIL_SMPT_PORT_TYPE = "mail.smtp.port";
	public static final String DEFAULT_MAIL_USERNAME_IDENTIFIER = "mail.user";
	public static final String DEFAULT_MAIL_PASSWORD_IDENTIFIER = "mail.password";

	/**
	 * Read on each send, so edits made through getMailProperties affect later messages.
	 */
	private Properties mailProperties = null;

	private String username;
	private String password;

	/**
	 * Username and password are only put into the properties when not null; the password is only used together with a
	 * username, and then enables SMTP authentication.
	 */
	public MailManager(String protocolType, String protocol, String serverType, String serverDomain,
			String serverPortType, String serverPort, String username, String password) {
		this.mailProperties = new Properties();

		if (protocol != null) {
			this.mailProperties.put(
					protocolType == null ? DEFAULT_MAIL_TRANSPORT_PROTOCOL_TYPE : protocolType,
					protocol);
		}

		// serverDomain is stored unconditionally, and Properties rejects null values, so it must
		// not be null.
		this.mailProperties.put(serverType == null ? DEFAULT_MAIL_HOST_TYPE : serverType,
				serverDomain);

		if (serverPort != null) {
			if (protocol != null) {
				// When a protocol is given, the port key is derived from it, and serverPortType is
				// ignored; for example, protocol smtp gives mail.smtp.port.
				this.mailProperties.put("mail." + protocol + ".port", serverPort);
			} else {
				this.mailProperties
						.put(serverPortType == null ? DEFAULT_MAIL_SMPT_PORT_TYPE : serverPortType,
								serverPort);
			}
		}

		if (username != null) {
			this.mailProperties.put(DEFAULT_MAIL_USERNAME_IDENTIFIER, username);
			this.setUsername(username);
			if (password != null) {
				this.setPassword(password);
				this.mailProperties.put(DEFAULT_MAIL_PASSWORD_IDENTIFIER, password);
				this.mailProperties.put("mail.smtp.auth", "true");
			}
		}
	}

	public MailManager(String serverType, String serverDomain, String serverPortType,
			String serverPort) {
		// Fixes the protocol to smtp with no credentials, so the port always goes under
		// mail.smtp.port.
		this(null, "smtp", serverType, serverDomain, serverPortType, serverPort, null, null);
	}

	public MailManager(String serverType, String serverDomain, String serverPortType,
			String serverPort, String username, String password) {
		// Same as above but with credentials; authentication is enabled only when both username
		// and password are non-null.
		this(null, "smtp", serverType, serverDomain, serverPortType, serverPort, username, password);
	}

	public void sendEmailAsync(final String subject, final String content, final String emailFrom, final String emailTo, final EMAIL_CONTENT_TYPE contentType,
            final String fileNameAttachment) {
        // The path serves as both key and value, so sendEmail names the attachment after the file
        // itself.
        Map<String, Object> attachments = new HashMap<>();
        attachments.put(fileNameAttachment, fileNameAttachment);
        sendEmailAsync(subject, content, emailFrom, emailTo, contentType, attachments);
    }

	public void sendEmailAsync(final String subject, final String content, final String emailFrom, final String emailTo, final EMAIL_CONTENT_TYPE contentType,
			final Map<String, Object> fileAttachments) {

        // Exceptions are wrapped and rethrown on the worker thread, so the caller never receives
        // them and gets no completion signal.
        Thread emailThread = new Thread() {
            @Override
			public void run() {
				try {

                    sendEmail(subject, content, emailFrom, emailTo,
                            contentType, fileAttachments);

                } catch (MessagingException e) {
                    throw new RuntimeException(e);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        };
		emailThread.start();
	}

	public void sendEmail(String subject, String content, String emailFrom, String emailTo,
			EMAIL_CONTENT_TYPE contentType, Map<String, Object> fileAttachments)
            throws MessagingException, IOException {

        // Delegates with no CC, no BCC and no regex filters.
        sendEmail(subject, content, emailFrom, emailTo, null, null, null, null, null, contentType,
                fileAttachments);
    }

	public void sendEmail(String subject, String content, String emailFrom, String emailTo,
			String emailCC, String emailBCC, EMAIL_CONTENT_TYPE contentType,
			Map<String, Object> fileAttachments) throws MessagingException, IOException {

        // Delegates with CC and BCC but no regex filters.
        sendEmail(subject, content, emailFrom, emailTo, null, emailCC, null, emailBCC, null,
                contentType, fileAttachments);
    }

	/**
	 * Each regex argument filters its matching recipient list, and null keeps every entry. The
	 * body's Content-Type defaults to text/plain when contentType is null.
	 */
	@SuppressWarnings("serial")
	public void sendEmail(String subject, String content, String emailFrom, String emailTo,
			String emailToRegex, String emailCC, String emailCCRegex, String emailBCC,
			String emailBCCRegex, EMAIL_CONTENT_TYPE contentType,
			Map<String, Object> fileAttachments) throws MessagingException, IOException {

		final String mailTextValue = content == null ? "" : content;
		subject = subject == null ? "" : subject;

		Session session;
		// A new Session is built for each send. When a password is set, the Authenticator supplies
		// the username and password fields as they stand at send time.
		if (this.getPassword() != null) {
			session = Session.getInstance(this.mailProperties, new Authenticator() {
				@Override
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(MailManager.this.getUsername(),
							MailManager.this.getPassword());
				}
			});
		} else {
			session = Session.getInstance(this.mailProperties);
		}

		Message message = new MimeMessage(session);
		// A malformed sender address throws AddressException before anything is sent.
		Address addressFrom = new InternetAddress(emailFrom);
		message.setFrom(addressFrom);

		// Null or blank lists are skipped rather than setting an empty recipient header.
		if (emailTo != null && emailTo.trim().length() > 0) {
			message.setRecipients(Message.RecipientType.TO, this.createAddresses(emailTo, emailToRegex));
		}

		if (emailCC != null && emailCC.trim().length() > 0) {
			message.setRecipients(Message.RecipientType.CC,
					this.createAddresses(emailCC, emailCCRegex));
		}

		if (emailBCC != null && emailBCC.trim().length() > 0) {
			message.setRecipients(Message.RecipientType.BCC,
					this.createAddresses(emailBCC, emailBCCRegex));
		}

		message.setSubject(subject);

		if (fileAttachments != null && fileAttachments.size() > 0) {
			MimeBodyPart textPart = new MimeBodyPart();
			// For example, TEXT_HTML gives text/html; charset="utf-8".
			textPart.setContent(
					mailTextValue,
					(contentType == null ? EMAIL_CONTENT_TYPE.TEXT_PLAIN.getType() : contentType
							.getType()) + "; charset=\"utf-8\"");

			Multipart multipart = new MimeMultipart();
			multipart.addBodyPart(textPart);

			// Attachments follow the text part in the map's iteration order, which for a HashMap
			// is unspecified.
			Iterator<String> fileAttachmentsKeysIterator = fileAttachments.keySet().iterator();

			while (fileAttachmentsKeysIterator.hasNext()) {
				MimeBodyPart attachmentPart = new MimeBodyPart();
				String fileAttachmentKey = fileAttachmentsKeysIterator.next();
				Object fileAttachment = fileAttachments.get(fileAttachmentKey);

				// a String value is a file path, anything else is read as an InputStream
				DataSource dataSource;
				// For a path value the key becomes the display name, unless the key equals the
				// path, in which case the file's own name is used. For example, key report.pdf
				// with value /tmp/r1.pdf is sent as report.pdf, while key and value /tmp/r1.pdf is
				// sent as r1.pdf.
				if (fileAttachment instanceof String) {
					dataSource = new FileDataSource((String) fileAttachment);
					attachmentPart
							.setFileName(fileAttachmentKey.equals(fileAttachment) ? dataSource.getName()
									: fileAttachmentKey);
				} else {
					// ByteArrayDataSource reads the whole stream when it is constructed. Any value
					// that is neither a String nor an InputStream fails here with
					// ClassCastException.
					dataSource = new ByteArrayDataSource((InputStream) fileAttachment,
							"application/octet-stream");
					attachmentPart.setFileName(fileAttachmentKey);
				}
				attachmentPart.setDataHandler(new DataHandler(dataSource));
				multipart.addBodyPart(attachmentPart);
			}
			message.setContent(multipart);
		} else {
			message.setContent(mailTextValue,
					(contentType == null ? EMAIL_CONTENT_TYPE.TEXT_PLAIN.getType() : contentType
							.getType()) + "; charset=\"utf-8\"");
		}
		// Transport.send connects using the message's session, sends the message, then closes the
		// connection.
		Transport.send(message);
	}

	/**
	 * Returns the live object, not a copy.
	 */
	public Properties getMailProperties() {
		return this.mailProperties;
	}

	/**
	 * Replaces the properties used by later sends. The username and password fields are kept, so
	 * authentication still follows the password field.
	 */
	public void setMailProperties(Properties mailProperties) {
		this.mailProperties = mailProperties;
	}

	public String getUsername() {
		return this.username;
	}

	public final void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return this.password;
	}

	public final void setPassword(String password) {
		this.password = password;
	}

	private Address[] createAddresses(String addressesSemiColonSeparated, String regex)
			throws AddressException {
		// Example: "p;  ;qr" splits into p, a blank entry and qr. After trimming, p has one
		// character and the blank entry has none, so both are skipped and only qr reaches the
		// regex check and InternetAddress. The regex must match the whole trimmed entry.
		String[] addressesToSplit = addressesSemiColonSeparated.trim().split(";");
		List<Address> addressesTo = new ArrayList<Address>();
		for (String addressString : addressesToSplit) {
			if (addressString.trim().length() > 1) {
				if (regex == null || addressString.trim().matches(regex)) {
					addressesTo.add(new InternetAddress(addressString.trim()));
				}
			}
		}
		// The array is empty when every entry is filtered out.
		return addressesTo.toArray(new Address[addressesTo.size()]);
	}
}
