package az.ustad.vgadajslovo.webmodel;

/**
 * Reply of "addScore": the user's total of this week after the game was added.
 */
public class PwmRespAddScore {
    private long WeekPoints;
}
