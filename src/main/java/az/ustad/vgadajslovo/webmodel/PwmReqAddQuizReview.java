/*
 * Request body for addQuizReview; Gson writes the private fields with their capitalized names as
 * JSON keys, so they are filled only through setters and never read here.
 */
package az.ustad.vgadajslovo.webmodel;

/**
 * Body of "addQuizReview": one review of one question.
 */
public class PwmReqAddQuizReview {
    private int UserId;
    private String AppId;
    private PwmEnumQuizReviewType ReviewType;
    private String QuizNo;

    public void setUserId(int userId) {
        UserId = userId;
    }

    public void setAppId(String appId) {
        AppId = appId;
    }

    public void setReviewType(PwmEnumQuizReviewType reviewType) {
        ReviewType = reviewType;
    }

    public void setQuizNo(String quizNo) {
        QuizNo = quizNo;
    }
}
