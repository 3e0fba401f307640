/*
 * Request body for addScore, written by Gson with the field names as keys; PwmReqAddDuelScore
 * extends it, so each duel score body carries these four fields too.
 */
package az.ustad.vgadajslovo.webmodel;

/**
 * Body of "addScore": the points of one finished game.
 */
public class PwmReqAddScore {
    private int UserId;
    private String AppId;
    private Integer Points;
    private int AppVersion;

    public void setUserId(int userId) {
        UserId = userId;
    }

    public void setAppId(String appId) {
        AppId = appId;
    }

    public void setPoints(Integer points) {
        Points = points;
    }

    public void setAppVersion(int appVersion) {
        AppVersion = appVersion;
    }
}
