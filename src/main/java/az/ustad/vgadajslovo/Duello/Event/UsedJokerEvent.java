/*
 * Carries the identifier of the joker that was used, as a string.
 */
package az.ustad.vgadajslovo.Duello.Event;

public class UsedJokerEvent {
    public String Joker;
}
