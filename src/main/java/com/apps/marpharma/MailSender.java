/*
 * Collects the sender, recipients, subject and body through setters; send then builds a fresh
 * JavaMail session from them on each call. All four setters must be called before send, since send
 * reads every one of these fields. The session's authenticator hands over the constructor's user
 * and password when the server asks for a login.
 */
package com.apps.marpharma;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends one plain-text mail through SMTP. The server is the one the system properties
 * mail.smtp.host and mail.smtp.port name; the account logs in only when it has a password.
 */
public class MailSender {
    private final String user;
    private final String password;
    private String[] to;
    private String from;
    private String subject;
    private String body;

    public MailSender(String user, String password) {
        this.user = user;
        this.password = password;
    }

    public void setTo(String[] to) {
        this.to = to;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /**
     * Returns false when the server refuses the mail or cannot be reached.
     */
    public boolean send() {
        Properties properties = new Properties();
        // These are read from the system properties on every send, so a port set after
        // construction still applies; without them the mail goes to localhost on port 25.
        properties.put("mail.smtp.host", System.getProperty("mail.smtp.host", "localhost"));
        properties.put("mail.smtp.port", System.getProperty("mail.smtp.port", "25"));
        properties.put("mail.smtp.auth", String.valueOf(!password.isEmpty()));
        Session session = Session.getInstance(properties, new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(user, password);
            }
        });
        try {
            MimeMessage message = new MimeMessage(session);
            message.setFrom(new InternetAddress(from));
            // Each address in the array becomes its own TO recipient. A malformed address raises a
            // MessagingException, so send returns false before anything is sent.
            for (String address : to) {
                message.addRecipient(Message.RecipientType.TO, new InternetAddress(address));
            }
            message.setSubject(subject, "UTF-8");
            message.setText(body, "UTF-8");
            Transport.send(message);
            return true;
        } catch (MessagingException e) {
            return false;
        }
    }
}
