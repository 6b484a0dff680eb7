/*
 * Holds one account's mute notification settings as strings: a start time, an end time and an
 * enable flag. There is no logic beyond plain getters and setters.
 */
package app.location.model;

public class MuteNotiInfoBean {
    /**
     * No accessor exists for account, so it is reached only as a public field.
     */
    public String account;
    public String muteStartTime;
    public String muteEndTime;
    /**
     * Defaults to "0", so an unset flag reads as "0" rather than null.
     */
    public String muteNotiEnable = "0";

    public String getMuteEndTime() {
        return muteEndTime;
    }

    public void setMuteStartTime(String startTime) {
        this.muteStartTime = startTime;
    }


    /**
     * muteNotiEnable prints without quotes, unlike the other fields.
     */
    @Override
    public String toString() {
        return "MuteNotiInfoBean{" +
                "account='" + account + '\'' +
                ", muteNotiEnable=" + muteNotiEnable +
                ", muteStartTime='" + muteStartTime + '\'' +
                ", muteEndTime='" + muteEndTime + '\'' +
                '}';
    }

    public String getMuteStartTime() {
        return muteStartTime;
    }

    public String getMuteNotiEnable() {
        return muteNotiEnable;
    }

    public void setMuteEndTime(String endTime) {
        this.muteEndTime = endTime;
    }

    public void setMuteNotiEnable(String muteNotiEnable) {
        this.muteNotiEnable = muteNotiEnable;
    }
}
