/*
 * Carries the question index for a timeout notification.
 */
package az.ustad.vgadajslovo.Duello.Event;

public class TimeoutEvent {
    public int QuestionIndex;
}
