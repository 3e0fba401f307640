/*
 * Marker event with no fields; its type alone is the signal.
 */
package az.ustad.vgadajslovo.Duello.Event;

public class LeftEvent {
}
