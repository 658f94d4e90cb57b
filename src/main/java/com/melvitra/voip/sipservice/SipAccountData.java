package com.melvitra.voip.sipservice;

import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.AuthCredInfo;

import java.util.Objects;

/**
 * The SIP settings of one account: server host, port and transport, user name and password.
 */
public class SipAccountData {
    /** Credentials apply to any realm the server names. */
    private static final String ANY_REALM = "*";

    private final String mHost;
    private final int mPort;
    private final String mProto;
    private final String mUsername;
    private final String mPassword;

    public SipAccountData(String host, int port, String proto, String username, String password) {
        mHost = host;
        mPort = port;
        mProto = proto;
        mUsername = username;
        mPassword = password;
    }

    /**
     * The key of the account in SipService.mActiveSipAccounts: "sip:" + user name.
     */
    public String getAccountID() {
        return "sip:" + mUsername;
    }

    public String getRealm() {
        return ANY_REALM;
    }

    /**
     * Account settings for pjsua2: "sip:user@host" registered at "sip:host:port;transport=proto".
     */
    public AccountConfig getAccountConfig() {
        AccountConfig config = new AccountConfig();
        config.setIdUri("sip:" + mUsername + "@" + mHost);
        config.getRegConfig().setRegistrarUri(String.format("sip:%s:%d;transport=%s", mHost, mPort, mProto));
        config.getSipConfig().getAuthCreds().add(new AuthCredInfo("digest", ANY_REALM, mUsername, 0, mPassword));
        return config;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SipAccountData)) {
            return false;
        }
        SipAccountData other = (SipAccountData) o;
        return mPort == other.mPort && Objects.equals(mHost, other.mHost) && Objects.equals(mProto, other.mProto)
                && Objects.equals(mUsername, other.mUsername) && Objects.equals(mPassword, other.mPassword);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mHost, mPort, mProto, mUsername, mPassword);
    }
}
