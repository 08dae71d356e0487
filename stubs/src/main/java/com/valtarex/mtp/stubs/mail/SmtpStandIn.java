package com.valtarex.mtp.stubs.mail;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * Stand-in for the SMTP server, which this machine does not have: runs GreenMail, a real mail
 * server, on 127.0.0.1 with SMTP on the port it is given (3025 when none is given; 0 takes a free
 * one) and POP3 on the port after it. Each recipient's mail is read over POP3 with the address as
 * user name and password.
 */
public final class SmtpStandIn {

    private SmtpStandIn() {
    }

    public static GreenMail start(int smtpPort) {
        ServerSetup smtp = new ServerSetup(smtpPort, "127.0.0.1", ServerSetup.PROTOCOL_SMTP);
        ServerSetup pop3 = new ServerSetup(smtpPort + 1, "127.0.0.1", ServerSetup.PROTOCOL_POP3);
        GreenMail mail = new GreenMail(smtpPort == 0 ? new ServerSetup[] {smtp.dynamicPort(), pop3.dynamicPort()} : new ServerSetup[] {smtp, pop3});
        mail.start();
        return mail;
    }

    public static void main(String[] args) throws InterruptedException {
        GreenMail mail = start(args.length > 0 ? Integer.parseInt(args[0]) : 3025);
        Runtime.getRuntime().addShutdownHook(new Thread(mail::stop));
        System.out.println("SMTP stand-in listening on 127.0.0.1:" + mail.getSmtp().getPort() + ", POP3 on " + mail.getPop3().getPort());
        Thread.currentThread().join();
    }
}
