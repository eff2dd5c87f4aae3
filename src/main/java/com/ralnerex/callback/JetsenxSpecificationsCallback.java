/*
 * Callback reporting the movie specifications; other members come from JetsenxBaseCallback.
 */
package com.ralnerex.callback;

import com.ralnerex.bean.MovieFormatInfo;

public interface JetsenxSpecificationsCallback extends JetsenxBaseCallback {

    /**
     * Movie specifications received
     *
     * @param formats movie specifications
     */
    void onMovieSpecifications(MovieFormatInfo[] formats);

}
