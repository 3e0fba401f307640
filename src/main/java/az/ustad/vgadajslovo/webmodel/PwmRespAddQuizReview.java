package az.ustad.vgadajslovo.webmodel;

/**
 * Reply of "addQuizReview": the question's four counts after the review was added.
 */
public class PwmRespAddQuizReview {
    private int LikeCount;
    private int DislikeCount;
    private int CorrectCount;
    private int WrongCount;

    public int getLikeCount() {
        return LikeCount;
    }

    public int getDislikeCount() {
        return DislikeCount;
    }

    public int getCorrectCount() {
        return CorrectCount;
    }

    public int getWrongCount() {
        return WrongCount;
    }
}
