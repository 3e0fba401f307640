package az.ustad.vgadajslovo.webmodel;

/**
 * Body of "getScorePosition": whose place, in which app, over which period.
 */
public class PwmReqGetTopRating {
    private String AppId;
    private int UserId;
    private PwmEnumDateInterval Type;

    public void setAppId(String appId) {
        AppId = appId;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }

    public void setType(PwmEnumDateInterval type) {
        Type = type;
    }
}
