package italy.mlsac.net.suppression.trigger;

/** A flag raised for a suspect. */
public record FlagEvent(TriggerContext context, SuspectOrigin origin) {}
