// Stand-in for the Transsion movie-detail API module (not in the tree, not served): a feed post that carries a subject.
package com.transsion.moviedetailapi.bean;

public class PostSubjectItem {
    private String postId;
    private Subject subject;

    public String getPostId() {
        return postId;
    }

    public Subject getSubject() {
        return subject;
    }
}
