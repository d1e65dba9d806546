package kp;

/**
 * The MV entrance state the server returns for a page type (ShareViewModel.entranceData): type 1 is the MV entrance,
 * status 1 shows it (and offers the share template), 0 hides it. The requested page type is stamped on after
 * parsing. MvMakeFragment reads type and status as mode and state.
 */
public class MvStateEvent {

    private Integer type;
    private Integer status;
    private String template;
    private int pageType;

    public Integer getType() {
        return type;
    }

    public Integer getStatus() {
        return status;
    }

    public Integer getMode() {
        return type;
    }

    public Integer getState() {
        return status;
    }

    public String getTemplate() {
        return template;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }
}
