package italy.mlsac.net.staff;

/** Where rendered staff alerts are delivered. */
public interface StaffChannel {

  /** A channel that reaches nobody. */
  StaffChannel NONE =
      new StaffChannel() {
        // Both methods discard the line, so NONE can be passed wherever delivery is not wanted.
        @Override
        public void toAlertSubscribers(String coloredLine) {}

        @Override
        public void toAllStaff(String coloredLine) {}
      };

  /** To staff with the alert channel enabled. */
  void toAlertSubscribers(String coloredLine);

  /** To every connected staff member who may see staff messages. */
  void toAllStaff(String coloredLine);
}
