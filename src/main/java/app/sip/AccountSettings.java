package app.sip;

import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.ContainerNode;

/**
 * One account of the optional pjsua2.json config file.
 */
public class AccountSettings {
    public AccountConfig accountConfig = new AccountConfig();

    public void read(ContainerNode node) {
        accountConfig.readObject(node.readContainer("Account"));
    }
}
