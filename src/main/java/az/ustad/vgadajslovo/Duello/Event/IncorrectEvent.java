/*
 * Carries the question index for an incorrect-answer notification.
 */
package az.ustad.vgadajslovo.Duello.Event;

public class IncorrectEvent {
    public int QuestionIndex;
}
