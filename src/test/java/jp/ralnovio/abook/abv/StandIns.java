package jp.ralnovio.abook.abv;

/** Starts the stand-in servers of stubs/ on 127.0.0.1 (each start is idempotent), for the start command and the tests. */
public final class StandIns {
    /**
     * Not instantiable: only start() is used.
     */
    private StandIns() {
    }

    /**
     * The three servers start in this order, all on 127.0.0.1.
     */
    public static void start() throws Exception {
        standin.acms.AcmsServer.start();
        standin.theta.ThetaCameraServer.start();
        standin.meeting.MeetingServer.start();
    }
}
