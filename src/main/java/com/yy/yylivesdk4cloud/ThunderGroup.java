package com.yy.yylivesdk4cloud;

/**
 * An audio group: every stream published to it is heard by whoever plays the group.
 */
public class ThunderGroup {
    /**
     * The app id starts at zero and the name empty until they are set.
     */
    public int appId = 0;           //  应用ID
    public String groupName = "";   //  组名称
}
