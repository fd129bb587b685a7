package italy.mlsac.net.detection;

/**
 * Which detection domain an event came from; events that do not name one
 * default to {@link #AIM}.
 */
public enum DetectionDomain {
   /**
    * The short constructors of BufferChanged and PlayerFlagged pick AIM.
    */
   AIM, CRYSTAL
}
