package az.ustad.vgadajslovo.webmodel;

/**
 * What a review of a question says: liked, disliked, answered right or answered wrong.
 */
public enum PwmEnumQuizReviewType {
    LIKE,
    DISLIKE,
    CORRECT_ANSWER,
    WRONG_ANSWER
}
