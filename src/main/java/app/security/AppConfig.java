/*
 * Holds mutable static settings: a server base URL with API paths, platform identifiers, agreement
 * page URLs and a few keys and flags.
 */
package app.security;

import java.util.regex.Pattern;

public abstract class AppConfig {
    //配置服务器基本地址

    public static String baseUrl = "https://api.example/service/";

    //获取token
    public static String tokenPath = "api/getToken";

    public static String addLogAgreementPath = "api/addLogAgreement";

    //解绑
    public static String unbindPath = "router/unbind";

    //路由
    public static String routerPath = "router/getKamailioNew";

    public static String checkVersionPath = "api/checkAppVersion";

    public static String getMuteNotiInfoPath = "api/getMuteNotiInfo";

    public static String setMuteNotiInfoPath = "api/setMuteNotiInfo";

    //平台
    public static String appPlatform = "AndroidApp";

    //平台code
    public static String platformCode = "1";

    /**
     * Matches exactly one character from 0x21 to 0x7E, the printable ASCII range minus space; with
     * no quantifier, matches() succeeds only on single-character strings.
     */
    public static final Pattern printableAsciiPattern = Pattern.compile("[\\x21-\\x7E]");

    //隐私协议  使用协议
    public static String ruleUrl = "https://web.example/rule.html";
    public static String ruleUrlDe = "https://web.example/rule_de.html";
    public static String useUrl = "https://web.example/use.html";
    public static String useUrlDe = "https://web.example/use_de.html";

    /**
     * Boxed Boolean starting at FALSE and not final, so other code may change it at runtime.
     */
    public static Boolean disabledFlag = Boolean.FALSE;

    public static String monitorKey = "monitor";

    //回电key
    public static String callbackKey = "callback";

}
