package italy.mlsac.net.guard;

import java.util.regex.Pattern;

/** Which words may stand for a player in a dispatched command. */
public final class PlayerNames {

    /** Java account syntax: cannot split into several command tokens. */
    private static final Pattern PLAIN = Pattern.compile("^[A-Za-z0-9_]{1,16}$");
    private static final Pattern UUID = Pattern.compile(
            "^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$");

    private final BedrockPrefix bedrock;

    public PlayerNames(BedrockPrefix bedrock) {
        this.bedrock = bedrock;
    }

    /** A plain name, or one behind this server's Bedrock prefix (a prefix holding spaces is not trusted). */
    public boolean plain(String name) {
        if (name == null) {
            return false;
        }
        if (PLAIN.matcher(name).matches()) {
            return true;
        }
        return bedrock.prefix()
                .filter(prefix -> !prefix.isEmpty() && prefix.chars().noneMatch(Character::isWhitespace))
                .filter(name::startsWith)
                .map(prefix -> PLAIN.matcher(name.substring(prefix.length())).matches())
                .orElse(false);
    }

    public boolean uuid(String word) {
        return word != null && UUID.matcher(word).matches();
    }
}
