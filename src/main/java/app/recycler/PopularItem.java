package app.recycler;

/**
 * An entry of the popular feed: a video (AfVideoInfoDemo) or an activity card (AfInvestInfoDemo).
 */
public interface PopularItem {
}
