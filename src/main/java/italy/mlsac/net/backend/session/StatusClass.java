package italy.mlsac.net.backend.session;

/**
 * The backend's HTTP verdicts, grouped by what the client does about them.
 */
public enum StatusClass {

  /** A 2xx reply. */
  SUCCESS,

  /** A rejected key (401 or 403). */
  AUTH,

  /** A quota verdict (429). */
  QUOTA,

  /** The endpoint does not exist on this backend (404). */
  NO_SUCH_ENDPOINT,

  /** The endpoint exists but this method is not served there (405). */
  METHOD_NOT_ALLOWED,

  /** The backend declined the request as conflicting with its state (409). */
  CONFLICT,

  /** A server-side 5xx. */
  BACKEND_FAULT,

  /** Any other status. */
  OTHER;

  /** Classifies an HTTP status code. Transport failures are not statuses and never come here. */
  public static StatusClass of(int status) {
    // Checked before the switch, so every 2xx is SUCCESS and every status of 500 or above is
    // BACKEND_FAULT.
    if (status >= 200 && status < 300) {
      return SUCCESS;
    }
    if (status >= 500) {
      return BACKEND_FAULT;
    }
    // Unlisted codes below 500, such as 400 or 302, land in OTHER.
    return switch (status) {
      case 401, 403 -> AUTH;
      case 404 -> NO_SUCH_ENDPOINT;
      case 405 -> METHOD_NOT_ALLOWED;
      case 409 -> CONFLICT;
      case 429 -> QUOTA;
      default -> OTHER;
    };
  }

  /** Whether this class says the endpoint does not serve the call: a 404 or a 405. */
  public boolean unsupportedEndpoint() {
    return this == NO_SUCH_ENDPOINT || this == METHOD_NOT_ALLOWED;
  }
}
