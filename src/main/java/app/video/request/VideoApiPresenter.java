package app.video.request;

import request.PageParamsHolder;

/**
 * The video, comment, follow and share requests of the play lists and detail pages, answered
 * through a ContentActionListener: request.PageParamsHolder under the name its callers use.
 */
public class VideoApiPresenter extends PageParamsHolder {

    public VideoApiPresenter(ContentActionListener view) {
        super(view);
    }
}
