/*
 * Plain holder for the result of an upgrade check: a success flag, a force-upgrade flag, a
 * version, a release note and a build number. All fields are public and also have getters and
 * setters, and nothing shown here fills them.
 */
package app.location.model;

/**升级的相应实体类*/
public class VersionResponse {

    public boolean success;
    public boolean forceUpgrade;
    public String version;
    public String releaseNote;
    public String buildNo;

    public String getBuildNo() {
        return buildNo;
    }

    public void setForceUpgrade(boolean forceUpgrade) {
        this.forceUpgrade = forceUpgrade;
    }

    /**
     * Every field is printed, with the success flag labelled isSuccess. Unset strings print as
     * null, because string concatenation turns a null reference into "null".
     */
    @Override
    public String toString() {
        return "VersionResponse{" +
                "isSuccess=" + success +
                ", version='" + version + '\'' +
                ", forceUpgrade=" + forceUpgrade +
                ", releaseNote='" + releaseNote + '\'' +
                ", buildNo='" + buildNo + '\'' +
                '}';
    }

    public void setReleaseNote(String releaseNote) {
        this.releaseNote = releaseNote;
    }

    public String getVersion() {
        return version;
    }

    public String getReleaseNote() {
        return releaseNote;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setBuildNo(String buildNo) {
        this.buildNo = buildNo;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
