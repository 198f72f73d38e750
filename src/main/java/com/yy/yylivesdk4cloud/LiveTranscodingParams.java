/*
 * Holds what the native core gets for one transcoding task: the config string, the push URLs and
 * the users laid out, and turns those users into text.
 */
package com.yy.yylivesdk4cloud;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * What the native core gets for one transcoding task.
 */
public class LiveTranscodingParams {
    public String transcodingCofig = null;                              //  ARGO 下发的转码配置
    public HashSet<String> transcodingStreamUrls = null;                //  转码推流地址
    public ArrayList<LiveTranscoding.TranscodingUser> usersLayout = null;   //  布局用户

    public String userToString() {
        StringBuilder sb = new StringBuilder("[");
        if (usersLayout != null) {
            for (LiveTranscoding.TranscodingUser user : usersLayout) {
                // Each user is written as uid@roomId, with a comma before every entry except the
                // first, since the buffer holds only "[" until one is added; two users give
                // [a@r1,b@r2], and a null or empty usersLayout gives [].
                sb.append(sb.length() > 1 ? "," : "").append(user.uid).append('@').append(user.roomId);
            }
        }
        return sb.append(']').toString();
    }
}
