package com.yy.yylivesdk4cloud;

import java.util.ArrayList;

/**
 * A transcoding task: its mode (which picks the config from the ARGO service) and the users mixed.
 */
public class LiveTranscoding {
    private int mTransCodingMode = 0;
    /**
     * getUsers returns this list itself, so changes made through it change this task's users.
     */
    private ArrayList<TranscodingUser> mUsers = new ArrayList<>();

    public static class TranscodingUser {
        public String uid = "";         //  用户ID
        public String roomId = "";      //  用户所在房间

        public TranscodingUser(String uid, String roomId) {
            this.uid = uid;
            this.roomId = roomId;
        }
    }

    public int getTransCodingMode() { return mTransCodingMode; }

    public void setTransCodingMode(int mode) { mTransCodingMode = mode; }

    public ArrayList<TranscodingUser> getUsers() { return mUsers; }

    /**
     * Duplicates are not checked; adding the same user twice lists them twice.
     */
    public void addUser(TranscodingUser user) { mUsers.add(user); }
}
