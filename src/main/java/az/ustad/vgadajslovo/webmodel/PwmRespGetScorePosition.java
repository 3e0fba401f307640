package az.ustad.vgadajslovo.webmodel;

/**
 * Reply of "getScorePosition": the user's place (1 = best); 0 when the user has no score.
 */
public class PwmRespGetScorePosition {
    private int UserPlace;

    public int getUserPlace() {
        return UserPlace;
    }
}
