/*
 * Carries the question index for a correct-answer notification.
 */
package az.ustad.vgadajslovo.Duello.Event;

public class CorrectEvent {
    public int QuestionIndex;
}
