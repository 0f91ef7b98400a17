// Stand-in for the RTC engine's event observer; only the stats types the status bar reads.
package com.baijiayun.bjyrtcengine;

public interface BJYRtcEventObserver {

    /**
     * Statistics of a remote (played) stream; loss rates in percent.
     */
    class RemoteStreamStats {
        public double receivedVideoLostRate;

        public RemoteStreamStats(double receivedVideoLostRate) {
            this.receivedVideoLostRate = receivedVideoLostRate;
        }
    }

    /**
     * Statistics of the local (published) stream; loss rates in percent.
     */
    class LocalStreamStats {
        public double videoPacketsLostRateSent;
        public double audioPacketsLostRateSent;

        public LocalStreamStats(double videoPacketsLostRateSent, double audioPacketsLostRateSent) {
            this.videoPacketsLostRateSent = videoPacketsLostRateSent;
            this.audioPacketsLostRateSent = audioPacketsLostRateSent;
        }
    }
}
