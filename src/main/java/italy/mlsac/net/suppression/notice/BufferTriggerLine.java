/*
 * Fills the buffer alert message with the suspect's name, the violation level, the trigger's
 * highest percent, the buffer to one decimal and the joined actions. {VL} is set as well, but the
 * bundled buffer texts contain no {VL}, so it has no effect there.
 */
package italy.mlsac.net.suppression.notice;

import italy.mlsac.net.suppression.trigger.BufferTrigger;

/** The staff line for a buffer trigger. */
public record BufferTriggerLine(BufferTrigger trigger) implements StaffLineFormat {

    @Override
    public NoticeKey key() {
        return NoticeKey.ALERT_BUFFER;
    }

    @Override
    public Placeholders placeholders(String actions) {
        return new Placeholders()
                .text("PLAYER", trigger.context().suspectName())
                .integer("VL", trigger.context().vl())
                .integer("PERCENT", trigger.highestPercent())
                .oneDecimal("BUFFER", trigger.context().buffer())
                .text("ACTIONS", actions);
    }
}
