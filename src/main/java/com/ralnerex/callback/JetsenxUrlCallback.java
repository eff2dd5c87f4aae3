/*
 * Callback reporting the play URLs of one or more programs; other members come from
 * JetsenxBaseCallback.
 */
package com.ralnerex.callback;

import com.ralnerex.bean.VideoInfo;

public interface JetsenxUrlCallback extends JetsenxBaseCallback {

    /**
     * Video urls received
     *
     * @param videoInfos video urls
     */
    void onVideoUrls(VideoInfo[] videoInfos);

}
