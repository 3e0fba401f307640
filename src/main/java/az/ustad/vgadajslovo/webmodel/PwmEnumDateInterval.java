package az.ustad.vgadajslovo.webmodel;

/**
 * The period a rating is asked for; the game asks for this week's.
 */
public enum PwmEnumDateInterval {
    WEEK
}
