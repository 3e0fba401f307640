/*
 * Carries the question index for an answered-question notification.
 */
package az.ustad.vgadajslovo.Duello.Event;

public class AnsweredEvent {
    public int QuestionIndex;
}
