package az.ustad.vgadajslovo.webmodel;

/**
 * Body of "addDuelScore": the points of one finished duel, whether it was won, and against whom.
 */
public class PwmReqAddDuelScore extends PwmReqAddScore {
    private Boolean IsWinner;
    private int OpponentId;
    private int DuelGameId;

    public void setIsWinner(Boolean isWinner) {
        IsWinner = isWinner;
    }

    public void setOpponentId(int opponentId) {
        OpponentId = opponentId;
    }

    public void setDuelGameId(int duelGameId) {
        DuelGameId = duelGameId;
    }
}
