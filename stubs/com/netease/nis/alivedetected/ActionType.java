// Stand-in for the NetEase Yidun liveness detection SDK (native and cloud, not served by any registry it can
// reach): the action a user is asked to perform.
package com.netease.nis.alivedetected;

public enum ActionType {
    ACTION_STRAIGHT_AHEAD("0"),
    ACTION_TURN_HEAD_TO_RIGHT("1"),
    ACTION_TURN_HEAD_TO_LEFT("2"),
    ACTION_OPEN_MOUTH("3"),
    ACTION_BLINK_EYES("4"),
    ACTION_ERROR("5"),
    ACTION_PASSED("6");

    private final String actionId;

    ActionType(String actionId) {
        this.actionId = actionId;
    }

    public String getActionId() {
        return actionId;
    }
}
