package zalroza.settings;

/**
 * One stored login: server address, user name, password and door key, each in the encrypted form
 * the settings store keeps.
 */
public class AccountInfo {
    public String server;
    public String userName;
    public String password;
    public String doorKey;

    public AccountInfo(String server, String userName, String password, String doorKey) {
        this.server = server;
        this.userName = userName;
        this.password = password;
        this.doorKey = doorKey;
    }
}
