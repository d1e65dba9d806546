// Stand-in for the Transsion movie-detail API module (not in the tree, not served): a movie/series subject.
package com.transsion.moviedetailapi.bean;

public class Subject {
    private String subjectId;
    private String title;
    private String coverUrl;

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }
}
