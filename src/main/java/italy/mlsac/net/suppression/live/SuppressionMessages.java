/*
 * Builds the default suppression texts for seven languages into one MessageDefaults. Each
 * language's words are gathered in a Wording, and add turns them into the same five message keys.
 * The two alert keys carry the placeholders that FlagStageLine and BufferTriggerLine fill. The
 * three trick keys end in a buffer tail that shows {BUFFER}. English shuffle and drop lines take
 * the variant of that tail that starts with " at"; every other trick line takes the plain tail.
 */
package italy.mlsac.net.suppression.live;

import italy.mlsac.net.text.LanguageId;
import italy.mlsac.net.text.MessageDefaults;

/** Bundled default texts of the suppression messages, per language. */
public final class SuppressionMessages {

    private SuppressionMessages() {}

    /**
     * One builder collects every language in turn, and build is called only after all seven have
     * been added.
     */
    public static MessageDefaults defaults() {
        MessageDefaults.Builder builder = MessageDefaults.builder();
        // Here the shuffle and drop lines end in the " at" tail, so their bodies match the first
        // two legacy stock texts in StockTrickTexts once the brand prefix is removed. The launch
        // line uses the plain tail.
        add(builder, LanguageId.EN, new Wording("Suppression", "Flag", "stage", "Buffer",
                "Forced to shuffle his inventory" + STOCK_BUFFER_TAIL,
                "Forced to drop his weapon" + STOCK_BUFFER_TAIL,
                "Was launched" + BUFFER_TAIL));
        add(builder, LanguageId.RU, new Wording("Подавление", "Флаг", "этап", "Буфер",
                "Инвентарь перемешан" + BUFFER_TAIL,
                "Выбито оружие" + BUFFER_TAIL,
                "Подброшен в воздух" + BUFFER_TAIL));
        add(builder, LanguageId.UK, new Wording("Придушення", "Флаг", "етап", "Буфер",
                "Інвентар перемішано" + BUFFER_TAIL,
                "Вибито зброю" + BUFFER_TAIL,
                "Підкинуто в повітря" + BUFFER_TAIL));
        add(builder, LanguageId.ES, new Wording("Supresión", "Flag", "etapa", "Buffer",
                "Inventario mezclado" + BUFFER_TAIL,
                "Arma derribada" + BUFFER_TAIL,
                "Lanzado por los aires" + BUFFER_TAIL));
        add(builder, LanguageId.VI, new Wording("Áp chế", "Cờ", "giai đoạn", "Buffer",
                "Bị xáo trộn túi đồ" + BUFFER_TAIL,
                "Bị đánh rơi vũ khí" + BUFFER_TAIL,
                "Bị hất lên không trung" + BUFFER_TAIL));
        add(builder, LanguageId.ZH, new Wording("压制", "标记", "阶段", "缓冲",
                "背包已被打乱" + BUFFER_TAIL,
                "武器已被打落" + BUFFER_TAIL,
                "已被抛向空中" + BUFFER_TAIL));
        add(builder, LanguageId.AR, new Wording("كبح", "إنذار", "المرحلة", "البافر",
                "تم خلط المخزون" + BUFFER_TAIL,
                "تم إسقاط سلاحه" + BUFFER_TAIL,
                "تم قذفه في الهواء" + BUFFER_TAIL));
        return builder.build();
    }

    /**
     * Registers five keys for one language. The two alert keys use the same strings as NoticeKey,
     * so StaffLines finds these texts under them. The alert lines share the shape "{PLAYER}
     * <suppression> (…): {ACTIONS}", and the trick lines are "{PLAYER} " followed by the whole
     * trick phrase.
     */
    private static void add(MessageDefaults.Builder builder, LanguageId language, Wording wording) {
        builder
                .text(language, "suppression-alert-flag",
                        "&f{PLAYER} &7" + wording.suppression() + " &#E5396A("
                                + "&#E5396A" + wording.flag() + " &f{VL}&#E5396A, "
                                + wording.stage() + " &f{STAGE}/{STAGES}&#E5396A)"
                                + "&7: &f{ACTIONS}")
                .text(language, "suppression-alert-buffer",
                        "&f{PLAYER} &7" + wording.suppression() + " &#E5396A("
                                + "&#E5396A" + wording.buffer()
                                + " ≥ &f{PERCENT}%&#E5396A, &f{BUFFER}&#E5396A)"
                                + "&7: &f{ACTIONS}")
                .text(language, "suppression-shuffle-inventory",
                        "&f{PLAYER} &7" + wording.shuffle())
                .text(language, "suppression-drop-weapon",
                        "&f{PLAYER} &7" + wording.drop())
                .text(language, "suppression-launch",
                        "&f{PLAYER} &7" + wording.launch());
    }

    /**
     * The first four fields are label fragments placed inside the alert lines. The last three are
     * complete trick phrases that already include their tail.
     */
    private record Wording(String suppression, String flag, String stage, String buffer,
                           String shuffle, String drop, String launch) { }

    /** The buffer gradient tail appended to the trick lines. */
    private static final String BUFFER_TAIL = " &#EE1955(&#EE1955B&#E81750u&#E2154Bf&#DC1245f&#D61040e&#CF0E3Br: &f{BUFFER}&#EE1955)&f";

    /** The same tail, introduced with "at". */
    private static final String STOCK_BUFFER_TAIL =
            " at &#EE1955(&#EE1955B&#E81750u&#E2154Bf&#DC1245f&#D61040e&#CF0E3Br: &f{BUFFER}&#EE1955)&f";
}
