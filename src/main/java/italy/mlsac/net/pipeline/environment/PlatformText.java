package italy.mlsac.net.pipeline.environment;

import java.nio.charset.Charset;

/** The platform's text facts. */
public interface PlatformText {
	/** The platform's line separator. */
	String lineSeparator();

	/** The platform's default charset. */
	Charset defaultCharset();
}
