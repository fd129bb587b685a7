package italy.mlsac.net.libs.kyori.adventure.audience;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.jetbrains.annotations.ApiStatus;

/**
 * Annotation for forwarding audience methods that don't need to be overridden.
 */
@ApiStatus.Internal
@Retention(RetentionPolicy.RUNTIME)
@interface ForwardingAudienceOverrideNotRequired {
}
