package az.ustad.vgadajslovo.webmodel;

import java.math.BigInteger;

/**
 * Reply of "addDuelScore" and "getUserDuelStats": a user's duel totals.
 */
public class PwmRespAddDuelScore {
    private BigInteger TotalScore;
    private Integer TotalWinCounter;
    private Integer TotalGameCounter;

    public BigInteger getTotalScore() {
        return TotalScore;
    }

    public Integer getTotalWinCounter() {
        return TotalWinCounter;
    }
}
