/*
 * Carries either a text query or a numeric result id; the unused side is left as null text or -1.
 */
package app.data.model;

public class SearchTerm {
    public int resultId;
    public String text;

    public SearchTerm(String text) {
        this.text = text;
        this.resultId = -1;
    }

    public SearchTerm(int resultId) {
        this.resultId = resultId;
        this.text = null;
    }

}
