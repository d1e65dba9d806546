// Stand-in for the Transsion baselib module (not in the tree, not served): a subtitle language entry (language code and display name).
package com.transsion.baselib.db.download;

public class SubtitleLanguageMapBean {
    private String lan;
    private String lanName;

    public String getLan() {
        return lan;
    }

    public void setLan(String lan) {
        this.lan = lan;
    }

    public String getLanName() {
        return lanName;
    }

    public void setLanName(String lanName) {
        this.lanName = lanName;
    }
}
