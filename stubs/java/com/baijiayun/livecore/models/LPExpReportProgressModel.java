// Stand-in for the room SDK's expression-report progress reply.
package com.baijiayun.livecore.models;

public class LPExpReportProgressModel {
    /**
     * 1 ready (url set), 2 or 3 finished without a report, anything else still in progress.
     */
    public int status;
    public String url;

    public LPExpReportProgressModel(int status, String url) {
        this.status = status;
        this.url = url;
    }
}
