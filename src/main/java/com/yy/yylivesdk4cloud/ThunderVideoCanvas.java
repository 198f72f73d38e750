package com.yy.yylivesdk4cloud;

/**
 * Binds a view made by ThunderEngine.CreateRendererView to a user's video.
 */
public class ThunderVideoCanvas {
    public Object mView;        //  渲染视图
    public int mRenderMode;     //  渲染模式
    public String mUid;         //  用户ID

    /**
     * Nothing is checked. A null view or uid is kept as given.
     */
    public ThunderVideoCanvas(Object view, int renderMode, String uid) {
        mView = view;
        mRenderMode = renderMode;
        mUid = uid;
    }
}
