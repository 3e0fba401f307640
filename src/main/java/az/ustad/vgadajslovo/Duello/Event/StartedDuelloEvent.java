/*
 * Carries the list of question ids for a starting duel.
 */
package az.ustad.vgadajslovo.Duello.Event;

import java.util.List;

public class StartedDuelloEvent {
    public List<String> QuestionIds;
}
