// Stand-in for the room SDK's partner (customer) configuration.
package com.baijiayun.livecore.models;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LPPartnerConfig {
    /**
     * Number of blackboard pages stacked in the whiteboard (not one-on-one).
     */
    public int liveBlackboardPages = 1;
    public PacketLossRate packetLossRate = new PacketLossRate();

    public static class PacketLossRate {
        /**
         * Ascending loss-rate thresholds in percent: below [0] excellent, below [1] good, below [2] bad,
         * else terrible.
         */
        public List<Integer> packetLossRateLevel = new ArrayList<>(Arrays.asList(1, 5, 10));
    }
}
