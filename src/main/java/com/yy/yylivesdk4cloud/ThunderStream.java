package com.yy.yylivesdk4cloud;

/**
 * One published stream of a room. Two streams are equal when their stream names are, the key
 * that ThunderEngine's stream diff uses, so a stream sent again in a new list is still found.
 */
public class ThunderStream {
    public String strUid = "";              //  发布者的字符串 uid
    public long speakerUid = 0;             //  发布者的数字 uid
    public String streamName = "";          //  流名称
    public boolean bVideo = false;          //  true：视频流，false：音频流
    public int appId = 0;                   //  应用ID
    public Object toView = null;            //  播放视图
    public int scaleMode = 1;               //  视图缩放模式
    public int width = 0;                   //  视频宽
    public int height = 0;                  //  视频高
    public long startSubscribeTime = 0;     //  开始订阅的时间(毫秒)

    @Override
    public boolean equals(Object obj) {
        // Only streamName counts. Two streams with different uids, views or sizes but the same
        // name are equal.
        return obj instanceof ThunderStream && streamName.equals(((ThunderStream) obj).streamName);
    }

    @Override
    public int hashCode() {
        // Must hash the same field equals compares, or HashSet and HashMap lookups of a resent
        // stream would miss.
        return streamName.hashCode();
    }
}
