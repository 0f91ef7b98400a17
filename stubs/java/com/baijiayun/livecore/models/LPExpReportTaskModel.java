// Stand-in for the room SDK's expression-report task reply.
package com.baijiayun.livecore.models;

public class LPExpReportTaskModel {
    public String taskId;

    public LPExpReportTaskModel(String taskId) {
        this.taskId = taskId;
    }
}
