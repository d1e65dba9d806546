// Stand-in for the Transsion search module's request beans (not in the tree, not served): a request to join a group.
package com.transsion.search.net;

public class RequestJoinGroupEntity {
    private String groupId;

    public RequestJoinGroupEntity(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupId() {
        return groupId;
    }
}
