/*
 * Maps login settings (LAN and WAN credentials, the type of the last login, the login switch, a
 * preset password and the last caller) onto named rows in the shared LocalStatusDatabase. Each
 * getter and setter calls getStatus, saveStatus or their int variants one row at a time. Each of
 * those calls waits for database init and locks separately, so a method that reads four rows does
 * not read them as one unit. A lastlogin value of 0 means LAN and 1 means WAN.
 */
package zalroza.settings;

import app.session.AppContext;
import app.support.TinkUtil;

import android.content.Context;

public class SettingsStore {
    public Context context;
    public LocalStatusDatabase dbHelper;

    public  TinkUtil secureStore;
    public SettingsStore(Context context) {
        this.context = context;
        dbHelper = LocalStatusDatabase.getInstance(context);
        secureStore = TinkUtil.getInstance(context);
    }
    /**
     * Turns the login switch off and writes blank strings for the four WAN fields; blank values
     * pass saveStatus's null check, so they overwrite what was stored.
     */
    public void resetCredentials(){
        setLoginEnabled(false);
        saveWanCredentials("", "", "", "");
    }

    public void saveWanCredentials(String serverAddr,String userName,String password,String encryption){
    //保存加密后的WAN凭据
        dbHelper.saveStatus(context,  "WAN_server_addr", serverAddr);
        dbHelper.saveStatus(context,  "WAN_username", userName);
        dbHelper.saveStatus(context,  "WAN_password", password);
        dbHelper.saveStatus(context,  "WAN_encryption", encryption);
}
    /**
     * 检查登录功能是否启用
     * @return 如果登录功能已启用返回true
     */
    public boolean isLoginEnabled() {
        // A missing or unreadable row gives -1, so login counts as disabled unless the stored
        // value is exactly 1.
        return dbHelper.getStatusInt(context,"login_enabled") == 1;
    }

    /**
     * 记录上次登录的服务器类型，切换到局域网时清空最后通话用户
     * @param isLastLoginLan true表示局域网服务器，false表示外网服务器
     */
    public void setLastLogin(boolean isLastLoginLan) {
        // Writes only when the type changes. Switching to LAN (0) also clears last_callinuser,
        // using AppContext.application rather than the stored context.
        int lastLoginServerType=isLastLoginLan? 0: 1;
        if(lastLoginServerType != dbHelper.getStatusInt(context, "lastlogin")) {
            dbHelper.saveStatusInt(context, "lastlogin", lastLoginServerType);
            if(isLastLoginLan) {
                dbHelper.saveStatus(AppContext.application, "last_callinuser",  "");
            }
        }
    }

    /**
     * 设置加密状态
     * @param isLan 是否来自局域网
     * @param encryption 加密方法
     */
    public void setEncryption(boolean isLan, String encryption) {
        if (isLan) {
            dbHelper.saveStatus(context,  "LAN_encryption", encryption);
        } else {
            dbHelper.saveStatus(context,  "WAN_encryption", encryption);
        }
    }

    /**
     * 上次登录是否为局域网服务器
     * @return true表示局域网服务器
     */
    public boolean isLastLoginLan() {
        return dbHelper.getStatusInt(context, "lastlogin") == 0;
    }
    /**
     * 获取WAN凭据
     */
    public AccountInfo getWanCredentials() {
            String username = dbHelper.getStatus(context,"WAN_username");
            String password = dbHelper.getStatus(context,"WAN_password");
            String serverAddr = dbHelper.getStatus(context,"WAN_server_addr");
            String encryption = dbHelper.getStatus(context,"WAN_encryption");

        return new AccountInfo(serverAddr, username, password,encryption);
    }

    /**
     * 获取预设密码
     */
    public String getSetPassword() {
        return dbHelper.getStatus(context,  "setpwd");
    }

    /**
     * 获取最后一个通话用户
     */
    public String getLastCallinUser() {
        return dbHelper.getStatus(context,  "last_callinuser");
    }

    /**
     * 获取当前凭据
     */
    public AccountInfo getCurrentCredentials() {
        // Any value other than 0 or 1, such as the -1 from a missing row, leaves all four fields
        // null in the returned AccountInfo.
        int isLocal = dbHelper.getStatusInt(context,  "lastlogin");
        String username = null;
        String password = null;
        String serverAddr = null;
        String encryption =null;

        if (isLocal == 1) {
            username = dbHelper.getStatus(context, "WAN_username");
            password = dbHelper.getStatus(context, "WAN_password");
            serverAddr = dbHelper.getStatus(context, "WAN_server_addr");
            encryption = dbHelper.getStatus(context, "WAN_encryption");
        } else if(isLocal == 0) {
            username = dbHelper.getStatus(context, "LAN_username");
            password = dbHelper.getStatus(context, "LAN_password");
            serverAddr = dbHelper.getStatus(context, "LAN_server_addr");
            encryption = dbHelper.getStatus(context, "LAN_encryption");
        }
        return new AccountInfo(serverAddr, username, password,encryption);
    }

    /**
     * 启用/禁用登录功能
     */
    public void setLoginEnabled(boolean enabled) {
        // Stored as 1 or 0 through saveStatusInt, which isLoginEnabled reads back with
        // getStatusInt.
        dbHelper.saveStatusInt(context,"login_enabled", enabled ? 1 : 0);
    }

    /**
     * 设置预设密码
     */
    public void setPassword(String password) {
        dbHelper.saveStatus(context,"setpwd", password);
    }

}
