/*
 * Wraps a user id and relation status code. Each helper compares status with the ordinal of a
 * FriendRelationStatus constant, so reordering that enum changes what the stored codes mean.
 */
package com.telvovex.data.response;

import com.telvovex.data.common.FriendRelationStatus;

public class FriendRelationResponseData {
    public int status;
    public long uid;
    
    public boolean isFriend(){
        return FriendRelationStatus.FRIEND.ordinal() == status;
    }
    
    public boolean isWaittingConfirm(){
        return FriendRelationStatus.WAITINGCONFIRM.ordinal() == status;
    }

    public boolean isNotFriend(){
        return FriendRelationStatus.NOT_FRIEND.ordinal() == status;
    }

}
